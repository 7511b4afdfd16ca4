/*
 * Drives the Bluetooth tag screens and BluetoothBackgroundService together under Robolectric. Each
 * test seeds the paired-tag list and the monitoring state in shared preferences as JSON and starts
 * the service. It then plays the Bluetooth stack's side through shadows: scan results, GATT
 * connections and characteristic changes. Assertions read back the same preferences, the list
 * rows' icons and alarm buttons, the bytes written to a GATT and the vibrator. gatt() and
 * connect() only find a connection once the service has opened one, so each test starts the
 * service before it connects a tag, and teardown destroys the service kept in monitor.
 */
package com.lanravik.atlantiscar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Bluetooth tags: monitoring, pairing a scanned tag and a tag's own settings, with the background service. */
public class BluetoothTagsTest extends JobTest {
    /**
     * The two tag addresses the tests use. Every test stores KEYS first, so KEYS is row 0 on the
     * list and index 0 in the stored list.
     */
    private static final String KEYS = "AA:BB:CC:DD:EE:01", WALLET = "AA:BB:CC:DD:EE:02";
    /**
     * Set by runMonitor. It stays null in a test that never starts the service, which is why the
     * teardown checks it.
     */
    private ServiceController<BluetoothBackgroundService> monitor;

    @Before
    public void bluetoothOn() {
        // Runs before every test, so the screens and the service find Bluetooth already on;
        // nothing here turns it off again.
        adapter().enable();
    }

    @After
    public void stopMonitor() {
        if (monitor != null) {
            // Takes the service through onDestroy, so its lifecycle ends with the test that
            // started it.
            monitor.destroy();
        }
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Builds one stored tag the way the app keeps it, with every value a string, including the
     * flags "true" and "false". Alerts start with ring on and vibration off for both the Btn and
     * the Disc sets, and with empty tone strings. The settings test flips all four flags from
     * these starting values. LinkedHashMap keeps the keys in insertion order in the JSON.
     */
    private static Map<String, String> tag(String address, String name) {
        Map<String, String> t = new LinkedHashMap<>();
        t.put("address", address);
        t.put("name", name);
        t.put("BtnRingEnabled", "true");
        t.put("BtnVibrationEnabled", "false");
        t.put("BtnRingTone", "");
        t.put("DiscRingEnabled", "true");
        t.put("DiscVibrationEnabled", "false");
        t.put("DiscRingTone", "");
        return t;
    }

    @SafeVarargs
    private static void storeTags(boolean monitoring, Map<String, String>... tags) {
        // Writes the tags as one JSON array under pairedBeacons and the switch as enabled or
        // disabled under stateBeacons. commit() is synchronous, so the values are in place before
        // any screen or the service reads them.
        prefs().edit().putString("pairedBeacons", new Gson().toJson(tags))
                .putString("stateBeacons", monitoring ? "enabled" : "disabled").commit();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> storedTags() {
        // Reads the list back with a raw List type, so each element comes back as a Gson map of
        // the stored strings. A missing key yields the default "[]" and therefore an empty list.
        return new Gson().fromJson(prefs().getString("pairedBeacons", "[]"), List.class);
    }

    /** Runs the service the way Android would for the intent that started it. */
    private void runMonitor(Intent started) {
        // Accepts only an intent aimed at BluetoothBackgroundService, whether the app started the
        // service or the test built the intent. A null intent means the switch never started the
        // service.
        assertNotNull("monitoring service not started", started);
        assertEquals(BluetoothBackgroundService.class.getName(), started.getComponent().getClassName());
        // Builds the service with that intent and runs onCreate and then onStartCommand with flags
        // 0 and start id 1. The controller is kept for teardown.
        monitor = Robolectric.buildService(BluetoothBackgroundService.class, started).create().startCommand(0, 1);
        settle();
    }

    private static BluetoothGatt gatt(String address) {
        // Lists the GATT clients opened on that device. The last one is the newest connection, and
        // an empty list means the service never connected to this address.
        List<BluetoothGatt> gatts = shadowOf(adapter().getRemoteDevice(address)).getBluetoothGatts();
        assertFalse("service did not connect to " + address, gatts.isEmpty());
        return gatts.get(gatts.size() - 1);
    }

    /** The tag comes in range; one with the Immediate Alert service offers it. */
    private static BluetoothGatt connect(String address, boolean withAlarm) {
        BluetoothGatt gatt = gatt(address);
        if (withAlarm) {
            // With withAlarm, a primary service with one writable characteristic is registered
            // before the connection change, so anything that discovers services on this GATT after
            // connecting finds it. Without withAlarm, the GATT has no services to find.
            BluetoothGattService alarm = new BluetoothGattService(UUID.fromString("00001802-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            alarm.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowOf(gatt).addDiscoverableService(alarm);
        }
        // Reports a successful connection on the device, which reaches the GATT callback the
        // service registered; settle() runs before the caller looks at rows or icons.
        shadowOf(adapter().getRemoteDevice(address)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        settle();
        return gatt;
    }

    private static View row(Activity screen, int position) {
        // Asks the adapter for a new view without a recycled one, so the row reflects the
        // adapter's data at the moment of the call rather than a view drawn earlier.
        ListView list = screen.findViewById(R.id.list_beacons);
        return list.getAdapter().getView(position, null, list);
    }

    private static int icon(View row) {
        // Returns the resource id the icon drawable was created from, so rows compare against
        // R.mipmap ids: icontik for a connected tag and iconcross for one that never connected.
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    private static boolean vibrating() {
        return shadowOf(app().getSystemService(Vibrator.class)).isVibrating();
    }

    private static void clickSupportDialogButton(int which) {
        // Clicks a button on the newest dialog, cast to the support-library AlertDialog, which is
        // the type of the naming dialog on the scan screen.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }

    @Test
    public void monitoringOnListsTagsWithTheirStateAndRingsOne() {
        // Monitoring starts off, so the switch click below turns it on and is what starts the
        // service.
        storeTags(false, tag(KEYS, "Keys"), tag(WALLET, "Wallet"));
        SettingsActivity settings = openSettings("demo", "demo1234");
        click(settings, R.id.btnManageBluetooth);
        BluetoothDevicesActivity screen = next(settings, BluetoothDevicesActivity.class);

        // Turning the switch on stores enabled and shows the list. The next started service is the
        // one this click requested.
        click(screen, R.id.swiActivar);
        assertEquals("enabled", prefs().getString("stateBeacons", ""));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_beacons).getVisibility());
        runMonitor(shadowOf((Application) app()).getNextStartedService());
        // Only KEYS connects, and it offers the alert service. Row 0 gets the tick icon, while
        // WALLET, never connected, keeps the cross.
        BluetoothGatt keys = connect(KEYS, true);
        assertEquals("Keys", ((TextView) row(screen, 0).findViewById(R.id.title)).getText().toString());
        assertEquals(R.mipmap.icontik, icon(row(screen, 0)));
        assertEquals(R.mipmap.iconcross, icon(row(screen, 1)));

        // The alarm button of a tag with the alert service writes the single byte 2, which is read
        // back from the GATT shadow.
        click(row(screen, 0).findViewById(R.id.btnAlarm));
        assertArrayEquals(new byte[]{2}, shadowOf(keys).getLatestWrittenBytes());

        // Turning the switch off stores disabled and stops the service.
        click(screen, R.id.swiActivar);
        assertEquals("disabled", prefs().getString("stateBeacons", ""));
        assertEquals(BluetoothBackgroundService.class.getName(),
                shadowOf((Application) app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void scannedTagIsNamedAndJoinsTheListAndTheService() {
        // Monitoring is on and KEYS is already paired. Of the two tags the scanner reports, the
        // list shows one row, and clicking row 0 stores WALLET's address, so the already paired
        // KEYS is the one left out.
        storeTags(true, tag(KEYS, "Keys"));
        runMonitor(new Intent(app(), BluetoothBackgroundService.class));  // running since monitoring was turned on
        BluetoothDevicesActivity devices = start(BluetoothDevicesActivity.class);
        click(devices, R.id.btnScan);
        ScanBluetoothActivity scan = next(devices, ScanBluetoothActivity.class);

        // the Bluetooth stack reports two tags in range (Robolectric's scanner delivers nothing to an empty filter list)
        ScanCallback callback = shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Callback type 1 is CALLBACK_TYPE_ALL_MATCHES. Each result carries no scan record, only a
        // device, an RSSI and a zero timestamp.
        callback.onScanResult(1, new ScanResult(adapter().getRemoteDevice(KEYS), null, -60, 0));
        callback.onScanResult(1, new ScanResult(adapter().getRemoteDevice(WALLET), null, -70, 0));
        settle();
        ListView found = scan.findViewById(R.id.list_beacons);
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(found.performItemClick(row(scan, 0), 0, 0));
        settle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.nombre_input)).setText("Wallet");
        clickSupportDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(2, storedTags().size());
        assertEquals(WALLET, storedTags().get(1).get("address"));
        assertEquals("Wallet", storedTags().get(1).get("name"));
        // Saving returns to the device list, which now has both tags. gatt(WALLET) fails unless
        // the running service has opened a connection to the new tag.
        BluetoothDevicesActivity list = next(scan, BluetoothDevicesActivity.class);
        assertEquals(2, ((ListView) list.findViewById(R.id.list_beacons)).getAdapter().getCount());
        gatt(WALLET);
    }

    @Test
    public void tagSettingsRenameAlertsTonesAndDelete() {
        storeTags(true, tag(KEYS, "Keys"), tag(WALLET, "Wallet"));
        runMonitor(new Intent(app(), BluetoothBackgroundService.class));  // running since monitoring was turned on
        BluetoothDevicesActivity devices = start(BluetoothDevicesActivity.class);
        // KEYS connects without the alert service. Its GATT is used below to deliver a
        // characteristic change and a disconnection, and to check that deleting the tag closes it.
        BluetoothGatt keys = connect(KEYS, false);
        click(row(devices, 0).findViewById(R.id.btnConfig));
        BluetoothSettingsActivity screen = next(devices, BluetoothSettingsActivity.class);
        assertEquals("Keys", ((EditText) screen.findViewById(R.id.edTextName)).getText().toString());

        // Each click flips one stored flag from the tag() defaults and is saved at once. Ring goes
        // from true to false and vibration from false to true, for both the Btn and the Disc sets.
        click(screen, R.id.swiActivarTono);
        click(screen, R.id.swiActivarVibracion);
        click(screen, R.id.swiActivarTonoDisc);
        click(screen, R.id.swiActivarVibracionDisc);
        Map<String, String> saved = storedTags().get(0);
        assertEquals("false", saved.get("BtnRingEnabled"));
        assertEquals("true", saved.get("BtnVibrationEnabled"));
        assertEquals("true", saved.get("DiscVibrationEnabled"));
        assertEquals("false", saved.get("DiscRingEnabled"));
        // A change reported on the ffe1 characteristic makes the phone vibrate, since vibration is
        // now on. After two seconds of main looper time, the vibration has stopped.
        shadowOf(keys).getGattCallback().onCharacteristicChanged(keys,
                new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), 0, 0));
        assertTrue(vibrating());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(vibrating());
        // Losing the connection also ends in vibration, which is checked after ten seconds of main
        // looper time.
        shadowOf(adapter().getRemoteDevice(KEYS)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(vibrating());

        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Registers the tone URI with a 3000 ms duration and no preparation delay, so a
        // MediaPlayer pointed at it can prepare under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), tone), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The button opens the system ringtone picker for a result. Answering it with the picked
        // URI stores that URI as the tag's DiscRingTone.
        click(screen, R.id.btnChangeTonoDisc);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), storedTags().get(0).get("DiscRingTone"));

        // Renaming saves the new name into the tag's stored entry and goes back to the device
        // list.
        type(screen, R.id.edTextName, "House keys");
        click(screen, R.id.btnChangeDeviceName);
        assertEquals("House keys", storedTags().get(0).get("name"));
        next(screen, BluetoothDevicesActivity.class);

        // Deleting asks for confirmation first. On yes, the KEYS entry is removed, which leaves
        // WALLET at index 0; the KEYS GATT is closed, and the screen returns to the list.
        click(screen, R.id.btnDeleteDevice);
        assertEquals(text(R.string.deleteConfirmation), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, storedTags().size());
        assertEquals(WALLET, storedTags().get(0).get("address"));
        assertTrue(shadowOf(keys).isClosed());
        next(screen, BluetoothDevicesActivity.class);
    }

    @Test
    public void tagWithoutAlarmServiceShowsNoAlarmButton() {
        // Both tags connect, KEYS with the alert service and WALLET without it. WALLET's row shows
        // the connected icon but hides its alarm button, while KEYS shows its alarm button.
        storeTags(true, tag(KEYS, "Keys"), tag(WALLET, "Wallet"));
        runMonitor(new Intent(app(), BluetoothBackgroundService.class));  // running since monitoring was turned on
        BluetoothDevicesActivity screen = start(BluetoothDevicesActivity.class);
        connect(KEYS, true);
        connect(WALLET, false);
        assertEquals(R.mipmap.icontik, icon(row(screen, 1)));
        assertEquals(View.INVISIBLE, row(screen, 1).findViewById(R.id.btnAlarm).getVisibility());
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.btnAlarm).getVisibility());
        // a screen opened later learns the same state from the service
        BluetoothDevicesActivity again = start(BluetoothDevicesActivity.class);
        assertEquals(R.mipmap.icontik, icon(row(again, 1)));
        assertEquals(View.INVISIBLE, row(again, 1).findViewById(R.id.btnAlarm).getVisibility());
        assertEquals(View.VISIBLE, row(again, 0).findViewById(R.id.btnAlarm).getVisibility());
    }
}
