/*
 * Shows a tracked device, its security zone, shared friend devices and promotion items on a Google
 * Map, driven by a chain of asynchronous web-service calls. onResume starts a Timer whose task
 * runs refreshMap on the UI thread; refreshMap clears the map and calls ListDevices or GetPromo,
 * or, in open-app mode, uploads the phone's position and calls GetSharedDevices. The ListDevices
 * reply picks one of three flows by device type: promotion (GetPromo markers), open app
 * (GetSharedDevices and GetNotices after a one-second delay) or regular (GetAppDevSettingByType,
 * then markers, GetNotices and GetSharedDevices). Each flow ends in Zoom or ZoomNOPos, which frame
 * the camera from shared fields such as ATLANTISITCAR, listFriends, LatLongZona and the promocion,
 * oberta, NoPos and Centrar flags. The Google API client connects in onStart and disconnects in
 * onStop, feeding mCurrentLocation, and a one-shot countdown fetches an ad campaign and shows it
 * in a WebView dialog.
 */
package com.lanravik.atlantiscar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implemented interfaces route four kinds of callback into this activity: the map becoming
 * ready, fused-location updates, API client connection events and bitmaps loaded by LoadImageTask
 * for promotion markers.
 */
public class MapsShowActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LoadImageTask.Listener {

	/**
	 * One-shot countdown: onTick does nothing, so only onFinish matters. onCreate starts it with
	 * 3000 ms and a 1000 ms tick, so the ad request runs once about three seconds after creation,
	 * unless onPause cancels it first; it is never restarted.
	 */
	public class AdvCountDownTimer extends CountDownTimer {

		public AdvCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
		public void onFinish() {
			// Any exception from invokeAdv is swallowed, including the NullPointerException it
			// raises when dev has not yet been set by a ListDevices reply, so the countdown simply
			// ends.
			try {
				invokeAdv("GetResultCampaignsApp");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Copies an image given by a content Uri into a timestamped file in a folder under external
	 * storage and reports the outcome with a toast. SaveImage writes the outer activity's newUri
	 * and pathImage, which onActivityResult reads right after the call.
	 */
	public class Save {
		private Context TheThis;
		private String NameOfFolder = "/atlantisMarkerImages";
		private String NameOfFile = "markerIcon";

		public void SaveImage(Context context, Uri uriImageToSave) {
			TheThis = context;
			// The folder is resolved under the external storage root, so the path is an absolute
			// file path and not a content Uri.
			String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + NameOfFolder;
			String CurrentDateAndTime = getCurrentDateAndTime();
			File dir = new File(file_path);
			// mkdirs creates any missing parent folders; if creation fails, the FileOutputStream
			// below throws FileNotFoundException and the failure toast is shown.
			if (!dir.exists())
				dir.mkdirs();
			File file = new File(dir, NameOfFile + CurrentDateAndTime + ".png");
			// newUri is set before any writing, so it names the target file even when decoding or
			// writing later fails; onActivityResult stores it as the marker image either way.
			newUri = Uri.parse(file.getAbsolutePath());
			Log.i("newUri", newUri.getPath());
			pathImage = newUri.getPath();

			try {
				FileOutputStream fOut = new FileOutputStream(file);
				// The bitmap is read through the activity's content resolver from the picked Uri,
				// then compressed at quality 85 into the open file stream.
				Bitmap ImageToSave = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImageToSave);
				ImageToSave.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
				fOut.flush();
				fOut.close();
				// Only after the stream is flushed and closed is the file handed to the media
				// scanner and the success toast shown.
				MakeSureFileWasCreatedThenMakeAvabile(file);
				AbleToSave();
			} catch (FileNotFoundException e) {
				Log.i("catch image1", e.toString());
				UnableToSave();
			} catch (IOException e) {
				Log.i("catch image2", e.toString());
				UnableToSave();
			}
		}

		/**
		 * Asks the media scanner to index the single saved file so it shows in the gallery; the
		 * completion callback does nothing.
		 */
		private void MakeSureFileWasCreatedThenMakeAvabile(File file) {
			MediaScannerConnection.scanFile(TheThis, new String[] { file.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});
		}

		/**
		 * Builds the name suffix from year, month, day, hour, minute and second, so two saves
		 * within the same second produce the same file name and the later one overwrites the
		 * earlier.
		 */
		private String getCurrentDateAndTime() {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-\u00adss");
			String formattedDate = df.format(c.getTime());
			return formattedDate;
		}

		private void UnableToSave() {
			Toast.makeText(TheThis, "¡No se ha podido guardar la imagen!", Toast.LENGTH_SHORT).show();
		}

		private void AbleToSave() {
			Toast.makeText(TheThis, "Imagen guardada en la galería.", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Null until onMapReady runs; most drawing and camera methods dereference it directly, so they
	 * depend on the map callback having arrived first.
	 */
	private GoogleMap mMap;
	/**
	 * Used by startLocationUpdates: updates are requested every 10 seconds and accepted no faster
	 * than every 5 seconds.
	 */
	private static final long FASTEST_INTERVAL = 5000L;
	private static final long INTERVAL = 10000L;
	private final static int REQUEST_WRITE_PERMISSION = 786;

	/**
	 * Position of the main marker and the usual camera target. It is replaced by the device's last
	 * position from ListDevices or the local database, and by the phone's own location in
	 * promotion and open-app modes.
	 */
	LatLng ATLANTISITCAR = new LatLng(41.398938, 2.167771);
	/**
	 * The phone's own position; in the regular flow Zoom includes it in the camera bounds next to
	 * the device.
	 */
	LatLng ATLANTISITCAR2 = new LatLng(41.398938, 2.167771);

	// Obtenim els objectes necesaris pels webservices
	WebService wS = new WebService();
	/**
	 * Result code of the last ListDevices reply, 1 meaning a device was returned; the failure
	 * paths also pass it to getErrorMessage.
	 */
	int responseWS = 0;

    private SMSsender sms = new SMSsender();
	/**
	 * True when the calling-activity extra is 1 or 2; consumed once by the ListDevices reply to
	 * decide whether to show ShowCommAlert.
	 */
	private boolean queryCommMethod = false;
	/**
	 * Security-zone radius in metres, starting at 200 and overwritten by loadSavedSettings and by
	 * the zone dialog. OmpleSecurityZone preselects it only if it equals one of the Radis values;
	 * any other value selects position 0.
	 */
	int radio = 200;
	private static final String TAG = "MapsShowAcitvity";
	/**
	 * Set by the centre button; Comprova then reports true, and Zoom's refresh path recentres once
	 * on ATLANTISITCAR and clears it.
	 */
	boolean Centrar = false;
	/**
	 * Set in the promotion flow; Zoom and ZoomNOPos then skip device, friend and zone framing, and
	 * the info-window click listener uses its promotion branch.
	 */
	boolean promocion = false;
	/**
	 * Replaced by each GetPromo reply; the first token of a promotion marker tag is an index into
	 * this list.
	 */
	List<PromoLocation> listPromo = new ArrayList<PromoLocation>();
	Location mCurrentLocation;
	String mLastUpdateTime;
	LocationRequest mLocationRequest;
	Circle circle;
	boolean promo = false;
	/**
	 * Parallel to listPromo by index: onImageLoaded and the default-icon path set the icon of the
	 * marker at the same position as its promotion.
	 */
	ArrayList<Marker> markersPromo = new ArrayList<Marker>();
	/**
	 * Centre of the security zone, overwritten by loadSavedSettings only when the zone setting is
	 * active.
	 */
	LatLng LatLongZona = new LatLng(10, 10);
	LatLng LatLongZonaCir = new LatLng(41.4217, 2.1897);

	GoogleApiClient mGoogleApiClient;
	Device dev;
	CommMethod comM;
	Marker marker, marker2;

	/**
	 * Read per device from preferences in invokeConfigs; the zone marker and circle are drawn only
	 * when both this and Zona are true.
	 */
	private Boolean checkShowInMapSecurityZone = false;
	int responseConfig = 0;
	int responseChange;
	List<DevSettings> listDevSet;

	LatLng MAPAACTUAL = new LatLng(41.4217, 2.1897);
	int refresh = 0;
	private String[] Radis = { "50", "100", "200", "400", "800", "1000" };
	public CheckBox dontShowAgain;

	/**
	 * Counts Zoom calls made after the first one; Comprova only starts comparing the camera
	 * against MAPAACTUAL once it is above zero.
	 */
	int casZ = 0;
	/**
	 * Sticky: Comprova only re-evaluates it while it is false, so once the camera has moved or
	 * Centrar was set it stays true and Zoom's refresh path stops reframing.
	 */
	boolean Comp = false;

	/**
	 * True once the open-app flow has started; onLocationChanged then redraws the own-position
	 * marker and friends on each location update.
	 */
	boolean oberta = false;
	boolean compartir = false;
	boolean amigos = false;
	/**
	 * Odometer value from the last device reply, stored as text in preferences for OmpleShowInfo,
	 * which also reuses this field.
	 */
	int odom = 0;
	/**
	 * Campaign and history identifiers from the last ad reply, sent back in the
	 * UpdateCampaignHistory URL when the ad popup is closed.
	 */
	String idCam = "";
	String idHistory = "";
	/**
	 * True until the first successful ListDevices reply; refreshMap only reaches its open-app
	 * branch after this turns false.
	 */
	boolean primeraV = true;
	/**
	 * Shared devices from the last GetSharedDevices reply; pintaAmigos tags their markers as
	 * profile id followed by "/FRIEND".
	 */
	List<FriendLocation> listFriends = new ArrayList<FriendLocation>();
	Marker markerFriend;

	List<Notice> listNotices = new ArrayList<Notice>();
	/**
	 * Camera zoom recorded at the end of each Zoom call; Comprova compares the current zoom with
	 * it to notice a user zoom.
	 */
	float ZoomSize;

	SharedPreferences sharedpreferences;

	/**
	 * Whether the type-56 setting is active, as returned by loadSavedSettings.
	 */
	boolean Zona;
	private ImageView btnLayers;
	ImageButton ibtnAvisos,ibtnShare, ibtnDevice, ibtnCentrar, ibtnInfo,ibtnRefresh;
	private Spinner sRadio;
	private RadioButton rEntrada, rSalida;
	private RadioGroup rg;

	/**
	 * Zone mode text, "1" or "2", from the saved setting or from the dialog's radio buttons via
	 * ReturnModeSec.
	 */
	String modeSecZone;

	private ProgressBar spinner, spinner2;

	private Uri imageUri;

	String pathImage = "";
	String currentDevice_imei;
	/**
	 * File path of the last image written by Save, stored as the marker image preference after a
	 * pick.
	 */
	private Uri newUri;
	private Uri uriImageMarker;

	// My saved preferences
	String userPrf, passwordPrf;
	/**
	 * True shows the normal map type and false the hybrid type; setUpMap2 reapplies it whenever
	 * the map callback runs.
	 */
	Boolean streetView = true;
	/**
	 * Set when the location permission request is refused; every flow then frames with ZoomNOPos
	 * instead of Zoom.
	 */
	Boolean NoPos = false;
	Boolean promoInfo = true;
	WebView wv;

	/**
	 * Icon and link returned by GetPromo; in promotion mode the notices button shows the icon and
	 * opens the link.
	 */
	String PromoIconURL = "";
	String PromoURL = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps_show);
		Log.i("INFO", "onCreate Maps");

		wv = new WebView(this);
		// The client is only built here; onStart connects it and onConnected then reads the last
		// location and starts updates.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		// The map arrives asynchronously in onMapReady, while the ListDevices reply requested
		// below may arrive before or after it.
		mapFragment.getMapAsync(this);

		// Most stored values are keyed by the user name prefix, so several users on one phone keep
		// separate marker images, aliases, colours and options.
		sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
		userPrf = sharedpreferences.getString("user", "");
		passwordPrf = sharedpreferences.getString("password", "");
		uriImageMarker = Uri.parse(sharedpreferences.getString(userPrf + "urlImageMarker", ""));
		promoInfo = sharedpreferences.getBoolean(userPrf + "soloMinfo", true);

		ibtnAvisos = (ImageButton) this.findViewById(R.id.ibtn_avisos);
		currentDevice_imei = sharedpreferences.getString("currentDevice_imei", "");
		rg = (RadioGroup) findViewById(R.id.rg);
		String data[] = { userPrf, passwordPrf };
		compartir = sharedpreferences.getBoolean(userPrf + "compartir", false);
		Intent intent = getIntent();
		// Only calling-activity values 1 and 2 request the communication-method prompt; a missing
		// extra reads as 0.
		int callingActivity = intent.getIntExtra("calling-activity", 0);
		if (callingActivity == 1 || callingActivity == 2) {
			queryCommMethod = true;
		}

		// Call and get the device info from the Web Service.
		String operation = "ListDevices";
		try {
			// Starts the whole chain; everything else happens in the reply callbacks inside
			// invokeWS, so no device data is available when onCreate returns.
			invokeWS(operation, data);
		} catch (Exception e) {
		}

		ibtnShare = (ImageButton) this.findViewById(R.id.ibtn_share);
		// Shares the device name, make, model and current marker coordinates as plain text; if dev
		// is still null the exception is swallowed and nothing opens.
		ibtnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);

					String text = getString(R.string.sharelocation) + ":\nNombre: " + dev.getDeviceName() + "\nMarca: "
							+ dev.getMarca() + "\nModel: " + dev.getModel()
							+ "\nhttp://maps.example/TrackMaps/vehicle.aspx?lat=" + ATLANTISITCAR.latitude
							+ "&lon=" + ATLANTISITCAR.longitude + "&type=2";

					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, text);
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, "Enviar a:"));
				} catch (Exception e) {
				}
			}
		});

		ibtnDevice = (ImageButton) this.findViewById(R.id.ibtn_device);
		ibtnDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a device is known. Open-app devices only get an information
				// alert; other types send their locate command through Missatgeria when online,
				// and a return value of 2 shows the connection-settings alert.
				if (dev != null) {
					if (ATLProtocol.getDeviceType(dev.deviceTypeId) == ATLProtocol.DeviceType.OPENAPP) {
						showAlert(R.string.Attention, R.string.InfoOpen);
					} else {
						if (isOnline()) {
							if (Missatgeria.Missatge(comM, ATLProtocol.getLocateDeviceCommand(dev.deviceTypeId),
									14, dev.msisdn, MapsShowActivity.this, userPrf, passwordPrf, dev.imei,
									"", "", true, 14, sharedpreferences) == 2)
								showAlert(R.string.Error, R.string.NoconexionSet);
						} else {
							showAlert(R.string.Error, R.string.NoconexionGP);
						}
					}
				}
			}
		});

		ibtnCentrar = (ImageButton) this.findViewById(R.id.ibtn_centrar);
		// Both branches animate to ATLANTISITCAR at zoom 15; they differ only in whether the
		// my-location layer is enabled and, with a phone location and network, ATLANTISITCAR2 is
		// updated. When the zone is shown, another circle is added on top of any existing one.
		ibtnCentrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mCurrentLocation == null) {

					if (ActivityCompat.checkSelfPermission(MapsShowActivity.this,
							Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
							&& ActivityCompat.checkSelfPermission(MapsShowActivity.this,
									Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					}

					mMap.setMyLocationEnabled(false);
					if (checkShowInMapSecurityZone && Zona) {
						CircleOptions circleOptions = new CircleOptions().strokeColor(Color.BLUE).strokeWidth(2)
								.fillColor(Color.parseColor("#99cfc6f7"))
								.center(new LatLng(LatLongZona.latitude, LatLongZona.longitude)).radius(radio); // meters
						// Add the circle to the map
						circle = mMap.addCircle(circleOptions);
					}

					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
				} else {
					if (isOnline()) {
						try {
							mMap.setMyLocationEnabled(true);
							double longitude = mCurrentLocation.getLongitude();
							double latitude = mCurrentLocation.getLatitude();

							ATLANTISITCAR2 = new LatLng(latitude, longitude);

							if (checkShowInMapSecurityZone && Zona) {
								CircleOptions circleOptions = new CircleOptions().strokeColor(Color.BLUE).strokeWidth(2)
										.fillColor(Color.parseColor("#99cfc6f7"))
										.center(new LatLng(LatLongZona.latitude, LatLongZona.longitude)).radius(radio); // meters
								// Add the circle to the map
								circle = mMap.addCircle(circleOptions);
							}
							mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
						} catch (Exception e) {
							mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
						}

					} else {
						mMap.setMyLocationEnabled(false);
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
					}

				}

				// Marks the request so the next periodic Zoom recentres even after the user has
				// moved the map.
				Centrar = true;
			}
		});

		spinner = (ProgressBar) this.findViewById(R.id.progressBar);
		spinner.setVisibility(View.GONE);

		// In promotion mode the button opens PromoURL in a viewer when it is non-empty; otherwise
		// it opens the notices screen. Failures, such as no app to open the link, are swallowed.
		ibtnAvisos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (GlobalVars.getPROMO()) {
						if (!PromoURL.equals("")) {
							String enlace = PromoURL;

							Uri uri = Uri.parse(enlace);
							Intent juego = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(juego);
						}
					} else {
						// Go to Notices.
						Intent intentNotices = new Intent(MapsShowActivity.this, NoticesActivity.class);
						startActivity(intentNotices);
					}
				} catch (Exception ex) {
				}
			}
		});

		// Fires the ad request once after 3000 ms; the 1000 ms tick has no effect.
		advtimer = new AdvCountDownTimer(3000, 1000);
		advtimer.start();

		btnLayers = (ImageView) this.findViewById(R.id.btnLayers);
		// Toggles between hybrid and normal map types and ignores taps until the map is ready.
		btnLayers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMap == null) return;
				if (streetView) {
					mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					streetView = false;
				} else {
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					streetView = true;
				}

			}
		});

		// GlobalVars holds the promotion flag set by an earlier ListDevices reply, so these
		// buttons are hidden only if a previous reply in this process marked the device as a
		// promotion.
		if (GlobalVars.getPROMO()) {
			ibtnDevice.setVisibility(View.INVISIBLE);
			ibtnShare.setVisibility(View.INVISIBLE);
			ibtnCentrar.setVisibility(View.INVISIBLE);
		}

	}

	AdvCountDownTimer advtimer;

	/**
	 * clearMap re-requests the map on every refresh, so this runs repeatedly and reapplies the
	 * chosen map type each time.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {

		mMap = googleMap;
		setUpMap2();
	}

	/**
	 * Applies the map type from streetView and fixed traffic, indoor and building options; it
	 * draws no markers.
	 */
	public void setUpMap2() {

		// Default.
		if (streetView) {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else {
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}

		mMap.setTrafficEnabled(false);
		mMap.setIndoorEnabled(true);
		mMap.setBuildingsEnabled(true);
	}

	private Timer autoUpdate;

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("INFO", "onResume");

		// A fresh Timer is needed on every resume because onPause cancels the previous one and a
		// cancelled Timer cannot be scheduled again.
		autoUpdate = new Timer();

		// Promotion mode refreshes every 60 seconds; otherwise the configured seconds are turned
		// into milliseconds, so a refresh time of 30 gives 30000 ms. Timer.schedule rejects a
		// period of zero or less, so the configured value must be positive.
		int refreshPeriod;
		if (GlobalVars.getPROMO()) {
			refreshPeriod = 60000;
		} else {
			refreshPeriod = GlobalVars.getRefreshTime() * 1000;
		}

		// Timer tasks run on a background thread, so the refresh is posted to the UI thread; the
		// initial delay of 0 makes the first refresh run immediately.
		autoUpdate.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						refreshMap();
					}
				});
			}
		}, 0, refreshPeriod);
	}

	@Override
	protected void onPause() {
		// Cancels the refresh timer before the activity leaves the foreground; stopping location
		// updates can throw when the client is not connected, which is swallowed along with any
		// timer error.
		autoUpdate.cancel();
		super.onPause();
		Log.i("INFO", "onPause");
		try {
			stopLocationUpdates();
			advtimer.cancel();
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("INFO", "onDestroy");
	}

	/**
	 * If the map is not ready yet it requests it again; once it is, it installs a my-location
	 * button listener that copies the phone's position into ATLANTISITCAR2. Returning false lets
	 * the map still perform its default centring.
	 */
	private void setUpMapIfNeeded() {
		Log.i("INFO", "setUpMapIfNeeded");

		try {
			if (mMap == null) {

				MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
				mapFragment.getMapAsync(this);
			}

			if (mMap != null) {

				Log.i("INFO", "passssa");
				mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
					@Override
					public boolean onMyLocationButtonClick() {
						if (mMap.getMyLocation() == null) {
						}
						Log.i("INFO", "click my location");
						View v = getLayoutInflater().inflate(R.layout.template_mapdev, null);
						TextView label = (TextView) v.findViewById(R.id.marker_label);
						TextView label2 = (TextView) v.findViewById(R.id.marker_label2);

						label.setText("My location");
						label2.setText("time");

						Location location = mMap.getMyLocation();
						if (location != null) {
							LatLng posActual = new LatLng(location.getLatitude(), location.getLongitude());
							ATLANTISITCAR2 = posActual;
						}

						return false;
					}
				});
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws the device marker from an inflated layout turned into a bitmap, plus the zone marker
	 * when the zone is visible. Tags "bike" and "pos" select what the info window adapter and
	 * click listener show; any exception is swallowed, leaving those markers missing.
	 */
	private void setUpMap() throws FileNotFoundException {
		try {
			Log.i("INFO", "setUpMap");

			Log.i("INFO", "LOG LAT:" + ATLANTISITCAR);
			View markerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout,
					null);

			// The stored marker image is a plain file path written by onActivityResult; it is used
			// only if that file still exists, otherwise the default icon is shown.
			String imagepath = sharedpreferences.getString(userPrf + "urlImageMarker", "");
			ImageView numTxt = (ImageView) markerView.findViewById(R.id.imaegeIn);
			Log.i("UriSetImage", sharedpreferences.getString(userPrf + "urlImageMarker", ""));

			File file = new File(imagepath);

			if (file.exists() && !imagepath.equals("")) {
				numTxt.setImageURI(Uri.parse(imagepath));
			} else {
				numTxt.setImageResource(R.drawable.iconmarkerdefault);
			}

			/** Custom Android Layout view to Marker **/
			View markerZone = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custem_marker_layout_zone,
					null);
			ImageView numTxtZone = (ImageView) markerZone.findViewById(R.id.imaegeInZone);

			if (checkShowInMapSecurityZone && Zona) {

				// When the zone centre sits exactly on the device position, the zone marker is
				// rotated 60 degrees while the device marker is drawn after it at the same point.
				if (LatLongZona.longitude == ATLANTISITCAR.longitude && LatLongZona.latitude == ATLANTISITCAR.latitude) {
					marker2 = mMap.addMarker(new MarkerOptions().position(LatLongZona)
							.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, markerZone))).rotation(60));
					marker2.setTag("pos");

					marker = mMap.addMarker(new MarkerOptions().position(ATLANTISITCAR)
							.rotation(360)
							.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, markerView))));
					marker.setTag("bike");

				} else {
					marker = mMap.addMarker(new MarkerOptions().position(ATLANTISITCAR)
							.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, markerView))));
					marker.setTag("bike");

					marker2 = mMap.addMarker(new MarkerOptions().position(LatLongZona)
							.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, markerZone))));

					marker2.setTag("pos");
				}

			} else {

				// Without a visible zone only the device marker is added.
				marker = mMap.addMarker(new MarkerOptions().position(ATLANTISITCAR)
						.rotation(360)
						.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, markerView))));

			}

			// The tag is set again for every branch, then the device info window opens straight
			// away.
			marker.setTag("bike");

			marker.showInfoWindow();
		} catch (Exception ex) {
		}
	}

	/**
	 * Re-requests the map, which runs onMapReady again, then removes every marker, circle and
	 * other overlay, so each refresh must redraw the zone and markers.
	 */
	private void clearMap() {
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
		if (mMap != null) mMap.clear();
	}

	private void setUpMapAdapter() {
		Log.i("INFO", "setUpMapAdapter");
		// getInfoWindow returns null so the map keeps its default frame and asks getInfoContents
		// for the body, which is chosen by the marker tag.
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker arg0) {
				return null;
			}

			@Override
			public View getInfoContents(Marker arg0) {
				arg0.getPosition();

				// The device marker shows the device name and the formatted time of its last
				// position.
				if (arg0.getTag().equals("bike")) {
					View v = getLayoutInflater().inflate(R.layout.template_mapdev, null);
					TextView label = (TextView) v.findViewById(R.id.marker_label);
					TextView label2 = (TextView) v.findViewById(R.id.marker_label2);
					label.setText(dev.deviceName);
					label2.setText(Util.formatDateTime(dev.lastPosGpsTime));
					return v;
				} else if (arg0.getTag().equals("pos")) {
					View v = getLayoutInflater().inflate(R.layout.template_map_security, null);
					TextView label = (TextView) v.findViewById(R.id.marker_labelEve);
					label.setText(R.string.securityZone);
					return v;
				} else {

					Log.i("setUpMapAdapter", "arg0.getTag(): " + arg0.getTag().toString());

					// Tags other than "bike" and "pos" have the form id/kind, so "7/FRIEND" gives
					// id 7 and kind FRIEND, and "3/Promo" gives index 3.
					StringTokenizer st = new StringTokenizer(arg0.getTag().toString(), "/");
					int id = Integer.valueOf(st.nextToken());
					String mar = st.nextToken();

					if (mar.equals("FRIEND")) {
						View v = getLayoutInflater().inflate(R.layout.template_mapdev, null);
						TextView label = (TextView) v.findViewById(R.id.marker_label);
						TextView label2 = (TextView) v.findViewById(R.id.marker_label2);
						StringTokenizer st2 = new StringTokenizer(arg0.getTag().toString(), "/");
						int id2 = Integer.valueOf(st2.nextToken());

						sharedpreferences.getString(userPrf + id + "alias", "");

						// Friends are matched by profile id; a per-user alias stored in
						// preferences overrides the profile alias, and the last matching friend
						// wins if ids repeat.
						for (int i = 0; i < listFriends.size(); i++) {
							if (id2 == listFriends.get(i).getfriend().getprofile().getidProfile()) {
								label.setText(sharedpreferences.getString(userPrf + id + "alias",
										listFriends.get(i).getfriend().getprofile().getAlias()));

								label2.setText(Util.formatDateTime(listFriends.get(i).getLastPosGpsTime()));
							}
						}

						return v;
					} else {
						// For promotion tags the first token is the index into listPromo; an index
						// beyond the current list throws out of the adapter.
						StringTokenizer st2 = new StringTokenizer(arg0.getTag().toString());
						String id3 = st2.nextToken("/");
						Log.i("id3(1)", id3);
						Log.i("id3(2)", id3);
						// Item type 3 shows its name and last position time in the info window;
						// any other type opens a full promotion dialog instead.
						if (listPromo.get(Integer.valueOf(id3)).getpromoD().getItemType() == 3) {
							View v = getLayoutInflater().inflate(R.layout.template_mapdev, null);

							TextView label = (TextView) v.findViewById(R.id.marker_label);
							TextView label2 = (TextView) v.findViewById(R.id.marker_label2);

							label.setText(listPromo.get(Integer.valueOf(id3)).getpromoD().getName());

							label2.setText(Util.formatDateTime(listPromo.get(Integer.valueOf(id3)).getLastPosGpsTime()));

							return v;
						}

						else {
							AlertDialog.Builder builderPromo = new AlertDialog.Builder(MapsShowActivity.this);
							LayoutInflater inflater = getLayoutInflater();
							View v = inflater.inflate(R.layout.template_event_zone, null);

							String name = listPromo.get(Integer.valueOf(id3)).getpromoD().getName();
							String imgURL = listPromo.get(Integer.valueOf(id3)).getpromoD().getImageURL();
							String descPromo = listPromo.get(Integer.valueOf(id3)).getpromoD().getInfoTxt();
							String EnlaceVideo = listPromo.get(Integer.valueOf(id3)).getpromoD().getVideoURL();
							EnlaceVideo = listPromo.get(Integer.valueOf(id3)).getpromoD().getVideoURL();
							String EnlaceBlog = listPromo.get(Integer.valueOf(id3)).getpromoD().getBlogURL();

							OmpleEventZone(v, imgURL, descPromo, EnlaceVideo, EnlaceBlog, name);

							builderPromo.setView(v);

							AlertDialog dialog = builderPromo.create();
							dialog.show();

							// Returning null makes the map fall back to its default info window
							// contents after the dialog has been shown.
							return null;
						}

					}

				}
			}
		});

	}

	private void setUpMapListener() {

		// Handles taps on an open info window, again dispatching on the marker tag: device
		// details, the editable security zone, a friend's coordinates or a type-3 promotion's
		// coordinates.
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker Mar) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MapsShowActivity.this);
				AlertDialog.Builder builder2 = new AlertDialog.Builder(MapsShowActivity.this);
				Log.i("INFO", "setUpMapListener");
				if (Mar.getTag().equals("bike")) {

					LayoutInflater inflater = getLayoutInflater();
					View v = inflater.inflate(R.layout.template_map_info, null);

					OmpleShowInfo(v);

					builder2.setView(v);
					builder2.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					AlertDialog dialog = builder2.create();
					dialog.show();

				} else if (Mar.getTag().equals("pos")) {

					// The zone dialog is prefilled by OmpleSecurityZone, which also binds sRadio,
					// rEntrada and rSalida read by the update button below.
					LayoutInflater inflater = getLayoutInflater();
					View v = inflater.inflate(R.layout.template_security_zone, null);

					OmpleSecurityZone(v);

					builder2.setView(v);
					builder2.setPositiveButton(R.string.Actualitza, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							if (dev != null) {
								// ReturnModeSec sets modeSecZone from the radio buttons; if
								// neither is checked it shows an error and nothing is sent.
								if (ReturnModeSec()) {

									// The spinner position always indexes the metric Radis list,
									// even when the imperial list is shown, so position 2 sends
									// 200 whichever list was displayed.
									int pos_radi = sRadio.getSelectedItemPosition();
									radio = Integer.parseInt(Radis[pos_radi]);
									// Coordinates go through round to six decimals, longitude
									// before latitude, and ATLProtocol turns them into the
									// device-type specific command text.
									String msg = ATLProtocol.getSecurityZoneCommand(dev.deviceTypeId, 1, modeSecZone,
											String.valueOf(round(Float.parseFloat(String.valueOf(LatLongZona.longitude)),
													6)),
											String.valueOf(
													round(Float.parseFloat(String.valueOf(LatLongZona.latitude)), 6)),
											String.valueOf(radio));
									// ATLProtocol returns UNSUPPORTED when this device type has no
									// zone command; that case shows the generic error instead of
									// sending.
									if (!msg.equals("UNSUPPORTED")) {
										// The stored form is mode|longitude|latitude|radius, the
										// same layout loadSavedSettings parses, for example
										// 1|lon|lat|200.
										String message = modeSecZone + "|" + String
												.valueOf(round(Float.parseFloat(String.valueOf(LatLongZona.longitude)), 6))
												+ "|" + String.valueOf(
														round(Float.parseFloat(String.valueOf(LatLongZona.latitude)), 6))
												+ "|" + radio;

										if (isOnline()) {
											// A Missatgeria return value of 2 shows the
											// connection-settings alert; without network it alerts
											// at once and sends nothing.
											if (Missatgeria.Missatge(comM, msg, 18,
													dev.msisdn, MapsShowActivity.this, userPrf, passwordPrf, dev.imei, "true",
													message, true, 16, sharedpreferences) == 2)
												showAlert(R.string.Error, R.string.NoconexionSet);
										} else {
											showAlert(R.string.Error, R.string.Noconexion);
										}
									} else {
										showAlert(R.string.Error, R.string.error100);
									}
								}

							} else {
								showAlert(R.string.Error, R.string.error100);
							}
						}
					});

					AlertDialog dialog = builder2.create();
					dialog.show();
				} else {
					// Friend tags carry the profile id as first token; the dialog is filled from
					// the matching entry of listFriends.
					StringTokenizer st = new StringTokenizer(Mar.getTag().toString(), "/");
					int id = Integer.valueOf(st.nextToken());
					String mar = st.nextToken();
					if (mar.equals("FRIEND")) {
						LayoutInflater inflater = getLayoutInflater();
						View v = inflater.inflate(R.layout.template_map_friend, null);

						builder.setTitle(R.string.coordinates);
						StringTokenizer st2 = new StringTokenizer(Mar.getTag().toString(), "/");
						int ide = Integer.valueOf(st2.nextToken());

						TextView txtlon = (TextView) v.findViewById(R.id.textView19);
						TextView txtlat = (TextView) v.findViewById(R.id.textView20);
						TextView txtOdom = (TextView) v.findViewById(R.id.textView22);
						for (int i = 0; i < listFriends.size(); i++) {
							if (ide == listFriends.get(i).getfriend().getprofile().getidProfile()) {
								String s = getResources().getString(R.string.latitude);
								String s2 = getResources().getString(R.string.longitude);

								txtlat.setText(s2 + listFriends.get(i).getLastPosLongitude() + "");
								txtlon.setText(s + listFriends.get(i).getLastPosLatitude() + "");
								txtOdom.setText(listFriends.get(i).getfriend().getprofile().getShortProfileInfo());

								builder2.setView(v);
								builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});

								AlertDialog dialog = builder2.create();
								dialog.show();
							}
						}
					} else if (promocion) {
						// In promotion mode the first tag token is used as the listPromo index;
						// only item type 3 gets a coordinates dialog here.
						StringTokenizer st2 = new StringTokenizer(Mar.getTag().toString());
						st2.nextToken("/");
						st2.nextToken("/");

						if (listPromo.get(Integer.valueOf(id)).getpromoD().getItemType() == 3) {
							builder.setTitle(R.string.coordinates);
							String s = getResources().getString(R.string.latitude);
							String s2 = getResources().getString(R.string.longitude);
							builder.setMessage(s + listPromo.get(Integer.valueOf(id)).getLastPosLatitude() + " \n"
									+ s2 + listPromo.get(Integer.valueOf(id)).getLastPosLongitude());

							builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});

							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_maps_show, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		switch (id) {
		case R.id.action_settings:
			Intent intent_settings = new Intent(MapsShowActivity.this, SettingsActivity.class);
			startActivity(intent_settings);
			break;
		case R.id.action_device:
			Intent intent_device = new Intent(MapsShowActivity.this, DeviceTableActivity.class);
			startActivity(intent_device);
			break;
		case R.id.action_events:
			// Devices with communication type 2 or 3 open the historical screen, all others the
			// events table; both receive events set to true.
			if (GlobalVars.getdev().getcomType() == 2 || GlobalVars.getdev().getcomType() == 3) {
				Intent intent_events = new Intent(MapsShowActivity.this, HistoricalActivtiy.class);
				intent_events.putExtra("events", true);
				startActivity(intent_events);
			} else {
				Intent intent_events = new Intent(MapsShowActivity.this, EventsTableActivity.class);
				intent_events.putExtra("events", true);
				startActivity(intent_events);
			}
			break;
		}
		return true;
	}

	public void addButtonListener() {

		ibtnDevice = (ImageButton) this.findViewById(R.id.ibtn_device);
		ibtnDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String data[] = { userPrf, passwordPrf };

				if (responseWS == 1) {
					setUpMapIfNeeded();

				} else {
					setUpMapIfNeeded();
				}
			}
		});
	}

	/**
	 * Requests ListDevices for the stored user and, on success, picks the promotion, open-app or
	 * regular flow from the device type. Only the ListDevices operation builds a URL; any other
	 * operation leaves it null.
	 */
	public void invokeWS(String operation, String... data) {

		Log.i("INFO", "dins invokeWS" + data[0]);
		String urlClientGet = null;

		// Call the corresponding url according operation (WS function)
		if (operation.matches("ListDevices")) {
			urlClientGet = wS.createListDevicesURL(data[0], data[1], operation);
			Log.i("INFO", "URL created");
		}

		// Make RESTful message GET
		AsyncHttpClient client = new AsyncHttpClient();

		client.get(urlClientGet, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				// Set on any successful HTTP reply, even one whose result code is not 1, which
				// lets refreshMap reach its open-app branch from then on.
				primeraV = false;
				Log.i("responseWS", s);
				Log.i("INFO", "onSuccess");
				responseWS = wS.getResponseListDevices(s);

				if (responseWS == 1) {
					dev = wS.getDevice(s);
					odom = dev.odom;
					// The odometer is saved per user as text so OmpleShowInfo can show it later
					// without the device object.
					savePreferences(userPrf + "currentDevice_odom", String.valueOf(dev.odom));
					GlobalVars.setdev(dev);

					Log.i("INFO", "deviceName:" + dev.deviceName + " deviceTypeId:" + dev.deviceTypeId + " imei:"
							+ dev.imei + " lastPosAltitude:" + dev.lastPosAltitude + " lastPosGpsFix:" + dev.lastPosGpsFix
							+ " lastPosGpsTime:" + dev.lastPosGpsTime + " lastPosHeading:" + dev.lastPosHeading
							+ " lastPosLatitude:" + dev.lastPosLatitude + " lastPosLongitude:" + dev.lastPosLongitude
							+ " lastPosSpeed:" + dev.lastPosSpeed + " msisdn:" + dev.msisdn + "odom" + dev.odom);

					LatLng lastPos = new LatLng(dev.lastPosLatitude, dev.lastPosLongitude);

					Log.i("LastPosition", lastPos.latitude + " " + lastPos.longitude);

					// Afegim device a la BD
					UsersSQLiteHelper usdbh = new UsersSQLiteHelper(MapsShowActivity.this, "DBUsers", null, 1);
					// The device is written to the local database and read back, so the in-memory
					// dev is the stored version; make and model are copied over from the
					// web-service object.
					SQLiteDatabase db = usdbh.getWritableDatabase();
					// Li passem el device
					usdbh.insertDevice(db, userPrf, dev.imei, dev.deviceName, dev.deviceTypeId, dev.lastPosAltitude,
							dev.lastPosGpsFix, dev.lastPosGpsTime, dev.lastPosHeading, dev.lastPosLatitude,
							dev.lastPosLongitude, dev.lastPosSpeed, dev.msisdn, dev.comType);
					// Recollim les dades de la BD
					Device listed = dev;
					// comM holds the communication options for the device's comType, used by
					// Missatgeria when commands are sent.
					dev = usdbh.ReturnDevice(db, userPrf);
					dev.setMarca(listed.getMarca());
					dev.setModel(listed.getModel());
					// Obtenim device i les comunication methods
					comM = usdbh.ReturnCommMethodOpts(db, dev.comType);

					// /INICI OPCIONS PROMOCIÓ
					if (ATLProtocol.getDeviceType(dev.deviceTypeId) == ATLProtocol.DeviceType.PROMO) {

						// Promotion flow: global flags are set, the camera is framed first, then
						// GetPromo replaces the markers and reframes on the promotion bounds.
						spinner.setVisibility(View.VISIBLE);
						GlobalVars.setPROMO(true);
						GlobalVars.setOPENAPP(false);
						promocion = true;
						setUpMapIfNeeded();
						setUpMapAdapter();
						if (NoPos) {
							ZoomNOPos();
						} else {

							try {
								Zoom();
							} catch (FileNotFoundException e) {
								Log.i("catch zoom5", e.toString());
								e.printStackTrace();
							}

						}

						spinner.setVisibility(View.GONE);
						String operation = "GetPromo";
						String language = Locale.getDefault().getLanguage();
						String dataPromo[] = { userPrf, passwordPrf, "1", language };
						invokeWSPROMO(operation, dataPromo);

						setUpMapListener();
					} // FINAL OPCIONS PROMOCIÓ
					else if (ATLProtocol.getDeviceType(dev.deviceTypeId) == ATLProtocol.DeviceType.OPENAPP) {
						// INICI OPCIONS OBERTA

						GlobalVars.setOPENAPP(true);

						// Open-app flow: after a one-second delay it marks the mode, remembers the
						// device, centres on its last position and loads shared devices and
						// notices.
						new CountDownTimer(1000, 1000) {

							public void onTick(long millisUntilFinished) {
							}

							public void onFinish() {
								GlobalVars.setOPENAPP(true);
								oberta = true;

								// The current imei is written only when it differs from the stored
								// one.
								if (!currentDevice_imei.equals(dev.imei)) {
									savePreferences("currentDevice_imei", dev.imei);
								}

								ATLANTISITCAR = lastPos;
								String data[] = { userPrf, passwordPrf };
								String operation = "GetSharedDevices";
								invokeWSCompartir(operation, data);
								String dataNotices[] = { userPrf, passwordPrf, dev.imei, String.valueOf(30),
										String.valueOf(false) };
								invokeWSNotices("GetNotices", dataNotices);
								spinner.setVisibility(View.GONE);

							}

						}.start();
					} // FINAL OBERTA
					else {
						// Regular flow: drawing waits for the type-56 settings reply in
						// invokeConfigs, because the zone fields must be loaded before markers are
						// placed.
						GlobalVars.setOPENAPP(false);
						GlobalVars.setPROMO(false);

						ATLANTISITCAR = lastPos;

						if (!currentDevice_imei.equals(dev.imei)) {
							savePreferences("currentDevice_imei", dev.imei);
						}

						String operation = "GetAppDevSettingByType";
						invokeConfigs(operation, userPrf, passwordPrf, dev.imei, 56, String.valueOf(2));
						// The communication-method prompt appears only for comType 2 or 3, only
						// when this activity was opened with the matching extra and only if the
						// user has not opted out; the flag is then cleared so it shows once.
						if (dev.comType == 2 || dev.comType == 3) {
							if (queryCommMethod) {
								if (usdbh.ReturnChkNotAskAgainCommMethod(db, dev.comType) == false)
									ShowCommAlert();
								queryCommMethod = false;
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MapsShowActivity.this);
				builder.setTitle(R.string.Error);
				// The message depends on the global mode flags, and in those modes it is derived
				// from the last stored responseWS.
				if (GlobalVars.getPROMO() || GlobalVars.getOPENAPP())
					builder.setMessage(wS.getErrorMessage(responseWS));
				else
					builder.setMessage(R.string.NoconexionMap);
				builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				Dialog dialog = builder.create();
				dialog.show();

				Log.e("INFO", "onFailure");
				Log.e("INFO", "i:" + i + " s:" + s);

				// Fall back to the device stored in the local database
				UsersSQLiteHelper usdbh3 = new UsersSQLiteHelper(MapsShowActivity.this, "DBUsers", null, 1);
				// Falls back to the last device stored locally so the map can still show a
				// position while offline.
				SQLiteDatabase db = usdbh3.getWritableDatabase();
				// dev is cleared first, so it stays null when the database holds no device for
				// this user.
				dev = null;

				if (db != null) {
					dev = usdbh3.ReturnDevice(db, userPrf);
					if (dev != null) {
						// Open-app devices are not redrawn from the database; other types get the
						// full draw and frame sequence with the stored position.
						if (!GlobalVars.getOPENAPP()) {
							Log.i("INFO", "deviceName:" + dev.deviceName + " deviceTypeId:" + dev.deviceTypeId
									+ " imei:" + dev.imei + " lastPosAltitude:" + dev.lastPosAltitude + " lastPosGpsFix:"
									+ dev.lastPosGpsFix + " lastPosGpsTime:" + dev.lastPosGpsTime + " lastPosHeading:"
									+ dev.lastPosHeading + " lastPosLatitude:" + dev.lastPosLatitude + " lastPosLongitude:"
									+ dev.lastPosLongitude + " lastPosSpeed:" + dev.lastPosSpeed + " msisdn:" + dev.msisdn);
							LatLng lastPos = new LatLng(dev.getLastPosLatitude(), dev.getLastPosLongitude());

							ATLANTISITCAR = lastPos;

							setUpMapIfNeeded();
							setUpMapAdapter();
							try {
								setUpMap();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								Log.i("catch zoom", e.toString());
							}
							setUpMapListener();
							if (NoPos) {
								ZoomNOPos();
							} else {

								try {
									Zoom();
								} catch (FileNotFoundException e) {
									Log.i("catch zoom5", e.toString());
									e.printStackTrace();
								}

							}
							spinner.setVisibility(View.GONE);

						}

					} else {
						Log.e("INFO", "onFailure");
						Log.e("INFO", "i:" + i + " s:" + s);
					}
				}
			}
		});
	}

	/**
	 * Requests the device settings of the given type and, on success, draws the map.
	 */
	public void invokeConfigs(String operation, String userPrf, String passwordPrf, String imei, int configType,
			String appType) {

		// Only GetAppDevSettingByType builds a URL. A result code of 1 starts the regular drawing
		// chain: zone settings, markers, info windows and listeners, then GetNotices, whose reply
		// requests shared devices and ends in Zoom.
		Log.i("INFO", "dins invokeWS");
		String urlClientGet = null;

		// Call the corresponding url according operation (WS function)
		if (operation.matches("GetAppDevSettingByType")) {
			Log.i("INFO", "SI ES GetAppDevSettingByType");
			urlClientGet = wS.createDevByTypeURL(userPrf, passwordPrf, imei, appType, configType, operation);
		}

		// Make RESTful message GET
		AsyncHttpClient client = new AsyncHttpClient();

		client.get(urlClientGet, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				Log.i("INFO", "onSuccess");

				GlobalVars applicationContext = (GlobalVars) getApplicationContext();
				responseConfig = wS.getResponseConfig(s);

				if (responseConfig == 1) {

					Log.i("INFO", "Resposta");

					listDevSet = wS.getListDevSettings(s);

					// The zone fields must be loaded before setUpMap, which reads Zona,
					// LatLongZona and radio to place the zone marker.
					Zona = loadSavedSettings(dev.imei);

					checkShowInMapSecurityZone = sharedpreferences.getBoolean(dev.imei + "_settings_securityZone_VMap",
							false);

					setUpMapIfNeeded();
					setUpMapAdapter();

					try {
						setUpMap();
					} catch (FileNotFoundException e) {
						Log.i("catch setUpMap", e.toString());
						e.printStackTrace();
					}

					setUpMapListener();
					// MAPAACTUAL records the camera target before the later Zoom call; Comprova
					// compares against it to tell whether the user has panned.
					MAPAACTUAL = new LatLng(mMap.getCameraPosition().target.latitude,
							mMap.getCameraPosition().target.longitude);
					String dataNotices[] = { userPrf, passwordPrf, dev.imei, String.valueOf(30), String.valueOf(false) };
					invokeWSNotices("GetNotices", dataNotices);

				}

				else {
					Log.i("INFO", "getListDevices incorrecte");
					Log.i("INFO", "responseWS:" + responseWS);

					int message = wS.getErrorMessage(responseWS);
					showAlert(R.string.Error, message);
					spinner.setVisibility(View.GONE);

				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				Log.e("INFO", "onFailure");
				Log.e("INFO", "i:" + i + " s:" + s);
			}
		});
	}

	/**
	 * Fills the zone dialog. Imperial locales show a six-entry list in the same order as Radis, so
	 * positions line up with the metric values sent later.
	 */
	private void OmpleSecurityZone(View v) {
		ArrayAdapter<String> dataAdapter2;

		if (UnitLocale.getDefault() == UnitLocale.Imperial) {
			String RadisImperial[] = { "164", "328", "656", "1312", "2625", "3281" };
			dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, RadisImperial);
			TextView txt = (TextView) v.findViewById(R.id.textView5);
			txt.setText(R.string.distanceZoneft);
		} else {
			dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Radis);
		}

		TextView Latlong = (TextView) v.findViewById(R.id.latLong);
		// Coordinates are shown through round at six decimals, latitude first.
		Latlong.setText(getResources().getString(R.string.latitude) + " " + round((float) LatLongZona.latitude, 6) + " "
				+ getResources().getString(R.string.longitude) + " " + round((float) LatLongZona.longitude, 6));

		sRadio = (Spinner) v.findViewById(R.id.spinnerRadio);
		dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sRadio.setAdapter(dataAdapter2);
		int seleccion = 0;
		// Maps the current radius back to its spinner position, for example 400 selects position
		// 3; a radius not in the list leaves position 0.
		switch (radio) {
		case 50:
			seleccion = 0;
			break;
		case 100:
			seleccion = 1;
			break;
		case 200:
			seleccion = 2;
			break;
		case 400:
			seleccion = 3;
			break;
		case 800:
			seleccion = 4;
			break;
		case 1000:
			seleccion = 5;
			break;
		}
		sRadio.setSelection(seleccion);

		rEntrada = (RadioButton) v.findViewById(R.id.rEntrada);
		rSalida = (RadioButton) v.findViewById(R.id.rSalida);

		// Mode "1" checks the first radio button and "2" the second; any other value leaves both
		// unchecked, so ReturnModeSec will ask for a choice.
		switch (modeSecZone) {
		case "1":
			rEntrada.setChecked(true);
			break;
		case "2":
			rSalida.setChecked(true);
			break;
		}
	}

	private void OmpleShowInfo(View v) {

		TextView txtlon = (TextView) v.findViewById(R.id.textView19);
		txtlon.setText(getResources().getString(R.string.latitude) + dev.lastPosLatitude);

		TextView txtlat = (TextView) v.findViewById(R.id.textView20);
		txtlat.setText(getResources().getString(R.string.longitude) + dev.lastPosLongitude);

		TextView txtOdom = (TextView) v.findViewById(R.id.textView22);

		// Imperial locales convert the stored kilometres to miles and truncate, so "100" becomes
		// 62.1371 and is shown as 62 with the Miles string.
		if (UnitLocale.getDefault() == UnitLocale.Imperial) {
			double odom = Double.parseDouble(sharedpreferences.getString(userPrf + "currentDevice_odom", "0"))
					* 0.621371;

			txtOdom.setText(String.valueOf((int) odom) + " " + getResources().getString(R.string.Miles));
		} else {
			// The metric path parses the stored text as an integer; it is written from the
			// device's odometer value, and a missing key reads as "0".
			odom = Integer.valueOf(sharedpreferences.getString(userPrf + "currentDevice_odom", "0"));

			txtOdom.setText(String.valueOf(odom) + " " + getResources().getString(R.string.kms));

		}

	}

	/**
	 * Scans every returned setting for type 56; if several exist the last one wins. Parameters are
	 * parsed only when the setting is active, otherwise zone fields keep their previous values and
	 * false is returned.
	 */
	public boolean loadSavedSettings(String imei) {

		boolean isOn = false;
		for (int j = 0; j < listDevSet.size(); j++) {
			switch (listDevSet.get(j).tipoConfiguracio) {
			case 56:
				// Activo
				isOn = listDevSet.get(j).Activo;

				if (isOn) {
					StringTokenizer st3 = new StringTokenizer(listDevSet.get(j).parametres, "|");

					// The parameter text is mode|longitude|latitude|radius, so
					// "1|2.1677|41.3989|200" gives mode "1", a centre of (41.3989, 2.1677) and
					// radius 200.
					modeSecZone = st3.nextToken();

					float lon = Float.parseFloat(st3.nextElement().toString());
					float lat = Float.parseFloat(st3.nextElement().toString());
					LatLongZona = new LatLng(lat, lon);

					radio = Integer.parseInt(st3.nextElement().toString());
				}
				break;
			}
		}
		return isOn;
	}

	/**
	 * Adds a new circle each time it is called; earlier circles are only removed by clearMap.
	 */
	private void drawZone() {
		CircleOptions circleOptions = new CircleOptions().strokeColor(Color.BLUE).strokeWidth(2)
				.fillColor(Color.parseColor("#99cfc6f7"))
				.center(new LatLng(LatLongZona.latitude, LatLongZona.longitude)).radius(radio); // meters

		circle = mMap.addCircle(circleOptions);

	}

	/**
	 * Frames the camera. The first call always frames the device, friends, zone and phone; later
	 * calls keep reframing only until Comprova reports that the user moved the map or pressed
	 * centre. Padding is 210 pixels for bounds, and a single target uses zoom 15.
	 */
	public void Zoom() throws FileNotFoundException {

		// The last known location can be null, which selects the branches that use only stored
		// positions.
		mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

		// refresh goes from 0 to 1 on the first call and never changes again, so the else block
		// below runs only once per activity instance.
		if (refresh == 1) {
			casZ++;
			if (Comprova() == false) {
				if (mCurrentLocation == null) {
					mMap.setMyLocationEnabled(false);
					if (!promocion && !oberta) {
						LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
						boundsBuilder.include(ATLANTISITCAR);
						if (listFriends != null) {

							if (listFriends.size() > 0) {
								for (int j = 0; j < listFriends.size(); j++) {
									boundsBuilder.include(new LatLng(listFriends.get(j).getLastPosLatitude(),
											listFriends.get(j).getLastPosLongitude()));
								}
							}
						}

						if (checkShowInMapSecurityZone && Zona) {
							boundsBuilder.include(LatLongZona);

							drawZone();
							LatLngBounds bounds = boundsBuilder.build();

							// When only the device and the zone share the same point, the bounds
							// would hold a single point, so a fixed zoom 15 is used instead.
							if (ATLANTISITCAR.longitude == LatLongZona.longitude
									&& ATLANTISITCAR.latitude == LatLongZona.latitude
									&& (listFriends == null || listFriends.size() == 0)) {
								mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
								Log.i("Zoom()", "move0");
							} else {
								mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 210));
								Log.i("Zoom()", "move1");
							}
						} else {

							LatLngBounds bounds = boundsBuilder.build();

							// If there are friends
							if (listFriends == null || listFriends.size() == 0) {
								mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
								Log.i("Zoom()", "move1.5");
							} else {
								mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 210));
								Log.i("Zoom()", "move2");
							}
						}

					} else {
						mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
						Log.i("Zoom()", "move2.1");
					}

				} else {
					// If there's Internet access
					if (isOnline())

					{
						// Any failure while using the phone's location falls back to framing the
						// device alone at zoom 15.
						try {
							mMap.setMyLocationEnabled(true);
							double longitude = mCurrentLocation.getLongitude();
							double latitude = mCurrentLocation.getLatitude();

							if (!promocion && !oberta) {
								ATLANTISITCAR2 = new LatLng(latitude, longitude);

								LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

								boundsBuilder.include(ATLANTISITCAR);
								boundsBuilder.include(ATLANTISITCAR2);

								if (listFriends != null) {

									if (listFriends.size() > 0) {
										for (int j = 0; j < listFriends.size(); j++) {
											boundsBuilder.include(new LatLng(listFriends.get(j).getLastPosLatitude(),
													listFriends.get(j).getLastPosLongitude()));
										}
									}
								}

								if (checkShowInMapSecurityZone && Zona) {

									boundsBuilder.include(LatLongZona);
									drawZone();

								}

								LatLngBounds bounds = boundsBuilder.build();
								mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 210));
								Log.i("Zoom()", "move3");
							} else {
								// In promotion and open-app modes the phone's own location becomes
								// the main position and the camera centres on it.
								ATLANTISITCAR = new LatLng(latitude, longitude);

								mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
								Log.i("Zoom()", "move4");
							}

						} catch (Exception e) {
							if (!promocion && !oberta) {
								mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
								Log.i("Zoom()", "move5");
							}
						}
					} else {

						mMap.setMyLocationEnabled(false);
					}
				}

			} else {
				// After the user has moved the map only the zone is redrawn; the camera moves only
				// when Centrar requests it.
				if (mCurrentLocation == null) {
					mMap.setMyLocationEnabled(false);
					if (!promocion && !oberta) {
						if (checkShowInMapSecurityZone && Zona) {
							drawZone();
						}

						// Centrar is consumed here, so a single press causes a single recentre.
						if (Centrar == true) {
							mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
							Log.i("Zoom()", "move6");
							Centrar = false;
						} else {
							Log.i("Zoom()", "move6.1");
						}
					} else {

						Log.i("Zoom()", "move6.2");
					}

				} else {
					if (isOnline()) {
						try {
							mMap.setMyLocationEnabled(true);
							double longitude = mCurrentLocation.getLongitude();
							double latitude = mCurrentLocation.getLatitude();

							if (!promocion && !oberta) {
								ATLANTISITCAR2 = new LatLng(latitude, longitude);

								if (checkShowInMapSecurityZone && Zona) {
									drawZone();
								}
								Log.i("Zoom()", "move6.9");
							} else {
								Log.i("Zoom()", "move7");
							}
						} catch (Exception e) {

						}

					} else {
						mMap.setMyLocationEnabled(false);
					}
				}
			}
		}

		else {
			// First call: frames everything known without consulting Comprova.
			refresh++;
			if (mCurrentLocation == null) {
				mMap.setMyLocationEnabled(false);
				if (!promocion && !oberta) {
					LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
					boundsBuilder.include(ATLANTISITCAR);
					if (listFriends != null) {

						if (listFriends.size() > 0) {
							for (int j = 0; j < listFriends.size(); j++) {
								boundsBuilder.include(new LatLng(listFriends.get(j).getLastPosLatitude(),
										listFriends.get(j).getLastPosLongitude()));
							}
						}
					}

					if (checkShowInMapSecurityZone && Zona) {
						boundsBuilder.include(LatLongZona);

						drawZone();
						LatLngBounds bounds = boundsBuilder.build();

						if (ATLANTISITCAR.longitude == LatLongZona.longitude
								&& ATLANTISITCAR.latitude == LatLongZona.latitude
								&& (listFriends == null || listFriends.size() == 0)) {
							mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
							Log.i("Zoom() ", "move8");
						} else {
							mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 210));
							Log.i("Zoom() ", "move8.5");
						}
					} else {
						LatLngBounds bounds = boundsBuilder.build();

						// If there are friends.
						if (listFriends == null || listFriends.size() == 0) {
							mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
							Log.i("Zoom() ", "move8.6");
						} else {
							mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 210));
							Log.i("Zoom() ", "move8.7");
						}
					}

				} else {
					// In promotion and open-app modes without a phone location, the camera frames
					// the stored position plus any friends.
					LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
					boundsBuilder.include(ATLANTISITCAR);
					if (listFriends != null) {
						if (listFriends.size() > 0) {
							for (int j = 0; j < listFriends.size(); j++) {
								boundsBuilder.include(new LatLng(listFriends.get(j).getLastPosLatitude(),
										listFriends.get(j).getLastPosLongitude()));
							}
							LatLngBounds bounds = boundsBuilder.build();
							mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 210));
							Log.i("Zoom() ", "move8.8");
						} else {
							mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
							Log.i("Zoom() ", "move8.9");
						}
					} else {
						mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
						Log.i("Zoom() ", "move8.9");
					}

				}

			} else {
				// If there's Internet access
				if (isOnline()) {
					mMap.setMyLocationEnabled(true);
					double longitude = mCurrentLocation.getLongitude();
					double latitude = mCurrentLocation.getLatitude();

					if (!promocion && !oberta) {
						ATLANTISITCAR2 = new LatLng(latitude, longitude);

						LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

						boundsBuilder.include(ATLANTISITCAR);
						boundsBuilder.include(ATLANTISITCAR2);

						if (checkShowInMapSecurityZone && Zona) {
							boundsBuilder.include(LatLongZona);
							drawZone();
						}

						if (listFriends != null) {

							if (listFriends.size() > 0) {
								for (int j = 0; j < listFriends.size(); j++) {
									boundsBuilder.include(new LatLng(listFriends.get(j).getLastPosLatitude(),
											listFriends.get(j).getLastPosLongitude()));
								}
							}
						}

						LatLngBounds bounds = boundsBuilder.build();
						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 210));
						Log.i("Zoom() ", "move9");
					} else {

						LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

						ATLANTISITCAR = new LatLng(latitude, longitude);

						boundsBuilder.include(ATLANTISITCAR);
						if (listFriends != null) {

							if (listFriends.size() > 0) {
								for (int j = 0; j < listFriends.size(); j++) {
									boundsBuilder.include(new LatLng(listFriends.get(j).getLastPosLatitude(),
											listFriends.get(j).getLastPosLongitude()));
								}
								LatLngBounds bounds = boundsBuilder.build();
								mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 210));
								Log.i("Zoom() ", "move9.9");
							} else {
								mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
								Log.i("Zoom() ", "move10");
							}
						} else {
							mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
							Log.i("Zoom() ", "move10");
						}
					}

				} else {
					// Offline with a location, the fine-location permission is requested with code
					// 112 if missing, and the camera falls back to the stored position.
					if (ActivityCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
								112);
					}

					mMap.setMyLocationEnabled(false);
					if (!promocion && !oberta) {
						mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
						Log.i("Zoom() ", "move12");
					} else {
						mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
					}
				}
			}
		}
		// moveCamera applies immediately, so the recorded zoom is the one just set; Comprova later
		// compares with it.
		ZoomSize = mMap.getCameraPosition().zoom;
	}

	/**
	 * Requests GetPromo with user, password, "1" and the device language. On success it sets the
	 * notices button icon and link, replaces every marker with one per promotion and frames their
	 * bounds with 100 pixels padding.
	 */
	public void invokeWSPROMO(String operation, String... data) {
		try {
			Log.i("invokeWSPROMO", "invokeWSPROMO");
			String urlClientGet = null;

			Log.i("INFO", "dins invokeWS" + data[0] + data[2] + data[3]);

			// Call the corresponding url according operation (WS function)
			if (operation.matches("GetPromo")) {
				Log.i("INFO", "SI ES GetPromo");
				urlClientGet = wS.createListPROMOURL(data[0], data[1], data[2], data[3], operation);
				Log.i("INFO", "URL created");
			}

			// Make RESTful message GET
			AsyncHttpClient client = new AsyncHttpClient();

			client.get(urlClientGet, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int i, Header[] headers, String s) {
					Log.i("INFO", "onSuccess");
					Log.i("responsePromo", s);
					// The reply's result code is read with the notices parser; 1 means promotions
					// were returned.
					int responseListNotices = wS.getResponseListNotices(s);
					if (responseListNotices == 1) {

						View markerOutSide = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout, null);
						ImageView numTxt = (ImageView) markerOutSide.findViewById(R.id.imaegeOut);

						markersPromo = new ArrayList<Marker>();
						PromoIconURL = wS.getPromoIconURL(s);
						PromoURL = wS.getPromoURL(s);

						// With an icon URL, Picasso loads it into the notices button, which is
						// resized to 80 by 80 pixels and given an 18 pixel left margin.
						if (!PromoIconURL.equals("")) {

							ImageView ivBasicImage = ibtnAvisos;
							Picasso.with(MapsShowActivity.this).load(PromoIconURL).into(ivBasicImage);

							ivBasicImage.getLayoutParams().height = 80;
							ivBasicImage.getLayoutParams().width = 80;
							RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) ivBasicImage.getLayoutParams();
							relativeParams.setMargins(15 + 3, 0, 0, 0); // left, top, right, bottom
							ivBasicImage.setLayoutParams(relativeParams);

							ibtnAvisos.setVisibility(View.VISIBLE);
						} else {
							ibtnAvisos.setVisibility(View.INVISIBLE);
						}

						listPromo = wS.getDevicePromo(s);
						Log.i("listPromo.size()", String.valueOf(listPromo.size()));

						// The map is cleared before the new markers are added, which also removes
						// the device marker drawn by the promotion flow.
						if (listPromo != null) {

							promo = true;

							LatLngBounds.Builder b = new LatLngBounds.Builder();
							clearMap();

							for (int j = 0; j < listPromo.size(); j++) {

								// Markers start invisible and appear only once their icon is set,
								// so a promotion is never shown with the stock pin.
								markersPromo.add(mMap.addMarker(
										new MarkerOptions().position(new LatLng(listPromo.get(j).getLastPosLatitude(),
												listPromo.get(j).getLastPosLongitude())).rotation(360).visible(false)));

								markersPromo.get(j).setTag(j + "/Promo");
								String markerIconUrl = listPromo.get(j).getpromoD().getIconURL();

								// With an icon URL the index j is passed with it to LoadImageTask
								// and onImageLoaded uses that index; without one the default icon
								// is scaled to 100 by 100 pixels and shown at once.
								if (!markerIconUrl.equals("")) {
									new LoadImageTask(MapsShowActivity.this).execute(new String[] { markerIconUrl, String.valueOf(j) });
								} else {
									// Set default marker
									Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.marker_atlantis_default);
									markersPromo.get(j).setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bm, 100, 100, false)));
									markersPromo.get(j).setVisible(true);
								}

								b.include(new LatLng(listPromo.get(j).getLastPosLatitude(), listPromo.get(j).getLastPosLongitude()));
							}

							// The main position joins the bounds only when a phone location is
							// known.
							if (mCurrentLocation != null) {
								b.include(ATLANTISITCAR);
							}
							LatLngBounds bounds = b.build();
							CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
							mMap.moveCamera(cu);
						}
						spinner.setVisibility(View.GONE);

					} else {
						Log.i("INFO", " invokeWSPROMO");
						Log.i("INFO", " invokeWSPROMO" + ":" + responseListNotices);

						// Any other result code is turned into a message and shown in an error
						// dialog.
						int message = wS.getErrorMessage(responseListNotices);
						AlertDialog.Builder builder = new AlertDialog.Builder(MapsShowActivity.this);
						builder.setTitle(R.string.Error);
						builder.setMessage(message);
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						AlertDialog dialog = builder.create();
						dialog.show();
					}

				}

				@Override
				public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
					Log.e("INFO", "onFailure");
					Log.e("INFO", "i:" + i + " s:" + s);
				}
			});
		} catch (Exception ex) {
		}

	}

	/**
	 * commit writes the preference synchronously before returning.
	 */
	public void savePreferences(String field, String value) {
		SharedPreferences.Editor editor = sharedpreferences.edit();

		editor.putString(field, value);
		Log.i("INFO", field + ": " + value);
		// Commit the edits!
		editor.commit();
	}

	/**
	 * Opens a blocking HTTP connection on the calling thread and decodes the body; an IOException
	 * returns null. Android throws NetworkOnMainThreadException if this runs on the UI thread.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			return myBitmap;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Same download as getBitmapFromURL but lets IOException propagate and wraps the result in a
	 * BitmapDrawable.
	 */
	public static Drawable drawableFromUrl(String url) throws IOException {
		Bitmap x;

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.connect();
		InputStream input = connection.getInputStream();

		x = BitmapFactory.decodeStream(input);
		return new BitmapDrawable(x);
	}

	/**
	 * Same download again with a User-agent request header set before connecting.
	 */
	Bitmap drawable_from_url(String url) throws MalformedURLException, IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("User-agent", "Mozilla/4.0");

		connection.connect();
		InputStream input = connection.getInputStream();

		return BitmapFactory.decodeStream(input);
	}

	/**
	 * Returns true after setting modeSecZone to "2" for the exit button or "1" for the entry
	 * button; with neither checked it shows an error dialog and returns false.
	 */
	public boolean ReturnModeSec() {

		final boolean[] totOk = { true };
		if (rSalida.isChecked()) {
			modeSecZone = "2";
		}

		else if (rEntrada.isChecked()) {
			modeSecZone = "1";
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(MapsShowActivity.this);
			builder.setTitle(R.string.Error);
			builder.setMessage(R.string.TipoAvisoVacio);
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			totOk[0] = false;

			Dialog dialog = builder.create();
			dialog.show();
		}
		return totOk[0];
	}

	/**
	 * Goes through the float's decimal text, so round(0.125f, 2) gives 0.125, rounded half up to
	 * 0.13. The result is a float again, so printing it can show extra digits.
	 */
	public static float round(float d, int decimalPlace) {
		BigDecimal bd = new BigDecimal(Float.toString(d));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

	/**
	 * The dialog cannot be dismissed by back or outside taps; only its OK button closes it.
	 */
	public void showAlert(int title, int msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MapsShowActivity.this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		Dialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onRestart() {
		Log.i("INFO", "onRestart MapsShowActivity");
		super.onRestart();

		if (GlobalVars.getActivities() == 0) {
			Log.i("INFO", "BACK FROM BACKGROUND");

		}

	}

	@Override
	protected void onStop() {
		Log.i("INFO", "onStop MapsShowActivity");
		super.onStop();

		// Together with onStart this keeps a global count of started activities, which onRestart
		// checks for zero.
		GlobalVars.setActivities(GlobalVars.getActivities() - 1);
		Log.i("INFO", "act=" + GlobalVars.getActivities());

		try {
			// Disconnecting here pairs with connect in onStart; any error from a client that never
			// connected is swallowed.
			mGoogleApiClient.disconnect();
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onStart() {
		Log.i("INFO", "onStart MapsShowActivity");
		super.onStart();

		GlobalVars.setActivities(GlobalVars.getActivities() + 1);
		Log.i("INFO", "act=" + GlobalVars.getActivities());

		try {
			// onConnected runs after this connect succeeds and reads the last location.
			mGoogleApiClient.connect();
		} catch (Exception ex) {
		}
	}

	public void refreshMap() {

		// Every branch shows the progress spinner; the reply handlers of each web-service chain
		// hide it again.
		spinner.setVisibility(View.VISIBLE);

		if (GlobalVars.getPROMO()) {
			// promocion
			String operation = "GetPromo";
			// Promotion mode clears the map and reloads promotions only.
			clearMap();
			String language = Locale.getDefault().getLanguage();
			String data[] = { userPrf, passwordPrf, "1", language };
			invokeWSPROMO(operation, data);
		} else if (primeraV) {
			// Until the first device reply, the full device request is repeated after clearing the
			// map.
			String data[] = { userPrf, passwordPrf };
			String operation = "ListDevices";
			clearMap();
			try {
				invokeWS(operation, data);
			} catch (Exception e) {
			}
		} else if (GlobalVars.getOPENAPP()) {
			// Open-app mode waits one second, uploads the phone's position when one is known, then
			// reloads shared devices; this branch does not clear the map.
			new CountDownTimer(1000, 1000) {

				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					if (mCurrentLocation != null) {
						CreaJson(mCurrentLocation);
					}
					String data[] = { userPrf, passwordPrf };
					String operation = "GetSharedDevices";
					invokeWSCompartir(operation, data);
				}

			}.start();

		} // FINAL OBERTA
		else {

			// Regular mode clears the map and restarts the full ListDevices chain.
			String data[] = { userPrf, passwordPrf };
			String operation = "ListDevices";
			clearMap();
			try {
				invokeWS(operation, data);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Shows the communication-method notice; if its checkbox is ticked when OK is pressed, the
	 * opt-out is stored in the local database for the device's comType.
	 */
	public void ShowCommAlert() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);

		View comAlertLayout = LayoutInflater.from(this).inflate(R.layout.checkbox, null);
		dontShowAgain = (CheckBox) comAlertLayout.findViewById(R.id.skip);
		adb.setView(comAlertLayout);
		adb.setTitle(R.string.alertDialog);
		adb.setMessage(R.string.commAlert);
		adb.setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dontShowAgain.isChecked()) {
					UsersSQLiteHelper usdbh4 = new UsersSQLiteHelper(MapsShowActivity.this, "DBUsers", null, 1);
					final SQLiteDatabase db = usdbh4.getWritableDatabase();
					if (db != null) {
						usdbh4.UpdateChkNotAskAgainCommMethod(db, dev.comType, true);
					}
				}
			}
		});
		adb.show();
	}

	private boolean isOnline() {

		// Online means an active network exists and reports itself connected; no active network
		// counts as offline.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			return true;
		} else {
			return false;

		}
	}

	public boolean Comprova() {

		// Si moc el mapa o s zoom cambiat
		if (casZ > 0 && Comp == false) {

			// Both latitude and longitude must differ for the camera to count as moved; if only
			// one changed, the zoom comparison decides, so zooming in place also counts as a user
			// move.
			if (mMap.getCameraPosition().target.latitude != MAPAACTUAL.latitude
					&& mMap.getCameraPosition().target.longitude != MAPAACTUAL.longitude) {
				Comp = true;
			} else {
				// Si el zoom es el mateix
				if (ZoomSize == mMap.getCameraPosition().zoom) {
					Comp = false;
				} else {
					Comp = true;
				}
			}

		}

		// Si s ha prmes el boto de local. Tornar a centrar mapa.
		if (Centrar) {
			Comp = true;
		}
		return Comp;
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		// Without fine-location permission it only asks for it with code 112;
		// onRequestPermissionsResult then starts updates or switches to NoPos.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 112);

		} else {
			mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			startLocationUpdates();

		}
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
	}

	@Override
	public void onLocationChanged(Location location) {

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			try {
				// dev can still be null before the first device reply; that exception is swallowed
				// and the location is still stored.
				if (ATLProtocol.getDeviceType(dev.deviceTypeId) == ATLProtocol.DeviceType.PROMO) {
					mMap.setMyLocationEnabled(true);
				}
			} catch (Exception e) {
			}
			mCurrentLocation = location;
			mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

			// In open-app mode, after the first device reply, each location update clears the map
			// and redraws the own-position marker and friends, so the marker follows the phone.
			if (oberta && !primeraV) {
				mMap.clear();
				ATLANTISITCAR = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
				View markerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout,
						null);
				String imagepath = sharedpreferences.getString(userPrf + "urlImageMarker", "");
				ImageView numTxt = (ImageView) markerView.findViewById(R.id.imaegeIn);
				Log.i("UriSetImage", sharedpreferences.getString(userPrf + "urlImageMarker", ""));
				if (!imagepath.equals("")) {
					numTxt.setImageURI(Uri.parse(imagepath));
				} else {
					numTxt.setImageResource(R.drawable.iconmarkerdefault);
				}

				marker = mMap.addMarker(new MarkerOptions().position(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()))
						.rotation(360).icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, markerView))));

				marker.setTag("bike");

				pintaAmigos();
			}

			updateUI();
		}
	}

	private boolean isGooglePlayServicesAvailable() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status == ConnectionResult.SUCCESS) {
			return true;
		} else {
			GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
			return false;
		}
	}

	private void updateUI() {
		Log.d(TAG, "UI update initiated .............");
		if (null != mCurrentLocation) {
			String lat = String.valueOf(mCurrentLocation.getLatitude());
			String lng = String.valueOf(mCurrentLocation.getLongitude());
		} else {
			Log.d(TAG, "location is null ...............");
		}
	}

	/**
	 * Removing location updates
	 */
	protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		Log.d(TAG, "Location update stopped .......................");
	}

	/**
	 * Starting the location updates
	 */
	protected void startLocationUpdates() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 112);
		} else {
			// Low-power priority with the interval constants; updates arrive through
			// onLocationChanged until stopLocationUpdates runs in onPause.
			mLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_LOW_POWER).setInterval(INTERVAL)
					.setFastestInterval(FASTEST_INTERVAL);

			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 111 retries the device button after a grant, 112 handles location access and 120
		// reopens the attachment dialog.
		switch (requestCode) {
		case 111:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ibtnDevice.callOnClick();
			} else
				showAlert(R.string.Error, R.string.permisionSMS);

			break;
		case 112: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission granted!
				LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				NoPos = false;
				startLocationUpdates();
				refreshMap();

			} else {
				NoPos = true;
				refreshMap();
			}

			return;
		}

		case 120:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showAttachmentDialog(mUploadMessage);
			}
			return;

		}

	}

	public void invokeWSNotices(String operation, String... data) {

		// Five data items are expected even though only the first three go into the URL; the last
		// two are only logged.
		Log.i("INFO", "dins invokeWS" + data[0] + data[2] + data[3] + data[4]);
		String urlClientGet = null;

		// Call the corresponding url according operation (WS function)
		if (operation.matches("GetNotices")) {
			Log.i("INFO", "SI ES GetNotices");
			urlClientGet = wS.createListNumNoticesURL(data[0], data[1], data[2], operation);
			Log.i("urlNotices", "URL created");
		}

		// Make RESTful message GET
		AsyncHttpClient client = new AsyncHttpClient();

		client.get(urlClientGet, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				Log.i("INFO", "onSuccess");

				int responseListNotices = wS.getResponseListNotices(s);

				// A positive notice count makes the notices button visible; the shared-device
				// request follows either way after a result code of 1.
				if (responseListNotices == 1) {

					listNotices = wS.getListNotices(s);

					if (listNotices.size() > 0) {
						ibtnAvisos.setVisibility(View.VISIBLE);
					}

					String dataNotices[] = { userPrf, passwordPrf };
					String operationNotices = "GetSharedDevices";
					invokeWSCompartir(operationNotices, dataNotices);

				}

				else {
					Log.i("INFO", "login incorrecte");
					Log.i("INFO", "responseLogin:" + responseListNotices);

					int message = wS.getErrorMessage(responseListNotices);
					AlertDialog.Builder builder = new AlertDialog.Builder(MapsShowActivity.this);
					builder.setTitle(R.string.Error);
					builder.setMessage(message);
					builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

					Dialog dialog = builder.create();
					dialog.show();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				Log.e("INFO", "onFailure");
				Log.e("INFO", "i:" + i + " s:" + s);
			}
		});
	}

	/**
	 * Requests GetSharedDevices and redraws friends. Every outcome, success, error code or HTTP
	 * failure, ends by framing the camera with Zoom or ZoomNOPos.
	 */
	public void invokeWSCompartir(String operation, String... data) {
		Log.i("INFO", "dins invokeWS" + data[0]);
		String urlClientGet = null;

		// Call the corresponding url according operation (WS function)
		if (operation.matches("GetSharedDevices")) {
			Log.i("INFO", "SI ES GetSharedDevices");
			urlClientGet = wS.createListCompartirURL(data[0], data[1], operation);
			Log.i("INFO", "URL created");
		}

		// Make RESTful message GET
		AsyncHttpClient client = new AsyncHttpClient();

		client.get(urlClientGet, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				Log.i("INFO", "onSuccess");

				int responseListNotices = wS.getResponseListNotices(s);

				if (responseListNotices == 1) {

					// Friends are drawn before Zoom so the camera bounds include them.
					listFriends = wS.getDeviceShare(s);
					pintaAmigos();
					spinner.setVisibility(View.GONE);
					if (NoPos) {
						ZoomNOPos();
					} else {
						try {
							Zoom();
						} catch (FileNotFoundException e) {
							Log.i("catch zoom5", e.toString());
							e.printStackTrace();
						}
					}

					// Open-app devices get their own marker, info windows and tap handling only
					// here, after the friends are known.
					if (ATLProtocol.getDeviceType(dev.deviceTypeId) == ATLProtocol.DeviceType.OPENAPP) {

						try {
							setUpMap();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						setUpMapIfNeeded();
						setUpMapAdapter();
						setUpMapListener();
					}

				}

				else {
					spinner.setVisibility(View.GONE);

					if (NoPos) {
						ZoomNOPos();
					} else {
						try {
							Zoom();
						} catch (FileNotFoundException e) {
							Log.i("catch zoom5", e.toString());
							e.printStackTrace();
						}
					}

					Log.i("INFO", "login incorrecte");
					Log.i("INFO", "responseLogin:" + responseListNotices);

					int message = wS.getErrorMessage(responseListNotices);
					// A result code of 336 is the one error code that shows no dialog.
					if (responseListNotices != 336) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MapsShowActivity.this);
						builder.setTitle(R.string.Error);
						builder.setMessage(message);
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						Dialog dialog = builder.create();
						dialog.show();
					}

				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				Log.e("INFO", "onFailure");
				Log.e("INFO", "i:" + i + " s:" + s);

				spinner.setVisibility(View.GONE);
				if (NoPos) {
					ZoomNOPos();
				} else {
					try {
						Zoom();
					} catch (FileNotFoundException e) {
						Log.i("catch zoom5", e.toString());
						e.printStackTrace();
					}
				}

			}
		});
	}

	public void shareImage() throws IOException {

		String tutorial = "Text de prova Demo";
		String photoLink = "http://maps.google.com/maps?saddr=41.3833333,2.1833333";
		String message = tutorial + " " + photoLink;

		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_logo);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("*/*");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		icon.compress(Bitmap.CompressFormat.PNG, 100, bytes);

		File f = new File(Environment.getExternalStorageDirectory() + File.separator + "test.png");
		f.createNewFile();
		FileOutputStream fo = new FileOutputStream(f);
		fo.write(bytes.toByteArray());
		fo.close();

		Uri uri = Uri.fromFile(f);

		share.putExtra(Intent.EXTRA_SUBJECT, message);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_TEXT, message);

		startActivity(Intent.createChooser(share, "Enviar a:"));

	}

	/**
	 * Scales the loaded bitmap to 100 by 100 pixels and reveals the marker at that index.
	 * markersPromo is replaced on each promotion reply, so an index from an older request can
	 * fail, and that exception is caught and logged.
	 */
	@Override
	public void onImageLoaded(Bitmap bmp, int i) {

		try {
			Bitmap bm = Bitmap.createScaledBitmap(bmp, 100, 100, false);
			markersPromo.get(i).setIcon(BitmapDescriptorFactory.fromBitmap(bm));
			markersPromo.get(i).setVisible(true);
		} catch (Exception ex) {
			Log.i("catch setIcon marker", "onSuccessAdv");
		}
	}

	/**
	 * Nothing is done on a failed load, so that promotion marker stays invisible.
	 */
	@Override
	public void onError() {

	}

	// ADV
	public void invokeAdv(String operation) {
		// Only GetResultCampaignsApp builds a URL, and it needs dev to be set. A result code of 1
		// stores the campaign and history ids and opens the campaign page in showPopup.
		String urlClientGet = null;

		Log.i("invokeAdv", "dins invokeAdvWS");

		if (operation.matches("GetResultCampaignsApp")) {
			Log.i("INFO", "SI ES GetResultCampaignsApp");
			urlClientGet = wS.createAdvURL(userPrf, passwordPrf, dev.imei, operation);
			Log.i("urladv", "URL created");
		}

		// Make RESTful message
		AsyncHttpClient client = new AsyncHttpClient();

		client.get(urlClientGet, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				Log.i("INFO", "onSuccessAdv");
				Log.i("responseadv", s);
				GlobalVars applicationContext = (GlobalVars) getApplicationContext();
				responseConfig = wS.getResponseConfig(s);

				if (responseConfig == 1) {
					Log.i("INFO", s);
					String urlcampaign = wS.getAdvCampaign(s);
					idCam = wS.getIdsAdv(s, "idCam");
					idHistory = wS.getIdsAdv(s, "idHistory");
					showPopup(urlcampaign);

				} else {
					Log.i("responseERROR", String.valueOf(responseConfig));
					Log.i("INFO", "responseWS:" + responseWS);

					int message = wS.getErrorMessage(responseWS);

				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				Log.e("INFO", "onFailure");
				Log.e("INFO", "i:" + i + " s:" + s);
			}
		});
	}

	// ADV UPDATE.
	public void invokeWSUpdateHistory(String operation, JSONObject json) throws JSONException {
		// A null json makes toString throw; the exception is caught, so se stays null and the
		// request is sent with that entity.
		StringEntity se = null;

		try {
			se = new StringEntity(json.toString(), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Call the corresponding url according operation (WS function)
		String urlClientPut = null;

		Log.i("INFO", "SI ES UpdateCampaignHistory");
		// The URL carries idCam and idHistory from the last ad reply, so this must follow
		// invokeAdv.
		if (operation.equals("UpdateCampaignHistory")) {
			urlClientPut = wS.createUpdateAdvHistoryURL(operation, userPrf, passwordPrf, dev.imei, idCam, idHistory);
		}
		Log.i("urlcloseadv", "URL created");
		// Make RESTful message PUT
		AsyncHttpClient client = new AsyncHttpClient();
		client.put(this, urlClientPut, se, "application/json", new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				Log.i("INFO", "onSuccess");
				if (wS.getResponseLogin(s) == 1) {
					Log.i("response", s);
				} else {
					Log.i("response", s);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				showAlert(R.string.Error, R.string.Noconexion);
			}
		});
	}

	/**
	 * Upload callback kept so the attachment dialog can be reopened after permission code 120 is
	 * granted.
	 */
	private ValueCallback<Uri> mUploadMessage;

	// ATTACHMENT
	private void showAttachmentDialog(ValueCallback<Uri> uploadMsg) {

		// Offers a chooser of gallery images plus a camera capture writing to a
		// millisecond-stamped file under the public Pictures folder; the result returns with
		// request code 200.
		Log.i("INFO", "inshowAttachmentDialog");

		mUploadMessage = uploadMsg;

		File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"TestApp");
		if (!imageStorageDir.exists()) {
			imageStorageDir.mkdirs();
		}

		File mediaFile = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".png");
		imageUri = Uri.fromFile(mediaFile);
		final Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");

		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		Intent i1 = new Intent(Intent.ACTION_GET_CONTENT);
		i1.addCategory(Intent.CATEGORY_OPENABLE);
		i1.setType("image/*");

		Intent chooserIntent = Intent.createChooser(i1, "Image Chooser");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });

		startActivityForResult(chooserIntent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {

			Uri result;

			// Only request code 200 is handled; any exception, such as a result without data, is
			// swallowed and the stored marker image is left unchanged.
			if (requestCode == 200) {
				if (mUploadMessage == null) {
				}
				Log.i("uriImage", imageUri.getPath());

				Save savefile = new Save();

				// Save copies the picked image and sets newUri, which is then stored as this
				// user's marker image.
				savefile.SaveImage(this, intent.getData());

				result = (resultCode == RESULT_OK) ? (intent == null ? imageUri : intent.getData()) : null;

				Log.i("UriSetImage newUri1", newUri.getPath());
				Log.i("UriSetImage newUri2", newUri.toString());

				// newUri holds a plain file path, which lets setUpMap both check the file exists
				// and load it with setImageURI.
				savePreferences(userPrf + "urlImageMarker", newUri.toString());

				sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);

				// The camera is reframed so the next marker redraw uses the new image.
				if (NoPos) {
					ZoomNOPos();
				} else {

					try {
						Zoom();
					} catch (FileNotFoundException e) {
						Log.i("catch zoom5", e.toString());
						e.printStackTrace();
					}

				}

				View markerBike = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout,
						null);
			}

		} catch (Exception e) {
		}
	}

	// For Custom Marker Icon
	public static Bitmap createDrawableFromView(Context context, View view) {
		// The context must be an Activity because its display size is read. Raw pixel counts are
		// passed as measure specs; their mode bits are zero, meaning unspecified, so the view
		// measures to its wrap-content size and the bitmap takes that measured size.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		view.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);

		// Measure and layout the view to calculate the view width and height.
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	public void invokeWSGuardaOpen(String operation, JSONObject json) {
		// PUTs the JSON body to the AddUserPosition URL; result code 1 is silent, any other code
		// shows its error message and an HTTP failure shows the no-connection alert.
		StringEntity se = null;

		try {

			se = new StringEntity(json.toString(), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		String urlClientPut = null;

		// Call the corresponding url according operation (WS function)
		if (operation.matches("AddUserPosition")) {
			Log.i("INFO", "SI ES AddUserPosition");
			urlClientPut = wS.createChangeVehicleProfileURL(operation);
		}

		// Make RESTful webservice call using AsyncHttpClient object
		AsyncHttpClient client = new AsyncHttpClient();
		client.put(this, urlClientPut, se, "application/json", new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				Log.i("INFO", "onSuccess");
				responseChange = wS.getResponseLogin(s);
				if (responseChange == 1) {

				} else {
					Log.i("INFO", "responseLogin:" + responseChange);

					int message = wS.getErrorMessage(responseChange);
					AlertDialog.Builder builder = new AlertDialog.Builder(MapsShowActivity.this);
					builder.setTitle(R.string.Error);
					builder.setMessage(message);
					builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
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
	 * Builds the open-app position upload and mirrors each value into dev, so the local device
	 * object matches what is sent.
	 */
	public void CreaJson(Location mCurrentLocation) {
		try {
			JSONObject Change = new JSONObject();

			Change.put("user", userPrf);
			Change.put("password", passwordPrf);
			Change.put("imei", dev.imei);

			JSONObject UserPosition = new JSONObject();

			UserPosition.put("Latitude", mCurrentLocation.getLatitude());
			dev.setLastPosLatitude((float) mCurrentLocation.getLatitude());

			UserPosition.put("Longitude", mCurrentLocation.getLongitude());
			dev.setLastPosLongitude((float) mCurrentLocation.getLongitude());

			UserPosition.put("Speed", mCurrentLocation.getSpeed());
			dev.setLastPosSpeed(mCurrentLocation.getSpeed());

			UserPosition.put("Altitude", (int) mCurrentLocation.getAltitude());
			dev.setLastPosAltitude((int) mCurrentLocation.getAltitude());

			// The same time is formatted twice as a 14-digit timestamp: first in local time for
			// dev, then after switching the formatter to UTC for the server. Swapping these lines
			// would store UTC locally.
			long time = mCurrentLocation.getTime();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			String strDate2 = df.format(time);
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			String strDate = df.format(time);
			UserPosition.put("GpsTime", strDate);
			dev.setLastPosGpsTime(strDate2);

			// Accuracy is always sent as 0.
			UserPosition.put("Accuracy", 0);

			Change.put("pos", UserPosition);

			String operation = "AddUserPosition";
			invokeWSGuardaOpen(operation, Change);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

	}

	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Show a toast from the web page */
		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the campaign page in a new WebView inside a dialog whose custom title holds a close
	 * button. Links load inside the same view, and closing reports UpdateCampaignHistory before
	 * dismissing.
	 */
	private void showPopup(String url) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		View v = getLayoutInflater().inflate(R.layout.popupadv, null);
		ImageButton close = (ImageButton) v.findViewById(R.id.close_popup);

		alert.setCustomTitle(v);

		WebView wv = new WebView(this);
		wv.loadUrl("http:\\" + url);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				return true;
			}
		});

		alert.setView(wv);
		final AlertDialog show = alert.show();

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					invokeWSUpdateHistory("UpdateCampaignHistory", null);
				} catch (JSONException ex) {
					Log.i("catch invokeWSHistory", ex.toString());
					ex.printStackTrace();

				}
				show.dismiss();
			}
		});

	}

	private void showAdvPopup(String url) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		View v = getLayoutInflater().inflate(R.layout.popupadv, null);
		ImageButton close = (ImageButton) v.findViewById(R.id.close_popup);

		alert.setCustomTitle(v);

		final String advHost = Uri.parse("http://" + url).getHost();
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl("http:\\" + url);
		wv.addJavascriptInterface(new WebAppInterface(this), "Android");
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Uri target = Uri.parse(url);
				if (advHost != null && advHost.equalsIgnoreCase(target.getHost())) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, target));
					} catch (Exception e) {
					}
				}
				return true;
			}
		});

		alert.setView(wv);
		final AlertDialog show = alert.show();

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					invokeWSUpdateHistory("UpdateCampaignHistory", null);
				} catch (JSONException ex) {
					Log.i("catch invokeWSHistory", ex.toString());
					ex.printStackTrace();

				}
				show.dismiss();

			}
		});

	}

	/**
	 * Adds one marker per friend, tagged with the profile id followed by "/FRIEND". An icon colour
	 * saved per user and profile wins; otherwise position j gives colour j + 1.
	 */
	public void pintaAmigos() {
		if (listFriends != null) {
			amigos = true;

			for (int j = 0; j < listFriends.size(); j++) {
				markerFriend = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(listFriends.get(j).getLastPosLatitude(), listFriends.get(j).getLastPosLongitude()))
						.rotation(360));

				boolean updatedcolor = sharedpreferences
						.getBoolean(userPrf + listFriends.get(j).getfriend().getprofile().getidProfile() + "colorUpdated", false);
				int color;
				if (updatedcolor) {
					color = sharedpreferences
							.getInt(userPrf + listFriends.get(j).getfriend().getprofile().getidProfile() + "color", 1);
				} else {
					// j from 0 to 9 gives colours 1 to 10; j = 10 gives 11, which has no case, and
					// larger j give 0; both keep the map's default marker.
					color = j + 1;
					if (j > 10 && color > 10) {
						color = 0;
					}
				}
				switch (color) {
				case 0:
					break;
				case 1:
					markerFriend.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.friends_1));
					break;
				case 2:
					markerFriend.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.friend_2));
					break;
				case 3:
					markerFriend.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.friend_3));
					break;
				case 4:
					markerFriend.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.friend_4));
					break;
				case 5:
					markerFriend.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.friend_5));
					break;
				case 6:
					markerFriend.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.friend_6));
					break;
				case 7:
					markerFriend.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.friend_7));
					break;
				case 8:
					markerFriend.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.friend_8));
					break;
				case 9:
					markerFriend.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.firend_9));
					break;
				case 10:
					markerFriend.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.friend_10));
					break;
				}
				markerFriend.setTag(listFriends.get(j).getfriend().getprofile().getidProfile() + "/FRIEND");
			}

		}
		// The spinner is hidden here as well, since friends are the last thing drawn in the
		// open-app flow.
		spinner.setVisibility(View.INVISIBLE);

	}

	/**
	 * Framing used when location permission was refused: it always frames the device, friends and
	 * zone, with no check for user panning, and in promotion and open-app modes it just centres on
	 * the main position.
	 */
	public void ZoomNOPos() {

		if (!promocion && !oberta) {
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
			boundsBuilder.include(ATLANTISITCAR);
			if (listFriends != null) {

				if (listFriends.size() > 0) {
					for (int j = 0; j < listFriends.size(); j++) {
						boundsBuilder.include(new LatLng(listFriends.get(j).getLastPosLatitude(),
								listFriends.get(j).getLastPosLongitude()));
					}
				}
			}

			if (checkShowInMapSecurityZone && Zona) {
				boundsBuilder.include(LatLongZona);

				drawZone();

				LatLngBounds bounds = boundsBuilder.build();

				if (ATLANTISITCAR.longitude == LatLongZona.longitude && ATLANTISITCAR.latitude == LatLongZona.latitude
						&& (listFriends == null || listFriends.size() == 0)) {
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
					Log.i("Zoom()", "move0");
				} else {
					mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 210));
					Log.i("Zoom()", "move1");
				}
			} else {
				LatLngBounds bounds = boundsBuilder.build();

				// If there are friends.
				if (listFriends == null || listFriends.size() == 0) {
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
					Log.i("Zoom()", "move1.5");
				} else {
					mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 210));
					Log.i("Zoom()", "move2");
				}
			}

		} else {
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATLANTISITCAR, 15));
			Log.i("Zoom()", "move2.1");
		}
	}

	/**
	 * Fills the promotion dialog: the description is wrapped in a justified HTML paragraph for the
	 * WebView, and the video and blog buttons are hidden when their links are blank. The progress
	 * bar is shown here and not hidden by this method.
	 */
	private void OmpleEventZone(View v, String imgURL, String descPromo, String EnlaceVideo, String EnlaceBlog, String name) {

		spinner2 = (ProgressBar) v.findViewById(R.id.progressBarE);
		spinner2.setVisibility(View.VISIBLE);

		ImageView imgPromo = (ImageView) v.findViewById(R.id.imgPromo);

		TextView txtTitol = (TextView) v.findViewById(R.id.txtTitol);
		txtTitol.setText(name);

		WebView webView = (WebView) v.findViewById(R.id.webView1);
		String text = "<html><body><p align=\"justify\">";
		text += descPromo;
		text += "</p></body></html>";
		webView.loadData(text, "text/html", "utf-8");

		Button Video = (Button) v.findViewById(R.id.btnVideo);
		Button blog = (Button) v.findViewById(R.id.btnBlog);

		if (EnlaceVideo.trim().length() == 0)
			Video.setVisibility(View.INVISIBLE);
		if (EnlaceBlog.trim().length() == 0)
			blog.setVisibility(View.INVISIBLE);

		Video.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse(EnlaceVideo);
				Intent juego = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(juego);
			}
		});

		blog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse(EnlaceBlog);
				Intent juego = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(juego);
			}
		});

	}
}
