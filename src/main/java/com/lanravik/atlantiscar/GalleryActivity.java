/*
 * Shows a four-column grid of icons fetched from a web service so the user can pick one for a
 * sensor. onCreate reads the sensor number and entry label from the launching intent and the
 * stored credentials from shared preferences, then requests the icon list with category "7". The
 * asynchronous response fills listIcons, and showIcons rebuilds the title and resource arrays from
 * it, turns them into CreateGalleryList items via prepareData and hands them to a GalleryAdapter.
 * The adapter receives the selected sensor number and handles what happens on a tap.
 */
package com.lanravik.atlantiscar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {
    private String labelsCache;
    private String userPrf, passwordPrf;
    private TextView tvTitle;
    private List<String> listIcons;
    private String entrySel = "";
    private int sensorSel = 0;
    private WebService wS = new WebService();
    private int responseConfig = 0;
    private String sensorSeleccionat ="";
    private String idImagesChange ="";

    private String[] image_idLocal = {"Img1"};
    /**
     * This array and image_ids must have equal length, since prepareData reads both at the same
     * index; showIcons replaces both with arrays sized to the fetched list.
     */
    private String[] image_titles = {
            "Img1",
    };
    private Integer[] image_ids = {
            R.mipmap.periodicalert,
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            // Read in their own try so that a missing extras bundle throws here, leaving sensorSel
            // at 0 and entrySel empty while the screen still loads; the cache reads below are then
            // skipped too.
            sensorSel = this.getIntent().getExtras().getInt("sensorSel");
            entrySel = this.getIntent().getExtras().getString("entrySel");
            idImagesChange = GlobalVars.getImagesEventsCache();
            labelsCache = GlobalVars.getLabelsCache();

        }
        catch (Exception e) {
        }
        // Obtener info almacenada de la App.
        SharedPreferences sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
        // Empty strings are the defaults when nothing was saved, and they are still passed on to
        // build the request URL.
        userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");

        tvTitle = (TextView) findViewById(R.id.txtLabelSensor);
        tvTitle.setText(entrySel);
        String categoria="7";
        // The request is asynchronous: this returns at once, and the grid stays empty until the
        // response arrives and showIcons runs.
        invokeWSimages("ListIcons", userPrf, passwordPrf,categoria);

    }
    catch (Exception e){
        Log.d("Catch",e.toString());
    }

    }

    /**
     * Builds one CreateGalleryList per title, pairing image_titles[i] with image_ids[i]; it
     * expects image_ids to have at least as many entries as image_titles.
     */
    private ArrayList<CreateGalleryList> prepareData(){

        ArrayList<CreateGalleryList> theimage = new ArrayList<>();
        for(int i = 0; i < image_titles.length; i++){
            CreateGalleryList createList = new CreateGalleryList();
            createList.setImage_title(image_titles[i]);
            createList.setImage_ID(image_ids[i]);
            theimage.add(createList);
        }
        return theimage;
    }
    public void invokeWSimages(String operation, String userPrf, String passwordPrf, String categoria) {
        String urlClientGet=null;
        try
        {   Log.i("INFO", "dins invokeWS");
            // matches takes a regex, but "ListIcons" has no special characters, so this is an
            // exact whole-string test. For any other operation urlClientGet stays null, and that
            // null is what client.get receives.
            if (operation.matches("ListIcons"))
            {   Log.i("INFO", "SI ES ListIcons");
                urlClientGet = wS.createIconsCategoryURL(userPrf, passwordPrf,categoria, operation);
                Log.i("urlIcons", "URL created");
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(urlClientGet, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Log.i("INFO", "onSuccess");

                    GlobalVars data = (GlobalVars) getApplicationContext();
                    responseConfig = wS.getResponseConfig(response);
                    // A result code of 1 leads to parsing and showing the icon list; any other
                    // code is logged and passed to getErrorMessage, and no grid is built.
                    if (responseConfig == 1){
                        Log.i("INFO", "Resposta");
                        listIcons = wS.getListIconsGallery(response);
                        Log.i("urlIcon",listIcons.toString());

                        showIcons();


                    }else{
                        Log.i("INFO", "getListDevices incorrecte");
                        Log.i("INFO", "responseWS:"+responseConfig);
                        wS.getErrorMessage(responseConfig);
                    }
                }
                // A failed request leaves listIcons unset, so showIcons never runs and no grid
                // appears.
                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable ex) {
                }
            });
        }catch (Exception e){

        };
    }

    private void showIcons(){
        try {
                // Reset ResourcesArrays
        image_ids = new Integer[listIcons.size()];
        image_titles = new String[listIcons.size()];
        Log.i("showIcons",listIcons.toString());
        if (listIcons.size() > 1) Log.i("showIcons",listIcons.get(1));
        // Generate the new arrays
        for (int i = 0; i < listIcons.size(); i++){
            // getInputImage turns each fetched name into a resource id; the name itself becomes
            // the title that the adapter later sends as idImageChange.
            image_ids[i] = wS.getInputImage(listIcons.get(i));
            image_titles[i] = listIcons.get(i);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.imagegallery);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(),4);
        recyclerView.setLayoutManager(layoutManager);

        ArrayList<CreateGalleryList> createLists = prepareData();
        // sensorSel is forwarded so that a tap knows which of the three cache slots to update.
        GalleryAdapter adapter = new GalleryAdapter(getApplicationContext(), createLists,sensorSel);
        recyclerView.setAdapter(adapter);
        }catch (Exception e){
            Log.e("showIcons", e.toString(), e);
        }

    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, just goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("idmenu",String.valueOf(item.getItemId()));
        onBackPressed();
        return true;
    }

}
