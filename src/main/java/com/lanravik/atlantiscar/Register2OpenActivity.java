/*
 * Runs the second registration step for a tracking device: it loads the user's saved vehicle
 * profile, fills the brand, model, country and odometer inputs, validates the form, registers the
 * device with a JSON PUT and then sends configuration SMS messages to it. Control starts in
 * onCreate, which calls invokeWSVehProfile; its success callback chains invokeWS with
 * ListProfileOptions, whose callback builds the country and unit spinners, fills the fields and
 * fills the brand and model spinners. Picking a brand fetches that brand's models through
 * invokeWS2. The Next button runs dialogCorrectField, then CreaJson, which checks SIM and network
 * state and PUTs the registration; on success EnviaMissatge sends the SMS commands. The fields are
 * shared state written by these asynchronous callbacks and read by later steps, so the order of
 * the chained calls matters.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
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

public class Register2OpenActivity extends AppCompatActivity {

    /**
     * Value of the "Cas" intent extra; it decides which extras onCreate reads and whether
     * EnviaMissatge sends the extra APN command (only for "3" and "4").
     */
    String caso = "";

    /**
     * Set only by the GetVehicleProfile success callback; inicializaSpinner(1), LlenarCampos and
     * printListView read it, so they must run after that response.
     */
    VehicleProfile VehProfile;
    String deviceNamePlaceHolder = null;
    String codiPostal;
    /**
     * Country entries returned by ListProfileOptions; each supplies the iso2 code that
     * inicializaSpinner turns into a spinner row.
     */
    List<Prefix> listPrefix = new ArrayList<Prefix>();
    List<Marca> listMarques;
    List<Model> listModel;
    String imeiPlaceHolder = null;
    String imei;
    int cas = 0;
    String telefon = "";
    String prefix = "";
    String operador = "";
    String apnName = "";
    String usernameOp = "";
    String passwordOp = "";
    int idMarca = 0;
    int idModel = 0;
    int idPrefix = 0;
    int kilometros = 0;
    private Button btnNext;
    /**
     * Builds the service URLs and parses every response body used here.
     */
    WebService wS = new WebService();
    int responseListMarques = 0;
    int responseListModels = 0;
    String ApnName = "";
    String StateApn="";
    String UsernameApn = "";
    String PasswordApn = "";
    /**
     * Taken from extras only in case "3"; it is sent as IsCustomApn in the registration JSON and
     * otherwise stays 0.
     */
    int isCustom = 0;
    CommMethod comM;
    private Spinner spinnerMarques;
    private Spinner spinnerModel;
    private Spinner spinnerKilometros;
    private Spinner spinnerCountry;
    private EditText edtCilindrada;
    private EditText edtKms;
    private EditText edtAny;
    private EditText edtCodigoPostal;
    private EditText edtcilindrada;
    private EditText edtany;
    private EditText edtcodiPostal;
    /**
     * Rows of the form "display name|iso2", sorted by inicializaSpinner; positions match the
     * country spinner rows, so the country listener can read the iso2 code from the selected
     * position.
     */
    List<String> values;
    String Country;
    String PaisExtra = "";
    /**
     * Display names only, in the same order as values; this is what the country spinner shows.
     */
    List<String> valuesDef;
    private Button btn_ayuda_Dev_name;
    private Button btn_info_Odometer;
    /**
     * APN id from extras in case "3"; it is written both into simNew and into its nested Apn
     * object.
     */
    int idApn = 0;
    private EditText edtDeviceName;
    private EditText edtDeviceNamePlaceHolder;

    int idMov; //Per posar l'idmovil
    private SharedPreferences sharedpreferences;
    private String userPrf;
    private String passwordPrf;
    int responseListPrefix = 0;

    String count="";
    /**
     * Flags that make the brand, country and unit spinner listeners ignore their first
     * onItemSelected callback, which Android fires when an adapter is attached, and react only to
     * later selections.
     */
    boolean primV = false;
    boolean PVez = false;
    boolean primVM = false;
    /**
     * Odometer text as it was right after LlenarCampos filled the form.
     */
    String quilometresIni;

    private Device dev;
    /**
     * Starts as a nine-zero number, is replaced by the "Telefon" extra in cases 1, 3 and 4, and
     * after a successful registration by the MSISDN in the response, which becomes the SMS
     * destination.
     */
    String msisdnPlaceHolder = "000000000";
    int any;
    int cilindrada;
    int kilometres = 0;
    int responseRegister = 0;
    private SMSsender sms = new SMSsender(); //Instancia per enviar missatge
    private SharedPreferences.Editor editor;
    /**
     * Stays 0 unless Metric() finds an imperial locale; once set to 1 it is never reset.
     */
    int metric = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step2_new);
        edtDeviceNamePlaceHolder = (EditText) findViewById(R.id.edtDevice);
        edtCilindrada = (EditText) findViewById(R.id.edtCilindrada);//Cilindrada
        edtKms = (EditText) findViewById(R.id.edtKms);//QuilometresUser
        edtAny = (EditText) findViewById(R.id.edtAny);//AnyVehiculo
        edtCodigoPostal = (EditText) findViewById(R.id.edtCodigoPostal);//CodiPostal

        // Extras may be absent; then every placeholder keeps its default and only the profile
        // lookup runs.
        Bundle extras = getIntent().getExtras();
        spinnerMarques= (Spinner) findViewById(R.id.spinerMarca);
        spinnerModel= (Spinner) findViewById(R.id.spinnerModel);
        spinnerKilometros= (Spinner) findViewById(R.id.spinnerKilometros);
        btnNext = (Button) findViewById(R.id.btnNext1);
        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");
        imei = GlobalVars.getImeiDB();
        dev = GlobalVars.getdev();
        if (extras != null) {
            caso = extras.getString("Cas");

            // Case "1" carries phone and prefix data, "2" only the IMEI, "3" the full APN set
            // including isCustom and idApn, and "4" the APN set without those two, with the
            // operator read from the "OperadorName" key rather than "Operador".
            switch (caso) {
                case "1":
                    imeiPlaceHolder = extras.getString("IMEIPlaceHolder");
                    Log.i("INFO", imeiPlaceHolder);
                    msisdnPlaceHolder = extras.getString("Telefon");
                    prefix = extras.getString("Prefix");
                    idPrefix = extras.getInt("idPrefix");
                    break;
                case "2":
                    imeiPlaceHolder = extras.getString("IMEIPlaceHolder");
                    break;
                case "3":
                    imeiPlaceHolder = extras.getString("IMEIPlaceHolder");
                    msisdnPlaceHolder = extras.getString("Telefon");
                    prefix = extras.getString("Prefix");
                    operador = extras.getString("Operador");
                    idPrefix = extras.getInt("idPrefix");
                    ApnName = extras.getString("ApnName");
                    StateApn = extras.getString("StateApn");
                    UsernameApn = extras.getString("Username");
                    PasswordApn = extras.getString("Password");
                    isCustom = extras.getInt("isCustom");
                    idApn = extras.getInt("idApn");
                    break;
                case "4":
                    imeiPlaceHolder = extras.getString("IMEIPlaceHolder");
                    msisdnPlaceHolder = extras.getString("Telefon");
                    prefix = extras.getString("Prefix");
                    operador = extras.getString("OperadorName");
                    ApnName = extras.getString("ApnName");
                    UsernameApn = extras.getString("Username");
                    PasswordApn = extras.getString("Password");
                    idPrefix = extras.getInt("idPrefix");
                    StateApn = extras.getString("StateApn");
                    break;
            }
        }

        // The device name comes from the device object held in GlobalVars, not from the intent.
        edtDeviceNamePlaceHolder.setText(dev.getDeviceName()); // <-- Add device name
        String operation = "GetVehicleProfile";
        // Starts the asynchronous chain that ends with the spinners filled; nothing below waits
        // for it, so the listeners are registered before any data arrives.
        invokeWSVehProfile(operation); //1. Anem a buscar el VehicleProfile
        btnNext.setVisibility(View.VISIBLE);
        spinnerMarques.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View vies, int position, long id) {
                // position equal to listMarques.size() is the blank row that printListView appends
                // only when the profile has no brand; choosing it clears both ids and empties the
                // model spinner.
                if (primV) {
                    if (position == listMarques.size()) { //No hi ha res seleccionat
                        idMarca = 0;
                        idModel = 0;
                        spinnerModel.setAdapter(null); //Posem el spinner model buit
                    } else {
                        //Com que li he posat un espai, el darrer item no conte informacio de la taula marca i petara
                        //Per tant nomes noli en el cas de que sigui la segona vegada.
                        idMarca = listMarques.get(position).getidMake(); //Agafem IdMarca
                        String marca = "" + idMarca;
                        String operation = "ListModelsByMakeAndVehType";
                        // App type "2" is passed to the model list request; the response refills
                        // the model spinner through printListView(2).
                        invokeWS2(operation, marca, "2"); //Anem a fer el llistat de models
                    }

                }
                primV = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View vies, int position, long id) {
                // Reads listModel by position, so listModel must match the model adapter currently
                // shown; both are replaced together in invokeWS2's callback.
                idModel = listModel.get(position).getidModel(); //Agafem IdModel
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        spinnerKilometros.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View vies, int position, long id) {
                // Converts the value already typed when the user switches units: position 0 means
                // km, so miles become km (100 gives 160.93, truncated to 160), and position 1
                // means miles (160 gives 99.4, truncated to 99). Empty text is left as it is.
                if (primVM) {
                    if (spinnerKilometros.getSelectedItemPosition() == 0
                            && edtKms.getText().toString().trim().length() != 0) { //KMS
                        double k= Integer.parseInt(edtKms.getText().toString()) * 1.6093;
                        edtKms.setText(""+(int)k);
                    } else { //Miles
                        if (edtKms.getText().toString().trim().length() != 0) {
                            double k= Integer.parseInt(edtKms.getText().toString()) * 0.621371;
                            edtKms.setText(""+(int)k);
                        }
                    }
                }
                primVM = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // dialogCorrectField returns 0 only when every check passes; otherwise it has
                // already shown the error dialog.
                int dialogPrint = dialogCorrectField(v);
                if (dialogPrint == 0) { //If no ha petat el dialog
                    CreaJson();
                    Log.i("INFO", "Despres de WS");
                }
            }
        }); //Final del onClick()

        btn_ayuda_Dev_name = (Button) findViewById(R.id.btn_info_Dev_name);
        btn_ayuda_Dev_name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAlert(R.string.information, R.string.DevInfo);
            }
        });

        btn_info_Odometer = (Button) findViewById(R.id.btn_info_Odometer);
        btn_info_Odometer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAlert(R.string.information, R.string.OdomInfo);
            }
        });

        spinnerCountry = (Spinner) findViewById(R.id.spinnerCountry);
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View vies, int position, long id) {
                // Splits the "name|iso2" row at the chosen position; for a row "Spain|ES" Country
                // becomes "ES", which CreaJson sends as CodiPais.
                if (PVez) {
                StringTokenizer st = new StringTokenizer(values.get(position), "|");
                count = st.nextToken();
                PaisExtra = st.nextToken();
                Country = PaisExtra;
                Log.i("Country",Country);
                }
                PVez = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });


    }

    /**
     * Called from the ListProfileOptions callback with cas 1; it needs listPrefix filled and, for
     * cas 1, VehProfile set.
     */
    public void inicializaSpinner(int cas){
            values = new ArrayList<>();
            valuesDef= new ArrayList<>();
            for (int j=0;j<listPrefix.size();j++){
                Locale loc = new Locale("",listPrefix.get(j).getiso2());
                values.add(loc.getDisplayCountry()+"|"+listPrefix.get(j).getiso2());
            }
            // The sort runs on the whole "name|iso2" string, so rows end up ordered by display
            // name, and valuesDef below is built from the sorted list to keep the positions
            // aligned.
            Collections.sort(values, String.CASE_INSENSITIVE_ORDER);

            for (int j=0;j<listPrefix.size();j++){
                StringTokenizer st = new StringTokenizer(values.get(j), "|");
                count = st.nextToken();
                valuesDef.add(count);
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, valuesDef);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCountry.setAdapter(dataAdapter);
        //get the default locale
        String CountryLocal = Locale.getDefault().getCountry();
        // Preselects the first row whose iso2 matches the profile's country (cas 1) or the device
        // locale's country; setting i to the list size ends the loop after the first match.
        for (int i=0;i<listPrefix.size();i++){
            StringTokenizer st = new StringTokenizer(values.get(i), "|");
            count = st.nextToken();
            String iso2 = st.nextToken();
        if (cas==1) {
            if (iso2.equals(VehProfile.CodiPais)){
                spinnerCountry.setSelection(i);
                i=listPrefix.size();
            }
        }else{
            if (iso2.equals(CountryLocal)){
                spinnerCountry.setSelection(i);
                i=listPrefix.size();
            }

        }
        }

        // Rebuilds the unit spinner with two rows, position 0 km and position 1 miles;
        // TornaKilometres, dialogCorrectField and the unit listener all depend on that order.
        spinnerKilometros = (Spinner) findViewById(R.id.spinnerKilometros);
        List<String> values2 = new ArrayList<>();
        values2.add(getString(R.string.kms));
        values2.add(getString(R.string.Miles));

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, values2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerKilometros.setAdapter(dataAdapter2);
    }

    /**
     * Returns the odometer in km and stores it in kilometros, which EnviaMissatge later puts into
     * the register SMS. In km mode every non-digit is stripped before parsing; in miles mode the
     * text is multiplied by 1.6093, so 100 becomes 160. Empty text leaves kilometros at its
     * previous value, 0 at first.
     */
    public int TornaKilometres() {
        //Definim el kilometres
        if (spinnerKilometros.getSelectedItemPosition() == 0
                && edtKms.getText().toString().trim().length() != 0) { //KMS
            kilometros = Integer.parseInt(edtKms
                    .getText().toString().replaceAll("[\\D]", "")); //km

        } else { //Miles
            if (edtKms.getText().toString().trim().length() != 0) {
                double k= Integer.parseInt(edtKms.getText().toString()) * 1.6093;
                kilometros=(int)k;
            }
        }
        return kilometros;
    }

    /**
     * GET variant of invokeWS; only "ListProfileOptions" builds a URL, with app type "2". cas is
     * copied into a final local so the callback can pass it on.
     */
    public void invokeWS(final String operation, int cas) {
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");
        String appType="2";
        if (operation.matches("ListProfileOptions")) {
            Log.i("INFO", "SI ES ListProfileOptions");
            urlClientGet = wS.createListProfileOptionsURL(operation,appType);
            Log.i("INFO", urlClientGet);
        }

        final int finalCas = cas;
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {

            /**
             * Método que trasega el callback
             */
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                // A parsed code of 1 means success; any other code is turned into a message
                // resource by getErrorMessage and shown.
                responseListMarques = wS.getResponseListEvents(s);
                if (responseListMarques == 1) { //Login_Ok
                    // Country, brand and model lists all come from the same response, so the model
                    // spinner can start with the profile's models without a second request.
                    listPrefix = wS.getListPrefixOptions(s);
                    listMarques = wS.getListMarca(s);
                    listModel = wS.getListModel(s);

                    //Inicialitzem el spinner
                    inicializaSpinner(finalCas);
                    // Order matters: the spinners must exist before LlenarCampos sets the unit
                    // selection, and the ids are copied from the profile before the brand spinner
                    // is filled.
                    LlenarCampos(VehProfile,finalCas);

                    idMarca = VehProfile.getIdMarca();
                    idModel = VehProfile.getIdModel();
                    //Demanem els valors dels spinners
                    try {
                        printListView(1); //1. Omplim el spinner de marques
                        // A profile without a model leaves the model spinner empty until the user
                        // picks a brand.
                        if (VehProfile.getIdModel()!=0) {
                            printListView(2); //2. Omplim el spinner de models
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                }  else {
                    Log.i("INFO", "login incorrecte");
                    Log.i("INFO", "responseLogin:" + responseListMarques);
                    int message = wS.getErrorMessage(responseListMarques);
                    AlertDialog.Builder builder = new AlertDialog.Builder(Register2OpenActivity.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    Dialog dialog = builder.create();
                    dialog.show();

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                {
                    showAlert(R.string.Error, R.string.NoconexionIn);

                    // Disabling Next stops a registration attempt built without profile or list
                    // data.
                    btnNext.setEnabled(false);
                }

            }
        });
    }

    /**
     * Fetches the models for one brand id; the URL is set only for "ListModelsByMakeAndVehType".
     */
    public void invokeWS2(final String operation, String makeId, String appType) {
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");
        if (operation.matches("ListModelsByMakeAndVehType")) {
            Log.i("INFO", "SI ES ListModelsByMakeAndVehType");
            urlClientGet = wS.createListModelsURL(operation,makeId,appType);
            Log.i("INFO", urlClientGet);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {

            /**
             * Método que trasega el callback
             */
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                responseListModels = wS.getResponseListEvents(s);
                if (responseListModels == 1) { //Ok
                    // Replaces listModel before the adapter is rebuilt, so the model listener
                    // reads the new list.
                    listModel = wS.getListModel(s);
                    printListView(2); //Omplim el spinner de models
                } else {
                    Log.i("INFO", "login incorrecte");
                    Log.i("INFO", "responseLogin:" + responseListModels);
                    int message = wS.getErrorMessage(responseListModels);
                    AlertDialog.Builder builder = new AlertDialog.Builder(Register2OpenActivity.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    Dialog dialog = builder.create();
                    dialog.show();

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                {
                    showAlert(R.string.Error, R.string.NoconexionIn);
                }
            }
        });
    }

    /**
     * Non-cancelable dialog that only closes through its OK button.
     */
    public void showAlert(int titol,int missatge) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titol);
        builder.setMessage(missatge);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Case 1 fills the brand spinner, case 2 the model spinner; each then selects the row whose id
     * matches the profile, if one exists.
     */
    public void printListView(int cas){
        List<String> values;
        List<String> values2;
        switch(cas) {
            case 1: //Marca
                Log.i("INFO", "printListView");
                values = new ArrayList<String>();
                int i = listMarques.size()-1;
                    for (int j=0;j<listMarques.size();j++){
                        values.add(listMarques.get(j).getmakeName());
                    }

                //Sense marca: afegim un item buit al final
                if (VehProfile != null) {
                    if (VehProfile.getIdMarca() == 0) {
                        values.add(" ");
                    }
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item, values);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerMarques.setAdapter(dataAdapter);
                // With no profile brand the selection goes to index listMarques.size(), the blank
                // row; otherwise the last row whose id matches the profile brand is selected.
                for (int j = 0; j < listMarques.size(); j++) {
                    if (VehProfile != null) {
                        if (VehProfile.getIdMarca() == 0) {
                            spinnerMarques.setSelection(listMarques.size());
                        } else {
                            if (listMarques.get(j).getidMake() == VehProfile.getIdMarca()) {
                                spinnerMarques.setSelection(j);
                            }
                        }
                    }
                }

                break;
            case 2: //Model
                Log.i("INFO", "printListView");
                values2 = new ArrayList<String>();

                for (int j=0;j<listModel.size();j++){
                    values2.add(listModel.get(j).getmodelName());
                }

                ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item, values2);
                dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerModel.setAdapter(dataAdapter2);
                // If no model id matches the profile, the spinner keeps its default first row, and
                // the listener takes that row's id.
                for (int j=0;j<listModel.size();j++){
                    if (VehProfile != null) {
                        if (listModel.get(j).getidModel() == VehProfile.getIdModel()) {
                            spinnerModel.setSelection(j);
                        }
                    }
                }
                break;


        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure: brand and model chosen,
     * displacement present and at most 10000, odometer present and within range for its unit, year
     * present and between 1900 and the current year inclusive, postal code present. Returns 1
     * after showing a dialog, else 0.
     */
    public int dialogCorrectField(View v) {
        String message1 = ""; // missatge del error
        String message2 = "";
        String message3 = "";
        int dialogPrint = 0; //0 - no 1 - si
        int year=Calendar.getInstance().get(Calendar.YEAR);

        // Both ids are needed; a brand without a model falls into the else branch and reports
        // brand and model together.
        if (idMarca != 0 && idModel != 0) {
            if (edtCilindrada.getText().toString().trim().length() == 0) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.Displacement);
                message3 = getString(R.string.fieldCannotBeEmpty2);
                dialogPrint = 1;
            } else if (Integer.parseInt(edtCilindrada.getText().toString()) > 10000) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.Displacement);
                message3 = getString(R.string.DisplacemntRange);
                dialogPrint = 1;
            } else if (edtKms.getText().toString().trim().length() == 0) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.Odometer);
                message3 = getString(R.string.fieldCannotBeEmpty2);
                dialogPrint = 1;
            } else if (Long.parseLong(edtKms.getText().toString()) > 4294967 &&
                    spinnerKilometros.getSelectedItemPosition() == 0) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.Odometer);
                message3 = getString(R.string.OdomKRange);
                dialogPrint = 1;
            } else if (Long.parseLong(edtKms.getText().toString()) > 690000 &&
                    spinnerKilometros.getSelectedItemPosition() == 1) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.Odometer);
                message3 = getString(R.string.OdomMRange);
                dialogPrint = 1;
            } else if (edtAny.getText().toString().trim().length() == 0) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.YearVehicle);
                message3 = getString(R.string.fieldCannotBeEmpty2);
                dialogPrint = 1;
            } else if (Long.parseLong(edtAny.getText().toString()) < 1900 ||
                    Long.parseLong(edtAny.getText().toString()) > year) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.YearVehicle);
                message3 = getString(R.string.RangeDate);
                dialogPrint = 1;
            } else if (edtCodigoPostal.getText().toString().trim().length() == 0) {
                message1 = getString(R.string.fieldCannotBeEmpty1);
                message2 = getString(R.string.CP);
                message3 = getString(R.string.fieldCannotBeEmpty2);
                dialogPrint = 1;
            }

        } else {
            message1 = getString(R.string.fieldCannotBeEmpty1);
            message2 = getString(R.string.Brand) + " " + getString(R.string.
                    Model);
            message3 = getString(R.string.fieldCannotBeEmpty2);
            dialogPrint = 1;
        }

        if (dialogPrint == 1) {
            // The error text joins three strings with spaces, for example the empty-field prefix,
            // the field name and the empty-field suffix.
            String messageError = message1 + " " + message2 + " " + message3;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Error);
            builder.setMessage(messageError);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        }

        return dialogPrint;
    }

    /**
     * First request of the chain: the URL is built from the user and password stored in shared
     * preferences and the IMEI from GlobalVars.
     */
    public void invokeWSVehProfile(final String operation) {
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");
        if (operation.matches("GetVehicleProfile")) {
            Log.i("INFO", "SI ES GetVehicleProfile");
            urlClientGet = wS.createVehProfileURL(operation,userPrf,passwordPrf,imei);
        }

        final AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {

            /**
             * Método que trasega el callback
             */
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                responseListPrefix = wS.getResponseListEvents(s);
                if (responseListPrefix == 1) { //Login_Ok
                    // VehProfile and idMov are stored before the option lists are requested,
                    // because that response's callback reads VehProfile.
                    VehProfile = wS.getVehProfile(s);
                    idMov = VehProfile.getIdMovil();
                    String operation = "ListProfileOptions";
                    // cas is set right after the request starts, while the response has not
                    // arrived yet.
                    invokeWS(operation,1); //Fem la 1. WS de omplir el marca model i prefix
                    cas = 1;

                } else {
                    Log.i("INFO", "login incorrecte");
                    Log.i("INFO", "responseLogin:" + responseListPrefix);
                    int message = wS.getErrorMessage(responseListPrefix);
                    AlertDialog.Builder builder = new AlertDialog.Builder(Register2OpenActivity.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    Dialog dialog = builder.create();
                    dialog.show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                {
                    showAlert(R.string.Error, R.string.NoconexionIn);

                    btnNext.setEnabled(false);
                }

            }
        });
    }

    /**
     * Fills the form from the profile only when cas is 1. The odometer comes from shared
     * preferences under the user name followed by "currentDevice_odom", default "0"; under an
     * imperial locale it is shown in miles, so "1000" becomes 621, and the unit spinner is set to
     * miles.
     */
    public void LlenarCampos(VehicleProfile veh,int cas) {

        if (cas==1) {
            edtCilindrada.setText("" + veh.getCilindrada());
            if (UnitLocale.getDefault()==UnitLocale.Imperial) {
                double odom2= Double.parseDouble(sharedpreferences.getString(userPrf + "currentDevice_odom", "0"))*0.621371;
                edtKms.setText(("" +(int)odom2));
                spinnerKilometros.setSelection(1);
            }
            else {
                edtKms.setText(sharedpreferences.getString(userPrf + "currentDevice_odom", "0"));
            }
            edtAny.setText("" + veh.getAnyVehiculo());
            edtCodigoPostal.setText("" + veh.getCp());
            Country = veh.getCodiPais();
            // Keeps the odometer text exactly as filled in, before any edit by the user.
            quilometresIni = edtKms.getText().toString();
        }
    }

    /**
     * Builds the registration body with userNew, vehicleNew, simNew (with a nested Apn object) and
     * imei_old, then sends it only if ComprovacioCob reports a ready SIM and a connected network.
     */
    public void CreaJson() {

        try {
            //Instanciar constantes DeviceName Imei Msisdn User Password Email AppType TimeZone PlatformId MetricsId
            String telefon=prefix+msisdnPlaceHolder;
            JSONObject Registro = new JSONObject();
            JSONObject RegisterData = new JSONObject();
            RegisterData.put("DeviceName", edtDeviceNamePlaceHolder.getText().toString());
            RegisterData.put("Imei", imeiPlaceHolder);
            RegisterData.put("Msisdn", telefon.replace(" ", ""));
            RegisterData.put("User", userPrf);
            RegisterData.put("Password", passwordPrf);
            RegisterData.put("Email", "");
            RegisterData.put("AppType", "2");
            RegisterData.put("TimeZone", 0);
            RegisterData.put("PlatformId", "2");
            RegisterData.put("MetricsId", 0);
            Registro.put("userNew", RegisterData);

            JSONObject ExtraData = new JSONObject();
            ExtraData.put("IdMovil", 0);
            ExtraData.put("IdMarca", idMarca);
            ExtraData.put("IdModel", idModel);
            ExtraData.put("Cilindrada", Integer.parseInt(edtCilindrada.getText().toString()));
            // Calling TornaKilometres here also stores kilometros, which the register SMS reads
            // after the PUT succeeds.
            ExtraData.put("Kms", TornaKilometres());
            ExtraData.put("AnyVehiculo", Integer.parseInt(edtAny.getText().toString()));
            ExtraData.put("CodiPais", Country);
            ExtraData.put("Cp", edtCodigoPostal.getText().toString());
            Registro.put("vehicleNew", ExtraData);

            JSONObject SimData = new JSONObject();
            SimData.put("Msisdn", telefon);
            SimData.put("IdApn", idApn);

            JSONObject ApnData = new JSONObject();
            ApnData.put("IdApn", idApn);
            ApnData.put("StateApn", StateApn);
            ApnData.put("OperatorName", operador);
            ApnData.put("ApnName", ApnName);
            ApnData.put("UserName", UsernameApn);
            ApnData.put("Password", PasswordApn);
            ApnData.put("IsCustomApn", isCustom);
            SimData.put("Apn", ApnData);
            Registro.put("simNew", SimData);
            // imei_old carries the IMEI from GlobalVars that the profile lookup used, while Imei
            // above carries the placeholder from the intent.
            Registro.put("imei_old", imei);
            String operation = "RegisterImeiToUser";
            if (ComprovacioCob()) {
                invokeWS(operation, Registro);
            }else {
                showAlert(R.string.Error,R.string.NoconexionSMS);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when the SIM state is READY and there is a connected active network; a
     * missing SIM or no network both give false.
     */
    public boolean ComprovacioCob() {
        boolean isOn = false;
        //Comprovar si es pot enviar o no
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean isOnConec = false;
        int simState = tm.getSimState();
        if (TelephonyManager.SIM_STATE_READY == simState) {
            isOn=false;
            isOnConec = true;
        }


        if (isOnConec) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null || !ni.isConnected()) {
                isOn=false;

            }else {
                isOn = true;

            }
        }
        return isOn;
    }

    /**
     * PUT variant of invokeWS: the JSON is sent as a UTF-8 "application/json" entity to the URL
     * built for "RegisterImeiToUser".
     */
    public void invokeWS(final String operation, JSONObject json) {
        StringEntity se = null;
        try {
            se = new StringEntity(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String urlClientPut = null;
        if (operation.matches("RegisterImeiToUser")) {
            Log.i("INFO", "SI ES RegisterImeiToUser");
            urlClientPut = wS.createRegisterURLV2(operation);
        }

        final AsyncHttpClient client = new AsyncHttpClient();
        client.put(this, urlClientPut, se, "application/json", new
                TextHttpResponseHandler() {

                    /**
                     * Método que trasega el callback
                     */
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Log.i("INFO", "onSuccess");
                        // This response is parsed with the register-specific status parser, where
                        // 1 means success.
                        responseRegister = wS.getResponseRegisterUserNew(s);
                        if (responseRegister == 1) { //Login_Ok
                            int deviceTypeId = wS.getDeviceType(s);
                            // The MSISDN from the response replaces the placeholder, so the SMS
                            // below goes to the number the server returned.
                            msisdnPlaceHolder=wS.getMsisdn(s);
                            EnviaMissatge(deviceTypeId,caso);
                            // This success dialog is shown right after the SMS step, which may
                            // already have shown its own dialog.
                            showAlert(R.string.app_name,R.string.registerOK, true);

                        }  else {
                            Log.i("INFO", "responseLogin:" + responseRegister);
                            int message = wS.getErrorMessage(responseRegister);
                            AlertDialog.Builder builder = new AlertDialog.Builder(Register2OpenActivity.this);
                            builder.setTitle(R.string.Error);
                            builder.setMessage(message);
                            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                            Dialog dialog = builder.create();
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        showAlert(R.string.Error, R.string.NoconexionRe);
                    }
                });
    }

    /**
     * Sends up to two SMS messages to msisdnPlaceHolder. Cases "3" and "4" first send an APN
     * command built from the APN name, user and password; every case then sends the register
     * command built from the device type and kilometros. A command of "UNSUPPORTED" means no
     * message for that device type and shows error100 instead.
     */
    public void EnviaMissatge(int deviceTypeId,String cas) {
        String msg;
        Boolean res;
        switch (cas) {
            case "3":
            case "4":
                msg = ATLProtocol.getLowRegister2Command(deviceTypeId, ApnName,UsernameApn,PasswordApn); //Construyeixo el missatge
                if (!msg.equals("UNSUPPORTED")) {
                    res = sms.send(msisdnPlaceHolder, msg);
                    if (res) {
                    }
                } else {
                    showAlert(R.string.Error,R.string.error100);
                }
                break;
            default:
                break;
        }

        msg = ATLProtocol.getLowRegisterCommand(deviceTypeId,kilometros); //Construyeixo el missatge
        if (!msg.equals("UNSUPPORTED")) {
            res = sms.send(msisdnPlaceHolder, msg);
            if (res) {
            }
            // Only the result of the register message is reported; the APN message's result is not
            // passed on.
            processSMSresponse(res);
        } else {
            showAlert(R.string.Error,R.string.error100);
        }
    }

    public void processSMSresponse(Boolean resp) {
        if (resp) {
            showAlertReg(R.string.deviceTab, R.string.smsSentOk); //rEGISTRE enviat correctament
        } else {
            showAlert(R.string.Error, R.string.smsSentError);
            //registre enviat incorrectament
        }
    }

    /**
     * Non-cancelable, so MainActivity opens only when the user presses OK.
     */
    public void showAlertReg(int titol,int missatge) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titol);
        builder.setMessage(missatge);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final Intent intentMainActivity = new Intent(Register2OpenActivity.this, MainActivity.class);
                startActivity(intentMainActivity);
                dialog.cancel();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * With goBack true, MainActivity is opened from the cancel listener, which runs when the
     * dialog is cancelled by the back key or a touch outside, as setCancelable(true) allows.
     */
    public void showAlert(int titol,int missatge, final boolean goBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titol);
        builder.setMessage(missatge);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (goBack) {
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (goBack) {
                    final Intent intentMainActivity = new Intent(Register2OpenActivity.this, MainActivity.class);
                    startActivity(intentMainActivity);
                    dialog.cancel();
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns 1 for an imperial locale, otherwise the current value of metric.
     */
    public int Metric() {
        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            metric = 1; // Imperial_M
        }
        return metric;
    }

}
