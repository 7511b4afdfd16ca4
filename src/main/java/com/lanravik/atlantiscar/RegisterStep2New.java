/*
 * Second registration screen that collects a vehicle's description and passes it on to
 * RegisterStep3New, together with whatever the earlier screens sent. onCreate reads the case code
 * "Cas" and that case's extras, starts asynchronous requests for the country prefix list and the
 * vehicle makes, and wires up the spinners and buttons. Each response fills a spinner, and
 * choosing a make requests that make's models. The selection listeners keep idMarca, idModel and
 * PaisExtra current. On Next, one of two validators checks the form: case "5" allows empty vehicle
 * fields and the other cases require them. When the validator returns 0, the case extras and the
 * vehicle data go on an Intent and the next screen starts.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class RegisterStep2New extends AppCompatActivity {

    /**
     * Makes from the last successful make response. Null until that response arrives, which the
     * make listener checks before use.
     */
    List<Marca> listMarques;
    /**
     * Models for the make chosen last, replaced by each model response. Its positions match the
     * model spinner's entries.
     */
    List<Model> listModel;
    /**
     * Starts empty rather than null, so inicializaSpinner can run from onCreate before the prefix
     * response arrives.
     */
    List<Prefix> listPrefix = new ArrayList<>();

    private EditText edtDeviceNamePlaceHolder;
    private EditText edtKms;
    private EditText edtAny;
    private EditText edtCilindrada;
    private EditText edtDeviceName;
    private EditText edtCodigoPostal;
    private EditText edtany;
    private EditText edtcilindrada;
    private EditText edtcodiPostal;
    private DatePicker dtpFrom;
    private Spinner spinnerCountry;

    /**
     * IMEI from the previous screen. Case "5" sets a single space here, since it receives no IMEI
     * extra.
     */
    String imeiPlaceHolder=null;
    /**
     * Device name, set from the edit field by the Next handler or by dialogCorrectField2.
     */
    String deviceNamePlaceHolder=null;
    /**
     * Case code from the "Cas" extra. It selects which extras onCreate reads and which the Next
     * handler forwards; "5" also switches validation and adds the blank make entry.
     */
    String caso ="";

    /**
     * Phone, prefix, operator and APN values read in cases "1", "3" and "4" and forwarded by the
     * Next handler.
     */
    String telefon ="";
    String prefix ="";
    String operador="";
    String apnName="";
    String usernameOp="";
    String passwordOp="";
    String codiPostal;
    /**
     * Ids of the chosen make and model. 0 means none is chosen, as after the blank make entry in
     * case "5" or before the first model response.
     */
    int idMarca = 0;
    int idModel = 0;
    int idPrefix = 0;
    /**
     * Last result of TornaKilometres. When the odometer field is empty it is returned unchanged.
     */
    int kilometros = 0;
    /**
     * Builds the request URLs and parses the responses for the make, model and prefix requests.
     */
    WebService wS = new WebService();

    private Spinner spinnerMarques;
    private Spinner spinnerModel;
    private Spinner spinnerKilometros;
    private Button btnNext;
    /**
     * Status codes from the last make, model and prefix responses. 1 means the list parsed; any
     * other value is mapped to an error message.
     */
    int responseListMarques = 0;
    int responseListModels = 0;

    /**
     * APN values of case "3", sent on under the same keys they arrived with. StateApn is also read
     * and forwarded in case "4".
     */
    String ApnName = "";
    String StateApn = "";
    String UsernameApn = "";
    String PasswordApn = "";
    int isCustom = 0;
    /**
     * Two-letter country code taken from a listPrefix entry's iso2 value, sent as "CodiPais". It
     * stays "" while the prefix list is empty.
     */
    String PaisExtra = "";
    int idApn = 0;
    int responseListPrefix = 0;
    private Button btn_ayuda_Dev_name;
    private Button btn_info_Odometer;

    /**
     * Display name from the last split entry. It is scratch space reused by every tokenizing loop.
     */
    String count = "";

    /**
     * values holds "DisplayName|ISO2" strings sorted by name. valuesDef holds just the names at
     * the same positions, and the country spinner shows valuesDef.
     */
    List<String> values;
    List<String> valuesDef;

    /**
     * Parsed vehicle data stored by dialogCorrectField2 for case "5". Empty inputs give 0, and
     * odometer is stored in kilometres.
     */
    int odometer;
    int cilindrada;
    int any;

    /**
     * Becomes true after the first country selection callback, which is skipped.
     */
    boolean PVez = false;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step2_new);


        edtDeviceNamePlaceHolder = (EditText) findViewById(R.id.edtDevice);
        edtCilindrada = (EditText) findViewById(R.id.edtCilindrada);
        edtKms = (EditText) findViewById(R.id.edtKms);
        edtAny = (EditText) findViewById(R.id.edtAny);
        edtCodigoPostal = (EditText) findViewById(R.id.edtCodigoPostal);

        // Null when the screen starts without extras. Then no case branch runs and only the makes
        // are requested.
        Bundle extras = getIntent().getExtras();


        spinnerMarques = (Spinner) findViewById(R.id.spinerMarca);
        spinnerModel = (Spinner) findViewById(R.id.spinnerModel);
        spinnerKilometros = (Spinner) findViewById(R.id.spinnerKilometros);
        btnNext = (Button) findViewById(R.id.btnNext1);
        String operation;

        if(extras != null) {
            caso = (extras.getString("Cas"));

            // Each case reads its own extras, starts the prefix request and fills the spinners at
            // once while the prefix list is still empty, so the unit spinner is ready. The prefix
            // response fills the countries later.
            switch (caso) {
                
                case "1":
                    imeiPlaceHolder = (extras.getString("IMEIPlaceHolder"));
                    Log.i("INFO", imeiPlaceHolder);
                    telefon = (extras.getString("Telefon"));
                    prefix = (extras.getString("Prefix"));
                    idPrefix = (extras.getInt("idPrefix"));
                    operation = "ListPrefix";
                    invokeWSPrefix(operation);
                    inicializaSpinner();
                    break;

                case "2":
                    imeiPlaceHolder = (extras.getString("IMEIPlaceHolder"));
                    operation = "ListPrefix";
                    invokeWSPrefix(operation);
                    inicializaSpinner();
                    break;

                case "3":
                    imeiPlaceHolder = (extras.getString("IMEIPlaceHolder"));
                    telefon = (extras.getString("Telefon"));
                    prefix = (extras.getString("Prefix"));
                    operador = (extras.getString("Operador"));
                    idPrefix = (extras.getInt("idPrefix"));
                    ApnName = (extras.getString("ApnName"));
                    StateApn = (extras.getString("StateApn"));
                    UsernameApn = (extras.getString("UsernameApn"));
                    PasswordApn = (extras.getString("PasswordApn"));
                    isCustom = (extras.getInt("isCustom"));
                    idApn = (extras.getInt("idApn"));

                    operation = "ListPrefix";
                    invokeWSPrefix(operation);
                    inicializaSpinner();
                    break;

                case "4":
                    imeiPlaceHolder = (extras.getString("IMEIPlaceHolder"));
                    telefon = (extras.getString("Telefon"));
                    prefix = (extras.getString("Prefix"));
                    // Case "4" reads the operator under "OperadorName" and the APN credentials
                    // under "Username" and "Password", unlike case "3".
                    operador = (extras.getString("OperadorName"));
                    apnName = (extras.getString("ApnName"));
                    usernameOp = (extras.getString("Username"));
                    passwordOp = (extras.getString("Password"));
                    idPrefix = (extras.getInt("idPrefix"));
                    StateApn = (extras.getString("StateApn"));
                    operation = "ListPrefix";
                    invokeWSPrefix(operation);
                    inicializaSpinner();
                    break;

                case "5":
                    imeiPlaceHolder = " ";
                    operation = "ListPrefix";
                    invokeWSPrefix(operation);
                    inicializaSpinner();
                    break;
            }
        }
        // Makes are requested whatever the case. The response fills spinnerMarques, and its first
        // selection then requests that make's models.
        String typeMar = "ListMakesByVehType";
        invokeWS(typeMar);

        btnNext.setVisibility(View.VISIBLE);


        // Make selection keeps idMarca in step with the spinner and starts the model request for
        // the chosen make.
        spinnerMarques.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first call comes from installing the adapter and applies the make shown
                // at first. Index listMarques.size() exists only in case
                // "5", where a blank entry follows the makes; choosing it clears the make, the
                // model and the model list.
                if (listMarques != null) {
                    if (i == listMarques.size()) {
                        idMarca = 0;
                        idModel = 0;
                        spinnerModel.setAdapter(null);

                    } else {
                        // Picking a real make resets idModel and empties the model spinner before
                        // the request. idModel stays 0 until the model response installs its
                        // adapter and the first model is reported as selected.
                        idMarca = listMarques.get(i).getidMake();
                        idModel = 0;
                        spinnerModel.setAdapter(null);
                        String IDMarca = idMarca + "";
                        String operation2 = "ListModelsByMakeAndVehType";
                        // The vehicle type from GlobalVars is passed as the typeMar argument of
                        // the model request.
                        invokeWS2(operation2, IDMarca, GlobalVars.getappType());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adadpterView) {

            }
        });

        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View vies, int position, long id) {
                // position indexes listModel because printListView(2) built the spinner's entries
                // from it in the same order.
                idModel = listModel.get(position).getidModel();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });

        // Next uses the validator that matches the case and starts RegisterStep3New only on a
        // result of 0. When a check fails, the error dialog shows and the screen stays.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Case "5" validates with dialogCorrectField2, which also stores the parsed values
                // sent below.
                if(caso.equals("5")){
                    Intent intentNext = new Intent(RegisterStep2New.this, RegisterStep3New.class);
                    int dialog = dialogCorrectField2(v);
                    String[] dadesNoDev;

                    if (dialog == 0){
                        // The array only orders the values. Each one is put under its own key just
                        // below.
                        dadesNoDev = new String[]{imeiPlaceHolder, deviceNamePlaceHolder, PaisExtra, "5"};
                        intentNext.putExtra("Cas", dadesNoDev[3]);
                        intentNext.putExtra("DeviceNamePlaceHolder", dadesNoDev[1]);
                        intentNext.putExtra("CodiPais", dadesNoDev[2]);
                        intentNext.putExtra("IMEIPlaceHolder", dadesNoDev[0]);
                        intentNext.putExtra("Cilindrada", cilindrada);
                        intentNext.putExtra("Kilometres", odometer);
                        intentNext.putExtra("VehicleAny", any);
                        intentNext.putExtra("CodigoPostal", codiPostal);
                        intentNext.putExtra("idMarca", idMarca);
                        intentNext.putExtra("idModel", idModel);
                        startActivity(intentNext);
                    }
                }else {
                    // The other cases require every vehicle field. After dialogCorrectField
                    // returns 0 the edit fields are non-empty, so they are parsed directly below
                    // rather than read from stored values.
                    int dialog = dialogCorrectField(v);
                    if (dialog == 0) {
                        deviceNamePlaceHolder = String.valueOf(edtDeviceNamePlaceHolder.getText());
                        Intent intentNext = new Intent(RegisterStep2New.this, RegisterStep3New.class);

                        // Each case replaces this array. Its first element is the IMEI, read after
                        // the switch.
                        String[] dadesDev = new String[0];

                        switch (caso) {
                            case "1":
                                // Case "1" adds phone, prefix, device name and country. The phone
                                // goes out as "MSISDNPlaceHolder".
                                dadesDev = new String[]{imeiPlaceHolder, telefon, prefix, deviceNamePlaceHolder, PaisExtra, "1"};
                                intentNext.putExtra("Cas", dadesDev[5]);
                                intentNext.putExtra("Prefix", dadesDev[2]);
                                intentNext.putExtra("MSISDNPlaceHolder", dadesDev[1]);
                                intentNext.putExtra("DeviceNamePlaceHolder", dadesDev[3]);
                                intentNext.putExtra("CodiPais", dadesDev[4]);
                                break;

                            case "2":
                                dadesDev = new String[]{imeiPlaceHolder, deviceNamePlaceHolder, PaisExtra, "2"};
                                intentNext.putExtra("Cas", dadesDev[3]);
                                intentNext.putExtra("DeviceNamePlaceHolder", dadesDev[1]);
                                intentNext.putExtra("CodiPais", dadesDev[2]);
                                break;

                            case "3":
                                // Case "3" also forwards its operator and the six APN values it
                                // received.
                                dadesDev = new String[]{imeiPlaceHolder, telefon, prefix, operador, deviceNamePlaceHolder, PaisExtra, "3"};
                                intentNext.putExtra("Cas", dadesDev[6]);
                                intentNext.putExtra("MSISDNPlaceHolder", dadesDev[1]);
                                intentNext.putExtra("Prefix", dadesDev[2]);
                                intentNext.putExtra("Operador", dadesDev[3]);
                                intentNext.putExtra("DeviceNamePlaceHolder", dadesDev[4]);
                                intentNext.putExtra("CodiPais", dadesDev[5]);
                                intentNext.putExtra("ApnName", ApnName);
                                intentNext.putExtra("StateApn", StateApn);
                                intentNext.putExtra("UsernameApn", UsernameApn);
                                intentNext.putExtra("PasswordApn", PasswordApn);
                                intentNext.putExtra("isCustom", isCustom);
                                intentNext.putExtra("idApn", idApn);
                                break;

                            case "4":
                                // Case "4" forwards the APN credentials under the keys it read
                                // them from. The operator, read as "OperadorName", goes out as
                                // "Operador".
                                dadesDev = new String[]{imeiPlaceHolder, telefon, prefix, deviceNamePlaceHolder, operador, apnName, usernameOp, passwordOp, PaisExtra, "4"};
                                intentNext.putExtra("Cas", dadesDev[9]);
                                intentNext.putExtra("MSISDNPlaceHolder", dadesDev[1]);
                                intentNext.putExtra("Prefix", dadesDev[2]);
                                intentNext.putExtra("DeviceNamePlaceHolder", dadesDev[3]);
                                intentNext.putExtra("Operador", dadesDev[4]);
                                intentNext.putExtra("ApnName", dadesDev[5]);
                                intentNext.putExtra("Username", dadesDev[6]);
                                intentNext.putExtra("Password", dadesDev[7]);
                                intentNext.putExtra("CodiPais", dadesDev[8]);
                                intentNext.putExtra("StateApn", StateApn);
                                break;
                        }
                        // Extras shared by cases "1" to "4": the IMEI, the vehicle data, and the
                        // chosen make and model.
                        intentNext.putExtra("IMEIPlaceHolder", dadesDev[0]);
                        intentNext.putExtra("Cilindrada", Integer.parseInt(edtCilindrada.getText().toString()));
                        // The odometer goes out in kilometres. TornaKilometres converts the value
                        // when miles is the chosen unit.
                        intentNext.putExtra("Kilometres", TornaKilometres());
                        intentNext.putExtra("VehicleAny", Integer.parseInt(edtAny.getText().toString()));
                        // The postal code is sent as typed, because dialogCorrectField has already
                        // required it to be non-empty.
                        intentNext.putExtra("CodigoPostal", edtCodigoPostal.getText().toString());
                        intentNext.putExtra("idMarca", idMarca);
                        intentNext.putExtra("idModel", idModel);

                        startActivity(intentNext);
                    }
                }
            }
        });


        // Each help button opens a non-cancelable information dialog with its matching text.
        btn_ayuda_Dev_name = (Button)findViewById(R.id.btn_info_Dev_name);
        btn_ayuda_Dev_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert(R.string.information,R.string.DevInfo);
            }
        });

        btn_info_Odometer = (Button)findViewById(R.id.btn_info_Odometer);
        btn_info_Odometer.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert(R.string.information, R.string.OdomInfo);
            }
        }));

        spinnerCountry = (Spinner)findViewById(R.id.spinnerCountry);
        // Country selection updates PaisExtra, the code sent as "CodiPais".
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View vies, int position, long id) {
                // The first callback is skipped, so PaisExtra keeps the value inicializaSpinner
                // chose. Every later pick stores the code of the picked entry.
                if (PVez) {
                    // values and the spinner's valuesDef share positions, so position picks the
                    // matching "Name|ISO2" entry. Its second token is the code.
                    StringTokenizer st = new StringTokenizer(values.get(position), "|");
                    count = st.nextToken();
                    PaisExtra = st.nextToken();
                }
                PVez=true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }



    /**
     * Rebuilds the country and distance-unit spinners from listPrefix. In every case it runs
     * from onCreate while the prefix request is still pending and listPrefix is empty,
     * then again from the prefix response.
     */
    public void inicializaSpinner(){
        spinnerCountry=(Spinner)findViewById(R.id.spinnerCountry);
        // Both lists are rebuilt on every call, so the call from the prefix response replaces the
        // empty content of the first call.
        values = new ArrayList<String>();
        valuesDef = new ArrayList<String>();
        for(int j=0;j<listPrefix.size();j++) {
            // A Locale with only a country gives that country's name in the device language; for
            // example, "ES" shows as "Spain" on an English device.
            Locale loc = new Locale("", listPrefix.get(j).getiso2());
            values.add(loc.getDisplayCountry()+"|"+listPrefix.get(j).getiso2());
        }
        // Sorting the combined strings orders countries by display name and keeps each code
        // attached to its name.
        Collections.sort(values, String.CASE_INSENSITIVE_ORDER);
        // Splits each sorted entry and keeps just the name for display. PaisExtra ends as the last
        // entry's code here, but the next loop sets it again.
        for(int i =0; i<listPrefix.size();i++){
            StringTokenizer st = new StringTokenizer(values.get(i), "|");
            count = st.nextToken();
            PaisExtra = st.nextToken();
            valuesDef.add(count);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, valuesDef);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountry.setAdapter(dataAdapter);

        // Country of the default locale, such as "ES", compared with each entry's code.
        String CountryLocal = Locale.getDefault().getCountry();

        // Preselects the device's locale country. Setting i past the end stops at the first match.
        // If nothing matches, PaisExtra takes the code of the first entry, which the spinner shows.
        for(int i =0; i<listPrefix.size();i++){
            StringTokenizer st = new StringTokenizer(values.get(i), "|");
            count = st.nextToken();
            PaisExtra = st.nextToken();
            if(PaisExtra.equals(CountryLocal)) {
                spinnerCountry.setSelection(i);
                i = listPrefix.size();
            }
        }
        if(!PaisExtra.equals(CountryLocal) && !values.isEmpty()){
            StringTokenizer st = new StringTokenizer(values.get(0), "|");
            count = st.nextToken();
            PaisExtra = st.nextToken();
        }
        // Unit spinner: position 0 is kilometres and position 1 is miles. TornaKilometres and both
        // validators test these positions.
        spinnerKilometros = (Spinner)findViewById(R.id.spinnerKilometros);
        List<String> values2 = new ArrayList<String>();
        values2.add(getString(R.string.kms));
        values2.add(getString(R.string.Miles));
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, values2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerKilometros.setAdapter(dataAdapter2);

    }

    /**
     * Returns the odometer in kilometres. With kilometres chosen, non-digits are dropped before
     * parsing, so "12.500" gives 12500. With miles, the value is multiplied by 1.6093 and
     * truncated, so 100 gives 160. An empty field returns the previous value.
     */
    public int TornaKilometres(){
        if(spinnerKilometros.getSelectedItemPosition()==0 && edtKms.getText().toString().trim().length() != 0){
            kilometros= Integer.parseInt(edtKms.getText().toString().replaceAll("[\\D]", ""));
        }else{
            if(edtKms.getText().toString().trim().length() != 0){
                double k= Integer.parseInt(edtKms.getText().toString()) * 1.6093;
                kilometros=(int) k;
            }
        }
        return kilometros;
    }


    //WEB SERVICE
    public void invokeWS(String operation) {
        // Requests the makes for the app's vehicle type; the URL is built for
        // "ListMakesByVehType", the operation onCreate passes. Status 1 stores listMarques and
        // printListView(1) fills the make spinner. Any other status shows the message
        // getErrorMessage maps it to, and a network failure shows the no-connection alert.
        AsyncHttpClient client = new AsyncHttpClient();

        String urlClientGet = null;
        Log.i("INFO","dins invokeWS");
        if(operation.matches("ListMakesByVehType")){
            Log.i("INFO","SI ES ListMakesByVehType");
            urlClientGet = wS.createListMarcaURL(operation, GlobalVars.getappType());
            Log.i("INFO",urlClientGet);
        }

        client.get(urlClientGet, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showAlert(R.string.Error,R.string.NoconexionIn);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.i("INFO","onSuccess");
                responseListMarques= wS.getResponseListEvents(response);
                if(responseListMarques ==1){

                    listMarques = wS.getListMarca(response);
                    printListView(1);
                }else{
                    Log.i("INFO","login incorrecte");
                    Log.i("INFO","responseLogin:"+ responseListMarques);
                    // The returned int is passed to setMessage(int), so it is a string resource
                    // id.
                    int message = wS.getErrorMessage(responseListMarques);
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterStep2New.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

    }


    /**
     * Requests the models of make IdMarca for vehicle type typeMar. Status 1 stores listModel and
     * fills the model spinner through printListView(2). Other statuses and network failures show
     * an error dialog, and the model spinner stays empty.
     */
    public void invokeWS2(String operation2, String IdMarca, String typeMar) {
        AsyncHttpClient client = new AsyncHttpClient();

        String urlClientGet2 = null;
        Log.i("INFO","dins invokeWS");
        if(operation2.matches("ListModelsByMakeAndVehType")){
            Log.i("INFO","SI ES ListModelsByMakeAndVehType");
            urlClientGet2 = wS.createListModelsURL(operation2, IdMarca, typeMar);
            Log.i("INFO",urlClientGet2);
        }

        client.get(urlClientGet2, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showAlert(R.string.Error,R.string.NoconexionIn);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.i("INFO","onSuccess");
                responseListModels =wS.getResponseListEvents(response);
                if(responseListModels ==1){
                    listModel=wS.getListModel(response);
                    printListView(2);

                }else{
                    Log.i("INFO","login incorrecte");
                    Log.i("INFO","responseLogin:"+ responseListModels);
                    int message = wS.getErrorMessage(responseListModels);
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterStep2New.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

    }


    /**
     * Requests the country prefix list. Status 1 replaces listPrefix and calls inicializaSpinner
     * again, which rebuilds the country spinner and preselects the locale country. On failure the
     * list stays empty, so the country spinner has no entries and PaisExtra stays "".
     */
    public void invokeWSPrefix(String operation) {
        AsyncHttpClient client = new AsyncHttpClient();

        String urlClientGet = null;
        Log.i("INFO","dins invokeWS");
        if(operation.matches("ListPrefix")){
            Log.i("INFO","SI ES ListPrefix");
            urlClientGet = wS.createListPrefixURL(operation);
            Log.i("INFO",urlClientGet);
        }

        client.get(urlClientGet, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showAlert(R.string.Error,R.string.NoconexionIn);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.i("INFO","onSuccess");
                responseListPrefix= wS.getResponseListEvents(response);
                if(responseListPrefix ==1){

                    listPrefix = wS.getListPrefix(response);
                    inicializaSpinner();
                }else{
                    Log.i("INFO","login incorrecte");
                    Log.i("INFO","responseLogin:"+ responseListPrefix);
                    int message = wS.getErrorMessage(responseListPrefix);
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterStep2New.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

    }

    /**
     * Fills a spinner from a response list: 1 for makes, 2 for models; any other value does
     * nothing. Installing an adapter makes the spinner report a selection, which drives the
     * listeners set in onCreate.
     */
    public void printListView(int cas){
        switch (cas) {
            case 1:
                Log.i("INFO","printListView");
                List<String> values = new ArrayList<String>();
                int i1;
                i1 = listMarques.size()-1;
                for (int j = 0; j < listMarques.size(); j++) {
                    values.add(listMarques.get(j).getmakeName());
                }

                // Case "5" appends a blank entry after the makes and selects it at index
                // listMarques.size(), so no make is chosen until the user picks one.
                if (caso.equals("5")) {
                    values.add(" ");
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, values);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerMarques.setAdapter(dataAdapter);

                if (caso.equals("5")) {
                    spinnerMarques.setSelection(listMarques.size());
                }
                break;

            case 2:
                List<String> values2 = new ArrayList<String>();
                Log.i("INFO","printListView");
                for(int j=0;j<listModel.size();j++) {
                    values2.add(listModel.get(j).getmodelName());
                }
                ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, values2);
                dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerModel.setAdapter(dataAdapter2);
                break;

            default:
                break;
        }
    }

    /**
     * Validates the case "5" form, where only the device name is required, and stores the parsed
     * values in deviceNamePlaceHolder, cilindrada, odometer, any and codiPostal. It returns 1
     * after showing an error dialog when a check fails, else 0. Once the name is present, every
     * later check runs and each failure overwrites the message, so the dialog names the last
     * failing field.
     */
    public int dialogCorrectField2(View v){
        int controlDialog = 0;
        String message1="";
        String message2="";
        String message3="";
        // Current calendar year. The vehicle year must lie between 1900 and this year, both
        // included.
        int year = Calendar.getInstance().get(Calendar.YEAR);

        if(edtDeviceNamePlaceHolder.getText().toString().trim().length() == 0){
            message1 = getString(R.string.fieldCannotBeEmpty1);
            message2 = getString(R.string.deviceName);
            message3 = getString(R.string.fieldCannotBeEmpty2);
            controlDialog = 1;
        }else{
            deviceNamePlaceHolder = edtDeviceNamePlaceHolder.getText().toString();
            if(edtCilindrada.getText().toString().trim().length() == 0){
                cilindrada=0;
            }else if(Integer.parseInt(edtCilindrada.getText().toString()) > 10000){
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.Displacement);
                message3 = getString(R.string.DisplacemntRange);
                controlDialog = 1;
            }else {
                cilindrada = Integer.parseInt(edtCilindrada.getText().toString());
            }

            if(edtKms.getText().toString().trim().length()==0){
                odometer=0;
            }else{
                // The limit depends on the unit: 4294967 for kilometres and 690000 for miles. A
                // miles value is converted at 1.6093, so 1000 miles is stored as 1609.
                if(Long.parseLong(edtKms.getText().toString())  > 4294967 && spinnerKilometros.getSelectedItemPosition()==0){
                    message1 = getString(R.string.fieldCannotBeEmpty1);
                    message2 = getString(R.string.Odometer);
                    message3 = getString(R.string.OdomKRange);
                    controlDialog = 1;
                }else if(Long.parseLong(edtKms.getText().toString()) > 690000 && spinnerKilometros.getSelectedItemPosition()==1){
                    message1 = getString(R.string.fieldCannotBeEmpty1);
                    message2 = getString(R.string.Odometer);
                    message3 = getString(R.string.OdomMRange);
                    controlDialog = 1;
                }else{
                    if(spinnerKilometros.getSelectedItemPosition()==0){
                        odometer=Integer.parseInt(edtKms.getText().toString().replaceAll("[\\D]", ""));
                    }else{
                        double k= Integer.parseInt(edtKms.getText().toString()) * 1.6093;
                        odometer=(int) k;
                    }
                }
            }
            if(edtAny.getText().toString().trim().length() == 0){
                any=0;
            }else {
                if (Long.parseLong(edtAny.getText().toString()) < 1900 || Long.parseLong(edtAny.getText().toString()) > year) {
                    message1 = getString(R.string.fieldCannotBeEmpty1);
                    message2 = getString(R.string.YearVehicle);
                    message3 = getString(R.string.RangeDate);
                    controlDialog = 1;
                } else {
                    any=Integer.parseInt(edtAny.getText().toString());
                }
            }
            if(edtCodigoPostal.getText().toString().trim().length()==0){
                codiPostal="0";     //valor per defecte quan el field s'envia buit
            }else{
                codiPostal=edtCodigoPostal.getText().toString();
            }
        }

        // Joins the three parts with spaces: the common prefix text, the field name, and the
        // empty-field or range text.
        if(controlDialog == 1){
            String messageError = message1+" "+message2+ " "+ message3;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Error);
            builder.setMessage(messageError);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        }

        return controlDialog;
    }


    /**
     * Validates the form for cases "1" to "4", where device name, displacement, odometer, year and
     * postal code are all required. The checks are nested, so the first failure sets the message
     * and skips the rest. It returns 1 after showing the error dialog, or 0 when every check
     * passes, and it stores nothing.
     */
    public int dialogCorrectField(View v) {
        int controlDialog = 0;
        String message1 = "";
        String message2 = "";
        String message3 = "";
        int year = Calendar.getInstance().get(Calendar.YEAR);
        if (edtDeviceNamePlaceHolder.getText().toString().trim().length() == 0) {
            message1 = getString(R.string.fieldCannotBeEmpty1);
            message2 = getString(R.string.deviceName);
            message3 = getString(R.string.fieldCannotBeEmpty2);
            controlDialog = 1;
        } else {
            if (edtCilindrada.getText().toString().trim().length() == 0) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.Displacement);
                message3 = getString(R.string.fieldCannotBeEmpty2);
                controlDialog = 1;
            }else if (Long.parseLong(edtCilindrada.getText().toString()) > 10000) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.Displacement);
                message3 = getString(R.string.DisplacemntRange);
                controlDialog = 1;
            } else {
                if (edtKms.getText().toString().trim().length() == 0) {
                    message1 = getString(R.string.fieldCannotBeEmpty1);
                    message2 = getString(R.string.Odometer);
                    message3 = getString(R.string.fieldCannotBeEmpty2);
                    controlDialog = 1;
                }else if (Long.parseLong(edtKms.getText().toString()) > 4294967 && spinnerKilometros.getSelectedItemPosition()==0) {
                    message1 = getString(R.string.fieldCannotBeEmpty1);
                    message2 = getString(R.string.Odometer);
                    message3 = getString(R.string.OdomKRange);
                    controlDialog = 1;
                } else if (Long.parseLong(edtKms.getText().toString()) > 690000 && spinnerKilometros.getSelectedItemPosition()==1) {
                    message1 = getString(R.string.fieldCannotBeEmpty1);
                    message2 = getString(R.string.Odometer);
                    message3 = getString(R.string.OdomMRange);
                    controlDialog = 1;
                } else {
                    if (edtAny.getText().toString().trim().length() == 0) {
                        message1 = getString(R.string.fieldCannotBeEmpty1);
                        message2 = getString(R.string.YearVehicle);
                        message3 = getString(R.string.fieldCannotBeEmpty2);
                        controlDialog = 1;
                    } else {
                        // The current year and 1900 both pass; 1899 fails.
                        if (Long.parseLong(edtAny.getText().toString()) < 1900
                                || Long.parseLong(edtAny.getText().toString()) > year) {
                            message1 = getString(R.string.fieldCannotBeEmpty1);
                            message2 = getString(R.string.YearVehicle);
                            message3 = getString(R.string.RangeDate);
                            controlDialog = 1;
                        } else {
                            // The postal code is checked only for emptiness.
                            if (edtCodigoPostal.getText().toString().trim().length() == 0) {
                                message1 = getString(R.string.fieldCannotBeEmpty1);
                                message2 = getString(R.string.CP);
                                message3 = getString(R.string.fieldCannotBeEmpty2);
                                controlDialog = 1;
                            }
                        }
                    }
                }
            }
        }
        if (controlDialog == 1) {
            String messageError = message1 + " " + message2 + " " + message3;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Error);
            builder.setMessage(messageError);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        }
        return controlDialog;
    }

    /**
     * Shows a dialog built from string resource ids. Because setCancelable(false) is set, back or
     * an outside tap does not close it; only OK does.
     */
    public void showAlert(int title, int message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

}
