/*
 * Shows a device's events as a list, either fetched from a web service or handed in by the
 * starting intent as an already filtered list. In the fetch path, invokeConfigs loads the
 * digital-input settings and then calls invokeWS, which passes the parsed events to ControlEvents,
 * which trims them and calls printListView. In the filtered path, onCreate drops events that have
 * no description, and getSettingsOnly loads the settings before printing. printListView builds
 * parallel arrays of labels, times, icons and fix flags from listEvents, and keeps the labels and
 * icons in fields that the row click handler reads together with listEvents_aux to open a map.
 * onStart and onStop keep a shared count of started activities in GlobalVars.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class EventsTableActivity extends AppCompatActivity {
    ListView liViEvents;
    ImageButton ibtnSearch;
    ImageButton ibtnRefresh;
    ImageButton Orden;
    TextView txtTitleEvents;
    SharedPreferences sharedpreferences;
    String userPrf="";
    String passwordPrf="";
    String imeiPrf;
    int responseListEvents = 0;
    /**
     * Gives the request URLs, the parsers for responses, and the mappings from event codes and
     * icon ids to string and image resources used throughout.
     */
    WebService wS = new WebService();
    List<UserAppDevices> devUserList = new ArrayList<>();
    /**
     * The events currently shown, in the order the service returned them or the order the sort
     * button has produced; each rebuild of the rows reads from this list.
     */
    List<Events> listEvents = new ArrayList<>();
    /**
     * This field is not read in the shown code.
     */
    Events eve;
    /**
     * When true, the activity fetches the latest events itself; when false, it shows the list
     * passed in the starting intent.
     */
    boolean events_reg;
    /**
     * The number of events requested by ListNumEvents, both on first load and on refresh.
     */
    int num = 30;
    /**
     * Overwritten in onCreate from the "notification" extra; onResume shows it once if it is not
     * null.
     */
    String mss = "res";
    /**
     * Tracks which sort icon is shown; the list itself is reversed on every press no matter which
     * state this is in.
     */
    Boolean ordenD = false;
    int responseConfig = 0;
    List<DevSettings> listDevSet;
    /**
     * A copy of listEvents in row order, so that a row's position can index it directly in the
     * click handler.
     */
    List<Events>listEvents_aux;
    /**
     * Label and icon overrides for digital inputs, in the order loadSavedSettings met them;
     * printListView uses indices 0 to 2.
     */
    ArrayList<DigitalInput> digitalInputs = new ArrayList<>();
    /**
     * Row labels from the last printListView call, read by the click handler to pass on the shown
     * label.
     */
    String[] valuesEqtiquetsDI;
    String[] subValuesEqtiquetsDI;
    /**
     * Row icon resources from the last printListView call, read by the click handler.
     */
    int[] iconsValues;
    /**
     * When true, the next printListView reverses its copy so listEvents_aux matches the rows,
     * which are built from the end of listEvents.
     */
    Boolean touch=true;

    /**
     * Holds the label and icon id set for one digital input. An empty label means the row falls
     * back to the default event description, and an empty icon id means it keeps the default event
     * image.
     */
    public class DigitalInput {
        private String idIcon = "";
        private String label = "";

        public DigitalInput(String label, String idIcon) {
            this.idIcon = idIcon;
            this.label = label;
        }

        public String getIdIcon() {
            return idIcon;
        }

        public String getLabel() {
            return label;
        }

        public void setIdIcon(String idIcon) {
            this.idIcon = idIcon;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_table);
        //assignem el list View que s'ha dissenyat
        liViEvents = (ListView)findViewById(R.id.list_events);
        ibtnSearch = (ImageButton)findViewById(R.id.ibtnSearch);
        ibtnRefresh = (ImageButton)findViewById(R.id.ibtnRefresh);
        txtTitleEvents = (TextView)findViewById(R.id.txtTitleEvents);
        Bundle informationRegistered = getIntent().getExtras();
        // The starting intent must carry extras, because getExtras returns null otherwise and this
        // line then throws.
        events_reg = informationRegistered.getBoolean("events");
        mss = informationRegistered.getString("notification");
        Orden = (ImageButton)findViewById(R.id.btnOrdenar);

        sharedpreferences = getSharedPreferences("MyPreferencesCar", 0);
        userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");
        imeiPrf = sharedpreferences.getString("currentDevice_imei", "");

        // Fetch mode: the settings are requested first, because the event rows need the input
        // labels before they are built.
        if (events_reg==true){
            String operation = "GetAppAllDevSettings";
            // When either global flag is set, no request is made, all three buttons are disabled,
            // and the OpenEv flag lets the notice appear only once before it is cleared.
            if (GlobalVars.getOPENAPP()==true || GlobalVars.getPROMO()==true){
                ibtnRefresh.setEnabled(false);
                ibtnSearch.setEnabled(false);
                Orden.setEnabled(false);
                if(GlobalVars.getOpenEv()==true)
                {
                    showAlert(R.string.Attention, R.string.InfoOpen);
                    GlobalVars.setOpenEv(false);
                }

            }
            else {
                // With no active connection nothing is requested, and the list stays empty.
                if (isOnline()) {
                    invokeConfigs(operation, userPrf, passwordPrf, imeiPrf, false, "2");
                }
            }
        }else{
            txtTitleEvents.setText(R.string.filteredEvents);
            txtTitleEvents.setAllCaps(true);
            Bundle args = getIntent().getBundleExtra("extra");
            // The filtered list arrives as a Serializable under the "listEvents" key of the bundle
            // stored as the "extra" extra.
            listEvents = (List<Events>) args.getSerializable("listEvents");
            if (listEvents==null){
                AlertDialog.Builder builder = new AlertDialog.Builder(EventsTableActivity.this);
                builder.setTitle(R.string.notificationTitle);
                builder.setMessage(R.string.notEvent);
                builder.setCancelable(false);
                builder.setPositiveButton(
                        R.string.OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                Dialog alertDialog = builder.create();
                alertDialog.show();
            }else{
                // walk backwards and drop events without a description
                int x = listEvents.size()-1;
                int stop = listEvents.size();
                for (int i = 0; i < stop; i++){
                    if (wS.getEventDescription(listEvents.get(x).eventCode)==0){
                        listEvents.remove(x);
                    }
                    x--;
                }
                // The settings are loaded before the rows are built, so input labels can replace
                // default descriptions; the rows are printed even if the request fails.
                getSettingsOnly();
            }
        }

        liViEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("INFO","onListItemClic");
                // Position indexes both listEvents_aux and the arrays from printListView, and both
                // hold listEvents in reverse, so all of them describe the same event.
                String gpsTimePass = Util.formatDateTime(listEvents_aux.get(position).gpsTime);
                float latitudePass = listEvents_aux.get(position).latitude;
                float longitudePass = listEvents_aux.get(position).longitude;
                int gpsFixPass = listEvents_aux.get(position).gpsFix;
                String eventCodePass=  valuesEqtiquetsDI[position];
                int eventIconCodePass = iconsValues[position];
                Log.i("INFO","p:"+position+"gpsTimePass: " +gpsTimePass+"gpsFixPass:"+gpsFixPass);
                // Rows whose event has no GPS fix do nothing when tapped.
                if (gpsFixPass!=0) {
                    Intent intent_map = new Intent(EventsTableActivity.this, MapsEventActivity.class);
                    intent_map.putExtra("time", gpsTimePass);
                    intent_map.putExtra("lat", latitudePass);
                    intent_map.putExtra("lon", longitudePass);
                    intent_map.putExtra("fix", gpsFixPass);
                    intent_map.putExtra("eventcode", eventCodePass);
                    intent_map.putExtra("eventiconcode",eventIconCodePass);
                    startActivity(intent_map);
                }
            }
        });
        //CAPTURAR L'EVENT ONCLICK DEL IBTNSEARCH I LIGAR-LO CON LA ACTIVITAT SelectEventsPeriodActivity
        ibtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("INFO", "Search");
                Intent intentEventsPeriod = new Intent(EventsTableActivity.this, SelectEventsPeriodActivity.class);
                startActivity(intentEventsPeriod);
            }
        });

        // Requests the latest events again and goes through ControlEvents, but reuses the input
        // settings that were already loaded instead of fetching them again.
        ibtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("INFO", "Refresh");
                txtTitleEvents.setText(R.string.lastEvents);
                txtTitleEvents.setAllCaps(true);
                events_reg = true;
                // Credentials and device are read again from preferences, so the values stored at
                // the moment of the tap are used.
                sharedpreferences = getSharedPreferences("MyPreferencesCar", 0);
                userPrf = sharedpreferences.getString("user", "");
                passwordPrf = sharedpreferences.getString("password", "");
                imeiPrf = sharedpreferences.getString("currentDevice_imei", "");
                boolean orderDesc = false;
                // The order must match what invokeWS reads: user, password, imei, count, and the
                // order flag as text.
                String[] data = {userPrf, passwordPrf, imeiPrf, String.valueOf(num),String.valueOf(orderDesc)};
                // Makes sure the rebuilt rows are reversed again against the new list, so they
                // line up with listEvents_aux.
                touch=true;
                String operation = "ListNumEvents";
                invokeWS(operation, data);
            }
        });

        // Each press swaps the icon and reverses listEvents in place; printListView then reverses
        // its copy, so the shown order flips. With an empty list only the icon changes.
        Orden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    if (ordenD==false) {
                        Orden.setImageResource(R.mipmap.asc);
                        ordenD=true;
                    } else {
                        Orden.setImageResource(R.mipmap.desc);
                        ordenD=false;
                    }

                    if (!listEvents.isEmpty()) {
                        // The old adapter is detached before the rows are rebuilt from the
                        // reversed list.
                        liViEvents.setAdapter(null);
                        liViEvents.deferNotifyDataSetChanged();
                        Collections.reverse(listEvents);
                        touch=true;
                        printListView();
                    }

                } catch (Exception e) {

                }

            }
        });

    }

    /**
     * Loads only the device settings for the filtered view and then prints the rows. If the
     * service answers with a response other than 1, nothing is printed; on a network failure the
     * rows are printed with the default descriptions.
     */
    private void getSettingsOnly() {
        String appType = "2";
        String operation;
        String urlClientGet = null;

        operation = "GetAppAllDevSettings";
        // Passed as the setDefault flag of the settings URL, the same place where invokeConfigs
        // puts its setDefault argument.
        boolean forcedRefresh = false;
        urlClientGet = wS.createDevSetURL(userPrf, passwordPrf, imeiPrf, appType, forcedRefresh, operation);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                GlobalVars applicationContext = ((GlobalVars) EventsTableActivity.this.getApplicationContext());
                responseConfig = wS.getResponseConfig(s);
                if (responseConfig == 1) {
                    Log.i("INFO", "Resposta" + s);
                    listDevSet = wS.getListDevSettings(s);
                    loadSavedSettings();
                    printListView();
                } else {
                    Log.i("INFO", "getListDevices incorrecte");
                    Log.i("INFO", "responseWS:" + responseConfig);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                printListView();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //Cridem el menu menu_events_table.xml
        getMenuInflater().inflate(R.menu.menu_events_table, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        // Each case opens another screen on top of this one; this activity is not finished.
        switch (id) {

            case R.id.action_map:
                Intent intentLogin = new Intent(EventsTableActivity.this, MapsShowActivity.class);
                startActivity(intentLogin);
                break;

            case R.id.action_device:
                Intent intent_device = new Intent(EventsTableActivity.this, DeviceTableActivity.class);
                startActivity(intent_device);
                break;

            case R.id.action_events:

                // Devices whose communication type is 2 or 3 open HistoricalActivtiy; all others
                // open a new instance of this activity in fetch mode.
                if ((GlobalVars.getdev().getcomType() != 2) && (GlobalVars.getdev().getcomType() != 3)) {
                    Intent intent_events = new Intent(EventsTableActivity.this, EventsTableActivity.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                } else {
                    Intent intent_events = new Intent(EventsTableActivity.this, HistoricalActivtiy.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                }
                break;

            case R.id.action_settings:
                Intent intent_settings = new Intent(EventsTableActivity.this, SettingsActivity.class);
                startActivity(intent_settings);
                break;

            default:
                break;
        }
        return true;
    }


    /**
     * Handles a freshly fetched list: a null list shows a notice, and any other list is filtered,
     * cut to its last 20 events, and printed.
     */
    public void ControlEvents() {

        if (listEvents==null){
            AlertDialog.Builder builder = new AlertDialog.Builder(EventsTableActivity.this);
            builder.setTitle(R.string.notificationTitle);
            builder.setMessage(R.string.notEvent);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    R.string.OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            Dialog alertDialog = builder.create();
            alertDialog.show();
        }else {
            // walk backwards and drop events without a description
            int x = listEvents.size() - 1;
            int stop = listEvents.size();
            for (int i = 0; i < stop; i++) {
                // Filtering comes before the cut, so the events that are kept all have a
                // description.
                if (wS.getEventDescription(listEvents.get(x).eventCode) == 0) {
                    listEvents.remove(x);
                }
                x--;
            }
            // Only lists of more than 20 events are cut; 25 events give val 5, and indices 5 to 24
            // are kept.
            if (listEvents.size()>20){
                int val= listEvents.size()-20;
                // subList is only a view of the old list, so copying it into a new ArrayList
                // leaves listEvents independent of that list.
                listEvents= new ArrayList<Events>(listEvents.subList(val,listEvents.size()));
            }
            printListView();
        }

    }


    /**
     * Requests events for the given operation; data must hold at least five values, because the
     * log line reads indices 0, 2, 3 and 4.
     */
    public void invokeWS(String operation, String ... data){
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS"+data[0]+data[2]+data[3]+data[4]);
        // With a literal that has no regex symbols, matches behaves as an equality test; only
        // ListNumEvents sets a URL here.
        if (operation.matches("ListNumEvents")){
            Log.i("INFO", "SI ES ListNumEvents");
            urlClientGet = wS.createListNumEventsURL(data[0], data[1], data[2], data[3], data[4], operation);
        }


        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                responseListEvents = wS.getResponseListEvents(s);
                // A response of 1 replaces listEvents completely; any other code shows the error
                // message resource that the web service maps it to.
                if (responseListEvents == 1) {
                    listEvents = wS.getListEvents(s);
                    ControlEvents();
                } else {
                    Log.i("INFO", "login incorrecte");
                    Log.i("INFO", "responseLogin:" + responseListEvents);
                    int message = wS.getErrorMessage(responseListEvents);
                    AlertDialog.Builder builder = new AlertDialog.Builder(EventsTableActivity.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(
                            R.string.OK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    Dialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A network failure is only logged, so the list on screen stays as it was.
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
            }
        });

    }


    /**
     * Builds the rows from listEvents. Row i comes from listEvents.get(size - 1 - i), so with 3
     * events row 0 shows index 2. A row whose event has no description stays empty, which is why
     * callers filter those events out first.
     */
    public void printListView(){
        try{
        Log.i("INFO", "printListView");
        //definim un array de frings final que es el que assignem a la matriu de valors de la listView
        int i1 = listEvents.size() - 1;
        String[] values = new String[listEvents.size()];
        String[] subValues = new String[listEvents.size()];
        int[] icon = new int[listEvents.size()];
        int[] gpsFix = new int[listEvents.size()];
        // Copied before any reversal, so reversing it never changes the order of listEvents.
        listEvents_aux =new ArrayList<Events>(listEvents) ;
        if (touch==true) {
            Collections.reverse(listEvents_aux);
            touch=false;
        }

        for (int i=0;i<listEvents_aux.size();i++){
            Log.i("INFO","REV:"+i+listEvents_aux.get(i).eventCode +  listEvents_aux.get(i).altitude +listEvents_aux.get(i).gpsFix+  "time"+listEvents_aux.get(i).gpsTime +listEvents_aux.get(i).heading +listEvents_aux.get(i).latitude+ listEvents_aux.get(i).longitude+listEvents_aux.get(i).speed);
            Log.i("INFO","listEvents_aux.get(i).gpsFix:"+listEvents_aux.get(i).gpsFix);
        }

        int x = listEvents.size() - 1;

        for (int i = 0; i < listEvents.size(); i++) {
            // Cleared only when a custom input icon is found; otherwise the default event image is
            // set after the label.
            boolean restImage=true;
            if (wS.getEventDescription(listEvents.get(x).eventCode) != 0) {
                // Codes 10001, 10010 and 10012 use digitalInputs 0, 1 and 2, in the order
                // loadSavedSettings met the input settings. An input that was not loaded uses the
                // default event description.
                if (listEvents.get(x).eventCode == 10001 && digitalInputs.size() > 0) {
                    String dInLabel = digitalInputs.get(0).getLabel();
                    // The custom icon is used only together with a non-empty custom label; an
                    // empty label keeps both the default text and the default image.
                    if (dInLabel.length() > 0) {
                        values[i] = dInLabel;
                        if(digitalInputs.get(0).getIdIcon()!=""){
                            icon[i] = wS.getInputImage(digitalInputs.get(0).getIdIcon());
                            restImage=false;
                        }
                    } else {
                        values[i] = getString(wS.getEventDescription(listEvents.get(x).eventCode));
                    }
                } else if (listEvents.get(x).eventCode == 10010 && digitalInputs.size() > 1) {
                    String dInLabel = digitalInputs.get(1).getLabel();
                    if (dInLabel.length() > 0) {
                        values[i] = dInLabel;
                        if(digitalInputs.get(1).getIdIcon()!=""){
                            icon[i] = wS.getInputImage(digitalInputs.get(1).getIdIcon());
                            restImage=false;
                        }
                    } else {
                        values[i] = getString(wS.getEventDescription(listEvents.get(x).eventCode));
                    }
                } else if (listEvents.get(x).eventCode == 10012 && digitalInputs.size() > 2) {
                    String dInLabel = digitalInputs.get(2).getLabel();
                    if (dInLabel.length() > 0) {
                        values[i] = dInLabel;
                        if(!digitalInputs.get(2).getIdIcon().equals("")){
                            icon[i] = wS.getInputImage(digitalInputs.get(2).getIdIcon());
                            restImage=false;
                        }
                    } else {
                        values[i] = getString(wS.getEventDescription(listEvents.get(x).eventCode));
                    }
                } else {
                    values[i] = getString(wS.getEventDescription(listEvents.get(x).eventCode));
                }

                subValues[i] =   Util.formatDateTime(listEvents.get(x).gpsTime);

                gpsFix[i] = listEvents.get(x).gpsFix;
                if (restImage){
                    icon[i] = wS.getEventImage(listEvents.get(x).eventCode);
                }
                Log.i("INFO","gpsFix[j]:"+gpsFix[i]);
            }
            x--;

        }
        // Kept in fields so the click handler can pass the shown label and icon of the row that
        // was tapped.
        valuesEqtiquetsDI=values;
        subValuesEqtiquetsDI=subValues;
        iconsValues=icon;
        //preparem el nou adapter (EventsArrayAdapter)
        EventsArrayAdapter adapter = new EventsArrayAdapter(this, values, subValues, icon,gpsFix);
        //preparem el listview per mostrar-ho amb el adapterEvents
        liViEvents.setAdapter(adapter);

        }catch(Exception e){

        }
    }




    @Override
    protected void onResume() {
        Log.i("INFO", "onResume EventsTableActivity");
        //Cridar una alerta dels events
        if (mss != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(EventsTableActivity.this);
            builder.setTitle(R.string.notificationTitle);
            builder.setMessage(mss);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    R.string.OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            Dialog alertDialog = builder.create();
            alertDialog.show();
            mss = null;
        }
        super.onResume();
    }

    @Override
    protected void onRestart() {
        Log.i("INFO", "onRestart EventsTableActivity");
        super.onRestart();
        // The count is raised in onStart and lowered in onStop, so zero here means no counted
        // activity was started when this one restarted.
        if (GlobalVars.getActivities() == 0) {
            /* S'EXECUTA SI ESTÀ EN BACKGROUND */
            Log.i("INFO", "BACK FROM BACKGROUND");
        }
    }

    @Override
    protected void onStop() {
        Log.i("INFO", "onStop EventsTableActivity");
        super.onStop();
        // Must pair with the increment in onStart so the shared count stays balanced.
        GlobalVars.setActivities((GlobalVars.getActivities() - 1));
    }

    @Override
    protected void onStart() {
        Log.i("INFO", "onStart EventsTableActivity");
        super.onStart();
        GlobalVars.setActivities((GlobalVars.getActivities() + 1));
    }

    /**
     * Requests the device settings; on a response of 1 it loads them and then asks for the last
     * num events. Any other response or a network failure only logs or does nothing, so no events
     * are shown.
     */
    public void invokeConfigs(String operation, String userPrf, String passwordPrf, String imei, boolean setDefault, String appType) {
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");
        if (operation.matches("GetAppAllDevSettings")) {
            Log.i("INFO", "SI ES GetAppAllDevSettings");
            // setDefault and appType are passed into the settings URL exactly as they were
            // received.
            urlClientGet = wS.createDevSetURL(userPrf, passwordPrf, imei, appType, setDefault, operation);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                GlobalVars applicationContext = ((GlobalVars) EventsTableActivity.this.getApplicationContext());
                responseConfig = wS.getResponseConfig(s);
                if (responseConfig == 1) {
                    Log.i("INFO", "Resposta" + s);
                    listDevSet = wS.getListDevSettings(s);
                    loadSavedSettings();
                    String operation = "ListNumEvents";
                    boolean orderDesc = false;
                    // The event request uses the fields userPrf, passwordPrf and imeiPrf rather
                    // than the imei parameter; onCreate passes the same stored values to both.
                    String[] data = {userPrf, passwordPrf, imeiPrf, String.valueOf(num),String.valueOf(orderDesc)};
                    invokeWS(operation, data);
                } else {
                    Log.i("INFO", "getListDevices incorrecte");
                    Log.i("INFO", "responseWS:" + responseConfig);

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    /**
     * Turns settings of types 59, 60 and 61 into DigitalInput entries in the order they appear,
     * and ignores all other types. Parameters are split on '|', so "Door|3" gives the label "Door"
     * and the icon id "3". Entries are appended to digitalInputs, which is not cleared here, so
     * indices 0 to 2 refer to the first three such settings loaded.
     */
    public void loadSavedSettings() {

        // kept across entries: a setting without tokens reuses the previous label
        String label = "";
        int digitalInputCont = 0;

        for (int i = 0; i < listDevSet.size(); i++) {

            switch (listDevSet.get(i).tipoConfiguracio) {

                case 59://Label i icon
                    digitalInputCont++;
                    String icon = "";
                    StringTokenizer st = new StringTokenizer(listDevSet.get(i).parametres, "|");

                    // A missing token throws and stops the parse: with one token only the label is
                    // set and the icon stays empty.
                    try {
                        label = st.nextToken();
                        icon = st.nextToken();

                    } catch (Exception ex) {

                    }

                    DigitalInput di = new DigitalInput(label, icon);
                    digitalInputs.add(di);
                    break;
                // Parsed the same way as type 59, and adds the next entry in order.
                case 60:
                    digitalInputCont++;
                    icon = "";
                    st = new StringTokenizer(listDevSet.get(i).parametres, "|");

                    try {
                        label = st.nextToken();
                        icon = st.nextToken();

                    } catch (Exception ex) {

                    }

                    di = new DigitalInput(label, icon);
                    digitalInputs.add(di);
                    break;

                // Parsed the same way as type 59, and adds the next entry in order.
                case 61:
                    digitalInputCont++;
                    icon = "";
                    st = new StringTokenizer(listDevSet.get(i).parametres, "|");

                    try {
                        label = st.nextToken();
                        icon = st.nextToken();

                    } catch (Exception ex) {

                    }

                    di = new DigitalInput(label, icon);
                    digitalInputs.add(di);
                    break;
            }
        }


    }

    /**
     * Reports true only when an active network exists and is connected; with no active network,
     * getActiveNetworkInfo returns null and this gives false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Shows a dialog that cannot be cancelled by tapping outside it, with a title and message from
     * string resources, which closes only through its OK button.
     */
    public void showAlert(int title, int msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(
                R.string.OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        Dialog alertDialog = builder.create();
        alertDialog.show();
    }

}
