/*
 * Lets the user view and edit a device's fuel consumption and fuel price, with currency and unit
 * picked from spinners, and keeps them in step with a remote web service. onCreate reads the
 * credentials and current device from the "MyPreferencesCar" preferences, then fetches all device
 * settings asynchronously; a successful reply feeds loadSavedSettings, which fills the form from
 * the entry of type 72. The save button validates the input, then CreaJson builds a JSON body that
 * invokeSetDev sends with PUT, while the same pipe-joined string is stored locally. The spinner
 * listeners keep isoCurrency, currencyValue and mesurementValue in step with the selection and the
 * cost label.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

public class ManageGasActivity extends AppCompatActivity {

    Button btnChange;
    EditText editText1, editText2;
    /**
     * Configuration type sent with every save; loadSavedSettings reassigns it only from an entry
     * whose type already equals 72, so it stays 72.
     */
    private int tipoConfiguracion = 72;

    SharedPreferences sharedpreferences;
    private String userPrf;
    private String passwordPrf;
    private String imei;

    List<DevSettings> listDevSet;

    WebService wS = new WebService();
    /**
     * Result codes parsed from the two web service replies; in both handlers, 1 means success and
     * any other value is mapped to an error string by wS.getErrorMessage.
     */
    private int responseChange = 0;
    private int responseConfig = 0;
    String dateChoosed = "";
    String endDate = "";
    /**
     * These defaults match position 0 of both spinners, so a save made before any selection
     * callback has run sends EUR and a label based on litres.
     */
    String isoCurrency = "EUR";
    String currencyValue = "€";
    String mesurementValue = "L";

    Spinner spinnerCurrency, spinnerUnit;

    TextView tvCostTitle, tvConsumeTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_gas);
        // The launching intent must carry extras, because dateChoosed and endDate are read from
        // this bundle below.
        Bundle informationRegistered = getIntent().getExtras();


        btnChange = (Button) findViewById(R.id.btnSaveConfigs);

        editText1 = (EditText) findViewById(R.id.editText1);
        editText1.addTextChangedListener(new EditDecimal(editText1,2));
        editText2 = (EditText) findViewById(R.id.editText2);
        editText2.addTextChangedListener(new EditDecimal(editText2,3));

        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");
        // Unlike user and password, which fall back to an empty string, a missing device
        // identifier stays null and is passed on as is.
        imei = sharedpreferences.getString("currentDevice_imei", null);

        dateChoosed = informationRegistered.getString("dateChoosed");
        endDate = informationRegistered.getString("endDate");

        spinnerCurrency = (Spinner) findViewById(R.id.spinnerCurrency);
        spinnerUnit = (Spinner) findViewById(R.id.spinnerUnit);


        // Array order is significant: the currency listener and loadSavedSettings map positions 0,
        // 1 and 2 to EUR, USD and GBP, and the unit position itself is sent to the server.
        String[] currencyData = new String[] {"€","$","£"};
        String[] unitData = new String[] {"L/100Kms", "mpg"};
        tvCostTitle = (TextView) findViewById(R.id.tvCostFuel);
        tvConsumeTitle = (TextView) findViewById(R.id.tvConsumeFuel);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, currencyData);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(dataAdapter);

        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this,R.layout.spinner_item, unitData);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUnit.setAdapter(dataAdapter1);

        String operation="GetAppAllDevSettings";
        // Both branches fetch the same operation with app type "2"; only the setDefault flag
        // differs, false when GlobalVars.Shared is 1 and true otherwise.
        if(GlobalVars.Shared == 1)
            invokeConfigs(operation, userPrf, passwordPrf, imei,false, "2");
        else
            invokeConfigs(operation, userPrf, passwordPrf, imei,true, "2");

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDataCorrect()) {
                    String edText1 = editText1.getText().toString();
                    String edText2 = editText2.getText().toString();
                    // Dots become commas, so both the server and the stored preference use a comma
                    // decimal separator, e.g. "5.4" is sent as "5,4"; loadSavedSettings turns
                    // commas back into dots for display.
                    edText1 = edText1.replace(".", ",");
                    edText2 = edText2.replace(".", ",");
                    if (isOnline()) {
                        // Builds a parameter string such as "5,4|1,459|EUR|0": consumption, price,
                        // ISO currency code and unit spinner index.
                        CreaJson(edText1 + "|" + edText2 + "|" + isoCurrency + "|" + spinnerUnit.getSelectedItemPosition());
                        // The local copy is written as soon as the request starts, before the
                        // server has answered, so it is stored even if the save later fails.
                        savePreferences("currentDevice_gasCost", edText1 + "|" + edText2 + "|" + isoCurrency + "|" + spinnerUnit.getSelectedItemPosition());
                    } else {
                        showAlert(R.string.Error,getString(R.string.Noconexion));
                    }
                }
            }
        });

        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each position updates both the ISO code sent to the server and the symbol shown
                // in the label; other positions leave the previous values in place.
                if (i == 0) {
                    isoCurrency = "EUR";
                    currencyValue = "€";
                } else if (i == 1) {
                    isoCurrency = "USD";
                    currencyValue = "$";
                } else if (i == 2) {
                    isoCurrency = "GBP";
                    currencyValue = "£";
                }
                // With position 1 and litres selected, the label becomes the cost string followed
                // by " ($ / L)".
                tvCostTitle.setText(getString(R.string.cost) + " (" + currencyValue + " / " + mesurementValue + ")");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    mesurementValue = "L";
                } else if (i == 1) {
                    // Position 1 is the "mpg" entry, shown in the cost label as "G".
                    mesurementValue = "G";
                }
                tvCostTitle.setText(getString(R.string.cost)+" (" + currencyValue + " / " + mesurementValue + ")");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }


    /**
     * Reports true only when an active network exists and is connected; a null NetworkInfo means
     * no network.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Runs the checks in order, shows an alert only for the first one that fails, and returns true
     * only when all of them pass.
     */
    private boolean isDataCorrect() {

        boolean correcte = false;

        String txt1 = editText1.getText().toString();
        String txt2 = editText2.getText().toString();

        // Counts commas by comparing lengths, e.g. "1,2,3" has length 5 and "123" has length 3,
        // giving 2, which is rejected.
        int countComa1 = txt1.length() - txt1.replace(",", "").length();
        int countComa2 = txt2.length() - txt2.replace(",", "").length();

        if(countComa1>1||countComa2>1) showAlert(R.string.Error, getString(R.string.formatErrorC));


        else if(editText1.getText().toString().trim().length() == 0) {
            String messageError = String.format(getString(R.string.fieldCannotBeEmpty), "L/100Km");
            showAlert(R.string.Error, messageError);
        } else if(editText1.getText().toString().trim().length() > 20){
            String messageError = String.format(getString(R.string.fieldCannotBeTooLarge), "L/100Km");
            showAlert(R.string.Error, messageError);
        } else if(editText2.getText().toString().trim().length() == 0){
            String messageError = String.format(getString(R.string.fieldCannotBeEmpty), "Eur/L");
            showAlert(R.string.Error, messageError);
        } else if(editText2.getText().toString().trim().length() > 20){
            String messageError = String.format(getString(R.string.fieldCannotBeTooLarge), "Eur/L");
            showAlert(R.string.Error, messageError);
        }
        else correcte = true;

        return correcte;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_table, menu);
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
                // Devices whose communication type is 2 or 3 open HistoricalActivtiy for events;
                // all others open EventsTableActivity, both with the "events" extra set.
                if (GlobalVars.getdev().getcomType() == 2 || GlobalVars.getdev().getcomType() == 3) {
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

            case android.R.id.home:
                onBackPressed();
                break;

            default:break;

        }

        // Returns true for every item, including ids that none of the cases handle.
        return true;
    }



    /**
     * Builds a non-cancelable dialog, so only the OK button dismisses it.
     */
    public void showAlert(int titleId, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(msg);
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
     * Same behaviour as showAlert; it is used only for the success message after a save.
     */
    public void showAlertSaved(int titleId, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(msg);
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
     * Produces a body of the form
     * {"user","password","imei","dSettings":[{"TipoConfiguracion":72,"Activo":true,"Parameters":params}]};
     * if a JSONException occurs, it is only logged and no request is sent.
     */
    public void CreaJson(String params) {
        JSONObject Change = null;
        try {
            Change = new JSONObject();

            Change.put("user", userPrf);
            Change.put("password", passwordPrf);
            Change.put("imei", imei);

            JSONArray DevSettings = new JSONArray();
            JSONObject Dev = new JSONObject();
            Dev.put("TipoConfiguracion", tipoConfiguracion);
            Dev.put("Activo", true);
            Dev.put("Parameters", params);

            DevSettings.put(Dev);
            Change.put("dSettings", DevSettings);

            String operation = "SetAppDevSettings";
            invokeSetDev(operation, Change);
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.i("catch", ex.toString());
        }

    }

    /**
     * commit writes the value synchronously and overwrites any earlier value under the same key.
     */
    public void savePreferences(String fields, String savingvalues){
        SharedPreferences sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(fields, savingvalues);
        Log.i("INFO", fields + ": " + savingvalues);
        editor.commit();
    }

    /**
     * String.matches treats the operation as a regular expression that must match the whole
     * string; the URL is built only for "GetAppAllDevSettings" and stays null for any other
     * operation.
     */
    public void invokeConfigs(String operation, String userPrf, String passwordPrf, String imei, boolean setDefault, String appType) {

        try {
            Log.i("INFO", "dins invokeWS");
            String urlClientGet = null;
            if (operation.matches("GetAppAllDevSettings")) {
                Log.i("INFO", "SI ES GetAppAllDevSettings");
                urlClientGet = wS.createDevSetURL(userPrf, passwordPrf, imei, appType, setDefault, operation);
            }


            AsyncHttpClient client = new AsyncHttpClient();
            client.get(urlClientGet, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                    Log.i("INFO", "onSuccess");
                    GlobalVars applicationContext = (GlobalVars) getApplicationContext();
                    // Only code 1 leads to parsing the settings list and filling the form; any
                    // other code shows the mapped error message.
                    responseConfig = wS.getResponseConfig(responseString);
                    if (responseConfig == 1) {
                        Log.i("INFO", "Resposta" + responseString);
                        listDevSet = wS.getListDevSettings(responseString);
                        loadSavedSettings();
                    } else {
                        Log.i("INFO", "getListDevices incorrecte");
                        Log.i("INFO", "responseWS:" + responseConfig);
                        int message = wS.getErrorMessage(responseConfig);
                        showAlert(R.string.Error, getString(message));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A transport or HTTP failure shows the same generic connection error whatever
                    // the status code.
                    showAlert(R.string.Error, getString(R.string.NoconexionIn));
                }
            });
        } catch (Exception e) {
            Log.i("catch configs", e.toString());
        }

    }

    /**
     * Sends the settings JSON as a UTF-8 body with PUT; the reply is read with getResponseLogin,
     * and 1 means saved.
     */
    public void invokeSetDev(String operation, JSONObject json) {
        StringEntity se = null;
        try {
            // If building the entity fails, the exception is only logged and se stays null for the
            // request below.
            se = new StringEntity(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("catch", e.toString());
        }

        String urlClientPut = null;
        // The target URL is built only for "SetAppDevSettings"; any other operation leaves it
        // null.
        if (operation.matches("SetAppDevSettings")) {
            Log.i("INFO", "SI ES SetAppDevSettings");
            urlClientPut = wS.createChangeVehicleProfileURL(operation);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.put(this, urlClientPut, se, "application/json", new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                        Log.i("INFO", "onSuccess");
                        responseChange = wS.getResponseLogin(responseString);
                        if (responseChange == 1) {
                            Log.i("INFO", "onSuccess");
                            showAlertSaved(R.string.consumeSaved, getString(R.string.savedCorrectly));
                        } else {
                            Log.i("INFO", "responseLogin:" + responseChange);
                            int message = wS.getErrorMessage(responseChange);

                            // Unlike showAlert, this error dialog does not disable cancelling, so
                            // it can also be dismissed with back.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ManageGasActivity.this);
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
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        showAlert(R.string.Error, getString(R.string.Noconexion));
                    }

                }
        );
    }

    /**
     * Walks every returned setting and handles only type 72; if several such entries exist, later
     * ones overwrite the form. Any exception in the loop, including too few tokens or a
     * non-numeric unit index, clears both text fields.
     */
    public void loadSavedSettings() {
        try {
            int codi;

            String currency = "";
            String capacity = "";
            for (int j = 0; j < listDevSet.size(); j++) {
                codi = listDevSet.get(j).tipoConfiguracio;
                switch (codi) {
                    case 72:
                        tipoConfiguracion = listDevSet.get(j).tipoConfiguracio;
                        // Parameters: consumption|price|currency ISO code|unit index
                        String params = listDevSet.get(j).parametres;

                        // The first two tokens are read before the length check, so an empty
                        // parameter string makes nextToken throw and ends in the catch block,
                        // which clears both fields.
                        StringTokenizer st = new StringTokenizer(params, "|");
                        String param1 = st.nextToken();
                        String param2 = st.nextToken();

                        if (listDevSet.get(j).parametres.length()==0) {
                            editText1.setText("");
                            editText2.setText("");
                            break;
                        }

                        if (param1 != "") {
                            // Commas are turned back into dots for editing, e.g. "5,4" is shown as
                            // "5.4".
                            editText1.setText(param1.replace(",","."));
                        }
                        if (param2 != "") {
                            editText2.setText(param2.replace(",","."));
                        }
                        String param3 = st.nextToken();
                        String param4 = st.nextToken();
                        // An unknown currency code leaves the spinner and the currency symbol
                        // unchanged.
                        if (param3 != "") {
                            if (param3.equals("EUR")){
                                currency = "€";
                                spinnerCurrency.setSelection(0);
                            } else if (param3.equals("USD")) {
                                currency = "$";
                                spinnerCurrency.setSelection(1);
                            } else if (param3.equals("GBP")) {
                                currency = "£";
                                spinnerCurrency.setSelection(2);
                            }
                        }
                        if (param4 != "") {
                            // The stored index selects the unit entry directly, so it must be 0 or
                            // 1 for the two items in unitData.
                            spinnerUnit.setSelection(Integer.parseInt(param4));
                            if (param4.equals("0")) {
                                capacity = "L";
                            } else if (param4.equals("1")){
                                capacity = "G";
                            }
                        }
                        // The label is rewritten here only when both the currency and the unit
                        // were recognised; otherwise it keeps the text set by the spinner
                        // listeners.
                        if (currency != "" && capacity != "") {
                            tvCostTitle.setText(getString(R.string.cost) + " (" + currency + " / " + capacity + ")");
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            editText1.setText("");
            editText2.setText("");
        }
    }
}
