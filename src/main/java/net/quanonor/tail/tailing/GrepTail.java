package net.quanonor.tail.tailing;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A thread that greps one file, or one entry of a ZIP archive, once from the start. Each match
 * goes to the TailOutputController.
 */
public final class GrepTail extends SearchingTail {

    /**
     * Shared by all greps; each new instance takes the next value as its id, which toString shows.
     */
    private static int instanceCount;

    private int grepId;

    // True when the read is done.
    private volatile boolean ready;

    // The name of the entry in the ZIP archive, null for a plain file.
    private String entryName;

    private ZipFile archive = null;

    public GrepTail(final TailOutputController controller, String filePath, TailManager settings) {
        super(controller, filePath, settings);
        grepId = instanceCount++;
    }

    /**
     * Greps the entry of the given ZIP archive.
     */
    public GrepTail(final TailOutputController controller, String filePath, TailManager settings, ZipEntry entry) {
        this(controller, filePath, settings);
        this.entryName = entry.getName();
    }

    public final void run() {
        logger.finer(toString() + " : Is running...");
        // Set true only in the finally block, so isReady turns true after every exit: the
        // time-range skip, a failed open or a finished read.
        ready = false;
        try {
            // Speed-up: a file last modified before the time range holds no line in it.
            if (timeRange && timestampFilter != null && timestampFilter.isFileModifiedBefore(filePath)) {
                logger.fine(toString() + " : File was modified before the time range. Skipped.");
                // Same status as a completed read, since skipping the file is a normal end.
                reportStatus(8);
                return;
            }

            openFile();

            initLineBuffer();

            // Called before the first line is processed, so this file's matches start in a new
            // section of the output.
            controller.markNewFile();
            reportStatus(7);

            String line;
            while (!stopRequested && null != (line = reader.readLine())) {
                // Lines read while paused are lost.
                if (paused) {
                    continue;
                }
                // After readLine, getLineNumber is the number of the line just read, counting from
                // 1.
                processLine(line, reader.getLineNumber());
            }
            reportStatus(8);
        } catch (Exception e) {
            reportStatus(6);
            logger.warning(toString() + " : Caught Exception: " + e.getMessage() + "\n\tFile: " + getGrepDisplayName());
            logger.log(Level.FINE, "Details:", e);
        } finally {
            // Runs on every exit, including the early skip and a failed open.
            register();
            // Closes the reader before the archive, because the reader wraps a stream of the
            // archive.
            cleanUp();
            ready = true;
            logger.finer(toString() + " : Good by!");
        }
    }

    public final void cleanUp() {
        stopRequested = true;
        setStopped(true);
        try {
            if (reader != null) {
                reader.close();
                reader = null;
            }
        } catch (Exception e) {}
        try {
            if (archive != null) {
                archive.close();
                archive = null;
            }
        } catch (Exception e) {}
        try {
            // unlock, if locked
            if (controller != null) {
                controller.unlock(this);
            }
        } catch (Exception e) {}
        logger.finer(toString() + " : Clean up done.");
    }

    /**
     * @return True, when the read is done.
     */
    public final boolean isReady() {
        return ready;
    }

    /**
     * @return The file path, or for an entry of a ZIP archive "entry @ ZIP-Archive archive".
     */
    public final String getGrepDisplayName() {
        if (entryName == null) {
            return filePath;
        }
        // Example: entry "app.log" in "logs.zip" shows as "app.log @ ZIP-Archive logs.zip".
        return entryName + " @ ZIP-Archive " + filePath;
    }

    /**
     * @return The grep display name.
     */
    protected final String getSourceName() {
        return getGrepDisplayName();
    }

    /**
     * A dynamic search found a new value: only matches containing one of the found values are
     * shown.
     */
    public final void appendExpression(String match) {
        // onMatch ignores a value it already has.
        onMatch(match);
    }

    /**
     * The manager closed its archive stream after listing the entries, so the archive is opened
     * again here and the entry found by its name.
     */
    private void openFile() throws Exception {
        try {
            if (entryName == null) {
                reader = new LineNumberReader(new BufferedReader(new FileReader(filePath)));
            } else {
                archive = new ZipFile(filePath);
                ZipEntry entry = archive.getEntry(entryName);
                // InputStreamReader decodes the entry with the platform default charset, like the
                // FileReader above.
                reader = new LineNumberReader(new BufferedReader(new InputStreamReader(archive.getInputStream(entry))));
            }
            reportStatus(1);
        } catch (Exception e) {
            // The constructor made the icon inactive; it is activated here so the failure status
            // is visible.
            if (statusIcon != null) {
                statusIcon.setActive(true);
            }
            reportStatus(0);
            // Rethrown so run ends the grep through its catch block, and its finally block still
            // registers and cleans up.
            throw e;
        }
    }

    public final String toString() {
        return "Grep { [ file=" + getGrepDisplayName() + " ],[ id=" + grepId + " ] }";
    }
}
