/*
 * Stores a window's size and position in the user preferences node of its class's package, under
 * keys made from the class name plus a suffix, and later applies them back with setBounds. Any
 * value that was never saved falls back to a caller-supplied default or to a fixed position.
 */
package net.quanonor.tail.gui;

import java.awt.Window;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * Saves window bounds to the preferences and places windows depending on the last preferences 
 */
public final class DialogPlacer {
    private Logger logger = Logger.getLogger(getClass().getName ());

    public final void saveWindowState(final Window window) {
        Preferences prefs = Preferences.userNodeForPackage (window.getClass ());
        String winId = window.getClass ().getName ();
        int width = window.getWidth ();
        int heigth = window.getHeight ();
        int x = window.getX ();
        int y = window.getY ();
        this.logger.finest ("Saved user prefs for " + winId +
            ", width = " + width);
        this.logger.finest ("Saved user prefs for " + winId +
            ", heigth = " + heigth);
        this.logger.finest ("Saved user prefs for " + winId +
            ", x = " + x);
        this.logger.finest ("Saved user prefs for " + winId +
            ", y = " + y);
        // The height key is spelled '.heigt' here and in restoreWindowState; both must change
        // together or saved heights will no longer be found.
        prefs.putInt (winId + ".width", window.getWidth ());
        prefs.putInt (winId + ".heigt", window.getHeight ());
        prefs.putInt (winId + ".xPos", window.getX ());
        prefs.putInt (winId + ".yPos", window.getY ());
    }

    /**
     * The height parameter comes before the width parameter.
     */
    public static void restoreWindowState(final Window window,
        int defaultHeight, int defaultWidth) {
        Preferences prefs = Preferences.userNodeForPackage (window.getClass ());
        String winId = window.getClass ().getName ();
        int h = prefs.getInt (winId + ".heigt", defaultHeight);
        int w = prefs.getInt (winId + ".width", defaultWidth);
        // Position falls back to 100,100 when nothing is saved; for example, a first run with
        // defaultHeight 400 and defaultWidth 600 gives bounds (100, 100, 600, 400).
        window.setBounds (prefs.getInt (winId + ".xPos", 100), prefs.getInt (
            winId + ".yPos", 100), w, h);
    }
}
