package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.zenvinix.devs.support.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The hub offers the stand-in's newer version, downloads it to download/ and installs it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @After
    public void tearDown() {
        App.reset();
    }

    /** Update downloads app.apk; once installs from this source are allowed, the installer gets it through the FileProvider. */
    @Test
    public void hubOffersTheUpdateAndInstallsIt() {
        Activity hub = App.start(App.TABLET);
        assertTrue(App.until(() -> update() != null, 5000));
        update().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(hub.getCacheDir(), "download/app.apk"); // the app's own storage, which no other app can write
        Intent allow = outside();
        assertTrue(apk.length() > 0);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());

        shadowOf(hub.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(hub).receiveResult(allow, Activity.RESULT_OK, null);
        Intent install = outside();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.zenvinix.devs.fileprovider/download/app.apk", install.getData().toString());
    }

    /** Once the app is at the offered version the update checks answer [], and nothing is offered. */
    @Test
    public void upToDateOffersNothing() {
        shadowOf(App.app().getPackageManager()).getInternalMutablePackageInfo(App.app().getPackageName()).versionName = "2.0";
        App.start(App.TABLET);
        App.run(16000);
        assertNull(update());
        App.click(R.id.layout_5);
        App.clickItem(R.id.setting_list, 2); // the tablet's check updates
        assertTrue(App.until(() -> "no update found.".equals(App.toast()), 5000));
        assertNull(update());
    }

    private static Intent outside() {
        final Intent[] next = new Intent[1];
        App.until(() -> (next[0] = App.outside()) != null, 5000);
        return next[0];
    }

    /** The hub's showing update dialog, if any. */
    private static AlertDialog update() {
        AlertDialog shown = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) != null
                    && "Update".contentEquals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
                shown = (AlertDialog) d;
            }
        }
        return shown;
    }
}
