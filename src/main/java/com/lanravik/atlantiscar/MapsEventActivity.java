/*
 * Shows one recorded event on a map. onCreate reads the event's time, position, code and icon from
 * the launching intent and requests the map asynchronously; onMapReady then installs a custom info
 * window, centres the camera, drops a single marker with its window open and wires a tap that
 * shows the raw coordinates. A share button sends a text link containing the position, and a
 * layers button flips between the normal and hybrid map types. The action-bar menu opens other
 * screens, while onStart and onStop keep the shared activity count in GlobalVars that the
 * notification service reads.
 */
package com.lanravik.atlantiscar;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsEventActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMapEve;
    /**
     * Starts at 0,0 and is replaced in onCreate by the event position; every camera move and
     * marker uses it.
     */
    LatLng ATLANTISITBIKE = new LatLng(0,0);
    private Marker marker;
    private ImageView btnLayers;
    WebService wS = new WebService();
    int responseWS = 0;
    /**
     * True while the normal map type is shown; the layers button flips it together with the map
     * type.
     */
    Boolean streetView = true;
    String gpsTimePass;
    float latitudePass;
    float longitudePass;
    int gpsFixPass;
    String eventCodePass;
    int eventIconCodePass;
    ImageButton btnShareEvent;

    String userPrf, passwordPrf, currentDevice_imei;
    Device dev;

    ImageButton ibtnDevice;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("INFO", "OnCreate Maps event");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_event);

        // The activity must be started with an extras bundle, since getExtras() returns null
        // otherwise and these reads fail; missing float or int keys quietly become 0.
        gpsTimePass = getIntent().getExtras().getString("time");
        latitudePass = getIntent().getExtras().getFloat("lat");
        longitudePass = getIntent().getExtras().getFloat("lon");
        gpsFixPass = getIntent().getExtras().getInt("fix");
        eventCodePass = getIntent().getExtras().getString("eventcode");
        eventIconCodePass = getIntent().getExtras().getInt("eventiconcode");

        Log.i("INFO", "time:"+gpsTimePass+"lat:"+latitudePass+"lon:"+longitudePass+"evecode:"+eventCodePass);

        // The float extras are widened to double here, while the share link and the coordinates
        // dialog below print the original float values.
        LatLng lastPos = new LatLng(latitudePass,longitudePass);
        ATLANTISITBIKE = lastPos;

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_event);
        // The map arrives later through onMapReady; until then mMapEve is null, which is why the
        // layers listener checks it first.
        mapFragment.getMapAsync(this);
        btnShareEvent = (ImageButton) findViewById(R.id.ibtnShareEvent);
        btnShareEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building or launching the share chooser is caught and
                // dropped without feedback.
                try {
                    // Float values are concatenated directly, so a position of 40.5, -3.25 yields
                    // lat=40.5&lon=-3.25 in the link.
                    String message = getString(R.string.sharelocationevent) + "\nhttp://www.fleetmaps.example/Maps/car.aspx?lat=" + latitudePass + "&lon=" + longitudePass + "&type=2";
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Enviar a:"));
                } catch (Exception e) {
                }
            }
        });

        btnLayers = (ImageView) findViewById(R.id.btnLayers);
        btnLayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMapEve == null) return;
                // The first tap after start switches to hybrid, since streetView begins true.
                if(streetView){
                    mMapEve.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    streetView = false;
                }else{
                    mMapEve.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    streetView = true;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_maps_event, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Each branch only starts another screen; the method returns true for all items, including
        // ids not matched here.
        switch (id){
            case R.id.action_map:
                Intent intentLogin = new Intent(this, MapsShowActivity.class);
                startActivity(intentLogin);
                break;

            case R.id.action_device:
                Intent intent_device = new Intent(this, DeviceTableActivity.class);
                startActivity(intent_device);
                break;

            case R.id.action_events:
                // Devices whose comType is 2 or 3 get HistoricalActivtiy and any other value gets
                // EventsTableActivity; both receive events=true.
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
                Intent intent_settings = new Intent(this, SettingsActivity.class);
                startActivity(intent_settings);
                break;

        }

        return true;
    }



    /**
     * Sets the normal map type and centres the camera at zoom 15 on the event position; the
     * my-location layer is enabled only when fine or coarse location permission is already
     * granted, since no permission is requested here.
     */
    private void setUpMapIfNeeded() {
        Log.i("INFO", "setUpMapIfNeeded");
        if (mMapEve != null) {
            mMapEve.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMapEve.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITBIKE, 15));
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMapEve.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * The marker's title and snippet are set, but the visible window is built by the adapter from
     * setUpMapAdapter, so onMapReady installs that adapter before calling this; showInfoWindow
     * opens the window immediately.
     */
    private void setUpMap(String evecode, String time) {
        Log.i("INFO", "setUpMap");
        Log.i("INFO", "LOG LAT:"+ATLANTISITBIKE);
        Marker marker = mMapEve.addMarker(new MarkerOptions()
                .position(ATLANTISITBIKE)
                .title(evecode)
                .snippet(Util.formatDateTime(time)));
        marker.showInfoWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("INFO", "onResume");
        Log.i("INFO","onResume");
    }

    @Override
    protected void onPause(){
        super.onPause();
        Log.i("INFO","onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("INFO","onDestroy");
    }

    /**
     * Returning null from getInfoWindow keeps the default window frame and lets getInfoContents
     * supply only the inner view; eveicon is used as a drawable resource id, so it must be one.
     */
    private void setUpMapAdapter(final String evecode, final String time, final int eveicon){
        Log.i("INFO", "setUpMapAdapter");
        mMapEve.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }

            @Override
            public View getInfoContents(Marker arg0) {
                View v = getLayoutInflater().inflate(R.layout.template_mapeve, null);

                TextView label = (TextView) v.findViewById(R.id.marker_labelEve);
                TextView label2 = (TextView) v.findViewById(R.id.marker_labelEve2);
                ImageView imgEvent = (ImageView) v.findViewById(R.id.marker_iconEve);

                label.setText(evecode);
                label2.setText(Util.formatDateTime(time));
                imgEvent.setImageResource(eveicon);

                return v;
            }
        });
    }

    /**
     * Tapping the open info window shows a dialog with the coordinates as "lat - lon", for example
     * "40.5 - -3.25"; OK just cancels it.
     */
    private void setUpMapListener(final float latitudePass, final float longitudePass){
        Log.i("INFO", "setUpMapListener");

        mMapEve.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Log.i("INFO", "click info!");
                AlertDialog.Builder builder = new AlertDialog.Builder(MapsEventActivity.this);
                builder.setTitle(R.string.coordinates);
                builder.setMessage(latitudePass + " - " + longitudePass);
                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    protected void onRestart() {
        Log.i("INFO","onRestart MapsEventActivity");
        super.onRestart();

        // onRestart runs before onStart increments the count, so 0 here means no other counted
        // activity was started, which is logged as a return from background.
        if( GlobalVars.getActivities() == 0) {
            Log.i("INFO","BACK FROM BACKGROUND");
        }
    }

    @Override
    protected void onStop() {
        Log.i("INFO","onStop MapsEventActivity");
        super.onStop();
        // Paired with the increment in onStart; MyGcmListenerService reads this count to pick
        // which screen a notification opens.
        GlobalVars.setActivities(GlobalVars.getActivities() - 1);
    }
    @Override
    protected void onStart() {
        Log.i("INFO","onStart MapsEventActivity");
        super.onStart();
        GlobalVars.setActivities(GlobalVars.getActivities() + 1);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The calls below run in a fixed order: the adapter first so the marker's window uses it,
        // then the camera, the marker, the click listener and the final map settings.
        mMapEve = googleMap;
        if(streetView){
            mMapEve.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }else{
            mMapEve.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }

        setUpMapAdapter(eventCodePass, gpsTimePass, eventIconCodePass);
        setUpMapIfNeeded();
        setUpMap(eventCodePass, gpsTimePass);
        setUpMapListener(latitudePass, longitudePass);
        this.setUpMap2();
    }

    /**
     * Ends with the normal map type whatever streetView holds, and turns on the my-location,
     * indoor and building layers only when a location permission is granted.
     */
    public void setUpMap2(){
        mMapEve.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMapEve.setMyLocationEnabled(true);
            mMapEve.setIndoorEnabled(true);
            mMapEve.setBuildingsEnabled(true);
        }
    }
}
