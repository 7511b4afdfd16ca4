/*
 * An Android screen for replacing the phone number stored for the current device. On creation it
 * reads the user, password and device IMEI from shared preferences. It then fetches, with an
 * asynchronous GET, the SIM's current number and a list of dialling prefixes, which fill a
 * disabled text field and a prefix spinner preselected to the system locale's country. When the
 * button is pressed and the typed number passes validation, the chosen prefix is prepended and
 * sent with a PUT; on success the number is saved locally. The start and stop hooks raise and
 * lower a shared counter in GlobalVars.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.Spinner;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChangeDeviceMsisdnActivity extends AppCompatActivity {
	private EditText edtNewMSISDN;
	private EditText edtMSISDNPlaceHolder;
	WebService wS = new WebService();
	private String newMSISDN;
	String user;
	String password;
	String imei;
	int responseSimOp = 0;
	/**
	 * Replaced as a whole when the fetch succeeds; spinner positions index straight into it, so
	 * its order must match the adapter values built in printListView.
	 */
	List<Prefix> listPrefix = new ArrayList<Prefix>();
	String StateApn = "";
	/**
	 * Stays empty until the spinner reports a selection, so if the fetch fails the number is sent
	 * with no prefix.
	 */
	String prefix="";
	private Spinner spinnerPrefix;
	/**
	 * Null until the GET succeeds; printListView reads its Msisdn, so it may only run after this
	 * is assigned.
	 */
	SimClass sim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Button btnChangeMsisdn = (Button) findViewById(R.id.btnChange);
		edtNewMSISDN = (EditText) findViewById(R.id.edtNewMSISDN);
		edtMSISDNPlaceHolder = (EditText) findViewById(R.id.edtMSISDNPlaceHolder);
		spinnerPrefix = (Spinner) findViewById(R.id.spinnerPrefix);
		String operation = "GetSimWithOptions";
		edtMSISDNPlaceHolder.setEnabled(false);
		
	    SharedPreferences sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
		user = sharedpreferences.getString("user", "");
		password = sharedpreferences.getString("password", "");
		imei = sharedpreferences.getString("currentDevice_imei", "");
		
		// The request is asynchronous, so onCreate returns before the spinner has any entries.
		invokeWSimOp(operation); 
		
		
		btnChangeMsisdn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 if (isDataCorrect()) {
					 newMSISDN = edtNewMSISDN.getText().toString();
					 Log.i("INFO", "user: " + user);
					 Log.i("INFO", "imei: " + imei);
					 Log.i("INFO", "newDeviceName: " + newMSISDN);
					String operation = "ChangeMsisdn";
					// The request carries the prefixed number, but newMSISDN keeps only the typed
					// part, which is what gets saved on success. With prefix "+34" and input
					// "600111222", "+34600111222" is sent and "600111222" is stored.
					String telefon = prefix +  edtNewMSISDN.getText().toString();
					String[] data = {user, password, imei, telefon };
					invokeWS(operation, data);
					Log.i("INFO", "After WS");
				 }
			}
		});
		  spinnerPrefix.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> adapter, View vies, int position, long id) {
	            	
	            // The position maps to the same index in listPrefix because the adapter values
	            // were added in list order.
	            StateApn = listPrefix.get(position).getiso2();
	            prefix = listPrefix.get(position).getphone();
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> arg0) {
	            	
	            }
	    });
	}
	public void printListView() {	
		Log.i("INFO", "printListView");
		List<String> values = new ArrayList<String>();
		edtMSISDNPlaceHolder.setText(sim.Msisdn);
		int len = listPrefix.size() - 1;
		for (int i = 0; i < listPrefix.size() ; i++) {
			values.add(listPrefix.get(i).getphone() + " " +listPrefix.get(i).getnameState());
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, values);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPrefix.setAdapter(dataAdapter);
		
		final String CountryLocal = Locale.getDefault().getCountry();

		  // The loop never breaks, so if several entries share the locale's ISO code the last one
		  // is selected; if none match, the spinner keeps its first entry.
		  for(int i = 0; i < listPrefix.size() ; i++){            
	            if(listPrefix.get(i).getiso2().equals(CountryLocal)){
	            	spinnerPrefix.setSelection(i);
	            }          
	        }
		
		Log.i("INFO", "printListView");


	}

	

	
	
	
	public void invokeWSimOp(String operation) {
		String urlClientGet = null;
		Log.i("INFO", "dins invokeWS");
		// matches is a full regex match, which for this plain literal acts as equality; any other
		// operation leaves the URL null.
		if (operation.matches("GetSimWithOptions")) {
			Log.i("INFO", "SI ES GetSimWithOptions");
			urlClientGet = wS.createSimOpURL(operation, user, password, imei);
			Log.i("INFO", "GetSimWithOptions URL created");
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlClientGet, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.i("INFO", "onSuccess");
				// A result of 1 means success; any other code is turned into a string resource by
				// getErrorMessage.
				responseSimOp = wS.getResponseListEvents(responseString);
				if (responseSimOp == 1) {
					listPrefix = wS.getPrefixData(responseString);
					sim = wS.getSimData(responseString);
					
					printListView();
				} else { // login incorrecte
					Log.i("INFO", "login incorrecte");
					Log.i("INFO", "responseLogin:" + responseSimOp);
					int message = wS.getErrorMessage(responseSimOp);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ChangeDeviceMsisdnActivity.this);
					builder.setTitle(R.string.Error);
					builder.setMessage(message);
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
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Reached on network errors or on a non-success HTTP status.
				showAlert(R.string.Error, R.string.NoconexionIn);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_change_device_msisdn, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch (id) {
			case R.id.action_map :
				Intent intentLogin = new Intent(this, MapsShowActivity.class);
				startActivity(intentLogin);
				break;
			case R.id.action_device :
				Intent intent_device = new Intent(this,
						DeviceTableActivity.class);
				startActivity(intent_device);
				break;
			case R.id.action_events :
				// Devices with communication type 2 or 3 open the historical screen, and all
				// others open the events table; both get the "events" extra set to true.
				if ((GlobalVars.getdev().getcomType() !=2) && (GlobalVars.getdev().getcomType() !=3)){
					Intent intent_events = new Intent(this,
							EventsTableActivity.class);
					intent_events.putExtra("events", true);
					startActivity(intent_events);
				}else{
					Intent intent_events = new Intent(this, HistoricalActivtiy.class);
					intent_events.putExtra("events", true);
					startActivity(intent_events);
				}
				break;
			case R.id.action_settings :
				Intent intent_settings = new Intent(this,
						SettingsActivity.class);
				startActivity(intent_settings);
				break;
		}
		return true;
	}
	@Override
	protected void onPause() {
		// Only non-blank input is kept, under a temporary key, so leaving the screen with an empty
		// field does not overwrite an earlier draft.
		if (edtNewMSISDN.getText().toString().trim().length() > 0) {
		    savePreferences("tmp_newMSISDN", edtNewMSISDN.getText().toString());
		}
	    super.onPause();
	}
	public boolean isDataCorrect() {
		String messageError = "";
		boolean isCorrect = false;
		String msisdn = edtNewMSISDN.getText().toString().trim();
		if (msisdn.length() == 0) {
			messageError = String.format(
					getString(R.string.fieldCannotBeEmpty),
					getString(R.string.msisdn));
			showAlert(R.string.Error, messageError);
			isCorrect = false;
		} else {
			// The first character is checked on its own and may be a digit or '+'; the rest must
			// be numeric. "+34600" passes, "+" fails because the remainder is empty, "a123" fails
			// the first-character test, and "12a" fails because "2a" is not numeric.
			String numMSISDN = msisdn.substring(1);
			// Validation runs on the trimmed text, while the click handler reads the field again
			// without trimming.
			if (numMSISDN.length() == 0 || !(Character.isDigit(msisdn.charAt(0)) || msisdn.charAt(0) == '+')) {
				showAlert(R.string.Error, R.string.MSISDNFormatError);
				isCorrect = false;
			} else {
				if (!Util.isNumeric(numMSISDN)) {
					messageError = String.format(
							getString(R.string.fieldMustBeNumerical),
							getString(R.string.msisdn));
					showAlert(R.string.Error, messageError);
					isCorrect = false;
				} else {
					isCorrect = true;
				}
			}
		}
		return isCorrect;
	}

	public void invokeWS(String operation, String... data) { 
		String urlClientPost = null;
		// Without braces only the URL assignment depends on the check.
		if (operation.matches("ChangeMsisdn"))
			urlClientPost = wS.createChangeMsisdnURL(data[0], data[1],
					data[2], data[3], operation);

		AsyncHttpClient client = new AsyncHttpClient();
		client.put(urlClientPost, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				int responseWS = wS.getResponseChangeMsisdn(responseString);
				if (responseWS== 1) {
					// newMSISDN was set in the click handler before the request was sent, so it
					// holds the typed number without the prefix.
					savePreferences("currentDevice_MSISDN", newMSISDN);
					showAlert(R.string.changeDeviceMSISDN, R.string.deviceMSISDNChangedOK);
				} else { 
					int message = wS.getErrorMessage(responseWS);
					showAlert(R.string.Error, message);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				showAlert(R.string.Error, R.string.Noconexion);
			}
		});
	}

	public void savePreferences(String field, String value) {
		SharedPreferences sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString(field, value);
		Log.i("INFO", "onPause");
		Log.i("INFO", field + ": " + value);
		// commit writes synchronously on the calling thread, so the value is on disk when this
		// returns.
		editor.commit();
	}



	/**
	 * setCancelable(false) makes the OK button the only way to close the dialog; this overload
	 * takes the message as a resource id, and the next one takes an already formatted string.
	 */
	public void showAlert(int titol, int missatge) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titol);
		builder.setMessage(missatge);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	public void showAlert(int titol, String missatge) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titol);
		builder.setMessage(missatge);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	@Override
	protected void onRestart() {
		Log.i("INFO","onRestart ChangeDeviceMsisdnActivity");
	    super.onRestart();
	    // onRestart runs before onStart, and every onStop lowers the counter, so zero here means
	    // all activities that update the counter had stopped.
	    if (GlobalVars.getActivities() == 0) {
	         Log.i("INFO", "BACK FROM BACKGROUND");
		}
	}
	@Override
	protected void onStop() {
		Log.i("INFO","onStop ChangeDeviceMsisdnActivity");
	    super.onStop();
	    // Paired with the increment in onStart, so a started-then-stopped activity leaves the
	    // counter where it was.
	    GlobalVars.setActivities(GlobalVars.getActivities()-1);
	}
	@Override
	protected void onStart() {
		Log.i("INFO","onStart ChangeDeviceMsisdnActivity");
	    super.onStart();
	    GlobalVars.setActivities(GlobalVars.getActivities()+1);
	}
}
