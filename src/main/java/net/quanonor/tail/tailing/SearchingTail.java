package net.quanonor.tail.tailing;

import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import net.quanonor.tail.gui.StatusLabel;
import net.quanonor.tail.util.TimestampFilter;

/**
 * Properties and functionality of the tails that search one file and write each match to the
 * TailOutputController: TailListener and GrepTail.
 */
public abstract class SearchingTail extends Tail {

    /**
     * Pausing only skips lines; the reader keeps reading while paused.
     */
    protected boolean paused = false;

    // The output of all tails and greps.
    protected TailOutputController controller;

    // The file path to the log file or the ZIP archive.
    protected String filePath;

    protected StatusLabel statusIcon;
    protected LineNumberReader reader = null;

    protected SearchBuffer lineBuffer;

    // List<String> of regular expressions, all of them must match.
    private List searchExpressions;
    private String excludeExpression;
    private boolean headers;
    // Lines to search for a single match.
    private int searchBuffer = 1;
    private boolean dynamicSearch;
    private boolean timestamp;
    private boolean mixedOutput;
    protected TimestampFilter timestampFilter;
    protected boolean timeRange;

    // True, if the status icon shows the queueing and writing of a match.
    protected boolean reportWriting;

    // Values found by the dynamic search, and their compiled patterns.
    private List dynamicMatches;
    private List dynamicPatterns;

    protected Logger logger;

    protected SearchingTail(final TailOutputController controller, String filePath, TailManager settings) {
        // The logger is named after the concrete class, so greps and tails log under their own
        // names.
        logger = Logger.getLogger(getClass().getName());

        this.controller = controller;
        this.filePath = filePath;
        this.settings = settings;

        dynamicMatches = new ArrayList();
        dynamicPatterns = new ArrayList();
        lineBuffer = new SearchBuffer();

        // In console mode there is no status icon, and every use of statusIcon checks for null.
        if (!controller.isConsoleMode()) {
            statusIcon = new StatusLabel();
            statusIcon.setActive(false);
        }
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

    /**
     * @return The name written with each match and in the log: the file path.
     */
    protected String getSourceName() {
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
        // Duplicates in the list are ignored by onMatch.
        for (Iterator i = matches.iterator(); i.hasNext();) {
            onMatch((String) i.next());
        }
    }

    /**
     * A dynamic search found a new value: from now on only matches containing one of the found
     * values are shown.
     */
    public final synchronized void onMatch(String match) {
        // A value is added at most once, so each value is compiled and passed to addPattern only
        // once.
        if (dynamicMatches.contains(match)) {
            return;
        }
        dynamicMatches.add(match);
        // The value is used as a regular expression. Both this method and matchesDynamic
        // synchronize on this tail, so a value can arrive from another thread during a search.
        dynamicPatterns.add(Pattern.compile(match));
        addPattern(match);
    }

    /**
     * True without dynamic search or before it found any value.
     */
    private synchronized boolean matchesDynamic(String text) {
        // With dynamic search on but no value found yet, every text passes.
        if (!dynamicSearch || dynamicPatterns.isEmpty()) {
            return true;
        }
        for (Iterator i = dynamicPatterns.iterator(); i.hasNext();) {
            // find() matches the value anywhere in the text, not only the whole text.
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
            logger.warning(toString() + ": Timestamp Filter has return an error.\n\tThe logfile is: " + getSourceName() + "\n\t" + e.getMessage());
            // A filter error drops this text only; the tail keeps running.
            return false;
        }
    }

    /**
     * Hands the search settings to the line buffer before the first read.
     */
    protected final void initLineBuffer() {
        // Must run after the setters and before the first line; settings changed later do not
        // reach the buffer.
        lineBuffer.setNegated(true);
        lineBuffer.setMaxLines(searchBuffer);
        lineBuffer.setIncludePatterns(searchExpressions);
        lineBuffer.setExcludeExpression(excludeExpression);
    }

    protected final void processLine(final String line, final int lineNumber) {
        // null means this line yields nothing to write yet. With a search buffer above 1, the text
        // may span several lines.
        final String text = lineBuffer.addLine(line, lineNumber);
        if (text == null) {
            return;
        }
        // The dynamic and time filters see the whole text from the buffer, after the include and
        // exclude search.
        if (!matchesDynamic(text) || !passesTimestampFilter(text)) {
            return;
        }
        writeMatch(text);
    }

    /**
     * Waits for the lock on the output, so the matches of several files do not mix.
     */
    private void writeMatch(final String text) {
        // Polls the lock every 10 ms. A stop request or an interrupt drops this match unwritten.
        while (!controller.lock(this)) {
            if (reportWriting) {
                reportStatus(4);
            }
            if (stopRequested) {
                return;
            }
            try {
                sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (reportWriting) {
            reportStatus(5);
        }
        // readLine strips line terminators, so a newline is added back here.
        controller.write(text + "\n", this, headers, getSourceName(), mixedOutput, timestamp);
        controller.unlock(this);
        setFinished(true);
    }

    protected final void reportStatus(final int status) {
        // Null in console mode.
        if (statusIcon == null) {
            return;
        }
        statusIcon.setState(status);
    }
}
