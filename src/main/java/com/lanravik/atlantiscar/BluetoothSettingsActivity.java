/*
 * Lets the user edit the stored settings of one paired device, identified by the address passed in
 * the launching intent. The user can rename or delete the device, toggle ringtone and vibration
 * for two groups of keys (Btn and Disc), and pick a ringtone for each group. Everything is
 * persisted in one SharedPreferences string, "pairedBeacons", which holds a JSON array of string
 * maps. Each write parses that array with Gson, finds the entry whose "address" equals this
 * device, changes one key and writes the whole array back. onCreate reads the extras, loads switch
 * states through checkStateActions, and only then attaches the listeners; saving, deleting and the
 * back button all open BluetoothDevicesActivity.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class BluetoothSettingsActivity extends AppCompatActivity {
    /**
     * Preference file "MyPreferencesCar", opened in onCreate and read or written by every method
     * that touches the "pairedBeacons" array.
     */
    SharedPreferences sharedPreferences;

    /**
     * Reflect and change the "BtnRingEnabled" and "BtnVibrationEnabled" keys of this device's
     * entry.
     */
    Switch swTono;
    Switch swVibration;

    /**
     * Reflect and change the "DiscRingEnabled" and "DiscVibrationEnabled" keys of this device's
     * entry.
     */
    Switch swTonoDisc;
    Switch swVibrationDisc;

    /**
     * Last ringtone returned by the picker, used only to show its title in a toast.
     */
    Ringtone ringTone;

    /**
     * Lookup key for this device's entry in the stored array; it stays empty until onCreate copies
     * the "address" extra into it.
     */
    String address = "";
    String name = "";
    /**
     * Copied from the "connected" and "alarm" extras and set on the PairedBeacon built in the
     * write methods.
     */
    Boolean connected = false;
    Boolean hasAlarm = false;

    private EditText edName;

    private Button btnSave;
    private Button btnDelete;
    private Button btnChangeRingtone;
    private Button btnChangeRingtoneDisc;




    /**
     * Wires the views, reads the intent extras, loads the saved switch states and attaches the
     * listeners, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_bluetooth_settings);

            sharedPreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);

            edName = (EditText) findViewById(R.id.edTextName);

            btnSave = (Button) findViewById(R.id.btnChangeDeviceName);
            btnDelete = (Button) findViewById(R.id.btnDeleteDevice);
            btnChangeRingtone = (Button) findViewById(R.id.btnChangeTono);
            swTono = (Switch) findViewById(R.id.swiActivarTono);
            swVibration = (Switch) findViewById(R.id.swiActivarVibracion);

            btnChangeRingtoneDisc = (Button) findViewById(R.id.btnChangeTonoDisc);
            swTonoDisc = (Switch) findViewById(R.id.swiActivarTonoDisc);
            swVibrationDisc = (Switch) findViewById(R.id.swiActivarVibracionDisc);

            // The intent must carry extras. If getExtras() returns null, the exception jumps to
            // the catch below, the rest of setup is skipped and the error is only logged.
            address = this.getIntent().getExtras().getString("address");
            name = this.getIntent().getExtras().getString("name");
            connected = this.getIntent().getExtras().getBoolean("connected");
            hasAlarm = this.getIntent().getExtras().getBoolean("alarm");

            edName.setText(name);

            // The background thread waits 300 ms and then asks the input method manager to hide
            // the keyboard for edName's window. Meanwhile the window's soft input mode is set to
            // visible on the next statements.
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(edName.getWindowToken(), 0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            th.start();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // Runs before setupSwitchEnable so the setChecked calls that restore the saved state
            // fire no listener and write nothing back.
            checkStateActions();

            //llamada al metodo que activa los clickListeners
            setupButtonsClickListener();

            setupSwitchEnable();

        } catch (Exception e)
        {
            Log.d("Catch", e.toString());
        }
    }

    /**
     * Gives each of the four switches a listener that stores the new state under its own key. A
     * checked switch is written as "true", an unchecked one as "false", and the write itself
     * happens in enableRingTone or enableVibration.
     */
    void setupSwitchEnable()
    {
        swTono.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                try {
                    // The editor opened here gets no puts; the preference change is committed
                    // inside enableRingTone.
                    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                    if (isChecked) {

                        enableRingTone(true, "BtnRingEnabled");

                    } else {
                        enableRingTone(false, "BtnRingEnabled");
                    }
                    prefsEditor.commit();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

        });

        //Vibraciones Bot√≥n
        swVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                try {
                    // As above, the value is written by enableVibration and this commit carries no
                    // entries of its own.
                    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                    if (isChecked) {

                        enableVibration(true, "BtnVibrationEnabled");

                    } else {
                        enableVibration(false, "BtnVibrationEnabled");
                    }
                    prefsEditor.commit();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        });

        //Cambiar tono a Disc
        swTonoDisc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                    if (isChecked) {

                        enableRingTone(true, "DiscRingEnabled");

                    } else {
                        enableRingTone(false, "DiscRingEnabled");
                    }
                    prefsEditor.commit();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

        });

        //Vibraciones Disc
        swVibrationDisc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                    if (isChecked) {

                        enableVibration(true, "DiscVibrationEnabled");

                    } else {

                        enableVibration(false, "DiscVibrationEnabled");
                    }

                    prefsEditor.commit();

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Sets one boolean key, passed as fieldBdd, on this device's entry in "pairedBeacons" and
     * rewrites the array. For example, an entry {"address":"X","name":"Car"} called with (true,
     * "BtnRingEnabled") becomes {"address":"X","name":"Car","BtnRingEnabled":"true"}. Every other
     * entry and key is left as it was. Any exception is printed and nothing is written.
     */
    private void enableRingTone(Boolean ringEnabled, String fieldBdd) {
        try {
            Gson gson = new Gson();
            String json = sharedPreferences.getString("pairedBeacons", "");
            // Deserializing into a raw ArrayList makes Gson turn each JSON object into a
            // LinkedTreeMap. An empty stored string makes fromJson return null, which the next
            // check replaces with an empty list.
            ArrayList<LinkedTreeMap<String, String>> obj = gson.fromJson(json, ArrayList.class);

            if (obj == null) {
                obj = new ArrayList<LinkedTreeMap<String, String>>();
            }

            PairedBeacon pb = new PairedBeacon(name, address);

            pb.setHasAlarm(hasAlarm);
            pb.setConnected(connected);

            int posBeacon = -1;
            // Only the first entry whose "address" equals this device is used. Every entry is
            // expected to have an "address" key, because a missing one makes equals throw.
            for (int i = 0; i < obj.size(); i++) {
                if (obj.get(i).get("address").equals(address)) {
                    posBeacon = i;
                    break;
                }
            }

            LinkedTreeMap<String, String> ltm = obj.get(posBeacon);
            // The flag is stored as the text "true" or "false", the same form checkStateActions
            // reads back with Boolean.valueOf.
            ltm.put(fieldBdd, ringEnabled.toString());

            // Removing and re-inserting at the same index keeps the device at its position in the
            // array.
            obj.remove(posBeacon);

            obj.add(posBeacon, ltm);

            Log.i("savebeacon", "To de alarma guardat");

            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            Gson gson1 = new Gson();
            json = gson1.toJson(obj);
            prefsEditor.putString("pairedBeacons", json);

            // commit writes synchronously, so a later read in this activity sees the new JSON.
            prefsEditor.commit();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Follows the same read, find, replace and write steps as enableRingTone for the vibration
     * keys. For example, (false, "DiscVibrationEnabled") stores "DiscVibrationEnabled":"false" on
     * the matching entry.
     */
    private void enableVibration(Boolean vibrateEnabled, String fieldBdd) {
        try {
            Gson gson = new Gson();
            String json = sharedPreferences.getString("pairedBeacons", "");
            ArrayList<LinkedTreeMap<String, String>> obj = gson.fromJson(json, ArrayList.class);

            if (obj == null) {
                obj = new ArrayList<LinkedTreeMap<String, String>>();
            }

            PairedBeacon pb = new PairedBeacon(name, address);

            pb.setHasAlarm(hasAlarm);
            pb.setConnected(connected);

            int posBeacon = -1;
            for (int i = 0; i < obj.size(); i++) {
                if (obj.get(i).get("address").equals(address)) {
                    posBeacon = i;
                    break;
                }
            }

            LinkedTreeMap<String, String> ltm = obj.get(posBeacon);
            ltm.put(fieldBdd, vibrateEnabled.toString());


            obj.remove(posBeacon);

            obj.add(posBeacon, ltm);

            Log.i("savebeacon", "To de alarma guardat");

            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            Gson gson1 = new Gson();
            json = gson1.toJson(obj);
            prefsEditor.putString("pairedBeacons", json);

            prefsEditor.commit();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Reads this device's four flags from "pairedBeacons" and sets the switches to match.
     * Boolean.valueOf returns false for null or for any text other than "true" (in any case), so a
     * key that was never saved leaves its switch off. The loop does not break, so if several
     * entries share the address, the last one wins.
     */
    private void checkStateActions()
    {
        try {
            Gson gson = new Gson();
            String json = sharedPreferences.getString("pairedBeacons", "");
            ArrayList<LinkedTreeMap<String, String>> obj = gson.fromJson(json, ArrayList.class);
            Boolean ringBtn = false;
            Boolean vibrationBtn = false;
            Boolean ringDisc = false;
            Boolean vibrationDisc = false;

            if (obj == null) {
                obj = new ArrayList<LinkedTreeMap<String, String>>();
            }

            for (int i = 0; i < obj.size(); i++) {
                if (obj.get(i).get("address").equals(address)) {
                    ringBtn = Boolean.valueOf(obj.get(i).get("BtnRingEnabled"));
                    vibrationBtn = Boolean.valueOf(obj.get(i).get("BtnVibrationEnabled"));
                    ringDisc = Boolean.valueOf(obj.get(i).get("DiscRingEnabled"));
                    vibrationDisc = Boolean.valueOf(obj.get(i).get("DiscVibrationEnabled"));

                }
            }

            //Según los valores añadimos los switches a Boton
            if (ringBtn) {
                swTono.setChecked(true);
            } else
                swTono.setChecked(false);

            if (vibrationBtn) {
                swVibration.setChecked(true);
            } else
                swVibration.setChecked(false);

            //Y ahora Disc
            if (ringDisc) {
                swTonoDisc.setChecked(true);
            } else
                swTonoDisc.setChecked(false);

            if (vibrationDisc) {
                swVibrationDisc.setChecked(true);
            } else
                swVibrationDisc.setChecked(false);

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Replaces the "name" value of this device's entry with deviceName, keeping its other keys and
     * its position, then commits and opens BluetoothDevicesActivity. For example,
     * {"address":"X","name":"Car"} saved with "Van" becomes {"address":"X","name":"Van"}.
     */
    public void  savePairedDevice(String deviceName) {
        try {
            Gson gson = new Gson();
            String json = sharedPreferences.getString("pairedBeacons", "");
            ArrayList<LinkedTreeMap<String, String>> obj = gson.fromJson(json, ArrayList.class);

            if (obj == null) {
                obj = new ArrayList<LinkedTreeMap<String, String>>();
            }

            PairedBeacon pb = new PairedBeacon(name, address);

            pb.setHasAlarm(hasAlarm);
            pb.setConnected(connected);

            int posBeacon = -1;
            for (int i = 0; i < obj.size(); i++) {
                if (obj.get(i).get("address").equals(address)) {
                    posBeacon = i;
                    break;
                }
            }

            LinkedTreeMap<String, String> ltm = obj.get(posBeacon);
            ltm.put("name", deviceName);


            obj.remove(posBeacon);

            obj.add(posBeacon, ltm);

            Log.i("savebeacon", "Beacon guardat");

            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            Gson gson1 = new Gson();
            json = gson1.toJson(obj);
            prefsEditor.putString("pairedBeacons", json);

            prefsEditor.commit();

            Intent intent = new Intent(this, BluetoothDevicesActivity.class);
            startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field of the same name. The method removes the first stored entry
     * with that address and commits the array. If no entry matches, the same list is written back.
     * It then sends a local "deleteDevice" broadcast carrying the address to receivers in this app
     * and opens BluetoothDevicesActivity.
     */
    public void DeletePairedDevice(String address)
    {
        try {

            Gson gson = new Gson();
            String json = sharedPreferences.getString("pairedBeacons", "");
            ArrayList<LinkedTreeMap<String, String>> obj = gson.fromJson(json, ArrayList.class);

            if (obj == null) {
                obj = new ArrayList<LinkedTreeMap<String, String>>();
            }

            for (int i = 0; i < obj.size(); i++) {
                if (obj.get(i).get("address").equals(address)) {
                    obj.remove(i);
                    break;
                }
            }

            Log.i("savebeacon", "Beacon borrat");

            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            Gson gson1 = new Gson();
            json = gson1.toJson(obj);
            prefsEditor.putString("pairedBeacons", json);

            prefsEditor.commit();

            Intent intentDelete = new Intent("deleteDevice");
            intentDelete.putExtra("address", address);
            // LocalBroadcastManager delivers only within this process, so only receivers the app
            // registered for "deleteDevice" get it.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentDelete);


            Intent intent1 = new Intent(this, BluetoothDevicesActivity.class);
            startActivity(intent1);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Attaches click handlers to the save, delete and two ringtone buttons.
     */
    private void setupButtonsClickListener() {

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is taken as typed, with no trimming or empty check, so an empty field
                // stores an empty name.
                savePairedDevice( edName.getText().toString());
                Log.w("Bluetooth Settings", "Beacon Saved");
            }
        });

        // Deletion happens only through the dialog's positive button; the negative button just
        // closes the dialog.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothSettingsActivity.this);
                builder.setTitle(R.string.deleteDevice);
                builder.setMessage(R.string.deleteConfirmation);

                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        DeletePairedDevice(address);
                        Log.w("Bluetooth Settings", "Beacon deleted");
                    }
                });
                builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                Dialog dialog = builder.create();
                dialog.show();
            }
        });

        // Opens the system ringtone picker with request code 999, which onActivityResult maps to
        // the "BtnRingTone" key.
        btnChangeRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Tono de Alarma:");
                // The picker hides the silent choice and offers the default tone.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 4);

                startActivityForResult(intent,999);
            }
        });

        // Same picker with request code 888, which onActivityResult maps to the "DiscRingTone"
        // key.
        btnChangeRingtoneDisc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Tono de Alarma:");
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 4);

                startActivityForResult(intent,888);
            }
        });
    }


    /**
     * Handles the two picker results. Code 999 stores the picked URI string under "BtnRingTone",
     * and code 888 stores it under "DiscRingTone", on this device's entry. A cancelled picker
     * returns a result other than RESULT_OK, so nothing is shown or saved.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            if (requestCode == 999 && resultCode == RESULT_OK) {
                // The picked URI is read from the picker's result extra and also used to look up
                // the ringtone whose title appears in the toast.
                Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                ringTone = RingtoneManager.getRingtone(getApplicationContext(), uri);

                Toast.makeText(this, ringTone.getTitle(this), Toast.LENGTH_LONG).show();
                int posBeacon = -1;

                Gson gson = new Gson();
                String json = sharedPreferences.getString("pairedBeacons", "");
                ArrayList<LinkedTreeMap<String, String>> obj = gson.fromJson(json, ArrayList.class);

                if (obj == null) {
                    obj = new ArrayList<LinkedTreeMap<String, String>>();
                }

                for (int i = 0; i < obj.size(); i++) {
                    if (obj.get(i).get("address").equals(address)) {
                        posBeacon = i;
                        break;
                    }
                }

                LinkedTreeMap<String, String> ltm = obj.get(posBeacon);
                // The URI is stored as its string form, so a reader must parse it back with
                // Uri.parse.
                ltm.put("BtnRingTone", uri.toString());

                // Remove and re-insert at the same index, as in enableRingTone, so the entry keeps
                // its place.
                obj.remove(posBeacon);
                obj.add(posBeacon, ltm);

                Log.i("savebeacon", "To de alarma guardat");

                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                Gson gson1 = new Gson();
                json = gson1.toJson(obj);
                prefsEditor.putString("pairedBeacons", json);

                prefsEditor.commit();

            }

            // Separate if blocks rather than else-if; only one can match, since the request codes
            // differ.
            if (requestCode == 888 && resultCode == RESULT_OK) {
                Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                ringTone = RingtoneManager.getRingtone(getApplicationContext(), uri);

                Toast.makeText(this, ringTone.getTitle(this), Toast.LENGTH_LONG).show();
                int posBeacon = -1;


                Gson gson = new Gson();
                String json = sharedPreferences.getString("pairedBeacons", "");
                ArrayList<LinkedTreeMap<String, String>> obj = gson.fromJson(json, ArrayList.class);

                if (obj == null) {
                    obj = new ArrayList<LinkedTreeMap<String, String>>();
                }

                for (int i = 0; i < obj.size(); i++) {
                    if (obj.get(i).get("address").equals(address)) {
                        posBeacon = i;
                        break;
                    }
                }

                LinkedTreeMap<String, String> ltm = obj.get(posBeacon);
                ltm.put("DiscRingTone", uri.toString());


                obj.remove(posBeacon);
                obj.add(posBeacon, ltm);

                Log.i("savebeacon", "To de alarma guardat");


                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                Gson gson1 = new Gson();
                json = gson1.toJson(obj);
                prefsEditor.putString("pairedBeacons", json);

                prefsEditor.commit();


            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens a new BluetoothDevicesActivity instead of calling super, so the back button does not
     * finish this activity here.
     */
    @Override
    public void onBackPressed() {
        Intent intentBeacons = new Intent(this, BluetoothDevicesActivity.class);
        startActivity(intentBeacons);

    }

    /**
     * Only forwards to the superclass; any exception from it is printed.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
