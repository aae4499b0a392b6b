/*
 * A dialog for recording a spoken verse for each of the eight scenes with the microphone, then
 * playing it back. It opens on the activity's current scene and shows that scene's image and
 * verse. Each time a scene is shown, its existing recording starts playing. record writes
 * "Recording_<scene>.3gp", the same name AppActivity.playMusic builds for the Recording choice. A
 * Handler message posted when recording starts ends it after the time limit. The record, play and
 * stop toggles act like radio buttons: each action leaves exactly one of them checked and
 * unclickable. Done moves the activity to the scene the dialog ended on.
 */
package com.fennenia.bus;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class RecordDialog extends Dialog implements Handler.Callback {
	/**
	 * Must match the eight entries of both m_activity.m_sceneArray and m_sceneText.
	 */
	private static final int kSceneCount = 8;
	private AppActivity m_activity;
	private int m_sceneIndex;
	private MediaRecorder m_recorder;
	/**
	 * This dialog is the Handler's callback. Message 0 is posted when recording starts and removed
	 * whenever recording stops first.
	 */
	private Handler m_timer = new Handler(this);
	private ToggleButton m_recordButton;
	private ToggleButton m_playButton;
	private ToggleButton m_stopButton;
	/**
	 * Indexed by m_sceneIndex, in the same scene order as m_activity.m_sceneArray.
	 */
	private String[] m_sceneText = {"The Wheels on the Bus go\n" + 
			"Round and Round",
			"The Doors on the Bus go\n" +
			"Open and Shut",
			"The Driver on the Bus says\n" +
			"\"Move on Back!\"",
			"The Wipers on the Bus go\n" +
			"Swish, Swish, Swish",
			"The People on the Bus go\n" +
			"Up and Down",
			"The Baker on the Bus says\n" +
			"\"Have some Cake!\"",
			"The Bubbles on the Bus go\n" +
			"Pop, Pop, Pop",
			"The Dog on the Bus goes\n" +
			"\"Woof, Woof, Woof\""
	};
		
	public RecordDialog(Context context) {
        super(context);

        // The context must be an AppActivity, or this cast throws ClassCastException.
        m_activity = (AppActivity) context;
    }
	
	public RecordDialog(Context context, int theme) {
        super(context, theme);
        
        m_activity = (AppActivity) context;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stays 0 (Wheels) when the current scene is none of the eight, such as "Tips".
		m_sceneIndex = 0;
		for (int i = 0; i < kSceneCount; ++i) {
			if (m_activity.m_currentScene.compareTo(m_activity.m_sceneArray[i]) 
					== 0) {
				m_sceneIndex = i;
				break;
			}
		}
		
	    setContentView(R.layout.record);
	    
	    Button button = findViewById(R.id.doneButton);
	    button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (m_recorder != null) {
            		stopRecording();
            	}
            	// A recording in progress is finished before the activity switches to the dialog's
            	// scene and closes it.
            	m_activity.gotoScene(m_sceneIndex);
            	m_activity.endRecordDialog();
            }
	    });
	    
	    m_recordButton = findViewById(R.id.recordButton);
	    m_recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	record();
            }
	    });
	    
	    m_playButton = findViewById(R.id.playButton);
	    m_playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	playRecording();
            }
	    });
	    
	    m_stopButton = findViewById(R.id.stopButton);
	    // The initial state is idle: stop checked and unclickable.
	    m_stopButton.setClickable(false);
	    m_stopButton.setChecked(true);
	    m_stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	stopRecording();
            }
	    });
	    
	    ImageView imageView = findViewById(R.id.nextButton);
	    Bitmap bitmap = null;
        try {
        	InputStream inputStream = m_activity.getAssets().open(
        			"images/Icon_NextPage_Normal.png");		
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} 
        catch (IOException e) {
			imageView = null;
		}
        imageView.setImageBitmap(bitmap);
	    imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	nextScene();
            }
	    });
	    
	    imageView = findViewById(R.id.prevButton);
        try {
        	InputStream inputStream = m_activity.getAssets().open(
        			"images/Icon_PrevPage_Normal.png");		
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} 
        catch (IOException e) {
			imageView = null;
		}
        imageView.setImageBitmap(bitmap);
	    imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	prevScene();
            }
	    });
	    
	    // Showing the first scene also starts its existing recording.
	    showScene();
	}
	
	private void showScene() {
		int sceneNumber = m_sceneIndex + 1;
        
		ImageView imageView = findViewById(R.id.sceneImage);
	    Bitmap bitmap = null;
        try {
        	InputStream inputStream = m_activity.getAssets().open(
        			"images/Mini_" + m_activity.m_sceneArray[m_sceneIndex]
        			+ ".png");		
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} 
        catch (IOException e) {
			imageView = null;
		}
        imageView.setImageBitmap(bitmap);  
		
		TextView textView = findViewById(R.id.instructionText);
		textView.setText("Record Verse #" + sceneNumber + ":");
		
		textView = findViewById(R.id.verseText);
		textView.setText(m_sceneText[m_sceneIndex] + "...");
		
		// Uses AppActivity.playMusic, so nothing plays when music is off or no file can be opened.
		// Changing scene during a recording ends that recording here.
		playRecording();
	}
	
	private void nextScene() {
		// Wraps forward: from index 7, 8 becomes 0.
		++m_sceneIndex;
		if (m_sceneIndex == kSceneCount) {
			m_sceneIndex = 0;
		}
		showScene();
	}
	
	private void prevScene() {
		// Wraps backward: from index 0, -1 becomes 7.
		--m_sceneIndex;
		if (m_sceneIndex < 0) {
			m_sceneIndex = kSceneCount - 1;
		}
		showScene();
	}

	private void record() {
    	String filename;
    	File baseDirectory = 
				m_activity.m_fileMgr.getExternalAppStorageDir(true);
		if (baseDirectory == null) {
			// Falls back to app-internal storage when the external directory is unavailable.
			baseDirectory = m_activity.getFilesDir();
		}
		
		m_recordButton.setClickable(false);
		m_recordButton.setChecked(true);
		m_playButton.setClickable(true);
		m_playButton.setChecked(false);
		m_stopButton.setClickable(true);
		m_stopButton.setChecked(false);
		// Playback is stopped so the track doesn't run while the microphone records.
		m_activity.stopMusic();
		
    	filename = baseDirectory.getAbsolutePath() + "/Recording_" 
    			+ m_activity.m_sceneArray[m_sceneIndex] + ".3gp";
    	// 40 seconds is both the recorder's own limit and the delay of the stop message.
    	final int kMaxDurationInMs = 40000;
    	try {
            m_recorder = new MediaRecorder();
            m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            m_recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            m_recorder.setOutputFile(filename);
            m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            m_recorder.setMaxDuration(kMaxDurationInMs);
            m_recorder.prepare();
            m_recorder.start();
            // After 40 s, handleMessage calls stopRecording to release the recorder.
            m_timer.sendEmptyMessageDelayed(0, kMaxDurationInMs);
    	}
    	catch (Exception e) {
    		m_activity.showErrorMsg("Unable to record on this device.");
    		m_recorder.release();
    		m_recorder = null;
    		// Restores the idle button state, because the recording never started.
    		m_recordButton.setClickable(true);
    		m_recordButton.setChecked(false);
    		m_playButton.setClickable(true);
    		m_playButton.setChecked(false);
    		m_stopButton.setClickable(false);
    		m_stopButton.setChecked(true);
    	}
	}
	
	private void playRecording() {
		m_recordButton.setClickable(true);
		m_recordButton.setChecked(false);
		m_playButton.setClickable(false);
		m_playButton.setChecked(true);
		m_stopButton.setClickable(true);
		m_stopButton.setChecked(false);
		// The recording is finished and released before playMusic opens the same file.
		if (m_recorder != null) {
			m_timer.removeMessages(0);
			m_recorder.stop();
			m_recorder.release();
			m_recorder = null;
		}
		m_activity.playMusic("Recording", m_activity.m_sceneArray[m_sceneIndex]);		
	}
	
	private void stopRecording() {
		m_recordButton.setClickable(true);
		m_recordButton.setChecked(false);
		m_playButton.setClickable(true);
		m_playButton.setChecked(false);
		m_stopButton.setClickable(false);
		m_stopButton.setChecked(true);
		if (m_recorder != null) {
			m_timer.removeMessages(0);
			m_recorder.stop();
			m_recorder.release();
			m_recorder = null;
		}
		else {
			// With no recording in progress, Stop ends playback instead.
			m_activity.stopMusic();
		}
	}

	// onStop - Called when the dialog is dismissed, also by the back key.  A recording in progress
	// stops with it.
	@Override
	protected void onStop() {
		super.onStop();
		// Only a live recorder is stopped; without this check stopRecording would call stopMusic.
		if (m_recorder != null) {
			stopRecording();
		}
	}

	// handleMessage - Called after recording is automatically stopped.  Just
	// stop the recording good and proper.
	@Override
	public boolean handleMessage(Message msg) {
		stopRecording();
		
		// Returning false also lets the Handler's own handleMessage run.
		return false;
	}
}
