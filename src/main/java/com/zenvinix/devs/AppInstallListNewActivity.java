/*
 * Shows every launcher activity on the device as a grid of tiles over a background image. The
 * image comes from a URL saved in preferences, or from a bundled drawable when none is saved.
 * allApps is filled by loadApps and shared by three readers: the adapter draws it, the click
 * listener launches an entry, and the selection listener copies the selected entry's package into
 * pkgNameIs. Pressing the menu key opens a confirmation dialog that asks the system to uninstall
 * that package. When the uninstaller returns RESULT_OK, the list is queried again and the grid is
 * told to redraw.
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

public class AppInstallListNewActivity extends Activity {

    /**
     * Launcher activities in grid order, one entry per activity, so a package with several
     * launcher activities appears several times; replaced wholesale by loadApps.
     */
    private List<ResolveInfo> allApps;
    GridView gridView;
    boolean tabletSize;
    AppsAdapter appsAdapter;
    RelativeLayout mainBackLayout;
    /**
     * Package of the tile last selected with focus; stays null until the first selection and is
     * what the uninstall dialog acts on.
     */
    String pkgNameIs;
    private static final String TAG = "AppInstallListNewActivi";

    /**
     * getView picks an index with nextInt(6), giving 0 to 5, so this array must keep at least six
     * entries.
     */
    private int[] backgroundArray = {R.drawable.gradient_apps_kodi, R.drawable.gradient_hulu, R.drawable.gradient_chrome, R.drawable.gradient_youtube, R.drawable.gradient_skype, R.drawable.gradient_apps_fileexplorer};
    /**
     * Lets onActivityResult tell the uninstaller's result apart from the 9800 app launches, whose
     * results are ignored.
     */
    int UNINSTALL_REQUEST_CODE = 72;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.apps_grid);

        try {
            mainBackLayout = findViewById(R.id.top_relative_layout);
            SharedPreferences preferences22 = getSharedPreferences("apppreffile", Context.MODE_PRIVATE);
            // An empty string means no custom background was saved, which selects the bundled
            // drawable below.
            String backgroundUrl = preferences22.getString("apppreftvback", "");

            if (backgroundUrl.isEmpty()) {
                // Loading and failure both paint the flat settings colour, so the layout is never
                // left without a background; clearing does nothing and keeps the last one.
                Glide.with(this).load(R.drawable.test1).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(AppInstallListNewActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(AppInstallListNewActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            } else {
                Glide.with(this).load(backgroundUrl).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mainBackLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(AppInstallListNewActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        mainBackLayout.setBackgroundColor(ContextCompat.getColor(AppInstallListNewActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        } catch (Exception e) {
            // Any exception while starting either load falls back to the same flat colour.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(AppInstallListNewActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        tabletSize = getResources().getBoolean(R.bool.isTablet);

        // The isTablet resource picks the window setup: on tablets the action bar and system bars
        // are hidden, and otherwise the window only goes fullscreen and keeps the screen on.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar theme = this.getActionBar();
            if (theme != null) theme.hide();
            hideActionBar();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        TextView settingText = findViewById(R.id.myapps1);
        settingText.setTypeface(Typeface.createFromAsset(getAssets(), "santor.otf"));

        // Must run before the adapter is attached, because getCount reads allApps and the list is
        // null until this call.
        loadApps();

        gridView = (GridView) findViewById(R.id.apps_grid_id);
        appsAdapter = new AppsAdapter(getBaseContext());
        gridView.setAdapter(appsAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The grid position indexes allApps directly, since the adapter shows every entry
                // in list order.
                ResolveInfo launchable = allApps.get(i);
                Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launcherIntent.setClassName(launchable.activityInfo.packageName, launchable.activityInfo.name);
                launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The intent names the clicked launcher activity itself, so each entry of a
                // package with several launcher activities opens its own screen. A package
                // removed since the list was built has no such activity any more.
                try {
                    startActivityForResult(launcherIntent, 9800);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The grid's selection, not a click, sets pkgNameIs, so the menu-key uninstall targets
        // whichever tile was last selected.
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    ResolveInfo launchable = allApps.get(position);
                    pkgNameIs = launchable.activityInfo.packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // If the status bar or navigation bar comes back, hiding is retried after 2000 ms. For
        // example, a visibility of 0 has both bits clear and posts the retry, while a value with
        // both flags set posts nothing.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (i & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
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
     * Only acts when tabletSize is true, so on other devices the delayed retry from the visibility
     * listener does nothing.
     */
    private void hideActionBar() {
        if (tabletSize) HomeActivity.hideActionBar(AppInstallListNewActivity.this);
    }


    /**
     * Case-insensitive match that removes only the first matching entry, so a package with two
     * launcher activities keeps one of them.
     */
    private void removeApp(String pkg) {
        for (int i = 0; i < allApps.size(); i++) {
            if (allApps.get(i).activityInfo.packageName.equalsIgnoreCase(pkg)) {
                allApps.remove(i);
                break;
            }
        }
    }

    /**
     * Replaces the list without refreshing the grid; callers that already have an adapter must
     * call notifyDataSetChanged, as onActivityResult does.
     */
    private void loadApps() {
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        allApps = getPackageManager().queryIntentActivities(i, 0);
    }

    /**
     * Reads the outer allApps on every call, so after loadApps swaps the list, notifying this
     * adapter is enough to redraw the new contents.
     */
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
            // Recycled tiles are reused, and every field is set again below so no earlier app's
            // content stays behind.
            if (view == null) view = inflater.inflate(R.layout.apps_grid_item, null);

            try {


                // A new random gradient is chosen on each bind, so the same tile can change colour
                // when it is redrawn after scrolling or a refresh.
                int intIndex = new Random().nextInt(6);
                Log.d(TAG, "getView: " + intIndex);
                view.setBackgroundResource(backgroundArray[intIndex]);

                ImageView logo = (ImageView) view.findViewById(R.id.app_logo);
                // If the package was removed since the list was built, this throws and the catch
                // below leaves the tile showing whatever it held before.
                logo.setImageDrawable(context.getPackageManager().
                        getApplicationIcon(allApps.get(position).activityInfo.packageName));

                logo.setContentDescription(allApps.get(position).activityInfo.packageName);

                TextView name = (TextView) view.findViewById(R.id.app_name);
                name.setText(context.getPackageManager().
                        getApplicationLabel(allApps.get(position).activityInfo.applicationInfo));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    /**
     * Builds an untitled dialog with a transparent window from the uninstall_dialog layout. OK
     * starts the system uninstaller for pkgNameIs and closes the dialog; Cancel only closes it.
     * Any exception during setup is logged and no dialog appears.
     */
    public void showUninstallDialog() {
        try {
            final Dialog installDialog;
            installDialog = new Dialog(AppInstallListNewActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View downloadView = inflater.inflate(R.layout.uninstall_dialog, null);
            final EditText editPinCode = downloadView.findViewById(R.id.lock_et);
            final Button okButton = (Button) downloadView.findViewById(R.id.exit_ok_button);
            final Button cancelButton = (Button) downloadView.findViewById(R.id.exit_cancel_button);
            installDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            installDialog.setContentView(downloadView);
            try {
                installDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With nothing selected yet, OK skips the uninstall and only closes the
                        // dialog.
                        if (pkgNameIs != null && !pkgNameIs.isEmpty()) {
                            Log.d(TAG, "onClick: " + pkgNameIs);
                            Uri packageUri = Uri.parse("package:" + pkgNameIs);
                            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                            // Asks the uninstaller to return a result code, which onActivityResult
                            // needs in order to know when to reload.
                            uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                            startActivityForResult(uninstallIntent, UNINSTALL_REQUEST_CODE);
                        }
                        if (installDialog.isShowing()) installDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (installDialog.isShowing()) installDialog.dismiss();
                }
            });

            installDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: " + keyCode);
        // Only the menu key is intercepted, and the event still goes to super, so default key
        // handling is kept for every key, this one included.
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

        // Only RESULT_OK reloads the grid. A cancelled or failed uninstall (RESULT_FIRST_USER) is
        // just logged and leaves the list as it was.
        if (requestCode == UNINSTALL_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                loadApps();
                // The null checks skip the redraw if the result arrives before onCreate has built
                // the grid.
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
