package com.ixnonex.download;

/**
 * One file given to DownloadHelper.loadImage: its url, the folder it goes to and whether it has
 * arrived. DownloadHelper keeps the list in shared preferences.
 */
public class DFile {
	public String url;
	public String floder;
	public boolean isLoaded;
}
