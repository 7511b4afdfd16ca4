/*
 * Shows the beacons saved in shared preferences as a list and lets the user turn background beacon
 * monitoring on or off with a switch. Paired beacons are loaded from JSON into a map and a list,
 * and the list backs the adapter. The switch writes "stateBeacons" and starts or stops
 * BluetoothBackgroundService. On each resume the connection flags are reset, receivers are
 * registered and a "stateDevices" broadcast is sent. Incoming broadcasts then set the connected
 * and alarm flags on matching list entries and refresh the adapter, and the receivers are removed
 * again in onStop.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.altbeacon.beacon.BeaconManager;

public class BluetoothDevicesActivity extends AppCompatActivity {
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA"; // Identificador para mandar la info de BLE
    private BluetoothAdapter mBluetoothAdapter;
    private BeaconManager beaconManager;
    protected static final String TAG = "AtlantisRangingActivity";

    SharedPreferences sharedPreferences;
    /**
     * Keyed by address and used only to drop duplicates while loading, so each address gets one
     * entry in pb.
     */
    private Map<String, PairedBeacon> pairedBeacons = new HashMap<String, PairedBeacon>();
    /**
     * Backing list for the adapter, kept in load order; every status update searches it by
     * address.
     */
    private ArrayList<PairedBeacon> pb = new ArrayList<PairedBeacon>();

    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    BeaconArrayAdapter adapter;

    ListView devicesList;
    Button btnScan;
    Switch swActivar;

    /**
     * Dispatches on the action string: connect and disconnect events update one entry, the state
     * result updates many, services discovered raises the alarm flag, and the ble on/off actions
     * enable or disable the switch. Any exception, such as a missing extras bundle, is caught and
     * printed so the receiver never throws.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                if ("com.lanravik.atlantiscar.ACTION_GATT_CONNECTED".equals(action)) {
                    String address = intent.getExtras().getString("address");
                    updateBeaconsListView(address, true);
                } else if ("com.lanravik.atlantiscar.ACTION_GATT_DISCONNECTED".equals(action)) {
                    // A disconnect also clears the alarm flag inside updateBeaconsListView, so a
                    // beacon that drops out no longer shows an alarm.
                    String address = intent.getExtras().getString("address");
                    updateBeaconsListView(address, false);
                } else if(action.equals("stateDevicesResult")){
                    // Each extra is an '&'-separated list of addresses, split and matched in
                    // initialStateCheck.
                    String connesctedDevices = intent.getExtras().getString("connectedDevices");
                    String disconnectedDevices = intent.getExtras().getString("disconnectedDevices");
                    String alarmDevices = intent.getExtras().getString("alarmDevices");
                    initialStateCheck(connesctedDevices, disconnectedDevices, alarmDevices);
                } else if ("com.lanravik.atlantiscar.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                    String address = intent.getExtras().getString("address");
                    EnableAlarmDevice(address);
                } else if ("com.lanravik.atlantiscar.ACTION_DATA_AVAILABLE".equals(action)) {
                    Toast.makeText(BluetoothDevicesActivity.this, "Button Clicked", Toast.LENGTH_SHORT).show();
                } else if (action.equals("bleon")){
                    swActivar.setEnabled(true);
                } else if (action.equals("bleoff")){
                    // Unchecking here fires the switch listener, which stores "disabled", stops
                    // the background service and hides the list.
                    swActivar.setChecked(false);
                    swActivar.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Estado Bluetooth
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // Defaults to -1 when the extra is absent, which matches no case and is
                    // ignored.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch(state){
                        case BluetoothAdapter.STATE_OFF:
                            Log.d("AtlantisBackground", "STATE_OFF_ACTIVITY");
                            // Turning the switch off goes through the switch listener, so
                            // monitoring is persisted as disabled and the service is stopped
                            // whenever the adapter reports STATE_OFF.
                            swActivar.setChecked(false);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_bluetooth_devices);

            swActivar = (Switch) findViewById(R.id.swiActivar);
            sharedPreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
            devicesList = (ListView) findViewById(R.id.list_beacons);
            btnScan = (Button) findViewById(R.id.btnScan);

            // In both branches the checked state is set before setupSwitchEnable attaches the
            // listener, so this initial setChecked does not write preferences or start or stop the
            // service.
            if(getState() == true) {
                getPairedDevices();
                swActivar.setChecked(true);

                setupSwitchEnable();
                setupScanClickListener();

            } else {
                // With monitoring saved as disabled, the service is stopped and the list is
                // hidden, even though the saved beacons are still loaded into it.
                stopService(new Intent(getApplicationContext(), BluetoothBackgroundService.class));
                getPairedDevices();
                devicesList.setVisibility(View.INVISIBLE);
                swActivar.setChecked(false);
                setupSwitchEnable();
                setupScanClickListener();
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        Log.i("INFO", "onStop ManageCommMethodActivity");
        super.onStop();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // catch keeps onStop from failing if onResume did not get to register them.
        try
        {
            // Desregistra el broadcast receiver
            this.unregisterReceiver(mGattUpdateReceiver);
            this.unregisterReceiver(bluetoothStateReceiver);
        }
        catch(Exception e)
        {
            Log.i("Catch", "Catch on Stop Activity");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_manage_notifications, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id)
        {
            case R.id.action_map:
                // accion del menu
                Intent intentLogin = new Intent(this, MapsShowActivity.class);
                startActivity(intentLogin);
                break;
            case R.id.action_device:
                // accion del menu
                Intent intent_device = new Intent(this, DeviceTableActivity.class);
                startActivity(intent_device);
                break;
            case R.id.action_events:
                // accion del menu
                if(GlobalVars.getdev().getcomType() == 2 || GlobalVars.getdev().getcomType() == 3) {
                    Intent intent_events = new Intent(this, HistoricalActivtiy.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                } else {
                    Intent intent_events = new Intent(this, EventsTableActivity.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                }
                break;
            case R.id.action_settings:
                // accion del menu
                Intent intent_settings = new Intent(this, SettingsActivity.class);
                startActivity(intent_settings);
                break;
        }
        return true;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onResume() {
        try {
            super.onResume();
            // Clears every connected flag first, so the list shows nothing connected until fresh
            // state arrives.
            initializeList();
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            registerReceiver(bluetoothStateReceiver, makeGattUpdateIntentFilter2());

            // Receivers are registered before this request, so a "stateDevicesResult" reply sent
            // after it can reach mGattUpdateReceiver and be applied by initialStateCheck.
            Intent intent2 = new Intent("stateDevices");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);

            // Also refreshes mBluetoothAdapter as a side effect of getBLEstate.
            if(getBLEstate() == BluetoothAdapter.STATE_OFF){
                swActivar.setChecked(false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the exact value "enabled" yields true; a missing key reads as "" and, like "disabled",
     * any other value or an exception, yields false.
     */
    public Boolean getState(){
        Boolean state;
        try {
            String statebeacons = sharedPreferences.getString("stateBeacons", "");
            if (statebeacons.equals(null) || statebeacons.equals("disabled")) {
                state = false;
            } else if (statebeacons.equals("enabled")) {
                state = true;
            } else {
                state = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            state=false;
        }
        return state;
    }
    void setupSwitchEnable() {
        // Checking with Bluetooth off asks for confirmation first; checking with it on enables
        // monitoring at once; unchecking disables it. The Cancel button unchecks the switch, which
        // re-enters this listener with false and persists "disabled".
        this.swActivar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

                    if(isChecked) {
                        // getBLEstate also assigns mBluetoothAdapter, which the OK handler below
                        // needs before it can call enable().
                        if (getBLEstate() == BluetoothAdapter.STATE_OFF) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothDevicesActivity.this);
                            builder.setTitle(R.string.bledisabled);
                            builder.setMessage(R.string.bleconfirmation);
                            builder.setCancelable(false);

                            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                    // enable() only requests that the adapter turn on, so the
                                    // service is started without waiting for STATE_ON.
                                    mBluetoothAdapter.enable();
                                    prefsEditor.putString("stateBeacons", "enabled"); // Si se enciende el ble no importa que se encienda el acc. siempre se encendera el background service
                                    prefsEditor.commit();
                                    initializeList();
                                    devicesList.setVisibility(View.VISIBLE);
                                    startService(new Intent(getApplicationContext(), BluetoothBackgroundService.class)); // Se prende el servicio del BLE en background
                                    Log.d("AtlantisBackground", "Button OK");

                                }
                            });

                            builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Re-enters this listener with isChecked false, which stores
                                    // "disabled", stops the service and hides the list.
                                    swActivar.setChecked(false);
                                    dialog.cancel();
                                    Log.d("AtlantisBackground", "Button CANCEL");
                                }
                            });
                            Dialog dialog = builder.create();
                            dialog.show();
                        } else {
                            prefsEditor.putString("stateBeacons", "enabled"); // El ble esta encendido y solo se necesita prender el acc.
                            prefsEditor.commit();
                            initializeList();
                            devicesList.setVisibility(View.VISIBLE);
                            startService(new Intent(getApplicationContext(), BluetoothBackgroundService.class));
                        }
                    } else {
                        prefsEditor.putString("stateBeacons", "disabled");
                        prefsEditor.commit();
                        stopService(new Intent(BluetoothDevicesActivity.this, BluetoothBackgroundService.class));
                        devicesList.setVisibility(View.INVISIBLE);
                    }
                prefsEditor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the "pairedBeacons" JSON array, where each element is an object with "address" and
     * "name" fields. An empty or missing preference leaves the list empty, and a later duplicate
     * address is skipped so the first name wins.
     */
    private void getPairedDevices(){
        try {
            Gson gson = new Gson();
            String json = sharedPreferences.getString("pairedBeacons", "");
            // Parsing into a raw ArrayList makes Gson build each JSON object as a LinkedTreeMap,
            // which is why the fields are read with get("address") and get("name").
            ArrayList<LinkedTreeMap<String, String>> obj = gson.fromJson(json, ArrayList.class);

            if(obj==null) {
                obj = new ArrayList<LinkedTreeMap<String, String>>();
            }
            if(obj.size()>0) {
                for (int i = 0; i < obj.size(); i++) {
                    String address = obj.get(i).get("address");
                    String name = obj.get(i).get("name");

                    PairedBeacon pairedBeacon = new PairedBeacon(address, name);
                    if (pairedBeacons.get(address) == null) {
                        pairedBeacons.put(address, pairedBeacon);
                        pb.add(pairedBeacon);
                    }
                }
            }
            // A new adapter is created on every call over the same pb list, so entries added
            // earlier stay visible.
            adapter = new BeaconArrayAdapter(this, pb);
            devicesList.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the first entry whose address matches, then refreshes the adapter. An unknown
     * address changes nothing, but the adapter is still refreshed.
     */
    private void updateBeaconsListView(String address, Boolean conectar){
        try {
            for (int i = 0; i < pb.size(); i++) {
                if (address.equals(pb.get(i).getAddress())) {
                    if(conectar){
                        pb.get(i).setConnected(true);
                    } else {
                        pb.get(i).setConnected(false);
                        pb.get(i).setHasAlarm(false);
                    }
                    break;
                }
            }
            if (adapter != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike updateBeaconsListView this does not stop at the first match, so every entry with the
     * address gets the flag; it never clears the alarm, which only a disconnect does.
     */
    private void EnableAlarmDevice(String address){
        for (int i = 0; i < pb.size(); i++) {
            if (address.equals(pb.get(i).getAddress())) {
                pb.get(i).setHasAlarm(true);
            }
        }
        if (adapter != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    // Filtros para las notificaciones BLE
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanravik.atlantiscar.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.lanravik.atlantiscar.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.lanravik.atlantiscar.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.lanravik.atlantiscar.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("stateDevicesResult");
        intentFilter.addAction("enableble");
        return intentFilter;
    }

    void setupScanClickListener() {
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentBeacons = new Intent(BluetoothDevicesActivity.this, ScanBluetoothActivity.class);
                startActivity(intentBeacons);
                Log.w(TAG, "In Scan Event");
            }
        });
    }

    /**
     * Applies the three lists in a fixed order: connected, then disconnected, then alarm. For conn
     * "AA&BB" and disc "BB", AA ends connected and BB ends disconnected, because the later pass
     * overwrites the earlier one. Addresses not in any list keep their current flags, and the
     * alarm pass only sets true.
     */
    private void initialStateCheck(String conn, String disc, String alarma){
        try {
            // A null argument makes split throw; the catch below then skips the whole update,
            // including the adapter refresh.
            String[] connected = conn.split("&");
            String[] disconnected = disc.split("&");
            String[] alarm = alarma.split("&");
            for (int i = 0; i < pb.size(); i++) {
                for (int j = 0; j < connected.length; j++) {
                    if (pb.get(i).getAddress().equals(connected[j])) {
                        pb.get(i).setConnected(true);
                    }
                }
            }

            for (int i = 0; i < pb.size(); i++) {
                for (int j = 0; j < disconnected.length; j++) {
                    if (pb.get(i).getAddress().equals(disconnected[j])) {
                        pb.get(i).setConnected(false);
                    }
                }
            }

            for (int i = 0; i < pb.size(); i++) {
                for (int j = 0; j < alarm.length; j++) {
                    if (pb.get(i).getAddress().equals(alarm[j])) {
                        pb.get(i).setHasAlarm(true);
                    }
                }
            }

            if (adapter != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the connected flag is reset; alarm flags are left as they were.
     */
    private void initializeList(){
        for(int i=0; i < pb.size(); i++) {
            pb.get(i).setConnected(false);
        }
        if (adapter != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back opens SettingsActivity instead of finishing this activity.
        Intent intent_settings = new Intent(this, SettingsActivity.class);
        startActivity(intent_settings);
    }

    /**
     * Receives system Bluetooth adapter state changes for bluetoothStateReceiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter2() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * Looks up the adapter from BluetoothManager on each call and stores it in mBluetoothAdapter
     * for the enable() call in the switch dialog.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private int getBLEstate(){
        // Stays 0 if the lookup throws, which is not equal to STATE_OFF, so callers then act as if
        // Bluetooth were on.
        int state = 0;
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();

            state = mBluetoothAdapter.getState();
            Log.i("BLESTATE", String.valueOf(state));

        } catch (Exception e){
            e.printStackTrace();
        }
        return state;
    }
}
