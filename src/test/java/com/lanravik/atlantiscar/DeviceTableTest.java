/*
 * Drives the send buttons on DeviceTableActivity, reached from the map's menu, and checks what
 * each produces: the SMS text for the tracker, the dialog shown and the setting saved in the test
 * service's store. Settings are seeded and read through setting(type), the store's JSON object for
 * the device, so a test can preload values before the screen opens and inspect what a send saved.
 * Under the default locale the screen works in miles. One test switches to a Spanish locale for
 * km/h and kilometres and restores the old locale afterwards. Other tests cover refused ranges, a
 * missing SIM, permission or network, a GPRS device and an unsupported device type.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Locale;

import org.junit.Test;

import trackingservice.Store;

/** Tracker settings on DeviceTableActivity, opened from the map's menu. */
public class DeviceTableTest extends DeviceJobTest {

    /**
     * Logs in through the map and opens the screen from its device menu item, failing unless
     * DeviceTableActivity is the activity that started.
     */
    private DeviceTableActivity open(String user, String password) {
        MapsShowActivity map = openMap(user, password);
        menu(map, R.id.action_device);
        return next(map, DeviceTableActivity.class);
    }

    /**
     * Returns the store's JSON object for that setting type on the test device. Adding properties
     * to it changes what the screen loads, and reading it shows what a send saved.
     */
    private JsonObject setting(int type) {
        Store.Device d = service.store.device(IMEI);
        return service.store.setting(d, type);
    }

    /**
     * Sets a switch's state directly rather than clicking it.
     */
    private void check(DeviceTableActivity s, int id, boolean on) {
        ((Switch) s.findViewById(id)).setChecked(on);
    }

    /**
     * One successful send: the button's SMS must be the last one sent and the success dialog must
     * show. The dialog is then dismissed, so the next step starts with none open.
     */
    private void sent(DeviceTableActivity s, int button, String sms) {
        click(s, button);
        assertEquals(sms, lastSms());
        assertEquals(text(R.string.smsSentOk), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void settingsLoadAndGoOutBySmsAndAreSaved() {
        // Setting 4 holds the speed alert as speed|time. The stored 161 km/h loads as 100 in the
        // miles field, and the 45 loads unchanged.
        setting(4).addProperty("Activo", true);
        setting(4).addProperty("Parameters", "161|45");
        setting(43).addProperty("Parameters", "Lights");
        smsReady();
        DeviceTableActivity s = open("demo", "demo1234");
        assertTrue(((Switch) s.findViewById(R.id.swiVelocity)).isChecked());
        assertEquals("100", ((TextView) s.findViewById(R.id.edtKmh)).getText().toString());
        assertEquals("45", ((TextView) s.findViewById(R.id.edtTime)).getText().toString());
        assertEquals("Lights", ((TextView) s.findViewById(R.id.txtdOutput1)).getText().toString());

        check(s, R.id.swiMoviment, true);
        // Switching movement on sends this command and marks setting 11 active.
        sent(s, R.id.btnSendUnathorizedMovement, "$WP+SETTOW=0000,2,3,10,30,1800");
        assertTrue(setting(11).get("Activo").getAsBoolean());

        // 75 entered in miles per hour goes out as 120, and setting 4 keeps 120|60.
        type(s, R.id.edtKmh, "75");
        type(s, R.id.edtTime, "60");
        sent(s, R.id.btnSendVelocity, "$WP+SPD=0000,2,120,255,60,0,0,0,30");
        assertEquals("120|60", setting(4).get("Parameters").getAsString());
        // imperial: the mileage alert takes up to 2668800 miles and goes out in km
        type(s, R.id.edtTimeAlertaK, "2000000");
        sent(s, R.id.btnSendAlertaK, "$WP+SETMILLE=0000,1,,0,0,3218600,0");

        check(s, R.id.swiGpsAntennaCut, true);
        sent(s, R.id.btnSendGpsAntennaCut, "$WP+CUTANT=0000,2");
        assertTrue(setting(50).get("Activo").getAsBoolean());

        check(s, R.id.swiOutput4, true);
        // Output 4, with its switch on, sends state 1; output 1, whose switch was never touched,
        // sends 0.
        sent(s, R.id.btnSendOutput4, "$WP+OUTC=0000,4,1");
        sent(s, R.id.btnSendOutput1, "$WP+OUTC=0000,1,0");
        assertTrue(setting(46).get("Activo").getAsBoolean());

        check(s, R.id.swilistenVehicle, true);
        type(s, R.id.edtAliasB, "600123456");
        sent(s, R.id.btnSendListen, "$WP+SETVIP=0000,600123456");
        assertEquals("600123456", setting(52).get("Parameters").getAsString());

        check(s, R.id.swiSos, true);
        check(s, R.id.swiVehicleBatLow, true);
        type(s, R.id.edtV, "11.5");
        // The voltage is sent and saved with two decimals, so 11.5 becomes 11.50. Setting 59 is
        // active afterwards.
        sent(s, R.id.btnSendExtraAlerts, "$WP+SETDR=0000,11.50,18");
        assertTrue(setting(59).get("Activo").getAsBoolean());
        assertEquals("11.50", setting(3).get("Parameters").getAsString());

        check(s, R.id.swiEmergencyTrack, true);
        type(s, R.id.edtIntervalET, "60");
        // Emergency tracking first shows the MesDespesesSMS message, and the SMS goes out only
        // after confirming. The interval is saved, and a second dialog is then dismissed.
        click(s, R.id.btnSendEmergencyTrack);
        assertEquals(text(R.string.MesDespesesSMS), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("$WP+TRACK=0000,1,60,0,0,1,4", lastSms());
        assertEquals("60", setting(58).get("Parameters").getAsString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        check(s, R.id.swiInhibicio, true);
        ((Spinner) s.findViewById(R.id.spiSensibility)).setSelection(2);
        type(s, R.id.edDuracioInhibicio, "10");
        // Inhibition saves sensitivity position 2 and duration 10 as 2|10. No SMS text is checked
        // here, and the dialog that follows is dismissed.
        click(s, R.id.btnSendInhibicio);
        assertEquals("2|10", setting(57).get("Parameters").getAsString());
        assertTrue(setting(57).get("Activo").getAsBoolean());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        ((CheckBox) s.findViewById(R.id.chkSeeMapZone)).setChecked(true);
        // The security zone goes out with its switch off and is saved inactive. The default true
        // on the read makes the assertion require a stored false for the map flag.
        check(s, R.id.swiSecurityZone, false);
        sent(s, R.id.btnSendSecurityZone, "$WP+SETEVT=0000,100,0,,,,0,2,0,0,,,,,,000000,235959");
        assertFalse(setting(56).get("Activo").getAsBoolean());
        assertFalse(prefs().getBoolean(IMEI + "_settings_securityZone_VMap", true));

        check(s, R.id.swiAlertaP, true);
        type(s, R.id.edtTimeAlerta, "24");
        // 24 is sent and saved unchanged.
        sent(s, R.id.btnSendAlertaP, "$WP+TIMER=0000,2,24");
        assertEquals("24", setting(62).get("Parameters").getAsString());

        check(s, R.id.swiAlertaA, true);
        type(s, R.id.edtTimeAlertaA, "5");
        // 5 is sent as 300, five times sixty, while setting 64 keeps the 5 as typed.
        sent(s, R.id.btnSendAlertaA, "$WP+TIGOFF=0000,2,300");
        assertEquals("5", setting(64).get("Parameters").getAsString());
    }

    /**
     * Expects a refusal: the button shows the given message, and the dialog is dismissed so the
     * next try starts with no dialog open.
     */
    private void rejected(DeviceTableActivity s, int button, String message) {
        click(s, button);
        assertEquals(message, dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void valuesOutOfRangeShowTheirMessageAndSendNothing() {
        smsReady();
        DeviceTableActivity s = open("demo", "demo1234");
        // Each field is tried just outside its accepted bounds and must show the message naming
        // its range. A valid value is typed into a field before a later check, so an earlier field
        // cannot fail first.
        type(s, R.id.edtTime, "14");
        rejected(s, R.id.btnSendVelocity, text(R.string.timeRange));
        type(s, R.id.edtTime, "3601");
        rejected(s, R.id.btnSendVelocity, text(R.string.timeRange));
        type(s, R.id.edtTime, "60");
        type(s, R.id.edtKmh, "19");
        rejected(s, R.id.btnSendVelocity, text(R.string.MphRange));
        type(s, R.id.edtKmh, "246");
        rejected(s, R.id.btnSendVelocity, text(R.string.MphRange));
        type(s, R.id.edtV, "8.99");
        rejected(s, R.id.btnSendExtraAlerts, text(R.string.voltageRange));
        type(s, R.id.edtV, "30.01");
        rejected(s, R.id.btnSendExtraAlerts, text(R.string.voltageRange));
        // The voltage field keeps at most two decimals, so 12.345 is left as 12.34. A lone point
        // is refused with the voltage range message.
        type(s, R.id.edtV, "12.345");
        assertEquals("12.34", ((TextView) s.findViewById(R.id.edtV)).getText().toString());
        type(s, R.id.edtV, ".");
        rejected(s, R.id.btnSendExtraAlerts, text(R.string.voltageRange));
        type(s, R.id.edtIntervalET, "29");
        rejected(s, R.id.btnSendEmergencyTrack, text(R.string.intervalTrackRange));
        type(s, R.id.edtIntervalET, "86401");
        rejected(s, R.id.btnSendEmergencyTrack, text(R.string.intervalTrackRange));
        type(s, R.id.edDuracioInhibicio, "31");
        rejected(s, R.id.btnSendInhibicio, text(R.string.inhibicioRange));
        type(s, R.id.edDuracioInhibicio, "0");
        rejected(s, R.id.btnSendInhibicio, text(R.string.inhibicioRange));
        type(s, R.id.edDuracioInhibicio, "");
        rejected(s, R.id.btnSendInhibicio, text(R.string.inhibicioRange));
        type(s, R.id.edtTimeAlerta, "256");
        rejected(s, R.id.btnSendAlertaP, text(R.string.AlertaPRange));
        type(s, R.id.edtTimeAlerta, "0");
        rejected(s, R.id.btnSendAlertaP, text(R.string.AlertaPRange));
        // the range shown starts at the odometer of the vehicle profile: 45210 km = 28093 mi
        type(s, R.id.edtTimeAlertaK, "2668801");
        rejected(s, R.id.btnSendAlertaK, text(R.string.AlertaKRangeM) + " 28093 - 2668800 " + text(R.string.Miles));
        type(s, R.id.edtTimeAlertaA, "1001");
        rejected(s, R.id.btnSendAlertaA, text(R.string.AlertaARange));
        type(s, R.id.edtTimeAlertaA, "0");
        rejected(s, R.id.btnSendAlertaA, text(R.string.AlertaARange));
        // With the listen switch on, a blank number gets the telephone-field message and a dash
        // gets the format message.
        check(s, R.id.swilistenVehicle, true);
        type(s, R.id.edtAliasB, " ");
        rejected(s, R.id.btnSendListen, text(R.string.fieldtelephone));
        type(s, R.id.edtAliasB, "600-12");
        rejected(s, R.id.btnSendListen, text(R.string.IncorrectFormat));
        // None of the refusals sent an SMS or saved settings through the service.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertFalse(service.calls.contains("SetAppDevSettings"));
    }

    @Test
    public void metricSpeedIsCheckedInKmh() {
        // The Spanish locale puts the screen in km/h and kilometres. The previous default is
        // restored in finally, so later tests get imperial units again.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            smsReady();
            DeviceTableActivity s = open("demo", "demo1234");
            type(s, R.id.edtTime, "60");
            type(s, R.id.edtKmh, "29");
            rejected(s, R.id.btnSendVelocity, text(R.string.kMhRange));
            type(s, R.id.edtKmh, "401");
            rejected(s, R.id.btnSendVelocity, text(R.string.kMhRange));
            // The mileage alert cannot start below the vehicle's odometer of 45210 km, so 45209 is
            // refused.
            type(s, R.id.edtTimeAlertaK, "45209");
            rejected(s, R.id.btnSendAlertaK, text(R.string.AlertaKRange) + " 45210 - 4294976 Km");
            // 400 km/h is accepted and sent unconverted.
            type(s, R.id.edtKmh, "400");
            sent(s, R.id.btnSendVelocity, "$WP+SPD=0000,0,400,255,60,0,0,0,30");
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void noSimNoPermissionAndOfflineAnswers() {
        DeviceTableActivity s = open("demo", "demo1234");
        // With no SIM, the send is refused with NoconexionSet.
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        rejected(s, R.id.btnSendUnathorizedMovement, text(R.string.NoconexionSet));
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        // With the SIM ready but SEND_SMS not granted, nothing is sent and the permission is
        // requested with code 111. Granting it and delivering the result sends the held command,
        // with the antenna-cut switch off as 0.
        click(s, R.id.btnSendGpsAntennaCut);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(111, shadowOf(s).getLastRequestedPermission().requestCode);
        shadowOf((Application) app()).grantPermissions(Manifest.permission.SEND_SMS);
        s.onRequestPermissionsResult(111, new String[] {Manifest.permission.SEND_SMS}, new int[] {PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals("$WP+CUTANT=0000,0", lastSms());
        // With no active network, the send is refused. A screen opened offline shows NoconexionIn
        // and has its velocity send button disabled.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        rejected(s, R.id.btnSendUnathorizedMovement, text(R.string.Noconexion));
        DeviceTableActivity offline = start(DeviceTableActivity.class);
        assertEquals(text(R.string.NoconexionIn), dialogMessage());
        assertFalse(offline.findViewById(R.id.btnSendVelocity).isEnabled());
    }

    @Test
    public void gprsDeviceGetsItsCommandThroughTheService() {
        // ComType 2 puts the command into the store's commands instead of an SMS, and the setting
        // is still saved.
        service.store.device(IMEI).ComType = 2;
        DeviceTableActivity s = open("demo", "demo1234");
        check(s, R.id.swiMoviment, true);
        click(s, R.id.btnSendUnathorizedMovement);
        assertEquals("$WP+SETTOW=0000,2,3,10,30,1800", service.store.commands.get(0).get("Msg").getAsString());
        assertTrue(setting(11).get("Activo").getAsBoolean());
    }

    @Test
    public void unsupportedDeviceTypeShowsError100() {
        smsReady();
        // Device type 39 makes each of these buttons show error100, and no SMS is sent.
        service.store.device(IMEI).DeviceTypeId = 39;
        DeviceTableActivity s = open("demo", "demo1234");
        rejected(s, R.id.btnSendGpsAntennaCut, text(R.string.error100));
        rejected(s, R.id.btnSendOutput1, text(R.string.error100));
        rejected(s, R.id.btnSendAlertaP, text(R.string.error100));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }
}
