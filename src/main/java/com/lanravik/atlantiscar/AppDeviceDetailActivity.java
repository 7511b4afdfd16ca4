/*
 * Shows one device registered to the signed-in user from values passed in the starting Intent, and
 * lets the user act on it. When the device is not the push receiver, its two buttons send either a
 * PUT that makes it the main push receiver or a DELETE that removes it. Both requests carry the
 * user and password kept in SharedPreferences, with URLs built through WebService. A success
 * dialog leads to ManageNotificationsActivity, while errors show a message and stay on this
 * screen. The options menu opens other screens, and onStart and onStop keep a shared count of
 * started activities in GlobalVars, which onRestart reads to tell when the app returns from the
 * background.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class AppDeviceDetailActivity extends AppCompatActivity {



    TextView deviceDescLayout;
    TextView platformIdLayout;

    TextView pushReceptionLayout;

    Button notificationsBtn;
    Button forgetBtn;

    UserAppDevices devUser;

    // Vars de la WS
    WebService wS = new WebService();

    // Variables of the WS
    int responseDelete = 0;
    /**
     * These two fields hold the last code parsed from each request's reply and start at 0; the
     * delete failure path reuses responseDelete to pick its message.
     */
    int responsePushReceiver =0;


    /**
     * Id of the shown device, taken from the Intent extra and sent as the third value of both
     * requests.
     */
    int regUserAppDeviceId;

    // GESTION DE LAS NOTIFICACIONES
    List<UserAppDevices> devUserList = new ArrayList<>();

    // Vars de Shared Preferences
    SharedPreferences sharedpreferences;
    /**
     * Credentials read once in onCreate from the MyPreferencesCar store and reused for every
     * request made from this screen.
     */
    String userPrf;
    String passwordPrf;
    // store credentials
    private SharedPreferences.Editor editor;

    /**
     * In-memory copy of the ringtone stored under userPrf + "RINGTONE"; it becomes null when the
     * picker returns no ringtone.
     */
    String mRingtoneUri="";

    private Device dev;

    //------------------------------------ General Methods ----------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_device_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Log.i("INFO", "onCreate AppDeviceDetail");


        // Get of settings stored in SharedPreferences
        sharedpreferences = getSharedPreferences("MyPreferencesCar", MODE_PRIVATE);

        // Missing keys give empty strings rather than null.
        userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");

        deviceDescLayout = (TextView) findViewById(R.id.txtMyIphone);
        platformIdLayout = (TextView) findViewById(R.id.txtIos);

        pushReceptionLayout = (TextView) findViewById(R.id.txtYes);

        notificationsBtn = (Button)findViewById(R.id.btnNotifications);

        forgetBtn = (Button) findViewById(R.id.btnForget);

        // store credentials
        editor = sharedpreferences.edit();

        // Get information about the registered device
        Bundle informationRegistered = getIntent().getExtras();
        // getExtras returns null when the Intent carries no extras, so this activity must be
        // started with the four keys; a missing int key reads as 0 and a missing boolean as false.
        String regDeviceDesc = informationRegistered.getString("deviceDesc");
        int regPlatformId = informationRegistered.getInt("platformId");
        boolean regPushReception = informationRegistered.getBoolean("pushReception");
        regUserAppDeviceId = informationRegistered.getInt("userAppDeviceId");
        Log.i("INFO","" + regDeviceDesc + regPlatformId + regPushReception + regUserAppDeviceId);

        // Read device data from SQLite data base
        UsersSQLiteHelper usdbh =
                new UsersSQLiteHelper(this, "DBUsers", null, 1);

        // Get writable data base
        SQLiteDatabase db = usdbh.getWritableDatabase();

        // Load device data
        dev = usdbh.ReturnDevice(db, userPrf);

        // Set layout with the registered device information
        deviceDescLayout.setText(regDeviceDesc);

        // Platform id 1 is shown as iOS; every other value, including the 0 of a missing extra, is
        // shown as Android.
        if(regPlatformId==1){
            platformIdLayout.setText("iOS");
        } else {
            platformIdLayout.setText("Android");
        }

        // Only a device that is not already the push receiver gets click listeners and arrow texts
        // here; for the current receiver both buttons keep their layout text and get no listener.
        if (regPushReception == false) {
            pushReceptionLayout.setText(R.string.no);
            notificationsBtn.setText(getString(R.string.setAsDefaultNotificationsDevice) + " >");

            notificationsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Make the invokeWS in case that the data entered is correct
                    String[] data = {userPrf, passwordPrf,String.valueOf(regUserAppDeviceId)};
                    // The order user, password, device id matches the parameters invokePutWS
                    // passes to createSetMainPushReceiverURL.
                    String operation = "SetMainPushReceiver";
                    invokePutWS(operation, data);
                    Log.i("INFO", "Despres de invokeWS");
                }
            });

            forgetBtn.setText(getString(R.string.forgetPhone) + " >");

            forgetBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("INFO", "onClick forgetBtn");
                    // Make the invokeWS in case that the data entered is correct
                    String[] data = {userPrf, passwordPrf,String.valueOf(regUserAppDeviceId)};
                    // Same three values as the notifications button, routed to the DELETE request
                    // instead.
                    String operation = "DeleteUserAppDevice";
                    invokeDeleteWS(operation, data);
                    Log.i("INFO", "Despres de invokeWS");
                }
            });


        } else {
            pushReceptionLayout.setText(R.string.yes);

        }
    }

    //------------------------------------ Options Menu Methods -----------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_device_detail, menu);
        return true;
    }

    /**
     * Each listed case starts another screen, and the method returns true for every item, listed
     * or not, so the superclass never handles any item here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_events:
                // Devices whose getcomType() value is 2 or 3 open HistoricalActivtiy instead of
                // EventsTableActivity; both screens receive the extra events=true.
                if((GlobalVars.getdev().getcomType() != 2) && (GlobalVars.getdev().getcomType() != 3)) {
                    Intent intent_events = new Intent(this, EventsTableActivity.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                } else {
                    Intent intent_events = new Intent(this, HistoricalActivtiy.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                }
                break;
            case R.id.action_device:
                Intent intent_device = new Intent(this, DeviceTableActivity.class);
                startActivity(intent_device);
                break;
            case R.id.action_map:
                Intent intentLogin = new Intent(this, MapsShowActivity.class);
                startActivity(intentLogin);
                break;

            case R.id.action_settings:
                Intent intent_settings = new Intent(this, SettingsActivity.class);
                startActivity(intent_settings);
                break;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("INFO", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("INFO", "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("INFO", "onDestroy");
    }

    //------------------------------------ Invoke Web Service Methods -----------------------------

    public void invokePutWS(String operation, String... data) {

        // Only "SetMainPushReceiver" yields a URL; the log reads data[0] and data[2], so at least
        // three values are needed.
        String urlClientPut = null;

        Log.i("INFO", "dins invokeWS"+data[0] + data[2]);

        if (operation.matches("SetMainPushReceiver")) {
            Log.i("INFO", "SI ES SetMainPushReceiver");
            urlClientPut = wS.createSetMainPushReceiverURL(data[0], data[1], data[2], operation);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // PUT through an asynchronous client; the handler runs after onClick has returned.
        client.put(urlClientPut, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                Log.i("INFO", "onSuccess");
                responsePushReceiver = wS.getResponseSetMainPushReceiver(s);

                // Code 1 means success and shows a dialog that leads to
                // ManageNotificationsActivity; other codes map to a message resource through
                // getErrorMessage and keep the user here.
                if (responsePushReceiver == 1) {
                    Log.i("INFO", "setPush correcte");
                    showAlert(R.string.setAsDefaultNotificationsDevice, R.string.setAsDefaultNotificationsDeviceOK, true);

                } else {
                    Log.i("INFO", "incorrecte");
                    Log.i("INFO", "responsePushReceiver:" + responsePushReceiver);
                    int msgError = wS.getErrorMessage(responsePushReceiver);
                    showAlert(R.string.Error, msgError, false);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                // On a failed PUT only the status and body are logged; no dialog is shown.
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
            }
        });

    }

    public void invokeDeleteWS(String operation, String ... data) {

        // Works like invokePutWS but only for "DeleteUserAppDevice", sent as an HTTP DELETE.
        String urlClientDelete = null;

        Log.i("INFO", "dins invokeWS"+data[0] + data[2]);

        if (operation.matches("DeleteUserAppDevice")) {
            Log.i("INFO", "SI ES DeleteUserAppDevice");
            urlClientDelete = wS.createDeleteUserAppDeviceURL(data[0], data[1], data[2],operation);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.delete(urlClientDelete, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                Log.i("INFO", "onSuccess");
                responseDelete = wS.getResponseDeleteUserAppDevice(s);

                // Code 1 shows the forgetPhoneOK dialog and leads to ManageNotificationsActivity;
                // any other code shows its mapped error and stays.
                if (responseDelete == 1) {
                    Log.i("INFO", "correcte");
                    showAlert(R.string.forgetPhone, R.string.forgetPhoneOK, true);
                } else {
                    Log.i("INFO", "incorrecte");
                    Log.i("INFO", "responseDelete:" + responseDelete);
                    int msgError = wS.getErrorMessage(responseDelete);
                    showAlert(R.string.Error, msgError, false);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
                // The failure path has no parsed code of its own, so it passes whatever
                // responseDelete holds: 0 if no reply was parsed yet, otherwise the code of an
                // earlier reply.
                int msgError = wS.getErrorMessage(responseDelete);
                showAlert(R.string.Error, msgError, false);
            }
        });
    }

    //Notifications Methods
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 999 with RESULT_OK are handled, and such a result is
        // expected to carry an Intent. The picked ringtone is kept per user by putting the login
        // name in front of the key.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // Store ringtone in shared preferences
            if (uri == null) {
                // Putting a null value into a SharedPreferences editor removes the key, so
                // choosing no ringtone leaves no stored entry.
                editor.putString(userPrf+"RINGTONE", null);
            } else {
                editor.putString(userPrf + "RINGTONE", uri.toString());
            }
            // commit writes synchronously, so the preference is saved before mRingtoneUri is
            // updated.
            editor.commit();

            if (uri == null) {
                mRingtoneUri = null;
            } else {
                mRingtoneUri = uri.toString();
            }
        }
    }

    //------------------------------------ Alert Dialog Methods --------------------------------------

    public void showAlert(int titleId, int msgId, final boolean goBack) {
        // Same dialog behaviour as the other screens, but it takes a message resource id, and
        // goBack leads to ManageNotificationsActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (goBack == true) {
                    Intent intentMainActivity = new Intent(AppDeviceDetailActivity.this, ManageNotificationsActivity.class);
                    AppDeviceDetailActivity.this.startActivity(intentMainActivity);

                    dialog.cancel();
                }

            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                if (goBack == true) {
                    Intent intentMainActivity = new Intent(AppDeviceDetailActivity.this, ManageNotificationsActivity.class);
                    AppDeviceDetailActivity.this.startActivity(intentMainActivity);

                    dialog.cancel();
                }
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }


    @Override
    protected void onRestart() {
        Log.i("INFO", "onRestart AppDeviceDetailActivity");
        super.onRestart();
        // No running activities: the application comes back from background
        if (GlobalVars.getActivities() == 0){
            Log.i("INFO", "BACK FROM BACKGROUND");

        }

    }

    // Methods to know if the activity passes to the background

    @Override
    protected void onStop() {
        Log.i("INFO", "onStop AppDeviceDetailActivity");
        // Undoes the increment made in onStart, so the count equals the tracked activities that
        // are between onStart and onStop.
        super.onStop();
        //decrement the number of running activities
        GlobalVars.setActivities(GlobalVars.getActivities() - 1);
    }


    @Override
    protected void onStart() {
        Log.i("INFO", "onStart AppDeviceDetailActivity");
        // Raised after super.onStart and paired with the decrement in onStop.
        super.onStart();
        //increment the number of running activities
        GlobalVars.setActivities(GlobalVars.getActivities()+1);

    }

}
