package net.quanonor.tail.tailing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * A thread that tails one file. It first shows the matches in the last lines of the file, then
 * every new matching line as it is appended. Each match goes to the TailOutputController.
 */
public final class TailListener extends SearchingTail {

    /**
     * Shared by all tails; each new instance takes the next value as its id, which toString shows.
     */
    private static int instanceCount;

    private int tailId;

    // Size of the log file from the last read cycle.
    private long lastFileLength;

    /**
     * Milliseconds between polls of the file; a failed open with retry waits ten times as long
     * (500 gives 5000 ms).
     */
    private int sleepInterval = 500;
    private boolean retry;
    // Lines (-n) of the initial read; -1 reads the whole file.
    private int maxLines = 10;
    private boolean newlyAdded;

    public TailListener(final TailOutputController controller, String filePath, TailManager settings) {
        super(controller, filePath, settings);
        tailId = instanceCount++;
        // Only tails show the waiting-for-lock and writing statuses in writeMatch.
        reportWriting = true;

        if (statusIcon != null) {
            statusIcon.setToolTipText(filePath);
        }
    }

    public final void run() {
        logger.finer(toString() + " : Is running...");
        try {
            // False when the file cannot be read and retry is off, or when the tail was stopped or
            // interrupted while retrying.
            if (!openFile()) {
                return;
            }

            initLineBuffer();
            // The initial read shows at most maxLines matches.
            lineBuffer.setMaxMatches(maxLines);

            // With -1 lines the whole file is searched, else only its last lines.
            if (maxLines == -1) {
                readLines();
            } else {
                readAll();
            }
            // Baseline for the length check in the next poll.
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

                // Reads on from where the last cycle stopped, up to the current end of the file.
                readLines();
                lastFileLength = new File(filePath).length();
            }
        } catch (Exception e) {
            reportStatus(6);
            logger.warning(toString() + " : Caught Exception: " + e.getMessage() + "\n\tFile: " + filePath);
            logger.log(Level.FINE, "Details:", e);
        } finally {
            // Runs on every exit, including a failed open and an interrupt.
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

    public final void setSleepInterval(int ms) {
        sleepInterval = ms;
    }

    public final void setRetry(boolean b) {
        retry = b;
    }

    public final void setMaxLines(int n) {
        maxLines = n;
    }

    public final void setNewlyAdded(boolean b) {
        newlyAdded = b;
    }

    /**
     * Returns false, if the tailing should stop, because the file could not be opened.
     */
    private boolean openFile() {
        // Closes the previous reader before a reopen and releases the output lock.
        releaseResources();
        // A stop request ends the retry loop and the method returns false.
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
        // Example: 2048 bytes at the last poll and 100 now means the file shrank; a file that grew
        // or kept its length is read on.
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
        Iterator lineIterator = lineBuffer.getMatchLines().iterator();
        Iterator numberIterator = lineBuffer.getMatchNumbers().iterator();
        // The collected lines are fetched before reset, because processLine below adds to the same
        // buffer.
        lineBuffer.reset();
        while (lineIterator.hasNext()) {
            // The two lists are in step: each line is paired with its line number.
            processLine((String) lineIterator.next(), ((Integer) numberIterator.next()).intValue());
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

    private void releaseResources() {
        try {
            if (reader != null) {
                reader.close();
                reader = null;
            }
        } catch (final Exception e) {
            // A failed close is only logged at FINEST and does not stop the cleanup.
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
