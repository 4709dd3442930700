package net.quanonor.tail.action;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Class <code>Sounds</code> is responsible to store and deliver sounds
 * for UI. This class is static and can be used widely.
 *
 */
public final class Sounds {

	private static SoundCache _soundList;

	private static AudioClip _defaultClip;

	
	/**
	 * 
	 * Preload sounds from a list of sound file names
	 *
	 * @param fileNames, List of strings
	 * @throws Exception, if a sound URL is malformed.
	 */
	public static void preload(List fileNames) throws Exception {
		// forceReload is false here, so after loading, any cached clip whose name is not in
		// fileNames is removed.
		load(fileNames, false);
	}
	
	/**
	 * 
	 * Remove all loaded sounds, so the next preload loads its list anew.
	 *
	 */
	public static void resetClips() {
		if (_soundList != null)
			_soundList.clear();
	}
	
	private static void load(List fileNames, boolean forceReload)
	throws Exception {
		//if fileNames is null, leave immediately.
		if(fileNames == null)
			return;
		
		if (_soundList == null) {
			_soundList = new SoundCache();
		}
		
		Iterator iter = fileNames.iterator();
		while (iter.hasNext()) {
			String fileName = (String) iter.next();
			
			// Empty names are skipped for loading, but they remain in fileNames for the stale
			// check below.
			if("".equals(fileName))
				continue;
			
			_soundList.load(fileName, true);
		}
		
		// Each name is loaded only if missing, whatever forceReload is. The flag decides only
		// whether stale entries are removed.
		if (!forceReload) {
			//remove sounds for URLs no longer in list.
			_soundList.removeStale(fileNames);
		}
	}
	
	/**
	 * 
	 * Returns the audio clip for a specified sound file.
	 *
	 * @param fileName, String
	 * @return AudioClip
	 */
	public static AudioClip getClip(String fileName) {
		// _soundList is null until the first preload with a non-null list, so calling getClip
		// before that throws NullPointerException.
		return _soundList.getClip(fileName);
	}
	
	/**
	 * 
	 * Returns the audio clip for the default sound file.
	 * The default sound file is bundled with the application.
	 *
	 * @return AudioClip
	 */
	public static AudioClip getDefaultClip() {
		if (_defaultClip == null)
			loadDefaultClip();
		
		return _defaultClip;
	}
	
	public static void loadDefaultClip() {
		URL url = null;
		try {
			url = (mainFrameClass == null ? (mainFrameClass = net.quanonor.tail.gui.MainFrame.class)
					: mainFrameClass).getResource("/net/quanonor/tail/sound/KDE_Notify.wav");
			// When the resource is missing, url is null, so this call throws and the stack trace
			// is printed. newAudioClip is then called with null.
			url.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		_defaultClip = Applet.newAudioClip(url);
	}

	private static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	static Class mainFrameClass;

}
