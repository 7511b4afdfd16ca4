/*
 * Runs the login screen. It fills the fields from saved preferences and checks the typed
 * credentials, then posts them to the login web service once push registration reports back
 * through a local broadcast. An accepted login stores the credentials and device details in shared
 * preferences, sometimes after asking whether to keep the password. It then opens the legal notice
 * or map screen directly, or first fetches the device settings and the vehicle profile; the
 * settings answer can trigger a migration that uploads locally stored per-device values one by
 * one. The preference file, the local users database and GlobalVars flags carry state between
 * these steps, and each network step starts only from the success callback of the one before.
 */
package com.lanravik.atlantiscar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Starts the application. Here you can log in or go to register or register go to the change password.
 */
public class MainActivity extends Activity {
    /**
     * Result code of the last login response. It stays 0 until an answer arrives, and 1 means
     * accepted. onPause writes the credentials only while it is 1.
     */
    int responseLogin = 0;
    private EditText edtUsername, edtPassword;
    /**
     * Request code passed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Receives the local "registrationComplete" broadcast. It is registered in onResume and
     * unregistered in onPause, so a login request is sent only while this screen is in the
     * foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private Button btn_help, btnNewUser, btnLogin, btnForgotten,btn_Limpiar, btnDataP;
    /**
     * WebService builds every request URL used here and parses each response body into a numeric
     * result code.
     */
    public WebService wS= new WebService();
    /**
     * Token captured when the login is sent, kept so that savePreferences and the migration can
     * write back the same value that was used.
     */
    String deviceTokenPrf;
    /**
     * user and password hold what was typed for the current attempt. userPrf and passwordPrf are
     * the copies sent to the settings, profile and migration calls and written by savePreferences.
     * imei is the value read from the local database in onCreate.
     */
    String user, password, userPrf,passwordPrf,imei, deviceDescPrf;
    /**
     * Result codes of the settings and vehicle-profile calls. Migrar is set to 1 by CreaJson as
     * soon as it builds any entry, so after MigraShared it tells whether anything was found to
     * migrate.
     */
    int versionPrf,responseConfig=0, responseVehProfile=0, Migrar=0;
    /**
     * Static, so the last settings-upload result belongs to the class rather than to one screen
     * instance; every migration upload overwrites it.
     */
    public static int responseChange = 0;
    SharedPreferences sharedpreferences;
    /**
     * Editor kept from onCreate and used by the legal-notice branches and the migration, while
     * savePreferences opens its own editor.
     */
    private SharedPreferences.Editor editor;
    /**
     * savePass is 1 when the user chose to keep the password and 0 otherwise. deviceType holds the
     * type code returned by a successful login.
     */
    int savePass,deviceType;
    boolean New = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        Log.i("INFO", "onCreate");

        btnDataP = (Button)findViewById(R.id.btnDataP);
        btnNewUser = (Button)findViewById(R.id.btnNewUser);
        btnForgotten = (Button)findViewById(R.id.btnForgotten);
        btnLogin = (Button)findViewById(R.id.btnLogin);
        edtUsername = (EditText)findViewById(R.id.edtUsername);
        edtPassword = (EditText)findViewById(R.id.edtPassword);
        btn_Limpiar = (Button)findViewById(R.id.btnLimpiarPass);
        // deviceType stays 0 until a login response supplies a type.
        deviceType=0;


        // Local users database. It is opened once here to record the stored device, read imei and
        // read the older-data flag, and the helper is closed at the end of this block.
        UsersSQLiteHelper usdbh =
                new UsersSQLiteHelper(this, "DBUsers", null, 1);

        SQLiteDatabase db = usdbh.getWritableDatabase();


        //Get SharePreferences
        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        //Obtain say if password is saved.
        savePass =sharedpreferences.getInt("SavePass", 0);
        // The editor is kept for later writes. savePass defaults to 0 when the key was never
        // stored, so a first run never pre-fills the password.
        editor = sharedpreferences.edit();

        //check if username is saved
        if (sharedpreferences.contains("user")) {
            // A saved user name is always restored. The password is pre-filled only when it is
            // stored and SavePass is 1, and then the clear button is shown so the user can wipe
            // both fields.
            userPrf=sharedpreferences.getString("user", null);
            //insert username on edtext
            edtUsername.setText(userPrf);
            //check if password is saved
            if (sharedpreferences.contains("password")) {
                passwordPrf=sharedpreferences.getString("password", null);
                //check if save password option  is on
                if(sharedpreferences.contains("SavePass")) {
                    if(savePass==1) {
                        Log.i("INFO", "Entra Savepass");
                        btn_Limpiar.setVisibility(Button.VISIBLE);
                        edtPassword.setText(passwordPrf);
                    }
                }
            }
        }
            //check if device is saved.
            if (sharedpreferences.contains("currentDevice_imei")) {
                // A stored current-device value is copied into GlobalVars and recorded in the
                // database against the saved user. userPrf is still null at this point when no
                // user name was saved.
                GlobalVars.setImei(sharedpreferences.getString("currentDevice_imei", null));
                usdbh.insertDevice2(db, userPrf, GlobalVars.getImeiDB());
            }
            //get imei from db
            imei=usdbh.TornaImei(db);
            //check if older shared
            if(usdbh.ComprovaOlder(db, "Older")==1){
                // ComprovaOlder returning 1 sets GlobalVars.Shared. That flag later sends a
                // successful login through the settings and vehicle-profile calls even when no
                // "version" preference exists.
                GlobalVars.Shared=1;
            }
            // Each later database step opens its own helper, because this one is closed here.
            usdbh.close();

        // Clearing both fields also sets AnswerPass to 1, so the next successful login asks again
        // whether to save the password.
        btn_Limpiar.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {

                //delete password
                edtUsername.setText("");
                edtPassword.setText("");
                //save in shared preferences
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("AnswerPass", 1);
                editor.commit();
            }
        });

        btnDataP.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Opens the data-protection screen; this screen stays underneath it.
                Intent intentNewUser = new Intent(MainActivity.this, DataProtectionActivity.class);
                startActivity(intentNewUser);
            }
        });

        //When you put in login button
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            // Runs when a "registrationComplete" broadcast arrives. It relies on user and password
            // already having been set by the login button, which starts the registration service.
            @Override
            public void onReceive(Context context, Intent intent) {
                //check if service is received
                Log.i("INFO", "onReceive");
                // typeDevice "2" is sent twice, as the third parameter and as the last one.
                String operation = "LoginAppV2";
                String typeDevice = "2";
                // The device description prefers the Bluetooth adapter name. It falls back to the
                // hardware model when there is no adapter, because the call then throws and the
                // exception is caught, and also when the name is null.
                String devNull=Build.MODEL;
                try{
                    devNull= BluetoothAdapter.getDefaultAdapter().getName();

                    if(devNull==null){
                        devNull = Build.MODEL;
                    }
                }catch(Exception e){
                    devNull = Build.MODEL;
                }
                //reject passwords that start with an apostrophe
                if(password.substring(0,1).equals("'")){
                    // A password whose first character is an apostrophe is refused locally with an
                    // error dialog, and no request is sent.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(R.string.error204);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    Dialog dialog = builder.create();
                    dialog.show();
                }
                else{
                    // Only the two-letter language code of the default locale goes to the server,
                    // for example "en" or "es".
                    String language = Locale.getDefault().getLanguage(); //get language
                    //get registration Id from SharedPreferences
                    String deviceToken=sharedpreferences.getString("deviceToken", "0");
                    // Order matters: invokeWS passes data[0] to data[5] and then data[6] into
                    // createLoginURL by position. A token that was never stored is sent as "0".
                    String [] data = { user, password, typeDevice, deviceToken, devNull,language, typeDevice};
                    // Kept so that savePreferences stores the same description and token that this
                    // login used.
                    deviceDescPrf=devNull;
                    deviceTokenPrf=deviceToken;
                    //public method invokeWS, and called the login
                    invokeWS(operation,data);
                }

            }
        };

        //listener buttons
        btnNewUser.setOnClickListener(new View.OnClickListener(){


            public void onClick(View v) {
                // Opens the first registration step; nothing is saved when leaving through this
                // button.
                Intent intentNewUser = new Intent(MainActivity.this, RegisterStep1New.class);
                startActivity(intentNewUser);
            }

        });
        btnForgotten.setOnClickListener(new View.OnClickListener(){


            public void onClick(View v) {
                Intent intentForgotten = new Intent(MainActivity.this, AccessForgottenActivity.class);
                // Opens the forgotten-access screen; the typed fields are left as they are.
                startActivity(intentForgotten);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {

            // Credentials are copied into the fields only after dialogCorrectField returns 0. The
            // request itself is sent later by the broadcast receiver, and nothing is sent when
            // Play services is unavailable, because the registration service is never started.
            public void onClick(View v) {
                //check if fields are not null
                int dialogPrint = dialogCorrectField(v);
                //go to login
                if(dialogPrint == 0){
                    //Get Values
                    user = String.valueOf(edtUsername.getText());
                    password = edtPassword.getText().toString();
                    //save values
                    userPrf = user;
                    // userPrf and passwordPrf are overwritten on every attempt, including attempts
                    // the server rejects.
                    passwordPrf=password;
                    Log.i("INFO", "userPrf"+userPrf);
                    //check if GoolePlayServices is installed
                    if (checkPlayServices()){
                        //service to registration ID
                        Intent intent = new Intent(MainActivity.this, RegistrationIntentService.class);
                        // Login continues only when a local "registrationComplete" broadcast
                        // reaches the receiver registered in onResume.
                        startService(intent);
                    }
                }
            }
        });
        //button help (Help Manual)
        btn_help = (Button)findViewById(R.id.btn_ayuda);
        // Chooses the manual from the default locale's language name, shown in that language.
        // String.matches requires the whole name to equal "català" or "español"; any other
        // language gets the English manual.
        btn_help.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent manualIntent = new Intent();
                manualIntent.setAction(Intent.ACTION_VIEW);
                manualIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                //select the link according to the language
                if (Locale.getDefault().getDisplayLanguage().matches("català")) {
                    // The manual opens in whatever app handles a browsable view intent for the
                    // address.
                    manualIntent.setData(Uri.parse("http://www.carmanual.example/manualesPDF/MANUAL_CAR_ANDR_CAT.pdf"));
                }
                else if(Locale.getDefault().getDisplayLanguage().matches("español")){
                    manualIntent.setData(Uri.parse("http://www.carmanual.example/manualesPDF/MANUAL_CAR_ANDR_CAST.pdf"));
                }
                else{
                    manualIntent.setData(Uri.parse("http://www.carmanual.example/manualesPDF/MANUAL_CAR_ANDR_ENG.pdf"));
                }
                //go to URL
                startActivity(manualIntent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        // All menu handling is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Control fields username and password are not empty
     * @param v
     */
    public int dialogCorrectField(View v){
        // Returns 1 when a field is empty and 0 otherwise; the login button goes on only on 0.
        String messageError = "";
        String errorDialog1 = getString(R.string.fieldCannotBeEmpty1);
        String errorDialog2 = "";
        String errorDialog3 = getString(R.string.fieldCannotBeEmpty2);
        int dialogError = 0;
        // The views are looked up again instead of using the fields of the same name; both refer
        // to the same layout ids.
        EditText edtUsername = (EditText)findViewById(R.id.edtUsername);
        EditText edtPassword = (EditText)findViewById(R.id.edtPassword);


        // Input made only of whitespace counts as empty. The username is checked first, so when
        // both fields are empty only the username is named.
        if(edtUsername.getText().toString().trim().length()==0){
            errorDialog2 = getString(R.string.username);
            dialogError = 1;
        }
        else if(edtPassword.getText().toString().trim().length()==0){
            errorDialog2 = getString(R.string.password);
            dialogError = 1;
        }
        if(dialogError == 1){
            // The message is fieldCannotBeEmpty1, then the field label, then fieldCannotBeEmpty2,
            // with single spaces between them.
            messageError = errorDialog1 + " " + errorDialog2 + " " + errorDialog3;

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
        return dialogError;
    }

    /**
     * Call method and call service according to (LoginAppV2)
     * @param operation
     */
    public void invokeWS(String operation, String... data){
        // Only "LoginAppV2" builds a URL. String.matches tests the whole string as a regular
        // expression, so any other name leaves the URL null.
        String urlClientPost=null;
        Log.i("INFO", "dins invokeWS");
        if(operation.matches("LoginAppV2")){
            Log.i("INFO", "SI ES LoginAppV2");
            urlClientPost = wS.createLoginURL(data[0], data[1], data[2], data[3], data[4], data[5], operation, data[6]);
        }
        // The POST runs asynchronously: this method returns at once, and all follow-up work
        // happens in the handler.
        AsyncHttpClient client = new AsyncHttpClient();

        client.post(urlClientPost, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                //get WebService response
                Log.i("INFO", "onSuccess");
                GlobalVars applicationContext = (GlobalVars) getApplicationContext();
                // getResponseLogin turns the body into a result code. 1 is success, and any other
                // value goes to getErrorMessage for a string resource.
                responseLogin = wS.getResponseLogin(s);


                if (responseLogin == 1){
                    Log.i("INFO", "Login correcte");

                    //get device Type
                    deviceType = wS.getDevType(s);
                    ATLProtocol.getDeviceType(deviceType);

                    // The device type from the server sets PROMO and OPENAPP so that at most one
                    // of them is true; any other type clears both.
                    switch(ATLProtocol.getDeviceType(deviceType)){
                        case PROMO:
                            GlobalVars.setPROMO(true);
                            GlobalVars.setOPENAPP(false);
                            break;
                        case OPENAPP:
                            GlobalVars.setOPENAPP(true);
                            GlobalVars.setPROMO(false);
                            break;
                        default:
                            GlobalVars.setPROMO(false);
                            GlobalVars.setOPENAPP(false);
                            break;
                    }
                    // These three flags are set to true after every successful login, whatever the
                    // device type.
                    GlobalVars.setOpendev(true);
                    GlobalVars.setOpenEv(true);
                    GlobalVars.setOpenSet(true);

                    //the save-password question was already answered
                    if(sharedpreferences.getInt("AnswerPass", 1)==0){
                        //save preferences
                        savePreferences();
                        // AnswerPass defaults to 1 and savePreferences writes 0. So this branch,
                        // which skips the question, runs only after an earlier login saved
                        // preferences and the clear button has not been pressed since. The
                        // preferences are fetched again after saving.
                        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);

                        // A stored "version" key or the older-data flag sends the user through the
                        // settings and vehicle-profile calls, which pick the next screen
                        // themselves. Before that call, the database row is marked with
                        // UpdateOlder(db, 1, "Older").
                        if (sharedpreferences.contains("version")||GlobalVars.Shared==1) {
                            UsersSQLiteHelper usdbh =
                                    new UsersSQLiteHelper(MainActivity.this, "DBUsers", null, 1);

                            SQLiteDatabase db = usdbh.getWritableDatabase();
                            usdbh.UpdateOlder(db, 1, "Older");
                            // setDefault false and app type "2" go into createDevSetURL, together
                            // with the imei read from the database in onCreate.
                            invokeConfigs("GetAppAllDevSettings", userPrf, passwordPrf, imei, false, "2");

                        }
                        else{//check if version is not null for see Legal Notice
                            // Outside the settings path, the next screen depends on the stored
                            // "versionNew" float. A value below the threshold opens the legal
                            // notice; otherwise, or if parsing or comparing throws, the map screen
                            // opens with calling-activity 1.
                            if(sharedpreferences.contains("versionNew")){
                                float versionNew =sharedpreferences.getFloat("versionNew", 0);

                                try {
                                    if (versionNew < Float.parseFloat("2.6.1")){
                                        Intent intentLogin = new Intent(MainActivity.this, LegalNoticeLoginActivity.class);
                                        startActivity(intentLogin);
                                        startActivity(intentLogin);
                                    } else {
                                        Intent intentLogin = new Intent(MainActivity.this, MapsShowActivity.class);
                                        intentLogin.putExtra("calling-activity", 1);
                                        startActivity(intentLogin);
                                    }
                                }
                                catch(Exception e){
                                    Intent intentLogin = new Intent(MainActivity.this, MapsShowActivity.class);
                                    intentLogin.putExtra("calling-activity", 1);
                                    startActivity(intentLogin);
                                }
                            }
                            else{
                                // This is reached only when "versionNew" is absent, so getFloat
                                // returns its default 0 and the legal notice opens. 2.6 is then
                                // stored, so the next login takes the branch above.
                                if(sharedpreferences.getFloat("versionNew", 0)==0) {
                                    //go to the activity where you can see Legal Notice and save version
                                    Intent intentLogin = new Intent(MainActivity.this, LegalNoticeLoginActivity.class);

                                    startActivity(intentLogin);
                                    editor.putFloat("versionNew", Float.parseFloat("2.6"));
                                    editor.commit();
                                }
                                else{
                                    Intent intentLogin = new Intent(MainActivity.this, MapsShowActivity.class);
                                    startActivity(intentLogin);
                                }
                            }
                        }

                    }
                    //otherwise ask whether the password should be saved and continue depending on the answer
                    else{
                        // First login, or first login after the clear button: a dialog asks
                        // whether to keep the password. Both answers save the preferences with
                        // savePass set to match and then route as the branch above does. The one
                        // difference: on No with no stored "versionNew", the legal notice opens
                        // without 2.6 being stored.
                        String SavePass = getResources().getString(R.string.SavePass);
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(R.string.alertDialog);
                        builder.setMessage(SavePass);
                        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // savePass 1 makes onCreate pre-fill the password on the next
                                // start.
                                savePass=1;
                                savePreferences();
                                sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
                                if (sharedpreferences.contains("version")||GlobalVars.Shared==1) {
                                    UsersSQLiteHelper usdbh =
                                            new UsersSQLiteHelper(MainActivity.this, "DBUsers", null, 1);

                                    SQLiteDatabase db = usdbh.getWritableDatabase();
                                    usdbh.UpdateOlder(db, 1, "Older");
                                    invokeConfigs("GetAppAllDevSettings", userPrf, passwordPrf, imei, false, "2");

                                }
                                else{
                                    if(sharedpreferences.contains("versionNew")){
                                        float versionNew =sharedpreferences.getFloat("versionNew", 0);

                                        try {
                                            if (versionNew < Float.parseFloat("2.6.1")){
                                                Intent intentLogin = new Intent(MainActivity.this, LegalNoticeLoginActivity.class);
                                                startActivity(intentLogin);
                                                startActivity(intentLogin);
                                            } else {
                                                Intent intentLogin = new Intent(MainActivity.this, MapsShowActivity.class);
                                                intentLogin.putExtra("calling-activity", 1);
                                                startActivity(intentLogin);
                                            }
                                        }
                                        catch(Exception e){
                                            Intent intentLogin = new Intent(MainActivity.this, MapsShowActivity.class);
                                            intentLogin.putExtra("calling-activity", 1);
                                            startActivity(intentLogin);
                                        }
                                    }
                                    else{
                                        float versionNew =sharedpreferences.getFloat("versionNew", 0);
                                        if(versionNew==0) {
                                            Intent intentLogin = new Intent(MainActivity.this, LegalNoticeLoginActivity.class);
                                            startActivity(intentLogin);
                                            editor.putFloat("versionNew", Float.parseFloat("2.6"));
                                            editor.commit();
                                        }
                                        else{
                                            Intent intentLogin = new Intent(MainActivity.this, MapsShowActivity.class);
                                            startActivity(intentLogin);
                                        }
                                    }
                                }
                            }
                        });
                        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // savePass 0 keeps onCreate from pre-filling the password on the
                                // next start.
                                savePass=0;
                                savePreferences();
                                sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
                                if (sharedpreferences.contains("version")||GlobalVars.Shared==1) {
                                    UsersSQLiteHelper usdbh =
                                            new UsersSQLiteHelper(MainActivity.this, "DBUsers", null, 1);

                                    SQLiteDatabase db = usdbh.getWritableDatabase();
                                    usdbh.UpdateOlder(db, 1, "Older");
                                    invokeConfigs("GetAppAllDevSettings", userPrf, passwordPrf, imei, false, "2");

                                }
                                else{
                                    //check if version is not null for see Legal Notice
                                    if(sharedpreferences.contains("versionNew")){
                                        float versionNew =sharedpreferences.getFloat("versionNew", 0);

                                        try {
                                            if (versionNew < Float.parseFloat("2.6.1")){
                                                Intent intentLogin = new Intent(MainActivity.this, LegalNoticeLoginActivity.class);
                                                startActivity(intentLogin);
                                            } else {
                                                Intent intentLogin = new Intent(MainActivity.this, MapsShowActivity.class);
                                                intentLogin.putExtra("calling-activity", 1);
                                                startActivity(intentLogin);
                                            }
                                        }
                                        catch(Exception e){
                                            Intent intentLogin = new Intent(MainActivity.this, MapsShowActivity.class);
                                            intentLogin.putExtra("calling-activity", 1);
                                            startActivity(intentLogin);
                                        }
                                    }
                                    else{
                                        // With no "versionNew" yet, the legal notice opens and
                                        // nothing is stored here, so the same screen is chosen on
                                        // the next login through this dialog.
                                        Intent intentLogin = new Intent(MainActivity.this, LegalNoticeLoginActivity.class);
                                        startActivity(intentLogin);

                                    }
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
                else {
                    Log.i("INFO", "login incorrecte");
                    Log.i("INFO", "responseLogin:" + responseLogin);

                    //varibale that will have the value of error caused when trying login
                    int message = wS.getErrorMessage(responseLogin);

                    // The message is the string resource id that getErrorMessage picked for the
                    // rejected result code.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
                // Network or HTTP-status failures end here with the no-connection message, and no
                // preference is written.
                showAlert(R.string.Error, R.string.NoconexionIn);
            }
        });
    }


    /**
     * Fetches all device settings for the stored user and imei. Error codes only show a dialog, so
     * they do not stop the flow that follows.
     */
    public void invokeConfigs(String operation, String userPrf, String passwordPrf,String imei,boolean setDefault,String appType){
        String urlClientGet=null;
        Log.i("INFO", "dins invokeWS");
        if(operation.matches("GetAppAllDevSettings")){
            Log.i("INFO", "SI ES GetAppAllDevSettings");
            urlClientGet = wS.createDevSetURL(userPrf, passwordPrf, imei, appType, setDefault, operation);
        }
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                GlobalVars applicationContext = (GlobalVars) getApplicationContext();
                // getResponseConfig parses the settings answer into a code; 1 needs no action
                // here.
                responseConfig = wS.getResponseConfig(s);

                if (responseConfig!=1){

                    // Code 316 runs MigraShared, which uploads each locally stored setting it
                    // finds.
                    if (responseConfig==316){
                    MigraShared();
                        // Migrar is 1 only if MigraShared built at least one entry. The whole
                        // preference file is then cleared, which also drops SavePass, AnswerPass
                        // and versionNew, and the credentials and device details are put through
                        // the kept editor. GlobalVars.Shared is set, so later logins in this
                        // process take the settings path.
                        if(Migrar==1){
                            GlobalVars.Shared=1;
                            sharedpreferences.edit().clear().commit();
                            editor.putString("user", userPrf);
                            editor.putString("password", passwordPrf);
                            editor.putString("deviceToken", deviceTokenPrf);
                            editor.putString("deviceDesc", deviceDescPrf);

                        }

                    }
                    else {
                        // Any code other than 1 or 316 gets an error dialog built from
                        // getErrorMessage.
                        Log.i("INFO", "AppDevSettings incorrecte");
                        Log.i("INFO", "responseConfig:" + responseConfig);
                        int message = wS.getErrorMessage(responseConfig);

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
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
                //invoke vehicle profile
                invokeWSVehProfile("GetVehicleProfile");

            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                // On a failed request the flow stops here: no vehicle profile is requested and no
                // screen is opened.
                showAlert(R.string.Error, R.string.NoconexionIn);

            }
        });

    }

    /**
     * Reads each per-device setting stored under keys that start with the current imei, and sends
     * every one it finds through CreaJson as its own upload, indexed 0 to 15. Where an enable flag
     * is stored, its boolean is used; where only the label or parameter is stored, a default
     * activation is sent. A setting with neither key is skipped.
     */
    public void MigraShared(){

        // Alarm input, index 0. The label comes from "currentDevice_DInLabel" when present,
        // otherwise from the alarm string resource, and the enable flag defaults to true.
        if(sharedpreferences.contains(imei+"_settings_alarm")){
            if (sharedpreferences.contains("currentDevice_DInLabel")) {
                CreaJson(0,sharedpreferences.getBoolean(imei+"_settings_alarm", true),sharedpreferences.getString("currentDevice_DInLabel", null),imei);
            }
            else{
                CreaJson(0,sharedpreferences.getBoolean(imei+"_settings_alarm", true),getResources().getString(R.string.alarm),imei);
            }
        }
        else if (sharedpreferences.contains("currentDevice_DInLabel")) {
            CreaJson(0,true,sharedpreferences.getString("currentDevice_DInLabel", null),imei);
        }
        // Outputs 1 to 4, indexes 1 to 4, follow the same pattern with their own label keys and
        // string resources, but their enable flag defaults to false.
        if(sharedpreferences.contains(imei+"_settings_dOut1")){
            if (sharedpreferences.contains("currentDevice_DOutLabel1")) {
                CreaJson(1,sharedpreferences.getBoolean(imei+"_settings_dOut1", false),sharedpreferences.getString("currentDevice_DOutLabel1", null),imei);
            }
            else{
                CreaJson(1,sharedpreferences.getBoolean(imei+"_settings_dOut1", false),getResources().getString(R.string.digitalOutput1),imei);
            }
        }
        else if (sharedpreferences.contains("currentDevice_DOutLabel1")) {
            CreaJson(1,false,sharedpreferences.getString("currentDevice_DOutLabel1", null),imei);
        }
        if(sharedpreferences.contains(imei+"_settings_dOut2")){
            if (sharedpreferences.contains("currentDevice_DOutLabel2")) {
                CreaJson(2,sharedpreferences.getBoolean(imei+"_settings_dOut2", false),sharedpreferences.getString("currentDevice_DOutLabel2", null),imei);
            }
            else{
                CreaJson(2,sharedpreferences.getBoolean(imei+"_settings_dOut2", false),getResources().getString(R.string.digitalOutput2),imei);
            }
        }
        else if (sharedpreferences.contains("currentDevice_DOutLabel2")) {
            CreaJson(2,false,sharedpreferences.getString("currentDevice_DOutLabel2", null),imei);
        }
        if(sharedpreferences.contains(imei+"_settings_dOut3")){
            if (sharedpreferences.contains("currentDevice_DOutLabel3")) {
                CreaJson(3,sharedpreferences.getBoolean(imei+"_settings_dOut3", false),sharedpreferences.getString("currentDevice_DOutLabel3", null),imei);
            }
            else{
                CreaJson(3,sharedpreferences.getBoolean(imei+"_settings_dOut3", false),getResources().getString(R.string.digitalOutput3),imei);
            }
        }
        else if (sharedpreferences.contains("currentDevice_DOutLabel3")) {
            CreaJson(3,false,sharedpreferences.getString("currentDevice_DOutLabel3", null),imei);
        }
        if(sharedpreferences.contains(imei+"_settings_dOut4")){
            if (sharedpreferences.contains("currentDevice_DOutLabel4")) {
                CreaJson(4,sharedpreferences.getBoolean(imei+"_settings_dOut4", false),sharedpreferences.getString("currentDevice_DOutLabel4", null),imei);
            }
            else{
                CreaJson(4,sharedpreferences.getBoolean(imei+"_settings_dOut4", false),getResources().getString(R.string.digitalOutput4),imei);
            }
        }
        else if (sharedpreferences.contains("currentDevice_DOutLabel4")) {
            CreaJson(4,false,sharedpreferences.getString("currentDevice_DOutLabel4", null),imei);
        }

        // Index 5 sends only the flag; CreaJson drops the single-space parameter.
        if(sharedpreferences.contains(imei+"_settings_unauthMove")){
            CreaJson(5,sharedpreferences.getBoolean(imei+"_settings_unauthMove", true),(" "),imei);
        }
        // Index 6 joins speed and time as "kmh|time". A missing speed becomes "133" and a missing
        // time "30", so with only the flag stored the parameter is "133|30". Without the flag,
        // either value alone still sends an entry with activation false.
        if(sharedpreferences.contains(imei+"_settings_velocity")){
            if(sharedpreferences.contains(imei+"_settings_vel_kmh")){
                if(sharedpreferences.contains(imei+"_settings_vel_time")) {
                    CreaJson(6, sharedpreferences.getBoolean(imei + "_settings_velocity", false), sharedpreferences.getString(imei + "_settings_vel_kmh", null)+"|"+sharedpreferences.getString(imei + "_settings_vel_time", null),imei);

                }
                else{
                    CreaJson(6,sharedpreferences.getBoolean(imei+"_settings_velocity", false),sharedpreferences.getString(imei+"_settings_vel_kmh", null)+"|"+"30",imei);
                }
            }
            else if(sharedpreferences.contains(imei+"_settings_vel_time")) {
                CreaJson(6, sharedpreferences.getBoolean(imei + "_settings_velocity", false), "133"+"|"+sharedpreferences.getString(imei + "_settings_vel_time", null), imei);

            }
            else{
                CreaJson(6,sharedpreferences.getBoolean(imei+"_settings_velocity", false),"133"+"|"+"30",imei);
            }
        }
        else if(sharedpreferences.contains(imei+"_settings_vel_kmh")){
            if(sharedpreferences.contains(imei+"_settings_vel_time")) {
                CreaJson(6, false, sharedpreferences.getString(imei + "_settings_vel_kmh", null)+"|"+sharedpreferences.getString(imei + "_settings_vel_time", null), imei);

            }
            else{
                CreaJson(6,false,sharedpreferences.getString(imei+"_settings_vel_kmh", null)+"|"+"30",imei);
            }
        }
        else if(sharedpreferences.contains(imei+"_settings_vel_time")) {
            CreaJson(6, false, "133"+"|"+sharedpreferences.getString(imei + "_settings_vel_time", null), imei);

        }
        // Indexes 7, 11, 12, 13 and 14 send only the flag; CreaJson ignores their empty parameter.
        if(sharedpreferences.contains(imei+"_settings_gpsAntennaCut")){
            CreaJson(7,sharedpreferences.getBoolean(imei+"_settings_gpsAntennaCut", true),(""),imei);
        }
        if(sharedpreferences.contains(imei+"_settings_sos")){
            // Indexes 8 and 9 use their string resource as the parameter, and their flags default
            // to true.
            CreaJson(8,sharedpreferences.getBoolean(imei+"_settings_sos", true),getResources().getString(R.string.sos),imei);
        }
        if(sharedpreferences.contains(imei+"_settings_crash")){
            CreaJson(9,sharedpreferences.getBoolean(imei+"_settings_crash", true),getResources().getString(R.string.crash),imei);
        }
        // Index 10 sends the value stored under "_settings_v", falling back to "10.50". If only
        // that value exists, the entry is sent as active.
        if(sharedpreferences.contains(imei+"_settings_vehicleBatLow")){
            if(sharedpreferences.contains(imei+"_settings_v")){
                CreaJson(10,sharedpreferences.getBoolean(imei+"_settings_vehicleBatLow", true),sharedpreferences.getString(imei+"_settings_v", null),imei);

            }
            else {
                CreaJson(10,sharedpreferences.getBoolean(imei+"_settings_vehicleBatLow", true),"10.50",imei);

            }
        }
        else if(sharedpreferences.contains(imei+"_settings_v")){
            CreaJson(10,true,sharedpreferences.getString(imei+"_settings_v", null),imei);
        }
        if(sharedpreferences.contains(imei+"_settings_batSabotage")){
            CreaJson(11,sharedpreferences.getBoolean(imei+"_settings_batSabotage", true),(""),imei);
        }
        if(sharedpreferences.contains(imei+"_settings_lowInternalBat")){
            CreaJson(12,sharedpreferences.getBoolean(imei+"_settings_lowInternalBat", true),(""),imei);
        }
        if(sharedpreferences.contains(imei+"_settings_batRecovery")){
            CreaJson(13,sharedpreferences.getBoolean(imei+"_settings_batRecovery", true),(""),imei);
        }
        if(sharedpreferences.contains(imei+"_settings_Roaming")){
            CreaJson(14,sharedpreferences.getBoolean(imei+"_settings_Roaming", true),
                    (""),imei);
        }
        // Index 15 sends the stored telephone value when present, and an empty parameter
        // otherwise.
        if(sharedpreferences.contains(imei+"_settings_listen_vehicle")){
            if(sharedpreferences.contains(imei+"_settings_listen_vehicle_telephone")) {
                CreaJson(15, sharedpreferences.getBoolean(imei + "_settings_listen_vehicle", true),
                        sharedpreferences.getString(imei + "_settings_listen_vehicle_telephone", null),imei);
            }
            else{
                CreaJson(15,sharedpreferences.getBoolean(imei+"_settings_listen_vehicle", true),(""),imei);
            }
        }
    }
    /**
     * Builds one SetAppDevSettings request with the credentials, the imei and a single-entry
     * dSettings array, and sends it at once through invokeSetDev. A migration therefore issues one
     * PUT per setting, and their answers can arrive in any order. Migrar is set to 1 before any
     * JSON work, even if building fails afterwards.
     */
    public void CreaJson(int Cas,boolean activo,String Params,String imei) {

        try {
            Migrar=1;
            JSONObject Change = new JSONObject();
            Change.put("user", userPrf);
            Change.put("password", passwordPrf);
            Change.put("imei", imei);
            JSONArray DevSettings = new JSONArray();
            JSONObject Dev = new JSONObject();

            // Cas is mapped to the server's configuration type code. A Cas outside 0 to 15 adds no
            // entry, and an empty dSettings array is still sent.
            switch (Cas){
                case 0:Dev.put("TipoConfiguracion", 61);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", Params);
                    DevSettings.put(Dev);
                    break;

                case 1:Dev.put("TipoConfiguracion", 43);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", Params);
                    DevSettings.put(Dev);
                    break;

                case 2:Dev.put("TipoConfiguracion", 44);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", Params);
                    DevSettings.put(Dev);
                    break;

                case 3:Dev.put("TipoConfiguracion", 45);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters",Params);
                    DevSettings.put(Dev);
                    break;

                case 4:Dev.put("TipoConfiguracion", 46);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters",Params);
                    DevSettings.put(Dev);
                    break;

                case 5:Dev.put("TipoConfiguracion", 11);
                    Dev.put("Activo", activo);
                    // org.json removes a key that is put with a null value, so cases 5, 7, 11, 12,
                    // 13 and 14 send no Parameters field at all.
                    Dev.put("Parameters", null);
                    DevSettings.put(Dev);
                    break;
                case 6:Dev.put("TipoConfiguracion", 4);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", Params);
                    DevSettings.put(Dev);
                    break;
                case 7:Dev.put("TipoConfiguracion", 50);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", null);
                    DevSettings.put(Dev);
                    break;
                case 8:Dev.put("TipoConfiguracion", 59);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters",Params);
                    DevSettings.put(Dev);
                    break;
                case 9:Dev.put("TipoConfiguracion", 60);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters",Params);
                    DevSettings.put(Dev);
                    break;

                case 10:Dev.put("TipoConfiguracion", 3);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", Params);
                    DevSettings.put(Dev);
                    break;

                case 11:Dev.put("TipoConfiguracion", 47);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", null);
                    DevSettings.put(Dev);
                    break;

                case 12:Dev.put("TipoConfiguracion", 49);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", null);
                    DevSettings.put(Dev);
                    break;

                case 13:Dev.put("TipoConfiguracion", 48);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", null);
                    DevSettings.put(Dev);
                    break;
                case 14:Dev.put("TipoConfiguracion", 51);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", null);
                    DevSettings.put(Dev);
                    break;
                case 15:Dev.put("TipoConfiguracion", 52);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", Params);
                    DevSettings.put(Dev);
                    break;

            }
            Change.put("dSettings",DevSettings);
            String operation = "SetAppDevSettings";
            invokeSetDev(operation, Change);

        } catch (JSONException ex) {
            // A JSON failure is only logged, and nothing is sent for that setting, because the
            // upload call is inside the same try.
            ex.printStackTrace();
        }
    }
    /**
     * Requests the vehicle profile for the stored user and imei, and chooses the screen that
     * follows the settings path.
     */
    public void invokeWSVehProfile(String operation) {
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");
        if (operation.matches("GetVehicleProfile")) {
            Log.i("INFO", "SI ES GetVehicleProfile");
            urlClientGet = wS.createVehProfileURL(operation, userPrf, passwordPrf, imei);
            Log.i("INFO", operation);

        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                //get response from WebService
                Log.i("INFO", "onSuccess");
                GlobalVars applicationContext = (GlobalVars) getApplicationContext();
                // The answer is parsed with the same getResponseConfig as the settings call.
                responseVehProfile = wS.getResponseConfig(s);

                // On success the database's older-data flag is cleared and the "version" key is
                // removed. A later login then takes the settings path only if GlobalVars.Shared is
                // still 1.
                if (responseVehProfile==1) {
                    UsersSQLiteHelper usdbh =
                            new UsersSQLiteHelper(MainActivity.this, "DBUsers", null, 1);

                    SQLiteDatabase db = usdbh.getWritableDatabase();
                    usdbh.UpdateOlder(db,0,"Older");
                    usdbh.close();

                    //delete version of shared preferences
                    editor.remove("version").apply();
                    //decide whether the Legal Notice has to be shown
                    if(sharedpreferences.contains("versionNew")){
                        // Same legal-notice routing as after login: a value below the threshold
                        // opens the legal notice; otherwise, or on an exception, the map screen
                        // opens with calling-activity 1.
                        float versionNew =sharedpreferences.getFloat("versionNew", 0);
                        try {
                            if (versionNew < Float.parseFloat("2.6.1")){
                                Intent intentLogin = new Intent(MainActivity.this, LegalNoticeLoginActivity.class);
                                startActivity(intentLogin);
                            } else {
                                Intent intentLogin = new Intent(MainActivity.this, MapsShowActivity.class);
                                intentLogin.putExtra("calling-activity", 1);
                                startActivity(intentLogin);
                            }
                        }
                        catch(Exception e){
                            Intent intentLogin = new Intent(MainActivity.this, MapsShowActivity.class);
                            intentLogin.putExtra("calling-activity", 1);
                            startActivity(intentLogin);
                        }
                    }
                    else{
                        // An absent "versionNew" reads as 0, so the legal notice opens and 2.6 is
                        // stored for next time.
                        if(sharedpreferences.getFloat("versionNew", 0)==0) {
                            Intent intentLogin = new Intent(MainActivity.this, LegalNoticeLoginActivity.class);
                            startActivity(intentLogin);
                            editor.putFloat("versionNew", Float.parseFloat("2.6"));
                            editor.commit();
                        }
                        else{
                            Intent intentLogin = new Intent(MainActivity.this, MapsShowActivity.class);
                            startActivity(intentLogin);
                        }
                    }
                }
                else if(responseVehProfile==317){
                    Intent intentLogin = new Intent(MainActivity.this, OlderVehicleProfile.class);
                    startActivity(intentLogin);
                }
                else {
                    // Other codes get an error dialog, and the user stays on the login screen.
                    Log.i("INFO", "VehProfile incorrecte");
                    Log.i("INFO", "responseVehProfile:" + responseVehProfile);
                    int message = wS.getErrorMessage(responseVehProfile);

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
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
                // A failed request leaves the user on the login screen with the no-connection
                // alert.
                showAlert(R.string.Error, R.string.NoconexionIn);

            }
        });
    }
    /**
     * Sends one settings JSON as a UTF-8 PUT body. The URL comes from
     * createChangeVehicleProfileURL and is built only for "SetAppDevSettings".
     */
    public void invokeSetDev(String operation,JSONObject json) {
        StringEntity se = null;
        try
        {
            // If the entity cannot be built, the exception is logged and se stays null.
            se = new StringEntity(json.toString(),"UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        String urlClientPut = null;
        if (operation.matches("SetAppDevSettings")) {
            Log.i("INFO", "SI ES SetAppDevSettings");
            urlClientPut = wS.createChangeVehicleProfileURL(operation);
        }

        // Each call creates its own client, so the uploads of one migration run independently of
        // each other.
        AsyncHttpClient client = new AsyncHttpClient();
        client.put(this, urlClientPut, se,"application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                // The body is parsed with getResponseLogin. Success is only logged, and each
                // failing upload shows its own error dialog, so several dialogs can stack up
                // during one migration.
                responseChange = wS.getResponseLogin(s);

                if (responseChange == 1) {
                    Log.i("INFO", "onSuccessChanges");
                } else {
                    Log.i("INFO", "responseLogin:" + responseChange);
                    int message = wS.getErrorMessage(responseChange);

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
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

                // Failures here use the Noconexion message rather than NoconexionIn, which the
                // other calls use.
                showAlert(R.string.Error, R.string.Noconexion);


            }
        });
    }
    /**
     * Shows a modal alert from two string resource ids; setCancelable(false) means only the OK
     * button closes it.
     */
    public void showAlert(int titulo, int mensaje) {
        //create alert
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titulo);
        builder.setMessage(mensaje);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onPause() {
        Log.i("INFO", "onPause");
        // After an accepted login the credentials are written again on every pause, for example
        // when the next screen starts, so the stored values follow the last accepted attempt.
        if(responseLogin==1){
            savePreferences();
        }

        Log.i("INFO", "onPause");
        // Unregistering here pairs with the registration in onResume, so a broadcast arriving
        // while paused starts no login.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);

        super.onPause();
    }

    /**
     * Writes the current credentials, token, device description and savePass, and sets AnswerPass
     * to 0, which makes later logins skip the save-password question. commit writes to disk before
     * returning.
     */
    public void savePreferences() {
        Log.i("INFO", "savePreferences");
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("user", userPrf);

        editor.putString("password", passwordPrf);
        editor.putString("deviceToken", deviceTokenPrf);
        editor.putString("deviceDesc", deviceDescPrf);
        editor.putInt("SavePass", savePass);
        editor.putInt("AnswerPass", 0);
        editor.commit();
    }

    /**
     * Returns true only when Play services reports SUCCESS. A recoverable problem shows the Play
     * services resolution dialog; any other result closes this activity. In both failure cases the
     * registration service, and so the login, is not started.
     */
    private boolean checkPlayServices() {
        //checking if your device has google play services
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        //if not call the error dialog
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                //show the Google Play services error dialog
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                //tell the problem
                Log.i("INFO", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
    @Override
    protected void onResume() {
        Log.i("INFO", "onResume");
        super.onResume();
        // The receiver is registered for the "registrationComplete" action through
        // LocalBroadcastManager, so only broadcasts sent inside this app reach the login receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,new IntentFilter("registrationComplete"));
    }
    @Override
    protected void onRestart() {
        Log.i("INFO", "onRestart MAIN");
        super.onRestart();

        // A count of 0 from GlobalVars.getActivities() is only logged; a restart changes no state.
        if (GlobalVars.getActivities() == 0) {
            Log.i("INFO", "BACK FROM BACKGROUND");
        }
        Log.i("INFO", "act=" + GlobalVars.getActivities());


    }
    @Override
    protected void onStop() {
        Log.i("INFO", "onStop MAIN");
        super.onStop();

        // onStop, onStart and onDestroy only log the lifecycle step and the activity count, and
        // change no state.
        Log.i("INFO", "act=" + GlobalVars.getActivities());
    }

    @Override
    protected void onStart() {
        Log.i("INFO", "onStart MAIN");
        super.onStart();

        Log.i("INFO", "act=" + GlobalVars.getActivities());

    }
    @Override
    protected void onDestroy() {
        Log.i("INFO", "onDestroy MAIN");

        super.onDestroy();
    }
}
