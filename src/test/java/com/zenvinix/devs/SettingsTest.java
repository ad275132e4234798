/*
 * Robolectric walks through the settings list. Each test starts on a device, connects, opens
 * settings through the hub's tile, then clicks rows of setting_list by zero-based position and
 * checks the dialogs, toasts, files and screens they lead to. The TV walk is one test whose steps
 * build on each other: the account change decides the expiry shown next, the PIN change is checked
 * through a reopened screen, and clearing the cache removes the first step's download and leaves
 * no contact to show. Dialogs are found through ShadowDialog's list of shown dialogs, and intents
 * leaving the app through App.outside.
 */
package com.zenvinix.devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenvinix.devs.support.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * The settings items, reached from the hub once connected. The TV's walk stands for the
 * phone's copy of them; TvJobsTest and PhoneJobsTest choose the players and hide genres.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() {
        // Runs after each test so that state kept in App does not reach the next one.
        App.reset();
    }

    /**
     * TV: update, contact, account info, change of account, parental PIN (changed on the portal,
     * as the next visit shows), manage categories, episodes order and delete all cache.
     */
    @Test
    public void tvSettingsItems() {
        openSettings(App.TV, R.id.layout_5);
        assertTrue(App.screen() instanceof SettingsTvActivity);

        item(1);
        // Waits up to 5 s for the dialog whose positive button reads Update.
        assertTrue(App.until(() -> alert("Update") != null, 5000));
        alert("Update").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // outside waits for the intent leaving the app, here the installer's, which gets the APK
        // as a content URI.
        Intent install = outside();
        assertEquals("content://com.zenvinix.devs.provider/download/vodstudio.apk", install.getData().toString());
        File apk = new File(App.screen().getCacheDir(), "download/vodstudio.apk"); // the app's own storage
        // File.length() is 0 for a missing file, so this proves the download was written.
        assertTrue(apk.length() > 0);

        item(2);
        // The contact dialog shows the address as its message; its positive button reads Ok.
        assertEquals("help@example.org", message(alert("Ok")));
        alert("Ok").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        item(6);
        assertTrue(App.until(() -> App.showing(R.id.reg_date) != null, 5000));
        // The run of spaces after each label is part of the text compared.
        assertEquals("Registration Date:              15, January 2024", App.text(R.id.reg_date));
        assertEquals("Expiry Date:              31, December 2099", App.text(R.id.expiry_date));
        App.click(R.id.version_dialogue_cancel_button);

        // Item 10 adds a new account, ending, and logs in with it; its expiry, checked below, is
        // three days out.
        item(10);
        type(R.id.new_username_et, "ending");
        type(R.id.new_pass_et, "ending-pass");
        ShadowToast.reset(); // the hub's login said the same
        App.click(R.id.req_send_button);
        // Waits for the answer's toast.
        assertTrue(App.until(() -> "User Successfully Added.".equals(App.toast()), 5000));
        item(6);
        assertTrue(App.until(() -> App.showing(R.id.reg_date) != null, 5000));
        // The expected expiry is today plus three days, in the same day, month-name and year
        // format as the lines above, using the default locale and time zone.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 3);
        assertEquals("Expiry Date:              " + new SimpleDateFormat("dd, MMMM yyyy").format(end.getTime()), App.text(R.id.expiry_date));
        App.click(R.id.version_dialogue_cancel_button);

        // the PIN of the account now logged in
        item(4);
        type(R.id.parent_pass_et, "0000");
        // Old PIN 0000, new PIN 1234.
        type(R.id.new_pass_et, "1234");
        App.click(R.id.req_send_button);
        assertTrue(App.until(() -> "Password Successfully changed.".equals(App.toast()), 5000));
        // Settings are left and opened again through the hub's tile, so manage categories checks
        // the PIN on a fresh visit.
        App.screen().finish();
        App.run(100);
        App.click(R.id.layout_5);
        App.run(1000);
        item(5);
        type(R.id.parent_pass_et, "0000");
        App.click(R.id.req_send_button);
        // The old PIN is refused at once with this toast; no wait is needed.
        assertEquals("Please enter correct parent password", App.toast());
        type(R.id.parent_pass_et, "1234");
        App.click(R.id.req_send_button);
        // The new PIN opens the category screen straight away.
        assertTrue(App.screen() instanceof HideCatActivity);
        App.screen().finish();
        App.run(100);

        item(7); // episodes order: the choice stays ticked
        App.click(R.id.p2_checkbox);
        // Cancel closes the dialog; reopening item 7 shows whether the tick was kept.
        App.click(R.id.boot_dialogue_cancel_button);
        item(7);
        assertTrue(((CheckBox) App.view(R.id.p2_checkbox)).isChecked());
        assertFalse(((CheckBox) App.view(R.id.p1_checkbox)).isChecked());
        // Closes the reopened dialog so the next row click reaches the list.
        App.dialog().dismiss();

        item(3);
        // Confirms clearing the cache in the dialog whose positive button reads Yes.
        alert("Yes").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(App.until(() -> "Cache Cleared...".equals(App.toast()), 5000));
        // The APK that item 1 downloaded is gone.
        assertFalse(apk.exists());
        // Forgets the dialogs shown so far, so alert can only find one that item 2 shows now.
        ShadowDialog.reset();
        item(2);
        assertNull("no contact left", alert("Ok"));
    }

    /** Tablet: manage live time (item 12 there) sets when the live player asks "still watching?". */
    @Test
    public void tabletLiveTimeSetsTheStillWatchingPrompt() {
        openSettings(App.TABLET, R.id.layout_5);
        assertTrue(App.screen() instanceof SettingActivity);
        item(12);
        App.click(R.id.p2_checkbox);
        App.click(R.id.boot_dialogue_cancel_button);
        App.screen().finish();
        App.run(100);
        App.click(R.id.layout_tv);
        assertTrue(App.screen() instanceof IjkGridTvPlayerActivity);
        // After two hours 59 minutes of main-thread time the still-watching prompt must not show
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(2 * 60 + 59, TimeUnit.MINUTES);
        assertNull(App.showing(R.id.yes_button));
        // One more minute, three hours in all, and the prompt with its yes button shows.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        assertTrue(App.showing(R.id.yes_button).isShowing());
    }

    /** Starts on the device, connects as viewer and opens the settings through the hub's tile. */
    private static void openSettings(String device, int tile) {
        App.start(device);
        App.connect("2468", "viewer", "viewer-pass");
        // 3 s for the connection, then 1 s for the settings screen after the tile click.
        App.run(3000);
        App.click(tile);
        App.run(1000);
    }

    private static void item(int position) {
        App.clickItem(R.id.setting_list, position);
        // Gives the row's dialog or screen 100 ms of main-thread time to appear.
        App.run(100);
    }

    private static void type(int id, String text) {
        ((EditText) App.view(id)).setText(text);
    }

    private static Intent outside() {
        // A one-slot array lets the lambda keep the intent it found; the result is null if none
        // comes within 5 s.
        final Intent[] next = new Intent[1];
        App.until(() -> (next[0] = App.outside()) != null, 5000);
        return next[0];
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The newest showing alert whose positive button reads so, or null. */
    private static AlertDialog alert(String positive) {
        AlertDialog shown = null;
        // Walks every dialog shown so far in order and keeps the last match, so the newest wins;
        // contentEquals compares the button's CharSequence text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) != null
                    && positive.contentEquals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
                shown = (AlertDialog) d;
            }
        }
        return shown;
    }
}
