/*
 * Runs as an unbound background service that opens an auto-reconnecting GATT link to each tag
 * listed in the shared preferences and tracks it in pairedBeacons by address. App screens drive it
 * through local broadcasts handled by receiver: they can ask for the connection states, switch a
 * tag's ring, delete a tag or pick up newly stored tags, and the state answer goes out with
 * sendBroadcast. gattCallback updates each PairedBeacon as its link comes and goes, enables button
 * notifications after service discovery and arms the tag's DisconnectionTimeout when the link
 * drops. A button notification or an expired timeout ends in alert, which rereads the stored
 * settings to decide whether to ring or vibrate.
 */
package com.lanravik.atlantiscar;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a GATT connection to every tag stored in "pairedBeacons" and answers the broadcasts of the
 * Bluetooth screens. A press of the tag's button, or a tag that stays away for
 * DISCONNECTION_DELAY, rings and/or vibrates as that tag's stored settings say.
 */
public class BluetoothBackgroundService extends Service {
    // Standard Immediate Alert service: writing 2 to its Alert Level makes the tag ring, 0 stops it.
    private static final UUID ALARM_SERVICE = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    private static final UUID ALERT_LEVEL = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
    // Button of the common key-finder tags: notifications of FFE1 in service FFE0.
    private static final UUID BUTTON_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID BUTTON_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Client Characteristic Configuration descriptor: writing ENABLE_NOTIFICATION_VALUE to it is
     * what makes the tag actually send button notifications, on top of
     * setCharacteristicNotification on the phone side.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Milliseconds a tag may stay disconnected before its DisconnectionTimeout runs; a
     * reconnection inside this window cancels it in onConnectionStateChange.
     */
    private static final long DISCONNECTION_DELAY = 10000;

    /**
     * Live tags keyed by Bluetooth address. A concurrent map is used because the GATT callbacks
     * read it as well as the receiver and the main-thread timeouts.
     */
    private Map<String, PairedBeacon> pairedBeacons = new ConcurrentHashMap<String, PairedBeacon>();
    /**
     * Main-looper handler on which each tag's DisconnectionTimeout is posted and cancelled, so the
     * timeouts run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last tone started by alert, kept so that a new alert or onDestroy can stop it; alert never
     * leaves two of its own tones playing.
     */
    private Ringtone ringtone;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Example: if tag A is connected and has the alarm service and tag B is
                // disconnected, the extras are connected "A&", disconnected "B&" and alarm "A&",
                // each ending with a '&'.
                if ("stateDevices".equals(action)) {
                    // Addresses joined by '&', as BluetoothDevicesActivity splits them.
                    String connected = "", disconnected = "", alarm = "";
                    for (PairedBeacon beacon : pairedBeacons.values()) {
                        if (beacon.getConnected()) {
                            connected += beacon.getAddress() + "&";
                        } else {
                            disconnected += beacon.getAddress() + "&";
                        }
                        if (beacon.getHasAlarm()) {
                            alarm += beacon.getAddress() + "&";
                        }
                    }
                    Intent result = new Intent("stateDevicesResult");
                    result.putExtra("connectedDevices", connected);
                    result.putExtra("disconnectedDevices", disconnected);
                    result.putExtra("alarmDevices", alarm);
                    sendBroadcast(result);
                } else if ("SetAlarm".equals(action)) {
                    // Each press switches the tag's own alarm on or off.
                    PairedBeacon beacon = pairedBeacons.get(intent.getStringExtra("addressAlarm"));
                    // An unknown address, or a tag whose alarm service was not discovered, throws
                    // here before the flag changes, and the catch below ends the command with
                    // nothing altered.
                    BluetoothGattCharacteristic level = beacon.getGattServiceAlarm().getCharacteristic(ALERT_LEVEL);
                    // The flag is flipped before the byte is built, so the byte written matches
                    // the new state: true writes 2 and false writes 0.
                    beacon.setRingEnabled(!beacon.getRingEnabled());
                    level.setValue(new byte[]{(byte) (beacon.getRingEnabled() ? 2 : 0)});
                    beacon.getGatt().writeCharacteristic(level);
                } else if ("deleteDevice".equals(action)) {
                    // Removing the entry first makes any later GATT callback for this address find
                    // nothing and return. Cancelling the timeout keeps a deleted tag from raising
                    // a Disc alert, and close releases the connection.
                    PairedBeacon beacon = pairedBeacons.remove(intent.getStringExtra("address"));
                    handler.removeCallbacks(beacon.getTimeout());
                    beacon.getGatt().close();
                } else if ("newPairedBeacon".equals(action)) {
                    // Only tags missing from pairedBeacons are connected, so repeated broadcasts
                    // do not open duplicate connections.
                    connectPairedBeacons();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            PairedBeacon beacon = pairedBeacons.get(gatt.getDevice().getAddress());
            if (beacon == null) {
                return;
            }
            // Every state change first cancels a pending timeout. A reconnection inside
            // DISCONNECTION_DELAY therefore never raises a Disc alert, and a second drop restarts
            // the full delay.
            handler.removeCallbacks(beacon.getTimeout());
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                beacon.setConnected(true);
                broadcast("com.lanravik.atlantiscar.ACTION_GATT_CONNECTED", beacon);
                // The result arrives in onServicesDiscovered, which sets up the alarm service and
                // the button notifications.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // autoConnect keeps trying; the tag only counts as lost if it is not back in time.
                handler.postDelayed(beacon.getTimeout(), DISCONNECTION_DELAY);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Runs after each discovery. hasAlarm becomes true only when the tag offers the alarm
            // service; a null beacon throws and is caught below.
            try {
                PairedBeacon beacon = pairedBeacons.get(gatt.getDevice().getAddress());
                beacon.setGattServiceAlarm(gatt.getService(ALARM_SERVICE));
                if (beacon.getGattServiceAlarm() != null) {
                    beacon.setHasAlarm(true);
                    broadcast("com.lanravik.atlantiscar.ACTION_GATT_SERVICES_DISCOVERED", beacon);
                }
                // A tag that has the button service but lacks its characteristic or descriptor
                // throws inside this block and is caught; the alarm setup above is already done by
                // then.
                BluetoothGattService button = gatt.getService(BUTTON_SERVICE);
                if (button != null) {
                    BluetoothGattCharacteristic characteristic = button.getCharacteristic(BUTTON_CHARACTERISTIC);
                    gatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            PairedBeacon beacon = pairedBeacons.get(gatt.getDevice().getAddress());
            if (beacon == null) {
                return;
            }
            // Any change of the button characteristic counts as a press; its value is not read.
            broadcast("com.lanravik.atlantiscar.ACTION_DATA_AVAILABLE", beacon);
            alert(beacon.getAddress(), "Btn");
        }
    };

    /**
     * Runs DISCONNECTION_DELAY after a tag drops unless it comes back first. The tag then counts as
     * disconnected and raises its "Disc" alert.
     */
    public class DisconnectionTimeout implements Runnable {
        private PairedBeacon beacon;

        /**
         * connectPairedBeacons creates one instance per beacon and stores it, so removeCallbacks
         * with beacon.getTimeout() cancels exactly the runnable that postDelayed queued.
         */
        DisconnectionTimeout(PairedBeacon beacon) {
            this.beacon = beacon;
        }

        @Override
        public void run() {
            // Only a tag still marked connected is reported, so a loss gives one Disc alert.
            // hasAlarm stays false until the next discovery.
            if (beacon.getConnected()) {
                beacon.setConnected(false);
                beacon.setHasAlarm(false);
                broadcast("com.lanravik.atlantiscar.ACTION_GATT_DISCONNECTED", beacon);
                alert(beacon.getAddress(), "Disc");
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("stateDevices");
        filter.addAction("SetAlarm");
        filter.addAction("deleteDevice");
        filter.addAction("newPairedBeacon");
        // Only the app's own screens may send these commands
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // Connects the tags stored at start; tags added later arrive through the newPairedBeacon
        // broadcast.
        connectPairedBeacons();
    }

    @Override
    public void onDestroy() {
        // Commands stop arriving first. Then every pending timeout is cancelled so none alerts
        // after the service is gone, and each connection is closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        for (PairedBeacon beacon : pairedBeacons.values()) {
            handler.removeCallbacks(beacon.getTimeout());
            beacon.getGatt().close();
        }
        if (ringtone != null) {
            ringtone.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * The list the Bluetooth screens store: one map per tag with "address", "name" and the
     * Btn/Disc RingEnabled, VibrationEnabled and RingTone settings as strings.
     */
    private ArrayList<LinkedTreeMap<String, String>> getStoredBeacons() {
        String json = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE).getString("pairedBeacons", "");
        // With the raw ArrayList type, Gson builds a LinkedTreeMap for each JSON object, and the
        // String values hold only while the stored values are JSON strings. An empty preference
        // makes fromJson return null, which is replaced by an empty list below.
        ArrayList<LinkedTreeMap<String, String>> obj = new Gson().fromJson(json, ArrayList.class);
        if (obj == null) {
            obj = new ArrayList<LinkedTreeMap<String, String>>();
        }
        return obj;
    }

    /**
     * Connects every stored tag not connected yet.
     */
    private void connectPairedBeacons() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            for (LinkedTreeMap<String, String> stored : getStoredBeacons()) {
                String address = stored.get("address");
                // Tags already tracked are skipped, so calling this again only adds new ones.
                if (pairedBeacons.get(address) == null) {
                    PairedBeacon beacon = new PairedBeacon(address, stored.get("name"));
                    beacon.setTimeout(new DisconnectionTimeout(beacon));
                    // Stored before connectGatt so that a callback arriving during the call
                    // already finds the beacon.
                    pairedBeacons.put(address, beacon);
                    // autoConnect is true, so Android reconnects by itself whenever the tag is in
                    // range; this is why a drop only starts the timeout.
                    beacon.setGatt(adapter.getRemoteDevice(address).connectGatt(this, true, gattCallback));
                    if (beacon.getGatt() == null) {
                        // A null GATT means the connection did not start. Dropping the entry lets
                        // the next connectPairedBeacons try that tag again.
                        pairedBeacons.remove(address);
                    }
                }
            }
        } catch (Exception e) {
            // A missing adapter or an invalid stored address ends up here, and the loop stops for
            // the tags still left.
            e.printStackTrace();
        }
    }

    /**
     * kind is "Btn" or "Disc". The settings are read at each alert, so changes made in
     * BluetoothSettingsActivity apply at once. An empty tone means the default alarm sound.
     */
    private void alert(String address, String kind) {
        try {
            for (LinkedTreeMap<String, String> stored : getStoredBeacons()) {
                if (address.equals(stored.get("address"))) {
                    // Example: for kind "Btn" the keys read are BtnRingEnabled and BtnRingTone.
                    // Boolean.valueOf is true only for "true" in any case, and a missing key gives
                    // false.
                    if (Boolean.valueOf(stored.get(kind + "RingEnabled"))) {
                        String tone = stored.get(kind + "RingTone");
                        Uri uri = TextUtils.isEmpty(tone) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) : Uri.parse(tone);
                        if (ringtone != null) {
                            ringtone.stop();
                        }
                        ringtone = RingtoneManager.getRingtone(this, uri);
                        ringtone.play();
                    }
                    // Vibration is checked separately from ringing, so one alert can do both or
                    // neither.
                    if (Boolean.valueOf(stored.get(kind + "VibrationEnabled"))) {
                        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
                    }
                    // Only the first stored entry with this address is used.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void broadcast(String action, PairedBeacon beacon) {
        Intent intent = new Intent(action);
        // Only the address travels with the action; receivers look up anything else themselves.
        intent.putExtra("address", beacon.getAddress());
        sendBroadcast(intent);
    }
}
