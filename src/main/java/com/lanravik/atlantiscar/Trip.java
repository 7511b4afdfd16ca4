/*
 * Data holder for one trip. It stores duration in minutes, fuel and money cost, kilometres, speed,
 * day and time fields as strings, plus optional start and end TripPosition objects. Four
 * constructors fill different subsets, and any field a constructor does not set stays null until
 * its setter is called. Because Trip is Serializable, a TripPosition it holds must also be
 * serializable for the trip to serialize.
 */
package com.lanravik.atlantiscar;

import java.io.Serializable;

/**
 * custom class that models a trip
 */
public class Trip implements Serializable {
    /**
     * Figures are kept as preformatted strings, so no arithmetic or unit conversion happens in
     * this class.
     */
    private String minutes;
    private String gasCost;
    private String kmsTraveled;
    private String moneyCost;
    private TripPosition startPosition,endPosition;
    private String day;
    private String timeInterval;
    private String timeStart;
    private String timeEnd;
    private String velocity;

    public String getVelocity() {
        return velocity;
    }

    public void setVelocity(String velocity) {
        this.velocity = velocity;
    }

    public TripPosition getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(TripPosition startPosition) {
        this.startPosition = startPosition;
    }

    public TripPosition getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(TripPosition endPosition) {
        this.endPosition = endPosition;
    }

    /**
     * Leaves every field null; callers fill it through setters, which exist for every field.
     */
    public Trip() {}
    /**
     * velocity arrives as a Double and is stored through String.valueOf. For example, 42.5 becomes
     * "42.5", and a null argument becomes the four-letter string "null" rather than a null field.
     */
    public Trip(String minutes, String gasCost, String kmsTraveled, String moneyCost,Double velocity, TripPosition startPosition, TripPosition endPosition) {
        this.minutes = minutes;
        this.gasCost = gasCost;
        this.kmsTraveled = kmsTraveled;
        this.moneyCost = moneyCost;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.velocity=String.valueOf(velocity);
    }

    /**
     * Same conversion of velocity as above; the start and end positions stay null.
     */
    public Trip(String minutes, String gasCost, String kmsTraveled, String moneyCost,Double velocity) {
        this.minutes = minutes;
        this.gasCost = gasCost;
        this.kmsTraveled = kmsTraveled;
        this.moneyCost = moneyCost;
        this.velocity=String.valueOf(velocity);
    }
    /**
     * Fills day, interval and the four figure strings; velocity, positions and the start and end
     * times stay null.
     */
    public Trip(String day, String timeInterval, String startLocation, String endLocation, String minutes, String gasCost, String kmsTraveled, String moneyCost) {
        this.day = day;
        this.timeInterval = timeInterval;
        this.minutes = minutes;
        this.gasCost = gasCost;
        this.kmsTraveled = kmsTraveled;
        this.moneyCost = moneyCost;
    }

    /**
     * Sets the start and end times as separate strings; velocity and positions stay null.
     */
    public Trip(String day, String timeStart,String timeEnd, String startLocation, String endLocation, String minutes, String gasCost, String kmsTraveled, String moneyCost) {
        this.day = day;
        this.timeInterval = timeInterval;
        this.minutes = minutes;
        this.gasCost = gasCost;
        this.kmsTraveled = kmsTraveled;
        this.moneyCost = moneyCost;
        this.timeStart=timeStart;
        this.timeEnd=timeEnd;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public String getDay() {
        return day;
    }

    public String getTimeInterval() {
        return timeInterval;
    }


    public String getMinutes() {
        return minutes;
    }

    public String getGasCost() {
        return gasCost;
    }

    public String getKmsTraveled() {
        return kmsTraveled;
    }

    public String getMoneyCost() {
        return moneyCost;
    }
    public void setDay(String day) {
        this.day = day;
    }

    public void setTimeInterval(String timeInterval) {
        this.timeInterval = timeInterval;
    }



    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public void setGasCost(String gasCost) {
        this.gasCost = gasCost;
    }

    public void setKmsTraveled(String kmsTraveled) {
        this.kmsTraveled = kmsTraveled;
    }

    public void setMoneyCost(String moneyCost) {
        this.moneyCost = moneyCost;
    }

}
