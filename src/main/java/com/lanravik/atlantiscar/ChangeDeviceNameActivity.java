/*
 * Lets the user rename the current device through a web service and choose, replace or clear a
 * personal marker image. The rename button checks the text field, reads the stored user, password
 * and IMEI from the "MyPreferencesCar" preferences and sends them with the new name in an HTTP
 * PUT. A reply code of 1 updates both the preferences and the shared GlobalVars device. Picking an
 * image goes through a storage permission check and a chooser offering gallery or camera.
 * onActivityResult then has the inner Save class copy the image into its own folder and stores
 * that path for the current user.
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
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * ChangeDeviceName class is responsible invoking the webservice for changing the device name and display its corresponding messages.
 *<p>
 *	It also lets the user pick or remove a personalized marker image.
 *
 */
public class ChangeDeviceNameActivity extends AppCompatActivity {
	private EditText edtNewName;
	private String newDeviceName;
	/**
	 * One WebService instance both builds the request URL and parses the reply, so invokeWS and
	 * its callback share it.
	 */
	WebService wS= new WebService();
	ImageView imageMarker;
	TextView tvEdit, tvDelete;
	private String username;
	/**
	 * Set only by Save.SaveImage and read by onActivityResult. It holds a plain file path parsed
	 * as a Uri, so toString gives a path that File can check.
	 */
	private Uri newUri;

	//Variables for showing the Personalized icon
	SharedPreferences sharedpreferences;
	/**
	 * Path of the marker image on disk. It is written by onCreate, Save.SaveImage and
	 * onActivityResult, and an empty string means no personal image.
	 */
	String pathCurretnImage="";
	/**
	 * Target file for a camera photo. It is set in showAttachmentDialog before the chooser starts
	 * and read back in onActivityResult.
	 */
	private Uri imageUri;
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * This method inflate the layout, show the current device name and listen the button for changing the device name.
	 *
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_device_name);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Button btnChangeName = (Button) findViewById(R.id.btnChange);
		edtNewName = (EditText) findViewById(R.id.editText1);
		tvEdit = (TextView) findViewById (R.id.edit1);
		tvDelete = (TextView) findViewById (R.id.edit2);
		imageMarker = (ImageView) findViewById (R.id.imaegeOut);

		//Set the text in the editText
		edtNewName.setText(GlobalVars.getdev().getDeviceName());

		btnChangeName.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// On empty input the validation shows its own error dialog, so nothing else
				// happens here.
				if(isDataCorrect())
				{
					String operation = "ChangeDeviceName";

					SharedPreferences sharedpreferences;
					sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);

					//Get newDeviceName from GUI
					newDeviceName = edtNewName.getText().toString();

					//Get the stored credentials and the current device
					String user=sharedpreferences.getString("user","");
					String password= sharedpreferences.getString("password", "");
					// Missing keys fall back to empty strings, which are sent unchanged.
					String imei= sharedpreferences.getString("currentDevice_imei", "");

					// The order user, password, IMEI, name is the order invokeWS passes to
					// createChangeDeviceNameURL. newDeviceName lives in a field so the success
					// callback saves exactly the name that was sent, even if the text is edited
					// while the request runs.
					String [] data= {user, password, imei,newDeviceName};

					Log.i("INFO", "user: "+user);
					Log.i("INFO", "imei: "+imei);
					Log.i("INFO", "newDeviceName: "+newDeviceName);

					invokeWS(operation, data);	
					Log.i("INFO", "After WS");				

				}

			}
		});

		tvEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
					// The chooser writes files under external storage, so this permission comes
					// first. When it is missing, request code 120 lets onRequestPermissionsResult
					// open the chooser once the user grants it.
					if (!(ContextCompat.checkSelfPermission(ChangeDeviceNameActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
					{
						ActivityCompat.requestPermissions(ChangeDeviceNameActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},120);
					} 
					else 
					{
						//Open the image chooser
						showAttachmentDialog(mUploadMessage);
					}
				}
				catch (Exception e)
				{
					Log.i("catch dialog camera", e.toString());
					Toast.makeText(ChangeDeviceNameActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Same flow as the edit link, but any exception here is swallowed without a message.
		imageMarker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
					if (!(ContextCompat.checkSelfPermission(ChangeDeviceNameActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
					{
						ActivityCompat.requestPermissions(ChangeDeviceNameActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},120);
					} 
					else 
					{
						//Open the image chooser
						showAttachmentDialog(mUploadMessage);
					}
				}
				catch (Exception e)
				{

				}
			}
		});

		tvDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Asks for confirmation first; only the OK button clears the stored marker.
				showAlertDelete(R.string.changeimage,R.string.imagedefault);
			}
		});
		sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
		username=sharedpreferences.getString("user", "");

		try
		{
			// From here the field points to the imaegeInName view. The click listener registered
			// above stays on the imaegeOut view, while showAlertDelete later resets this one.
			imageMarker = (ImageView) findViewById (R.id.imaegeInName);
			// The key is the user name with "urlImageMarker" appended, so user "ana" reads
			// "anaurlImageMarker" and each account keeps its own marker.
			pathCurretnImage = sharedpreferences.getString(username+"urlImageMarker", "");
			File file = new File(pathCurretnImage);
			// A stored path whose file no longer exists also falls back to the default icon.
			if(file.exists()&&!pathCurretnImage.equals("")){
				imageMarker.setImageURI(Uri.parse(pathCurretnImage));
			}else
				imageMarker.setImageResource(R.drawable.iconmarkerdefault);
		} catch (Exception e) {}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_change_device_name, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		//This method is used for capturing the Menu actions

		// Handle item selection
		switch (item.getItemId()) 
		{
			case R.id.action_map:
				Intent intentLogin = new Intent(ChangeDeviceNameActivity.this,MapsShowActivity.class);
				startActivity(intentLogin);
				break;
			case R.id.action_device:
				Intent intent_device = new Intent(ChangeDeviceNameActivity.this,DeviceTableActivity.class);
				startActivity(intent_device);
				break;
			case R.id.action_events:
				// Devices whose comType is 2 or 3 open the historical screen; any other type opens
				// the events table. Both get the "events" extra set to true.
				if(GlobalVars.getdev().getcomType()==2 || GlobalVars.getdev().getcomType()==3)
				{
					Intent intent_events = new Intent(this,HistoricalActivtiy.class);
					intent_events.putExtra("events", true);
					startActivity(intent_events);
				}
				else
				{
					Intent intent_events = new Intent(this,EventsTableActivity.class);
					intent_events.putExtra("events", true);
					startActivity(intent_events);
				}
				break;	
			case R.id.action_settings:
				Intent intent_settings = new Intent(this,SettingsActivity.class);
				startActivity(intent_settings);
				break;
			default:
				// Items not listed here, such as the Up arrow, get the default handling.
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	/**
	 * onPause method: stores the typed device name in the tmp values when it is not empty.
	 */
	@Override
	protected void onPause()
	{
		// Only a name with visible characters is kept. A field holding "  " trims to length 0 and
		// leaves any earlier tmp_newDeviceName untouched.
		if(edtNewName.getText().toString().trim().length()>0)
		{
			savePreferences("tmp_newDeviceName",edtNewName.getText().toString());
		}
		super.onPause();
	}
	/**
	 * This method allows cheking the data  (the newDeviceName)
	 * @return a boolean that checks whether the field is empty or not.
	 */
	public boolean isDataCorrect()
	{
		boolean isCorrect = false;

		//Get new device name 
		if( edtNewName.getText().toString().trim().length()==0)
		{
			String message1 = getString(R.string.fieldCannotBeEmpty1);
			String message2 = getString(R.string.deviceName);
			String message3 = getString(R.string.fieldCannotBeEmpty2);			

			// Three strings joined by single spaces, with the device-name label between the two
			// halves of the "cannot be empty" text.
			String messageError = message1+" "+message2+" "+message3;

			AlertDialog.Builder builder = new AlertDialog.Builder(ChangeDeviceNameActivity.this);
			builder.setTitle(R.string.Error); 
			builder.setMessage(messageError);
			// Not cancelable, so only OK closes the dialog.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int id)
				{
					dialog.cancel();
				}
			});		
			Dialog dialog = builder.create();
			dialog.show();
		}
		else
		{
			isCorrect = true;
		}

		return isCorrect;	
	}
	/**
	 * This method is responsible for invoking the webservice for changing the device name
	 * @param operation
	 * @param data
	 */
	public void invokeWS(String operation, String ... data)
	{
		//Initialize variables
		String urlClientPost = null;
		
		// The password in data[1] is left out of the log and replaced by asterisks.
		Log.i("INFO", "Inside invokeWS"+ data[0]+", ***, "+ data[2]+", "+ data[3]);
		
		// matches takes a regular expression, but this pattern has no special characters, so it
		// acts as an exact comparison. For any other operation urlClientPost stays null.
		if (operation.matches("ChangeDeviceName"))
		{
			Log.i("INFO","Operation ChangeDeviceName");
			urlClientPost = wS.createChangeDeviceNameURL(data[0], data[1], data[2], data[3], operation);
		}		
		AsyncHttpClient client = new AsyncHttpClient();


		// The request runs asynchronously: this method returns at once, and all feedback comes
		// from the handler below.
		client.put(urlClientPost, new TextHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) 
			{
				Log.i("INFO","onSuccess");

				//Invoke the method getResponseChangeDeviceName
				int responseWS = wS.getResponseChangeDeviceName(responseString);

				// The parser reports 1 for a successful rename. Any other code is mapped by
				// getErrorMessage to a string resource and shown in the error dialog.
				if (responseWS == 1)
				{
					//Change Device successful
					Log.i("INFO","ChangeDevicename OK");

					//Save the deviceName (actual)
					savePreferences("currentDevice_deviceName", newDeviceName );

					//Show a allert message
					showAlert(R.string.changeDeviceName,R.string.deviceNameChangedOK);

					// Getting Global Variables(GlobalVars) singleton object 
					Device dev = GlobalVars.getdev();

					// Updating shared object
					dev.setDeviceName(newDeviceName);

					// Saving shared object
					GlobalVars.setdev(dev);
					
					//Hide keyBoard
					hideKeyboard(edtNewName);
				}
				else 
				{
					Log.i("INFO", "Change Device name error");
					Log.i("INFO", "responseWS:" +responseWS);

					int messageId = wS.getErrorMessage(responseWS);
					showAlert(R.string.Error, messageId);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) 
			{
				// Reached when the request itself fails, as opposed to a reply that parses to an
				// error code.
				showAlert(R.string.Error,R.string.Noconexion);
			} 		
		});
	}

	//This method saves preferences
	public void savePreferences(String field, String value)
	{
		// commit writes synchronously and its boolean result is ignored. The "onPause" log line
		// appears for every caller, not only onPause.
		SharedPreferences sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();

		//Stroring preferences
		editor.putString(field, value);
		Log.i("INFO", "onPause");
		Log.i("INFO", field+": "+value);
		editor.commit();
	}

	//This method is reponsible for showin alertDialog
	public void showAlert(int titleId, int msgId)
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(ChangeDeviceNameActivity.this);
		 builder.setTitle(titleId); 
		 builder.setMessage(msgId);
		 // Only the OK button closes this dialog.
		 builder.setCancelable(false);
		 builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() 
		 {
			 public void onClick(DialogInterface dialog,int id)
			 {
				 dialog.cancel();		
			 }
		 });		
		 Dialog dialog = builder.create();
		 dialog.show();
	}
	//Asks for confirmation before resetting the marker image to the default one
	public void showAlertDelete(int titleId, int msgId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ChangeDeviceNameActivity.this);
		builder.setTitle(titleId);
		builder.setMessage(msgId);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int id)
			{
				sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
				// Clearing stores an empty path instead of removing the key, and onCreate and
				// onActivityResult treat an empty path as no image. The copied image file stays on
				// disk.
				savePreferences(username+"urlImageMarker", "");
				imageMarker.setImageResource(R.drawable.iconmarkerdefault);
			}
		});
		builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						dialog.cancel();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * When returning from background, the onRestart() method is invoked.
	 */
	@Override
	protected void onRestart() 
	{		
		Log.i("INFO","onRestart ChangeDeviceNameActivity");
		// onRestart runs before onStart, so the counter does not yet include this activity. A
		// value of 0 therefore means no other counted activity is started.
		super.onRestart();

		// Getting Global Variables(GlobalVars) singleton object for comparing within that object
		// If the value is ACTIVITIES .equals(0), the app comes from the background	

		if (GlobalVars.getActivities() == 0  )
		{
			Log.i("INFO","BACK FROM BACKGROUND");
		}	
	}
	/**
	 * When the onStop() method is invoked the activites are decreased
	 */
	@Override
	protected void onStop() 
	{
		Log.i("INFO","onStop ChangeDeviceNameActivity");

		super.onStop();		
		// Undoes the increment made in onStart for this activity.
		GlobalVars.setActivities(GlobalVars.getActivities() -1);

	}	
	/**
	 * When the onStart() method is invoked the activites are incresed
	 */
	@Override
	protected void onStart() 
	{	

		Log.i("INFO","onStart ChangeDeviceNameActivity");

		super.onStart();		
		GlobalVars.setActivities(GlobalVars.getActivities() +1);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 120: {
				// A denial, or any other request code, does nothing; the next tap asks again.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					showAttachmentDialog(mUploadMessage);
				}
			}
		}
	}

	/*****
	 * A Method to fire dialogs for opening attachment / camera
	 **/
	private void showAttachmentDialog(ValueCallback<Uri> uploadMsg) {
		Log.i("INFO","inshowAttachmentDialog");

		mUploadMessage = uploadMsg;

		// Camera photos go to a TestApp folder under the public Pictures directory, which is
		// created on first use.
		File imageStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), "TestApp");

		if (!imageStorageDir.exists()) {
			// Create the folder on external storage
			imageStorageDir.mkdirs();
		}

		// Create camera captured image file path and name
		File file = new File(
				imageStorageDir + File.separator + "IMG_"
						+ String.valueOf(System.currentTimeMillis())
						+ ".png");

		// The millisecond timestamp in the name gives each call its own file.
		imageUri = Uri.fromFile(file);

		// Launch Camera
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// EXTRA_OUTPUT is added only on API 24 and above. Without it, the camera returns a
		// thumbnail in the "data" extra, which onActivityResult handles.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		}

		// Pick an image from storage
		Intent selectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		selectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		selectionIntent.setType("image/*");

		Intent chooser = Intent.createChooser(selectionIntent,
				"Image Chooser");
		// The gallery picker is the chooser's main target, and the camera is offered as an extra
		// entry. Request code 200 identifies the result.
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,new Parcelable[]{cameraIntent});

		startActivityForResult(chooser,200);
	}
	public Uri getImageUri(Context cont,Bitmap inImage){
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// insertImage adds the bitmap to the MediaStore and returns the content URI string of the
		// new row. Parsing it back lets Save read it like any picked image.
		String path = MediaStore.Images.Media.insertImage(cont.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			if(requestCode == 200) {
				Uri result=null;
				// imageUri is read first, so it must have been set by showAttachmentDialog. If it
				// is null, the exception goes to the catch below and nothing is saved.
				Log.i("uriImage",imageUri.getPath());
				// && binds tighter than ||, so the first branch covers no intent, or an intent
				// with neither data nor extras. Extras without data carry a thumbnail Bitmap under
				// "data". Otherwise getData is the picked content URI.
				Save savefile=new Save();

				//add image to galery
				if(intent==null||intent.getData()==null&&intent.getExtras()==null)
				{
					// the camera wrote the photo to imageUri, as EXTRA_OUTPUT asks from Android 7 on
					if(resultCode != Activity.RESULT_OK) return;
					savefile.SaveImage(ChangeDeviceNameActivity.this, imageUri);
				}
				else if(intent.getData()==null)
				{
					// The thumbnail is first stored through getImageUri so that SaveImage receives
					// a URI.
					savefile.SaveImage(ChangeDeviceNameActivity.this,getImageUri(this,(Bitmap)intent.getExtras().get("data")));

				}
				else
				{

					savefile.SaveImage(ChangeDeviceNameActivity.this, intent.getData());
				}

				if(resultCode == Activity.RESULT_OK) {
					if(intent ==null){
						result = imageUri;
					} else {
						result = intent.getData();}
				}

				Log.i("UriSetImage newUri1", newUri.getPath());
				Log.i("UriSetImage newUri2", newUri.toString());
				// Stores the path of the copy SaveImage just made, not the source URI, then reads
				// it back to show it. If the file is missing, the default mipmap icon is used.
				savePreferences(username+"urlImageMarker", newUri.toString());
				sharedpreferences = getSharedPreferences("MyPreferencesCar", Context.MODE_PRIVATE);
				ImageView imageMarker = (ImageView) findViewById (R.id.imaegeInName);
				pathCurretnImage = sharedpreferences.getString(username+"urlImageMarker", "");

				File file = new File(pathCurretnImage);
				if(file.exists()&&!pathCurretnImage.equals("")){
					imageMarker.setImageURI(Uri.parse(pathCurretnImage));
				}else
					imageMarker.setImageResource(R.mipmap.iconmarkerdefault);
			}
		} catch(Exception e) {
			// Any exception here is only logged, with no message to the user.
			Log.i("catch dialog camera", e.toString());
		}
	}
	/**
	 * An inner class, not a static one: SaveImage writes the activity's newUri and
	 * pathCurretnImage and reads images through the activity's content resolver.
	 */
	public class Save{
		private Context TheThis;
		private String NameOfFolder = "/atlantisMarkerImages";
		private String NameOfFile = "markerIcon";


		public void SaveImage(Context context,Uri uriImageToSave){
			TheThis = context;
			// Copies go to atlantisMarkerImages under the external storage root.
			String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + NameOfFolder;
			// The timestamp has one-second resolution, so two saves in the same second share a
			// name and the later one overwrites the earlier copy.
			String                CurrentDateAndTime=getCurrentDateAndTime();
			File dir = new File(file_path);
			if(!dir.exists())
				dir.mkdirs();
			File file = new File(dir, NameOfFile+CurrentDateAndTime+ ".png");
			// Both fields are set before the write, so they name the new file even if writing
			// fails.
			newUri = Uri.parse(file.getAbsolutePath());
			Log.i("newUri",newUri.getPath());
			pathCurretnImage=newUri.getPath();


			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
				Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImageToSave);
				// The bytes are JPEG at quality 85 even though the name ends in .png.
				bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
				fOut.flush();
				fOut.close();


				MakeSureFileWasCreatedThenMakeAvabile(file);
				AbleToSave();
			} catch (FileNotFoundException e) {
				Log.i("catch image1",e.toString());
				// A folder that is missing or cannot be written ends here before any stream opens,
				// so there is nothing to close.
				UnableToSave();
			} catch (IOException e) {
				Log.i("catch image2",e.toString());
				// For other I/O errors the half-written file is closed and deleted, so no partial
				// image is left.
				if (fOut != null) {
					try {
						fOut.close();
					} catch (IOException ignored) {
					}
					file.delete();
				}
				UnableToSave();
			}
		}

		private void MakeSureFileWasCreatedThenMakeAvabile(File file){
			// Asks the media scanner to index the new file so it shows in the gallery. The
			// completion listener does nothing.
			MediaScannerConnection.scanFile(TheThis,
					new String[] { file.toString() } , null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});
		}

		private String getCurrentDateAndTime() {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-\u00adss");
			String formattedDate = df.format(c.getTime());
			return formattedDate;}

		/**
		 * Both toasts use the context passed to SaveImage, so they need SaveImage to have run
		 * first.
		 */
		private void UnableToSave() {
			Toast.makeText(TheThis, "\u00a1No se ha podido guardar la imagen!",
					Toast.LENGTH_SHORT).show();
		}

		private void AbleToSave() {
			Toast.makeText(TheThis, "Imagen guardada en la galer\u00eda.",
					Toast.LENGTH_SHORT).show();
		}

	}

	private void hideKeyboard(final EditText  et){
		// The background thread waits 300 ms and then hides the soft keyboard for the given field.
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		th.start();
		// This runs at once on the calling thread, before the delayed hide.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
}
