/*
 * Shows the signed-in user's registered app devices in a list and opens a detail screen for the
 * tapped one. On create it reads the stored user and password, builds a request URL through
 * WebService and fetches it asynchronously. On success the parsed devices replace devUserList and
 * printListView binds them to the list; otherwise an error dialog appears. Taps index devUserList
 * by position, so the list and adapter must stay in the same order. The options menu opens other
 * screens, and onStart/onStop keep a shared activity count in GlobalVars.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.List;

public class ManageNotificationsActivity extends AppCompatActivity {

    ListView listView;
    String userPrf, passwordPrf;
    SharedPreferences sharedpreferences;
    /**
     * Status from the last GetUserAppDevices response; only 1 is treated as success.
     */
    int responseGetUserAppDevices = 0;
    WebService wS = new WebService();
    /**
     * Empty until the first successful response, then replaced as a whole rather than appended to.
     */
    List<UserAppDevices> devUserList = new ArrayList<UserAppDevices>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_notifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list_devices);

        // Recover params:
        sharedpreferences = getSharedPreferences("MyPreferencesCar", 0);
        // Missing keys give empty strings, which are still sent to the service.
        userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");

        // Get user app devices:
        String data[] = {userPrf, passwordPrf};
        String operation = "GetUserAppDevices";
        // The request is asynchronous, so the click listener below is registered before any data
        // arrives and the list has no adapter until onSuccess runs.
        invokeWS(operation, data);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Log.i("INFO", "onListItemClic");
                Log.i("INFO", ""+position+devUserList.get(position).deviceDesc+devUserList.get(position).userAppDeviceId+devUserList.get(position).pushReception);

                // The clicked position indexes devUserList directly, which works because
                // printListView fills the adapter arrays in the same order as the list.
                Intent intentAppDeviceDetail = new Intent(ManageNotificationsActivity.this, AppDeviceDetailActivity.class);
                intentAppDeviceDetail.putExtra("deviceDesc", devUserList.get(position).deviceDesc);
                intentAppDeviceDetail.putExtra("platformId", devUserList.get(position).platformId);
                intentAppDeviceDetail.putExtra("pushReception", devUserList.get(position).pushReception);
                intentAppDeviceDetail.putExtra("userAppDeviceId", devUserList.get(position).userAppDeviceId);

                startActivity(intentAppDeviceDetail);
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_notifications, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_map:
                Intent intentLogin = new Intent(ManageNotificationsActivity.this, MapsShowActivity.class);
                startActivity(intentLogin);
                return true;
            case R.id.action_device:
                Intent intent_device = new Intent(ManageNotificationsActivity.this, DeviceTableActivity.class);
                startActivity(intent_device);
                return true;
            case R.id.action_events:
                // Devices whose comType is 2 or 3 get the historical screen instead of the events
                // table; both receive the same "events" extra.
                if (GlobalVars.getdev().getcomType()!=2 && GlobalVars.getdev().getcomType()!=3) {
                    Intent intent_events = new Intent(ManageNotificationsActivity.this, EventsTableActivity.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                } else {
                    Intent intent_events = new Intent(ManageNotificationsActivity.this, HistoricalActivtiy.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                }
                return true;
            case R.id.action_settings:
                Intent intent_settings = new Intent(ManageNotificationsActivity.this, SettingsActivity.class);
                startActivity(intent_settings);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * data holds the user in data[0] and the password in data[1]; data[0] is read for logging, so
     * at least one element is required.
     */
    public void invokeWS(String operation, String... data){

        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS"+data[0]);

        // 1.- Construim la URL de conexio:
        if(operation.matches("GetUserAppDevices"))
        {
            Log.i("INFO", "SI ES GetUserAppDevices");
            urlClientGet = wS.createGetUserAppDevicesURL(data[0], data[1], operation);
        }

        // 2.- Client:
        AsyncHttpClient client = new AsyncHttpClient();
        // AsyncHttpClient delivers these callbacks on the thread that created the handler, here
        // the UI thread, so the list and dialog can be updated directly.
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("INFO", "onSuccess");

                // Recoger el valor de retorno del servicio web
                responseGetUserAppDevices = wS.getResponseGetUserAppDevices(responseString);
                // On any value other than 1, getErrorMessage maps the status to a string resource
                // id, which becomes the dialog message.
                if (responseGetUserAppDevices == 1) {
                    devUserList = wS.getUserAppDevices(responseString);
                    Log.i("INFO", "devUserList size:" + devUserList.size());
                    printListView();

                } else {
                    Log.i("INFO", "login incorrecte");
                    Log.i("INFO", "responseLogin:" + responseGetUserAppDevices);
                    int message = wS.getErrorMessage(responseGetUserAppDevices);

                    // Creem un ventada de PopUp
                    AlertDialog.Builder builder = new AlertDialog.Builder(ManageNotificationsActivity.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    Dialog dialog = builder.create();
                    // The response can arrive after the user has left the screen, and showing a
                    // dialog on a finishing activity would fail, so it is skipped then.
                    if (!ManageNotificationsActivity.this.isFinishing()) dialog.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:"+statusCode+" s:"+responseString);
            }
        });
    }

    public void printListView(){
        // Three parallel arrays of equal length: with two devices, index 0 of values, ids and
        // push_reception all describe the first device, index 1 the second.
        String[] values = new String[devUserList.size()];
        int[] ids = new int[devUserList.size()];
        boolean[] push_reception = new boolean[devUserList.size()];
        Log.i("INFO", "printListView");
        for( int j=0;j<devUserList.size();j++){
            values[j] = devUserList.get(j).deviceDesc;
            ids[j] = devUserList.get(j).userAppDeviceId;
            push_reception[j] = devUserList.get(j).pushReception;
        }
        // A new adapter is built on every successful response and replaces the previous one.
        final MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(this, values, ids, push_reception);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onRestart() {
        Log.i("INFO", "onRestart ManageNotificationsActivity");
        super.onRestart();

        // onRestart runs before onStart, so this activity has not yet re-added itself; a count of
        // zero means every activity that updates the counter had been stopped.
        if(GlobalVars.getActivities()==0){
            Log.i("INFO", "BACK FROM BACKGROUND");
        }

    }

    @Override
    protected void onStop() {
        Log.i("INFO", "onStop ManageNotificationsActivity");
        super.onStop();
        // Decrement pairs with the increment in onStart, so the count reflects how many of these
        // activities are currently started.
        GlobalVars.setActivities(GlobalVars.getActivities()-1);

    }

    @Override
    protected void onStart() {
        Log.i("INFO", "onStart ManageNotificationsActivity");
        super.onStart();
        GlobalVars.setActivities(GlobalVars.getActivities()+1);

    }
}
