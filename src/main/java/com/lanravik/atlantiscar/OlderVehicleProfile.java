/*
 * Collects a vehicle's brand, model, displacement, odometer, year, country and postal code for the
 * user's current device, and sends them to the web service as a vehicle profile change. onCreate
 * starts three asynchronous GET requests. The device list fills dev and comM, the prefix list
 * fills the country spinner, and the make list fills the brand spinner; choosing a brand then
 * requests that brand's models. Spinner listeners and response handlers share activity fields such
 * as idMarca, idModel, StateApn, dev and comM. When Next passes dialogCorrectField, CreaJson
 * builds the JSON and invokeWSChange PUTs it. On success a command goes out through Missatgeria,
 * the local database and preferences are updated, and the next screen opens.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields because the asynchronous response handlers and spinner listeners
 * run after onCreate returns, and they read what earlier callbacks stored.
 */
public class OlderVehicleProfile extends AppCompatActivity {
    /**
     * Set only when the ListDevices response succeeds. CreaJson and the change response read its
     * imei, msisdn and deviceTypeId, so pressing Next needs that response to have arrived first.
     */
    Device dev;
    SharedPreferences sharedpreferences;
    private EditText edtDeviceName,  edtCilindrada, edtKms, edtAny, edtCodigoPostal;
    private EditText edtDeviceNamePlaceHolder;
    private Spinner    spinnerCountry,spinnerKilometros,spinnerMarques, spinnerModel;
    /**
     * Entries are a display name, a bar, then an ISO code, sorted by display name. Positions match
     * the country spinner, so the country listener splits the entry at the chosen position.
     */
    List<String> values;
    /**
     * Holds only the display names, in the same order as values; this is the list the country
     * spinner actually shows.
     */
    List<String> valuesDef;

    /**
     * Starts empty, so the inicializaSpinner call in onCreate builds an empty country list. The
     * ListPrefix response replaces it and rebuilds the spinner.
     */
    List<Prefix> listPrefix = new ArrayList<>();
    private Button btnNext;
    private Button btn_info_Odometer;
    private EditText edtcodiPostal;
    String imeiPlaceHolder = null;
    String imei;
    private EditText edtany;
    String cas = "";
    String telefon = "";
    String prefix = "";
    String operador = "";

    String apnName = "";
    String usernameOp = "";
    String passwordOp = "";
    private String userPrf;
    int versionPrf;
    private String passwordPrf;
    private SharedPreferences.Editor editor;
    /**
     * Ids of the selected brand and model, written by the spinner listeners and sent as IdMarca
     * and IdModel. They stay 0 until a selection callback runs.
     */
    int idMarca = 0;
    int idModel=0;
    int idPrefix=0;
    private EditText edtcilindrada;
    /**
     * Last odometer value in kilometres computed by TornaKilometres; an empty field leaves the
     * previous value here and returns it.
     */
    int kilometros=0;
    /**
     * Communication options read from the local database for dev.comType when the device list
     * arrives, later passed to Missatgeria after a successful change.
     */
    CommMethod comM;

    WebService wS = new WebService();

    int responseListMarques = 0;
    List<Marca> listMarques;
    int responseListModels = 0;
    List<Model> listModel;
    int responseChange = 0;
    int responseLogin = 0;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    String ApnName = "";
    /**
     * ISO code of the selected country, sent as CodiPais. It is written by inicializaSpinner and
     * by the country listener.
     */
    String StateApn = "";

    String UsernameApn = "";
    String PasswordApn = "";

    int isCustom=0;
    String PaisExtra="";

    VehicleProfile VehProfile;
    int idApn = 0;
    int responseListPrefix = 0;
    int responseWS=0;
    /**
     * Display name parsed from the same entry as StateApn; the two are always split together.
     */
    String count="";
    /**
     * False until the country listener has run once, so its first callback does not overwrite the
     * StateApn chosen by inicializaSpinner.
     */
    boolean PVez = false;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_older_vehicle_profile);
        edtDeviceNamePlaceHolder = (EditText) findViewById(R.id.edtDevice);
        edtCilindrada = (EditText) findViewById(R.id.edtCilindrada);
        edtKms = (EditText) findViewById(R.id.edtKms);
        edtAny = (EditText) findViewById(R.id.edtAny);
        edtCodigoPostal = (EditText) findViewById(R.id.edtCodigoPostal);
        getIntent().getExtras();

        spinnerMarques = (Spinner) findViewById(R.id.spinerMarca);
        spinnerModel = (Spinner) findViewById(R.id.spinnerModel);
        spinnerKilometros = (Spinner) findViewById(R.id.spinnerKilometros);
        btnNext = (Button) findViewById(R.id.btnNext1);
        sharedpreferences = getSharedPreferences("MyPreferencesCar",Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        // The same stored user and password go both into the device list request and into the
        // change JSON.
        userPrf = sharedpreferences.getString("user",null);
        passwordPrf = sharedpreferences.getString("password",null);
        imei = sharedpreferences.getString("currentDevice_imei",null);
        String[] data = {userPrf,passwordPrf };
        String operation = "ListDevices";
        // All three requests start here, but their responses may arrive in any order because each
        // handler runs asynchronously.
        invokeWSDev(operation,data);
        operation = "ListPrefix";
        invokeWSPrefix(operation);
        // Must run before the country listener below is attached, because it is what assigns
        // spinnerCountry. With listPrefix still empty it builds an empty country list and sets up
        // the unit spinner.
        inicializaSpinner();
        operation = "ListMakesByVehType";
        invokeWS(operation);
        btnNext.setVisibility(View.VISIBLE);

        // Each brand selection reads the id from listMarques at the same position as the adapter
        // built in printListView(1). It then requests that brand's models with vehicle type 2, the
        // same type invokeWS uses for the makes.
        spinnerMarques.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View vies, int position, long id) {

                idMarca = listMarques.get(position).getidMake();
                String marca = "" + idMarca;
                String operation = "ListModelsByMakeAndVehType";
                invokeWS2(operation,marca,"2");

            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View vies, int position, long id) {

                // Indexes listModel at the adapter position built in printListView(2), so the list
                // and the adapter must stay in step.
                idModel  = listModel.get(position).getidModel();
            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        // dialogCorrectField returns 0 only when every field passes and shows its own error dialog
        // otherwise, so a failed check just ends the click.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogCorrectField(v) == 0) {

                    CreaJson();

                }
            }
        });

        btn_info_Odometer = (Button) findViewById(R.id.btn_info_Odometer);
        btn_info_Odometer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the two-argument showAlert, so pressing OK on this information dialog also
                // opens MainActivity.
                showAlert(R.string.information, R.string.OdomInfo);

            }
        });

        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View vies, int position, long id) {

                // The first call comes from the initial selection, not from the user
                if (PVez) {
                    // values and the spinner share positions, so the entry at position splits into
                    // the display name and the ISO code.
                    StringTokenizer st = new StringTokenizer(values.get(position), "|");
                    count = st.nextToken();
                    StateApn = st.nextToken();
                }

                PVez = true;
            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }


        });
    }

                /**
                 * Runs only after validation, so the displacement and year fields hold numbers
                 * within the checked ranges and parseInt succeeds. It puts the credentials and
                 * dev.imei at the top level and nests the vehicle fields under vehicleNew. IdMovil
                 * is always 0, and Kms is in kilometres whichever unit was chosen. A JSONException
                 * only logs its stack trace, and nothing is sent.
                 */
                public void CreaJson (){
                    try {

                        // This local copy of the selected country's ISO code, not the field with
                        // the same name, is what goes into CodiPais.
                        String PaisExtra = StateApn;
                        JSONObject Change = new JSONObject();
                        Change.put("user", userPrf);
                        Change.put("password", passwordPrf);
                        Change.put("imei", dev.imei);


                        JSONObject ExtraData = new JSONObject();
                        ExtraData.put("IdMovil",0);
                        ExtraData.put("IdMarca", idMarca);
                        ExtraData.put("IdModel", idModel);

                          ExtraData.put("Cilindrada", Integer.parseInt(edtCilindrada.getText().toString()));
                        // TornaKilometres converts from miles when the second unit is selected;
                        // for example, 100 miles is sent as 160.
                        ExtraData.put("Kms", TornaKilometres());

                        ExtraData.put("AnyVehiculo",Integer.parseInt(edtAny.getText().toString()));
                        ExtraData.put("CodiPais", PaisExtra);
                        ExtraData.put("Cp", edtCodigoPostal.getText().toString());

                        Change.put("vehicleNew", ExtraData);
                      String  operation = "ChangeVehicleProfile";
                        invokeWSChange(operation, Change);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                /**
                 * Sends the JSON as a PUT with content type application/json. String.matches takes
                 * a regular expression, but this operation name has no special characters, so it
                 * acts as an exact comparison. For any other name the URL stays null.
                 */
                public void invokeWSChange(String operation, JSONObject json) {
                    StringEntity se = null;
                    try {
                        // The body is encoded as UTF-8. If building the entity throws, se stays
                        // null and only the stack trace is logged.
                        se = new StringEntity(json.toString(), "UTF-8");

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    String urlClientPut = null;

                    if (operation.matches("ChangeVehicleProfile")) {
                        Log.i("INFO", "SI ES ChangeVehicleProfile");
                        urlClientPut = wS.createChangeVehicleProfileURL(operation);
                    }

                    AsyncHttpClient client = new AsyncHttpClient();

                    client.put(this, urlClientPut, se, "application/json", new TextHttpResponseHandler() {


                        public void onSuccess(int i, Header[] headers, String s) {
                            GlobalVars applicationContext = (GlobalVars) getApplicationContext();
                             Log.i("INFO", "onSuccess");
                            // The reply is read with the login-response parser. 1 means success,
                            // and any other value is mapped to a message resource below.
                            responseChange = wS.getResponseLogin(s);

                            if (responseChange == 1) {
                                // Sends the command from ATLProtocol.getLowRegisterCommand, built
                                // from the device type and the odometer in kilometres, to
                                // dev.msisdn using comM. A return of 2 shows the no-connection
                                // alert, and none of the local updates run.
                                if (Missatgeria.Missatge(comM,ATLProtocol.getLowRegisterCommand(dev.deviceTypeId, TornaKilometres()), 8,dev.msisdn, OlderVehicleProfile.this, userPrf, passwordPrf,dev.imei, "","", true,8,sharedpreferences) == 2) {
                                    showAlert(R.string.Error, R.string.NoconexionSet);

                                } else {
                                    // The local record is updated only after the command step
                                    // succeeds: UpdateOlder is called with 0 and "Older".
                                    UsersSQLiteHelper usdbh = new UsersSQLiteHelper(OlderVehicleProfile.this, "DBUsers", null, 1);
                                    SQLiteDatabase db = usdbh.getWritableDatabase();
                                    usdbh.UpdateOlder(db, 0,"Older");
                                    // apply writes the preference change asynchronously, so the
                                    // next screen may start before it reaches disk.
                                    editor.remove("version");
                                    editor.apply();
                                    // The next screen depends on the stored versionNew float.
                                    // Every branch opens either LegalNoticeLoginActivity or
                                    // MapsShowActivity with calling-activity set to 1.
                                    if(sharedpreferences.contains("versionNew")){

                                        float versionNew=sharedpreferences.getFloat("versionNew",0);
                                        try {
                                            if(versionNew<Float.parseFloat("2.6.1")){
                                                Intent intentLogin = new Intent(OlderVehicleProfile.this, LegalNoticeLoginActivity.class);
                                                startActivity(intentLogin);

                                            }else {
                                                Intent intentLogin = new Intent(OlderVehicleProfile.this, MapsShowActivity.class);
                                                intentLogin.putExtra("calling-activity", 1);

                                                startActivity(intentLogin);
                                            }
                                        }catch(Exception e){
                                            if(versionNew== 0.0){
                                                Intent intentLogin = new Intent(OlderVehicleProfile.this,LegalNoticeLoginActivity.class);
                                                startActivity(intentLogin);
                                            }else{
                                                Intent intentLogin = new Intent(OlderVehicleProfile.this,MapsShowActivity.class);
                                                intentLogin.putExtra("calling-activity", 1);
                                                startActivity(intentLogin);
                                            }
                                        }



                                    }else{
                                        // With the key missing, getFloat falls back to its 0.0f
                                        // default. Both branches here set GlobalVars.Shared to 2,
                                        // which the branch above does not.
                                        if (sharedpreferences.getFloat("versionNew",0.0f) == 0.0) {

                                            Intent intentLogin = new Intent(OlderVehicleProfile.this, LegalNoticeLoginActivity.class);
                                            startActivity(intentLogin);
                                            GlobalVars.Shared = 2;
                                        } else {

                                            Intent intentLogin = new Intent(OlderVehicleProfile.this, MapsShowActivity.class);
                                            intentLogin.putExtra("calling-activity", 1);
                                            startActivity(intentLogin);
                                            GlobalVars.Shared = 2;
                                        }
                                    }

                                }

                            } else {
                                Log.i("INFO", "responseChange:" + responseChange);
                                // A non-1 code becomes a message in a dialog whose OK only closes
                                // it, leaving the user on this screen with the fields intact.
                                int message = wS.getErrorMessage(responseChange);

                                AlertDialog.Builder builder = new AlertDialog.Builder(OlderVehicleProfile.this);
                                builder.setTitle(R.string.Error);

                                builder.setMessage(message);
                                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                Dialog dialog = builder.create();

                                dialog.show();

                            }
                        }

                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {


                            // Network failure uses the non-cancelable alert, whose OK leads to
                            // MainActivity.
                            showAlert(R.string.Error,R.string.Noconexion);
                        }
                    });
                }

                /**
                 * Cancelable variant. With goBack true, both OK and cancelling the dialog open
                 * SettingsActivity; with goBack false, the dialog just closes.
                 */
                public void showAlert(int title, int message, final boolean goBack) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (goBack) {
                                Intent intentMainActivity = new Intent(OlderVehicleProfile.this, SettingsActivity.class);
                                startActivity(intentMainActivity);
                                dialog.cancel();
                            }
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (goBack) {
                                Intent intentMainActivity = new Intent(OlderVehicleProfile.this, SettingsActivity.class);
                                startActivity(intentMainActivity);
                                dialog.cancel();
                            }
                        }
                    });
                    Dialog dialog = builder.create();

                    dialog.show();

                }

                /**
                 * Builds the country list from listPrefix and preselects the default locale's
                 * country, leaving its ISO code in StateApn and its name in count. For example, ES
                 * and FR in an English locale give "France|FR" then "Spain|ES". It also rebuilds
                 * the unit spinner. It is called from onCreate with an empty list and again after
                 * ListPrefix succeeds.
                 */
                public void inicializaSpinner() {
                    spinnerCountry = (Spinner) findViewById(R.id.spinnerCountry);

                    values = new ArrayList<String>();
                    valuesDef = new ArrayList<String>();
                    for (int j = 0; j < listPrefix.size(); j++) {
                            Locale loc = new Locale("", listPrefix.get(j).getiso2());

                                values.add(loc.getDisplayCountry() + "|" + listPrefix.get(j).getiso2());


                    }
                    // Sorting the joined strings orders them by display name, and each code stays
                    // attached to its name.
                    Collections.sort(values, String.CASE_INSENSITIVE_ORDER);

                    for (int j=0;j<listPrefix.size();j++) {

                        // Strips the codes so the spinner shows only names, in the sorted order
                        // that values keeps.
                        StringTokenizer st = new StringTokenizer(values.get(j), "|");
                        count = st.nextToken();
                        StateApn = st.nextToken();

                        valuesDef.add(count);
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, valuesDef);

                    // Drop down layout style - list view with radio button
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerCountry.setAdapter(dataAdapter);
                    // Country code of the default locale, for example US, compared with each
                    // entry's ISO code.
                    String CountryLocal = Locale.getDefault().getCountry();
                    for( int i = 0; i < listPrefix.size(); i++) {
                        StringTokenizer st = new StringTokenizer(values.get(i), "|");
                        count = st.nextToken();
                        StateApn = st.nextToken();

                        if(StateApn.equals(CountryLocal)) {
                            spinnerCountry.setSelection(i);
                            // Setting i to the size ends the loop at the first match, leaving
                            // StateApn on the matching code.
                            i = listPrefix.size();
                        }
                    }
                    // Without a match the spinner shows the first entry, so StateApn takes its code.
                    if (!StateApn.equals(CountryLocal) && values.size() > 0) {
                        StringTokenizer st = new StringTokenizer(values.get(0), "|");
                        count = st.nextToken();
                        StateApn = st.nextToken();
                    }
                    // Position 0 is kilometres and position 1 is miles; TornaKilometres and
                    // dialogCorrectField both rely on this order.
                    spinnerKilometros = (Spinner) findViewById(R.id.spinnerKilometros);

                    List<String> values2 = new ArrayList<String>();

                            values2.add(getString(R.string.kms));

                            values2.add(getString(R.string.Miles));


                        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values2);

                        // Drop down layout style - list view with radio button
                        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerKilometros.setAdapter(dataAdapter2);


                }
                /**
                 * Returns the odometer in kilometres from edtKms and the unit spinner, and also
                 * stores it in kilometros. An empty field returns the previous kilometros, which
                 * is 0 before any conversion.
                 */
                public int TornaKilometres(){
                    if(spinnerKilometros.getSelectedItemPosition()==0){
                        if (edtKms.getText().toString().trim().length() == 0) {

                        } else {
                            // Drops every non-digit before parsing, so "12,345" becomes 12345.
                            kilometros = Integer.parseInt(edtKms.getText().toString().replaceAll("[\\D]", ""));

                        }


                    }else{
                        if (edtKms.getText().toString().trim().length() == 0) {

                        } else {
                            // Miles to kilometres
                            double k = Integer.parseInt(edtKms.getText().toString());
                            // Converts at 1.6093 km per mile and truncates with the int cast; for
                            // example, 100 miles gives 160.93, which becomes 160.
                            k = k * 1.6093;
                            kilometros = (int) k;

                        }
                    }
                    return kilometros;
                }

                /**
                 * Requests the makes for vehicle type 2. On code 1 it stores them in listMarques
                 * and fills the brand spinner through printListView(1); other codes show a
                 * closable error dialog.
                 */
                public void invokeWS(String operation) {
                    String urlClientGet = null;
                    String appType="2";

                    Log.i("INFO", "dins invokeWS");

                    if (operation.matches("ListMakesByVehType")) {

                        Log.i("INFO", "SI ES ListMakesByVehType");
                        urlClientGet = wS.createListMarcaURL(operation,appType);
                        Log.i("INFO", urlClientGet);
                    }

                    AsyncHttpClient client = new AsyncHttpClient();

                    client.get( urlClientGet , new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            Log.i("INFO", "onSuccess");
                            responseListMarques = wS.getResponseListEvents(s);
                            if (responseListMarques == 1) {//Correcte
                                // listMarques must stay in adapter order, because the brand
                                // listener indexes it by spinner position.
                                listMarques = wS.getListMarca(s);
                                printListView(1);
                            } else {
                                Log.i("INFO", "MarcaIncorrect");
                                Log.i("INFO", "responseMarques:" + responseListMarques);
                                int message = wS.getErrorMessage(responseListMarques);
                                AlertDialog.Builder builder = new AlertDialog.Builder(OlderVehicleProfile.this);
                                builder.setTitle(R.string.Error);

                                builder.setMessage(message);
                                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                                Dialog dialog = builder.create();

                                dialog.show();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            showAlert(R.string.Error,R.string.NoconexionIn);
                        }
                    });
                }

                /**
                 * Requests the models of makeId. Each successful response replaces listModel and
                 * the model adapter, so the model spinner shows the most recently received list.
                 */
                public void invokeWS2(String operation, String makeId, String appType) {
                    String urlClientGet = null;

                    Log.i("INFO", "dins invokeWS");

                    if (operation.matches("ListModelsByMakeAndVehType")) {
                        Log.i("INFO", "SI ES ListModelsByMakeAndVehType");
                        urlClientGet = wS.createListModelsURL(operation,makeId,appType);
                        Log.i("INFO", urlClientGet);

                    }

                    AsyncHttpClient client = new AsyncHttpClient();

                    client.get( urlClientGet , new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            Log.i("INFO", "onSuccess");
                            responseListModels = wS.getResponseListEvents(s);

                            if (responseListModels == 1) {
                                listModel = wS.getListModel(s);
                                printListView(2);
                            }else {
                                Log.i("INFO", "ListModelsIncorrect");
                                Log.i("INFO", "responseModels:" + responseListModels);
                                int message = wS.getErrorMessage(responseListModels);
                                AlertDialog.Builder builder = new AlertDialog.Builder(OlderVehicleProfile.this);
                                builder.setTitle(R.string.Error);

                                builder.setMessage(message);
                                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                Dialog dialog = builder.create();
                                dialog.show();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            showAlert(R.string.Error,R.string.NoconexionIn);
                        }
                    });
                }

                /**
                 * Loads the country entries; on code 1 it replaces listPrefix and rebuilds the
                 * spinners.
                 */
                public void invokeWSPrefix(String operation) {
                    String urlClientGet = null;

                    Log.i("INFO", "dins invokeWS");

                    if (operation.matches("ListPrefix")) {

                        Log.i("INFO", "SI ES ListPrefix");
                        urlClientGet = wS.createListPrefixURL(operation);
                        Log.i("INFO", urlClientGet);
                    }

                    AsyncHttpClient client = new AsyncHttpClient();

                    client.get( urlClientGet , new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            Log.i("INFO", "onSuccess");
                            responseListPrefix = wS.getResponseListEvents(s);
                            if (responseListPrefix == 1) {//Correcte
                                // Calling inicializaSpinner again rebuilds both spinners and
                                // reselects the locale's country from the new list.
                                listPrefix = wS.getListPrefix(s);
                                inicializaSpinner();

                            } else {
                                Log.i("INFO", "login incorrecte");
                                Log.i("INFO", "responseLogin:" + responseListPrefix);
                                int message = wS.getErrorMessage(responseListPrefix);
                                AlertDialog.Builder builder = new AlertDialog.Builder(OlderVehicleProfile.this);
                                builder.setTitle(R.string.Error);

                                builder.setMessage(message);
                                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                                Dialog dialog = builder.create();

                                dialog.show();


                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            showAlert(R.string.Error,R.string.NoconexionIn);
                        }
                    });
                }

                /**
                 * Non-cancelable, so OK is the only way out, and it opens MainActivity. It is used
                 * for connection failures, device-list errors and the odometer information.
                 */
                public void showAlert(int title, int message) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intentLogin = new Intent(OlderVehicleProfile.this, MainActivity.class);

                            startActivity(intentLogin);
                            dialog.cancel();
                        }
                    });
                    Dialog dialog = builder.create();

                    dialog.show();

                }

                /**
                 * Fills the brand spinner for 1 and the model spinner for 2, with names in list
                 * order; any other value does nothing.
                 */
                public void printListView(int cas) {


                    switch(cas) {

                        case 1:
                            Log.i("INFO", "printListView");
                            List<String> values = new ArrayList<String>();
                            int ii = listMarques.size() - 1;

                            for (int j = 0; j < listMarques.size(); j++) {
                                values.add(listMarques.get(j).getmakeName());

                            }
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);

                            // Drop down layout style - list view with radio button
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // Setting a non-empty adapter selects its first item, so the brand
                            // listener runs and requests models for the first brand.
                            spinnerMarques.setAdapter(dataAdapter);

                            break;

                        case 2:
                            Log.i("INFO", "printListView");
                            List<String> values2 = new ArrayList<String>();

                            for (int j = 0; j < listModel.size(); j++) {
                                values2.add(listModel.get(j).getmodelName());

                            }
                            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values2);

                            // Drop down layout style - list view with radio button
                            dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerModel.setAdapter(dataAdapter2);

                            break;

                    }
                }

                /**
                 * Checks the fields in a fixed order and reports only the first failure. The
                 * displacement must be present and at most 10000. The odometer must be present and
                 * at most 4294967 for kilometres or 690000 for miles. The year must be present and
                 * between 1900 and the current year, and only then is the postal code checked.
                 * Returns 1 and shows a dialog when a check fails, or 0 otherwise.
                 */
                public int dialogCorrectField(View v){
                    String p1="";
                    String p2="";
                    String p3="";
                    Calendar anyactual = Calendar.getInstance();
                    int anyInt=anyactual.get(Calendar.YEAR);
                    int dialog=0;
                    if (edtCilindrada.getText().toString().trim().length() == 0) {
                        p1 = getString(R.string.fieldCannotBeEmpty1);
                        p2 = getString(R.string.Displacement);
                        p3 = getString(R.string.fieldCannotBeEmpty2);
                        dialog = 1;
                    } else if (Integer.parseInt(edtCilindrada.getText().toString()
                    ) > 10000)                {
                        p1 = getString(R.string.fieldCannotBeEmpty1);
                        p2 = getString(R.string.Displacement);
                        p3 = getString(R.string.DisplacemntRange);
                        dialog = 1;
                    } else if (edtKms.getText().toString().trim().length() == 0)                {
                        p1 = getString(R.string.fieldCannotBeEmpty1);
                        p2 = getString(R.string.Odometer);
                        p3 = getString(R.string.fieldCannotBeEmpty2);
                        dialog = 1;
                    } else if (Long.parseLong(edtKms.getText().toString()) > 4294967 && spinnerKilometros.getSelectedItemPosition()==0){
                        p1 = getString(R.string.fieldCannotBeEmpty1);
                        p2 = getString(R.string.Odometer);
                        p3 = getString(R.string.OdomKRange);
                        dialog = 1;
                    }else if (Long.parseLong(edtKms.getText().toString()) > 690000 && spinnerKilometros.getSelectedItemPosition()==1)                {
                        p1 = getString(R.string.fieldCannotBeEmpty1);
                        p2 = getString(R.string.Odometer);
                        p3 = getString(R.string.OdomMRange);
                        dialog = 1;
                    } else if (edtAny.getText().toString().trim().length() == 0 )                {
                        p1 = getString(R.string.fieldCannotBeEmpty1);
                        p2 = getString(R.string.YearVehicle);
                        p3 = getString(R.string.fieldCannotBeEmpty2);
                        dialog = 1;
                    }else if (Long.parseLong(edtAny.getText().toString()
                    ) >= 1900 && Long.parseLong(edtAny.getText().toString()
                    ) <= anyInt)                {
                        // A year in range is the only path to the postal code check; for example,
                        // 1899 or next year reports the date-range message instead.
                        if (edtCodigoPostal.getText().toString().trim().length() == 0)                    {
                            p1 = getString(R.string.fieldCannotBeEmpty1);
                            p2 = getString(R.string.CP);
                            p3 = getString(R.string.fieldCannotBeEmpty2);
                            dialog = 1;
                        }
                    } else                {
                        p1 = getString(R.string.fieldCannotBeEmpty1);
                        p2 = getString(R.string.YearVehicle);
                        p3 = getString(R.string.RangeDate);
                        dialog = 1;
                    }
                    if(dialog==1){
                        // Joins the three parts with spaces: the shared prefix, the field name and
                        // the reason.
                        String result = p1 + " "+p2+ " " +p3;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.Error);

                    builder.setMessage(result);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    Dialog dialog2 = builder.create();

                    dialog2.show();
                    }

                    return dialog;
                }
    /**
     * Expects args[0] as the user and args[1] as the password, and requests the device list. On
     * code 1 it keeps the device parsed by wS.getDevice and looks up its communication options
     * locally.
     */
    public void invokeWSDev(String operation, String... args) {
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS" + args[0]);
        if (operation.matches("ListDevices")) {

            urlClientGet = wS.createListDevicesURL(args[0], args[1],operation);
            Log.i("INFO", "url built for " + operation);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                Log.i("INFO", "onSuccess");
                responseWS = wS.getResponseListDevices(s);

                if (responseWS == 1) {//Correcte

                    UsersSQLiteHelper usdbh = new UsersSQLiteHelper(OlderVehicleProfile.this, "DBUsers", null, 1);
                    SQLiteDatabase db = usdbh.getWritableDatabase();

                    dev = wS.getDevice(s);
                    Log.i("INFO", "deviceName:" + dev.deviceName + " deviceTypeId:" + dev.deviceTypeId + " imei:" + dev.imei + " lastPosAltitude:" + dev.lastPosAltitude + " lastPosGpsFix:" + dev.lastPosGpsFix + " lastPosGpsTime:" + dev.lastPosGpsTime + " lastPosHeading:" + dev.lastPosHeading + " lastPosLatitude:" + dev.lastPosLatitude + " lastPosLongitude:" + dev.lastPosLongitude + " lastPosSpeed:" + dev.lastPosSpeed + " msisdn:" + dev.msisdn);
                    // Looks up comM in the local table by dev.comType; invokeWSChange later passes
                    // it to Missatgeria.
                    comM = usdbh.ReturnCommMethodOpts(db, dev.comType);


                } else {
                    Log.i("INFO", "getListDevices incorrecte");
                    Log.i("INFO", "responseWS:" + responseWS);
                    int message = wS.getErrorMessage(responseWS);
                    // Any error code uses the non-cancelable alert, so the user is sent to
                    // MainActivity.
                    OlderVehicleProfile.this.showAlert(R.string.Error, message);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
                OlderVehicleProfile.this.showAlert(R.string.Error, R.string.error100);

            }
        });
    }
    /**
     * For request 111, a granted permission repeats the Next click, so validation and sending run
     * again. A denial or an empty result shows the permission error, whose OK leads to
     * MainActivity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 111: {


                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    btnNext.callOnClick();

                } else {
                    showAlert(R.string.Error, R.string.permisionSMS);
                }
                return;
            }

        }
    }
}
