/*
 * Shows the device's data-SIM contract and lets the user renew it, move to another plan or change
 * SIM. The contract is fetched with an HTTP GET that WebService builds from the saved credentials,
 * the device IMEI and the device language. On a success code, showSimData parses the current and
 * alternative plans, fills the dates, the usage bar and the countdown, and builds the option list
 * whose positions setClickListener maps back to actions. Choosing an alternative plan sends a PUT
 * through invokeWSglobalSim and then fetches the contract again. The fields values, currentplan
 * and alternativeplans are shared between the display code and the click code, so the list must be
 * built before clicks are handled.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;

public class ManageSimPlan extends AppCompatActivity {
    Button btnSetSIM, btnRenovate;
    TextView txtFechaExp, txtFechaIni, txtIni, txtFi;
    String userPrf, passwordPrf, fechaIni, fechaExp;
    SharedPreferences sharedpreferences;
    String fechasPlan = "";
    List<String> listLinks = new ArrayList<>();
    ListView liViEvents;
    private TextView countDown;
    private Calendar calendar;
    private Calendar calendar2;
    Device dev;
    private long initialTime;
    private CountDownTimer countDownTimer;
    private Date presentDate;
    private Date eventDate;
    int  mes1, dia1, any1, mes2, dia2, any2;
    ProgressBar seekBar2, progressBar;
    WebService wS = new WebService();
    /**
     * Last status code parsed from a reply: 1 means success in both the GET and the PUT handlers,
     * and 351 has its own error in the GET path.
     */
    int responseConfig = 0;
    SimPlan currentplan;
    /**
     * Filled from the latest contract reply; list positions 1 to n map to index position-1 here.
     */
    ArrayList<SimPlan> alternativeplans = new ArrayList<SimPlan>();
    /**
     * Labels currently shown in the list: index 0 is renew, then one entry per alternative plan,
     * and the last is change SIM. With no dates it holds only change SIM.
     */
    String[] values;
    String urlrenove = "";
    /**
     * Set when the renewal URL is opened in the browser; onResume fetches the contract again only
     * while it is true.
     */
    public boolean Renovacion = false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_sim_plan);

        // Credentials come from the shared preferences file, are empty strings when nothing was
        // saved, and go into every request URL.
        sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        userPrf = (sharedpreferences.getString("user", ""));
        passwordPrf = (sharedpreferences.getString("password", ""));

        countDown = (TextView) findViewById(R.id.valuefechaExp);
        txtIni= (TextView) findViewById(R.id.txtIni);
        txtFi= (TextView) findViewById(R.id.txtFi);

        txtFechaIni = (TextView) findViewById(R.id.valuefechaIni);

        liViEvents = (ListView) findViewById(R.id.list_links);

        seekBar2 = (ProgressBar) findViewById(R.id.seekBar2);
        progressBar = (ProgressBar) findViewById(R.id.progressBarSIM);

        // The contract request is only sent with an active connection; offline the screen keeps
        // its layout defaults.
        if (isOnline()) {
            invokeWSsim("GetSIMContractDetails");
        }
    }

    @Override
    protected void onPause()
    {
        Log.i("INFO", "onPause MAIN");
        // Requests fresh contract details again when leaving the screen, provided a connection
        // exists.
        if(isOnline()) {
            invokeWSsim("GetSIMContractDetails");
        }
        super.onPause();
    }

    /**
     * Imprimeix el ListView amb els diferents links
     */

    public void printListView(){
        Log.i("INFO", "printListView");

        // A fixed set of three labels, not taken from any contract reply.
        String[] values = new String[] {"Paquete Compra 1", "Paquete Compra 2", getResources().getString( R.string.dontRenove) };
        LinksArrayAdapter adapter = new LinksArrayAdapter(this, values);
        liViEvents.setAdapter(adapter);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void setDates(){
        // fechasPlan is read as two '|'-separated parts, and only the text before the first space
        // of each is kept, e.g. "a b|c d" gives fechaIni "a" and fechaExp "c".
        if(fechasPlan != null) {
            StringTokenizer st = new StringTokenizer(fechasPlan, "|");
            String[] fechas = new String[2];
            for (int i = 0; i < 2; i++) {
                fechas[i] = st.nextToken();
            }

            fechaIni = fechas[0].split(" ")[0];
            fechaExp = fechas[1].split(" ")[0];
        }else {
            fechaIni = "08/11/2016";
            fechaExp = "08/11/2017";
        }
    }

    public void invokeWSsim(String operation) {
        try {
            Log.i("INFO", "dins invokeWS");
            String urlClientGet = null;

            // Only this operation name builds a URL; any other name leaves the URL null.
            if (operation.matches("GetSIMContractDetails")) {
                Log.i("INFO", "SI ES GetSIMContractDetails");
                urlClientGet = wS.createSIMContractsUrl((userPrf),
                        (passwordPrf),
                        (GlobalVars.getImeiDB()),
                        Locale.getDefault().getLanguage(),
                        operation);
            }
            // The request runs asynchronously and the handler callbacks update the views later, so
            // nothing after this call sees the result.
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(urlClientGet, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {

                    // called when response HTTP status is "200 OK"
                    Log.i("INFO", "onSuccess");
                    Log.i("response s:", s);

                    // The spinner is hidden whatever the reply code is.
                    progressBar.setVisibility(View.INVISIBLE);
                    responseConfig = wS.getResponseConfig(s);
                    // Code 1 fills the screen and only then attaches the list click handler, which
                    // relies on the values and plans that showSimData sets.
                    if (responseConfig == 1) {
                        showSimData(s);
                        Log.i("response", s);
                        setClickListener();
                    } else if(responseConfig == 351){
                        showAlertError(R.string.Error,R.string.error351);
                        seekBar2.setVisibility(View.INVISIBLE);
                        txtFechaIni.setText(getString(R.string.error351));
                    }else{
                        Log.i("INFO", "getListDevices incorrecte");
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                    Log.e("INFO", "onFailure");
                    Log.e("INFO", "i:"+i+" s:"+s);

                    progressBar.setVisibility(View.INVISIBLE);
                }
            });

        } catch (Exception e1) {
            // Any exception while building or sending the request shows a generic error.
            showAlertError(R.string.Error,R.string.error100);
        }
    }

    private void showSimData(String s){
        try {
            // Both plan sets come from the same reply; a JSONException from either one skips the
            // whole display update.
            currentplan = wS.getCurrentSimPlan(s);
            alternativeplans = wS.getAlternativeSimPlans(s);

            // Dates arrive as yyyyMMddHHmmss and are shown as dd/MM/yyyy, e.g. 20160115093000
            // becomes 15/01/2016.
            DateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");//aixo es el de sortida
            DateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmmss");//aixo es el de entrada
            try{
                txtIni.setText(currentplan.getSimActivationDate());
                Date dateIn;
                Date dateEx;
                dateIn = inputFormat.parse(currentplan.getSimActivationDate());
                dateEx = inputFormat.parse(currentplan.getSimExpirationDate());
                txtFi.setText(outputFormat.format(dateEx));

                txtIni.setText(outputFormat.format(dateIn));
            } catch (ParseException e){
                txtIni.setText("");
                txtFi.setText("");
            }

            // With dates present, the usage bar, countdown and full option list are shown;
            // otherwise only the change SIM option is offered.
            if((!txtIni.getText().equals("") && !txtIni.getText().equals(null)) || (!txtFi.getText().equals("") && !txtFi.getText().equals(null))) {

                Date dateIn = inputFormat.parse(currentplan.getSimActivationDate());
                Date dateEx = inputFormat.parse(currentplan.getSimExpirationDate());

                long difference = dateEx.getTime() - dateIn.getTime();
                // The millisecond difference is divided by one day and truncated; the ++ then
                // counts both ends, e.g. 1 Jan to 31 Jan gives 30, then 31.
                int daysBetween = (int) (difference / (1000 * 60 * 60 * 24));//Pasem a dies la diferencia

                Log.i("difference", String.valueOf(daysBetween));
                daysBetween++;
                seekBar2.setMax(daysBetween);
                // Progress is the number of days used: with 31 days in total and 10 pending, the
                // bar shows 21 of 31.
                seekBar2.setProgress(daysBetween - currentplan.getPendingDays());

                // Above 30 pending days the countdown is shown in months, as pending days times
                // 0.0328549112, truncated: e.g. 90 gives 2.96, shown as 2. Otherwise the raw day
                // count is shown.
                if(currentplan.getPendingDays() > 30){
                    String countDownText = String.format(getResources().getString(R.string.Tequedan) + " %2d " + getResources().getString(R.string.meses), (int)(currentplan.getPendingDays() * 0.0328549112));
                    countDown.setText(countDownText);
                }else {
                    String countDownText = String.format(getResources().getString(R.string.Tequedan) + " %2d " + getResources().getString(R.string.dias), currentplan.getPendingDays());
                    countDown.setText(countDownText);
                }
                // With zero pending days, the start date view is also replaced by the expired
                // message.
                if(currentplan.getPendingDays()==0){
                    txtFechaIni.setText(getResources().getString(R.string.simExpired));
                }

                //rellenados las alternativas
                values = new String[alternativeplans.size()+2];
                // The array holds the alternatives plus two, with renew first and change SIM last;
                // the click handler depends on this layout.
                values[0]= getString(R.string.renove);
                for(int j = 0; j < alternativeplans.size(); j++){
                    values[j+1] = (getString(R.string.changeto)+ " "+alternativeplans.get(j).getName());
                }
                values[values.length - 1]= getString(R.string.changesim);

                LinksArrayAdapter adapter = new LinksArrayAdapter(this, values);
                liViEvents.setAdapter(adapter);
            }else {
                txtFechaIni.setText(getResources().getString(R.string.simadvice));
                countDown.setText("");
                // This single entry matches the click handler's no-date branch, which opens the
                // change SIM dialog for any position.
                values = new String[1];
                values[0]= (getString( R.string.changesim));
                LinksArrayAdapter adapter = new LinksArrayAdapter(this, values);
                liViEvents.setAdapter(adapter);
            }

        }catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
            Log.i("catch", e.toString());
        }
    }


    /**
     * Asks for confirmation before switching to an alternative plan. The message joins three
     * string resources with the plan name and its days, and OK sends the change only while the
     * current plan still has pending days.
     */
    public void showAlert(int title,int messagenum1, int messagenum2, int messagenum3 ,String idNewPlan, String Name, String Days){


        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(getString(messagenum1) + " " + Name + "?\n" + getString(messagenum2) + " " + Days + " " + getString(messagenum3));
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if(currentplan.getPendingDays() > 0) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    // The spinner shown here is hidden by the PUT callbacks.
                                    invokeWSglobalSim("ChangeSIMplan", idNewPlan);
                                }else {
                                    showAlertError(R.string.Error, R.string.cantchangesimplan);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });

            builder.setNegativeButton(R.string.cancelar,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            Dialog dialog = builder.create();
            dialog.show();

        }catch(Exception e){}
    }


    /**
     * Dialog whose only OK button closes it; used for the errors and for the plan-change success
     * message.
     */
    public void showAlertError(int title,int message){


        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);

            builder.setPositiveButton(R.string.OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            }
                    });

            Dialog dialog = builder.create();
            dialog.show();

        }catch(Exception e){}
    }

    /**
     * With url false, OK opens ChangeSimOptions with renoveSIM set to true. With url true, it
     * opens the current plan's URL in a browser and sets Renovacion, so returning to this screen
     * fetches the contract again.
     */
    public void showAlertChange(int title,int message, final Boolean url){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(getString(message));
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.OK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {

                                if (url == false) {
                                    //obrim les opcions de canvi de SIM
                                    Intent simoptions = new Intent(ManageSimPlan.this, ChangeSimOptions.class);
                                    simoptions.putExtra("renoveSIM", true);
                                    startActivity(simoptions);
                                } else {
                                    //Activitzar el boolea del renove i entral al navegador
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentplan.getUrl()));
                                    startActivity(intent);
                                    Renovacion = true;
                                }
                            } catch (Exception e) {
                                // An error while starting either activity shows a generic error;
                                // the dialog is closed in both cases.
                                showAlertError(R.string.Error, R.string.error100);
                            }
                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton(R.string.cancelar,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            Dialog dialog = builder.create();
            dialog.show();

        }catch(Exception e){}
    }

    /**
     * Sends a PUT asking to move from the current plan id to idNew_Plan, so currentplan must
     * already be loaded.
     */
    public void invokeWSglobalSim(final String operation, final String idNew_Plan) {
        String urlClientPut = null;

        try {
            Log.i("INFO", operation);

            if (operation.matches("ChangeSIMplan")) {
                Log.i("INFO", "SI ES ChangeSIMplan ");
                urlClientPut = wS.createChangeSimUrl((userPrf),
                        (passwordPrf),
                        (GlobalVars.getImeiDB()),
                        operation, String.valueOf(currentplan.getIdPlan()), idNew_Plan);
                Log.i("ManageSimPlanGlobalresp", "change SIM url created");
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.put(urlClientPut, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {

                    // called when response HTTP status is "200 OK"
                    Log.i("INFO", "onSuccess");
                    Log.i("responseGlobal", s);

                    progressBar.setVisibility(View.INVISIBLE);
                    responseConfig = wS.getResponseSim(s);
                    // A success reply triggers a fresh GET so the screen shows the new plan, then
                    // reports success; any other code reports that the plan could not be changed.
                    if (responseConfig == 1) {
                        invokeWSsim("GetSIMContractDetails");
                        Log.i("response-1", s);
                        showAlertError(R.string.changesim, R.string.changeSimSuccess);
                    }else if (responseConfig == 0) {
                        showAlertError(R.string.Error, R.string.cantchangesimcomercial);
                        Log.i("response0", s);
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        showAlertError(R.string.Error, R.string.cantchangesimcomercial);
                        Log.i("response1", s);
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.e("INFO", "onFailure");
                    Log.e("INFO", "i:"+i+" s:"+s);
                }
            });

        } catch (Exception e1) {
        }

    }


    /**
     * Must run after showSimData, because click positions are read against values and
     * alternativeplans.
     */
    private void setClickListener(){
        liViEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.i("INFO", "onListItemClic");
                try{
                    // Uses the same date check as showSimData, so the positions match the list
                    // layout built there.
                    if((!txtIni.getText().equals("") && !txtIni.getText().equals(null)) || (!txtFi.getText().equals("") && !txtFi.getText().equals(null))) {
                        if (position == 0) {
                            showAlertChange(R.string.renove, R.string.renoveUrl, true);
                        } else if (position == values.length - 1) {
                            showAlertChange(R.string.changesim, R.string.norenove, false);
                        } else {
                            Log.i("ShowAlert", "ShowAlert");
                            // Middle positions are shifted by the renew entry: position 1 is
                            // alternativeplans index 0.
                            showAlert(R.string.changeglobaltitle, R.string.changeglobaldesc1, R.string.changeglobaldesc2, R.string.changeglobaldesc3, String.valueOf(alternativeplans.get(position - 1).getIdPlan()), alternativeplans.get(position - 1).getName(), String.valueOf(alternativeplans.get(position - 1).getPendingDays()));
                        }
                    }else{
                        Log.i("ShowAlert", "ShowAlert");
                        showAlertChange(R.string.changesim, R.string.norenove, false);
                    }
                } catch (Exception e){
                    Log.i("Catch", e.toString());
                }

            }
        });
    }

    //Relancamos la aplicación con esta función cuando renovemos
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i("INFO", "onResume");
        try {
            // Fetches only after the renewal page was opened, so the new expiry is shown when the
            // user comes back.
            if (Renovacion){
                if (isOnline()) {
                    invokeWSsim("GetSIMContractDetails");
                }
            }
        }catch (Exception e){

        }
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_device_table, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_map:
                Intent intentLogin = new Intent(this, MapsShowActivity.class);
                startActivity(intentLogin);
                break;
            case R.id.action_device:
                Intent intent_device = new Intent(this, DeviceTableActivity.class);
                startActivity(intent_device);
                break;
            case R.id.action_events:
                // Devices with comType 2 or 3 get the historical screen and others get the events
                // table; both receive events=true.
                if(GlobalVars.getdev().getcomType() == 2 || GlobalVars.getdev().getcomType() == 3) {
                    Intent intent_events = new Intent(this, HistoricalActivtiy.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                } else {
                    Intent intent_events = new Intent(this, EventsTableActivity.class);
                    intent_events.putExtra("events",true);
                    startActivity(intent_events);
                }
                break;
            case R.id.action_settings:
                Intent intent_settings = new Intent(this, SettingsActivity.class);
                startActivity(intent_settings);
                break;
        }

        // Returns true for every item, including those the switch does not handle.
        return true;
    }
}
