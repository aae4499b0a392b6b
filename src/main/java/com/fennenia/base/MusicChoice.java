package com.fennenia.base;

/**
 * One music choice of the book's XML file.  A single-track choice plays fileName() + ".mp3" in
 * every scene; otherwise each scene has its track.  Tracks in resources lie in the assets under
 * "sounds/", and start at startOffset() ms; the others are downloaded.
 */
public class MusicChoice {
	private String m_name;
	private String m_fileName;
	private boolean m_singleTrack;
	private boolean m_livesInResource;
	private int m_startOffset;
	
	public MusicChoice(String name, String fileName, boolean singleTrack, 
			boolean livesInResource, int startOffset) {
		m_name = name;
		m_fileName = fileName;
		m_singleTrack = singleTrack;
		m_livesInResource = livesInResource;
		m_startOffset = startOffset;
	}
	
	public String name() {
		return m_name;
	}
	
	public String fileName() {
		return m_fileName;
	}
	
	public boolean singleTrack() {
		return m_singleTrack;
	}
	
	public boolean livesInResource() {
		return m_livesInResource;
	}
	
	public int startOffset() {
		return m_startOffset;
	}
}
