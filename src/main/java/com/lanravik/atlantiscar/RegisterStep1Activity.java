/*
 * First registration screen. It collects a device name, an IMEI and an MSISDN, then checks them in
 * dialogCorrectField in a fixed order; the first failing check shows an error dialog and stops.
 * Only when every check passes are the three raw texts passed to RegisterStep2Activity as intent
 * extras. The lifecycle hooks only log, and onRestart also logs when the GlobalVars activity
 * counter is zero.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterStep1Activity extends AppCompatActivity {

    /**
     * The widget fields are bound once in onCreate, and the click listener reads the field values
     * from them.
     */
    private Button btnNext;
    private EditText edtDeviceNamePlaceHolder;
    private EditText edtIMEIPlaceHolder;
    private EditText edtMSISDNPlaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnNext = (Button) findViewById(R.id.btnNext);
        // The device-name field has the layout id editText1, unlike the other two fields.
        edtDeviceNamePlaceHolder = (EditText) findViewById(R.id.editText1);
        edtIMEIPlaceHolder = (EditText) findViewById(R.id.edtIMEIPlaceHolder);
        edtMSISDNPlaceHolder = (EditText) findViewById(R.id.edtMSISDNPlaceHolder);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result of 0 means every check passed. Otherwise the error dialog is already
                // showing and nothing is sent on.
                if (dialogCorrectField(v) == 0) {

                    // String.valueOf gives the untrimmed text, so spaces around the device name,
                    // which validation ignores, are carried to the next screen.
                    String deviceNamePlaceHolder = String.valueOf(edtDeviceNamePlaceHolder.getText());
                    String imeiPlaceHolder = String.valueOf(edtIMEIPlaceHolder.getText());
                    String msisdnPlaceHolder = String.valueOf(edtMSISDNPlaceHolder.getText());

                    String data[] = {deviceNamePlaceHolder, imeiPlaceHolder, msisdnPlaceHolder};

                    Log.i("INFO", data[0] + data[1] + data[2]);

                    Intent intentNext = new Intent(RegisterStep1Activity.this, RegisterStep2Activity.class);
                    // These extra keys must match the ones RegisterStep2Activity reads, or it
                    // receives null values.
                    intentNext.putExtra("DeviceNamePlaceHolder", data[0]);
                    intentNext.putExtra("IMEIPlaceHolder", data[1]);
                    intentNext.putExtra("MSISDNPlaceHolder", data[2]);
                    startActivity(intentNext);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_register_step1, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id is read but not used; every item is left to the default handling in super.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns 1 after showing an error dialog, or 0 when all fields pass. The checks run in order
     * (device name empty, IMEI empty, IMEI length, MSISDN empty, MSISDN prefix), and only the
     * first failure is reported.
     */
    public int dialogCorrectField(View v) {

        String message1 = "";
        String message2 = "";
        String message3 = "";

        // Looks the same widgets up again by id instead of using the fields, so it also works if
        // called before the fields are set.
        EditText edtDeviceNamePlaceHolder = (EditText) findViewById(R.id.editText1);
        EditText edtIMEIPlaceHolder = (EditText) findViewById(R.id.edtIMEIPlaceHolder);
        EditText edtMSISDNPlaceHolder = (EditText) findViewById(R.id.edtMSISDNPlaceHolder);

        int dialogPrint = 0;

        if (edtDeviceNamePlaceHolder.getText().toString().trim().length() == 0) {
            message1 = getString(R.string.fieldCannotBeEmpty1);
            message2 = getString(R.string.deviceName);
            message3 = getString(R.string.fieldCannotBeEmpty2);

            dialogPrint = 1;
        } else if (edtIMEIPlaceHolder.getText().toString().trim().length() == 0) {
            message1 = getString(R.string.fieldCannotBeEmpty1);
            message2 = getString(R.string.imei);
            message3 = getString(R.string.fieldCannotBeEmpty2);

            dialogPrint = 1;
        } else if (edtIMEIPlaceHolder.getText().length() != 15) {
            // Blank first and second parts leave only the error text, preceded by the two spaces
            // from the join below.
            message1 = "";
            message2 = "";
            message3 = getString(R.string.error201);

            dialogPrint = 1;
        } else if (edtMSISDNPlaceHolder.getText().toString().trim().length() == 0) {
            message1 = getString(R.string.fieldCannotBeEmpty1);
            message2 = getString(R.string.msisdn);
            message3 = getString(R.string.fieldCannotBeEmpty2);

            dialogPrint = 1;
        } else if (!edtMSISDNPlaceHolder.getText().toString().startsWith("+34")) {
            message1 = "";
            message2 = "";
            message3 = getString(R.string.MSISDNFormatError);

            dialogPrint = 1;
        }

        if (dialogPrint == 1) {

            // For an empty IMEI this gives fieldCannotBeEmpty1, the imei label and
            // fieldCannotBeEmpty2, separated by single spaces.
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

    /**
     * Shows a one-button dialog with the error301 text; the button just closes it.
     */
    public void dialogError301(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Error);
        builder.setMessage(R.string.error301);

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

    /**
     * Percent-encodes the text as UTF-8, so "a b&c" becomes "a+b%26c". Java requires every
     * platform to support UTF-8, and if encoding ever threw, the input would be returned
     * unchanged.
     */
    public String urlEncoderTheString(String theString) {

        try {
            theString = URLEncoder.encode(theString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return theString;
    }

    @Override
    protected void onRestart() {
        Log.i("INFO", "onRestart RegisterStep1Activity");
        super.onRestart();
        if (GlobalVars.getActivities() == 0) {
            Log.i("INFO", "BACK FROM BACKGROUND");
        }

    }

    @Override
    protected void onStop() {
        // onStop and onStart here only log and leave the GlobalVars counter unchanged.
        Log.i("INFO", "onStop RegisterStep1Activity");
        super.onStop();
    }

    @Override
    protected void onStart() {
        Log.i("INFO", "onStart RegisterStep1Activity");
        super.onStart();
    }
}
