/*
 * Adapts the shared base activity to the bus song. It supplies the eight scene names, the
 * recording dialog and the preference keys. It also decides which audio plays for each scene.
 * doMusicChanged runs when a music choice is picked: it stops the old track, then starts a
 * download or shows the no-recording dialog if the needed file is missing, and otherwise hands off
 * to playMusic. The playMusic overloads share m_musicName, m_currentScene and m_musicOn, which are
 * loaded from and saved to preferences here. The last overload builds a file name from the choice
 * and scene, loads it from assets or from m_fileMgr's storage, and loops it.
 */
package com.fennenia.bus;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fennenia.base.BaseActivity;
import com.fennenia.base.MusicChoice;
import com.fennenia.base.SoundEffect;

import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Base class for the Activity.  Derived classes fill in the blanks.
 */

public class AppActivity extends BaseActivity {
	private static final String kLibName = "bus";
	private static final String kPrefsName = "BusPrefs";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class's creation code already sees all eight
        // names. The order matters: RecordDialog indexes its verse text by the same positions, and
        // index 7 serves as the download-complete marker below.
        m_sceneArray = new String[]{"Wheels", "Doors", "Driver", "Wipers", 
				"People", "Baker", "Bubbles", "Dog"};
        
        super.onCreate(savedInstanceState);
    }
	    
	@Override
	protected Dialog doCreateRecordDialog() {
		return new RecordDialog(this, R.style.MyTheme);
	}
	
	@Override
	protected void doMusicChanged(int item) {
		ArrayList<MusicChoice> musicArray = m_xmlReader.musicArray();
		
		// Stopping first means the old track is silent even when this method returns early to
		// download music or show the no-recording dialog.
		stopMusic();
		
		// item is a position in the music list from m_xmlReader, and that choice's name becomes
		// the current music name that is saved in preferences.
		MusicChoice music = musicArray.get(item);
		m_musicName = music.name();
		if (music.livesInResource() == false) {
			if (music.singleTrack()) {
				String musicFilename = music.fileName() + ".mp3";
				if (m_fileMgr.fileExists(musicFilename, true) == false) {
					startDownloadingMusic(musicFilename);
					return;
				}
			}
			else {
				// Per-scene files are named music name, underscore, scene; for example, the
				// Recording choice on the Doors scene gives "Recording_Doors.3gp".
				String musicFilename = m_musicName + "_" + m_currentScene;
				if (m_musicName.compareTo("Recording") == 0) {
					musicFilename += ".3gp";
					if (m_fileMgr.fileExists(musicFilename, true) == false) {
						// There is no recording for this scene yet, so a dialog says so and
						// nothing plays.
						showDialog(kNoRecordingDialog);
						return;
					}
				}
				else {
					// The last scene's track is downloaded last, so it tells that all are stored.
					musicFilename = m_musicName + "_" + m_sceneArray[7] 
							+ ".mp3";
					if (m_fileMgr.fileExists(musicFilename, true) == false) {
						// Unlike the single-track case, no file name is passed here.
						startDownloadingMusic(null);
						return;
					}
				}
			}
		}

		// Reached only when the choice lives in assets or its file is already stored; plays the
		// current scene under the new music name.
		playMusic(m_currentScene);
	}
	
	@Override
    protected void doLoadPrefs(SharedPreferences prefs) {
		// First-run defaults: music on, with the "English" choice.
		m_musicOn = prefs.getBoolean("musicOn", true);
		m_musicName = prefs.getString("musicName", "English");
	}
	
	@Override
	protected void doSavePrefs(SharedPreferences.Editor editor) {
		editor.putBoolean("musicOn", m_musicOn);
		editor.putString("musicName", m_musicName);
	}
		
	@Override
	public void playMusic() {
		playMusic(m_musicName, m_currentScene);
	}
	
	@Override
	public void playMusic(String sceneName) {
		m_currentScene = sceneName;
		playMusic(m_musicName, m_currentScene);
	}
	
	@Override
	public void playMusic(String musicName, String sceneName) {
		// Every playback path, including recordings replayed from RecordDialog, ends here, so with
		// music off nothing new starts.
		if (m_musicOn == false) {
			return;
		}

		stopMusic();
		
		m_music = new SoundEffect();

		// The "Tips" scene always plays the fixed asset Trio.mp3, whatever music is chosen.
		if (sceneName.equals("Tips")) {
			try {
				m_music.init(getAssets(), "sounds/Trio.mp3");
			} 
			catch (Exception e) {
				// ignored; playback is still started below
			}				
		}
		else {
			MusicChoice musicChoice = m_xmlReader.musicChoice(musicName);
			
			String musicFilename = null;
			// Example: music "English" on scene "Wheels" gives "English_Wheels.mp3", or
			// "sounds/English_Wheels.mp3" if it lives in assets.
			if (musicChoice.singleTrack()) {
				musicFilename = musicChoice.fileName() + ".mp3";
			}
			else {
				musicFilename = musicName + "_" + sceneName;
				if (musicName.compareTo("Recording") == 0) {
					musicFilename += ".3gp";
				}
				else {
					musicFilename += ".mp3";
				}
			}
			
			if (musicChoice.livesInResource()) {
				musicFilename = "sounds/" + musicFilename;
				try {
					// Only asset tracks are given the choice's start offset.
					m_music.init(getAssets(), musicFilename, 
							musicChoice.startOffset());
				} 
				catch (Exception e) {
					// ignored; playback is still started below
				}
			}
			else {
				// Stored files are handed to the player as a file descriptor, and the stream is
				// closed once init has used it.
				FileInputStream input = m_fileMgr.openInputFile(musicFilename, 
						true);
				try {
					m_music.init(input.getFD());
					input.close();
				}
				catch (Exception e) {
					// On failure the player is dropped and the method returns, so playContinuously
					// is never reached with a bad file.
					m_music = null;
					try {
						input.close();
					}
					catch (Exception e2) {
						// ignored
					}
					return;
				}
			}
		}
		
		m_music.playContinuously();
	}
	
	@Override
	protected String doGetLibName() {
		return kLibName;
	}
		
	@Override
	protected String doGetPrefsName() {
		return kPrefsName;
	}
	
}
