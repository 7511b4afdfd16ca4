/*
 * Holds a device's communication settings, with a public getter and setter for each of the six
 * fields. No other logic is involved, and the class does not check any of the values.
 */
package com.lanravik.atlantiscar;

public class CommMethod {

    /*--------------------------------------------------------------------------------------------*/
    /* ATRIBUTOS */
    int comType;
    boolean notAskAgain;
    int positionRequest;
    int digitalOutputs;
    int emergencyTrack;
    int otherConfigs;

    /*--------------------------------------------------------------------------------------------*/
    /* CONSTRUCTOR */

    public CommMethod(){
        // The default constructor sets the type and every option to 1 and leaves notAskAgain
        // false. The second constructor takes all six values in field order.
        comType = 1;
        notAskAgain = false;
        positionRequest = 1;
        digitalOutputs = 1;
        emergencyTrack = 1;
        otherConfigs = 1;
    }

    public CommMethod(int m_comType, boolean m_notAskAgain, int m_posReq, int m_digOut, int m_emer, int m_otherConfig){
        comType = m_comType;
        notAskAgain = m_notAskAgain;
        positionRequest = m_posReq;
        digitalOutputs = m_digOut;
        emergencyTrack = m_emer;
        otherConfigs = m_otherConfig;
    }

    /*--------------------------------------------------------------------------------------------*/
    /* GETTERS */

    public int getComType(){
        return comType;
    }
    public boolean getNotAskAgain(){
        return notAskAgain;
    }
    public int getPositionRequest(){
        return positionRequest;
    }
    public int getDigitalOutputs(){
        return digitalOutputs;
    }
    public int getEmergencyTrack(){
        return emergencyTrack;
    }
    public int getOtherConfigs(){
        return otherConfigs;
    }

    /*--------------------------------------------------------------------------------------------*/
    /* SETTERS */
    public void setComType(int m_comType){
        comType = m_comType;
    }
    public void setNotAskAgain(boolean m_notAskAgain){
        notAskAgain = m_notAskAgain;
    }
    public void setPositionRequest(int m_posReq){
        positionRequest = m_posReq;
    }
    public void setDigitalOutputs(int m_digOut){
        digitalOutputs =  m_digOut;
    }
    public void setEmergencyTrack(int m_emer){
        emergencyTrack = m_emer;
    }
    public void setOtherConfigs(int m_otherConfig){
        otherConfigs = m_otherConfig;
    }
}
