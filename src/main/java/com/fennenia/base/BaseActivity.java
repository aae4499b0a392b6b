package com.fennenia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fennenia.bus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Base class for a picture book.  The main screen shows the scenes of m_sceneArray one at a time
 * with their music, pages through them, and opens the Tips page, the music dialog and the record
 * dialog.  Derived classes fill in the scenes, the hooks and how music is played.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	/**
	 * Derived classes show it when this verse has no recording yet.
	 */
	protected static final int kNoRecordingDialog = 1;
	private static final int kMusicDialog = 2;
	private static final int kRecordDialog = 3;
	
	public String[] m_sceneArray;
	public String m_currentScene;
	public FileMgr m_fileMgr;
	protected XmlReader m_xmlReader;
	protected String m_musicName;
	protected boolean m_musicOn;
	protected SoundEffect m_music;
	/**
	 * The scene in m_sceneArray last shown.  The Tips page keeps it, so paging from Tips goes on
	 * from there.
	 */
	private int m_sceneIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		doLoadPrefs(getSharedPreferences(doGetPrefsName(), MODE_PRIVATE));
		m_fileMgr = new FileMgr(this);
		m_xmlReader = new XmlReader(getAssets(), doGetXmlName());
		
		setContentView(R.layout.main);
		showImage(R.id.prevButton, "images/Icon_PrevPage_Normal.png");
		showImage(R.id.nextButton, "images/Icon_NextPage_Normal.png");
		int[] buttons = {R.id.prevButton, R.id.nextButton, R.id.button1, R.id.button2, 
				R.id.textView2};
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		
		gotoScene(0);
	}
	
	// onPause - Saves the settings and stops the music while the book can't be seen.
	@Override
	protected void onPause() {
		super.onPause();
		
		SharedPreferences.Editor editor = 
				getSharedPreferences(doGetPrefsName(), MODE_PRIVATE).edit();
		doSavePrefs(editor);
		editor.commit();
		stopMusic();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prevButton:
			// Wraps around, as in RecordDialog: prev from the first scene goes to the last.
			gotoScene((m_sceneIndex + m_sceneArray.length - 1) % m_sceneArray.length);
			break;
		case R.id.nextButton:
			gotoScene((m_sceneIndex + 1) % m_sceneArray.length);
			break;
		case R.id.button1:
			showDialog(kMusicDialog);
			break;
		case R.id.button2:
			showDialog(kRecordDialog);
			break;
		case R.id.textView2:
			doTipsImageClicked();
			break;
		}
	}
	
	/**
	 * Shows scene sceneIndex of m_sceneArray and plays its track.
	 */
	public void gotoScene(int sceneIndex) {
		m_sceneIndex = sceneIndex;
		showScene(m_sceneArray[sceneIndex]);
	}
	
	/**
	 * Shows the Tips page, which plays its own music whatever music is chosen.
	 */
	protected void doTipsImageClicked() {
		showScene("Tips");
	}
	
	private void showScene(String sceneName) {
		showImage(R.id.sceneImage, "images/" + sceneName + ".png");
		playMusic(sceneName);
	}
	
	private void showImage(int viewId, String fileName) {
		ImageView imageView = findViewById(viewId);
		try {
			InputStream inputStream = getAssets().open(fileName);
			imageView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
			inputStream.close();
		}
		catch (IOException e) {
			// A missing picture leaves the view empty.
			imageView.setImageBitmap(null);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case kNoRecordingDialog:
			return new AlertDialog.Builder(this)
					.setMessage("This verse has no recording yet. Tap Record to make one.")
					.setPositiveButton(android.R.string.ok, null).create();
		case kMusicDialog:
			return createMusicDialog();
		case kRecordDialog:
			return doCreateRecordDialog();
		}
		return super.onCreateDialog(id);
	}
	
	/**
	 * The music dialog lists the music choices; picking one closes it and calls doMusicChanged.
	 * Its toggle turns the music on and off.
	 */
	private Dialog createMusicDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyTheme);
		dialog.setContentView(R.layout.music);
		
		ArrayList<String> names = new ArrayList<String>();
		for (MusicChoice music : m_xmlReader.musicArray()) {
			names.add(music.name());
		}
		ListView listView = dialog.findViewById(R.id.listView1);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.music_list_items, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				doMusicChanged(position);
			}
		});
		
		ToggleButton toggleButton = dialog.findViewById(R.id.toggleButton1);
		toggleButton.setChecked(m_musicOn);
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				m_musicOn = isChecked;
				if (m_musicOn) {
					playMusic();
				}
				else {
					stopMusic();
				}
			}
		});
		return dialog;
	}
	
	/**
	 * Removes the record dialog, so that it opens next time on the then current scene.
	 */
	public void endRecordDialog() {
		dismissDialog(kRecordDialog);
		removeDialog(kRecordDialog);
	}
	
	public void stopMusic() {
		if (m_music != null) {
			m_music.release();
			m_music = null;
		}
	}
	
	public void showErrorMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Downloads fileName, or with null every scene's track of m_musicName, from the music server
	 * into m_fileMgr's folder, off the UI thread, and then plays this scene's track.
	 */
	protected void startDownloadingMusic(String fileName) {
		final ArrayList<String> fileNames = new ArrayList<String>();
		if (fileName != null) {
			fileNames.add(fileName);
		}
		else {
			// In scene order, so the last scene's track, which tells that all are stored, comes
			// last.
			for (String sceneName : m_sceneArray) {
				fileNames.add(m_musicName + "_" + sceneName + ".mp3");
			}
		}
		final String url = m_xmlReader.musicServer() + "/" + doGetLibName() + "/";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String errorMsg = null;
				try {
					for (String name : fileNames) {
						download(new URL(url + name), m_fileMgr.getFile(name, true));
					}
				}
				catch (IOException e) {
					errorMsg = "Unable to download the music.";
				}
				final String msg = errorMsg;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (msg == null) {
							playMusic();
						}
						else {
							showErrorMsg(msg);
						}
					}
				});
			}
		}).start();
	}
	
	private static void download(URL url, File file) throws IOException {
		// Written under another name first, so that a broken download never passes for a stored
		// track.
		File partFile = new File(file.getPath() + ".part");
		try (InputStream input = url.openStream(); 
				OutputStream output = new FileOutputStream(partFile)) {
			byte[] buffer = new byte[8192];
			for (int count; (count = input.read(buffer)) > 0; ) {
				output.write(buffer, 0, count);
			}
		}
		if (partFile.renameTo(file) == false) {
			throw new IOException("Unable to store " + file);
		}
	}
	
	protected abstract Dialog doCreateRecordDialog();
	
	/**
	 * Called when item of m_xmlReader's musicArray is picked in the music dialog.
	 */
	protected abstract void doMusicChanged(int item);
	
	protected abstract void doLoadPrefs(SharedPreferences prefs);
	
	protected abstract void doSavePrefs(SharedPreferences.Editor editor);
	
	/**
	 * This book's folder on the music server.
	 */
	protected abstract String doGetLibName();
	
	protected abstract String doGetPrefsName();
	
	/**
	 * The asset with the book's music choices and settings.  Derived classes name it.
	 */
	protected String doGetXmlName() {
		return null;
	}
	
	/**
	 * Plays the chosen music's track for the current scene.
	 */
	public abstract void playMusic();
	
	/**
	 * Makes sceneName the current scene and plays the chosen music's track for it.
	 */
	public abstract void playMusic(String sceneName);
	
	public abstract void playMusic(String musicName, String sceneName);
}
