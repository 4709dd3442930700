/*
 * Reads a log file once from start to end, passes each line through a SearchBuffer and, when the
 * configured pattern finds a new non-empty match in a line it returns, appends that matched text
 * to a set of other grep tails. The target tails are fixed in the constructor: either every tail
 * the TailManager knows, or, with parent following, those whose ancestor directory maxDepth+1
 * levels up contains this file. seenMatches is shared by applyPattern, resetState and cleanUp, so
 * each distinct match is pushed once per run. run drives the sequence open, configure, read, and
 * always ends with register, cleanUp and a final status.
 */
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quanonor.tail.gui.StatusLabel;
import net.quanonor.tail.util.TimestampFilter;

public final class AppendingGrep extends Tail {

    private StatusLabel view;
    private boolean fileOpened;

    /**
     * Taken from the static instanceCount in the constructor, so each instance gets its own number
     * for toString and log lines.
     */
    private int id;
    private static int instanceCount;
    
    private Pattern pattern;
    private List filters;
    
    
    private SearchBuffer processor;
    /**
     * Distinct matched strings already appended during this run; cleared by resetState and
     * searched linearly with contains.
     */
    private List seenMatches;
    private TailOutputController controller;
    
    private int searchBuffer = 1;
    
    // max. depth of the files to the ROOT, we will allow to append the search
    private int maxDepth;
    
    // append to all, or a list of given Grep instances.
    private boolean followParents;    
    
    // the list of grep instances to which we will append our search results.
    private List matchingGreps;
    
    private String filePath;
    
    private TimestampFilter timestampFilter;
    private boolean useTimestamps;
    
    private boolean paused = false;
    private Logger logger;
    
    /**
     * Passed to the SearchBuffer as its maximum number of matches.
     */
    private int maxLines = 10;
    /**
     * Opened by openFile, then closed and set back to null by cleanUp.
     */
    private LineNumberReader reader = null;
    private boolean done; 
    

    public AppendingGrep(TailOutputController controller, String filePath, TailManager settings) {

	this.id = instanceCount++;
	this.logger = Logger.getLogger(getClass().getName());
	
	this.controller = controller;
	this.filePath = filePath;
	this.settings = settings;
	
	// In console mode no StatusLabel is created, so view stays null and updateStatus and
	// initTooltip do nothing.
	boolean textOutput = controller.isConsoleMode();
	if (! textOutput) {
	    this.view = new StatusLabel();
	    view.setActive(true);
	}

	this.followParents = settings.isDynamicFilter();
	// A missing or non-numeric setting makes parseInt throw, which falls back to depth 0, so only
	// the tail's own directory is compared.
	try {
	    this.maxDepth = Integer.parseInt(settings.getDynamicSearchFilterSetting());
	} catch (Exception e) {
	    this.maxDepth = 0;
	}

	this.seenMatches = new ArrayList();
	this.processor = new SearchBuffer();
	
	// Targets depend on settings, followParents and maxDepth, so this must come after all three
	// are set.
	initAppendTargets();
	initTooltip();
    }

    
    public final void run() {
	
	this.logger.finer(toString() + " : Is running...");

	this.done = false;

	// Clears matches from an earlier run so each match can be appended again when the grep runs
	// again.
	resetState();
	compilePatterns(new ArrayList());
	
	try {
	    if (! openFile()) {
		return;
	    }
	
	    // The processor is configured only after openFile succeeds and before processLines; its
	    // exclude expression is the inherited name and its match limit is maxLines.
	    this.processor.setNegated(true);
	    this.processor.setMaxLines(this.searchBuffer);
	    this.processor.setIncludePatterns(this.filters);
	    this.processor.setExcludeExpression(this.name);
	    this.processor.setMaxMatches(this.maxLines);
	    
	    this.controller.markNewFile();
	    processLines(this.processor);

	    
	} catch (Exception e) {
	    // Any failure while reading lands here; it is logged as a warning, with the stack trace
	    // only at FINE level.
	    updateStatus(6);

	    
	    String message = toString() + " : TODO: Watch!" +
	    			    "\n\tCaught Exception: " + e.getMessage() +
	    			    "\n\t1. possible reason: The cleanup was faster." + 
	    			    "\n\t2. possible reason: New file if the application that writes the filtered files uses a rolling file appender." +
	    			    "\n\t3. possible reason: An error we never had befor. Watch it!" +
	    			    "\n\tFile: " + filePath;  	
	    logger.warning(message);
	    
	    logger.log(Level.FINE, "Details:", e);

	} finally {

	    // Runs on success, on early return and on failure alike, so the reader is closed and the
	    // controller unlocked every time.
	    register();
	    cleanUp();
	    updateStatus(8);
	    logger.finer(toString() + " : Good by!");
	}
    }
    
    
    public final void cleanUp() {
	this.done = true;
	
	// Sets stopRequested, which ends the read loop in processLines, and clears seenMatches.
	requestStop();
	
	// Each release step has its own try, so a failure while closing the reader does not skip the
	// unlock.
	try {
	    if (reader != null) {
		reader.close();
		reader = null;
	    }
	} catch (Exception e) {};
	
	try {
	    // unlock, if locked
	    if (this.controller != null) {
		controller.unlock(this);
	    }	
	} catch (Exception e) {};
	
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
    
    private void requestStop() {
	this.stopRequested = true;
	resetState();
    }
    
    public final String getFilePath() {
	return this.filePath;
    }
    
    public final void setFollowParents(boolean do_follow) {
	this.followParents = do_follow;
    }
    
    public final void setMaxDepth(int max) {
	this.maxDepth = max;
    }

    public final void setPattern(String pattern) {
	this.pattern = Pattern.compile(pattern);
    }
    
    public final void setFilters(List filters) {
	this.filters = filters;
	compilePatterns(filters);
    }
    
    
    public final StatusLabel getStatusIcon() {
	return view;
    }
    
    
    public final void setSearchBuffer(int lines) {
	this.searchBuffer = lines;
    }
    
    
    public final List getMatchingGreps() {
	return this.matchingGreps;
    }
    
    
    public final boolean isDone() {
	return done;
    }
    

    public final List getSeenMatches() {
	return this.seenMatches;
    }



    /**
     * Does nothing while seenMatches does not exist yet; otherwise it clears the recorded matches
     * and recompiles, first with an empty list and then with the current filters.
     */
    private void resetState() {

	// nothing more to do
	if (this.seenMatches == null) {
	    return;
	}

	this.seenMatches.clear();
	compilePatterns(new ArrayList());
	compilePatterns(this.filters);
    }

    
    public final void setTimestampFilter(TimestampFilter timeFilter) {
	this.timestampFilter = timeFilter;
    }
    
    
    public final void setTimestampEnabled(boolean state) {
	this.useTimestamps = state;
    }


    /**
     * Returns true when match was already recorded and leaves the list unchanged; otherwise adds
     * it and returns false.
     */
    private boolean recordMatch(String match) {

	if (this.seenMatches.contains(match)) {
	    return true;
	}

	this.seenMatches.add(match);
	return false;
    }


    private void updateStatus(int status) {
	
	if (this.view == null) {
	    return;
	}
	
	this.view.setState(status);
    }
    

    private boolean openFile() {
	
	// The body runs at most once: success breaks out, and failure returns false after cleanUp. If
	// a stop was already requested, the loop is skipped and true is returned with no reader, and
	// processLines then ends at its stop check before reading.
	while (! stopRequested) {
	    
	    try {
		this.fileOpened = false;
		
		reader = new LineNumberReader(new BufferedReader(new FileReader(filePath)));
		
		this.fileOpened = true;
		updateStatus(1);
		
	    } catch (Exception e) {
		
		if (view != null) {
		    view.setActive(true);
		}	    
		updateStatus(0);
		
		cleanUp();
		return false;		// one shot
	    }
	    
	    if (fileOpened) {
		break;				// done here 
	    }
	}
	
	return true;
    }
    

    private void processLines(SearchBuffer processor) throws Exception {
	
	String line = null;
	int lineNumber;
	
	updateStatus(7);
	
	// while we are able to read the file without error.
	while (! stopRequested && (line = reader.readLine()) != null) {
	    
	    lineNumber = reader.getLineNumber();
	    
	    // Lines read while paused are consumed and counted but dropped, so resuming continues from
	    // the current position and does not replay them.
	    if (paused) {
		continue;
	    }
	    processLine(line, lineNumber, processor);
	}
    }
    

    private void processLine(String line, int lineNumber, SearchBuffer processor) {
     
	int filterCount = processor.getIncludePatterns().size();
	String match;	
	  
	// With no include patterns and no exclude name there is nothing to search for, so the line is
	// ignored.
	if (filterCount < 1 && this.name == null) {
	    return;
	}

	// addLine returns the text to test, or null when the buffer yields nothing for this line.
	match = processor.addLine(line, lineNumber);
	if (match == null) {
	    return;
	}

	applyPattern(match);
    }

	
    
    private void applyPattern(String line) {
		
	GrepTail grepInstance;
	
	// Both a target list and a pattern are required; without either, no line is acted on.
	if (this.matchingGreps == null) {
	    return;
	}
	
	if (this.pattern == null) {
	    return;
	}
	    
	Matcher matcher = this.pattern.matcher(line);
	String group = null;
	boolean found;
		
	// find takes the first match anywhere in the line, and only that matched group is appended.
	// For example, pattern id=\d+ on "x id=42 y" appends "id=42".
	found = matcher.find();
		    
	if (! found) {
		return;	// does not match
	}
		    
	group = matcher.group();
	if ("".equals(group)) {
		return; //nothing to do :)
	}

	// was the string already seen? 
	if (this.seenMatches.contains(group)) {
	    return;
	}

	
	// check if the timestamp matches, if we want to filter timestamps
	if (! passesTimestamp(line)) {
	    return; 
	}

	
	// we store only entries, that the timestamps range does fulfill.
	recordMatch(group);
		
	// Every target receives the same group text, in list order.
	Iterator iterator = this.matchingGreps.iterator();
	while (iterator.hasNext()) {
	    grepInstance = (net.quanonor.tail.tailing.GrepTail) iterator.next();
	    grepInstance.appendExpression(group);				
	}
    }



    private boolean passesTimestamp(String line) {
	
	// timestamps not enabled
	if (! useTimestamps) {
	    return true;
	}
	
	// not set? is allowed
	if (this.timestampFilter == null) {
	    return true;
	}

	
	try {
	    // An exception from the filter counts as out of range, so the line is dropped and the
	    // failure is logged.
	    return this.timestampFilter.isInRange(line);
	} catch (Exception e) {

	    String  message = toString() + ": Timestamp Filter has return an error." +
	    				"\n\tThe logfile is: " + filePath +
	    				"\n\t" + e.getMessage();  
	    logger.warning(message);
	    logger.log(Level.FINE, toString() + ": Details:", e);	    

	    return false;
	}
    }


    /**
     * Checks all incoming greps and adds the ones we can write to.
     */ 
     private void initAppendTargets() {

	 List matchedTailObjects;
	 
	 // without following parents, append to all tails
	 if (! followParents) {
	     
	     matchedTailObjects = this.settings.getTails();
	     if (matchedTailObjects == null) {
		 return;
	     }
	     
	     this.matchingGreps = matchedTailObjects;
	     return;
	 }


	if (this.settings == null) {
	    return;
	}

	matchedTailObjects = this.settings.getTails();
	if (matchedTailObjects == null) {
	    return;
	}
     
    	this.matchingGreps = new ArrayList();

	Iterator iterator = matchedTailObjects.iterator();
	while (iterator.hasNext()) {
	    Tail grepInstance = (Tail) iterator.next();

	    // we do not care about the object itself, all we need is the path
	    String path = grepInstance.getFilePath();

	    // extract the parent name
	    File parent = new File(path);
	    
	    boolean reachedRoot = false;
	    
	    // up to which level are we allowed parent directories.
	    for (int count = 0; count <= this.maxDepth; count++) {
		
		parent = parent.getParentFile();
		
		// Running out of parents means the climb reached the root, and the tail is accepted
		// without a path test.
		if (parent == null) {
		    reachedRoot = true;		// reached the root
		    break;
		}
	    }
	    
	    String absolute;    
	    if (reachedRoot) {
		
		matchingGreps.add(grepInstance);
	    
	    } else {
		absolute = parent.getAbsolutePath();
		// Accept the tail when our file path lies in that ancestor directory.
		if (new File(filePath).toPath().startsWith(absolute)) {
		    matchingGreps.add(grepInstance);
		}
	    }

	}
    }
     
    
    /**
     * Sets a fixed explanatory tooltip, and only in GUI mode.
     */
    private void initTooltip() {

	if (this.view == null) {
	    return;
	}
	
	StringBuffer tooltipText = new StringBuffer();
	
	tooltipText.append("This Grep tries to append regular Expressions to other Greps.");
	
	view.setToolTipText(tooltipText.toString());
    }
    
  
    public final String toString() {
        return "Appending Grep { [ file=" + filePath + " ]," +
		      "[ id=" + this.id + " ] }";
    }
}
