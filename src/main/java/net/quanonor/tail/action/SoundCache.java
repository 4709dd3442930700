/*
 * Maps sound URL strings to audio clips that are loaded in the background. load starts a
 * ClipLoader for a URL, which later calls store from its own thread; removeStale drops every entry
 * whose key is not in the given list, and getClip returns null until a clip has been stored.
 */
package net.quanonor.tail.action;

import java.applet.AudioClip;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public final class SoundCache extends HashMap {
	// soundList -> (urlString, AudioClip)
	private static Logger logger;

	public SoundCache() {
		logger = Logger.getLogger((selfClass == null ? (selfClass = SoundCache.class)
				: selfClass).getName());
	}

	public final void load(String fileName, boolean onlyIfMissing) throws Exception {
		// With onlyIfMissing set, a URL already stored is skipped; one still loading is not yet a
		// key, so it can be loaded again.
		if (onlyIfMissing && containsKey(fileName)) {
			return;
		} else {
			new ClipLoader(this, fileName);
			return;
		}
	}
	
	public final void removeStale(List fileNames) {
		Iterator iter = keySet().iterator();
		while (iter.hasNext()) {
			String fileName = (String)iter.next();
			
			if (!fileNames.contains(fileName)) {
				iter.remove();
				
				logger.finer("Removed audio clip from sound list for url: " + fileName);
			}
		}
	}

	public final AudioClip getClip(String fileName) {
		return (AudioClip) get(fileName);
	}

	public final void store(AudioClip c, String fileName) {
		put(fileName, c);
		logger.finer("Put audio clip in sound list for url: " + fileName);
	}
	
	private static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	static Class selfClass;
}
