package net.quanonor.tail.gui;

import java.io.File;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * Background thread that MainFrame starts at every configuration load, run start and OK of the
 * configuration editor, once configPath is settled: the path given, else the last one used, else
 * the default configuration. It makes sure that the configuration file in use exists, so that the
 * next start finds the configuration it remembered and Save writes to it without a file chooser:
 * a missing file (the default configuration at the very first start, a new named configuration)
 * is created empty. An existing file is left as it is. A failure is only logged.
 */
final class StartupLoader extends Thread {

    private Logger logger = Logger.getLogger(getClass().getName());

    private String configPath;

    /**
     * @param owner the window that starts the loader
     * @param frame the main frame whose configuration is in use
     * @param configPath the settled path of the configuration file
     */
    StartupLoader(JFrame owner, MainFrame frame, String configPath) {
        // owner and frame are not kept; only the path is used.
        this.configPath = configPath;
    }

    public final void run() {
        File configFile = new File(configPath);
        try {
            // createNewFile creates the file only when it is missing and returns false for an
            // existing one, so an existing file is never overwritten. A missing parent directory
            // ends in the catch.
            if (configFile.createNewFile()) {
                logger.fine("Created configuration file '" + configPath + "'.");
            }
        }
        catch (Exception exc) {
            logger.warning("Failed to create configuration file '" + configPath + "': " + exc.getMessage());
        }
    }
}
