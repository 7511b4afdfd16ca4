/*
 * Loads a vehicle device's digital input and output labels from a web service, lets the user edit
 * them and pick an image for each of the three inputs, and sends every label back as its own JSON
 * PUT request. onCreate reads the intent extras, the stored credentials and the device imei, then
 * calls invokeConfigs; its success callback stores listDevSet, fills the fields through
 * loadSavedSettings and then lets getDataImages overlay any cached edits. GlobalVars carries
 * shared strings across screens: the current labels and images and their initial snapshots. The
 * image listeners write these before opening GalleryActivity, and the up action compares them to
 * decide whether to warn about unsaved changes. The save button validates the fields, sends seven
 * CreaJson requests, resets the caches and writes the labels to SharedPreferences.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Activo flag, one configuration type and one parameter string per row, for three input
 * rows and four output rows, all copied from the server list. CreaJson sends the flag and type
 * back unchanged beside the new text.
 */
public class ManageIOLabelsActivity extends AppCompatActivity{

    /**
     * Rows map as follows: edtDigitalInputLabel2 goes with imgSen2, type 59 and JSON slot 0;
     * edtDigitalInputLabel3 with imgSen3, type 60 and slot 1; edtDigitalInputLabel with imgSen4,
     * type 61 and slot 2. Every pipe-joined cache string uses the order Label2|Label3|Label.
     */
    private EditText edtDigitalInputLabel, edtDigitalInputLabel2, edtDigitalInputLabel3;
    private EditText edtDigitalOutputLabel1, edtDigitalOutputLabel2, edtDigitalOutputLabel3, edtDigitalOutputLabel4;
    private ImageView imgAcc1, imgAcc2, imgAcc3, imgAcc4;
    private ImageView imgSen2, imgSen3, imgSen4;
    private TextView tvEdit1, tvEdit2, tvEdit3;
    /**
     * Read from the "MyPreferencesCar" preferences in onCreate. They go into the GET URL and into
     * the body of every PUT request.
     */
    private String userPrf, passwordPrf, imei;
    /**
     * Result code from wS.getResponseConfig for the settings GET; only 1 leads to parsing and
     * filling the fields.
     */
    int responseConfig =0;
    WebService wS= new WebService();

    //variables per posar en el JSON
    private Boolean activoInSOS=false;
    /**
     * Until loadSavedSettings finds the matching type in listDevSet, a row keeps false, 0 and "",
     * and CreaJson would send those values.
     */
    private int tipoConfiguracionInSOS=0;
    private String parametersInSOS="";
    private Boolean activoInCrash=false;
    private int tipoConfiguracionInCrash=0;
    private String parametersInCrash="";
    private Boolean activoInAlarma=false;
    private int tipoConfiguracionInAlarma=0;
    private String parametersInAlarma="";

    /**
     * Output rows 1 to 4 are filled from configuration types 43 to 46 and sent as JSON slots 3 to
     * 6. They carry plain text with no image suffix.
     */
    private Boolean activoOut1=false;
    private int tipoConfiguracionOut1=0;
    private String parametersOut1="";
    private Boolean activoOut2=false;
    private int tipoConfiguracionOut2=0;
    private String parametersOut2="";
    private Boolean activoOut3=false;
    private int tipoConfiguracionOut3=0;
    private String parametersOut3="";
    private Boolean activoOut4=false;
    private int tipoConfiguracionOut4=0;
    private String parametersOut4="";

    /**
     * Result code of the most recent PUT, from wS.getResponseLogin; 1 is handled silently.
     */
    private int responseChange =0;
    public int error=0;
    /**
     * Stays -1 when the intent has no extras, because the lookup then throws and the catch leaves
     * the default.
     */
    private int sensorChange=-1;
    /**
     * Image ids for the three input rows, joined with "|" in row order, for example "15|16|17". It
     * is seeded from the GlobalVars cache and rebuilt from server data only when origin is
     * "settings".
     */
    private String idImatges = "";
	private String initialImages = "";
    /**
     * Maps a row key ("edtDigitalInput2", "edtDigitalInput3", "edtDigitalInput") to that row's
     * image id. The save button appends this id after a bar to the label text.
     */
    private HashMap<String, String> listImagesSensors = new HashMap<String, String>();
    /**
     * Set to false in onCreate when both cached strings are non-empty.
     */
    private Boolean firstTime=true;
    private String labelsCache = "";
	/**
	 * "settings" means a fresh entry, where server values become both the current and the initial
	 * caches. Any other value lets getDataImages reapply the cached labels and images.
	 */
	private String origin = "";

    /**
     * Null until the settings GET succeeds; the save button does nothing while it is null.
     */
    List<DevSettings> listDevSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_manage_iolabels);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button btnChangeDigitalIOLabels = (Button) findViewById(R.id.btnChangeDigitalIOLabels);
        edtDigitalInputLabel = (EditText) findViewById(R.id.edtDigitalInputLabel);
        edtDigitalInputLabel2 = (EditText) findViewById(R.id.edtDigitalInputLabel2);
        edtDigitalInputLabel3 = (EditText) findViewById(R.id.edtDigitalInputLabel3);
        edtDigitalOutputLabel1 = (EditText) findViewById(R.id.edtDigitalOutputLabel1);
        edtDigitalOutputLabel2 = (EditText) findViewById(R.id.edtDigitalOutputLabel2);
        edtDigitalOutputLabel3 = (EditText) findViewById(R.id.edtDigitalOutputLabel3);
        edtDigitalOutputLabel4 = (EditText) findViewById(R.id.edtDigitalOutputLabel4);

        imgSen2 = (ImageView) findViewById(R.id.imgSen2);
        imgSen3 = (ImageView) findViewById(R.id.imgSen3);
        imgSen4 = (ImageView) findViewById(R.id.imgSen4);

        tvEdit1 = (TextView) findViewById(R.id.edit1);
        tvEdit2 = (TextView) findViewById(R.id.edit2);
        tvEdit3 = (TextView) findViewById(R.id.edit3);

        setImagesClickListeners();
        try {
            // Both extras are read in one try block, so a missing extras bundle leaves origin as
            // "" and sensorChange as -1 and only logs the exception.
            origin=getIntent().getExtras().getString("origin");
            sensorChange=getIntent().getExtras().getInt("sensorChange");
        } catch (Exception e) {
            Log.i("catch", e.toString());
        }

        // The image click listeners write these caches just before GalleryActivity starts. Reading
        // them here lets a recreated screen see the edits made before leaving.
        idImatges=GlobalVars.getImagesEventsCache();
        labelsCache =GlobalVars.getLabelsCache();

        if (!idImatges.equals("") && !labelsCache.equals("")){
            firstTime = false;
        }



        SharedPreferences sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");
        // The imei defaults to null rather than "", so with no stored device the null value goes
        // into the URL and the JSON.
        imei = sharedpreferences.getString("currentDevice_imei", null);
        // The fields are cleared first, so nothing is shown until loadSavedSettings and
        // getDataImages fill them from the server reply and the caches.
        edtDigitalInputLabel2.setText("");
        edtDigitalInputLabel3.setText("");
        edtDigitalInputLabel.setText("");
        edtDigitalOutputLabel1.setText("");
        edtDigitalOutputLabel2.setText("");
        edtDigitalOutputLabel3.setText("");
        edtDigitalOutputLabel4.setText("");

        // Waits 300 ms on a separate thread and then asks the input method manager to hide the
        // keyboard for the window of edtDigitalInputLabel2.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(edtDigitalInputLabel2.getWindowToken(), 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        th.start();

        // Asks for the soft keyboard to be visible when the window gets focus, alongside the
        // delayed hide request above.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The setDefault flag passed to the URL builder is false when GlobalVars.Shared is 1 and
        // true otherwise. The appType is always "2".
        String operation = "GetAppAllDevSettings";
        if(GlobalVars.Shared==1){
            invokeConfigs(operation, userPrf, passwordPrf, imei, false, "2");
        } else {
            invokeConfigs(operation, userPrf, passwordPrf, imei, true, "2");
        }


        btnChangeDigitalIOLabels.setOnClickListener(new View.OnClickListener() {





            @Override
            public void onClick(View v) {
                // Needs listDevSet, so a save before the GET succeeds is ignored. isDataCorrect
                // shows its own alert and returns false on the first bad field.
                if (listDevSet != null && isDataCorrect()) {
                    getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
                    // Input rows are sent as "label|imageId", for example "Door|15". Output rows
                    // are sent as plain text.
                    String newDInLabel2 = edtDigitalInputLabel2.getText().toString() + "|" + listImagesSensors.get("edtDigitalInput2") ;
                    String newDInLabel3 = edtDigitalInputLabel3.getText().toString() + "|" + listImagesSensors.get("edtDigitalInput3");
                    String newDInLabel = edtDigitalInputLabel.getText().toString() + "|" + listImagesSensors.get("edtDigitalInput");
                    String newDOutLabel1 = edtDigitalOutputLabel1.getText().toString();
                    String newDOutLabel2 = edtDigitalOutputLabel2.getText().toString();
                    String newDOutLabel3 = edtDigitalOutputLabel3.getText().toString();
                    String newDOutLabel4 = edtDigitalOutputLabel4.getText().toString();
                    // When offline, no request is sent, no preference is written and the caches
                    // stay as they are.
                    if (isOnline()) {
                        // Sends seven independent asynchronous PUTs, one per row. The success
                        // alert below appears at once, without waiting for any reply. A failed or
                        // rejected request shows its own dialog from invokeSetDev.
                        CreaJson(0, newDInLabel2);
                        CreaJson(1, newDInLabel3);
                        CreaJson(2, newDInLabel);
                        CreaJson(3, newDOutLabel1);
                        CreaJson(4, newDOutLabel2);
                        CreaJson(5, newDOutLabel3);
                        CreaJson(6, newDOutLabel4);

                        // The initial labels snapshot becomes the saved text, and the current and
                        // image caches are cleared. A later up action rebuilds the labels cache
                        // from the fields and compares it with this snapshot, so no warning
                        // appears unless the fields change again.
                        GlobalVars.setInitialLabelsCache(edtDigitalInputLabel2.getText() + "|" + edtDigitalInputLabel3.getText() + "|" + edtDigitalInputLabel.getText());
                        GlobalVars.setImagesEventsCache("");
                        GlobalVars.setInitialImagesCache("");
                        GlobalVars.setLabelsCache("");


                        // The stored input values keep their "|imageId" suffix, exactly as sent to
                        // the server.
                        savePreferences("currentDevice_DInLabelSOS", newDInLabel2);
                        savePreferences("currentDevice_DInLabelCrash", newDInLabel3);
                        savePreferences("currentDevice_DInLabel", newDInLabel);
                        savePreferences("currentDevice_DOutLabel1", newDOutLabel1);
                        savePreferences("currentDevice_DOutLabel2", newDOutLabel2);
                        savePreferences("currentDevice_DOutLabel3", newDOutLabel3);
                        savePreferences("currentDevice_DOutLabel4", newDOutLabel4);
                        showAlert(R.string.manageDigitalIOLabels, R.string.digitalIOChangedOK);
                    } else {
                        showAlert(R.string.Error, R.string.Noconexion);
                    }
                }
            }
        });
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalVars.setImagesEventsCache("");
        GlobalVars.setImagesEventsCache("");
        GlobalVars.setLabelsCache("");
    }

    @Override
    protected void onRestart() {
        Log.i("INFO", "onRestart ManageIOLabelsActivity");
        super.onRestart();
        if (GlobalVars.getActivities()==0){
            Log.i("INFO", "BACK FROM BACKGROUND");
        }
    }

    @Override
    protected void onStop() {
        Log.i("INFO", "onStop ManageIOLabelsActivity");
        super.onStop();
        // Paired with the increment in onStart; other screens that keep the same GlobalVars
        // counter make the zero check in onRestart meaningful.
        GlobalVars.setActivities(GlobalVars.getActivities() - 1);
    }

    @Override
    protected void onStart() {
        Log.i("INFO", "onStart ManageIOLabelsActivity");
        super.onStart();
        GlobalVars.setActivities(GlobalVars.getActivities() + 1);
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_iolabels, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.i("idmenu", String.valueOf(id));

        switch (id){
            case android.R.id.home:
                // Snapshots the current label text before comparing. The images cache is compared
                // as it stands, since only the gallery listeners and the save code write it.
                GlobalVars.setLabelsCache(edtDigitalInputLabel2.getText() + "|" + edtDigitalInputLabel3.getText() + "|" + edtDigitalInputLabel.getText());

                // Any difference in images or labels from the initial snapshot shows a confirm
                // dialog instead of leaving. Both branches break and then reach the super call at
                // the end.
                if (!GlobalVars.getImagesEventsCache().equals(GlobalVars.getInitialImagesCache()) || !GlobalVars.getLabelsCache().equals(GlobalVars.getInitialLabelsCache())){
                    Log.i("backpressed", "2");
                    showAlertBack(R.string.alertDialog, R.string.exitWithoutSave);
                    break;
                } else{
                    Intent intentSettings = new Intent(this, SettingsActivity.class);
                    startActivity(intentSettings);
                    Log.i("backpressed", "1");
                    break;
                }
            case R.id.action_map:
                    Intent intentLogin = new Intent(this, MapsShowActivity.class);
                    startActivity(intentLogin);

                    return true;

            case R.id.action_device:
                    Intent intent_device = new Intent(this, DeviceTableActivity.class);
                    startActivity(intent_device);
                    return true;

            case R.id.action_events:
                // Devices with communication type 2 or 3 open HistoricalActivtiy, and all others
                // open EventsTableActivity, both with the "events" extra set to true.
                if (GlobalVars.getdev().getcomType()==2||GlobalVars.getdev().getcomType()==3){
                    Intent intent_events = new Intent(this, HistoricalActivtiy.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                    return true;
                } else {
                    Intent intent_events = new Intent(this, EventsTableActivity.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                    return true;
                }


            case R.id.action_settings:
                Intent intent_settings = new Intent(this, SettingsActivity.class);
                startActivity(intent_settings);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks the server list and fills each row by its tipoConfiguracio code. An input row parses
     * "label|imageId" and shows the image, and an output row uses its text directly. A row whose
     * server text is empty gets a default string resource, which is also pushed to the server
     * through CreaJson. Types the switch does not list are ignored.
     */
    public void loadSavedSettings(){

        for(int j = 0; j < listDevSet.size(); j++){

            switch(listDevSet.get(j).tipoConfiguracio){
                case 59:
                    activoInSOS=  listDevSet.get(j).Activo;
                    tipoConfiguracionInSOS= listDevSet.get(j).tipoConfiguracio;
                    parametersInSOS=listDevSet.get(j).parametres;

                    // Parsing works like this: "Door|22" gives the label "Door" and the image
                    // "22"; "Door" alone makes the second nextToken throw, so "15" is kept.
                    // StringTokenizer skips empty tokens, so "|22" gives the label "22" and the
                    // default image.
                    StringTokenizer st = new StringTokenizer(parametersInSOS,"|");
                    String currentImage="";
                    if(parametersInSOS.equals("")){
                        parametersInSOS = getResources().getString(R.string.sos);
                        currentImage = "15";
                    } else {
                        parametersInSOS = st.nextToken();
                        currentImage = "15";
                        try {
                            currentImage = st.nextToken();
                        } catch (Exception e){

                        }
                    }
                    // wS.getInputImage turns the id string into a drawable resource, which is
                    // decoded and shown in this row's image view.
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), wS.getInputImage(currentImage));
                    imgSen2.setImageBitmap(bm);
                    listImagesSensors.put("edtDigitalInput2", currentImage);
                    // Starts a new idImatges and initialImages with this row's id. The types 60
                    // and 61 branches append to it with "|", so the result is in row order only
                    // when the list has type 59 before 60 and 61.
                    if (origin.equals("settings")){
                        idImatges=currentImage;
						initialImages=currentImage;
                    }
                    // Tests the raw server text, not the parsed label. Only a truly empty value
                    // sends the default label to the server, and that value has no image suffix.
                    if(listDevSet.get(j).parametres.length()>0){
                        edtDigitalInputLabel2.setText(parametersInSOS);
                    } else{
                        CreaJson(0,  getResources().getString(R.string.sos));
                        edtDigitalInputLabel2.setText(getResources().getString(R.string.sos));
                    }
                    break;
                case 60:
                    activoInCrash= listDevSet.get(j).Activo;
                    tipoConfiguracionInCrash= listDevSet.get(j).tipoConfiguracio;
                    parametersInCrash=listDevSet.get(j).parametres;

                    StringTokenizer st1 = new StringTokenizer(parametersInCrash,"|");
                    String currentImage1="";
                    if(parametersInCrash.equals("")){
                        parametersInCrash = getResources().getString(R.string.crash);
                        currentImage1 = "16";

                    } else {
                        parametersInCrash = st1.nextToken();
                        currentImage1 = "16";
                        try {
                            currentImage1 = st1.nextToken();
                        } catch (Exception e){

                        }
                    }
                    // Same parse as type 59 with default image "16". The id is appended to
                    // idImatges rather than replacing it.
                    Bitmap bm1 = BitmapFactory.decodeResource(getResources(), wS.getInputImage(currentImage1));
					if (origin.equals("settings")){
						idImatges=idImatges+"|"+currentImage1;
						initialImages=initialImages+"|"+currentImage1;
					}
                    imgSen3.setImageBitmap(bm1);
                    listImagesSensors.put("edtDigitalInput3", currentImage1);
                    if(listDevSet.get(j).parametres.length()>0){
                        edtDigitalInputLabel3.setText(parametersInCrash);
                    } else {
                        CreaJson(1,  getResources().getString(R.string.crash));
                        edtDigitalInputLabel3.setText( getResources().getString(R.string.crash));
                    }
                    break;
                case 61:
                    activoInAlarma= listDevSet.get(j).Activo;
                    tipoConfiguracionInAlarma= listDevSet.get(j).tipoConfiguracio;
                    parametersInAlarma=listDevSet.get(j).parametres;

                    StringTokenizer st2 = new StringTokenizer(parametersInAlarma,"|");
                    String currentImage2="";
                    if(parametersInAlarma.equals("")){
                        parametersInAlarma = getResources().getString(R.string.alarm);
                        currentImage2= "17";
                    } else {
                        parametersInAlarma = st2.nextToken();
                        currentImage2 = "17";
                        try {
                            currentImage2 = st2.nextToken();
                        } catch (Exception e){

                        }
                    }
                    // Same parse with default image "17". This is the last input row, so after it
                    // the label snapshots below can hold all three rows.
                    Bitmap bm2 = BitmapFactory.decodeResource(getResources(), wS.getInputImage(currentImage2));
                    imgSen4.setImageBitmap(bm2);
					if (origin.equals("settings")){
						idImatges=idImatges+"|"+currentImage2;
						initialImages=initialImages+"|"+currentImage2;
					}
                    listImagesSensors.put("edtDigitalInput", currentImage2);
                    if(listDevSet.get(j).parametres.length()>0){
                        edtDigitalInputLabel.setText(parametersInAlarma);
                    } else {
                        CreaJson(2, getResources().getString(R.string.alarm));
                        edtDigitalInputLabel.setText(getResources().getString(R.string.alarm));
                    }
                    // Writes both the initial and the current label caches from the fields as they
                    // stand now. If type 61 comes earlier in the list than 59 or 60, those rows
                    // are still empty at this point. The block after the loop rewrites both caches
                    // when origin is "settings".
                    GlobalVars.setInitialLabelsCache(edtDigitalInputLabel2.getText() + "|" + edtDigitalInputLabel3.getText() + "|" + edtDigitalInputLabel.getText());
                    GlobalVars.setLabelsCache(edtDigitalInputLabel2.getText() + "|" + edtDigitalInputLabel3.getText() + "|" + edtDigitalInputLabel.getText());



                    break;
                // Output rows take their text directly; empty text falls back to the default
                // resource and is sent to the server through CreaJson.
                case 43:
                    activoOut1=  listDevSet.get(j).Activo;
                    tipoConfiguracionOut1= listDevSet.get(j).tipoConfiguracio;
                    parametersOut1=listDevSet.get(j).parametres;
                    if(listDevSet.get(j).parametres.length()>0){
                        edtDigitalOutputLabel1.setText(parametersOut1);
                    } else{
                        CreaJson(3, getResources().getString(R.string.digitalOutput1));
                        edtDigitalOutputLabel1.setText(getResources().getString(R.string.digitalOutput1));
                    }
                    break;
                case 44:
                    activoOut2=  listDevSet.get(j).Activo;
                    tipoConfiguracionOut2= listDevSet.get(j).tipoConfiguracio;
                    parametersOut2=listDevSet.get(j).parametres;
                    if(listDevSet.get(j).parametres.length()>0){
                        edtDigitalOutputLabel2.setText(parametersOut2);
                    } else{
                        CreaJson(4, getResources().getString(R.string.digitalOutput2));
                        edtDigitalOutputLabel2.setText( getResources().getString(R.string.digitalOutput2));
                    }
                    break;
                case 45:
                    activoOut3=  listDevSet.get(j).Activo;
                    tipoConfiguracionOut3= listDevSet.get(j).tipoConfiguracio;
                    parametersOut3=listDevSet.get(j).parametres;
                    if(listDevSet.get(j).parametres.length()>0){
                        edtDigitalOutputLabel3.setText(parametersOut3);
                    } else{
                        CreaJson(5, getResources().getString(R.string.digitalOutput3));
                        edtDigitalOutputLabel3.setText(getResources().getString(R.string.digitalOutput3));
                    }
                    break;
                case 46:
                    activoOut4=  listDevSet.get(j).Activo;
                    tipoConfiguracionOut4= listDevSet.get(j).tipoConfiguracio;
                    parametersOut4=listDevSet.get(j).parametres;
                    if(listDevSet.get(j).parametres.length()>0){
                        edtDigitalOutputLabel4.setText(parametersOut4);
                    } else{
                        CreaJson(6, getResources().getString(R.string.digitalOutput4));
                        edtDigitalOutputLabel4.setText(getResources().getString(R.string.digitalOutput4));
                    }
                    break;
            }
        }

		// On a fresh entry from settings, the initial and current caches are set equal. The first
		// up action then leaves without a prompt unless something was edited.
		if(origin.equals("settings")){
			GlobalVars.setInitialLabelsCache(edtDigitalInputLabel2.getText() + "|" + edtDigitalInputLabel3.getText() + "|" + edtDigitalInputLabel.getText());
			GlobalVars.setInitialImagesCache(idImatges);
			GlobalVars.setLabelsCache(edtDigitalInputLabel2.getText() + "|" + edtDigitalInputLabel3.getText() + "|" + edtDigitalInputLabel.getText());
			GlobalVars.setImagesEventsCache(idImatges);
		}


    }

    /**
     * Applies the cached image ids and labels over the server values when the screen was not
     * opened from settings, which restores edits made before the gallery opened. Both strings must
     * split into exactly three tokens, otherwise nothing changes. For example "Door||Alarm" has
     * only two tokens, because empty tokens are skipped, so the server values stay. Its caller
     * runs it after loadSavedSettings so that the cache takes priority.
     */
    private void getDataImages() {

        try {

			if (!origin.equals("settings")){

				StringTokenizer st = new StringTokenizer(idImatges, "|");
				StringTokenizer st2 = new StringTokenizer(labelsCache, "|");
				if (st.countTokens() != 3 || st2.countTokens() != 3) {
					Log.i("INFO", "cached labels or images not applied");
					return;
				}
				// Token i goes to row i in cache order: 0 to imgSen2 and Label2, 1 to imgSen3 and
				// Label3, 2 to imgSen4 and Label. listImagesSensors is updated too, so a later
				// save sends the cached image ids.
				for (int i = 0; i < 3; i++) {
					String idImage = st.nextToken();

					Log.i("INFO", "responseLogin:" + responseChange);
					if (i == 0) {
						Bitmap bm = BitmapFactory.decodeResource(getResources(), wS.getInputImage(idImage));
						imgSen2.setImageBitmap(bm);
						listImagesSensors.put("edtDigitalInput2", idImage);
						edtDigitalInputLabel2.setText(st2.nextToken());
					} else if (i == 1) {
						Bitmap bm = BitmapFactory.decodeResource(getResources(), wS.getInputImage(idImage));
						imgSen3.setImageBitmap(bm);
						listImagesSensors.put("edtDigitalInput3", idImage);
						edtDigitalInputLabel3.setText(st2.nextToken());
					} else if (i == 2) {
						Bitmap bm = BitmapFactory.decodeResource(getResources(), wS.getInputImage(idImage));
						imgSen4.setImageBitmap(bm);
						listImagesSensors.put("edtDigitalInput", idImage);
						edtDigitalInputLabel.setText(st2.nextToken());
					}
				}
			}

        } catch (Exception e) {
            Log.i("catch", e.toString());
        }
    }

    /**
     * Gives each input row two triggers, its image and its edit text, that open GalleryActivity.
     * Each passes the row's display name as "entrySel" and its number as "sensorSel": 1 for the
     * imgSen2 row, 2 for imgSen3 and 3 for imgSen4. Before starting, each trigger writes idImatges
     * and the current labels to GlobalVars so getDataImages can restore them later.
     */
    private void setImagesClickListeners(){


        try {
            imgSen2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentGallery = new Intent(ManageIOLabelsActivity.this, GalleryActivity.class);
                    intentGallery.putExtra("entrySel", getString(R.string.digitalInputLabel2));
                    intentGallery.putExtra("sensorSel", 1);

                    // Stores idImatges, not listImagesSensors, so the cached ids are the ones this
                    // instance started with or rebuilt from the server.
                    GlobalVars.setImagesEventsCache(idImatges);
                    GlobalVars.setLabelsCache(edtDigitalInputLabel2.getText()+"|"+edtDigitalInputLabel3.getText()+"|"+edtDigitalInputLabel.getText());
                    startActivity(intentGallery);
                }
            });

            imgSen3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentGallery = new Intent(ManageIOLabelsActivity.this, GalleryActivity.class);
                    intentGallery.putExtra("entrySel", getString(R.string.digitalInputLabel3));
                    intentGallery.putExtra("sensorSel", 2);

                    GlobalVars.setImagesEventsCache(idImatges);
                    GlobalVars.setLabelsCache(edtDigitalInputLabel2.getText()+"|"+edtDigitalInputLabel3.getText()+"|"+edtDigitalInputLabel.getText());
                    startActivity(intentGallery);
                }
            });

            imgSen4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentGallery = new Intent(ManageIOLabelsActivity.this, GalleryActivity.class);
                    intentGallery.putExtra("entrySel", getString(R.string.digitalInputLabel4));
                    intentGallery.putExtra("sensorSel", 3);

                    GlobalVars.setImagesEventsCache(idImatges);
                    GlobalVars.setLabelsCache(edtDigitalInputLabel2.getText()+"|"+edtDigitalInputLabel3.getText()+"|"+edtDigitalInputLabel.getText());
                    startActivity(intentGallery);
                }
            });

            tvEdit1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentGallery = new Intent(ManageIOLabelsActivity.this, GalleryActivity.class);
                    intentGallery.putExtra("entrySel", getString(R.string.digitalInputLabel2));
                    intentGallery.putExtra("sensorSel", 1);

                    GlobalVars.setImagesEventsCache(idImatges);
                    GlobalVars.setLabelsCache(edtDigitalInputLabel2.getText()+"|"+edtDigitalInputLabel3.getText()+"|"+edtDigitalInputLabel.getText());
                    startActivity(intentGallery);
                }
            });

            tvEdit2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentGallery = new Intent(ManageIOLabelsActivity.this, GalleryActivity.class);
                    intentGallery.putExtra("entrySel", getString(R.string.digitalInputLabel3));
                    intentGallery.putExtra("sensorSel", 2);

                    GlobalVars.setImagesEventsCache(idImatges);
                    GlobalVars.setLabelsCache(edtDigitalInputLabel2.getText()+"|"+edtDigitalInputLabel3.getText()+"|"+edtDigitalInputLabel.getText());
                    startActivity(intentGallery);
                }
            });

            tvEdit3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentGallery = new Intent(ManageIOLabelsActivity.this, GalleryActivity.class);
                    intentGallery.putExtra("entrySel", getString(R.string.digitalInputLabel4));
                    intentGallery.putExtra("sensorSel", 3);

                    GlobalVars.setImagesEventsCache(idImatges);
                    GlobalVars.setLabelsCache(edtDigitalInputLabel2.getText()+"|"+edtDigitalInputLabel3.getText()+"|"+edtDigitalInputLabel.getText());
                    startActivity(intentGallery);
                }
            });
        } catch (Exception e){
        }


    }






    /**
     * Confirms leaving with unsaved edits. OK clears the image, initial image and label caches
     * before opening SettingsActivity, so the edits are dropped. Cancel only closes the dialog and
     * the user stays on this screen.
     */
    public void showAlertBack(int errTitle, int errMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(errTitle);
        builder.setMessage(errMessage);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        GlobalVars.setImagesEventsCache("");
                        GlobalVars.setInitialImagesCache("");
                        GlobalVars.setLabelsCache("");
                        Intent intentSettings = new Intent(ManageIOLabelsActivity.this, SettingsActivity.class);
                        startActivity(intentSettings);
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
    }


    /**
     * A dialog that cannot be cancelled and has a single OK button, used for the save result and
     * the network errors.
     */
    public void showAlert(int errTitle, int errMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(errTitle);
        builder.setMessage(errMessage);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        Dialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Same dialog with a message that is already formatted, used by isDataCorrect for the
     * field-name messages.
     */
    public void showAlert(int errTitle, String errMessage){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(errTitle);
        builder.setMessage(errMessage);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        Dialog dialog = builder.create();

        dialog.show();
    }


    /**
     * Builds the URL through wS.createDevSetURL and issues an asynchronous GET. matches takes a
     * regular expression, but the literal has no special characters, so it acts as an equality
     * test. Any other operation leaves the URL null. Exceptions thrown while the request is being
     * set up are swallowed.
     */
    public void invokeConfigs(String operation, String userPrf, String passwordPrf, String imei, boolean setDefault, String appType) {

        String urlClientGet = null;

        try {

            Log.i("INFO", "dins invokeWS");

            if (operation.matches("GetAppAllDevSettings")) {
                Log.i("INFO", "SI ES GetAppAllDevSettings");
                urlClientGet = wS.createDevSetURL(userPrf, passwordPrf, imei, appType, setDefault, operation);
            }

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(urlClientGet, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Log.i("INFO", "onSuccess");

                    GlobalVars applicationContext = (GlobalVars) getApplicationContext();
                    // Only code 1 parses the list. The fields are then filled first, and the
                    // cached edits are applied over them afterwards. Any other code becomes a
                    // localized message through wS.getErrorMessage.
                    responseConfig = wS.getResponseConfig(s);

                    if (responseConfig == 1) {

                        Log.i("INFO", "Resposta" + s);

                        listDevSet = wS.getListDevSettings(s);
                        loadSavedSettings();
                        getDataImages();


                    } else {
                        Log.i("INFO", "getListDevices incorrecte");
                        Log.i("INFO", "responseWS:" + responseConfig);

                        int message = wS.getErrorMessage(responseConfig);
                        showAlert(R.string.Error, message);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                    // Transport failures, such as no reply or an HTTP error status, show a generic
                    // connection error, and listDevSet stays null.
                    showAlert(R.string.Error, R.string.NoconexionIn);
                }
            });

        } catch (Exception e) {
        }


    }

    /**
     * Sends the JSON as a UTF-8 StringEntity with the content type "application/json" in an
     * asynchronous PUT. If building the entity throws, the error is logged and the request goes
     * out with a null body.
     */
    public void invokeSetDev(String operation, JSONObject json){
        StringEntity se = null;
        try{
            se = new StringEntity(json.toString(), "UTF-8");
        }catch (Exception e){
            e.printStackTrace();
            Log.i("catch", e.toString());
        }
        String urlClientPut = null;
        if (operation.matches("SetAppDevSettings")) {
            Log.i("INFO", "SI ES SetAppDevSettings");
            // The URL comes from wS.createChangeVehicleProfileURL; any operation name other than
            // "SetAppDevSettings" leaves it null.
            urlClientPut = wS.createChangeVehicleProfileURL(operation);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.put(ManageIOLabelsActivity.this, urlClientPut, se, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");

                // The PUT reply is read with the same result-code parser as login. 1 is logged
                // only; any other code opens a cancellable error dialog with the mapped message.
                responseChange = wS.getResponseLogin(s);

                if (responseChange == 1) {

                    Log.i("INFO", "onSuccess");

                } else {

                    Log.i("INFO", "responseLogin:" + responseChange);

                    int message = wS.getErrorMessage(responseChange);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ManageIOLabelsActivity.this);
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
                showAlert(R.string.Error, R.string.Noconexion);
            }
        });
    }

    /**
     * Builds one request body and sends it at once. The body holds the user, password and imei,
     * plus "dSettings", an array with one object made of the row's stored type, its Activo flag
     * and the new Parameters text. For example, CreaJson(0, "Door|15") after loading sends
     * TipoConfiguracion 59 with the loaded flag and "Door|15". A cas outside 0 to 6 still sends
     * the request, with an empty array.
     */
    public void CreaJson(int cas, String params) {
        try {
            Log.i("CreaJson()", "cas: " + cas + " params: " + params);
            JSONObject Change = new JSONObject();
            Change.put("user", userPrf);
            Change.put("password", passwordPrf);
            Change.put("imei", imei);

            JSONArray DevSettings = new JSONArray();

            JSONObject Dev = new JSONObject();

            switch (cas) {
                case 0:
                    Dev.put("TipoConfiguracion", tipoConfiguracionInSOS);
                    Dev.put("Activo", activoInSOS);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;
                case 1:
                    Dev.put("TipoConfiguracion", tipoConfiguracionInCrash);
                    Dev.put("Activo", activoInCrash);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;
                case 2:

                    Dev.put("TipoConfiguracion", tipoConfiguracionInAlarma);
                    Dev.put("Activo", activoInAlarma);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;
                case 3:
                    Dev.put("TipoConfiguracion", tipoConfiguracionOut1);
                    Dev.put("Activo", activoOut1);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;
                case 4:

                    Dev.put("TipoConfiguracion", tipoConfiguracionOut2);
                    Dev.put("Activo", activoOut2);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;
                case 5:

                    Dev.put("TipoConfiguracion", tipoConfiguracionOut3);
                    Dev.put("Activo", activoOut3);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;
                case 6:

                    Dev.put("TipoConfiguracion", tipoConfiguracionOut4);
                    Dev.put("Activo", activoOut4);
                    Dev.put("Parameters", params);
                    DevSettings.put(Dev);
                    break;

            }
            // Each call sends its own request, so a save of seven rows makes seven PUTs with no
            // ordering between their replies.
            Change.put("dSettings", DevSettings);
            String operation = "SetAppDevSettings";
            invokeSetDev(operation, Change);

        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.i("catch", ex.toString());
        }
    }

    /**
     * Checks the fields in a fixed order: the third input row, the first input row, the second
     * input row, then outputs 1 to 4. Each field must trim to between 1 and 20 characters. For
     * example, "   " trims to length 0 and fails as empty. Only the first failure is reported, by
     * its formatted alert, and the method returns false. The saved text is the field content
     * without trimming.
     */
    public boolean isDataCorrect() {
        boolean completed = false;

        if (edtDigitalInputLabel.getText().toString().trim().length() == 0) {
            String messageError = String.format(getString(R.string.fieldCannotBeEmpty), getString(R.string.digitalInputLabel4));
            showAlert(R.string.Error, messageError);
        } else if (edtDigitalInputLabel.getText().toString().trim().length() > 20) {
            String messageError = String.format(getString(R.string.fieldCannotBeTooLarge), getString(R.string.digitalInputLabel4));
            showAlert(R.string.Error, messageError);
        } else if (edtDigitalInputLabel2.getText().toString().trim().length() == 0) {
            String messageError = String.format(getString(R.string.fieldCannotBeEmpty), getString(R.string.digitalInputLabel2));
            showAlert(R.string.Error, messageError);
        } else if (edtDigitalInputLabel2.getText().toString().trim().length() > 20) {
            String messageError = String.format(getString(R.string.fieldCannotBeTooLarge), getString(R.string.digitalInputLabel2));
            showAlert(R.string.Error, messageError);
        } else if (edtDigitalInputLabel3.getText().toString().trim().length() == 0) {
            String messageError = String.format(getString(R.string.fieldCannotBeEmpty), getString(R.string.digitalInputLabel3));
            showAlert(R.string.Error, messageError);
        } else if (edtDigitalInputLabel3.getText().toString().trim().length() > 20) {
            String messageError = String.format(getString(R.string.fieldCannotBeTooLarge), getString(R.string.digitalInputLabel3));
            showAlert(R.string.Error, messageError);
        } else if (edtDigitalOutputLabel1.getText().toString().trim().length() == 0) {
            String messageError = String.format(getString(R.string.fieldCannotBeEmpty), getString(R.string.digitalOutputLabel1));
            showAlert(R.string.Error, messageError);
        } else if (edtDigitalOutputLabel1.getText().toString().trim().length() > 20) {
            String messageError = String.format(getString(R.string.fieldCannotBeTooLarge), getString(R.string.digitalOutputLabel1));
            showAlert(R.string.Error, messageError);
        } else if (edtDigitalOutputLabel2.getText().toString().trim().length() == 0) {
            String messageError = String.format(getString(R.string.fieldCannotBeEmpty), getString(R.string.digitalOutputLabel2));
            showAlert(R.string.Error, messageError);
        } else if (edtDigitalOutputLabel2.getText().toString().trim().length() > 20) {
            String messageError = String.format(getString(R.string.fieldCannotBeTooLarge), getString(R.string.digitalOutputLabel2));
            showAlert(R.string.Error, messageError);
        } else if (edtDigitalOutputLabel3.getText().toString().trim().length() == 0) {
            String messageError = String.format(getString(R.string.fieldCannotBeEmpty), getString(R.string.digitalOutputLabel3));
            showAlert(R.string.Error, messageError);
        } else if (edtDigitalOutputLabel3.getText().toString().trim().length() > 20) {
            String messageError = String.format(getString(R.string.fieldCannotBeTooLarge), getString(R.string.digitalOutputLabel3));
            showAlert(R.string.Error, messageError);
        } else if (edtDigitalOutputLabel4.getText().toString().trim().length() == 0) {
            String messageError = String.format(getString(R.string.fieldCannotBeEmpty), getString(R.string.digitalOutputLabel4));
            showAlert(R.string.Error, messageError);
        } else if (edtDigitalOutputLabel4.getText().toString().trim().length() > 20) {
            String messageError = String.format(getString(R.string.fieldCannotBeTooLarge), getString(R.string.digitalOutputLabel4));
            showAlert(R.string.Error, messageError);
        } else {
            completed = true;
        }

        return completed;
    }

    /**
     * Writes the third input label and the four output labels to preferences. If anything throws,
     * an error dialog is shown with the message wS maps from code 100.
     */
    public void changeLabels(String inLabel, String outLabel1, String outLabel2, String outLabel3, String outLabel4) {
        try {
            savePreferences("currentDevice_DInLabel", inLabel);
            savePreferences("currentDevice_DOutLabel1", outLabel1);
            savePreferences("currentDevice_DOutLabel2", outLabel2);
            savePreferences("currentDevice_DOutLabel3", outLabel3);
            savePreferences("currentDevice_DOutLabel4", outLabel4);
        } catch (Exception e) {
            e.printStackTrace();
            int errorMessage = wS.getErrorMessage(100);
            showAlert(R.string.Error, errorMessage);
        }
    }

    /**
     * commit writes synchronously and returns only after the value is stored. Each call opens a
     * new editor and logs the key and value.
     */
    public void savePreferences(String field, String value) {
        SharedPreferences sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(field, value);
        Log.i("INFO", field + ": " + value);
        editor.commit();
    }

    /**
     * Reports true only when there is an active network and it is connected. A null NetworkInfo,
     * meaning no default network, counts as offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();

        return (ni != null && ni.isConnected());
    }
}
