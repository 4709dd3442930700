/*
 * Loads one audio clip from a URL on a thread of its own and hands it back to the SoundCache that
 * asked for it, keyed by the URL text it was given.
 */
package net.quanonor.tail.action;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

final class ClipLoader extends Thread {

	public ClipLoader(SoundCache owner, String urlText) throws Exception {
		super();
		Logger.getLogger((selfClass == null ? (selfClass = ClipLoader.class)
				: selfClass).getName());
		
		this.owner = owner;
		this.urlText = urlText;

		try {
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			throw new Exception("Failed to load clip (URL=" + urlText + "). "
					+ e.getMessage());
		}
		// The thread starts from the constructor, so callers never call start(); the clip is
		// stored only when run ends, so an earlier lookup finds no entry.
		start();
	}

	public final void run() {
		AudioClip clip = Applet.newAudioClip(url);
		
		owner.store(clip, urlText);
	}

	SoundCache owner;
	URL url;
	String urlText;
	static Class selfClass;
	
	private static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
