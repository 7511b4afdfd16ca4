/*
 * Exercises the settings hub and the screens it opens for the demo, joan, maria and promo logins,
 * checking what reaches the service's store and call list and which dialog is shown. Notification
 * phone management goes from the hub to the device list, then to a device's detail and back to the
 * list. The comm method test switches positions to GPRS and then asks for a position from the map.
 * The push tests start MyGcmListenerService with an intent, then read the posted notification's
 * sound and tap intent. That sound comes from shared preferences keyed by user name plus a suffix,
 * written before each receive.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs of the settings hub: notifications phone, SMS or GPRS, push notices and the hub's buttons. */
public class SettingsJobsTest extends AccountJobTest {

    /**
     * Clicks a row with a freshly built view, then settles, so the started activity or dialog is
     * ready for next or dialogMessage.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        settle();
    }

    /**
     * Builds an app device record as JSON; its token is "t" plus the id, and push sets whether it
     * receives push notices.
     */
    private static JsonObject appDevice(int id, String desc, boolean push) {
        return JsonParser.parseString("{UserAppDeviceId:" + id + ",DeviceDesc:'" + desc + "',DeviceToken:'t" + id
                + "',PlatformId:1,IdIdioma:1,PushReception:" + push + "}").getAsJsonObject();
    }

    @Test
    public void anotherPhoneBecomesTheNotificationsPhoneAndAnOldOneIsForgotten() {
        SettingsActivity settings = openSettings("demo", "demo1234");
        trackingservice.Store.User demo = service.store.user("demo");
        // demo already has one device, in row 0 and checked as the notifications phone; the two
        // added here follow it.
        demo.AppDevices.add(appDevice(7, "Tablet", false));
        demo.AppDevices.add(appDevice(8, "Old phone", false));
        click(settings, R.id.btnManageAppDevices);
        ManageNotificationsActivity manage = next(settings, ManageNotificationsActivity.class);
        ListView list = manage.findViewById(R.id.list_devices);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Tablet", list.getAdapter().getItem(1));
        assertTrue(((Checkable) list.getAdapter().getView(0, null, list)).isChecked());
        assertFalse(((Checkable) list.getAdapter().getView(1, null, list)).isChecked());

        // The tablet has PlatformId 1, which the detail shows as the platform text asserted below.
        tap(list, 1);
        AppDeviceDetailActivity detail = next(manage, AppDeviceDetailActivity.class);
        assertEquals("Tablet", shown(detail, R.id.txtMyIphone));
        assertEquals("iOS", shown(detail, R.id.txtIos));
        // Making the tablet the notifications phone clears PushReception on the first device and
        // sets it on the tablet, so only one of them holds it.
        click(detail, R.id.btnNotifications);
        assertEquals(text(R.string.setAsDefaultNotificationsDeviceOK), dialogMessage());
        assertFalse(demo.AppDevices.get(0).get("PushReception").getAsBoolean());
        assertTrue(demo.AppDevices.get(1).get("PushReception").getAsBoolean());
        okOn(R.string.setAsDefaultNotificationsDeviceOK);

        // Confirming the dialog leads back to a rebuilt list in which row 1 is now checked.
        manage = next(detail, ManageNotificationsActivity.class);
        list = manage.findViewById(R.id.list_devices);
        assertTrue(((Checkable) list.getAdapter().getView(1, null, list)).isChecked());
        tap(list, 2);
        detail = next(manage, AppDeviceDetailActivity.class);
        // Forgetting the old phone removes it from the user's devices, leaving 2 of the 3.
        click(detail, R.id.btnForget);
        assertEquals(text(R.string.forgetPhoneOK), dialogMessage());
        assertEquals(2, demo.AppDevices.size());
        assertFalse(demo.AppDevices.toString().contains("Old phone"));
    }

    @Test
    public void theNotificationsPhoneHasNoButtons() {
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnManageAppDevices);
        ManageNotificationsActivity manage = next(settings, ManageNotificationsActivity.class);
        tap((ListView) manage.findViewById(R.id.list_devices), 0);
        AppDeviceDetailActivity detail = next(manage, AppDeviceDetailActivity.class);
        // The current notifications phone is shown with yes, and both its buttons do nothing: no
        // device is removed and SetMainPushReceiver is never called.
        assertEquals(text(R.string.yes), shown(detail, R.id.txtYes));
        click(detail, R.id.btnNotifications);
        click(detail, R.id.btnForget);
        assertEquals(1, service.store.user("demo").AppDevices.size());
        assertFalse(service.calls.contains("SetMainPushReceiver"));
    }

    @Test
    public void positionRequestsGoByGprsOnceChosen() {
        SettingsActivity settings = openSettings("joan", "joan1234");
        click(settings, R.id.btnManageCommMethod);
        ManageCommMethodActivity comm = next(settings, ManageCommMethodActivity.class);
        // joan starts with position requests by SMS.
        assertTrue(((RadioButton) comm.findViewById(R.id.radioPositionSMS)).isChecked());
        click(comm, R.id.radioPositionGPRS);
        click(comm, R.id.btnCommMethodChange);
        assertEquals(text(R.string.commMethodChangedOK), dialogMessage());

        menu(comm, R.id.action_map);
        MapsShowActivity map = next(comm, MapsShowActivity.class);
        // After the switch to GPRS, the map's device button queues exactly one command for joan's
        // device.
        click(map, R.id.ibtn_device);
        assertEquals(1, service.store.commands.size());
        assertEquals("860000000000002", service.store.commands.get(0).get("Imei").getAsString());
    }

    @Test
    public void pushNoticeRingsTheEventSoundAndOpensTheApp() throws Exception {
        // demoallEv false turns on per-event sounds, and event 10001 uses key demoaEv1. The stored
        // value is a label and a URI split at the bar, and only the URI becomes the sound.
        prefs().edit().putString("user", "demo").putBoolean("demoallEv", false)
                .putString("demoaEv1", "Bell|content://media/internal/audio/media/12").commit();
        Notification notice = receive("10001", "Alarm on Megane");
        assertEquals("content://media/internal/audio/media/12", String.valueOf(notice.sound));
        // Tapped with no map open, the notice opens MainActivity.
        notice.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Once logged in on the map, an event with no chosen sound rings the system notification
        // sound. Its tap then opens HistoricalActivtiy with the message as the "notification"
        // extra.
        openMap("demo", "demo1234");
        notice = receive("10099", "Battery low");
        assertTrue(String.valueOf(notice.sound).contains("notification"));
        notice.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HistoricalActivtiy.class.getName(), open.getComponent().getClassName());
        assertEquals("Battery low", open.getStringExtra("notification"));
        // Starting the history screen with that intent checks that it opens from a notice.
        start(HistoricalActivtiy.class, open);
    }

    /**
     * Starts the service once with the sender, message and event id as extras, settles, then reads
     * notification id 0 and checks that its text is the message.
     */
    private Notification receive(String eventId, String message) {
        Intent gcm = new Intent(app(), MyGcmListenerService.class)
                .putExtra("from", "1234").putExtra("message", message).putExtra("eventId", eventId);
        Robolectric.buildService(MyGcmListenerService.class, gcm).create().startCommand(0, 1);
        settle();
        Notification n = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(message, n.extras.getString(Notification.EXTRA_TEXT));
        return n;
    }

    @Test
    public void settingsHubOpensEachScreen() {
        SettingsActivity settings = openSettings("demo", "demo1234");
        // demo has no buy button, and its comm method button is disabled.
        assertNull(settings.findViewById(R.id.btnBuy));
        assertFalse(settings.findViewById(R.id.btnManageCommMethod).isEnabled());
        // the host has no sound files: the default notification sound gets one, as a phone has
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each row pairs a hub button with the activity class that its click must start.
        Object[][] buttons = {{R.id.btnAboutUs, AboutUsActivity.class},
                {R.id.btnChangeDeviceMSISDN, ChangeDeviceMsisdnActivity.class},
                {R.id.btnChangeDeviceName, ChangeDeviceNameActivity.class},
                {R.id.btnChangeUserEmail, ChangeUserEmailActivity.class},
                {R.id.btnChangeUserPassword, ChangeUserPasswordActivity.class},
                {R.id.btnLegalNotice, LegalNoticeActivity.class},
                {R.id.btnManageAppDevices, ManageNotificationsActivity.class},
                {R.id.btnManageDigitalIOLabels, ManageIOLabelsActivity.class},
                {R.id.btnChangeVehicleSettings, ChangeVehicleProfile.class},
                {R.id.btnChangeUserAvisos, CirculoConfianzaActivity.class},
                {R.id.btnManageCredits, ManageCredits.class},
                {R.id.btnAmigos, FriendsActivity.class},
                {R.id.btnManageSound, ManageSound.class},
                {R.id.btnPrivacity, PrivacityPoliticActivity.class},
                {R.id.btnRemoteControl, RemoteControlActivity.class},
                {R.id.btnMantenimiento, ManageVehicleMaintenance.class},
                {R.id.btnManageBluetooth, BluetoothDevicesActivity.class}};
        for (Object[] b : buttons) {
            click(settings, (Integer) b[0]);
            // asSubclass turns the class taken from the Object array into a Class of Activity, the
            // type next takes.
            next(settings, ((Class<?>) b[1]).asSubclass(Activity.class));
        }
        click(settings, R.id.btnLegalNotice);
        LegalNoticeActivity legal = next(settings, LegalNoticeActivity.class);
        // Home in the action bar finishes the legal notice screen.
        menu(legal, android.R.id.home);
        assertTrue(legal.isFinishing());
    }

    @Test
    public void oneSoundForAllEventsUnlessChosenPerEvent() {
        prefs().edit().putString("user", "demo").commit();
        // With nothing stored for demo, the default notification sound plays.
        assertTrue(String.valueOf(receive("10001", "a").sound).contains("notification"));
        // demoaEvAll gives every event one sound while demoallEv is unset.
        prefs().edit().putString("demoaEvAll", "Horn|content://media/internal/audio/media/3").commit();
        assertEquals("content://media/internal/audio/media/3", String.valueOf(receive("10001", "b").sound));
        // With demoallEv false, per-event keys apply: event 10010 uses demoaEv2. Event 10001 has
        // no key of its own and falls back to the default sound, even though demoaEvAll is still
        // set.
        prefs().edit().putBoolean("demoallEv", false).putString("demoaEv2", "Bell|content://media/internal/audio/media/12").commit();
        assertEquals("content://media/internal/audio/media/12", String.valueOf(receive("10010", "c").sound));
        assertTrue(String.valueOf(receive("10001", "d").sound).contains("notification"));
    }

    @Test
    public void settingsHubFollowsTheAccountKind() {
        SettingsActivity settings = openSettings("joan", "joan1234");
        assertTrue(settings.findViewById(R.id.btnManageCommMethod).isEnabled());
        click(settings, R.id.btnChangeDeviceMSISDN);
        // joan's SIM number button opens the plan screen with renoveSIM true.
        assertTrue(next(settings, ManageSimPlan.class).getIntent().getBooleanExtra("renoveSIM", false));
        leaveLogin();

        settings = openSettings("maria", "maria1234");
        // maria sees InfoOpen2 on arrival, has buy and password enabled, and has the four listed
        // buttons disabled.
        assertEquals(text(R.string.InfoOpen2), dialogMessage());
        assertTrue(settings.findViewById(R.id.btnBuy).isEnabled());
        assertTrue(settings.findViewById(R.id.btnChangeUserPassword).isEnabled());
        for (int id : new int[] {R.id.btnManageAppDevices, R.id.btnManageCommMethod, R.id.btnManageCredits, R.id.btnChangeDeviceName}) {
            assertFalse(settings.findViewById(id).isEnabled());
        }
        leaveLogin();

        // promo cannot change email, password, friends or devices, and has no buy button at all.
        settings = openSettings("promo", "promo1234");
        for (int id : new int[] {R.id.btnChangeUserEmail, R.id.btnChangeUserPassword, R.id.btnAmigos, R.id.btnManageAppDevices}) {
            assertFalse(settings.findViewById(id).isEnabled());
        }
        assertNull(settings.findViewById(R.id.btnBuy));
    }
}
