/*
 * Isolates configure from the real environment: it clears the config-file system property, removes
 * the stored preference and points user.home at a fresh directory. In a finally block it restores
 * home and the preference, whatever configure does. It then checks that the property names the
 * copy in that home and that the root logger has exactly one ConsoleHandler with a
 * SingleLineFormatter.
 */
package net.quanonor.util.logging;

import java.io.File;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import junit.framework.TestCase;

/**
 * Without a system property or preference, configure finds the bundled logging.properties, copies
 * it to the user's home directory and applies it.
 */
public class LoggingConfigLoaderTest extends TestCase {

    public void testConfigureAppliesBundledFile() throws Exception {
        File home = File.createTempFile("home", "");
        home.delete();
        // Deleting the unique temporary file and recreating its path as a directory gives an
        // empty, unused home.
        home.mkdirs();
        String oldHome = System.getProperty("user.home");
        Preferences pref = Preferences.userNodeForPackage(LoggingConfigLoader.class);
        // The preference is saved so that the finally block can put it back or remove it.
        String oldPref = pref.get(LoggingConfigLoader.defaultFileName, null);
        System.clearProperty("java.util.logging.config.file");
        pref.remove(LoggingConfigLoader.defaultFileName);
        System.setProperty("user.home", home.getPath());
        try {
            new LoggingConfigLoader().configure();
        } finally {
            System.setProperty("user.home", oldHome);
            if (oldPref != null) {
                pref.put(LoggingConfigLoader.defaultFileName, oldPref);
            } else {
                pref.remove(LoggingConfigLoader.defaultFileName);
            }
        }
        String applied = new File(home, "logging.properties").getPath();
        assertEquals(applied, System.getProperty("java.util.logging.config.file"));
        Handler[] handlers = Logger.getLogger("").getHandlers();
        assertEquals(1, handlers.length);
        assertTrue(handlers[0] instanceof ConsoleHandler);
        assertTrue(handlers[0].getFormatter() instanceof SingleLineFormatter);
    }
}
