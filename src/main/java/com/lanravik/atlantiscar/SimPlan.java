/*
 * Plain data holder for a SIM plan, filled only through setters. With just the implicit
 * no-argument constructor, every string starts as null and every int as 0. The price and the
 * activation and expiration dates are stored as unparsed strings, so any parsing, formatting or
 * comparison is left to callers.
 */
package com.lanravik.atlantiscar;

public class SimPlan {
    private  String name,description,price,simActivationDate,simExpirationDate,url;
    /**
     * An id or pendingDays that was never set reads as 0, and the getters cannot tell that apart
     * from a real 0.
     */
    private  int idGroupPlan,idPlan,idProductWeb,pendingDays;


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIdGroupPlan() {
        return idGroupPlan;
    }

    public int getIdPlan() {
        return idPlan;
    }

    public int getIdProductWeb() {
        return idProductWeb;
    }

    public int getPendingDays() {
        return pendingDays;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getSimActivationDate() {
        return simActivationDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSimExpirationDate() {
        return simExpirationDate;
    }

    public void setIdGroupPlan(int idGroupPlan) {
        this.idGroupPlan = idGroupPlan;
    }

    public void setIdPlan(int idPlan) {
        this.idPlan = idPlan;
    }

    public void setIdProductWeb(int idProductWeb) {
        this.idProductWeb = idProductWeb;
    }

    public void setPendingDays(int pendingDays) {
        this.pendingDays = pendingDays;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSimActivationDate(String simActivationDate) {
        this.simActivationDate = simActivationDate;
    }

    public void setSimExpirationDate(String simExpirationDate) {
        this.simExpirationDate = simExpirationDate;
    }
}
