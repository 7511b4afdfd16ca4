/*
 * Lets a user ask the server to recover a password by giving either a known username or a known
 * email. Each button handler checks its field with isDataCorrect and records which path was taken
 * in paramType ("1" for username, "2" for email). It then passes the value, the type and the
 * device language to invokeWS. invokeWS builds the request URL through WebService, sends it
 * asynchronously and reports the parsed result through showAlert. Only a successful reply leads
 * the user back to MainActivity.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.util.Locale;

public class AccessForgottenActivity extends AppCompatActivity {

    private Button btnRequestUsername;
    private Button btnRequestEmail;
    // Global Class WS
    private WebService wS = new WebService();
    /**
     * Set by whichever button was pressed last and read again later in the asynchronous success
     * callback to choose the dialog title, so it must be assigned before invokeWS is called.
     */
    private String paramType="1";

    //------------------------------------ General Methods ----------------------------------------

    // onCreate --> initialize AccessForgotten activity
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_forgotten);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnRequestUsername = (Button)findViewById(R.id.btnRequestUsername);
        btnRequestEmail = (Button)findViewById(R.id.btnRequestEmail);

        btnRequestUsername.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                EditText edtKnownUsername = (EditText) findViewById(R.id.edtKnownUsername);

                // Verify if data entered is correct
                if (isDataCorrect(edtKnownUsername.getText().toString().trim(),getString(R.string.username)) == true) {
                    // Send Password
                    String language = Locale.getDefault().getLanguage();
                    // Type "1" tells the server the value is a username; invokeWS and
                    // createRequestPasswordURL read the array by position, so the order value,
                    // type, language must be kept.
                    paramType="1";
                    String[] data = {edtKnownUsername.getText().toString().trim(), paramType,language};
                    String operation = "RequestPassword";
                    invokeWS(operation, data);
                }
            }

        });

        btnRequestEmail.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                EditText edtKnownEmail = (EditText) findViewById(R.id.edtKnownEmail);

                // Verify if data entered is correct
                if (isDataCorrect(edtKnownEmail.getText().toString().trim(),getString(R.string.email)) == true) {
                    // Send Password
                    String language = Locale.getDefault().getLanguage();
                    // Same request as the username button but with type "2"; because the email
                    // label is passed as the field name, isDataCorrect also checks the address
                    // format here.
                    paramType="2";
                    String[] data = {edtKnownEmail.getText().toString().trim(), paramType,language};
                    String operation = "RequestPassword";
                    invokeWS(operation, data);
                }
            }

        });

    }

    //------------------------------------ Options Menu Methods -----------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_access_forgotten, menu);
        return true;
    }

    /**
     * Every item, including the home-up arrow enabled in onCreate, is handed to the superclass's
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }


    //------------------------------------ Validate Methods ---------------------------------------

    public boolean isDataCorrect (String fieldValue, String fieldName) {

        // Shows one error dialog for the first rule broken and returns false: first an empty
        // value, then, only when fieldName equals the localized email label, a value that
        // Util.isValidEmail rejects. For example an empty username gives the fieldCannotBeEmpty
        // template with the username label put in through String.format.
        String messageError;

        // Set return to true
        boolean bRet = true;

        // Verify fields
        if (fieldValue.length() == 0) {
            messageError = String.format(getString(R.string.fieldCannotBeEmpty),fieldName);
            showAlert(R.string.Error, messageError, false);
            bRet = false;
        } else if ((fieldName.equals(getString(R.string.email))) && (!Util.isValidEmail(fieldValue))) {
            messageError = getString(R.string.emailFormatError);
            showAlert(R.string.Error, messageError, false);
            bRet = false;
        }
        return bRet;
    }

    //------------------------------------ Invoke Web Service Methods -----------------------------

    public void invokeWS(String operation, String... data) {

        // Only the "RequestPassword" operation builds a URL; for any other name it stays null. The
        // log below reads data[0] to data[2], so callers must pass at least three values.
        String urlClientPost = null;
        Log.i("INFO", "Inside invokeWS" + data[0] + ", " + data[1] + ", " + data[2]);

        // matches treats its argument as a regular expression over the whole string; this pattern
        // has no special characters, so it acts as an exact comparison.
        if (operation.matches("RequestPassword")) {
            Log.i("INFO", "Operation RequestPassword");
            urlClientPost = wS.createRequestPasswordURL(data[0], data[1],data[2], operation);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // The handler runs after onClick has returned and reads paramType as it is at that moment,
        // not as it was when the request was sent.
        client.get(urlClientPost, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                Log.i("INFO", "onSuccess");
                // A parsed value of 1 means success; any other value is turned into a message
                // resource id by getErrorMessage and shown without leaving the screen.
                int responseWS = wS.getResponseRequestPassword(s);
                if (responseWS == 1) {
                    Log.i("INFO", "Request Password OK");


                    // The title names the recovery path that succeeded, using the type value the
                    // button handler stored.
                    if (paramType=="1") {
                        showAlert(R.string.recoverByKnownUsername, getString(R.string.recoverResultOK), true);
                    }

                    if (paramType=="2") {
                        showAlert(R.string.recoverByKnownEmail, getString(R.string.recoverResultOK), true);
                    }

                } else {
                    Log.i("INFO", "RequestPassword error");
                    Log.i("INFO", "responseWS:" + responseWS);
                    int msgError = wS.getErrorMessage(responseWS);
                    showAlert(R.string.Error, getString(msgError), false);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
                // A transport or HTTP failure carries no parsed code, so the fixed code 100 is
                // passed to getErrorMessage to pick the message.
                int msgError = wS.getErrorMessage(100);
                showAlert(R.string.Error, getString(msgError), false);
            }
        });

    }

    //------------------------------------ Alert Dialog Methods -----------------------------------

    public void showAlert(int titleId, String msg, final boolean goBack) {
        // With goBack true, pressing OK or cancelling the dialog (back key or outside touch, since
        // it is cancelable) starts MainActivity; with goBack false the dialog only closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (goBack == true) {
                    Intent intentMainActivity = new Intent(AccessForgottenActivity.this, MainActivity.class);
                    AccessForgottenActivity.this.startActivity(intentMainActivity);
                    dialog.cancel();
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (goBack == true) {
                    Intent intentMainActivity = new Intent(AccessForgottenActivity.this, MainActivity.class);
                    AccessForgottenActivity.this.startActivity(intentMainActivity);
                    dialog.cancel();
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }
}
