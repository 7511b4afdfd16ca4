/*
 * Loads a tracked device's vehicle profile from a web service, lets the user edit make, model,
 * displacement, odometer, year, country and postal code, and saves it back. The work runs as a
 * chain of asynchronous requests. GetVehicleProfile comes first, then ListProfileOptions fills the
 * spinners; when the server answers 317, ValidateDeviceByImei runs first and ListProfileOptions
 * then loads without a profile. Spinner callbacks keep idMarca, idModel, the country code in
 * StateApn and the odometer unit in sync, and flags skip each spinner's first callback. Saving
 * validates the fields, sends the profile as JSON by PUT and, on success, may send a register
 * command to the device through Missatgeria. The odometer is stored in preferences in kilometres,
 * under the user name plus currentDevice_odom.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeVehicleProfile extends AppCompatActivity {

    //region global variables
    WebService wS = new WebService();
    /**
     * Status codes parsed from each list response; the handlers treat 1 as success and anything
     * else as an error code for wS.getErrorMessage.
     */
    int responseListPrefix = 0;
    int responseListMarques = 0;
    int responseListModels = 0;
    /**
     * Filled from the ListProfileOptions response; listMarques and listModel stay null until that
     * response succeeds, so the spinner listeners rely on it having arrived.
     */
    List<Prefix> listPrefix = new ArrayList<Prefix>();
    List<Marca> listMarques;
    List<Model> listModel;
    /**
     * Ids sent as IdModel and IdMarca; 0 means nothing chosen, and dialogCorrectField refuses to
     * save while either is 0.
     */
    int idModel = 0;
    int idMarca = 0;
    /**
     * Vehicle id sent as IdMovil, taken from the loaded profile or from the ValidateDeviceByImei
     * response.
     */
    int idMov;
    String imei;
    String Country;
    /**
     * Last odometer value in kilometres computed by TornaKilometres; it keeps its previous value
     * when the odometer field is empty.
     */
    int kilometros = 0;
    int metric = 0;

    /**
     * Null until GetVehicleProfile succeeds, and stays null on the 317 path, which is why most
     * readers check it first.
     */
    VehicleProfile VehProfile;


    private EditText edtAny;
    private EditText edtCodigoPostal;
    private EditText edtKms;
    private EditText edtCilindrada;
    private Button btnNext;
    private EditText edtDeviceNamePlaceHolder;
    private Spinner spinnerMarques;
    private Spinner spinnerModel;
    private Spinner spinnerCountry;
    private Spinner spinnerKilometros;

    private SMSsender sms = new SMSsender();
    /**
     * count holds the country display name and StateApn its two-letter code; StateApn is what
     * CreaJson sends as CodiPais.
     */
    String count="";
    String iso2="";
    String iso2Old = "";
    String StateApn="";

    /**
     * PVez, primV and primVM are set after the first selection callback of the country, make and
     * unit spinners, so that callback can be skipped.
     */
    boolean PVez = false;
    /**
     * Set to 1 once a profile has loaded and left at 2 otherwise; invokeWSChange reads it to pick
     * the register command call.
     */
    int cas = 2;
    boolean primV = false;
    boolean primVM = false;
    /**
     * Odometer text as shown right after LlenarCampos, in the unit shown then; TornaKilometres and
     * invokeWSChange compare the current text with it.
     */
    private String quilometresIni;
    private Device dev;
    /**
     * Communication options looked up from the local database for the device's comType and passed
     * to Missatgeria.
     */
    CommMethod comM;

    //endregion

    private SharedPreferences sharedpreferences;
    /**
     * Credentials from preferences that go into every request; missing keys give empty strings,
     * which are used as they are.
     */
    private String userPrf;
    private String passwordPrf;
    /**
     * Status parsed from the ChangeVehicleProfile response with getResponseLogin.
     */
    int responseChange;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_vehicle_profile);
        //region find views

        spinnerMarques = (Spinner) findViewById(R.id.spinerMarca);

        spinnerModel = (Spinner) findViewById(R.id.spinnerModel);
        spinnerKilometros = (Spinner) findViewById(R.id.spinnerKilometros);
        edtCilindrada = (EditText) findViewById(R.id.edtCilindrada);
        edtKms = (EditText) findViewById(R.id.edtKms);
        edtAny = (EditText) findViewById(R.id.edtAny);
        btnNext = (Button) findViewById(R.id.btnNext1);
        edtCodigoPostal = (EditText) findViewById(R.id.edtCodigoPostal);
        //endregion

        //region invokeers
        sharedpreferences = getSharedPreferences("MyPreferencesCar", MODE_PRIVATE);
        userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");
        imei = sharedpreferences.getString("currentDevice_imei", "");
        //endregion
        dev = GlobalVars.getdev();
        // dev.comType is read here, so GlobalVars.getdev() must already hold a device. The helper
        // is closed right after the lookup, so comM is the only thing kept from the database.
        UsersSQLiteHelper usdbh = new UsersSQLiteHelper(this, "DBUsers", null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        comM = usdbh.ReturnCommMethodOpts(db, dev.comType);
        usdbh.close();
        spinnerCountry = (Spinner) findViewById(R.id.spinnerCountry);
        //**************sino hay conexion a internet se pone en false al boton guardar*********************
        String operation = "GetVehicleProfile";
        // Starts the request chain; every spinner and text field is filled only when those
        // asynchronous responses arrive.
        invokeWSVehProfile(operation);
        btnNext.setVisibility(View.VISIBLE);

        //endregion

        //region oncliklisteners

        //region spinnerKilometros
        spinnerKilometros.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View vies, int position, long id) {
                // The first callback follows the adapter being set and is skipped, so the value
                // LlenarCampos wrote is not converted a second time. Later switches convert the
                // shown number and truncate it; 100 miles becomes 160.93, shown as 160 km, and 160
                // km becomes 99.41, shown as 99 miles. The text must parse as an int, or parseInt
                // throws.
                if(primVM==true) {
                    if (spinnerKilometros.getSelectedItemPosition() == 0) {
                        if (edtKms.getText().toString().trim().length() != 0) {
                            double k = Integer.parseInt(edtKms.getText().toString()) * 1.6093;
                            edtKms.setText("" + (int) k);
                        }
                    } else {
                        if (edtKms.getText().toString().trim().length() != 0) {
                            double k = Integer.parseInt(edtKms.getText().toString()) * 0.621371;
                            edtKms.setText("" + (int) k);
                        }
                    }
                }
                primVM = true;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        //endregion

        //region spinnerMarques
        spinnerMarques.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View vies, int position, long id) {
                // The first callback comes from filling the spinner in code and is skipped when the
                // profile has a model. That way the make and model ids taken from the profile are
                // kept, and no model request is sent.
                if(primV==true || VehProfile == null || VehProfile.getIdModel() == 0) {
                    // Index listMarques.size() is the blank entry printListView adds when the
                    // profile has no make; choosing it clears both ids and empties the model
                    // spinner.
                    if (position == listMarques.size()) {
                        idMarca = 0;
                        idModel = 0;
                        spinnerModel.setAdapter(null);
                    } else {
                        // A real make resets idModel to 0 until the model spinner reports a
                        // selection from the newly requested list.
                        idMarca = listMarques.get(position).getidMake();
                        idModel = 0;
                        String marca = "" + idMarca;
                        String operation = "ListModelsByMakeAndVehType";
                        invokeWS2(operation, marca, "2");
                    }
                }
                primV = true;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        //endregion

        //region spinnerModel
        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View vies, int position, long id) {
                // The model adapter is built from listModel in the same order, so the position
                // indexes it directly; any fresh adapter makes this fire and sets idModel.
                idModel = listModel.get(position).getidModel();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        //endregion

        //region button
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialogCorrectField returns 0 only when every field passes, and shows the error
                // dialog itself otherwise.
                if (dialogCorrectField(v) == 0) {
                    CreaJson();
                }
            }
        });
        //endregion

        //region spiner country
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // The first callback is skipped because inicializaSpinner has already set count
                // and StateApn from the shown entry. values and the adapter's names share one
                // order, so the position indexes values.
                if (PVez) {
                    StringTokenizer st = new StringTokenizer(values.get(position), "|");
                    count = st.nextToken();
                    StateApn = st.nextToken();
                }
                PVez = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        //endregion

        //endregion



    }
    //region inicialitza spinner
    List<String> values;
    List<String> valuesDef;
    /**
     * Builds the country list from listPrefix and selects the profile's country when cas is 1, or
     * the device locale's country otherwise. It also fills the unit spinner with kilometres at
     * position 0 and miles at position 1, the positions the rest of the class tests.
     */
    public void inicializaSpinner(int cas){
        values = new ArrayList<String>();
        valuesDef = new ArrayList<String>();
        for(int j = 0; j < listPrefix.size(); j++){
            // A Locale with an empty language and the two-letter code as region gives the country
            // name in the device's language.
            Locale loc = new Locale("",listPrefix.get(j).getiso2());
            values.add(loc.getDisplayCountry()+"|"+listPrefix.get(j).getiso2());
        }
        // Sorting the "name|code" strings orders the list by display name; valuesDef below is
        // built from this sorted list, so both share indexes.
        Collections.sort(values, String.CASE_INSENSITIVE_ORDER);
        for(int j = 0; j < listPrefix.size(); j++){
            StringTokenizer st = new StringTokenizer(values.get(j),"|");
            count = st.nextToken();
            StateApn = st.nextToken();
            valuesDef.add(count);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, valuesDef);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountry.setAdapter(dataAdapter);

        String CountryLocal = Locale.getDefault().getCountry();
        // Setting i to the list size ends the loop at the first match. Each pass overwrites count
        // and StateApn; afterwards they are set from the entry the spinner shows, the matched one
        // or the first when nothing matches. The first country callback is skipped, so that code is
        // what gets sent unless the user picks another country.
        for(int i= 0; i<listPrefix.size();i++){
            StringTokenizer st = new StringTokenizer(values.get(i),"|");
            count = st.nextToken();
            StateApn = st.nextToken();
            if(cas == 1){
                if(StateApn.equals(VehProfile.CodiPais)){
                    spinnerCountry.setSelection(i);
                    i=  listPrefix.size();
                }
            }else {
                if (StateApn.equals(CountryLocal)) {
                    spinnerCountry.setSelection(i);
                    i = listPrefix.size();
                }
            }
        }
        // After the loop, count and StateApn hold the last token pair read, so they are re-read
        // from the selected entry; sel is -1 only when the list is empty, which leaves them
        // unchanged.
        int sel = spinnerCountry.getSelectedItemPosition();
        if (sel >= 0) {
            StringTokenizer st = new StringTokenizer(values.get(sel), "|");
            count = st.nextToken();
            StateApn = st.nextToken();
        }
        // The adapter is set here, before LlenarCampos runs, so its setSelection(1) for imperial
        // locales has an entry to select.
        spinnerKilometros = (Spinner) findViewById(R.id.spinnerKilometros);
        List<String> values2 = new ArrayList<String>();
        values2.add(getString(R.string.kms));
        values2.add(getString(R.string.Miles));
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, values2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerKilometros.setAdapter(dataAdapter2);


    }

    //endregion
    //endregion

    //region invokes AsyncHttpClient

    //region listPrefix
    public void invokeWSVehProfile(String operation) {
        // Only the GetVehicleProfile name builds a URL; any other name leaves urlClientGet null.
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");
        if (operation.matches("GetVehicleProfile")) {
            Log.i("INFO", "SI ES GetVehicleProfile");
            urlClientGet = wS.createVehProfileURL(operation, userPrf, passwordPrf, imei);
        }

        AsyncHttpClient client = new AsyncHttpClient();

        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                //descodificar json
                responseListPrefix = wS.getResponseListEvents(s);

                // 1 means a profile exists, and it is parsed before the options request so later
                // handlers can read it.
                if (responseListPrefix == 1) {
                    VehProfile = wS.getVehProfile(s);
                    idMov = VehProfile.getIdMovil();
                    String operation = "ListProfileOptions";
                    invokeWS(operation,1 );
                    // This only sets the field read by invokeWSChange; invokeWS got 1 as its own
                    // argument, so setting it after the call does not change that request.
                    cas = 1;
                } else {
                    // 317 leads to ValidateDeviceByImei, which loads the options with cas 2 and no
                    // profile, while an alert is shown at the same time.
                    if(responseListPrefix == 317){
                        String operation = "ValidateDeviceByImei";
                        invokeWSidMo(operation);
                        showAlert(R.string.alertDialog, R.string.NoVehicleP);
                    }else {
                        Log.i("INFO", "login incorrecte");
                        Log.i("INFO", "responseLogin:" + responseListPrefix);
                        int message = wS.getErrorMessage(responseListPrefix);

                        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeVehicleProfile.this);
                        builder.setTitle(R.string.Error);
                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.OK,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        Dialog dialog = builder.create();
                        dialog.show();
                     }
                }
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, String s, Throwable throwable) {
                // A connection failure disables saving for the rest of this activity's life, since
                // nothing in this class enables the button again.
                showAlert(R.string.Error, R.string.NoconexionIn);
                btnNext.setEnabled(false);
            }
        });
    }
    //endregion

    //region listProf
    public void invokeWS(String operation, int cas) {
        // Loads makes, models and country prefixes in one response. cas 1 fills the form from
        // VehProfile; cas 2 leaves it empty with the locale's country.
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");
        if (operation.matches("ListProfileOptions")) {
            Log.i("INFO", "SI ES ListProfileOptions");
            urlClientGet = wS.createListProfileOptionsURL(operation, GlobalVars.getappType());
            Log.i("INFO", urlClientGet);
        }

        AsyncHttpClient client = new AsyncHttpClient();

        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                //descodificar json
                responseListMarques = wS.getResponseListEvents(s);

                // The three lists are replaced together, so the spinners never mix data from two
                // responses.
                if (responseListMarques == 1) {
                    listPrefix = wS.getListPrefixOptions(s);
                    listMarques = wS.getListMarca(s);
                    listModel = wS.getListModel(s);
                    // inicializaSpinner must run before LlenarCampos, which selects the miles
                    // entry in the unit spinner that inicializaSpinner fills.
                    inicializaSpinner(cas);


                    // With cas 2 LlenarCampos does nothing, so the null VehProfile passed on that
                    // path is never read.
                    LlenarCampos(VehProfile, cas);
                    // there is no vehicle profile yet when coming from ValidateDeviceByImei
                    if (VehProfile != null) {
                        // The ids come from the profile because the make listener skips its first
                        // callback when the profile has a model, and would otherwise never set
                        // them.
                        idMarca = VehProfile.getIdMarca();
                        idModel = VehProfile.getIdModel();
                    }

                    try {
                        // The model spinner is filled from this response only when the profile
                        // already has a model; otherwise the make listener requests the models for
                        // the shown make.
                        printListView(1);
                        if (VehProfile != null && VehProfile.getIdModel() != 0) {
                            printListView(2);
                        }

                    } catch (Exception e) {
                        // Any failure while filling the spinners is rethrown unchecked, so it ends
                        // in the app's uncaught exception handling.
                        throw new RuntimeException(e);
                    }

                } else {
                    Log.i("INFO", "login incorrecte");
                    Log.i("INFO", "responseLogin:" + responseListMarques);
                    int message = wS.getErrorMessage(responseListMarques);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ChangeVehicleProfile.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    Dialog dialog = builder.create();
                    dialog.show();

                }
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, String s, Throwable throwable) {
                showAlert(R.string.Error, R.string.NoconexionIn);
                btnNext.setEnabled(false);
            }

        });
    }

    //endregion

    //region listProf
    public void invokeWSidMo(String operation) {
        // Asks the server for the vehicle id behind the device's IMEI; on success it loads the
        // options with cas 2.
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");
        if (operation.matches("ValidateDeviceByImei")) {
            Log.i("INFO", "SI ES ValidateDeviceByImei");
            // Uses dev.imei from GlobalVars, while other requests use the imei read from
            // preferences.
            urlClientGet = wS.createDeviceByimeiURL(operation, dev.imei, "");
            Log.i("INFO", urlClientGet);
        }

        AsyncHttpClient client = new AsyncHttpClient();

        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                //descodificar json
                responseListMarques = wS.getResponseListEvents(s);

                if (responseListMarques == 1) {
                    // Only the vehicle id is taken; VehProfile stays null, so the save sends the
                    // ids and fields the user entered.
                    idMov = wS.getIdMovil(s);
                    String operation = "ListProfileOptions";
                    invokeWS(operation, 2);

                } else {
                    Log.i("INFO", "login incorrecte");
                    Log.i("INFO", "responseLogin:" + responseListMarques);
                    int message = wS.getErrorMessage(responseListMarques);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ChangeVehicleProfile.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    Dialog dialog = builder.create();
                    dialog.show();

                }
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, String s, Throwable throwable) {
                showAlert(R.string.Error, R.string.NoconexionIn);
                btnNext.setEnabled(false);
            }

        });
    }

    //endregion

    //region list Model
    public void invokeWS2(String operation, String makeId, String appType) {
        // Requests the models of one make; appType goes into the URL as given, and the make
        // listener passes "2".
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");
        if (operation.matches("ListModelsByMakeAndVehType")) {
            Log.i("INFO", "SI ES ListModelsByMakeAndVehType");
            urlClientGet = wS.createListModelsURL(operation, makeId, appType);
            Log.i("INFO", urlClientGet);
        }

        AsyncHttpClient client = new AsyncHttpClient();

        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                //descodificar json
                responseListModels = wS.getResponseListEvents(s);
                if (responseListModels == 1) {
                    // Replaces listModel and rebuilds the model spinner; the new adapter makes the
                    // model listener set idModel from its first entry.
                    listModel = wS.getListModel(s);
                    printListView(2);
                } else {
                    Log.i("INFO", "login incorrecte");
                    Log.i("INFO", "responseLogin:" + responseListModels);
                    int message = wS.getErrorMessage(responseListModels);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ChangeVehicleProfile.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    Dialog dialog = builder.create();
                    dialog.show();
                }
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, String s, Throwable throwable) {
                // A failure here only shows an alert and, unlike the other requests, leaves the
                // save button enabled.
                showAlert(R.string.Error, R.string.NoconexionIn);
            }

        });


    }


    //endregion

    //region print list view
    public void printListView(int cas) {
        // Case 1 fills the make spinner and case 2 the model spinner, each selecting the profile's
        // entry when VehProfile is set; with no profile the spinner keeps its default position 0.
        switch (cas) {


            case 1: {
                Log.i("INFO", "printListView");

                // Spinner Drop down elements
                List<String> values = new ArrayList<String>();
                int i = listMarques.size() - 1;
                for (int j = 0; j < listMarques.size(); j++) {
                    values.add(listMarques.get(j).getmakeName());
                }
                // A blank entry goes after the real makes only when a loaded profile has no make,
                // so its index equals listMarques.size(); with 12 makes it is index 12.
                if (VehProfile != null)
                    if (VehProfile.getIdMarca() == 0) {
                        values.add(" ");
                    }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, values);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerMarques.setAdapter(dataAdapter);
                // For a profile with no make, every pass selects the blank entry; otherwise only
                // the pass whose id matches selects it, so a make missing from the list leaves
                // position 0.
                for (int j = 0; j < listMarques.size(); j++) {
                    if (VehProfile != null)
                        if (VehProfile.getIdMarca() == 0) {
                            spinnerMarques.setSelection(listMarques.size());
                        } else {
                            if (listMarques.get(j).getidMake() == VehProfile.getIdMarca())
                                spinnerMarques.setSelection(j);
                        }
                }
                break;
            }

            case 2: {
                Log.i("INFO", "printListView");

                // Spinner Drop down elements
                List<String> values = new ArrayList<String>();
                for (int j = 0; j < listModel.size(); j++) {
                    values.add(listModel.get(j).getmodelName());
                }


                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, values);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerModel.setAdapter(dataAdapter);
                // When no model id matches, the spinner stays at position 0 and the model listener
                // takes that model's id.
                if (VehProfile != null)
                    for (int j = 0; j < listModel.size(); j++) {
                        if (listModel.get(j).getidModel() == VehProfile.getIdModel())
                            spinnerModel.setSelection(j);
                    }
                break;
            }

        }
    }
    //endregion

    //endregion

    //region LlenarCampos
    public void LlenarCampos(VehicleProfile veh, int cas) {
        // Only cas 1, with a loaded profile, fills the fields; the odometer comes from
        // preferences, not from the profile.
        if (cas == 1) {
            edtCilindrada.setText("" + veh.getCilindrada());
            // The stored value is in kilometres; for imperial locales it is shown in miles and
            // truncated, so "10000" becomes 6213.71 and is shown as 6213, with miles selected.
            if (UnitLocale.getDefault() == UnitLocale.Imperial) {
                double odom2 = Double.parseDouble(sharedpreferences.getString(userPrf + "currentDevice_odom", "0")) * 0.621371;
                edtKms.setText("" + (int) odom2);
                spinnerKilometros.setSelection(1);
            } else
                edtKms.setText(sharedpreferences.getString(userPrf + "currentDevice_odom", "0"));
            edtAny.setText("" + veh.getAnyVehiculo());
            edtCodigoPostal.setText("" + veh.getCp());
            Country = veh.getCodiPais();
            // Taken after any conversion, so it matches the text in the unit shown at fill time.
            quilometresIni = edtKms.getText().toString();
        }


    }
    //endregion

    //region dialogCorrectField
    public int dialogCorrectField(View v) {

        //Variables i Inicialitzacions
        String message1 = "";
        String message2 = "";
        String message3 = "";
        // Upper bound for the vehicle year, so any year from 1900 up to the current year passes.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int dialogPrint = 0;

        //Mirem que camps es poden buidar i que no
        if (idMarca == 0 || idModel == 0) {
            message1 = getString(R.string.fieldCannotBeEmpty1);
            message2 = getString(R.string.Brand) + " " + getString(R.string.Model);
            message3 = getString(R.string.fieldCannotBeEmpty2);
            dialogPrint = 1;
        } else {
            if (edtCilindrada.getText().toString().trim().length() == 0) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.Displacement);
                message3 = getString(R.string.fieldCannotBeEmpty2);
                dialogPrint = 1;
            } else if (Long.parseLong(edtCilindrada.getText().toString()) > 10000) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.Displacement);
                message3 = getString(R.string.DisplacemntRange);
                dialogPrint = 1;
            } else if (edtKms.getText().toString().trim().length() == 0) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.Odometer);
                message3 = getString(R.string.fieldCannotBeEmpty2);
                dialogPrint = 1;
            } else if (Long.parseLong(edtKms.getText().toString()) > 4294967 && spinnerKilometros.getSelectedItemPosition() == 0) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.Odometer);
                message3 = getString(R.string.OdomKRange);
                dialogPrint = 1;
            } else if (Long.parseLong(edtKms.getText().toString()) > 690000 && spinnerKilometros.getSelectedItemPosition() == 1) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.Odometer);
                message3 = getString(R.string.OdomMRange);
                dialogPrint = 1;
            } else if (edtAny.getText().toString().trim().length() == 0) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.YearVehicle);
                message3 = getString(R.string.fieldCannotBeEmpty2);
                dialogPrint = 1;
            } else if ((Long.parseLong(edtAny.getText().toString()) < 1900) || (Long.parseLong(edtAny.getText().toString()) > year)) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.YearVehicle);
                message3 = getString(R.string.RangeDate);
                dialogPrint = 1;
            } else {
                if (edtCodigoPostal.getText().toString().trim().length() == 0) {
                    message1 = getString(R.string.fieldCannotBeEmpty1);
                    message2 = getString(R.string.CP);
                    message3 = getString(R.string.fieldCannotBeEmpty2);
                    dialogPrint = 1;
                }
            }
        }

        // The message is the two fixed texts with the field name between them; for the range
        // checks the second text is the range message.
        if (dialogPrint == 1) {
            String messageError = message1 + " " + message2 + " " + message3;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Error);
            builder.setMessage(messageError);
            builder.setPositiveButton(R.string.OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            Dialog dialog = builder.create();
            dialog.show();
        }
        // 1 means an error dialog was shown and nothing should be saved; 0 means every check
        // passed.
        return dialogPrint;

    }
    //endregion

    //region CreaJson
    public void CreaJson() {
        try {
            // StateApn is the two-letter code of the selected country, set by inicializaSpinner or
            // by the country listener.
            String PaisExtra = StateApn;
            // Top-level object with the credentials and device imei; the edited profile goes in
            // the nested vehicleNew object.
            JSONObject Change = new JSONObject();
            Change.put("user", userPrf);
            Change.put("password", passwordPrf);
            Change.put("imei", imei);

            JSONObject ExtraData = new JSONObject();
            ExtraData.put("IdMovil", idMov);
            ExtraData.put("IdMarca", idMarca);
            ExtraData.put("IdModel", idModel);
            // Validation has passed by now, so these parses get digit text within the checked
            // ranges.
            ExtraData.put("Cilindrada", Integer.parseInt(edtCilindrada.getText().toString()));

            // TornaKilometres converts to kilometres and also stores that value in preferences
            // while the JSON is being built.
            ExtraData.put("Kms", TornaKilometres());
            ExtraData.put("AnyVehiculo", Integer.parseInt(edtAny.getText().toString()));
            ExtraData.put("CodiPais", PaisExtra);
            ExtraData.put("Cp", edtCodigoPostal.getText().toString());

            Change.put("vehicleNew", ExtraData);

            String operation = "ChangeVehicleProfile";
            invokeWSChange(operation, Change);   //**************sino hay conexion a internet se pone en false al boton guardar*********************


        } catch (JSONException ex) {
            // Only JSONException is caught here; a NumberFormatException from the parses above
            // would leave this method.
            ex.printStackTrace();
        }

    }
    //endregion

    //region invokeWSRegister Device
    public void invokeWSChange(String operation, JSONObject json) {
        StringEntity se = null;
        try {
            // The JSON text is sent as UTF-8; if the entity cannot be built, se stays null and the
            // request goes ahead with it.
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
        // The body goes by PUT with the application/json content type; the activity is passed as
        // the client's context.
        client.put(this, urlClientPut, se, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                //descodificar json
                responseChange = wS.getResponseLogin(s);

                if (responseChange == 1) {
                    // When GlobalVars.getOPENAPP() is true, only a success alert is shown and no
                    // command is sent to the device.
                    if (GlobalVars.getOPENAPP())
                        showAlert(R.string.app_name, R.string.changeVProf);
                    else {
                        // The command carries the odometer in kilometres from TornaKilometres,
                        // which also writes it to preferences again. A Missatge result of 2 shows
                        // the NoconexionSet alert.
                        if (cas == 1) {
                            // quilometresIni is the odometer text shown when the form was filled,
                            // in the unit shown then, and it is compared with the text shown now.
                            // Only an exact text match picks the call with 15 as its third
                            // argument instead of 8.
                            if (quilometresIni.equals(edtKms.getText().toString())) {
                                if (Missatgeria.Missatge(comM, ATLProtocol.getLowRegisterCommand(dev.deviceTypeId, TornaKilometres()), 15, dev.msisdn,
                                        ChangeVehicleProfile.this, userPrf, passwordPrf, dev.imei, "", "", true, 8, sharedpreferences) == 2) {
                                    showAlert(R.string.Error, R.string.NoconexionSet);
                                }
                            } else {
                                if (Missatgeria.Missatge(comM, ATLProtocol.getLowRegisterCommand(dev.deviceTypeId, TornaKilometres()), 8, dev.msisdn,
                                        ChangeVehicleProfile.this, userPrf, passwordPrf, dev.imei, "", "", true, 8, sharedpreferences) == 2) {
                                    showAlert(R.string.Error, R.string.NoconexionSet);
                                }
                            }
                        } else {
                            // Without a loaded profile the call always uses 8 as its third
                            // argument.
                            if (Missatgeria.Missatge(comM, ATLProtocol.getLowRegisterCommand(dev.deviceTypeId, TornaKilometres()), 8, dev.msisdn,
                                    ChangeVehicleProfile.this, userPrf, passwordPrf, dev.imei, "", "", true, 8, sharedpreferences) == 2) {
                                showAlert(R.string.Error, R.string.NoconexionSet);
                            }
                        }
                    }
                } else {
                    Log.i("INFO", "responseLogin:" + responseChange);
                    int message = wS.getErrorMessage(responseChange);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ChangeVehicleProfile.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    Dialog dialog = builder.create();
                    dialog.show();
                }
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, String s, Throwable throwable) {
                // A failed save disables the button, the same as a failed load.
                showAlert(R.string.Error, R.string.Noconexion);
                btnNext.setEnabled(false);
            }
        });
    }
    //endregion

    //region TornaKilometres
    public int TornaKilometres(){
        // Position 0 means the text is kilometres. With kilometres, non-digits are stripped before
        // parsing, so "12,345" gives 12345.
        if(spinnerKilometros.getSelectedItemPosition() == 0) {
            if(edtKms.getText().toString().trim().length() != 0) {
                kilometros = Integer.parseInt(edtKms.getText().toString().replaceAll("[\\D]", ""));
            }
        }else {
            if(edtKms.getText().toString().trim().length() != 0) {
                // Text still equal to the value shown at fill time means the stored kilometre
                // value is reused, avoiding loss from converting twice. Example: 10000 km shown as
                // 6213 miles comes back as 10000, not 6213 × 1.6093 = 9998.
                if (edtKms.getText().toString().equals(quilometresIni)) {
                    kilometros = (int) Double.parseDouble(sharedpreferences.getString(userPrf + "currentDevice_odom", "0"));
                } else {
                    // Edited miles are converted and truncated; 100 miles gives 160.93, stored as
                    // 160.
                    double k = Integer.parseInt(edtKms.getText().toString()) * 1.6093;
                    kilometros = (int) k;
                }
            }
        }
        // The result is saved as the new stored odometer each time this runs, including when the
        // field was empty and the previous value is kept.
        savePreferences(userPrf+"currentDevice_odom", String.valueOf(kilometros));
        return kilometros;
    }
    //endregion

    //region save Preferences
    public void savePreferences(String field, String value) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(field, value);
        Log.i("INFO", field + ": " + value);
        // commit writes the value before returning, so later reads of the key in this class see
        // the new value.
        editor.commit();
    }
    //endregion

    //region show alert
    public void showAlert(int titleId, int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeVehicleProfile.this);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        // This alert can't be dismissed with back or outside taps; only OK closes it.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }
    //endregion

    //region show alert
    public void showAlert(int titleId, int msgId, final boolean goBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeVehicleProfile.this);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        // Unlike the two-argument version, this dialog can be cancelled. With goBack true, both OK
        // and cancelling start SettingsActivity; with goBack false, OK only closes the dialog.
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (goBack) {
                            Intent intentMainActivity = new Intent(ChangeVehicleProfile.this, SettingsActivity.class);
                            startActivity(intentMainActivity);
                            dialog.cancel();
                        }
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                if (goBack){
                    Intent intentMainActivity = new Intent(ChangeVehicleProfile.this, SettingsActivity.class);
                    startActivity(intentMainActivity);
                    dialog.cancel();
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }
    //endregion

    //region on Create options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_vehicle_profile, menu);
        return true;
    }
    //endregion

    //region onOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_map: {
                Intent intentLogin = new Intent(this, MapsShowActivity.class);
                startActivity(intentLogin);
                return true;
            }
            case R.id.action_device: {
                Intent intent_device = new Intent(this, DeviceTableActivity.class);
                startActivity(intent_device);
                return true;
            }
            case R.id.action_events: {
                // comType 2 or 3 opens HistoricalActivtiy, and any other type EventsTableActivity,
                // both with the events extra set to true.
                if (GlobalVars.getdev().getcomType() == 2 || GlobalVars.getdev().getcomType() == 3) {
                    Intent intent_events = new Intent(this, HistoricalActivtiy.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                    return true;

                } else {
                    Intent intent_events = new Intent(this, EventsTableActivity.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                    return true;
                }
            }
            case R.id.action_settings: {
                Intent intent_settings = new Intent(this, SettingsActivity.class);
                startActivity(intent_settings);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //endregion

    //region on Request Permissions Result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // For request code 111, a granted permission runs the save button's click again,
            // repeating validation and the whole save. A denial or an empty result shows the
            // permisionSMS alert.
            case 111: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted: retry the save
                    btnNext.callOnClick();


                } else {
                    showAlert(R.string.Error, R.string.permisionSMS);


                }
                return;
            }
        }

    }


    //endregion


}
