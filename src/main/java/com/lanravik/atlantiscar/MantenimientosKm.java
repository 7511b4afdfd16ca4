/*
 * Holds one kilometre-based maintenance record as a plain mutable value: an int id and type, a
 * name, and four String fields (Lastday, LastKm, kmFuture, KmAlert). The class never parses or
 * compares these fields, so any meaning they carry comes from the code that builds and reads them.
 */
package com.lanravik.atlantiscar;

public class MantenimientosKm {
    /**
     * Fields are package-private, so classes in this package can read or write them directly
     * without going through the accessors.
     */
    int idMantenimiento;
    String NomMantenimiento;
    int tipoMantenimiento;
    String Lastday;
    String LastKm;
    String kmFuture;
    String KmAlert;

    /**
     * Copies each argument as given with no checks, so nulls and non-numeric text are accepted.
     */
    public MantenimientosKm(int idMantenimiento, String NomMantenimiento, int tipoMantenimiento, String Lastday, String LastKm, String kmFuture, String KmAlert) {
        this.idMantenimiento = idMantenimiento;
        this.NomMantenimiento = NomMantenimiento;
        this.tipoMantenimiento = tipoMantenimiento;
        this.Lastday = Lastday;
        this.LastKm = LastKm;
        this.kmFuture = kmFuture;
        this.KmAlert = KmAlert;
    }

    public int getidMantenimiento() { return idMantenimiento; }

    public void setidMantenimiento(int idMantenimiento) { this.idMantenimiento = idMantenimiento; }

    public String getNomMantenimiento() { return NomMantenimiento; }

    public void setNomMantenimiento(String NomMantenimiento) { this.NomMantenimiento = NomMantenimiento; }

    public int gettipoMantenimiento() { return tipoMantenimiento; }

    public void settipoMantenimiento(int tipoMantenimiento) { this.tipoMantenimiento = tipoMantenimiento; }

    public String getLastday() { return Lastday; }

    public void setLastday(String Lastday) { this.Lastday = Lastday; }

    public void setLastKm(String LastKm) { this.LastKm = LastKm; }

    public String getLastKm() { return LastKm; }

    public void setkmFuture(String kmFuture) { this.kmFuture = kmFuture; }

    public String getkmFuture() { return kmFuture; }

    public void setKmAlert(String KmAlert) { this.KmAlert = KmAlert; }

    public String getKmAlert() { return KmAlert; }
}
