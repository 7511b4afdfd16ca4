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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class ChangeUserPasswordActivity extends AppCompatActivity {

    WebService wS = new WebService();
    private EditText edtCurrentPassword, edtNewPassword, edtConfirmPassword;
    private String newPassword, currentPassword;
    SharedPreferences sharedpreferences;
    private CheckBox checkSeguridad;
    private int savePass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_password);

        // Complete the action bar settings.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get placeholders.
        Button btnChangePassword = (Button) findViewById(R.id.btnChangePassword);
        edtCurrentPassword = (EditText) findViewById(R.id.edtCurrentPasswordPlaceholder);
        edtNewPassword = (EditText) findViewById(R.id.edtNewPasswordPlaceholder);
        edtConfirmPassword = (EditText) findViewById(R.id.edtConfirmDesiredPassword);

        checkSeguridad = (CheckBox) findViewById(R.id.checkBoxRecordar);
        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        //Escoltador del boton change password
        btnChangePassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Log.i("INFO", "change!");
                //Si les dades s'han introduit correctamen...
                if (isDataCorrect()) {
                    //Invoquem el ws pel change password
                    Log.i("INFO", "isDataCorrect!!");
                    // USAR WEBSERVICE
                    String operation = "ChangePassword";

                    newPassword = edtNewPassword.getText().toString();
                    currentPassword = edtCurrentPassword.getText().toString();

                    String user = sharedpreferences.getString("user", "");

                    String[] data = new String[]{user, currentPassword, newPassword};

                    Log.i("INFO", "user:" + user);

                    //Funció que crida al webservice per cridar al change password
                    invokeWS(operation, data);

                    Log.i("INFO", "After WS");
                }
            }});

        if (sharedpreferences.getInt("SavePass", 0) == 1)
            checkSeguridad.setChecked(true);
        checkSeguridad.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //guardar la preferencia de recordar el password
                SharedPreferences.Editor editor = sharedpreferences.edit();
                if (isChecked) {
                    editor.putInt("SavePass", 1);
                    editor.putInt("AnswerPass", 0);
                    editor.commit();
                } else {
                    editor.putInt("SavePass", 0);
                    editor.putInt("AnswerPass", 1);
                    editor.commit();
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_change_user_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// Handle action bar item clicks here. The action bar will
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

    // When leaving the app, store some data while last changes
    // ========================================================
    @Override
    protected void onPause(){
        //GUARDAR DATOS
        Log.e("INFO", "onPause ChangePasswordActivity");

        if((edtNewPassword.getText().toString().trim().length()>0))
            savePreferences("tmp_newPassword", edtNewPassword.getText().toString());
        super.onPause();
    }

    //Funció que utilitzarem per checkejar tot el les dades introduides i retornar si estan correctes o no.
    public boolean isDataCorrect(){
        String messageError;
        String wrongFieldName = "";
        String closingSentence = "";

        boolean dialogPrint = true;

        // Comprovar els camps d'entrada.
        if (edtCurrentPassword.getText().toString().trim().length() == 0) {

            wrongFieldName  = getString(R.string.fieldCannotBeEmpty1);
            wrongFieldName += " " + getString(R.string.currentPassword);
            closingSentence = getString(R.string.fieldCannotBeEmpty2);
            dialogPrint = false;
        }
        else{ // Comprovar que el nou password no estigui buit
            if (edtNewPassword.getText().toString().trim().length() == 0) {
                wrongFieldName  = getString(R.string.fieldCannotBeEmpty1);
                wrongFieldName += " " + getString(R.string.newPassword);
                closingSentence = getString(R.string.fieldCannotBeEmpty2);
                dialogPrint = false;
            }
            else
            {
                if (edtConfirmPassword.getText().toString().trim().length() == 0) {
                    wrongFieldName  = getString(R.string.fieldCannotBeEmpty1);
                    wrongFieldName += " " + getString(R.string.confirmNewPassword);
                    closingSentence = getString(R.string.fieldCannotBeEmpty2);
                    dialogPrint = false;

                }
                else{ // Comprovar que el nou password i la confirmacio coincideixen
                    String password = edtNewPassword.getText().toString();
                    String confirmPassword = edtConfirmPassword.getText().toString();
                    if(!password.equals(confirmPassword)){
                        // Dades introduides no correctes.
                        Log.i("INFO","no coincideixen");
                        wrongFieldName  = " " + getString(R.string.passwordsDoNotMatch);
                        dialogPrint = false;
                    }
                }
            }
        }

        if (!dialogPrint){
            messageError = wrongFieldName + " " + closingSentence;
            AlertDialog.Builder builder = new AlertDialog.Builder(ChangeUserPasswordActivity.this);
            builder.setTitle(R.string.Error).setMessage(messageError).setCancelable(false)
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
        Log.i("INFO","dialogPrint:"+dialogPrint);
        return dialogPrint;
    }

    //Funció que guarda en un shared preferences el fild i value que se li passi
    public void savePreferences(String field, String value){
        SharedPreferences sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences.edit();

        editor.putString(field, value);
        Log.i("INFO", "saved " + field);
        editor.commit();
    }


    // FASE1. OBRIR LA URL AMB LA SOLICITUD DE CONNEXIÓ
    // =================================================
    public void invokeWS(String operation, String... data){

        // Construir url i metodesde consumir WS.
        String urlClientPut = null;

        Log.i("INFO", "Inside invokeWS" + data[0]);

        if (operation.matches("ChangePassword")) {
            //Cridem a la funció changePassword del ws i ens retorna la url amb els parametres
            urlClientPut = wS.createChangePasswordURL(data[0], data[1], data[2], operation);
        }

        // Activar el cliente asíncron y fer la crida al WS.
        AsyncHttpClient client = new AsyncHttpClient();

        //Cridem al put del client amb la url
        client.put(urlClientPut, new TextHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // NOTIFICAR EL RESULTAT DE L'OPERACIÓ.
                Log.i("INFO", "onSuccess");

                //Cridem a la funció que ens retorna el codi que caracteritza al response
                int responseWS = wS.getResponseChangePassword(responseString);
                if (responseWS == 1) {
                    Log.i("INFO", "ChangePassword OK");
                    //Si s'ha fet bé el canvi el guardem a les shared preferences
                    savePreferences("password", newPassword);
                    //Mostrem cuadre de text amb el missatge de que s'ha fet bé
                    showAlert(R.string.changeUserPassword, R.string.userPasswordChangedOK);
                } else {
                    Log.i("INFO","Change Device name error");
                    Log.i("INFO","responseWS:"+responseWS);
                    // notificar al usuari de l'error
                    //Guardem el missatge de resposta informant de l'error de la operació
                    int message = wS.getErrorMessage(responseWS);
                    //Montem el missatge d'error amb el missatge obtingut
                    showAlert(R.string.Error, message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showAlert(R.string.Error, R.string.Noconexion);
            }
        });
    }

    public void showAlert(int titleId, int msgId){ //Mostra un missatge segons el titul i el missatge que se li passa
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeUserPasswordActivity.this);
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

    //-----------------------------------------------------FOREGROUND/BACKGROUND--------------------------------------------------//
    // When application return to foreground
    //quan torna l'aplicacio de background a foreground
    // =====================================
    @Override
    protected void onRestart()
    {
        // Executar Activity onRestart
        Log.i("INFO", "onRestart ChangeUserPasswordActivity");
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
        Log.i("INFO", "onStop ChangeUserPasswordActivity");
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
        Log.i("INFO", "onStart ChangeUserPasswordActivity");
        super.onStart();
        // Incrementar el nombre d'Activitys en execució
        GlobalVars.setActivities(GlobalVars.getActivities()+1);
    }
}
