/*
 * Sends one text through the default SmsManager and returns true only when that call did not
 * throw.
 */
package com.lanravik.atlantiscar;

import android.telephony.SmsManager;

public class SMSsender{

    public boolean send(String phoneNum, String msg){
        boolean send = false;
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNum, null, msg, null, null);
            send = true;
        }catch (Exception e){

        }
       return  send;
    }
}
