package com.fennenia.base;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Finds the app's files. With external true a file lies in the app's external storage folder, or,
 * when there is none, in its internal files folder; with false always in the internal one.
 */
public class FileMgr {
	private Context m_context;
	
	public FileMgr(Context context) {
		m_context = context;
	}
	
	/**
	 * The app's external storage folder, made when create is true, or null when there is no
	 * external storage.
	 */
	public File getExternalAppStorageDir(boolean create) {
		File directory = m_context.getExternalFilesDir(null);
		if (directory != null && create) {
			directory.mkdirs();
		}
		return directory;
	}
	
	public File getFile(String fileName, boolean external) {
		File directory = external ? getExternalAppStorageDir(true) : null;
		if (directory == null) {
			directory = m_context.getFilesDir();
		}
		return new File(directory, fileName);
	}
	
	public boolean fileExists(String fileName, boolean external) {
		return getFile(fileName, external).exists();
	}
	
	/**
	 * Opens the file for reading, or returns null when it can't.
	 */
	public FileInputStream openInputFile(String fileName, boolean external) {
		try {
			return new FileInputStream(getFile(fileName, external));
		}
		catch (IOException e) {
			return null;
		}
	}
}
