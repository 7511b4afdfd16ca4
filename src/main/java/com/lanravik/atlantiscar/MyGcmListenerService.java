/*
 * Turns each incoming push message into a system notification whose sound depends on per-user
 * preferences. onMessageReceived reads the message text and event id, looks up a "name|uri"
 * preference under keys prefixed by the stored user name, and sets the uri field. sendNotification
 * then builds the notification with that sound and with a tap target chosen from the GlobalVars
 * activity count, which activities such as MapsEventActivity keep in onStart and onStop. Any
 * exception during the lookup falls back to the default notification sound.
 */
package com.lanravik.atlantiscar;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.StringTokenizer;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    private SharedPreferences sharedpreferences;
    private String uri, userPrf, passwordPrf;
    /**
     * sname holds the first token of the chosen preference value; uri holds the sound URI text
     * that sendNotification parses, and every path that reaches that call assigns it first.
     */
    String sname;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Preferences are re-read on every message, so changes the user saves take effect for the
        // next notification.
        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);

        String message = data.getString("message");
        String event = data.getString("eventId");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        try{
            // Preference keys are the saved user name plus a suffix, so a user "u1" has keys like
            // "u1allEv" and "u1aEvAll".
            userPrf = sharedpreferences.getString("user", "");
            String aEvAll = sharedpreferences.getString(userPrf + "aEvAll", "def");
            String name;
            // allEv defaults to true, so a user who never saved this setting gets the single
            // shared sound from aEvAll.
            Boolean allE = sharedpreferences.getBoolean(userPrf + "allEv", true);

            if(allE){
                // Values have the form "name|uri". The default "def" has one token and selects the
                // default notification sound, while "Chime|X" gives sname "Chime" and uri "X".
                StringTokenizer st = new StringTokenizer(aEvAll,"|");
                sname = st.nextToken();
                if(sname.equals("def")){
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    RingtoneManager.getRingtone(this, notification);
                    uri = notification.toString();
                } else{
                    // For a custom entry the second token is the sound URI; an entry without its
                    // "|uri" part throws here and falls through to the catch.
                    uri = st.nextToken();
                }
            }else{
                // Each listed event id maps to its own key, aEv1 to aEv18; for example "10012"
                // reads u1aEv3. A null eventId throws here and lands in the catch.
                switch(event) {
                    case "10001":
                        // When this key is unset the value is "def", which has no second token, so
                        // the second nextToken throws and the catch supplies the default sound;
                        // the other cases behave the same way.
                        name = sharedpreferences.getString(userPrf + "aEv1", "def");
                        StringTokenizer sturi = new StringTokenizer(name,"|");
                        sname = sturi.nextToken();
                        uri = sturi.nextToken();
                        break;
                    case "10010":
                        name = sharedpreferences.getString(userPrf + "aEv2", "def");
                        StringTokenizer sturi2 = new StringTokenizer(name,"|");
                        sname = sturi2.nextToken();
                        uri = sturi2.nextToken();
                        break;
                    case "10012":
                        name = sharedpreferences.getString(userPrf + "aEv3", "def");
                        StringTokenizer sturi3 = new StringTokenizer(name,"|");
                        sname = sturi3.nextToken();
                        uri = sturi3.nextToken();
                        break;
                    case "10007":
                        name = sharedpreferences.getString(userPrf + "aEv4", "def");
                        StringTokenizer sturi4 = new StringTokenizer(name,"|");
                        sname = sturi4.nextToken();
                        uri = sturi4.nextToken();
                        break;
                    case "30076":
                        name = sharedpreferences.getString(userPrf + "aEv5", "def");
                        StringTokenizer sturi5 = new StringTokenizer(name,"|");
                        sname = sturi5.nextToken();
                        uri = sturi5.nextToken();
                        break;
                    case "10009":
                        name = sharedpreferences.getString(userPrf + "aEv6", "def");
                        StringTokenizer sturi6 = new StringTokenizer(name,"|");
                        sname = sturi6.nextToken();
                        uri = sturi6.nextToken();
                        break;
                    case "10026":
                        name = sharedpreferences.getString(userPrf + "aEv7", "def");
                        StringTokenizer sturi7 = new StringTokenizer(name,"|");
                        sname = sturi7.nextToken();
                        uri = sturi7.nextToken();
                        break;
                    case "10095":
                        name = sharedpreferences.getString(userPrf + "aEv8", "def");
                        StringTokenizer sturi8 = new StringTokenizer(name,"|");
                        sname = sturi8.nextToken();
                        uri = sturi8.nextToken();
                        break;
                    case "10148":
                        name = sharedpreferences.getString(userPrf + "aEv9", "def");
                        StringTokenizer sturi9 = new StringTokenizer(name,"|");
                        sname = sturi9.nextToken();
                        uri = sturi9.nextToken();
                        break;
                    case "50001":
                        name = sharedpreferences.getString(userPrf + "aEv10", "def");
                        StringTokenizer sturi10 = new StringTokenizer(name,"|");
                        sname = sturi10.nextToken();
                        uri = sturi10.nextToken();
                        break;
                    case "50002":
                        name = sharedpreferences.getString(userPrf + "aEv11", "def");
                        StringTokenizer sturi11 = new StringTokenizer(name,"|");
                        sname = sturi11.nextToken();
                        uri = sturi11.nextToken();
                        break;
                    case "10093":
                        name = sharedpreferences.getString(userPrf + "aEv12", "def");
                        StringTokenizer sturi12 = new StringTokenizer(name,"|");
                        sname = sturi12.nextToken();
                        uri = sturi12.nextToken();
                        break;
                    case "10069":
                        name = sharedpreferences.getString(userPrf + "aEv13", "def");
                        StringTokenizer sturi13 = new StringTokenizer(name,"|");
                        sname = sturi13.nextToken();
                        uri = sturi13.nextToken();
                        break;
                    case "30052":
                        name = sharedpreferences.getString(userPrf + "aEv14", "def");
                        StringTokenizer sturi14 = new StringTokenizer(name,"|");
                        sname = sturi14.nextToken();
                        uri = sturi14.nextToken();
                        break;
                    case "30084":
                        name = sharedpreferences.getString(userPrf + "aEv15", "def");
                        StringTokenizer sturi15 = new StringTokenizer(name,"|");
                        sname = sturi15.nextToken();
                        uri = sturi15.nextToken();
                        break;
                    case "30083":
                        name = sharedpreferences.getString(userPrf + "aEv16", "def");
                        StringTokenizer sturi16 = new StringTokenizer(name,"|");
                        sname = sturi16.nextToken();
                        uri = sturi16.nextToken();
                        break;
                    case "10149":
                        name = sharedpreferences.getString(userPrf + "aEv17", "def");
                        StringTokenizer sturi17 = new StringTokenizer(name,"|");
                        sname = sturi17.nextToken();
                        uri = sturi17.nextToken();
                        break;
                    case "30026":
                        name = sharedpreferences.getString(userPrf + "aEv18", "def");
                        StringTokenizer sturi18 = new StringTokenizer(name,"|");
                        sname = sturi18.nextToken();
                        uri = sturi18.nextToken();
                        break;
                    // Event ids not listed above use the default notification sound and leave
                    // sname unchanged.
                    default:
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        RingtoneManager.getRingtone(this, notification);
                        uri = notification.toString();
                        break;
                }
            }
        } catch (Exception e){
            // Fallback for any failure above: it re-reads aEvAll to set sname and always uses the
            // default notification sound, regardless of any URI stored there.
            String aEvAll = sharedpreferences.getString(userPrf + "aEvAll", "def");
            StringTokenizer st = new StringTokenizer(aEvAll,"|");
            sname = st.nextToken();
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            RingtoneManager.getRingtone(this, notification);
            uri = notification.toString();
        }


        // Runs after both the normal and the fallback path, so a notification is posted whether or
        // not a custom sound was found.
        sendNotification(message);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {
        Intent intent;
        // A count of 0 means no counted activity is currently started, so the tap opens
        // MainActivity; otherwise it opens HistoricalActivtiy with the events flag and the message
        // text.
        if( GlobalVars.getActivities() == 0) {
            intent = new Intent(getApplicationContext(), MainActivity.class);

        }else{
            intent = new Intent(getApplicationContext(), HistoricalActivtiy.class);
            intent.putExtra("events", true);
            intent.putExtra("notification", message);

        }
        // With CLEAR_TOP, if the target is already in the task, the activities above it are closed
        // so the tap returns to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared by every notification, so UPDATE_CURRENT replaces the extras of
        // any earlier pending intent with this message, and ONE_SHOT lets it be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Parses whichever URI the lookup chose: either a stored custom sound or the default
        // notification sound's URI text.
        Uri defaultSoundUri = Uri.parse(uri);
        // setAutoCancel removes the notification once it is tapped, and the big-text style shows
        // the full message when expanded.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notif_atlantis)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new message replace the previous notification rather than add
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
