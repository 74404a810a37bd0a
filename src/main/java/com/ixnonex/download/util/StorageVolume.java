package com.ixnonex.download.util;

import java.io.File;

/**
 * A storage volume, known by its mount path.
 */
public class StorageVolume {
	private final File mPath;

	public StorageVolume(File path) {
		mPath = path;
	}

	public String getPath() {
		return mPath.getPath();
	}
}
