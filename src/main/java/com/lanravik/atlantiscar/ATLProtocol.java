/*
 * Builds the text commands sent to tracking devices, chosen by a numeric device type ID. Nearly
 * every builder first maps the ID to a DeviceType through getDeviceType, then switches on that
 * type. It either fills a per-model template or returns the literal "UNSUPPORTED" when the model
 * has no such command. VT10 commands start with "$WP+", while GMT100 and GMT200 commands start
 * with "AT+" and end in "FFFF$". All methods are static and keep no state, so they can be called
 * in any order, and caller-supplied strings are inserted as given without checks.
 */
package com.lanravik.atlantiscar;

public class ATLProtocol {

	/**
	 * Model types known to the protocol. The number given to each constant mirrors the ID matched
	 * in getDeviceType, so adding a model needs both a constant here and a case there.
	 */
	public enum DeviceType {
		VT10(13), GMT100(39), GMT200(45), OPENAPP(56), PROMO(59), UNSUPPORTED(9999);

		private final int deviceTypeID;
		DeviceType(int deviceTypeID) {
			this.deviceTypeID = deviceTypeID;
		}
	}

	/**
	 * Any ID not listed, including negative ones, yields UNSUPPORTED instead of null, so the enum
	 * switches below never receive null. Example: 45 gives GMT200, and 46 gives UNSUPPORTED.
	 */
	public static DeviceType getDeviceType(int deviceTypeID) {
		DeviceType deviceType = DeviceType.UNSUPPORTED;
		
		switch (deviceTypeID) {
			case 13: deviceType = DeviceType.VT10; break;
			case 39: deviceType = DeviceType.GMT100; break;
			case 45: deviceType = DeviceType.GMT200; break;
			case 56: deviceType = DeviceType.OPENAPP; break;
			case 59: deviceType = DeviceType.PROMO; break;
		}
		return deviceType;
	}


	public static String getLocateDeviceCommand(int deviceTypeID){

		DeviceType dt = getDeviceType(deviceTypeID);

		String command = "UNSUPPORTED";

		// OPENAPP, PROMO and UNSUPPORTED have no case here, so command keeps its initial
		// "UNSUPPORTED".
		switch (dt) {
			case VT10: command = "$WP+GETLOCATION=0000"; break;
			case GMT100: command = "AT+GTRTO=gmt100,1,,,,,,FFFF$"; break;
			case GMT200: command = "AT+GTRTO=gmt200,1,,,,,,FFFF$"; break;
		}
		return command;
	}


	/**
	 * Only GMT100 and GMT200 get a command. The first placeholder is the model name, and the
	 * second is "1" when isActive is true and "0" otherwise.
	 */
	public static String getDigitalInput1SetCommand(int deviceTypeID, boolean isActive){

		String data = "AT+GTDIS=%1$s,0,1,,,1,%2$s,1,,,,,,,FFFF$";

		DeviceType dt = getDeviceType(deviceTypeID);

		String command = "UNSUPPORTED";

		switch (dt) {
			// Example: GMT100 with isActive true gives "AT+GTDIS=gmt100,0,1,,,1,1,1,,,,,,,FFFF$".
			case GMT100: command = (isActive) ? String.format(data,"gmt100","1") : String.format(data,"gmt100","0"); break;
			case GMT200: command = (isActive) ? String.format(data,"gmt200","1") : String.format(data,"gmt200","0"); break;
		}
		return command;
	}

	public static String getUnauthorizedMovementSetCommand(int deviceTypeID, boolean isActive){

		String data = "AT+GTTOW=%1$s,%2$s,300,4,300,0,0,0,0,4,10,4,,,,,,,,,FFFF$";

		DeviceType dt = getDeviceType(deviceTypeID);

		String command = "UNSUPPORTED";

		switch (dt) {
			case GMT100: command = (isActive) ? String.format(data,"gmt100","1") : String.format(data,"gmt100","0"); break;
			case GMT200: command = (isActive) ? String.format(data,"gmt200","1") : String.format(data,"gmt200","0"); break;
			// VT10 uses a fixed string instead of the template, differing only in the second
			// field: 2 when active, 0 when not.
			case VT10: command = (isActive) ? "$WP+SETTOW=0000,2,3,10,30,1800" : "$WP+SETTOW=0000,0,3,10,30,1800"; break;
		}
		return command;
	}

	public static String getSOSremoteSetCommand(int deviceTypeID, boolean isActive){

		DeviceType dt = getDeviceType(deviceTypeID);

		String command = "UNSUPPORTED";

		switch (dt) {
			case VT10: command = (isActive) ? "$WP+RCS=0000,2" : "$WP+RCS=0000,0"; break;
		}
		return command;
	}

	public static String getUnauthorizedStartCommand(int deviceTypeID, boolean isActive, String timing){

		DeviceType dt = getDeviceType(deviceTypeID);

		String command = "UNSUPPORTED";

		switch (dt) {
			// timing is appended after the last comma as given; a null timing becomes the text
			// "null" through string concatenation.
			case VT10: command = (isActive) ? "$WP+ATIGA=0000,2,"+timing : "$WP+ATIGA=0000,0,"+timing; break;
		}
		return command;
	}

	public static String getIntrusionSensorCommand1(int deviceTypeID, String sensor){

		DeviceType dt = getDeviceType(deviceTypeID);

		String command = "UNSUPPORTED";

		String parameter = "";
		// Maps the sensor codes "0", "1" and "2" to "2", "4" and "8". Any other code leaves
		// parameter empty, so the two fields it fills are blank. sensor must not be null, since
		// equals is called on it.
		if(sensor.equals("0")) parameter = "2"; else
		if(sensor.equals("1")) parameter = "4"; else
		if(sensor.equals("2")) parameter = "8";

		switch (dt) {
			// The mapped value is written into two consecutive fields. Example: sensor "1" yields
			// "...,0,4,4,4,1,10,60,...".
			case VT10: command = "$WP+SETEVT=0000,149,1,,,,,0," + parameter + ","+parameter+",4,1,10,60,0,000000,235959";break;
		}
		return command;
	}

	public static String getIntrusionSensorCommand2(int deviceTypeID, String sensorAcc){

		DeviceType dt = getDeviceType(deviceTypeID);

		String command = "UNSUPPORTED";

		switch (dt) {
			// sensorAcc is inserted unchanged as the eleventh field after the command name.
			case VT10: command = "$WP+SETEVT=0000,148,1,,,,,0,1,1," + sensorAcc + ",0,0,0,0,000000,235959";break;
		}
		return command;
	}

	public static String getIntrusionSensorCommandOff(int deviceTypeID){

		DeviceType dt = getDeviceType(deviceTypeID);

		String command = "UNSUPPORTED";

		switch (dt) {
			// Clears event 149, the same event number that getIntrusionSensorCommand1 sets.
			case VT10: command = "$WP+CLEVT=0000,149";break;
		}
		return command;
	}

	public static String getNewRemoteControlCommand(int deviceTypeID, String command_num, String command_code){

		DeviceType dt = getDeviceType(deviceTypeID);

		String command = "UNSUPPORTED";

		switch (dt) {
			// command_num and command_code go in as given, separated by a comma.
			case VT10: command = "$WP+SETRFVIP=0000,"+command_num+","+command_code;break;
		}
		return command;
	}

	public static String getDeleteRemoteControlCommand(int deviceTypeID, String command_num){

		DeviceType dt = getDeviceType(deviceTypeID);

		String command = "UNSUPPORTED";

		switch (dt) {
			// Deleting sends the same SETRFVIP command with eight zeros as the code, so it targets
			// the slot that getNewRemoteControlCommand filled for the same command_num.
			case VT10: command = "$WP+SETRFVIP=0000,"+command_num+",00000000";break;
		}
		return command;
	}

	/**
	 * All limits arrive as strings and are placed as given. isActive only switches the mode field
	 * between "2" and "0".
	 */
	public static String getVelocityAlertCommand(int deviceTypeID, boolean isActive, String posTemps, String posVelMax, String posTempMax){

		String dataGMT = "AT+GTSPD=%1$s,%2$s,0,%3$s,%4$s,%5$s,0,0,0,0,,,,,,,,,,,,FFFF$";
		String dataVT10 = "$WP+SPD=%1$s,%2$s,%3$s,255,%4$s,0,0,0,30";

		DeviceType dt = getDeviceType(deviceTypeID);

		String command = "UNSUPPORTED";

		switch (dt) {
			// For GMT models, posVelMax, posTempMax and posTemps fill the fourth, fifth and sixth
			// fields. Example: GMT200, active, with "120", "30", "60" begins
			// "AT+GTSPD=gmt200,2,0,120,30,60,0".
			case GMT100: command = (isActive) ? String.format(dataGMT,"gmt100","2",posVelMax,posTempMax,posTemps) :
					String.format(dataGMT,"gmt100","0",posVelMax,posTempMax,posTemps); break;
			case GMT200: command = (isActive) ? String.format(dataGMT,"gmt200","2",posVelMax,posTempMax,posTemps) :
					String.format(dataGMT,"gmt200","0",posVelMax,posTempMax,posTemps); break;
			// VT10 fills its five fields with "0000", the mode, posVelMax, the fixed 255 and
			// posTempMax.
			case VT10: command = (isActive) ? String.format(dataVT10,"0000","2",posVelMax,posTempMax,posTempMax) :
					String.format(dataVT10,"0000","0",posVelMax,posTempMax,posTempMax); break;
		}
		return command;
	}
	
	public static String getGpsAntennaCut(int deviceTypeID, boolean isActive){

		String dataVT10 = "$WP+CUTANT=%1$s,%2$s";

		DeviceType dt = getDeviceType(deviceTypeID);

		String command = "UNSUPPORTED";

		switch (dt) {
			// The result is "$WP+CUTANT=0000,2" when active and "$WP+CUTANT=0000,0" otherwise.
			case VT10: command = (isActive) ? String.format(dataVT10,"0000","2") : String.format(dataVT10,"0000","0"); break;
		}
		return command;
	}

	/**
	 * posVMin and posVMax fill the third and fourth fields, after the model name and mode. Only
	 * the GMT models have this command.
	 */
	public static String getLowVehicleBatteryCommand(int deviceTypeID, boolean isActive, String posVMin, String posVMax ){
		String data = "AT+GTEPS=%1$s,%2$s,%3$s,%4$s,1,5,0,0,0,0,0,1,,,FFFF$";
		DeviceType dt = getDeviceType(deviceTypeID);
		String command = "UNSUPPORTED";

		switch (dt) {
			case GMT100: command = (isActive) ? String.format(data,"gmt100","1",posVMin,posVMax) : String.format(data,"gmt100","0",posVMin,posVMax); break;
			case GMT200: command = (isActive) ? String.format(data,"gmt200","1",posVMin,posVMax) : String.format(data,"gmt200","0",posVMin,posVMax); break;
		}
		return command;
	}


	public static String getRoaming(int deviceTypeID, boolean RoamingIn) {
		DeviceType dt = getDeviceType(deviceTypeID);
		String command = "UNSUPPORTED";

		switch (dt) {
			// RoamingIn picks the last field: 2 when true, 0 when false.
			case VT10: command = (RoamingIn) ? "$WP+ROAMING=0000,1,2" : "$WP+ROAMING=0000,1,0"; break;
		}

		return command;

	}

	/**
	 * Unlike most builders, command starts empty. A VT10 with TipusdOut outside 1 to 4 therefore
	 * returns "" rather than "UNSUPPORTED", while every other model gets "UNSUPPORTED" from the
	 * default branch.
	 */
	public static String getDigitalOutput1SetCommand (int deviceTypeID, boolean dOutput, int TipusdOut) {
		String command = "";

		DeviceType dt = getDeviceType(deviceTypeID);

		switch (dt) {
			// TipusdOut selects the output number and dOutput its state. Example: 3 with true
			// gives "$WP+OUTC=0000,3,1".
			case VT10: switch (TipusdOut){
				case 1: command = (dOutput) ? "$WP+OUTC=0000,1,1" : "$WP+OUTC=0000,1,0"; break;
				case 2: command = (dOutput) ? "$WP+OUTC=0000,2,1" : "$WP+OUTC=0000,2,0"; break;
				case 3: command = (dOutput) ? "$WP+OUTC=0000,3,1" : "$WP+OUTC=0000,3,0"; break;
				case 4: command = (dOutput) ? "$WP+OUTC=0000,4,1" : "$WP+OUTC=0000,4,0"; break;
			} break;
			default: command = "UNSUPPORTED";
		}
		return command;
	}

	public static String getListenVehicle (int deviceTypeID, boolean ListenIn, String telefon) {
		String data = "$WP+SETVIP=0000,";
		String command = "";

		DeviceType dt = getDeviceType(deviceTypeID);

		switch (dt) {
			// When ListenIn is true, telefon is appended after the comma. When false, two
			// double-quote characters are sent in place of a number.
			case VT10: command = (ListenIn) ? String.format(data+telefon) : String.format(data+"\"\"");break;
			default: command = "UNSUPPORTED";
		}

		return command;
	}

	/**
	 * Only GMT models get a command. The four flags are packed into a single four-character field,
	 * written as digit4, digit3, digit2, digit1.
	 */
	public static String getExtraAlertsCommand(int deviceTypeID, boolean batterySabotageIsOn, boolean batteryRecoveryIsOn,
											   boolean lowInternalBatteryIsOn, boolean simManipulationIsOn){
		String data = "AT+GTCFG=%1$s,,,0,0,1,0,37,1,,%2$s%3$s%4$s%5$s,,1,0,300,0,,2,0,,,FFFF$";
		String command;

		// digit1 combines two flags: both on gives "C", recovery only gives "4", sabotage only
		// gives "8", and neither gives "0". These match the hex digits for 8+4, 4 and 8. So all
		// flags on gives "448C", and sabotage alone gives "4008".
		String digit3, digit2, digit1;

		//Sabotaje
		digit1 = batteryRecoveryIsOn ? batterySabotageIsOn ?  "C" : "4" : batterySabotageIsOn ? "8" : "0";

		//Bateria interna
		digit2 = lowInternalBatteryIsOn ? "8" : "0";

		//Manipulacion sim
		digit3 = simManipulationIsOn ? "4" : "0";

		// digit4 is always "4", whatever the flags.
		String digit4 = "4";

		DeviceType dt = getDeviceType(deviceTypeID);

		switch (dt) {
			case GMT100: command = String.format(data, "gmt100", digit4, digit3, digit2, digit1); break;
			case GMT200: command = String.format(data, "gmt200", digit4, digit3, digit2, digit1); break;

			default: command = "UNSUPPORTED";
		}
		return command;
	}

	public static String getExtraAlertsCommandVT(int deviceTypeID, boolean sosAlertIsOn, boolean accidentAlertIsOn, boolean alarmAlertIsOn,
												  boolean lowBatteryAlertIsOn,  String lowBatteryV, boolean batterySabotageIsOn,
												   boolean lowInternalBatteryIsOn, boolean batteryRecoveryIsOn){

		// Each enabled flag below adds its own power of two, so the sum is a mask using bits 1 to
		// 6 and 9, with bit 0 never set. Example: SOS, low external battery and recovery give 2 +
		// 16 + 512 = 530, and with lowBatteryV "11.5" the command is "$WP+SETDR=0000,11.5,530".
		String data = "$WP+SETDR=0000,%s,%d";
		String command;


		// Calculamos decimal como suma de bits
		int decimal = 0;

		//Alerta SOS
		if (sosAlertIsOn)
			decimal += 2;

		//Alerta Accidente
		if (accidentAlertIsOn)
			decimal +=4;

		//Alerta alarma de seguridad
		if (alarmAlertIsOn)
			decimal +=8;

		//Alerta batería externa baja
		if (lowBatteryAlertIsOn)
			decimal +=16;

		//Bit 5 : Sabotaje
		if (batterySabotageIsOn)
			decimal +=32;

		//Bit 6 : Bateria interna baja
		if (lowInternalBatteryIsOn)
			decimal +=64;

		//Bit 9 : Recuperacio tensio
		if (batteryRecoveryIsOn)
			decimal +=512;

		DeviceType dt = getDeviceType(deviceTypeID);

		switch (dt) {
			case VT10: command = String.format(data,lowBatteryV,decimal); break;
			default: command = "UNSUPPORTED";
		}

		return command;
	}

	/**
	 * kilometratge is an int formatted with %s, which prints its decimal digits. Example: 1500
	 * gives "$WP+SETMILE=0000,1,1500".
	 */
	public static String getLowRegisterCommand(int deviceTypeID, int kilometratge) {
		String data = "$WP+SETMILE=0000,1,%1$s";
		String command = "";

		DeviceType dt = getDeviceType(deviceTypeID);

		switch (dt) {
			case VT10: command = String.format(data,kilometratge);break;
			default: command = "UNSUPPORTED";
		}
		return command;
	}

	/**
	 * apn, usr_apn and pas_apn fill the fifth to seventh fields, and the other fields stay empty.
	 */
	public static String getLowRegister2Command(int deviceTypeID, String apn, String usr_apn, String pas_apn) {
		String data = "$WP+COMMTYPE=0000,,,,%1$s,%2$s,%3$s,,,";
		String command = "";

		DeviceType dt = getDeviceType(deviceTypeID);

		switch (dt) {
			case VT10: command = String.format(data,apn,usr_apn,pas_apn);break;
			default: command = "UNSUPPORTED";
		}
		return command;
	}

	/**
	 * The three ints are printed as decimal text in the first, second and fourth fields after
	 * "0000". Example: (1, 2, 60) gives "$WP+JAMMER=0000,1,2,1,60,1,1".
	 */
	public static String getInhibitionCommand(int deviceTypeID, int isOn, int sortida, int duracio) {
		String data = "$WP+JAMMER=0000,%1$s,%2$s,1,%3$s,1,1";
		String command = "";

		DeviceType dt = getDeviceType(deviceTypeID);

		switch (dt) {
			case VT10: command = String.format(data,isOn,sortida, duracio); break;
			default: command = "UNSUPPORTED";
		}
		return command;
	}

	/**
	 * isOn is an int rather than a boolean, so the value passed is written directly as the first
	 * field, followed by intervalET as text.
	 */
	public static String getEmergencyTrackCommand(int deviceTypeID, int isOn, String intervalET) {
		String data = "$WP+TRACK=0000,%1$s,%2$s,0,0,1,4";
		String command = "";

		DeviceType dt = getDeviceType(deviceTypeID);

		switch (dt) {
			case VT10: command = String.format(data, isOn, intervalET) ; break;
			default: command = "UNSUPPORTED";
		}
		return command;
	}

	/**
	 * Takes no device ID and does no model check, so it returns this fixed VT10-style string for
	 * any device.
	 */
	public static String getEmergencyTrackCommandGPRS() {
		String command = "$WP+TRACK=0000,2,20,100,0,0,4";
		return command;
	}

	/**
	 * The fields are filled in this order: mode_bis, isOn, longitude, latitude, radius, then
	 * modeSecZone itself in the sixth slot.
	 */
	public static String getSecurityZoneCommand(int deviceTypeID, int isOn, String modeSecZone, String lonSecZone, String latSecZone, String radSecZone ) {
		String data = "$WP+SETEVT=0000,%1$s,%2$s,%3$s,%4$s,%5$s,%6$s,2,0,0,,,,,,000000,235959";
		String command = "";

		DeviceType dt = getDeviceType(deviceTypeID);

		String mode_bis = "101";

		// mode_bis is "100" for zone modes "0" and "1", and "101" for any other mode. modeSecZone
		// must not be null.
		if(modeSecZone.equals("0")||modeSecZone.equals("1")) mode_bis="100";

		switch (dt) {
			case VT10: command = String.format(data, mode_bis, isOn, lonSecZone, latSecZone, radSecZone, modeSecZone) ; break;
			default: command = "UNSUPPORTED";
		}
		return command;
	}

	/**
	 * isOn and temps are printed as decimal integers. Example: (1, 30) gives
	 * "$WP+TIMER=0000,1,30".
	 */
	public static String getAlarmaPCommand(int deviceTypeID, int isOn, int temps) {
		String data = "$WP+TIMER=0000,%1$s,%2$s";
		String command = "";

		DeviceType dt = getDeviceType(deviceTypeID);

		switch (dt) {
			case VT10: command = String.format(data, isOn, temps) ; break;
			default: command = "UNSUPPORTED";
		}
		return command;
	}

	/**
	 * kil is a long printed in full, with no unit conversion. Example: (1, 100000) gives
	 * "$WP+SETMILLE=0000,1,,0,1,100000,0".
	 */
	public static String getAlarmaKCommand(int deviceTypeID, int isOn, long kil) {
		String data = "$WP+SETMILLE=0000,1,,0,%1$s,%2$s,0";
		String command = "";

		DeviceType dt = getDeviceType(deviceTypeID);

		switch (dt) {
			case VT10: command = String.format(data, isOn, kil) ; break;
			default: command = "UNSUPPORTED";
		}
		return command;
	}

	/**
	 * Same shape as getAlarmaPCommand, but with a long time value. Example: (0, 120) gives
	 * "$WP+TIGOFF=0000,0,120".
	 */
	public static String getAlarmaACommand(int deviceTypeID, int isOn, long temps) {
		String data = "$WP+TIGOFF=0000,%1$s,%2$s";
		String command = "";

		DeviceType dt = getDeviceType(deviceTypeID);

		switch (dt) {
			case VT10: command = String.format(data, isOn, temps); break;
			default: command = "UNSUPPORTED";
		}
		return command;
	}
}
