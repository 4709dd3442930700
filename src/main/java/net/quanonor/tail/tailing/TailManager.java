/*
 * Runs one tail or grep job as its own thread over a configured list of file paths, building one
 * worker per file (or per matching ZIP entry in grep mode) from the settings held in its fields.
 * When dynamic search is enabled, a second set of workers first scans separate files, and their
 * matched lines are handed to the main workers just before each one starts. In tail mode the
 * manager starts every tail and then idles until stopped. In grep mode it runs workers one at a
 * time and finishes on its own. Setters and addPath must be called before start(), because run()
 * copies the fields into each worker as it creates it. The tails and greps lists and the stopped
 * flag are shared with pause, resume, stop and the asynchronous file adder, and cleanup() in run's
 * finally block stops every worker and closes the owner's output file.
 */
package net.quanonor.tail.tailing;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.quanonor.tail.gui.MainFrame;
import net.quanonor.tail.util.TimestampFilter;

/**
 * Each instance takes its own id from a static counter, and getLabel() puts that id at the front
 * of every log line so that concurrent managers can be told apart.
 */
public final class TailManager extends Thread {

    /**
     * Next id to hand out. The constructor takes the current value and then increments it, so the
     * first manager gets id 0, the next gets 1, and so on.
     */
    private static int instanceCounter;

    //===================================================================
    // // PRIVATE FIELDS            
    //===================================================================
    private boolean active = true;
    /**
     * Volatile because the run loops, the wait loops and the adder thread poll it from other
     * threads. It is only ever set to true, in stopTails(), so a stopped manager cannot be resumed
     * into running again.
     */
    private volatile boolean stopped = false;
    private boolean writeToFile;
    private boolean headers;
    private boolean retry;
    private boolean mixedOutput;
    private boolean timestamp;
    private boolean dynamicFilter;
    private boolean timeRange;
    private boolean dynamicSearch;
    private boolean writeToTextfield;
    /**
     * Chooses between following files (true) and a single grep pass (false). It also decides
     * whether run() idles afterwards, and whether a console run exits the program.
     */
    private boolean tailMode;

    private int instanceId;
    /**
     * Passed to each TailListener as its sleep interval and to each AppendingTail as its poll
     * interval. Grep workers do not receive it.
     */
    private int sleepInterval = 500;
    /**
     * setMaxLines maps every negative value to -1. Tails added later through addFilesAsync always
     * get -1.
     */
    private int maxLines = 10;
    /**
     * Kept at 1 or more by setSearchBuffer.
     */
    private int searchBuffer = 1;
    /**
     * Parsed as an int when the dynamic workers are created. Text that does not parse falls back
     * to a depth of 0.
     */
    private String dynamicSearchFilterSetting = "0";
    private String outputFile;
    private String fileFilter;
    private String dynamicSearchExpression2;
    private String dynamicSearchExpression1;
    private String excludeExpression;
    /**
     * Strings that describeSearch joins with AND. The list is handed by reference to every main
     * worker.
     */
    private List searchExpressions;
    /**
     * Null until run() creates the workers. It holds TailListener objects in a
     * CopyOnWriteArrayList in tail mode and GrepTail objects in an ArrayList in grep mode. Casts
     * elsewhere rely on this split.
     */
    private List tails;
    /**
     * Dynamic search workers: AppendingTail in tail mode and AppendingGrep in grep mode. It stays
     * null when canRunDynamicSearch() fails, which attachDynamicResults and allDynamicDone treat
     * as having no dynamic results.
     */
    private List greps;
    /**
     * File path strings. run() does nothing but clean up when this is null.
     */
    private List files;
    private List pollDirectories;
    private List dynamicSearchFiles;
    private TailOutputController owner;
    /**
     * Created lazily by the property accessors, so readers never see null.
     */
    private Map properties;
    /**
     * Only built when timeRange is on and initTimestampFilter succeeds. Otherwise it stays null
     * but is still passed to every worker, along with timeRange false.
     */
    private TimestampFilter timestampFilter;
    /**
     * Receives progress and finish notices. cleanup() clears it, so notices that arrive after the
     * run ends go nowhere.
     */
    private MainFrame mainWindow;
    /** Logger for information */
    private Logger logger;

    //===================================================================
    // // CONSTRUCTORS            
    //===================================================================
    public TailManager(final TailOutputController owner) {
        // The counter is read and bumped without a lock, so ids are unique only when managers are
        // built one after another.
        instanceId = instanceCounter++;
        logger = Logger.getLogger(TailManager.this.getClass().getName());
        this.owner = owner;
    }

    /**
     * Every path out of the try, including the early return for a null file list and any
     * exception, goes through finally. So cleanup() always runs, and a console grep run always
     * exits the program.
     */
    public final void run() {
        try {
            if(files == null) {
                return;
            }
            // The filter must exist before any worker is created, because each create method
            // copies timestampFilter and timeRange at creation time.
            if(timeRange) {
                initTimestampFilter();
            }
            if(tailMode) {
                logger.info(getLabel() + " - Running in Tail Mode");
                // Main tails are only created here. They start in startTails(), after the dynamic
                // tails have had time to collect their matches.
                createTails();
                createDynamicTails();
                // Wait until all dynamic searches have caught up.
                while (!stopped) {
                    try {
                        sleep(10);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    // allDynamicDone() is true when greps is null, so without dynamic search this
                    // loop ends after one 10 ms sleep.
                    if(allDynamicDone()) { break; }
                }
                startTails();
                // This thread does no work itself from here on. The loop ends when another thread
                // calls cleanup(), which sets stopped, and the finally block then calls cleanup()
                // a second time on this thread.
                while (!stopped) {
                    try {
                        sleep(10);
                    } catch (InterruptedException ex) {
                        logger.log(Level.FINE, getLabel() + "Interrupted sleep in run().", ex);
                    }
                }
            } else {
                logger.info(getLabel() + " - Running in Grep Mode");
                // Greps are created first, then the dynamic greps run to completion, and only then
                // are the main greps started one by one with their dynamic matches attached.
                createGreps();
                createDynamicGreps();
                startGreps();
                // Without a main window, for example in console mode, no finish notice is sent.
                if(mainWindow != null) {
                    mainWindow.setFinishedControls();
                    logger.fine(getLabel() + " - Grep done.");
                }
            }
        } catch(Exception ex) {
            // Only the message is logged at warning level. The full stack trace appears only when
            // FINE logging is enabled.
            final String message = getLabel() + " : Caught Exception: " + ex.getMessage();
            logger.warning(message);
            logger.log(Level.FINE, "Details:", ex);
            return;
        } finally {
            cleanup();
            logger.finer(getLabel() + " : Good by!");
            // A console grep run ends the whole program when it is done.
            if(owner.isConsoleMode() && !tailMode) {
                owner.exitProgram();
            }
        }
    }

    /**
     * Synchronized so that notices from several worker threads, and from the creation loops, reach
     * the main window one at a time. Notices for a tail that is already stopped are dropped, but a
     * null tail still counts toward progress.
     */
    public final synchronized void onInitialReadDone(final Tail tail) {
        if(mainWindow != null) {
            logger.info(getLabel() + " - Receiving \"intial read done\" from " + tail);
            // tail is null when its set-up failed in its constructor.
            if(tail != null && tail.isStopped()) {
                return;
            }
            try {
                // The window is passed the manager, not the tail, so it can only count notices per
                // manager.
                mainWindow.onInitialReadDone(this);
            } catch (Exception ex) {
                ex.printStackTrace();
                logger.log(Level.WARNING, "Error updating main window from " + getLabel(), ex);
            }
        }
    }

    public final void setMainWindow(MainFrame window) {
        mainWindow = window;
    }

    /**
     * The begin and end dates are required, and either one being empty switches the time range off
     * with a warning. The format and the expression are passed through unchecked, so a bad value
     * in either one only shows up as a constructor exception. Any failure leaves timestampFilter
     * null and timeRange false, so workers created afterwards do no time filtering.
     */
    private void initTimestampFilter() {
        final String format = getProperty("prop_key_time_range_date_format");
        final String expr = getProperty("prop_key_time_range_search_expression");
        final String begin = getProperty("prop_key_time_range_begin_date");
        final String end = getProperty("prop_key_time_range_end_date");
        if(begin == null || "".equals(begin)) {
            timeRange = false;
            logger.warning(getLabel() + " - Should use timestamp filter but are not going to use timestamp filter. Cause: Begin-timestamp not given. Please check your configuration.");
            return;
        }
        if(end == null || "".equals(end)) {
            timeRange = false;
            logger.warning(getLabel() + " - Should use timestamp filter but are not going to use timestamp filter. Cause: End-timestamp not given. Please check your configuration.");
            return;
        }
        try {
            timestampFilter = new TimestampFilter(format, begin, end, expr);
        } catch(Exception ex) {
            logger.warning(getLabel() + " - Error creating timestamp filter. Timestamp filter is switched off.\n" + ex.getMessage());
            timeRange = false;
        }
    }

    private void createTails() {
        // A CopyOnWriteArrayList lets the adder thread of addFilesAsync append tails while other
        // threads iterate, and each iterator works on a snapshot.
        tails = new CopyOnWriteArrayList();
        String fileName = null;
        // The try wraps the whole loop, so an exception thrown outside createTail skips all
        // remaining files. fileName keeps the failing path for the log message.
        try {
            for(Iterator i= files.iterator(); i.hasNext();) {
                fileName = (String)i.next();
                TailListener tail;
                // createTail returns null both for ZIP archives and for a failed construction, and
                // either way the file is simply skipped.
                if((tail = createTail(fileName))==null) {
                    continue;
                }
                tails.add(tail);
            }
        } catch(Exception ex) {
            logger.log(Level.FINE, getLabel() + " - ERROR! Tail for file '" + fileName + "' not created: ", ex);
        }
    }

    /**
     * Builds an unstarted TailListener with the current settings. ZIP archives are skipped because
     * tail mode cannot follow them. Any construction or setter failure is logged at FINE and turns
     * into null. addFilesAsync also uses this method, through createTailOf.
     */
    private TailListener createTail(final String fileName) {
        TailListener tail;
        // The check is case-insensitive, so "LOG.ZIP" is skipped too.
        if(fileName.toLowerCase().endsWith(".zip")) {
            logger.finest(getLabel() + " - Have ignored ZIP-archive " + fileName);
            return null;
        } else {
            tail = null;
        }
        try {
            tail = new TailListener(owner, fileName, this);
            tail.setSearchExpressions(searchExpressions);
            tail.setExcludeExpression(excludeExpression);
            tail.setHeaders(headers);
            tail.setSleepInterval(sleepInterval);
            tail.setRetry(retry);
            tail.setMaxLines(maxLines);
            tail.setSearchBuffer(searchBuffer);
            tail.setDynamicSearch(dynamicSearch);
            tail.setTimestamp(timestamp);
            tail.setMixedOutput(mixedOutput);
            tail.setTimestampFilter(timestampFilter);
            tail.setTimeRange(timeRange);
            return tail;
        } catch(Exception ex) {
            logger.log(Level.FINE, getLabel() + " - Failed to create a FileTail (Thread).", ex);
        }
        return null;
    }

    /**
     * Unlike tail mode, ZIP archives are opened and turned into one GrepTail per entry whose name
     * the file filter matches. For example, an archive with three entries of which two match
     * yields two GrepTails that share the archive path but each carry their own ZipEntry. Plain
     * files get one GrepTail each. Nothing is started here.
     */
    private void createGreps() {
        tails = new ArrayList();
        String fileName = null;
        try {
            for(Iterator i= files.iterator(); i.hasNext();) {
                fileName = (String)i.next();
                GrepTail tail;
                if(fileName.toLowerCase().endsWith(".zip")) {
                    FileInputStream in = null;
                    // Add all matching entries of the ZIP-file
                    try {
                        FileMatcher match = new FileMatcher(fileFilter);
                        in = new FileInputStream(fileName);
                        // The stream is only used to list the entry names. The entries themselves
                        // are handed to the GrepTails, and the underlying file stream is closed in
                        // the finally block once listing ends.
                        ZipInputStream zin = new ZipInputStream(in);
                        ZipEntry e = null;
                        while ((e = zin.getNextEntry()) != null) {
                            if(!match.matches(e.getName())) {
                                continue;
                            }
                            tail = null;
                            try {
                                // Settings are copied from the fields exactly as for plain files
                                // below. Grep workers take no sleep, retry or maxLines settings.
                                tail = new GrepTail(owner, fileName, this, e);
                                tail.setSearchExpressions(searchExpressions);
                                tail.setExcludeExpression(excludeExpression);
                                tail.setHeaders(headers);
                                tail.setSearchBuffer(searchBuffer);
                                tail.setDynamicSearch(dynamicSearch);
                                tail.setTimestamp(timestamp);
                                tail.setMixedOutput(mixedOutput);
                                tail.setTimestampFilter(timestampFilter);
                                tail.setTimeRange(timeRange);
                            } catch(Exception ex) {
                                logger.log(Level.FINE, getLabel() +" - Failed to create a ArchiveFileGrep (Thread).", ex);
                                // Not started, so it counts as read for the progress of the run.
                                onInitialReadDone(tail);
                                continue;
                            }
                            tails.add(tail);
                        }
                    } catch(Exception ex) {
                        logger.log(Level.FINE, getLabel() +" - Failed to create a ArchiveFileGrep (Thread).", ex);
                    } finally {
                        if(in != null) {
                            try {
                                in.close();
                            } catch(Exception ex) {
                                logger.log(Level.FINEST, getLabel() +" - Exception while closing a ArchiveFileGrep (Thread).", ex);
                            }
                        }
                    }
                } else {
                    // Reset to null so that the failure branch reports null rather than the worker
                    // from the previous loop pass.
                    tail = null;
                    try {
                        tail = new GrepTail(owner, fileName, this);
                        tail.setSearchExpressions(searchExpressions);
                        tail.setExcludeExpression(excludeExpression);
                        tail.setHeaders(headers);
                        tail.setSearchBuffer(searchBuffer);
                        tail.setDynamicSearch(dynamicSearch);
                        tail.setTimestamp(timestamp);
                        tail.setMixedOutput(mixedOutput);
                        tail.setTimestampFilter(timestampFilter);
                        tail.setTimeRange(timeRange);
                    } catch(Exception ex) {
                        logger.log(Level.FINE, getLabel() +" - Failed to create a FileGrep (Thread).", ex);
                        // Not started, so it counts as read for the progress of the run.
                        onInitialReadDone(tail);
                        continue;
                    }
                    tails.add(tail);
                }
            }
        } catch(Exception ex) {
            logger.log(Level.FINE, getLabel() + " - Grep for file '" + fileName + "' not created: ", ex);
        }
    }

    /**
     * Attaches the dynamic matches and starts each tail without waiting. The stopped check lets a
     * stop during start-up skip the rest. Because the iterator is a snapshot, tails appended by
     * addFilesAsync meanwhile are not visited here; the adder starts those itself.
     */
    private void startTails() {
        try {
            for(Iterator i= tails.iterator(); i.hasNext();) {
                if(stopped) { return; }
                TailListener tail = (TailListener)i.next();
                attachDynamicResults(tail);
                tail.start();
            }
        } catch(Exception ex) {
            logger.log(Level.FINE, getLabel() + " - ERROR! TAIL STOPPED. REASON: ", ex);
        }
    }

    /**
     * Runs the grep workers strictly one after another. Each is started and then polled every 10
     * ms until isReady(), so only one grep reads at a time. If stopped is set during a wait, the
     * wait ends and the next loop pass returns before starting another grep.
     */
    private void startGreps() {
        try {
            for(Iterator i= tails.iterator(); i.hasNext();) {
                if(stopped) { return; }
                GrepTail tail = (GrepTail)i.next();
                attachDynamicResults(tail);
                tail.start();
                while(!stopped) {
                    try {
                        sleep(10);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    if(tail.isReady())  {
                        logger.finest(getLabel() + " - " + tail.toString() + " is ready");
                        break;
                    }
                }
            }
        } catch(Exception ex) {
            logger.log(Level.FINE, getLabel() + " - ERROR! Grep for file not created: ", ex);
        }
    }

    /**
     * Requires canRunDynamicSearch(). Each non-ZIP dynamic search file gets an AppendingTail that
     * is started right away, unlike the main tails, so that it can collect matches while run()
     * waits on allDynamicDone(). Expression 1 goes in as the pattern list and expression 2 as the
     * single pattern.
     */
    private void createDynamicTails() {
        if(!canRunDynamicSearch()) {
            return;
        }
        greps = new ArrayList();
        try {
            for(Iterator i= dynamicSearchFiles.iterator(); i.hasNext();)  {
                if(stopped) { return; }
                AppendingTail tail;
                final String fileName = (String)i.next();
                if(fileName.toLowerCase().endsWith(".zip")) {
                    logger.finest(getLabel() + " - Have ignored ZIP-archive " + fileName);
                    continue;
                }
                tail = null;
                try {
                    tail = new AppendingTail(owner, fileName, this);
                    List list = new ArrayList();
                    // Since canRunDynamicSearch() has already passed, this test always succeeds,
                    // and the list holds exactly expression 1.
                    if(dynamicSearchExpression1 != null && !"".equals(dynamicSearchExpression1)) {
                        list.add(dynamicSearchExpression1);
                    }
                    tail.setPatterns(list);
                    tail.setPollInterval(sleepInterval);
                    tail.setRetryOnFailure(retry);
                    tail.setLineLimit(maxLines);
                    tail.setSearchBuffer(searchBuffer);
                    tail.setPattern(getDynamicSearchExpression2());
                    tail.setAppendMode(dynamicFilter);
                    try {
                        // For example "2" gives a depth of 2, while "abc" or null throws inside
                        // parseInt and gives 0.
                        tail.setParentDepth(Integer.parseInt(dynamicSearchFilterSetting));
                    } catch(Exception ex) {
                        tail.setParentDepth(0);
                    }
                    tail.setTimestampFilter(timestampFilter);
                    tail.setUseTimestampFilter(timeRange);
                } catch(Exception ex) {
                    logger.log(Level.FINE, getLabel() + " - Failed to create a FileTail (Thread).: ", ex);
                    // Not started, so it counts as read for the progress of the run.
                    onInitialReadDone(tail);
                    continue;
                }
                greps.add(tail);
                // Started only after being added, so allDynamicDone() already sees it when run()
                // polls.
                tail.start();
            }
        } catch(Exception ex) {
            logger.log(Level.FINE, getLabel() + " - ERROR! TAIL STOPPED ", ex);
        }
    }

    /**
     * Unlike tail mode, each AppendingGrep is run until isDone() before the next one is created.
     * greps is therefore complete and settled when startGreps() attaches results.
     */
    private void createDynamicGreps() {
        if(!canRunDynamicSearch()) {
            return;
        }
        greps = new ArrayList();
        try {
            for(Iterator i= dynamicSearchFiles.iterator(); i.hasNext();)  {
                if(stopped) { return; }
                AppendingGrep grep;
                final String fileName = (String)i.next();
                if(fileName.toLowerCase().endsWith(".zip")) {
                    logger.finest(getLabel() + " - Have ignored ZIP-archive " + fileName);
                    continue;
                }
                grep = null;
                try {
                    grep = new AppendingGrep(owner, fileName, this);
                    List list = new ArrayList();
                    if(dynamicSearchExpression1 != null && !"".equals(dynamicSearchExpression1)) {
                        list.add(dynamicSearchExpression1);
                    }
                    // Same settings as in createDynamicTails, under this worker type's setter
                    // names. Expression 1 is the only filter, and the filter-setting string
                    // becomes the max depth, defaulting to 0.
                    grep.setFilters(list);
                    grep.setSearchBuffer(searchBuffer);
                    grep.setPattern(getDynamicSearchExpression2());
                    grep.setFollowParents(dynamicFilter);
                    try {
                        grep.setMaxDepth(Integer.parseInt(dynamicSearchFilterSetting));
                    } catch(Exception ex) {
                        grep.setMaxDepth(0);
                    }
                    grep.setTimestampFilter(timestampFilter);
                    grep.setTimestampEnabled(timeRange);
                } catch(Exception ex) {
                    logger.log(Level.FINE, getLabel() + " - Failed to create a Grep.", ex);
                    // Not started, so it counts as read for the progress of the run.
                    onInitialReadDone(grep);
                    continue;
                }
                greps.add(grep);
                grep.start();
                // Waits on isDone() before the next grep is created. A stop ends the wait, and the
                // check at the top of the loop then returns.
                while(!stopped) {
                    try {
                        sleep(10);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    if(grep.isDone())  {
                        logger.finest(getLabel() + " - " + grep.toString() + " is ready");
                        break;
                    }
                }
            }
        } catch(Exception ex) {
            logger.log(Level.FINE, getLabel() + " - ERROR! GREP STOPPED.", ex);
        }
    }

    /**
     * Dynamic search runs only if the flag is on, there is at least one dynamic file, and both
     * expressions are non-null and non-empty. Any one of these missing silently turns the feature
     * off for the run.
     */
    private boolean canRunDynamicSearch() {
        if(!dynamicSearch) { return false; }
        if(dynamicSearchFiles == null) { return false; }
        if(dynamicSearchFiles.size() < 1) { return false; }
        if(dynamicSearchExpression1 == null || "".equals(dynamicSearchExpression1)) { return false; }
        if(dynamicSearchExpression2 == null || "".equals(dynamicSearchExpression2)) { return false; }
        return true;
    }

    /**
     * Looks through every dynamic worker whose listener list contains this tail and whose matched
     * lines are not empty. It calls setDynamicMatches once for each such worker, in greps order.
     * Workers with no matches are skipped, so the tail never receives an empty list from here.
     */
    private boolean attachDynamicResults(final TailListener thread) {
        if(greps == null) {
            return false;
        }
        for(Iterator i=greps.iterator(); i.hasNext();) {
            // In tail mode greps only ever holds AppendingTail objects, which this cast depends
            // on.
            AppendingTail grep = (AppendingTail)i.next();
            List targets = grep.getListeners();
            if(targets == null) { continue; }
            List matches = grep.getMatchedLines();
            if(matches == null || matches.size() < 1 ) { continue; }
            if(targets.contains(thread)) {
                thread.setDynamicMatches(matches);
            }
        }
        return false;
    }

    /**
     * The grep-mode twin of the method above. Membership is read from getMatchingGreps and matches
     * from getSeenMatches, and greps must hold only AppendingGrep objects.
     */
    private boolean attachDynamicResults(final GrepTail thread) {
        if(greps == null) {
            return false;
        }
        for(Iterator i=greps.iterator(); i.hasNext();) {
            AppendingGrep grep = (AppendingGrep)i.next();
            List targets = grep.getMatchingGreps();
            if(targets == null) { continue; }
            List matches = grep.getSeenMatches();
            if(matches == null || matches.size() < 1 ) { continue; }
            if(targets.contains(thread)) {
                thread.setDynamicMatches(matches);
            }
        }
        return false;
    }

    /**
     * active is set even before any workers exist, so isPaused() reflects the request at once.
     * greps is only reached when tails exists.
     */
    public final void resumeTails() {
        active = true;
        if(tails == null) {
            return;
        }
        resumeEach(tails);
        if(greps == null) {
            return;
        }
        resumeEach(greps);
    }

    /**
     * Every element must be a Tail, which the resume call goes through.
     */
    private static void resumeEach(final List list) {
        for(Iterator i=list.iterator(); i.hasNext();) {
            Tail tail = (Tail)i.next();
            tail.resumeTailing();
        }
    }

    /**
     * Mirror of resumeTails: active becomes false first, and the tails are paused before the
     * dynamic workers.
     */
    public final void pauseTails() {
        active = false;
        if(tails == null) {
            return;
        }
        pauseEach(tails);
        if(greps == null) {
            return;
        }
        pauseEach(greps);
    }

    private static void pauseEach(final List list) {
        for(Iterator i=list.iterator(); i.hasNext();) {
            Tail tail = (Tail)i.next();
            tail.pause();
        }
    }

    /**
     * stopped is set before any worker is cleaned up, so the run loops, the wait loops and the
     * adder thread see it as early as possible.
     */
    private void stopTails() {
        stopped = true;
        if(tails == null) {
            return;
        }
        stopEach(tails);
        if(greps == null) {
            return;
        }
        stopEach(greps);
    }

    /**
     * The size is read once at the start. Tails appended concurrently after that point are not
     * cleaned here, which is why the adder rechecks isStopped() after starting each new tail.
     */
    private static void stopEach(final List list) {
        Tail tail;
        for(int i=0, size = list.size(); i<size; i++) {
            tail = (Tail)list.get(i);
            tail.cleanUp();
        }
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isStopped() {
        return stopped;
    }

    /**
     * True only when pauseTails() was the last pause or resume call and the manager has not been
     * stopped. A stopped manager never reports paused.
     */
    public final boolean isPaused() {
        if((active != true) && (stopped != true)) {
            return true;
        } else {
            return false;
        }
    }

    public final void setTailMode(boolean t) {
        tailMode= t;
    }

    public final boolean isTailMode() {
        return tailMode;
    }

    /**
     * Works only while a tail-mode run is live and its tails list exists. Creation and start-up
     * happen on a new thread so the caller does not block. New tails get no dynamic matches and
     * are started right away.
     */
    public final void addFilesAsync(final List newFiles) {
        if(!canAddFiles()) {
            return;
        }
        Thread t = new Thread() {

            private List files;
            // The enclosing manager is kept explicitly and reached through the static helpers at
            // the end of the class.
            private final TailManager manager = TailManager.this;

            {
                // Stores the caller's list itself, so changes the caller makes to it before the
                // thread reads it are seen.
                files = newFiles;
            }

            public final void run() {
                addFiles();
            }

            private void addFiles() {
                TailListener tail;
                for(Iterator i=files.iterator(); i.hasNext();) {
                    String file = (String)i.next();
                    tail = createTailOf(manager, file);
                    if(tail==null) {
                        getLoggerOf(manager).finer(manager.getLabel() + "Failed to create new Tail for file: " + file);
                        continue;
                    }
                    // -1 is the value setMaxLines uses for every negative limit.
                    tail.setMaxLines(-1);
                    tail.setNewlyAdded(true);
                    getLoggerOf(manager).finer(manager.getLabel() + "Created new Tail for file: " + file);
                    // Once a stop is seen, the loop ends and the remaining files are not added.
                    if(!manager.isStopped()) {
                        getTailsOf(manager).add(tail);
                        tail.start();
                        // A stop between the check and the add would miss this tail.
                        if(manager.isStopped()) { tail.cleanUp(); }
                    } else { // Stop was called ?
                        break;
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Matches tails by exact string equality between getFilePath() and the given paths, then calls
     * cleanUp on each match. The matched tails stay in tails, so a later stopTails() calls cleanUp
     * on them again.
     */
    public final void markFilesForCleanup(final List removeFiles) {
        if(!canAddFiles()) {
            return;
        }
        List tailsToRemove = new ArrayList();
        for(Iterator i=tails.iterator(); i.hasNext();) {
            Tail tail = (Tail)i.next();
            String file = tail.getFilePath();
            if(removeFiles.contains(file)) {
                tailsToRemove.add(tail);
                logger.finer(getLabel() + "Marked Tail for clean-up. File: " + file);
            }
        }
        // All Tails marked to be removed
        // will be cleaned up.
        stopEach(tailsToRemove);
    }

    /**
     * The same precondition serves both adding and removing files: the run has not been stopped,
     * it is in tail mode, and its tails list has been created.
     */
    private boolean canAddFiles() {
        if(isStopped()) {
            return false;
        } else if(!isTailMode()) {
            return false;
        } else if(tails == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A directory is expanded through the file filter into the absolute paths of its regular
     * files. Any other path goes through addFile, which tests the path as given. Duplicates are
     * caught by string equality only, so a relative and an absolute form of the same file can both
     * end up in the list.
     */
    public final void addPath(final String path) {
        if(files == null) {
            files = new ArrayList();
        }
        File f;
        if((f = new File(path)).isDirectory()) {
            FileMatcher match = new FileMatcher(fileFilter);
            File file;
            for(Iterator i=match.listMatchingFiles(f).iterator(); i.hasNext();) {
                file = (File)i.next();
                if(file.isFile()) {
                    final String name = file.getAbsolutePath();
                    if(!files.contains(name)) {
                        files.add(name);
                    }
                }
            }
        } else {
            addFile(path);
        }
    }

    /**
     * Relies on files already existing, which addPath guarantees before it calls this method.
     */
    private void addFile(final String path) {
        FileMatcher match = new FileMatcher(fileFilter);
        if(match.matches(path)) {
            if(!files.contains(path)) {
                files.add(path);
            }
        }
    }

    /**
     * Keeps the caller's list reference, so later changes to that list, and paths added through
     * addPath, are shared with the caller.
     */
    public final void setFiles(final List fileList) {
        files = fileList;
    }

    public final void setPollDirectories(final List list) {
        pollDirectories= list;
    }

    public final void setDynamicSearchFiles(final List fileList) {
        dynamicSearchFiles = fileList;
    }

    public final List getDynamicSearchFiles() {
        return dynamicSearchFiles;
    }

    public final void setSearchExpressions(final List list) {
        searchExpressions= list;
    }

    public final List getSearchExpressions() {
        return searchExpressions;
    }

    public final void setDynamicSearchExpression1(final String expr) {
        dynamicSearchExpression1 = expr;
    }

    public final String getDynamicSearchExpression1() {
        return dynamicSearchExpression1;
    }

    public final void setDynamicSearchExpression2(final String expr) {
        dynamicSearchExpression2= expr;
    }

    public final String getDynamicSearchExpression2() {
        return dynamicSearchExpression2;
    }

    /**
     * Also forwarded to the owner, which does the actual writing.
     */
    public final void setWriteToFile(boolean b) {
        writeToFile = b;
        owner.setWriteToFile(b);
    }

    public final boolean isWriteToFile() {
        return writeToFile;
    }

    public final void setTimeRange(boolean b) {
        timeRange = b;
    }

    public final boolean isTimeRange() {
        return timeRange;
    }

    public final void setTimestamp(boolean b) {
        timestamp= b;
    }

    public final boolean isTimestamp() {
        return timestamp;
    }

    public final void setMixedOutput(boolean b) {
        mixedOutput = b;
    }

    public final boolean isMixedOutput() {
        return mixedOutput;
    }

    public final void setOutputFile(final String path) {
        outputFile = path;
        owner.setOutputFile(path);
    }

    public final String getOutputFile() {
        return outputFile;
    }

    public final List getFiles() {
        return files;
    }

    /**
     * Counts the work units for the whole run. A ZIP archive counts one per entry that matches the
     * file filter, and any other path counts 1. Every dynamic file adds 1, ZIP or not. For
     * example, a.log plus b.zip with three matching entries, and two dynamic files, gives 1 + 3 +
     * 2 = 6. An archive that fails midway keeps the entries counted before the failure.
     */
    public final int countFiles() {
        int count = 0;
        if(files == null) { return 0; }
        for(Iterator i=files.iterator(); i.hasNext();) {
            String file = (String)i.next();
            if(file.toLowerCase().endsWith(".zip")) {
                // Count all entries that match
                FileMatcher match = new FileMatcher(getFileFilter());
                FileInputStream in = null;
                try {
                    in = new FileInputStream(file);
                    ZipInputStream zin = new ZipInputStream(in);
                    ZipEntry e;
                    while ((e = zin.getNextEntry()) != null) {
                        if(match.matches(e.getName())) {
                            count++;
                        }
                    }
                } catch(Exception ex) {
                    logger.log(Level.FINE, getLabel() + "Failed to count files in ZIP-archive.", ex);
                } finally {
                    if(in != null) {
                        try {
                            in.close();
                        } catch(Exception ex) {}
                    }
                }
            } else {
                // Paths are counted without checking that the file exists.
                count++;
            }
        }
        List dynamicFiles = getDynamicSearchFiles();
        if(dynamicFiles != null) {
            count += dynamicFiles.size();
        }
        return count;
    }

    /**
     * Counts only paths not ending in ".zip", case-insensitively, in both lists. For example
     * a.log, b.ZIP and a dynamic c.log give 2.
     */
    public final int countNonZipFiles() {
        int count = 0;
        if(files == null) { return 0; }
        final int size= files.size();
        for(Iterator i=files.iterator(); i.hasNext();) {
            String file = (String)i.next();
            if(!file.toLowerCase().endsWith(".zip")) { count++; }
        }
        List dynamicFiles = getDynamicSearchFiles();
        if(dynamicFiles != null) {
            for(Iterator i=dynamicFiles.iterator(); i.hasNext();) {
                String file = (String)i.next();
                if(!file.toLowerCase().endsWith(".zip")) { count++; }
            }
        }
        return count;
    }

    /**
     * Counts each entry of both lists by walking them, ZIP archives included. The result is the
     * sum of the two list sizes.
     */
    public final int countPaths() {
        int count = 0;
        if(files == null) { return 0; }
        final int size= files.size();
        for(Iterator i=files.iterator(); i.hasNext(); i.next()) {
            count++;
        }
        List dynamicFiles = getDynamicSearchFiles();
        if(dynamicFiles != null) {
            for(Iterator i=dynamicFiles.iterator(); i.hasNext(); i.next()) {
                count++;
            }
        }
        return count;
    }


    /**
     * Sums the on-disk sizes of the paths in both lists. Missing files add 0, and a ZIP archive
     * adds its compressed archive size.
     */
    public final long totalFileLength() {
        long totalLength = 0L;
        if(files == null) { return 0L; }
        for(Iterator i=files.iterator(); i.hasNext();) {
            String file = (String)i.next();
            File f = new File(file);
            if(f.exists()) {
                totalLength += f.length();
            }
        }
        List dynamicFiles = getDynamicSearchFiles();
        if(dynamicFiles != null) {
            for(Iterator i=dynamicFiles.iterator(); i.hasNext();) {
                String file = (String)i.next();
                File f = new File(file);
                if(f.exists()) { totalLength += f.length(); }
            }
        }
        return totalLength;
    }

    public final List getTails() {
        return tails;
    }

    public final List getGreps() {
        return greps;
    }

    /**
     * The flag is forwarded to the owner as its show-in-GUI setting.
     */
    public final void setWriteToTextfield(boolean b) {
        writeToTextfield= b;
        owner.setShowInGui(b);
    }

    public final boolean isWriteToTextfield() {
        return writeToTextfield;
    }

    public final void setRetry(boolean b) {
        retry = b;
    }

    public final boolean isRetry() {
        return retry;
    }

    public final void setDynamicFilter(boolean b) {
        dynamicFilter = b;
    }

    public final boolean isDynamicFilter() {
        return dynamicFilter;
    }

    public final void setDynamicSearch(boolean b) {
        dynamicSearch= b;
    }

    public final boolean isDynamicSearch() {
        return dynamicSearch;
    }

    public final void setDynamicSearchFilterSetting(String s) {
        dynamicSearchFilterSetting = s;
    }

    public final String getDynamicSearchFilterSetting() {
        return dynamicSearchFilterSetting;
    }

    /**
     * Values below 1 are raised to 1, so 0 and -5 both store 1.
     */
    public final void setSearchBuffer(final int n) {
        int buffer = n;
        if(buffer < 1) {
            buffer= 1;
        }
        searchBuffer = buffer;
    }

    public final int getSearchBuffer() {
        return searchBuffer;
    }

    /**
     * Every negative value becomes -1, so -7 stores -1, while 0 stays 0.
     */
    public final void setMaxLines(final int n) {
        int max = n;
        if(max<0) {
            max = -1;
        }
        maxLines= max;
    }

    public final int getMaxLines() {
        return maxLines;
    }

    public final void setExcludeExpression(final String s) {
        excludeExpression = s;
    }

    public final String getExcludeExpression() {
        return excludeExpression;
    }

    /**
     * Builds an HTML label with the expressions inserted unescaped. For example ["foo","bar"] with
     * exclude "baz" gives <html><b>Search Expression</b><br>foo<br><b>AND</b><br>bar<br><b>Exclude
     * Expression</b><br>baz</html>.
     */
    public final String describeSearch() {
        StringBuffer b = new StringBuffer();
        b.append("<html>");
        b.append("<b>Search Expression</b>");
        boolean hadFirst = false;
        if(searchExpressions != null) {
            for(Iterator i=searchExpressions.iterator(); i.hasNext();) {
                if(hadFirst) {
                    b.append("<br><b>AND</b>");
                }
                hadFirst = true;
                final String e = (String)i.next();
                b.append("<br>").append(e);
            }
        }
        if(excludeExpression != null) {
            b.append("<br><b>Exclude Expression</b>");
            b.append("<br>").append(excludeExpression);
        }
        b.append("</html>");
        return b.toString();
    }

    public final void setFileFilter(final String filter) {
        fileFilter = filter;
    }

    public final String getFileFilter() {
        return fileFilter;
    }

    public final void setSleepInterval(final int ms) {
        sleepInterval = ms;
    }

    public final int getSleepInterval() {
        return sleepInterval;
    }

    public final void setHeaders(final boolean b) {
        headers= b;
    }

    public final boolean isHeaders() {
        return headers;
    }

    /**
     * Configures another manager for a fresh run. The file lists, the expression list and the
     * properties map are shared by reference, not duplicated. The output settings go through the
     * target's setters and so also reach the target's owner. The timestamp filter, the poll
     * directories and the main window are not copied. Returns the target for chaining.
     */
    public final TailManager copyConfigurationTo(final TailManager manager) {
        manager.setTailMode(tailMode);
        manager.setFiles(files);

        manager.setSearchExpressions(getSearchExpressions());
        manager.setExcludeExpression(getExcludeExpression());
        manager.setSleepInterval(getSleepInterval());
        manager.setRetry(isRetry());
        manager.setMaxLines(getMaxLines());
        manager.setSearchBuffer(searchBuffer);
        manager.setHeaders(isHeaders());
        manager.setOutputFile(outputFile);
        manager.setWriteToFile(writeToFile);
        manager.setWriteToTextfield(writeToTextfield);
        manager.setFileFilter(getFileFilter());
        manager.setDynamicSearchFiles(dynamicSearchFiles);
        manager.setDynamicSearchExpression1(dynamicSearchExpression1);
        manager.setDynamicSearchExpression2(dynamicSearchExpression2);
        manager.setDynamicSearch(dynamicSearch);
        manager.setDynamicFilter(dynamicFilter);
        manager.setDynamicSearchFilterSetting(dynamicSearchFilterSetting);
        manager.setMixedOutput(mixedOutput);
        manager.setTimestamp(timestamp);
        // getProperties() first creates the map if needed, so both managers then hold one and the
        // same map.
        manager.properties = getProperties();
        // Only the flag is copied. The target builds its own filter from the shared properties
        // when it runs.
        manager.setTimeRange(timeRange);
        return manager;
    }

    /**
     * Public, and also called from run's finally block. Clearing the main window first means that
     * onInitialReadDone calls fired while the workers are being stopped no longer reach the
     * window.
     */
    public final void cleanup() {
        logger.finest(getLabel() + " : Cleaning up...");
        mainWindow = null;
        stopTails();
        owner.closeOutputFile();
    }

    /**
     * Used only in tail mode, where greps holds AppendingTail objects. It returns false as soon as
     * one of them is not yet up to date.
     */
    private boolean allDynamicDone() {
        if(greps == null) { return true; }
        AppendingTail tail;
        for(Iterator i=greps.iterator(); i.hasNext();) {
            tail= (AppendingTail)i.next();
            if(!tail.isUpToDate()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads two properties; getProperty returns "" for a missing key, so trim() always has a
     * string. Only "true" or "yes", in any case, switches an option on. The poller gets the
     * current directories, files and filter, and its result replaces pollDirectories.
     */
    public final List findPollDirectories() {
        boolean deleteEmptyDirs = false;
        String removeSetting = getProperty("prop_key_auto_poll_directories_remove_emtpty_dirs");
        removeSetting = removeSetting.trim();
        if(removeSetting.equalsIgnoreCase("true")
            || (removeSetting.equalsIgnoreCase("yes"))) {
            deleteEmptyDirs = true;
        }
        logger.finest("Automatically remove directories without file is switched to '" + deleteEmptyDirs + "'.");
        boolean poll = false;
        String pollSetting = getProperty("prop_key_auto_poll_directories");
        pollSetting = pollSetting.trim();
        if(pollSetting.equalsIgnoreCase("true")
                || (pollSetting.equalsIgnoreCase("yes"))) {
           poll = true;
        }
        logger.finest("Polling of directory is switched to '" + poll + "'.");
        FilePoller poller = new FilePoller();
        poller.setDirectories(pollDirectories);
        poller.setRemoveEmptyDirectories(deleteEmptyDirs);
        poller.setPollDirectories(poll);
        poller.setMatchedFiles(getFiles());
        poller.setFileFilter(getFileFilter());
        final List fileList = poller.collectDirectories();
        setPollDirectories(fileList);
        return fileList;
    }

    /**
     * Returns the live map, so changes a caller makes to it affect this manager and any manager
     * that shares the map.
     */
    public final Map getProperties() {
        if(properties == null) {
            properties = new HashMap();
        }
        return properties;
    }

    public final void setProperty(final String key, final String value) {
        if(properties == null) {
            properties = new HashMap();
        }
        properties.put(key, value);
    }

    /**
     * A missing key, or a key stored with a null value, comes back as "".
     */
    public final String getProperty(final String key) {
        if(properties == null) {
            properties = new HashMap();
        }
        String value = (String)properties.get(key);
        if(value == null) {
            value = "";
        }
        return value;
    }

    public final TimestampFilter getTimestampFilter() {
        return timestampFilter;
    }

    /**
     * The id comes from instanceCounter at construction time.
     */
    public final String getLabel() {
        return "[ TailCommander {id='" + instanceId + "'} ]";
    }

    /**
     * A multi-line dump of the configuration for logging. getProperties() never returns null, so
     * the properties section is always present, even when the map is empty.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n").append("+++ Configuration (Begin) +++");
        sb.append("\n").append("Files:\t").append(files);
        sb.append("\n").append("File Filter:\t").append(getFileFilter());
        sb.append("\n").append("Sleep (-s):\t").append(getSleepInterval());
        sb.append("\n").append("Retry:\t").append(isRetry());
        sb.append("\n").append("Lines (-n):\t").append(getMaxLines());
        sb.append("\n").append("File Headers (-q):\t").append(isHeaders());
        sb.append("\n").append("Reg. Expressions:\t").append(getSearchExpressions());
        sb.append("\n").append("Search Buffer:\t").append(searchBuffer);
        sb.append("\n").append("Use Time Range:\t").append(timeRange);
        sb.append("\n").append("Use Mixed Output:\t").append(mixedOutput);
        sb.append("\n").append("Append own Timestamp:\t").append(timestamp);
        sb.append("\n").append("Write to Textfield / Stdout:\t").append(writeToTextfield);
        sb.append("\n").append("Write to File:\t").append(writeToFile);
        sb.append("\n").append("Output File:\t").append(outputFile);
        sb.append("\n").append("Use Dynamic Search:\t").append(dynamicSearch);
        sb.append("\n").append("Files used for Dynamic Search:\t").append(dynamicSearchFiles);
        sb.append("\n").append("Dynamic Search Expression 1:\t").append(dynamicSearchExpression1);
        sb.append("\n").append("Dynamic Search Expression 2:\t").append(dynamicSearchExpression2);
        sb.append("\n").append("Use Filter in Dynamic Search:\t").append(dynamicFilter);
        sb.append("\n").append("Filter of Dynamic Search set to:\t").append(dynamicSearchFilterSetting);
        final Map map = getProperties();
        if(map != null) {
            sb.append("\n").append("Other Properties");
            for(Iterator i=map.keySet().iterator(); i.hasNext();) {
                String name = (String)i.next();
                String value = (String)properties.get(name);
                sb.append("\n\t").append(name).append(":\t").append(value);
            }
        }
        sb.append("\n").append("+++ Configuration (End) +++\n");
        return sb.toString();
    }

    /**
     * Package-level static bridge that lets the anonymous adder thread in addFilesAsync reach
     * createTail through an explicit manager reference.
     */
    static TailListener createTailOf(final TailManager manager, final String fileName) {
        return manager.createTail(fileName);
    }

    static Logger getLoggerOf(final TailManager manager) {
        return manager.logger;
    }

    /**
     * Returns the live tails list, so the adder's add() changes the manager's own list.
     */
    static List getTailsOf(final TailManager manager) {
        return manager.tails;
    }
}
