package com.fennenia.base;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A MediaPlayer for one track, from the assets or from a file.  Released when done with.
 */
public class SoundEffect extends MediaPlayer {
	private boolean m_prepared;
	private int m_startOffset;
	
	public void init(AssetManager assets, String fileName) throws IOException {
		init(assets, fileName, 0);
	}
	
	/**
	 * startOffset is where playback starts, in ms.
	 */
	public void init(AssetManager assets, String fileName, int startOffset) 
			throws IOException {
		AssetFileDescriptor descriptor = assets.openFd(fileName);
		setDataSource(descriptor);
		descriptor.close();
		m_startOffset = startOffset;
		prepare();
		m_prepared = true;
	}
	
	public void init(FileDescriptor fd) throws IOException {
		setDataSource(fd);
		prepare();
		m_prepared = true;
	}
	
	/**
	 * Plays the track over and over.  After a failed init there is nothing to play, so it does
	 * nothing.
	 */
	public void playContinuously() {
		if (m_prepared) {
			setLooping(true);
			seekTo(m_startOffset);
			start();
		}
	}
}
