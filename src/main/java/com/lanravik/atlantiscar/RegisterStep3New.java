/*
 * Final registration screen: it collects username, password, email and alias, merges them with the
 * device, vehicle and APN data passed in the launching Intent, and sends one JSON registration to
 * a web service with an HTTP PUT. The "Cas" extra read in onCreate chooses the path. With "5",
 * CreaJson2 builds a user-and-vehicle payload; any other value needs the SEND_SMS permission, and
 * CreaJson then builds a payload that also carries SIM and APN data. Both builders check
 * connectivity with ComprovacioCob before calling invokeWS. After a successful reply outside "5",
 * EnviaMissatge texts configuration commands to the device number returned by the server, and the
 * alert helpers report each outcome and may open MainActivity.
 */
package com.lanravik.atlantiscar;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep3New extends AppCompatActivity {

    private Button btnRegister, btn_info_Pas3;
    private EditText edtUsernamePlaceHolder;
    private EditText edtAliasHolder;
    private EditText edtPasswordPlaceHolder;
    private EditText edtConfirmPasswordPlaceHolder;
    private EditText edtEmailPlaceHolder;

    /**
     * Registration path copied from the "Cas" extra. It stays empty when the Intent has no extras,
     * and the click handler and invokeWS treat that like any value other than "5".
     */
    String cas ="";
    /**
     * Joined with msisdnPlaceHolder in CreaJson. Cases "2" and "5" never overwrite it, so case "2"
     * keeps this default.
     */
    String prefix = "+34";
    String operador ="";
    /**
     * Starts at 0. Metric() sets it to 1 when UnitLocale reports Imperial and never sets it back.
     */
    int metric = 0;
    String deviceNamePlaceHolder = null;
    String imeiPlaceHolder = null;
    /**
     * Cases "2" and "5" keep this default. After a successful reply outside "5", onSuccess
     * overwrites it with the number parsed from the server, and that number is where EnviaMissatge
     * sends its texts.
     */
    String msisdnPlaceHolder = "000000000";
     /**
      * Builds the registration URL and parses the server reply for the result code, device type,
      * number and error message.
      */
     WebService wS = new WebService();
    /**
     * Result code of the last reply. 1 takes the success path, 208 and 357 show the usernameExists
     * and aliasExists messages, and any other code is mapped through wS.getErrorMessage.
     */
    int responseRegister = 0;

    int cilindrada = 0;
    int kilometres = 0;
    int vehicleAny = 0;
    String codigoPostal = "";
    String CodiPais = "";
    String ZonaHoraria ="";
    int idMarca = 0;
    int idModel = 0;

    /**
     * Only cases "3" and "4" fill the APN fields. Cases "1" and "2" set idApn and isCustom to -1,
     * case "4" uses idApn 0 with isCustom 1, and case "5" leaves both at 0.
     */
    int idApn=0;
    String ApnName="";
    String StateApn="";
    String UsernameApn="";
    String PasswordApn="";

    int isCustom = 0;

    /**
     * Sends the configuration texts in EnviaMissatge; the send result of the register command is
     * passed to processSMSresponse.
     */
    private SMSsender sms = new SMSsender();

    /**
     * Set true the first time the alias field gains focus and never reset; until then the alias
     * mirrors the username.
     */
    private Boolean aliasTouched=false;

    /**
     * Binds the form, stores the phone's default time-zone ID, copies the extras for the chosen
     * case into fields and wires the buttons and the alias sync. Nothing is sent until Register is
     * pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step3_new);

        btnRegister = (Button)findViewById(R.id.btnRegister);

        edtUsernamePlaceHolder = (EditText)findViewById(R.id.edtUsernamePlaceHolder);
        edtPasswordPlaceHolder = (EditText)findViewById(R.id.edtPasswordPlaceHolder);
        edtConfirmPasswordPlaceHolder = (EditText)findViewById(R.id.edtConfirmPasswordPlaceHolder);
        edtEmailPlaceHolder = (EditText)findViewById(R.id.edtEmailPlaceHolder);
        edtAliasHolder = (EditText)findViewById(R.id.edtAliasHolder);

        Bundle extras = getIntent().getExtras();

        // Captura la zona horaria por defecto del smartphone en un string
        TimeZone tz = TimeZone.getDefault();
        ZonaHoraria = tz.getID();

        if(extras != null) {
            //Get a reference to the extras in the Intent
            cas = extras.getString("Cas");

            // Each case copies a different set of keys. A key missing from the extras makes
            // getString return null and getInt return 0, and that value replaces the field's
            // default.
            switch (cas) {
                case "1":
                    //llista tots els valors que ens han arribat
                    imeiPlaceHolder = extras.getString("IMEIPlaceHolder");
                    // Case "1" brings a number and prefix but no operator or APN names, so those
                    // stay empty strings in the payload.
                    msisdnPlaceHolder = extras.getString("MSISDNPlaceHolder");
                    prefix = extras.getString("Prefix");
                    cilindrada = extras.getInt("Cilindrada");
                    kilometres = extras.getInt("Kilometres");
                    vehicleAny = extras.getInt("VehicleAny");
                    codigoPostal = extras.getString("CodigoPostal");
                    CodiPais = extras.getString("CodiPais");
                    deviceNamePlaceHolder = extras.getString("DeviceNamePlaceHolder");
                    idMarca = extras.getInt("idMarca");
                    idModel = extras.getInt("idModel");

                    //posam valors per defecte
                    idApn = -1;
                    isCustom = -1;

                    break;
                case "2":
                    //llista IMEI , Marca i model
                    imeiPlaceHolder = extras.getString("IMEIPlaceHolder");
                    cilindrada = extras.getInt("Cilindrada");
                    kilometres = extras.getInt("Kilometres");
                    vehicleAny = extras.getInt("VehicleAny");
                    codigoPostal = extras.getString("CodigoPostal");
                    CodiPais = extras.getString("CodiPais");
                    deviceNamePlaceHolder = extras.getString("DeviceNamePlaceHolder");
                    idMarca = extras.getInt("idMarca");
                    idModel = extras.getInt("idModel");

                    //posam valors per defecte
                    idApn = -1;
                    isCustom = -1;
                    break;
                case "3":
                    // Case "3" takes an existing APN from the extras, including its own idApn and
                    // isCustom.
                    imeiPlaceHolder = extras.getString("IMEIPlaceHolder");
                    msisdnPlaceHolder = extras.getString("MSISDNPlaceHolder");
                    prefix = extras.getString("Prefix");
                    operador = extras.getString("Operador");
                    cilindrada = extras.getInt("Cilindrada");
                    kilometres = extras.getInt("Kilometres");
                    vehicleAny = extras.getInt("VehicleAny");
                    codigoPostal = extras.getString("CodigoPostal");
                    CodiPais = extras.getString("CodiPais");
                    deviceNamePlaceHolder = extras.getString("DeviceNamePlaceHolder");
                    idMarca = extras.getInt("idMarca");
                    idModel = extras.getInt("idModel");
                    ApnName = extras.getString("ApnName");
                    StateApn = extras.getString("StateApn");
                    UsernameApn = extras.getString("UsernameApn");
                    PasswordApn = extras.getString("PasswordApn");
                    isCustom = extras.getInt("isCustom");
                    idApn = extras.getInt("idApn");
                    break;
                case "4":
                    // Case "4" reads the APN credentials under "Username" and "Password", not the
                    // "UsernameApn" and "PasswordApn" keys of case "3". It marks the APN as custom
                    // with id 0.
                    imeiPlaceHolder = extras.getString("IMEIPlaceHolder");
                    msisdnPlaceHolder = extras.getString("MSISDNPlaceHolder");
                    prefix = extras.getString("Prefix");
                    operador = extras.getString("Operador");
                    ApnName = extras.getString("ApnName");
                    UsernameApn = extras.getString("Username");
                    PasswordApn = extras.getString("Password");
                    cilindrada = extras.getInt("Cilindrada");
                    kilometres = extras.getInt("Kilometres");
                    vehicleAny = extras.getInt("VehicleAny");
                    codigoPostal = extras.getString("CodigoPostal");
                    CodiPais = extras.getString("CodiPais");
                    deviceNamePlaceHolder = extras.getString("DeviceNamePlaceHolder");
                    idMarca = extras.getInt("idMarca");
                    idModel = extras.getInt("idModel");
                    StateApn = extras.getString("StateApn");
                    isCustom = 1; //custom
                    idApn = 0;
                    break;
                case "5":
                    // Case "5" carries no number, operator or APN. CreaJson2 sends 0 for Imei and
                    // Msisdn instead.
                    imeiPlaceHolder = extras.getString("IMEIPlaceHolder");
                    cilindrada = extras.getInt("Cilindrada");
                    kilometres = extras.getInt("Kilometres");
                    vehicleAny = extras.getInt("VehicleAny");
                    codigoPostal = extras.getString("CodigoPostal");
                    CodiPais = extras.getString("CodiPais");
                    deviceNamePlaceHolder = extras.getString("DeviceNamePlaceHolder");
                    idMarca = extras.getInt("idMarca");
                    idModel = extras.getInt("idModel");
                    break;
                default:
                    break;
            }
        }


        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first. A non-zero result means an error dialog is already
                // showing, so nothing else happens.
                if(dialogCorrectField(v) == 0){

                    if(!cas.equals("5")) {
                        // Every path except "5" texts the device after registering, so SEND_SMS
                        // must be held before the payload is built. Request code 111 is matched in
                        // onRequestPermissionsResult, which presses this button again once the
                        // permission is granted.
                        if (ContextCompat.checkSelfPermission(RegisterStep3New.this,
                                android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(RegisterStep3New.this,new String[] {Manifest.permission.SEND_SMS},
                                    111);
                        } else {
                            CreaJson(); //nomes seccio 1, 2, 3 i 4
                        }
                    }else{
                        CreaJson2(); //nomes seccio 5
                    }

                }
            }
        });


        btn_info_Pas3 = (Button)findViewById(R.id.btn_info_Pas3);
        // Shows this step's help text in a cancellable dialog that stays on this screen.
        btn_info_Pas3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showAlert(R.string.information, R.string.Pas3Info);
            }
        });

        // Determina si s'ha fet click en l'alias; si no, es fa servir l'edtUserName com a Alias
        edtUsernamePlaceHolder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The whole username text is copied on every edit, so the alias follows each
                // keystroke until the alias field is focused.
                if (!aliasTouched) {
                    //copia el text de edtUsernamePlaceHolder a edtAliasHolder despres de modificar-lo
                    edtAliasHolder.setText(edtUsernamePlaceHolder.getText());
                }
            }
        });

        edtAliasHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus alone counts as touching the alias: moving into the field without typing
                // also stops the mirroring.
                if (hasFocus) {
                    aliasTouched = true;
                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order and reports only the first failure in an error dialog. It
     * returns 1 for a failure and 0 when every check passes. Blank means empty after trim, so a
     * password of spaces fails, but the match test compares the untrimmed texts.
     */
    public int dialogCorrectField(View v) {

        String message1 = "", message2 = "", message3 = "";
        int dialogPrint = 0;

        // These lookups return the same views that onCreate stored in the fields of the same
        // names.
        EditText edtUsernamePlaceHolder = (EditText)findViewById(R.id.edtUsernamePlaceHolder);
        EditText edtPasswordPlaceHolder = (EditText)findViewById(R.id.edtPasswordPlaceHolder);
        EditText edtConfirmPasswordPlaceHolder = (EditText)findViewById(R.id.edtConfirmPasswordPlaceHolder);
        EditText edtEmailPlaceHolder = (EditText)findViewById(R.id.edtEmailPlaceHolder);

        // easy validation
        if (edtUsernamePlaceHolder.getText().toString().trim().length() == 0) {
            message1    = getString(R.string.fieldCannotBeEmpty1);
            message2    = getString(R.string.username);
            message3    = getString(R.string.fieldCannotBeEmpty2);
            dialogPrint = 1;
        } else if (edtPasswordPlaceHolder.getText().toString().trim().length() == 0) {
            message1    = getString(R.string.fieldCannotBeEmpty1);
            message2    = getString(R.string.password);
            message3    = getString(R.string.fieldCannotBeEmpty2);
            dialogPrint = 1;
        } else if (edtConfirmPasswordPlaceHolder.getText().toString().trim().length() == 0) {
            message1    = getString(R.string.fieldCannotBeEmpty1);
            message2    = getString(R.string.confirmPassword);
            message3    = getString(R.string.fieldCannotBeEmpty2);
            dialogPrint = 1;
        } else if (edtEmailPlaceHolder.getText().toString().trim().length() == 0) {
            message1    = getString(R.string.fieldCannotBeEmpty1);
            message2    = getString(R.string.email);
            message3    = getString(R.string.fieldCannotBeEmpty2);
            dialogPrint = 1;
        } else if (!Util.isValidEmail(edtEmailPlaceHolder.getText().toString())) {
            message1    = "";
            message2    = "";
            message3    = getString(R.string.emailPlaceHolder);
            dialogPrint = 1;
        } else if (!edtPasswordPlaceHolder.getText().toString().equals(edtConfirmPasswordPlaceHolder.getText().toString())) {
            Log.i("INFO", "no coincideixen");
            message2    = getString(R.string.passwordsDoNotMatch);
            dialogPrint = 1;
        } else if (edtAliasHolder.getText().toString().trim().length() == 0) {
            message1    = getString(R.string.fieldCannotBeEmpty1);
            message2    = getString(R.string.alias);
            message3    = getString(R.string.fieldCannotBeEmpty2);
            dialogPrint = 1;
        }

        if (dialogPrint == 1) {
            // The three parts are always joined with single spaces. An empty username gives
            // fieldCannotBeEmpty1, a space, the username label, a space and fieldCannotBeEmpty2.
            // The password mismatch and invalid email messages leave the other parts empty, so
            // they come out with extra spaces around the text.
            String messageError = message1 + " " + message2 + " " + message3;

            final AlertDialog.Builder builder = new AlertDialog.Builder(RegisterStep3New.this);
            builder.setTitle(R.string.Error);
            builder.setMessage(messageError);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        }

        return dialogPrint;
    }

    /**
     * Shows an alert based on the given parameters
     * @param titleId Resource id of the title string
     * @param msgId Resource id of the message string
     * @param goBack if it should go back to MainActivity
     */
    public void showAlert(int titleId, int msgId, boolean goBack){
        final boolean goBack1 = goBack;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setCancelable(true);
        // The OK button only closes the dialog. The return to MainActivity is in the cancel
        // listener, which runs when the dialog is cancelled, for example with the back key, as
        // setCancelable(true) allows.
        builder.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (goBack1) {
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (goBack1) {
                    Intent intentMainActivity = new Intent(RegisterStep3New.this, MainActivity.class);
                    startActivity(intentMainActivity);
                    dialog.cancel();
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns 1 when UnitLocale.getDefault() is Imperial and 0 otherwise. The field is only ever
     * raised, so once a call has seen Imperial, later calls in this activity also return 1. Each
     * payload calls it twice, once for the user part and once for the vehicle part.
     */
    public int Metric(){
        UnitLocale metriques = UnitLocale.getDefault();
        if (metriques == UnitLocale.Imperial){
            metric = 1;
        }
        return metric;
    }


    /**
     * Builds a payload with three parts: userNew for the account, vehicleNew for the car, and
     * simNew holding the number, the APN id and a nested Apn object. It is sent as operation
     * "RegisterAppUserV2" only when ComprovacioCob passes; otherwise an error alert is shown. A
     * JSONException is only printed, and the screen stays as it is.
     */
    public void CreaJson() {
        try {

            String telefon = prefix + msisdnPlaceHolder;
            JSONObject Registro = new JSONObject();

            JSONObject RegisterData = new JSONObject();
            RegisterData.put("DeviceName", deviceNamePlaceHolder);
            RegisterData.put("Imei", imeiPlaceHolder);
            // Spaces are stripped here and in simNew below. For example, prefix "+34" with number
            // "612 345 678" gives "+34612345678".
            RegisterData.put("Msisdn", telefon.replace(" ",""));
            RegisterData.put("User", edtUsernamePlaceHolder.getText().toString());
            RegisterData.put("Password", edtPasswordPlaceHolder.getText().toString());
            RegisterData.put("Email", edtEmailPlaceHolder.getText().toString());
            RegisterData.put("AppType", GlobalVars.getappType());
            RegisterData.put("TimeZone", ZonaHoraria);
            RegisterData.put("MetricsId",Metric());
            RegisterData.put("AliasFriends",edtAliasHolder.getText());

            Registro.put("userNew", RegisterData);

            JSONObject ExtraData = new JSONObject();
            ExtraData.put("IdMovil", 0);
            ExtraData.put("IdMarca", idMarca);
            ExtraData.put("IdModel", idModel);
            ExtraData.put("Cilindrada", cilindrada);
            ExtraData.put("Kms", kilometres);
            ExtraData.put("AnyVehiculo", vehicleAny);
            ExtraData.put("CodiPais", CodiPais);
            ExtraData.put("Cp", codigoPostal);
            ExtraData.put("MetricsId",Metric());

            Registro.put("vehicleNew", ExtraData);

            JSONObject SimData = new JSONObject();
            SimData.put("Msisdn", telefon.replace(" ",""));
            SimData.put("IdApn", idApn);

            JSONObject ApnData = new JSONObject();
            ApnData.put("IdApn", idApn);
            ApnData.put("StateApn", StateApn);
            ApnData.put("OperatorName", operador);
            ApnData.put("ApnName",ApnName);
            ApnData.put("UserName",UsernameApn);
            ApnData.put("Password",PasswordApn);
            // These puts replace the earlier "UserName" and "Password" values, since a JSONObject
            // keeps one value per key. A null or blank credential becomes a string of two
            // double-quote characters. The field itself is changed too, so EnviaMissatge later
            // builds its APN command with that value.
            if(UsernameApn != null && UsernameApn.trim().length() != 0){
                ApnData.put("UserName",UsernameApn);
            }else{
                UsernameApn = "\"\"";
                ApnData.put("UserName",UsernameApn);
            }
            if(PasswordApn != null && PasswordApn.trim().length() != 0){
                ApnData.put("Password",PasswordApn);
            }else{
                PasswordApn = "\"\"";
                ApnData.put("Password",PasswordApn);
            }
            ApnData.put("IsCustomApn",isCustom);

            SimData.put("Apn",ApnData);
            Registro.put("simNew",SimData );

            String operation = "RegisterAppUserV2";

            if(ComprovacioCob() == true){
                invokeWS(operation,Registro);
            }else{
                RegisterStep3New.this.showAlert(R.string.Error, R.string.NoconexionSMS);
            }


        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the case "5" payload with only userNew and vehicleNew. It sends 0 for Imei and
     * Msisdn, adds no SIM or APN part, and uses operation "RegisterAppUserOpenApp", behind the
     * same connectivity check as CreaJson.
     */
    public void CreaJson2() {
        try {

            JSONObject Registro = new JSONObject();

            JSONObject RegisterData = new JSONObject();
            RegisterData.put("DeviceName", deviceNamePlaceHolder);
            RegisterData.put("Imei", 0);
            RegisterData.put("Msisdn", 0);
            RegisterData.put("User", edtUsernamePlaceHolder.getText().toString());
            RegisterData.put("Password", edtPasswordPlaceHolder.getText().toString());
            RegisterData.put("Email", edtEmailPlaceHolder.getText().toString());
            RegisterData.put("AppType", GlobalVars.getappType());
            RegisterData.put("TimeZone", ZonaHoraria);
            RegisterData.put("MetricsId",Metric());
            RegisterData.put("AliasFriends",edtAliasHolder.getText());

            Registro.put("userNew", RegisterData);

            JSONObject ExtraData = new JSONObject();
            ExtraData.put("IdMovil", 0);
            ExtraData.put("IdMarca", idMarca);
            ExtraData.put("IdModel", idModel);
            ExtraData.put("Cilindrada", cilindrada);
            ExtraData.put("Kms", kilometres);
            ExtraData.put("AnyVehiculo", vehicleAny);
            ExtraData.put("CodiPais", CodiPais);
            ExtraData.put("Cp", codigoPostal);
            ExtraData.put("MetricsId",Metric());

            Registro.put("vehicleNew", ExtraData);

            String operation = "RegisterAppUserOpenApp";

            if(ComprovacioCob() == true){
                invokeWS(operation,Registro);
            }else{
                RegisterStep3New.this.showAlert(R.string.Error, R.string.NoconexionSMS);
            }


        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Serialises the JSON as a UTF-8 body and PUTs it as application/json to a URL built by
     * WebService. The reply handler reads the result code and chooses between the SMS step, a
     * success dialog and an error dialog.
     */
    public void invokeWS(String operation, JSONObject json){

        StringEntity se = null;
        try {
            se = new StringEntity(json.toString(),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String urlClientPut = null ;
        // The URL is built only when the operation matches the current path:
        // "RegisterAppUserOpenApp" for "5" and "RegisterAppUserV2" for the rest. matches takes a
        // regular expression, but these names are plain letters, so it acts as a whole-string
        // equality test.
        if(cas.equals("5")) {
            if (operation.matches("RegisterAppUserOpenApp")){
                Log.i("INFO", "SI ES RegisterAppUserOpenApp");
                urlClientPut = wS.createRegisterURLV2(operation);
                Log.i("JSONregistreURL",urlClientPut);
            }
        }else{
            if (operation.matches("RegisterAppUserV2")){
                Log.i("INFO", "SI ES RegisterAppUserV2");
                urlClientPut = wS.createRegisterURLV2(operation);
                Log.i("JSONregistreURLOpen",urlClientPut);
            }

        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.put(this, urlClientPut, se, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                responseRegister = wS.getResponseRegisterUserNew(s);

                // On success outside "5", the device type and number are read from the reply, and
                // the number replaces msisdnPlaceHolder before any text is sent. The closing alert
                // is shown after EnviaMissatge has shown its own dialogs.
                if (responseRegister == 1){
                    if (!cas.equals("5")) {
                        int deviceTypeId = wS.getDeviceType(s);
                        msisdnPlaceHolder = wS.getMsisdn(s);
                        EnviaMissatge(deviceTypeId,cas);
                        RegisterStep3New.this.showAlert(R.string.app_name, R.string.registerOK, true);
                    }else{
                        // Path "5" has no SMS step; pressing OK on this dialog opens MainActivity.
                        RegisterStep3New.this.showAlertReg(R.string.app_name, R.string.registerOK);
                    }
                }else
                if (responseRegister == 208){
                    RegisterStep3New.this.showAlert(R.string.app_name, R.string.usernameExists);
                }else
                if (responseRegister == 357){
                    RegisterStep3New.this.showAlert(R.string.app_name, R.string.aliasExists);
                } else {
                    Log.i("INFO", "responseLogin:" + responseRegister);
                    int message = wS.getErrorMessage(responseRegister);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(RegisterStep3New.this);
                        builder.setTitle(R.string.Error);
                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                    Dialog dialog = builder.create();
                    dialog.show();
                }
            }

            // Any transport failure or non-success HTTP status lands here and shows the same
            // connection error, leaving the form as it was.
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                RegisterStep3New.this.showAlert(R.string.Error,R.string.NoconexionRe);
            }
        });

    }

    /**
     * For cases "3" and "4", first texts the APN setup command built from ApnName and the APN
     * credentials. Then, for every case, it texts the register command built from the device type
     * and the kilometre count. ATLProtocol returning "UNSUPPORTED" shows error100 instead of
     * sending. Only the register command's send result reaches processSMSresponse.
     */
    public void EnviaMissatge(int deviceTypeId, String cas) {

        String msg = "";
        switch (cas){
            case "3":
            case "4":
                msg = ATLProtocol.getLowRegister2Command(deviceTypeId,ApnName,UsernameApn,PasswordApn);
                if(!msg.equals("UNSUPPORTED")){
                    Boolean res = sms.send(msisdnPlaceHolder,msg);
                    if(res){

                    }
                }
                else{
                    RegisterStep3New.this.showAlert(R.string.Error, R.string.error100);
                }
                break;
            default:
                break;
        }
        //comando register
        msg = ATLProtocol.getLowRegisterCommand(deviceTypeId,kilometres);
        if(!msg.equals("UNSUPPORTED")){
            Boolean res = sms.send(msisdnPlaceHolder,msg);
            if(res){

            }
            processSMSresponse(res);
        }
        else{
            RegisterStep3New.this.showAlert(R.string.Error, R.string.error100);
        }
    }

    /**
     * Returns true only when an active network is connected and, except for cas "5", the SIM state
     * is READY. For other cases, a device on Wi-Fi without a ready SIM returns false, so no
     * registration is sent.
     */
    public boolean ComprovacioCob(){
        boolean isOnConec = false;
        boolean isOn = false;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int sm = tm.getSimState();
        if (TelephonyManager.SIM_STATE_READY == sm || cas.equals("5")) {
            isOnConec = true;
        }
        if(isOnConec == true){

            // The network is checked only after the SIM test passes. getActiveNetworkInfo returns
            // null when no network is active, and that counts as offline.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if(ni != null && ni.isConnected()){
                isOn = true;
            }
        }
        return isOn;
    }

    /**
     * Converts the flag to the text "true" or "false".
     */
    public String tornaBool(Boolean value){
        String bool = "false";
        if (value) {
            bool = "true";
        }
        return bool;
    }


    /**
     * A sent register command shows a dialog whose OK opens MainActivity; a failed send shows a
     * plain error and keeps the user on this screen.
     */
    public void processSMSresponse(Boolean resp) {
        if(resp){
            showAlertReg(R.string.deviceTab, R.string.smsSentOk);
        }else{
            showAlert(R.string.Error, R.string.smsSentError);
        }
    }

    /**
     * Not cancellable, so only OK closes it, and the user stays on this screen.
     */
    public void showAlert(int titleId, int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Like showAlert, but OK opens MainActivity. This activity is not finished here, so it stays
     * on the back stack.
     */
    public void showAlertReg(int titleId, int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intentMainActivity = new Intent(RegisterStep3New.this, MainActivity.class);
                startActivity(intentMainActivity);
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Handles only request code 111 from the Register button. On a grant it replays the click,
     * which validates again and, with the permission now held, calls CreaJson. A denial or an
     * empty result array, which can occur when the request is interrupted, shows the permisionSMS
     * error.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 111:
            {


                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    btnRegister.callOnClick();

                } else {

                    RegisterStep3New.this.showAlert(R.string.Error, R.string.permisionSMS);

                }
                return;
            }

        }
    }

}
