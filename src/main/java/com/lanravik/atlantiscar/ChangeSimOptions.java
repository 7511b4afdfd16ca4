/*
 * Lets the user change the SIM settings of the stored device: the phone number with a country
 * prefix, and the operator APN chosen from a list or typed in. onCreate reads the saved
 * credentials and the device row, then calls invokeWSimOp. That call's GET callback loads the
 * operator list, the prefix list and the current SIM, and fills both spinners through print when
 * renoveSIM is set, or through printListView otherwise. The spinner listeners and the two buttons
 * share fields such as prefix, StateApn, ApnName, idApn, isCustom and telefon, so CreaJson sends
 * whatever the last selection or typed values wrote. When the PUT succeeds, EnviaMissatge texts a
 * configuration command to the device, and showAlertChangeOK saves the new number to the local
 * SQLite database.
 */
package com.lanravik.atlantiscar;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;

public class ChangeSimOptions extends AppCompatActivity {

    private RelativeLayout container;
	private EditText edit2;
	private TextView txtNumber;
	private TextView txtOperador;
	private Spinner spinnerPrefix;
	private EditText editOperador;
	private Button btnChange;
	private Button btnChange2;
	private TextView txtApn;
	private EditText editApn;
	private TextView txtUsername;
	private EditText editUsername;
	private TextView txtPass;
	private EditText editPass;
	private Spinner spinnerOperador;
    private TextView operatorTxt;

    private EditText edtIMEIPlaceHolder;
    private Button btnIMEIregister;
    private EditText editNumber;

  	/**
  	 * Status code parsed from the GetSimWithOptions response; only the value 1 leads to the
  	 * spinners being filled.
  	 */
  	int responseSimOp = 0;
  	int responseListOperador = 0;
	int responseValidateImei = 0;
	/**
	 * Sorted prefix entries of the form "displayCountry|phone|iso2", plus a fourth idPrefix token
	 * when built by print. Indexes in this list match the positions of spinnerPrefix, which is why
	 * prefixChanged and getPosPais can read an entry straight from a spinner position.
	 */
	List<String> values;
    /**
     * Spinner labels built from values, in the same sorted order.
     */
    List<String> valuesDef;
	/**
	 * Operators whose stateApn equals the selected country code, kept parallel to values2. The
	 * spinner holds one extra entry at the end that has no match in this list.
	 */
	List<Prefix> listPrefix_aux;
	List<Operador> listOperador_aux;
	List<Prefix> listPrefix  =  new ArrayList<Prefix>();
	List<Operador> listOperador  =  new ArrayList<Operador>();
	WebService wS = new WebService();

	/**
	 * Labels of the operator spinner. Only prefixChanged clears this list; print and printListView
	 * append to it and wrap it in a new adapter.
	 */
	List<String> values2 = new ArrayList<String>();
	/**
	 * Values of the chosen APN that CreaJson sends. They are set either from the selected operator
	 * record or from the typed fields when btnChange is pressed.
	 */
	String ApnName = "";
	/**
	 * Holds the ISO country code of the selected prefix (the third token of an entry in values),
	 * and is compared against each operator's getstateApn() to filter the list.
	 */
	String StateApn = "";
	String UsernameApn = "";
	String PasswordApn = "";
	String userPrf;
	String passwordPrf;
	/**
	 * Sent as IsCustomApn. It is 1 for a typed APN and otherwise copied from the selected operator
	 * record.
	 */
	int isCustom = 0;
	/**
	 * It is 0 when the AltresOperadors entry is picked, sim.IdApn when the existing custom APN is
	 * edited, and the operator's id for a listed operator.
	 */
	int idApn = 0;
    /**
     * Dial prefix of the selected country, or "" when the entry carries the empty-phone marker.
     * CreaJson puts it in front of the typed number.
     */
    String prefix = "";
	String imei;

	int responseChange;

    private EditText edtMSISDNPlaceHolder;
    /**
     * Current SIM data. It is assigned only inside invokeWSimOp's success callback, so the spinner
     * listener and CreaJson rely on that response having arrived.
     */
    SimClass sim;

	int IsCustom = 0;
	SharedPreferences sharedpreferences;

	String operador = "";
	private SMSsender sms = new SMSsender();
	/**
	 * Stays false until prefixChanged has run once. The first prefix selection, caused by filling
	 * the spinner, therefore keeps the operator list that print or printListView built, and later
	 * selections rebuild it.
	 */
	boolean PVez = false;

	/**
	 * Holds the country display name token of the last prefix entry parsed.
	 */
	String count = "";

	/**
	 * Number set by CreaJson. It is used as the SMS destination and is stored in the device row
	 * when the change succeeds.
	 */
	String telefon;
    /**
     * Device row read in onCreate for the logged-in user. Its deviceTypeId and comType pick the
     * SMS command, and its other fields are written back unchanged in showAlertChangeOK.
     */
    Device dev;

	//Per comprovar si l'usuari ha volgut actualitzar el propi plan
	Boolean renoveSIM = false;

	/**
	 * Reset to true at the start of EnviaMissatge and set to false only when sending returns
	 * false. It decides whether the success dialog follows the PUT.
	 */
	boolean smsSent = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_sim_options);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Credentials saved at login, with "" when absent. They are sent with both the GET and the
		// PUT.
		sharedpreferences = getSharedPreferences("MyPreferencesCar",Context.MODE_PRIVATE);
		userPrf = sharedpreferences.getString("user", "");
        passwordPrf = sharedpreferences.getString("password", "");


		edit2 = (EditText) findViewById(R.id.editNumber);
        txtNumber = (TextView) findViewById(R.id.txtNumber);
		txtOperador = (TextView) findViewById(R.id.txtOperador);
        spinnerPrefix = (Spinner) findViewById(R.id.spinnerPrefix);
		editOperador = (EditText) findViewById(R.id.editOperator);
		btnChange = (Button) findViewById(R.id.btnChange);
        btnChange2 = (Button) findViewById(R.id.btnChange2);
		txtApn = (TextView) findViewById(R.id.txtApn);
		editApn = (EditText) findViewById(R.id.editApn);
        txtUsername = (TextView) findViewById(R.id.txtUsername);
		editUsername = (EditText) findViewById(R.id.editUsername);
        txtPass = (TextView) findViewById(R.id.txtPaaword);
		editPass = (EditText) findViewById(R.id.editPassword);
		spinnerOperador = (Spinner) findViewById(R.id.spinnerOperador);
		operatorTxt = (TextView) findViewById(R.id.OperatorTxt);

        edtIMEIPlaceHolder = (EditText) findViewById(R.id.edtIMEIPlaceHolder);
        imei =  GlobalVars.getImeiDB();

		editNumber = (EditText) findViewById(R.id.editNumber);

        edtMSISDNPlaceHolder = (EditText) findViewById(R.id.edtMSISDNPlaceHolder);


		// The launching intent must carry an extras bundle. A missing renoveSIM key reads as
		// false, which selects the ordinary change flow.
		renoveSIM = getIntent().getExtras().getBoolean("renoveSIM");
        //Recuperem les dades del dispositiu
        UsersSQLiteHelper usdbh = new UsersSQLiteHelper(this, "DBUsers", null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        dev = usdbh.ReturnDevice(db,userPrf);
        usdbh.close();

        // The current number is shown read-only; a new number is typed into editNumber.
        edtMSISDNPlaceHolder.setEnabled(false);
        //Funcio que crida al WS per recuperar les dades del vehicle correctes
        String operation = "GetSimWithOptions";
        // The request is asynchronous, so both spinners stay empty until its callback fills them.
        invokeWSimOp(operation);

        if (renoveSIM){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.alertDialog);
            builder.setMessage(R.string.avisoRenove);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        }

        // The label check comes first because both special entries can sit at the last position.
        // AltresOperadors starts a blank custom APN, the last entry otherwise is the SIM's
        // existing custom APN, and any other position is a listed operator.
        spinnerOperador.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapter, View vies,
					int position, long id) {

				try{
					// Picking AltresOperadors clears and shows the input fields and sets idApn to
					// 0, so the server receives a new custom APN.
					if(values2.get(position).equals (getResources().getString (R.string.AltresOperadors))) {
						editOperador.setText("");
						editApn.setText("");
						editUsername.setText("");
						editPass.setText("");
						txtOperador.setVisibility (View.VISIBLE);
						txtApn.setVisibility (View.VISIBLE);
						txtUsername.setVisibility (View.VISIBLE);
						txtPass.setVisibility (View.VISIBLE);
						editOperador.setVisibility (View.VISIBLE);
						editApn.setVisibility (View.VISIBLE);
						editUsername.setVisibility (View.VISIBLE);
						editPass.setVisibility (View.VISIBLE);
                        btnChange2.setVisibility(View.INVISIBLE );
                        btnChange.setVisibility(View.VISIBLE );
						idApn = 0;
						isCustom = 1;
					}else if (spinnerOperador.getSelectedItemPosition() == (values2.size()-1)) {
						editOperador.setText (sim.OperatorName);
						editApn.setText (sim.ApnName);
						editUsername.setText (sim.Username);
						editPass.setText (sim.Password);
                        edtMSISDNPlaceHolder.setText(sim.Msisdn);


                        txtOperador.setVisibility (View.VISIBLE);
						txtApn.setVisibility (View.VISIBLE);
						txtUsername.setVisibility (View.VISIBLE);
						txtPass.setVisibility (View.VISIBLE);
						editOperador.setVisibility (View.VISIBLE);
						editApn.setVisibility (View.VISIBLE);
						editUsername.setVisibility (View.VISIBLE);
						editPass.setVisibility (View.VISIBLE);
                        btnChange2.setVisibility(View.INVISIBLE );
                        btnChange.setVisibility(View.VISIBLE );
						isCustom = 1;
						idApn = sim.IdApn;
					}else {
						editOperador.setVisibility (View.INVISIBLE);
						editApn.setVisibility (View.INVISIBLE);
						editUsername.setVisibility (View.INVISIBLE);
						editPass.setVisibility (View.INVISIBLE);
                        btnChange2.setVisibility(View.VISIBLE );
                        btnChange.setVisibility(View.INVISIBLE );
						txtOperador.setVisibility (View.INVISIBLE);
						txtApn.setVisibility (View.INVISIBLE);
						txtUsername.setVisibility (View.INVISIBLE);
						txtPass.setVisibility (View.INVISIBLE);
						ApnName = listOperador_aux.get (position).getapnName ();
						StateApn = listOperador_aux.get (position).getstateApn ();
						UsernameApn = listOperador_aux.get (position).getuserName ();
						PasswordApn = listOperador_aux.get (position).getpassword ();
						isCustom = listOperador_aux.get (position).getisCustomApn ();
						idApn = listOperador_aux.get (position).getidApn ();
                        operador = listOperador_aux.get(position).getoperatorName();
                        edtMSISDNPlaceHolder.setText(sim.Msisdn);
					}

				}catch (Exception e){

				}
		    }
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}});




        // Each prefix selection goes through prefixChanged, which rebuilds the operator list for
        // the new country after the first call.
        spinnerPrefix.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapter, View vies,
                                       int position, long id) {

                try{
                    prefixChanged(position);
                }catch(Exception e){

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }});

		// Custom APN path: it needs SEND_SMS because success ends in an SMS. Request code 111 lets
		// onRequestPermissionsResult click this button again once permission is granted.
		btnChange.setOnClickListener (new View.OnClickListener () {

			@Override
			public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(ChangeSimOptions.this,
                        Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ChangeSimOptions.this,
                            new String[]{Manifest.permission.SEND_SMS}, 111);
                } else {
                    // Returns 0 only when the operator name and APN are both filled. The typed
                    // values then replace the fields that CreaJson reads.
                    int dialog2 = dialogCorrectFieldOp(v);
                    if (dialog2 == 0){
                        ApnName = editApn.getText ().toString ();
                        UsernameApn = editUsername.getText ().toString ();
                        PasswordApn = editPass.getText ().toString ();
                        operador = editOperador.getText().toString();
                        CreaJson ();
                    }
                }

			}
		});
		
		// Listed-operator path: it sends the values the operator spinner stored and uses request
		// code 112 for the permission retry.
		btnChange2.setOnClickListener (new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				
				try{
                    if (ContextCompat.checkSelfPermission(ChangeSimOptions.this,
                            Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ChangeSimOptions.this,
                                new String[]{Manifest.permission.SEND_SMS}, 112);
                    }else {
                        CreaJson();
                    }

				}catch (Exception e){	
				}
			}
		});
	}
	
	
	/**
	 * Builds {user, password, imei, simNew:{Msisdn, IdApn, Apn:{IdApn, StateApn, OperatorName,
	 * ApnName, UserName, Password, IsCustomApn}}} from the shared fields. When renoveSIM is set it
	 * adds typeSim 3, then PUTs the object.
	 */
	public void CreaJson(){
		try{
			        org.json.JSONObject Change = new org.json.JSONObject();


						Change.put("user", userPrf);
						Change.put("password", passwordPrf);
						Change.put("imei", imei);
                        org.json.JSONObject SimData = new org.json.JSONObject();
                        // An empty number field keeps the current sim.Msisdn. Otherwise the prefix
                        // is joined to the trimmed input, for example prefix "+44" and input "
                        // 7700900 " give "+447700900".
                        if (editNumber.getText().toString().trim().length() == 0) {
                            telefon = sim.Msisdn;
                            SimData.put("Msisdn", sim.Msisdn);
                        } else {
                            telefon = prefix + editNumber.getText().toString().trim();
                            SimData.put("Msisdn", telefon);
                        }
                        SimData.put("IdApn", idApn);

                        org.json.JSONObject ApnData = new org.json.JSONObject();
                        ApnData.put("IdApn", idApn);
                        ApnData.put("StateApn", StateApn);
                        ApnData.put("OperatorName", operador);
                        ApnData.put("ApnName", ApnName);

                        // A null or whitespace-only username or password is sent as "".
                        if (UsernameApn==null || UsernameApn.trim().length() == 0) {
                            UsernameApn = "";
                        }
                        if (PasswordApn==null || PasswordApn.trim().length() == 0) {
                            PasswordApn = "";
                        }

                        ApnData.put("UserName", UsernameApn);
                        ApnData.put("Password", PasswordApn);
                        ApnData.put("IsCustomApn", isCustom);

                        SimData.put("Apn", ApnData);
                        Change.put("simNew", SimData);

                        // The renew flow uses the ChangetypeSim operation with typeSim 3, and the
                        // same value 3 later picks the SMS command and the stored comType.
                        if (!renoveSIM) {
						    String operation = "ChangeSim";
						    invokeWSChange(operation, Change);
                        }else{
                            String operation = "ChangetypeSim";
                            Change.put("typeSim",3);
                            invokeWSChange(operation, Change);
                        }
		        }catch (JSONException ex)
		        {
		            ex.printStackTrace();
		        }
		
	}
	
	
	public void invokeWSChangePlan( String operation,   org.json.JSONObject json){
 		
	}
	
	/**
	 * Sends the JSON as a UTF-8 body with a PUT. On a reply of 1 it texts the device and shows the
	 * success dialog; otherwise it shows the error mapped from the code.
	 */
	public void invokeWSChange( String operation,  final org.json.JSONObject json){
		
		
		String urlClientPut = null;
		StringEntity se = null;
 		try {
			se = new StringEntity(json.toString(), "UTF-8");
		} catch (Exception e1) {
			try {
				e1.printStackTrace();
			} catch (Exception e) {
				return;
			}
		}
		
		try{
 		// A URL is built only for ChangeSim and ChangetypeSim, the two names CreaJson passes.
 		if(operation.matches("ChangeSim")||operation.matches("ChangetypeSim")){
 			Log.i("INFO","SI ES ChangeSim o ChangeTypeSim");
 			urlClientPut = wS.createChangeVehicleProfileURL(operation);
 			Log.i("urlChangeSim",urlClientPut);
 			
 		}
 		
 		AsyncHttpClient client = new AsyncHttpClient();

		client.put (this, urlClientPut, se, "application/json",
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, String s) {
						Log.i("INFO", "onSuccess");
						Log.i("response",s);
						// 1 means the server accepted the change; any other code becomes a message
						// through getErrorMessage.
						responseChange = wS.getResponseLogin(s);
						if (responseChange == 1) {
							//Enviar sms de canvi de configuració al vehicle
							if (renoveSIM){
                                // EnviaMissatge acts only for case 3 or 4. A device whose comType
                                // is neither gets no SMS, smsSent stays true, and the success
                                // dialog still appears.
                                EnviaMissatge(dev.deviceTypeId,3);
                                if (smsSent) {
                                    showAlertChangeOK(R.string.app_name, R.string.changeSimDetails);
                                }
                            } else{
                                EnviaMissatge(dev.deviceTypeId,dev.comType);
                                if (smsSent) {
                                    showAlertChangeOK (R.string.app_name, R.string.changeSimDetails);
                                }
                            }
						} else {
							Log.i("INFO", "responseLogin:" + responseChange);
							int message = wS.getErrorMessage(responseChange);
							AlertDialog.Builder builder = new AlertDialog.Builder (
									ChangeSimOptions.this);
							builder.setTitle(R.string.Error);
							builder.setMessage(message);
							builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();

								}
							});
							Dialog dialog = builder.create();
							dialog.show();


						}
					}

					@Override
					public void onFailure(int i, Header[] headers, String s,
							Throwable throwable) {

                        // Transport failures show a generic no-connection alert and leave the
                        // screen as it was.
                        showAlert(R.string.Error,
                                R.string.Noconexion);

					}
				});
		}catch (Exception e){
			
		}



		
	}
	
	
	//Funcio que envia el missatge al dispositiu (SMS) ------------------------------------------------------------------------------------------------------------------------------------------------
    public void EnviaMissatge(int deviceTypeId,int cas) {
		//send sms to device
		smsSent = true;

		// Cases 3 and 4 share one branch that builds the command from the device type and the APN
		// values and texts it to telefon. Any other value sends nothing.
		switch (cas) {
			case 3:
			case 4:
                String msg2 = ATLProtocol.getLowRegister2Command(deviceTypeId,ApnName,UsernameApn,PasswordApn);
                // An UNSUPPORTED command shows an error but leaves smsSent true, so the caller
                // still shows the success dialog.
                if (msg2.equals("UNSUPPORTED")) {
                    showAlert (R.string.Error, R.string.error100);
                }else{
                    // Only a false result is reported here, so processSMSresponse is reached with
                    // false from this method.
                    Boolean res = sms.send (telefon, msg2);
                    if (res) {
                    } else {
                        smsSent = false;
                        processSMSresponse(res);
                    }
                }

                break;

		}

    }

	/**
	 * Shows the success or the failure message for an SMS attempt, chosen by resp.
	 */
	public void processSMSresponse (Boolean resp){
		if (resp){
            showAlert(R.string.deviceTab,R.string.smsSentOk);
		}else {
			showAlert(R.string.Error,R.string.smsSentError);
		}
	}

	//This method shows an alert with a given title and message.
	public void showAlertChangeOK(int titleId,int msgId){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setTitle(titleId);
		builder.setMessage(msgId);
		// Not cancelable, so the device row is updated only through the OK button.
		builder.setCancelable(false);		
		// Writes the device row again with the new number, and with comType 3 in the renew flow so
		// later screens use the new communication type. It then opens the settings screen.
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				//Actualizem tipus xarxa dispositiu
				// Create a new or open  database.
				UsersSQLiteHelper usdbh =
						new UsersSQLiteHelper(ChangeSimOptions.this,
								"DBUsers", null, 1);
				SQLiteDatabase db = usdbh.getWritableDatabase();
				usdbh.insertDevice (db, userPrf,dev.imei,dev.deviceName,dev.deviceTypeId,dev.lastPosAltitude,dev.lastPosGpsFix,dev.lastPosGpsTime,dev.lastPosHeading
				,dev.lastPosLatitude,dev.lastPosLongitude,dev.lastPosSpeed, telefon, renoveSIM ? 3 : dev.comType);
				usdbh.close();
				Intent intentSettings = new Intent(ChangeSimOptions.this, SettingsActivity.class);
				startActivity(intentSettings);
				dialog.cancel();
			}
		});	  
		
 
		Dialog dialog = builder.create();		
		dialog.show();
	}
	
	
	//This method shows an alert with a given title and message.
		public void showAlert(int titleId,int msgId){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);		
			builder.setTitle(titleId);
			builder.setMessage(msgId);
			// Not cancelable, so the dialog closes only through OK.
			builder.setCancelable(false);		
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});	  
			
	 
			Dialog dialog = builder.create();		
			dialog.show();
		}
		
		//This method shows an alert with a given title and message.
				public void showAlert(int titleId,int msgId,final boolean goBack){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);		
					builder.setTitle(titleId);
					builder.setMessage(msgId);
					// Cancelable. OK opens SettingsActivity, while a cancel just closes the
					// dialog.
					builder.setCancelable(true);		
					builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (goBack){
							}
                            Intent intentSettings = new Intent(ChangeSimOptions.this, SettingsActivity.class);
                            startActivity(intentSettings);
						}
					});	  
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							if (goBack){
							}
						}
					});
					Dialog dialog = builder.create();		
					dialog.show();
				}
	
	
	
	/**
	 * Fills both spinners for the normal change flow from the current SIM values. It selects the
	 * country whose ISO code equals State and lists that country's operators.
	 */
	public void printListView(String ApnName,String OperatorName,String Password,String State,String Username,int Iscustom,String Msisdn) {
		Log.i("INFO","printListView");
		values = new ArrayList<String> ();
        valuesDef = new ArrayList<String>();

		listPrefix_aux = new ArrayList<Prefix> (listPrefix);

        int i1 = listPrefix.size() - 1;

		for(int i = 0; i < listPrefix.size (); i++) {
            // A Locale built from only a country code gives the country name in the device
            // language, and that name leads each entry so sorting orders by country.
            Locale loc = new Locale ("", listPrefix.get (i).getiso2 ());
            // An empty phone is written as the vacio token because StringTokenizer skips empty
            // tokens. For example, "Name||GB" would yield only two tokens, and the third nextToken
            // call would throw.
            if (listPrefix.get (i).getphone ().trim ().length () == 0) {
                values.add (loc.getDisplayCountry () + "|vacio|" + listPrefix.get (i).getiso2 ());
            } else {
                values.add (loc.getDisplayCountry () + "|" + listPrefix.get (i).getphone () + "|" +
                    listPrefix.get (i).getiso2 ());
            }
		}

        // The sort runs before the labels are built, so positions in values, valuesDef and the
        // spinner all match.
        Collections.sort(values, String.CASE_INSENSITIVE_ORDER);
        // Labels read "phone country", or two spaces and the country when the phone is empty.
        for(int i = 0; i < listPrefix.size (); i++) {
            StringTokenizer st = new StringTokenizer(values.get(i), "|");
            count = st.nextToken();
            prefix = st.nextToken();
            StateApn = st.nextToken();
            if (prefix.equals("vacio")) {
                valuesDef.add("  "+count);
            }else{
                valuesDef.add(prefix+" "+count);
            }

        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, valuesDef);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPrefix.setAdapter (dataAdapter);
		if (renoveSIM){
			int posicioPais = getPosPais();
			spinnerPrefix.setSelection(posicioPais);
			prefixChanged(posicioPais);
		}
		// Stops at the first entry whose ISO code equals State by pushing i past the end. After
		// the loop, prefix and StateApn hold that entry, or the last entry when none matched.
		for(int i = 0; i < listPrefix.size (); i++) {
		    StringTokenizer st = new StringTokenizer(values.get(i), "|");
            count = st.nextToken();
            prefix = st.nextToken();
            if (prefix.equals("vacio")) prefix = "";
            StateApn = st.nextToken();
			if (StateApn.equals(State)) {
                spinnerPrefix.setSelection(i);
                i=listPrefix.size ();
            }
		}


        Log.i("INFO","printListView");
		
		// Operators are filtered with the StateApn left by the loop above, so the list matches the
		// selected country.
		listOperador_aux = new ArrayList<Operador> ();
		for(int i = 0; i < listOperador.size (); i++){
			if(listOperador.get (i).getstateApn ().equals (StateApn)) {
				 values2.add (listOperador.get (i).getoperatorName ()+" "+listOperador.get (i).getapnName ());
				 listOperador_aux.add (listOperador.get (i));
			}
		}
        // For IsCustomApn 0, AltresOperadors is appended and the operator whose idApn equals the
        // SIM's is selected; if several match, the last one wins. For 1, the current custom APN is
        // appended, selected and shown in the fields. Any other value sets no operator adapter.
        switch(Iscustom){
            case 0: values2.add(getResources().getString(R.string.AltresOperadors));
                    ArrayAdapter<String> dataAdapter2 =
                        new ArrayAdapter<String> (
                                this, android.R.layout.simple_spinner_item, values2);
                    dataAdapter2.setDropDownViewResource(
                            android.R.layout.simple_spinner_dropdown_item);
                    spinnerOperador.setAdapter(dataAdapter2);
                    for (int j = 0; j < listOperador_aux.size (); j++) {
                        if (listOperador_aux.get (j).getidApn () == sim.getIdApn ()) {
                            spinnerOperador.setSelection (j);
                        }
                    }
                    break;
            case 1:
                values2.add(OperatorName+" "+ApnName);
                dataAdapter2 =
                        new ArrayAdapter<String> (
                                this, android.R.layout.simple_spinner_item, values2);
                dataAdapter2.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                spinnerOperador.setAdapter(dataAdapter2);
                spinnerOperador.setSelection(values2.size()-1);
                editOperador.setText (OperatorName);
                editApn.setText (ApnName);
                editUsername.setText (Username);
                editPass.setText (Password);
                edtMSISDNPlaceHolder.setText(Msisdn);

                editOperador.setVisibility (View.VISIBLE);
                editApn.setVisibility (View.VISIBLE);
                editUsername.setVisibility (View.VISIBLE);
                editPass.setVisibility (View.VISIBLE);
                edtMSISDNPlaceHolder.setVisibility(View.VISIBLE);
                break;
        }
		
	}

    /**
     * Fills both spinners for the renew flow. It does the same as printListView, but selects the
     * country of the device locale and always ends the operator list with AltresOperadors.
     */
    public void print(){
        Log.i("INFO","printListView");
        values = new ArrayList<String> ();
        valuesDef = new ArrayList<String>();

        listPrefix_aux = new ArrayList<Prefix>(listPrefix);

        edtMSISDNPlaceHolder.setText(sim.Msisdn);

        int i1 = listPrefix.size() - 1;

        for(int i = 0; i < listPrefix.size (); i++) {
            Locale loc = new Locale ("", listPrefix.get (i).getiso2 ());
            if (listPrefix.get (i).getphone ().trim ().length () == 0) {
                // Each entry here carries a fourth idPrefix token, and getPosPais and
                // prefixChanged read only the first three.
                values.add (loc.getDisplayCountry () + "|vacio|" + listPrefix.get (i).getiso2 () + "|" + listPrefix.get (i).getidPrefix ());
            } else {
                    values.add(loc.getDisplayCountry() + "|" + listPrefix.get(i).getphone() + "|" +
                    listPrefix.get(i).getiso2() + "|" + listPrefix.get(i).getidPrefix());
            }
        }

        Collections.sort(values, String.CASE_INSENSITIVE_ORDER);
        for(int i = 0; i < listPrefix.size (); i++) {
            StringTokenizer st = new StringTokenizer(values.get(i), "|");
            count = st.nextToken();
            prefix = st.nextToken();
            if (prefix.equals("vacio")) prefix = "";
            StateApn = st.nextToken();
            // Unlike printListView, an empty phone gives a label with a single leading space.
            valuesDef.add(prefix+" "+count);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, valuesDef);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPrefix.setAdapter (dataAdapter);

        // Locale.getDefault().getCountry() gives an ISO country code, which is compared with the
        // third token of each entry.
        String CountryLocal = Locale.getDefault().getCountry();

        for(int i = 0; i < listPrefix.size (); i++) {
            StringTokenizer st = new StringTokenizer(values.get(i), "|");
            count = st.nextToken();
            prefix = st.nextToken();
            if (prefix.equals("vacio")) prefix = "";
            StateApn = st.nextToken();
            if (StateApn.equals(CountryLocal)) {
                spinnerPrefix.setSelection(i);
                i=listPrefix.size ();
            }
        }
        // With no match, the loop leaves StateApn on the last entry while the spinner shows
        // position 0. Re-reading entry 0 keeps prefix and StateApn in line with what is shown.
        if (!StateApn.equals(CountryLocal) && !values.isEmpty()) {
            StringTokenizer st = new StringTokenizer(values.get(0), "|");
            count = st.nextToken();
            prefix = st.nextToken();
            if (prefix.equals("vacio")) prefix = "";
            StateApn = st.nextToken();
        }


        Log.i("INFO","printListView");

        listOperador_aux = new ArrayList<Operador> ();
        for(int i = 0; i < listOperador.size (); i++){
            if(listOperador.get (i).getstateApn ().equals (StateApn)) {
                values2.add (listOperador.get (i).getoperatorName ()+" "+listOperador.get (i).getapnName ());
                listOperador_aux.add (listOperador.get (i));
            }
        }
        values2.add(getResources().getString(R.string.AltresOperadors));
        ArrayAdapter<String> dataAdapter2 =
                new ArrayAdapter<String> (
                        this, android.R.layout.simple_spinner_item, values2);
        dataAdapter2.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinnerOperador.setAdapter(dataAdapter2);

    }

	
	//Calls the web service to retrieve the current SIM data and the available operators and prefixes
		public void invokeWSimOp( String operation ){
	 		
	 		    String urlClientGet = null;
	 		
	 		Log.i("INFO","dins invokeWS");
	 		// A URL is built only for GetSimWithOptions, the one operation passed from onCreate.
	 		if(operation.matches("GetSimWithOptions")){
	 			Log.i("INFO","SI ES GetSimWithOptions");
	 			urlClientGet = wS.createSimOpURL(operation,userPrf,passwordPrf,imei);
	 			
	 		}
	 		
	 		
	 		AsyncHttpClient client = new AsyncHttpClient();
	 		client.get(urlClientGet,
	 				new TextHttpResponseHandler() {
	 			
	 					@Override
	 					public void onSuccess(int i, Header[] headers, String s) {
	 						Log.i("INFO", "onSuccess");
	 						
	 						// 1 means success; other codes go through getErrorMessage into an
	 						// error dialog.
	 						responseSimOp = wS.getResponseListEvents(s);
	 						if (responseSimOp == 1) {
                                // Both lists must be replaced before print or printListView runs,
                                // since those methods read them.
                                listOperador = wS
                                        .getApnData(s);
                                listPrefix = wS
                                        .getPrefixData(s);
                                // sim is set in both branches before rendering, because both
                                // rendering methods read it.
                                if (renoveSIM) {
                                    sim = wS.getSimData(s);
                                    print();
                                }else {
                                    sim = wS.getSimData(s);
                                    printListView(sim.ApnName,sim.OperatorName,sim.Password,sim.StateApn,sim.Username,sim.IsCustomApn,sim.Msisdn);
                                }

	 						} else {
	 							Log.i("INFO", "login incorrecte");
	 							Log.i("INFO", "responseLogin:" + responseSimOp);
	 							int message = wS.getErrorMessage(responseSimOp);
	 							AlertDialog.Builder builder = new AlertDialog.Builder (
										ChangeSimOptions.this);
	 							builder.setTitle(R.string.Error);
	 							builder.setMessage(message);
	 							builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	 								public void onClick(DialogInterface dialog, int which) {
	 									dialog.cancel();
	 								}
	 							});
	 							Dialog dialog = builder.create();
	 							dialog.show();
	 						}
	 					}
	 			
	 					@Override
	 					public void onFailure(int i, Header[] headers, String s,
	 							Throwable throwable) {

                            // Transport failures show NoconexionIn, and the spinners stay empty.
                            showAlert(R.string.Error,
                                    R.string.NoconexionIn);
	 						
	 					}
	 				});
		
		}






	/**
	 * Loads the action bar menu used for navigation from this screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_manage_sim, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		switch (id){
			case R.id.action_map:
				Intent intentLogin = new Intent(this, MapsShowActivity.class);
				startActivity(intentLogin);
				break;

			case R.id.action_device:
				Intent intent_device = new Intent(this, DeviceTableActivity.class);
				startActivity(intent_device);
				break;
			case R.id.action_events:
                // For comType 2 and 3, history opens instead of the events table; both receive the
                // events flag.
                if (GlobalVars.getdev().getcomType() != 2 && GlobalVars.getdev().getcomType() != 3) {
                    Intent intent_events = new Intent(this, EventsTableActivity.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                }
                else {
                    Intent intent_events = new Intent(this, HistoricalActivtiy.class);
                    intent_events.putExtra("events", true);
                    startActivity(intent_events);
                }
				break;

			case R.id.action_settings:
				Intent intent_settings = new Intent(this, SettingsActivity.class);
				startActivity(intent_settings);

				break;

			default:

				// Unhandled items go to the superclass, so the home arrow enabled in onCreate
				// keeps its default handling.
				return super.onOptionsItemSelected(item);
		}
		return true;
	}


	/**
	 * Checks that the data introduced are correct or not, creating a dialog pop-up with the missing fields
	 * that need to be filled otherwise.
	 */
	public int dialogCorrectFieldOp(View v){
		//Checks all the fields are fullfilled

		String message1 = "";
		String message2 = "";
		String message3 = "";
		int dialogPrint = 0;

		// The else-if reports only the first empty field, operator name before APN. Username and
		// password may stay empty.
		if(editOperador.getText().toString().trim().length() == 0){
			message1 += getString(R.string.fieldCannotBeEmpty1);
			message2 += getString(R.string.OpName);
			message3 += getString(R.string.fieldCannotBeEmpty2);
			dialogPrint = 1;
		}else if(editApn.getText().toString().trim().length() == 0){
			message1 += getString(R.string.fieldCannotBeEmpty1);
			message2 += getString(R.string.Apn);
            message3 += getString(R.string.fieldCannotBeEmpty2);
            dialogPrint = 1;
		}

		if(dialogPrint == 1){
			// The message has the form "prefix text, field name, suffix text" joined with spaces,
			// for example the text before, "APN" and the text after.
			final String messageError = message1 + " " + message2 + " " + message3;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Error);
			builder.setMessage(messageError);
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});


			Dialog dialog = builder.create();
			dialog.show();
		}
		// Returns 1 when a dialog was shown and 0 when the fields are valid. btnChange sends only
		// on 0.
		return dialogPrint;
	}



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // 111 and 112 are the codes btnChange and btnChange2 pass. On a grant, the same button is
        // clicked again, so validation and sending run normally.
        switch (requestCode) {
            case 111: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, retry the change
                    btnChange.callOnClick();
                } else {
                    // Permission denied
                    showAlert(R.string.Error, R.string.permisionSMS,
                            false);
                }
                return;
            }
            case 112: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, retry the change
                    btnChange2.callOnClick();
                } else {
                    // Permission denied
                    showAlert(R.string.Error, R.string.permisionSMS,
                            false);
                }
                return;
            }
        }
    }

    /**
     * Returns the last index in values whose ISO code equals the device locale country, or -1 when
     * there is none. values must already be built.
     */
    private int getPosPais (){
        int pos = -1;
        String[] valuesPrefix = new String[3];
        String CountryLocal = Locale.getDefault().getCountry();

        // Each entry needs at least three tokens, which the vacio marker guarantees for an empty
        // phone.
        for(int i = 0; i < values.size (); i++) {
            StringTokenizer st = new StringTokenizer(values.get(i), "|");
            valuesPrefix [0] = st.nextToken();
            valuesPrefix [1] = st.nextToken();
            valuesPrefix [2] = st.nextToken();
            if (valuesPrefix [2].equals(CountryLocal)) {
                pos=i;
            }
        }
        return pos;

    }

    /**
     * Reads the entry at selectedPosition, which matches the spinner because both come from the
     * same sorted list. It sets prefix and StateApn, and rebuilds values2 and listOperador_aux in
     * parallel with AltresOperadors last.
     */
    private void prefixChanged(int selectedPosition){
        if (PVez) {
            StringTokenizer st = new StringTokenizer(values.get(selectedPosition), "|");
            count = st.nextToken();
            prefix = st.nextToken();
            // The marker becomes "" so CreaJson adds nothing before the typed number.
            if (prefix.equals("vacio")) prefix = "";
            StateApn = st.nextToken();
            values2.clear();
            listOperador_aux.clear();
            for (int j = 0; j < listOperador.size(); j++) {
                if (listOperador.get(j).getstateApn().equals(StateApn)) {
                    values2.add(listOperador.get(j).getoperatorName() + " " + listOperador.get(j).getapnName());
                    listOperador_aux.add(listOperador.get(j));
                }
            }
            values2.add(getResources().getString(R.string.AltresOperadors));
            ArrayAdapter<String> dataAdapter2 =
                    new ArrayAdapter<String>(
                            this, android.R.layout.simple_spinner_item, values2);
            dataAdapter2.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            // A new adapter is set, so the operator spinner shows the rebuilt list; the operator
            // listener then updates the APN fields for the new selection.
            spinnerOperador.setAdapter(dataAdapter2);
        }
        // Set after the first call, so every later prefix selection rebuilds the operator list.
        PVez = true;
    }

}
