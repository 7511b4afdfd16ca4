/*
 * Shows the legal notice from a bundled HTML asset chosen by the device language and offers menu
 * shortcuts to the map, device table, events and settings screens. onStart and onStop move the
 * shared activity counter in GlobalVars up and down. onRestart logs a return from the background
 * when that counter is zero.
 */
package com.lanravik.atlantiscar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import java.util.Locale;

public class LegalNoticeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_notice);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Log.i("INFO", "onCreate:" + Locale.getDefault().getDisplayLanguage());

        WebView myWebView = (WebView) findViewById(R.id.webView_legal_notice);
        // Color 0 has alpha 0, so the page is transparent over the layout background.
        myWebView.setBackgroundColor(0); // Show Background
        myWebView.getSettings().setJavaScriptEnabled(true);
        // Compares the language name as written in the current locale, so a Catalan device reports
        // "català" and a Spanish one "español". matches is an exact whole-string test here because
        // neither name has regex characters. Every other language gets the English page.
        if(Locale.getDefault().getDisplayLanguage().matches("català")){
            myWebView.loadUrl("file:///android_asset/legal-ca.html");
        }
        else if (Locale.getDefault().getDisplayLanguage().matches("español")){
            myWebView.loadUrl("file:///android_asset/legal-es.html");
        }else{
            myWebView.loadUrl("file:///android_asset/legal-en.html");
        }

    }

    // Menú options
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_legal_notice, menu);
        return true;
    }

    // Menú options
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent_settings;
        switch ( id)
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_map:
                Intent intentLogin = new Intent(this, MapsShowActivity.class);
                startActivity(intentLogin);
                break;
            case R.id.action_device:
                Intent intent_device = new Intent(this, DeviceTableActivity.class);
                startActivity(intent_device);
              break;

            case R.id.action_events:
                // Devices with getcomType 2 or 3 go to HistoricalActivtiy and all others to
                // EventsTableActivity, both with events set to true. This reads
                // GlobalVars.getdev(), so a device must have been stored with setdev before this
                // item is chosen.
                if (GlobalVars.getdev().getcomType() != 2 && (GlobalVars.getdev().getcomType() != 3)) {
                    Intent intent_events = new Intent(this, EventsTableActivity.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                } else {
                    Intent intent_events = new Intent(this, HistoricalActivtiy.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                }
               break;

            case R.id.action_settings:
                intent_settings = new Intent(this, SettingsActivity.class);
                startActivity(intent_settings);
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    /**
     * onRestart
     * Verify background activity
     */

    protected void onRestart() {
        Log.i("INFO", "onRestart LegalNoticeActivity");
        super.onRestart();
        // onRestart runs before onStart, so the counter still shows the value left by onStop
        // calls. At zero, no counted screen is started, and this is logged as a return from the
        // background.
        if(GlobalVars.getActivities() == 0){
            Log.i("INFO", "BACK FROM BACKGROUND");
        }
    }

    /**
     * onStop
     * Decrease number of open activities
     */

    protected void onStop() {
        Log.i("INFO", "onStop LegalNoticeActivity");
        super.onStop();
        // Balanced by onStart below; together they keep the count of started screens that take
        // part in this tracking.
        GlobalVars.setActivities( GlobalVars.getActivities() - 1);
    }

    /**
     * onStart
     * increase number of open activities
     */

    protected void onStart() {
        Log.i("INFO", "onStart LegalNoticeActivity");
        super.onStart();
        GlobalVars.setActivities( GlobalVars.getActivities() + 1);
    }
}
