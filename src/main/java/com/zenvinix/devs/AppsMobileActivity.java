/*
 * Shows each launcher activity on the device as a grid of tiles and lets the user start one, or
 * uninstall the selected one from a dialog opened with the menu key. onCreate paints a background,
 * queries the package manager into allApps and attaches AppsAdapter, which reads that shared field
 * on every call; replacing the list and notifying the adapter is therefore enough to refresh the
 * grid. Tapping a tile launches that activity, while moving the selection records its package in
 * pkgNameIs for the uninstall dialog. The uninstall result returns through onActivityResult, which
 * reloads the list when the removal was accepted.
 */
package com.zenvinix.devs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;
import java.util.Random;

public class AppsMobileActivity extends Activity {

    private static final String TAG = "AppInstallListNewActivi";

    GridView gridView;
    AppsAdapter appsAdapter;

    /**
     * Package of the grid item last reported by onItemSelected, which fires on focus or key
     * movement rather than touch taps; it stays null until such a selection happens, and while it
     * is null or empty the uninstall dialog only closes.
     */
    String pkgNameIs;

    /**
     * Read once from a resource flag in onCreate; it picks the window setup and gates
     * hideActionBar.
     */
    boolean tabletSize;

    /**
     * Launcher activities from the last loadApps call; the adapter and the click and selection
     * handlers all index it by grid position, so it must be loaded before the adapter is attached.
     */
    private List<ResolveInfo> allApps;

    /**
     * Six tile backgrounds; getView picks one with nextInt(6), whose range 0 to 5 matches this
     * length, so adding or removing an entry needs that bound changed too.
     */
    private int[] backgroundArray = {R.drawable.gradient_apps_kodi, R.drawable.gradient_hulu, R.drawable.gradient_chrome,
            R.drawable.gradient_youtube, R.drawable.gradient_skype, R.drawable.gradient_apps_fileexplorer};

    RelativeLayout mainBackLayout;

    /**
     * Links the uninstall intent started from the dialog to the branch in onActivityResult that
     * reloads the list.
     */
    int UNINSTALL_REQUEST_CODE = 72;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_mobile);

        try {
            mainBackLayout = findViewById(R.id.top_relative_layout);
            // An empty saved value means no custom background was stored, so the bundled drawable
            // is used; otherwise the saved string is handed to Glide as the image source.
            SharedPreferences appSharedPrefernces1 = getSharedPreferences("apppreffile", Context.MODE_PRIVATE);
            String prevSavedMainBack = appSharedPrefernces1.getString("apppreftvback", "");
            if (prevSavedMainBack.isEmpty()) {
                // While the image loads, and if it fails, the layout shows the solid settings
                // colour, so the screen always has some background.
                Glide.with(this).load(R.drawable.test1).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(AppsMobileActivity.this,
                                R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(AppsMobileActivity.this,
                                R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            } else {
                Glide.with(this).load(prevSavedMainBack).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(AppsMobileActivity.this,
                                R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(AppsMobileActivity.this,
                                R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        } catch (Exception e) {
            // Any exception during this setup also falls back to the solid colour.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        tabletSize = getResources().getBoolean(R.bool.isTablet);
        // Tablets get fullscreen plus hidden system bars and action bar; other devices get
        // fullscreen with the screen kept awake.
        if (tabletSize) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar bar = getActionBar();
            if (bar != null) {
                bar.hide();
            }
            hideActionBar();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Typeface myAppsTypeFaceText = Typeface.createFromAsset(getAssets(), "santor.otf");

        TextView myAppsTextView = findViewById(R.id.myapps1);
        myAppsTextView.setTypeface(myAppsTypeFaceText);

        // Must run before the adapter is attached, because getCount reads allApps as soon as the
        // grid binds.
        loadApps();

        gridView = findViewById(R.id.apps_grid_id);
        appsAdapter = new AppsAdapter(getBaseContext());
        gridView.setAdapter(appsAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The package's launch intent targets one activity, so setClassName retargets it
                // to the exact activity behind the tapped tile; a package with several launcher
                // entries then opens the one shown. A null launch intent means the package cannot
                // be launched and the tap is ignored.
                ResolveInfo resolveInfo = allApps.get(position);
                Intent intent = getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
                if (intent == null) {
                    return;
                }
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                // The request code 9800 is not matched in onActivityResult, so any result from the
                // launched app is ignored.
                startActivityForResult(intent, 9800);
            }
        });

        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A bad position only prints a stack trace and leaves pkgNameIs as it was.
                    ResolveInfo resolveInfo = allApps.get(position);
                    pkgNameIs = resolveInfo.activityInfo.packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When the system brings back either the status bar or the navigation bar, the
                // bars are hidden again two seconds later; on phones hideActionBar does nothing.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            hideActionBar();
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Delegates to HomeActivity only on tablets, so calls from the shared listener are no-ops on
     * phones.
     */
    private void hideActionBar() {
        if (tabletSize) {
            HomeActivity.hideActionBar(this);
        }
    }

    private void removeApp(String packageName) {
        for (int i = 0; i < allApps.size(); i++) {
            if (allApps.get(i).activityInfo.packageName.equalsIgnoreCase(packageName)) {
                allApps.remove(i);
                break;
            }
        }
    }

    /**
     * Replaces allApps with a new list of activities that accept MAIN with the LAUNCHER category
     * instead of editing the old one, so every refresh must be followed by notifying the adapter.
     */
    private void loadApps() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        allApps = getPackageManager().queryIntentActivities(mainIntent, 0);
    }

    /**
     * Grid adapter with no list of its own: every call reads the outer allApps field, so it always
     * reflects the latest loadApps result.
     */
    public class AppsAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        public AppsAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return allApps.size();
        }

        public Object getItem(int position) {
            return allApps.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when the list is reloaded.
            return position;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {

            View gridview = view;

            // Reuses a recycled tile when one is offered and inflates a new one only otherwise.
            if (view == null) {
                gridview = inflater.inflate(R.layout.apps_mobile_grid_item, null);
            }

            try {

                Random rand = new Random();

                // A fresh random background is chosen on every bind, so a tile can change colour
                // when it scrolls back into view.
                int r = rand.nextInt(6);
                Log.d(TAG, "getView: " + r);

                gridview.setBackgroundResource(backgroundArray[r]);

                ImageView imageView = gridview.findViewById(R.id.app_logo);

                // getApplicationIcon throws when the package is no longer installed; the catch
                // returns the tile with whatever was set before the failure, including a recycled
                // tile's old icon and label.
                imageView.setImageDrawable(context.getPackageManager().getApplicationIcon(allApps.get(position).activityInfo.packageName));
                imageView.setContentDescription(allApps.get(position).activityInfo.packageName);
                TextView txtAppName = gridview.findViewById(R.id.app_name);
                txtAppName.setText(context.getPackageManager().getApplicationLabel(allApps.get(position).activityInfo.applicationInfo));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return gridview;
        }
    }

    /**
     * Builds a title-less confirmation dialog: confirming asks the system to uninstall pkgNameIs
     * and then dismisses, while cancelling only dismisses.
     */
    public void showUninstallDialog() {
        try {
            final Dialog builder = new Dialog(this);
            LayoutInflater li = getLayoutInflater();
            View dialogView = li.inflate(R.layout.uninstall_dialog, null);
            EditText txtInput = dialogView.findViewById(R.id.lock_et);
            Button btnSubmit = dialogView.findViewById(R.id.exit_ok_button);
            Button cancelDialog = dialogView.findViewById(R.id.exit_cancel_button);
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.setContentView(dialogView);

            try {
                // A transparent window background lets only the inflated layout's own shape show.
                builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // With no selected package the uninstall request is skipped and the dialog
                        // simply closes.
                        if (pkgNameIs != null && !pkgNameIs.isEmpty()) {
                            Log.d(TAG, "onClick: " + pkgNameIs);
                            Uri packageURI = Uri.parse("package:" + pkgNameIs);
                            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                            // Asks the installer to report back, so onActivityResult receives OK,
                            // CANCELED or FIRST_USER for this request.
                            uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);

                            startActivityForResult(uninstallIntent, UNINSTALL_REQUEST_CODE);

                        }

                        if (builder.isShowing()) {
                            builder.dismiss();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancelDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.isShowing())
                        builder.dismiss();
                }
            });

            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.d(TAG, "onKeyDown: " + keyCode);
        // The menu key is the only way into the uninstall dialog; falling through to super keeps
        // the key's default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showUninstallDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the uninstall request is handled; on success the list is reloaded, and since the
        // adapter reads allApps directly, notifying it is enough to redraw the grid.
        if (requestCode == UNINSTALL_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                loadApps();
                if (gridView != null && appsAdapter != null) {
                    appsAdapter.notifyDataSetChanged();
                    gridView.invalidate();
                }
                Log.d(TAG, "onActivityResult: user accepted the (un)install");
            } else if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "onActivityResult: user canceled the (un)install");
            } else if (resultCode == RESULT_FIRST_USER) {
                Log.d(TAG, "onActivityResult: failed to (un)install");
            }
        }
    }
}
