/*
 * Shows a tracked device's history on two tabs: recent events in a list, and the trips for one day
 * with their totals. onCreate reads the intent extras and stored credentials. It then either
 * fetches device settings and chains a request for the last events, or takes a filtered event list
 * from the caller and fetches settings only. Settings supply the digital input labels used by
 * printListView and the currency and unit used by the trip views. Trips for the chosen day are
 * requested at start and again on each dateChanges broadcast, and printListView turns listEvents
 * into parallel display arrays plus a reversed copy, kept aligned by the touch flag, that the row
 * click handler indexes.
 */
package com.lanravik.atlantiscar;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * All screen state lives in fields shared by onCreate, the click listeners, the HTTP callbacks and
 * the broadcast receiver, so each of them must leave these fields consistent for the others.
 */
public class HistoricalActivtiy extends AppCompatActivity {
    /**
     * The credentials and device IMEI are read from the MyPreferencesCar preferences in onCreate
     * and again on refresh.
     */
    String userPrf = "";
    String passwordPrf = "";
    String imeiPrf;

    /**
     * Status codes parsed from the last events and trips responses; 1 means the request succeeded
     * and any other value takes an error branch.
     */
    int responseListEvents = 0;
    int responseListTrips = 0;
    WebService wS = new WebService();
    List<UserAppDevices> devUserList = new ArrayList<>();
    /**
     * Holds the events in server order, or flipped by the sort button; printListView walks it from
     * its last element to its first to build the rows.
     */
    List<Events> listEvents = new ArrayList<>();
    List<Trip> listTrips = new ArrayList<>();
    Trip totalizedTrip = new Trip();
    List<DevSettings> listDevSet;
    Events eve;

    ListView liViEvents;
    ImageButton Orden, ibtnSearch,ibtnRefresh;
    ImageView iconCalendar, iconEdit;
    SharedPreferences sharedpreferences;
    TextView txtTitleEvents, tvNoEvents;
    /**
     * Copy of listEvents that is reversed while touch is set, so its index j is the same event as
     * row j of the display arrays; the event click handler reads all of them by the same position.
     */
    List<Events> listEvents_aux;
    /**
     * Parallel arrays from the last printListView run: label, formatted time and icon per row.
     */
    String[] valuesEqtiquetsDI;
    String[] subValuesEqtiquetsDI;
    int[] iconsValues;
    TextView etDate, tvNoTrips;
    /**
     * Start and end of the trips query as 14-character strings whose first eight characters are
     * yyyyMMdd, followed by 000000 for the start and 235959 for the end when onCreate builds them.
     */
    String dateChoosed = "";
    String endDate = "";
    /**
     * Number of events requested by ListNumEvents; ControlEvents then keeps at most 20 of them.
     */
    int num = 30;
    /**
     * Notification text to show once in onResume; the initial "res" means there is none, and it
     * becomes null after being shown or when the extra is absent.
     */
    String mss = "res";
    NonScrollListView lvTrips;
    /**
     * Only tracks which sort icon is shown; the list order itself is flipped by reversing
     * listEvents on each tap.
     */
    Boolean ordenD = false;
    int responseConfig = 0;
    /**
     * Labels and icons from config types 59 to 61, read by index 0, 1 and 2 for event codes 10001,
     * 10010 and 10012.
     */
    ArrayList<DigitalInput> digitalInputs = new ArrayList<>();
    /**
     * Set when a type 72 config arrives; while it is false, opening the trips tab shows a prompt
     * to enter fuel settings.
     */
    Boolean hasFuelConfigs = false;
    String datePrev = "";
    boolean events_reg;
    Boolean guardaF = false;
    /**
     * Must be true before printListView runs so listEvents_aux is reversed to match the display
     * arrays; printListView clears it after reversing.
     */
    Boolean touch = true;
    /**
     * Date text from the last dateChanges broadcast, copied into GlobalVars when the date field is
     * tapped; empty before any broadcast.
     */
    String date = "";
    /**
     * currency is an index into EUR, USD and GBP, or -1 for any other code; unit 0 means litres in
     * the totals and any other value gallons. Both stay 0 until a type 72 config is parsed.
     */
    int currency;
    int unit;
    ProgressBar progressBar;
    TextView tvTimeTotalized, tvKmsTotalized, tvMoneyTotalized, tvGasTotalized, tvVelocityTotalized;
    ScrollView scrollView;
    RelativeLayout totalizerLayout;
    /**
     * Tab requested by the caller; "2" opens the trips tab.
     */
    String currentTab = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historical_activtiy);
        Resources res = getResources();
        TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab because this TabHost is looked up by id instead of being
        // managed by a TabActivity.
        tabs.setup();

        TabHost.TabSpec spec = tabs.newTabSpec("mitab1");
        spec.setContent(R.id.tab1);
        spec.setIndicator(getString(R.string.eventsTab), res.getDrawable(android.R.drawable.ic_btn_speak_now));
        tabs.addTab(spec);

        spec = tabs.newTabSpec("mitab2");
        spec.setContent(R.id.tab2);
        spec.setIndicator(getString(R.string.tripsTab), res.getDrawable(android.R.drawable.ic_dialog_map));
        tabs.addTab(spec);
        tabs.setCurrentTab(0);

        liViEvents = (ListView) findViewById(R.id.list_events);
        ibtnSearch = (ImageButton) findViewById(R.id.ibtnSearch);
        ibtnRefresh = (ImageButton) findViewById(R.id.ibtnRefresh);
        txtTitleEvents = (TextView) findViewById(R.id.txtTitleEvents);
        iconCalendar = (ImageView) findViewById(R.id.imageView25);
        progressBar = (ProgressBar)findViewById(R.id.progressBarTrips);
        tvNoTrips = (TextView) findViewById(R.id.tvNoTrips);
        tvNoEvents = (TextView) findViewById(R.id.tvNotEvents);
        tvNoEvents.setVisibility(View.INVISIBLE);
        etDate = (TextView) findViewById(R.id.editDate);
        // A null key listener keeps the date field from taking typed input, so dates only come
        // from the picker.
        etDate.setKeyListener(null);
        lvTrips = (NonScrollListView)findViewById(R.id.list_trips);
        totalizerLayout = (RelativeLayout) findViewById(R.id.relativeTotalized);
        tvTimeTotalized = (TextView)findViewById(R.id.tvTimeTotalized);
        tvKmsTotalized = (TextView) findViewById(R.id.tvKmsTotalized);
        tvMoneyTotalized = (TextView) findViewById(R.id.tvMoneyTotalized);
        tvGasTotalized = (TextView) findViewById(R.id.tvFuelTotalized);
        tvVelocityTotalized = (TextView) findViewById(R.id.tvVelocityTotalized);
        scrollView = (ScrollView)findViewById(R.id.scrollView);
        try{
        // getExtras gives null when the intent carries no extras; the getBoolean call then throws,
        // and the outer catch treats the screen as live mode.
        Bundle informationRegistered = getIntent().getExtras();
        // true selects live mode, which loads settings and the last events from the server; false
        // means the caller sent a filtered event list.
        events_reg = informationRegistered.getBoolean("events");
        mss = informationRegistered.getString("notification");
            // Failures while reading the dates are swallowed, which leaves datePrev, currentTab
            // and the dates as far as they had been set.
            try {
                datePrev = informationRegistered.getString("datePrev");
                if (datePrev == null) {
                    datePrev = "";
                }
                currentTab = informationRegistered.getString("initialTab");
                if (currentTab == null) {
                    currentTab = "0";
                }
                dateChoosed = informationRegistered.getString("initialDate");
                endDate = informationRegistered.getString("endDate");
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat df2 = new SimpleDateFormat("yyyyMMddmmHHss");
                // Without an initialDate the query covers today. Only the first eight characters
                // of the formatted time, yyyyMMdd, are kept, so a day yyyyMMdd gives the start
                // yyyyMMdd000000 and the end yyyyMMdd235959, while the field shows dd/MM/yyyy.
                if (dateChoosed == null) {
                    Calendar c = Calendar.getInstance();
                    System.out.println("Current time => " + c.getTime());
                    String formattedDate = df.format(c.getTime());
                    dateChoosed = df2.format(c.getTime());
                    endDate = dateChoosed.substring(0, 8) + "235959";
                    dateChoosed = dateChoosed.substring(0, 8) + "000000";
                    etDate.setText(formattedDate);
                } else {
                    // initialDate must begin with yyyyMMdd: characters 6 to 8 are the day, 4 to 6
                    // the month and 0 to 4 the year, rearranged to dd/MM/yyyy. endDate is taken
                    // from its extra as is.
                    etDate.setText(dateChoosed.substring(6, 8) + "/" + dateChoosed.substring(4, 6) + "/" + dateChoosed.substring(0, 4));
                }
            } catch (Exception e) {

            }
        }
        catch (Exception e){
            events_reg=true;
        }

        // A non-empty datePrev opens the trips tab and forces live mode, even if the caller asked
        // for filtered events.
        if (!datePrev.equals("") && datePrev != null) {
            tabs.setCurrentTab(1);
            events_reg=true;
        }

        // Tab "2" maps to index 1, the trips tab, since only two tabs exist.
        if(currentTab.equals("2")){
            tabs.setCurrentTab(1);
            events_reg=true;
        }

        Orden = (ImageButton) findViewById(R.id.btnOrdenar);
        iconEdit = (ImageView) findViewById(R.id.iconEdit);

        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");
        imeiPrf = sharedpreferences.getString("currentDevice_imei", "");

        // In live mode device settings are fetched first, and their success handler then requests
        // the last events, so digital input labels exist before the list is printed.
        if (events_reg) {
            String operation = "GetAppAllDevSettings";
            // In promo or open mode no request is sent and the controls are disabled; the info
            // alert shows only once because the OpenEv flag is cleared after it.
            if(GlobalVars.getPROMO() || GlobalVars.getOPENAPP() ){
                lvTrips.setEnabled(false);
                ibtnRefresh.setEnabled(false);
                ibtnSearch.setEnabled(false);
                Orden.setEnabled(false);
                if(GlobalVars.getOpenEv() ) {
                    showAlert(R.string.Attention, R.string.InfoOpen);
                    GlobalVars.setOpenEv(false);
                }
            }else {
                // When offline nothing is requested and the events list stays empty.
                if (isOnline()) {
                    invokeConfigs(operation, userPrf, passwordPrf, imeiPrf, false, "2");
                }
            }

        } else {
            // In filtered mode the events arrive serialized in the "extra" bundle from the caller
            // instead of from the server.
            try {
                txtTitleEvents.setText(R.string.filteredEvents);
                txtTitleEvents.setAllCaps(true);
                listEvents = (List<Events>) getIntent().getBundleExtra("extra").getSerializable("listEvents");
                if (listEvents == null) {
                    tvNoEvents.setVisibility(View.VISIBLE);
                } else {
                    tvNoEvents.setVisibility(View.INVISIBLE);
                    // Walks from the last index down so that removing an element never shifts one
                    // not yet checked; an event whose description id is 0 has no known text and is
                    // dropped.
                    int x = listEvents.size() - 1;
                    for (int j = 0, stop = listEvents.size(); j < stop; j++) {
                        if (wS.getEventDescription(listEvents.get(x).eventCode) == 0) {
                            //no event is imported
                            listEvents.remove(x);
                        }
                        x--;
                    }
                    if (listEvents.size() == 0) {
                        tvNoEvents.setVisibility(View.VISIBLE);
                    }
                    // Settings are still needed for the input labels. getSettingsOnly prints the
                    // list only after they arrive, so nothing is shown if that request fails.
                    getSettingsOnly();
                }

            } catch (Exception e) {

            }
        }

        liViEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("INFO", "onListItemClic");
                // position indexes listEvents_aux and the display arrays together, which relies on
                // printListView having built them in the same order.
                String gpsTimePass = Util.formatDateTime(listEvents_aux.get(position).gpsTime);
                float latitudePass = listEvents_aux.get(position).latitude;
                float longitudePass = listEvents_aux.get(position).longitude;
                int gpsFixPass = listEvents_aux.get(position).gpsFix;
                String eventCodePass = valuesEqtiquetsDI[position];
                int eventIconCodePass = iconsValues[position];
                // Events without a GPS fix (gpsFix 0) have no position to show, so tapping them
                // does nothing.
                if (gpsFixPass != 0) {//No mostraremos els efents no connectas a posicions

                    Intent intent_map = new Intent(HistoricalActivtiy.this, MapsEventActivity.class);
                    intent_map.putExtra("time", gpsTimePass);
                    intent_map.putExtra("lat", latitudePass);
                    intent_map.putExtra("lon", longitudePass);
                    intent_map.putExtra("fix", gpsFixPass);
                    intent_map.putExtra("eventcode", eventCodePass);
                    intent_map.putExtra("eventiconcode", eventIconCodePass);
                    startActivity(intent_map);
                }

            }
        });

        ibtnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("INFO", "Search");
                Intent intentEventsPeriod = new Intent(HistoricalActivtiy.this, SelectEventsPeriodActivity.class);
                startActivity(intentEventsPeriod);
            }
        });

        iconEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentEditConfigs = new Intent(HistoricalActivtiy.this,ManageGasActivity.class);
                intentEditConfigs.putExtra("dateChoosed",dateChoosed);
                intentEditConfigs.putExtra("endDate",endDate);
                startActivity(intentEditConfigs);
            }
        });

        ibtnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("INFO", "Refresh");
                txtTitleEvents.setText(R.string.lastEvents);
                txtTitleEvents.setAllCaps(true);
                events_reg = true;
                // The stored credentials are re-read, and touch is set so the fresh list gets
                // reversed in printListView just like the first load.
                sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
                userPrf = sharedpreferences.getString("user", "");
                passwordPrf = sharedpreferences.getString("password", "");
                imeiPrf = sharedpreferences.getString("currentDevice_imei", "");
                String[] data = {userPrf, passwordPrf, imeiPrf, String.valueOf(num), String.valueOf(false)};
                touch = true;
                String operation = "ListNumEvents";
                // Events are requested directly without fetching settings again; their labels come
                // from the digitalInputs loaded earlier.
                invokeWS(operation, data);
            }
        });


        Orden.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try {
                    if(!ordenD)
                    {
                        Orden.setImageResource(R.mipmap.asc);
                        ordenD=true;
                    }
                    else
                    {
                        Orden.setImageResource(R.mipmap.desc);
                        ordenD=false;
                    }
                    if (listEvents.isEmpty() == false)
                    {
                        liViEvents.setAdapter(null);
                        liViEvents.deferNotifyDataSetChanged();
                        // Reversing listEvents in place makes printListView, which reads it from
                        // the end, emit the rows in the opposite order; setting touch keeps the
                        // click copy in step with the flip.
                        Collections.reverse(listEvents);
                        touch = true;
                        printListView();
                    }
                }catch (Exception n)
                {}

            }
        });


        etDate.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "datePicker");

                // Both branches store the current date text in GlobalVars, and the first tap also
                // sets GUARDAFECHA.
                if(!GlobalVars.getGUARDAFECHA())
                {
                    GlobalVars.setGUARDAFECHA(true);
                    GlobalVars.setFECHA(date);

                }
                else{
                    GlobalVars.setFECHA(date);

                }
            }
        });
        // Trips for the range prepared above are requested on every start in either mode; the
        // progress bar stays visible until a response handler hides it.
        invokeWSTrips("GetMyTripsList", userPrf, passwordPrf, imeiPrf, dateChoosed, endDate);
        progressBar.setVisibility(View.VISIBLE);

        iconCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        try {
            // The receiver refreshes the trips when a dateChanges broadcast arrives and is
            // unregistered in onDestroy.
            registerReceiver(backgroundReciever, makeGattUpdateIntentFilter());
        } catch (Exception e) {

        }
        lvTrips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent_TripDetail = new Intent(HistoricalActivtiy.this, TripDetailActivity.class);
                // position indexes listTrips, the same list handed to the adapter in
                // invokeWSTrips, so a row and its trip match.
                intent_TripDetail.putExtra("trip_detail", listTrips.get(position));
                intent_TripDetail.putExtra("unit", unit);
                intent_TripDetail.putExtra("currency", currency);
                intent_TripDetail.putExtra("etDate", etDate.getText());
                intent_TripDetail.putExtra("username", userPrf);
                intent_TripDetail.putExtra("password", passwordPrf);
                intent_TripDetail.putExtra("imei", imeiPrf);
                intent_TripDetail.putExtra("startTime", listTrips.get(position).getStartPosition().getGpsTime());
                intent_TripDetail.putExtra("endTime", listTrips.get(position).getEndPosition().getGpsTime());
                Log.i("STATE", "startTime: " + listTrips.get(position).getStartPosition().getGpsTime()+" EndTime: "+listTrips.get(position).getEndPosition().getGpsTime());
                startActivity(intent_TripDetail);
            }
        });

        if(GlobalVars.getOPENAPP() || GlobalVars.getPROMO()){
            etDate.setEnabled(false);
            iconCalendar.setEnabled(false);
            iconEdit.setEnabled(false);

        }

        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            public void onTabChanged(String tabId)
            {
                Log.i("onTabChanged",tabId);
                if("mitab1".equals(tabId))
                {
                  // Si pulsa sobre le pestaña eventos
                }
                // hasFuelConfigs is only set by loadSavedSettings, so the prompt also appears when
                // the settings response has not arrived yet or failed.
                if("mitab2".equals(tabId)){
                    if(!GlobalVars.getOPENAPP() && !GlobalVars.getPROMO() )
                    {
                        if(hasFuelConfigs==false ){
                            showAlert(R.string.consumeSaved,R.string.enterfuelconfigs);
                        }
                    }
                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item opens a new activity, and the method returns true even for ids it
        // does not handle.
        int id = item.getItemId();
        switch (id)
        {
            case R.id.action_map:
                Intent intentLogin = new Intent(this, MapsShowActivity.class);
                startActivity(intentLogin);
                break;
            case R.id.action_device:
                Intent intent_device = new Intent(this, DeviceTableActivity.class);
                startActivity(intent_device);
                break;
            case R.id.action_events:
                // Devices with comType 2 or 3 get this screen again in live mode; any other type
                // gets EventsTableActivity.
                if(GlobalVars.getdev().getcomType() == 2 || GlobalVars.getdev().getcomType() == 3 ) {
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
                Intent intent_settings = new Intent(this, SettingsActivity.class);
                startActivity(intent_settings);
                break;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_events_table, menu);
        return true;
    }


    /**
     * Filters, trims and prints listEvents after a ListNumEvents response. The backward loop drops
     * events with description id 0 without skipping neighbours, as onCreate does for passed-in
     * events, and an empty result still reaches printListView, which shows the no-events text.
     */
    public void ControlEvents() {
        if (listEvents == null) {
            tvNoEvents.setVisibility(View.VISIBLE);

        } else {
            tvNoEvents.setVisibility(View.INVISIBLE);
            int x = listEvents.size() - 1;
            for (int j = 0, stop = listEvents.size(); j < stop; j++) {
                if (wS.getEventDescription(listEvents.get(x).eventCode) == 0) {
                    //no event is imported
                    listEvents.remove(x);
                }
                x--;

            }
            // Trimming starts above 20 entries. With 30 events, val is 10 and subList(10, 30)
            // keeps the last 20.
            if (listEvents.size() > 20) {
                // keep only the last 20 events
                int val = listEvents.size() - 20;
                listEvents = new ArrayList<Events>(listEvents.subList(val, listEvents.size()));

            }
            printListView();
        }

    }
    /**
     * Sends one events request and hands the reply to ControlEvents. Only ListNumEvents builds a
     * URL, and callers pass user, password, IMEI, count and a boolean as text; at least five
     * values are required because the log line reads data[4].
     */
    public void invokeWS(String operation, String... data) {

        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS" + data[0] + data[2] + data[3] + data[4]);

        if (operation.matches("ListNumEvents")) {
            Log.i("INFO", "SI ES ListNumEvents");
            urlClientGet = wS.createListNumEventsURL(data[0], data[1], data[2], data[3], data[4], operation);
            Log.i("INFO", "URL created");
        }
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(urlClientGet, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");

                // A code other than 1 keeps the old list and shows the message id that
                // getErrorMessage returns for that code.
                responseListEvents = wS.getResponseListEvents(s);
                if (responseListEvents == 1) {//logIn correcte
                    tvNoEvents.setVisibility(View.INVISIBLE);
                    listEvents = wS.getListEvents(s);
                    ControlEvents();
                } else {
                    tvNoEvents.setVisibility(View.VISIBLE);
                    Log.i("INFO", "login incorrecte");
                    Log.i("INFO", "responseLogin:" + responseListEvents);

                    int message = wS.getErrorMessage(responseListEvents);
                    AlertDialog.Builder builder = new AlertDialog.Builder(HistoricalActivtiy.this);

                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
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
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
            }
        });
    }

    /**
     * Fetches the trips between data[3] and data[4] and fills the trip list and the totals. Every
     * outcome other than a non-empty list hides the progress bar, shows the no-trips text and
     * collapses the scroll view to zero height.
     */
    public void invokeWSTrips(String operation, String... data) {

        String urlClientGet = null;
        try {
            if (operation.matches("GetMyTripsList")) {
                Log.i("INFO", "SI ES GetMyTripsList");
                urlClientGet = wS.createLisTripsURL(data[0], data[1], data[2], data[3], data[4], operation);
                Log.i("ListTrips", "URL created");
            }
            AsyncHttpClient client = new AsyncHttpClient();

            client.get(urlClientGet, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    try {
                        Log.i("INFO", "onSuccess");
                        Log.i("ListTrips", s);
                        responseListTrips = wS.getResponseListEvents(s);
                        if (responseListTrips == 1) {
                            listTrips = wS.getListTrips(s);
                            // The totals come from the same response and are shown even when the
                            // trip list turns out to be empty.
                            totalizedTrip = wS.getTotalizedTrip(s);
                            setTotalizerData(totalizedTrip);
                            Log.i("ListTrips/Totalized", totalizedTrip.toString());

                            if (listTrips != null && listTrips.size() > 0) {
                                TripsArrayAdapter adapter = new TripsArrayAdapter(HistoricalActivtiy.this, listTrips, currency, unit);
                                lvTrips.setAdapter(adapter);
                                lvTrips.setBackgroundResource(R.drawable.lv_rounded_corner);
                                progressBar.setVisibility(View.INVISIBLE);
                                tvNoTrips.setVisibility(View.INVISIBLE);
                                // A previous empty result may have collapsed the scroll view, so
                                // its height is set back to wrap the list before it scrolls to the
                                // top.
                                setTripsHeightContent();
                                scrollView.fullScroll(ScrollView.FOCUS_UP);
                                scrollView.smoothScrollTo(0,0);
                            } else {
                                progressBar.setVisibility(View.INVISIBLE);
                                tvNoTrips.setVisibility(View.VISIBLE);
                                setTripsHeightZero();
                            }
                        } else if (responseListTrips == 0) {
                            //tramada sense dades
                            progressBar.setVisibility(View.INVISIBLE);
                            // A code of 0 ends the same way as any other failure code below.
                            tvNoTrips.setVisibility(View.VISIBLE);
                            setTripsHeightZero();
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                            tvNoTrips.setVisibility(View.VISIBLE);
                            setTripsHeightZero();
                        }
                    } catch (Exception e) {
                        Log.e("STATEATLANTIS", "Catch " + e.toString());
                    }
                }
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Log.e("INFO", "onFailure");
                    Log.e("INFO", "i:" + i + " s:" + s);
                    progressBar.setVisibility(View.INVISIBLE);
                    tvNoTrips.setVisibility(View.VISIBLE);
                    setTripsHeightZero();
                }
            });
        }
        catch (Exception e){
            // Reached if building the request throws; no callback runs then, so the progress bar
            // keeps its current state.
            Log.e("STATEaTLANTIS", e.toString());
        }
    }


    /**
     * Builds the label, time, icon and gpsFix arrays from listEvents, walking it from the last
     * element to the first so that row j is listEvents[size-1-j]. For three events, rows 0, 1 and
     * 2 take events 2, 1 and 0.
     */
    public void printListView(){

        try{
            Log.i("INFO","printListView");
            int i1 = listEvents.size()-1;
            String[] values=new String[listEvents.size()];
            String[] subValues=new String[listEvents.size()];
            int[] icon=new int[listEvents.size()];
            int[] gpsFix=new int[listEvents.size()];
            // The copy is reversed only while touch is set, which puts listEvents_aux[j] at
            // listEvents[size-1-j], the same event as row j.
            listEvents_aux = new ArrayList<Events>(listEvents);
            if(touch)
            {
                Collections.reverse(listEvents_aux);
                touch=false;
            }

            for(int i2=0; i2<listEvents_aux.size(); i2++)
            {
                Log.i("INFO","REV:"+i2+listEvents_aux.get(i2).eventCode + listEvents_aux.get(i2).altitude + listEvents_aux.get(i2).gpsFix
                        + "time" + listEvents_aux.get(i2).gpsTime + listEvents_aux.get(i2).heading + listEvents_aux.get(i2).latitude + listEvents_aux.get(i2).longitude + listEvents_aux.get(i2).speed);
                Log.i("INFO","listEvents_aux.get(i).gpsFix:"+listEvents_aux.get(i2).gpsFix);
            }
            int i = listEvents.size()-1;
            for(int j=0; j<listEvents.size(); j++)
            {
                boolean setIcon = true;

                // An event with description id 0 leaves its label and time null in the arrays; the
                // filters in ControlEvents and onCreate remove such events beforehand.
                if(wS.getEventDescription(listEvents.get(i).eventCode)==0)
                {
                    //no event is imported
                }else {
                    // The three digital input codes take the user's label by fixed index (10001 to
                    // 0, 10010 to 1, 10012 to 2) and fall back to the standard description when it
                    // is empty. If digitalInputs holds fewer entries, get throws and the empty
                    // catch leaves the list view as it was.
                    if(listEvents.get(i).eventCode == 10001){
                        String dInLabel = digitalInputs.get(0).getLabel();
                        if(dInLabel.length() > 0){
                            values[j]=dInLabel;
                            // setIcon drops to false only when an input image was assigned;
                            // otherwise the standard event icon is set after these branches.
                            if(digitalInputs.get(0).getIdIcon()!=""){
                                icon[j]=(wS.getInputImage(digitalInputs.get(0).getIdIcon()));
                                setIcon = false;
                            }
                        }else {
                            values[j]=getString(wS.getEventDescription(listEvents.get(i).eventCode));
                        }
                    }else if(listEvents.get(i).eventCode == 10010){
                        String dInLabel = digitalInputs.get(1).getLabel();
                        if(dInLabel.length() > 0){
                            values[j]=dInLabel;
                            if(digitalInputs.get(1).getIdIcon()!=""){
                                icon[j]=(wS.getInputImage(digitalInputs.get(1).getIdIcon()));
                                setIcon = false;
                            }
                        }else {
                            values[j]=getString(wS.getEventDescription(listEvents.get(i).eventCode));
                        }
                    }else if(listEvents.get(i).eventCode == 10012){
                        String dInLabel = digitalInputs.get(2).getLabel();
                        if(dInLabel.length() > 0){
                            values[j]=dInLabel;
                            if(!digitalInputs.get(2).getIdIcon().equals("")){
                                icon[j]=(wS.getInputImage(digitalInputs.get(2).getIdIcon()));
                                setIcon = false;
                            }
                        }else {
                            values[j]=getString(wS.getEventDescription(listEvents.get(i).eventCode));
                        }
                    }else {
                        values[j]=getString(wS.getEventDescription(listEvents.get(i).eventCode));
                    }
                    subValues[j] = Util.formatDateTime(listEvents.get(i).gpsTime);
                    gpsFix[j] = listEvents.get(i).gpsFix;
                    if(setIcon)icon[j]=wS.getEventImage(listEvents.get(i).eventCode);
                    Log.i("INFO", "gpsFix[j]:" + gpsFix[j]);
                }
                i--;
            }
            valuesEqtiquetsDI=values;
            subValuesEqtiquetsDI=subValues;
            iconsValues = icon;
            // An empty listEvents gives zero-length arrays and shows the no-events text; the
            // adapter is still replaced, so old rows disappear.
            if(values == null || values.length==0)
                tvNoEvents.setVisibility(View.VISIBLE);
            EventsArrayAdapter adapter = new EventsArrayAdapter(this, values,subValues, icon, gpsFix);
            liViEvents.setAdapter(adapter);
        }catch (Exception e)
        {}
    }
    @Override
    protected void onResume() {
        Log.i("INFO","onResume EventsTableActivity");
        // Shows the notification text passed with the intent once; clearing mss afterwards keeps
        // the dialog from reappearing on the next resume.
        if (mss != null && mss != "res")//obre el dialeg de la notificació de comunicació introduida
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notificationTitle);
            builder.setMessage(mss);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
            mss = null;
        }
        super.onResume();
    }
    @Override
    protected void onRestart() {
        Log.i("INFO", "onRestart EventsTableActivity");
        super.onRestart();
        // onRestart runs before onStart increments the count, so 0 here means no other activity of
        // the app is started and the app is returning from the background.
        if (GlobalVars.getActivities() == 0) {//si entra de segon pla
            Log.i("INFO", "BACK FROM BACKGROUND");
        }
    }
    protected void onStop() {
        Log.i("INFO", "onStop HistoricalActivity");
        super.onStop();
        // The decrement pairs with the increment in onStart, so the shared count tracks started
        // activities across the app.
        GlobalVars.setActivities(GlobalVars.getActivities() - 1);
    }
    protected void onStart() {
        Log.i("INFO", "onStart EventsTableActivity");
        super.onStart();
        GlobalVars.setActivities(GlobalVars.getActivities() + 1);//quan arribem a aquesta clase es perque l'aplicació no estig en segon pla

    }
    /**
     * Fetches all device settings, stores them through loadSavedSettings and only then requests
     * the last events, so printListView can label the digital inputs. A failure or a response code
     * other than 1 ends the chain, and no events are requested.
     */
    public void invokeConfigs(String operation, String userPrf, String passwordPrf, String imei,boolean setDefault,String appType) {

        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");

        if (operation.matches("GetAppAllDevSettings")) {
            Log.i("INFO", "SI ES GetAppAllDevSettings");
            urlClientGet = wS.createDevSetURL(userPrf, passwordPrf, imei,appType,setDefault, operation);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {

            @Override

            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                GlobalVars variables = ((GlobalVars)getApplicationContext());
                responseConfig = wS.getResponseConfig(s);
                if (responseConfig == 1) {//l'enviament ha estat correcte
                    Log.i("INFO", "Resposta" + s);
                    listDevSet = wS.getListDevSettings(s);
                    loadSavedSettings();
                    //ENVIEM UNA PETICIÓ PER LLISTAR ELS ÚLTIMS EVENTS
                    String operation = "ListNumEvents";
                    String[] data = {userPrf, passwordPrf, imeiPrf, String.valueOf(num), String.valueOf(false)};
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
     * Filtered-mode counterpart of invokeConfigs: it loads the current device's settings with app
     * type "2" and reprints the events already in listEvents instead of fetching new ones.
     */
    private void getSettingsOnly() {
        String urlClientGet = null;
        urlClientGet = wS.createDevSetURL(userPrf, passwordPrf, imeiPrf, "2",false, "GetAppAllDevSettings");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {

            @Override

            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                GlobalVars variables = ((GlobalVars)getApplicationContext());
                responseConfig = wS.getResponseConfig(s);
                if (responseConfig == 1) {//l'enviament ha estat correcte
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
            }
        });

    }

    /**
     * Appends to digitalInputs and never clears it, so after a second call the entries from the
     * first call stay at indices 0 to 2. An input whose parametres has no tokens gets an empty
     * label.
     */
    public void loadSavedSettings(){

        String currentLabel = "";
        int inputCont = 0;

        // Types 59, 60 and 61 each append one input in the order they appear in listDevSet, not by
        // type number, so the first of them found becomes index 0 whatever its type.
        for (int j=0; j < listDevSet.size();j++){

            switch (listDevSet.get(j).tipoConfiguracio){

                case 59:
                    inputCont++;
                    StringTokenizer st = new StringTokenizer(listDevSet.get(j).parametres, "|");
                    String currentImage = "";
                    currentLabel = "";
                    // A missing token throws and is swallowed: "Door" alone gives the label Door
                    // with an empty image, and an empty parameter string leaves both empty.
                    try {
                        currentLabel = st.nextToken();
                        currentImage = st.nextToken();
                    }catch (Exception e){}

                    DigitalInput di = new DigitalInput(currentLabel,currentImage);


                    digitalInputs.add(di);
                    break;
                case 60:
                    inputCont++;
                    st = new StringTokenizer(listDevSet.get(j).parametres, "|");
                    currentImage = "";
                    currentLabel = "";
                    try {
                        currentLabel = st.nextToken();
                        currentImage = st.nextToken();
                    }catch (Exception e){}


                     di = new DigitalInput(currentLabel,currentImage);
                    digitalInputs.add(di);
                    break;
                case 61:
                    inputCont++;
                    st = new StringTokenizer(listDevSet.get(j).parametres, "|");
                     currentImage = "";
                    currentLabel = "";
                    try {
                        currentLabel = st.nextToken();
                        currentImage = st.nextToken();
                    }catch (Exception e){}
                    di = new DigitalInput(currentLabel,currentImage);
                    digitalInputs.add(di);
                    break;
                // Type 72 holds four pipe-separated fields. The first two are read but not used,
                // the third is a currency code mapped to its list index (USD gives 1, any unlisted
                // code -1) and the fourth an integer unit; if the fourth fails to parse, currency
                // stays set and unit is unchanged.
                case 72: hasFuelConfigs =true;
                    try{
                        StringTokenizer st1 = new StringTokenizer(listDevSet.get(j).parametres, "|");
                        String currentVolumeUnit = st1.nextToken();
                        String currentMass = st1.nextToken();
                        currency =java.util.Arrays.asList("EUR", "USD", "GBP").indexOf(st1.nextToken());
                        unit =Integer.parseInt(st1.nextToken());
                    }catch (Exception e){}
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * True only when there is an active network that reports itself connected; null network info
     * counts as offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Builds a dialog that cannot be cancelled by back or outside taps and closes only through its
     * OK button.
     */
    public void showAlert(int title, int message){
        AlertDialog.Builder builder = new AlertDialog.Builder(HistoricalActivtiy.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Handles dateChanges broadcasts carrying dateChoosed, endDate and date. Each one empties the
     * trip list at once, shows the progress bar and requests trips for the new range; missing
     * extras throw and are only logged.
     */
    private final BroadcastReceiver backgroundReciever = new BroadcastReceiver() {

        /**
         * Lanzado cada vez que se envia un intent
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                if (intent.getAction().equals("dateChanges")) {
                    dateChoosed = intent.getExtras().getString("dateChoosed");
                    endDate = intent.getExtras().getString("endDate");
                    Log.d("STATE", dateChoosed + " " + endDate);

                    //Limpiamos el arrayList y el listView
                    listTrips = new ArrayList<Trip>();
                    TripsArrayAdapter adapter = new TripsArrayAdapter(HistoricalActivtiy.this, listTrips, currency, unit);
                    lvTrips.setAdapter(adapter);
                    lvTrips.setBackgroundResource(R.drawable.lv_rounded_corner);
                    tvNoTrips.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);

                    date = intent.getExtras().getString("date");
                    etDate.setText(intent.getExtras().getString("date"));
                    invokeWSTrips("GetMyTripsList", userPrf, passwordPrf, imeiPrf, dateChoosed, endDate);
                }
            } catch (Exception e) {
                Log.d("Catch", e.toString());
            }
        }
    };

    /**
     * Matches only the dateChanges action handled by the receiver above.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dateChanges");

        return intentFilter;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering throws if registration failed in onCreate, so that exception is
            // ignored.
            unregisterReceiver(backgroundReciever);
        } catch (Exception e) {

        }

    }


    /**
     * Converts dp to pixels with the display density, rounding to nearest: 100 dp at density 2.0
     * gives 200.5, cut to 200 px.
     */
    private void setTotalizerHeight(int heightDP){
        ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (heightDP * scale + 0.5f);
        params.height = pixels;
        scrollView.setLayoutParams(params);
    }

    private void setTripsHeightContent(){
        // Changes the current layout params in place to wrap the list's height, undoing a zero
        // height set for an earlier empty result.
        ScrollView tvVelocityTotalized = (ScrollView)findViewById(R.id.scrollView);
        tvVelocityTotalized.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private void setTripsHeightZero(){
        ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        final float scale = getResources().getDisplayMetrics().density;
        // 0 dp yields 0 px at any density, so the scroll view takes no height.
        int pixels = (int) (0 * scale + 0.5f);
        params.height = pixels;
        scrollView.setLayoutParams(params);

    }

    /**
     * Rounds half up at the given number of decimals using a BigDecimal of the double's exact
     * binary value; 12.25 to one place gives 12.3. Negative places throw IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Fills the five totals views from the totalized trip. Every field arrives as a string and is
     * parsed as a double before any setText call, so a non-numeric value throws and leaves all
     * views unchanged.
     */
    private void setTotalizerData(Trip totalizedTrip){
        try {
            String currencyLabel = "";
            String distanceLabel = "Kms";
            String minutes = totalizedTrip.getMinutes();
            String kms = totalizedTrip.getKmsTraveled();
            String money = totalizedTrip.getMoneyCost();
            String gas = totalizedTrip.getGasCost();
            String vel = totalizedTrip.getVelocity();

            // Values are parsed as double before rounding to one decimal.
            double kk = Double.parseDouble(kms);
            kk = round(kk, 1);

            double vv = Double.parseDouble(vel);
            vv = round(vv, 1);

            double cc = Double.parseDouble(money);
            cc = round(cc, 1);

            double ff = Double.parseDouble(gas);
            ff = round(ff, 1);

            kms = String.valueOf(kk);
            money = String.valueOf(cc);
            gas = String.valueOf(ff);
            vel = String.valueOf(vv);


            // A currency of -1, or any value above 2, gets an empty symbol.
            if (currency == 0) {
                currencyLabel = "\u20ac";
            } else if (currency == 1) {
                currencyLabel = "$";
            } else if (currency == 2) {
                currencyLabel = "\u00A3";
            }

            // The device locale decides the distance unit; for imperial, kilometres are converted
            // further below.
            if(UnitLocale.getDefault() == UnitLocale.Imperial){
                distanceLabel = "Mi";
            }

            String capacityLabel;

            if (unit == 0) {
                capacityLabel = "L";
            } else {
                capacityLabel = "G";
            }

            // Keeps one digit after the point by cutting, not rounding: "45.67" becomes "45.6".
            int posDecimalMin = minutes.indexOf(".");
            minutes = minutes.substring(0, posDecimalMin + 2);
            int posDecimalKms = kms.indexOf(".");
            double minutesDoub = Double.parseDouble(minutes);
            // Below one minute the value is shown in whole seconds: 0.5 becomes 30.0 and then
            // "30seg".
            if (minutesDoub < 1) {

                minutes = String.valueOf(minutesDoub * 60);
                StringTokenizer st2 = new StringTokenizer(minutes, ".");
                minutes = st2.nextToken() + "seg";

            } else if (minutesDoub >= 60) {

                // Hours and minutes are split here. 90.0 minutes gives 1.5, whose whole part "1"
                // is the hours, and 90.0 % 60 = 30.0 the minutes, shown as "1h 30min". A whole
                // number of hours such as 120.0 gives "2h 0min".
                minutes = String.valueOf(minutesDoub / 60);
                StringTokenizer st2 = new StringTokenizer(minutes, ".");

                minutes = st2.nextToken() + "h ";

                String min2 = String.valueOf(minutesDoub % 60);
                posDecimalKms = min2.indexOf(".");
                min2 = min2.substring(0, posDecimalKms) + "min";


                minutes += min2;

            } else {
                // Between 1 and 60 minutes the decimals are dropped: "45.6" gives "45min".
                StringTokenizer st2 = new StringTokenizer(minutes, ".");
                minutes = st2.nextToken() + "min";
            }


            if(UnitLocale.getDefault() == UnitLocale.Imperial) {
                // Distance is rounded again after conversion: 10.0 km becomes 6.21371, shown as
                // 6.2 Mi.
                kms = String.valueOf(round(Double.parseDouble(kms) * 0.621371, 1));
            }else {
                double kk2 = Double.parseDouble(kms);
            }
            int posDecimalCost = money.indexOf(".");

            int posDecimalGas = gas.indexOf(".");

            int posDecimalVelocity = vel.indexOf(".");

            tvTimeTotalized.setText(minutes);


            minutes = totalizedTrip.getMinutes();
            tvKmsTotalized.setText(kms + " " + distanceLabel);
            tvMoneyTotalized.setText(money + " " + currencyLabel);
            tvGasTotalized.setText(gas + " " + capacityLabel);

            // Speed keeps the km/h label whatever the locale or unit setting.
            tvVelocityTotalized.setText(vel + " km/h");
        }catch (Exception e){
            Log.i("catchTripsAdapter",e.toString());
        }

    }
    /**
     * Label and icon id of one digital input, both empty by default; as an inner class each
     * instance is tied to its activity.
     */
    public class DigitalInput{

        private String idIcon = "";
        private String label = "";
        public DigitalInput(String label, String idIcon){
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
}
