/*
 * Displays the privacy and legal notice as a local HTML page in a WebView. It picks a Catalan,
 * Spanish or English asset file from the device's default display language. onStart and onStop
 * raise and lower a shared activity counter in GlobalVars, and onRestart logs when that counter
 * reads zero.
 */
package com.lanravik.atlantiscar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;

import java.util.Locale;

public class PrivacityPoliticActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacity_politic);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Log.i("INFO", "onCreate:" + Locale.getDefault().getDisplayLanguage());

        WebView myWebView = (WebView) findViewById(R.id.webView_legal_notice);
        // A colour value of 0 is fully transparent, so the layout behind the WebView shows through
        // the page.
        myWebView.setBackgroundColor(0);
        myWebView.getSettings().setJavaScriptEnabled(true);

        // getDisplayLanguage() with no argument names the language in the default locale's own
        // language, so a Catalan device reports "català" and a Spanish one "español". matches()
        // must match the whole string, and any other language falls through to the English page.
        if (Locale.getDefault().getDisplayLanguage().matches("català"))
            myWebView.loadUrl("file:///android_asset/politic-ca.html");
        else if (java.util.Locale.getDefault().getDisplayLanguage().matches("español"))
            myWebView.loadUrl("file:///android_asset/politic-es.html");
        else
            myWebView.loadUrl("file:///android_asset/politic-en.html");

    }

    @Override
    protected void onRestart() {
        Log.i("INFO", "onRestart LegalNoticeActivity");
        super.onRestart();
        // Called after onStop, so this activity's own decrement has already happened and zero
        // means none of the counted activities are started.
        if (GlobalVars.getActivities() == 0) {
            Log.i("INFO", "BACK FROM BACKGROUND");
        }

    }

    @Override
    protected void onStop() {
        Log.i("INFO", "onStop LegalNoticeActivity");
        super.onStop();
        // Lowering the counter after super.onStop() pairs with the increment in onStart, so the
        // count returns to its earlier value once this screen leaves view.
        int activities = GlobalVars.getActivities();
        GlobalVars.setActivities(activities - 1);
    }

    @Override
    protected void onStart() {
        Log.i("INFO", "onStart LegalNoticeActivity");
        super.onStart();
        int activities = GlobalVars.getActivities();
        GlobalVars.setActivities(activities + 1);
    }
}
