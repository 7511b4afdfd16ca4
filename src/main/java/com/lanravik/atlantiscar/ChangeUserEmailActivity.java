package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class ChangeUserEmailActivity extends AppCompatActivity {

    WebService wS = new WebService();
    private EditText edtNewEmail;
    private String newEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_email);

        // Complete the action bar settings.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get placeholders.
        Button btnChangeEmail = (Button) findViewById(R.id.btnChangeEmail);
        edtNewEmail = (EditText) findViewById(R.id.edtEmailPlaceHolder);
        //Escoltador del botó change email
        btnChangeEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Log.i("INFO", "change!" + edtNewEmail.getText().toString());
                //Si les dades introduides son correctes..
                if (isDataCorrect()) {
                    // USAR WEBSERVICE
                    String operation = "ChangeEmail";

                    SharedPreferences sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);//file name of the Stored Credentials

                    newEmail = edtNewEmail.getText().toString();
                    String user = sharedpreferences.getString("user", "");
                    String password = sharedpreferences.getString("password", "");
                    String currentEmail = sharedpreferences.getString("currentEmail", "");

                    String[] data = new String[]{user, password, newEmail};
                    Log.i("INFO", "user: " + user);
                    Log.i("INFO", "newEmail: " + newEmail);
                    //crea la url
                    invokeWS(operation, data);
                    Log.i("INFO", "After WS");
                }
            }});
    }

    // Create the options in the action bar.
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    { // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_change_user_email, menu);
        return true;
    }

    // Manage the actions when selecting an options in the action bar.
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    { // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Decide which class shall be open when selecting the option.
        switch (id){
            case R.id.action_map:
                Intent intentLogin = new Intent(this, MapsShowActivity.class);
                startActivity(intentLogin);
                break;

            case R.id.action_device:
                Intent intent_device = new Intent(this, DeviceTableActivity.class);
                startActivity(intent_device);
                break;

            case R.id.action_events:

                if((GlobalVars.getdev().getcomType() == 2) || (GlobalVars.getdev().getcomType() == 3)) {
                    Intent intent_events = new Intent(this, HistoricalActivtiy.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                }else{
                    Intent intent_events = new Intent(this, EventsTableActivity.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                }

                break;

            case R.id.action_settings:
                Intent intent_settings = new Intent(this, SettingsActivity.class);
                startActivity(intent_settings);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    // INVOKE WEBSERVICES
    // ==================

    // FASE1. OBRIR LA URL AMB LA SOLICITUD DE CONNEXIÓ
    // =================================================
    public void invokeWS(String operation, String... data){

        // Construir url i metodesde consumir WS.
        String urlClientPut = null;

        Log.i("INFO", "Inside invokeWS" + data[0]+ ", " + data[2]);

        if (operation.matches("ChangeEmail")) {
            Log.i("INFO", "Operation ChangeEmail");
            urlClientPut = wS.createChangeEmailURL(data[0], data[1], data[2], operation);
        }

        // Activar el cliente asíncron y fer la crida al WS.
        AsyncHttpClient client = new AsyncHttpClient();

        client.put(urlClientPut, new TextHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Dades introduides falses o valides.
                Log.i("INFO", "onSuccess");

                int responseWS = wS.getResponseChangeEmail(responseString);
                if (responseWS == 1) {
                    Log.i("INFO", "ChangeEmail OK");

                    savePreferences("currentEmail",newEmail);

                    showAlert(R.string.changeUserEmail, R.string.userEmailChangedOK);
                } else {
                    Log.i("INFO","Change Device name error");
                    Log.i("INFO","responseWS:"+responseWS);
                    // notificar al usuari de l'error
                    int message = wS.getErrorMessage(responseWS);
                    showAlert(R.string.Error, message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Mostra un missatge d'error de no connexio.
                showAlert(R.string.Error, R.string.Noconexion);
            }
        });
    }

    // When leaving the app, store some data while last changes
    // ========================================================
    @Override
    protected void onPause(){
        //GUARDAR DATOS
        Log.e("INFO", "onPause ChangeUserEmailActivity");

        if((edtNewEmail.getText().toString().trim().length()>0))
            savePreferences("tmp_newEmail", edtNewEmail.getText().toString());

        super.onPause();
    }

    // CHECK DATA CORRECTLY TYPED
    // ==========================
    public boolean isDataCorrect(){

        boolean dialogPrint = true;
        String messageError;

        // Comprovar els camps d'entrada.
        if (edtNewEmail.getText().toString().trim().length() == 0) {
            messageError = String.format(getString(R.string.fieldCannotBeEmpty), getString(R.string.email));
            dialogPrint = false;
            showAlert(R.string.Error, messageError);
        }
        else{ // Comprovar el format del Email.
            if(!Util.isValidEmail(edtNewEmail.getText().toString())){
                dialogPrint = false;
                showAlert(R.string.Error, R.string.emailFormatError);
            }
        }
        return dialogPrint;
    }

    // Save a new state into the SharedPreferences
    // ===========================================
    public void savePreferences(String field, String value){
        SharedPreferences sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences.edit();

        editor.putString(field, value);
        Log.i("INFO", field+": "+value);
        editor.commit();
    }

    // SHOW AN ALERT DIALOG
    // ====================
    public void showAlert(int titleId, int msgId){ //Mostra un missatge segons el titul i el missatge que se li passa
        if (isFinishing()) return; // the screen was left while the request was pending
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeUserEmailActivity.this);
        builder.setTitle(titleId).setMessage(msgId).setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Tanca la finestra
                        dialog.cancel();
                    }
                });

        // Create the alert object and show it.
        Dialog dialog = builder.create();
        dialog.show();
    }

    public void showAlert(int titleId, String msg){ //Mostra un missatge segons el titul i el missatge que se li passa
        if (isFinishing()) return; // the screen was left while the request was pending
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeUserEmailActivity.this);
        builder.setTitle(titleId).setMessage(msg).setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Tanca la finestra
                        dialog.cancel();
                    }
                });

        // Create the alert object and show it.
        Dialog dialog = builder.create();
        dialog.show();
    }

    //-----------------------------------------------------FOREGROUND/BACKGROUND--------------------------------------------------//
    // When application return to foreground
    // =====================================
    @Override
    protected void onRestart()
    {
        // Executar Activity onRestart
        Log.i("INFO", "onRestart ChangeUserEmailActivity");
        super.onRestart();
        //Invocar segons estat Foreground/Background
        if(GlobalVars.getActivities() == 0){
            Log.i("INFO", "BACK FROM BACKGROUND");
        }

    }

    //Cuan sortim de l'activitat en quant es deixa de mostrar
    //=============================================================
    @Override
    protected void onStop()
    {
        // Executar Activity onStop
        Log.i("INFO", "onStop ChangeUserEmailActivity");
        super.onStop();
        // Decrementar el nombre d'Activitys en execució
        GlobalVars.setActivities(GlobalVars.getActivities()-1);
    }

    //Cuan s'entra a l'activitat en quant es comença a mostrar en pantalla
    //====================================================================
    @Override
    protected void onStart()
    {
        // Executar Activity onStart
        Log.i("INFO", "onStart ChangeUserEmailActivity");
        super.onStart();
        // Incrementar el nombre d'Activitys en execució
        GlobalVars.setActivities(GlobalVars.getActivities()+1);
    }
}
