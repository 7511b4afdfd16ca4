/*
 * Lets the user find nearby Bluetooth LE devices and save one of them as a paired beacon. onCreate
 * turns Bluetooth on and starts a low-power scan with no filters that stops itself after 15
 * seconds. Each result whose address is neither listed yet nor stored in the "pairedBeacons"
 * preference is added to scannedDevicesList, which the inner adapter draws. Tapping a row opens a
 * naming dialog; saving appends the device to the JSON list in "pairedBeacons", opens
 * BluetoothDevicesActivity and sends a local "newPairedBeacon" broadcast. A countdown of the same
 * 15 seconds shows the spinner during a scan and brings the scan button back when it ends.
 */
package com.lanravik.atlantiscar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.BeaconManager;

public class ScanBluetoothActivity extends AppCompatActivity {
    ScannedDeviceArrayAdapter adapter;
    /**
     * Backing list shared with the adapter, holding at most one entry per address seen in this
     * activity's scans; row positions index into it.
     */
    ArrayList<PairedBeacon> scannedDevicesList = new ArrayList<PairedBeacon>();
    /**
     * Addresses already saved in preferences, filled once by getPairedDevices; the scan callback
     * skips any device listed here.
     */
    ArrayList<String> pairedBeacons = new ArrayList<String>();
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private Handler mHandler;
    private static final long SCAN_PERIOD = 15000;

    BluetoothLeScanner scanner;
    ListView devicesList;
    EditText etName;
    Button btnScan;
    protected final String TAG = "AtlantisScanNew";

    private BeaconManager beaconManager;
    SharedPreferences sharedPreferences;
    private ProgressBar spinner;


    /**
     * Last list loaded by savePairedDevice; isSaved searches this field, so it must be set before
     * isSaved is called.
     */
    ArrayList<LinkedTreeMap<String, String>> obj;
    MyCountDownTimer timer;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_scan_bluetooth);
            devicesList = (ListView) findViewById(R.id.list_beacons);
            btnScan = (Button) findViewById(R.id.btnScan);

            // Same preferences file that RegistrationIntentService writes the device token into.
            sharedPreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
            spinner = (ProgressBar) findViewById(R.id.progressBar);
            // Starts Bluetooth and the first scan before the list adapter and the paired addresses
            // are set up further down.
            initializeScan();
            setupListClickListener();
            adapter = new ScannedDeviceArrayAdapter(this, scannedDevicesList);
            devicesList.setAdapter(adapter);
            setupScanClickListener();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getPairedDevices();
        } catch (Exception e) {
            Log.d("Catch", e.toString());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onPause() {
        try {
            super.onPause();
            // scanner is null when Bluetooth never came up; the empty catch absorbs the resulting
            // exception.
            scanner.stopScan(mScanCallback);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_access_forgotten, menu);
        return true;
    }

    /**
     * Returns true when no listed device has this address, that is, when the device is new; the
     * loop checks the whole list even after a match.
     */
    private Boolean isScanned(String address) {
        Boolean scanned = true;
        for (int i = 0; i < scannedDevicesList.size(); i++) {
            if (scannedDevicesList.get(i).getAddress().equals(address)) {
                scanned = false;
            }
        }

        return scanned;
    }

    void setupListClickListener() {
        devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog ad = createSyncDialogo(position);
                ad.show();
            }
        });
    }

    /**
     * Loads the stored JSON array, which Gson parses into a list of LinkedTreeMaps because no type
     * token is given; an empty or missing preference parses to null and becomes an empty list. The
     * tapped device gets the typed name plus default alerts: ring on, vibration off and an empty
     * tone, both for button presses and for disconnection. The whole list is then written back as
     * JSON.
     */
    public void savePairedDevice(int position, String deviceName) {
        Gson gson = new Gson();
        String json = sharedPreferences.getString("pairedBeacons", "");
        ArrayList<LinkedTreeMap<String, String>> obj = gson.fromJson(json, ArrayList.class);// or use type

        if (obj == null) {
            //no hi ha res
            obj = new ArrayList<LinkedTreeMap<String, String>>();
        }
        // isSaved checks against the stored list
        this.obj = obj;

        PairedBeacon pb = scannedDevicesList.get(position);
        pb.setName(deviceName);
        LinkedTreeMap<String, String> ltm = new LinkedTreeMap<String, String>();
        ltm.put("address", pb.getAddress());
        ltm.put("name", pb.getName());

        ltm.put("BtnRingEnabled", "true");
        ltm.put("BtnVibrationEnabled", "false");
        ltm.put("BtnRingTone", "");

        ltm.put("DiscRingEnabled", "true");
        ltm.put("DiscVibrationEnabled", "false");
        ltm.put("DiscRingTone", "");


        // If the address is already stored, the list is saved back unchanged and the newly typed
        // name is not written to preferences, although it has already been set on the in-memory
        // PairedBeacon.
        if (!isSaved(pb.getAddress())) {
            obj.add(ltm);
            Log.i("savebeacon", "Beacon guardat");
        } else {
            Log.i("savebeacon", "Beacon guardat previament");
        }


        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

        Gson gson2 = new Gson();
        json = gson2.toJson(obj);
        prefsEditor.putString("pairedBeacons", json);
        prefsEditor.commit();
    }

    /**
     * The position is captured when the row is tapped; the save handler later uses it to pick the
     * device out of scannedDevicesList.
     */
    public AlertDialog createSyncDialogo(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View v = this.getLayoutInflater().inflate(R.layout.dialogbeaconlayout, null);
        builder.setView(v);

        final EditText etName = (EditText) v.findViewById(R.id.nombre_input);


        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                savePairedDevice(position, etName.getText().toString());

                // Starts the beacon list screen first, then tells local receivers that the saved
                // list has changed.
                Intent intentRanging = new Intent(getApplicationContext(), BluetoothDevicesActivity.class);
                startActivity(intentRanging);

                // send a broadcast for changing info
                Intent intent = new Intent("newPairedBeacon");
                // Sent through LocalBroadcastManager, so only this app's receivers get it.
                LocalBroadcastManager.getInstance(ScanBluetoothActivity.this).sendBroadcast(intent);
            }
        });
        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * True when any entry in obj has an "address" value equal to the argument; false when obj is
     * null or empty.
     */
    private Boolean isSaved(String address) {
        Boolean saved = false;
        if (obj != null) {

            for (int i = 0; i < obj.size(); i++) {
                if (obj.get(i).get("address").equals(address)) {
                    saved = true;
                }
            }
        }
        return saved;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void initializeScan() {
        mHandler = new Handler();
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on devices without Bluetooth, and the check below handles that
        // case.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth not Supported", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // enable() only begins turning the radio on, so the startScan call right after it can
            // find no LE scanner yet.
            mBluetoothAdapter.enable();
            startScan();
            // Bluetooth turns on after a while: no scanner yet, so the user scans with the button
            if (scanner == null) return;

            // Runs for the same 15000 ms as the delayed stop in startScan, so the spinner hides
            // about when the scan ends.
            timer = new MyCountDownTimer(15000, 1000);
            timer.start();
            spinner.setVisibility(View.VISIBLE);

        }
    }

    /**
     * True when the address matches any entry read from preferences; used to keep saved devices
     * out of the scan list.
     */
    private Boolean checkPaired(String address) {
        Boolean paired = false;
        for (int i = 0; i < pairedBeacons.size(); i++) {
            if (pairedBeacons.get(i).equals(address)) {
                paired = true;
            }
        }

        return paired;
    }

    void setupScanClickListener() {
        btnScan.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // Each tap starts a fresh scan with its own delayed stop and replaces the timer
                // field with a new timer.
                try {
                    startScan();
                    if (scanner == null) return;

                    timer = new MyCountDownTimer(15000, 1000);
                    timer.start();
                    spinner.setVisibility(View.VISIBLE);
                    // Hidden while the scan runs; the timer's onFinish makes it visible again.
                    btnScan.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    Log.d("Catch", e.toString());
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onStop() {
        try {
            Log.i("INFO", "onStop scanbleActivity");
            super.onStop();
            // If scanner is null, the exception skips timer.cancel as well, so a running timer
            // keeps going until it finishes.
            scanner.stopScan(mScanCallback);
            timer.cancel();
        } catch (Exception e) {
            Log.d("Catch", e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        Intent intentBeacons = new Intent(this, BluetoothDevicesActivity.class);
        startActivity(intentBeacons);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startScan() {
        try {
            // Fetched again on every call, because it is null while Bluetooth is off and can
            // become available after the radio turns on.
            scanner = mBluetoothAdapter.getBluetoothLeScanner();
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
            // An empty filter list means every advertising device is reported; the callback does
            // the de-duplication.
            List<ScanFilter> filters = new ArrayList<ScanFilter>();
            scanner.startScan(filters, settings, mScanCallback);

            // Each call posts its own stop after 15000 ms on a Handler bound to the calling
            // thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        scanner.stopScan(mScanCallback);
                    } catch (Exception e) {
                        // Bluetooth was turned off during the scan, which ends it anyway
                        Log.d("Catch", e.toString());
                    }
                }
            }, 15000);

            Log.w(TAG, "SCAN STARTED");
        } catch (Exception e1) {
            Log.d("Catch", e1.toString());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            try {
                if (isScanned(result.getDevice().getAddress())) {
                    // getName can be null for devices that advertise no name; the adapter then
                    // shows the address.
                    PairedBeacon pb = new PairedBeacon(result.getDevice().getAddress(), result.getDevice().getName());
                    if (!checkPaired(result.getDevice().getAddress())) {

                        scannedDevicesList.add(pb);
                        // The list change is announced through runOnUiThread, because the adapter
                        // must be notified on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Log.d("Catch", e.toString());
            }

        }
    };

    /**
     * Collects the "address" value of every stored entry into pairedBeacons; if reading or parsing
     * fails, the stack trace is printed and the list keeps whatever was added so far.
     */
    private void getPairedDevices() {
        try {
            Gson gson = new Gson();
            String json = sharedPreferences.getString("pairedBeacons", "");
            ArrayList<LinkedTreeMap<String, String>> obj = gson.fromJson(json, ArrayList.class);// or use type

            if (obj == null) {
                //no hi ha res
                obj = new ArrayList<LinkedTreeMap<String, String>>();
            }

            if (obj.size() > 0) {
                for (int i = 0; i < obj.size(); i++) {
                    String address = obj.get(i).get("address");
                    pairedBeacons.add(address);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws each scanned device as one line of text, showing the device name or its address when
     * the name is null.
     */
    public class ScannedDeviceArrayAdapter extends ArrayAdapter<PairedBeacon> {
        private final Context context;
        private final ArrayList<PairedBeacon> pb;

        public ScannedDeviceArrayAdapter(Context context, ArrayList<PairedBeacon> pb) {
            super(context, R.layout.beaconlayout, pb);
            this.context = context;
            this.pb = pb;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call; convertView is not reused.
            View rowView = inflater.inflate(R.layout.scannedlayout, parent, false);
            RelativeLayout lltext = (RelativeLayout) rowView.findViewById(R.id.lilaText);
            TextView textViewTitle = (TextView) rowView.findViewById(R.id.title);
            String name = pb.get(position).getName();

            if (name == null)
                name = pb.get(position).getAddress();

            textViewTitle.setText(name);
            textViewTitle.setTextSize(14.0f);
            textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
            textViewTitle.setHorizontallyScrolling(false);
            textViewTitle.setSingleLine();
            lltext.setGravity(Gravity.CENTER_VERTICAL);

            return rowView;
        }
    }

    /**
     * Only drives the UI: onTick logs the remaining milliseconds, about every second for the
     * 15000/1000 values used here, and onFinish restores the scan button and hides the spinner.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            btnScan.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.i(TAG, "" + millisUntilFinished);
        }
    }
}
