/*
 * Sends tracker configuration commands to a vehicle device and records each accepted change on the
 * phone and on a server. Missatge picks a transport code from the CommMethod argument according to
 * the setting type. Enviament then texts the command by SMS, forwards it through a web-service
 * PUT, or skips the device. After a successful send, or directly for transport 15, ActualitzaWebS
 * writes the values to SharedPreferences under IMEI-prefixed keys, and CreaJson packs them into a
 * JSON body that invokeSetDev PUTs to the server. HTTP replies arrive asynchronously and update
 * the shared static fields responseEnvia, responseChange and SecZone, and every alert is shown on
 * the Context passed in.
 */
package com.lanravik.atlantiscar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Missatgeria {
    /**
     * Shared SMS sender for the SMS transport; its send result decides whether the change is saved
     * and pushed to the server.
     */
    public static SMSsender sms = new SMSsender();
    /**
     * Builds the request URLs and parses the server replies for both HTTP calls in this class.
     */
    public static WebService wS= new WebService();
    /**
     * Code parsed from the latest GPRS web-service reply: 1 means accepted, and any other value is
     * turned into an error message through wS.getErrorMessage. It starts at 0 and changes only
     * when a reply arrives.
     */
    public static int responseEnvia=0;
    /**
     * Code parsed from the latest settings PUT reply, where 1 means the server stored the
     * settings; it starts at 1 and is overwritten only inside the callback.
     */
    public static int responseChange=1;
    /**
     * Assigned on every Missatge call from the preferences passed in; savePreferences writes
     * through it, so any save, including those made from HTTP callbacks, requires Missatge to have
     * run first.
     */
    public static SharedPreferences.Editor editor ;
    public static SharedPreferences sharedpreferences;
    /**
     * Set by ActualitzaWebS case 16 and cleared when the invokeSetDev request completes. While it is
     * true, the OK alert is deferred until the server accepts the settings.
     */
    public static boolean SecZone=false;

     /**
      * Maps the setting type TipusConfig to a transport code, read from the matching CommMethod
      * field or set to the fixed 15 for inhibit, and hands everything to Enviament. TipusConfig
      * and Json use separate numberings: the Relay1 label is 5 here but 4 in ActualitzaWebS and
      * CreaJson, and the caller must supply both. Types with no case, such as 9 or 10, send
      * nothing and return 0.
      */
     public static int Missatge(CommMethod com,String msg, int TipusConfig, String telefon, Context con, String user, String pass, String imei, String issOn, String text, Boolean isOn,int Json, SharedPreferences shared){
        int enviat = 0;
        // Refreshed on each call, so later saves go to the preferences object of the most recent
        // caller.
        editor = shared.edit();
        switch (TipusConfig)
        {
            case 1: // Activar el uso del giroscopio (  UnauthorizedSettingsByGPS ) 
            case 2: // Activar el uso del GPSantena ( GpsAntennaCut )
            case 3: // Roaming 
            case 4: // Activar el uso del ACCELEROMETRO ( MOVE )
            case 8: // Modifica el Perfil  del accelerometro ( accelerometerProf ) 
            case 12: // Detectar accidentes y S.O.S ( notifyAlerts )
            case 13: // Tiempo de tracking ( TrackingTime )
            case 16: // Setup Secutity Zone ( SecurityZone )
            case 18: // Activa l'alerta per km ( AlertaPorKm ) 
            case 19: // Activa l'alerta per temps parat ( Parked ) 
            case 20: // Activa el S.O.S remot ( SOSRemot ) 
            case 21: // Activa l'alerta de indormació del engine ( UnauthorizedSettings ) 
            case 22: // Activa l'alerta per infringiment de seguretat ( intrusionSensor)
                enviat= Enviament(com.otherConfigs,msg,telefon,con,user,pass, imei, issOn, text,isOn,Json);
                break;
            case 5: // Activa/Desactiva el Digital Output 1 ( Relay1 )
            case 6: // Activa/Desactiva el Digital Output 2 ( Relay2 )
            case 7: // Activa/Desactiva el Digital Output 3 ( Relay3 )
            case 11: // Activa l'ecout de vehicle ( Listen  )
                enviat= Enviament(com.digitalOutputs,msg,telefon,con,user,pass, imei, issOn, text,isOn,Json);
                break;
            case 14: // Demanem informació de l'ubicació del vehicle ( askForPosition )
            	enviat= Enviament(com.positionRequest,msg,telefon,con,user,pass, imei, issOn, text,isOn,Json);
                break;

            case 17: // Activar/Desactivar l'alerta per batería baixa
            	enviat= Enviament(com.emergencyTrack,msg,telefon,con,user,pass, imei, issOn, text,isOn,Json);
                break;

            case 15: // Activar la inhibició ( Inhibit  )
            	enviat= Enviament(15,msg,telefon,con,user,pass, imei, issOn, text,isOn,Json);
                break;
        }
        return enviat;
    }

    /**
     * Returns 1 when an SMS went out and 2 when the SIM is not ready. For transport 2 it returns
     * the web-service code. It returns 0 in every other case: a missing SMS permission, an
     * "UNSUPPORTED" command, a failed send, transport 15, or an unknown transport.
     */
    public static int Enviament(int otherConfigs, String msg,String telefon,Context con, String user, String pass, String imei, String issOn, String text, Boolean isOn, int Json){

        int enviat = 0;
        TelephonyManager tm = ( TelephonyManager ) con.getSystemService(Context.TELEPHONY_SERVICE);
        boolean SimCard = false;
        // Only SIM_STATE_READY allows SMS; every other state, including states not listed, falls
        // through to default and counts as no SIM.
        int simState = tm.getSimState();
        switch ( simState ) {
            case TelephonyManager.SIM_STATE_READY:
                SimCard = true;
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
            case TelephonyManager.SIM_STATE_UNKNOWN:
            default:
                SimCard = false;

        }

        switch (otherConfigs)
        {
            case 1: //  ConfigSMS

                // Si la SIM esta bloqueada no enviamos mensaje
                if(!msg.equals("UNSUPPORTED")) {
                	
                	// Reached only when msg is not the literal "UNSUPPORTED"; that value sends
                	// nothing and shows error100 instead. A SIM that is not ready yields 2, so the
                	// caller can tell it apart from a failed send, which yields 0.
                	if(SimCard) {

                		if (ContextCompat.checkSelfPermission(con,Manifest.permission.SEND_SMS)
                                != PackageManager.PERMISSION_GRANTED) {

                                       // The permission request needs an Activity, so con must be
                                       // one here or the cast throws. The answer arrives later in
                                       // the Activity's permission callback with request code 111.
                                       // This call stops and returns 0, so the command has to be
                                       // sent again once permission is granted.
                                       ActivityCompat.requestPermissions((Activity) con,
                                               new String[]{Manifest.permission.SEND_SMS},
                                               111);
                                       break;
                                }
                               
                                // The user feedback from processSMSresponse is shown before the
                                // result is recorded.
                                Boolean res= sms.send(telefon, msg);
                                processSMSresponse(res,con,Json);
                                                    
                                // enviat becomes 1 only when send reports success.
                                // processSMSresponse alerts on failure, and on success only
                                // for Json 14.
                                if (res){
                                  enviat = 1;
                                  // Settings are stored and pushed to the server only after the
                                  // device SMS went out, so a failed send leaves the saved
                                  // preferences unchanged.
                                  ActualitzaWebS(user, pass, imei, msg,  con,  issOn, text,isOn,Json);
                                }
                		
                	}
                	
                	else
                		enviat = 2;
                }
                else
                showAlert(R.string.Error, R.string.error100, con);
                break;
            case 2: // ConfigGPRSWS
                String operation="SendGPRSmsg";
                // The HTTP call is asynchronous, so enviat receives whatever responseEnvia held
                // when invokeWSChange returned, not this request's outcome; saving and alerts
                // happen later in its callback.
                enviat = invokeWSChange(operation,user,pass,imei,msg,con,issOn,text,isOn,Json);
                break;
            case 15: // ConfigNONE 
            	// No device message is sent: the change is only saved and pushed to the server,
            	// and enviat stays 0.
            	ActualitzaWebS(user, pass, imei, msg,  con,  issOn, text,isOn,Json);
                break;

            default:

                break;

        }
        return enviat;

    }

    /**
     * Json 14 is the position request, whose success message is the location-sent notice. Most
     * other settings get their confirmation from ActualitzaWebS instead.
     */
    public static void processSMSresponse(Boolean resp, Context con, int Json){

        if (resp){
            if (Json==14){
                showAlert(R.string.information,R.string.locationMsgSentOk,con);
            }

        }
        else{
            showAlert(R.string.Error,R.string.smsSentError,con);
        }
    }

    /**
     * Builds a modal dialog that back presses and outside taps cannot dismiss; only the OK button
     * closes it. The message is a string resource id.
     */
    public static void showAlert (int titol, int missatge, final Context con)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder ( con );
        builder.setTitle( titol );
        builder.setMessage( missatge );
        builder.setCancelable( false );
        builder.setPositiveButton( R.string.OK, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

                dialog.cancel();
            }
        } );
        Dialog alert = builder.create();
        alert.show();

    }


    /**
     * Same non-cancelable dialog as the overload above, except that the message is given as ready
     * text instead of a resource id.
     */
    public static void showAlert (int titol, String missatge, final Context con)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder ( con );
        builder.setTitle( titol );
        builder.setMessage( missatge );
        builder.setCancelable( false );
        builder.setPositiveButton( R.string.OK, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

                dialog.cancel();
            }
        } );
        Dialog alert = builder.create();
        alert.show();

    }

     /**
      * Relays msg to the device through the server: it builds the GPRS URL, issues a PUT and
      * returns at once, while the reply is handled in the callback. Only the operation
      * "SendGPRSmsg" builds a URL; matches acts as an exact comparison here because the pattern
      * has no regex symbols, and any other operation leaves urlClientPost null.
      */
     public static int invokeWSChange(final String operation, final String user, final String pass, final String imei, final String msg, final Context con, final String issOn, final String text, final Boolean isOn, final int Json) {
        String urlClientPost = null;

        if (operation.matches("SendGPRSmsg")) {
            urlClientPost= wS.createSendGPRSURL(user,pass,imei,msg,operation);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // The PUT has no body; msg reaches the server only through createSendGPRSURL.
        client.put(urlClientPost, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // getResponseChangeMsisdn turns the reply body into a code; 1 means the server
                // accepted the message for the device.
                responseEnvia = wS.getResponseChangeMsisdn(s);

                if(responseEnvia==1)
                {
                    // Json 9 is accepted silently, and Json 14 only shows the location-sent alert.
                    // Every other Json saves the settings and pushes them to the server through
                    // ActualitzaWebS.
                    if (Json!=9) {
                        if (Json==14){
                            showAlert(R.string.information,R.string.locationMsgSentOk,con);
                        }
                        else {
                            ActualitzaWebS(user, pass, imei, msg,  con,  issOn, text,isOn,Json);
                        }

                    }
                }
                else
                {
                    // For a code other than 1, getErrorMessage supplies a string resource id for
                    // the error alert, and nothing is saved.
                    int message = wS.getErrorMessage(responseEnvia);
                    showAlert(R.string.Error,message,con);
                }
            }
            

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                // On a network or HTTP failure the command is not recorded locally.
                showAlert(R.string.Error,R.string.NoconexionGP,con);
            }



        });
        return responseEnvia;
    }

    /**
     * Records a setting the device accepted: for the given Json number it writes the values to
     * preferences, calls CreaJson to push them to the server, then shows the OK alert. Several
     * cases read "|"-separated tokens from text with StringTokenizer, which skips empty tokens and
     * throws NoSuchElementException when text has fewer tokens than the case reads. A Json with no
     * case, such as 7, 9 or 14, does nothing beyond opening the database.
     */
    public static void ActualitzaWebS( String user, String pass, String imei, String msg, Context con, String issOn, String text, Boolean isOn, int Json) {

        UsersSQLiteHelper usdbh = new UsersSQLiteHelper ( con, "DBUsers", null, 1 );

        // Opening the database writable and closing it at once makes SQLiteOpenHelper create or
        // upgrade DBUsers if needed; nothing is read or written here.
        usdbh.getWritableDatabase ();
        usdbh.close();

        switch (Json)
        {


            case 0: // UnauthorizedSettings por GPS
                savePreferences(imei + "_settings_unauthMove",isOn);
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;

            case 1: // UnauthorizedSettings por Velocidad
                // Expects two tokens: "120|30" saves 120 under _settings_vel_kmh and 30 under
                // _settings_vel_time, and the whole text is also sent as Parameters.
                StringTokenizer st = new StringTokenizer (text, "|");
                savePreferences(imei + "_settings_velocity",isOn);
                savePreferences(imei + "_settings_vel_kmh", st.nextToken().toString());
                savePreferences(imei + "_settings_vel_time",st.nextToken().toString());
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;

            case 2: // GpsAntennaCut
                savePreferences(imei + "_settings_gpsAntennaCut",isOn);
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;

            case 3: // Roaming
                savePreferences(imei + "_settings_Roaming",isOn);
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;

            case 4: // Relay1
                // The label key has no IMEI prefix, so it holds the label of whichever device was
                // changed last, while the on/off flag is stored per IMEI; relays 2, 3 and 4 follow
                // the same pattern.
                savePreferences("currentDevice_DOutLabel1", text);
                savePreferences(imei + "_settings_dOut1",isOn);
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;

            case 5: // Relay2
                savePreferences( "currentDevice_DOutLabel2", text);
                savePreferences(imei + "_settings_dOut2",isOn);
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;

            case 6: // Relay3
                savePreferences( "currentDevice_DOutLabel3", text);
                savePreferences(imei + "_settings_dOut3",isOn);
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;


            case 8: // Change accelerometerProf
                // A profile change is neither saved nor sent to the server; only this notice is
                // shown.
                showAlert(R.string.app_name, R.string.changeVProf, con);
                break;

            case 10: // Relay4
                savePreferences( "currentDevice_DOutLabel4", text);
                savePreferences(imei + "_settings_dOut4",isOn);
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;

            case 11: // Ecoute
                savePreferences(imei + "_settings_listen_vehicle",isOn);
                savePreferences(imei + "_settings_listen_vehicle_telephone",text);
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;


            case 12: // NotifyAlerts
                // Expects exactly eleven tokens, all saved as strings. The first eight alternate a
                // flag and its value, and the last three are flags. CreaJson re-reads the same
                // string and groups the tokens into seven server entries.
                StringTokenizer st2 = new StringTokenizer (text, "|");
                savePreferences(imei + "_settings_sos", st2.nextToken().toString());
                savePreferences( "currentDevice_DInLabelSOS", st2.nextToken().toString());
                savePreferences(imei + "_settings_crash", st2.nextToken().toString());
                savePreferences( "currentDevice_DInLabelCrash", st2.nextToken().toString());
                savePreferences(imei + "_settings_alarm", st2.nextToken().toString());
                savePreferences( "currentDevice_DInLabel", st2.nextToken().toString());
                savePreferences(imei + "_settings_vehicleBatLow", st2.nextToken().toString());
                savePreferences(imei + "_settings_v", st2.nextToken().toString());
                savePreferences(imei + "_settings_batSabotage", st2.nextToken().toString());
                savePreferences(imei + "_settings_lowInternalBat", st2.nextToken().toString());
                savePreferences(imei + "_settings_batRecovery", st2.nextToken().toString());
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;


            case 13: // TrackTime
                savePreferences(imei + "_settings_tracking",isOn);
                savePreferences(imei + "_settings_tracking_temps",text);
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;

            case 15: // Inhibit
                savePreferences(imei + "_settings_inhibicio",isOn);
                // Expects two tokens: the first goes to _inhibicio_sortida and the second to
                // _inhibicio_duracio, so "2|60" saves 2 and 60.
                StringTokenizer st3 = new StringTokenizer (text, "|");
                savePreferences(imei + "_settings_inhibicio_sortida",st3.nextToken().toString());
                savePreferences(imei + "_settings_inhibicio_duracio",st3.nextToken().toString());
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;

            case 16: // SecurityZone
                savePreferences(imei + "_settings_securityZone",isOn);
                StringTokenizer st4 = new StringTokenizer (text, "|");
                // The first token is the mode and must be an integer, or parseInt throws
                // NumberFormatException. Mode 0 stores only the mode. Any other mode also needs
                // lon, lat and radius tokens, for example "1|10.5|20.25|300".
                int modo = Integer.parseInt(st4.nextToken().toString());
                savePreferences(imei + "_settings_securityZone_modo",String.valueOf(modo));
                if (modo!=0) {
                    savePreferences(imei + "_settings_securityZone_lon", st4.nextToken().toString());
                    savePreferences(imei + "_settings_securityZone_lat", st4.nextToken().toString());
                    savePreferences(imei + "_settings_securityZone_rad", st4.nextToken().toString());
                    // SecZone must be set before CreaJson runs, because the invokeSetDev callback
                    // reads it to decide whether it, rather than this method, shows the OK alert
                    // and then opens DeviceTableActivity.
                    SecZone=true;
                    if (issOn.equals("true")){ //antes de ecuvar el SMS, la mando a off, ahora la pongo a true, entonces no he entrado a poner a false y no deberia avisar
                        SecZone=false;
                    }



                }
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                // While SecZone is false (mode 0, or issOn is "true"), the confirmation is shown
                // right away, without waiting for the server.
                if (!SecZone) {
                    showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                }
                break;

            case 17: // Alerta per parada
                savePreferences(imei + "_settings_alerta_p",isOn);
                savePreferences(imei + "_settings_alerta_p_temps",text);
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;

            case 18: // Alerta per kil.
                savePreferences(imei + "_settings_alerta_k",isOn);
                savePreferences(imei + "_settings_alerta_k_kil",text);
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;

            case 19: // Alerta a x temps (moviment)
                savePreferences(imei + "_settings_alerta_at",isOn);
                savePreferences(imei + "_settings_alerta_a_time",text);
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;

            case 20: // Remote SOS
                savePreferences(imei + "_settings_remotesos",isOn);
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;

            case 21: //UnauthorizedSettings por Engine Start
                savePreferences(imei + "_settings_unauthStart",isOn);
                savePreferences(imei + "_settings_unauthStart_time",text);
                CreaJson(Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;

                case 22: //intrusionSensor
                // An empty text saves only the on/off flag; otherwise text must hold two tokens,
                // sensor then acce. Both branches send the raw text to CreaJson.
                if (text.equals("")) {
                    savePreferences(imei + "_settings_intrusionSensor", isOn);

                }
                else{  // SOLO ENVIAMOS LOS DATOS NECESARIOS
                    StringTokenizer st5 = new StringTokenizer (text, "|");
                    savePreferences(imei + "_settings_intrusionSensor", isOn);
                    savePreferences(imei + "_settings_intrusionSensor_sensor", st5.nextToken().toString());
                    savePreferences(imei + "_settings_intrusionSensor_acce", st5.nextToken().toString());

                }
                CreaJson( Json, isOn, text, con,  user, pass,  imei);
                showAlert(R.string.deviceTab, R.string.smsSentOk, con);
                break;


        }
    }


    /**
     * Builds the request {"user","password","imei","dSettings":[...]}, in which each dSettings
     * entry has TipoConfiguracion (the server's code for the setting), Activo and Parameters, then
     * passes it to invokeSetDev. Most cases add one entry from activo and the raw params string;
     * case 12 ignores activo and builds seven entries from params. A cas with no case still sends
     * an empty dSettings array, and a JSONException stops before any request is made.
     */
    public static void CreaJson(int cas, boolean activo, String params, Context con, String userPrf, String passwordPrf, String imei){

        try {
            JSONObject Change = new JSONObject();
            // The credentials travel in the body of every settings change, taken from the user and
            // pass given to ActualitzaWebS.
            Change.put("user", userPrf);
            Change.put("password",passwordPrf);
            Change.put("imei",imei);
            JSONArray DevSettings = new JSONArray();
            JSONObject Dev = new JSONObject();
            switch (cas){
                case 0: // 0 UnauthorizedSettingsByGPS
                    Dev.put("TipoConfiguracion", 11);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;

                case 1: // 1 Velocidad Maxima Permitida
                    Dev.put("TipoConfiguracion", 4);
                    Dev.put("Activo",activo);
                    Dev.put( "Parameters", params);
                    DevSettings.put(Dev);
                    break;


                case 2: // 2 Activar el uso del GPSantena ( GpsAntennaCut )
                    Dev.put("TipoConfiguracion", 50);
                    Dev.put("Activo",activo);
                    Dev.put( "Parameters", params);
                    DevSettings.put(Dev);
                    break;

                case 3: // 3 Roaming
                    Dev.put("TipoConfiguracion", 51);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;

                case 4: //  Relay 1
                    Dev.put("TipoConfiguracion", 43);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;

                case 5: //  Relay 2
                    Dev.put("TipoConfiguracion", 44);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;


                case 6: //  Relay 3
                    Dev.put("TipoConfiguracion", 45);
                    Dev.put("Activo",activo);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;

                case 10: //  Relay 4
                    Dev.put("TipoConfiguracion", 46);
                    Dev.put("Activo",activo);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;


                case 11: // 11 Ecoute de vehicle
                    Dev.put("TipoConfiguracion", 52);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;



                    case 12: // 12 NotifyAlerts

                        // Reads the eleven NotifyAlerts tokens in order: entries 0 to 3 each take
                        // a flag and a parameter, and entries 4 to 6 take only a flag, so 4×2+3 =
                        // 11. For "true|a|false|b|true|c|true|12|false|true|false" the entries are
                        // 59(true,a), 60(false,b), 61(true,c), 3(true,12), 47(false), 49(true) and
                        // 48(false).
                        StringTokenizer st2 = new StringTokenizer (params, "|");
                        for (int j = 0; j < 7; j++) {
                            Dev = new JSONObject();
                            boolean aux;
                            switch (j) {
                                case 0:
                                    // retornaBool yields true only for the exact string "true".
                                    aux=retornaBool( st2.nextToken().toString());
                                    Dev.put("TipoConfiguracion", 59);
                                    Dev.put("Activo",aux);
                                    Dev.put( "Parameters", st2.nextToken().toString());
                                    DevSettings.put(Dev);
                                    break;

                                case 1:
                                    aux=retornaBool( st2.nextToken().toString());
                                    Dev.put("TipoConfiguracion", 60);
                                    Dev.put("Activo",aux);
                                    Dev.put( "Parameters", st2.nextToken().toString());
                                    DevSettings.put(Dev);
                                    break;

                                case 2:
                                    aux=retornaBool( st2.nextToken().toString());
                                    Dev.put("TipoConfiguracion", 61);
                                    Dev.put("Activo",aux);
                                    Dev.put( "Parameters", st2.nextToken().toString());
                                    DevSettings.put(Dev);
                                    break;

                                case 3:
                                    aux=retornaBool( st2.nextToken().toString());
                                    Dev.put("TipoConfiguracion", 3);
                                    Dev.put("Activo",aux);
                                    Dev.put( "Parameters", st2.nextToken().toString());
                                    DevSettings.put(Dev);
                                    break;

                                case 4:
                                    aux=retornaBool( st2.nextToken().toString());
                                    Dev.put("TipoConfiguracion", 47);
                                    Dev.put("Activo", aux);
                                    // org.json's put with a null value removes the key, so these
                                    // three entries carry no Parameters field at all.
                                    Dev.put("Parameters", null);
                                    DevSettings.put(Dev);
                                    break;

                                case 5:
                                    aux=retornaBool( st2.nextToken().toString());
                                    Dev.put("TipoConfiguracion", 49);
                                    Dev.put("Activo", aux);
                                    Dev.put("Parameters", null);
                                    DevSettings.put(Dev);
                                    break;

                                case 6:
                                    aux=retornaBool( st2.nextToken().toString());
                                    Dev.put("TipoConfiguracion", 48);
                                    Dev.put("Activo", aux);
                                    Dev.put("Parameters", null);
                                    DevSettings.put(Dev);
                                    break;

                            }
                        }

                    break;

                case 13: // 13 Temps de tracking
                    Dev.put("TipoConfiguracion", 58);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;


                case 15: // 15 Inhibit
                    Dev.put("TipoConfiguracion", 57);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;

                case 16: // 16 SecurityZone
                    Dev.put("TipoConfiguracion", 56);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;

                case 17: // 17 Alerta per parada
                    Dev.put("TipoConfiguracion", 62);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;

                case 18: // 18 alerta per kil
                    Dev.put("TipoConfiguracion", 63);
                    Dev.put("Activo", activo);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;

                case 19: // 19 Alerta a x temps (moviment)
                    Dev.put("TipoConfiguracion", 64);
                    Dev.put("Activo",activo);
                    Dev.put("Parameters",params);
                    DevSettings.put(Dev);
                    break;

                case 20: // Remote SOS
                    Dev.put("TipoConfiguracion", 66);
                    Dev.put("Activo",activo);
                    Dev.put("Parameters",params);
                    DevSettings.put(Dev);
                    break;

                case 21: //21 UnauthorizedSettings por Engine Start
                    Dev.put("TipoConfiguracion", 67);
                    Dev.put("Activo",activo);
                    Dev.put("Parameters",params);
                    DevSettings.put(Dev);
                    break;

                case 22: // 22 SecuritySensor
                    Dev.put("TipoConfiguracion", 68);
                    Dev.put("Activo",activo);
                    Dev.put("Parameters",params);
                    DevSettings.put(Dev);
                    break;



            }

            Change.put("dSettings", DevSettings);
            String operation="SetAppDevSettings";
            // The request goes out only after the whole body has been built; the result is
            // reported through alerts, not returned.
            invokeSetDev(operation,Change,con);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * PUTs the JSON body to the settings endpoint and reports the outcome. It also completes the
     * security-zone flow, and SecZone is false after every reply. The body is UTF-8 text sent as
     * application/json; if the entity cannot be built, se stays null.
     */
    public static void invokeSetDev(String operation,JSONObject jsonobj, final Context con){

        StringEntity se = null;
        try {
            se = new StringEntity(jsonobj.toString(),"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String urlClientPut = null;

        // Only "SetAppDevSettings" builds a URL; matches is an exact comparison here because the
        // pattern has no regex symbols.
        if (operation.matches("SetAppDevSettings")){
            Log.i("INFO","SI ES SetAppDevSettings");
            urlClientPut= wS.createChangeVehicleProfileURL( operation);

        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.put(con, urlClientPut, se, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO","onSuccess" );
                // The reply body is parsed with wS.getResponseLogin; 1 means the server stored the
                // settings.
                responseChange = wS.getResponseLogin(s);

                if(responseChange==1)
                {
                    // Deferred confirmation for a new security zone: pressing OK opens
                    // DeviceTableActivity instead of only closing the dialog. For other settings
                    // the alert already appeared in ActualitzaWebS, so only a log line follows.
                    if (SecZone) {
                        SecZone = false;

                        AlertDialog.Builder builder = new AlertDialog.Builder ( con );
                        builder.setTitle( R.string.deviceTab );
                        builder.setMessage( R.string.smsSentOk );
                        builder.setCancelable( false );
                        builder.setPositiveButton( R.string.OK, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                Intent intentNewZone = new Intent (con, DeviceTableActivity.class);
                                con.startActivity(intentNewZone);
                            }
                        } );
                        Dialog alert = builder.create();
                        alert.show();
                    }


                                Log.i("INFO", "onSuccessChanges");
                            }
                else
                {
                    Log.i("INFO","responseLogin:"+ responseChange);
                    // Cleared so that a rejected zone leaves no pending confirmation for a later
                    // request. Preferences were already saved by ActualitzaWebS, and a rejection
                    // here does not roll them back. Unlike showAlert, this dialog stays
                    // cancelable.
                    SecZone = false;

                    int message = wS.getErrorMessage( responseChange);
                    AlertDialog.Builder builder = new AlertDialog.Builder ( con );
                    builder.setTitle( R.string.Error );
                    builder.setMessage( message );
                    builder.setPositiveButton( R.string.OK, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {



                            dialog.cancel();
                        }
                    } );
                    Dialog alert = builder.create();
                    alert.show();
                    }



            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {


                    // On a connection failure SecZone is cleared as well, so the next settings
                    // reply does not show the zone confirmation.
                    SecZone = false;
                    showAlert(R.string.Error,R.string.Noconexion,con);


            }


        });


    }

    /**
     * Any value other than exactly "true", such as "TRUE" or "1", gives false; a null value throws
     * on the equals call.
     */
    public static Boolean retornaBool( String value)
    {
        Boolean bool = false;
        if( value.equals("true") ){
            bool = true;
        }
        return bool;
    }

    /**
     * Each call commits synchronously on its own, so a case that saves several keys writes the
     * preferences once per key; every value is also logged.
     */
    public static void savePreferences(String field, String value)
    {
        editor.putString( field, value );
        Log.i("INFO",field + ": "+value);
        editor.commit();
    }

    /**
     * Boolean overload of the same save; the value is unboxed for putBoolean, so null throws.
     */
    public static void savePreferences(String field, Boolean value)
    {
        editor.putBoolean( field, value );
        Log.i("INFO",field + ": "+value);
        editor.commit();
    }

    /**
     * Inverse of retornaBool: maps a Boolean to "true" or "false", and null throws on unboxing.
     */
    public static String tornaBool( Boolean value)
    {
        String bool = "false";
        if( value ){
            bool = "true";
        }
        return bool;
    }

}
