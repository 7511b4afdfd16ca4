/*
 * Lets the user choose SMS or GPRS for each kind of operation on the current device (position
 * request, digital outputs, emergency tracking, other settings), plus a don't-ask-again flag.
 * onCreate reads the stored CommMethod for the device's comType from the DBUsers database and
 * preselects the radio buttons. The change button writes the chosen options back through
 * UsersSQLiteHelper and confirms with a dialog. The options menu navigates to other screens, and
 * onStart/onStop keep the shared GlobalVars activity counter.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TableLayout;

public class ManageCommMethodActivity extends AppCompatActivity {

    private RadioGroup radioPosition;
    private RadioGroup radioOutput;
    private RadioGroup radioEmergency;
    private RadioGroup radioOther;
    private CheckBox dontShowAlert;
    /**
     * Current device taken from GlobalVars; its comType is the key for both reading and writing
     * the options.
     */
    Device dev;
    private SharedPreferences sharedpreferences;
    private TableLayout rlCom;
    String userPrf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_commethod);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Button btnCommMethodChange = (Button) findViewById(R.id.btnCommMethodChange);
        radioPosition = (RadioGroup) findViewById(R.id.radioPosition);
        radioOutput = (RadioGroup) findViewById(R.id.radioOutput);
        radioEmergency = (RadioGroup) findViewById(R.id.radioEmergency);
        radioOther = (RadioGroup) findViewById(R.id.radioOther);
        dontShowAlert = (CheckBox) findViewById(R.id.chkDontShowAlert);
        UsersSQLiteHelper usdbh =
                new UsersSQLiteHelper(this, "DBUsers", null, 1);

        // The database is opened only for the single read and is closed before the UI is filled.
        SQLiteDatabase db = usdbh.getWritableDatabase();

        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        userPrf=sharedpreferences.getString("user", "");
        dev=GlobalVars.getdev();
        CommMethod cMethod=usdbh.ReturnCommMethodOpts(db,dev.getcomType());
        db.close();
        // A stored code of 1 means SMS and any other value means GPRS; for example,
        // positionRequest 2 checks radioPositionGPRS. The same mapping applies to the other three
        // groups.
        if (cMethod.positionRequest==1)
            radioPosition.check(R.id.radioPositionSMS);
        else
            radioPosition.check(R.id.radioPositionGPRS);
        if (cMethod.digitalOutputs==1)
            radioOutput.check(R.id.radioOutputSMS);
        else
            radioOutput.check(R.id.radioOutputGPRS);
        if (cMethod.emergencyTrack==1)
            radioEmergency.check(R.id.radioEmergencySMS);
        else
            radioEmergency.check(R.id.radioEmergencyGPRS);
        if (cMethod.otherConfigs==1)
            radioOther.check(R.id.radioOtherSMS);
        else
            radioOther.check(R.id.radioOtherGPRS);
        dontShowAlert.setChecked(cMethod.notAskAgain);

        btnCommMethodChange.setOnClickListener(new View.OnClickListener() {
            // These listener fields are reassigned at the start of each click, so no value carries
            // over between clicks.
            int positionRequest;
            int digitalOutputs;
            int emergencyTrack;
            int otherConfigs;
            boolean notShow=false;
            @Override
            public void onClick(View v) {
                Log.i("INFO", "btnCommMethodChange click ");
                notShow=dontShowAlert.isChecked();
                // Each option defaults to 1 (SMS) and becomes 2 only when its GPRS button is
                // checked, so a group with no selection is saved as SMS.
                positionRequest=1;
                digitalOutputs=1;
                emergencyTrack=1;
                otherConfigs=1;
                if (radioPosition.getCheckedRadioButtonId()==R.id.radioPositionGPRS)
                    positionRequest=2;
                if (radioOutput.getCheckedRadioButtonId()==R.id.radioOutputGPRS)
                    digitalOutputs=2;
                if (radioEmergency.getCheckedRadioButtonId()==R.id.radioEmergencyGPRS)
                    emergencyTrack=2;
                if (radioOther.getCheckedRadioButtonId()==R.id.radioOtherGPRS)
                    otherConfigs=2;

                // The record is keyed by the device's comType, the same value used for the read in
                // onCreate.
                CommMethod newMethod =new CommMethod(dev.comType,notShow,positionRequest,digitalOutputs,emergencyTrack,otherConfigs);
                UsersSQLiteHelper usdbh =
                        new UsersSQLiteHelper(ManageCommMethodActivity.this, "DBUsers", null, 1);

                // A fresh helper and connection are opened for each save and closed right after
                // the update, before the confirmation appears.
                SQLiteDatabase db = usdbh.getWritableDatabase();
                usdbh.UpdateCommMethodOpts(db,newMethod);
                db.close();
                showAlert(R.string.manageCommMethod,R.string.commMethodChangedOK);

            }


        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_commethod, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Handled items start their target activity and return true; any other id, such as the up
        // arrow, goes to the superclass.
        switch (id) {
            case R.id.action_map:
                Intent intentLogin = new Intent(this, MapsShowActivity.class);
                this.startActivity(intentLogin);
                return true;
            case R.id.action_device:
                Intent intent_device = new Intent(this, DeviceTableActivity.class);
                this.startActivity(intent_device);
                return true;
            case R.id.action_events:
                // comType 2 or 3 opens HistoricalActivtiy with the "events" extra; every other
                // comType opens EventsTableActivity with the same extra.
                if ((GlobalVars.getdev().getcomType()==2)||(GlobalVars.getdev().getcomType()==3)) {
                    Intent intent_events = new Intent(this, HistoricalActivtiy.class);
                    intent_events.putExtra("events", true);
                    this.startActivity(intent_events);
                }
                else
                {
                    Intent intent_events = new Intent(this, EventsTableActivity.class);
                    intent_events.putExtra("events", true);
                    this.startActivity(intent_events);
                }
                return true;

            case R.id.action_settings:
                Intent intent_settings = new Intent(this, SettingsActivity.class);
                this.startActivity(intent_settings);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog is non-cancelable, so back or an outside tap won't dismiss it; only the OK button
     * closes it.
     */
    public void showAlert(int title, int msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        AlertDialog alert1 = builder.create();
        alert1.show();
    }
    @Override
    protected void onRestart() {
        Log.i("INFO", "onRestart ManageCommMethodActivity");
        super.onRestart();
        // onRestart comes before onStart, so a counter of zero means every counted activity had
        // stopped, i.e. the app is returning from the background.
        if (GlobalVars.getActivities()==0)
            Log.i("INFO", "BACK FROM BACKGROUND");
    }

    @Override
    protected void onStop()   {
        Log.i("INFO", "onStop ManageCommMethodActivity");
        super.onStop();
        // Undoes the increment made in onStart, keeping this activity's share of the shared
        // counter balanced.
        GlobalVars.setActivities(GlobalVars.getActivities()-1);
    }

    @Override
    protected void onStart() {
        Log.i("INFO", "onStart ManageCommMethodActivity");
        super.onStart();
        GlobalVars.setActivities(GlobalVars.getActivities()+1);
    }
}
