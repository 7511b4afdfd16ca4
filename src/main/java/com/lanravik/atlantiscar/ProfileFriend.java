/*
 * Holds one friend entry: an alias, a numeric profile id, a location-sharing flag and a short info
 * text. Each is filled by the constructor and can be read or replaced later through the getters
 * and setters.
 */
package com.lanravik.atlantiscar;

public class ProfileFriend {

	String Alias;
	int idProfile;
	boolean ShareLocationEnabled;
	String ShortProfileInfo;

	/**
	 * No checks are made, so null strings and any int id are stored exactly as given.
	 */
	public ProfileFriend(String Alias, int idProfile,
			boolean ShareLocationEnabled, String ShortProfileInfo) {
		this.Alias = Alias;
		this.idProfile = idProfile;
		this.ShareLocationEnabled = ShareLocationEnabled;
		this.ShortProfileInfo = ShortProfileInfo;
	}

	public String getAlias() {
		return this.Alias;
	}

	public void setAlias(String Alias) {
		this.Alias = Alias;
	}

	public int getidProfile() {
		return this.idProfile;
	}

	public void setidProfile(int idProfile) {
		this.idProfile = idProfile;
	}

	public boolean getShareLocationEnabled() {
		return this.ShareLocationEnabled;
	}

	public void setShareLocationEnabled(boolean ShareLocationEnabled) {
		this.ShareLocationEnabled = ShareLocationEnabled;
	}

	public String getShortProfileInfo() {
		return this.ShortProfileInfo;
	}

	public void setShortProfileInfo(String ShortProfileInfo) {
		this.ShortProfileInfo = ShortProfileInfo;
	}
}
