/*
 * Bundles a friend's ProfileFriend record with four flags (Locked, LockedByMe, VisibleOnMap,
 * LocationEnabled). The constructor sets all of them, and each is then read or changed through its
 * own plain accessor.
 */
package com.lanravik.atlantiscar;

public class Friends {
    boolean Locked;
    boolean LockedByMe;
    boolean VisibleOnMap;
    ProfileFriend profile;
    boolean LocationEnabled;


    public Friends(boolean Locked, boolean LockedByMe, boolean VisibleOnMap, ProfileFriend profile, boolean LocationEnabled) {
        this.Locked = Locked;
        this.LockedByMe = LockedByMe;
        this.VisibleOnMap = VisibleOnMap;
        this.profile = profile;
        this.LocationEnabled = LocationEnabled;
    }


    public boolean getLocked() {
        return Locked;
    }
    public void setLocationEnabled(boolean LocationEnabled) {
        this.LocationEnabled = LocationEnabled;
    }
    public boolean getLocationEnabled() {
        return LocationEnabled;
    }

    public void setLocked(boolean Locked) {
        this.Locked = Locked;
    }

    /**
     * Reads LockedByMe, not Locked; getLocked is the accessor for the other flag.
     */
    public boolean getLockedBy() {
        return LockedByMe;
    }

    /**
     * Writes LockedByMe only; Locked is left as it was.
     */
    public void setLockedBy(boolean LockedByMe) {
        this.LockedByMe = LockedByMe;
    }

    public boolean getVisibleOnMap() {
        return VisibleOnMap;
    }

    public void setVisibleOnMap(boolean VisibleOnMap) {
        this.VisibleOnMap = VisibleOnMap;
    }

    public ProfileFriend getprofile() {
        return profile;
    }

    public void setprofile(ProfileFriend profile) {
        this.profile = profile;
    }
}
