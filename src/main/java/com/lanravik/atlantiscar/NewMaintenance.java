/*
 * Lets the user pick a maintenance entry from radio buttons. onCreate first fills two in-memory
 * lists, one of MantenimientosKm entries and one of MantenimientosTiempo entries. It then builds
 * one vertical RadioGroup from those lists and adds it to the rgMantenimiento container.
 * OmpleLlistes must run before OmpleLlistat1, because the latter only reads the lists and shows
 * nothing when they are empty. The options menu opens the map, device, events or settings screens.
 */
package com.lanravik.atlantiscar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class NewMaintenance extends AppCompatActivity {

    /**
     * mK and mT keep only the last entry created by OmpleLlistes; the lists keep every entry
     * added.
     */
    public MantenimientosKm mK;
    public MantenimientosTiempo mT;
    List<MantenimientosKm> listMk = new ArrayList();
    List<MantenimientosTiempo> listMt = new ArrayList();

    public Button btnNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_maintenance);

        OmpleLlistes();

        OmpleLlistat1();

        btnNext = (Button) findViewById(R.id.btnNext);

    }


    /**
     * Each call appends another RadioGroup to the container instead of replacing the earlier one.
     */
    public void OmpleLlistat1() {

        // Runs once, so row is always 0 and each button id equals its position within the group.
        for (int row = 0; row < 1; row++) {
            //Creem el contenidors dels elements
            RadioGroup ll = new RadioGroup(this);
            ll.setOrientation(RadioGroup.VERTICAL);

            for (int i = 0; i < listMk.size(); i++) {
                RadioButton rdbtn = new RadioButton(this);
                // Km entries get ids 0 to listMk.size()-1. Time entries continue from there, so
                // with one of each the ids are 0 and 1 and never overlap.
                rdbtn.setId(row * 2 + i);
                // setPadding works in pixels, so the on-screen spacing changes with display
                // density.
                rdbtn.setPadding(100, 100, 100, 100);
                rdbtn.setText(listMk.get(i).getNomMantenimiento());
                ll.addView(rdbtn);
            }

            // Time entries go into the same group after the km ones, so only one button among all
            // entries can be checked at once.
            for (int i = 0; i < listMt.size(); i++) {
                RadioButton rdbtn = new RadioButton(this);
                rdbtn.setId(row * 2 + listMk.size() + i);
                rdbtn.setPadding(100, 100, 100, 100);
                rdbtn.setText(listMt.get(i).getNomMantenimiento());
                ll.addView(rdbtn);
            }

            ((ViewGroup) findViewById(R.id.rgMantenimiento)).addView(ll);

        }

    }
    public void OmpleLlistes(){

        mK = new MantenimientosKm(0, "Cambio de neumáticos ", 1,"","","","");
        listMk.add(mK);

        mT = new MantenimientosTiempo(1, "Filtros de aceite  ", 2,"","","");
        listMt.add(mT);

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
                Intent intentLogin = new Intent(NewMaintenance.this, MapsShowActivity.class);
                startActivity(intentLogin);
                break;

            case R.id.action_device:
                Intent intent_device = new Intent(NewMaintenance.this, DeviceTableActivity.class);
                startActivity(intent_device);
                break;

            case R.id.action_events:
                // Devices whose comType is 2 or 3 open HistoricalActivtiy and any other value
                // opens EventsTableActivity. Both get the extra events=true.
                if((GlobalVars.getdev().getcomType() == 2) || (GlobalVars.getdev().getcomType() == 3)){
                    Intent intent_events = new Intent(NewMaintenance.this, HistoricalActivtiy.class);
                    intent_events.putExtra("events",true);
                    startActivity(intent_events);
                }
                else{
                    Intent intent_events = new Intent(NewMaintenance.this, EventsTableActivity.class);
                    intent_events.putExtra("events",true);
                    startActivity(intent_events);
                }
                break;

            case R.id.action_settings:
                Intent intent_settings= new Intent(NewMaintenance.this, SettingsActivity.class);
                startActivity(intent_settings);
                break;
            // Items not matched above go to the superclass, whose return value reports whether it
            // handled them.
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
