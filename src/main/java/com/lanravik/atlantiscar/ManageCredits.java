/*
 * Shows how many credits the current device has and offers a link to buy more. When online,
 * onCreate sends a GetCredits request built from the stored user, password, current device IMEI
 * and app type. A successful reply fills TotalCreditos and the purchase URL, and imprimeixDades
 * then draws a colored circle and the number. The buy button opens that URL in a browser only
 * after a successful reply, and the Compra flag it sets makes onResume fetch the credits again
 * when the user returns.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class ManageCredits extends AppCompatActivity {

    private SharedPreferences sharedpreferences;
    private String userPrf;
    private String passwordPrf;
    String imei;
    private ImageView mImageView;
    private TextView txtC;
    private TextView txtCreditos;
    private WebService wS = new WebService();
    /**
     * Status code parsed from the last reply: 1 means success, 322 is ignored without an alert,
     * and other values map to an error message.
     */
    private int responseWS=0;
    int TotalCreditos=0;
    private ImageView mImageView2;
    private TextView txtURL;
    private Button btninfoCredits;
    private Button buttonMoreCredits;
    /**
     * Set by imprimeixDades after a successful reply, so the buy button does nothing until URL
     * holds the address from the service.
     */
    private boolean Act=false;
    private String URL;
    String appType= "2";
    /**
     * Set when the browser is opened for a purchase; onResume uses it to refresh the credit count
     * on return.
     */
    public boolean Compra=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_credits);

        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        userPrf=sharedpreferences.getString("user", "");
        passwordPrf=sharedpreferences.getString("password", "");
        imei=sharedpreferences.getString("currentDevice_imei", "");

        mImageView = (ImageView) findViewById(R.id.iv);
        txtC = (TextView) findViewById(R.id.txtCredits);

        // With no active connection no request is made, the views keep their layout defaults, and
        // the buy button stays inactive because Act remains false.
        if (isOnline())
        {
            String data[]={userPrf,passwordPrf,imei,appType};
            String action="GetCredits";
            invokeWS(action,data);
        }
        buttonMoreCredits = (Button) findViewById(R.id.buttonMoreCredits);
        buttonMoreCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Act) {
                    Compra=true;
                    Uri uri = Uri.parse(URL);
                    Intent browse = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(browse);
                }
            }
        });

    }

    /**
     * Builds the URL through WebService for the GetCredits action, with the varargs in the order
     * user, password, IMEI, app type, and sends it asynchronously; the handler callbacks update
     * the fields and the UI once the reply arrives.
     */
    public void invokeWS(String function, String ... datos){
        Log.i("INFO", "dins invokeWS" + datos[0]);
        String url = null;
        if(function.matches("GetCredits"))
        {
            url = wS.createListAvisosMovilURL(datos[0], datos[1], datos[2], datos[3], function);
            Log.i("INFO", "request:"+function);
        }

        // Make RESTful webservice call using AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url,new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.i("INFO", "onSuccess");
                // The same response string is parsed several times: first for the status, then, on
                // success, for the credit total and for the URL.
                responseWS=wS.getResponseListDevices(response);
                if(responseWS==1){
                    TotalCreditos=wS.getCreditosAv(response);
                    URL=wS.getURLAvisos(response);
                    imprimeixDades();
                }
                else if (responseWS!=322){
                    Log.i("INFO", "GetAvisosmovil incorrecte");
                    Log.i("INFO", "responseWS:"+responseWS);
                    int message_error=wS.getErrorMessage(responseWS);
                    showAlert(R.string.Error,message_error);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + statusCode + " s:" + errorResponse);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_vehicle_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_map:
                Intent intentLogin = new Intent(this, MapsShowActivity.class);
                this.startActivity(intentLogin);
                return true;
            case R.id.action_device:
                Intent intent_device = new Intent(this, DeviceTableActivity.class);
                this.startActivity(intent_device);
                return true;
            case R.id.action_events:
                // comType 2 or 3 opens HistoricalActivtiy for events; other types open
                // EventsTableActivity, both with events set to true.
                if ((GlobalVars.getdev().getcomType()==2)||(GlobalVars.getdev().getcomType()==3)) {
                    Intent intent_events = new Intent(this, HistoricalActivtiy.class);
                    intent_events.putExtra("events", true);
                    this.startActivity(intent_events);
                }
                else
                {
                    Intent intent_events = new Intent(this, EventsTableActivity.class);
                    intent_events.putExtra("events", true);
                    this.startActivity(intent_events);
                }
                return true;

            case R.id.action_settings:
                Intent intent_settings = new Intent(this, SettingsActivity.class);
                this.startActivity(intent_settings);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when an active network exists and reports itself connected; a null NetworkInfo
     * means there is no network.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public void showAlert(int title, int msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        AlertDialog alert1 = builder.create();
        alert1.show();
    }

    /**
     * Same as the other overload, but takes the message as text rather than a string resource.
     */
    public void showAlert(int title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        AlertDialog alert1 = builder.create();
        alert1.show();
    }

    /**
     * Draws on a 500x300 bitmap. The radius is min(500, 300/2) - 0 = 150 and the center is (250,
     * 150), so the stroked circle touches the top and bottom edges.
     */
    public void imprimeixDades(){
        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // More than 10 credits is green, exactly 0 is red, and anything else (1 to 10, or a
        // negative value) is orange; the text below uses the same thresholds.
        if (TotalCreditos>10)
            paint.setColor(Color.parseColor("#008000"));
        else if (TotalCreditos==0)
            paint.setColor(Color.RED);
        else
            paint.setColor(Color.parseColor("#FF8C00"));

        int outlineWidth = 0;
        int radius = (Math.min(canvas.getWidth(),canvas.getHeight()/2) - outlineWidth);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
                radius, paint);


        mImageView.setImageBitmap(bitmap);
        // Enables the buy button only now that onSuccess has set URL.
        Act=true;
        if (TotalCreditos>10)
            txtC.setTextColor(Color.parseColor("#008000"));
        else if (TotalCreditos==0)
            txtC.setTextColor(Color.RED);
        else
            txtC.setTextColor(Color.parseColor("#FF8C00"));
        // Concatenating with an empty string turns the int into text; setText(int) would treat the
        // number as a resource id.
        txtC.setText(""+TotalCreditos);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("INFO", "onResume");

        try {
            // onResume also runs right after onCreate, but Compra is false then, so the first
            // fetch happens only once; only resumes after the buy button has been used trigger a
            // new fetch.
            if ((Compra) && (isOnline())) {
                String data[] = {userPrf, passwordPrf, imei, appType};
                String action = "GetCredits";
                invokeWS(action, data);
            }
        }
        catch (Exception e)
        {

        }

    }
}
