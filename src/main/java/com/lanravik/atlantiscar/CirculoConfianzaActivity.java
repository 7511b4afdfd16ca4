/*
 * Shows the user's trust-circle alerts (avisos) in a list and lets the user add or edit entries,
 * opening NewCirculoConfianzaActivity for each. On start it fetches the alerts and the credit
 * count from the web service asynchronously; the results land in listAvisos and TotalCreditos. The
 * READ_CONTACTS permission decides how entries are added and named. With the permission, names
 * come from the phone's contacts and a new entry is picked from the contact list. Without it,
 * entries are labelled by phone number and a new one is typed into a dialog whose country-prefix
 * spinner is filled from a second web-service call.
 */
package com.lanravik.atlantiscar;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class CirculoConfianzaActivity extends AppCompatActivity {

    /* ATRIBUTOS */
    private SharedPreferences sharedpreferences;
    /**
     * Credentials read from the "MyPreferencesCar" preferences in onCreate; every call in this
     * class that requests the alerts passes them in.
     */
    private String userPrf;
    private String passwordPrf;
    private Spinner spinnerPrefix;
    private TextView txtCreditos;
    ListView liViEvents;
    int[] Eventos;
    /**
     * Parallel lists filled by printListView: values holds "country|prefix|iso2|id" records, and
     * valuesDef holds the matching spinner labels at the same index.
     */
    List<String> values, valuesDef;
    private ContactsManager contacts;
    /**
     * Status code parsed from the last alert response; 1 means success and 322 means only the
     * credit count is usable.
     */
    private int responseWS = 0;
    private WebService wS = new WebService();
    String appType = "2";
    int getDeviceTypeIdAv = 0;
    /**
     * Stays null until the first successful alert response; the list adapter is built from it.
     */
    List<AvisosClass> listAvisos;
    /**
     * Credits reported by the server; they stay 0 until a response arrives, so adding an entry is
     * refused until then.
     */
    int TotalCreditos = 0;
    private Button buttonAdd;
    private Button btnClose;
    String imei;
    Device dev;
    String Phone = "";
    int responseListPrefix = 0;
    List<Prefix> listPrefix = new ArrayList<Prefix>();
    List<Prefix> listPrefix_aux;
    /**
     * Scratch fields overwritten by every tokenised parse of a values entry; their values only
     * hold until the next parse.
     */
    String count = "", prefix = "", StateApn = "";
    int idPrefix = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        contacts = new ContactsManager(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circulo_confianza);

        buttonAdd = (Button) findViewById(R.id.buttonAdd);
        liViEvents = (ListView) findViewById(R.id.list_events);
        // Adding needs both the contacts permission and at least one credit; if the permission is
        // missing, the request result is handled under code 111.
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(CirculoConfianzaActivity.this,
                        Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (TotalCreditos == 0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(CirculoConfianzaActivity.this);
                        builder.setTitle(R.string.Error);
                        builder.setMessage(R.string.InfoNoCredits);
                        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.show();
                    }else{
                        contacts.selectContact();
                    }
                } else {
                    ActivityCompat.requestPermissions(CirculoConfianzaActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            111);
                }
            }
        });

        // Mode 0 is MODE_PRIVATE; a missing key yields an empty string rather than null.
        sharedpreferences = getSharedPreferences("MyPreferencesCar", 0);
        userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");
        imei = sharedpreferences.getString("currentDevice_imei", "");


        // With the permission granted the alerts are loaded right away; otherwise loading waits
        // for the result of request 112 in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            if (isOnline()) {
                String data[] = {userPrf, passwordPrf, imei, appType};
                String operation = "GetAvisosmovil";
                // Case 1 tells imprimeixDades to resolve each phone number to a contact name.
                invokeWS(1, operation, data);

                // Stores the user's device from the local DBUsers database in dev after the
                // request has been sent; the request does not wait for this lookup.
                UsersSQLiteHelper usdbh = new UsersSQLiteHelper(this, "DBUsers", null, 1);
                SQLiteDatabase db = usdbh.getWritableDatabase();
                dev = usdbh.ReturnDevice(db, userPrf);
                usdbh.close();
                GlobalVars.setNumEv(20);
                GlobalVars.setAvisosS(getResources().getString(R.string.AvisosT));
                GlobalVars.setAvisosText(getResources().getString(R.string.AvisosText));
            }
        }else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 112);
        }
        // Tapping an alert opens the editor in "UpdateAvis" mode, passing along the current
        // credits and that alert's active events.
        liViEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.i("INFO", "onListItemClic");
                listAvisos.get(position).getPhone();
                Intent intentLogin = new Intent(CirculoConfianzaActivity.this, NewCirculoConfianzaActivity.class);
                intentLogin.putExtra("cas", "UpdateAvis");
                intentLogin.putExtra("credits", TotalCreditos);
                intentLogin.putExtra("AvisosActius", listAvisos.get(position).getEventos());
                // Packed as "phone/name", the same slash-separated form used by the manual-entry
                // path.
                intentLogin.putExtra("dades", listAvisos.get(position).getPhone()+"/"+listAvisos.get(position).getName());
                startActivity(intentLogin);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ContactsManager reads the picked contact from the result; on success the value is passed
        // to the editor in "newAvis" mode, and a failure is ignored.
        contacts.onActivityResult(requestCode,resultCode,data,
                new ContactsManager.onSelectedEmail() {
                    @Override
                    public void onSuccess(String email) {
                        Intent intentLogin = new Intent(CirculoConfianzaActivity.this, NewCirculoConfianzaActivity.class);
                        intentLogin.putExtra("cas", "newAvis");
                        intentLogin.putExtra("credits", TotalCreditos);
                        intentLogin.putExtra("dades", email);
                        startActivity(intentLogin);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Builds the request URL from data in the order user, password, imei, appType, then sends an
     * asynchronous GET. The response is handled on the callback; cas is passed on to
     * imprimeixDades to choose how names are filled.
     */
    public void invokeWS(final int cas, String operation, String... data) {
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS" + data[0]);
        /* GET */
        if (operation.matches("GetAvisosmovil")) {
            urlClientGet = wS.createListAvisosMovilURL(
                    data[0], data[1], data[2], data[3], operation);
            Log.i("INFO", "url created");
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                responseWS = wS.getResponseListDevices(s);
                // Only code 1 refreshes the list. With code 322 only the credit count is updated
                // and the list stays as it was.
                if (responseWS == 1) {
                    TotalCreditos = wS.getCreditosMan(s);
                    listAvisos = wS.geteventosdAv(s);
                    imprimeixDades(cas);
                } else if(responseWS == 322){
                    TotalCreditos = wS.getCreditosMan(s);
                }else {
                    Log.i("INFO", "GetAvisosmovil incorrecte");
                    Log.i("INFO", "responseWS:" + responseWS);
                    // getErrorMessage maps the server code to a string resource id for the alert.
                    int message = wS.getErrorMessage(responseWS);
                    showAlert(R.string.Error, message);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
                AlertDialog.Builder builder = new AlertDialog.Builder(CirculoConfianzaActivity.this);
                builder.setTitle(R.string.Error);
                builder.setMessage("No es pot connectar amb el servidor, Mostrem ultimes dades guardades");
                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
            }
        });
    }

    /**
     * Fills each alert's display name, then rebuilds the list adapter. For example, with cas 1 the
     * phone "600111222" gets the matching contact's display name; with any other cas the name is
     * the phone number itself.
     */
    public void imprimeixDades(int cas) {
        for (int i = 0; i < listAvisos.size(); i++) {
            if(cas == 1){
                // set stores the same element at its own index and returns it, so setName changes
                // the alert in place.
                listAvisos.set(i, listAvisos.get(i)).setName(contacts.getContactDisplayNameByNumber(listAvisos.get(i).getPhone()));
            }else{
                listAvisos.set(i, listAvisos.get(i)).setName(listAvisos.get(i).getPhone());
            }
        }
        AvisosAdapter mLeadsAdapter = new AvisosAdapter(this, listAvisos);
        liViEvents.setAdapter(mLeadsAdapter);
    }

    /**
     * Non-cancelable alert, so it can only be dismissed with OK; the overload below takes literal
     * text instead of a resource id.
     */
    public void showAlert(int titleId, int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    public void showAlert(int titleId, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /*--------------------------------------------------------------------------------------------------------*/
    /* MENU */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_vehicle_profile, menu);
        return true;
    }

    /**
     * Each handled item starts its activity and returns true; unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_map:
                Intent intentLogin = new Intent(CirculoConfianzaActivity.this, MapsShowActivity.class);
                startActivity(intentLogin);
                break;
            case R.id.action_device:
                Intent intent_device = new Intent(this, DeviceTableActivity.class);
                startActivity(intent_device);
                break;
            case R.id.action_events:
                // Devices whose global comType is 2 or 3 open the historical view; every other
                // type opens the events table.
                if(GlobalVars.getdev().getcomType() == 2 || GlobalVars.getdev().getcomType() == 3){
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
                Intent intent_settings = new Intent(CirculoConfianzaActivity.this, SettingsActivity.class);
                startActivity(intent_settings);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Result of the request made when the screen opened: the alerts load in both cases,
            // but only a grant allows contact-name lookup (case 1).
            case 112: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isOnline()) {
                        String data[] = {userPrf, passwordPrf, imei, appType};
                        String operation = "GetAvisosmovil";
                        invokeWS(1, operation, data);

                        UsersSQLiteHelper usdbh = new UsersSQLiteHelper(this, "DBUsers", null, 1);
                        SQLiteDatabase db = usdbh.getWritableDatabase();
                        dev = usdbh.ReturnDevice(db, userPrf);
                        usdbh.close();
                        GlobalVars.setNumEv(20);
                        GlobalVars.setAvisosS(getResources().getString(R.string.AvisosT));
                        GlobalVars.setAvisosText(getResources().getString(R.string.AvisosText));
                    }
                } else{
                    if (isOnline()) {
                        String data[] = {userPrf, passwordPrf, imei, appType};
                        String operation = "GetAvisosmovil";
                        invokeWS(2, operation, data);

                        UsersSQLiteHelper usdbh = new UsersSQLiteHelper(this, "DBUsers", null, 1);
                        SQLiteDatabase db = usdbh.getWritableDatabase();
                        dev = usdbh.ReturnDevice(db, userPrf);
                        usdbh.close();
                        GlobalVars.setNumEv(20);
                        GlobalVars.setAvisosS(getResources().getString(R.string.AvisosT));
                        GlobalVars.setAvisosText(getResources().getString(R.string.AvisosText));
                    }

                }
                break;
            }
            // Result of the request made by the add button: a grant opens the contact picker, and
            // a denial falls back to typing the number by hand.
            case 111:{
                if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    contacts.selectContact();
                }else{
                    CargarView();
                }
                break;
            }
        }
    }

    /**
     * Manual-entry path used when contacts can't be read. The dialog is shown at once, while the
     * prefix spinner stays empty until invokeWSPrefix's response calls printListView.
     */
    public void CargarView(){

        if (TotalCreditos == 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Error);
            builder.setMessage(R.string.InfoNoCredits);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        }else{
            AlertDialog.Builder builder2 = new AlertDialog.Builder(CirculoConfianzaActivity.this);
            View v = getLayoutInflater().inflate(R.layout.template_security_cirlce, null);
            builder2.setView(v);
            final EditText edt = (EditText) v.findViewById(R.id.edtAliasB);

            // Reassigns the field to the dialog's own add button; the screen's add button keeps
            // the listener set in onCreate.
            buttonAdd = (Button) v.findViewById(R.id.buttonAdd);
            buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (edt.getText().toString().trim().length() == 0) {
                        showAlert(R.string.Error, R.string.PermisionTel);
                    } else {
                        // Returns with no message if the prefix list has not arrived yet (values
                        // null) or nothing is selected.
                        if (values == null || spinnerPrefix.getSelectedItemPosition() < 0) {
                            return;
                        }
                        // The spinner index matches values because valuesDef was built in the same
                        // sorted order. The tokens are country, prefix (with "vacio" standing for
                        // none), iso2 and id.
                        StringTokenizer st = new StringTokenizer(values.get(spinnerPrefix.getSelectedItemPosition()), "|");
                        count = st.nextToken();
                        prefix = st.nextToken();
                        if (prefix.equals("vacio")) {
                            prefix = "";
                        }
                        StateApn = st.nextToken();
                        idPrefix = Integer.valueOf(st.nextToken());
                        Intent intentLogin = new Intent(CirculoConfianzaActivity.this, NewCirculoConfianzaActivity.class);
                        intentLogin.putExtra("cas", "newAvis");
                        intentLogin.putExtra("credits", TotalCreditos);
                        // Sent as "prefixnumber/prefixnumber". For example, prefix "34" and input
                        // "600111222" give "34600111222/34600111222", so the typed number serves
                        // as both phone and name.
                        intentLogin.putExtra("dades", prefix+""+edt.getText().toString()+"/"+prefix+""+edt.getText().toString());
                        startActivity(intentLogin);

                    }
                }
            });

            btnClose = (Button) v.findViewById(R.id.btnClose);
            final Dialog dialog = builder2.create();
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            spinnerPrefix = (Spinner) v.findViewById(R.id.spinnerPrefix);

            String operation = "ListPrefix";
            // Asynchronous; the spinner is filled later on the response callback.
            invokeWSPrefix(operation);

            dialog.show();
        }
    }

    /*--------------------------------------------------------------------------------------------------------*/
    /* GET PREFIJOS */

    public void invokeWSPrefix(String operation) {
        // Only the ListPrefix operation builds a URL. A success stores the prefix list in
        // GlobalVars and in listPrefix, and then fills the spinner.
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");

        if (operation.matches("ListPrefix")) {
            Log.i("INFO", "SI ES ListPrefix");
            urlClientGet = wS.createListPrefixURL(operation);
            Log.i("INFO", urlClientGet);
        }
        //BAIXA DADES EN MULTITHREAD
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                // Code 1 means the prefix list was returned; any other code is mapped to an error
                // message.
                responseListPrefix = wS.getResponseListEvents(s);
                if (responseListPrefix == 1) {
                    GlobalVars.setListPrefix(wS.getListPrefix(s));
                    listPrefix = GlobalVars.getListPrefix();
                    printListView();
                } else {
                    Log.i("INFO", "login incorrecte");
                    Log.i("INFO", "responseLogin:" + responseListPrefix);
                    int message = wS.getErrorMessage(responseListPrefix);
                    AlertDialog.Builder builder = new AlertDialog.Builder(CirculoConfianzaActivity.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                showAlert(R.string.Error, R.string.NoconexionIn);
            }
        });
    }

    /**
     * Turns listPrefix into spinner labels sorted by country name and preselects the device
     * locale's country.
     */
    public void printListView() {
        Log.i("INFO", "printListView");
        values = new ArrayList<String>();
        valuesDef = new ArrayList<String>();

        listPrefix_aux = new ArrayList<Prefix>(listPrefix);
        int j = 0;

        for (j = 0; j < listPrefix.size(); j++) {
            Locale loc = new Locale("", listPrefix.get(j).getiso2());
            if (listPrefix.get(j).getphone().trim().length() == 0) {
                // StringTokenizer skips empty tokens, so an empty prefix would shift iso2 and id
                // into the wrong positions; "vacio" keeps four tokens in every record.
                values.add(loc.getDisplayCountry() + "|vacio|" + listPrefix.get(j).getiso2() + "|" + listPrefix.get(j).getidPrefix());
            } else {
                values.add(loc.getDisplayCountry() + "|" + listPrefix.get(j).getphone() + "|" + listPrefix.get(j).getiso2() + "|" + listPrefix.get(j).getidPrefix());
            }
        }
        // Each record starts with the display country, so sorting orders by country name. Example:
        // "Spain|34|ES|7" shows in the spinner as "34 Spain".
        Collections.sort(values, String.CASE_INSENSITIVE_ORDER);

        for (j = 0; j < listPrefix.size(); j++) {
            StringTokenizer st = new StringTokenizer(values.get(j), "|");
            count = st.nextToken();
            prefix = st.nextToken();
            StateApn = st.nextToken();
            idPrefix = Integer.valueOf(st.nextToken());
            if (prefix.equals("vacio")) {
                prefix = "";
            }
            // Built in the same order as the sorted values, so a spinner position indexes both
            // lists.
            valuesDef.add(prefix + " " + count);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, valuesDef);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPrefix.setAdapter(dataAdapter);

        // Preselect the prefix of the device's country
        String CountryLocal = Locale.getDefault().getCountry();
        for (int i1 = 0; i1 < listPrefix.size(); i1++) {
            StringTokenizer st = new StringTokenizer(values.get(i1), "|");
            count = st.nextToken();
            prefix = st.nextToken();
            StateApn = st.nextToken();
            idPrefix = Integer.valueOf(st.nextToken());
            // Compares each record's iso2 code with the locale's country code, such as "ES".
            if (StateApn.equals(CountryLocal)) {
                spinnerPrefix.setSelection(i1);
                // Setting i1 to the size ends the loop after the first match.
                i1 = listPrefix.size();
            }
        }

    }
}
