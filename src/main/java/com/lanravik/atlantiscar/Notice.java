/*
 * Serializable pair of a numeric notice type and its value string. NoticesActivity reads the type
 * to choose the title, subtitle and tap target.
 */
package com.lanravik.atlantiscar;

import java.io.Serializable;

public class Notice implements Serializable{
    int typenotice;
    String valuenotice;

    public Notice(int noticeCode, String noticeValue){
        typenotice = noticeCode;
        valuenotice = noticeValue;
    }

    public int getTypeNotice(){
        return typenotice;
    }

    public void setTypeNotice(int typenotice){
        this.typenotice=typenotice;
    }

    public String getValueNotice(){
        return valuenotice;
    }

    public void setValueNotice(String valueNotice){
        this.valuenotice=valueNotice;
    }
}
