package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import trackingservice.TrackingService;

/** Runs a job as its user does: the app's screens under Robolectric, against the tracking-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected TrackingService service;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        if (System.getenv("SHOW_LOG") != null) ShadowLog.stream = System.out;
        service = TrackingService.start();
        // the host keeps the last SMS from one test to the next
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @After
    public void stopService() {
        // screens left open would go on answering broadcasts and timers in the next test
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        opened.clear();
        service.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until nothing is due, no request or background task runs, and none has for a while. */
    protected static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < end) {
            looper.idle();
            quiet = looper.isIdle() && !backgroundBusy() ? quiet + 1 : 0;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether another thread runs the app's, the HTTP client's or the stand-in's code right now. */
    private static boolean backgroundBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            if (thread.getKey() == Thread.currentThread() || (state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED)) continue;
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("com.loopj.") || name.startsWith("com.lanravik.") || name.startsWith("trackingservice.")) return true;
            }
        }
        return false;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        opened.add(controller);
        controller.setup();
        settle();
        return controller.get();
    }

    /** Opens the screen that the given one started, checking that it is the expected one. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        view.performClick();
        settle();
    }

    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static void clickDialogButton(int which) {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }

    protected static String text(int resId, Object... args) {
        return app().getString(resId, args);
    }

    /** Logs in from the launcher screen as its user does; the push registration runs as Android would run it. */
    protected static MainActivity login(String user, String password) {
        MainActivity main = start(MainActivity.class);
        type(main, R.id.edtUsername, user);
        type(main, R.id.edtPassword, password);
        click(main, R.id.btnLogin);
        Intent registration = shadowOf(main).getNextStartedService();
        if (registration != null) {
            Robolectric.buildIntentService(RegistrationIntentService.class, registration).get().onHandleIntent(registration);
            settle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && text(R.string.SavePass).equals(dialogMessage())) {
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        return main;
    }

    /** Logs in (legal notice already accepted) and opens the map screen that follows. */
    protected static MapsShowActivity openMap(String user, String password) {
        prefs().edit().putFloat("versionNew", 2.6f).commit();
        return next(login(user, password), MapsShowActivity.class);
    }

    /** Picks an item of the screen's action bar menu. */
    protected static void menu(Activity activity, int itemId) {
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        settle();
    }

    /** Logs in, opens the map and from its menu the settings hub. */
    protected static SettingsActivity openSettings(String user, String password) {
        MapsShowActivity map = openMap(user, password);
        menu(map, R.id.action_settings);
        return next(map, SettingsActivity.class);
    }

    /** A SIM in the phone and leave to send SMS. */
    protected static void smsReady() {
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf((Application) app()).grantPermissions(Manifest.permission.SEND_SMS);
    }

    /** The text of the last SMS the app sent, null when none. */
    protected static String lastSms() {
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        return sms == null ? null : sms.getText();
    }

    protected static String lastSmsTo() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress();
    }

    /** Pauses the login screens, as Android does once another screen is on top: they stop waiting for the push registration. */
    protected static void leaveLogin() {
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (a instanceof MainActivity) InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        }
    }

    protected static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String shown(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The map that the screen's map fragment hands out. */
    protected static GoogleMap map(Activity screen, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) screen.getFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        return map[0];
    }
}
