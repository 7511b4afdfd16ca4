/*
 * Shows a short legal notice in a WebView, chosen by the device's display language. On acceptance
 * it stores a version value in the "MyPreferencesCar" preferences and then opens MapsShowActivity.
 * Its onStart/onStop pair adjusts the app-wide activity counter in GlobalVars, and onRestart reads
 * that counter to log a return from the background.
 */
package com.lanravik.atlantiscar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Locale;

public class LegalNoticeLoginActivity extends AppCompatActivity {
    Button btnLegalNoticeLogin;
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_notice_login);

        Log.i("INFO", "onCreate:"+Locale.getDefault().getDisplayLanguage());
        WebView myWebView = (WebView) findViewById(R.id.webView_legal_notice_login);
        // Alpha 0 makes the WebView background fully transparent, so the layout behind it shows
        // through the notice page.
        myWebView.setBackgroundColor(0x00000000);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // getDisplayLanguage names the language in that language itself, so a Catalan locale
        // yields "català". matches requires the whole string to match, and any other language
        // falls back to the English page.
        if (Locale.getDefault().getDisplayLanguage().matches("català"))
            myWebView.loadUrl("file:///android_asset/legal-shor-ca.html");
        else if (Locale.getDefault().getDisplayLanguage().matches("español"))
            myWebView.loadUrl("file:///android_asset/legal-short-es.html");
        else
            myWebView.loadUrl("file:///android_asset/legal-short-en.html");
        btnLegalNoticeLogin = (Button) findViewById(R.id.btnAcceptLegalNoticeLogin);
        btnLegalNoticeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GlobalVars global = (GlobalVars) getApplicationContext();
                global.getVersionLast();

                sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Any exception while parsing or committing is discarded, so the user still
                // reaches the map below.
                try {
                    String versionNewS = "2.6.1";
                    float versionNewF=Float.parseFloat(versionNewS);
                    editor.putFloat("versionNew", versionNewF);
                    editor.commit();

                }catch(Exception e){

                }
                Intent intentLogin = new Intent(LegalNoticeLoginActivity.this, MapsShowActivity.class);
                LegalNoticeLoginActivity.this.startActivity(intentLogin);
            }
        });
    }

    @Override
    protected void onRestart() {
        Log.i("INFO", "onRestart MAIN");
        super.onRestart();
        // onRestart runs before onStart, so the counter has not been incremented yet; zero here
        // means every counted activity had been stopped.
        if (GlobalVars.getActivities()==0)
        Log.i("INFO", "BACK FROM BACKGROUND");
    }

    @Override
    protected void onStop()   {
        Log.i("INFO", "onStop MAIN");
        super.onStop();
        GlobalVars.setActivities(GlobalVars.getActivities()-1);


    }

    @Override
    protected void onStart() {
        Log.i("INFO", "onStart MAIN");
        super.onStart();
        GlobalVars.setActivities(GlobalVars.getActivities()+1);
    }


}
