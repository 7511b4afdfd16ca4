/*
 * Lets the user pick a date range and an event-type filter, then fetches matching events for the
 * current device from a web service and opens a screen that lists them. The user, password and
 * device IMEI are read from shared preferences when the screen is created. The spinner's position
 * is turned into a numeric event id by StringEv, and the button's click handler checks the dates
 * before building the request. invokeWS sends the request asynchronously, and on success
 * printListView forwards the parsed list to one of two screens depending on the device's
 * communication type. onStart and onStop keep a global count of visible activities.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

public class SelectEventsPeriodActivity extends AppCompatActivity {
	private DatePicker dtpFrom;
	private DatePicker dtpTo;
	private Button btnViewEvents;
	/**
	 * Scratch date fields shared by the click handler and both readDateTime methods; each writer
	 * overwrites them before use, so they hold no state between calls.
	 */
	private int year;
	private int month;
	private int day;
	WebService wS = new WebService();
	int responseListEvents=0;
	List <Events> listEvents= new ArrayList <Events> ();
	ListView liViEvents;
	String userPrf;
	String passwordPrf;
	String imeiPrf;
	Device dev;
	SharedPreferences sharedpreferences;
	private String startTime;
	private String endTime;
	/**
	 * Event id sent to the server; it stays 0 until the spinner listener fires and StringEv sets
	 * it.
	 */
	int IdEvent;
	/**
	 * Spinner labels; their order must match the position-to-id mapping in StringEv, so inserting
	 * or reordering an entry here shifts every id after it.
	 */
	List <String> valuesFiltre= new ArrayList <String> ();
	Spinner SpinnerFiltro;
	int IdEventPos;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_events_period);
		this.dtpFrom = (DatePicker) findViewById(R.id.datePickerFrom);
		this.dtpTo = (DatePicker) findViewById(R.id.datePickerTo);
		this.btnViewEvents = (Button) findViewById(R.id.btnView);
		this.SpinnerFiltro = (Spinner) findViewById(R.id.spinnerFiltre);
		// Mode 0 is MODE_PRIVATE; the same preferences file also supplies the device's input
		// labels read in LlenaArray.
		sharedpreferences = getSharedPreferences("MyPreferencesCar", 0);
		userPrf= sharedpreferences.getString("user", "");
		passwordPrf= sharedpreferences.getString("password", "");
		imeiPrf= sharedpreferences.getString("currentDevice_imei", "");
		liViEvents  = (ListView)findViewById(R.id.list_events);


		btnViewEvents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Log.i("INFO", "onClick");
				Calendar calFrom = Calendar.getInstance();
				// The DatePicker month is zero-based, which matches what Calendar.set expects, so
				// no adjustment is needed here.
				year = dtpFrom.getYear();
				month = dtpFrom.getMonth();
				day = dtpFrom.getDayOfMonth();
				// Calendar.set changes only the date fields and keeps the time of day from
				// getInstance, so picking today gives a moment just before now and passes the
				// future check.
				calFrom.set(year, month, day);
				Calendar calTo = Calendar.getInstance();
				year = dtpTo.getYear();
				month = dtpTo.getMonth();
				day = dtpTo.getDayOfMonth();
				calTo.set(year, month, day);
				Calendar now = Calendar.getInstance();

				// The future-date check runs first, so a range that is both in the future and
				// reversed shows only the future-date message.
				if (calTo.after(now) || calFrom.after(now)) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							SelectEventsPeriodActivity.this);
					builder.setTitle(R.string.Error);
					builder.setMessage(R.string.futurDay);
					builder.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.cancel();

								}
							});
					Dialog dialog = builder.create();
					dialog.show();

				} else if (calTo.before(calFrom)) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							SelectEventsPeriodActivity.this);
					builder.setTitle(R.string.Error);
					builder.setMessage(R.string.controlDate);
					builder.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.cancel();

								}
							});
					Dialog dialog = builder.create();
					dialog.show();
				}
				else{

					startTime = readDateTimeFrom();
					endTime = readDateTimeTo();
					Log.i("INFO","onClick startTime: "+startTime+"endTime: "+ endTime);

					// Positional parameters for the URL builder: user, password, IMEI, start, end,
					// event id, then the literal "false".
					String[] data = {userPrf, passwordPrf, imeiPrf, startTime, endTime, String.valueOf(IdEvent), String.valueOf(false)};
					String operation = "ListFilteredEvents";
					invokeWS(operation, data);
				}
			}

		});
		// The adapter is set before the listener is attached; the spinner then reports its initial
		// selection (position 0), which resets IdEvent to 0.
		OmpleSpinner();
		SpinnerFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				IdEventPos = position;
				StringEv();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Maps the spinner position to the event id sent to the server, in the same order as
	 * LlenaArray: for example, position 0 (all events) gives 0 and position 3 gives 10012. A
	 * position outside 0 to 23 matches no case and leaves IdEvent unchanged.
	 */
	private void StringEv(){

		// maps the selected filter position to the server's event id
		switch(IdEventPos){
			case 0:
				IdEvent=0;
				break;
			case 1:
				IdEvent=10001;
				break;
			case 2:
				IdEvent=10010;
				break;
			case 3:
				IdEvent=10012;
				break;
			case 4:
				IdEvent=30192;
				break;
			case 5:
				IdEvent=30084;
				break;
			case 6:
				IdEvent=30083;
				break;
			case 7:
				IdEvent=10149;
				break;
			case 8:
				IdEvent=10007;
				break;
			case 9:
				IdEvent=30076;
				break;
			case 10:
				IdEvent=10009;
				break;
			case 11:
				IdEvent=10026;
				break;
			case 12:
				IdEvent=10095;
				break;
			case 13:
				IdEvent=10148;
				break;
			case 14:
				IdEvent=50001;
				break;
			case 15:
				IdEvent=50002;
				break;
			case 16:
				IdEvent=30026;
				break;
			case 17:
				IdEvent=31631;
				break;
			case 18:
				IdEvent=31630;
				break;
			case 19:
				IdEvent=10093;
				break;
			case 20:
				IdEvent=10069;
				break;
			case 21:
				IdEvent=10076;
				break;
			case 22:
				IdEvent=10078;
				break;
			case 23:
				IdEvent=30052;
				break;
		}
	}


	private void OmpleSpinner(){
		LlenaArray();
		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, valuesFiltre);
		dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SpinnerFiltro.setAdapter(dataAdapter2);
	}

	/**
	 * Builds the 24 labels for positions 0 to 23. For the SOS, crash and alarm inputs, a label
	 * stored in preferences as "|"-separated text is used by taking its first token. For example,
	 * "Door|open" shows "Door". An empty preference falls back to the string resource.
	 */
	private void LlenaArray(){
		UsersSQLiteHelper usdbh =new UsersSQLiteHelper(this, "DBUsers", null, 1);
		usdbh.getWritableDatabase();
		usdbh.close();
		valuesFiltre.add(getResources().getString(R.string.AllEvents));
		//sos
		String dInLabel2 = sharedpreferences.getString("currentDevice_DInLabelSOS", "");
		if(dInLabel2.length()>0) {
			StringTokenizer st = new StringTokenizer(dInLabel2, "|");
			valuesFiltre.add(st.nextToken());
		}else{
			valuesFiltre.add(getResources().getString(R.string.sos));
		}

		//crash
		String dInLabel3 = sharedpreferences.getString("currentDevice_DInLabelCrash", "");
		if(dInLabel3.length()>0) {
			StringTokenizer st = new StringTokenizer(dInLabel3, "|");
			valuesFiltre.add(st.nextToken());
		}else{
			valuesFiltre.add(getResources().getString(R.string.crash));
		}

		//alarm
		String dInLabel = sharedpreferences.getString("currentDevice_DInLabel", "");
		if(dInLabel.length()>0) {
			StringTokenizer st = new StringTokenizer(dInLabel, "|");
			valuesFiltre.add(st.nextToken());
		}else{
			valuesFiltre.add(getResources().getString(R.string.alarm));
		}
		valuesFiltre.add(getResources().getString(R.string.unathorizedStart));
		valuesFiltre.add(getResources().getString(R.string.timerAlert));
		valuesFiltre.add(getResources().getString(R.string.kmsWarning));
		valuesFiltre.add(getResources().getString(R.string.stopWarning));
		valuesFiltre.add(getResources().getString(R.string.batterySabotage));
		valuesFiltre.add(getResources().getString(R.string.lowInternalBattery));
		valuesFiltre.add(getResources().getString(R.string.lowBattery));
		valuesFiltre.add(getResources().getString(R.string.velocity));
		valuesFiltre.add(getResources().getString(R.string.unathorizedMovement));
		valuesFiltre.add(getResources().getString(R.string.requestPosition));
		valuesFiltre.add(getResources().getString(R.string.InsideZoneEv));
		valuesFiltre.add(getResources().getString(R.string.OutsideZoneEv));
		valuesFiltre.add(getResources().getString(R.string.TrackInEv));
		valuesFiltre.add(getResources().getString(R.string.EmergencyInEv));
		valuesFiltre.add(getResources().getString(R.string.EmergencyOutEv));
		valuesFiltre.add(getResources().getString(R.string.gpsAntennaCut));
		valuesFiltre.add(getResources().getString(R.string.batteryRecovery));
		valuesFiltre.add(getResources().getString(R.string.national));
		valuesFiltre.add(getResources().getString(R.string.roamingOut));
		valuesFiltre.add(getResources().getString(R.string.soscommand));

	}

	/**
	 * Builds the range start at 00:00:00 of the "from" picker's date.
	 */
	private String readDateTimeFrom() {

		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);

		year = dtpFrom.getYear();
		month = dtpFrom.getMonth();
		day = dtpFrom.getDayOfMonth();


		String hours="00";
		String minutes="00";
		String seconds="00";

		// The zero-based month gets 1 added and both parts are zero-padded. For example, a picker
		// at March 5 gives month 2, which becomes "03", and day "05".
		String month_aux = String.format("%02d", month + 1);
		String day_aux = String.format("%02d", day);

		String dtFrom = Util.encodeDateTime(String.valueOf(year),month_aux,day_aux,hours,minutes,seconds);

		return dtFrom;
	}

	/**
	 * Builds the range end at 23:59:59 of the "to" picker's date, so events on the last selected
	 * day are included.
	 */
	private String readDateTimeTo() {

		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);

		year = dtpTo.getYear();
		month = dtpTo.getMonth();
		day = dtpTo.getDayOfMonth();

		String hours="23";
		String minutes="59";
		String seconds="59";

		String month_aux = String.format("%02d", month + 1);
		String day_aux = String.format("%02d", day);

		String dtTo = Util.encodeDateTime(String.valueOf(year),month_aux,day_aux,hours,minutes,seconds);

		return dtTo;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_select_events_period, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id){
			case R.id.action_map: {
				Intent intentLogin = new Intent(this, MapsShowActivity.class);
				startActivity(intentLogin);
				break;
			}
			case R.id.action_device: {
				Intent intent_device = new Intent(this, DeviceTableActivity.class);
				startActivity(intent_device);
				break;
			}
			case R.id.action_events:{
				// Communication types 2 and 3 use HistoricalActivtiy and all others use
				// EventsTableActivity; "events" is true here, unlike the false passed by
				// printListView.
				if (GlobalVars.getdev().getcomType() == 2 || GlobalVars.getdev().getcomType() == 3) {
					Intent intent_events = new Intent(this, HistoricalActivtiy.class);
					intent_events.putExtra("events", true);
					startActivity(intent_events);
				}else{
					Intent intent_events = new Intent(this, EventsTableActivity.class);
					intent_events.putExtra("events", true);
					startActivity(intent_events);
				}
				break;
			}
			case R.id.action_settings:{
				Intent intent_settings = new Intent(this, SettingsActivity.class);
				startActivity(intent_settings);
				break;
			}

		}

		return true;
	}

	/**
	 * Expects at least seven entries in data, in the order built by the click handler; the log
	 * call reads indexes 0 and 2 to 6 directly.
	 */
	public void invokeWS(String operation, String... data){
		Log.i("INFO","dins invokeWS"+data[0]+data[2]+data[3]+data[4]+data[5]+data[6]);

		String urlClientGet = null;
		// A URL is built only for the ListFilteredEvents operation; no other operation string gets
		// a URL.
		if(operation.matches("ListFilteredEvents")){
			Log.i("INFO","SI ES ListEvents");
			urlClientGet = wS.createListEventsURL(data[0], data[1], data[2], data[3], data[4], data[5], data[6],operation);
			Log.i("urlFilteredEvents", "urlClientGet created for operation: "+ operation);

		}

		AsyncHttpClient client = new AsyncHttpClient();

		// The handler callbacks arrive after the request completes, so the UI work inside them
		// happens after onClick has returned.
		client.get(urlClientGet, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.i("INFO", "onSuccess");
				// A parsed status of 1 means success; any other value is mapped to a string
				// resource by getErrorMessage and shown in a dialog.
				responseListEvents = wS.getResponseListEvents(responseString);
				if (responseListEvents == 1){
					// Replaces the field's list with the parsed one before navigating, because
					// printListView reads listEvents.
					listEvents =  wS.getListEvents(responseString);
					printListView();
				}
				else{
					Log.i("INFO", "login incorrecte");
					Log.i("INFO","responseLogin:"+responseListEvents);
					int message = wS.getErrorMessage(responseListEvents);
					AlertDialog.Builder builder = new AlertDialog.Builder(SelectEventsPeriodActivity.this);
					builder.setTitle(R.string.Error);
					builder.setMessage(message);
					builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}});
					Dialog dialog = builder.create();
					dialog.show();
				}

			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Network or HTTP failures show a fixed connection error instead of a server
				// message.
				showAlert(R.string.Error, R.string.NoconexionIn);

			}
		});

	}

	/**
	 * Routes by communication type in the same way as the events menu item, but passes "events"
	 * false along with the fetched list inside a Bundle stored under "extra".
	 */
	public void printListView(){
		Bundle extra= new Bundle();
		if (GlobalVars.getdev().getcomType() == 2 || GlobalVars.getdev().getcomType() == 3) {
			Intent intent_events = new Intent(this, HistoricalActivtiy.class);
			intent_events.putExtra("events", false);
			//put to extra
			extra.putSerializable("listEvents", (Serializable) listEvents);
			intent_events.putExtra("extra", extra);
			startActivity(intent_events);
		}else{
			Intent intent_events = new Intent(this, EventsTableActivity.class);
			intent_events.putExtra("events", false);
			//put to extra
			extra.putSerializable("listEvents", (Serializable) listEvents);
			intent_events.putExtra("extra", extra);
			startActivity(intent_events);
		}
	}

	@Override
	protected void onRestart() {
		Log.i("INFO","onRestart SelectEventsPeriodActivity");
		super.onRestart();
		// A count of zero means no activity of the app was started when this one stopped, so the
		// restart is logged as a return from the background.
		if (GlobalVars.getActivities()==0){
			Log.i("INFO","BACK FROM BACKGROUND");

		}
	}

	@Override
	protected void onStop() {
		Log.i("INFO","onStop SelectEventsPeriodActivity");
		super.onStop();
		// Paired with the increment in onStart, so the global count tracks how many activities are
		// currently started.
		GlobalVars.setActivities(GlobalVars.getActivities()-1);
	}

	@Override
	protected void onStart() {
		Log.i("INFO","onStart SelectEventsPeriodActivity");
		super.onStart();
		GlobalVars.setActivities(GlobalVars.getActivities()+1);
	}

	/**
	 * Shared error dialog. It cannot be dismissed with Back or an outside tap, unlike the dialogs
	 * built in onClick and onSuccess.
	 */
	public void showAlert(int titleId, int msgId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId);
		builder.setMessage(msgId);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}




}
