package net.quanonor.tail.tailing;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.quanonor.tail.gui.StatusLabel;
import net.quanonor.tail.util.TimestampFilter;

/**
 * A thread that greps one file, or one entry of a ZIP archive, once from the start. Each match
 * goes to the TailOutputController.
 */
public final class GrepTail extends Tail {

    private static int instanceCount;

    private int grepId;

    private boolean paused = false;

    // True when the read is done.
    private volatile boolean ready;

    // The output of all greps.
    private TailOutputController controller;

    // The file path to the log file or the ZIP archive.
    private String filePath;

    // The name of the entry in the ZIP archive, null for a plain file.
    private String entryName;

    private StatusLabel statusIcon;
    private LineNumberReader reader = null;
    private ZipFile archive = null;

    private SearchBuffer lineBuffer;

    // List<String> of regular expressions, all of them must match.
    private List searchExpressions;
    private String excludeExpression;
    private boolean headers;
    // Lines to search for a single match.
    private int searchBuffer = 1;
    private boolean dynamicSearch;
    private boolean timestamp;
    private boolean mixedOutput;
    private TimestampFilter timestampFilter;
    private boolean timeRange;

    // Values found by the dynamic search, and their compiled patterns.
    private List dynamicMatches;
    private List dynamicPatterns;

    private Logger logger;

    public GrepTail(final TailOutputController controller, String filePath, TailManager settings) {
        grepId = instanceCount++;
        logger = Logger.getLogger(getClass().getName());

        this.controller = controller;
        this.filePath = filePath;
        this.settings = settings;

        dynamicMatches = new ArrayList();
        dynamicPatterns = new ArrayList();
        lineBuffer = new SearchBuffer();

        if (!controller.isConsoleMode()) {
            statusIcon = new StatusLabel();
            statusIcon.setActive(false);
        }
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
        ready = false;
        try {
            // Speed-up: a file last modified before the time range holds no line in it.
            if (timeRange && timestampFilter != null && timestampFilter.isFileModifiedBefore(filePath)) {
                logger.fine(toString() + " : File was modified before the time range. Skipped.");
                reportStatus(8);
                return;
            }

            openFile();

            lineBuffer.setNegated(true);
            lineBuffer.setMaxLines(searchBuffer);
            lineBuffer.setIncludePatterns(searchExpressions);
            lineBuffer.setExcludeExpression(excludeExpression);

            controller.markNewFile();
            reportStatus(7);

            String line;
            while (!stopRequested && null != (line = reader.readLine())) {
                // Lines read while paused are lost.
                if (paused) {
                    continue;
                }
                processLine(line, reader.getLineNumber());
            }
            reportStatus(8);
        } catch (Exception e) {
            reportStatus(6);
            logger.warning(toString() + " : Caught Exception: " + e.getMessage() + "\n\tFile: " + getGrepDisplayName());
            logger.log(Level.FINE, "Details:", e);
        } finally {
            register();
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

    public final void pause() {
        this.paused = true;
    }

    public final void resumeTailing() {
        this.paused = false;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    /**
     * @return True, when the read is done.
     */
    public final boolean isReady() {
        return ready;
    }

    public final String getFilePath() {
        return filePath;
    }

    /**
     * @return The file path, or for an entry of a ZIP archive "entry @ ZIP-Archive archive".
     */
    public final String getGrepDisplayName() {
        if (entryName == null) {
            return filePath;
        }
        return entryName + " @ ZIP-Archive " + filePath;
    }

    public final StatusLabel getStatusIcon() {
        return statusIcon;
    }

    public final void setSearchExpressions(List list) {
        searchExpressions = list;
        compilePatterns(list);
    }

    public final void setExcludeExpression(String expression) {
        excludeExpression = expression;
    }

    public final void setHeaders(boolean b) {
        headers = b;
    }

    public final void setSearchBuffer(int n) {
        searchBuffer = n;
    }

    public final void setDynamicSearch(boolean b) {
        dynamicSearch = b;
    }

    public final void setTimestamp(boolean b) {
        timestamp = b;
    }

    public final void setMixedOutput(boolean b) {
        mixedOutput = b;
    }

    public final void setTimestampFilter(TimestampFilter filter) {
        timestampFilter = filter;
    }

    public final void setTimeRange(boolean b) {
        timeRange = b;
    }

    /**
     * The values found so far by a dynamic search.
     */
    public final void setDynamicMatches(List matches) {
        for (Iterator i = matches.iterator(); i.hasNext();) {
            appendExpression((String) i.next());
        }
    }

    /**
     * A dynamic search found a new value: only matches containing one of the found values are
     * shown.
     */
    public final synchronized void appendExpression(String match) {
        if (dynamicMatches.contains(match)) {
            return;
        }
        dynamicMatches.add(match);
        dynamicPatterns.add(Pattern.compile(match));
        addPattern(match);
    }

    /**
     * True without dynamic search or before it found any value.
     */
    private synchronized boolean matchesDynamic(String text) {
        if (!dynamicSearch || dynamicPatterns.isEmpty()) {
            return true;
        }
        for (Iterator i = dynamicPatterns.iterator(); i.hasNext();) {
            if (((Pattern) i.next()).matcher(text).find()) {
                return true;
            }
        }
        return false;
    }

    private boolean passesTimestampFilter(String text) {
        if (!timeRange || timestampFilter == null) {
            return true;
        }
        try {
            return timestampFilter.isInRange(text);
        } catch (Exception e) {
            logger.warning(toString() + ": Timestamp Filter has return an error.\n\tThe logfile is: " + getGrepDisplayName() + "\n\t" + e.getMessage());
            return false;
        }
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
                reader = new LineNumberReader(new BufferedReader(new InputStreamReader(archive.getInputStream(entry))));
            }
            reportStatus(1);
        } catch (Exception e) {
            if (statusIcon != null) {
                statusIcon.setActive(true);
            }
            reportStatus(0);
            throw e;
        }
    }

    private void processLine(final String line, final int lineNumber) {
        final String text = lineBuffer.addLine(line, lineNumber);
        if (text == null) {
            return;
        }
        if (!matchesDynamic(text) || !passesTimestampFilter(text)) {
            return;
        }
        writeMatch(text);
    }

    private void writeMatch(final String text) {
        while (!controller.lock(this)) {
            if (stopRequested) {
                return;
            }
            try {
                sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        controller.write(text + "\n", this, headers, getGrepDisplayName(), mixedOutput, timestamp);
        controller.unlock(this);
        setFinished(true);
    }

    private void reportStatus(final int status) {
        if (statusIcon == null) {
            return;
        }
        statusIcon.setState(status);
    }

    public final String toString() {
        return "Grep { [ file=" + getGrepDisplayName() + " ],[ id=" + grepId + " ] }";
    }
}
