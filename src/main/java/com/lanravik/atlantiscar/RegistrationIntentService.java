/*
 * Fetches a GCM registration token for the sender ID kept in resources and stores it under
 * "deviceToken" in the "MyPreferencesCar" preferences, writing only when the key is absent or
 * holds a different value. Whether the fetch succeeds or throws, a local "registrationComplete"
 * broadcast follows, so listeners in the app learn that the attempt has ended.
 */
package com.lanravik.atlantiscar;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    SharedPreferences sharedpreferences;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("INFO","onHandleIntent");
        try {
            Log.i("INFO","onHandleIntent try");
            // Locks on the TAG string constant, so concurrent runs in this process fetch and store
            // the token one at a time.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                // getToken blocks on the network, which is acceptable because onHandleIntent runs
                // on the service's worker thread; if it throws, nothing below is saved and control
                // jumps to the catch.
                String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                Log.i(TAG, "GCM Registration Token: " + token);

                sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);

                // Both branches end by writing the current token, so afterwards the stored value
                // always equals the one just fetched.
                if (sharedpreferences.contains("deviceToken")) {
                    //existe, cal comprovar que no hagi canviat
                    String deviceTokenPrf = sharedpreferences.getString("deviceToken","");

                    if(!(deviceTokenPrf.equals(token))){
                        //canvi, el guardem
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("deviceToken", token);
                        // commit writes synchronously on this worker thread, so the value is on
                        // disk before the broadcast below is sent.
                        editor.commit();
                    }
                }else{
                    //no existeix, la guardem
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("deviceToken", token);
                    editor.commit();
                }
            }
        } catch (Exception e) {
            Log.i("INFO","onHandleIntent catch");
            Log.d(TAG, "Failed to complete token refresh", e);
        }
        // Sent outside the try, so it also fires after a failure; the intent carries no extras
        // that tell success from failure.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        Log.i("INFO","onHandleIntent FI");
    }
}
