/*
 * Keeps a local SQLite database of three tables: CommMethod holds option flags per comType, OlderV
 * holds one integer marker, and Devices caches a user's device with its last position. onCreate
 * builds and seeds the tables once. Every other method takes an open database from the caller and
 * reads or writes one table. The CommMethod and OlderV queries splice values into the SQL text,
 * while the Devices writes bind their text values. ReturnDevice also pushes the loaded imei into
 * GlobalVars.
 */
package com.lanravik.atlantiscar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UsersSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Column order sets the indexes ReturnDevice reads, from imei at 0 to comType at 12. userDev
     * at 3 and currentImei at 13 are skipped.
     */
    String sqlCreateDev = "create table Devices (imei text primary key, deviceName text,deviceTypeid integer," +
            "userDev text,lastPosAltitude integer, lastPosGpsFix integer, lastPosGpsTime text, " +
            "lastPosHeading integer, lastPosLatitude float, lastPosLongitude float, lastPosSpeed float," +
            " missdn text,comType integer ,currentImei BOOLEAN, " +
            "FOREIGN KEY (userDev) REFERENCES Users  (user) )";

    String sqlOlderV = "CREATE TABLE OlderV (Older integer)";
    /**
     * Every option column except notAskAgain defaults to 1, and notAskAgain works as a 0/1 flag.
     */
    String sqlCreateCommMethod = "CREATE TABLE CommMethod (comType INTEGER PRIMARY KEY, notAskAgain INTEGER DEFAULT 0, " +
            "positionRequest INTEGER DEFAULT 1, digitalOutputs INTEGER DEFAULT 1, emergencyTrack INTEGER DEFAULT 1, otherConfigs INTEGER DEFAULT 1 )";

    public UsersSQLiteHelper(Context contexto, String nombre,
                             SQLiteDatabase.CursorFactory factory, int version) {
        super(contexto, nombre, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreateCommMethod);
        // Only comType 2 and 3 are seeded, and they differ only in otherConfigs (2 versus 1). Any
        // other comType finds no row.
        db.execSQL("INSERT INTO CommMethod (comType, notAskAgain, positionRequest, digitalOutputs, emergencyTrack, otherConfigs) VALUES (2, 0, 1, 1, 1, 2)");
        db.execSQL("INSERT INTO CommMethod (comType, notAskAgain, positionRequest, digitalOutputs, emergencyTrack, otherConfigs) VALUES (3, 0, 1, 1, 1, 1)");
        db.execSQL(sqlOlderV);
        db.execSQL(sqlCreateDev);
        // OlderV starts with a single row holding 0.
        db.execSQL("INSERT INTO OlderV (Older) VALUES (0)");
    }

    /**
     * This is empty, so a higher version number leaves the existing tables and data as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {

    }

    /**
     * Appends a row holding 1 and leaves existing rows alone. ComprovaOlder reads only the first
     * row returned.
     */
    public void insertOlder(SQLiteDatabase db ) {
        db.execSQL("INSERT INTO OlderV (Older) VALUES (1)");
    }

    /**
     * detailCamp is inserted as a column name, so it must name an OlderV column such as Older or
     * rawQuery throws. Returns 0 when the table is empty.
     */
    public int ComprovaOlder(SQLiteDatabase db,String detailCamp) {
        int i = 0;
        Cursor c = db.rawQuery("Select " + detailCamp + " from OlderV", null);
        if (c.moveToFirst()) {
            i = c.getInt(0);
        }
        c.close();
        return i;
    }

    /**
     * Runs an UPDATE with no WHERE clause once per row found, so every row gets detailValue. An
     * empty table is left unchanged.
     */
    public void UpdateOlder(SQLiteDatabase db, int detailValue,String detailCamp) {
        Cursor c = db.rawQuery("Select " + detailCamp + " from OlderV", null);
        if (c.moveToFirst()) {
            do {
                db.execSQL("UPDATE OlderV set " + detailCamp + " = " + detailValue);
            } while (c.moveToNext());
        }
        c.close();
    }


    /**
     * Returns true only when the stored flag is exactly 1. A missing row gives false, and so does
     * a null comType, which becomes "comType = null" and matches nothing.
     */
    public Boolean ReturnChkNotAskAgainCommMethod(SQLiteDatabase db,Integer comType) {
        Boolean return2 = false;

        Cursor c = db.rawQuery("SELECT notAskAgain FROM CommMethod WHERE comType = " + comType , null);
        if (c.moveToFirst()) {
            Integer res = c.getInt(0);
            if(res==1){
                return2=true;
            }
        }
        c.close();
        // Devolver el valor.
        return return2;
    }
    /**
     * A null db does nothing. value is unboxed, so null throws NullPointerException. An unseeded
     * comType updates no row.
     */
    public void UpdateChkNotAskAgainCommMethod(SQLiteDatabase db,Integer comType,Boolean value) {
        if (db != null) {
            Integer notAsk = 0;

            if (value) {
                notAsk = 1;
            }

            db.execSQL("UPDATE CommMethod SET  notAskAgain = " + notAsk + " WHERE comType= " + comType);
        }
    }

    /**
     * Indexes follow the SELECT list. With no match, the no-argument CommMethod is returned
     * instead of null.
     */
    public CommMethod ReturnCommMethodOpts(SQLiteDatabase db,Integer comType){
        CommMethod return2 = new CommMethod();

        Cursor c = db.rawQuery("SELECT notAskAgain, positionRequest, digitalOutputs, emergencyTrack, otherConfigs FROM CommMethod WHERE comType = " + comType , null);
        if (c.moveToFirst()) {
            Integer res = c.getInt(0);
            boolean notAskAgain = false;
            if(res==1){
                notAskAgain=true;
            }
            return2 = new CommMethod(comType, notAskAgain, c.getInt(1), c.getInt(2),
                    c.getInt(3), c.getInt(4));
        }

        c.close();

        // Devolver el valor.
        return return2;
    }

    /**
     * Writes all five option columns of the opts.comType row in one statement. Because UPDATE
     * never inserts, nothing is stored for an unseeded comType.
     */
    public void UpdateCommMethodOpts(SQLiteDatabase db,CommMethod opts){

        if (db != null) {
            Integer notAsk = 0;

            if (opts.notAskAgain) {
                notAsk = 1;
            }
            String sqlQuery="";
            sqlQuery =sqlQuery +  "UPDATE CommMethod SET  notAskAgain = " + notAsk + ", positionRequest = " + opts.positionRequest + ", ";
            sqlQuery =sqlQuery +  " digitalOutputs = " + opts.digitalOutputs + ", emergencyTrack = " + opts.emergencyTrack + ", ";
            sqlQuery =sqlQuery +  " otherConfigs = " + opts.otherConfigs ;
            sqlQuery =sqlQuery +  " WHERE comType= " + opts.comType ;

            db.execSQL(sqlQuery);
        }

    }

    /**
     * With several matches, the loop keeps the last row. With none, the Device gets null imei and
     * name, zeros and msisdn "str", and GlobalVars still receives the null imei.
     */
    public Device ReturnDevice(SQLiteDatabase db,String user){
        Device dev=new Device();
        String elementImei=null;
        String elementDeviceName=null;
        int elementDeviceTypeId=0;
        String elementGpsTime=null;
        int elementAltitude=0;
        int elementHeading=0;
        float elementLatitude=0;
        float elementLongitude=0;
        float elementSpeed=0;
        int elementGpsFix=0;
        String elementMsisdn="str";
        int elementComType=0;

        //Ojo string com argument
        String [] args = {user};

        Cursor c= db.rawQuery("SELECT * from Devices where userDev =?", args);
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                elementImei=   c.getString(0);
                elementDeviceName= c.getString(1) ;
                elementDeviceTypeId= c.getInt(2);
                elementAltitude=c.getInt(4);
                elementGpsFix=c.getInt(5);
                elementGpsTime=c.getString(6);
                elementHeading=c.getInt(7);
                elementLatitude=c.getFloat(8);
                elementLongitude=c.getFloat(9);
                elementSpeed=c.getFloat(10);
                elementMsisdn=c.getString(11);
                elementComType=c.getInt(12);
            } while(c.moveToNext());
        }
        c.close();
        dev.setImei(elementImei);
        dev.setDeviceName(elementDeviceName);
        dev.setDeviceTypeId(elementDeviceTypeId);
        dev.setLastPosAltitude(elementAltitude);;
        dev.setLastPosGpsFix(elementGpsFix);
        dev.setLastPosGpsTime(elementGpsTime);
        dev.setLastPosHeading(elementHeading);

        // Exceptions from these three setters are dropped, and the remaining fields are still set.
        try{
        dev.setLastPosLatitude(elementLatitude);
        dev.setLastPosLongitude(elementLongitude);
        dev.setLastPosSpeed(elementSpeed);}
        catch (Exception e){}

        dev.setMsisdn(elementMsisdn);
        dev.setcomType(elementComType);
        GlobalVars.setImei(elementImei);
        return dev;
    }


    public void insertDevice(SQLiteDatabase db,String userPrf,String imei,String deviceName,int deviceTypeId,
                             int lastPosAltitude,int lastPosGpsFix,String lastPosGpsTime,int lastPosHeading,float lastPosLatitude,
                             float lastPosLongitude, float lastPosSpeed, String msisdn, int comType) {

        if (db != null) {
            String [] args = {userPrf};
            // Deleting rows for this user or imei first frees the imei primary key for the insert
            // and leaves one row per user. The other rows are then marked 'false' and the new row
            // 'true'.
            db.execSQL("DELETE from Devices where userDev = ? OR imei = ?", new Object[]{userPrf, imei});
            db.execSQL("Update Devices set currentImei = 'false' where imei is not ?", new Object[]{imei});
            // Text values are bound as parameters; numeric values are inlined
            db.execSQL("INSERT INTO Devices (imei,deviceName,deviceTypeid,userDev,lastPosAltitude,lastPosGpsFix,lastPosGpsTime,lastPosHeading,lastPosLatitude,lastPosLongitude,lastPosSpeed,missdn,currentImei,comType ) " +
                    "VALUES (?,?,'" + deviceTypeId+ "',?,'" + lastPosAltitude + "', '" + lastPosGpsFix +
                     "', ?, '" + lastPosHeading + "', '" + lastPosLatitude + "', '" + lastPosLongitude +
                     "', '" + lastPosSpeed  + "', ?, 'true','" + comType + "')",
                    new Object[]{imei, deviceName, userPrf, lastPosGpsTime, msisdn});
        }
    }

    public void insertDevice2(SQLiteDatabase db,String userPrf,String imei) {

        if (db != null) {
            String [] args = {userPrf};
            // Removes the user's rows, then any row with the user or the imei, and inserts a row
            // with only imei and userDev. currentImei stays null, and other rows keep their value.
            db.delete("Devices","userDev =?",args);
            db.execSQL("DELETE from Devices where userDev = ? OR imei = ?", new Object[]{userPrf, imei});
            db.execSQL("INSERT INTO Devices (imei,userDev) VALUES (?,?)", new Object[]{imei, userPrf});
        }
    }

    /**
     * Without WHERE or ORDER BY, this returns the imei of whichever row comes first, whatever its
     * user. An empty table gives "".
     */
    public String TornaImei (SQLiteDatabase db) {
        String string = "";
        String query = "SELECT imei  FROM Devices";

        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst()){
            string = cursor.getString(0);

        }
        cursor.close();
        return string;

    }




}
