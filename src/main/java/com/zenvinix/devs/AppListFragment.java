/*
 * Shows launcher activities as a grid, minus a fixed set of packages, with a "User Apps" tile
 * always at position 0. loadApps builds allApps, the adapter draws it and the click listener acts
 * on it, all by the same grid position. The first tile opens DownloadAppListFragment in place of
 * this one on the back stack when a connection exists, and shows a toast when there is none. The
 * fragment also retitles the host activity's myapps1 view to SYSTEM APPS, so it expects a host
 * whose layout contains that view.
 */
package com.zenvinix.devs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.List;

public class AppListFragment extends Fragment {

    private List<ResolveInfo> allApps;
    GridView gridView;
    View currentContext;
    AppsAdapter appsAdapter;
    private static final String TAG = "AppListFragment";

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View rootView = layoutInflater.inflate(R.layout.system_apps_grid, viewGroup, false);

        try {
            // The title view lives in the host activity's layout, not in this fragment's; if it is
            // missing, the exception is caught and the title stays as it was.
            TextView settingText = getActivity().findViewById(R.id.myapps1);
            settingText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "santor.otf"));
            settingText.setText("SYSTEM APPS");
        } catch (Exception e) {
            e.printStackTrace();
        }

        currentContext = rootView;
        // Must come before the adapter is built, because getCount reads allApps.
        loadApps();

        gridView = (GridView) rootView.findViewById(R.id.apps_grid_id);
        appsAdapter = new AppsAdapter(rootView.getContext());
        gridView.setAdapter(appsAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 is always the "User Apps" placeholder that loadApps puts at the
                // front, not a real package. With no network it shows a message, and otherwise it
                // opens the provider's apps.
                if (i == 0) {

                    String status = NetworkUtil.getConnectivityStatusString(view.getContext());
                    // Only the exact status "none" counts as offline; any other string opens the
                    // download list.
                    if (status.equals("none")) {
                        Toast.makeText(view.getContext(), "Please make sure that your device is connected with internet. Then try again. ", Toast.LENGTH_LONG).show();
                    } else {
                        getParentFragmentManager().beginTransaction().replace(R.id.apps_fragment, new DownloadAppListFragment()).addToBackStack(null).commit();
                    }

                } else {
                    ResolveInfo launchable = allApps.get(i);
                    // A null launch intent means the package has no launcher entry left, and the
                    // click then does nothing. Otherwise setClassName points it at the clicked
                    // activity rather than the package's default one.
                    Intent launcherIntent = getActivity().getPackageManager().getLaunchIntentForPackage(launchable.activityInfo.packageName);
                    if (launcherIntent != null) {
                        launcherIntent.setClassName(launchable.activityInfo.packageName, launchable.activityInfo.name);
                        startActivityForResult(launcherIntent, 9800);
                    }
                }
            }
        });

        gridView.requestFocus();
        return rootView;
    }

    /**
     * Matching ignores case, so "com.android.Camera" also removes "com.android.camera". It stops
     * at the first hit, so a package with two launcher activities keeps one of them.
     */
    private void removeApp(String pkg) {
        for (int i = 0; i < allApps.size(); i++) {
            if (allApps.get(i).activityInfo.packageName.equalsIgnoreCase(pkg)) {
                allApps.remove(i);
                break;
            }
        }
    }

    private void loadApps() {
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        // The filters run before the placeholder is inserted, and the insert at index 0 shifts
        // every real app up by one. With 10 apps left, for example, the placeholder sits at 0 and
        // the apps at 1 to 10.
        allApps = getActivity().getPackageManager().queryIntentActivities(i, 0);
        removeApp("android.rk.RockVideoPlayer");
        removeApp("com.android.Camera");
        removeApp("com.android.settings");
        removeApp("com.rockchip.mediacenter");
        removeApp("com.selfip.updater");
        removeApp("com.selfip.setter");
        removeApp("com.selfip.poweroff");
        removeApp("com.google.android.gms");
        removeApp("com.google.android.youtube");
        removeApp("com.android.vending");
        // Placeholder entry shown first as the "User Apps" tile
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        // This marker name is how getView recognises the placeholder. The placeholder has no
        // applicationInfo, so it must never reach the package-manager lookups.
        resolveInfo.activityInfo.packageName = "userappsare";
        allApps.add(0, resolveInfo);
    }

    public class AppsAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public AppsAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return allApps.size();
        }

        @Override
        public Object getItem(int i) {
            return allApps.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) view = inflater.inflate(R.layout.apps_grid_item, null);

            try {

                ImageView logo = (ImageView) view.findViewById(R.id.app_logo);
                TextView name = (TextView) view.findViewById(R.id.app_name);

                // The placeholder gets a fixed icon and label; every other entry is looked up by
                // package, and any lookup failure is caught below.
                if(allApps.get(position).activityInfo.packageName.equals("userappsare")){
                    Log.d(TAG, "getView: " + position);
                    logo.setImageResource(R.drawable.user_apps);
                    name.setText("User Apps");
                }else {
                    logo.setImageDrawable(context.getPackageManager().
                            getApplicationIcon(allApps.get(position).activityInfo.packageName));

                    logo.setContentDescription(allApps.get(position).activityInfo.packageName);

                    name.setText(context.getPackageManager().
                            getApplicationLabel(allApps.get(position).activityInfo.applicationInfo));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

    }

}
