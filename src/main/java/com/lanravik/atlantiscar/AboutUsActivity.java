/*
 * Shows the about screen with a fixed version label and offers action bar shortcuts to the map,
 * device list, events and settings screens. onStart and onStop add and subtract one from a shared
 * counter in GlobalVars. onRestart reads that counter to detect a return from the background, so
 * the count stays meaningful only while the other screens update it the same way.
 */
package com.lanravik.atlantiscar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.Locale;

public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView version = (TextView)findViewById(R.id.txtVersion);
        // The label is a literal, so it must be updated by hand when the version changes.
        version.setText("v 2.6.1");
        // getSupportActionBar returns null when the theme has no action bar, so this activity
        // needs a theme that provides one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Log.i("INFO","onCreate:"+Locale.getDefault().getDisplayLanguage());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_about_us, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean returnvalue=true;
        int id = item.getItemId();
        switch (id){
            case R.id.action_map:
                Intent intentLogin = new Intent(AboutUsActivity.this, MapsShowActivity.class);
                startActivity(intentLogin);
                break;
            case R.id.action_device:
                Intent intent_device = new Intent(AboutUsActivity.this, DeviceTableActivity.class);
                startActivity(intent_device);
                break;
            case R.id.action_events:
                // comType 2 or 3 opens the historical screen, and any other value opens the events
                // table; both get the extra "events" set to true. getdev() must not return null
                // here.
                if (GlobalVars.getdev().getcomType()==2 || GlobalVars.getdev().getcomType()==3) {
                    Intent intent_events = new Intent(AboutUsActivity.this, HistoricalActivtiy.class);
                    intent_events.putExtra("events",true);
                    startActivity(intent_events);
                }
                else{
                    Intent intent_events = new Intent(AboutUsActivity.this, EventsTableActivity.class);
                    intent_events.putExtra("events",true);
                    startActivity(intent_events);
                }
                break;
            case R.id.action_settings:
                Intent intent_settings = new Intent(AboutUsActivity.this, SettingsActivity.class);
                startActivity(intent_settings);
                break;
            default:
                // Items not handled above, such as the Up arrow enabled in onCreate, go to the
                // superclass, and its result is returned.
                returnvalue = super.onOptionsItemSelected(item);
        }
        return returnvalue;
    }
    protected void onRestart()
    {
        Log.i("INFO","onRestart AboutUsActivity");
        super.onRestart();
        // onRestart runs before onStart, so this activity's own increment has not happened yet. A
        // zero count here means every counted activity had stopped.
        if (GlobalVars.getActivities() == 0){
            // app from background
            Log.i("INFO","BACK FROM BACKGROUND");

        }
    }
    @Override
    protected void onStop() {
        Log.i("INFO","onStop AboutUsActivity");
        super.onStop();
        // Paired with the increment in onStart, so the counter tracks how many activities are
        // currently started.
        int state = GlobalVars.getActivities() - 1;
        GlobalVars.setActivities(state);

    }

    @Override
    protected void onStart() {
        Log.i("INFO","onStart AboutUsActivity");
        super.onStart();
        int state = GlobalVars.getActivities() + 1;
        GlobalVars.setActivities(state);
    }
}
