package com.ralvetro.friendshipdayvideomaker.appinfo;

import android.graphics.drawable.Drawable;

/**
 * Holds an app's display name, package name and icon.
 */
public class AppInfo {
	
	String appName;
	String packName;
	Drawable icon;
	
	
	public String getAppName() {
		return appName;
	}
	public String getPackName() {
		return packName;
	}
	/**
	 * @return the icon
	 */
	public Drawable getIcon() {
		return icon;
	}
	/**
	 * @param appName the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}
	/**
	 * @param icon the icon to set
	 */
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	/**
	 * @param packName the packName to set
	 */
	public void setPackName(String packName) {
		this.packName = packName;
	}

}
