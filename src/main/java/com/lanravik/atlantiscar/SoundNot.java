/*
 * Pairs a sound name with a raw, untyped ArrayList of events. Serializing it also serializes that
 * list, so the list's elements must themselves be serializable.
 */
package com.lanravik.atlantiscar;

import java.io.Serializable;
import java.util.ArrayList;

public class SoundNot implements Serializable {
    private String SoundName;
    private ArrayList Events;
    public String getSoundName() {
        return SoundName;
    }

    public void setSoundName(String SoundName) {
        this.SoundName = SoundName;
    }

    public ArrayList getEvents() {
        return Events;
    }

    public void setEvents(ArrayList Events) {
        this.Events = Events;
    }

    public SoundNot(String soundName, ArrayList events) {
        SoundName = soundName;
        Events = events;
    }
}
