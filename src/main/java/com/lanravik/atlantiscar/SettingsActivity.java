/*
 * Builds the settings screen. onCreate looks up the buttons, then hides, disables or relabels them
 * according to the GlobalVars flags PROMO, OPENAPP and OpenSet and the current device's comType,
 * and finally wires the buttons to start other activities. Most listeners just launch a screen,
 * but the SIM button and the comm-method button choose their target, or are disabled, from
 * dev.getcomType(). The options menu offers top-level navigation and picks the events screen with
 * the same comType test. onStart and onStop keep the shared GlobalVars activity counter, which
 * onRestart reads to tell a return from background.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingsActivity extends AppCompatActivity {
    private static final String LOGTAG = "LogsAndroid";
    /**
     * Assigned only when OPENAPP is false, where it is used to drop the buy button and move the
     * header; it stays null otherwise.
     */
    private RelativeLayout rl;
    private SharedPreferences sharedpreferences;
    String userPrf;
    String passwordPrf;
    private Button btnAboutUs, btnLegalNotice, btnAmigos, btnManageCredits,btnBuy,btnRemoteControl;
    private Button btnChangeUserEmail, btnChangeUserPassword, btnChangeDeviceName, btnChangeDeviceMSISDN, btnChangeAvisos, btnChangeVehicleSettings;
    private Button btnManageAppDevices, btnManageDigitalIOLabels, btnManageCommMethod, btnRutes,btnManageSound,btnPrivacy,btnMantenimiento,btnManageBluetooth;
    /**
     * Taken from GlobalVars in onCreate and dereferenced without a null check, so a device must
     * already be stored there before this screen opens.
     */
    Device dev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        btnAboutUs = (Button) findViewById(R.id.btnAboutUs);
        btnChangeDeviceMSISDN = (Button) findViewById(R.id.btnChangeDeviceMSISDN);

        btnChangeDeviceName = (Button) findViewById(R.id.btnChangeDeviceName);
        btnChangeUserEmail = (Button) findViewById(R.id.btnChangeUserEmail);
        btnChangeUserPassword = (Button) findViewById(R.id.btnChangeUserPassword);
        btnLegalNotice = (Button) findViewById(R.id.btnLegalNotice);
        btnManageAppDevices = (Button) findViewById(R.id.btnManageAppDevices);
        btnManageDigitalIOLabels = (Button) findViewById(R.id.btnManageDigitalIOLabels);
        btnChangeVehicleSettings = (Button) findViewById(R.id.btnChangeVehicleSettings);
        btnManageCommMethod = (Button) findViewById(R.id.btnManageCommMethod);
        btnChangeAvisos = (Button) findViewById(R.id.btnChangeUserAvisos);
        btnManageCredits = (Button) findViewById(R.id.btnManageCredits);
        btnBuy = (Button) findViewById(R.id.btnBuy);
        btnManageSound = (Button) findViewById(R.id.btnManageSound);
        btnPrivacy = (Button) findViewById(R.id.btnPrivacity);
        btnBuy = (Button) findViewById(R.id.btnBuy);
        btnRemoteControl = (Button) findViewById(R.id.btnRemoteControl);
        btnMantenimiento = (Button) findViewById(R.id.btnMantenimiento);
        btnManageBluetooth = (Button) findViewById(R.id.btnManageBluetooth);
        // A disabled view does not deliver clicks, so attaching these listeners before the PROMO
        // and OPENAPP branches disable some of the same buttons (remote control, sound) is
        // harmless.
        btnMantenimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, ManageVehicleMaintenance.class));
            }
        });
        btnManageBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, BluetoothDevicesActivity.class));
            }
        });
        btnManageSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSound = new Intent(SettingsActivity.this, ManageSound.class);
                startActivity(intentSound);
            }
        });
        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAboutUs = new Intent(SettingsActivity.this, PrivacityPoliticActivity.class);
                startActivity(intentAboutUs);
            }
        });
        btnRemoteControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentRemote = new Intent(SettingsActivity.this, RemoteControlActivity.class);
                startActivity(intentRemote);
            }
        });
        // Must be looked up before the PROMO branch below, which disables it through this field.
        btnAmigos = (Button) findViewById(R.id.btnAmigos);
        dev = GlobalVars.getdev();
        // Outside open-app mode the buy button is removed from the layout. The user settings
        // header is detached and re-added with fresh WRAP_CONTENT params placed BELOW the
        // comm-method button, replacing its layout-file rules, so it now appears after that
        // button.
        if (!GlobalVars.getOPENAPP()) {
            rl = (RelativeLayout) findViewById(R.id.relSet);
            Button btnbuy = (Button) findViewById(R.id.btnBuy);
            rl.removeView(btnbuy);

            TextView txtS = (TextView) findViewById(R.id.txtUserSettings);
            rl.removeView(txtS);
            Button btn = (Button) findViewById(R.id.btnManageCommMethod);
            RelativeLayout.LayoutParams paramView6 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramView6.addRule(RelativeLayout.BELOW, btn.getId());
            txtS.setLayoutParams(paramView6);
            // Re-adding appends the header as the last child of rl; its position comes only from
            // the BELOW rule set just above.
            rl.addView(txtS);
        }


        // PROMO wins over OPENAPP: if both are set only this branch runs. It disables the widest
        // set, including email, password, vehicle settings and friends, which the OPENAPP branch
        // leaves enabled.
        if(GlobalVars.getPROMO()){
            // OpenSet acts as a one-shot flag: the notice shows on the first settings visit after
            // the flag is set, and clearing it keeps later visits or recreations from showing it
            // again.
            if(GlobalVars.getOpenSet()){
                showAlert(R.string.Attention,R.string.InfoOpen2);
                GlobalVars.setOpenSet(false);
            }
            // setEnabled(false) persists after the listeners below are attached, so these buttons
            // stay unusable for this instance of the screen.
            btnChangeDeviceMSISDN.setEnabled(false);
            btnChangeDeviceName.setEnabled(false);
            btnChangeUserEmail.setEnabled(false);
            btnChangeUserPassword.setEnabled(false);
            btnManageAppDevices.setEnabled(false);
            btnManageDigitalIOLabels.setEnabled(false);
            btnManageCommMethod.setEnabled(false);
            btnChangeAvisos.setEnabled(false);
            btnManageCredits.setEnabled(false);
            btnChangeVehicleSettings.setEnabled(false);
            btnAmigos.setEnabled(false);
            btnRemoteControl.setEnabled(false);
            btnManageSound.setEnabled(false);

        }
        else  if(GlobalVars.getOPENAPP()){
            if(GlobalVars.getOpenSet()){
                showAlert(R.string.Attention,R.string.InfoOpen2);
                GlobalVars.setOpenSet(false);
            }
            // Unlike PROMO, this branch keeps email, password, vehicle settings and friends
            // usable.
            btnChangeDeviceMSISDN.setEnabled(false);
            btnChangeDeviceName.setEnabled(false);
            btnManageAppDevices.setEnabled(false);
            btnManageDigitalIOLabels.setEnabled(false);
            btnManageCommMethod.setEnabled(false);
            btnChangeAvisos.setEnabled(false);
            btnManageCredits.setEnabled(false);
            btnRemoteControl.setEnabled(false);
            btnManageSound.setEnabled(false);

        }

        btnAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAboutUs = new Intent(SettingsActivity.this, AboutUsActivity.class);
                startActivity(intentAboutUs);
            }
        });

        // comType chooses the SIM button. 1 keeps the layout label and opens the MSISDN editor. 3
        // relabels it and opens ChangeSimOptions with renoveSIM false. Any other value, 2
        // included, relabels it and opens ManageSimPlan with renoveSIM true.
        if (dev.getcomType() == 1) {
            btnChangeDeviceMSISDN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentChangeDeviceMSISDN = new Intent(SettingsActivity.this, ChangeDeviceMsisdnActivity.class);
                    startActivity(intentChangeDeviceMSISDN);
                }
            });
        } else if (dev.getcomType() == 3) {
            btnChangeDeviceMSISDN.setText(R.string.changeDeviceDetail);
            btnChangeDeviceMSISDN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentChangeDeviceMSISDN = new Intent(SettingsActivity.this, ChangeSimOptions.class);
                    intentChangeDeviceMSISDN.putExtra("renoveSIM", false);
                    startActivity(intentChangeDeviceMSISDN);
                }
            });
        } else {
            btnChangeDeviceMSISDN.setText(R.string.manageSim);
            btnChangeDeviceMSISDN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentChangeDeviceMSISDN = new Intent(SettingsActivity.this, ManageSimPlan.class);
                    intentChangeDeviceMSISDN.putExtra("renoveSIM", true);
                    startActivity(intentChangeDeviceMSISDN);
                }
            });
        }

        btnChangeDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentChangeDeviceName = new Intent(SettingsActivity.this, ChangeDeviceNameActivity.class);
                startActivity(intentChangeDeviceName);
            }
        });

        btnChangeUserEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentChangeUserEmail = new Intent(SettingsActivity.this, ChangeUserEmailActivity.class);
                startActivity(intentChangeUserEmail);
            }
        });

        btnChangeUserPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentChangeUserPassword = new Intent(SettingsActivity.this, ChangeUserPasswordActivity.class);
                startActivity(intentChangeUserPassword);
            }
        });

        btnLegalNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentLegalNotice = new Intent(SettingsActivity.this, LegalNoticeActivity.class);
                startActivity(intentLegalNotice);
            }
        });

        btnManageAppDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentManageNotifications = new Intent(SettingsActivity.this, ManageNotificationsActivity.class);
                startActivity(intentManageNotifications);
            }
        });

        btnManageDigitalIOLabels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentManageDigitalIOLabels = new Intent(SettingsActivity.this, ManageIOLabelsActivity.class);
                intentManageDigitalIOLabels.putExtra("origin","settings");
                startActivity(intentManageDigitalIOLabels);
            }
        });

        btnChangeVehicleSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentManageDigitalIOLabels = new Intent(SettingsActivity.this, ChangeVehicleProfile.class);
                startActivity(intentManageDigitalIOLabels);
            }
        });

        // Only comType 2 or 3 gets a comm-method screen. For any other value, e.g. 1, the button
        // is disabled here even when neither PROMO nor OPENAPP disabled it.
        if (dev.getcomType() == 2 || dev.getcomType() == 3) {
            btnManageCommMethod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentManageCommMethod = new Intent(SettingsActivity.this, ManageCommMethodActivity.class);
                    startActivity(intentManageCommMethod);
                }
            });
        } else {
            btnManageCommMethod.setEnabled(false);
        }
        btnChangeAvisos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAvisos = new Intent(SettingsActivity.this, CirculoConfianzaActivity.class);
                startActivity(intentAvisos);
            }
        });
        btnManageCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAvisos = new Intent(SettingsActivity.this, ManageCredits.class);
                startActivity(intentAvisos);
            }
        });
        btnAmigos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_amigos = new Intent(SettingsActivity.this, FriendsActivity.class);
                startActivity(intent_amigos);
            }
        });
        // Outside open-app mode this button was removed from the layout above, so in practice the
        // listener is reachable only when OPENAPP is true.
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentChangeUserEmail = new Intent(SettingsActivity.this, Register1OpenActivity.class);
                startActivity(intentChangeUserEmail);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id starts a new activity on top of this one; nothing here finishes the
        // current screen.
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
                // Same comType rule as the comm-method button: 2 or 3 opens HistoricalActivtiy,
                // any other value opens EventsTableActivity, and both get events=true.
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
                // Starts a fresh SettingsActivity over the current one, so onCreate runs again
                // with the current flags, including the one-shot OpenSet check.
                Intent intent_settings = new Intent(this, SettingsActivity.class);
                startActivity(intent_settings);
                break;
            default:
                break;
        }

        // Returns true for every id, unknown ones included, so no selection is passed on to the
        // superclass.
        return true;

    }

    @Override
    protected void onRestart(){
        Log.i("INFO", "onRestart SettingsActivity");
        super.onRestart();
        // onRestart runs before onStart, so the counter has not yet been incremented for this
        // activity. Example: this is the only started activity, onStop takes the count from 1 to
        // 0, and on return onRestart sees 0 and logs the background return before onStart raises
        // it back to 1.
        if (GlobalVars.getActivities() == 0) {
            Log.i("INFO", "BACK FROM BACKGROUND");

        }
    }

    @Override
    protected void onStop() {
        Log.i("INFO", "onStop SettingsActivity");
        super.onStop();
        // Paired with the increment in onStart. Each start/stop pair nets zero, which keeps the
        // shared count equal to the number of started activities that follow this pattern.
        GlobalVars.setActivities(GlobalVars.getActivities() - 1);
    }

    @Override
    protected void onStart() {
        Log.i("INFO", "onStart SettingsActivity");
        super.onStart();
        GlobalVars.setActivities(GlobalVars.getActivities() + 1);
    }
    /**
     * Shows a modal notice built from string resource ids, not from literal text.
     */
    public void showAlert(int title, int msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle( title );
        builder.setMessage( msg );
        // Non-cancelable, so the back key and outside touches do not dismiss it; only the OK
        // button closes it, through dialog.cancel().
        builder.setCancelable( false );
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(  DialogInterface dialog, int id ) {
                dialog.cancel();
            }
        });

        Dialog alertDialog = builder.create();
        alertDialog.show();
    }

}
