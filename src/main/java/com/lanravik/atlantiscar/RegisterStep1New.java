/*
 * Drives the first registration screen. An IMEI placeholder is checked against a web service, and
 * a result of 1, 2 or 3, once the user confirms it, decides which inputs Mostrar reveals or
 * whether the screen hands off straight away. Revealing the phone inputs starts a chained
 * download, prefixes first and APNs second, and printListView fills the prefix spinner and then
 * the operator spinner filtered by the selected country. The spinner listeners and printListView
 * write shared fields such as prefix, idPrefix, StateApn and the APN details; the Next buttons
 * validate input, and EnviaDades packs those fields as extras for RegisterStep2New under a case
 * code.
 */
package com.lanravik.atlantiscar;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class RegisterStep1New extends AppCompatActivity {

    private Button btnIMEIregister;
    private EditText edit2;
    private TextView txtNumber;
    private TextView txtOperador;
    private Spinner spinnerPrefix;
    private EditText editOperador;
    private EditText editApn;
    private Button btnNext;
    private Button btnNext2;
    private TextView txtApn;
    private EditText editUsername;
    private EditText editPass;
    private TextView txtUsername;
    private TextView txtPass;
    private Spinner spinnerOperador;
    private TextView operatorTxt;
    private EditText edtIMEIPlaceHolder;
    private Button btnNoImei;
    private Button btn_ayuda_imei;
    private Button btn_ayuda_tel;
    private Button btn_ayuda_ope;


    /**
     * Status codes parsed from the prefix and APN list replies. Only 1 leads to a spinner being
     * filled; any other value is turned into an error dialog through getErrorMessage.
     */
    int responseListPrefix = 0;
    int responseListOperador = 0;

    /**
     * Prefix rows from the last successful prefix download. They are stored in GlobalVars first
     * and then read back from there.
     */
    List<Prefix> listPrefix = new ArrayList<Prefix>();
    List<Prefix> listPrefix_aux;
    /**
     * values holds one sortable "country|prefix|iso2|idPrefix" row per prefix, and valuesDef holds
     * the matching "prefix country" label at the same index. A position from the prefix spinner,
     * whose adapter shows valuesDef, therefore also indexes the raw row in values.
     */
    List<String> values;
    List<String> valuesDef;
    /**
     * listOperador keeps every downloaded operator. listOperador_aux keeps only those of the
     * selected country, in the same order as the labels in values2, whose extra final entry has no
     * operator behind it.
     */
    List<Operador> listOperador = new ArrayList<Operador>();
    List<Operador> listOperador_aux;
    /**
     * Builds every request URL and parses every reply for the three requests this screen makes.
     */
    WebService wS = new WebService();
    /**
     * The validation result (1, 2 or 3) the user accepted. The prefix spinner listener rebuilds
     * the operator list only when it is 3, because only Mostrar(3) shows the operator spinner.
     */
    int cas;

    /**
     * Labels for spinnerOperador, always ending with the "other operators" entry. btnNext2
     * recognises that entry by its last position, and the operator listener by its text.
     */
    List<String> values2 = new ArrayList<String>();

    /**
     * APN details of the operator picked in the spinner, sent by EnviaDades(3). StateApn is also
     * overwritten with the iso2 code of the selected prefix row, and operators are filtered by
     * that code.
     */
    String ApnName ="";
    String StateApn ="";
    String UsernameApn ="";
    String PasswordApn = "";

    /**
     * isCustom becomes 1 and idApn 0 when "other operators" is picked; otherwise both are copied
     * from the selected operator.
     */
    int isCustom = 0;
    int idApn = 0;

    /**
     * Phone prefix of the selected row. A blank phone in the data ends up as "" here, never as the
     * "vacio" marker.
     */
    String prefix ="";

    int tipus = 3;
    /**
     * Receives the first token of a prefix row, which is the country display name.
     */
    String count="";

    /**
     * Id of the selected prefix row, taken from the row's last token and sent as an int extra.
     */
    int idPrefix = 0;

    /**
     * False until the prefix spinner delivers its first selection event. That first event is
     * ignored, so the row printListView already parsed and preselected stays in the shared fields.
     */
    boolean PVez=false;


    /**
     * Binds the views and wires every listener. Nothing is fetched here; the prefix and APN lists
     * load only after Mostrar(1) or Mostrar(3).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step_1_new);

        btnIMEIregister = (Button)findViewById(R.id.buttonImei);
        edit2 = (EditText)findViewById(R.id.editNumber);
        txtNumber = (TextView)findViewById(R.id.txtNumber);
        txtOperador = (TextView)findViewById(R.id.txtOperador);
        spinnerPrefix=(Spinner)findViewById(R.id.spinnerPrefix);
        editOperador = (EditText)findViewById(R.id.editOperator);
        btnNext = (Button)findViewById(R.id.btnNext);
        btnNext2 = (Button)findViewById(R.id.btnNext1);
        txtApn = (TextView)findViewById(R.id.txtApn);
        editApn = (EditText)findViewById(R.id.editApn);
        txtUsername = (TextView)findViewById(R.id.txtUsername);
        editUsername = (EditText)findViewById(R.id.editUsername);
        txtPass = (TextView)findViewById(R.id.txtPaaword);
        editPass = (EditText)findViewById(R.id.editPassword);
        spinnerOperador = (Spinner)findViewById(R.id.spinnerOperador);
        operatorTxt = (TextView)findViewById(R.id.OperatorTxt);
        edtIMEIPlaceHolder = (EditText)findViewById(R.id.edtIMEIPlaceHolder);
        btnNoImei = (Button)findViewById(R.id.btnNoImei);

        // Sends the app type and the typed placeholder for validation; invokeWSImei reads them as
        // dades[0] and dades[1].
        btnIMEIregister.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                String operation = "ValidateImei";
                String placeholder = edtIMEIPlaceHolder.getText().toString();
                String[]dades = {GlobalVars.getappType(),placeholder};
                invokeWSImei(operation, dades);

            }
        });

        // Lets the user skip the IMEI check. Continue goes through Mostrar(4) to EnviaDades(5),
        // which passes only the placeholder text. Cancel opens MainActivity without finishing this
        // screen.
        btnNoImei.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                String message = getResources().getString(R.string.infoOpenAPP);
                AlertDialog.Builder builder = new AlertDialog.Builder(RegisterStep1New.this);
                builder.setTitle(R.string.Attention);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        Mostrar(4);
                    }
                });
                builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Intent intentNewUser = new Intent(RegisterStep1New.this, MainActivity.class);
                        startActivity(intentNewUser);

                    }

                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        addListenerOnButton();



        // Switches between an operator chosen from the list and manual APN entry, and keeps the
        // APN fields in step with the choice.
        spinnerOperador.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View vies,
                                       int position, long id) {

                // The label is compared with the same string printListView appends as the final
                // entry, so this branch means manual entry. The manual fields are cleared so that
                // input left from an earlier choice is not sent.
                if (values2.get(position).equals(getResources().getString(R.string.AltresOperadors))) {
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
                    idApn = 0;
                    isCustom = 1;
                } else {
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

                    // Reads the operator at the same position as its label. listOperador_aux and
                    // values2 are filled in step, so positions match for every entry except the
                    // final one, which the branch above handles.
                    ApnName = listOperador_aux.get(position).getapnName();
                    StateApn = listOperador_aux.get(position).getstateApn();
                    UsernameApn = listOperador_aux.get(position).getuserName();
                    PasswordApn = listOperador_aux.get(position).getpassword();
                    isCustom = listOperador_aux.get(position).getisCustomApn();
                    idApn = listOperador_aux.get(position).getidApn();
                }
            }


            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        // Re-parses the chosen prefix row and, in the operator flow, refilters the operators for
        // the new country.
        spinnerPrefix.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View vies,
                                       int position, long id) {
                // Skips the first event; see PVez.
                if (PVez) {
                    // Rows are read from values even though the adapter shows valuesDef, because
                    // both lists share one order. For the row "Spain|34|ES|7" this yields count
                    // Spain, prefix 34, StateApn ES and idPrefix 7.
                    StringTokenizer st = new StringTokenizer(values.get(position), "|");
                    count = st.nextToken();
                    prefix = st.nextToken();
                    // "vacio" marks an empty prefix because StringTokenizer skips empty tokens. A
                    // row such as "X||XX|3" would yield only three tokens, and the fourth
                    // nextToken would throw.
                    if (prefix.equals("vacio")) prefix = "";
                    StateApn = st.nextToken();
                    idPrefix = Integer.valueOf(st.nextToken());

                    // Same filtering as printListView(2), redone so the operator spinner follows
                    // the newly selected country.
                    if (cas == 3) {

                        values2.clear();
                        listOperador_aux = new ArrayList<Operador>();
                        for (int j = 0; j < listOperador.size(); ++j) {
                            if (listOperador.get(j).getstateApn().equals(StateApn)) {
                                values2.add(listOperador.get(j).getoperatorName() + " " + listOperador.get(j).getapnName());
                                listOperador_aux.add(listOperador.get(j));
                            }
                        }

                        // Appended last so btnNext2 and the operator listener can find it.
                        values2.add(getResources().getString(R.string.AltresOperadors));
                        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(
                                RegisterStep1New.this, android.R.layout.simple_spinner_item,
                                values2);

                        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerOperador.setAdapter(dataAdapter2);
                    }
                }
                // Set after the check, so only the very first event is skipped.
                PVez=true;
            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        //Botons d'ajuda
        btn_ayuda_imei = (Button)findViewById(R.id.btn_info_imei);
        // The three help buttons each show a fixed text in a dialog that only OK closes.
        btn_ayuda_imei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert(R.string.information,R.string.ImeiInfo);
            }
        });

        btn_ayuda_tel = (Button)findViewById(R.id.btn_info_tel);
        btn_ayuda_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert(R.string.information,R.string.TelInfo);
            }
        });

        btn_ayuda_ope = (Button)findViewById(R.id.btn_info_op);
        btn_ayuda_ope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert(R.string.information,R.string.SimInfo);
            }
        });

    }

    /**
     * Acts on the confirmed validation result or on the no-IMEI choice. 1 reveals the phone input
     * and loads prefixes; 3 does the same and also shows the operator spinner. 2 hands off
     * directly as case 2, and 4 hands off as case 5. Any other number does nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void Mostrar(int number)
    {
        switch (number)
        {
            case 1:

                btnNoImei.setVisibility(View.INVISIBLE);
                btnIMEIregister.setVisibility(View.INVISIBLE);
                edit2.setVisibility(View.VISIBLE);
                spinnerPrefix.setVisibility(View.VISIBLE);
                txtNumber.setVisibility(View.VISIBLE);
                edit2.requestFocus();


                String operation2 = "ListPrefix";
                // Loads prefixes and then APNs. In this case the operator spinner is filled as
                // well, even though this branch does not reveal it.
                invokeWSPrefix(operation2);

                // Case 3 does not show btnNext2 here; the operator listener shows either it or
                // btnNext, depending on the selected entry.
                btnNext2.setVisibility(View.VISIBLE);

                btn_ayuda_tel.setVisibility(View.VISIBLE);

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


                String operation3 = "ListPrefix";
                invokeWSPrefix(operation3);


                btn_ayuda_tel.setVisibility(View.VISIBLE);
                btn_ayuda_ope.setVisibility(View.VISIBLE);

                break;

            case 4:

                EnviaDades(5);
                break;

            default:

                break;
        }
    }


    /**
     * Wires the two submit buttons. btnNext2 serves cases 1 and 3 with a listed operator, and
     * btnNext serves manual APN entry.
     */
    public void addListenerOnButton(){

        btnNext2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // isShown separates the flows, since only Mostrar(3) makes the operator spinner
                // visible; otherwise the screen is in the case 1 flow.
                if (spinnerOperador.isShown()) {
                    // The last position is the "other operators" entry. Instead of sending, the
                    // manual APN fields are revealed and btnNext takes over submission.
                    if(spinnerOperador.getSelectedItemPosition() == values2.size()-1) {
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
                    } else {
                        // dialogCorrectField returns 0 when the phone is filled in; when it
                        // returns 1 it has already shown the error, so nothing is sent.
                        if (dialogCorrectField(v) == 0) {
                            EnviaDades(3);

                        }
                    }
                }
                else
                {
                    if (dialogCorrectField(v) == 0) {
                        EnviaDades(1);
                    }
                }
            }
        });

        // Sends manual APN data as case 4, and only while the operator spinner is shown.
        btnNext.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                if (spinnerOperador.isShown()) {
                    if (dialogCorrectField(v) == 0) {
                        // The checks are nested so that only the first failing one shows a dialog.
                        if (dialogCorrectFieldOp(v) == 0) {
                            EnviaDades(4);
                        }
                    }
                }

            }


        });
    }

    /**
     * Validates the placeholder with the web service and, on a known result, asks the user to
     * confirm before Mostrar changes the screen.
     */
    public void invokeWSImei(String operation, String...dades){
        String urlClientGet = null;

        if(operation.matches("ValidateImei")) {
            // validateImei takes the placeholder before the app type, the reverse of the order in
            // dades.
            urlClientGet= wS.validateImei(operation,dades[1],dades[0]);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Results 1, 2 and 3 show the same confirmation and differ only in the value
                // stored and passed to Mostrar.
                final int responseWS = wS.getResponseValidateImei(s);
                if(responseWS == 1){
                    String message = getResources().getString(R.string.TextRegister);
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterStep1New.this);
                    builder.setTitle(R.string.Attention);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                            // Locks the placeholder so the value sent later is the one that was
                            // validated. tipus and cas keep the result before Mostrar acts on it.
                            edtIMEIPlaceHolder.setEnabled(false);
                            tipus = responseWS;
                            cas = responseWS;
                            Mostrar(cas);
                        }
                    });
                    builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Cancel opens MainActivity but leaves this activity on the back
                            // stack.
                            Intent intentNewUser = new Intent(RegisterStep1New.this, MainActivity.class);
                            startActivity(intentNewUser);

                        }

                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else if(responseWS == 2){
                    String message = getResources().getString(R.string.TextRegister);
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterStep1New.this);
                    builder.setTitle(R.string.Attention);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                            edtIMEIPlaceHolder.setEnabled(false);
                            tipus = responseWS;
                            cas = responseWS;
                            Mostrar(cas);
                        }
                    });
                    builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            Intent intentNewUser = new Intent(RegisterStep1New.this, MainActivity.class);
                            startActivity(intentNewUser);

                        }

                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else if(responseWS == 3){
                    String message = getResources().getString(R.string.TextRegister);
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterStep1New.this);
                    builder.setTitle(R.string.Attention);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                            edtIMEIPlaceHolder.setEnabled(false);
                            tipus = responseWS;
                            cas = responseWS;
                            Mostrar(cas);
                        }
                    });
                    builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            Intent intentNewUser = new Intent(RegisterStep1New.this, MainActivity.class);
                            startActivity(intentNewUser);

                        }

                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else {
                    // Any other code is logged and mapped to a message resource by
                    // getErrorMessage.
                    Log.i("INFO", "responseLogin:" + responseWS);
                    int message = wS.getErrorMessage(responseWS);
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterStep1New.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

            // If the request fails, a non-cancelable error is shown and the screen stays as it
            // was, so the user can press the button again.
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                showAlert(R.string.Error, R.string.NoconexionIn);

            }
        });
    }

    /**
     * Cancelable variant: the OK button, the back key or a touch outside the dialog all close it.
     */
    public void showAlert(int title, int message,final boolean goBack){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (goBack) {
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (goBack) {
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Downloads the prefix list. On success it fills the prefix spinner and then starts the APN
     * download.
     */
    public void invokeWSPrefix(String operation){
        String urlClientGet = null;

        Log.i("INFO", "dins invokeWS");


        if(operation.matches("ListPrefix")) {
            Log.i("INFO", "SI ES ListPrefix");

            urlClientGet= wS.createListPrefixURL(operation);

            Log.i("INFO", urlClientGet);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");

                // getResponseListEvents yields the status; 1 means the body also holds the list.
                responseListPrefix = wS.getResponseListEvents(s);

                if(responseListPrefix == 1){
                    // listPrefix is taken from GlobalVars rather than directly from the parse
                    // result.
                    GlobalVars.setListPrefix(wS.getListPrefix(s));
                    listPrefix = GlobalVars.getListPrefix();

                    // printListView(1) sets StateApn from the preselected row before the APN
                    // request starts. printListView(2) filters by that code, so this order decides
                    // which operators are listed.
                    printListView(1);

                    String operation = "ListApns";
                    invokeWSApn(operation);
                }else {
                    Log.i("INFO", "login incorrecte");
                    Log.i("INFO", "responseLogin:" + responseListPrefix);
                    int message = wS.getErrorMessage(responseListPrefix);
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterStep1New.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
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
     * Downloads the APN list. The URL comes from the same builder as the prefix list and differs
     * only by operation name.
     */
    public void invokeWSApn(String operation){
        String urlClientGet = null;

        Log.i("INFO", "dins invokeWS");


        if(operation.matches("ListApns")) {
            Log.i("INFO", "SI ES ListApns");

            urlClientGet= wS.createListPrefixURL(operation);

            Log.i("INFO", urlClientGet);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");

                responseListOperador = wS.getResponseListEvents(s);

                if(responseListOperador == 1){
                    // Replaces the whole operator list; printListView(2) then filters it by the
                    // current StateApn.
                    listOperador = wS.getListOperador(s);

                    printListView(2);
                }else {
                    Log.i("INFO", "login incorrecte");
                    Log.i("INFO", "responseLogin:" + responseListOperador);
                    int message = wS.getErrorMessage(responseListOperador);
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterStep1New.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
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
     * Case 1 builds and preselects the prefix spinner; case 2 builds the operator spinner for the
     * current country. Other values do nothing.
     */
    public void printListView (int cas){

        switch (cas) {

            case 1:
                Log.i("INFO", "printListView");


                // Spinner
                values = new ArrayList<String>();
                valuesDef = new ArrayList<String>();

                listPrefix_aux = new ArrayList<Prefix>(listPrefix);

                int i = listPrefix.size()-1;
                for(int j = 0; j < listPrefix.size(); j++)
                {
                    // A Locale with only a country gives that country's name in the device
                    // language, which is used both as display text and as the sort key.
                    Locale loc= new Locale("",listPrefix.get(j).getiso2());

                    // A blank or whitespace-only phone is written as "vacio" so every row keeps
                    // four tokens.
                    if(listPrefix.get(j).getphone().trim().length() == 0) {
                        values.add(loc.getDisplayCountry()+"|vacio|"+listPrefix.get(j).getiso2()+"|"+listPrefix.get(j).getidPrefix());
                    }
                    else {
                        values.add(loc.getDisplayCountry()+"|"+listPrefix.get(j).getphone()+"|"+listPrefix.get(j).getiso2()+"|"+listPrefix.get(j).getidPrefix());
                    }
                }


                // Sorting whole rows orders them by country name first, since it leads the row.
                // The other fields travel inside the same string, so each row stays intact.
                Collections.sort(values,String.CASE_INSENSITIVE_ORDER);

                // Labels are built from the sorted rows, so index k in valuesDef matches index k
                // in values. Example: "Spain|34|ES|7" becomes "34 Spain".
                for(int j = 0; j < listPrefix.size(); j++)
                {
                    StringTokenizer st = new StringTokenizer(values.get(j), "|");
                    count = st.nextToken();
                    prefix = st.nextToken();
                    if (prefix.equals("vacio")) prefix = "";
                    StateApn = st.nextToken();
                    idPrefix = Integer.valueOf(st.nextToken());

                    valuesDef.add(prefix + " " + count);
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_item,
                        valuesDef);

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPrefix.setAdapter(dataAdapter);

                // Preselects the first row whose iso2 matches the device locale's country. Setting
                // k to the size ends the loop, and the shared fields keep that row's values.
                String CountryLocal = Locale.getDefault().getCountry();

                for(int k = 0; k < listPrefix.size(); k++)
                {
                    StringTokenizer st = new StringTokenizer(values.get(k), "|");
                    count = st.nextToken();
                    prefix = st.nextToken();
                    if (prefix.equals("vacio")) prefix = "";
                    StateApn = st.nextToken();
                    idPrefix = Integer.valueOf(st.nextToken());

                    if(StateApn.equals(CountryLocal)) {
                        spinnerPrefix.setSelection(k);
                        k =  listPrefix.size();
                    }

                }

                // With no matching row the spinner shows row 0, so its values are used.
                if(!StateApn.equals(CountryLocal) && !values.isEmpty()) {
                    StringTokenizer st = new StringTokenizer(values.get(0), "|");
                    count = st.nextToken();
                    prefix = st.nextToken();
                    if (prefix.equals("vacio")) prefix = "";
                    StateApn = st.nextToken();
                    idPrefix = Integer.valueOf(st.nextToken());
                }


                break;
            // Lists the operators of the selected country behind the manual entry choice.
            case 2:
                Log.i("INFO", "printListView");

                values2.clear();
                listOperador_aux = new ArrayList<Operador>();
                for(int j = 0; j < listOperador.size(); j++)
                {
                    // Only operators whose stateApn equals the iso2 code of the selected prefix
                    // row are kept, in download order.
                    if(listOperador.get(j).getstateApn().equals(StateApn))
                    {
                        values2.add(listOperador.get(j).getoperatorName()+" "+listOperador.get(j).getapnName());
                        listOperador_aux.add(listOperador.get(j));
                    }
                }

                // Always appended, so the list is never empty and its last index always means
                // manual entry.
                values2.add(getResources().getString(R.string.AltresOperadors));
                ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_item,
                        values2);

                dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Once the spinner selects a row, its listener loads that operator's APN data, or
                // switches to manual entry when only the final entry exists.
                spinnerOperador.setAdapter(dataAdapter2);


                break;


        }
    }

    /**
     * Starts RegisterStep2New with a "Cas" extra given as a string from 1 to 5, plus the extras
     * that flow needs. idPrefix, isCustom and idApn go as ints, so the receiver must read them
     * with matching types.
     */
    public void EnviaDades(int cas){

        Intent intentNext = new Intent(RegisterStep1New.this, RegisterStep2New.class);

        String imeiPlaceHolder = String.valueOf(edtIMEIPlaceHolder.getText());

        switch (cas) {

            case 1:
                // Phone flow without an operator: placeholder, phone number, prefix and prefix id.
                String[] dades = {"1",imeiPlaceHolder,edit2.getText().toString(),prefix};
                intentNext.putExtra("Cas", dades[0]);
                intentNext.putExtra("IMEIPlaceHolder",dades[1]);
                intentNext.putExtra("Telefon", dades[2]);
                intentNext.putExtra("Prefix", dades[3]);
                intentNext.putExtra("idPrefix", idPrefix);
                startActivity(intentNext);

                Log.i("INFO", dades[0]+dades[1]+dades[2]+dades[3]);

                break;

            case 2:
                // Cases 2 and 5 carry only the placeholder and the case code.
                String[] dades2 = {"2",imeiPlaceHolder};
                intentNext.putExtra("IMEIPlaceHolder",dades2[1]);
                intentNext.putExtra("Cas", dades2[0]);
                startActivity(intentNext);

                Log.i("INFO", dades2[0]+dades2[1]);

                break;

            case 3:

                // Sends the selected operator's label together with the APN fields the operator
                // listener stored for that row.
                String[] dades3 = {"3",imeiPlaceHolder, edit2.getText().toString(), prefix,spinnerOperador.getSelectedItem().toString()};
                intentNext.putExtra("Cas", dades3[0]);
                intentNext.putExtra("IMEIPlaceHolder",dades3[1]);
                intentNext.putExtra("Telefon", dades3[2]);
                intentNext.putExtra("Prefix", dades3[3]);
                intentNext.putExtra("Operador", dades3[4]);
                intentNext.putExtra("idPrefix", idPrefix);
                intentNext.putExtra("ApnName", ApnName);
                intentNext.putExtra("StateApn", StateApn);
                intentNext.putExtra("UsernameApn", UsernameApn);
                intentNext.putExtra("PasswordApn", PasswordApn);
                intentNext.putExtra("isCustom", isCustom);
                intentNext.putExtra("idApn", idApn);
                startActivity(intentNext);


                Log.i("INFO", dades3[0]+dades3[1]+dades3[2]+dades3[3]+dades3[4]);

                break;

            case 4:
                // Sends the typed operator, APN, username and password. StateApn here is the iso2
                // code of the selected prefix row, because no operator row supplied it.
                String[] dades4 = {"4",imeiPlaceHolder, edit2.getText().toString(), prefix, editOperador.getText().toString(),editApn.getText().toString(),editUsername.getText().toString(),editPass.getText().toString()};
                intentNext.putExtra("Cas", dades4[0]);
                intentNext.putExtra("IMEIPlaceHolder",dades4[1]);
                intentNext.putExtra("Telefon", dades4[2]);
                intentNext.putExtra("Prefix", dades4[3]);
                intentNext.putExtra("OperadorName", dades4[4]);
                intentNext.putExtra("ApnName", dades4[5]);
                intentNext.putExtra("Username", dades4[6]);
                intentNext.putExtra("Password", dades4[7]);
                intentNext.putExtra("idPrefix", idPrefix);
                intentNext.putExtra("StateApn", StateApn);
                startActivity(intentNext);

                Log.i("INFO", dades4[0]+dades4[1]+dades4[2]+dades4[3]+dades4[4]+dades4[5]+dades4[6]);

                break;

            case 5:
                // Reached from the no-IMEI dialog through Mostrar(4).
                String[] dades5 = {"5",imeiPlaceHolder};
                intentNext.putExtra("IMEIPlaceHolder",dades5[1]);
                intentNext.putExtra("Cas", dades5[0]);
                startActivity(intentNext);

                Log.i("INFO", dades5[0]+dades5[1]);

                break;

            default:

                break;
        }
    }

    /**
     * Non-cancelable: only OK closes it. Used for the help texts and for connection errors.
     */
    public void showAlert(int title, int message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns 1 and shows an error when the phone field is empty or holds only whitespace;
     * otherwise it returns 0. Callers send only on 0.
     */
    public int dialogCorrectField(View v){
        String fieldCannotBeEmpty1 ="";
        String msisdn ="";
        String fieldCannotBeEmpty2 ="";
        int dialogPrint =0;
        if(edit2.getText().toString().trim().length() == 0) {
            fieldCannotBeEmpty1 = getString(R.string.fieldCannotBeEmpty1);
            msisdn = getString(R.string.msisdn);
            fieldCannotBeEmpty2 = getString(R.string.fieldCannotBeEmpty2);
            dialogPrint=1;
        }



        if(dialogPrint ==1){
            // The message joins three strings with spaces, and the middle one names the missing
            // field.
            String messageError = fieldCannotBeEmpty1 + " " + msisdn + " " + fieldCannotBeEmpty2;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Error);
            builder.setMessage(messageError);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        return dialogPrint;
    }

    /**
     * Checks the operator name first and the APN second, and reports only the first empty one.
     * Username and password may stay empty. It keeps the same 0/1 contract as dialogCorrectField.
     */
    public int dialogCorrectFieldOp(View v){
        String fieldCannotBeEmpty1 ="";
        String msisdn ="";
        String fieldCannotBeEmpty2 ="";
        int dialogPrint =0;
        if(editOperador.getText().toString().trim().length() == 0) {
            fieldCannotBeEmpty1 = getString(R.string.fieldCannotBeEmpty1);
            msisdn = getString(R.string.OpName);
            fieldCannotBeEmpty2 = getString(R.string.fieldCannotBeEmpty2);
            dialogPrint=1;
        }
        else if(editApn.getText().toString().trim().length() == 0) {
            fieldCannotBeEmpty1 = getString(R.string.fieldCannotBeEmpty1);
            msisdn = getString(R.string.Apn);
            fieldCannotBeEmpty2 = getString(R.string.fieldCannotBeEmpty2);
            dialogPrint=1;
        }



        // Shows one error dialog for whichever field failed, using the same three-part message as
        // dialogCorrectField.
        if(dialogPrint ==1){
            String messageError = fieldCannotBeEmpty1 + " " + msisdn + " " + fieldCannotBeEmpty2;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Error);
            builder.setMessage(messageError);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        return dialogPrint;
    }
}
