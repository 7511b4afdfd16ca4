/*
 * Shows the signed-in user's friend circle: their own profile, the friend requests they received,
 * the requests they sent and their accepted friends. All four come from one GetFriendCircleDetails
 * web-service call. Credentials are read from the MyPreferencesCar shared preferences and passed
 * to every WebService URL builder. The same preferences also hold per-friend icon colours, the
 * location-sharing flag and a first-visit flag. Each write action (editing the profile, a new
 * request, accepting, denying or cancelling a request, toggling sharing) goes out through
 * AsyncHttpClient and, on a result code of 1, starts a fresh fetch that rebuilds all three tables.
 * Rows find their list entry through a view id equal to the list index, so each list and its table
 * must always be rebuilt together.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActivity extends AppCompatActivity {
    /**
     * Kind of request being answered: 2 for a received request, 1 for a sent one. The row dialogs
     * set it just before calling invokeWSsetRequest, which takes it as a parameter.
     */
    int requestType = 0;
    /**
     * Answer sent with SetFriendRequestState: 1 accepts a received request, and -1 denies a
     * received request or cancels a sent one.
     */
    int State = 0;
    int rows = 3;
    TextView tv_no;
    TextView tv_no2;
    RadioGroup rg;
    int rbSelected = 1;
    private Button btnClose;
    TableRow tr;
    Button btnDelete, btnUpdate;
    Button btnDeny, btnAccept, btnCancel, btnConfig;
    TableLayout tableLayout;
    TableLayout tableLayoutS, tableLayoutA;
    private Button btnConfigProf;
    ImageView imgIcon, imgIcon2;
    Button btnNew;
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    /**
     * Read once in onCreate, and empty strings when nothing is stored. They are reused for every
     * request and as the prefix of every per-user preference key.
     */
    private String userPrf, passwordPrf;
    private TextView txtNomPerfil, txtInfo;
    private Switch swiBloqueo;

    // Connectivity to web service
    private WebService wS = new WebService();
    /**
     * Result code of the last friend-circle fetch. 1 means success; any other value is turned into
     * a message by WebService.getErrorMessage.
     */
    private int responseWS = 0;
    /**
     * Each successful fetch replaces these three lists wholesale. A row's view id is its index
     * into the list it was built from.
     */
    List<Request> listReceived = new ArrayList<Request>();
    List<Request> listSent = new ArrayList<Request>();
    List<Friends> listFriends = new ArrayList<Friends>();
    /**
     * Icon colour number from 1 to 10. mostraFriends computes it for each row, and the switch that
     * picks the icon reads it.
     */
    int color;
    int responseChange;

    ProgressBar progressBarNewFriend;

    /**
     * Own profile from the last successful fetch. It is null until then, which is why the profile
     * button does nothing before the first load.
     */
    ProfileFriend Myprofile;
    EditText edtName, edtInfo, edtAlias;

    Switch SwBloqueo;

    Button buttonAdd;

    //variables auxiliares
    boolean PVez = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

        // shared settings
        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");

        // Argument order matters: invokeWS reads data[0] as the user and data[1] as the password.
        String data[] = {userPrf, passwordPrf};

        txtNomPerfil = (TextView) findViewById(R.id.txtNomPerfil);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        swiBloqueo = (Switch) findViewById(R.id.swiLoc);
        btnConfigProf = (Button) findViewById(R.id.btnConfigProfile);

        // The default is true, so a user with no stored flag counts as a first visit.
        boolean Ftime = sharedpreferences.getBoolean(userPrf + "Friends", true);

        // On the first visit every colour slot is marked free. InicializaColores does not commit,
        // so the commit just below also writes those puts.
        if (Ftime == true) {
            InicializaColores();
            editor.putBoolean(userPrf + "Friends", false);
            editor.commit();

        }

        // Without a connection nothing is fetched, and the tables stay empty until onResume or a
        // later action finds the network.
        if (isOnline()) {
            String operation = "GetFriendCircleDetails";
            invokeWS(operation, data);
        }

        btnConfigProf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog needs the server profile for its id and current values, so the click
                // is ignored before the first successful fetch.
                if (Myprofile == null) {
                    return;
                }
                final AlertDialog.Builder builder2 = new AlertDialog.Builder(FriendsActivity.this);

                View v2 = getLayoutInflater().inflate(R.layout.template_config_profile, null);
                builder2.setView(v2);
                final Dialog dialog = builder2.create();
                dialog.show();
                btnClose = (Button) v2.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // edtName is bound to the field with id edtAlias. CreaJson reads both fields, so
                // they must be assigned before the update button can be pressed.
                edtName = (EditText) v2.findViewById(R.id.edtAlias);
                edtInfo = (EditText) v2.findViewById(R.id.edtProfileInfo);

                edtName.setText(Myprofile.getAlias());
                edtInfo.setText(Myprofile.getShortProfileInfo());

                btnConfig = (Button) v2.findViewById(R.id.btnUpadateProfile);
                btnConfig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both alias and info must be non-blank after trimming. For example, an
                        // info of three spaces shows the fillfriends error instead of sending
                        // anything.
                        if ((!edtName.getText().toString().trim().isEmpty()) &&
                                (!edtInfo.getText().toString().trim().isEmpty())) {
                            // The dialog is passed on so it closes only after the server confirms
                            // the change.
                            CreaJson(dialog);
                        } else {
                            showAlert(R.string.Error, R.string.fillfriends);
                        }
                    }
                });
            }
        });

        btnNew = (Button) findViewById(R.id.btnNew);

        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While GlobalVars reports OPENAPP, adding friends is blocked and only the
                // InfoOpen notice is shown.
                if(GlobalVars.getOPENAPP()){
                    showAlert(R.string.Attention, R.string.InfoOpen);
                }else {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(FriendsActivity.this);

                    View v2 = getLayoutInflater().inflate(R.layout.template_new_friend, null);
                    builder2.setView(v2);

                    // Kept in a field because the network callbacks in invokeWSNewFriend hide it
                    // again on success or failure.
                    progressBarNewFriend = (ProgressBar) v2.findViewById(R.id.progressBarNewFriend);

                    final Dialog dialog = builder2.create();
                    dialog.show();

                    btnClose = (Button) v2.findViewById(R.id.btnClose);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    buttonAdd = (Button) v2.findViewById(R.id.buttonAdd);
                    edtAlias = (EditText) v2.findViewById(R.id.edtAliasB);

                    buttonAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Blank aliases are rejected locally, but the untrimmed text is what
                            // gets sent.
                            if (!edtAlias.getText().toString().trim().isEmpty()) {

                                progressBarNewFriend.setVisibility(View.VISIBLE);
                                // The order is user, password, alias, which matches how
                                // invokeWSNewFriend passes data[0] to data[2] to the URL builder.
                                String data[] = {userPrf, passwordPrf, edtAlias.getText().toString()};
                                String operation = "NewFriendRequest";
                                invokeWSNewFriend(dialog, operation, data);
                            } else {
                                showAlert(R.string.Error, R.string.fillfriends);
                            }
                        }
                    });
                }

            }
        });

        swiBloqueo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The first change event only arms PVez. After that every toggle is sent to the
                // server and mirrored in the compartir preference.
                if (PVez == true) {
                    String operation = "SetShareLocationMode";
                    invokeWSsetShared(userPrf, passwordPrf, isChecked, operation);

                    // Stored before the server answers, so the preference follows the switch even
                    // when the request fails. The next successful fetch rewrites it from the
                    // profile in mostraPerfil.
                    editor.putBoolean(userPrf + "compartir", isChecked);
                    editor.commit();

                } else {
                    PVez = true;
                }

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_vehicle_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Each handled item starts another screen and returns true; any other id goes to the
        // superclass.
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
                // Devices with comType 2 or 3 open HistoricalActivtiy, and every other type opens
                // EventsTableActivity. Both receive the events extra set to true.
                if ((GlobalVars.getdev().getcomType() == 2) || (GlobalVars.getdev().getcomType() ==
                        3)) {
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
                Intent intent_settings = new Intent(this, SettingsActivity.class);
                startActivity(intent_settings);
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    /**
     * True only when an active network exists and reports itself connected. A null NetworkInfo
     * means there is no active network.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Fetches the whole friend circle and redraws the profile and all three tables from one
     * response. Every successful write and onResume end by calling it.
     */
    public void invokeWS(String operation, String... data) {
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS" + data[0]);

        // matches is a full-string regular-expression test, and this name contains no regex
        // metacharacters. So only this exact operation sets the URL; for any other value it stays
        // null.
        if (operation.matches("GetFriendCircleDetails")) {
            urlClientGet = wS.createListDevicesURL(data[0], data[1], operation);
            Log.i("INFO", "operation:" + operation);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                // Only a code of 1 is parsed further. The same response string s is then read four
                // times: for the profile, received requests, sent requests and friends.
                responseWS = wS.getResponseListDevices(s);
                if (responseWS == 1) {

                    // Myprofile is set before the tables are built because mostraFriends is given
                    // its sharing flag.
                    Myprofile = wS.getProfile(s);
                    mostraPerfil();

                    listReceived = wS.getReceivedRequests(s);
                    // A null list leaves that table as it was. An empty list clears the table,
                    // because each mostra method removes all rows first.
                    if (listReceived != null) {
                        mostraReceived();

                    }
                    listSent = wS.getSentRequests(s);
                    if (listSent != null)
                        mostraSent();

                    // Friends are drawn with the own sharing flag from the profile that was just
                    // read from the same response.
                    listFriends = wS.getfriends(s);
                    if (listFriends != null) {
                        mostraFriends(Myprofile.getShareLocationEnabled());

                    }

                } else {
                    Log.i("INFO", "getListDevices incorrecte");
                    Log.i("INFO", "responseWS:" + responseWS);
                    // The int overload of showAlert is used because getErrorMessage returns a
                    // resource id.
                    int message = wS.getErrorMessage(responseWS);
                    showAlert(R.string.Error, message);
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
                showAlert(R.string.Error, R.string.error100);
            }
        });
    }


    /**
     * Copies the own profile into the header views and the sharing switch, and stores the sharing
     * flag under userPrf + compartir.
     */
    public void mostraPerfil() {

        txtNomPerfil.setText(Myprofile.getAlias());
        txtInfo.setText(Myprofile.getShortProfileInfo());

        // setChecked fires the switch listener only when the checked state actually changes. While
        // PVez is false, that call just arms PVez instead of sending a request.
        swiBloqueo.setChecked(Myprofile.getShareLocationEnabled());

        // When sharing is off, PVez is armed here so the user's first toggle is sent rather than
        // swallowed.
        if (swiBloqueo.isChecked() == false) {
            PVez = true;
        }

        editor.putBoolean(userPrf + "compartir", Myprofile.getShareLocationEnabled());
        editor.commit();

    }

    /**
     * Rebuilds the received-requests table. Tapping a row asks whether to accept: yes sends state
     * 1, no sends -1, and the neutral button only closes the dialog.
     */
    public void mostraReceived() {

        tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        tableLayout.removeAllViews();
        for (int i = 0; i < listReceived.size(); i++) {

            final View tableRow = LayoutInflater.from(this)
                    .inflate(R.layout.table_item, null, false);
            tv_no = (TextView) tableRow.findViewById(R.id.tv_no);
            tv_no2 = (TextView) tableRow.findViewById(R.id.tv_no2);
            btnDeny = (Button) tableRow.findViewById(R.id.btnDeny);
            tv_no2.setText(getResources().getString(R.string.AceptText));

            tv_no.setText(listReceived.get(i).getAlias());

            // guardo tag e id
            tableRow.setTag("Tag" + i);
            // The id equals the index i, so the listeners below can find the matching request in
            // listReceived. This holds because the table is rebuilt whenever listReceived is
            // replaced.
            tableRow.setId(i);
            tableLayout.addView(tableRow);

            // Set while building rows as well as on tap, so requestType already holds 2 once any
            // received request is shown.
            requestType = 2;

            tableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    requestType = 2;
                    AlertDialog.Builder builder = new AlertDialog.Builder(FriendsActivity.this);
                    builder.setMessage(getResources().getString(R.string.RequestText) +
                            " " + listReceived.get(tableRow.getId()).getAlias());
                    builder.setTitle(R.string.alertDialog);

                    builder.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    State = 1;
                                    // The profile id is looked up at click time through the row id
                                    // rather than captured in the loop.
                                    int idProfile = listReceived.get(tableRow.getId())
                                            .getidProfile();
                                    String operation = "SetFriendRequestState";
                                    invokeWSsetRequest(userPrf, passwordPrf, idProfile,
                                            requestType, State, operation);

                                    // The row is removed at once, before the server replies. The
                                    // refresh after a success then rebuilds the table from server
                                    // data.
                                    tableLayout.removeView(tableRow);

                                }
                            });

                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            State = -1;
                            int idProfile = listReceived.get(tableRow.getId())
                                    .getidProfile();
                            String operation = "SetFriendRequestState";
                            invokeWSsetRequest(userPrf, passwordPrf, idProfile,
                                    requestType, State, operation);

                            tableLayout.removeView(tableRow);
                        }
                    });

                    builder.setNeutralButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    Dialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
    }

    /**
     * Rebuilds the sent-requests table. Confirming on a row cancels that request by sending
     * requestType 1 with state -1.
     */
    public void mostraSent() {

        tableLayoutS = (TableLayout) findViewById(R.id.tableLayoutSend);
        tableLayoutS.removeAllViews();
        for (int i = 0; i < listSent.size(); i++) {

            final View tableRow = LayoutInflater.from(this)
                    .inflate(R.layout.table_item_send, null, false);

            tv_no = (TextView) tableRow.findViewById(R.id.tv_no);
            tv_no2 = (TextView) tableRow.findViewById(R.id.tv_no2);
            btnCancel = (Button) tableRow.findViewById(R.id.btnCancel);

            tv_no.setText(listSent.get(i).getAlias());

            tv_no2.setText(getResources().getString(R.string.CancelText));

            tableRow.setTag("Tag" + i);
            tableRow.setId(i);

            // Tags such as Cancel0 and Cancel1 mark each row's button by index. The confirmation
            // dialog is opened from the row's own listener below.
            btnCancel.setTag("Cancel" + i);
            tableLayoutS.addView(tableRow);

            tableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(FriendsActivity.this);
                    builder.setMessage(getResources().getString(R.string.CancelRequestText) +
                            " " + listSent.get(tableRow.getId()).getAlias());
                    builder.setTitle(R.string.alertDialog);

                    builder.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Both fields are written just before use, because the
                                    // received-request dialogs write the same fields with
                                    // different values.
                                    requestType = 1;
                                    State = -1;
                                    int idProfile = listSent.get(tableRow.getId())
                                            .getidProfile();
                                    String operation = "SetFriendRequestState";
                                    invokeWSsetRequest(userPrf, passwordPrf, idProfile,
                                            requestType, State, operation);

                                    tableLayoutS.removeView(tableRow);
                                }
                            });

                    builder.setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    Dialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
    }

    /**
     * Rebuilds the accepted-friends table. Each row gets a lasting colour icon, a status icon and
     * the friend's alias, and tapping the row or its config button opens ConfigFriendsActivity
     * with that friend's settings. bloqG is the user's own location-sharing flag.
     */
    public void mostraFriends(boolean bloqG) {

        tableLayoutA = (TableLayout) findViewById(R.id.tableLayoutAcept);
        tableLayoutA.removeAllViews();
        for (int i = 0; i < listFriends.size(); i++) {

            final View tableRow = LayoutInflater.from(this)
                    .inflate(R.layout.table_item_aceptadas, null, false);

            tv_no = (TextView) tableRow.findViewById(R.id.tv_no);
            btnConfig = (Button) tableRow.findViewById(R.id.btnConfig);
            imgIcon = (ImageView) tableRow.findViewById(R.id.imageView2);
            imgIcon2 = (ImageView) tableRow.findViewById(R.id.imageView4);


            tableRow.setTag("Tag" + i);
            tableRow.setId(i);
            tv_no.setTag("txt" + i);
            btnConfig.setTag("Config" + i);

            int idProfile = listFriends.get(i).getprofile().getidProfile();

            // Once colorUpdated is set for a profile id, the friend keeps its stored colour. Icons
            // therefore stay the same across refreshes even if the server changes the list order.
            boolean updatedcolor = sharedpreferences.getBoolean(userPrf + idProfile + "colorUpdated",
                    false);

            if (updatedcolor == true) {
                color = sharedpreferences.getInt(userPrf + idProfile + "color", 1);
                // The stored colour is marked used again so that friends assigned later in this
                // pass skip it.
                editor.putBoolean(userPrf + "colorUsed" + color, true);
                editor.commit();
            } else {
                // A new friend starts at slot (i % 10) + 1 and steps forward, wrapping from 10 to
                // 1, until it finds a free slot or has taken ten steps. For example, at i = 11 the
                // start is 2; if 2 and 3 are used and 4 is free, the friend gets 4. If all ten
                // slots are used, ten steps wrap back to the start slot, which is then shared.
                color = (i % 10) + 1;
                boolean used = sharedpreferences.getBoolean(userPrf + "colorUsed" + color, false);
                int tries = 0;
                while (used == true && tries < 10) {
                    color = color + 1;
                    if (color > 10) {
                        color = 1;
                    }
                    tries++;
                    used = sharedpreferences.getBoolean(userPrf + "colorUsed" + color, false);
                }

                // The choice is saved together with colorUpdated, so the next refresh takes the
                // stored branch above.
                editor.putInt(userPrf + idProfile + "color", color);
                editor.putBoolean(userPrf + idProfile + "colorUpdated", true);
                editor.putBoolean(userPrf + "colorUsed" + color, true);
                editor.commit();
            }

            // When the user's own sharing is off, every friend shows the locked icon regardless of
            // its own flags.
            if (bloqG == false) {
                imgIcon2.setImageResource(R.drawable.bloqueo_estado);
            } else {
                // This condition holds only when lockedBy and locked are both false. Any other
                // combination shows the locked icon.
                if ((listFriends.get(tableRow.getId()).getLockedBy() == false) &&
                        ((listFriends.get(tableRow.getId()).getLocked() == false) ||
                                (listFriends.get(tableRow.getId()).getLockedBy() == true))) {

                    // For unlocked friends, not being visible on the map takes priority. After
                    // that, a friend whose own sharing is off gets the locked icon, and the rest
                    // get the accepted icon.
                    if (listFriends.get(tableRow.getId()).getVisibleOnMap() == false) {
                        imgIcon2.setImageResource(R.drawable.novisible_estado);

                    } else if (listFriends.get(tableRow.getId())
                            .getprofile().getShareLocationEnabled() == false) {
                        imgIcon2.setImageResource(R.drawable.bloqueo_estado);
                    } else
                        imgIcon2.setImageResource(R.drawable.aceptar_estado);

                } else {
                    imgIcon2.setImageResource(R.drawable.bloqueo_estado);
                }
            }

            // An alias stored locally under userPrf + profile id + alias wins; the server alias is
            // only the fallback.
            String alias = sharedpreferences.getString(userPrf + idProfile + "alias",
                    listFriends.get(i).getprofile().getAlias());

            tv_no.setText(alias);

            // A colour outside 1 to 10 matches no case and leaves imgIcon unchanged.
            switch (color) {

                case 1:
                    imgIcon.setImageResource(R.mipmap.friends_1);
                    break;

                case 2:
                    imgIcon.setImageResource(R.mipmap.friend_2);
                    break;

                case 3:
                    imgIcon.setImageResource(R.mipmap.friend_3);
                    break;

                case 4:
                    imgIcon.setImageResource(R.mipmap.friend_4);
                    break;

                case 5:
                    imgIcon.setImageResource(R.mipmap.friend_5);
                    break;

                case 6:
                    imgIcon.setImageResource(R.mipmap.friend_6);
                    break;

                case 7:
                    imgIcon.setImageResource(R.mipmap.friend_7);
                    break;

                case 8:
                    imgIcon.setImageResource(R.mipmap.friend_8);
                    break;

                case 9:
                    imgIcon.setImageResource(R.mipmap.firend_9);
                    break;

                case 10:
                    imgIcon.setImageResource(R.mipmap.friend_10);
                    break;
            }

            tableLayoutA.addView(tableRow);

            // Both listeners send the same extras, read at click time through the row id; only
            // their order in the Intent differs.
            tableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intentFriends = new Intent(FriendsActivity.this,
                            ConfigFriendsActivity.class);
                    intentFriends.putExtra("idProfile", listFriends.get(tableRow.getId())
                            .getprofile().getidProfile());
                    intentFriends.putExtra("visibleOnMap", listFriends.get(tableRow.getId())
                            .getVisibleOnMap());
                    intentFriends.putExtra("locked", listFriends.get(tableRow.getId())
                            .getLocked());

                    intentFriends.putExtra("shareLocation", listFriends.get(tableRow.getId())
                            .getprofile().getShareLocationEnabled());

                    intentFriends.putExtra("lockedBy", listFriends.get(tableRow.getId())
                            .getLockedBy());
                    intentFriends.putExtra("LocationEnabled", listFriends.get(tableRow.getId())
                            .getLocationEnabled());

                    // The alias extra uses the same local-override lookup as the row label, so the
                    // next screen shows what the row showed.
                    intentFriends.putExtra("alias", sharedpreferences.getString(userPrf +
                            listFriends.get(tableRow.getId())
                                    .getprofile().getidProfile() +
                            "alias", listFriends.get(tableRow.getId())
                            .getprofile().getAlias()));

                    FriendsActivity.this.startActivity(intentFriends);

                }
            });

            btnConfig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intentFriends = new Intent(FriendsActivity.this,
                            ConfigFriendsActivity.class);
                    intentFriends.putExtra("idProfile", listFriends.get(tableRow.getId())
                            .getprofile().getidProfile());
                    intentFriends.putExtra("visibleOnMap", listFriends.get(tableRow.getId())
                            .getVisibleOnMap());
                    intentFriends.putExtra("locked", listFriends.get(tableRow.getId())
                            .getLocked());
                    intentFriends.putExtra("lockedBy", listFriends.get(tableRow.getId())
                            .getLockedBy());
                    intentFriends.putExtra("shareLocation", listFriends.get(tableRow.getId())
                            .getprofile().getShareLocationEnabled());
                    intentFriends.putExtra("LocationEnabled", listFriends.get(tableRow.getId())
                            .getLocationEnabled());
                    intentFriends.putExtra("alias", sharedpreferences.getString(userPrf +
                            listFriends.get(tableRow.getId())
                                    .getprofile().getidProfile() +
                            "alias", listFriends.get(tableRow.getId())
                            .getprofile().getAlias()));

                    FriendsActivity.this.startActivity(intentFriends);
                }
            });
        }
    }

    /**
     * Builds the SetUserProfile body: user and password at the top level, plus a myProfile object
     * holding the profile id, the edited alias and info, and the current state of the main sharing
     * switch. A JSONException is only printed, and nothing is sent.
     */
    public void CreaJson(Dialog dialog) {
        try {
            JSONObject Change = new JSONObject();
            Change.put("user", userPrf);
            Change.put("password", passwordPrf);

            JSONObject myProfile = new JSONObject();
            // Myprofile is non-null here because the profile button returns early when it is null.
            myProfile.put("IdProfile", Myprofile.getidProfile());
            myProfile.put("Alias", edtName.getText().toString());
            myProfile.put("ShortProfileInfo", edtInfo.getText().toString());
            myProfile.put("ShareLocationEnabled", swiBloqueo.isChecked());
            Change.put("myProfile", myProfile);

            String operation = "SetUserProfile";
            invokeWSChange(operation, Change, dialog);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the JSON body with PUT to the SetUserProfile URL. On code 1 it closes the edit dialog
     * and refreshes the friend circle; otherwise it shows the mapped error and leaves the edit
     * dialog open for another try.
     */
    public void invokeWSChange(String operation, JSONObject json, final Dialog dialog) {
        StringEntity se = null;
        try {
            // If building the entity throws, se stays null and the PUT below is still made with
            // it.
            se = new StringEntity(json.toString(), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        String urlClientPut = null;

        if (operation.matches("SetUserProfile")) {
            Log.i("INFO", "SI ES SetUserProfile");

            urlClientPut = wS.createChangeVehicleProfileURL(operation);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.put(FriendsActivity.this, urlClientPut, se,
                "application/json", new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Log.i("INFO", "onSuccess");
                        // The reply is decoded with getResponseLogin, and only a code of 1 counts
                        // as an accepted change.
                        responseChange = wS.getResponseLogin(s);

                        if (responseChange == 1) {

                            dialog.dismiss();

                            if (isOnline()) {
                                String data[] = {userPrf, passwordPrf};
                                String operation = "GetFriendCircleDetails";
                                invokeWS(operation, data);
                            }
                        } else {
                            Log.i("INFO", "responseLogin:" + responseChange);
                            int message = wS.getErrorMessage(responseChange);
                            AlertDialog.Builder builder = new AlertDialog.Builder(FriendsActivity.this);
                            builder.setTitle(R.string.Error);
                            builder.setMessage(message);
                            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            // This error dialog is separate from the edit dialog, which stays open
                            // behind it.
                            Dialog dialog = builder.create();
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        showAlert(R.string.Error, R.string.Noconexion);
                    }
                });
    }

    /**
     * Sends NewFriendRequest with the user, password and entered alias. On success it shows
     * okrequest, closes the dialog and refreshes. Codes 329, 330, 331 and 332 get their own
     * messages, and any other code goes through getErrorMessage.
     */
    public void invokeWSNewFriend(final Dialog dialog, String operation, String... data) {

        String urlClientPost = null;

        if (operation.matches("NewFriendRequest")) {
            Log.i("INFO", "NewFriendRequest");
            urlClientPost = wS.createNewFriendURL(data[0], data[1], data[2], operation);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.put(urlClientPost, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                // The progress bar is hidden in both callbacks, so it does not stay visible after
                // any reply.
                progressBarNewFriend.setVisibility(View.INVISIBLE);
                // This local responseWS shadows the field, so new-friend replies leave the fetch
                // result code untouched.
                int responseWS = wS.getResponseChangeDeviceName(s);
                if (responseWS == 1) {
                    showAlert(R.string.information, R.string.okrequest);
                    dialog.dismiss();
                    if (isOnline()) {
                        String data[] = {userPrf, passwordPrf};
                        String operation = "GetFriendCircleDetails";
                        invokeWS(operation, data);
                    }
                } else if (responseWS == 329) {
                    // On these error codes the add dialog stays open so the alias can be
                    // corrected.
                    showAlert(R.string.Error, R.string.error329);
                } else if (responseWS == 330 || responseWS == 331) {
                    showAlert(R.string.Error, R.string.error330);
                } else if (responseWS == 332) {
                    showAlert(R.string.Error, R.string.error332);
                } else {
                    Log.i("INFO", "Error");
                    Log.i("INFO", "responseWS:" + responseWS);
                    int message = wS.getErrorMessage(responseWS);
                    showAlert(R.string.Error, message);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                progressBarNewFriend.setVisibility(View.INVISIBLE);
                showAlert(R.string.Error, R.string.Noconexion);
            }
        });
    }

    /**
     * Answers a request. requestType 2 with State 1 or -1 accepts or denies a received request,
     * and requestType 1 with State -1 cancels a sent one. Both are final parameters, so the
     * callback uses the values of this call and not later changes to the fields with the same
     * names.
     */
    public void invokeWSsetRequest(String user, String password, int idProfile,
                                   final int requestType, final int State, String operation) {

        String urlClientPost = null;

        if (operation.matches("SetFriendRequestState")) {
            Log.i("INFO", "SetFriendRequestState");

            // The URL is built from the userPrf and passwordPrf fields together with the given
            // profile id, type and state.
            urlClientPost = wS.createSetRequestURL(userPrf, passwordPrf, idProfile,
                    requestType, State, operation);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.put(urlClientPost, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                int responseWS = wS.getResponseChangeDeviceName(s);
                if (responseWS == 1) {
                    // Only an accepted received request gets managedrequest2; denials and
                    // cancellations share managedrequest.
                    if (requestType == 2) {
                        if (State == 1)
                            showAlert(R.string.information, R.string.managedrequest2);
                        else
                            showAlert(R.string.information, R.string.managedrequest);
                    } else {
                        showAlert(R.string.information, R.string.managedrequest);
                    }
                    if (isOnline()) {
                        String data[] = {userPrf, passwordPrf};
                        String operation = "GetFriendCircleDetails";
                        invokeWS(operation, data);
                    }
                } else {
                    Log.i("INFO", "Error");
                    Log.i("INFO", "responseWS:" + responseWS);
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

    /**
     * Sends the new sharing mode. On success it starts a refresh, so the friend status icons,
     * which depend on that mode, are redrawn.
     */
    public void invokeWSsetShared(String user, String password, boolean share, String operation) {

        String urlClientPost = null;

        if (operation.matches("SetShareLocationMode")) {
            Log.i("INFO", "SetShareLocationMode");

            urlClientPost = wS.createShareURL(userPrf, passwordPrf, share, operation);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.put(urlClientPost, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                int responseWS = wS.getResponseChangeDeviceName(s);
                if (responseWS == 1) {
                    if (isOnline()) {
                        String data[] = {userPrf, passwordPrf};
                        String operation = "GetFriendCircleDetails";
                        invokeWS(operation, data);
                    }
                } else {
                    Log.i("INFO", "Error");
                    Log.i("INFO", "responseWS:" + responseWS);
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

    /**
     * Shows an alert that cannot be dismissed by back or by tapping outside; its only button
     * closes it. Results and errors in this screen are reported through it.
     */
    public void showAlert(int titleId, int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The same alert, but for a message given as text instead of a resource id.
     */
    public void showAlert(int titleId, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * This also runs right after onCreate, so a fresh launch starts two fetches. Each reply
     * rebuilds the tables from scratch, so the later one determines what is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("INFO", "onResume");
        if (isOnline()) {
            String data[] = {userPrf, passwordPrf};
            String operation = "GetFriendCircleDetails";
            invokeWS(operation, data);
        }
    }

    /**
     * Marks colour slots 1 to 10 as free for the current user. The puts are not committed here;
     * the caller has to commit them.
     */
    public void InicializaColores() {
        for (int j = 1; j <= 10; j++) {
            editor.putBoolean(userPrf + "colorUsed" + j, false);
        }
    }
}
