/*
 * Holds one time-based maintenance record as a plain mutable value: an int id and type, a name,
 * and three String fields (StartDay, EndDate, RemainingDay) kept as text, so no date arithmetic or
 * validation happens here.
 */
package com.lanravik.atlantiscar;

public class MantenimientosTiempo {
    /**
     * Package-private fields, reachable directly from this package as well as through the
     * accessors below.
     */
    int idMantenimiento;
    String NomMantenimiento;
    int tipoMantenimiento;
    String StartDay;
    String EndDate;
    String RemainingDay;

    /**
     * Stores each argument unchanged; RemainingDay is taken as supplied rather than derived from
     * StartDay and EndDate, so keeping the three consistent is up to the caller.
     */
    public MantenimientosTiempo(int idMantenimiento, String NomMantenimiento, int tipoMantenimiento, String StartDay, String EndDate, String RemainingDay) {
        this.idMantenimiento = idMantenimiento;
        this.NomMantenimiento = NomMantenimiento;
        this.tipoMantenimiento = tipoMantenimiento;
        this.StartDay = StartDay;
        this.EndDate = EndDate;
        this.RemainingDay = RemainingDay;
    }

    public int getidMantenimiento() { return idMantenimiento; }

    public void setidMantenimiento(int idMantenimiento) { this.idMantenimiento = idMantenimiento; }

    public String getNomMantenimiento() { return NomMantenimiento; }

    public void setNomMantenimiento(String NomMantenimiento) { this.NomMantenimiento = NomMantenimiento; }

    public int gettipoMantenimiento() { return tipoMantenimiento; }

    public void settipoMantenimiento(int tipoMantenimiento) { this.tipoMantenimiento = tipoMantenimiento; }

    public String getStartDay() { return StartDay; }

    public void setStartDay(String StartDay) { this.StartDay = StartDay; }

    public void setEndDate(String EndDate) { this.EndDate = EndDate; }

    public String getEndDate() { return EndDate; }

    public void setRemainingDay(String RemainingDay) { this.RemainingDay = RemainingDay; }

    public String getRemainingDay() { return RemainingDay; }
}
