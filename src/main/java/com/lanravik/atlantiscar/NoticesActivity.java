/*
 * Shows the notices for the current device. On create and on resume, if a network is up, it reads
 * the user, password and currentDevice_imei from the MyPreferencesCar preferences and sends an
 * async GetNotices GET through WebService. A reply code of 1 replaces listNotices. ControlNotices
 * then drops notices without a description resource and trims the list, and printListView turns
 * the rest into title, subtitle and icon arrays for NoticesArrayAdapter. Taps read listNotices at
 * the tapped position, so the list and the adapter arrays must stay in the same order. Other reply
 * codes show an error dialog, and transport failures are only logged.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

public class NoticesActivity extends AppCompatActivity {


    ListView liViNotices;
    /**
     * Replaced as a whole on each successful reply. Row positions in the list view index straight
     * into it.
     */
    List<Notice> listNotices=new ArrayList<Notice>();

    SharedPreferences sharedpreferences;                        //Per compartir preferencies

    String userPrf;                                             //Variable per guardar el user de las preferencies
    String passwordPrf;                                         //Variable per guardar el password de las preferencies
    String imeiPrf;
    /**
     * Status code parsed from the last reply: 1 means success, and any other value is mapped to an
     * error message.
     */
    int responseListNotices = 0;
    /**
     * Shared helper that builds the request URL, parses replies and maps notice types to
     * description strings and icons.
     */
    WebService wS = new WebService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notices);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE); //Per compartir preferencies

        liViNotices = (ListView) findViewById(R.id.list_notices);


        userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");
        imeiPrf = sharedpreferences.getString("currentDevice_imei", "");
        boolean orderDesc = false;
        // invokeWS only logs the fourth and fifth entries (30 and false). The URL is built from
        // the first three.
        String[] data = {userPrf, passwordPrf, imeiPrf, String.valueOf(30), String.valueOf(orderDesc)};
        // While offline no request is sent, and the list stays empty until a later resume finds a
        // network.
        if (isOnline()) {
            String operation = "GetNotices";
            invokeWS(operation, data);
        }



        liViNotices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("INFO","onListItemClic");
                // position matches the index in listNotices because printListView builds the
                // adapter arrays in list order. Types other than 1, 2 and 3 do nothing when
                // tapped.
                int noticeType = listNotices.get(position).getTypeNotice();

                if(noticeType==1){
                    Intent intent_credits = new Intent(NoticesActivity.this, ManageCredits.class);
                    startActivity(intent_credits);
                }
                else if(noticeType==2){
                    Intent intent_simplan = new Intent(NoticesActivity.this, ManageSimPlan.class);
                    // The raw value is passed on unchanged; printListView reads it as two parts
                    // separated by |.
                    String fechaExp = listNotices.get(position).getValueNotice();
                    intent_simplan.putExtra("fechaExp", fechaExp);
                    startActivity(intent_simplan);
                }
                else if(noticeType==3){
                    Intent intent_friends = new Intent(NoticesActivity.this,FriendsActivity.class);
                    startActivity(intent_friends);
                }


            }
        });





    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_notifications, menu);
        return true;
    }

    /**
     * Matched items are reported handled; any other item is passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_map:
                Intent intentLogin = new Intent(NoticesActivity.this, MapsShowActivity.class);
                startActivity(intentLogin);
                break;

            case R.id.action_device:
                Intent intent_device = new Intent(NoticesActivity.this, DeviceTableActivity.class);
                startActivity(intent_device);
                break;

            case R.id.action_events:
                // Devices whose comType is 2 or 3 open HistoricalActivtiy and any other value
                // opens EventsTableActivity. Both get the extra events=true.
                if((GlobalVars.getdev().getcomType() == 2) || (GlobalVars.getdev().getcomType() == 3)){
                    Intent intent_events = new Intent(NoticesActivity.this, HistoricalActivtiy.class);
                    intent_events.putExtra("events",true);
                    startActivity(intent_events);
                }
                else{
                    Intent intent_events = new Intent(NoticesActivity.this, EventsTableActivity.class);
                    intent_events.putExtra("events",true);
                    startActivity(intent_events);
                }
                break;

            case R.id.action_settings:
                Intent intent_settings= new Intent(NoticesActivity.this, SettingsActivity.class);
                startActivity(intent_settings);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    /**
     * Builds the URL for the operation and sends the request asynchronously. Results arrive later
     * on the handler callbacks, so listNotices is not yet updated when this method returns.
     */
    public void invokeWS(String operation, String... data){
        //Get URL necesaria para la llamada al webService
        String urlClientGet = null;
        Log.i("INFO","dins invokeWS" + data[0] + data[2]+ data[3]+ data[4]);
        // matches needs the whole string to fit the pattern, so only the exact text GetNotices
        // builds a URL.
        if(operation.matches("GetNotices")){
            Log.i("INFO","SI ES GetNotices");
            urlClientGet = wS.createListNumNoticesURL(data[0], data[1], data[2], operation);
            Log.i("INFO","GetNotices URL created");
        }



        //Operaciones para el AsyncHttpCliente
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO","onSuccess");
                //en caso de respuesta del Webservice correcta
                responseListNotices = wS.getResponseListNotices(s);

                // Only on code 1 is listNotices replaced, filtered and redrawn. Any other code
                // leaves the previous list in place.
                if (responseListNotices == 1) {
                    listNotices=wS.getListNotices(s);
                    ControlNotices();


                } else {
                    Log.i("INFO", "login incorrecte");
                    Log.i("INFO", "responseLogin:" + responseListNotices);
                    // getErrorMessage returns a string resource id for the code, which setMessage
                    // takes directly.
                    int message = wS.getErrorMessage(responseListNotices);
                    AlertDialog.Builder builder = new AlertDialog.Builder(NoticesActivity.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();


                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // On network or HTTP errors the previous list and screen stay as they were; only a
                // log entry is written.
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
            }
        });
    }



    public void ControlNotices(){
        // A null list after a successful code shows a dialog that cannot be cancelled with the
        // notNotice message and an OK button. The list view is not redrawn in that case.
        if(listNotices==null){
            AlertDialog.Builder builder = new AlertDialog.Builder(NoticesActivity.this);
            builder.setTitle(R.string.notificationTitle);
            builder.setMessage(R.string.notNotice);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        }

        else{
            // The loop walks from the last index down, so removing an item never shifts one that
            // has not been checked yet. For example, with size 3, x goes 2, 1, 0; if index 1 is
            // removed, index 0 is still checked next.
            int x= listNotices.size()-1;
            int stop = listNotices.size();
            for(int j=0; j<stop; j++){
                if (wS.getNoticeDescription(listNotices.get(x).getTypeNotice())== 0){
                    listNotices.remove(x);
                }
                x--;
            }

            // Keeps only the last 20 notices once there are more than 21. With 25 notices, val is
            // 5 and indices 5 to 24 remain. A list of exactly 21 is kept whole.
            if((listNotices.size()-1)>20){
                int val = listNotices.size()-20;
                listNotices=listNotices.subList(val,listNotices.size());
                // subList is a view backed by the old list. Copying it makes listNotices an
                // independent ArrayList again.
                listNotices= new ArrayList<Notice>(listNotices);
            }
            printListView();
        }

    }


    /**
     * Builds three parallel arrays, one slot per notice in list order, and hands them to a new
     * adapter. Types 1, 2 and 3 get custom titles and subtitles; other types use their description
     * resource and raw value.
     */
    public void printListView() {
        Log.i("INFO", "printListViewAvisos");
        String[] values = new String[listNotices.size()];
        String[] subValues = new String[listNotices.size()];
        int[] icon = new int[listNotices.size()];


        for (int j = 0; j < listNotices.size(); j++) {

            // 0 means no description resource. ControlNotices has already removed such notices, so
            // each slot is normally filled here.
            int noticeName = wS.getNoticeDescription(listNotices.get(j).getTypeNotice());
            if(noticeName != 0){


                if (listNotices.get(j).getTypeNotice()==1){
                    // The value must be an integer string, or parseInt throws. 0 selects the
                    // noCredits title and any other number selects fewCredits.
                    if(Integer.parseInt(listNotices.get(j).getValueNotice())==0){
                        values[j] = getString(R.string.noCredits) + ":";
                    }else{
                        values[j] = getString(R.string.fewCredits) + ":";
                    }
                    subValues[j] = getString(R.string.notice1) + ": " +listNotices.get(j).getValueNotice();
                    icon[j] = wS.getEventImage(listNotices.get(j).getTypeNotice());
                }else if(listNotices.get(j).getTypeNotice()==2){
                    // The value must have at least two |-separated tokens, or nextToken throws.
                    // Only the second token is used, parsed with the Date(String) constructor.
                    StringTokenizer st = new StringTokenizer(listNotices.get(j).getValueNotice(), "|");
                    String[] fechas = new String[2];
                    for (int i1 = 0; i1 < 2; i1++) {
                        fechas[i1] = st.nextToken();
                    }
                    Date fechaHoy = new Date();
                    // differenceInDays truncates toward zero, so an expiry less than a full day
                    // ahead also counts as expired. For example, 10 hours ahead is 36,000,000 ms,
                    // which converts to 0 days.
                    if(new Date(fechas[1]).before(fechaHoy) || differenceInDays(new Date(fechas[1]),fechaHoy) == 0){
                        values[j] =  getString(R.string.simExpired) + ":";
                    }else{
                        values[j] = getString(R.string.simnearExpired) + ":";
                    }
                    // Only the part of the second date before its first space is shown.
                    subValues[j] = getString(R.string.expirationDate)+ ": " + fechas[1].split(" ")[0];
                    icon[j] = wS.getEventImage(listNotices.get(j).getTypeNotice());
                }

                else if(listNotices.get(j).getTypeNotice()==3){
                        // A count above 1 selects the plural strings; 1, 0 or a negative count
                        // uses the singular ones. A value that is not an integer makes parseInt
                        // throw.
                        if(Integer.parseInt(listNotices.get(j).getValueNotice()) > 1){
                            values[j] = getString(R.string.tienes) + " " + listNotices.get(j).getValueNotice() + " " + getString(R.string.requestsFriends);
                            subValues[j] = getString(R.string.seeFriends);
                        }else{
                            values[j] = getString(R.string.tienes) + " " + listNotices.get(j).getValueNotice() + " " + getString(R.string.requestsFriendOne);
                            subValues[j] = getString(R.string.seeFriendsOne);
                        }
                        icon[j] = wS.getEventImage(listNotices.get(j).getTypeNotice());

                }else{
                    // Every other type uses its description resource as the title and the raw
                    // value as the subtitle.
                    values[j] = getString(noticeName);
                    subValues[j] = listNotices.get(j).getValueNotice();
                    icon[j] = wS.getEventImage(listNotices.get(j).getTypeNotice());
                }
            }

        }

        NoticesArrayAdapter adapter = new NoticesArrayAdapter(this, values, subValues, icon);
        liViNotices.setAdapter(adapter);
    }

    /**
     * Returns date minus today in whole days, truncated toward zero; the result is negative once
     * date has passed.
     */
    private long differenceInDays(Date date, Date today) {
        long diff = date.getTime() - today.getTime();
        long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        return days;
    }


    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("INFO","onResume");

        if (isOnline()) {
            userPrf = sharedpreferences.getString("user", "");
            passwordPrf = sharedpreferences.getString("password", "");
            imeiPrf = sharedpreferences.getString("currentDevice_imei", "");
            boolean orderDesc = false;
            String[] data = {userPrf, passwordPrf, imeiPrf, String.valueOf(30), String.valueOf(orderDesc)};
            String operation = "GetNotices";
            invokeWS(operation, data);
        }


    }
}
