package net.quanonor.tail.tailing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import net.quanonor.tail.gui.StatusLabel;
import net.quanonor.tail.util.TimestampFilter;

/**
 * A thread that tails one file. It first shows the matches in the last lines of the file, then
 * every new matching line as it is appended. Each match goes to the TailOutputController.
 */
public final class TailListener extends Tail {

    private static int instanceCount;

    private int tailId;

    private boolean paused = false;

    // The output of all tails.
    private TailOutputController controller;

    // The file path to the log file.
    private String filePath;

    private StatusLabel statusIcon;
    private LineNumberReader reader = null;

    // Size of the log file from the last read cycle.
    private long lastFileLength;

    private SearchBuffer lineBuffer;

    // List<String> of regular expressions, all of them must match.
    private List searchExpressions;
    private String excludeExpression;
    private boolean headers;
    private int sleepInterval = 500;
    private boolean retry;
    // Lines (-n) of the initial read; -1 reads the whole file.
    private int maxLines = 10;
    // Lines to search for a single match.
    private int searchBuffer = 1;
    private boolean dynamicSearch;
    private boolean timestamp;
    private boolean mixedOutput;
    private TimestampFilter timestampFilter;
    private boolean timeRange;
    private boolean newlyAdded;

    // Values found by the dynamic search, and their compiled patterns.
    private List dynamicMatches;
    private List dynamicPatterns;

    private Logger logger;

    public TailListener(final TailOutputController controller, String filePath, TailManager settings) {
        tailId = instanceCount++;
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
            statusIcon.setToolTipText(filePath);
        }
    }

    public final void run() {
        logger.finer(toString() + " : Is running...");
        try {
            if (!openFile()) {
                return;
            }

            lineBuffer.setNegated(true);
            lineBuffer.setMaxLines(searchBuffer);
            lineBuffer.setIncludePatterns(searchExpressions);
            lineBuffer.setExcludeExpression(excludeExpression);
            lineBuffer.setMaxMatches(maxLines);

            // With -1 lines the whole file is searched, else only its last lines.
            if (maxLines == -1) {
                readLines();
            } else {
                readAll();
            }
            lastFileLength = new File(filePath).length();

            // A file added to a running tail is not part of the start-up count.
            if (!newlyAdded) {
                register();
            }

            while (!stopRequested) {
                try {
                    sleep(sleepInterval);
                } catch (final InterruptedException e) {
                    logger.fine(toString() + " : Was interrupted while sleeping. Does not tail the file '" + filePath + "' any longer...");
                    reportStatus(6);
                    return;
                }

                // The file may have been truncated, rolled or deleted: read it again from the start.
                if (!checkNotTruncated(new File(filePath))) {
                    if (!retry || !openFile()) {
                        break;
                    }
                }

                readLines();
                lastFileLength = new File(filePath).length();
            }
        } catch (Exception e) {
            reportStatus(6);
            logger.warning(toString() + " : Caught Exception: " + e.getMessage() + "\n\tFile: " + filePath);
            logger.log(Level.FINE, "Details:", e);
        } finally {
            if (!newlyAdded) {
                register();
            }
            cleanUp();
            logger.finer(toString() + " : Good by!");
        }
    }

    public final void cleanUp() {
        stopRequested = true;
        setStopped(true);
        releaseResources();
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

    public final String getFilePath() {
        return filePath;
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

    public final void setSleepInterval(int ms) {
        sleepInterval = ms;
    }

    public final void setRetry(boolean b) {
        retry = b;
    }

    public final void setMaxLines(int n) {
        maxLines = n;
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

    public final void setNewlyAdded(boolean b) {
        newlyAdded = b;
    }

    /**
     * The values found so far by a dynamic search.
     */
    public final void setDynamicMatches(List matches) {
        for (Iterator i = matches.iterator(); i.hasNext();) {
            onMatch((String) i.next());
        }
    }

    /**
     * A dynamic search found a new value: from now on only matches containing one of the found
     * values are shown.
     */
    public final synchronized void onMatch(String match) {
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
            logger.warning(toString() + ": Timestamp Filter has return an error.\n\tThe logfile is: " + filePath + "\n\t" + e.getMessage());
            return false;
        }
    }

    /**
     * Returns false, if the tailing should stop, because the file could not be opened.
     */
    private boolean openFile() {
        releaseResources();
        while (!stopRequested) {
            try {
                reader = new LineNumberReader(new BufferedReader(new FileReader(filePath)));
                reportStatus(1);
                return true;
            } catch (Exception e) {
                // Registers even on failure, so the manager does not wait for a read that may
                // never come.
                if (!newlyAdded) {
                    register();
                }
                if (!retry) {
                    logger.warning(toString() + " : File can not be read: " + filePath);
                    if (statusIcon != null) {
                        statusIcon.setActive(true);
                    }
                    reportStatus(0);
                    return false;
                }
                reportStatus(2);
                try {
                    sleep(sleepInterval * 10);
                } catch (InterruptedException e1) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * @return False, if the file is shorter than before and must be read again.
     */
    private boolean checkNotTruncated(final File file) {
        final long fileLength = file.length();
        if (fileLength < lastFileLength) {
            logger.fine(toString() + " - File length is shorter than befor. Old file length="
                    + lastFileLength + " , new file lenght=" + fileLength);
            return false;
        }
        return true;
    }

    /**
     * Initial read: collects the last lines of the file, then searches them.
     */
    private void readAll() throws Exception {
        String line;
        while (!stopRequested && null != (line = reader.readLine())) {
            reportStatus(3);
            lineBuffer.addMatchedLine(line, reader.getLineNumber());
        }
        Iterator i1 = lineBuffer.getMatchLines().iterator();
        Iterator i2 = lineBuffer.getMatchNumbers().iterator();
        lineBuffer.reset();
        while (i1.hasNext()) {
            processLine((String) i1.next(), ((Integer) i2.next()).intValue());
        }
        reportStatus(1);
    }

    /**
     * Reads and searches all lines up to the end of the file. Lines read while paused are lost.
     */
    private void readLines() throws Exception {
        String line;
        while (!stopRequested && null != (line = reader.readLine())) {
            if (!paused) {
                processLine(line, reader.getLineNumber());
            } else {
                reportStatus(3);
            }
        }
        reportStatus(1);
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

    /**
     * Waits for the lock on the output, so the matches of several files do not mix.
     */
    private void writeMatch(final String text) {
        while (!controller.lock(this)) {
            reportStatus(4);
            if (stopRequested) {
                return;
            }
            try {
                sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        reportStatus(5);
        controller.write(text + "\n", this, headers, filePath, mixedOutput, timestamp);
        controller.unlock(this);
        setFinished(true);
    }

    private void reportStatus(final int status) {
        if (statusIcon == null) {
            return;
        }
        statusIcon.setState(status);
    }

    private void releaseResources() {
        try {
            if (reader != null) {
                reader.close();
                reader = null;
            }
        } catch (final Exception e) {
            logger.log(Level.FINEST, toString() + " - Caught Exception - Releasing ressources - Closing stream", e);
        }
        try {
            // Make sure, the lock on the controller gets released.
            if (controller != null) {
                controller.unlock(this);
            }
        } catch (final Exception e) {
            logger.log(Level.FINEST, toString() + " - Caught Exception - Releasing ressources - Unlocking caller", e);
        }
    }

    public final String toString() {
        return "Tail { [ file=" + filePath + " ],[ id=" + tailId + " ] }";
    }
}
