/*
 * Runs the first registration step: the user enters an IMEI, a web service validates it, and a
 * reply of 1, 2 or 3 becomes the flow number `cas` once the user confirms. Mostrar then reveals
 * the matching inputs. Flows 1 and 3 load the prefix list and then the APN list, chained in that
 * order because the operator filter keys on the country picked from the prefixes. Flow 3 also
 * offers an operator spinner whose last entry switches to manual APN fields. EnviaDades packs the
 * collected values as extras for Register2OpenActivity, tagged with a "Cas" string from "1" to
 * "4".
 */
package com.lanravik.atlantiscar;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class Register1OpenActivity  extends AppCompatActivity {

	private EditText edit2;
	private EditText editOperador,editApn,editUsername,editPass;
    private TextView txtNumber,txtOperador,txtApn,txtUsername,txtPass,operatorTxt;
	private Spinner spinnerPrefix,spinnerOperador;
	private Button btnIMEIregister, btnNoImei, btnNext, btnNext2, btn_ayuda_imei,btn_ayuda_tel,btn_ayuda_ope;
	private EditText edtIMEIPlaceHolder;

	/**
	 * Status codes parsed from the last prefix and APN list replies; only 1 lets the list be used.
	 */
	int responseListPrefix = 0, responseListOperador = 0;
	List<Prefix> listPrefix = new ArrayList<Prefix>();
    /**
     * Every operator returned by ListApns, unfiltered; it is replaced as a whole on each
     * successful reply.
     */
    List<Operador> listOperador = new ArrayList<Operador>();
	WebService wS = new WebService();
	/**
	 * values holds the sorted "country|prefix|iso2|idPrefix" strings, and valuesDef holds their
	 * display labels in the same order, so one spinner position indexes both.
	 */
	List<String> values, valuesDef;
	/**
	 * Labels for spinnerOperador. Every entry before the last lines up by index with
	 * listOperador_aux, and the last is always the "other operators" string.
	 */
	List<String> values2 = new ArrayList<String>();
	List<Prefix> listPrefix_aux;
	List<Operador> listOperador_aux;
	/**
	 * APN data copied from the chosen operator in flow 3. StateApn also holds the iso2 code of the
	 * chosen prefix, which is the key used to filter operators.
	 */
	String ApnName = "",StateApn="",UsernameApn="",PasswordApn="";
	/**
	 * isCustom is 1 and idApn is 0 when the user types the operator by hand; otherwise both come
	 * from the selected operator.
	 */
	int isCustom = 0,idApn = 0;
	/**
	 * Tokens of the selected prefix entry: count holds the country name and prefix the phone
	 * prefix, with "vacio" turned back into "".
	 */
	String prefix="",count="";
    int idPrefix=0,cas;
    /**
     * Stays false until spinnerPrefix has delivered its first selection event.
     */
    boolean PVez=false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_1_open);

		btnIMEIregister = (Button) findViewById(R.id.buttonImei);

		edit2 = (EditText) findViewById(R.id.editNumber);
		txtNumber = (TextView) findViewById(R.id.txtNumber);
        txtOperador = (TextView) findViewById(R.id.txtOperador);
		spinnerPrefix = (Spinner) findViewById(R.id.spinnerPrefix);
		editOperador = (EditText) findViewById(R.id.editOperator);
		btnNext = (Button) findViewById(R.id.btnNext);
        btnNext2 = (Button) findViewById(R.id.btnNext1);
        txtApn = (TextView) findViewById(R.id.txtApn);
        editApn = (EditText) findViewById(R.id.editApn);
		txtUsername = (TextView) findViewById(R.id.txtUsername);
		editUsername = (EditText) findViewById(R.id.editUsername);
		txtPass = (TextView) findViewById(R.id.txtPaaword);
		editPass = (EditText) findViewById(R.id.editPassword);
		spinnerOperador = (Spinner) findViewById(R.id.spinnerOperador);
		operatorTxt = (TextView) findViewById(R.id.OperatorTxt);
		edtIMEIPlaceHolder = (EditText) findViewById(R.id.edtIMEIPlaceHolder);
		btnNoImei = (Button) findViewById(R.id.btnNoImei);
		TextView txtTitol = (TextView)findViewById(R.id.txtTitleRegisterDevice);
		txtTitol.setText(getString(R.string.step1of2));

		btnIMEIregister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String operation = "ValidateImei";
				String imei = edtIMEIPlaceHolder.getText().toString();
				// The literal "2" travels as data[0] and reaches wS.validateImei as its last
				// argument, after the IMEI.
				String data[] = {"2",imei};
				invokeWSImei(operation, data);
			}
		});

		btnNoImei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = getResources().getString(R.string.buyAtlantis);
				// Continue opens the shop page in a browser and closes the dialog; cancel only
				// closes it.
				final AlertDialog.Builder builder = new AlertDialog.Builder(Register1OpenActivity.this);
				builder.setTitle(R.string.Attention);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.continuar,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								intent.setData(Uri
										.parse("http://www.shop.example/alarmas-motos/"));
								startActivity(intent);
								dialog.cancel();
							}
						});
				builder.setNegativeButton(R.string.cancelar,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								dialog.cancel();
							}
						});
				Dialog  dialog = builder.create();
				dialog.show();
			}
		});

		// Wires btnNext2 and btnNext, which decide between flows 1, 3 and 4 when pressed.
		addListenerOnButton();

		spinnerOperador.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // The last entry is the custom operator. It clears and reveals the manual fields
                // and marks the APN as custom with no id. Any other position copies that
                // operator's APN data. Only flow 3 shows and uses the operator choice.
                if(cas != 3){
                    return;
                }
                // The custom entry is recognised by comparing the displayed text with the resource
                // string, not by its position.
                if(values2.get(position).equals(getResources().getString(R.string.AltresOperadors))){
					editOperador.setText("");
					editApn.setText("");
					editUsername.setText("");
					editPass.setText("");
                    txtOperador.setVisibility(View.VISIBLE);
                    txtApn.setVisibility(View.VISIBLE);
                    txtUsername.setVisibility(View.VISIBLE);
                    txtPass.setVisibility(View.VISIBLE);
    				editOperador.setVisibility(View.VISIBLE);
	    			editApn.setVisibility(View.VISIBLE);
	    			editUsername.setVisibility(View.VISIBLE);
	    			editPass.setVisibility(View.VISIBLE);
	    			btnNext2.setVisibility(View.INVISIBLE);
	    			btnNext.setVisibility(View.VISIBLE);
	    			// Reset so that a previously selected operator's id is not carried into the
	    			// manual case.
	    			idApn = 0;
		    		isCustom = 1;
                }else{
	    			editOperador.setVisibility(View.INVISIBLE);
	    			editApn.setVisibility(View.INVISIBLE);
	    			editUsername.setVisibility(View.INVISIBLE);
	    			editPass.setVisibility(View.INVISIBLE);
	    			btnNext2.setVisibility(View.VISIBLE);
	    			btnNext.setVisibility(View.INVISIBLE);
                    txtOperador.setVisibility(View.INVISIBLE);
                    txtApn.setVisibility(View.INVISIBLE);
                    txtUsername.setVisibility(View.INVISIBLE);
                    txtPass.setVisibility(View.INVISIBLE);

		    		// position indexes listOperador_aux because values2 was filled in the same
		    		// filtering loop; the extra last label is handled by the branch above.
		    		ApnName = listOperador_aux.get(position).getapnName();
		    		StateApn = listOperador_aux.get(position).getstateApn();
		    		UsernameApn = listOperador_aux.get(position).getuserName();
		    		PasswordApn = listOperador_aux.get(position).getpassword();
		            isCustom = listOperador_aux.get(position).getisCustomApn();
		            idApn = listOperador_aux.get(position).getidApn();
                }
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spinnerPrefix.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				// the first selection is the automatic one made while the list is filled
                if(PVez) {
	                // position indexes values because valuesDef, the adapter's data, was built
	                // from values in the same sorted order.
	                StringTokenizer st = new StringTokenizer(values.get(position), "|");
	                count = st.nextToken();
	                prefix = st.nextToken();
	                if (prefix.equals("vacio")) prefix = "";
	                StateApn = st.nextToken();
	                idPrefix = Integer.valueOf(st.nextToken());
	                // In flow 3, changing the country rebuilds the operator list with the same
	                // StateApn filter as printListView(2). Setting a new adapter makes
	                // spinnerOperador select again, which reruns its listener and refreshes the
	                // APN fields.
	                if(cas==3){
		                values2.clear();
		                if (listOperador_aux != null) {
		                    listOperador_aux.clear();
		                }
		                for(int j=0;j<listOperador.size();j++){
		                    if(listOperador.get(j).getstateApn().equals(StateApn)){
			                    values2.add(listOperador.get(j).getoperatorName()+" "+listOperador.get(j).getapnName());
                                listOperador_aux.add(listOperador.get(j));
		                    }
		                }
						values2.add(getResources().getString(R.string.AltresOperadors));
		                ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(Register1OpenActivity.this,android.R.layout.simple_spinner_item, values2);
		                dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		                spinnerOperador.setAdapter(dataAdapter2);
	                }
                }
                // Set after the check so the automatic first callback is skipped and every later
                // user choice is handled.
                PVez = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Each help button shows a fixed information dialog that only its OK button closes.
		btn_ayuda_imei = (Button) findViewById(R.id.btn_info_imei);
		btn_ayuda_imei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlert(R.string.information, R.string.ImeiInfo);
			}
		});

        btn_ayuda_tel = (Button) findViewById(R.id.btn_info_tel);
        btn_ayuda_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert(R.string.information, R.string.TelInfo);
	        }
        });

		btn_ayuda_ope = (Button) findViewById(R.id.btn_info_op);
		btn_ayuda_ope.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlert(R.string.information, R.string.SimInfo);
			}
		});
	}

    /**
     * Switches the screen to the flow named by number. Case 1 asks for a phone number and prefix,
     * case 2 needs no input and moves straight on, and case 3 adds the operator spinner. Cases 1
     * and 3 start the asynchronous prefix and APN downloads, so the spinners fill only when those
     * replies arrive.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void Mostrar(int number){
		switch (number){
		case 1:
			btnNoImei.setVisibility(View.INVISIBLE);
			btnIMEIregister.setVisibility(View.INVISIBLE);
			edit2.setVisibility(View.VISIBLE);
			spinnerPrefix.setVisibility(View.VISIBLE);
			txtNumber.setVisibility(View.VISIBLE);
			edit2.requestFocus();
			String operation = "ListPrefix";
			invokeWSPrefix(operation);
			// In flow 3 this button is not shown here; the operator spinner listener shows it once
			// an operator is selected.
			btnNext2.setVisibility(View.VISIBLE);
            btn_ayuda_tel.setVisibility(View.VISIBLE);
            btn_ayuda_ope.setVisibility(View.INVISIBLE);
			break;
		case 2:
			EnviaDades(2);
			break;
		case 3:
			btnNoImei.setVisibility(View.INVISIBLE);
			btnIMEIregister.setVisibility(View.INVISIBLE);
			edit2.setVisibility(View.VISIBLE);
			txtNumber.setVisibility(View.VISIBLE);
			spinnerPrefix.setVisibility(View.VISIBLE);
			edit2.requestFocus();
			spinnerOperador.setVisibility(View.VISIBLE);
			operatorTxt.setVisibility(View.VISIBLE);
			String operation2 = "ListPrefix";
			invokeWSPrefix(operation2);
            btn_ayuda_tel.setVisibility(View.VISIBLE);
            btn_ayuda_ope.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * btnNext2 treats a visible operator spinner as flow 3 and anything else as flow 1. btnNext
	 * only acts in flow 3 after the manual fields are revealed, and it sends flow 4.
	 */
	public void addListenerOnButton() {
		btnNext2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(spinnerOperador.isShown()){
				    // The last index is the "other operators" entry that is always appended after
				    // filtering. Choosing it reveals the manual fields instead of moving on.
				    if(spinnerOperador.getSelectedItemPosition() == values2.size()-1){
						editOperador.setVisibility(View.VISIBLE);
						editOperador.requestFocus();
                        txtOperador.setVisibility(View.VISIBLE);
						btnNext2.setVisibility(View.INVISIBLE);
                        txtApn.setVisibility(View.VISIBLE);
						editApn.setVisibility(View.VISIBLE);
						txtUsername.setVisibility(View.VISIBLE);
						editUsername.setVisibility(View.VISIBLE);
						txtPass.setVisibility(View.VISIBLE);
						editPass.setVisibility(View.VISIBLE);
						btnNext.setVisibility(View.VISIBLE);
					}else{
						if (dialogCorrectField(v) == 0){
							EnviaDades(3);
						}
					}
				}else{
					if (dialogCorrectField(v) == 0){
						EnviaDades(1);
					}
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (spinnerOperador.isShown()) {
					// && short-circuits, so a blank phone number shows only its own error, and the
					// operator fields are checked only after it passes.
					if (dialogCorrectField(v) == 0 && dialogCorrectFieldOp(v) == 0) {
						EnviaDades(4);
					}
				}
			}
		});
	}

	/**
	 * A URL is built only for "ValidateImei". The regex in matches has no special characters, so
	 * it behaves as an exact comparison.
	 */
	public void invokeWSImei(String operation, String... data) {
		String urlClientGet = null;

		if (operation.matches("ValidateImei")) {
			urlClientGet = wS.validateImei(operation,data[1],data[0]);
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlClientGet,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, String s) {
						int responseWS = wS.getResponseValidateImei(s);

							// 1, 2 and 3 are the accepted flows. Any other value is shown as the
							// error text that wS.getErrorMessage maps it to.
							if (responseWS == 1 || responseWS == 2 || responseWS == 3) {
								String message = getResources().getString(R.string.TextRegister);
								final AlertDialog.Builder builder = new AlertDialog.Builder(Register1OpenActivity.this);
								builder.setTitle(R.string.Attention);
								builder.setMessage(message);
								builder.setPositiveButton(R.string.continuar,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int id) {

												dialog.cancel();
												// Locking the field keeps the validated IMEI
												// unchanged, because EnviaDades reads it again
												// later.
												edtIMEIPlaceHolder.setEnabled(false);
												cas = responseWS;
												// The flow starts only after the user confirms.
												// Cancel instead opens MainActivity.
												Mostrar(cas);

											}
										});
								builder.setNegativeButton(R.string.cancelar,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int id) {
												Intent intentNewUser = new Intent(Register1OpenActivity.this, MainActivity.class);
												startActivity(intentNewUser);
											}
										});
								Dialog dialog = builder.create();
								dialog.show();
							}else {
								Log.i("INFO", "responseLogin:" + responseWS);
								int message = wS.getErrorMessage(responseWS);
								final AlertDialog.Builder builder = new AlertDialog.Builder(Register1OpenActivity.this);
								builder.setTitle(R.string.Error);
								builder.setMessage(message);
								builder.setPositiveButton(R.string.OK,
										new DialogInterface.OnClickListener() {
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
						showAlert(R.string.Error, R.string.NoconexionIn);
					}
				});

	}

	/**
	 * Not cancelable, so Back cannot close it; only OK does.
	 */
	public void showAlert(final int titleId, final int msgId) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId);
		builder.setMessage(msgId);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						dialog.cancel();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Unlike the two-argument form, this dialog can also be dismissed with Back or an outside
	 * touch.
	 */
	public void showAlert(final int titleId, final int msgId,
						  final boolean goBack) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setTitle(titleId);
		builder.setMessage(msgId);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						if (goBack) {

						}
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (goBack) {

				}
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * On success the list is stored in GlobalVars, the prefix spinner is filled, and only then is
	 * ListApns requested. printListView(2) filters by the StateApn that printListView(1) has just
	 * set, so the order of these steps matters.
	 */
	public void invokeWSPrefix(String operation) {
		String urlClientGet = null;

		Log.i("INFO", "dins invokeWS");

		if (operation.matches("ListPrefix")) {
			Log.i("INFO", "SI ES ListPrefix");
			urlClientGet = wS.createListPrefixURL(operation);
			Log.i("INFO", urlClientGet);
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlClientGet,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, String s) {
						Log.i("INFO", "onSuccess");
						// The same status parser serves both list calls; the body is parsed for
						// the list only when it returns 1.
						responseListPrefix = wS.getResponseListEvents(s);

						if (responseListPrefix == 1) {
							GlobalVars.setListPrefix(wS.getListPrefix(s));
							listPrefix = GlobalVars.getListPrefix();

							printListView(1);

							String operation = "ListApns";
							invokeWSApn(operation);
						} else {
							Log.i("INFO", "login incorrecte");
							Log.i("INFO", "responseLogin:" + responseListPrefix);
							int message = wS.getErrorMessage(responseListPrefix);
							final AlertDialog.Builder builder = new AlertDialog.Builder(Register1OpenActivity.this);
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
						showAlert(R.string.Error, R.string.NoconexionIn);
					}
				});


	}

	/**
	 * Shows an error dialog and returns 1 when the phone number is blank after trimming, for
	 * example "   " trims to length 0. It returns 0 otherwise. Callers proceed only on 0.
	 */
	public int dialogCorrectField(View v) {
		String message1 = "", message2 = "", message3 = "", messageError = "";
		int dialogPrint = 0;

		if (edit2.getText().toString().trim().length() == 0) {
			message1 = getString(R.string.fieldCannotBeEmpty1);
			message2 = getString(R.string.msisdn);
			message3 = getString(R.string.fieldCannotBeEmpty2);
			dialogPrint = 1;
		}
		if (dialogPrint == 1) {
			messageError = message1 + " " + message2 + " " + message3;

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Error);
			builder.setMessage(messageError);
			builder.setPositiveButton(R.string.OK,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();
						}
					});
			Dialog dialog = builder.create();
			dialog.show();
		}
		return dialogPrint;
	}

	/**
	 * The operator name is checked before the APN, so only the first missing field is reported.
	 * Username and password may stay empty.
	 */
	public int dialogCorrectFieldOp(View v) {
		String message1 = "", message2 = "", message3 = "", messageError = "";
		int dialogPrint = 0;

		if (editOperador.getText().toString().trim().length() == 0) {
			message1 = getString(R.string.fieldCannotBeEmpty1);
			message2 = getString(R.string.OpName);
			message3 = getString(R.string.fieldCannotBeEmpty2);
			dialogPrint = 1;
		} else if (editApn.getText().toString().trim().length() == 0) {
			message1 = getString(R.string.fieldCannotBeEmpty1);
			message2 = getString(R.string.Apn);
			message3 = getString(R.string.fieldCannotBeEmpty2);
			dialogPrint = 1;
		}
		if (dialogPrint == 1) {
			messageError = message1 + " " + message2 + " " + message3;

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Error);
			builder.setMessage(messageError);
			builder.setPositiveButton(R.string.OK,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();
						}
					});
			Dialog dialog = builder.create();
			dialog.show();
		}
		return dialogPrint;
	}

	/**
	 * Builds its URL with the same builder as the prefix list; the operation name "ListApns" is
	 * what selects the APN data.
	 */
	public void invokeWSApn(String operation) {
		String urlClientGet = null;

		Log.i("INFO", "dins invokeWS");

		if (operation.matches("ListApns")) {
			Log.i("INFO", "SI ES ListApns");
			urlClientGet = wS.createListPrefixURL(operation);
			Log.i("INFO", urlClientGet);
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlClientGet,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, String s) {
						Log.i("INFO", "onSuccess");
						responseListOperador = wS.getResponseListEvents(s);

						if (responseListOperador == 1) {
							// Replaces the whole list, after which printListView(2) filters it by
							// the current StateApn.
							listOperador = wS.getListOperador(s);

							printListView(2);

						} else {
							Log.i("INFO", "login incorrecte");
							Log.i("INFO", "responseLogin:" + responseListOperador);
							int message = wS.getErrorMessage(responseListOperador);
							final AlertDialog.Builder builder = new AlertDialog.Builder(Register1OpenActivity.this);
							builder.setTitle(R.string.Error);
							builder.setMessage(message);
							builder.setPositiveButton(R.string.OK,
									new DialogInterface.OnClickListener() {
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
						showAlert(R.string.Error, R.string.NoconexionIn);
					}
				});

	}

	/**
	 * Case 1 fills the prefix spinner and picks the device's country. Case 2 fills the operator
	 * spinner for the country that case 1 left in StateApn.
	 */
	public void printListView(int cas) {

		switch (cas) {
		case 1:
			Log.i("INFO", "printListView");

			values = new ArrayList<String>();
			valuesDef = new ArrayList<String>();
			listPrefix_aux = new ArrayList<Prefix>(listPrefix);

			// entries are "country|phone prefix|iso2|idPrefix"
			for (int j = 0; j < listPrefix.size(); j++) {
				// A Locale with an empty language and the iso2 region gives the country name in
				// the device language. That name leads each entry, so sorting follows it.
				Locale loc = new Locale("", listPrefix.get(j).getiso2());

				if (listPrefix.get(j).getphone().trim().length() == 0) {
					// StringTokenizer skips empty tokens, so "Spain||ES|7" would yield only three
					// tokens. The "vacio" placeholder keeps four tokens, and parsing turns it back
					// into "".
					values.add(loc.getDisplayCountry() + "|" + "vacio" + "|" + listPrefix.get(j).getiso2() + "|" + listPrefix.get(j).getidPrefix());
				} else {
					values.add(loc.getDisplayCountry() + "|" + listPrefix.get(j).getphone() + "|" + listPrefix.get(j).getiso2() + "|" + listPrefix.get(j).getidPrefix());
				}
			}

			// Only values is sorted; listPrefix keeps the server order, so spinner positions must
			// never be used to index listPrefix.
			Collections.sort(values,String.CASE_INSENSITIVE_ORDER);

			// Builds labels as "prefix country": "Spain|34|ES|7" gives "34 Spain", and a "vacio"
			// entry gives " Spain" with a leading space.
			for(int j=0;j<listPrefix.size();j++){
				StringTokenizer st = new StringTokenizer(values.get(j),"|");
				count = st.nextToken();
				prefix = st.nextToken();
				if (prefix.equals("vacio")) prefix = "";
				StateApn = st.nextToken();
				idPrefix = Integer.valueOf(st.nextToken());
				valuesDef.add(prefix+" "+count);
			}

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, valuesDef);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerPrefix.setAdapter(dataAdapter);
			// The device's region code, compared below with each entry's iso2.
			String CountryLocal = Locale.getDefault().getCountry();

			int i1 = 0;
			// This loop leaves count, prefix, StateApn and idPrefix holding the matched entry. If
			// nothing matches, they are reset below to the first entry, which the spinner shows. printListView(2) filters
			// operators by that StateApn.
			while(i1 < listPrefix.size()){
				StringTokenizer st = new StringTokenizer(values.get(i1),"|");
				count = st.nextToken();
				prefix = st.nextToken();
				if (prefix.equals("vacio")) prefix = "";
				StateApn = st.nextToken();
				idPrefix = Integer.valueOf(st.nextToken());

				if (StateApn.equals(CountryLocal)){
					spinnerPrefix.setSelection(i1);
					// Setting i1 to the size ends the loop, and the i1++ below then makes it size
					// + 1. With 5 entries, a match leaves 6, so the reset below is skipped; no
					// match leaves 5 and triggers it.
					i1 = listPrefix.size();
				}
				i1++;
			}
			// i1 > 0 skips the reset when the list is empty, since values.get(0) would then fail.
			if (i1 == listPrefix.size() && i1 > 0) {
				StringTokenizer st = new StringTokenizer(values.get(0),"|");
				count = st.nextToken();
				prefix = st.nextToken();
				if (prefix.equals("vacio")) prefix = "";
				StateApn = st.nextToken();
				idPrefix = Integer.valueOf(st.nextToken());
			}
			break;
		case 2:
			Log.i("INFO", "printListView");

			listOperador_aux = new ArrayList<Operador>();
			// values2 is cleared in place, and a new adapter is set below, so the spinner never
			// shows stale labels.
			values2.clear();

			for(int j=0;j<listOperador.size();j++){
				// Keeps only operators whose stateApn equals the iso2 of the current prefix.
				if(listOperador.get(j).getstateApn().equals(StateApn)){
					values2.add(listOperador.get(j).getoperatorName()+" "+listOperador.get(j).getapnName());
                    listOperador_aux.add(listOperador.get(j));
				}
			}
			// Appended even when no operator matches, so the spinner always has at least the
			// custom entry.
			values2.add(getResources().getString(R.string.AltresOperadors));
			ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, values2);
			dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerOperador.setAdapter(dataAdapter2);
			break;
		}

	}

	/**
	 * Every case starts Register2OpenActivity with a "Cas" string that tells it which extras to
	 * expect. Case 2 sends only the IMEI. Case 3 adds the selected operator's label and APN data,
	 * and case 4 adds the manual fields. idPrefix goes as an int in cases 1, 3 and 4.
	 */
	public void EnviaDades(int cas){
		Intent intentNext = new Intent(this,Register2OpenActivity.class);
		String IMEIPlaceHolder = String.valueOf(edtIMEIPlaceHolder.getText());

		switch (cas){
		case 1:
			String data[] = {"1",IMEIPlaceHolder,edit2.getText().toString(),prefix};
			intentNext.putExtra("Cas", data[0]);
			intentNext.putExtra("IMEIPlaceHolder", data[1]);
			intentNext.putExtra("Telefon", data[2]);
			intentNext.putExtra("Prefix", data[3]);
			intentNext.putExtra("idPrefix", idPrefix);
			startActivity(intentNext);
			Log.i("INFO", data[0]+data[1]+data[2]+data[3]);
			break;
		case 2:
			String data0[] = {"2",IMEIPlaceHolder};
			intentNext.putExtra("IMEIPlaceHolder", data0[1]);
			intentNext.putExtra("Cas", data0[0]);
			startActivity(intentNext);
			Log.i("INFO", data0[0]+data0[1]);
			break;
		case 3:
			// The operator extra is the spinner label, formed as "operatorName apnName" when the
			// list was filtered.
			String dataOP[] = {"3",IMEIPlaceHolder,edit2.getText().toString(),prefix,spinnerOperador.getSelectedItem().toString()};
			intentNext.putExtra("Cas", dataOP[0]);
			intentNext.putExtra("IMEIPlaceHolder", dataOP[1]);
			intentNext.putExtra("Telefon", dataOP[2]);
			intentNext.putExtra("Prefix", dataOP[3]);
			intentNext.putExtra("Operador", dataOP[4]);
			intentNext.putExtra("idPrefix", idPrefix);
			intentNext.putExtra("ApnName", ApnName);
            intentNext.putExtra("StateApn", StateApn);
			// A username made only of spaces is sent as "", so the next screen never receives
			// whitespace. The password below follows the same rule.
			if(UsernameApn.trim().length()==0 || UsernameApn==null){
				String cad="";
				intentNext.putExtra("Username", cad);
			}else{
		        intentNext.putExtra("Username", UsernameApn);
			}
			if(PasswordApn.trim().length()==0 || PasswordApn==null){
				String cad="";
				intentNext.putExtra("Password", cad);
			}else{
		        intentNext.putExtra("Password", PasswordApn);
			}
	        intentNext.putExtra("isCustom", isCustom);
	        intentNext.putExtra("idApn", idApn);
			startActivity(intentNext);
			Log.i("INFO", dataOP[0]+dataOP[1]+dataOP[2]+dataOP[3]+dataOP[4]);
			break;
		case 4:
			// Taken straight from the manual fields. isCustom and idApn are not sent in this case.
			String dataOPCustom[] = {"4",IMEIPlaceHolder,edit2.getText().toString(),prefix,editOperador.getText().toString(),editApn.getText().toString(),editUsername.getText().toString(),editPass.getText().toString()};
			intentNext.putExtra("Cas", dataOPCustom[0]);
			intentNext.putExtra("IMEIPlaceHolder", dataOPCustom[1]);
			intentNext.putExtra("Telefon", dataOPCustom[2]);
			intentNext.putExtra("Prefix", dataOPCustom[3]);
			intentNext.putExtra("OperadorName", dataOPCustom[4]);
			intentNext.putExtra("ApnName", dataOPCustom[5]);
			// Blank or whitespace-only entries become "" here, the same rule case 3 applies.
			if(editUsername.getText().toString().trim().length()==0){
	            String cad="";
	            intentNext.putExtra("Username", cad);
			}else{
				intentNext.putExtra("Username", dataOPCustom[6]);
	        }
			if(editPass.getText().toString().trim().length()==0){
	            String cad="";
	            intentNext.putExtra("Password", cad);
           	}else{
           		intentNext.putExtra("Password", dataOPCustom[7]);
           	}
            intentNext.putExtra("idPrefix", idPrefix);
            intentNext.putExtra("StateApn", StateApn);
			startActivity(intentNext);
			Log.i("INFO", dataOPCustom[0]+dataOPCustom[1]+dataOPCustom[2]+dataOPCustom[3]+dataOPCustom[4]+dataOPCustom[5]+dataOPCustom[6]);
			break;
		}
	}
}
