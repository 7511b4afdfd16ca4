/*
 * Shows the remote controls registered on the user's tracked device and lets the user add, rename
 * or delete them. Control flows through chained asynchronous web service calls: onCreate requests
 * ListDevices, whose success stores the device and its communication options and then requests the
 * controls list and the device settings, and the controls response in turn requests the vehicle
 * profile. Adding and deleting first send a command to the device through Missatgeria and only
 * then send a PUT to the web service, and a successful PUT reloads the list. Rename and delete
 * requests arrive as "editCommand" and "deleteCommand" broadcasts. The fields dev, remotecontrols,
 * nextIndex and idMovil are filled in by these responses, so each dialog relies on the earlier
 * calls having already answered.
 */
package com.lanravik.atlantiscar;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteTableActivity extends AppCompatActivity {
    private ArrayList<String> mycommands = new ArrayList<String>();
    /**
     * Replaced by a new list on every successful controls response and shrunk in place on delete,
     * so each adapter is built over whichever list object is current at that moment.
     */
    private ArrayList<RemoteControl> remotecontrols = new ArrayList<RemoteControl>();

    /**
     * Stays null until ListDevices succeeds; the add and delete handlers check for null, but
     * showCommands and the CreaJson methods read dev.imei directly.
     */
    private Device dev;
    private int dBoto;
    private ListView lvCommands;
    SharedPreferences sharedpreferences;
    private String userPrf;
    private String passwordPrf;
    private SharedPreferences.Editor editor;
    /**
     * Communication options looked up from the local database by the device's comType and handed
     * to Missatgeria when a command is sent.
     */
    CommMethod comM;
    /**
     * Slot index of the control removed last; it is sent in the device delete command, while the
     * server delete uses the separate idMando.
     */
    int positionDelete=0;
    /**
     * Taken from the launching intent; when that extra is absent the catch in onCreate leaves it
     * at 0, and it picks the command format in ATLProtocol.
     */
    int deviceTypeId=0;
    /**
     * Status codes parsed from the web service replies; every handler treats 1 as success and
     * passes any other value to wS.getErrorMessage.
     */
    private int responseWS = 0;
    int responseConfig=0;
    int responseListPrefix=0;
    int responseChange;
    private CommandArrayAdapter adapter;
    List<DevSettings> listDevSet;
    private Button btnEditar;
    private Button btnCancelRemove;
    private Button btnAdd;
    VehicleProfile VehProfile;
    /**
     * Controls placed by their slot index in a 20-element array, so an empty slot shows up as
     * null.
     */
    RemoteControl[] controlsOrdered;

    public String test;

    /**
     * Stays 0 until the vehicle profile arrives, and that value is sent with every new control.
     */
    int idMovil=0;

    /**
     * Slot number for the next new control as the server reports it; it is "0" until the first
     * controls response arrives.
     */
    String nextIndex = "0";


    /**
     * A single static instance is shared by every instance of this activity and used both to build
     * URLs and to parse replies.
     */
    private static WebService wS = new WebService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_table);
        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        // Missing credentials come back as empty strings, and those are still sent in each
        // request.
        userPrf = sharedpreferences.getString("user", "");
        passwordPrf= sharedpreferences.getString("password", "");
        editor = sharedpreferences.edit();
        lvCommands = (ListView)findViewById(R.id.list_commands);
        // The listeners are wired before any data loads, so the buttons can be pressed while dev
        // is still null.
        setCickEventsListener();
        // Paired with the unregister in onDestroy, so broadcasts are only handled while this
        // activity exists.
        registerreciever();
        try{
            // If the intent has no extras, getExtras returns null and the exception is swallowed,
            // which leaves deviceTypeId at 0.
            this.deviceTypeId = getIntent().getExtras().getInt("deviceTypeId");
        }catch (Exception e){

        }
        /*---------------------- COMPROVACIO SI HI HA INTERNET ----------------------*/
        if (isOnline() == true){

            /*---------------------- CREACIO PARAMETRES D'ENVIAMENT AL WS ----------------------*/

            String operation = "ListDevices";

            // The order matters: invokeWS reads data[0] as the user and data[1] as the password.
            String[] data = new String[2];
            data[0] = userPrf;
            data[1] = passwordPrf;
            invokeWS(operation, data);


        }
    }

    /**
     * True only when an active network exists and reports that it is connected.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Must run only after ListDevices has set dev, because it reads dev.imei for the third
     * parameter.
     */
    private void showCommands(){

        /*---------------------- CREACIO PARAMETRES D'ENVIAMENT AL WS ----------------------*/

        String operation = "GetRemoteControlDevices";

        String[] data = new String[3];
        data[0] = userPrf;
        data[1] = passwordPrf;
        data[2]= dev.imei;
        invokeWSMandos(operation, data);
    }

    /**
     * The three buttons switch the list between a normal mode and a remove mode by swapping
     * visibilities and rebuilding the adapter.
     */
    private void setCickEventsListener() {
        btnEditar=(Button)findViewById(R.id.btnRemoveItems);
        btnEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCancelRemove.setVisibility(View.VISIBLE);
                btnEditar.setVisibility(View.INVISIBLE);
                btnAdd.setVisibility(View.INVISIBLE);
                // Builds a fresh adapter with true as its third argument instead of changing the
                // current one; the cancel button and every reload pass false.
                adapter = new CommandArrayAdapter(RemoteTableActivity.this, remotecontrols, true);
                lvCommands.setAdapter(adapter);
            }

        });
        // Assigned after the first listener is created; that is enough because the listener only
        // reads the field when it is clicked.
        btnCancelRemove=(Button)findViewById(R.id.btnCancelRemove);
        btnCancelRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCancelRemove.setVisibility(View.INVISIBLE);
                btnEditar.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.VISIBLE);
                adapter = new CommandArrayAdapter(RemoteTableActivity.this, remotecontrols, false);
                lvCommands.setAdapter(adapter);
            }

        });
        btnAdd=(Button)findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click, so its input fields always start empty.
                AlertDialog ad = newControlDialogo();
                ad.show();
            }

        });
    }

    private void registerreciever() {
        try {
            // Any exception during registration is only logged, and the activity then carries on
            // without receiving the broadcasts.
            registerReceiver(deleteCommandReceiver, makeGattUpdateIntentFilter());
        }catch (Exception ec)
        {
            Log.d("Catch",ec.toString());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering a receiver that was never registered throws; the catch keeps onDestroy
            // going so super.onDestroy still runs.
            unregisterReceiver(deleteCommandReceiver);
        }catch (Exception ec)
        {
            Log.d("Catch",ec.toString());
        }
        super.onDestroy();
    }

    /**
     * Matches exactly the two actions that the receiver below checks for.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("deleteCommand");
        intentFilter.addAction("editCommand");
        return intentFilter;
    }

    private final BroadcastReceiver deleteCommandReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        final String action = intent.getAction();
                        if ("deleteCommand".equals(action)) {
                            final int idMando = intent.getExtras().getInt("idMando");
                            final int position = intent.getExtras().getInt("position");
                            showAlert(getString(R.string.deletecontrol),getString(R.string.deletecontrolask)+" ?",idMando,position);
                        }  if ("editCommand".equals(action)) {
                            final int idMando = intent.getExtras().getInt("idMando");
                            final String alias = intent.getExtras().getString("alias");
                            AlertDialog ad = createSyncDialogo(idMando,alias);
                            ad.show();
                        }
                    }catch (Exception e){
                        Log.d("Catch", e.toString());
                    }
                }
            };

    /**
     * Confirmation dialog for a delete. OK removes the row, sends the device delete command for
     * its slot and, if that send succeeds, asks the server to delete by idMando. For example, a
     * row at position 2 whose control has index 5 sends slot "5" to the device and its idMando to
     * the server.
     */
    public void showAlert(String titleId, String msgId,final int idMando,final int position){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(RemoteTableActivity.this);// create the build
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed from the local list before anything is sent, so it
                        // disappears even when the send fails, until the list is reloaded.
                        positionDelete = remotecontrols.remove(position).getIndex();
                        String msg = ATLProtocol.getDeleteRemoteControlCommand(deviceTypeId,String.valueOf(positionDelete));
                        // The null check short-circuits before dev.msisdn is read; a return value
                        // of 2 from Missatge is the only case treated as no connection.
                        if (dev == null || Missatgeria.Missatge(comM,msg, 22, dev.msisdn,RemoteTableActivity.this,
                                userPrf, passwordPrf,dev.imei, "true", "", true,23,sharedpreferences)==2)
                        {
                            showAlert(R.string.Error,R.string.NoconexionSet);
                        }
                        else {
                            // The server delete is only requested after the device command was
                            // accepted.
                            CreaJsonDelete(String.valueOf(idMando));
                        }
                        if (adapter != null){
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(R.string.cancelar,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        Dialog dialog = builder.create();    // show alert
        dialog.show();

    }
    /**
     * Rename dialog that reuses the dialogbeaconlayout layout with its label relabelled and the
     * current alias filled in. Saving sends UpdateRemoteControl to the server only; no command
     * goes to the device.
     */
    public AlertDialog createSyncDialogo(final int idMando,String alias) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View v= inflater.inflate(R.layout.dialogbeaconlayout, null);
        builder.setView(v);
        TextView tvName = (TextView)v.findViewById(R.id.textView11);
        tvName.setText(getString(R.string.changeDeviceName)+":");

        final EditText etName = (EditText)v.findViewById(R.id.nombre_input);
        etName.setText(alias);

        Log.d("AtlantisRemoteControl",idMando+ " "+alias);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                // The text is sent exactly as typed, including an empty name.
                CreaJsonEdit(String.valueOf(idMando),etName.getText().toString());
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        return builder.create();
    }
    /**
     * Dialog for a new control. It takes a name and a code, uses the server-reported nextIndex as
     * the slot, sends the device command and then registers the control on the server together
     * with idMovil.
     */
    public AlertDialog newControlDialogo() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View v= inflater.inflate(R.layout.newremotecontrollayout, null);
        builder.setView(v);
        builder.setTitle(R.string.newcontrol);

        final EditText etName = (EditText)v.findViewById(R.id.nombre_input);
        final EditText etCode = (EditText)v.findViewById(R.id.code_input);

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String name = etName.getText().toString();
                String code = etCode.getText().toString();
                // The slot comes from the last controls response and is not recomputed locally, so
                // two adds without a reload in between reuse the same slot.
                String numComm = nextIndex;
                String msg = ATLProtocol.getNewRemoteControlCommand(deviceTypeId,numComm,code);
                if (dev == null || Missatgeria.Missatge(comM,msg, 22, dev.msisdn,RemoteTableActivity.this,
                        userPrf, passwordPrf,dev.imei, "true", "", true,23,sharedpreferences)==2)
                {
                    showAlert(R.string.Error,R.string.NoconexionSet);
                }
                else {
                    // Runs only when the device command succeeded; the same nextIndex is sent to
                    // the server as NumMando.
                    CreaJsonNew(code,name,nextIndex, String.valueOf(idMovil));
                    Log.d("AtlantisRemoteControl",msg + " Enviado");
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        return builder.create();
    }


    /**
     * Funció per invocar al Web Service per obtenir la llista de dispositius
     */

    public void invokeWS(String operation, String ... data){
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS" +data[0]);
        // matches takes a regular expression, but a literal without special characters like this
        // one only matches the exact same string. For any other operation the URL stays null.
        if (operation.matches("ListDevices")){
            urlClientGet = wS.createListDevicesURL(data[0], data[1], operation);
            Log.i("INFO", "URL created");
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                responseWS = wS.getResponseListDevices(s);
                if (responseWS == 1){
                    UsersSQLiteHelper usdbh =
                            new UsersSQLiteHelper(RemoteTableActivity.this, "DBUsers", null, 1);
                    SQLiteDatabase db = usdbh.getWritableDatabase();
                    // dev must be assigned before showCommands below, which reads dev.imei.
                    dev = wS.getDevice(s);
                    Log.i("INFO", "deviceName:" + dev.deviceName + " deviceTypeId:" + dev.deviceTypeId + " imei:" + dev.imei +
                            " lastPosAltitude:" + dev.lastPosAltitude + " lastPosGpsFix:" + dev.lastPosGpsFix +
                            " lastPosGpsTime:" + dev.lastPosGpsTime + " lastPosHeading:" + dev.lastPosHeading +
                            " lastPosLatitude:" + dev.lastPosLatitude + " lastPosLongitude:" + dev.lastPosLongitude +
                            " lastPosSpeed:" + dev.lastPosSpeed + " msisdn:" + dev.msisdn);
                    // The helper is given the database opened just above, together with the
                    // device's comType.
                    comM = usdbh.ReturnCommMethodOpts(db,dev.comType);
                        showCommands();
                        String operation ="GetAppAllDevSettings";
                        // When GlobalVars.Shared is 1 the settings are requested with setDefault
                        // false; otherwise they are requested with true.
                        if (GlobalVars.Shared==1) {
                            invokeConfigs(operation, userPrf, passwordPrf, dev.imei,false,"2");
                        }
                        else
                        {
                            invokeConfigs(operation, userPrf, passwordPrf, dev.imei,true,"2");
                        }

                }else
                {
                    Log.i("INFO", "getListDevices incorrecte");
                    Log.i("INFO", "responseWS:" + responseWS);
                    // Maps the numeric status to a string resource for the error dialog.
                    int message = wS.getErrorMessage(responseWS);
                    showAlert(R.string.Error,message);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
                showAlert(R.string.Error,R.string.error100);
            }
        });
    }

    /**
     * Fetches all device settings and stores them in listDevSet when the status is 1. A network
     * failure is only logged, so listDevSet keeps its previous value.
     */
    public void invokeConfigs(String operation, String userPrf, String passwordPrf, String imei, boolean setDefault, String appType ){
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");
        if (operation.matches("GetAppAllDevSettings")){
            Log.i("INFO", "SI ES GetAppAllDevSettings");
            urlClientGet = wS.createDevSetURL(userPrf, passwordPrf, imei, appType, setDefault,operation);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                GlobalVars applicationContext = (GlobalVars) getApplicationContext();
                responseConfig = wS.getResponseConfig(s);
                if (responseConfig == 1){
                    Log.i("INFO", "Resposta");
                    listDevSet = wS.getListDevSettings(s);


                }
                else
                {
                    Log.i("INFO", "getListDevices incorrecte");
                    Log.i("INFO", "responseWS:" + responseWS);
                    int message = wS.getErrorMessage(responseWS);
                    showAlert(R.string.Error,message);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
            }
        });
    }

        /**
         * Plain error or information dialog built from resource ids, with a single OK button that
         * closes it.
         */
        public void showAlert(int titleId, int msgId) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(RemoteTableActivity.this);// create the build
            builder.setTitle(titleId);
            builder.setMessage(msgId);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.OK,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            Dialog dialog = builder.create();    // show alert
            dialog.show();
        }

    /**
     * Funció per invocar al WS per obtenir el mandos del dispositiu
     */

    public void invokeWSMandos(String operation, String ... data){
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS" +data[0]);
        if (operation.matches("GetRemoteControlDevices")){
            urlClientGet = wS.createListRemoteControlURL(data[0], data[1], data[2], operation);
            Log.i("INFO", "URL created");
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                // The status of this reply is read with the same parser that ListDevices uses.
                responseWS = wS.getResponseListDevices(s);
                if (responseWS == 1){
                    UsersSQLiteHelper usdbh =
                            new UsersSQLiteHelper(RemoteTableActivity.this, "DBUsers", null, 1);
                    usdbh.getWritableDatabase();
                    remotecontrols = wS.getRemoteControls(s);
                    Log.i("remotecontrols",remotecontrols.toString());
                    nextIndex = wS.getNextIndex(s);
                    // Built from the new list right away, so controlsOrdered always matches the
                    // controls shown on screen.
                    controlsOrdered = getRemoteControlsOrder(remotecontrols);
                    adapter = new CommandArrayAdapter(RemoteTableActivity.this, remotecontrols, false);
                    lvCommands.setAdapter(adapter);
                    // Chained here so that idMovil is filled in only after the controls list has
                    // loaded.
                    invokeWSVehProfile("GetVehicleProfile");


                }else
                {
                    Log.i("INFO", "getListDevices incorrecte");
                    Log.i("INFO", "responseWS:" + responseWS);
                    int message = wS.getErrorMessage(responseWS);
                    showAlert(R.string.Error,message);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
                showAlert(R.string.Error,R.string.error100);
            }
        });
    }

    /**
     * Sends a JSON body with a PUT for the three change operations. NewRemoteControl builds its
     * URL from the operation alone, while the rename and delete URLs also carry the JSON fields. A
     * reply with status 1 shows a confirmation, reloads the list and restores the normal button
     * layout.
     */
    public void invokeWSUpdate(String operation, JSONObject json) throws JSONException {

        StringEntity se = null;
        try {
            // If building the entity throws, se stays null and the PUT goes out with a null body.
            se = new StringEntity(json.toString(), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        String urlClientPut = null;
        Log.i("INFO", "SI ES NewRemoteControl");
        if (operation.equals("NewRemoteControl")) {
            urlClientPut = wS.createChangeVehicleProfileURL(operation);
        }
        else if (operation.equals("UpdateRemoteControl")){
            // getString throws JSONException when a key is absent; it propagates to the CreaJson
            // caller, which prints it.
            urlClientPut = wS.createEditRemoteControlURL(operation,json.getString("user"),json.getString("password")
                    ,json.getString("imei"),json.getString("idMando"),json.getString("alias"));
        }

        else if (operation.equals("DeleteRemoteControl")){
            urlClientPut = wS.createDeleteRemoteControlURL(operation,json.getString("user"),json.getString("password")
                    ,json.getString("imei"),json.getString("idMando"));
        }
        Log.d("URLREMOTE","URL created");
        AsyncHttpClient client = new AsyncHttpClient();
        client.put(this,urlClientPut,se, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                responseChange = wS.getResponseLogin(s);
                if (responseChange == 1) {
                    showAlert(R.string.app_name,R.string.changeSimDetails);
                    // The reload builds its adapter with false, which matches the buttons being
                    // reset to normal mode just below.
                    showCommands();

                    btnCancelRemove.setVisibility(View.INVISIBLE);
                    btnEditar.setVisibility(View.VISIBLE);
                    btnAdd.setVisibility(View.VISIBLE);
                }else{
                    Log.i("INFO", "responseLogin:" + responseChange);
                    int message = wS.getErrorMessage(responseChange);
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(RemoteTableActivity.this);// create the build
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    Dialog dialog = builder.create();    // show alert
                    dialog.show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Every transport failure, whatever its status code, is reported as no connection.
                showAlert(R.string.Error,R.string.Noconexion);
            }
        });

    }

    /**
     * Builds the body for a new control, with the credentials at the top level and the control
     * nested. For example, code "123", alias "Gate" and slot "2" give
     * {"user":..,"password":..,"imei":..,"remoteData":{"Code":"123","Alias":"Gate","NumMando":"2","IdMovil":..}}.
     */
    public void CreaJsonNew(String code,String alias,String numMando,String idMovil) {

        try {
            JSONObject Change = new JSONObject();
            Change.put("user", userPrf);
            Change.put("password", passwordPrf);
            Change.put("imei", dev.imei);


            JSONObject RemoteControlData= new JSONObject();
            RemoteControlData.put("Code", code);
            RemoteControlData.put("Alias", alias);
            RemoteControlData.put("NumMando", numMando);
            RemoteControlData.put("IdMovil", idMovil);

            Change.put("remoteData",RemoteControlData);

            String operation = "NewRemoteControl";

            Log.d("JSONMANAGE","JSON created");



            invokeWSUpdate(operation, Change);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Flat body for a rename; its idMando and alias fields also go into the URL that
     * invokeWSUpdate builds.
     */
    public void CreaJsonEdit(String idMando, String alias) {

        try {
            JSONObject Change = new JSONObject();
            Change.put("user", userPrf);
            Change.put("password", passwordPrf);
            Change.put("imei", dev.imei);
            Change.put("idMando", idMando);
            Change.put("alias", alias);


            Log.d("JSONMANAGE","JSON created");

            String operation = "UpdateRemoteControl";
            invokeWSUpdate(operation, Change);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flat body for a delete, identified by idMando rather than by the slot index.
     */
    public void CreaJsonDelete(String idMando) {

        try {
            JSONObject Change = new JSONObject();
            Change.put("user", userPrf);
            Change.put("password", passwordPrf);
            Change.put("imei", dev.imei);
            Change.put("idMando", idMando);

            Log.d("JSONMANAGE","JSON created");

            String operation = "DeleteRemoteControl";
            invokeWSUpdate(operation, Change);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Places each control at the position given by its index. The array has 20 slots, so every
     * index must lie between 0 and 19, and a later control with a duplicate index overwrites the
     * earlier one. For example, indexes 0, 1 and 3 fill those three slots and leave slot 2 null.
     */
    private RemoteControl[] getRemoteControlsOrder(ArrayList<RemoteControl> controls) {
        RemoteControl[] arrayControls = new RemoteControl[20];

        for (int i = 0; i < controls.size(); i++){
            int index = controls.get(i).getIndex();
            arrayControls[index] = controls.get(i);
        }

        return arrayControls;
    }

    /**
     * Returns the first empty slot: with slots 0, 1 and 3 filled it returns 2. If all 20 slots are
     * filled it returns 0. It needs controlsOrdered to have been built by a controls response
     * first.
     */
    private int getNextIndex(){

        int index = 0;

        for(int i = 0; i< controlsOrdered.length; i++){
            if (controlsOrdered[i] == null){
                index = i;
                break;
            }
        }

        return index;
    }
    /**
     * Fetches the vehicle profile for dev.imei and keeps its idMovil. The status is parsed with
     * getResponseListEvents, and a status other than 1 shows an error dialog.
     */
    public void invokeWSVehProfile(String operation) {
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");
        if (operation.matches("GetVehicleProfile")) {
            Log.i("INFO", "SI ES GetVehicleProfile");
            urlClientGet = wS.createVehProfileURL(operation, userPrf, passwordPrf,dev.imei);
            Log.i("INFO","URL created");
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                responseListPrefix = wS.getResponseListEvents(s);
                if (responseListPrefix == 1){

                    VehProfile =  wS.getVehProfile(s);
                    // The new-control dialog reads this value; until this reply arrives it is
                    // still 0.
                    idMovil=  VehProfile.getIdMovil();
                }else{
                    Log.i("INFO", "login incorrecte");
                    Log.i("INFO", "responseLogin:" + responseListPrefix);
                    int message = wS.getErrorMessage(responseListPrefix);
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(RemoteTableActivity.this);// create the build
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    Dialog dialog = builder.create();    // show alert
                    dialog.show();
                }
            }

            // Failures are ignored without any message, so idMovil keeps its previous value.
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });

    }
}
