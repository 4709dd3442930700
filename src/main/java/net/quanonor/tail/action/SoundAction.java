package net.quanonor.tail.action;

import java.applet.AudioClip;
import java.util.logging.Logger;

import net.quanonor.tail.gui.MainFrame;

/**
 * 
 * Class <code>SoundAction</code> is responsible to play
 * a sound as a separate thread, in order to keep the UX responsive.
 * A different sound file than the default one can be used.
 *
 */
public final class SoundAction extends Thread {
	private String soundFile;
	
	private static Logger logger; 	
	
	/**
	 * 
	 * Constructor for Sound Action.
	 *
	 * @param soundFile, <code>string</code>
	 */
	public SoundAction (String soundFile){
		super();
		
		setPriority(Thread.MIN_PRIORITY);

		/*
		 * Logger
		 */
		logger = Logger.getLogger((selfClass == null ? (selfClass = SoundAction.class): selfClass).getName());
		
		this.soundFile = soundFile;
	}
	
	/**
	 * (non-Javadoc)
	 *
	 * @see java.lang.Runnable#run()
	 */
	public final void run(){
		/*
		 * Play standard sound, if there is no user selected
		 * sound file in place... 
		 */
		AudioClip target = MainFrame.getSoundClip();
		// A null or empty sound file uses the clip from MainFrame.getSoundClip.
		if (soundFile == null || "".equals(soundFile)) {
			logger.finest(toString() + "Sound file (" + soundFile + ") of action does not exist. Use default sound file.");
		} else{
			// A file whose loader has not yet stored a clip yields null here. The play call below
			// then fails inside the try and is only logged.
			target = Sounds.getClip(soundFile);
		}
		
		logger.finest(toString() + "Playing sound file: " + soundFile);
		
		try {
			target.play();
		} catch (Exception e){
			logger.fine(toString() + "Failed to play sound for file:" 
					+ soundFile + ". Original error is: " + e.getMessage());
		}
	}	

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		return "[ Sound Action ] - ";
	}

	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	static Class selfClass;
}
