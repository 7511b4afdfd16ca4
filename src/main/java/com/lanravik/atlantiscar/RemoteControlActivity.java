/*
 * Provides the screen that sends remote-control commands to a device: it turns the switch and
 * spinner state into command strings with ATLProtocol and hands each one to Missatgeria.Missatge.
 * onCreate reads the stored credentials and label preferences into the two spinners and, if a
 * network is up, starts an asynchronous ListDevices request. That request's success sets dev and
 * comM and only then chains the GetRemoteControlSettings request, whose success fills listDevSet
 * and copies it into the switches, the time field and the spinners through loadWSSettings. Every
 * send handler and the My Commands button depend on dev from that first request and show error100
 * while it is still null.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class RemoteControlActivity extends AppCompatActivity {
    /**
     * Stays null until the ListDevices request succeeds; it is then looked up from the local
     * database by dev.comType and passed as the first argument of every Missatge call.
     */
    CommMethod comM;
    private int dBoto;
    /**
     * Null until invokeWS succeeds, so a button tapped before then, offline, or after a failed
     * request reaches the error100 branch instead of sending anything.
     */
    private Device dev;
    SharedPreferences sharedpreferences;
    /**
     * Created once in onCreate from the same preference file; savePreferences writes through it.
     */
    private SharedPreferences.Editor editor;

    /**
     * Read in onCreate with "" as the default, then reused for both web requests and for every
     * Missatge call.
     */
    private String userPrf;
    private String passwordPrf;
    Button btnRemoteSOS, btnMyCommands, btnUnauthorizedStart, btnIntrusionSensor;
    ImageButton btnInfo;
    Spinner spinnerSensor = null;
    Spinner spinnerAccessoris = null;
    /**
     * Backing lists for the two adapters; their order matters because the intrusion handler and
     * loadWSSettings translate spinner positions to numbers by index.
     */
    List<String> valuesSensor = new ArrayList<>();
    List<String> valuesAccessori = new ArrayList<>();
    /**
     * Replaced on each successful settings response and read only by loadWSSettings.
     */
    List<DevSettings> listDevSet;
    /**
     * Each button handler stores itself here before any check, so it records the last button
     * pressed even when the send is refused.
     */
    Button btnClicked = null;
    //WS
    private WebService wS = new WebService();
    /**
     * Both response codes count as success only when equal to 1; any other value is turned into a
     * message through getErrorMessage.
     */
    private int responseWS = 0;
    int responseConfig = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control);
        // Credentials and device labels all come from this one private preference file; missing
        // keys fall back to empty strings.
        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");
        editor = sharedpreferences.edit();
        // The spinners must be looked up before the two fill methods run, because those methods
        // attach adapters to them.
        spinnerSensor = (Spinner) findViewById(R.id.combo1);
        spinnerAccessoris= (Spinner) findViewById(R.id.combo2);
        OmpleSpinnerSensor();
        OmpleSpinnerAccessori();
        // When offline no request is made at all, so dev stays null and every send button answers
        // with an error dialog.
        if(isOnline())
        {
            String[] data = { userPrf, passwordPrf };
            String operation = "ListDevices";
            invokeWS(operation, data);
        }
        // Listeners are attached whether or not the request was started; because the request is
        // asynchronous, the buttons can be tapped before dev is set.
        setButtonClickListeners();

    }
    /**
     * Builds the sensor list in the fixed order SOS, crash, alarm, which gives positions 0, 1 and
     * 2. A stored label keeps only its text before the first "|" (for example "Door|x" gives
     * "Door"). An empty stored label falls back to the string resource.
     */
    private void OmpleSpinnerSensor () {
        String dInLabel1 = sharedpreferences.getString("currentDevice_DInLabelSOS", "");
        if (dInLabel1.length() > 0)
        {
            StringTokenizer st = new StringTokenizer(dInLabel1, "|");
            valuesSensor.add(st.nextElement().toString());

        }
        else valuesSensor.add(getResources().getString(R.string.sos));
        String dInLabel2 = sharedpreferences.getString("currentDevice_DInLabelCrash", "");
        if (dInLabel2.length() > 0)
        {
            StringTokenizer st = new StringTokenizer(dInLabel2, "|");
            valuesSensor.add(st.nextElement().toString());

        }
        else valuesSensor.add(getResources().getString(R.string.crash));
        String dInLabe3 = sharedpreferences.getString("currentDevice_DInLabel", "");
        if (dInLabe3.length() > 0)
        {
            StringTokenizer st = new StringTokenizer(dInLabe3, "|");
            valuesSensor.add(st.nextElement().toString());
        }
        else valuesSensor.add(getResources().getString(R.string.alarm));

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, valuesSensor);
        // Drop down layout style - list view with radio button
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinnerSensor.setAdapter(dataAdapter1);
    }
    /**
     * Builds the two-entry accessory list. Unlike the sensor labels, each stored label is used
     * whole, without splitting on "|". Position 0 stands for output 1 and position 1 for output 4,
     * the same mapping that the intrusion handler and loadWSSettings use.
     */
    private void OmpleSpinnerAccessori () {
        String dOutLabel1 = sharedpreferences.getString("currentDevice_DOutLabel1", "");
        if (dOutLabel1.length() > 0)
        {
            valuesAccessori.add(dOutLabel1);
        }
        else valuesAccessori.add(getResources().getString(R.string.digitalOutput1));

        String dOutLabel4 = sharedpreferences.getString("currentDevice_DOutLabel4", "");
        if (dOutLabel4.length() > 0)
        {
            valuesAccessori.add(dOutLabel4);
        }
        else valuesAccessori.add(getResources().getString(R.string.digitalOutput4));

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, valuesAccessori);
        // Drop down layout style - list view with radio button
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinnerAccessoris.setAdapter(dataAdapter2);
    }
    /**
     * Each send handler follows the same pattern: check for dev, build the command from
     * dev.deviceTypeId, treat "UNSUPPORTED" as error100, check the network again, then call
     * Missatge. Only a return value of 2 is reported to the user; any other return is just logged.
     */
    private void setButtonClickListeners() {
        //Boto SOS remot
        btnRemoteSOS = findViewById(R.id.btnSOSremote);
        btnRemoteSOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnClicked = btnRemoteSOS;
                if (dev!=null) {
                    Switch swSOSremote = (Switch) findViewById(R.id.swSOSremote);
                    Boolean swSOSremoteOnOff= swSOSremote.isChecked();
                    dBoto = 1;
                    // The switch state decides whether the built command turns the feature on or
                    // off; the device type decides whether a command exists at all.
                    String msg = ATLProtocol.getSOSremoteSetCommand(dev.deviceTypeId, swSOSremoteOnOff);
                    Log.d("AtlantisRemoteControl", "msg: " + msg);
                    if (!msg.equals("UNSUPPORTED")) {
                        // Connectivity is checked again at send time because it may have changed
                        // since onCreate.
                        if (isOnline()) {
                            // Passes the switch state twice, once as the "true"/"false" text from
                            // tornaBool and once as the Boolean, with an empty parameter string.
                            if (Missatgeria.Missatge(comM, msg, 22, dev.msisdn, RemoteControlActivity.this, userPrf, passwordPrf, dev.imei, tornaBool(swSOSremoteOnOff), "", swSOSremoteOnOff, 20, sharedpreferences) == 2) {
                                showAlert(R.string.Error, R.string.NoconexionSet);
                            } else {
                                Log.d("AtlantisRemoteControl", msg + " Enviado");
                            }
                        } else {
                            showAlert(R.string.Error, R.string.Noconexion);
                        }
                    } else {
                        showAlert(R.string.Error, R.string.error100);
                    }
                }
                else
                {
                    showAlert(R.string.Error, R.string.error100);
                }
            }
        });
        //Boto enviar  UNAUTHORIZED START
        btnUnauthorizedStart = findViewById(R.id.btnSendUnathorizedStart);
        btnUnauthorizedStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnClicked = btnUnauthorizedStart;
                // The time is validated before dev is checked, so an out-of-range time shows
                // timenotvalid even when no device has been loaded yet.
                if (validateTime()){
                    if (dev!=null) {
                        Switch swUnauthorizedStart = (Switch) findViewById(R.id.swUnathorizedStart);
                        Boolean swUnauthorizedStartOnOff = swUnauthorizedStart.isChecked();
                        EditText etTime = (EditText) findViewById(R.id.edTimeStart);
                        // The same time text goes into the command and into Missatge's parameter
                        // argument; a value that comes back from the settings request is written
                        // into this field again by loadWSSettings case 67.
                        String time = etTime.getText().toString();
                        dBoto = 1;
                        String msg = ATLProtocol.getUnauthorizedStartCommand(dev.deviceTypeId, swUnauthorizedStartOnOff, time);
                        Log.d("AtlantisRemoteControl", "msg: " + msg);
                        if (!msg.equals("UNSUPPORTED")) {
                            if (isOnline()) {
                                if (Missatgeria.Missatge(comM, msg, 22, dev.msisdn, RemoteControlActivity.this, userPrf, passwordPrf, dev.imei, tornaBool(swUnauthorizedStartOnOff), time, swUnauthorizedStartOnOff, 21, sharedpreferences) == 2) {
                                    showAlert(R.string.Error, R.string.NoconexionSet);
                                } else {
                                    Log.d("AtlantisRemoteControl", msg + " Enviado");
                                }
                            } else {
                                showAlert(R.string.Error, R.string.Noconexion);
                            }
                        } else {
                            showAlert(R.string.Error, R.string.error100);
                        }
                    }
                    else
                    {
                        showAlert(R.string.Error, R.string.error100);
                    }
                }
                else
                {
                    showAlert(R.string.Error, R.string.timenotvalid);
                }
            }
        });
        btnIntrusionSensor = findViewById(R.id.btnSendSensor);
        btnIntrusionSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnClicked = btnIntrusionSensor;
                if (dev!=null) {
                    Switch swSensor = (Switch) findViewById(R.id.swSensor);
                    Boolean swSensorOnOff = swSensor.isChecked();
                    // The device command gets the raw spinner position ("0" to "2"), while the
                    // parameter string uses the position plus 2. For example, third sensor and
                    // second accessory give sensor "2", sensorWS "4", accessori "4" and parameters
                    // "4|4". That "sensor|accessory" form is what loadWSSettings case 68 splits.
                    String sensor = String.valueOf(spinnerSensor.getSelectedItemPosition());
                    String accessori = "";
                    // Spinner position 0 --> output 1, position 1 --> output 4
                    if (spinnerAccessoris.getSelectedItemPosition()==0) accessori ="1";
                    else if (spinnerAccessoris.getSelectedItemPosition()==1) accessori = "4";
                    String sensorWS = String.valueOf(spinnerSensor.getSelectedItemPosition()+2);
                    // 0--> Sensor 1  1--> Sensor 2   2--> Sensor 3 -- 0--> Accessori 1 (DOUT1)  1--> Accessori 2 (DOUT4)
                    String parameters = sensorWS+"|"+accessori;
                    dBoto = 1;
                    // Switching on sends two commands in turn, each with its own checks. If the
                    // first one fails, the second is still attempted, so one tap can open two
                    // error dialogs.
                    if (swSensorOnOff ==true) {
                        String msg1 = ATLProtocol.getIntrusionSensorCommand1(dev.deviceTypeId, sensor);
                        String msg2 = ATLProtocol.getIntrusionSensorCommand2(dev.deviceTypeId, accessori);
                        Log.d("AtlantisRemoteControl", "msg1: " + msg1);Log.d("AtlantisRemoteControl", "msg2: " + msg2);
                        if (!msg1.equals("UNSUPPORTED")) {
                            if (isOnline()) {
                                if (Missatgeria.Missatge(comM, msg1, 22, dev.msisdn, RemoteControlActivity.this, userPrf, passwordPrf, dev.imei, tornaBool(swSensorOnOff), parameters, swSensorOnOff, 22, sharedpreferences) == 2) {
                                    showAlert(R.string.Error, R.string.NoconexionSet);
                                } else {
                                    Log.d("AtlantisRemoteControl", msg1 + " Enviado ON 1" );
                                }
                            } else {
                                showAlert(R.string.Error, R.string.Noconexion);
                            }
                        } else {
                            showAlert(R.string.Error, R.string.error100);
                        }
                        if (!msg2.equals("UNSUPPORTED")) {
                            if (isOnline()) {
                                if (Missatgeria.Missatge(comM, msg2, 22, dev.msisdn, RemoteControlActivity.this, userPrf, passwordPrf, dev.imei, tornaBool(swSensorOnOff), parameters, swSensorOnOff, 22, sharedpreferences) == 2) {
                                    showAlert(R.string.Error, R.string.NoconexionSet);
                                } else {
                                    Log.d("AtlantisRemoteControl", msg2 + " Enviado ON 2");
                                }
                            } else {
                                showAlert(R.string.Error, R.string.Noconexion);
                            }
                        } else {
                            showAlert(R.string.Error, R.string.error100);
                        }
                    }
                    else if (swSensorOnOff==false)
                    {
                        // Switching off sends a single command that depends only on the device
                        // type, with an empty parameter string.
                        String msg = ATLProtocol.getIntrusionSensorCommandOff(dev.deviceTypeId);
                        Log.d("AtlantisRemoteControl", "msgOFF: " + msg);
                        if (!msg.equals("UNSUPPORTED")) {
                            if (isOnline()) {
                                if (Missatgeria.Missatge(comM, msg, 22, dev.msisdn, RemoteControlActivity.this, userPrf, passwordPrf, dev.imei, tornaBool(swSensorOnOff), "", swSensorOnOff, 22, sharedpreferences) == 2) {
                                    showAlert(R.string.Error, R.string.NoconexionSet);
                                } else {
                                    Log.d("AtlantisRemoteControl", msg + " Enviado OFF" );
                                }
                            } else {
                                showAlert(R.string.Error, R.string.Noconexion);
                            }
                        } else {
                            showAlert(R.string.Error, R.string.error100);
                        }
                    }
                }
                else
                {
                    showAlert(R.string.Error, R.string.error100);
                }
            }
        });
        btnMyCommands = findViewById(R.id.btnMyCommands);
        btnMyCommands.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnClicked = btnMyCommands;
                // Opens the commands table only after a device is known, passing its type id under
                // the "deviceTypeId" extra.
                if (dev == null) {
                    showAlert(R.string.Error, R.string.error100);
                    return;
                }
                Intent intentMyCommands = new Intent(RemoteControlActivity.this, RemoteTableActivity.class);
                intentMyCommands.putExtra("deviceTypeId", dev.deviceTypeId);
                startActivity(intentMyCommands);
            }
        });
        btnInfo = findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows an information dialog, so it works before any device is loaded.
                showAlert(R.string.information, R.string.infosensor);
            }
        });
    }
    //Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_notifications, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_map:
                Intent intentLogin = new Intent(this, MapsShowActivity.class);
                startActivity(intentLogin);
                break;
            case R.id.action_device:
                Intent intent_device = new Intent(this, DeviceTableActivity.class);
                startActivity(intent_device);
                break;
            case R.id.action_events:
                // The choice uses the device held by GlobalVars, not this activity's dev field.
                // comType 2 or 3 opens HistoricalActivtiy, any other value opens
                // EventsTableActivity, and both get events=true.
                if(GlobalVars.getdev().getcomType() != 2 && GlobalVars.getdev().getcomType() != 3) {
                    Intent intent_events = new Intent(this, EventsTableActivity.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                }else{
                    Intent intent_events = new Intent(this, HistoricalActivtiy.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                }
                break;
            case R.id.action_settings:
                Intent intent_settings = new Intent(this, SettingsActivity.class);
                startActivity(intent_settings);
                break;
        }
        // Returns true for every item, including ids that no case handles.
        return true;
    }
    //Metode utilitzat per comprovar que existeixi una connexio a Internet.
    private boolean isOnline() {
        // Reports only that an active network exists and is connected, not that the web service
        // can be reached.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }
    /**
     * Expects data[0] to be the user and data[1] the password. The URL is built only for the
     * "ListDevices" operation, the only one this activity sends. Because String.matches needs a
     * full match, the literal here works as a plain equality test.
     */
    public void invokeWS(String operation, String... data) {
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS"+data[0]);
        if (operation.matches(("ListDevices"))) {
            urlClientGet = wS.createListDevicesURL(data[0], data[1], operation);
            Log.i("INFO", "url created for:"+operation);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                //Obtenim resultat de cridada al WS
                responseWS = wS.getResponseListDevices(s);
                // Only on success does this step load dev and comM and start the second request,
                // so the settings request never runs without a device.
                if(responseWS == 1) {
                    // Opens the "DBUsers" database, version 1, just long enough to look up the
                    // communication options for dev.comType, then closes the helper.
                    UsersSQLiteHelper usdbh = new UsersSQLiteHelper(RemoteControlActivity.this, "DBUsers", null, 1);
                    SQLiteDatabase db = usdbh.getWritableDatabase();
                    dev = wS.getDevice(s);
                    Log.i("INFO", "deviceName:" + dev.deviceName + " deviceTypeId:" + dev.deviceTypeId + " imei:" + dev.imei +
                            " lastPosAltitude:" + dev.lastPosAltitude + " lastPosGpsFix:" + dev.lastPosGpsFix + " lastPosGpsTime:" + dev.lastPosGpsTime +
                            " lastPosHeading:" + dev.lastPosHeading + " lastPosLatitude:" + dev.lastPosLatitude + " lastPosLongitude:" + dev.lastPosLongitude +
                            " lastPosSpeed:" + dev.lastPosSpeed + " msisdn:" + dev.msisdn);
                    comM = usdbh.ReturnCommMethodOpts(db, dev.comType);
                    usdbh.close();
                   // Chains the settings request with the device's imei, so the settings always
                   // belong to the device that was just loaded.
                   invokeConfigs("GetRemoteControlSettings", userPrf, passwordPrf, dev.imei, "2");
                } else {
                    Log.i("INFO", "getListDevices incorrecte");
                    Log.i("INFO", "responseWS:"+responseWS);
                    // Maps the non-success code to a string resource id and shows it; dev keeps
                    // its previous value.
                    int message = wS.getErrorMessage(responseWS);
                    showAlert(R.string.Error, message);
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:"+i+" s:"+s);
                // An HTTP or network failure gets the generic error100 and leaves dev unchanged.
                showAlert(R.string.Error, R.string.error100);
            }
        });
    }
    /**
     * Builds the settings URL from the user, password and imei for the "GetRemoteControlSettings"
     * operation; like invokeWS, it runs the request asynchronously and handles the result in
     * callbacks.
     */
    public void invokeConfigs(String operation, String userPrf, String passwordPrf, String imei, String appType) {
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");
        if (operation.matches(("GetRemoteControlSettings"))) {
            Log.i("INFO", "SI ES GetRemoteControlSettings");
            urlClientGet = wS.createRemoteSetURL(userPrf, passwordPrf, imei, operation);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                GlobalVars applicationContext = (GlobalVars) getApplicationContext();
                //Obtenim resultat de cridada al WS
                responseConfig = wS.getResponseConfig(s);
                // A successful response replaces listDevSet and applies it to the views at once.
                if(responseConfig == 1) {
                    Log.i("infoconfigs", "Resposta " + s);
                    listDevSet = wS.getListRemSettings(s);
                    loadWSSettings();
                } else {
                    Log.i("INFO", "getListDevices incorrecte");
                    Log.i("INFO", "responseConfig:"+responseConfig);
                    int message = wS.getErrorMessage(responseConfig);
                    showAlert(R.string.Error, message);
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:"+i+" s:"+s);
                showAlert(R.string.Error, R.string.error100);
            }
        });
    }
    /**
     * Both arguments are string resource ids. The dialog cannot be cancelled by tapping outside it
     * and closes only through OK, and each call opens a new dialog, so several can stack up.
     */
    public void showAlert(int titleId, int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setCancelable(false);
        builder.setPositiveButton(
                R.string.OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Turns the switch state into the "true"/"false" text that the Missatge calls take. Callers
     * pass the boxed result of isChecked, which is never null.
     */
    public String tornaBool(Boolean value) {
        String bool = "false";
        if (value==true) bool = "true";
        return bool;
    }
    /**
     * Walks listDevSet in order. Configuration types 66, 67 and 68 set the SOS switch, the
     * unauthorized-start switch with its time, and the sensor switch with its spinners; other
     * types are skipped. A later entry of the same type overwrites an earlier one.
     */
    public void loadWSSettings() {
        Boolean value = false;
        String param = "";
        Switch swiSOS, swiUnAuth, swiSensor;
        EditText edTimeStart;
        if (listDevSet!=null) {
            for (int j = 0; j < listDevSet.size(); j++) {
                switch (listDevSet.get(j).tipoConfiguracio) {
                    case 66:
                        value = listDevSet.get(j).Activo;
                        swiSOS = findViewById(R.id.swSOSremote);
                        swiSOS.setChecked(value);
                        break;

                    case 67:
                        value = listDevSet.get(j).Activo;
                        swiUnAuth = findViewById(R.id.swUnathorizedStart);
                        swiUnAuth.setChecked(value);
                        // The parameter text goes straight into the time field without checks;
                        // validateTime runs only when the user sends.
                        param = listDevSet.get(j).getparametres();
                        edTimeStart = findViewById(R.id.edTimeStart);
                        edTimeStart.setText(param);
                        break;

                    case 68:
                        value = listDevSet.get(j).Activo;
                        swiSensor = findViewById(R.id.swSensor);
                        swiSensor.setChecked(value);
                        param = listDevSet.get(j).getparametres();
                        // 0  1  2
                        // 2  3  4
                        if (!param.equals("")) {
                            // Splits "sensor|accessory" back into spinner positions by undoing the
                            // +2 offset. For example, "3|1" selects sensor position 1 and
                            // accessory position 0. Sensor values outside 2 to 4, or accessory
                            // values other than 1 and 4, leave that spinner as it was.
                            StringTokenizer st = new StringTokenizer(param, "|");
                            int sensor = Integer.parseInt(st.nextElement().toString());
                            int accessori= Integer.parseInt(st.nextElement().toString());
                            if (sensor==2) spinnerSensor.setSelection(0);
                            else if (sensor==3) spinnerSensor.setSelection(1);
                            else if (sensor==4) spinnerSensor.setSelection(2);

                            //1--> out1        4--> out4
                            if (accessori==1) spinnerAccessoris.setSelection(0);
                            else if (accessori == 4) spinnerAccessoris.setSelection(1);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }
    /**
     * commit writes the value synchronously before this method returns.
     */
    public void savePreferences(String field, Boolean value) {
        editor.putBoolean(field, value);
        Log.i("INFO", field+": "+value);
        editor.commit();
    }
    /**
     * Accepts only whole numbers from 120 to 600 inclusive. For example, "" and "abc" are
     * rejected, "119" is rejected, and "120" and "600" are accepted. The integer check comes
     * first, so the later parseInt calls cannot throw.
     */
    private Boolean validateTime() {
        String time;
        Boolean valid = true;
        EditText etTime = findViewById(R.id.edTimeStart);
        time = etTime.getText().toString();
        if (time.equals("")){valid = false;}
        else {
            if (!isInteger(time)){valid= false;}
            else
            {   if (Integer.parseInt(time)<120 || Integer.parseInt(time)>600) {valid= false;}
            }
        }
        return valid;
    }
    /**
     * Returns true exactly when Integer.parseInt succeeds, so text beyond the int range, such as
     * "99999999999", counts as not an integer.
     */
    public static boolean isInteger(String s) {
        boolean isValidInteger = false;
        try {
            Integer.parseInt(s);
            isValidInteger = true;
        } catch (NumberFormatException ex) {}
        return isValidInteger;
    }
}
