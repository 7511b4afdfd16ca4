/*
 * Second registration screen. It takes the device name, IMEI and MSISDN extras from step one and
 * collects a username, password, password confirmation and email. Once dialogCorrectField passes,
 * invokeWS posts a RegisterAppUser request to a URL built by WebService through AsyncHttpClient.
 * The reply arrives later in a callback: getResponseLogin turns the text into a code, 1 shows a
 * success alert that opens MainActivity, any other code shows the message WebService maps it to,
 * and a transport failure shows a no-connection alert.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterStep2Activity extends AppCompatActivity {

    private Button btnRegister;
    private EditText edtUsernamePlaceHolder;
    private EditText edtPasswordPlaceHolder;
    private EditText edtConfirmPasswordPlaceHolder;
    private EditText edtEmailPlaceHolder;

    /**
     * These stay null until onCreate finds extras; without extras they are passed on to the
     * request as null.
     */
    String deviceNamePlaceHolder = null;
    String imeiPlaceHolder = null;
    String msisdnPlaceHolder = null;
    /**
     * One WebService instance both builds the request URL and reads the response, so both steps
     * use the same instance.
     */
    WebService wS = new WebService();

    /**
     * Written only in onSuccess, and so only after the request finishes, never during the click
     * that started it.
     */
    int responseLogin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnRegister = (Button) findViewById(R.id.btnRegister);
        edtUsernamePlaceHolder = (EditText) findViewById(R.id.edtUsernamePlaceHolder);
        edtPasswordPlaceHolder = (EditText) findViewById(R.id.edtPasswordPlaceHolder);
        edtConfirmPasswordPlaceHolder = (EditText) findViewById(R.id.edtConfirmPasswordPlaceHolder);
        edtEmailPlaceHolder = (EditText) findViewById(R.id.edtEmailPlaceHolder);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            deviceNamePlaceHolder = extras.getString("DeviceNamePlaceHolder");
            imeiPlaceHolder = extras.getString("IMEIPlaceHolder");
            msisdnPlaceHolder = extras.getString("MSISDNPlaceHolder");

            Log.i("INFO", deviceNamePlaceHolder);
        }

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-zero result means an error dialog is already showing, so no request is
                // sent.
                if (dialogCorrectField(v) == 0) {

                    String operation = "RegisterAppUser";

                    String usernamePlaceHolder = String.valueOf(edtUsernamePlaceHolder.getText());
                    String passwordPlaceHolder = String.valueOf(edtPasswordPlaceHolder.getText());
                    String emailPlaceHolder = String.valueOf(edtEmailPlaceHolder.getText());

                    // The order must stay device name, IMEI, MSISDN, username, password, email,
                    // because invokeWS passes params[0] to params[5] to createRegisterURL by
                    // position. The confirmation field is only compared and never sent.
                    String data[] = {deviceNamePlaceHolder, imeiPlaceHolder, msisdnPlaceHolder, usernamePlaceHolder, passwordPlaceHolder, emailPlaceHolder};

                    // The password (data[4]) is left out of the log
                    Log.i("INFO", data[0] + data[1] + data[2] + data[3] + data[5]);

                    // invokeWS returns once the request is queued, so the next log line runs
                    // before any response arrives.
                    invokeWS(operation, data);
                    Log.i("INFO", "Despres de WS");

                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns 1 after showing an error dialog, or 0 when all checks pass. The order is: username,
     * password, confirmation and email each non-empty, then the email format, then the passwords
     * match; only the first failure is shown.
     */
    public int dialogCorrectField(View v) {

        String message1 = "";
        String message2 = "";
        String message3 = "";

        EditText edtUsernamePlaceHolder = (EditText) findViewById(R.id.edtUsernamePlaceHolder);
        EditText edtPasswordPlaceHolder = (EditText) findViewById(R.id.edtPasswordPlaceHolder);
        EditText edtConfirmPasswordPlaceHolder = (EditText) findViewById(R.id.edtConfirmPasswordPlaceHolder);
        EditText edtEmailPlaceHolder = (EditText) findViewById(R.id.edtEmailPlaceHolder);

        int dialogPrint = 0;

        if (edtUsernamePlaceHolder.getText().toString().trim().length() == 0) {
            message1 = getString(R.string.fieldCannotBeEmpty1);
            message2 = getString(R.string.username);
            message3 = getString(R.string.fieldCannotBeEmpty2);

            dialogPrint = 1;
        } else if (edtPasswordPlaceHolder.getText().toString().trim().length() == 0) {
            message1 = getString(R.string.fieldCannotBeEmpty1);
            message2 = getString(R.string.password);
            message3 = getString(R.string.fieldCannotBeEmpty2);

            dialogPrint = 1;
        } else if (edtConfirmPasswordPlaceHolder.getText().toString().trim().length() == 0) {
            message1 = getString(R.string.fieldCannotBeEmpty1);
            message2 = getString(R.string.confirmPassword);
            message3 = getString(R.string.fieldCannotBeEmpty2);

            dialogPrint = 1;
        } else if (edtEmailPlaceHolder.getText().toString().trim().length() == 0) {
            message1 = getString(R.string.fieldCannotBeEmpty1);
            message2 = getString(R.string.email);
            message3 = getString(R.string.fieldCannotBeEmpty2);

            dialogPrint = 1;
        } else if (!Util.isValidEmail((edtEmailPlaceHolder.getText().toString()))) {
            message1 = "";
            message2 = "";
            message3 = getString(R.string.emailPlaceHolder);

            dialogPrint = 1;
        } else if (!(edtPasswordPlaceHolder.getText().toString().equals(edtConfirmPasswordPlaceHolder.getText().toString()))) {
            Log.i("INFO", "no coincideixen");
            // Only the middle part is set, so the dialog reads the mismatch text with a blank on
            // each side from the join.
            message2 = getString(R.string.passwordsDoNotMatch);

            dialogPrint = 1;
        }

        if (dialogPrint == 1) {

            String messageError = message1 + " " + message2 + " " + message3;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Error);
            builder.setMessage(messageError);

            builder.setPositiveButton(R.string.OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
            );
            Dialog dialog = builder.create();
            dialog.show();
        }

        return dialogPrint;
    }

    public String urlEncoderTheString(String theString) {

        try {
            theString = URLEncoder.encode(theString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return theString;
    }

    /**
     * Only the "RegisterAppUser" operation builds a URL here, and it needs at least six params, in
     * the order used in onCreate.
     */
    public void invokeWS(String operation, String... params) {

        String urlClientPost = null;

        if (operation.matches("RegisterAppUser")) {
            Log.i("INFO", "SI ES RegisterAppUser");
            urlClientPost = wS.createRegisterURL(params[0], params[1], params[2], params[3], params[4], params[5], operation);
        }

        // A new client is created for each call; the handler's callbacks are delivered back on the
        // calling thread's looper, which lets them show dialogs.
        AsyncHttpClient client = new AsyncHttpClient();

        client.post(urlClientPost, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");

                // Replaced by the string resource id that getErrorMessage returns for the failing
                // code.
                int messagePlaceHolder = 0;

                responseLogin = wS.getResponseLogin(s);

                // Code 1 means the registration succeeded; goBack true makes the alert return to
                // MainActivity.
                if (responseLogin == 1) {
                    showAlert(R.string.app_name, R.string.registerOK, true);
                } else {
                    Log.i("INFO", "responseLogin:" + responseLogin);
                    messagePlaceHolder = wS.getErrorMessage(responseLogin);

                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterStep2Activity.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(messagePlaceHolder);

                    builder.setPositiveButton(R.string.OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }
                    );
                    Dialog dialog = builder.create();

                    dialog.show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
                // A null listener on the button still closes the dialog, because alert buttons
                // dismiss it by default.
                new AlertDialog.Builder(RegisterStep2Activity.this).setTitle(R.string.Error).setMessage(R.string.NoconexionRe).setPositiveButton(R.string.OK, null).show();
            }
        });
    }

    /**
     * Shows a cancelable alert. When goBack is true, leaving it by the OK button or by cancelling
     * opens MainActivity. This activity is not finished, so it stays on the back stack beneath
     * MainActivity.
     */
    public void showAlert(int title, int message, final boolean goBack) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // With goBack false the click does nothing extra, and the button still
                        // closes the dialog by default.
                        if (goBack) {
                            Intent intentMainActivity = new Intent(RegisterStep2Activity.this, MainActivity.class);
                            startActivity(intentMainActivity);
                            dialog.dismiss();
                        }
                    }
                }
        );

        // setCancelable(true) lets the back key cancel the dialog. This listener catches that
        // case, so it also leads to MainActivity when goBack is set.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (goBack) {
                    Intent intentMainActivity = new Intent(RegisterStep2Activity.this, MainActivity.class);
                    startActivity(intentMainActivity);
                    dialog.cancel();
                }
            }
        });
        Dialog dialog = builder.create();

        dialog.show();
    }

    @Override
    protected void onRestart() {
        Log.i("INFO", "onRestart RegisterStep2Activity");
        super.onRestart();
        // onStop does not lower the counter, so this reads whatever value the other activities
        // have left.
        if (GlobalVars.getActivities() == 0) {
            Log.i("INFO", "BACK FROM BACKGROUND");
        }

    }

    @Override
    protected void onStop() {
        Log.i("INFO", "onStop RegisterStep2Activity");
        super.onStop();
    }

    @Override
    protected void onStart() {
        Log.i("INFO", "onStart RegisterStep2Activity");
        super.onStart();
    }
}
