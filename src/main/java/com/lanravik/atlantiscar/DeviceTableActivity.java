/*
 * Shows one tracked device's alert, output and tracking settings and sends configuration commands
 * for them. When the app is neither in promo nor open-app mode and a network is up, onCreate
 * requests the user's device list. That callback stores the device and its communication method,
 * then requests the stored settings. The settings callback fills the switches and fields, mirrors
 * them into shared preferences under IMEI-prefixed keys and builds the inhibition spinner. Each
 * send button validates its own fields, asks ATLProtocol for a command for the device type and
 * passes it to Missatgeria, relying on dev, comM, Metric and kms, which only those asynchronous
 * callbacks set.
 */
package com.lanravik.atlantiscar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTableActivity extends AppCompatActivity {

    /**
     * Builds every web-service URL this screen requests and parses every reply; one instance is
     * shared by all requests and callbacks.
     */
    private WebService wS = new WebService();
    /**
     * Status code of the last device-list reply; only 1 counts as success, any other value is
     * turned into a string resource by wS.getErrorMessage.
     */
    private int responseWS = 0;
    /**
     * Null until the device-list request succeeds. Every send handler tests it first and shows
     * error100 while it is null. loadSavedSettings, CreaJson and the Torna* methods use it
     * directly, so they only run after that request has set it.
     */
    private Device dev;

    private Button btnSendUnathorizedMovement;
    private Button btnSendVelocity;
    private Button btnSendGpsAntennaCut;
    private Button btnSendDigitalOutput1;
    private Button btnSendDigitalOutput2;
    private Button btnSendDigitalOutput3;
    private Button btnSendDigitalOutput4;
    private Button btnSendListenVehicle;
    private Button btnSendExtraAlerts;
    private Button btnSendAlertaP;
    private Button btnSendAlertaK;
    private Button btnSendAlertaA;
    private Button btnSendInhibition;
    private Button btnSendSecurityZone;
    private Button btnSendEmergencyTrack;

    TextView txtDigitalOutput1;
    TextView txtDigitalOutput2;
    TextView txtDigitalOutput3;
    TextView txtDigitalOutput4;
    TextView txtDigitalInput;
    TextView txtSos;
    TextView txtCrash;
    private EditText edtAlertaK;
    Spinner SpinnerFiltro;
    private EditText edtAlertaP;
    private EditText edtAlertaA;
    private EditText edDuracioInhibicio;
    /**
     * Communication method read from the local database for dev.comType in the device-list
     * callback. It is passed to every Missatgeria call, and a comType of 2 or 3 selects the
     * data-channel variants of the emergency-tracking dialog text and off command.
     */
    CommMethod comM;
    /**
     * Output number, 1 to 4, set by the output button just pressed before its command is built.
     */
    private int dBoto;
    /**
     * Opened in MODE_PRIVATE under MyPreferencesCar. The editor below is the single editor used
     * for every write, so a putString left without commit is flushed by whichever commit comes
     * next on it.
     */
    private SharedPreferences sharedpreferences;
    private String userPrf;
    private String passwordPrf;
    private SMSsender sms = new SMSsender();
    private SharedPreferences.Editor editor;
    /**
     * Status of the settings request; 1 means the settings list can be parsed and applied.
     */
    int responseConfig = 0;
    /**
     * Status of the vehicle-profile request, parsed with getResponseListEvents; 1 means the
     * distance value can be read.
     */
    int responseListPrefix = 0;
    /**
     * Status of the settings PUT, parsed with getResponseLogin; 1 is only logged.
     */
    int responseChange = 0;
    /**
     * Settings from the last successful settings request; each entry's tipoConfiguracio selects
     * which controls loadSavedSettings fills from its Activo flag and parametres string.
     */
    List<DevSettings> listDevSet;
    /**
     * Inhibition output index from the first token of a type-57 setting, later clamped and
     * selected by CarregaSpinnerInhibicio. The inhibition handler reads the spinner position
     * rather than this field.
     */
    int sortida;
    /**
     * 0 for kilometres, 1 for miles. Only the Torna* conversion methods set it to 1, when the
     * default UnitLocale is Imperial, so it stays 0 until settings or the vehicle profile have
     * arrived.
     */
    private int Metric = 0;
    private String Sensi = "0";
    private String SensiInhi = "0";
    private String SensiInhi2 = "0";
    /**
     * Security-zone mode token: the first field of the type-56 parameters when that setting is
     * active, "0" when inactive or after the zone is switched off from this screen.
     */
    private String modeSecZone = "1";
    /**
     * Zone longitude, latitude and radius passed to the off command and to the stored message;
     * they start empty.
     */
    private String lonSecZone = "";
    private String latSecZone = "";
    private String radSecZone = "";
    private Boolean contactHidden = false;
    private Boolean showInMapSecurityZonePrf = false;
    private Boolean showInMapSecurityZoneBD = false;
    private CheckBox checkShowInMapSecurityZone;
    String selSensibilityNoAutMov = "0";
    private Spinner spinnerSensibilityNoAutMov;
    /**
     * Inhibition spinner entries: the no-activation text followed by the four output labels, so a
     * spinner position of 0 means no output and 1 to 4 the matching output.
     */
    List<String> valuesFiltre = new ArrayList<>();
    private String modoSecbis = "";
    /**
     * Incremented once in onCreate; the spinner listener requests focus only when this equals 2.
     */
    int Pvez = 0;
    /**
     * Lower bound of the distance alert, taken from the vehicle profile: the raw value in metric,
     * converted to miles and clamped to 1..2668800 by TornaKilometresAlertaA in imperial. It is 0
     * until the profile arrives.
     */
    int kms = 0;
    /**
     * Last send button pressed. Every click handler sets it before anything else, so a granted
     * permission in onRequestPermissionsResult can replay that same click. Null before the first
     * click.
     */
    Button btnClicked = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_table);
        // The stored user and password are used for every web-service request and every
        // Missatgeria call; a missing key yields an empty string.
        sharedpreferences = getSharedPreferences("MyPreferencesCar",
                Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        userPrf = sharedpreferences.getString("user","");
        passwordPrf = sharedpreferences.getString("password","");

        txtDigitalOutput1 = (TextView)findViewById(R.id.txtdOutput1);
        txtDigitalOutput2 = (TextView)findViewById(R.id.txtdOutput2);
        txtDigitalOutput3 = (TextView)findViewById(R.id.txtdOutput3);
        txtDigitalOutput4 = (TextView)findViewById(R.id.txtdOutput4);

        txtDigitalInput = (TextView)findViewById(R.id.txtAlarm);
        txtSos = (TextView)findViewById(R.id.txtSos);
        txtCrash = (TextView)findViewById(R.id.txtCrash);

        // The spinner has no adapter until settings have loaded; CarregaSpinnerInhibicio supplies
        // its entries and selection.
        SpinnerFiltro = (Spinner) findViewById(R.id.spiSensibility);
        SpinnerFiltro.setFocusable(true);
        SpinnerFiltro.setFocusableInTouchMode(true);
        edDuracioInhibicio = (EditText) findViewById(R.id.edDuracioInhibicio);
        edtAlertaP = (EditText) findViewById(R.id.edtTimeAlerta);
        edtAlertaK = (EditText) findViewById(R.id.edtTimeAlertaK);
        edtAlertaA = (EditText) findViewById(R.id.edtTimeAlertaA);

        // Pvez starts at 0, so after this line it is 1.
        Pvez = Pvez + 1;
        String[] data = {userPrf, passwordPrf};
        // Promo and open-app modes skip all requests and disable the controls. The open-device
        // notice appears at most once because its flag is cleared right after it is shown.
        if (! GlobalVars.getPROMO() && ! GlobalVars.getOPENAPP()) {
            if (isOnline()) {
                String operation = "ListDevices";
                // The request is asynchronous: dev is still null when the listeners below are
                // registered, so clicks before the reply arrives fall into the error100 branches.
                invokeWS(operation, data);

                final EditText edtVehicleBatLowMaxV = (EditText) findViewById(R.id.edtV);
                // The decimal watcher on the voltage field is attached only in this online branch;
                // 2 is passed to EditDecimal as given.
                edtVehicleBatLowMaxV.addTextChangedListener(new EditDecimal(edtVehicleBatLowMaxV, 2));

                UsersSQLiteHelper usdbh =
                        new UsersSQLiteHelper(this, "DBUsers", null, 1);
                SQLiteDatabase db = usdbh.getWritableDatabase();
            } else {
                // Without a network the controls are disabled and nothing is requested, so dev
                // stays null for the life of this screen.
                showAlert(R.string.Error, R.string.NoconexionIn);
                Deshabilitar();
            }
        } else {
            Deshabilitar();
            // The open-device notice depends on a GlobalVars flag and is shown only in the promo
            // or open-app path.
            if (GlobalVars.getOpendev()) {
                showAlert(R.string.Attention, R.string.InfoOpen);
                GlobalVars.setOpendev(false);
            }
        }

        // --------------------------------------------------------------------
        // Event interaction
        // --------------------------------------------------------------------

        btnSendUnathorizedMovement = (Button) findViewById(R.id.btnSendUnathorizedMovement);
        // The movement button is made focusable, including in touch mode, so the requestFocus call
        // at the end of onCreate can land on it.
        btnSendUnathorizedMovement.setFocusable(true);
        btnSendUnathorizedMovement.setFocusableInTouchMode(true);
        btnSendUnathorizedMovement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btnClicked = btnSendUnathorizedMovement;
                if (dev != null) {
                    final Switch swiMoviment = (Switch) findViewById(R.id.swiMoviment);
                    Boolean isOn = swiMoviment.isChecked();
                    // The command depends on the device type and the switch state. A result of
                    // UNSUPPORTED stops here with error100, the same alert as a device not yet
                    // loaded.
                    String msg = ATLProtocol.getUnauthorizedMovementSetCommand(dev.deviceTypeId, isOn);
                    if (! msg.equals("UNSUPPORTED")) {
                        if (isOnline()) {
                            // Missatgeria sends the command over comM. A return of 2 shows
                            // NoconexionSet; any other return shows nothing from this handler. The
                            // switch state also travels as the text "true" or "false", with an
                            // empty message.
                            if (Missatgeria.Missatge(comM, msg, 1, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, tornaBool(isOn), "", isOn, 0, sharedpreferences) == 2)
                                showAlert(R.string.Error, R.string.NoconexionSet);
                        } else {
                            showAlert(R.string.Error, R.string.Noconexion);
                        }
                    } else {
                        showAlert(R.string.Error, R.string.error100);
                    }
                } else {
                    showAlert(R.string.Error, R.string.error100);
                }
            }
        });

        btnSendVelocity = (Button) findViewById(R.id.btnSendVelocity);
        btnSendVelocity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btnClicked = btnSendVelocity;
                if (dev != null) {
                    final Switch swiVelocity = (Switch) findViewById(R.id.swiVelocity);
                    Boolean isOn = swiVelocity.isChecked();
                    final EditText edtKmh = (EditText) findViewById(R.id.edtKmh);
                    final EditText edtTime = (EditText) findViewById(R.id.edtTime);
                    // Validation order: the time field must be non-empty and between 15 and 3600,
                    // then the speed must be non-empty and in range. An empty speed reports the
                    // same range error as an out-of-range one.
                    if (!edtTime.getText().toString().equals("")) {
                        double time = Double.parseDouble(edtTime.getText().toString());
                        if (time >= 15 && time <= 3600) {
                            if (!edtKmh.getText().toString().equals("")) {
                                double kmh = Double.parseDouble(edtKmh.getText().toString());
                                // In imperial mode the entered mph value is converted to km/h
                                // before the range test, e.g. 50 mph becomes 80.465.
                                if (Metric == 1) {
                                    kmh = kmh * 1.6093;
                                }
                                // && binds tighter than ||, so this accepts 30..400 km/h in metric
                                // mode or, in imperial mode, 32..395 after the conversion above.
                                if ((kmh >= 30 && kmh <= 400) && Metric == 0 || (kmh >= 32 && kmh <= 395) && Metric == 1) {
                                    // Imperial sends the converted value truncated to whole km/h,
                                    // so 50 mph sends "80". Metric sends the text exactly as
                                    // typed, including any decimals.
                                    String velKmh = (Metric == 1) ? String.valueOf((long) kmh) : edtKmh.getText().toString();
                                    String msg = ATLProtocol.getVelocityAlertCommand(dev.deviceTypeId, isOn, "0", velKmh, edtTime.getText().toString());
                                    if (!msg.equals("UNSUPPORTED")) {
                                        // The stored message is speed and time joined by a pipe,
                                        // e.g. "80|60".
                                        String message = velKmh + "|" + edtTime.getText().toString();
                                        if (isOnline()) {
                                            if (Missatgeria.Missatge(comM, msg, 2, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, tornaBool(isOn), message, isOn, 1, sharedpreferences) == 2)
                                                showAlert(R.string.Error, R.string.NoconexionSet);
                                        } else {
                                            showAlert(R.string.Error, R.string.Noconexion);
                                        }
                                    } else {
                                        showAlert(R.string.Error, R.string.error100);
                                    }
                                }else {
                                    // The range error names km/h or mph limits according to
                                    // Metric.
                                    if (Metric == 0) {
                                        showAlert(R.string.Error, R.string.kMhRange);
                                    } else {
                                        showAlert(R.string.Error, R.string.MphRange);
                                    }
                                }
                            }else {
                                if (Metric == 0) {
                                    showAlert(R.string.Error, R.string.kMhRange);
                                } else {
                                    showAlert(R.string.Error, R.string.MphRange);
                                }
                            }
                        } else {
                            showAlert(R.string.Error, R.string.timeRange);
                        }
                    } else {
                        showAlert(R.string.Error, R.string.timeRange);
                    }
                } else {
                    showAlert(R.string.Error, R.string.error100);
                }
            }
        });


        btnSendGpsAntennaCut = (Button) findViewById(R.id.btnSendGpsAntennaCut);
        btnSendGpsAntennaCut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btnClicked = btnSendGpsAntennaCut;
                if (dev != null) {
                    final Switch swiGpsAntennaCut = (Switch) findViewById(R.id.swiGpsAntennaCut);
                    Boolean isOn = swiGpsAntennaCut.isChecked();
                    String msg = ATLProtocol.getGpsAntennaCut(dev.deviceTypeId, isOn);
                    if (! msg.equals("UNSUPPORTED")) {
                        if (isOnline()) {
                            if (Missatgeria.Missatge(comM, msg, 3, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, tornaBool(isOn), "", isOn, 2, sharedpreferences) == 2)
                                showAlert(R.string.Error, R.string.NoconexionSet);
                        } else {
                            showAlert(R.string.Error, R.string.Noconexion);
                        }
                    } else {
                        showAlert(R.string.Error, R.string.error100);
                    }
                } else {
                    showAlert(R.string.Error, R.string.error100);
                }
            }
        });


        // All four output buttons use getDigitalOutput1SetCommand and differ only in dBoto, the
        // switch read, the label passed as message and the two numeric codes given to Missatgeria.
        btnSendDigitalOutput1 = (Button) findViewById(R.id.btnSendOutput1);
        btnSendDigitalOutput1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btnClicked = btnSendDigitalOutput1;
                if (dev != null) {
                    final Switch swiDigitalOutput = (Switch) findViewById(R.id.swiOutput1);
                    final Boolean isOn = swiDigitalOutput.isChecked();
                    dBoto = 1;
                    String msg = ATLProtocol.getDigitalOutput1SetCommand(dev.deviceTypeId, isOn, dBoto);
                    if (! msg.equals("UNSUPPORTED")) {
                        if (isOnline()) {
                            // The output's current label text travels as the message, so a label
                            // loaded from settings reaches Missatgeria unchanged.
                            if (Missatgeria.Missatge(comM, msg, 5, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, tornaBool(isOn), txtDigitalOutput1.getText().toString(), isOn, 4, sharedpreferences) == 2)
                                showAlert(R.string.Error, R.string.NoconexionSet);
                        } else {
                            showAlert(R.string.Error, R.string.Noconexion);
                        }
                    } else {
                        showAlert(R.string.Error, R.string.error100);
                    }
                } else {
                    showAlert(R.string.Error, R.string.error100);
                }
            }
        });

        btnSendDigitalOutput2 = (Button) findViewById(R.id.btnSendOutput2);
        btnSendDigitalOutput2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btnClicked = btnSendDigitalOutput2;
                if (dev != null) {
                    final Switch swiDigitalOutput = (Switch) findViewById(R.id.swiOutput2);
                    final Boolean isOn = swiDigitalOutput.isChecked();
                    dBoto = 2;
                    String msg = ATLProtocol.getDigitalOutput1SetCommand(dev.deviceTypeId, isOn, dBoto);
                    if (! msg.equals("UNSUPPORTED")) {
                        if (isOnline()) {
                            if (Missatgeria.Missatge(comM, msg, 6, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, tornaBool(isOn), txtDigitalOutput2.getText().toString(), isOn, 5, sharedpreferences) == 2)
                                showAlert(R.string.Error, R.string.NoconexionSet);
                        } else {
                            showAlert(R.string.Error, R.string.Noconexion);
                        }
                    } else {
                        showAlert(R.string.Error, R.string.error100);
                    }
                } else {
                    showAlert(R.string.Error, R.string.error100);
                }
            }
        });

        btnSendDigitalOutput3 = (Button) findViewById(R.id.btnSendOutput3);
        btnSendDigitalOutput3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btnClicked = btnSendDigitalOutput3;
                if (dev != null) {
                    final Switch swiDigitalOutput = (Switch) findViewById(R.id.swiOutput3);
                    final Boolean isOn = swiDigitalOutput.isChecked();
                    dBoto = 3;
                    String msg = ATLProtocol.getDigitalOutput1SetCommand(dev.deviceTypeId, isOn, dBoto);
                    if (! msg.equals("UNSUPPORTED")) {
                        if (isOnline()) {
                            if (Missatgeria.Missatge(comM, msg, 7, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, tornaBool(isOn), txtDigitalOutput3.getText().toString(), isOn, 6, sharedpreferences) == 2)
                                showAlert(R.string.Error, R.string.NoconexionSet);
                        } else {
                            showAlert(R.string.Error, R.string.Noconexion);
                        }
                    } else {
                        showAlert(R.string.Error, R.string.error100);
                    }
                } else {
                    showAlert(R.string.Error, R.string.error100);
                }
            }
        });

        btnSendDigitalOutput4 = (Button) findViewById(R.id.btnSendOutput4);
        btnSendDigitalOutput4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btnClicked = btnSendDigitalOutput4;
                if (dev != null) {
                    final Switch swiDigitalOutput = (Switch) findViewById(R.id.swiOutput4);
                    final Boolean isOn = swiDigitalOutput.isChecked();
                    dBoto = 4;
                    String msg = ATLProtocol.getDigitalOutput1SetCommand(dev.deviceTypeId, isOn, dBoto);
                    if (! msg.equals("UNSUPPORTED")) {
                        if (isOnline()) {
                            if (Missatgeria.Missatge(comM,  msg, 11, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, tornaBool(isOn), txtDigitalOutput4.getText().toString(), isOn, 10, sharedpreferences) == 2)
                                showAlert(R.string.Error, R.string.NoconexionSet);
                        } else {
                            showAlert(R.string.Error, R.string.Noconexion);
                        }
                    } else {
                        showAlert(R.string.Error, R.string.error100);
                    }
                } else {
                    showAlert(R.string.Error, R.string.error100);
                }
            }
        });


        btnSendListenVehicle = (Button) findViewById(R.id.btnSendListen);
        btnSendListenVehicle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btnClicked = btnSendListenVehicle;
                if (dev != null) {
                    final Switch swiVelocity = (Switch) findViewById(R.id.swilistenVehicle);
                    Boolean isOn = swiVelocity.isChecked();
                    final EditText edtTel = (EditText) findViewById(R.id.edtAliasB);
                    // Switching listening on requires a non-blank, numeric telephone number.
                    // Switching it off skips those checks and sends with whatever the field holds.
                    if (isOn) {
                        if (edtTel.getText().toString().trim().length() != 0) {
                            if (Util.isNumeric(edtTel.getText().toString())) {
                                String msg = ATLProtocol.getListenVehicle(dev.deviceTypeId, isOn, edtTel.getText().toString());
                                if (!msg.equals("UNSUPPORTED")) {
                                    if (isOnline()) {
                                        if (Missatgeria.Missatge(comM, msg, 12, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, tornaBool(isOn), edtTel.getText().toString(), isOn, 11, sharedpreferences) == 2)
                                            showAlert(R.string.Error, R.string.NoconexionSet);
                                    } else {
                                        showAlert(R.string.Error, R.string.Noconexion);
                                    }
                                } else {
                                    showAlert(R.string.Error, R.string.error100);
                                }
                            } else {
                                showAlert(R.string.Error, R.string.IncorrectFormat);
                            }
                        } else {
                            // A blank or whitespace-only number reports fieldtelephone; a
                            // non-numeric one reports IncorrectFormat.
                            showAlert(R.string.Error, R.string.fieldtelephone);
                        }
                    } else {
                        String msg = ATLProtocol.getListenVehicle(dev.deviceTypeId, isOn, edtTel.getText().toString());
                        if (isOnline()) {
                            if (Missatgeria.Missatge(comM, msg, 12, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, tornaBool(isOn), edtTel.getText().toString(), isOn, 11, sharedpreferences) == 2)
                                showAlert(R.string.Error, R.string.NoconexionSet);
                        } else {
                            showAlert(R.string.Error, R.string.Noconexion);
                        }
                    }
                } else {
                    showAlert(R.string.Error, R.string.error100);
                }
            }
        });

        btnSendExtraAlerts = (Button) findViewById(R.id.btnSendExtraAlerts);
        btnSendExtraAlerts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btnClicked = btnSendExtraAlerts;
                if (dev != null) {
                    final Switch swiBatterySabotage = (Switch) findViewById(R.id.swiBatterySabotage);
                    Boolean isBatterySabotageOn = swiBatterySabotage.isChecked();

                    final Switch swiBatteryRecovery = (Switch) findViewById(R.id.swiBatteryRecovery);
                    Boolean isBatteryRecoveryOn = swiBatteryRecovery.isChecked();

                    final Switch swiLowInternalBattery = (Switch) findViewById(R.id.swiLowInternalBattery);
                    Boolean isLowInternalBatteryOn = swiLowInternalBattery.isChecked();

                    final Switch swiSos = (Switch) findViewById(R.id.swiSos);
                    Boolean isSosOn = swiSos.isChecked();

                    final Switch swiCrash = (Switch) findViewById(R.id.swiCrash);
                    Boolean isCrashOn = swiCrash.isChecked();

                    final Switch swiAlarm = (Switch) findViewById(R.id.swiAlarm);
                    Boolean isAlarmOn = swiAlarm.isChecked();

                    final Switch swiVehicleBatLow = (Switch) findViewById(R.id.swiVehicleBatLow);
                    Boolean isVehicleBatLowOn = swiVehicleBatLow.isChecked();

                    EditText edtV = (EditText) findViewById(R.id.edtV);
                    // An empty field or a lone "." is rejected here because Double.parseDouble
                    // throws on both.
                    if (edtV.getText().toString().equals("") || edtV.getText().toString().equals(".")) {
                        showAlert(R.string.Error, R.string.voltageRange);
                    } else {
                        double lowB = Double.parseDouble(edtV.getText().toString());
                        // Voltage must lie between 9 and 30. It is then rounded half-up to two
                        // decimals, so 12.5 is sent as "12.50".
                        if (lowB >= 9 && lowB <= 30) {
                            BigDecimal lowBdecimal =  new BigDecimal(lowB);
                            lowBdecimal = lowBdecimal.setScale(2, BigDecimal.ROUND_HALF_UP);

                            // The builder receives the SOS, crash, alarm and vehicle-battery
                            // flags, the rounded voltage, then the sabotage, low-internal-battery
                            // and recovery flags, in that order.
                            String msg = ATLProtocol.getExtraAlertsCommandVT(
                                    dev.deviceTypeId,
                                    isSosOn,isCrashOn,isAlarmOn,isVehicleBatLowOn,
                                    String.valueOf(lowBdecimal),
                                    isBatterySabotageOn,isLowInternalBatteryOn,isBatteryRecoveryOn);

                            if (!msg.equals("UNSUPPORTED")) {
                                // Eleven pipe-separated fields in a fixed order: SOS flag and
                                // label, crash flag and label, alarm flag and label, low-battery
                                // flag and voltage, then the sabotage, low-internal-battery and
                                // recovery flags.
                                String message = String.valueOf(isSosOn) + "|" + txtSos.getText() + "|" +
                                        String.valueOf(isCrashOn) + "|" + txtCrash.getText() + "|" +
                                        String.valueOf(isAlarmOn) + "|" + txtDigitalInput.getText() + "|" +
                                        String.valueOf(isVehicleBatLowOn) + "|" + lowBdecimal + "|" +

                                        String.valueOf(isBatterySabotageOn) + "|" +
                                        String.valueOf(isLowInternalBatteryOn) + "|" +
                                        String.valueOf(isBatteryRecoveryOn);

                                if (isOnline()) {
                                    // Unlike the single-switch handlers, the state argument here
                                    // is the literal true and its text form is empty; each alert's
                                    // own flag travels inside message.
                                    if (Missatgeria.Missatge(comM, msg, 13, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, "", message, true, 12, sharedpreferences) == 2)
                                        showAlert(R.string.Error, R.string.NoconexionSet);
                                } else {
                                    showAlert(R.string.Error, R.string.Noconexion);
                                }
                            }else {
                                showAlert(R.string.Error, R.string.error100);
                            }

                        }else {
                            showAlert(R.string.Error, R.string.voltageRange);
                        }
                    }
                } else {
                    showAlert(R.string.Error, R.string.error100);
                }
            }
        });


        btnSendEmergencyTrack = (Button) findViewById(R.id.btnSendEmergencyTrack);
        btnSendEmergencyTrack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btnClicked = btnSendEmergencyTrack;
                String msg;
                Boolean isSms = true;
                final Switch swiEmergencyTrack = (Switch) findViewById(R.id.swiEmergencyTrack);
                final Boolean isOn = swiEmergencyTrack.isChecked();
                final EditText edtIntervalET = (EditText) findViewById(R.id.edtIntervalET);
                if (dev != null) {
                    // The interval must parse and lie between 30 and 86400. Empty or lone-dot
                    // input reports the range error instead of throwing.
                    if ((edtIntervalET.getText().toString().equals("")) || (edtIntervalET.getText().toString().equals("."))) {
                        showAlert(R.string.Error, R.string.intervalTrackRange);
                    }else {
                        double intervalET = Double.parseDouble(edtIntervalET.getText().toString());
                        if (intervalET >= 30 && intervalET <= 86400) {
                            // Turning tracking on first asks for confirmation, with one cost
                            // warning for comType 2 or 3 and another otherwise. Nothing is sent
                            // until OK is pressed.
                            if (isOn == true) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTableActivity.this);
                                builder.setTitle(R.string.alertDialog);
                                // comM is dereferenced here, which is safe only because dev, set
                                // in the same callback, was already checked.
                                if (comM.comType == 2 || comM.comType == 3) builder.setMessage(R.string.MesDespeses);
                                else builder.setMessage(R.string.MesDespesesSMS);
                                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Cierro dialog
                                        dialog.cancel();
                                        // The dialog callback runs later, so it re-reads and
                                        // re-parses the field instead of using the value checked
                                        // above. The interval is truncated to an integer, e.g.
                                        // 45.9 sends "45".
                                        final EditText edtIntervalET = (EditText) findViewById(R.id.edtIntervalET);
                                        double intervalET = Double.parseDouble(edtIntervalET.getText().toString());
                                        String msg;
                                        if (comM.comType == 2 || comM.comType == 3) {
                                            msg = ATLProtocol.getEmergencyTrackCommand(dev.deviceTypeId,1, String.valueOf((int)intervalET));//GPRS
                                        }else msg = ATLProtocol.getEmergencyTrackCommand(dev.deviceTypeId,1, String.valueOf((int)intervalET));//SMS
                                        if (! msg.equals("UNSUPPORTED")) {
                                            String message = String.valueOf((int)intervalET);
                                            if (isOnline()) {
                                                if (Missatgeria.Missatge(comM, msg, 17, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, "", message, true, 13, sharedpreferences) == 2)
                                                    showAlert(R.string.Error, R.string.NoconexionSet);
                                            } else {
                                                showAlert(R.string.Error, R.string.Noconexion);
                                            }
                                        } else {
                                            showAlert(R.string.Error, R.string.error100);
                                        }
                                    }
                                });
                                // Declining resets the switch to off, so the screen does not show
                                // tracking as on when nothing was sent.
                                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        swiEmergencyTrack.setChecked(false);
                                    }
                                });
                                Dialog dialog = builder.create();
                                dialog.show();
                            } else {
                                if ((edtIntervalET.getText().toString().equals("")) || (edtIntervalET.getText().toString().equals("."))) {
                                    showAlert(R.string.Error, R.string.intervalTrackRange);
                                }else {
                                    double intervalET1 = Double.parseDouble(edtIntervalET.getText().toString());
                                    // Switching off uses the parameterless GPRS command for
                                    // comType 2 or 3, and the command with state 0 and the
                                    // interval otherwise. The message is the interval in both
                                    // cases.
                                    if (comM.comType == 2 || comM.comType == 3) {
                                        msg = ATLProtocol.getEmergencyTrackCommandGPRS();//GPRS
                                    }else msg = ATLProtocol.getEmergencyTrackCommand(dev.deviceTypeId,0, String.valueOf((int)intervalET1));//SMS
                                    if (! msg.equals("UNSUPPORTED")) {
                                        String message = String.valueOf((int)intervalET1);
                                        if (isOnline()) {
                                            // The off path passes code 16 and state false, the on
                                            // path 17 and true; both pass 13 as the second code.
                                            if (Missatgeria.Missatge(comM, msg, 16, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, "", message, false, 13, sharedpreferences) == 2)
                                                showAlert(R.string.Error, R.string.NoconexionSet);
                                        } else {
                                            showAlert(R.string.Error, R.string.Noconexion);
                                        }
                                    } else {
                                        showAlert(R.string.Error, R.string.error100);
                                    }
                                }
                            }
                        } else {
                            showAlert(R.string.Error, R.string.intervalTrackRange);
                        }
                    }
                } else {
                    showAlert(R.string.Error, R.string.error100);
                }
            }
        });

        btnSendInhibition = (Button) findViewById(R.id.btnSendInhibicio);
        btnSendInhibition.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btnClicked = btnSendInhibition;
                if (dev != null) {
                    final Switch swiInhibition = (Switch) findViewById(R.id.swiInhibicio);
                    // An empty duration returns early with the range error, before the integer
                    // parse.
                    if (edDuracioInhibicio.getText().toString().equals("")) {
                        showAlert(R.string.Error, R.string.inhibicioRange);
                        return;
                    }
                    int tempsInhibicio = Integer.parseInt(edDuracioInhibicio.getText().toString());
                    // The duration is sent in tenths: dividing by 0.1 multiplies by ten, so 5
                    // becomes 50. Only 1 to 30 passes the check below, giving 10 to 300.
                    int tempsInhibicioM = (int) (tempsInhibicio / 0.1);
                    Boolean isOn = swiInhibition.isChecked();
                    // The output index comes from the spinner position as built in OmpleLlista.
                    // This local shadows the field of the same name.
                    int sortida = SpinnerFiltro.getSelectedItemPosition();
                    int Act = 0;
                    // Act is 6 when the switch is on and 0 when off; the builder receives it
                    // unchanged.
                    if (isOn) {
                        Act = 6;
                    }
                    if (tempsInhibicio >= 1 && tempsInhibicio <= 30) {
                        String msg = ATLProtocol.getInhibitionCommand(dev.deviceTypeId, Act, sortida, tempsInhibicioM);
                        if (!msg.equals("UNSUPPORTED")) {
                            // The message keeps the output index and the duration as entered, e.g.
                            // "2|5", not the tenths value.
                            String message = sortida + "|" + tempsInhibicio;
                            if (Missatgeria.Missatge(comM, msg, 17, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, "", message, isOn, 15, sharedpreferences) == 2)
                                showAlert(R.string.Error, R.string.NoconexionSet);
                        }else {
                            showAlert(R.string.Error, R.string.error100);
                        }
                    }else {
                        showAlert(R.string.Error, R.string.inhibicioRange);
                    }
                } else {
                    showAlert(R.string.Error, R.string.error100);
                }
            }
        });

        btnSendSecurityZone = (Button) findViewById(R.id.btnSendSecurityZone);
        btnSendSecurityZone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btnClicked = btnSendSecurityZone;
                if (dev != null) {
                    final Switch swiSecurityZone = (Switch) findViewById(R.id.swiSecurityZone);
                    Boolean isOn = swiSecurityZone.isChecked();

                    // Switching off sends the off command at once. Switching on sends nothing here
                    // and opens MapsNewZone instead.
                    if (isOn==false) {
                        int encender = 0;
                        String msg = ATLProtocol.getSecurityZoneCommand(dev.deviceTypeId, encender, modeSecZone, lonSecZone, latSecZone, radSecZone);
                        if (!msg.equals("UNSUPPORTED")){
                            // modeSecZone becomes "0" after the command is built but before the
                            // message, so the command carries the previous mode while the message
                            // and any later command carry 0.
                            modeSecZone = "0";
                            String message = modeSecZone + "|" + lonSecZone + "|" + latSecZone + "|" + radSecZone;
                            if (isOnline()) {
                                if (Missatgeria.Missatge(comM, msg, 18, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, "", message, isOn, 16, sharedpreferences) == 2)
                                    showAlert(R.string.Error, R.string.NoconexionSet);
                                else {
                                    // When the send did not return 2, the show-on-map box is
                                    // cleared and false is saved for this IMEI, so the map option
                                    // follows the zone being off.
                                    CheckBox ShowMapa = (CheckBox) findViewById(R.id.chkSeeMapZone);
                                    ShowMapa.setChecked(false);
                                    savePreferences(dev.imei + "_settings_securityZone_VMap", ShowMapa.isChecked());
                                }
                            } else
                                showAlert(R.string.Error, R.string.Noconexion);
                        }else{
                            showAlert(R.string.Error, R.string.error100);
                        }
                    }else {
                        // The new-zone screen gets no extras from this intent.
                        Intent intentNewZone = new Intent(DeviceTableActivity.this, MapsNewZone.class);
                        DeviceTableActivity.this.startActivity(intentNewZone);
                    }
                } else {
                    showAlert(R.string.Error, R.string.error100);
                }

            }
        });


        btnSendAlertaP = (Button) findViewById(R.id.btnSendAlertaP);
        btnSendAlertaP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btnClicked = btnSendAlertaP;
                if (dev != null) {
                    final Switch swiAlertaP = (Switch) findViewById(R.id.swiAlertaP);
                    // The period must be non-empty and between 1 and 255. Act is 2 when the switch
                    // is on and 0 when off, and the period is sent and stored as entered.
                    if (!edtAlertaP.getText().toString().equals("")) {
                        int tempsPeriodica = Integer.parseInt(edtAlertaP.getText().toString());
                        Boolean isOn = swiAlertaP.isChecked();
                        int Act = 0;
                        if (isOn) {
                            Act = 2;
                        }
                        if (tempsPeriodica >= 1 && tempsPeriodica <= 255) {
                            String msg = ATLProtocol.getAlarmaPCommand(dev.deviceTypeId, Act, tempsPeriodica);
                            if (!msg.equals("UNSUPPORTED")) {
                                String message = String.valueOf(tempsPeriodica);
                                if (Missatgeria.Missatge(comM,  msg, 19, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, "", message, isOn, 17, sharedpreferences) == 2)
                                    showAlert(R.string.Error, R.string.NoconexionSet);
                            }else {
                                showAlert(R.string.Error, R.string.error100);
                            }
                        }else{
                            showAlert(R.string.Error, R.string.AlertaPRange);
                        }
                    } else {
                        showAlert(R.string.Error, R.string.AlertaPRange);
                    }
                } else {
                    showAlert(R.string.Error, R.string.error100);
                }
            }
        });

        btnSendAlertaK = (Button) findViewById(R.id.btnSendAlertaK);
        btnSendAlertaK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btnClicked = btnSendAlertaK;
                if (dev != null) {
                    final Switch swiAlertaK = (Switch) findViewById(R.id.swiAlertaK);
                    Boolean isOn = swiAlertaK.isChecked();
                    int Act = 0;
                    if (isOn) {
                        Act = 2;
                    }
                    if (!edtAlertaK.getText().toString().equals("")) {
                        // In imperial mode kmh becomes the entered miles times 1.6093, and that
                        // converted value is sent truncated: 100 entered sends 160.
                        double entered = Double.parseDouble(edtAlertaK.getText().toString());
                        double kmh = entered;
                        if(Metric==1) {
                            kmh=kmh*1.6093;
                        }
                        // The lower bound is kms from the vehicle profile, 0 until that arrives.
                        // The upper bound is 4294976 in metric and 2668800 in imperial, compared
                        // against the value as entered.
                        if(((kmh>=kms && kmh<=4294976) && Metric==0) || ((entered>=kms && entered<=2668800) && Metric==1)) {
                            String msg = ATLProtocol.getAlarmaKCommand(dev.deviceTypeId, Act, (long) kmh);
                            if (!msg.equals("UNSUPPORTED")) {
                                String message = String.valueOf((long) kmh);
                                if (Missatgeria.Missatge(comM,  msg, 20, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, "", message, isOn, 18, sharedpreferences) == 2)
                                    showAlert(R.string.Error, R.string.NoconexionSet);
                            }else {
                                showAlert(R.string.Error, R.string.error100);
                            }
                        }else {
                            if(Metric==0) {
                                // The error text appends the current range with kms as the lower
                                // bound, e.g. "0 - 4294976 Km" before the vehicle profile has
                                // arrived.
                                showAlert(R.string.Error, getResources().getString(R.string.AlertaKRange)+" "+kms + " - 4294976 Km");
                            }else {
                                showAlert(R.string.Error, getResources().getString(R.string.AlertaKRangeM) + " " + kms + " - 2668800 " + getResources().getString(R.string.Miles));
                            }
                        }
                    }else if (Metric==0){
                        showAlert(R.string.Error,  getResources().getString(R.string.AlertaKRange)+" "+kms + " - 4294976 Km");
                    }else{
                        showAlert(R.string.Error,  getResources().getString(R.string.AlertaKRangeM)+" "+kms + " - 2668800 "+ getResources().getString(R.string.Miles));
                    }

                } else {
                    showAlert(R.string.Error, R.string.error100);
                }
            }
        });

        btnSendAlertaA = (Button) findViewById(R.id.btnSendAlertaA);
        btnSendAlertaA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                btnClicked = btnSendAlertaA;
                if (dev != null) {
                    final Switch swiAlertaAt = (Switch) findViewById(R.id.swiAlertaA);
                    Boolean isOn = swiAlertaAt.isChecked();
                    int Act = 0;
                    if (isOn) {
                        Act = 2;
                    }
                    // Accepts 1 to 1000 and multiplies by 60 for the command, so 5 is sent as 300
                    // while the stored message keeps 5.
                    if (!edtAlertaA.getText().toString().equals("")) {
                        long tAlerta = Integer.parseInt(edtAlertaA.getText().toString());
                        if (tAlerta >= 1 && tAlerta <= 1000) {
                            long minuts = tAlerta * 60;
                            String msg = ATLProtocol.getAlarmaACommand(dev.deviceTypeId, Act, minuts);
                            if (!msg.equals("UNSUPPORTED")) {
                                String message = String.valueOf(tAlerta);
                                if (Missatgeria.Missatge(comM, msg, 21, dev.msisdn, DeviceTableActivity.this, userPrf, passwordPrf, dev.imei, "", message, isOn, 19, sharedpreferences) == 2)
                                    showAlert(R.string.Error, R.string.NoconexionSet);
                            }else {
                                showAlert(R.string.Error, R.string.error100);
                            }
                        }else {
                            showAlert(R.string.Error, R.string.AlertaARange);
                        }
                    }else {
                        showAlert(R.string.Error, R.string.AlertaARange);
                    }
                } else {
                    showAlert(R.string.Error, R.string.error100);
                }
            }
        });


        // Selecting an item does nothing unless Pvez is 2, in which case focus moves to the
        // spinner.
        SpinnerFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                if (Pvez == 2) {
                    SpinnerFiltro.requestFocus();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Initial focus goes to the movement button, made focusable in touch mode earlier in
        // onCreate.
        btnSendUnathorizedMovement.requestFocus();

        CheckBox repeatChkBx = (CheckBox) findViewById(R.id.chkSeeMapZone);
        // Both branches store the box's checked state under the IMEI's VMap key. Changes before
        // dev is loaded are not saved. The setChecked calls in loadSavedSettings and in the
        // zone-off path also fire this listener.
        repeatChkBx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (dev == null) return;
                if (isChecked) {
                    savePreferences(dev.imei + "_settings_securityZone_VMap",isChecked);
                } else {
                    savePreferences(dev.imei + "_settings_securityZone_VMap", isChecked);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_device_table, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_map:
                Intent intentLogin = new Intent(DeviceTableActivity.this, MapsShowActivity.class);
                DeviceTableActivity.this.startActivity(intentLogin);
                break;
            case R.id.action_device:
                // Starts a fresh instance of this same screen, which repeats the whole load
                // sequence.
                Intent intent_device = new Intent(DeviceTableActivity.this, DeviceTableActivity.class);
                DeviceTableActivity.this.startActivity(intent_device);
                break;
            case R.id.action_events:
                // Events open HistoricalActivtiy for comType 2 or 3 and EventsTableActivity
                // otherwise, both with events=true. The type is read from the GlobalVars device,
                // not from dev.
                if((GlobalVars.getdev().getcomType()== 2)||(GlobalVars.getdev().getcomType()== 3)) {
                    Intent intent_events = new Intent(DeviceTableActivity.this, HistoricalActivtiy.class);
                    intent_events.putExtra("events", true);
                    DeviceTableActivity.this.startActivity(intent_events);
                }else{
                    Intent intent_events = new Intent(DeviceTableActivity.this, EventsTableActivity.class);
                    intent_events.putExtra("events",true);
                    DeviceTableActivity.this.startActivity(intent_events);
                }
                break;
            case R.id.action_settings:
                Intent intent_settings = new Intent(DeviceTableActivity.this, SettingsActivity.class);
                DeviceTableActivity.this.startActivity(intent_settings);
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the ListDevices operation builds a URL. data must hold the user at index 0 and the
     * password at index 1; data[0] is read for the log before the operation check.
     */
    public void invokeWS(String operation, String... data) {

        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS"+ data[0]);
        if (operation.matches("ListDevices")){
            urlClientGet = wS.createListDevicesURL(data[0], data[1], operation);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // This callback drives the rest of the load. Status 1 parses dev, logs its last position,
        // resolves comM from the local database for dev.comType and then requests the settings.
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                responseWS = wS.getResponseListDevices(s);
                if (responseWS == 1) {
                    UsersSQLiteHelper usdbh =
                            new UsersSQLiteHelper(DeviceTableActivity.this, "DBUsers", null, 1);
                    SQLiteDatabase db = usdbh.getWritableDatabase();
                    dev = wS.getDevice(s);
                    Log.i("INFO", "deviceName:" + dev.deviceName + " deviceTypeId:" + dev.deviceTypeId + " imei:" + dev.imei
                            + " lastPosAltitude:" + dev.lastPosAltitude + " lastPosGpsFix:" + dev.lastPosGpsFix + " lastPosGpsTime:" + dev.lastPosGpsTime
                            + " lastPosHeading:" + dev.lastPosHeading + " lastPosLatitude:" + dev.lastPosLatitude
                            + " lastPosLongitude:" + dev.lastPosLongitude + " lastPosSpeed:" + dev.lastPosSpeed
                            + " msisdn:" + dev.msisdn);
                    comM = usdbh.ReturnCommMethodOpts(db, dev.comType);

                    String operation ="GetAppAllDevSettings";
                    // When GlobalVars.Shared equals 1 the settings request passes setDefault
                    // false, otherwise true; both calls pass appType "2".
                    if(GlobalVars.Shared==1) {
                        invokeConfigs(operation, userPrf, passwordPrf, dev.imei, false, "2");
                    }else{
                        invokeConfigs(operation, userPrf, passwordPrf, dev.imei, true, "2");
                    }
                } else {
                    Log.i("INFO", "getListDevices incorrecte");
                    Log.i("INFO", "responseWS:" + responseWS);
                    // Status codes other than 1 are mapped by wS to a string resource shown in a
                    // non-cancelable alert.
                    int message = wS.getErrorMessage(responseWS);
                    showAlert(R.string.Error, message);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i+" s:"+s);
                // A network or HTTP failure leaves dev null, so every send button keeps answering
                // error100.
                showAlert(R.string.Error, R.string.error100);
            }
        });
    }

    /**
     * Non-cancelable single-button dialog: the back key does not dismiss it, only OK does.
     */
    public void showAlert(int titleId, int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(msgId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Cierro dialog
                        dialog.cancel();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Same dialog with a literal message, used where the distance-alert range text is built at
     * runtime.
     */
    public void showAlert(int titleId, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Cierro dialog
                        dialog.cancel();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reports the outcome of an SMS send: true shows smsSentOk under the device-tab title, false
     * shows smsSentError.
     */
    public void processSMSresponse (Boolean resp){
        if(resp)
            showAlert(R.string.deviceTab,R.string.smsSentOk);
        else
            showAlert(R.string.Error,R.string.smsSentError);
    }

    /**
     * Applies each stored setting in list order. Its type code picks the switch and fields to
     * fill, and most cases also write the values to shared preferences under dev.imei plus a
     * suffix. A later entry of the same type overwrites an earlier one, and unknown types are
     * skipped.
     */
    public void loadSavedSettings(String imei) {
        Boolean isOn = false;
        for (int j=0; j < listDevSet.size(); j++) {
            switch(listDevSet.get(j).tipoConfiguracio) {
                case 4:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiVelocity =(Switch) findViewById(R.id.swiVelocity);
                    swiVelocity.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_velocity",isOn);
                    // Parameters are "speed|time". The speed goes through TornaKilometres, which
                    // may convert and clamp it, and the time is shown as stored. For example,
                    // "120|60" shows 75 in imperial (120/1.6093+0.5, truncated) and 120 in metric.
                    StringTokenizer st2 = new StringTokenizer(listDevSet.get(j).parametres, "|");
                    TornaKilometres(st2.nextElement().toString());
                    EditText edtTime=(EditText) findViewById(R.id.edtTime);
                    edtTime.setText(st2.nextElement().toString());
                    savePreferences(dev.imei+"_settings_vel_time",edtTime.getText().toString());
                    break;
                case 11:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiMoviment =(Switch) findViewById(R.id.swiMoviment);
                    swiMoviment.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_unauthMove",isOn);
                    break;
                case 61:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiAlarm =(Switch) findViewById(R.id.swiAlarm);
                    swiAlarm.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_alarm",isOn);
                    // For label settings, the first pipe token of a non-empty parameter becomes
                    // the visible label. An empty parameter is replaced by the default label,
                    // which CreaJson pushes back to the server.
                    if (listDevSet.get(j).parametres.length()>0) {
                        StringTokenizer st = new StringTokenizer(listDevSet.get(j).parametres, "|");
                        txtDigitalInput.setText(st.nextToken());
                        // This putString is committed right away on the shared editor.
                        editor.putString("currentDevice_DInLabel", listDevSet.get(j).parametres);
                        editor.commit();
                    }else{
                        // The default alarm label is only staged with putString; the next commit
                        // on the shared editor writes it.
                        CreaJson(0,isOn,getResources().getString(R.string.alarm));
                        editor.putString("currentDevice_DInLabel", getResources().getString(R.string.alarm));
                    }
                    break;
                case 43:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiDigitalOutput =(Switch) findViewById(R.id.swiOutput1);
                    swiDigitalOutput.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_dOut1",isOn);
                    if (listDevSet.get(j).parametres.length()>0) {
                        // Output labels use the whole parameter string rather than a first token.
                        // They later become the inhibition spinner entries.
                        txtDigitalOutput1.setText(listDevSet.get(j).parametres);
                        editor.putString("currentDevice_DOutLabel1", listDevSet.get(j).parametres);
                    }else{
                        CreaJson(1,isOn,getResources().getString(R.string.digitalOutput1));
                        editor.putString("currentDevice_DOutLabel1", getResources().getString(R.string.digitalOutput1));
                    }
                    break;
                case 45:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiDigitalOutput3 =(Switch) findViewById(R.id.swiOutput3);
                    swiDigitalOutput3.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_dOut3",isOn);
                    if (listDevSet.get(j).parametres.length()>0) {
                        txtDigitalOutput3.setText(listDevSet.get(j).parametres);
                        editor.putString("currentDevice_DOutLabel3", listDevSet.get(j).parametres);
                    }else{
                        CreaJson(3,isOn,getResources().getString(R.string.digitalOutput3));
                        editor.putString("currentDevice_DOutLabel3", getResources().getString(R.string.digitalOutput3));
                    }
                    break;

                case 46:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiDigitalOutput4 =(Switch) findViewById(R.id.swiOutput4);
                    swiDigitalOutput4.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_dOut4",isOn);
                    if (listDevSet.get(j).parametres.length()>0) {
                        txtDigitalOutput4.setText(listDevSet.get(j).parametres);
                        editor.putString("currentDevice_DOutLabel4", listDevSet.get(j).parametres);
                    }else{
                        CreaJson(4,isOn,getResources().getString(R.string.digitalOutput4));
                        editor.putString("currentDevice_DOutLabel4", getResources().getString(R.string.digitalOutput4));
                    }
                    break;
                case 47:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiBatterySabotage =(Switch) findViewById(R.id.swiBatterySabotage);
                    swiBatterySabotage.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_batSabotage",isOn);
                    break;
                case 48:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiBatteryRecovery =(Switch) findViewById(R.id.swiBatteryRecovery);
                    swiBatteryRecovery.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_batRecovery",isOn);
                    break;
                case 49:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiLowInternalBattery =(Switch) findViewById(R.id.swiLowInternalBattery);
                    swiLowInternalBattery.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_lowInternalBat",isOn);
                    break;
                case 3:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiLowBattery =(Switch) findViewById(R.id.swiVehicleBatLow);
                    swiLowBattery.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_vehicleBatLow",isOn);
                    // The voltage is shown and saved exactly as stored, without the two-decimal
                    // rounding the send path applies.
                    EditText edtMax= (EditText)findViewById(R.id.edtV);
                    edtMax.setText(listDevSet.get(j).parametres);
                    savePreferences(dev.imei+"_settings_v",edtMax.getText().toString());
                    break;
                case 50:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiAntenna =(Switch) findViewById(R.id.swiGpsAntennaCut);
                    swiAntenna.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_gpsAntennaCut",isOn);
                    break;
                case 44:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiDigitalOutput2 =(Switch) findViewById(R.id.swiOutput2);
                    swiDigitalOutput2.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_dOut2",isOn);
                    if (listDevSet.get(j).parametres.length()>0) {
                        txtDigitalOutput2.setText(listDevSet.get(j).parametres);
                        editor.putString("currentDevice_DOutLabel2", listDevSet.get(j).parametres);
                    }else{
                        CreaJson(2,isOn,getResources().getString(R.string.digitalOutput2));
                        editor.putString("currentDevice_DOutLabel2", getResources().getString(R.string.digitalOutput2));
                    }
                    break;
                case 52:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiSpy =(Switch) findViewById(R.id.swilistenVehicle);
                    swiSpy.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_listen_vehicle",isOn);
                    EditText edtTel = (EditText)findViewById(R.id.edtAliasB);
                    edtTel.setText(listDevSet.get(j).parametres);
                    savePreferences(dev.imei+"_settings_listen_vehicle_telephone",edtTel.getText().toString());
                    break;
                case 59:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiSos =(Switch) findViewById(R.id.swiSos);
                    swiSos.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_sos",isOn);
                    if (listDevSet.get(j).parametres.length()>0) {
                        StringTokenizer st = new StringTokenizer(listDevSet.get(j).parametres, "|");
                        txtSos.setText(st.nextToken());
                        editor.putString("currentDevice_DInLabelSOS", listDevSet.get(j).parametres);
                    }else{
                        CreaJson(5,isOn,getResources().getString(R.string.sos));
                        editor.putString("currentDevice_DInLabelSOS", getResources().getString(R.string.sos));
                    }
                    break;
                case 60:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiCrash =(Switch) findViewById(R.id.swiCrash);
                    swiCrash.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_crash",isOn);
                    if (listDevSet.get(j).parametres.length()>0) {
                        StringTokenizer st = new StringTokenizer(listDevSet.get(j).parametres, "|");
                        txtCrash.setText(st.nextToken());
                        editor.putString("currentDevice_DInLabelCrash", listDevSet.get(j).parametres);
                    }else{
                        CreaJson(6,isOn,getResources().getString(R.string.crash));
                        editor.putString("currentDevice_DInLabelCrash", getResources().getString(R.string.crash));
                    }
                    break;
                case 62:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiAP =(Switch) findViewById(R.id.swiAlertaP);
                    swiAP.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_alerta_p",isOn);
                    EditText edtTempsAlertaP= (EditText)findViewById(R.id.edtTimeAlerta);
                    edtTempsAlertaP.setText(listDevSet.get(j).parametres);
                    savePreferences(dev.imei+"_settings_alerta_p_temps",edtTempsAlertaP.getText().toString());
                    break;
                case 63:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiAK =(Switch) findViewById(R.id.swiAlertaK);
                    swiAK.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_alerta_k",isOn);
                    // The distance value is shown, converted if needed, and then the vehicle
                    // profile is requested to obtain kms, the lower bound of the distance alert.
                    TornaKilometresAlerta(listDevSet.get(j).parametres);
                    String operation = "GetVehicleProfile";
                    invokeWSVehProfile(operation);
                    break;
                case 64:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiAat =(Switch) findViewById(R.id.swiAlertaA);
                    swiAat.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_alerta_at",isOn);
                    EditText edtTempsAlertaA= (EditText)findViewById(R.id.edtTimeAlertaA);
                    edtTempsAlertaA.setText(listDevSet.get(j).parametres);
                    savePreferences(dev.imei+"_settings_alerta_a_time",edtTempsAlertaA.getText().toString());
                    break;

                case 56:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiSecurity =(Switch) findViewById(R.id.swiSecurityZone);
                    swiSecurity.setChecked(isOn);
                    // Only an active zone reads its mode from the first parameter token; an
                    // inactive one resets the mode to "0".
                    if (isOn){
                        StringTokenizer st = new StringTokenizer(listDevSet.get(j).parametres, "|");
                        modeSecZone =st.nextElement().toString();
                    }else
                    {
                        modeSecZone = "0";
                    }
                    savePreferences(dev.imei+"_settings_securityZone",isOn);

                    // The map option is kept only locally, under the same IMEI-prefixed key the
                    // checkbox listener writes.
                    String hField = dev.imei+"_settings_";
                    String field = hField+"securityZone_VMap";

                    // The map checkbox is restored from the saved preference rather than from the
                    // server setting. Setting it fires the checkbox listener, which saves the same
                    // value again.
                    isOn = sharedpreferences.getBoolean(field,false);
                    CheckBox check_ViewZona=(CheckBox) findViewById(R.id.chkSeeMapZone);
                    check_ViewZona.setChecked(isOn);
                    break;
                case 57:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiInhi =(Switch) findViewById(R.id.swiInhibicio);
                    swiInhi.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_inhibicio",isOn);
                    StringTokenizer st3 = new StringTokenizer(listDevSet.get(j).parametres, "|");
                    // Parameters are "output|duration". The output index is kept in sortida for
                    // CarregaSpinnerInhibicio, which runs after this loop and selects it.
                    sortida = Integer.parseInt(st3.nextElement().toString());
                    savePreferences(dev.imei+"_settings_inhibicio_sortida",String.valueOf(sortida));
                    EditText edtInhibicioDuracio= (EditText)findViewById(R.id.edDuracioInhibicio);
                    edtInhibicioDuracio.setText(st3.nextElement().toString());
                    savePreferences(dev.imei+"_settings_inhibicio_duracio",edtInhibicioDuracio.getText().toString());
                    break;
                case 58:
                    isOn = listDevSet.get(j).Activo;
                    Switch swiTrack =(Switch) findViewById(R.id.swiEmergencyTrack);
                    swiTrack.setChecked(isOn);
                    savePreferences(dev.imei+"_settings_tracking",isOn);
                    EditText edtTemps= (EditText)findViewById(R.id.edtIntervalET);
                    edtTemps.setText(listDevSet.get(j).parametres);
                    savePreferences(dev.imei+"_settings_tracking_temps",edtTemps.getText().toString());
                    break;

            }
        }
    }

    /**
     * Fetches the vehicle profile for dev.imei; only the GetVehicleProfile operation yields a URL.
     */
    public void invokeWSVehProfile(String operation) {

        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");
        if (operation.matches("GetVehicleProfile")){
            Log.i("INFO", "SI ES GetVehicleProfile");
            urlClientGet = wS.createVehProfileURL(operation, userPrf, passwordPrf, dev.imei);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                responseListPrefix = wS.getResponseListEvents(s);
                if (responseListPrefix == 1) {
                    // kms first takes the raw profile value. TornaKilometresAlertaA then replaces
                    // it with the miles value in imperial locales and leaves it unchanged in
                    // metric.
                    kms=wS.getVehKil(s);
                    TornaKilometresAlertaA(String.valueOf(kms));
                } else {
                    Log.i("INFO", "login incorrecte");
                    Log.i("INFO", "responseLogin:" + responseListPrefix);
                    int message = wS.getErrorMessage(responseListPrefix);
                    // Unlike showAlert, this error dialog is cancelable.
                    AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTableActivity.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Cierro dialog
                            dialog.cancel();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Failure shows NoconexionIn, so kms stays 0 or its previous value.
                showAlert(R.string.Error, R.string.NoconexionIn);
            }
        });
    }

    /**
     * Requests every stored setting for one IMEI; the user and password parameters shadow the
     * fields of the same names.
     */
    public void invokeConfigs(String operation, String userPrf, String passwordPrf, String imei, boolean setDefault, String appType) {
        String urlClientGet = null;
        Log.i("INFO", "dins invokeWS");
        if (operation.matches("GetAppAllDevSettings")){
            Log.i("INFO", "SI ES GetAppAllDevSettings");
            urlClientGet = wS.createDevSetURL(userPrf, passwordPrf, imei, appType, setDefault, operation);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlClientGet, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                GlobalVars applicationContext = (GlobalVars) getApplicationContext();
                responseConfig = wS.getResponseConfig(s);
                if (responseConfig == 1) {
                    Log.i("INFO", "Resposta");
                    // Order matters: loadSavedSettings sets the output labels and sortida, and
                    // CarregaSpinnerInhibicio then builds the spinner from those labels and
                    // selects sortida.
                    listDevSet = wS.getListDevSettings(s);
                    loadSavedSettings(dev.imei);
                    CarregaSpinnerInhibicio();

                } else {
                    Log.i("INFO", "getListDevices incorrecte");
                    Log.i("INFO", "responseWS:" + responseConfig);
                    int message = wS.getErrorMessage(responseConfig);
                    showAlert(R.string.Error, message);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Failures are only logged; the controls keep their layout defaults and no alert
                // is shown.
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i+" s:"+s);

            }
        });
    }
    /**
     * Pushes one default label back to the server. cas 0 to 6 map to setting types 61, 43, 44, 45,
     * 46, 59 and 60, the types whose empty labels loadSavedSettings replaces; any other cas sends
     * an empty dSettings array. The body holds user, password, imei and dSettings entries of
     * TipoConfiguracion, Activo and Parameters.
     */
    public void CreaJson(int cas, boolean activo, String params){
        try {
            UsersSQLiteHelper usdbh =
                    new UsersSQLiteHelper(this, "DBUsers", null, 1);
            SQLiteDatabase db = usdbh.getWritableDatabase();
            usdbh.close();
            JSONObject Change = new JSONObject();
            Change.put("user", userPrf);
            Change.put("password", passwordPrf);
            Change.put("imei", dev.imei);
            JSONArray DevSettings = new JSONArray();

            JSONObject Dev = new JSONObject();
                switch (cas){
                    case 0:
                        Dev.put("TipoConfiguracion", 61);
                        Dev.put("Activo", activo);
                        Dev.put("Parameters", params);
                        DevSettings.put(Dev);
                        break;
                    case 1:
                        Dev.put("TipoConfiguracion", 43);
                        Dev.put("Activo", activo);
                        Dev.put("Parameters", params);
                        DevSettings.put(Dev);
                        break;
                    case 2:
                        Dev.put("TipoConfiguracion", 44);
                        Dev.put("Activo", activo);
                        Dev.put("Parameters", params);
                        DevSettings.put(Dev);
                        break;
                    case 3:
                        Dev.put("TipoConfiguracion", 45);
                        Dev.put("Activo", activo);
                        Dev.put("Parameters", params);
                        DevSettings.put(Dev);
                        break;
                    case 4:
                        Dev.put("TipoConfiguracion", 46);
                        Dev.put("Activo", activo);
                        Dev.put("Parameters", params);
                        DevSettings.put(Dev);
                        break;
                    case 5:
                        Dev.put("TipoConfiguracion", 59);
                        Dev.put("Activo", activo);
                        Dev.put("Parameters", params);
                        DevSettings.put(Dev);
                        break;
                    case 6:
                        Dev.put("TipoConfiguracion", 60);
                        Dev.put("Activo", activo);
                        Dev.put("Parameters", params);
                        DevSettings.put(Dev);
                        break;
                }

            Change.put("dSettings", DevSettings);
            String operation = "SetAppDevSettings";
            invokeSetDev(operation,Change);

        } catch (JSONException ex) {
            // A JSON error is printed and nothing is sent.
            ex.printStackTrace();
        }
    }

    /**
     * Fills the speed field from a km/h string. In imperial locales it switches the unit label to
     * mph, rounds to the nearest whole mph (100 becomes 62), clamps to 20..245 and sets Metric to
     * 1. In metric the string is shown unchanged. The shown text is saved in both cases.
     */
    public void TornaKilometres(String km) {
        final EditText edtKmh = (EditText) findViewById(R.id.edtKmh);
        final TextView txtKmh = (TextView) findViewById(R.id.txtKmh);
        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            double k = Double.parseDouble(km) / 1.6093 + 0.5;
            txtKmh.setText(R.string.mph);
            if ((int)k < 20) {
                edtKmh.setText("20");
                savePreferences(dev.imei + "_settings_vel_kmh", edtKmh.getText().toString());
            } else if ((int)k > 245) {
                edtKmh.setText("245");
                savePreferences(dev.imei + "_settings_vel_kmh", edtKmh.getText().toString());
            } else {
                edtKmh.setText("" + (int)k);
                savePreferences(dev.imei + "_settings_vel_kmh", edtKmh.getText().toString());
            }
            Metric=1;
        } else {
            edtKmh.setText(km);
            savePreferences(dev.imei+"_settings_vel_kmh",edtKmh.getText().toString());
        }
    }

    /**
     * Same conversion for the distance-alert field, clamped to 1..2668800 in imperial, e.g. 16093
     * km shows 10000.
     */
    public void TornaKilometresAlerta(String km) {
        final EditText edtKmhAlerta = (EditText) findViewById(R.id.edtTimeAlertaK);
        final TextView txtKmhAlerta = (TextView) findViewById(R.id.txtTimeAlertaK);
        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            double k = Double.parseDouble(km) / 1.6093 + 0.5;
            txtKmhAlerta.setText(R.string.mph);
            if ((int)k < 1) {
                edtKmhAlerta.setText("1");
                savePreferences(dev.imei + "_settings_alerta_k_kil", edtKmhAlerta.getText().toString());
            } else if ((int)k > 2668800) {
                edtKmhAlerta.setText("2668800");
                savePreferences(dev.imei + "_settings_alerta_k_kil", edtKmhAlerta.getText().toString());
            } else {
                edtKmhAlerta.setText("" + (int)k);
                savePreferences(dev.imei + "_settings_alerta_k_kil", edtKmhAlerta.getText().toString());
            }
            Metric=1;
        } else {
            edtKmhAlerta.setText(km);
            savePreferences(dev.imei + "_settings_alerta_k_kil", edtKmhAlerta.getText().toString());
        }
    }

    /**
     * Converts the vehicle-profile distance into kms for imperial locales only, with the same
     * rounding and 1..2668800 clamp. In metric it does nothing, leaving kms as the caller assigned
     * it.
     */
    public void TornaKilometresAlertaA(String km) {
        if (UnitLocale.getDefault() == UnitLocale.Imperial) {
            double k = Double.parseDouble(km) / 1.6093 + 0.5;
            if ((int)k < 1) {
                kms=1;
            } else if ((int)k > 2668800) {
                kms=2668800;
            } else {
                kms = (int)k;
            }
            Metric=1;
        }
    }

    /**
     * Sends the JSON body as a UTF-8 PUT with content type application/json. Only the
     * SetAppDevSettings operation yields a URL.
     */
    public void invokeSetDev(String operation, JSONObject json) {
        StringEntity se = null;
        try {
            se = new StringEntity(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String urlClientPut = null;
        if (operation.matches("SetAppDevSettings")){
            Log.i("INFO", "SI ES SetAppDevSettings");
            urlClientPut = wS.createChangeVehicleProfileURL(operation);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.put(this, urlClientPut, se, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i("INFO", "onSuccess");
                // The reply status is parsed with getResponseLogin: 1 is only logged, and other
                // codes show a cancelable error dialog.
                responseChange = wS.getResponseLogin(s);
                if (responseChange == 1) {
                    Log.i("INFO", "onSuccess");
                } else {
                    Log.i("INFO", "responseLogin:" + responseChange);
                    int message = wS.getErrorMessage(responseChange);
                    AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTableActivity.this);
                    builder.setTitle(R.string.Error);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Cierro dialog
                            dialog.cancel();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Failures are only logged, so a default label that did not reach the server is
                // sent again on the next load.
                Log.e("INFO", "onFailure");
                Log.e("INFO", "i:" + i + " s:" + s);
            }

        });
    }

    /**
     * Disables all send buttons, their switches and the map checkbox. It looks each view up itself
     * because onCreate calls it before the button fields are assigned. onCreate later attaches
     * listeners to the same views, and disabled buttons do not deliver those clicks.
     */
    public void Deshabilitar() {
        btnSendUnathorizedMovement = (Button) findViewById(R.id.btnSendUnathorizedMovement);
        btnSendVelocity = (Button) findViewById(R.id.btnSendVelocity);
        btnSendGpsAntennaCut = (Button) findViewById(R.id.btnSendGpsAntennaCut);
        btnSendDigitalOutput1 = (Button) findViewById(R.id.btnSendOutput1);
        btnSendDigitalOutput2 = (Button) findViewById(R.id.btnSendOutput2);
        btnSendDigitalOutput3 = (Button) findViewById(R.id.btnSendOutput3);
        btnSendDigitalOutput4 = (Button) findViewById(R.id.btnSendOutput4);
        btnSendListenVehicle = (Button) findViewById(R.id.btnSendListen);
        btnSendExtraAlerts = (Button) findViewById(R.id.btnSendExtraAlerts);
        btnSendAlertaP = (Button) findViewById(R.id.btnSendAlertaP);
        btnSendAlertaK = (Button) findViewById(R.id.btnSendAlertaK);
        btnSendAlertaA = (Button) findViewById(R.id.btnSendAlertaA);
        btnSendInhibition = (Button) findViewById(R.id.btnSendInhibicio);
        btnSendSecurityZone = (Button) findViewById(R.id.btnSendSecurityZone);
        btnSendEmergencyTrack = (Button) findViewById(R.id.btnSendEmergencyTrack);

        btnSendUnathorizedMovement.setEnabled(false);
        btnSendVelocity.setEnabled(false);
        btnSendGpsAntennaCut.setEnabled(false);
        btnSendDigitalOutput1.setEnabled(false);
        btnSendDigitalOutput2.setEnabled(false);
        btnSendDigitalOutput3.setEnabled(false);
        btnSendDigitalOutput4.setEnabled(false);
        btnSendListenVehicle.setEnabled(false);
        btnSendExtraAlerts.setEnabled(false);
        btnSendAlertaP.setEnabled(false);
        btnSendAlertaK.setEnabled(false);
        btnSendAlertaA.setEnabled(false);
        btnSendInhibition.setEnabled(false);
        btnSendSecurityZone.setEnabled(false);
        btnSendEmergencyTrack.setEnabled(false);

        final Switch swiMoviment = (Switch) findViewById(R.id.swiMoviment);
        swiMoviment.setEnabled(false);

        final Switch swiVelocity = (Switch) findViewById(R.id.swiVelocity);
        swiVelocity.setEnabled(false);

        final Switch swiGpsAntennaCut = (Switch) findViewById(R.id.swiGpsAntennaCut);
        swiGpsAntennaCut.setEnabled(false);

        final Switch swiDigitalOutput = (Switch) findViewById(R.id.swiOutput1);
        swiDigitalOutput.setEnabled(false);

        final Switch swiDigitalOutput2 = (Switch) findViewById(R.id.swiOutput2);
        swiDigitalOutput2.setEnabled(false);

        final Switch swiDigitalOutput3 = (Switch) findViewById(R.id.swiOutput3);
        swiDigitalOutput3.setEnabled(false);

        final Switch swiDigitalOutput4 = (Switch) findViewById(R.id.swiOutput4);
        swiDigitalOutput4.setEnabled(false);

        final Switch swilistenVehicle = (Switch) findViewById(R.id.swilistenVehicle);
        swilistenVehicle.setEnabled(false);

        final Switch swiBatterySabotage = (Switch) findViewById(R.id.swiBatterySabotage);
        swiBatterySabotage.setEnabled(false);

        final Switch swiBatteryRecovery = (Switch) findViewById(R.id.swiBatteryRecovery);
        swiBatteryRecovery.setEnabled(false);

        final Switch swiLowInternalBattery = (Switch) findViewById(R.id.swiLowInternalBattery);
        swiLowInternalBattery.setEnabled(false);

        final Switch swiSos = (Switch) findViewById(R.id.swiSos);
        swiSos.setEnabled(false);

        final Switch swiCrash = (Switch) findViewById(R.id.swiCrash);
        swiCrash.setEnabled(false);

        final Switch swiAlarm = (Switch) findViewById(R.id.swiAlarm);
        swiAlarm.setEnabled(false);

        final Switch swiVehicleBatLow = (Switch) findViewById(R.id.swiVehicleBatLow);
        swiVehicleBatLow.setEnabled(false);

        final Switch swiEmergencyTrack = (Switch) findViewById(R.id.swiEmergencyTrack);
        swiEmergencyTrack.setEnabled(false);

        final Switch swiInhibition = (Switch) findViewById(R.id.swiInhibicio);
        swiInhibition.setEnabled(false);

        final Switch swiSecurityZone = (Switch) findViewById(R.id.swiSecurityZone);
        swiSecurityZone.setEnabled(false);

        final Switch swiAlertaP = (Switch) findViewById(R.id.swiAlertaP);
        swiAlertaP.setEnabled(false);

        final Switch swiAlertaK = (Switch) findViewById(R.id.swiAlertaK);
        swiAlertaK.setEnabled(false);

        final Switch swiAlertaAt = (Switch) findViewById(R.id.swiAlertaA);
        swiAlertaAt.setEnabled(false);

        checkShowInMapSecurityZone = (CheckBox) findViewById(R.id.chkSeeMapZone);
        checkShowInMapSecurityZone.setEnabled(false);

    }

    /**
     * True only when an active network exists and reports connected; a null active network counts
     * as offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Turns the switch state into the text "true" or "false" passed to Missatgeria; a null
     * argument throws on unboxing.
     */
    public String tornaBool(Boolean valor){
        String bool = "false";
        if(valor){
            bool = "true";
        }
        return bool;
    }

    /**
     * Writes and commits synchronously, so each call also flushes anything staged earlier on the
     * shared editor, such as the label putString calls in loadSavedSettings. The field and value
     * are logged.
     */
    public void savePreferences(String field, String value)	{
        editor.putString(field, value);
        Log.i("INFO",field+": "+value);
        editor.commit();
    }

    /**
     * Boolean counterpart with the same commit-and-log behaviour.
     */
    public void savePreferences(String field, Boolean value)	{
        editor.putBoolean(field, value);
        Log.i("INFO",field+": "+value);
        editor.commit();
    }

    /**
     * The GlobalVars counter is raised in onStart and lowered in onStop. A value of 0 here means
     * no counted activity was started when this one came back, which is logged as a return from
     * background.
     */
    @Override
    protected void onRestart() {
        Log.i("INFO", "onRestart DeviceTableActivity");
        super.onRestart();
        if(GlobalVars.getActivities() == 0) {
            Log.i("INFO", "BACK FROM BACKGROUND");
        }
    }

    /**
     * The decrement after super.onStop pairs with the increment in onStart.
     */
    @Override
    protected void onStop() {
        Log.i("INFO", "onStop DeviceTableActivity");
        super.onStop();
        GlobalVars.setActivities(GlobalVars.getActivities()-1);
    }

    @Override
    protected void onStart() {
        Log.i("INFO", "onStart DeviceTableActivity");
        super.onStart();
        GlobalVars.setActivities(GlobalVars.getActivities()+1);
    }

    /**
     * Builds the inhibition spinner from OmpleLlista's entries and selects sortida. An index above
     * 5 or below 0 is replaced by 4, e.g. 7 selects entry 4.
     */
    public void CarregaSpinnerInhibicio(){
        OmpleLlista();
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, valuesFiltre);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SpinnerFiltro.setAdapter(dataAdapter2);
        // The clamp runs on the field, so the corrected index also stays in sortida.
        if(sortida>5 || sortida<0) {sortida=4; }
        SpinnerFiltro.setSelection(sortida);
    }

    /**
     * Appends the no-activation text and the four output labels as currently shown, so it must run
     * after loadSavedSettings has set those labels.
     */
    public void OmpleLlista(){
        valuesFiltre.add(getResources().getString(R.string.NoActivar));
        valuesFiltre.add(txtDigitalOutput1.getText().toString());
        valuesFiltre.add(txtDigitalOutput2.getText().toString());
        valuesFiltre.add(txtDigitalOutput3.getText().toString());
        valuesFiltre.add(txtDigitalOutput4.getText().toString());
    }

    /**
     * Request code 111 is the only one handled. A grant replays the last pressed send button
     * through btnClicked, and a denial shows permisionSMS.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 111: {
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                    btnClicked.callOnClick();
                }else {
                    showAlert(R.string.Error, R.string.permisionSMS);
                }
                return;
            }

        }
    }

}
