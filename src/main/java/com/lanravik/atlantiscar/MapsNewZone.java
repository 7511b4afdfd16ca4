/*
 * Lets the user draw a circular zone on a map and send it as a security-zone command for the
 * user's device. On creation it reads the stored credentials and asks the web service for the
 * device list. It caches the returned device in the local database, then places a marker and
 * circle once both dev and mMap exist: onMapReady and the HTTP callbacks each check for the other.
 * The circle's centre comes from ATLANTISITBIKE (device, tipusUbicacio 1), ATLANTISITBIKE2 (phone,
 * 2) or ATLANTISITBIKE3 (tapped point, 3). The send button turns that centre, the spinner radius
 * and the entry/exit mode into a command handed to Missatgeria. A GoogleApiClient connects in
 * onStart and delivers location updates between onResume and onPause.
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
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;

/**
 * The activity is itself the map-ready, location and Play Services connection listener, so `this`
 * is passed to getMapAsync, the GoogleApiClient builder and requestLocationUpdates.
 */
public class MapsNewZone extends AppCompatActivity implements //
        OnMapReadyCallback, // para el mapa
        LocationListener, //// para la gestion de coordenadas
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Device position used when tipusUbicacio is 1; it is replaced by dev's last position from the
     * web service or the local database before it is drawn.
     */
    LatLng ATLANTISITBIKE  = new LatLng(41.398938   , 2.167771);
    /**
     * Phone position for tipusUbicacio 2, written by Zoom, refreshMap or the my-location button.
     * The send handler treats a value still equal to the initial literal as not yet set.
     */
    LatLng ATLANTISITBIKE2 = new LatLng(41.398938   , 2.167771);
    /**
     * Tapped position for custom zones, written only by the map click listener in setUpMap2; the
     * send handler applies the same initial-literal check to it.
     */
    LatLng ATLANTISITBIKE3 = new LatLng(41.398938   , 2.167771);
    /**
     * Null until onMapReady. The HTTP callbacks and the layers button check it before touching the
     * map.
     */
    private GoogleMap mMap;

    private Spinner sRadio;
    private RadioButton rCustom;
    private RadioButton rMoto;
    private RadioButton rTelefono;
    private RadioButton rEntrada;
    private RadioButton rSalida;
    private RadioGroup rg;
    private RadioGroup rgAviso;

    /**
     * Device record from the web service or the local database. It is null until one of them
     * answers, and the send button builds no command while it is null.
     */
    Device dev;

    /**
     * The zone circle currently drawn. Each redraw removes the previous one first, so only one
     * circle is shown.
     */
    Circle circle;

    private Button Send;
    private static final String TAG = "MapsNewZone";
    private ProgressBar spinner;
    private ImageView btnLayers;
    /**
     * True while the map shows MAP_TYPE_NORMAL. The layers button toggles it and setUpMap2 reads
     * it to choose the starting map type.
     */
    Boolean streetView = true;

    private SharedPreferences sharedpreferences;
    String userPrf, passwordPrf;

    /**
     * Status parsed from the ListDevices response; only the value 1 leads to reading the device.
     */
    int responseWS = 0;
    WebService wS = new WebService();
    /**
     * Communication options read from the local database using dev.comType after a successful
     * web-service call. They are passed to Missatgeria on send; the failure path does not set
     * them.
     */
    CommMethod comM;

    /**
     * Current zone radius, taken from Radis; the starting value 200 matches the default spinner
     * position 2.
     */
    int radio = 200;

    /**
     * Chooses the centre in Zoom: 1 around the device, 2 around the phone, 3 around the tapped
     * custom point.
     */
    int tipusUbicacio = 1;

    /**
     * Values used for both the circle radius and the sent radius. The spinner position indexes
     * this array even when the imperial labels are displayed.
     */
    private String[] Radis = {
            "50","100","200","400","800","1000"
    };

    /**
     * "1" when the entry option is checked and "2" otherwise. It becomes the first field of the
     * message and is passed to the command builder.
     */
    String modeSecZone;
    /**
     * Decimal strings for the chosen centre and radius, filled by ReturnPos and ReturnRadi right
     * before each send.
     */
    private String lonSecZone="";
    private String latSecZone="";
    private String radSecZone="";
    int GPS = 0;

    Boolean locationPermision = false;
    /**
     * True only while the custom option is selected. It lets map taps move the circle and keeps
     * the zone-type listener from re-zooming.
     */
    Boolean customZone = false;

    /**
     * Requests a location every 10 s and accepts updates no faster than every 5 s
     * (FASTEST_INTERVAL).
     */
    private static final long INTERVAL = 1000 * 10;
    private static final long FASTEST_INTERVAL = 1000 * 5;

    /**
     * Latest phone fix, set by onLocationChanged or by a getLastLocation call in Zoom or
     * refreshMap. It can be null when no fix is available.
     */
    Location mCurrentLocation;
    String mLastUpdateTime;

    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_new_zone);
        // Credentials default to empty strings when absent, and those empty strings are still sent
        // to the web service.
        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        userPrf = sharedpreferences.getString("user","");
        passwordPrf = sharedpreferences.getString("password","");//user i password els obtenim de les preferences

        // Packed as [user, password] because invokeWS reads data[0] and data[1].
        String[] data = new String[2]; data[0] = userPrf; data[1] = passwordPrf;

        rg  = (RadioGroup) findViewById(R.id.rg);
        rgAviso  = (RadioGroup) findViewById(R.id.rgAviso2);

        sRadio = (Spinner) findViewById(R.id.spinnerRadio);

        // Must run before the listeners below are attached. It looks up rMoto, rTelefono, rCustom,
        // rEntrada and rSalida, which those listeners dereference, and its setChecked calls reach
        // no listener yet.
        ValorsDefecte();

        ///////////////////////////////////////////////////////////////////////////
        // invocamos ws para recuperar posicion actual
        ///////////////////////////////////////////////////////////////////////////
        String operation = "ListDevices";
        // Asynchronous: it returns at once, and dev is only filled later in the HTTP callback, so
        // nothing below can rely on dev.
        invokeWS(operation, data);///se obtiene last location del dispositivo

        spinner=(ProgressBar)findViewById(R.id.progressBar);
        // Hidden until onRestart's countdown shows it in phone mode.
        spinner.setVisibility(View.GONE);

        Send = (Button) findViewById(R.id.btnSendZone);

        // Create the LocationRequest object
        createLocationRequest();
        // inicia el obj GoogleApiClient
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)///para gestion de coordenadas
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, which sets mMap; everything before that must
        // tolerate a null map.
        mapFragment.getMapAsync(this);// inicia el mapa

        /////////////////////////////////////////////////////////////////
        // Para seleccinar el radio del circulo.
        /////////////////////////////////////////////////////////////////
        sRadio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The value comes from Radis by position, so position 2 gives 200 even when the
                // imperial list shows 656 there.
                radio = Integer.parseInt(Radis[sRadio.getSelectedItemPosition()]);
                // Before the first Zoom no circle exists, so a selection only updates radio, and
                // the next Zoom or tap uses it.
                if (circle != null) {
                    circle.setRadius(radio);
                    // Radius picks the zoom level: 50→17, 100→16, 200→15, 400→14, 800 and 1000→13,
                    // the same table as getZoom. Zoom then redraws the circle around the centre of
                    // the current tipusUbicacio.
                    switch (radio) {
                        case 50:
                            Zoom(tipusUbicacio,17);
                            break;
                        case 100:
                            Zoom(tipusUbicacio,16);
                            break;
                        case 200:
                            Zoom(tipusUbicacio,15);
                            break;
                        case 400:
                            Zoom(tipusUbicacio,14);
                            break;
                        case 800:
                            Zoom(tipusUbicacio,13);
                            break;
                        case 1000:
                            Zoom(tipusUbicacio,13);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        /////////////////////////////////////////////////////////////////
        // aqui se ejecutan los radios y seleccionamos que tipo de localizacion
        /////////////////////////////////////////////////////////////////
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // rb is the newly checked button. The other two buttons are unchecked explicitly
                // in each branch.
                RadioButton rb=(RadioButton)group.findViewById(checkedId);
                if (rb.equals(rMoto)) {
                    customZone = false;
                    tipusUbicacio = 1;
                    rTelefono.setChecked(false);
                    rCustom.setChecked(false);
                } else if(rb.equals(rCustom)){
                    customZone = true;
                    rTelefono.setChecked(false);
                    rMoto.setChecked(false);
                    tipusUbicacio = 3;
                    showAlert(R.string.customZone, R.string.customZoneLong);
                }else{
                    // Without fine-location permission the phone option is not applied yet. The
                    // request with code 113 is answered in onRequestPermissionsResult, which then
                    // checks rTelefono and zooms.
                    if (ContextCompat.checkSelfPermission(MapsNewZone.this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MapsNewZone.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},113);
                        return;
                    }
                    rMoto.setChecked(false);rCustom.setChecked(false);
                    tipusUbicacio = 2;
                    customZone = false;
                }
                // Custom mode is excluded, so its circle is redrawn only by map taps and not by
                // changing the zone type.
                if(!customZone) {
                    switch (radio) {
                        case 50:
                            Zoom(tipusUbicacio, 17);
                            break;
                        case 100:
                            Zoom(tipusUbicacio, 16);
                            break;
                        case 200:
                            Zoom(tipusUbicacio, 15);
                            break;
                        case 400:
                            Zoom(tipusUbicacio, 14);
                            break;
                        case 800:
                            Zoom(tipusUbicacio, 13);
                            break;
                        case 1000:
                            Zoom(tipusUbicacio, 13);
                            break;
                        default:
                            break;
                    }
                }

            }
        });//fin de activacion de evento click para seleccionar radios.

        rgAviso.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton rb=(RadioButton)group.findViewById(checkedId);
                // Any button other than rEntrada counts as exit and sets modeSecZone to "2".
                if (rb.equals(rEntrada)) {
                    modeSecZone = "1";
                    rSalida.setChecked(false);
                }else{
                    modeSecZone = "2";
                    rEntrada.setChecked(false);
                }
            }
        });//fin de activacion de evento click para seleccionar radios.

        /////////////////////////////////////////////////////////////////
        // Para enviar la zona segura.Debemos habilitar este boton cuando tengamos datos en el objeto dev
        /////////////////////////////////////////////////////////////////
        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//enviar comando y avisar
                // The command needs dev's deviceTypeId, msisdn and imei, so nothing is sent until
                // a device is known.
                if (dev!=null) {
                    // Phone and custom modes are refused while their centre still equals the
                    // initial coordinates, meaning no phone fix or tap has been recorded; device
                    // mode is exempt. Example: custom selected with no tap leaves ATLANTISITBIKE3
                    // at the literal, so an alert is shown.
                    LatLng chosen = rCustom.isChecked() ? ATLANTISITBIKE3 : ATLANTISITBIKE2;
                    if (!rMoto.isChecked() && chosen.equals(new LatLng(41.398938, 2.167771))) {
                        showAlert(R.string.Error, rCustom.isChecked() ? R.string.customZoneLong : R.string.NoGps);
                        return;
                    }
                    // Must run before the command is built, because these fill lonSecZone,
                    // latSecZone and radSecZone from the current selection.
                    ReturnPos();
                    ReturnRadi();

                    // Longitude comes before latitude. Each is parsed to a float and rounded to
                    // six decimals, e.g. "2.1677714" becomes 2.167771.
                    String msg = ATLProtocol.getSecurityZoneCommand(dev.deviceTypeId,1,modeSecZone,String.valueOf(round(Float.parseFloat(lonSecZone),6)),String.valueOf(round(Float.parseFloat(latSecZone),6)),radSecZone);
                    // "UNSUPPORTED" means the command builder has no security-zone command for
                    // this deviceTypeId, so error100 is shown instead.
                    if (!msg.equals("UNSUPPORTED")) {

                        // Pipe-separated mode|lon|lat|radius. For example, entry mode with radius
                        // 200 gives "1|<lon>|<lat>|200", passed to Missatgeria together with the
                        // protocol command.
                        String message = modeSecZone+"|"+String.valueOf(round(Float.parseFloat(lonSecZone),6))+"|"+String.valueOf(round(Float.parseFloat(latSecZone),6))+"|"+radSecZone;

                        if (isOnline()) {
                            // A status of 2 is shown as a connection-settings error; other status
                            // values raise no alert here.
                            int status = Missatgeria.Missatge(comM, msg, 18, dev.msisdn, MapsNewZone.this, userPrf, passwordPrf, dev.imei, "false", message, true, 16, sharedpreferences);
                            if (status == 2) showAlert(R.string.Error, R.string.NoconexionSet);
                        } else showAlert(R.string.Error, R.string.Noconexion);
                    } else {
                        showAlert(R.string.Error, R.string.error100);
                    }
                }else{
                    showAlert(R.string.Error, R.string.error100);
                }

            }// fin de click
        });//fin de activacion de evento click para send comando seguridad

        /////////////////////////////////////////////////////////////////
        // boton de layer, que permite canviar de mapa y pasar por ejemplo a Imagen de satelite.
        /////////////////////////////////////////////////////////////////
        btnLayers = (ImageView)findViewById(R.id.btnLayers);
        // Switches between the normal and hybrid map types, and does nothing until the map is
        // ready.
        btnLayers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (mMap == null) return;
                if(streetView) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    streetView = false;
                }else{
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    streetView = true;
                }

            }
        });


    }//fin de on create

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("INFO", "onResume");

        try {
            // Restarts updates only if the client is already connected; otherwise onConnected
            // starts them. Any exception is swallowed.
            if (mGoogleApiClient.isConnected()) {
                startLocationUpdates();
                Log.d(TAG, "Location update resumed .....................");
            }
        }catch ( Exception ee){}
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pairs with startLocationUpdates in onResume and onConnected; any exception is
            // ignored.
            stopLocationUpdates();
        }catch ( Exception ee){}
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Disconnected here and connected again in onStart.
            mGoogleApiClient.disconnect();
        }catch ( Exception ee){}
    }

    //metodo que redondea una lati y long
    public static float round(float d, int decimalPlace) {
        // Goes through Float.toString and BigDecimal, so HALF_UP rounding works on the printed
        // decimal digits; e.g. round(2.5f, 0) gives 3.0. The result is a float again.
        return new BigDecimal(Float.toString(d)).setScale(decimalPlace, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Finds the radio buttons, checks device mode and entry mode, fills the radius spinner and
     * selects index 2. The rg and rgAviso listeners and the send button read these fields, so this
     * must run first.
     */
    public void ValorsDefecte(){
        rMoto  = (RadioButton) findViewById(R.id.rMoto);
        rTelefono  = (RadioButton) findViewById(R.id.rTelefono);
        rCustom  = (RadioButton) findViewById(R.id.rCustom);

        rMoto.setChecked(true);

        ArrayAdapter<String> dataAdapter2;
        // Imperial units change only the labels and the caption text; the values used come from
        // Radis by position.
        if(UnitLocale.getDefault() == UnitLocale.Imperial){
            String[] RadisImperial = {"164","328","656","1312","2625","3281"};
            dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, RadisImperial);
            TextView txRadis = (TextView) findViewById(R.id.textView5); txRadis.setText(R.string.distanceZoneft);
        }else{
            dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Radis);
        }

        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sRadio.setAdapter(dataAdapter2);

        // Index 2 matches the starting radio of 200, or 656 in the imperial labels.
        sRadio.setSelection(2);

        rEntrada  = (RadioButton) findViewById(R.id.rEntrada);
        rSalida  = (RadioButton) findViewById(R.id.rSalida);

        rEntrada.setChecked(true);
        rSalida.setChecked(false);
        // Set directly because the rgAviso listener is not attached yet when rEntrada is checked
        // above.
        modeSecZone = "1";
    }

    /**
     * Only "ListDevices" builds a URL, so any other operation leaves urlClientGet null. The reply
     * arrives later in onSuccess or onFailure, which update dev, the local database and, if the
     * map is ready, the marker and zone.
     */
    public void invokeWS(String operation,String... data){

        String urlClientGet = null;

        // data needs at least one element here, and two for ListDevices.
        Log.i("INFO", "dins invokeWS"+data[0]);

        if(operation.matches("ListDevices")) {
            urlClientGet = wS.createListDevicesURL(data[0],data[1],operation);
            Log.i("INFO","url built for "+operation);
        }

        //instantiate the AsyncHttpClient...
        AsyncHttpClient client = new AsyncHttpClient();

        //invoke the webservice method here
        client.get(urlClientGet, new TextHttpResponseHandler(){

            @Override
            public void onSuccess(  int statusCode, Header[] headers,  String responseString){
                Log.i("INFO", "onSuccess");
                responseWS = wS.getResponseListDevices(responseString);

                //if status is 1, login ok

                if (responseWS ==1)
                {
                    // The device from the response is written to the local database and then read
                    // back with ReturnDevice, so dev ends up as the stored record for this user.
                    dev = wS.getDevice(responseString);
                    Log.i("INFO", "deviceName:"+dev.deviceName+" deviceTypeId:"+dev.deviceTypeId+" imei:"+dev.imei+" lastPosAltitude:"+dev.lastPosAltitude+" lastPosGpsFix:"+dev.lastPosGpsFix+" lastPosGpsTime:"+dev.lastPosGpsTime+" lastPosHeading:"+dev.lastPosHeading+" lastPosLatitude:"+dev.lastPosLatitude+" lastPosLongitude:"+dev.lastPosLongitude+" lastPosSpeed:"+dev.lastPosSpeed+" msisdn:"+dev.msisdn );
                    LatLng lastPos = new LatLng(dev.lastPosLatitude,dev.lastPosLongitude);

                    UsersSQLiteHelper usdbh = new UsersSQLiteHelper(MapsNewZone.this, "DBUsers", null, 1);
                    SQLiteDatabase db = usdbh.getWritableDatabase();
                    usdbh.insertDevice(db,userPrf,dev.imei,dev.deviceName,dev.deviceTypeId,dev.lastPosAltitude,dev.lastPosGpsFix,dev.lastPosGpsTime,dev.lastPosHeading,dev.lastPosLatitude,dev.lastPosLongitude,dev.lastPosSpeed,dev.msisdn, dev.comType);
                    dev = usdbh.ReturnDevice(db,userPrf);
                    // Looked up from the stored device's comType; it is needed later by the send
                    // handler.
                    comM = usdbh.ReturnCommMethodOpts(db,dev.comType);
                    usdbh.close();
                    // Set before the map setup so setUpMap and Zoom use the device position. If
                    // the map is not ready yet, onMapReady runs the same setup once it arrives.
                    ATLANTISITBIKE = lastPos;
                    if (mMap != null) {
                        setUpMapIfNeeded();
                        setUpMapAdapter();
                        setUpMap();
                        setUpMapListener();
                        Zoom(tipusUbicacio,15);
                    }

                }

            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                // Shows the error dialog first, then falls back to the last device stored in the
                // local database for this user.
                final AlertDialog.Builder builder = new AlertDialog.Builder(MapsNewZone.this);
                builder.setTitle(R.string.Error);
                builder.setMessage("No es pot connectar amb el servidor, Mostrem ultima posicio guardada");
                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();

                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);

                UsersSQLiteHelper usdbh3 = new UsersSQLiteHelper(MapsNewZone.this, "DBUsers", null, 1);
                SQLiteDatabase db = usdbh3.getWritableDatabase();
                // Cleared so that a failed request with no stored device leaves dev null and the
                // send button refuses to send.
                dev = null;

                if (db != null) {
                    dev = usdbh3.ReturnDevice(db,userPrf);
                    // With a stored device the map is set up from its saved position, the same way
                    // as on success; comM is not refreshed on this path.
                    if (dev != null) {
                        Log.i("INFO", "deviceName:" + dev.deviceName + " deviceTypeId:" + dev.deviceTypeId + " imei:" + dev.imei + " lastPosAltitude:" + dev.lastPosAltitude + " lastPosGpsFix:" + dev.lastPosGpsFix + " lastPosGpsTime:" + dev.lastPosGpsTime + " lastPosHeading:" + dev.lastPosHeading + " lastPosLatitude:" + dev.lastPosLatitude + " lastPosLongitude:" + dev.lastPosLongitude + " lastPosSpeed:" + dev.lastPosSpeed + " msisdn:" + dev.msisdn);
                        LatLng lastPos = new LatLng(dev.getLastPosLatitude(),dev.getLastPosLongitude());

                        ATLANTISITBIKE = lastPos;
                        if (mMap != null) {
                            setUpMapIfNeeded();
                            setUpMapAdapter();
                            setUpMap();
                            setUpMapListener();
                            Zoom(tipusUbicacio, 15);
                        }
                    } else {
                        Log.e("INFO", "onFailure");
                        Log.e("INFO", "i:" + i + " s:" + s);
                    }
                }
                usdbh3.close();
            }
        });
    }// fin de metodo para invocar webservice

    /**
     * Registers a my-location button handler that copies the map's current phone location into
     * ATLANTISITBIKE2. Returning false lets the map still perform its default camera move.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.

        Log.i("INFO","setUpMapIfNeeded");

        if (mMap == null) {
        }
        if (mMap != null) {// Check if we were successful in obtaining the map.
            Log.i("INFO", "passssa");
            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            public boolean onMyLocationButtonClick() {
                // With no location yet it returns false, so the default behaviour runs and
                // ATLANTISITBIKE2 is left unchanged.
                if(mMap.getMyLocation() == null){
                    return false;
                }
                Log.i("INFO", "click my location");

                View v = getLayoutInflater().inflate(R.layout.template_mapdev, null);

                TextView label = (TextView) v.findViewById(R.id.marker_label);
                TextView label2 = (TextView) v.findViewById(R.id.marker_label2);

                label.setText("My location");
                label2.setText("time");

                Location location = mMap.getMyLocation();
                LatLng posActual = new LatLng(location.getLatitude(), location.getLongitude());
                // Stores the phone position for phone mode without redrawing the circle.
                ATLANTISITBIKE2 = posActual;
                return false;
                }
            }); // inform that we do not consume event
        }
    }

    /**
     * getInfoWindow returns null, so the default frame is kept and only its contents are replaced
     * by template_mapdev showing dev's name and formatted GPS time. Markers are added only after
     * dev is set, so dev is present here.
     */
    private void setUpMapAdapter() {
        //If you want to have custom text windows when the marker
        //is clicked, you have to add the method getInfoWindow.
        // If you only want to change the content, override getInfoContents.

        Log.i("INFO","setUpMapAdapter");

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v = getLayoutInflater().inflate(R.layout.template_mapdev, null);

                marker.getPosition();

                TextView label = (TextView) v.findViewById(R.id.marker_label);
                TextView label2 = (TextView) v.findViewById(R.id.marker_label2);

                label.setText(dev.deviceName);
                label2.setText(Util.formatDateTime(dev.lastPosGpsTime));

                return v;
            }
        });
    }

    /**
     * Tapping the info window shows dev's last latitude and longitude in a dialog.
     */
    private void setUpMapListener() {
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                              @Override
                                              public void onInfoWindowClick(Marker marker) {
                                                  Log.i("INFO", "setUpMapListener");

                                                  final AlertDialog.Builder builder = new AlertDialog.Builder(MapsNewZone.this);
                                                  builder.setTitle(R.string.coordinates);
                                                  builder.setMessage(getResources().getString(R.string.latitude) + dev.lastPosLatitude + " \n" + getResources().getString(R.string.longitude) + dev.lastPosLongitude);
                                                  builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                                      public void onClick(DialogInterface dialog, int which) {
                                                          dialog.cancel();
                                                      }
                                                  });
                                                  Dialog dialog = builder.create();
                                                  dialog.show();
                                              }
                                          });
    }

    /**
     * Adds a marker at ATLANTISITBIKE and opens its info window at once, so the device name and
     * time appear without a tap. Each call adds a new marker.
     */
    private void setUpMap() {
        Log.i("INFO","setUpMap");
        Log.i("INFO","LOG LAT:"+ATLANTISITBIKE);
        Marker marker = mMap.addMarker(new MarkerOptions().position(ATLANTISITBIKE));

        marker.showInfoWindow();

    }

    private void clearMap() {
        MapFragment mapFragment =
                (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        mMap.clear();
    }


    /**
     * Offered when phone mode has no fix. The positive button opens the system location settings;
     * the negative one checks rMoto and closes the dialog.
     */
    private void AlertNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.GPSAlert)
                .setCancelable(false)
                .setPositiveButton(R.string.AnswerGps, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.AnswerGpsNo, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        rMoto.setChecked(true);
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Redraws the zone for a centre type and zoom level: it refreshes mCurrentLocation, removes
     * the old circle, moves the camera to the chosen centre and adds a circle of radius radio. It
     * needs mMap to be set, and it calls getLastLocation before anything else.
     */
    public void Zoom(int tipo, int zoom){
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if(circle != null)circle.remove();
        if(tipo==1){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {}
            // Device mode turns off the my-location layer, so only the device marker and its
            // circle are shown.
            mMap.setMyLocationEnabled(false);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITBIKE, zoom));

            CircleOptions circleOptions = new CircleOptions()
                    .strokeColor(Color.BLUE)
                    .strokeWidth(2)
                    .fillColor(Color.parseColor("#99cfc6f7"))
                    .center(new LatLng(ATLANTISITBIKE.latitude,ATLANTISITBIKE.longitude))
                    .radius(radio);
            circle = mMap.addCircle(circleOptions);
        }else if(tipo == 2){
            ///////////////////////////////////////
            // zona centrada en la posicion del telefono
            ///////////////////////////////////////
            if (mCurrentLocation == null){
                // Reached only when there is no phone fix; the old circle is already removed and
                // no new one is drawn. With permission granted, the GPS settings dialog is
                // offered.
                if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    AlertNoGps();
                }
            }else{
                // When offline, nothing is drawn for phone mode.
                if(isOnline()) {
                    try {

                        // If this throws, the catch logs the error and hides the progress bar.
                        mMap.setMyLocationEnabled(true);

                        double longitude = mCurrentLocation.getLongitude();
                        double latitude = mCurrentLocation.getLatitude();
                        ATLANTISITBIKE2 = new LatLng(latitude, longitude);

                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITBIKE2, zoom));

                        CircleOptions circleOptions = new CircleOptions()
                                .strokeColor(Color.BLUE)
                                .strokeWidth(2)
                                .fillColor(Color.parseColor("#99cfc6f7"))
                                .center(new LatLng(ATLANTISITBIKE2.latitude, ATLANTISITBIKE2.longitude))
                                .radius(radio);
                        circle = mMap.addCircle(circleOptions);
                        spinner.setVisibility(View.GONE);
                    }catch(Exception e){
                        Log.e(TAG, "Zoom", e);
                        spinner.setVisibility(View.GONE);
                    }
                }

            }
        }else if(tipo == 3){
            if(circle != null)circle.remove();
            // Centres on the last tapped point, or on the initial coordinates if nothing was
            // tapped yet.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITBIKE3, zoom));

            CircleOptions circleOptions = new CircleOptions()
                    .strokeColor(Color.BLUE)
                    .strokeWidth(2)
                    .fillColor(Color.parseColor("#99cfc6f7"))
                    .center(new LatLng(ATLANTISITBIKE3.latitude,ATLANTISITBIKE3.longitude))
                    .radius(radio);
            circle = mMap.addCircle(circleOptions);

        }
    }

    /**
     * True when an active network is connected or connecting; it checks only the device's network
     * state.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // When the activity returns in phone mode, for example from the settings screen opened by
        // AlertNoGps, the progress bar shows for a five-second countdown, and then refreshMap
        // reads the last known location.
        if(rTelefono.isChecked()){
            rMoto.setChecked(false);
            new CountDownTimer(5000,1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish()
                {
                    refreshMap();
                }
            }.start();
        }
    }

    /**
     * Phone-mode redraw at zoom 15, whatever the radius. If mCurrentLocation is still null,
     * getLongitude throws and the catch shows NoGps; confirming it switches back to device mode
     * through Zoom(1, 15).
     */
    public void refreshMap(){

        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        try {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);

                double longitude = mCurrentLocation.getLongitude();
                double latitude = mCurrentLocation.getLatitude();
                ATLANTISITBIKE2 = new LatLng(latitude, longitude);

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITBIKE2, 15));

                CircleOptions circleOptions = new CircleOptions()
                        .strokeColor(Color.BLUE)
                        .strokeWidth(2)
                        .fillColor(Color.parseColor("#99cfc6f7"))
                        .center(new LatLng(ATLANTISITBIKE2.latitude, ATLANTISITBIKE2.longitude))
                        .radius(radio);
                if (circle != null) circle.remove();
                circle = mMap.addCircle(circleOptions);
                spinner.setVisibility(View.GONE);
            }
        }catch(Exception e){
            spinner.setVisibility(View.GONE);
            new AlertDialog.Builder(MapsNewZone.this).setMessage(R.string.NoGps) .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    rTelefono.setChecked(false);
                    rMoto.setChecked(true);
                    Zoom(1,15);
                }
            }).show();
        }
    }

    /**
     * Picks the send centre from the checked button: rMoto gives ATLANTISITBIKE, rCustom gives
     * ATLANTISITBIKE3, and anything else gives ATLANTISITBIKE2. The coordinates become decimal
     * strings that the send handler parses again.
     */
    public void ReturnPos(){

        if(rMoto.isChecked()) {lonSecZone = String.valueOf(ATLANTISITBIKE.longitude); latSecZone = String.valueOf(ATLANTISITBIKE.latitude);
        }else if(rCustom.isChecked()){
            lonSecZone = String.valueOf(ATLANTISITBIKE3.longitude);
            latSecZone = String.valueOf(ATLANTISITBIKE3.latitude);
        }else{lonSecZone = String.valueOf(ATLANTISITBIKE2.longitude);latSecZone = String.valueOf(ATLANTISITBIKE2.latitude);}
    }

    /**
     * Radius string by spinner position, e.g. position 3 gives "400"; the imperial labels are not
     * used here.
     */
    public void ReturnRadi(){

        int pos_radi = sRadio.getSelectedItemPosition();
        radSecZone = Radis[pos_radi];
    }

    /**
     * Non-cancelable dialog with one OK button; title and message are string resource ids.
     */
    public void showAlert(int title, int message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }//fin de click boton ok
        });//fin de SetPositiveButton OK
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs from onMapReady. It applies the map type from streetView, and when a location
     * permission is granted it enables the my-location, indoor and building layers and adds the
     * tap listener. Without permission no tap listener is set on this map.
     */
    public void setUpMap2() {
        if(streetView) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }else{
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)  == PackageManager.PERMISSION_GRANTED|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.setIndoorEnabled(true);
            mMap.setBuildingsEnabled(true);
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                     @Override
                                     public void onMapClick(LatLng point) {
                                         Log.d("setOnMapClickListener", "setOnMapClickListener");
                                         // Taps act only in custom mode. They recentre the camera
                                         // at getZoom's level, redraw the circle there and store
                                         // the point in ATLANTISITBIKE3 for sending.
                                         if (customZone) {
                                             if(circle != null)circle.remove();
                                             mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, getZoom()));

                                             CircleOptions circleOptions = new CircleOptions()
                                                     .strokeColor(Color.BLUE)
                                                     .strokeWidth(2)
                                                     .fillColor(Color.parseColor("#99cfc6f7"))
                                                     .center(new LatLng(point.latitude, point.longitude))
                                                     .radius(radio);
                                             circle = mMap.addCircle(circleOptions);
                                             ATLANTISITBIKE3 = point;
                                         }
                                     }
                                 }

            );

        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map. If dev already arrived, it runs the same marker and zone setup as the
        // HTTP callbacks; otherwise that setup waits for them.
        mMap = googleMap;  // Get the GoogleMap object
        setUpMap2();
        if (dev != null) {
            setUpMapIfNeeded();
            setUpMapAdapter();
            setUpMap();
            setUpMapListener();
            Zoom(tipusUbicacio, 15);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Connecting is asynchronous; onConnected starts location updates once it succeeds.
            // Any exception is ignored.
            mGoogleApiClient.connect();
        }catch ( Exception ee){
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        try {
            startLocationUpdates();
        }catch ( Exception ee){
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps mCurrentLocation current between the explicit getLastLocation calls in Zoom and
        // refreshMap.
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        updateUI();
    }

    /**
     * Returns true on SUCCESS; otherwise it shows the Play Services error dialog and returns
     * false.
     */
    private boolean isGooglePlayServicesAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (ConnectionResult.SUCCESS == status) {
            return true;
        } else {
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
            return false;
        }
    }

    /**
     * Registers for updates only when a location permission is granted; without one, nothing is
     * registered.
     */
    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
            Log.d(TAG, "Location update started ..............: ");
        }
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
        Log.d(TAG, "Location update stopped .......................");
    }

    private void updateUI() {
        Log.d(TAG, "UI update initiated .............");
        if (null != mCurrentLocation) {
            String lat = String.valueOf(mCurrentLocation.getLatitude());
            String lng = String.valueOf(mCurrentLocation.getLongitude());
        } else {
            Log.d(TAG, "location is null ...............");
        }
    }

    /**
     * Low-power priority with the 10 s and 5 s intervals; startLocationUpdates uses this request.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(
                LocationRequest.PRIORITY_LOW_POWER);
    }

    /**
     * Code 111 repeats the send click once permission is granted. Code 113 is the fine-location
     * request from the phone option: on grant it switches to phone mode and zooms per the radius
     * table; on denial it checks rMoto again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 111:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Send.callOnClick();
                } else {
                    showAlert(R.string.Error, R.string.permisionSMS);
                }
                return;
            case 113:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    rMoto.setChecked(false);
                    tipusUbicacio = 2;
                    rTelefono.setChecked(true);

                    switch (radio) {
                        case 50:
                            Zoom(tipusUbicacio,17);
                            break;
                        case 100:
                            Zoom(tipusUbicacio,16);
                            break;
                        case 200:
                            Zoom(tipusUbicacio,15);
                            break;
                        case 400:
                            Zoom(tipusUbicacio,14);
                            break;
                        case 800:
                            Zoom(tipusUbicacio,13);
                            break;
                        case 1000:
                            Zoom(tipusUbicacio,13);
                            break;
                        default:
                            break;
                    }
                }else{
                    rMoto.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same radius-to-zoom table as the listeners, and any radius outside it gives 13. Example:
     * radio 400 gives 14.
     */
    private int getZoom(){
        int zoom = 13;
        switch (radio) {
            case 50:
                zoom = 17;
                break;
            case 100:
                zoom = 16;
                break;
            case 200:
                zoom = 15;
                break;
            case 400:
                zoom = 14;
                break;
            case 800:
                zoom = 13;
                break;
            case 1000:
                zoom = 13;
                break;
            default:
                break;
        }
        return zoom;
    }

}
