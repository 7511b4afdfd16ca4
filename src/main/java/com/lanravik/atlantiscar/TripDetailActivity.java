/*
 * Shows the details of one trip: onCreate reads the serialized Trip and request parameters from
 * the intent, and loadTripValues fills the text views with duration, speed, fuel, cost, distance,
 * addresses and dates. Once the map has loaded, invokeConfigs fetches a device setting that gives
 * the number of days a route stays available. If the trip's end day is more recent than that,
 * loadRoute and invokeWSroute fetch the route points and showRuteMap draws them as a line.
 * Otherwise, or on any failure, showRuteMarkers draws only the start and end markers. positionA
 * and positionB are set by loadTripValues and read by the click listeners and both drawing
 * methods, and mMap is set in onMapReady, so calls must follow the order onCreate, onMapReady,
 * onMapLoaded, then the two requests.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class TripDetailActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Null until onMapReady runs; the layers button ignores clicks while it is null.
     */
    private GoogleMap mMap;
    Trip myTrip;
    RelativeLayout direccion1, direccion2;
    TextView tvDistancia, tvDuracio, tvCoste, tvConsumo, tvVelocidad, tvTitle, tvDay1, tvDay2, tvStreet1, tvStreet2, tvCpTown1, tvCpTown2,
            tvCountry1, tvCountry2, tvErorPosition1, tvErorPosition2;
    SharedPreferences sharedpreferences;
    /**
     * True means the normal map type and false means hybrid; the layers button flips it and
     * onMapReady applies it to a newly delivered map.
     */
    Boolean streetView = true;
    /**
     * Start and end coordinates of the trip, set in loadTripValues and used for the direction
     * intents and both marker methods.
     */
    LatLng positionA, positionB;
    String etDate = "";
    /**
     * Codes from the intent extras: currency 0, 1 or 2 picks the euro, dollar or pound sign, and
     * unit 0 picks litres while any other value picks gallons.
     */
    int unit, currency;
    WebService wS = new WebService();
    /**
     * Result code from wS.getResponseConfig; only 1 causes the settings list to be read.
     */
    int responseConfig = 0;
    private ImageView  btnLayers;
    String username = "";
    String password = "";
    String imei = "";
    String startTime = "";
    String endTime = "";
    Boolean mapLoaded = false;
    Boolean routeRequestLoaded = false;
    /**
     * Replaced by the list parsed from a successful route response and drawn point by point in
     * showRuteMap.
     */
    List<LatLng> routePositions = new ArrayList<>();
    /**
     * Credentials read from the shared preferences and used for the settings request, while
     * username and password from the extras are used for the route request.
     */
    String userPrf, passwordPrf;
    private Device dev;
    List<DevSettings> listDevSet;
    /**
     * Day limit as text, taken from the first setting's parametres and defaulting to "7" when
     * missing or empty.
     */
    String max;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail);
        // Bundle.getInt returns 0 for a missing key, so absent unit and currency extras fall back
        // to litres and the euro sign.
        Bundle informationRegistered = getIntent().getExtras();
        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        direccion1 = (RelativeLayout) findViewById(R.id.relPos1);
        direccion2 = (RelativeLayout) findViewById(R.id.relPos2);
        // The trip arrives serialized under "trip_detail"; when it is null, loadTripValues changes
        // nothing and positionA and positionB stay null.
        myTrip = (Trip) getIntent().getSerializableExtra("trip_detail");
        unit = informationRegistered.getInt("unit");
        currency = informationRegistered.getInt("currency");
        username = informationRegistered.getString("username");
        password = informationRegistered.getString("password");
        imei = informationRegistered.getString("imei");
        etDate = informationRegistered.getString("etDate");
        startTime = informationRegistered.getString("startTime");
        endTime = informationRegistered.getString("endTime");

        tvStreet1 = (TextView) findViewById(R.id.tvStartStreet);
        tvStreet2 = (TextView) findViewById(R.id.tvEndStreet);
        tvCpTown1 = (TextView) findViewById(R.id.tvCPTown1);
        tvCpTown2 = (TextView) findViewById(R.id.tvCpTown2);
        tvCountry1 = (TextView) findViewById(R.id.tvCountry);
        tvCountry2 = (TextView) findViewById(R.id.tvCountry2);
        tvDay1 = (TextView) findViewById(R.id.tvDate);
        tvDay2 = (TextView) findViewById(R.id.tvDate2);

        tvDuracio = (TextView) findViewById(R.id.tvMinutes);
        tvDuracio = (TextView) findViewById(R.id.tvMinutes);
        tvDistancia = (TextView) findViewById(R.id.tvKms);
        tvCoste = (TextView) findViewById(R.id.tvCoste);
        tvConsumo = (TextView) findViewById(R.id.tvConsum);
        tvVelocidad = (TextView) findViewById(R.id.tvVel);
        tvTitle = (TextView) findViewById(R.id.txtTitle);
        tvErorPosition2 = (TextView) findViewById(R.id.tvEndStreetError2);
        tvErorPosition1 = (TextView) findViewById(R.id.tvStartErrorStreet1);
        userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");

        // dev supplies the imei for the settings request in onMapLoaded.
        dev = GlobalVars.getdev();

        // Listeners only read positionA and positionB on click, so attaching them first is fine;
        // loadTripValues must run before the map callbacks draw markers from those positions.
        setClickListeners();
        loadTripValues();

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously through onMapReady below.
        mapFragment.getMapAsync(this);
        btnLayers = (ImageView) findViewById(R.id.btnLayers);
        btnLayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap == null) {
                    return;
                }
                // Each tap switches between hybrid and normal and records the choice in
                // streetView.
                if (streetView) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    streetView = false;
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    streetView = true;
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Applies whatever map type streetView currently selects.
        if (streetView) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        // The requests start only after the map has finished loading, so the map already has a
        // size when the later newLatLngBounds camera moves run.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mapLoaded = true;
                Log.i("STATEATLANTIS", "loadRoute");
                String operation = "GetAppDevSettingByType";
                // The type 75 and app type "2" are passed through unchanged to the URL builder.
                invokeConfigs(operation, userPrf, passwordPrf, dev.imei, 75, "2");

            }
        });
    }

    /**
     * String.matches treats the operation as a regular expression that must match the whole
     * string, so only the exact operation name sets the URL.
     */
    public void invokeConfigs (String operation, String username, String password, String imei, int type, String appType) {
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");
        if (operation.matches("GetAppDevSettingByType")) {
            Log.i("INFO", "SI ES GetAppDevSettingByType");
            urlClientGet  = wS.createDevByTypeURL (username, password, imei, appType, type, operation);
        }
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                GlobalVars applicationContext= (GlobalVars) TripDetailActivity.this.getApplicationContext();
                // When the code is not 1, max keeps its earlier value, which is null on the first
                // call, so the default below applies.
                responseConfig = wS.getResponseConfig(s);
                if (responseConfig == 1) {
                    Log.i("INFO", "Resposta");
                    listDevSet = wS.getListDevSettings (s);
                    max = listDevSet.get(0).getparametres();
                }
                if (max == null || max.equals("")){
                    max = "7";
                }
                // The first eight characters of endTime are read as yyyyMMdd, which gives midnight
                // at the start of the trip's end day.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                java.util.Date fechaI = null;
                try {
                    fechaI = format.parse(endTime.substring(0,8));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                java.util.Date fechaF = new Date(System.currentTimeMillis());

                // Integer division truncates, so 2.9 elapsed days give 2; with max "7", a result
                // of 6 loads the route while 7 or more shows the warning.
                long dias=((fechaF.getTime() - fechaI.getTime()) / 1000) / 60 / 60 / 24;

                long lg = Long.parseLong(max);
                if (dias < lg){
                    loadRoute();

                }else {

                    // The day limit is inserted into the Warningctrips text, and the map falls
                    // back to the two markers.
                    String messageError = String.format(getString(R.string.Warningctrips), max);
                    showAlert(R.string.information, messageError);

                    showRuteMarkers();}


            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, String s, Throwable throwable) {
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
                // A failed settings request skips the route and draws only the markers.
                showRuteMarkers();

            }
        });
    }
    /**
     * The dialog cannot be dismissed by back or outside taps; only the OK button closes it. This
     * overload takes the message as text, and the one further down takes a string resource id.
     */
    public void showAlert(int title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TripDetailActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Both address blocks launch the same ACTION_VIEW intent with a maps directions URL from the
     * start to the end coordinates, so any app that handles that URL can open it.
     */
    private void setClickListeners() {
        direccion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + positionA.latitude
                                + "," + positionA.longitude + "&daddr="
                                + positionB.latitude + "," + positionB.longitude));
                startActivity(intent);

            }
        });
        direccion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + positionA.latitude
                                + "," + positionA.longitude + "&daddr="
                                + positionB.latitude + "," + positionB.longitude));
                startActivity(intent);
            }
        });
    }

    /**
     * Rounds half up at the given number of decimal places through BigDecimal, for example
     * round(2.25, 1) gives 2.3; a negative place count throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void loadTripValues() {
        try {
            if (myTrip != null) {

                String minutes = myTrip.getMinutes();
                String kms = myTrip.getKmsTraveled();
                String cost = myTrip.getMoneyCost();
                String fuel = myTrip.getGasCost();
                String vel = myTrip.getVelocity();
                // Each figure is parsed as a float and rounded to one decimal, so a cost of
                // "12.46" is shown as "12.5".
                double cc = Float.parseFloat(cost);
                cc = round(cc, 1);
                double ff = Float.parseFloat(fuel);
                ff = round(ff, 1);
                double kk = Float.parseFloat(kms);
                kk = round(kk, 1);
                double vv = Float.parseFloat(vel);
                vv = round(vv, 1);
                int posDecimal = minutes.indexOf(".");
                // Keeps one digit after the decimal point, so "45.78" becomes "45.7" before the
                // unit branches below.
                minutes = minutes.substring(0, minutes.indexOf(".") + 2);
                posDecimal = kms.indexOf(".");
                posDecimal = cost.indexOf(".");
                cost = String.valueOf(cc);
                kms = String.valueOf(kk);
                vel = String.valueOf(vv);
                posDecimal = fuel.indexOf(".");
                fuel = String.valueOf(ff);
                posDecimal = vel.indexOf(".");

                double minutesDoub = Double.parseDouble(minutes);
                // Under a minute is shown in seconds: 0.5 becomes 30.0 and then "30seg". An hour
                // or more is split into hours and minutes: 90.5 / 60 = 1.508..., which gives "1h",
                // and 90.5 % 60 = 30.5, which gives "30min". Anything in between keeps the
                // whole minutes: "45.7" becomes "45min".
                if (minutesDoub < 1) {
                    minutes = String.valueOf(minutesDoub * 60);
                    // The first token before the point is the integer part, so 30.0 gives "30".
                    StringTokenizer st2 = new StringTokenizer(minutes, ".");
                    minutes = st2.nextToken() + "seg";
                } else if (minutesDoub >= 60) {
                    minutes = String.valueOf(minutesDoub / 60);
                    StringTokenizer st2 = new StringTokenizer(minutes, ".");
                    minutes = st2.nextToken();
                    // The remainder's integer part gives the minutes, and substring drops
                    // everything from the point onward.
                    String min2 = String.valueOf(minutesDoub % 60);
                    posDecimal = min2.indexOf(".");
                    min2 = min2.substring(0, posDecimal);
                    minutes += "h ";
                    minutes += min2 + "min";
                } else {
                    StringTokenizer st2 = new StringTokenizer(minutes, ".");
                    minutes = st2.nextToken() + "min";
                }

                positionA = new LatLng(myTrip.getStartPosition().getLatitude(), myTrip.getStartPosition().getLongitude());
                positionB = new LatLng(myTrip.getEndPosition().getLatitude(), myTrip.getEndPosition().getLongitude());

                String date1 = myTrip.getStartPosition().getGpsTime();
                String date2 = myTrip.getEndPosition().getGpsTime();
                String dateTitle, startDateStr, endDateStr;
                // The title shows only the start day, while the start and end texts add the time.
                dateTitle = getDateFormatted(date1, "dd MMMM yyyy");
                startDateStr = getDateFormatted(date1, "dd MMMM yyyy HH:mm");
                endDateStr = getDateFormatted(date2, "dd MMMM yyyy HH:mm");

                String fullAddress1 = myTrip.getStartPosition().getAddress();
                String fullAddress2 = myTrip.getEndPosition().getAddress();
                // Address fields are separated by '|'
                String[] address1 = fullAddress1.split("\\|", -1);
                // Splitting with limit -1 keeps empty trailing fields, so index 6 exists whenever
                // the address has seven fields. Fields 0 and 1 form the street, 3 and 4 the town
                // line and 6 the country; "A|B|x|C|D|y|E" gives "A B", "C D" and "E".
                String street1 = address1[0] +" "+ address1[1];
                String town1 = address1[3] +" "+ address1[4];
                String country1 = address1[6];
                // The array is reused for the end address, with the same field positions.
                address1 = fullAddress2.split("\\|", -1);
                String street2 = address1[0] +" "+ address1[1];
                String town2 = address1[3] +" "+ address1[4];
                String country2 = address1[6];
                // A position flagged 0 moves the street text off its top alignment, adds a 10
                // pixel top margin and reveals the error text; removeRule needs API 17, which the
                // RequiresApi annotations declare.
                int validPos = myTrip.getStartPosition().getPosValida();
                if (validPos == 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvStreet1.getLayoutParams();
                    params.removeRule(RelativeLayout.ALIGN_TOP);
                    params.setMargins(0, 10, 0, 0);
                    tvStreet1.setLayoutParams(params);
                    tvErorPosition1.setVisibility(View.VISIBLE);
                }
                validPos = myTrip.getEndPosition().getPosValida();
                if (validPos == 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvStreet2.getLayoutParams();
                    params.removeRule(RelativeLayout.ALIGN_TOP);
                    params.setMargins(0, 10, 0, 0);
                    tvStreet2.setLayoutParams(params);
                    tvErorPosition2.setVisibility(View.VISIBLE);
                }

                // Any currency code other than 0, 1 or 2 keeps the euro sign.
                String currencyLabel = "\u20AC";
                String distanceLabel = "Kms";
                if (currency == 0) {
                    currencyLabel = "\u20AC";
                } else if (currency == 1) {
                    currencyLabel = "$";
                } else if (currency == 2) {
                    currencyLabel = "\u00A3";
                }
                // In imperial locales the already rounded kilometres are converted to miles and
                // rounded again, so 10.0 becomes 6.2 "Mi".
                if (UnitLocale.getDefault() == UnitLocale.Imperial) {
                    distanceLabel = "Mi";
                    kms = String.valueOf(round(kk * 0.621371, 1));
                }
                String capacityLabel;
                if (unit == 0) {
                    capacityLabel = "L";
                } else {
                    capacityLabel = "G";
                }

                // Each value is written to its view together with its unit label.
                tvDuracio.setText(minutes);
                tvVelocidad.setText(vel + " km/h");
                tvConsumo.setText(fuel + " " + capacityLabel);
                tvCoste.setText(cost + " " + currencyLabel);
                tvDistancia.setText(kms + " " + distanceLabel);
                tvCpTown1.setText(town1);
                tvCpTown2.setText(town2);
                tvCountry1.setText(country1);
                tvCountry2.setText(country2);

                tvDay1.setText(startDateStr);
                tvDay2.setText(endDateStr);
                tvTitle.setText(dateTitle);
                tvStreet1.setText(street1);
                tvStreet2.setText(street2);

            }
        } catch (Exception ex) {
            Log.i("STATEATLANTIS", ex.toString());
        }
    }

    /**
     * Parses a yyyyMMddHHmmss timestamp and formats it with the default locale. If parsing
     * fails, an empty string is returned.
     */
    private String getDateFormatted(String date, String dateFormat) {
        String formattedDate = "";
        try {
            SimpleDateFormat formatoentrada = new SimpleDateFormat("yyyyMMddHHmmss");
            Date fechaNueva = new Date();
            fechaNueva = formatoentrada.parse(date);
            SimpleDateFormat formatosalida = new SimpleDateFormat(dateFormat, Locale.getDefault());
            formattedDate = formatosalida.format(fechaNueva);

        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return formattedDate;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button; true is returned for every item, so all
        // selections count as handled here.
        int id = item.getItemId();
        Log.i("idmenu", String.valueOf(id));
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Uses the extras' credentials, imei and the trip's start and end times; any exception thrown
     * while starting the request is swallowed and the map stays unchanged.
     */
    private void loadRoute() {
        try {
            invokeWSroute("GetRoute", username, password, imei, startTime, endTime);

        } catch (Exception ex) {
        }
    }

    /**
     * Parses a dd/MM/yyyy date and returns false only when it lies before the moment seven days
     * ago; a parse failure leaves the result true.
     */
    private Boolean last7Days(String dateStr) {
        Boolean isIn = true;
        try {
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
            java.util.Date date = format.parse(dateStr);
            Date today = new Date();
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            c1.setTime(today);
            c1.add(Calendar.DATE, -7);
            Date maxDate = c1.getTime();
            if (maxDate.getTime() > date.getTime()) {
                isIn = false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isIn;
    }

    public void showAlert(int title, int msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TripDetailActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Result 1 stores the route points and draws them; code 358 shows an error alert and then the
     * markers; any other code, or a failed request, shows only the markers.
     */
    public void invokeWSroute(String operation, String username, String password, String imei, String initData, String endData) {

        String urlClientGet = null;
        if (operation.matches("GetRoute")) {
            urlClientGet = wS.createListEventsRouteURL(username, password, imei, initData, endData, operation);
            Log.i("STATEATLANTIS", "operation:" + operation);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("STATEATLANTIS", "response: " + s);
                int result = wS.getRouteResult(s);
                if (result == 1) {
                    routePositions = wS.getRouteResponse(s);
                    routeRequestLoaded = true;
                    showRuteMap();
                } else if (result == 358) {
                    showAlert(R.string.Error, R.string.error100);
                    showRuteMarkers();

                } else {
                    showRuteMarkers();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                showRuteMarkers();

            }
        });
    }

    /**
     * Clears the map, places the green start and red end markers, and draws the route points as a
     * line in rgb(0, 153, 1).
     */
    private void showRuteMap() {
        try {
            Log.i("STATEATLANTIS", "showRuteMap");
            mMap.clear();
            Marker a = mMap.addMarker(new MarkerOptions()
                    .position(positionA)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_marker_green))));
            Marker b = mMap.addMarker(new MarkerOptions()
                    .position(positionB)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_marker_red))));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(a.getPosition());
            builder.include(b.getPosition());
            LatLngBounds bounds = builder.build();
            int padding = 150; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

            PolylineOptions rectOptions = new PolylineOptions();
            rectOptions.color(Color.rgb(0, 153, 1));

            //DRAW ROUTE
            builder = new LatLngBounds.Builder();
            for (int i = 0; i < routePositions.size(); i++) {
                builder.include(routePositions.get(i));
                rectOptions.add(routePositions.get(i));
            }
            mMap.addPolyline(rectOptions);
            //get boundaries
            bounds = builder.build();
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        } catch (Exception ex) {
            Log.i("STATEATLANTIS", "Catch ShowRuteMap");
            showRuteMarkers();

        }
    }

    /**
     * Clears the map, places the two markers and fits the camera to both with 80 pixels of
     * padding; any exception is only logged.
     */
    private void showRuteMarkers() {
        try {
            Log.i("STATEATLANTIS", "showRuteMap");
            mMap.clear();
            Marker a = mMap.addMarker(new MarkerOptions()
                    .position(positionA)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_marker_green))));
            Marker b = mMap.addMarker(new MarkerOptions()
                    .position(positionB)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_marker_red))));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(a.getPosition());
            builder.include(b.getPosition());
            LatLngBounds bounds = builder.build();
            int padding = 150; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80));
        } catch (Exception ex) {
            Log.i("STATEATLANTIS", "Catch ShowRuteMap");
        }
    }
}
