/*
 * Builds GET request URLs for a remote service's operations and turns the service's JSON replies
 * into app model objects, status codes and resource ids. Each URL builder joins URLADR, SERVICE
 * and the operation name passed by the caller, then adds query parameters, most of them passed
 * through urlEncoderTheString. The caller sends the request elsewhere and hands the reply text to
 * the matching parser. Status parsers return Result when it is nonzero and ErrorNumber when Result
 * is 0; getErrorMessage maps that number to a string resource. List parsers return null when the
 * expected array cannot be read. The class holds no mutable state; the two constants are its only
 * shared data.
 */
package com.lanravik.atlantiscar;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService extends Activity {

	/**
	 * Base address that every URL builder starts with. SERVICE and then the operation name follow
	 * it directly, so it must keep its trailing slash.
	 */
	private static final String URLADR="http://www.gps-service.example/WSapp/";
	
	/**
	 * Service path placed between URLADR and the operation name. Its trailing slash lets the
	 * operation name be appended with no separator.
	 */
	private static final String SERVICE="MCservice.svc/";

	
	
	//*****************Login******************************
	
	public String createLoginURL(String user, String password,String platformId,String deviceToken, String deviceDesc, String language,String operation,String apptype){

		// Logs the login inputs except the password, joined with no separators.
		Log.i("INFO","dades:"+ user+platformId+deviceToken+ deviceDesc+ language+operation);
		// platformId, language and apptype are appended without encoding, so callers must pass
		// URL-safe text such as digits or plain letters. The other values go through
		// urlEncoderTheString, so spaces or '&' in a user name cannot break the query.
		String url=URLADR+SERVICE+operation+"?"+	
				"user="+urlEncoderTheString(user)+				
				"&password="+urlEncoderTheString(password)+				
				"&platformId="+platformId +
				"&deviceToken="+ urlEncoderTheString(deviceToken) +
				"&deviceDesc="+urlEncoderTheString(deviceDesc) +
				"&language="+language  +
				"&appType="+apptype;
		return url;
		}
	
public int getResponseLogin(String response)
{
	// Stays 0 if the text is not JSON or has no Result key, because the catch only prints the
	// trace.
	int res=0;
	try{		
		JSONObject obj=new JSONObject(response);
		// A reply of {"Result":1} returns 1. {"Result":0,"ErrorNumber":203} returns 203, because
		// the branch below replaces the 0 with the error number.
		res=obj.getInt("Result");
		Log.i("INFO","resLogin: " + res);
		// A Result of 0 makes the method return ErrorNumber instead, so callers get a code they
		// can pass to getErrorMessage. If ErrorNumber is missing, res stays 0.
		if (res==0)
		{
			res=obj.getInt("ErrorNumber");
		}
		}catch (JSONException e) {
			e.printStackTrace();
			}	
	return res;
}



//********************CombosCOCHE*****************************	
	public String createListMarcaURL(String operation, String appType){

		// Only appType is sent. The reply is parsed by getListMarca.
		String url=URLADR+SERVICE+operation+"?"+				
				"appType="+ urlEncoderTheString(appType) ;
		return url;
		}
	
//ListModelsByMakeAndVehType
	
		public List<Marca> getListMarca(String response){
			// Reads the "Makes" array into Marca objects in array order. Returns null when the
			// text cannot be parsed or has no Makes array. An empty array gives an empty list.
			Log.i("INFO","ListModelsByMakeAndVehType");		
			List<Marca> listMarca= new ArrayList<Marca>();
			
			JSONObject jsonObject = null;
			JSONArray subArray=null;
			// These locals are declared outside the loop and are not reset for each element. An
			// element missing a key therefore gets the previous element's value, or 0 / "" for the
			// first element.
			int idMake=0;
			int idVehicle=0;
			String makeName=""; 				

			try {
				jsonObject = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();				
				}
			try {
				// Reads Makes only when parsing succeeded. Otherwise subArray stays null and the
				// null branch below runs.
				if (jsonObject != null)
					subArray= jsonObject.getJSONArray("Makes");
				} catch (JSONException e) {
				e.printStackTrace();
				}
			
			// Signals a missing array with null rather than an empty list, so callers must check
			// for null.
			if (subArray==null)
				{
				Log.i("INFO", "ES NUL");
					listMarca=null;
					
				}else{
												
				for( int i=0; i <subArray.length(); i++ ){				
				
					// Each key has its own try, so a missing or mistyped key skips only that field
					// and the element is still added.
					try {
						idMake=subArray.getJSONObject(i).getInt("IdMake");									
					} catch (JSONException e) {
						e.printStackTrace();					
					}
					
					try {
						makeName=subArray.getJSONObject(i).getString("MakeName");						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// The key here is lowercase "idVehicleType". JSON keys are case-sensitive,
						// so it must match the reply exactly.
						idVehicle=subArray.getJSONObject(i).getInt("idVehicleType");						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Marca mar=new Marca(idMake, makeName, idVehicle );
					listMarca.add(mar);	
					// Index i matches the entry just added, because the list starts empty and
					// grows by one on each pass.
					Log.i("INFO", "i:" + i + ":" + listMarca.get(i).idMake+ listMarca.get(i).makeName + listMarca.get(i).idVehicle);
					}
				}
				
				Log.i("INFO", "fin  WS");
			    return listMarca;
			}
		
		public String createListModelsURL(String operation,String makeId, String appType){

			// Both makeId and appType are encoded. The reply goes to getListModel.
			String url=URLADR+SERVICE+operation+"?"+			
					"makeId="+ urlEncoderTheString(makeId)+
					"&appType="+ urlEncoderTheString(appType) ;
			return url;
			}
		
		//ListMakesByVehType
		
			public List<Model> getListModel(String response){
				
				// Reads the "Models" array into Model objects. It follows getListMarca, but the
				// parse result is used without a null check before reading Models.
				Log.i("INFO","ListMakesByVehType");		
				// Returned as null when Models is absent, and empty when the array is empty.
				List<Model> listModel= new ArrayList<Model>();
				
				JSONObject jsonObject = null;
				JSONArray subArray=null;
				// As in getListMarca, these values carry over to the next element when a key is
				// missing.
				int idMake=0;
				int idModel=0;
				String modelName="";
				int idVehicleType=0;

				try {
					jsonObject = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
						
					}
				try {
					subArray= jsonObject.getJSONArray("Models");
					} catch (JSONException e) {
					e.printStackTrace();
					}
				
				if (subArray==null)
					{
					Log.i("INFO", "ES NUL");
						listModel=null;
						
					}else{
													
					for( int i=0; i <subArray.length(); i++ ){				
					
						try {
							idMake=subArray.getJSONObject(i).getInt("IdMake");						
						} catch (JSONException e) {
							e.printStackTrace();					
						}
						
						try {
							modelName=subArray.getJSONObject(i).getString("ModelName");					
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							// The key is "IdVehicleType" with a capital I, unlike the Makes reply.
							idVehicleType=subArray.getJSONObject(i).getInt("IdVehicleType");						
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try {
							idModel=subArray.getJSONObject(i).getInt("IdModel");						
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
						// The constructor order is make, model id, name, vehicle type, which
						// differs from the order the keys are read in.
						Model mod=new Model(idMake, idModel, modelName, idVehicleType );
						listModel.add(mod);	
						Log.i("INFO", "i:" + i + ":" + listModel.get(i).idMake+listModel.get(i).idModel+ listModel.get(i).modelName + listModel.get(i).idVehicleType);
						}
					}
					
					Log.i("INFO", "fin  WS");
				    return listModel;
				}
	
	
	
	//********************Register****************	
	
	
	public String createRegisterURL(String deviceName, String imei, String msisdn, String user, String password, String email,String operation){	
		
		// Unlike most builders, appType is read from GlobalVars and not passed by the caller. All
		// seven values are encoded.
		String url=URLADR+SERVICE+operation+"?"+				
				"deviceName="+urlEncoderTheString(deviceName)+
				"&imei="+urlEncoderTheString(imei) +
		    	"&msisdn="+urlEncoderTheString(msisdn) +
				"&user="+urlEncoderTheString(user) +
				"&password="+ urlEncoderTheString(password) +
				"&email="+ urlEncoderTheString(email)+
				"&appType="+ urlEncoderTheString(GlobalVars.getappType()) ;
		return url;
		}
	
	public int getResponseRegisterUser(String response)
	{
		// Same Result/ErrorNumber rule as getResponseLogin: Result is returned when nonzero,
		// ErrorNumber when Result is 0, and 0 on a parse failure.
		int res=0;
		try{		
			JSONObject obj=new JSONObject(response);
			res=obj.getInt("Result");
			Log.i("INFO","resRegisterUser: " + res);
			if (res==0)
			{
				res=obj.getInt("ErrorNumber");
			}
			
			}catch (JSONException e) {
				e.printStackTrace();
				}
	
		return res;
	}
		
		
	//*****************RequestPassword*********************
	
	public String createRequestPasswordURL(String param, String paramType, String language, String operation){

		// paramType tells the service how to read param. All three values are encoded.
		String url=URLADR+SERVICE+operation+"?"+					
				"param="+ urlEncoderTheString(param) +
				"&paramType="+urlEncoderTheString(paramType) +
				"&language="+urlEncoderTheString(language) ;
		return url;
		}

public int getResponseRequestPassword(String response)
{
	// Same flat Result/ErrorNumber rule as getResponseLogin.
	int res=0;
	try{		
		JSONObject obj=new JSONObject(response);
		res=obj.getInt("Result");
		Log.i("INFO","resRequestPassword: " + res);
		if (res==0)
		{
			res=obj.getInt("ErrorNumber");
		}
		}catch (JSONException e) {
			e.printStackTrace();
			}	
	return res;
}


//********************ListDevices******************************
	
	public int getResponseListDevices(String response)
	{	
		// Here the status sits inside a nested "Res" object, not at the top level.
		// {"Res":{"Result":0,"ErrorNumber":301}} returns 301.
		int res=0;
	
		try {		
				// If "Res" is missing, the JSONException is caught and 0 is returned.
				JSONObject objRes =  new JSONObject(response).getJSONObject("Res");
				res=objRes.getInt("Result");
				if (res==0)
				{
					res=objRes.getInt("ErrorNumber");				
				}
								
			} catch (JSONException e) {
				e.printStackTrace();
				}
	
		return res;
	}
	
	public Device getDevice(String response)
	{
		// Builds one Device from the first element of the "Dev" array; any later elements are
		// ignored. Position fields come from that element's nested "LastPosition" object.
		Log.i("INFO","getDevice");	
		
		Device dev=new Device();
		JSONObject jsonObject = null;
		String elementDeviceName=null; 				
		String elementImei=null;
		String elementGpsTime=null;	
		// Msisdn keeps this placeholder text when the reply has no Msisdn key.
		String elementMsisdn="str";
		String model=null;
		String marca=null;
		int elementDeviceTypeId=0;
		int elementAltitude=0;
		int elementGpsFix=0;
		int elementHeading=0;
		int comType=0;
		String elementLatitude=null;
		String elementLongitude=null;
		// Speed and Odometer default to "0", so the parse steps at the end still get a number when
		// those keys are missing.
		String elementSpeed="0";
		String elementOdometer="0";
		
		try {
			jsonObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
		
		JSONArray subArray=null;
		try {
			// Only index 0 of this array is read in the steps below.
			subArray= jsonObject.getJSONArray("Dev");
			} catch (JSONException e) {
			e.printStackTrace();
			}
		
				
				
				try {
					elementDeviceName=subArray.getJSONObject(0).getString("DeviceName").toString();						
				} catch (JSONException e) {
					e.printStackTrace();					
				}
				
				try {
					elementDeviceTypeId=subArray.getJSONObject(0).getInt("DeviceTypeId");						
				} catch (JSONException e) {
					e.printStackTrace();					
				}
				
				try {
					elementImei=subArray.getJSONObject(0).getString("Imei").toString();					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					// Each LastPosition field is fetched in its own try, so one missing field does
					// not stop the others.
					elementAltitude=subArray.getJSONObject(0).getJSONObject("LastPosition").getInt("Altitude");						
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					elementGpsFix=subArray.getJSONObject(0).getJSONObject("LastPosition").getInt("GpsFix");							
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					elementGpsTime=subArray.getJSONObject(0).getJSONObject("LastPosition").getString("GpsTime");			
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					elementHeading=subArray.getJSONObject(0).getJSONObject("LastPosition").getInt("Heading");							
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					elementLatitude=subArray.getJSONObject(0).getJSONObject("LastPosition").getString("Latitude");				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					elementLongitude=subArray.getJSONObject(0).getJSONObject("LastPosition").getString("Longitude");			
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					elementSpeed=subArray.getJSONObject(0).getJSONObject("LastPosition").getString("Speed");						
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					elementOdometer=subArray.getJSONObject(0).getJSONObject("LastPosition").getString("Odometer");					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					elementMsisdn=subArray.getJSONObject(0).getString("Msisdn").toString();						
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try{
					comType=subArray.getJSONObject(0).getInt("ComType");
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
				try{
					marca=subArray.getJSONObject(0).getString("Make");
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
				try{
					model=subArray.getJSONObject(0).getString("Model");
				}catch (JSONException e) {
					e.printStackTrace();
				}					
		
		// Fields are copied into the Device only after all reads, so a failed read leaves its
		// default in place.
		dev.setDeviceName(elementDeviceName);
		dev.setDeviceTypeId(elementDeviceTypeId);
		dev.setImei(elementImei);
		dev.setLastPosAltitude(elementAltitude);
		dev.setLastPosGpsFix(elementGpsFix);
		dev.setLastPosGpsTime(elementGpsTime);
		dev.setLastPosHeading(elementHeading);
		// Latitude, Longitude and Speed arrive as strings and are parsed to float here. For
		// example, "41.38" becomes 41.38f.
		dev.setLastPosLatitude(Float.parseFloat(elementLatitude));
		dev.setLastPosLongitude(Float.parseFloat(elementLongitude));
		dev.setLastPosSpeed(Float.parseFloat(elementSpeed));
		// Odometer is parsed as double and cast to int, which drops the fraction. "12345.9"
		// becomes 12345.
		dev.setOdom((int) Double.parseDouble(elementOdometer));
		dev.setMsisdn(elementMsisdn);
		dev.setcomType(comType);
		dev.setMarca(marca);
		dev.setModel(model);
		
		return dev;
	}	
	
	//********************ChangeDeviceName******************************
	
	public String createChangeDeviceNameURL(String user, String password,String imei, String deviceName,String operation){

		// The new name is sent as newDeviceName. The user, password and IMEI identify the device.
		String url=URLADR+SERVICE+operation+"?"+					
				"user="+urlEncoderTheString(user)+
				"&password="+ urlEncoderTheString(password)+
				"&imei="+ urlEncoderTheString(imei) +
		    	"&newDeviceName="+urlEncoderTheString(deviceName);
		return url;
		}

public int getResponseChangeDeviceName(String response)
{
	// Same flat Result/ErrorNumber rule as getResponseLogin.
	int res=0;
	try{		
		JSONObject obj=new JSONObject(response);
		res=obj.getInt("Result");
		Log.i("INFO","resChangeDeviceName: " + res);
		if (res==0)
		{
			res=obj.getInt("ErrorNumber");
		}
		}catch (JSONException e) {
			e.printStackTrace();
			}	
	return res;
}

//********************ChangeMsisdn******************************

		public String createChangeMsisdnURL(String user, String password,String imei, String newMsisdn,String operation){

			// The new number is sent as newMsisdn, alongside the credentials and IMEI.
			String url=URLADR+SERVICE+operation+"?"+					
					"user="+ urlEncoderTheString(user)+
					"&password="+ urlEncoderTheString(password)+
					"&imei="+ urlEncoderTheString(imei)+
			    	"&newMsisdn="+urlEncoderTheString(newMsisdn);
			return url;
			}

	public int getResponseChangeMsisdn(String response)
	{
	// Same flat Result/ErrorNumber rule as getResponseLogin.
	int res=0;
	try{		
		JSONObject obj=new JSONObject(response);
		res=obj.getInt("Result");
		Log.i("INFO","resChangeDeviceName: " + res);
		if (res==0)
		{
			res=obj.getInt("ErrorNumber");
		}
		}catch (JSONException e) {
			e.printStackTrace();
			}	
	return res;
	}

		
//********************ListDevices******************************
	
	public String createListDevicesURL(String user, String password, String operation){

		// Sends only the credentials. The reply status is read by getResponseListDevices and the
		// device by getDevice.
		String url=URLADR+SERVICE+operation+"?"+					
				"user="+urlEncoderTheString(user)+
				"&password="+ urlEncoderTheString(password)  ;
		return url;
		}


	
//********************ChangeEmail*****************************

	public String createChangeEmailURL(String user, String password,String newEmail ,String operation){

		// Sends the credentials and newEmail, all encoded.
		String url=URLADR+SERVICE+operation+"?"+					
				"user="+ urlEncoderTheString(user)+
				"&password="+ urlEncoderTheString(password)+
		    	"&newEmail="+urlEncoderTheString(newEmail);
		return url;
		}


public int getResponseChangeEmail(String response)
{
	// Same flat Result/ErrorNumber rule as getResponseLogin.
	int res=0;
	try{		
		JSONObject obj=new JSONObject(response);
		res=obj.getInt("Result");
		Log.i("INFO","resChangeEmail: " + res);
		if (res==0)
			{
			res=obj.getInt("ErrorNumber");
			}
		}catch (JSONException e) {
			e.printStackTrace();
			}
	return res;
}

//********************ChangePassword******************************


public String createChangePasswordURL(String user, String password,String newPassword ,String operation){

	// The current password goes in password and the replacement in newPassword.
	String url=URLADR+SERVICE+operation+"?"+					
			"user="+ urlEncoderTheString(user)+
			"&password="+ urlEncoderTheString(password)+
	    	"&newPassword="+urlEncoderTheString(newPassword);
	return url;
	}


public int getResponseChangePassword(String response)
{
	// Same flat Result/ErrorNumber rule as getResponseLogin.
	int res=0;
	try{		
		JSONObject obj=new JSONObject(response);
		res=obj.getInt("Result");
		Log.i("INFO","resChangePassword: " + res);
		if (res==0)
		{
			res=obj.getInt("ErrorNumber");
		}
		}catch (JSONException e) {
			e.printStackTrace();
			}	
	return res;
}

	

//********************getUserAppDevices******************************

public String createGetUserAppDevicesURL(String user, String password,String operation){

	// Credentials only. The reply is read by getResponseGetUserAppDevices and getUserAppDevices.
	String url=URLADR+SERVICE+operation+"?"+					
			"user="+ urlEncoderTheString(user)+
			"&password="+ urlEncoderTheString(password);
	return url;
	}

public int getResponseGetUserAppDevices(String response)
{
	int res=0;
	try{		
		JSONObject obj=new JSONObject(response);
		// The status is nested under "Res", which is looked up again for ErrorNumber when Result
		// is 0.
		res=obj.getJSONObject("Res").getInt("Result");
		if (res==0)
			{
			res=obj.getJSONObject("Res").getInt("ErrorNumber");
			}
		}catch (JSONException e) {
			e.printStackTrace();
			}	
	return res;
}

	
public List<UserAppDevices> getUserAppDevices(String response)
	{
		// Reads the "Dev" array into UserAppDevices entries, one per element, in array order.
		Log.i("INFO","getUserAppDevices");
		
		String elementDeviceDesc=null; 				
		String elementDeviceToken=null;
		int elementIdIdioma=0;	
		int elementPlatformId=0;
		int elementUserAppDeviceId=0;
		// Boxed Boolean so it can be passed to the UserAppDevices constructor. It starts false and
		// carries over between elements like the other locals.
		Boolean elementPushReception=false;
		
		List<UserAppDevices> devUserList= new ArrayList<UserAppDevices>();
	
		JSONObject jsonObject = null;
		JSONArray subArray=null;
		
		try {
			jsonObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
		
		try {
				// isNull is true both for a missing key and for a JSON null. Either case yields an
				// empty list, unlike the other list parsers, which return null.
				subArray= jsonObject.isNull("Dev") ? new JSONArray() : jsonObject.getJSONArray("Dev");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		for( int i=0; i <subArray.length(); i++ ){
			
			try {
				elementDeviceDesc=subArray.getJSONObject(i).getString("DeviceDesc").toString();						
			} catch (JSONException e) {
				e.printStackTrace();					
			}
			
			try {
				elementDeviceToken=subArray.getJSONObject(i).getString("DeviceToken").toString();				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				elementIdIdioma=subArray.getJSONObject(i).getInt("IdIdioma");						
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				elementPlatformId=subArray.getJSONObject(i).getInt("PlatformId");						
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				elementPushReception=subArray.getJSONObject(i).getBoolean("PushReception");						
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				elementUserAppDeviceId=subArray.getJSONObject(i).getInt("UserAppDeviceId");						
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Each element's values are copied into a new object. Values from a missing key are
			// the previous element's, as the locals are not reset.
			UserAppDevices devUser= new UserAppDevices(elementDeviceDesc,elementDeviceToken,elementIdIdioma,elementPlatformId,elementPushReception,elementUserAppDeviceId);
			devUserList.add(devUser);
				
			Log.i("INFO","devUSerList:"+ devUserList.get(i).deviceDesc + " DeviceToken:"+ devUserList.get(i).deviceToken+ " IdIdioma:"+devUserList.get(i).idIdioma+ " PlatformId:"+ devUserList.get(i).platformId+" PushReception:"+ devUserList.get(i).pushReception +" UserAppDeviceId:" + devUserList.get(i).userAppDeviceId);
		}
		Log.i("INFO", "fin  WS");
		return devUserList;
	}

//********************SetMainPushReceiver******************************

public String createSetMainPushReceiverURL(String user, String password,String id ,String operation){

	// userAppDeviceId picks which registered app device becomes the main receiver. The id is
	// passed as text and encoded.
	String url=URLADR+SERVICE+operation+"?"+					
			"user="+ urlEncoderTheString(user)+
			"&password="+ urlEncoderTheString(password)+
	    	"&userAppDeviceId="+urlEncoderTheString(id);
	return url;
	}

public int getResponseSetMainPushReceiver(String response)
{
	// Same flat Result/ErrorNumber rule as getResponseLogin.
	int res=0;
	try{		
		JSONObject obj=new JSONObject(response);
		res=obj.getInt("Result");
		Log.i("INFO","res SetMainPushReceiver: " + res);
		if (res==0)
		{
			res=obj.getInt("ErrorNumber");
		}
		}catch (JSONException e) {
			e.printStackTrace();
			}	
	return res;
}


//********************DeleteUserAppDevices***************************


public String createDeleteUserAppDeviceURL(String user, String password,String id ,String operation){

	// Same parameters as the main-receiver request; only the operation name decides the action.
	String url=URLADR+SERVICE+operation+"?"+					
			"user="+ urlEncoderTheString(user)+
			"&password="+ urlEncoderTheString(password)+
	    	"&userAppDeviceId="+urlEncoderTheString(id);
	return url;
	}

public int getResponseDeleteUserAppDevice(String response)
{
	// Same flat Result/ErrorNumber rule as getResponseLogin.
	int res=0;
	try{		
		JSONObject obj=new JSONObject(response);
		res=obj.getInt("Result");
		Log.i("INFO","res DeleteUserAppDevice: " + res);
		if (res==0){
			res=obj.getInt("ErrorNumber");
			}
		}catch (JSONException e) {
			e.printStackTrace();
			}	
	return res;
}


//********************Events******************************


	public String createListNumEventsURL(String user, String password, String imei, String num, String orderDesc , String operation){

		// num and orderDesc are passed as text and encoded.
		String url=URLADR+SERVICE+operation+"?"+				
				"user="+ urlEncoderTheString(user)+
				"&password="+urlEncoderTheString(password)+
				"&imei="+urlEncoderTheString(imei)+
				"&num="+ urlEncoderTheString(num)+
				"&orderDesc="+ urlEncoderTheString(orderDesc) ;
		return url;
		}
	
//********************ListTrips******************************

	
	public String createLisTripsURL(String user, String password, String imei, String startDate, String endDate , String operation){

		// The method's startDate and endDate become the startTime and endTime query parameters.
		String url=URLADR+SERVICE+operation+"?"+					
					"user="+urlEncoderTheString(user)+
					"&password="+urlEncoderTheString(password) +
					"&imei="+urlEncoderTheString(imei) +
					"&startTime="+ urlEncoderTheString(startDate) +
					"&endTime="+ urlEncoderTheString(endDate) ;
		return url;
		}

	public int getResponseListEvents(String response)
	{	
		// Status nested under "Res", as in getResponseListDevices.
		int res=0;
	
		try {		
				JSONObject objRes =  new JSONObject(response).getJSONObject("Res");
				res=objRes.getInt("Result");
				if (res==0)
				{
					res=objRes.getInt("ErrorNumber");				
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				}
	
		return res;
	}
//ListEvents
public List<Events> getListEvents(String response){
			
		// Reads the "Ev" array into Events. Each element's position comes from its nested
		// "EventPosition" object. Returns null when Ev cannot be read.
		Log.i("INFO","getListEvents");	
		List<Events> listEvents= new ArrayList<Events>();
		int elementEventCode = 0;
		int elementAltitude=0;
		int elementGpsFix=0;
		String elementGpsTime="";
		int elementHeading=0;
		// Speed is read here as an int, while getDevice reads speed as a string and parses it to
		// float.
		int elementSpeed=0;
		String elementLatitude="";
		String elementLongitude="";
				
				
				
		JSONObject jsonObject = null;
		JSONArray subArray=null;

		try {
			jsonObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
						
		try {
			subArray= jsonObject.getJSONArray("Ev");
			} catch (JSONException e) {
			e.printStackTrace();
			}
		
		if (subArray==null)
			{
				
			Log.i("INFO", "ES NUL");
				listEvents=null;
				
			}else{
											
				// Locals are not reset per element, so a key missing from one event reuses the
				// previous event's value.
				for( int i=0; i <subArray.length(); i++ ){				
			
					try {
						elementEventCode=subArray.getJSONObject(i).getInt("EventCode");									
					} catch (JSONException e) {
						e.printStackTrace();					
					}			
					
					try {
						elementAltitude=subArray.getJSONObject(i).getJSONObject("EventPosition").getInt("Altitude");						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						elementGpsFix=subArray.getJSONObject(i).getJSONObject("EventPosition").getInt("GpsFix");							
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						elementGpsTime=subArray.getJSONObject(i).getJSONObject("EventPosition").getString("GpsTime");			
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						elementHeading=subArray.getJSONObject(i).getJSONObject("EventPosition").getInt("Heading");							
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						elementLatitude=subArray.getJSONObject(i).getJSONObject("EventPosition").getString("Latitude");				
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						elementLongitude=subArray.getJSONObject(i).getJSONObject("EventPosition").getString("Longitude");			
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						elementSpeed=subArray.getJSONObject(i).getJSONObject("EventPosition").getInt("Speed");						
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				
					// An empty latitude or longitude string becomes 0 instead of being parsed. A
					// value such as "2.17" becomes 2.17f. The empty-string default only applies
					// before the first successful read.
					Events eve=new Events(elementEventCode, elementAltitude , elementGpsFix, elementGpsTime, elementHeading, elementLatitude.isEmpty() ? 0 : Float.parseFloat(elementLatitude), elementLongitude.isEmpty() ? 0 : Float.parseFloat(elementLongitude), elementSpeed);
					listEvents.add(eve);	
					Log.i("INFO", "i:" + i + ":" + listEvents.get(i).eventCode+ listEvents.get(i).altitude + listEvents.get(i).gpsFix + listEvents.get(i).gpsTime + listEvents.get(i).heading + listEvents.get(i).latitude + listEvents.get(i).longitude + listEvents.get(i).speed);
					}
				}
				
				Log.i("INFO", "fin  WS");
			    return listEvents;
			}
	

//ListTrips
	
	public List<Trip> getListTrips(String response){
				
		// Reads the "Trp" array into Trip objects. The numbers are read as doubles, and each trip
		// gets its own start and end positions. Returns null when Trp cannot be read.
		List<Trip> listTrips= new ArrayList<Trip>();
		
		double tripTime    =0;
		double tripDistance=0;
		double tripCost    =0;
		double tripFuel    =0;
		double averageSpeed=0;
				
		JSONObject jsonObject = null;
		JSONArray subArray=null;

		try {
			jsonObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
						
		try {
			subArray= jsonObject.getJSONArray("Trp");
			} catch (JSONException e) {
			e.printStackTrace();
			}
		
		if (subArray==null)
			{
				
			Log.i("INFO", "ES NUL");
			listTrips=null;
				
			}else{						
				for( int i=0; i <subArray.length(); i++ ){					
					
					// New position objects are made for each trip, so unlike the numeric locals,
					// position data does not carry over from the previous trip.
					TripPosition startPosition=new TripPosition();
					TripPosition endPosition=new TripPosition();
					
					try {
						tripTime=subArray.getJSONObject(i).getDouble("tripTime");									
					} catch (JSONException e) {
						e.printStackTrace();					
					}			
					
					try {
						tripDistance=subArray.getJSONObject(i).getDouble("tripDistance");						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						tripCost=subArray.getJSONObject(i).getDouble("tripCost");							
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						tripFuel=subArray.getJSONObject(i).getDouble("tripFuel");			
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						averageSpeed=subArray.getJSONObject(i).getDouble("averageSpeed");						
					} catch (JSONException e) {
						e.printStackTrace();
					}				
				
					try{
						// Start and end coordinates come from the nested "startLocation" and
						// "endLocation" objects. GpsFix is stored through setPosValida.
						startPosition.setLatitude(subArray.getJSONObject(i).getJSONObject("startLocation").getDouble("Latitude"));						
					}catch (JSONException e) {
						e.printStackTrace();
					}
					
					try{
						startPosition.setLongitude(subArray.getJSONObject(i).getJSONObject("startLocation").getDouble("Longitude"));											
					}catch (JSONException e) {
						e.printStackTrace();
					}
					try{
						startPosition.setAddress(subArray.getJSONObject(i).getJSONObject("startLocation").getString("address"));							
					}catch (JSONException e) {
						e.printStackTrace();
					}
					try{
						startPosition.setGpsTime(subArray.getJSONObject(i).getJSONObject("startLocation").getString("GpsTime"));							
					}catch (JSONException e) {
						e.printStackTrace();
					}
					try{
						startPosition.setPosValida(subArray.getJSONObject(i).getJSONObject("startLocation").getInt("GpsFix"));							
					}catch (JSONException e) {
						e.printStackTrace();
					}
					try{
						endPosition.setLatitude(subArray.getJSONObject(i).getJSONObject("endLocation").getDouble("Latitude"));						
					}catch (JSONException e) {
						e.printStackTrace();
					}
					try{
						endPosition.setLongitude(subArray.getJSONObject(i).getJSONObject("endLocation").getDouble("Longitude"));										
					}catch (JSONException e) {
						e.printStackTrace();
					}
					try{
						endPosition.setAddress(subArray.getJSONObject(i).getJSONObject("endLocation").getString("address"));						
					}catch (JSONException e) {
						e.printStackTrace();
					}
					try{
						endPosition.setGpsTime(subArray.getJSONObject(i).getJSONObject("endLocation").getString("GpsTime"));						
					}catch (JSONException e) {
						e.printStackTrace();
					}
					try{
						endPosition.setPosValida(subArray.getJSONObject(i).getJSONObject("endLocation").getInt("GpsFix"));						
					}catch (JSONException e) {
						e.printStackTrace();
					}
											
					// Four totals are turned into text with String.valueOf, so 12.0 becomes
					// "12.0", while averageSpeed stays a double. The argument order is time, fuel,
					// distance, cost, not the order the keys were read in.
					Trip trip=new Trip(String.valueOf(tripTime),String.valueOf(tripFuel),String.valueOf(tripDistance),String.valueOf(tripCost),averageSpeed,startPosition,endPosition);
					listTrips.add(trip);						
					}
				}								

			return listTrips;
			}
public Trip getTotalizedTrip(String response){
	
	// A default Trip is returned when "TotalizedTrp" is missing.
	Trip trip=new Trip();
	
	// The outer catch turns any other exception into a fresh default Trip, so callers receive a
	// Trip whatever the input.
	try{
		
		double tripTime    =0;
		double tripDistance=0;
		double tripCost    =0;
		double tripFuel    =0;
		double averageSpeed=0;
		
		JSONObject jsonObject = null;
		JSONObject jsonTrip=null;
		
		try {
			jsonObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
						
		try {
			jsonTrip= jsonObject.getJSONObject("TotalizedTrp");
			} catch (JSONException e) {
			e.printStackTrace();
			}
		
		// Without a TotalizedTrp object, only a log line is written and the default Trip is kept.
		if (jsonTrip==null)
			{
			
			Log.i("INFO", "ES NUL");
			}else{	
				
				try {
					tripTime=jsonTrip.getDouble("tripTime");									
				} catch (JSONException e) {
					e.printStackTrace();					
				}			
				
				try {
					tripDistance=jsonTrip.getDouble("tripDistance");						
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					tripCost=jsonTrip.getDouble("tripCost");							
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					tripFuel=jsonTrip.getDouble("tripFuel");			
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					averageSpeed=jsonTrip.getDouble("averageSpeed");						
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				
				// Uses the five-argument constructor, with no start or end positions, unlike
				// getListTrips.
				trip=new Trip(String.valueOf(tripTime),String.valueOf(tripFuel),String.valueOf(tripDistance),String.valueOf(tripCost),averageSpeed);
				}				 							
		}
		catch(Exception e){
			trip=new Trip();
		}

		return trip;
}


public String createListEventsURL(String user, String password, String imei, String startTime, String endTime , String eventCode, String order, String operation){

	// eventCode is sent as eventFilter and order as orderDesc. All values are encoded.
	String url=URLADR+SERVICE+operation+"?"+					
				"user="+urlEncoderTheString(user)+
				"&password="+urlEncoderTheString(password) +
				"&imei="+urlEncoderTheString(imei) +
				"&startTime="+ urlEncoderTheString(startTime)+
				"&endTime="+urlEncoderTheString(endTime)+
				"&eventFilter="+urlEncoderTheString(eventCode) + 
				"&orderDesc="+urlEncoderTheString(order) ;
	return url;
	}


public String createListEventsRouteURL(String user, String password, String imei, String startTime, String endTime , String operation){

	// Same as createListEventsURL without the filter and order parameters. Its reply feeds
	// getRouteResponse.
	String url=URLADR+SERVICE+operation+"?"+					
				"user="+urlEncoderTheString(user)+
				"&password="+urlEncoderTheString(password) +
				"&imei="+urlEncoderTheString(imei) +
				"&startTime="+ urlEncoderTheString(startTime)+
				"&endTime="+urlEncoderTheString(endTime);
	return url;
	}


//********************TravelBook******************************
public List<LatLng> getRouteResponse(String response) {
	// Turns the "Ev" array into a list of LatLng points, one per event, in array order, for
	// drawing a route.
	List<LatLng> routePositions=new ArrayList<LatLng>();
	
	// Any exception, including a missing position key in one element, is caught by the outer
	// catch. The whole result is then replaced by an empty list, so a partial route is never
	// returned.
	try{
		JSONObject jsonObject = null;
		JSONArray eventsArray=null;
		
		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try{
			eventsArray=jsonObject.getJSONArray("Ev");
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		for(int i=0; i<eventsArray.length();i++){
			// Latitude and longitude come from each event's nested "EventPosition" object as
			// doubles.
			LatLng position=new LatLng(eventsArray.getJSONObject(i).getJSONObject("EventPosition").getDouble("Latitude"),eventsArray.getJSONObject(i).getJSONObject("EventPosition").getDouble("Longitude"));
			routePositions.add(position);
		}
	}catch (Exception e) {
		// Throws away points already collected, so callers see either every point or none.
		routePositions=new ArrayList<LatLng>();
		
	}
	
	return routePositions;
}
	
	
	/**
	 * Applies form-style URL encoding with UTF-8. For example, "a b&c" becomes "a+b%26c".
	 */
	public String urlEncoderTheString(String theString)
	{
		try {
			// UTF-8 is a charset every Java platform must support. If the exception is still
			// thrown, the input is returned unchanged.
			theString=URLEncoder.encode(theString,"UTF-8");

		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();			
		}
		
		return theString;
		
	}


	//***************ERRORS***************************
	
	public  int getErrorMessage(int errorCode){
		// Maps a server error number, as returned by the status parsers, to a string resource id.
		// Any number not listed, including 0, falls to the generic error100 resource.
		int message;

		// Each case assigns the resource and breaks, so exactly one id is returned for any input.
		switch(errorCode){
			case 200:
				message=R.string.error200;
				break;		
			case 201:
				message=R.string.error201;
				break;					
			case 202:
				message=R.string.error202;
				break;						
			case 203:
				message=R.string.error203;
				break;						
			case 204:
				message=R.string.error204;
				break;					
			case 205:
				message=R.string.error205;
				break;				
			case 206:
				message=R.string.error206;
				break;						
			case 207:
				message=R.string.error207;
				break;						
			case 208:
				message=R.string.error208;
				break;						
			case 209:
				message=R.string.error209;
				break;						
			case 210: 
				message=R.string.error210;
				break;						
			case 211: 
				message=R.string.error211;
				break;						
			case 212: 
				message=R.string.error212;
				break;
			case 213:
				message=R.string.error213;
				break;	
			case 214: 
				message=R.string.error214;
				break;	
			case 220: 
				message=R.string.error220;
				break;				
			case 224: 
				message=R.string.error214;
				break;
			case 301: 
				message=R.string.error301;
				break;			
			case 302: 
				message=R.string.error302;
				break;
			case 310: 
				message=R.string.error310;
				break;	
			case 311: 
				message=R.string.error311;
				break;
			case 312: 
				message=R.string.error312;
				break;
				
			case 313: 
				message=R.string.error313;
				break;	
			case 314: 
				message=R.string.error314;
				break;	
			case 329: 
				message=R.string.error329;
				break;					
			case 333: 
				message=R.string.error333;
				break;					
			case 334: 
				message=R.string.error334;
				break;			
			case 335: 
				message=R.string.error335;
				break;	
		
			case 336: 
				message=R.string.error336;
				break;
			case 337: 
				message=R.string.error337;
				break;	
			case 338: 
				message=R.string.error338;
				break;	
				
			case 428: 
				message=R.string.error428;
				break;	
			case 429: 
				message=R.string.error429;
				break;	
			case 430: 
				message=R.string.error430;
				break;	
			case 431: 
				message=R.string.error431;
				break;	
			default:
				message=R.string.error100;
				break;
			}	
		return message;			
		}
		
	//**************EventMessages********************
	
	public int getEventDescription(int eventId){
		// Maps an event code to its description string resource. Codes not listed return 0, which
		// is not a valid Android resource id, so callers must check for 0 before looking up the
		// text.
		int message;
		switch(eventId){
			case 10009: 
				message=R.string.ev10009;
				break;										
			case 10007:
				message=R.string.ev10007;
				break;					
			case 10093: 
				message=R.string.ev10093;
				break;				
			case 10001: 
				message=R.string.ev10001;
				break;				
			case 10012: 
				message=R.string.ev10012;
				break;				
			case 10010: 
				message=R.string.ev10010;
				break;				
			case 10026: 
				message=R.string.ev10026;
				break;
			case 10095: 
				message=R.string.ev10095;
				break;	
			case 10148: 
				message=R.string.ev10148;
				break;
			case 10149: 
				message=R.string.ev10149;
				break;
			case 10069: 
				message=R.string.ev10069;
				break;	
			case 30026: 
				message=R.string.ev30026;
				break;						
			case 30061: 
				message=R.string.ev30061;
				break;	
			case 30084: 
				message=R.string.ev30084;
				break;
			case 30192: 
				message=R.string.ev30192;
				break;	
			case 50001: 
				message=R.string.ev50001;
				break;	
			case 50002: 
				message=R.string.ev50002;
				break;	
			case 30076: 
				message=R.string.ev30076;
				break;
			case 30083: 
				message=R.string.ev30083;
				break;	
			case 30052: 
				message=R.string.ev30052;
				break;						
		
			case 31631: 
				message=R.string.ev31631;
				break;	
			case 31630: 
				message=R.string.ev31630;
				break;	
			case 30088: 
				message=R.string.ev30088;
				break;				
			default:
					message=0;
				break;
			}	
		return message;		
	}
	
	
	
	/**
	 * Maps an event or notice code to a mipmap icon. It covers codes 1 to 3 and some event codes,
	 * such as 10078 and 10076, that getEventDescription does not list. Any other code gets the
	 * buit_and icon, so a valid id is returned for every input.
	 */
	public int getEventImage(int eventId){
		int message;
		switch(eventId){
			case 1: 
				message=R.mipmap.alert_orange;
				break;
			case 2: 
				message=R.mipmap.alert_red;
				break;
			case 3: 
				message=R.mipmap.icon_friend_req;
				break;			
			case 10009: 
				message=R.mipmap.lowbattery_and;
				break;										
			case 10007:
				message=R.mipmap.batterysabotage_and;
				break;					
			case 10093: 
				message=R.mipmap.antennacut_and;
				break;				
			case 10001: 
				message=R.mipmap.sensor_externo_1;
				break;				
			case 10012: 
				message=R.mipmap.sensor_externo_3;
				break;				
			case 10010: 
				message=R.mipmap.sensor_externo_2;
				break;				
			case 10026: 
				message=R.mipmap.velocity_and;
				break;
			case 10095: 
				message=R.mipmap.unauthorizedmovement_and;
				break;	
			case 10148: 
				message=R.mipmap.position_request;
				break;	
			case 10149: 
				message=R.mipmap.alerta_aturada;
				break;	
			case 10069: 
				message=R.mipmap.batteryrecovery_and;
				break;	
			case 30026: 
				message=R.mipmap.inhibicio_on;
				break;						
			case 30061: 
				message=R.mipmap.simmanipulation_and;
				break;	
			case 30084: 
				message=R.mipmap.periodicalert;
				break;
			case 50001: 
				message=R.mipmap.zona_in;
				break;	
			case 50002: 
				message=R.mipmap.zona_out;
				break;	
			case 30192: 
				message=R.mipmap.unauthengine;
				break;	
			case 10078: 
				message=R.mipmap.roamingout;
				break;	
			case 10076: 
				message=R.mipmap.roamingin;
				break;
			case 30076: 
				message=R.mipmap.lowinternalbattery_and;
				break;
			case 30083: 
				message=R.mipmap.alertakms;
				break;
			case 30052: 
				message=R.mipmap.sosbutton_and;
				break;						
		
			case 31631: 
				message=R.mipmap.trackon;
				break;	
			case 31630: 
				message=R.mipmap.trackoff;
				break;	
				
			default:
				message=R.mipmap.buit_and;
				break;
			}	
		return message;		
	}

///***********************Registro V2****************************

	//validateImei
	public String validateImei(String operation,String imei, String appType) {

		// Only builds the request URL. The reply is read by getResponseValidateImei.
		String url = URLADR + SERVICE + operation + "?" +
				"imei=" + urlEncoderTheString(imei) +
				"&appType=" + urlEncoderTheString(appType);
		return url;
	}

	public int getResponseValidateImei(String response) {
		// Same flat Result/ErrorNumber rule as getResponseLogin.
		int res = 0;
		try {
			JSONObject obj = new JSONObject(response);
			res = obj.getInt("Result");
			Log.i("INFO", "resValidateImei: " + res);
			if (res == 0) {
				res = obj.getInt("ErrorNumber");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	//ListPrefix

	public String createListPrefixURL(String operation) {

		// No query string is added; the URL ends at the operation name.
		String url = URLADR + SERVICE + operation;
		return url;
	}

	public List<Prefix> getListPrefix(String response) {
		// Reads the "Prefix" array into Prefix entries in array order. Returns null when the array
		// cannot be read.
		Log.i("INFO", "ListPrefix");
		List<Prefix> listPrefix = new ArrayList<Prefix>();

		JSONObject jsonObject = null;
		JSONArray subArray = null;
		// Not reset inside the loop, so a missing key in one entry reuses the previous entry's
		// value.
		int idPrefix = 0;
		String nameState = "";
		String iso2 = "";
		String iso3 = "";
		String phone = "";

		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subArray = jsonObject.getJSONArray("Prefix");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (subArray == null) {
			Log.i("INFO", "ES NUL");
			listPrefix = null;

		} else {

			for (int i = 0; i < subArray.length(); i++) {

				try {
					idPrefix = subArray.getJSONObject(i).getInt("IdPrefix");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					nameState = subArray.getJSONObject(i).getString("NameState");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					iso2 = subArray.getJSONObject(i).getString("Iso2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					iso3 = subArray.getJSONObject(i).getString("Iso3");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					phone = subArray.getJSONObject(i).getString("Phone");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Each entry holds an id, NameState, the Iso2 and Iso3 codes, and Phone, in that
				// order.
				Prefix pre = new Prefix(idPrefix, nameState, iso2, iso3, phone);
				listPrefix.add(pre);
				Log.i("INFO", "i:" + i + ":" +
						listPrefix.get(i).idPrefix +
						listPrefix.get(i).nameState +
						listPrefix.get(i).iso2 +
						listPrefix.get(i).iso3 +
						listPrefix.get(i).phone);
			}
		}

		Log.i("INFO", "fin  WS");
		return listPrefix;
	}

	//ListApns
	public List<Operador> getListOperador(String response) {
		// Reads the top-level "Apn" array into Operador entries. getApnData does the same for the
		// "ApnList" key.
		Log.i("INFO", "ListApns");
		List<Operador> listOperador = new ArrayList<Operador>();

		JSONObject jsonObject = null;
		JSONArray subArray = null;
		// Locals carry over between elements when a key is missing, as in the other list parsers.
		int idApn = 0;
		int isCustomApn = 0;
		String stateApn = "";
		String operatorApn = "";
		String apnName = "";
		String password = "";
		String userName = "";

		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subArray = jsonObject.getJSONArray("Apn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (subArray == null) {
			Log.i("INFO", "ES NUL");
			listOperador = null;

		} else {

			for (int i = 0; i < subArray.length(); i++) {

				try {
					isCustomApn = subArray.getJSONObject(i).getInt("IsCustomApn");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					stateApn = subArray.getJSONObject(i).getString("StateApn");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					operatorApn = subArray.getJSONObject(i).getString("OperatorName");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					apnName = subArray.getJSONObject(i).getString("ApnName");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					password = subArray.getJSONObject(i).getString("Password");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					userName = subArray.getJSONObject(i).getString("UserName");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					idApn = subArray.getJSONObject(i).getInt("IdApn");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The constructor takes userName before password, although the keys are read in
				// the other order.
				Operador ope = new Operador(stateApn, operatorApn, apnName, userName, password, isCustomApn, idApn);
				listOperador.add(ope);
				Log.i("INFO", "i:" + i + ":" + listOperador.get(i).stateApn + listOperador.get(i).operatorName + listOperador.get(i).apnName + listOperador.get(i).userName + listOperador.get(i).password +  listOperador.get(i).isCustomApn);
			}
		}

		Log.i("INFO", "fin  WS");
		return listOperador;
	}

	public String createRegisterURLV2(String operation){

		// No query string. The operation name alone ends the URL.
		String url=URLADR+SERVICE+operation;

		return url;
	}

	public int getResponseRegisterUserNew(String response)
	{
		// Status nested under "Res", as in getResponseListDevices.
		int res=0;
		try{		
			JSONObject objRes =  new JSONObject(response).getJSONObject("Res");
			res=objRes.getInt("Result");
			if (res==0)
			{
				res=objRes.getInt("ErrorNumber");				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	//getDeviceTypeId
	public int getDeviceType(String response) {

		// Reads the top-level DeviceTypeId. It returns 0 when the key is missing or the text is
		// not JSON.
		Log.i("INFO", "ResponseLogin");
		int deviceTypeId=0;
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			deviceTypeId = jsonObject.getInt("DeviceTypeId");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("INFO", "fin  WS");
		return deviceTypeId;
	}

	//getMsisdn
	public String getMsisdn(String response) {

		// Reads the top-level Msisdn string. The local named deviceTypeId holds that string, and
		// it stays "" when the key is missing.
		Log.i("INFO", "ResponseLogin");
		String deviceTypeId="";
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			deviceTypeId = jsonObject.getString("Msisdn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("INFO", "fin  WS");

		return deviceTypeId;
	}

	//SimOp
	public String createSimOpURL(String operation,String user, String password, String imei) {

		// Credentials and IMEI, all encoded. The operation name picks the SIM action.
		String url = URLADR + SERVICE + operation + "?" +
				"user=" + urlEncoderTheString(user) +
				"&password=" + urlEncoderTheString(password) +
				"&imei=" + urlEncoderTheString(imei);

		return url;
	}


	//getApnData
	public List<Operador> getApnData(String response){
		// Same parsing as getListOperador, but it reads the array under "ApnList". Returns null
		// when that array is missing.
		List<Operador> listOperador = new ArrayList<Operador>();

		JSONObject jsonObject = null;
		JSONArray subArray = null;
		int idApn = 0;
		int isCustomApn = 0;
		String stateApn = "";
		String operatorApn = "";
		String apnName = "";
		String password = "";
		String userName = "";

		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subArray = jsonObject.getJSONArray("ApnList");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (subArray == null) {
			Log.i("INFO", "ES NUL");
			listOperador = null;

		} else {

			for (int i = 0; i < subArray.length(); i++) {

				try {
					isCustomApn = subArray.getJSONObject(i).getInt("IsCustomApn");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					stateApn = subArray.getJSONObject(i).getString("StateApn");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					operatorApn = subArray.getJSONObject(i).getString("OperatorName");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					apnName = subArray.getJSONObject(i).getString("ApnName");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					password = subArray.getJSONObject(i).getString("Password");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					userName = subArray.getJSONObject(i).getString("UserName");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					idApn = subArray.getJSONObject(i).getInt("IdApn");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Operador ope = new Operador(stateApn, operatorApn, apnName, userName, password, isCustomApn, idApn);
				listOperador.add(ope);
				Log.i("INFO", "i:" + i + ":" + listOperador.get(i).stateApn + listOperador.get(i).operatorName + listOperador.get(i).apnName + listOperador.get(i).userName + listOperador.get(i).password +  listOperador.get(i).isCustomApn);
			}
		}

		Log.i("INFO", "fin  WS");
		return listOperador;
	}

	//getListPrefixData
	public List<Prefix> getPrefixData(String response) {

		// Same parsing as getListPrefix, but it reads the array under "PrefixList".
		Log.i("INFO", "ListPrefix");
		List<Prefix> listPrefix = new ArrayList<Prefix>();

		JSONObject jsonObject = null;
		JSONArray subArray = null;
		int idPrefix = 0;
		String nameState = "";
		String iso2 = "";
		String iso3 = "";
		String phone = "";

		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subArray = jsonObject.getJSONArray("PrefixList");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (subArray == null) {
			Log.i("INFO", "ES NUL");
			listPrefix = null;

		} else {

			for (int i = 0; i < subArray.length(); i++) {

				try {
					idPrefix = subArray.getJSONObject(i).getInt("IdPrefix");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					nameState = subArray.getJSONObject(i).getString("NameState");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					iso2 = subArray.getJSONObject(i).getString("Iso2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					iso3 = subArray.getJSONObject(i).getString("Iso3");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					phone = subArray.getJSONObject(i).getString("Phone");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Prefix pre = new Prefix(idPrefix, nameState, iso2, iso3, phone);
				listPrefix.add(pre);
				Log.i("INFO", "i:" + i + ":" +
						listPrefix.get(i).idPrefix +
						listPrefix.get(i).nameState +
						listPrefix.get(i).iso2 +
						listPrefix.get(i).iso3 +
						listPrefix.get(i).phone);
			}
		}

		Log.i("INFO", "fin  WS");
		return listPrefix;
	}

	//getSimData
	public SimClass getSimData(String response) {

		// Reads "SimInfo" and, inside it, Msisdn and the nested "Apn" object into one SimClass.
		Log.i("INFO", "SimData");

		String ApnName = "";
		int IdApn = 0;
		int IsCustomApn = 0;
		String OperatorName = "";
		String Password = "";
		String StateApn = "";
		String Username = "";
		String Msisdn = "";

		// Stays null when SimInfo has no Apn object, even if Msisdn was read, so callers must
		// check for null.
		SimClass sim=null;

		JSONObject jsonObject = null;
		JSONObject jsonObject2 = null;
		JSONObject jsonObject3 = null;
		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jsonObject2 = jsonObject.getJSONObject("SimInfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			Msisdn = jsonObject2.getString("Msisdn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jsonObject3 = jsonObject2.getJSONObject("Apn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A SimClass is only built in the branch where the Apn object exists.
		if (jsonObject3 == null) {
			Log.i("INFO", "ES NUL");
		} else {

			try {
				ApnName = jsonObject3.getString("ApnName");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				IdApn = jsonObject3.getInt("IdApn");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				IsCustomApn = jsonObject3.getInt("IsCustomApn");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				OperatorName = jsonObject3.getString("OperatorName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				Password = jsonObject3.getString("Password");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				StateApn = jsonObject3.getString("StateApn");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				Username = jsonObject3.getString("UserName");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Argument order is name, id, custom flag, operator, password, state, user name,
			// Msisdn.
			sim = new SimClass(ApnName, IdApn, IsCustomApn, OperatorName, Password, StateApn, Username,Msisdn);
		}

		Log.i("INFO", "fin  WS");

		return sim;
	}

	public String createChangeVehicleProfileURL(String operation){

		// Bare URL with no query string, like createRegisterURLV2.
		String url=URLADR+SERVICE+operation;
		return url;
	}

	//VehProfile
	public String createVehProfileURL(String operation, String user, String password, String imei) {
		// Credentials and IMEI, all encoded. The reply is read by getVehProfile or getVehKil.
		String url=URLADR+SERVICE+operation+"?"+
				"user="+urlEncoderTheString(user)+
				"&password="+urlEncoderTheString(password) +
				"&imei="+urlEncoderTheString(imei);

		return url;
	}

	//getVehProfile

	public VehicleProfile getVehProfile(String response) {
		// Reads the "Vehicle" object into a VehicleProfile. Returns null when that object is
		// missing.
		Log.i("INFO", "VehProfile");

		// Each field keeps its 0 or "" default when its key is missing. This method reads a single
		// object, so no value carries over.
		int AnyVehiculo = 0;
		int Cilindrada = 0;
		String CodiPais = "";
		String Cp = "";
		int IdMarca = 0;
		int IdModel = 0;
		int Kms = 0;
		int IdMovil= 0;


		VehicleProfile vehPro=null;

		JSONObject jsonObject = null;
		JSONObject vehOb=null;
		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		try {
			vehOb = jsonObject.getJSONObject("Vehicle");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (vehOb == null) {
			Log.i("INFO", "ES NUL");
		} else {

			try {
				AnyVehiculo = vehOb.getInt("AnyVehiculo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				Cilindrada = vehOb.getInt("Cilindrada");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				CodiPais = vehOb.getString("CodiPais");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				Cp = vehOb.getString("Cp");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				IdMarca = vehOb.getInt("IdMarca");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				Kms = vehOb.getInt("Kms");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				IdModel = vehOb.getInt("IdModel");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				IdMovil = vehOb.getInt("IdMovil");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// IdModel is read after Kms, but the constructor takes it before Kms.
			vehPro = new VehicleProfile(AnyVehiculo, Cilindrada, CodiPais, Cp, IdMarca, IdModel, Kms, IdMovil);

		}

		Log.i("INFO", "fin  WS");
		return vehPro;
	}

	//ListProfileOptions
	public String createListProfileOptionsURL(String operation,String appType){

		// Only appType is sent, and it is encoded.
		String url=URLADR+SERVICE+operation+"?"+
				"appType="+ urlEncoderTheString(appType);
		return url;
	}

	public List<Prefix> getListPrefixOptions(String response) {

		// Same parsing as getPrefixData, from the "PrefixList" array. Returns null when that array
		// is missing.
		Log.i("INFO", "ListPrefix");
		List<Prefix> listPrefix = new ArrayList<Prefix>();

		JSONObject jsonObject = null;
		JSONArray subArray = null;
		int idPrefix = 0;
		String nameState = "";
		String iso2 = "";
		String iso3 = "";
		String phone = "";

		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subArray = jsonObject.getJSONArray("PrefixList");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (subArray == null) {
			Log.i("INFO", "ES NUL");
			listPrefix = null;

		} else {

			for (int i = 0; i < subArray.length(); i++) {

				try {
					idPrefix = subArray.getJSONObject(i).getInt("IdPrefix");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					nameState = subArray.getJSONObject(i).getString("NameState");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					iso2 = subArray.getJSONObject(i).getString("Iso2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					iso3 = subArray.getJSONObject(i).getString("Iso3");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					phone = subArray.getJSONObject(i).getString("Phone");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Prefix pre = new Prefix(idPrefix, nameState, iso2, iso3, phone);
				listPrefix.add(pre);
				Log.i("INFO", "i:" + i + ":" +
						listPrefix.get(i).idPrefix +
						listPrefix.get(i).nameState +
						listPrefix.get(i).iso2 +
						listPrefix.get(i).iso3 +
						listPrefix.get(i).phone);
			}
		}

		Log.i("INFO", "fin  WS");
		return listPrefix;
	}

	public String createSendGPRSURL(String user, String password, String imei, String msg, String operation){

		// msg is encoded like the other values, so any command text is carried in one query
		// parameter.
		String url=URLADR+SERVICE+operation+"?"+
				"user="+urlEncoderTheString(user)+
				"&password="+urlEncoderTheString(password) +
				"&imei="+urlEncoderTheString(imei)+
				"&msg="+urlEncoderTheString(msg);

		return url;
	}

	public String createDevSetURL(String user, String password, String imei, String appType, boolean setDefaults, String operation) {

		// The IMEI is appended without encoding. setDefaults is written as the text "true" or
		// "false".
		String url = URLADR + SERVICE + operation + "?" +
				"user=" + urlEncoderTheString(user) +
				"&password=" + urlEncoderTheString(password) +
				"&imei=" + imei +
				"&appType=" + urlEncoderTheString(appType) +
				"&setDefaultsIfEmpty=" + setDefaults;

		return url;
	}

	public int getResponseConfig(String response) {
		// Status nested under "Res", as in getResponseListDevices.
		int res = 0;

		try {
			JSONObject objRes = new JSONObject(response).getJSONObject("Res");
			res = objRes.getInt("Result");
			if (res == 0) {
				res = objRes.getInt("ErrorNumber");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}

	public List<DevSettings> getListDevSettings(String response) {
		// Reads the "AllDevSet" array into DevSettings entries. Returns null when it is missing.
		Log.i("INFO","AllDevSet");

		// Activo starts true and, like the other locals, carries over when a later element lacks
		// the key.
		boolean Activo = true;
		String parametres = "";
		int tipoConfiguracio = 0;

		JSONObject jsonObject = null;
		JSONArray subArray=null;
		List<DevSettings> listDevSet= new ArrayList<DevSettings>();

		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();

		}

		try {
			subArray = jsonObject.getJSONArray("AllDevSet");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (subArray==null) {
			Log.i("INFO", "ES NUL");
			listDevSet = null;
		} else {
			for( int i=0; i <subArray.length(); i++ ){
				try {
					Activo=subArray.getJSONObject(i).getBoolean("Activo");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					parametres=subArray.getJSONObject(i).getString("Parameters");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					// The key "TipoConfiguracion" is stored as each entry's configuration type.
					tipoConfiguracio=subArray.getJSONObject(i).getInt("TipoConfiguracion");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				DevSettings DevSet=new DevSettings(Activo, parametres, tipoConfiguracio);
				listDevSet.add(DevSet);
			}
		}

		Log.i("INFO","fin  WS");
		return listDevSet;
	}



	public String createDevByTypeURL(String user, String password, String imei, String appType, int configType, String operation) {

		// The IMEI and configType are appended without encoding. configType is an int, so it is
		// digits, possibly with a leading minus sign.
		String url = URLADR + SERVICE + operation + "?" +
				"user=" + urlEncoderTheString(user) +
				"&password=" + urlEncoderTheString(password) +
				"&imei=" + imei +
				"&appType=" + urlEncoderTheString(appType) +
				"&configType=" + configType;

		return url;
	}

	public String createDeviceByimeiURL(String operation, String imei, String tel) {

		// The IMEI is sent raw, and the phone number is encoded under the telf parameter.
		String url = URLADR + SERVICE + operation + "?" +
				"imei=" + imei +
				"&telf=" + urlEncoderTheString(tel);

		return url;
	}

	public int getIdMovil(String response) {
		// Reads the top-level IdMovil. Returns 0 when it is missing or the text is not JSON.
		Log.i("INFO", "idMovil");

		int idMo=0;

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();

		}

		try {
			idMo = jsonObject.getInt("IdMovil");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.i("INFO", "fin  WS");

		return idMo;
	}

	public int getVehKil(String response) {

		// Reads only Kms from the "Vehicle" object of the same reply that getVehProfile reads.
		// Returns 0 when the Kms key is missing.
		Log.i("INFO", "VehProfile");

		int Kms = 0;


		JSONObject jsonObject = null;
		JSONObject vehOb=null;
		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		try {
			vehOb = jsonObject.getJSONObject("Vehicle");
		} catch (JSONException e) {
			e.printStackTrace();
		}

			try {
				Kms = vehOb.getInt("Kms");
			} catch (JSONException e) {
				e.printStackTrace();
			}


		Log.i("INFO", "fin  WS");
		return Kms;
	}

	public String createListAvisosMovilURL(String user, String password, String imei, String appType, String operation) {
		// The IMEI is appended raw; the other values are encoded.
		String url = URLADR + SERVICE + operation + "?" +
				"user=" + urlEncoderTheString(user) +
				"&password=" + urlEncoderTheString(password) +
				"&imei=" + imei +
				"&appType=" + urlEncoderTheString(appType);

		return url;
	}

	public int getCreditosAv(String response){

		// NumCredits from the top level, or 0 when it is missing.
		int res=0;

		try {
			JSONObject obj=new JSONObject(response);
			res=obj.getInt("NumCredits");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}

	public String getURLAvisos(String response){

		// PurchaseURL from the top level, or "" when it is missing.
		String res="";

		try {
			JSONObject obj=new JSONObject(response);
			res=obj.getString("PurchaseURL");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}

	public List<AvisosClass> geteventosdAv(String response){

		// Reads the "AvisosMovil" array into AvisosClass entries, one per element. Each entry gets
		// its Events as an int array.
		List<AvisosClass> listAvisos = new ArrayList<AvisosClass>();
		// The outer catch takes any exception and returns the list as built so far, so a failure
		// part-way gives a partial list.
		try {
			JSONObject obj = new JSONObject(response);


			int DeviceTypeId = 0;
			String Phone = "";
			JSONArray subArray = null;
			JSONArray subArrayE = null;

			try {
				subArray = obj.getJSONArray("AvisosMovil");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			for (int i = 0; i < subArray.length(); i++) {
				try {
					// optJSONArray returns null instead of throwing when Events is missing, and
					// the null is handled by the array sizing below.
					subArrayE = subArray.getJSONObject(i).optJSONArray("Events");

				} catch (JSONException e) {
					e.printStackTrace();
				}


				try {
					DeviceTypeId = subArray.getJSONObject(i).getInt("DeviceTypeId");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					Phone = subArray.getJSONObject(i).getString("Phone");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A missing Events array gives a zero-length array. For example, Events
				// [{"Event":5},{"Event":7}] gives {5,7}. An element without Event leaves 0 in its
				// slot, because new int arrays start at 0.
				int[] res=new int[subArrayE == null ? 0 : subArrayE.length()];
				for (int j = 0; j < res.length; j++) {
					try {
						res[j]=subArrayE.getJSONObject(j).getInt("Event");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				AvisosClass avis = new AvisosClass(res, Phone, DeviceTypeId);
				listAvisos.add(avis);
			}
		}catch (Exception e){
			e.printStackTrace();
			Log.i("catchListAvisos",e.toString());
		}
		return listAvisos;
	}

	public int getNoticeDescription(int noticeCode){
		// Maps notice codes 1 to 3 to string resources. Any other code returns 0, which callers
		// must treat as "no text".
		int message;
		switch (noticeCode) {
			case 1:
				message = R.string.notice1;
				break;
			case 2:
				message = R.string.notice2;
				break;
			case 3:
				message = R.string.requestFriend;
				break;

			default:
				message = 0;
				break;
		}
		return message;
	}

	public String createListNumNoticesURL(String user, String password, String imei, String operation){

		// appType comes from GlobalVars, as in createRegisterURL.
		String url=URLADR+SERVICE+operation+"?"+
				"user="+urlEncoderTheString(user)+
				"&password="+ urlEncoderTheString(password)+
				"&imei="+urlEncoderTheString(imei)+
				"&appType="+urlEncoderTheString(GlobalVars.getappType())  ;
		return url;
	}

	public int getResponseListNotices(String response)
	{
		// Status nested under "Res", as in getResponseListDevices.
		int res=0;

		try {
			JSONObject objRes =  new JSONObject(response).getJSONObject("Res");
			res=objRes.getInt("Result");
			if (res==0)
			{
				res=objRes.getInt("ErrorNumber");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}

	public List<Notice> getListNotices(String response) {
		// Reads the "Noticesmovil" array into Notice entries from Typenotice and Valuenotice.
		// Returns null when that array is missing.
		Log.i("INFO", "getListNotices");


		// Carries over to the next element when a key is missing.
		int noticeCode=0;
		String noticeValue="";

		List<Notice> listNotices= new ArrayList<Notice>();

		JSONObject jsonObject = null;
		JSONArray subArray = null;
		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();

		}

		try {
			subArray = jsonObject.getJSONArray("Noticesmovil");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (subArray == null) {
			Log.i("INFO", "ES NUL");
			listNotices = null;

		} else {

			for (int i = 0; i <subArray.length(); i++) {

				try {
					noticeCode=subArray.getJSONObject(i).getInt("Typenotice");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					noticeValue=subArray.getJSONObject(i).getString("Valuenotice");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Notice notice=new Notice(noticeCode,noticeValue);
				listNotices.add(notice);

				Log.i("INFO", "i:" + i + ":" + listNotices.get(i).getTypeNotice()+ listNotices.get(i).getValueNotice());

			}
		}

		Log.i("INFO", "fin  WS");
		return listNotices;
	}

	public String createListRemoteControlURL(String user, String password, String imei, String operation) {

		// Credentials and IMEI, all encoded. The reply goes to getRemoteControls.
		String url = URLADR + SERVICE + operation + "?" +
				"user=" + urlEncoderTheString(user) +
				"&password=" + urlEncoderTheString(password) +
				"&imei=" + urlEncoderTheString(imei);

		return url;
	}

	public ArrayList<RemoteControl> getRemoteControls(String response)
	{
		// Reads the "Remotes" array into RemoteControl objects. Unlike most list parsers, it
		// returns an empty list, not null, when the array is missing.
		Log.i("INFO","getDevice");

		ArrayList<RemoteControl> controls=new ArrayList<>();

		JSONObject jsonObject = null;
		String alias=null;
		String code=null;
		int idMando=0;
		int index=0;
		JSONArray subArray = null;

		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();

		}

		try {
			subArray= jsonObject.getJSONArray("Remotes");
		} catch (JSONException e) {
			e.printStackTrace();
		}


		if (subArray!=null){
			for (int i =0; i<subArray.length();i++) {

				// A new object is made for each element, but alias, code, index and idMando are
				// method locals. A missing key therefore reuses the previous element's value.
				RemoteControl rc = new RemoteControl();

				try {
					alias = subArray.getJSONObject(i).getString("Alias").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					code = subArray.getJSONObject(i).getString("Code").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					index = subArray.getJSONObject(i).getInt("Index");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					idMando = subArray.getJSONObject(i).getInt("IdMando");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.i("INFO", "ES NUL");

				rc.setAlias(alias);
				rc.setCode(code);
				rc.setIdMando(idMando);
				rc.setIndex(index);
				controls.add(rc);

				Log.i("remotecontrol", "alias: " + alias + " Code: " + code);
			}

		}

		return controls;
	}


	//*************Compartir Ubicacion***********************

	public ProfileFriend getProfile(String response){

		// Reads the "MyProfile" object into a ProfileFriend. Returns null when that object is
		// missing.
		String Alias="";
		int idProfile=0;
		boolean ShareLocationEnabled=false;
		String ShortProfileInfo="";
		ProfileFriend profile=null;

		JSONObject objRes=null;

		try {
			objRes=new JSONObject(response).getJSONObject("MyProfile");
			} catch (JSONException e) {
				e.printStackTrace();
				}

		if(objRes==null){
			Log.i("INFO", "ES NUL");
		} else {

			// Each field has its own try, so a missing key keeps its "", 0 or false default.
			try {
				Alias=objRes.getString("Alias");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				idProfile=objRes.getInt("IdProfile");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				ShareLocationEnabled=objRes.getBoolean("ShareLocationEnabled");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				ShortProfileInfo=objRes.getString("ShortProfileInfo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			profile = new ProfileFriend(Alias, idProfile, ShareLocationEnabled, ShortProfileInfo);
	}

		Log.i("INFO", "fin  WS");

		return profile;


	}

	//Obtener Lista de solicitudes recibidas
	public List<Request> getReceivedRequests(String response) {

		// Reads the "ReceivedRequests" array into Request entries. Returns null when that array is
		// missing.
		Log.i("INFO", "listRequest");

	    String Alias="";
		int idProfile=0;
		String RequestDate="";
		int State=0;

		List<Request> listReceived= new ArrayList<Request>();

		JSONObject jsonObject = null;
		JSONArray subArray=null;

		try {
			jsonObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();

			}
		try {
			subArray= jsonObject.getJSONArray("ReceivedRequests");
			} catch (JSONException e) {
			e.printStackTrace();
			}

		if (subArray==null){
			Log.i("INFO", "ES NUL");
			listReceived= null;
		} else {

			for (int i =0; i<subArray.length();i++) {
				try {
					Alias=subArray.getJSONObject(i).getString("Alias");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					idProfile=subArray.getJSONObject(i).getInt("IdProfile");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					RequestDate=subArray.getJSONObject(i).getString("RequestDate");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					State=subArray.getJSONObject(i).getInt("State");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Alias, profile id, request date and state, in the order the constructor takes
				// them. Values carry over from the previous element when a key is missing.
				Request req=new Request(Alias,idProfile,RequestDate,State);
				listReceived.add(req);
			}
		}

		Log.i("INFO", "fin  WS");

		return listReceived;

	}

	public List<Request> getSentRequests(String response) {

		// Same parsing as getReceivedRequests, from the "SentRequests" array. The local list keeps
		// the name listReceived.
		Log.i("INFO", "listSent");

	    String Alias="";
		int idProfile=0;
		String RequestDate="";
		int State=0;

		List<Request> listReceived= new ArrayList<Request>();

		JSONObject jsonObject = null;
		JSONArray subArray=null;

		try {
			jsonObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();

			}
		try {
			subArray= jsonObject.getJSONArray("SentRequests");
			} catch (JSONException e) {
			e.printStackTrace();
			}

		if (subArray==null){
			Log.i("INFO", "ES NUL");
			listReceived= null;
		} else {

			for (int i =0; i<subArray.length();i++){
				try {
					Alias=subArray.getJSONObject(i).getString("Alias");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					idProfile=subArray.getJSONObject(i).getInt("IdProfile");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					RequestDate=subArray.getJSONObject(i).getString("RequestDate");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					State=subArray.getJSONObject(i).getInt("State");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			Request req=new Request(Alias,idProfile,RequestDate,State);
				listReceived.add(req);
			}
		}

		Log.i("INFO", "fin  WS");

		return listReceived;

	}
	//Obtener lista de amigos
	public List<Friends> getfriends(String response) {

		// Reads the "Friends" array. Each element gives four flags and a nested "Profile" object,
		// which are combined into a Friends entry.
		Log.i("INFO", "listFriends");
		String Alias = "";
		int idProfile=0;
		boolean ShareLocationEnabled=false;
		String ShortProfileInfo="";

		// These flags and profile fields are not reset per element, so a friend missing a key, or
		// the whole Profile object, reuses the previous friend's values.
		boolean Locked=false;
		boolean LocationEnabled=false;
		boolean LockedBy=false;
		boolean VisibleOnMap= false;


		List<Friends> listFriends= new ArrayList<Friends>();

		JSONObject jsonObject = null;
		JSONArray subArray=null;

		try {
			jsonObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();

			}
		try {
			subArray= jsonObject.getJSONArray("Friends");
			} catch (JSONException e) {
			e.printStackTrace();
			}

		if (subArray==null){
			Log.i("INFO", "ES NUL");
			listFriends= null;
		} else {

			for (int i =0; i<subArray.length();i++){

			try {
				Locked=subArray.getJSONObject(i).getBoolean("Locked");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				LockedBy=subArray.getJSONObject(i).getBoolean("LockedByMe");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				LocationEnabled=subArray.getJSONObject(i).getBoolean("LocationEnabled");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				VisibleOnMap=subArray.getJSONObject(i).getBoolean("VisibleOnMap");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try{
				// If Profile is missing, the outer catch skips all four profile reads for this
				// friend.
				JSONObject objRes=subArray.getJSONObject(i).getJSONObject("Profile");
				try {
					Alias=objRes.getString("Alias");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					idProfile=objRes.getInt("IdProfile");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					ShareLocationEnabled=objRes.getBoolean("ShareLocationEnabled");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					ShortProfileInfo=objRes.getString("ShortProfileInfo");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}catch(JSONException e){
				e.printStackTrace();
			}

			ProfileFriend profileFriend=new ProfileFriend(Alias, idProfile,ShareLocationEnabled, ShortProfileInfo);
			// The LockedByMe value is passed second, after Locked, and LocationEnabled is passed
			// last.
			Friends friend= new Friends(Locked,LockedBy,VisibleOnMap,profileFriend,LocationEnabled);
			listFriends.add(friend);


			}
		}

		Log.i("INFO", "fin  WS");

		return listFriends;

	}

	public List<FriendLocation> getDeviceShare(String response) {
		// Reads the "Devices" array into FriendLocation entries. Each element is built from its
		// "Details" (flags and Profile) and its "Location" (last position).
		Log.i("INFO", "listFriends");


		String Alias = "";
		int idProfile=0;
		boolean ShareLocationEnabled=false;
		String ShortProfileInfo="";
		boolean Locked=false;
		boolean LocationEnabled=false;
		boolean LockedBy=false;
		boolean VisibleOnMap= false;

		int lastPosAltitude=0;
		int lastPosGpsFix=0;
		String lastPosGpsTime="";
		int lastPosHeading=0;
		float lastPosLatitude=0;
		float lastPosLongitude=0;
		float lastPosSpeed=0;

		List<FriendLocation> listFriends= new ArrayList<FriendLocation>();

		JSONObject jsonObject = null;
		JSONArray subArray=null;
		JSONObject objDetails=null;
		JSONObject objLocation=null;


		try {
			jsonObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();

			}
		try {
			subArray= jsonObject.getJSONArray("Devices");
			} catch (JSONException e) {
			e.printStackTrace();
			}

		if (subArray==null){
			Log.i("INFO", "ES NUL");
			listFriends= null;
		} else {

			for (int i =0; i<subArray.length();i++){


				// Every local is reset at the start of each element, so a missing key gives its
				// default instead of the previous element's value, unlike getfriends.
				Alias=""; idProfile=0; ShareLocationEnabled=false; ShortProfileInfo="";
				Locked=false; LocationEnabled=false; LockedBy=false; VisibleOnMap=false;
				lastPosAltitude=0; lastPosGpsFix=0; lastPosGpsTime=""; lastPosHeading=0;
				lastPosLatitude=0; lastPosLongitude=0; lastPosSpeed=0;
				// Empty objects stand in when Details or Location is missing. Each read below then
				// fails on its own and keeps its default.
				objDetails=new JSONObject();
				objLocation=new JSONObject();

				try {
					objDetails=subArray.getJSONObject(i).getJSONObject("Details");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					objLocation=subArray.getJSONObject(i).getJSONObject("Location");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			try {
				Locked=objDetails.getBoolean("Locked");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				LockedBy=objDetails.getBoolean("LockedByMe");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				LocationEnabled=objDetails.getBoolean("LocationEnabled");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				VisibleOnMap=objDetails.getBoolean("VisibleOnMap");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try{
				JSONObject objRes=objDetails.getJSONObject("Profile");
				try {
					Alias=objRes.getString("Alias");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					idProfile=objRes.getInt("IdProfile");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					ShareLocationEnabled=objRes.getBoolean("ShareLocationEnabled");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					ShortProfileInfo=objRes.getString("ShortProfileInfo");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}catch(JSONException e){
				e.printStackTrace();
			}


			try {
				lastPosAltitude=objLocation.getInt("Altitude");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				lastPosGpsFix=objLocation.getInt("GpsFix");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				lastPosGpsTime=objLocation.getString("GpsTime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				lastPosHeading=objLocation.getInt("Heading");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// Latitude, Longitude and Speed are strings parsed to float. For example, "41.4"
				// becomes 41.4f.
				lastPosLatitude=Float.parseFloat(objLocation.getString("Latitude"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				lastPosLongitude=Float.parseFloat(objLocation.getString("Longitude"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				lastPosSpeed=Float.parseFloat(objLocation.getString("Speed"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The same Friends structure as getfriends, wrapped with the position fields into one
			// FriendLocation.
			ProfileFriend profileFriend=new ProfileFriend(Alias, idProfile,ShareLocationEnabled, ShortProfileInfo);
			Friends friend= new Friends(Locked,LockedBy,VisibleOnMap,profileFriend,LocationEnabled);
			FriendLocation fLocation= new FriendLocation(friend,lastPosAltitude, lastPosGpsFix, lastPosGpsTime, lastPosHeading, lastPosLatitude, lastPosLongitude, lastPosSpeed);
			listFriends.add(fLocation);


			}
		}

		Log.i("INFO", "fin  WS");

		return listFriends;
	}

	//addNewFriend
	public String createNewFriendURL(String user, String password, String friendAlias, String operation) {
		// {user} string
		// {password} string
		// {friendAlias} string  --> Nombre de usuario

		String url = URLADR + SERVICE + operation + "?" +
				"user=" + urlEncoderTheString(user) +
				"&password=" + urlEncoderTheString(password) +
				"&friendAlias=" + urlEncoderTheString(friendAlias);
		return url;
	}

	//SRequest
	public String createSetRequestURL(String userPrf, String passwordPrf, int idProfile, int requestType, int State, String operation) {

		// The profile id, request type and new state are ints, appended as plain digits without
		// encoding.
		String url = URLADR + SERVICE + operation + "?" +
				"user=" + urlEncoderTheString(userPrf) +
				"&password=" + urlEncoderTheString(passwordPrf) +
				"&friendProfileId=" + idProfile +
				"&requestType=" + requestType +
				"&newState=" + State;
		return url;
	}

	//deleteFriend
	public String createDeleteFriendURL(String userPrf, String passwordPrf, int idProfile, String operation) {

		// The friend is identified by friendProfileId, an int appended unencoded.
		String url = URLADR + SERVICE + operation + "?" +

				"user=" + urlEncoderTheString(userPrf) +
				"&password=" + urlEncoderTheString(passwordPrf) +
				"&friendProfileId=" + idProfile;
		return url;
	}

	//enableSharing
	public String createShareURL(String userPrf, String passwordPrf, boolean share, String operation) {

		// share is written as "true" or "false" under the enabled parameter.
		String url = URLADR + SERVICE + operation + "?" +

				"user=" + urlEncoderTheString(userPrf) +
				"&password=" + urlEncoderTheString(passwordPrf) +
				"&enabled=" + share;
		return url;
	}

	//updatePermitions
	public String creteUpdateURL(String user, String password, int idProfile, boolean visible, boolean locked, String operation) {

		// visible is sent as visibleOnMap and locked as locationEnabled.
		String url = URLADR + SERVICE + operation + "?" +

				"user=" + urlEncoderTheString(user) +
				"&password=" + urlEncoderTheString(password) +
				"&friendProfileId=" + idProfile +
				"&visibleOnMap=" + visible +
				"&locationEnabled=" + locked;
		return url;
	}

//getCreditosMan
	public int getCreditosMan(String response) {

		// TotalCreditos from the top level, or 0 when it is missing.
		int res=0;

		try {
			res = new JSONObject(response).getInt("TotalCreditos");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}

	public String createListCompartirURL(String user, String password, String operation){

		// Credentials only, both encoded.
		String url=URLADR+SERVICE+operation+"?"+
				"user="+urlEncoderTheString(user)+
				"&password="+ urlEncoderTheString(password);
		return url;
	}

	public String createEditRemoteControlURL(String operation,String user, String password, String imei, String idMando, String alias){

		// idMando picks the remote and alias is the new name. All values are encoded.
		String url=URLADR+SERVICE+operation+"?"+
				"user="+ urlEncoderTheString(user)+
				"&password="+ urlEncoderTheString(password)+
				"&imei="+ urlEncoderTheString(imei)+
				"&idMando="+urlEncoderTheString(idMando)+
				"&alias="+urlEncoderTheString(alias);
		return url;
	}

	public String createDeleteRemoteControlURL(String operation,String user, String password, String imei, String idMando){

		// Same as the edit request without the alias parameter.
		String url=URLADR+SERVICE+operation+"?"+
				"user="+ urlEncoderTheString(user)+
				"&password="+ urlEncoderTheString(password)+
				"&imei="+ urlEncoderTheString(imei)+
				"&idMando="+urlEncoderTheString(idMando);
		return url;
	}

	public List<DevSettings> getListRemSettings(String response) {
		// Same parsing as getListDevSettings, from the "RemSettings" array, with the same
		// null-on-missing and carry-over behaviour.
		Log.i("INFO","AllDevSet");

		boolean Activo = true;
		String parametres = "";
		int tipoConfiguracio = 0;

		JSONObject jsonObject = null;
		JSONArray subArray=null;
		List<DevSettings> listDevSet= new ArrayList<DevSettings>();

		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();

		}

		try {
			subArray = jsonObject.getJSONArray("RemSettings");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (subArray==null) {
			Log.i("INFO", "ES NUL");
			listDevSet = null;
		} else {
			for( int i=0; i <subArray.length(); i++ ){
				try {
					Activo=subArray.getJSONObject(i).getBoolean("Activo");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					parametres=subArray.getJSONObject(i).getString("Parameters");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					tipoConfiguracio=subArray.getJSONObject(i).getInt("TipoConfiguracion");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				DevSettings DevSet=new DevSettings(Activo, parametres, tipoConfiguracio);
				listDevSet.add(DevSet);
			}
		}

		Log.i("INFO","fin  WS");
		return listDevSet;
	}

	public String createAdvURL(String user, String password, String imei, String operation){

		// Credentials and IMEI, all encoded.
		String url=URLADR+SERVICE+operation+"?"+
				"user="+urlEncoderTheString(user)+
				"&password="+urlEncoderTheString(password) +
				"&imei="+urlEncoderTheString(imei);

		return url;
	}

	public String getAdvCampaign(String response) {


		// Returns the top-level "Url" string, or "" when it is missing.
		String urlcampaign = "";

		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			urlcampaign = jsonObject.getString("Url");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return urlcampaign;
	}

	public String getIdsAdv(String response,String type) {


		// type picks the key. "idCam" reads IdCamp, "idHistory" reads IdHistory, and any other
		// value returns "".
		String idResult = "";

		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (type.equals("idCam")){
		try {
			idResult = jsonObject.getString("IdCamp");
		} catch (JSONException e) {
			e.printStackTrace();
		}}
		else if(type.equals("idHistory")) {
		try {
			idResult = jsonObject.getString("IdHistory");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		}

		return idResult;
	}

	//SIM CONTRACT USES
	public String createSIMContractsUrl(String user,
									  String password,
									  String imei,
									  String language,
									  String operation
	){

		// Credentials, IMEI and language, all encoded.
		String url=URLADR+SERVICE+operation+"?"+
				"user="+urlEncoderTheString(user)+
				"&password="+ urlEncoderTheString(password) +
				"&imei="+ urlEncoderTheString(imei)+
				"&language="+ urlEncoderTheString(language);
		return url;

	}

	public String createChangeSimUrl(String user,
									  String password,
									  String imei,
									  String operation,
									  String old_idPlan,
									  String new_idPlan
	){

		// Both plan ids are sent so the service knows which plan is replaced and which replaces
		// it.
		String url=URLADR+SERVICE+operation+"?"+
				"user="+urlEncoderTheString(user)+
				"&password="+ urlEncoderTheString(password) +
				"&imei="+ urlEncoderTheString(imei)+
				"&old_idPlan="+ urlEncoderTheString(old_idPlan)+
				"&new_idPlan="+ urlEncoderTheString(new_idPlan);
		return url;

	}



	public SimPlan getCurrentSimPlan(String response) throws JSONException {
		// Builds a SimPlan from the nested "CurrentPlan" object and the top-level PurchaseURL.
		Log.d("webservicesim","entrasim");
		SimPlan simplan=new SimPlan();
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// These two reads are outside the try, so a missing CurrentPlan or PurchaseURL throws
		// JSONException to the caller, as the throws clause allows.
		JSONObject json2=jsonObject.getJSONObject("CurrentPlan");
		Log.d("currentplan",json2.toString());
		String url=jsonObject.getString("PurchaseURL");
		// Ids and PendingDays are read as strings and parsed to int, so "30" becomes 30. The first
		// failing read skips the remaining setters, and the partly filled plan is still returned.
		try {
			simplan.setIdGroupPlan(Integer.parseInt(json2.getString("IdGroupPlan")));
			simplan.setIdPlan(Integer.parseInt(json2.getString("IdPlan")));
			simplan.setPendingDays(Integer.parseInt(json2.getString("PendingDays")));
			simplan.setSimActivationDate(json2.getString("SimActivationDate"));
			simplan.setSimExpirationDate(json2.getString("SimExpirationDate"));
			simplan.setUrl(url);
		}catch (JSONException e){
		e.printStackTrace();
		Log.d("webservicesim",e.toString());
		}
		return simplan;
	}

	public ArrayList<SimPlan> getAlternativeSimPlans(String response) throws JSONException {
		Log.d("webservicesim","entrasim");
		// Reads the "AlternativePlans" array into SimPlan objects in array order.
		ArrayList<SimPlan> alternativeplans=new ArrayList<SimPlan>();

		// All reads share one try that catches Exception. The first failure ends the loop, and the
		// plans added before it are returned.
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray subArray=jsonObject.getJSONArray("AlternativePlans");
			Log.d("alternative",subArray.toString());
			if(subArray!=null) {
				for (int i = 0; i < subArray.length(); i++) {
					SimPlan simplan=new SimPlan();
					String name=subArray.getJSONObject(i).getString("PlanName").toString();
					int idProductWeb=subArray.getJSONObject(i).getInt("IdProductWeb");
					int PendingDays=subArray.getJSONObject(i).getInt("PendingDays");
					String PlanDescription = subArray.getJSONObject(i).getString("PlanDescription").toString();
					// Price is read as a double and stored as text, so 9.9 becomes "9.9".
					String Preu=String.valueOf(subArray.getJSONObject(i).getDouble("Price"));

					simplan.setIdProductWeb(idProductWeb);
					simplan.setName(name);
					simplan.setPendingDays(PendingDays);
					simplan.setDescription(PlanDescription);
					simplan.setPrice(Preu);
					simplan.setSimActivationDate(subArray.getJSONObject(i).getString("SimActivationDate"));
					simplan.setSimExpirationDate(subArray.getJSONObject(i).getString("SimExpirationDate"));


					Log.d("alternative name",name);
					int idPlan=subArray.getJSONObject(i).getInt("IdPlan");
					simplan.setIdPlan(idPlan);
					int idGroupPlan=subArray.getJSONObject(i).getInt("IdGroupPlan");
					simplan.setIdGroupPlan(idGroupPlan);

					alternativeplans.add(simplan);
				}
			}
		}catch (Exception e){
			Log.d("catch alternative plans",e.toString());
		}
		return alternativeplans;
	}
///***************************Obtener Promociones*****************************

	public String createListPROMOURL(String user, String password, String appType, String language, String operation){

		// appType and language are appended without encoding, so they must already be URL-safe.
		String url=URLADR+SERVICE+operation+"?"+
				"user="+urlEncoderTheString(user)+
				"&password="+urlEncoderTheString(password) +
				"&appType="+appType +
				"&language="+language;
		return url;
	}

	public List<PromoLocation> getDevicePromo(String response)
	{
		// Reads the "Items" array. Each element's "ItemDetails" and "ItemPosition" are combined
		// into a PromoLocation.
		Log.i("INFO","listPromo");
		String BlogURL="";
		String ImageURL="";
		String InfoTxt="";
		String Name="";
		String VideoURL="";
		int ItemIcon=0;
		int ItemType=0;

		int lastPosAltitude=0;
		int lastPosGpsFix=0;
		String lastPosGpsTime="";
		int lastPosHeading=0;
		float lastPosLatitude=0;
		float lastPosLongitude=0;
		float lastPosSpeed=0;

		String IconURL="";

		List<PromoLocation> listPromo= new ArrayList<PromoLocation>();

		JSONObject jsonObject = null;
		JSONArray subArray=null;
		// Unlike getDeviceShare, these are not reset for each element. An item missing ItemDetails
		// or ItemPosition reuses the previous item's object.
		JSONObject objDetails=null;
		JSONObject objLocation=null;


		try {
			jsonObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();

			}

		// The reads below do not check subArray for null, but the null branch further down returns
		// null before it is used.
		try {
			subArray= jsonObject.getJSONArray("Items");
			} catch (JSONException e) {
			e.printStackTrace();
			}

		// the top-level promo fields are read but their values are not used here
		try {
			jsonObject.getString("PromoIconURL");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			jsonObject.getString("PromoURL");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (subArray==null){
			Log.i("INFO", "ES NUL");
			listPromo= null;
		} else {

			for (int i =0; i<subArray.length();i++){

				try {
					objDetails=subArray.getJSONObject(i).getJSONObject("ItemDetails");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					objLocation=subArray.getJSONObject(i).getJSONObject("ItemPosition");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					// IconURL is read from the item itself, not from ItemDetails.
					IconURL= subArray.getJSONObject(i).getString("IconURL");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					BlogURL=objDetails.getString("BlogURL");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					ImageURL=objDetails.getString("ImageURL");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					InfoTxt=objDetails.getString("InfoTxt");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					Name=objDetails.getString("Name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					VideoURL=objDetails.getString("VideoURL");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					ItemIcon=subArray.getJSONObject(i).getInt("ItemIcon");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					ItemType=subArray.getJSONObject(i).getInt("ItemType");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					lastPosAltitude=objLocation.getInt("Altitude");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					lastPosGpsFix=objLocation.getInt("GpsFix");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					lastPosGpsTime=objLocation.getString("GpsTime");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					lastPosHeading=objLocation.getInt("Heading");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// Position values arrive as strings and are parsed to float, as in
					// getDeviceShare.
					lastPosLatitude=Float.parseFloat(objLocation.getString("Latitude"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					lastPosLongitude=Float.parseFloat(objLocation.getString("Longitude"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					lastPosSpeed=Float.parseFloat(objLocation.getString("Speed"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The item's icon number, type and IconURL are stored with the detail strings in
				// one PromoDetails.
				PromoDetails promoD=new PromoDetails(BlogURL, ImageURL, InfoTxt, Name, VideoURL,ItemIcon, ItemType,IconURL);
				PromoLocation pLocation= new PromoLocation(promoD, lastPosAltitude, lastPosGpsFix, lastPosGpsTime, lastPosHeading, lastPosLatitude, lastPosLongitude, lastPosSpeed);
				listPromo.add(pLocation);
			}
		}

		Log.i("INFO", "fin  WS");

		return listPromo;
	}

	public String getPromoIconURL(String response) {


		// The top-level PromoIconURL, or "" when it is missing.
		String promoIconURL = "";

		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			promoIconURL = jsonObject.getString("PromoIconURL");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return promoIconURL;
	}

	public String getPromoURL(String response) {


		// The top-level PromoURL, or "" when it is missing.
		String promoURL = "";

		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			promoURL = jsonObject.getString("PromoURL");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return promoURL;
	}

	public int getResponseSim(String response)
	{
		// Same flat Result/ErrorNumber rule as getResponseLogin. It also logs the exception text
		// when parsing fails.
		int res=0;

		try{
			JSONObject obj=new JSONObject(response);
			res=obj.getInt("Result");
			if (res==0)
			{
				res=obj.getInt("ErrorNumber");
			}
		}catch (JSONException e) {
			e.printStackTrace();
			Log.i("catch",e.toString());
			}
		return res;
	}

	public String getNextIndex(String response){
		Log.i("INFO","getDevice");

		// NextIndex is kept as text. It stays "0" when the key is missing.
		String nextIndex="0";

		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}


				try {
					nextIndex = jsonObject.getString("NextIndex");
				} catch (JSONException e) {
					e.printStackTrace();
				}


		return nextIndex;
	}

	public String createUpdateAdvHistoryURL(String operation,String user, String password, String imei, String idCam, String idHistory){

		// The campaign and history ids are the values returned by getIdsAdv, sent back encoded.
		String url=URLADR+SERVICE+operation+"?"+
				"user="+urlEncoderTheString(user)+
				"&password="+urlEncoderTheString(password) +
				"&imei="+urlEncoderTheString(imei)+
				"&idCam="+urlEncoderTheString(idCam)+
				"&idHistory="+urlEncoderTheString(idHistory);

		return url;
	}

	public String createRemoteSetURL(String user,
			String password,
			String imei,
			String operation
){

		// Credentials and IMEI, all encoded.
		String url=URLADR+SERVICE+operation+"?"+
				"user="+urlEncoderTheString(user)+
				"&password="+ urlEncoderTheString(password) +
				"&imei="+ urlEncoderTheString(imei);
		return url;

}


	/**
	 * Maps an input id given as text to a mipmap icon. The switch has no default, so an unlisted
	 * id such as "3" leaves 0, which callers must treat as "no image".
	 */
	public int getInputImage(String idImage){
		int imageResult=0;

		switch (idImage){
			case "4":
				imageResult= R.mipmap.accidente_coche;
				break;
			case "5":
				imageResult=R.mipmap.alarma_coche;
				break;
			case "10":
				imageResult=R.mipmap.sosbutton_and;
				break;
			case "15":
				imageResult=R.mipmap.sensor_externo_1;
				break;
			case "16":
				imageResult=R.mipmap.sensor_externo_2;
				break;
			case "17":
				imageResult=R.mipmap.sensor_externo_3;
				break;
			case "18":
				imageResult=R.mipmap.apertura_coche;
				break;
			case "19":
				imageResult=R.mipmap.cierre_coche;
				break;
			case "20":
				imageResult=R.mipmap.intrusion_coche;
				break;

		}

		Log.i("ImageResult",String.valueOf(imageResult));
		return imageResult;

	}

	public String createIconsCategoryURL(String user, String password, String categoria, String operation) {
		// categoria is appended without encoding under the category parameter.
		String url = URLADR + SERVICE + operation + "?" +
				"user=" + urlEncoderTheString(user) +
				"&password=" + urlEncoderTheString(password) +
				"&category=" + categoria;

		return url;
	}

	public List<String> getListIconsGallery(String response) {
		// Reads the "ListIcons" array as a list of strings. Each element's toString is used, so a
		// number is stored as its text. Returns null when the array is missing.
		Log.i("INFO", "AllDevSet");
		Log.i("urlIconWS", response);
		List<String> listIcons = new ArrayList<String>();

		JSONObject jsonObject = null;
		JSONArray subArray = null;

		try {
			jsonObject = new JSONObject(response);
			Log.i("urlIconJSONObject", jsonObject.toString());

		} catch (JSONException e) {
			e.printStackTrace();

		}

		try {
			subArray = jsonObject.getJSONArray("ListIcons");
			Log.i("urlIconJSONArray", subArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (subArray == null) {
			Log.i("INFO", "ES NUL");
			listIcons = null;
		} else {
			for (int i = 0; i < subArray.length(); i++) {
				try {
					listIcons.add(subArray.get(i).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		Log.i("INFO", "fin  WS");
		Log.i("urlIconWS", String.valueOf(listIcons));

		return listIcons;
	}



	public int getDevType(String response){

		// Reads the top-level "DeviceType" key, not "DeviceTypeId" as getDeviceType does. Returns
		// 0 when it is missing.
		int res=0;

		try{
			JSONObject obj=new JSONObject(response);
			res=obj.getInt("DeviceType");
		}catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}

	public int getResponseRegister(String response) {
		// Status nested under "Res", as in getResponseListDevices.
		int res = 0;
		try {
			JSONObject objRes = new JSONObject(response).getJSONObject("Res");
			res = objRes.getInt("Result");
			if (res == 0) {
				res = objRes.getInt("ErrorNumber");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	public int getRouteResult(String response){
		// -1 marks "no Result read", so callers can tell a failed parse apart from a status the
		// service sent.
		int result=-1;

		// The outer catch covers any other exception and also returns -1.
		try{
			JSONObject jsonObject = null;

			try {
				jsonObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try{
				// Only Result is returned. ErrorNumber is not read here, unlike the other status
				// parsers.
				result=jsonObject.getJSONObject("Res").getInt("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}catch (Exception e){
			result=-1;
		}

		return result;
	}

}
