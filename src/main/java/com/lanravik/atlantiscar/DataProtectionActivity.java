/*
 * Shows a short data-protection text in a WebView, chosen from bundled HTML assets by the device's
 * display language, with a button that opens PrivacityPoliticActivity for the full text. onStart
 * and onStop raise and lower a shared count of started activities kept in GlobalVars, and
 * onRestart reads that count to log a return from background.
 */
package com.lanravik.atlantiscar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Locale;

public class DataProtectionActivity extends AppCompatActivity {
    private Button btnreadmore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_protection);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Log.i("INFO", "onCreate:" + Locale.getDefault().getDisplayLanguage());
        btnreadmore = (Button) this.findViewById(R.id.btnreadmore);
        WebView myWebView = (WebView) findViewById(R.id.webView_legal_notice);
        // A fully transparent color, so the layout's own background shows behind the page.
        myWebView.setBackgroundColor(0x00000000);
        myWebView.getSettings().setJavaScriptEnabled(true);
        btnreadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentNewUser = new Intent(DataProtectionActivity.this, PrivacityPoliticActivity.class);
                DataProtectionActivity.this.startActivity(intentNewUser);
            }
        });

        // getDisplayLanguage names the language in the default locale's own language, so a Catalan
        // locale gives "català" and a Spanish one "español"; matches needs the whole string to
        // match, and any other language falls back to the English page.
        if (Locale.getDefault().getDisplayLanguage().matches("català")) {
            myWebView.loadUrl("file:///android_asset/politic-short-ca.html");
        } else if (Locale.getDefault().getDisplayLanguage().matches("español")) {
            myWebView.loadUrl("file:///android_asset/politic-short-es.html");
        } else {
            myWebView.loadUrl("file:///android_asset/politic-short-en.html");
        }
    }

    @Override
    protected void onRestart() {
        Log.i("INFO", "onRestart LegalNoticeActivity");
        super.onRestart();
        // onRestart runs before this activity's onStart adds itself to the count, so zero here
        // means no activity of the app was counted as started.
        if (GlobalVars.getActivities() == 0) {
            //The app has been restarted from background
            Log.i("INFO", "BACK FROM BACKGROUND");
        }
    }

    @Override
    protected void onStop() {
        Log.i("INFO", "onStop LegalNoticeActivity");
        super.onStop();
        // Pairs with the increment in onStart; both must stay balanced or the zero test in
        // onRestart stops holding.
        GlobalVars.setActivities(GlobalVars.getActivities() - 1);

    }

    @Override
    protected void onStart() {
        Log.i("INFO", "onStart LegalNoticeActivity");
        super.onStart();
        GlobalVars.setActivities(GlobalVars.getActivities() + 1);

    }
}
