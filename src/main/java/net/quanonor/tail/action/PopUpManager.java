package net.quanonor.tail.action;

import java.util.HashMap;
import java.util.Map;

import net.quanonor.tail.gui.JFrameActionPopUp;

/**
 * 
 * <code>PopUpManager</code> is responsible to display a message in a pop up.
 * Each Pop Up is independent from each other, but SmartTail tries to share
 * already displayed Pop Ups. The key, which uses SmartTail to find and match some 
 * already displayed Pop Ups is the title.
 *
 */
public final class PopUpManager {
	/**
	 * Map with already displayed Pop Ups.
	 */
	private static Map popups;
	
	/**
	 * There is one window per title. A repeated title updates and re-shows the existing window
	 * instead of opening another. The title passed in is the action expression.
	 */
	public static void show(String title, String content, String filePath) {
		//if popups is null, create it.
		if (popups == null)
			popups = new HashMap();
		
		if (popups.containsKey(title)){
			JFrameActionPopUp aPopUp = (JFrameActionPopUp)popups.get(title);
			aPopUp.update(title, content, filePath);
			aPopUp.show();
		} else {
			JFrameActionPopUp aPopUp = new JFrameActionPopUp(title, content, filePath);
    		aPopUp.show();
    		popups.put(title, aPopUp);
		}
	}
}
