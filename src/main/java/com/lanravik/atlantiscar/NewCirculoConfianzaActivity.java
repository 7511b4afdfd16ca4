/*
 * Shows a form of event switches for one contact's phone and sends the chosen events to a web
 * service as an HTTP PUT. onCreate loads the stored credentials, the device row from the local
 * SQLite helper and the contact from the intent extras. When the mode is "UpdateAvis", onCreate
 * also pre-checks the switches from the event codes it was given. The add button runs GetEvents,
 * which counts the checked switches and sizes the shared Eventos array, then GetIds, which fills
 * that array with codes. CreaJson then wraps Eventos with the credentials and phone into nested
 * JSON, and invokeWSChange sends it and returns to CirculoConfianzaActivity on a success code of
 * 1.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen instance edits the alert events of a single contact, so phone, name, cas and Eventos
 * describe that contact for the life of the activity.
 */
public class NewCirculoConfianzaActivity extends AppCompatActivity {

    private ImageView icon;
    private TextView txtDades;
    private String phone;
    private String name;
    private SharedPreferences sharedpreferences;
    private Button buttonAdd;
    /**
     * Mode string from the intent extras; the code acts on "newAvis" and "UpdateAvis", and
     * CreaJson treats any value other than "newAvis" as an update.
     */
    private String cas;
    private String imei;
    private String userPrf;
    private String passwordPrf;
    private Switch swiCrash;
    private Switch swiSabotage;
    private Switch swiBatteryLow;
    private Switch swiGPS;
    private Switch swiAlarm;
    private Switch swiInternal;
    private Switch swiSOS;
    private Switch swiOverspeed;
    private Switch swiMovNoA;
    private Switch swiRequest;
    private Switch swiInsideZ;
    private Switch swiOutsideZ;
    private Switch swiReco;
    private Switch swiEmergencyIn;
    private Switch swiEmergencyOut;
    private Switch swiSOSC;
    private Switch swiTimerA;
    private Switch swiAlertK;
    private Switch swiAlertaAt;
    private Switch swiJam;
    WebService wS = new WebService();
    private TextView txtSOS;
    private TextView txtExternalS;
    private TextView txtCrash;
    private TextView txtSIM;
    private int appType = 1;
    private int DevType;
    /**
     * Event codes the screen shares between its methods. onCreate fills it from the extras in
     * update mode, and GetEvents/GetIds replace it from the switches on each button press.
     * CreaJson and the HTTP callbacks then read it.
     */
    private int[] Eventos;
    List<AvisosClass> listAvisos;
    /**
     * Device row loaded from SQLite for the stored user; only its DeviceTypeId goes into the
     * request.
     */
    Device dev;
    /**
     * Result code parsed from the server reply; 1 means success, and any other value is turned
     * into an error message resource.
     */
    int responseChange;
    /**
     * Taken from the extras with Bundle.getInt, so it is 0 when the caller passes none, which
     * sends the user through the no-credits dialog after a successful save.
     */
    int credits;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_circulo_c);

        Bundle extras=getIntent().getExtras();
        // Credentials default to empty strings when the keys are absent, and they are sent as they
        // are in the request body.
        sharedpreferences = getSharedPreferences("MyPreferencesCar", MODE_PRIVATE);
        userPrf = sharedpreferences.getString("user","");
        passwordPrf = sharedpreferences.getString("password","");
        imei=GlobalVars.getImeiDB();

        UsersSQLiteHelper usdbh =
                new UsersSQLiteHelper(this, "DBUsers", null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();

        // The device must be read before usdbh.close() below, because the database handle comes
        // from that helper.
        dev= usdbh.ReturnDevice(db,userPrf);
        usdbh.close();

        //Obtenim les etiquetes
        txtSOS = (TextView) findViewById(R.id.txtSOS);
        txtExternalS = (TextView) findViewById(R.id.txtAlarm);
        txtCrash = (TextView) findViewById(R.id.txtCrash);
        // Each label preference may hold several values separated by "|"; only the first token is
        // shown. For example, "Panic|x" displays "Panic", and an empty or missing value falls back
        // to the string resource.
        String dInLabel = sharedpreferences.getString("currentDevice_DInLabelSOS","");
        if (dInLabel.length()>0)
        {
            StringTokenizer st = new StringTokenizer(dInLabel, "|");
            txtSOS.setText(st.nextToken());
        }
        else
            txtSOS.setText(getResources().getString(R.string.sos));
        dInLabel = sharedpreferences.getString("currentDevice_DInLabelCrash","");
        if (dInLabel.length()>0)
        {
            StringTokenizer st = new StringTokenizer(dInLabel, "|");
            txtCrash.setText(st.nextToken());
        }
        else
            txtCrash.setText(getResources().getString(R.string.crash));
        dInLabel = sharedpreferences.getString("currentDevice_DInLabel","");
        if (dInLabel.length()>0)
        {
            StringTokenizer st = new StringTokenizer(dInLabel, "|");
            txtExternalS.setText(st.nextToken());
        }
        else
            txtExternalS.setText(getResources().getString(R.string.alarm));

        txtDades = (TextView) findViewById(R.id.txtDADES);


        if (extras != null) {
            cas=extras.getString("cas");
            // "dades" is split on "/" as phone then name, so "600 123 456/Name" gives phone "600
            // 123 456" and name "Name"; any third token is ignored.
            String dades = extras.getString("dades");
            StringTokenizer st3 = new StringTokenizer(dades, "/");
            phone = st3.nextToken();
            name = st3.nextToken();
            credits=extras.getInt("credits");
            txtDades.setText(getResources().getString(R.string.contactName) + " " + name + "\n" +
                    getResources().getString(R.string.Tel) + " " + phone);

            switch(cas){
                case "newAvis":
                    break;
                case "UpdateAvis":
                    // Only the update mode pre-loads Eventos; in "newAvis" mode the array stays
                    // unset until the button builds it.
                    Eventos=extras.getIntArray("AvisosActius");
                    //Posar el switch amb els avisos seleccionats actius.
                    PrintEvents();
                    break;
            }
        }

        buttonAdd = (Button) findViewById(R.id.buttonAddE);

        buttonAdd.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // GetEvents must run before CreaJson because CreaJson serialises Eventos, which
                // GetEvents rebuilds from the switches as they are now. This discards the array
                // that came from the extras.
                GetEvents();
                CreaJson();
            }
        });
    }

    /**
     * First pass: counts checked switches so Eventos can be sized exactly. For example, with only
     * SOS and Jam checked, i ends at 2 and Eventos gets length 2.
     */
    public void GetEvents() {
        int i=0;
        swiSOS = (Switch) findViewById(R.id.swiSOS);
        if(swiSOS.isChecked()){
            i=i+1;
        }
        swiCrash = (Switch) findViewById(R.id.swiCrash);
        if(swiCrash.isChecked()){
            i=i+1;
        }
        swiAlarm = (Switch) findViewById(R.id.swiAlarm);
        if(swiAlarm.isChecked()){
            i=i+1;
        }
        swiSabotage = (Switch) findViewById(R.id.swiSabotage);
        if(swiSabotage.isChecked()){
            i=i+1;
        }
        swiInternal = (Switch) findViewById(R.id.swiInternal);
        if(swiInternal.isChecked()){
            i=i+1;
        }
        swiBatteryLow = (Switch) findViewById(R.id.swiBatteryLow);
        if(swiBatteryLow.isChecked()){
            i=i+1;
        }
        swiOverspeed = (Switch) findViewById(R.id.swiOverspeed);
        if(swiOverspeed.isChecked()){
            i=i+1;
        }
        swiMovNoA = (Switch) findViewById(R.id.swiMovNoA);
        if(swiMovNoA.isChecked()){
            i=i+1;
        }
        swiRequest = (Switch) findViewById(R.id.swiRequest);
        if(swiRequest.isChecked()){
            i=i+1;
        }
        swiInsideZ = (Switch) findViewById(R.id.swiInsideZ);
        if(swiInsideZ.isChecked()){
            i=i+1;
        }
        swiOutsideZ = (Switch) findViewById(R.id.swiOutsideZ);
        if(swiOutsideZ.isChecked()){
            i=i+1;
        }
        swiGPS = (Switch) findViewById(R.id.swiGPS);
        if(swiGPS.isChecked()){
            i=i+1;
        }
        swiReco = (Switch) findViewById(R.id.swiReco);
        if(swiReco.isChecked()){
            i=i+1;
        }
        swiEmergencyIn = (Switch) findViewById(R.id.swiEmergencyIn);
        if(swiEmergencyIn.isChecked()){
            i=i+1;
        }
        swiEmergencyOut = (Switch) findViewById(R.id.swiEmergencyOut);
        if(swiEmergencyOut.isChecked()){
            i=i+1;
        }
        swiSOSC = (Switch) findViewById(R.id.swiSOSC);
        if(swiSOSC.isChecked()){
            i=i+1;
        }
        swiTimerA= (Switch) findViewById(R.id.swiTimerA);
        if(swiTimerA.isChecked()){
            i=i+1;
        }
        swiAlertK = (Switch) findViewById(R.id.swiAlertK);
        if(swiAlertK.isChecked()){
            i=i+1;
        }
        swiAlertaAt = (Switch) findViewById(R.id.swiAlertaAt);
        if(swiAlertaAt.isChecked()){
            i=i+1;
        }
        swiJam = (Switch) findViewById(R.id.swiJam);
        if(swiJam.isChecked()){
            i=i+1;
        }
        // The array is allocated here and filled by GetIds, so both methods must test the same set
        // of switches. If a switch is added to only one of them, GetIds will either overrun the
        // array or leave trailing zeros.
        Eventos = new int[i];
        GetIds();
    }

    /**
     * Second pass: writes one code per checked switch in the fixed order SOS, Crash, Alarm, … Jam.
     * In the example above this yields [10001, 30026] whatever order the user toggled them in.
     */
    public void GetIds(){
        int i=0;
        swiSOS = (Switch) findViewById(R.id.swiSOS);
        if(swiSOS.isChecked()){
            Eventos[i]=10001;
            i=i+1;
        }
        swiCrash = (Switch) findViewById(R.id.swiCrash);
        if(swiCrash.isChecked()){
            Eventos[i]=10010;
            i=i+1;
        }
        swiAlarm = (Switch) findViewById(R.id.swiAlarm);
        if(swiAlarm.isChecked()){
            Eventos[i]=10012;
            i=i+1;
        }
        swiSabotage = (Switch) findViewById(R.id.swiSabotage);
        if(swiSabotage.isChecked()){
            Eventos[i]=10007;
            i=i+1;
        }
        swiInternal = (Switch) findViewById(R.id.swiInternal);
        if(swiInternal.isChecked()){
            Eventos[i]=30076;
            i=i+1;
        }
        swiBatteryLow = (Switch) findViewById(R.id.swiBatteryLow);
        if(swiBatteryLow.isChecked()){
            Eventos[i]=10009;
            i=i+1;
        }
        swiOverspeed = (Switch) findViewById(R.id.swiOverspeed);
        if(swiOverspeed.isChecked()){
            Eventos[i]=10026;
            i=i+1;
        }
        swiMovNoA = (Switch) findViewById(R.id.swiMovNoA);
        if(swiMovNoA.isChecked()){
            Eventos[i]=10095;
            i=i+1;
        }
        swiRequest = (Switch) findViewById(R.id.swiRequest);
        if(swiRequest.isChecked()){
            Eventos[i]=10148;
            i=i+1;
        }
        swiInsideZ = (Switch) findViewById(R.id.swiInsideZ);
        if(swiInsideZ.isChecked()){
            Eventos[i]=50001;
            i=i+1;
        }
        swiOutsideZ = (Switch) findViewById(R.id.swiOutsideZ);
        if(swiOutsideZ.isChecked()){
            Eventos[i]=51001;
            i=i+1;
        }
        swiGPS = (Switch) findViewById(R.id.swiGPS);
        if(swiGPS.isChecked()){
            Eventos[i]=10093;
            i=i+1;
        }
        swiReco = (Switch) findViewById(R.id.swiReco);
        if(swiReco.isChecked()){
            Eventos[i]=10069;
            i=i+1;
        }
        swiEmergencyIn = (Switch) findViewById(R.id.swiEmergencyIn);
        if(swiEmergencyIn.isChecked()){
            Eventos[i]=31631;
            i=i+1;
        }
        swiEmergencyOut = (Switch) findViewById(R.id.swiEmergencyOut);
        if(swiEmergencyOut.isChecked()){
            Eventos[i]=31630;
            i=i+1;
        }
        swiSOSC = (Switch) findViewById(R.id.swiSOSC);
        if(swiSOSC.isChecked()){
            Eventos[i]=30052;
            i=i+1;
        }
        swiTimerA= (Switch) findViewById(R.id.swiTimerA);
        if(swiTimerA.isChecked()){
            Eventos[i]=30084;
            i=i+1;
        }
        swiAlertK = (Switch) findViewById(R.id.swiAlertK);
        if(swiAlertK.isChecked()){
            Eventos[i]=30083;
            i=i+1;
        }
        swiAlertaAt = (Switch) findViewById(R.id.swiAlertaAt);
        if(swiAlertaAt.isChecked()){
            Eventos[i]=10149;
            i=i+1;
        }
        swiJam = (Switch) findViewById(R.id.swiJam);
        if(swiJam.isChecked()){
            Eventos[i]=30026;
            i=i+1;
        }
    }

    /**
     * Inverse of GetIds: each known code checks its matching switch, and unknown codes are
     * skipped. It only turns switches on, so any code not in the list leaves that switch at its
     * layout default.
     */
    public void PrintEvents(){
        for(int i = 0; i<Eventos.length; i++){
            switch (Eventos[i]){
                case 10001:
                    swiSOS = (Switch) findViewById(R.id.swiSOS);
                    swiSOS.setChecked(true);
                    break;
                case 10010:
                    swiCrash = (Switch) findViewById(R.id.swiCrash);
                    swiCrash.setChecked(true);
                    break;
                case 10012:
                    swiAlarm = (Switch) findViewById(R.id.swiAlarm);
                    swiAlarm.setChecked(true);
                    break;
                case 10007:
                    swiSabotage = (Switch) findViewById(R.id.swiSabotage);
                    swiSabotage.setChecked(true);
                    break;
                case 30076:
                    swiInternal = (Switch) findViewById(R.id.swiInternal);
                    swiInternal.setChecked(true);
                    break;
                case 10009:
                    swiBatteryLow = (Switch) findViewById(R.id.swiBatteryLow);
                    swiBatteryLow.setChecked(true);
                    break;
                case 10026:
                    swiOverspeed = (Switch) findViewById(R.id.swiOverspeed);
                    swiOverspeed.setChecked(true);
                    break;
                case 10095:
                    swiMovNoA = (Switch) findViewById(R.id.swiMovNoA);
                    swiMovNoA.setChecked(true);
                    break;
                case 10148:
                    swiRequest = (Switch) findViewById(R.id.swiRequest);
                    swiRequest.setChecked(true);
                    break;
                case 50001:
                    swiInsideZ = (Switch) findViewById(R.id.swiInsideZ);
                    swiInsideZ.setChecked(true);
                    break;
                case 51001:
                    swiOutsideZ = (Switch) findViewById(R.id.swiOutsideZ);
                    swiOutsideZ.setChecked(true);
                    break;
                case 10093:
                    swiGPS = (Switch) findViewById(R.id.swiGPS);
                    swiGPS.setChecked(true);
                    break;
                case 10069:
                    swiReco = (Switch) findViewById(R.id.swiReco);
                    swiReco.setChecked(true);
                    break;
                case 31631:
                    swiEmergencyIn = (Switch) findViewById(R.id.swiEmergencyIn);
                    swiEmergencyIn.setChecked(true);
                    break;
                case 31630:
                    swiEmergencyOut = (Switch) findViewById(R.id.swiEmergencyOut);
                    swiEmergencyOut.setChecked(true);
                    break;
                case 30052:
                    swiSOSC = (Switch) findViewById(R.id.swiSOSC);
                    swiSOSC.setChecked(true);
                    break;
                case 30084:
                    swiTimerA= (Switch) findViewById(R.id.swiTimerA);
                    swiTimerA.setChecked(true);
                    break;
                case 30083:
                    swiAlertK = (Switch) findViewById(R.id.swiAlertK);
                    swiAlertK.setChecked(true);
                    break;
                case 10149:
                    swiAlertaAt = (Switch) findViewById(R.id.swiAlertaAt);
                    swiAlertaAt.setChecked(true);
                    break;
                case 30026:
                    swiJam = (Switch) findViewById(R.id.swiJam);
                    swiJam.setChecked(true);
                    break;

            }

        }

    }
    public void CreaJson(){
        try {
            // Outer object carries the login fields, and "avisos" nests
            // {"AvisosMovil":[{DeviceTypeId, Events:[{"Event":code},…], Phone}]}. Only one contact
            // entry is ever placed at index 0.
            JSONObject Aviso = new JSONObject();
            Aviso.put("user",userPrf);
            Aviso.put("password",passwordPrf);
            Aviso.put("imei",imei);
            // The service is sent the literal "2" here, independent of the appType field.
            Aviso.put("appType","2");
            JSONObject Aviso1 = new JSONObject();
            Aviso1.put("DeviceTypeId",dev.getDeviceTypeId());
            JSONArray EventosA = new JSONArray();
            for(int i = 0; i<Eventos.length; i++){
                JSONObject Event = new JSONObject();
                Event.put("Event", Eventos[i]);
                // Uses put(index, value) with i from 0 upward, so the JSON array keeps the same
                // order as Eventos.
                EventosA.put(i,Event);
            }
            Aviso1.put("Events",(EventosA));

            // Brackets and hyphens are first turned into spaces and then every space is removed.
            // For example, "(34) 600-123" becomes "34600123". The cleaned value is also written
            // back into the phone field.
            phone=phone.replace("("," ");
            phone=phone.replace(")", " ");
            phone=phone.replace("-", " ");
            Aviso1.put("Phone",phone.replace(" ",""));
            JSONObject avisos = new JSONObject();
            JSONArray avisosFinal = new JSONArray();
            avisosFinal.put(0,Aviso1);
            avisos.put("AvisosMovil",avisosFinal);
            Aviso.put("avisos",avisos);
            //Aquí es mostra un missatge i entra en cas afirmatiu
            if(Eventos.length==0){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                if(cas.equals("newAvis")){


                    builder.setTitle(R.string.alertDialog);
                    builder.setMessage(R.string.avisoNoalerta);

                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });

                    // create alert dialog
                    AlertDialog alertDialog = builder.create();

                    // show it
                    alertDialog.show();

                }
                else {

                    builder.setTitle(R.string.alertDialog);
                    builder.setMessage(R.string.EliminaContacte);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            String operation="UpdateAvisosMovil";
                            // Sends the JSON built above with no events; the success handler then
                            // goes straight back to the list because Eventos.length is 0.
                            invokeWSChange(operation,Aviso);
                        }
                    });
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });


                    // create alert dialog
                    AlertDialog alertDialog = builder.create();
                    // show it
                    alertDialog.show();
                }

            }
            else {

                // With at least one event chosen, the request goes out with no confirmation.
                String operation="UpdateAvisosMovil";
                invokeWSChange(operation,Aviso);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Serialises the JSON as a UTF-8 body and PUTs it with content type application/json; the URL
     * is built by the WebService helper from the operation name.
     */
    public void invokeWSChange (String operation, JSONObject json){
        StringEntity se = null;
        try {
            se = new StringEntity(json.toString(),"UTF-8");
        } catch (Exception e){
            e.printStackTrace();
        }

        String urlClientPut = null;
        // String.matches takes a regular expression, but this literal has no special characters,
        // so it acts as an exact comparison with the operation name.
        if (operation.matches("UpdateAvisosMovil")) {
            Log.i("INFO", "SI ES UpdateAvisosMovil");
            urlClientPut = wS.createChangeVehicleProfileURL(operation);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        // The handler is created on the UI thread, so its callbacks run on that thread and can
        // build dialogs and start activities directly.
        client.put(this, urlClientPut, se, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(final int statusCode, Header[] headers, String response) {
                Log.i("INFO", "onSuccess");
                // getResponseLogin reduces the reply text to an int code, and only 1 is treated as
                // success.
                responseChange = wS.getResponseLogin(response);
                //1 --> everything is ok
                if (responseChange == 1){
                    // Eventos is read when the reply arrives, so a button press while a request is
                    // in flight changes which branch is taken here.
                    if(Eventos.length == 0){
                        Intent intentAvisos = new Intent(NewCirculoConfianzaActivity.this, CirculoConfianzaActivity.class);
                        startActivity(intentAvisos);
                    }

                    //Si no te credits
                    else if(credits == 0){

                        AlertDialog.Builder builder = new AlertDialog.Builder(NewCirculoConfianzaActivity.this);
                        builder.setTitle(R.string.information);
                        builder.setMessage(R.string.InfoCreditsAl);
                        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent intentAvisos = new Intent(NewCirculoConfianzaActivity.this, CirculoConfianzaActivity.class);
                                startActivity(intentAvisos);
                            }
                        });

                        // create alert dialog
                        AlertDialog alertDialog = builder.create();

                        // show it
                        alertDialog.show();
                    }
                    else {
                        Intent intentAvisos = new Intent(NewCirculoConfianzaActivity.this, CirculoConfianzaActivity.class);
                        startActivity(intentAvisos);
                    }

                }
                else { //different than 1 --> something went wrong
                    Log.i("INFO", "responseLogin:" + responseChange);
                    // getErrorMessage maps the non-1 code to a string resource id, which is passed
                    // straight to setMessage.
                    int message = wS.getErrorMessage(responseChange);
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewCirculoConfianzaActivity.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                Log.i("INFO", "onFailure:" + statusCode);
                // Every failure, whether an HTTP error status or a transport error, shows the same
                // no-connection message and leaves the user on this screen so they can retry.
                AlertDialog.Builder builder = new AlertDialog.Builder(NewCirculoConfianzaActivity.this);
                builder.setTitle(R.string.Error);
                builder.setMessage(R.string.Noconexion);
                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_vehicle_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // launch the selected action

        switch(id){
            case R.id.action_map:
                Intent intentLogin = new Intent(this, MapsShowActivity.class);
                startActivity(intentLogin);
                break;
            case R.id.action_device:
                Intent intent_device = new Intent(this, DeviceTableActivity.class);
                startActivity(intent_device);
                break;
            case R.id.action_events:
                // Devices whose comType is 2 or 3 open the historical view; all other types open
                // the events table. Both receive the extra "events" set to true.
                if (GlobalVars.getdev().getcomType() == 2 || GlobalVars.getdev().getcomType() == 3 ) {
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
                Intent intent_settings = new Intent(this, SettingsActivity.class);
                startActivity(intent_settings);
                break;
        }

        // Returns true for every item, including ids not handled above, so the selection is always
        // reported as consumed.
        return true;
    }
}
