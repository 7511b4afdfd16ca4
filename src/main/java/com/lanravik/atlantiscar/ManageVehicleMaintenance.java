/*
 * Lists vehicle maintenance tasks and opens screens to add or change them. onCreate reads the
 * saved credentials and device IMEI, then OmpleLlistes builds one MantenimientosKm and one
 * MantenimientosTiempo entry in memory. imprimeixDades then hands their display strings to the
 * list adapter, so OmpleLlistes must run first. Tapping the add button opens NewMaintenance and
 * tapping any row opens ChangeMaintenance; neither intent carries the chosen item.
 */
package com.lanravik.atlantiscar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ManageVehicleMaintenance  extends AppCompatActivity {

    private String userPrf, passwordPrf;
    private SharedPreferences sharedpreferences;

    /**
     * Display strings for both maintenance kinds, with the MantenimientosKm entries first.
     */
    List<String> listMantenimientos;
    List<MantenimientosKm> listMk;
    List<MantenimientosTiempo> listMt;

    public MantenimientosKm mK;
    public MantenimientosTiempo mT;

    ListView liViEvents;
    private Button buttonAdd;

    String appType= "2";
    String imei;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_maintenances);

        listMk = new ArrayList<MantenimientosKm>();
        listMt = new ArrayList<MantenimientosTiempo>();

        buttonAdd = (Button) findViewById(R.id.buttonAdd);
        liViEvents = (ListView) findViewById(R.id.list_events);

        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentLogin = new Intent(ManageVehicleMaintenance.this, NewMaintenance.class);
                startActivity(intentLogin);
            }
        });
        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);

        //recuperem el valor del user i password salvats
        userPrf = (sharedpreferences.getString("user", ""));
        passwordPrf = (sharedpreferences.getString("password", ""));
        // Saved IMEI of the current device; an empty string when the key is absent.
        imei = (sharedpreferences.getString("currentDevice_imei", ""));

        OmpleLlistes();
        imprimeixDades();

        liViEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("INFO", "onListItemClic");
                Intent intentLogin = new Intent(ManageVehicleMaintenance.this, ChangeMaintenance.class);
                // Every row opens the same screen, since neither the position nor the id is put in
                // the intent.
                startActivity(intentLogin);
            }
        });



    }



    public void OmpleLlistes(){

        //list of km
        mK = new MantenimientosKm(0,"Cambio de neum\u00e1ticos ",1,"","","","");
        listMk.add(mK);

        //list of time
        mT = new MantenimientosTiempo(1,"Filtros de aceite  ",2,"","","");
        listMt.add(mT);

        // Capacity is the sum of both lists. Each entry becomes its name, a slash and its id, so
        // the two entries end in /0 and /1.
        listMantenimientos = new ArrayList<String>(listMk.size()+ listMt.size());

        for(int i=0; i< listMk.size(); i++) {
            listMantenimientos.add(listMk.get(i).getNomMantenimiento()+"/"+ listMk.get(i).getidMantenimiento());
        }
        for(int i=0; i< listMt.size(); i++) {
            listMantenimientos.add(listMt.get(i).getNomMantenimiento()+"/"+ listMt.get(i).getidMantenimiento());
        }

    }

    public void imprimeixDades(){
        // Shows listMantenimientos, so it needs OmpleLlistes to have run first or the list is
        // null.
        MatenimientoAdapterK mLeadsAdapter = new MatenimientoAdapterK(this, listMantenimientos);
        liViEvents.setAdapter(mLeadsAdapter);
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

        switch (id) {
            case R.id.action_map:
                Intent intentLogin = new Intent(ManageVehicleMaintenance.this, MapsShowActivity.class);
                startActivity(intentLogin);
                break;
            case R.id.action_device:
                Intent intent_device = new Intent(ManageVehicleMaintenance.this, DeviceTableActivity.class);
                startActivity(intent_device);
                break;
            case R.id.action_events:
                // Devices with comType 2 or 3 go to the historical screen and others to the events
                // table, both with events=true.
                if(GlobalVars.getdev().getcomType() == 2 || GlobalVars.getdev().getcomType() == 3) {
                    Intent intent_events = new Intent(ManageVehicleMaintenance.this, HistoricalActivtiy.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                } else {
                    Intent intent_events = new Intent(ManageVehicleMaintenance.this, EventsTableActivity.class);
                    intent_events.putExtra("events",true);
                    startActivity(intent_events);
                }
                break;
            case R.id.action_settings:
                Intent intent_settings = new Intent(ManageVehicleMaintenance.this, SettingsActivity.class);
                startActivity(intent_settings);
                break;
        }

        // Returns true for every item, handled or not.
        return true;
    }
}
