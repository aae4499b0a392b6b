package com.fennenia.base;

import android.content.res.AssetManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the book's XML asset: the music choices and the music server's address.
 */
public class XmlReader {
	private ArrayList<MusicChoice> m_musicArray = new ArrayList<MusicChoice>();
	private String m_musicServer;
	
	public XmlReader(AssetManager assets, String fileName) {
		try {
			InputStream input = assets.open(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; 
					event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("book")) {
					m_musicServer = parser.getAttributeValue(null, "musicServer");
				}
				else if (parser.getName().equals("music")) {
					String startOffset = parser.getAttributeValue(null, "startOffset");
					m_musicArray.add(new MusicChoice(parser.getAttributeValue(null, "name"),
							parser.getAttributeValue(null, "file"),
							Boolean.parseBoolean(parser.getAttributeValue(null, "singleTrack")),
							Boolean.parseBoolean(parser.getAttributeValue(null, "livesInResource")),
							startOffset == null ? 0 : Integer.parseInt(startOffset)));
				}
			}
			input.close();
		}
		catch (Exception e) {
			// The book can't run without its settings.
			throw new RuntimeException("Unable to read " + fileName, e);
		}
	}
	
	public ArrayList<MusicChoice> musicArray() {
		return m_musicArray;
	}
	
	/**
	 * The choice with this name, or null when there is none.
	 */
	public MusicChoice musicChoice(String name) {
		for (MusicChoice music : m_musicArray) {
			if (music.name().equals(name)) {
				return music;
			}
		}
		return null;
	}
	
	/**
	 * The music server's address, such as "http://127.0.0.1:8765".
	 */
	public String musicServer() {
		return m_musicServer;
	}
}
