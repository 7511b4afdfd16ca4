package com.lanravik.atlantiscar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.google.gson.JsonArray;

import org.junit.Before;

/** Device and vehicle jobs: the map's campaign pop-up kept out of the way, SMS helpers. */
public abstract class DeviceJobTest extends JobTest {
    static final String IMEI = "860000000000001";

    @Before
    public void noCampaign() {
        service.store.campaigns = new JsonArray();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    static void smsReady() {
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf((Application) app()).grantPermissions(Manifest.permission.SEND_SMS);
    }

    static String lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
    }

    static String lastSmsTo() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress();
    }
}
