package com.zenvinix.devs.support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zenvinix.devs.R;
import com.zenvinix.devs.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Job-test driver: runs the program from its start as a user would, against the stand-in server
 * (started by the StandIn run listener). In a Robolectric test:
 * <pre>
 *   &#64;After public void tearDown() { App.reset(); }
 *
 *   App.start(App.TABLET);                          // SplashActivity, theme dialog (tiles), countdown: the hub
 *   App.connect("2468", "viewer", "viewer-pass");  // provider setup (FullKeyboard), login (UserFullKeyBoard)
 *   App.click(R.id.layout_tv);                      // a view of the open dialog or the current screen
 *   App.until(() -&gt; App.screen() instanceof IjkGridTvPlayerActivity, 5000);
 *   App.clickItem(R.id.chan_list, 2); App.key(KeyEvent.KEYCODE_DPAD_UP); App.run(2000);
 * </pre>
 * Every activity that the app starts inside itself is built and set up in turn (screen() is the
 * newest); the one it covers is paused and stopped, and a screen that finishes is destroyed and
 * the one below it resumed, after it gets the result if it started the screen for one. Intents
 * to other apps queue up for outside(). run and until advance the main looper in 50 ms steps of
 * device time with a short real sleep, so replies of
 * AsyncTask, Volley and player threads arrive; until waits for them in real time as well.
 * reset() puts the app's static fields back to their values when this class loaded (Robolectric
 * keeps statics from test to test) and ends the screens. setup and login answer the two
 * dialogs one at a time; select, clickItem, longClickItem and items work on lists and grids.
 */
public final class App {

    /** The devices that the screens' code is laid out for: a 420 dpi phone and a 1280 x 800 dp tablet held sideways, and a TV. */
    public static final String PHONE = "w731dp-h411dp-land-420dpi";
    public static final String TABLET = "sw800dp-w1280dp-h800dp-land";
    public static final String TV = "w960dp-h540dp-land-television-xhdpi";
    public static final String TILES_THEME = "macrotilestheme", DEFAULT_THEME = "defaulttheme";

    /**
     * STEP_MS is the device time of one looper step. SLOW_MS is how long until() may go on in real
     * time past its device-time limit.
     */
    static final long STEP_MS = 50, SLOW_MS = 20000;
    /**
     * A stack of open screens; the last one is current.
     */
    static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Screens that open() covered. Each is taken out when it is restarted or closed, so it is
     * never stopped twice.
     */
    static final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    static final LinkedList<Intent> outside = new LinkedList<>();
    /**
     * The request code each started screen got, or -1 where it was started without one.
     */
    static final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * Taken once, when this class loads and before any test has changed a static. Only classes
     * compiled under target/classes are read.
     */
    static final Map<Field, Object> statics = snapshot(new File("target/classes"));

    private App() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A first start with the tiles theme; see start(device, theme). */
    public static Activity start(String device) {
        return start(device, TILES_THEME);
    }

    /**
     * Sets up the device (PHONE, TABLET or TV qualifiers; TV also sets the television UI mode),
     * grants the storage permission, starts SplashActivity, ticks the given theme in the tablet's
     * first-start theme dialog and runs the countdown until the hub is the current screen.
     */
    public static Activity start(String device, String theme) {
        // Reset first, so screens and statics from an earlier start cannot carry over.
        reset();
        // An empty device string keeps the current qualifiers.
        if (!device.isEmpty()) {
            RuntimeEnvironment.setQualifiers(device);
        }
        if (device.contains("television")) {
            shadowOf((UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Starts logged before now are dropped, so follow() only picks up the app's own starts.
        shadowOf(app()).clearNextStartedActivities();
        open(new Intent(app(), SplashActivity.class));
        // The first-start theme dialog is recognised by its p1 checkbox; later starts do not show
        // it.
        Dialog themes = showing(R.id.p1_checkbox);
        if (themes != null) {
            View box = themes.findViewById(theme.equals(DEFAULT_THEME) ? R.id.p2_checkbox : R.id.p1_checkbox);
            // A click toggles the box, so only an unticked box is clicked.
            if (!((android.widget.CheckBox) box).isChecked()) {
                box.performClick();
            }
            themes.findViewById(R.id.boot_dialogue_cancel_button).performClick();
        }
        // If the splash is still the current screen after 10 s, it is returned rather than failing
        // here.
        until(() -> !(screen() instanceof SplashActivity), 10000);
        return screen();
    }

    /**
     * Answers the hub's provider setup with FullKeyboard keys (a name, e-mail and phone, then the
     * provider ID) and, when the portal asks for a login, the login dialog with UserFullKeyBoard.
     */
    public static void connect(String providerId, String login, String password) {
        if (setup(providerId)) {
            login(login, password);
        }
    }

    /**
     * Fills the provider setup dialog (once it shows) and presses done; in a dialog left on the
     * provider ID it only retypes the ID. Whether the login dialog then shows.
     */
    public static boolean setup(String providerId) {
        until(() -> showing(R.id.new_pin_et) != null, 20000);
        final Dialog setup = showing(R.id.new_pin_et);
        View keys = setup.findViewById(R.id.full_keyboard);
        // A "done" key that is already shown means the dialog is on the provider ID page, so the
        // details pages are skipped.
        if (key(keys, "done", false) == null) {
            type(keys, "viewer");
            press(keys, "next");
            type(keys, "viewer@example.org");
            press(keys, "next");
            type(keys, "5550100");
            press(keys, "next");
        }
        // Cleared first so that an ID left from an earlier try is replaced and not added to.
        press(keys, "clear");
        type(keys, providerId);
        // Toasts are counted before done. A new toast while setup still shows means the ID was
        // refused, which ends the wait early.
        final int toasts = ShadowToast.shownToastCount();
        press(keys, "done");
        // True only when the login dialog shows. A refusal or 30 s without an answer gives false.
        return until(() -> showing(R.id.new_username_et) != null || setup.isShowing() && ShadowToast.shownToastCount() > toasts, 30000)
                && showing(R.id.new_username_et) != null;
    }

    /** Types login and password into the login dialog, clearing each field first, and continues. Whether it closed. */
    public static boolean login(String login, String password) {
        final Dialog auth = showing(R.id.new_username_et);
        View keys = auth.findViewById(R.id.full_keyboard);
        // With no "next" key shown, the dialog is on the password field, so prev goes back to the
        // login field.
        if (key(keys, "next", true) == null) {
            press(keys, "prev");
        }
        press(keys, "clear");
        type(keys, login);
        press(keys, "next");
        press(keys, "clear");
        type(keys, password);
        final int toasts = ShadowToast.shownToastCount();
        press(keys, "continue");
        until(() -> !auth.isShowing() || ShadowToast.shownToastCount() > toasts, 30000);
        return !auth.isShowing();
    }

    /** Types text on an app keyboard by clicking its shown keys, switching case or symbols as a user would. */
    public static void type(View keyboard, String text) {
        for (char c : text.toCharArray()) {
            // The keyboard labels its space bar "space".
            String label = c == ' ' ? "space" : String.valueOf(c);
            Button key = key(keyboard, label, false);
            if (key == null) {
                // Switches to the page that holds the character: ABC for upper case, abc for lower
                // case, +=? for anything else. If the key is still absent after one switch, typing
                // fails.
                press(keyboard, Character.isLetter(c) ? (Character.isUpperCase(c) ? "ABC" : "abc") : "+=?");
                key = key(keyboard, label, false);
            }
            if (key == null) {
                throw new AssertionError("no key " + label);
            }
            push(key);
        }
    }

    /** Clicks the shown key of an app keyboard with that label (else in any case), e.g. "next" or "done". */
    public static void press(View keyboard, String label) {
        Button key = key(keyboard, label, false);
        key = key != null ? key : key(keyboard, label, true);
        // The symbols page hides keys such as "next", so it goes back to the letters and looks
        // again in any case.
        if (key == null && key(keyboard, "abc", false) != null) { // back from the symbols to the letters
            push(key(keyboard, "abc", false));
            key = key(keyboard, label, true);
        }
        if (key == null) {
            throw new AssertionError("no key " + label);
        }
        push(key);
    }

    /** As with a remote: the key takes the focus, then OK clicks it. */
    private static void push(Button key) {
        // The key is focused first, so the keyboard's focus handling runs as it does with a
        // remote.
        key.requestFocus();
        key.performClick();
    }

    private static Button key(View view, String label, boolean anyCase) {
        // Only shown views count, so a key with the same label on a hidden page is never picked.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof Button) {
            String text = ((Button) view).getText().toString();
            // The first match in depth-first child order wins.
            return anyCase ? (text.equalsIgnoreCase(label) ? (Button) view : null) : (text.equals(label) ? (Button) view : null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button key = key(((ViewGroup) view).getChildAt(i), label, anyCase);
                if (key != null) {
                    return key;
                }
            }
        }
        return null;
    }

    /** Runs the main looper for ms of device time, following started activities. */
    public static void run(long ms) {
        // ms is rounded up to whole 50 ms steps: run(120) runs three steps, which is 150 ms of
        // device time.
        for (long t = 0; t < ms; t += STEP_MS) {
            step();
        }
    }

    /**
     * Runs until the condition holds, at most maxMs of device time; whether it held. On a busy
     * machine, where the stand-in's replies come late, device time then goes on at the pace of real
     * time for up to SLOW_MS more.
     */
    public static boolean until(BooleanSupplier condition, long maxMs) {
        // The real-time limit counts from this call. A condition that never holds therefore keeps
        // the loop going until both maxMs of device time and SLOW_MS of real time have passed.
        long slowUntil = System.currentTimeMillis() + SLOW_MS;
        for (long t = 0; t <= maxMs || System.currentTimeMillis() < slowUntil; t += STEP_MS) {
            if (condition.getAsBoolean()) {
                return true;
            }
            // Within maxMs each step sleeps 5 ms. Past maxMs it sleeps 50 ms, so device time keeps
            // pace with real time.
            step(t <= maxMs ? 5 : STEP_MS);
        }
        // A condition met by the final step still counts.
        return condition.getAsBoolean();
    }

    private static void step() {
        step(5);
    }

    private static void step(long realMs) {
        // The real sleep comes before the looper runs, so background threads have time to post
        // their replies first.
        sleep(realMs);
        shadowOf(Looper.getMainLooper()).idleFor(STEP_MS, TimeUnit.MILLISECONDS);
        // Screens started during this step are built before the next step runs.
        follow();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is kept, and the step goes on with a shorter sleep.
            Thread.currentThread().interrupt();
        }
    }

    /** Builds each activity the app started, queues other intents and closes finished screens. */
    static void follow() {
        // finished screens first: a screen opened now stays the current one until the next step
        for (int i = screens.size() - 1; i >= 0; i--) {
            // The walk runs from the top down, so removing an entry by index leaves the lower
            // indexes valid.
            ActivityController<? extends Activity> c = screens.get(i);
            if (c.get().isFinishing() || c.get().isDestroyed()) {
                // Only a closed top screen brings back the one below it. A screen that finished
                // while covered is only removed.
                boolean top = i == screens.size() - 1;
                close(c);
                screens.remove(i);
                if (top && !screens.isEmpty()) {
                    ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
                    // Only a screen that open() stopped is restarted.
                    if (stopped.remove(below)) {
                        below.restart();
                    }
                    // The result is delivered before onResume, in the order the platform uses.
                    Integer requestCode = requestCodes.remove(c.get());
                    // -1 marks a start made without a request for a result.
                    if (requestCode != null && requestCode >= 0) { // started for a result: it goes back to the caller
                        shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    }
                    below.resume();
                }
            }
        }
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            // every start is logged twice, in step: the intent, and the intent with its request code
            ShadowActivity.IntentForResult started = screen() == null ? null : shadowOf(screen()).getNextStartedActivityForResult();
            // Only components of this app's package are built here. An implicit intent has no
            // component and goes to outside.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) {
                open(next);
                // The key is the screen that open() has just pushed.
                requestCodes.put(screen(), started != null && started.intent == next ? started.requestCode : -1);
            } else {
                outside.add(next);
            }
        }
    }

    private static void open(Intent intent) {
        try {
            // The class is resolved before anything is paused, so an unknown class fails the test
            // and leaves the stack as it was.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!screens.isEmpty()) {
                ActivityController<? extends Activity> covered = screens.get(screens.size() - 1);
                // As on the platform, the covered screen is paused and stopped before the new one
                // is created.
                covered.pause().stop();
                stopped.add(covered);
            }
            // setup() takes the screen through create, start, postCreate, resume and visible.
            screens.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void close(ActivityController<? extends Activity> c) {
        try {
            // A screen that is already destroyed is left as it is.
            if (!c.get().isDestroyed()) {
                // A screen that is already stopped is only destroyed, so it does not go through
                // pause and stop a second time.
                if (!stopped.remove(c)) {
                    c.pause().stop();
                }
                c.destroy();
            }
        } catch (Throwable e) {
            // a screen that fails while closing has done its part for the test
        }
    }

    /** The current screen leaves the foreground, as for another app, and comes back. */
    public static void leaveAndReturn() {
        // Only the top screen is affected. It needs an open screen.
        ActivityController<? extends Activity> c = screens.get(screens.size() - 1);
        c.pause().stop();
        // One second of device time away lets what the screen posted while stopped run.
        run(1000);
        c.restart().resume();
    }

    /** The current screen: the newest activity still open. */
    public static Activity screen() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** The newest dialog shown, or null. */
    public static Dialog dialog() {
        // The latest dialog shown may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    /** The newest showing dialog that holds a view with this id, or null. */
    public static Dialog showing(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searched newest first, so a dialog on top of another wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The view with this id in the newest showing dialog that holds one, else in the current screen. */
    public static View view(int id) {
        Dialog d = showing(id);
        // A dialog's view takes precedence over a view with the same id in the screen below.
        View v = d != null ? d.findViewById(id) : screen().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceName(id));
        }
        return v;
    }

    public static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Types into a text field with the device's keyboard. */
    public static void enter(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    public static void click(int id) {
        view(id).performClick();
        // A screen started by the click becomes screen() at once, without a looper step.
        follow();
    }

    /** Clicks (or long-presses) the item at position of the list or grid with this id. */
    public static void clickItem(int listId, int position) {
        item(listId, position, false);
    }

    public static void longClickItem(int listId, int position) {
        item(listId, position, true);
    }

    private static void item(int listId, int position, boolean longPress) {
        AdapterView<?> list = (AdapterView<?>) view(listId);
        // Children are indexed from the first visible row: position 12 with row 10 first on screen
        // is child 2. A row scrolled off is null and gets built unattached by the adapter.
        View row = list.getChildAt(position - list.getFirstVisiblePosition()); // the row on screen, else a new one
        row = row != null ? row : list.getAdapter().getView(position, null, list);
        long id = list.getAdapter().getItemId(position);
        if (longPress) {
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, id);
        } else {
            list.performItemClick(row, position, id);
        }
        follow();
    }

    /**
     * Moves the list's selection to position, as the D-pad does, and runs until its
     * OnItemSelectedListener has heard of it (a list already there: until it is laid out and what
     * it posted has run).
     */
    public static void select(int listId, final int position) {
        final AdapterView<?> list = (AdapterView<?>) view(listId);
        // The app's listener is wrapped so the selection is recorded and still passed on. It is
        // put back afterwards.
        final AdapterView.OnItemSelectedListener app = list.getOnItemSelectedListener();
        final int[] heard = {AdapterView.INVALID_POSITION};
        list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View row, int at, long id) {
                heard[0] = at;
                app.onItemSelected(parent, row, at, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                app.onNothingSelected(parent);
            }
        });
        // Checked before setSelection. A list already at the position fires no new selection, so
        // the wait is for the layout to finish instead.
        final boolean moves = list.getSelectedItemPosition() != position;
        list.requestFocus();
        list.setSelection(position);
        boolean heardOf = until(() -> moves ? heard[0] == position : !list.getRootView().isLayoutRequested(), 5000);
        // One more step lets what the listener posted run.
        run(STEP_MS);
        // The listener is put back before any failure, so a failed select does not leave the
        // wrapper in place.
        list.setOnItemSelectedListener(app);
        if (!heardOf) {
            throw new AssertionError("the list did not hear of its selection " + position);
        }
    }

    /**
     * The labels of the list's items: each row's TextView with this id. A list that a background
     * task empties while it is read is read again.
     */
    public static List<String> items(int listId, int textId) {
        AdapterView<?> list = (AdapterView<?>) view(listId);
        // Four tries 5 ms apart. After the fourth, the exception goes out.
        for (int tries = 0; ; tries++) {
            try {
                List<String> texts = new ArrayList<>();
                // The adapter and its count are read on every pass, so a list emptied mid-read
                // either ends the loop or throws and is read again.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
                    // A row without that view gives null, which keeps the labels aligned with the
                    // positions.
                    texts.add(t == null ? null : t.getText().toString());
                }
                return texts;
            } catch (IndexOutOfBoundsException e) {
                if (tries == 3) {
                    throw e;
                }
                sleep(5);
            }
        }
    }

    /**
     * Presses and releases a key on the current screen (dispatchKeyEvent, then onKeyDown/Up); a
     * D-pad move that nothing takes moves the focus on that way, as the system does.
     */
    public static void key(int keyCode) {
        Activity screen = screen();
        boolean taken = screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        int way = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        View focused = screen.getWindow().getDecorView().findFocus();
        // Focus moves only when the down event was not taken, the key is a D-pad move, and some
        // view has the focus.
        View next = taken || way == 0 || focused == null ? null : focused.focusSearch(way);
        if (next != null) {
            next.requestFocus(way);
        }
        // The up event is always sent, even after a focus move.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        follow();
    }

    /** A field of an object, or a path of fields ("player.uri"), as the app holds it. */
    public static Object field(Object o, String path) {
        // Each name goes one object deeper: "player.uri" reads player, then its uri.
        for (String name : path.split("\\.")) {
            Field f = null;
            // Superclasses are searched too, so a field a base class declares is found. The
            // nearest declaration wins.
            for (Class<?> c = o.getClass(); f == null && c != null; c = c.getSuperclass()) {
                try {
                    f = c.getDeclaredField(name);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            if (f == null) {
                throw new AssertionError("no field " + name + " in " + o.getClass());
            }
            try {
                f.setAccessible(true);
                o = f.get(o);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            // A null part way along the path ends it with null rather than a failure.
            if (o == null) {
                return null;
            }
        }
        return o;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next intent the app started outside itself, or null. */
    public static Intent outside() {
        // Intents started since the last step are queued first.
        follow();
        return outside.poll();
    }

    /**
     * Closes the open screens, lets the AsyncTasks queued so far end (up to 10 s) and drops what
     * they posted to the main looper, puts every static field of the app's classes back to its
     * first value and forgets FileProvider's roots.
     */
    public static void reset() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            close(screens.get(i));
        }
        screens.clear();
        stopped.clear();
        outside.clear();
        requestCodes.clear();
        // SERIAL_EXECUTOR runs tasks in order, so the countdown runs only after the tasks queued
        // before it. After 10 s the reset goes on anyway.
        CountDownLatch drained = new CountDownLatch(1); // the closed screens' AsyncTasks end first
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        try {
            drained.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        dropPosted(); // what they posted (a next episode's player) stays out of the next test
        for (Map.Entry<Field, Object> e : statics.entrySet()) {
            try {
                Object first = e.getValue();
                // Restored in place, so objects that hold the same collection see its first
                // contents again.
                if (first instanceof Contents) { // same collection or map, first contents
                    first = ((Contents) first).restore();
                }
                e.getKey().set(null, first);
            } catch (Exception ignored) {
                // a field that cannot be set keeps its value
            }
        }
        // FileProvider keeps each authority's roots, but each test has its own storage folders
        try {
            // The cached roots point at the folders of the previous test.
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Takes off the main looper every message of the app's and its libraries' handlers (results of
     * AsyncTasks, runOnUiThread, players' callbacks); the framework's own (the next frame, a
     * window's traversal and its barrier) stay, so the looper goes on drawing after a restart.
     */
    private static void dropPosted() {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        Set<Handler> handlers = new HashSet<>();
        try {
            Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
            head.setAccessible(true);
            next.setAccessible(true);
            // Walked while holding the lock that MessageQueue itself takes on the queue.
            synchronized (queue) {
                for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                    Handler h = m.getTarget(); // none for a barrier
                    // Framework handlers are told apart by their package prefix and left in place.
                    if (h != null && !h.getClass().getName().startsWith("android.view.") && !h.getClass().getName().startsWith("android.app.")) {
                        handlers.add(h);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (Handler h : handlers) {
            // A null token removes every message and callback of that handler, including ones
            // queued behind the framework's.
            h.removeCallbacksAndMessages(null);
        }
    }

    /** A static collection or map and a copy of what it held. */
    private static final class Contents {
        final Object same, copy;

        Contents(Object same) {
            this.same = same;
            // A shallow copy: the elements themselves are shared with the live collection.
            this.copy = same instanceof Map ? new HashMap<>((Map<?, ?>) same) : new ArrayList<>((Collection<?>) same);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        Object restore() {
            if (same instanceof Map) {
                ((Map) same).clear();
                ((Map) same).putAll((Map) copy);
            } else {
                ((Collection) same).clear();
                ((Collection) same).addAll((Collection) copy);
            }
            return same;
        }
    }

    /** Each static, non-final field of the app's classes (under dir) and its value now. */
    private static Map<Field, Object> snapshot(File dir) {
        Map<Field, Object> values = new HashMap<>();
        List<File> files = new ArrayList<>();
        files.add(new File(dir, "com/zenvinix/devs"));
        while (!files.isEmpty()) {
            File f = files.remove(files.size() - 1);
            // listFiles gives null for anything that is not a directory.
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    files.add(c);
                }
            } else if (f.getName().endsWith(".class")) {
                // The path relative to dir, without .class and with separators as dots:
                // com/zenvinix/devs/App$1.class becomes com.zenvinix.devs.App$1.
                String name = f.getPath().substring(dir.getPath().length() + 1).replace(".class", "").replace(File.separatorChar, '.');
                try {
                    // Loaded without initialising, but reading a static field below initialises
                    // the class.
                    Class<?> type = Class.forName(name, false, App.class.getClassLoader());
                    for (Field field : type.getDeclaredFields()) {
                        int m = field.getModifiers();
                        // Final fields cannot be set back, and synthetic ones belong to no source
                        // field, so both are skipped.
                        if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !field.isSynthetic()) {
                            field.setAccessible(true);
                            Object v = field.get(null);
                            // Collections and maps are kept as Contents, since their contents
                            // change without the field changing.
                            values.put(field, v instanceof Map || v instanceof Collection ? new Contents(v) : v);
                        }
                    }
                } catch (Throwable e) {
                    // not loadable here: nothing of it to reset
                }
            }
        }
        return values;
    }
}
