/*
 * Plain mutable holder pairing a make id and make name with an int idVehicle; the constructor and
 * setters store values unchanged, and the package-private fields are also reachable directly
 * within the package.
 */
package com.lanravik.atlantiscar;

public class Marca {
    int idMake;
    String makeName;
    int idVehicle;

    public Marca( int idMake, String makeName, int idVehicle) {
        this.idMake = idMake;
        this.makeName = makeName;
        this.idVehicle = idVehicle;
    }

    public int getidMake() { return idMake; }

    public void setidMake(int idMake) { this.idMake = idMake; }

    public String getmakeName() { return makeName; }

    public void setmakeName(String makeName) { this.makeName = makeName; }

    public int getidVehicle() { return idVehicle; }

    public void setidVehicle(int idVehicle) { this.idVehicle = idVehicle; }
}
