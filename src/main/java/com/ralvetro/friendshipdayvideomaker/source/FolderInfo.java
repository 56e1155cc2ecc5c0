/*
 * Plain holder of two strings for a gallery folder: its path and the path of the photo used as its
 * thumbnail, set and read through the accessors with no checks.
 */
package com.ralvetro.friendshipdayvideomaker.source;

/**
 * Holds a gallery folder's path (shown as its name) and the path of its thumbnail photo.
 */
public class FolderInfo {

	String folderPath;
	String thumbnailPath;

	public String getFolderPath() {
		return folderPath;
	}
	/**
	 * @param folderPath the folderPath to set
	 */
	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}
	public String getThumbnailPath() {
		return thumbnailPath;
	}
	/**
	 * @param thumbnailPath the thumbnailPath to set
	 */
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

}
