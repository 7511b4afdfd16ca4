/*
 * Lets the user edit one friend's profile. onCreate reads the friend's id, flags and alias from
 * the launching intent and the stored credentials from the "MyPreferencesCar" preferences, then
 * wires three actions. Update stores the alias locally and, when a network is up, sends the
 * visibility and swLocked states through invokeWSConfigFriends. The colour dialog saves a colour
 * number from 1 to 10 under a key built from user and profile id. Delete asks for confirmation and
 * calls invokeWSDeleteFriend, which on success releases the stored colour and opens
 * FriendsActivity. Both web calls are asynchronous PUT requests whose reply WebService turns into
 * a code, 1 meaning success.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 Clase utilizada para la configuración del perfil de un amigo

 */

public class ConfigFriendsActivity extends AppCompatActivity {
    /**
     * Profile id from the extras. With no extras it stays 0 and still forms part of every
     * preference key and request.
     */
    public int idProfile = 0;
    /**
     * locked, shared and LocationEnabled are read only in onCreate, where they decide whether the
     * information dialog appears and the initial state of swLocked.
     */
    public boolean locked = false, shared = false, LocationEnabled = false;
    /**
     * Mirrors swVisible through its listener and is the value sent as the visibility flag on
     * update.
     */
    public boolean visible = false;
    public String alias = "";
    public boolean PVez = false,PVez2 = false;
    /**
     * btnUpdate first holds the activity's button. Opening the colour dialog reassigns it to the
     * dialog's save button, which leaves the listener already attached to the activity's button in
     * place.
     */
    public Button btnColor,btnUpdate,btnClose;
    public Button btnDelete;
    public Switch swVisible, swLocked;
    public EditText edtAlias;
    RadioGroup rg,rg2;
    //Comunicacion con WS
    private WebService wS = new WebService();
    //Credenciales SharedPreferences
    private SharedPreferences sharedpreferences;
    /**
     * Credentials are read once in onCreate and are empty strings when not stored. userPrf also
     * prefixes every per-friend preference key.
     */
    private String userPrf,passwordPrf;
    private int responseWS = 0;
    /**
     * One editor is shared by all writes, and each write path ends with commit, which writes
     * synchronously.
     */
    private SharedPreferences.Editor editor;
    /**
     * rbSelected is the colour number picked in the dialog: 1 to 5 from rg and 6 to 10 from rg2.
     * onCreate replaces the initial 3 with the stored colour, default 1.
     */
    int rbSelected = 3, color;
    boolean lockedBy = false;
    int MyId = 0;
    /**
     * Kept as fields so each radio group's listener can reattach the other group's listener after
     * clearing it.
     */
    RadioGroup.OnCheckedChangeListener BListener = null;
    RadioGroup.OnCheckedChangeListener AListener = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_config_friend);

        // getExtras returns null when the intent carries no extras, in which case the field
        // defaults above are kept.
        Bundle extras = getIntent().getExtras();
        sharedpreferences = getSharedPreferences("MyPreferencesCar",
                Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");

        if(extras != null) {
            idProfile = extras.getInt("idProfile");
            locked = extras.getBoolean("locked");
            visible = extras.getBoolean("visibleOnMap");
            alias = extras.getString("alias");
            lockedBy = extras.getBoolean("lockedBy");
            shared = extras.getBoolean("shareLocation");
            LocationEnabled = extras.getBoolean("LocationEnabled");
        }
        // For user "u" and profile 12 the key is "u12color". The same prefix scheme is used for
        // the "alias" and "colorUpdated" keys.
        color = sharedpreferences.getInt(userPrf+idProfile+"color", 1);
        rbSelected = color;
        //Configurar switch bloqueado visible.
        swLocked = (Switch)findViewById(R.id.swVisible);
        swLocked.setChecked(LocationEnabled);

        btnColor = findViewById(R.id.btnColor);

        swVisible = (Switch)findViewById(R.id.swBloq);
        swVisible.setChecked(visible);

        edtAlias = (EditText)findViewById(R.id.edtAliasB);
        // Cargar alias desde parametro
        edtAlias.setText(alias);

        btnUpdate = (Button)findViewById(R.id.btnUpdate);

        btnDelete = (Button)findViewById(R.id.btnDelete);
        // && binds tighter than ||, so the dialog appears when the friend is locked and lockedBy
        // is false, or when location is not shared. It only informs and leaves the screen usable.
        if(locked&&!lockedBy || !shared){
            AlertDialog.Builder builder = new AlertDialog.Builder(ConfigFriendsActivity.this);
            builder.setTitle(R.string.information)
                    .setMessage(R.string.amicDesactivat)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            Dialog dialog = builder.create();
            dialog.show();
        }
        // This is needed because setChecked above ran before the listener was attached, so the
        // listener never saw the initial state. swVisible can only be changed while swLocked is
        // on.
        if (!swLocked.isChecked()) {
            swVisible.setEnabled(false);
        } else {
            swVisible.setEnabled(true);
        }
        // Listener para saber si el switch esta activado o no.
        swVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                visible = isChecked;
            }
        });
        swLocked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!swLocked.isChecked()) {
                    swVisible.setEnabled(false);
                } else {
                    swVisible.setEnabled(true);
                }
            }
        });
        // Listener boton actualizar.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An alias made only of spaces counts as empty. A non-empty alias is stored as
                // typed, without trimming.
                if((edtAlias.getText().toString().trim().length()==0)) {
                    showAlert(R.string.Error,R.string.fillfriends);
                }else{
                    // The alias is saved locally before the network check, so it is kept even
                    // offline. In that case no request is sent and no message is shown.
                    editor.putString(userPrf+idProfile+"alias",edtAlias.getText().toString());
                    editor.commit();
                    if (isOnline()) {
                        String operation = "UpdateFriendOptionsV2";
                        // swLocked's checked state is passed as the suspended argument.
                        invokeWSConfigFriends(userPrf,passwordPrf,idProfile,visible,swLocked.isChecked(),operation);
                    }
                }
            }
        });

        btnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ConfigFriendsActivity.this);
                android.view.LayoutInflater inflater = getLayoutInflater();
                // Inflated with a null root because the AlertDialog supplies the parent through
                // setView.
                final View v2 = inflater.inflate(R.layout.template_color_icono, null);
                builder.setView(v2);
                final Dialog dialog = builder.create();

                dialog.show();
                //Action Close
                btnClose = v2.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                //Action radio buttons
                rg = v2.findViewById(R.id.rgAviso);
                // rg holds colours 1 to 5 by tag and rg2 holds colours 6 to 10, and picking in one
                // group clears the other so only one colour looks selected. rg2 and BListener are
                // assigned below, but before any tap can reach this listener.
                AListener = new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // This will get the radiobutton that has changed in its check state
                        RadioButton checkedRadioButton = group.findViewById(checkedId);

                        // The tag is matched as a string. A tag outside "1" to "5" leaves
                        // rbSelected unchanged.
                        switch (String.valueOf(checkedRadioButton.getTag())){
                            case "1":
                                rbSelected = 1;
                                break;
                            case "2":
                                rbSelected = 2;;
                                break;
                            case "3":
                                rbSelected = 3;

                                break;
                            case "4":
                                rbSelected = 4;
                                break;
                            case "5":
                                rbSelected = 5;
                                break;
                            default:
                                break;
                        }

                        // clearCheck reports a change with id -1, for which findViewById finds no
                        // button. Detaching BListener first stops it from handling that call and
                        // clearing rg in turn, and reattaching it keeps rg2 responsive.
                        rg2.setOnCheckedChangeListener(null);
                        rg2.clearCheck();
                        rg2.setOnCheckedChangeListener(BListener);

                    }
                };
                rg.setOnCheckedChangeListener(AListener);

                rg2 = v2.findViewById(R.id.rgAviso2);
                BListener = new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,int checkedId) {
                        // This will get the radiobutton that has changed in its check state
                        RadioButton checkedRadioButton = group.findViewById(checkedId);

                        switch (String.valueOf(checkedRadioButton.getTag())){
                            case "6":
                                rbSelected = 6;
                                break;
                            case "7":
                                rbSelected = 7;
                                break;
                            case "8":
                                rbSelected = 8;
                                break;
                            case "9":
                                rbSelected = 9;
                                break;
                            case "10":
                                rbSelected = 10;
                                break;
                            default:
                                break;
                        }
                        // Same detach, clear and reattach sequence as in AListener, mirrored for
                        // rg.
                        rg.setOnCheckedChangeListener(null);
                        rg.clearCheck();
                        rg.setOnCheckedChangeListener(AListener);
                    }
                };
                rg2.setOnCheckedChangeListener(BListener);


                // Saving sets colorUpdated to true alongside the colour. Closing with btnClose
                // saves nothing, but rbSelected keeps the last pick for a later save.
                btnUpdate = v2.findViewById(R.id.btnUpdate);
                btnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editor.putInt(userPrf + idProfile + "color", rbSelected);
                        editor.putBoolean(userPrf + idProfile + "colorUpdated", true);
                        editor.commit();
                        dialog.dismiss();
                    }
                });
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ConfigFriendsActivity.this);
                // The message uses the alias from the extras, not the text currently in edtAlias.
                builder.setTitle(R.string.Attention)
                        .setMessage(getResources().getString(R.string.deleteFriend1)+ " " + alias + " " + getResources().getString(R.string.deleteFriend2))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String operation = "DeleteFriend";
                                invokeWSDeleteFriend(userPrf,passwordPrf,idProfile, operation);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                Dialog dialog = builder.create();
                dialog.show();
            }});

    }

    /**
     * The URL is built only when operation matches "UpdateFriendOptionsV2". matches compares
     * against a regular expression, but this literal has no special characters, so it acts as an
     * exact comparison.
     */
    public void invokeWSConfigFriends(String user, String password, int idProfile, boolean visible, boolean suspended, String operation) {
        String urlClientPost = null;
        // Genera URL para el envio
        if (operation.matches("UpdateFriendOptionsV2")) {
            Log.i("INFO", "UpdateFriendOptionsV2");
            urlClientPost = wS.creteUpdateURL(user,password,idProfile,visible, suspended, operation);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.put(urlClientPost, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                // Obtenemos la respuesta del WS

                int responseWS = wS.getResponseChangeDeviceName(s);
                // A reply code of 1 means success. Any other code is mapped by WebService to a
                // string resource that is shown as the error.
                if (responseWS == 1) {
                    showAlert(R.string.information,R.string.profileFriend);
                } else {
                    Log.i("INFO", "Error");
                    Log.i("INFO", "responseWS:"+responseWS);
                    int message = wS.getErrorMessage(responseWS);
                    showAlert(R.string.Error, message);
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Both failed connections and error responses end here with the same no-connection
                // message.
                showAlert(R.string.Error, R.string.Noconexion);
            }

        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_manage_vehicle_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intentLogin, intent_device, intent_events,intent_settings;
        int id = item.getItemId();
        // Every path returns true, so the menu event counts as handled even for ids not listed.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_map:
                intentLogin = new Intent(this, MapsShowActivity.class);
                startActivity(intentLogin);
                break;
            case R.id.action_device:
                intent_device = new Intent(this, DeviceTableActivity.class);
                startActivity(intent_device);

                break;
            case R.id.action_events:
                // comType 2 or 3 opens HistoricalActivtiy and any other value opens
                // EventsTableActivity. Both receive the extra events=true.
                if(GlobalVars.getdev().getcomType() == 2 ||GlobalVars.getdev().getcomType() == 3){
                    intent_events = new Intent(this, HistoricalActivtiy.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                }else {
                    intent_events = new Intent(this, EventsTableActivity.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                }
                break;
            case R.id.action_settings:
                intent_settings = new Intent(this, SettingsActivity.class);
                startActivity(intent_settings);
                break;

        }
        return true;
    }

    /**
     * The alert is not cancelable, so only the OK button, which cancels it, closes it.
     */
    public void showAlert(int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ConfigFriendsActivity.this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Same alert, for a message already held as text instead of a resource id.
     */
    public void showAlert(int title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ConfigFriendsActivity.this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }
    /**
     * True only when an active network exists and reports itself connected. A null from
     * getActiveNetworkInfo means no network.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The URL is built from the fields userPrf and passwordPrf rather than the user and password
     * parameters. onCreate passes those same fields, so the values agree for the call shown.
     */
    public void invokeWSDeleteFriend(String user, String password, final int idProfile, String operation) {
        String urlClientPost = null;
        // Genera URL para el envio
        if (operation.matches("DeleteFriend")) {
            Log.i("INFO", "DeleteFriend");
            urlClientPost = wS.createDeleteFriendURL(userPrf,passwordPrf,idProfile,operation);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.put(urlClientPost, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");

                // Obtenemos la respuesta del WS
                int responseWS = wS.getResponseChangeDeviceName(s);
                if (responseWS == 1) {
                    // On success the friend's colour state is released. colorUpdated is cleared
                    // and the flag user+"colorUsed"+colour is set false, for example "ucolorUsed4"
                    // for user "u" with stored colour 4. The colour is re-read here because a
                    // dialog save updates only the preference, not the color field.
                    editor.putBoolean(userPrf+idProfile+"colorUpdated", false);
                    color = sharedpreferences.getInt(userPrf+idProfile+"color", 1);
                    editor.putBoolean(userPrf+ "colorUsed"+color, false);
                    editor.commit();

                    showAlert(R.string.information,R.string.deleteFriend);
                    // The alert is shown on this activity while FriendsActivity starts on top of
                    // it, and this activity is not finished.
                    Intent intentFriends = new Intent(ConfigFriendsActivity.this,FriendsActivity.class);
                    startActivity(intentFriends);
                } else {
                    Log.i("INFO", "Error");
                    Log.i("INFO", "responseWS:"+responseWS);
                    int message = wS.getErrorMessage(responseWS);
                    showAlert(R.string.Error, message);
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                showAlert(R.string.Error, R.string.Noconexion);
            }

        });

    }

}
