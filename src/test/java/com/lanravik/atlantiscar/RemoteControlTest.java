/*
 * Drives the remote control screens of the demo account's device under Robolectric, tapping
 * switches and send buttons, then checks three things: the command text that leaves by SMS or
 * lands in the service's command queue, the result dialog, and the setting records the store keeps
 * for the device. openRemote logs in through the settings hub and opens RemoteControlActivity, and
 * setting reads one stored setting of the device by its numeric type. The RF remote tests go one
 * screen deeper. Through the add, delete, row and rowTitle helpers they add, rename and delete
 * rows, and check both the SETRFVIP SMS and the stored Remotes list. Tests that expect an SMS call
 * smsReady first, while the GPRS test sets ComType to 2 instead.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import trackingservice.Store;

/** Remote commands and the RF remote controls of demo's VT10, sent to the device as its comm method says. */
public class RemoteControlTest extends JobTest {
    /**
     * IMEI of the demo account's device, used to look up its store record in setting and in the
     * table test.
     */
    private static final String IMEI = "860000000000001";

    /**
     * Every test starts here, so each begins with a fresh login as demo followed by a tap on the
     * hub's remote control button.
     */
    private RemoteControlActivity openRemote() {
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnRemoteControl);
        return next(settings, RemoteControlActivity.class);
    }

    /**
     * Reads the stored setting of the given type at call time, so an assert made right after a
     * send sees what that send wrote into the store.
     */
    private JsonObject setting(int type) {
        return service.store.setting(service.store.device(IMEI), type);
    }

    @Test
    public void sendsRemoteSosEngineStartAndIntrusionSensorBySms() {
        smsReady();
        RemoteControlActivity remote = openRemote();

        // The switch is clicked before the send and the command's last field comes out as 2; the
        // GPRS test sends without touching the switch and gets 0.
        click(remote, R.id.swSOSremote);
        click(remote, R.id.btnSOSremote);
        assertEquals("$WP+RCS=0000,2", lastSms());
        assertEquals(text(R.string.smsSentOk), dialogMessage());
        // The SOS send is recorded in the setting of type 66, which is now marked active.
        assertTrue(setting(66).get("Activo").getAsBoolean());

        click(remote, R.id.swUnathorizedStart);
        // 300 lies inside the 120 to 600 range checked in the next test, so it is sent and stored
        // as the parameters of setting 67.
        type(remote, R.id.edTimeStart, "300");
        click(remote, R.id.btnSendUnathorizedStart);
        assertEquals("$WP+ATIGA=0000,2,300", lastSms());
        assertEquals("300", setting(67).get("Parameters").getAsString());

        // Selecting index 1 in both spinners gives the long SETEVT command below and the
        // parameters "3|4" in setting 68.
        click(remote, R.id.swSensor);
        ((Spinner) remote.findViewById(R.id.combo1)).setSelection(1);
        ((Spinner) remote.findViewById(R.id.combo2)).setSelection(1);
        click(remote, R.id.btnSendSensor);
        assertEquals("$WP+SETEVT=0000,148,1,,,,,0,1,1,4,0,0,0,0,000000,235959", lastSms());
        assertEquals("3|4", setting(68).get("Parameters").getAsString());
        assertTrue(setting(68).get("Activo").getAsBoolean());
        // A second click turns the sensor switch off, so the same send button now sends CLEVT
        // instead and clears the Activo flag of setting 68.
        click(remote, R.id.swSensor);
        click(remote, R.id.btnSendSensor);
        assertEquals("$WP+CLEVT=0000,149", lastSms());
        assertFalse(setting(68).get("Activo").getAsBoolean());
    }

    @Test
    public void sendsByGprsWhenTheDeviceTalksGprs() {
        // With ComType 2 the command is queued in service.store.commands rather than sent as SMS,
        // yet the same sent-ok dialog is shown.
        service.store.device(IMEI).ComType = 2;
        RemoteControlActivity remote = openRemote();
        click(remote, R.id.btnSOSremote);
        assertEquals("$WP+RCS=0000,0", service.store.commands.get(0).get("Msg").getAsString());
        assertEquals(text(R.string.smsSentOk), dialogMessage());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void engineStartTimeOutside120To600NoSimAndOfflineSendNothing() {
        smsReady();
        RemoteControlActivity remote = openRemote();
        // The field opens at 30, which is below the minimum and is refused in the loop below.
        assertEquals("30", ((EditText) remote.findViewById(R.id.edTimeStart)).getText().toString());
        // Each value is refused with the same dialog: 30 and 119 are below 120, 601 is above 600,
        // 2.5 is not whole and the last is empty; the value is the assert message, so a failure
        // names it.
        for (String time : new String[]{"30", "119", "601", "2.5", ""}) {
            type(remote, R.id.edTimeStart, time);
            click(remote, R.id.btnSendUnathorizedStart);
            assertEquals(time, text(R.string.timenotvalid), dialogMessage());
        }
        // 120 is the lowest value accepted, and since the switch was never clicked the last field
        // is 0.
        type(remote, R.id.edTimeStart, "120");
        click(remote, R.id.btnSendUnathorizedStart);
        assertEquals("$WP+ATIGA=0000,0,120", lastSms());

        // With no SIM, even 600 (the top of the range) is not sent: a no-SIM dialog appears and
        // setting 67 keeps 120.
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        type(remote, R.id.edTimeStart, "600");
        click(remote, R.id.btnSendUnathorizedStart);
        assertEquals(text(R.string.NoconexionSet), dialogMessage());
        assertEquals("120", setting(67).get("Parameters").getAsString());

        // With no active network the SOS send shows a different dialog, and the last SMS is still
        // the 120 engine start command, so nothing new went out.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(remote, R.id.btnSOSremote);
        assertEquals(text(R.string.Noconexion), dialogMessage());
        assertEquals("$WP+ATIGA=0000,0,120", lastSms());
    }

    @Test
    public void addsRenamesAndDeletesAnRfRemote() {
        smsReady();
        RemoteControlActivity remote = openRemote();
        // The device already holds one remote, "Garage", in row 0.
        click(remote, R.id.btnMyCommands);
        RemoteTableActivity table = next(remote, RemoteTableActivity.class);
        assertEquals("Garage", rowTitle(table, 0));

        // The first added remote takes slot 1, and the SMS carries that slot and the typed code.
        add(table, "Gate", "D4E5F6");
        assertEquals("$WP+SETRFVIP=0000,1,D4E5F6", lastSms());
        Store.Device device = service.store.device(IMEI);
        assertEquals(2, device.Remotes.size());
        assertEquals(1, device.Remotes.get(1).get("Index").getAsInt());
        assertEquals("Gate", rowTitle(table, 1));
        // each new remote goes to the slot the service gives it
        add(table, "Barrera Parking", "0F0F0F");
        assertEquals("$WP+SETRFVIP=0000,2,0F0F0F", lastSms());
        assertEquals(2, device.Remotes.get(2).get("Index").getAsInt());

        // The same button is pressed before every delete as well, ahead of using a row's own
        // buttons.
        click(table, R.id.btnRemoveItems);
        click(row(table, 1).findViewById(R.id.btnEditar));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog opens prefilled with the row's current alias.
        EditText name = rename.findViewById(R.id.nombre_input);
        assertEquals("Gate", name.getText().toString());
        name.setText("Front gate");
        click(rename.getButton(DialogInterface.BUTTON_POSITIVE));
        // The rename changes the stored Alias and the row title; no SMS is checked for it.
        assertEquals("Front gate", device.Remotes.get(1).get("Alias").getAsString());
        assertEquals("Front gate", rowTitle(table, 1));

        // a delete clears the slot of the remote deleted, whatever its row
        delete(table, 1);
        // Row 1 is the slot 1 remote, so zeros go to slot 1. "Barrera Parking" then moves up into
        // row 1 but keeps slot 2, which the next delete of row 1 clears.
        assertEquals("$WP+SETRFVIP=0000,1,00000000", lastSms());
        assertEquals("Barrera Parking", rowTitle(table, 1));
        delete(table, 1);
        assertEquals("$WP+SETRFVIP=0000,2,00000000", lastSms());
        assertEquals(1, device.Remotes.size());
        assertEquals(1, ((ListView) table.findViewById(R.id.list_commands)).getAdapter().getCount());
        assertEquals("Garage", rowTitle(table, 0));
        // No log line may contain the password used to log in.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains("demo1234"));
        }
    }

    @Test
    public void offlineTableRefusesToAddAndLetsGoOfItsReceiverWhenClosed() {
        smsReady();
        RemoteControlActivity remote = openRemote();
        // The network is dropped before the table opens, so the table starts offline.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(remote, R.id.btnMyCommands);
        // The table is built from the started intent with its own controller, so the test can
        // later drive it through pause, stop and destroy.
        Intent intent = shadowOf(remote).getNextStartedActivity();
        ActivityController<RemoteTableActivity> controller = Robolectric.buildActivity(RemoteTableActivity.class, intent).setup();

        // no device list has come yet, so there is nothing to send the new remote to
        add(controller.get(), "Gate", "D4E5F6");
        assertEquals(text(R.string.NoconexionSet), dialogMessage());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // After destroy, no receiver for the "deleteCommand" action may remain registered on the
        // application.
        controller.pause().stop().destroy();
        assertFalse(shadowOf((Application) app()).hasReceiverForIntent(new Intent("deleteCommand")));
    }

    /**
     * Opens the add dialog, fills in name and code, and confirms; each caller checks what the
     * confirm did.
     */
    private static void add(RemoteTableActivity table, String name, String code) {
        click(table, R.id.btnAdd);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.nombre_input)).setText(name);
        ((EditText) add.findViewById(R.id.code_input)).setText(code);
        click(add.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Deletes by list position, not by slot; the confirm dialog must ask the delete question with
     * " ?" appended before its positive button is pressed.
     */
    private static void delete(RemoteTableActivity table, int position) {
        click(table, R.id.btnRemoveItems);
        click(row(table, position).findViewById(R.id.btnConfig));
        assertEquals(text(R.string.deletecontrolask) + " ?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Builds a fresh row view from the adapter with nothing to recycle, so it reflects the
     * adapter's data at the moment of the call.
     */
    private static View row(RemoteTableActivity table, int position) {
        ListView list = table.findViewById(R.id.list_commands);
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowTitle(RemoteTableActivity table, int position) {
        return ((TextView) row(table, position).findViewById(R.id.title)).getText().toString();
    }
}
