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

import net.quanonor.tail.util.ConsoleLog;
import net.quanonor.tail.util.TimestampFilter;

/**
 * A thread that tails one file. Lines selected by the SearchBuffer are matched against
 * matchPattern, and each distinct match text is forwarded to the listener tails once until
 * resetMatches runs.
 */
public final class AppendingTail extends Tail {

	private static int instanceCount;

	private int tailId;

	// Suppresses the read-done notification at the end of run() when true.
	private boolean initialReadDone;

	private boolean paused = false;

	// The parent controller, a file writer.
	private TailOutputController controller;

	// The file path to the log file.
	private String filePath;

	private net.quanonor.tail.gui.StatusLabel statusIcon;
	private LineNumberReader reader = null;
	private boolean fileOpened;

	// Size of the log file from the last read cycle.
	private long lastFileLength;

	// List used to contain lines matched to regular expression.
	private List matchedLines;

	// List<String> containing a regular expression.
	private List expressions;

	private SearchBuffer lineBuffer;

	private boolean retryOnFailure;

	private boolean appendMode;

	private List listeners;

	// true, if this file was 'touched' in the last read poll
	// cycle.
	private boolean upToDate;

	// Compiled pattern.
	private Pattern matchPattern;

	// Poll interval in milliseconds.
	private int pollInterval;

	// Lines to search for a single match.
	private int searchBuffer;

	private Logger logger;

	private int parentDepth;

	private TimestampFilter timestampFilter;
	private boolean useTimestampFilter;
	private int lineLimit;

	public AppendingTail(final TailOutputController controller, //
			String filePath, TailManager settings) {

		// assign instance id.
		tailId = instanceCount++;
		logger = Logger.getLogger(getClass().getName());

		pollInterval = 500;
		searchBuffer = 1;
		lineLimit = 10;

		this.controller = controller;
		this.filePath = filePath;

		this.settings = settings;

		fileOpened = false;

		boolean isConsole = controller.isConsoleMode();

		if (!isConsole) {
			statusIcon = new net.quanonor.tail.gui.StatusLabel();
			statusIcon.setActive(false);
		}

		appendMode = settings.isDynamicFilter();

		// determine level of upwards parent directory
		try {
			// A missing or non-numeric setting falls back to depth 0, meaning the listener file's
			// own directory.
			parentDepth = Integer.parseInt(settings.getDynamicSearchFilterSetting());
		} catch (final Exception e) {
			parentDepth = 0;
		}
		matchedLines = new ArrayList();

		lineBuffer = new SearchBuffer();

		// Build a list of all running tailings.
		buildListeners();

		updateTooltip();
	}

	public final void run() {
		logger.finer(toString() + " : Is running...");
		upToDate = false;

		// Reset match list.
		resetMatches();

		try {
			// Initialize the file reader.
			if (!this.openFile()) {
				return;
			}

			// Give lineBuffer, where to search for patterns.

			lineBuffer.setNegated(true);
			lineBuffer.setMaxLines(searchBuffer);
			lineBuffer.setIncludePatterns(expressions);
			lineBuffer.setExcludeExpression(name);
			lineBuffer.setMaxMatches( lineLimit );

			// With lineLimit -1, the initial read goes line by line, the same way as the polling
			// loop. Otherwise readAll gathers candidates first and then replays them. The default
			// is 10.
			if (lineLimit == -1) {
				this.readLines(lineBuffer);
			} else {

				this.readAll(lineBuffer);
			}

			// To our parent: I have done my initial read.
			register();

			// Integer division. The default 500 ms gives a 50 ms sleep, and any interval below 10
			// gives 0.
			final long POLL_DELAY = pollInterval / 10;

			while (!stopRequested) {

				// Read all lines from the buffer.
				
				try {
				this.readLines(lineBuffer);
				} catch( Exception e ) {
					logger.log(Level.FINE, toString() + " - Error reading file to the end. ",
							e);
					throw new Exception( toString() + " - Error reading file to the end. " + e.getMessage(), e );
				}

				// Hold the current file size.
				lastFileLength = new File(filePath).length();

				upToDate = true;

				// Sleep for a tenth of the poll interval.
				try {
					sleep(POLL_DELAY);
				} catch (final InterruptedException e) {
					final StringBuffer msg = new StringBuffer(). //
							append(toString() + " : Was interrupted while sleeping. Does not tail the file '").append(
							filePath).append("' any longer...");

					ConsoleLog.print(msg.toString());
					reportStatus(6);
					e.printStackTrace();
					return;
				}

				File tmp = new File(filePath);
				// The file may have been deleted.
				if (!this.checkReadable(tmp)) {

					// If the problem persists, stop the tailing for this file.
					if (retryOnFailure && !this.openFile()) {
						break;
					}
				} else if (!this.checkNotTruncated(tmp)) {
					// The file may have been truncated.

					// If the problem persists, stop the tailing for this file.
					if (retryOnFailure && !openFile()) {
						break;
					}
				}

			} // end of infinite loop
		} catch (Exception e) {
			// Any exception ends this tail's thread. Status 6 is also what an interrupted sleep
			// reports.
			this.reportStatus(6);
			StringBuffer msg = new StringBuffer();
			msg.append(this.toString()); //
			msg.append(" : TODO: Watch!");
			msg.append("\n\tCaught Exception: ");
			msg.append(e.getMessage());
			msg.append("\n\t1. possible reason: The cleanup was faster.");
			msg.append("\n\t2. possible reason: New file if the application that writes the filtered files uses a rolling file appender.");
			msg.append("\n\t3. possible reason: An error we never had befor. Watch it!");
			msg.append("\n\tFile: " + filePath);
			logger.warning(msg.toString());
			logger.log(Level.FINE, "Details:", e);
		} finally {

			// Called here even if register() already notified the manager, unless a stop was
			// requested.
			if (!this.stopRequested && !this.initialReadDone) {
				logger.finest(toString() + " - sending intial read done...");
				settings.onInitialReadDone(this);
			}

			this.cleanUp();
			logger.finer(toString() + " : Good by!");
		}
	}

	public final void cleanUp() {
		// Set before shutdown so that anything waiting on isUpToDate() does not wait on a stopped
		// tail.
		upToDate = true;
		shutDown();

		this.releaseResources();

		logger.finer(this.toString() + " : Clean up done.");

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
	 * We do not read the file any longer. Our work has been done.
	 * 
	 */
	private void shutDown() {
		stopRequested = true;

		// Release as much Ressources as possible.
		resetMatches();

		// An empty list leaves no compiled patterns in the base class.
		compilePatterns(new ArrayList());
	}

	public final String getFilePath() {
		return filePath;
	}

	public final void setAppendMode(boolean append) {
		appendMode = append;
	}

	public final void setParentDepth(int level) {
		this.parentDepth = level;
	}

	public final void setPattern(String expression) {
		// An invalid expression throws PatternSyntaxException here, and the previous pattern is
		// then kept.
		matchPattern = Pattern.compile(expression);
	}

	public final void setPatterns(List list) {
		// Strings stored raw for the SearchBuffer and also compiled into the base-class pattern
		// list.
		expressions = list;
		this.compilePatterns(list);
	}

	public final net.quanonor.tail.gui.StatusLabel getStatusIcon() {
		return this.statusIcon;
	}

	public final void setPollInterval(int interval) {
		pollInterval = interval;
	}

	public final void setSearchBuffer(int lines) {
		this.searchBuffer = lines;
	}

	/**
	 * @param retry
	 *            True, if the tailer should retry to open and read the file, if
	 *            the file could not be read.
	 */
	public final void setRetryOnFailure(boolean retry) {
		this.retryOnFailure = retry;
	}

	public final void setLineLimit(int n) {
		this.lineLimit = n;
	}

	public final List getListeners() {
		return listeners;
	}

	/**
	 * This poll cycle is over. We read all remaining new lines from the file -
	 * and every line was matched to regular expressions.
	 */
	public final boolean isUpToDate() {
		return this.upToDate;
	}

	public final List getMatchedLines() {
		return matchedLines;
	}

	/**
	 * Reset list of matched lines, thus all matches to regular expressions.
	 */
	private void resetMatches() {
		if (matchedLines == null) {
			return;
		}
		matchedLines.clear();

		// Rebuilds the compiled list from expressions and drops any patterns added since.
		compilePatterns(new ArrayList());
		compilePatterns(this.expressions);
	}

	public final void setTimestampFilter(TimestampFilter filter) {
		timestampFilter = filter;
	}

	public final void setUseTimestampFilter(boolean b) {
		this.useTimestampFilter = b;
	}

	/**
	 * Allow only uniq Strings matching to expression.
	 * 
	 * @param match
	 *            to be added to the list of matched lines.
	 * @return true, if the match was already in the list.
	 */
	private boolean addMatch(String match) {
		if (matchedLines.contains(match)) {
			return true;
		}

		matchedLines.add(match);
		return false;
	}

	/**
	 * @param status
	 *            State to write to the status label.
	 */
	private void reportStatus(final int status) {
		if (statusIcon == null) {
			return;
		}
		this.statusIcon.setState(status);
	}

	/**
	 * Returns false, if the tailing should stop, if the file could not be
	 * opened.
	 */
	private boolean openFile() {

		// Releases the old reader first so a reopen does not leave it open. The loop ends only
		// when the file opens or a stop is requested.
		releaseResources();
		while (!stopRequested) {
			try {
				fileOpened = false;

				reader = new LineNumberReader(new BufferedReader(new FileReader(
						filePath)));
				fileOpened = true;
				reportStatus(1);
			} catch (Exception e) {

				// Registers even on failure, so the manager does not wait for an initial read that
				// may never come.
				this.register();

				// Stop tailing.
				this.upToDate = true;

				// Without retry, a single failed open stops the tail and returns false.
				if (!retryOnFailure) {

					if (statusIcon != null) {
						statusIcon.setActive(true);
					}

					reportStatus(0);

					this.cleanUp();
					return false;
				}

				reportStatus(2);

				try {
					// Is because file is not found
					this.sleep(pollInterval * 10);
				} catch (InterruptedException e1) {

					String m1 = toString()
							+ " : Was interrupted. Stopp Tailing file: "
							+ filePath;
					logger.log(Level.WARNING, "", e1);
					return false;
				}
			}

			if (fileOpened) {
				break;
			}
		}
		return true;
	}

	/**
	 * Releases the resources if the file can not be read.
	 * 
	 * @return False, if the file can not be read and its resources were released.
	 */
	private boolean checkReadable(final File file) {
		if (!file.canRead()) {

			logger.fine(toString()
					+ " - File can not be read. (tmp file = "
					+ file.getAbsolutePath() + ")");
			releaseResources();
			return false;
		}
		return true;
	}

	/**
	 * Informs that the tailer is about to read all lines from the file.
	 * <li>If length of the file is shorter than the time before,
	 * release the resources.
	 * <li>Else do nothing.
	 * 
	 * @return True, if stream still open, false if reopen stream is
	 *         neccessary.
	 */
	private boolean checkNotTruncated(final File file) {
		final long fileLength;
		// Equal or greater length keeps the stream and its position.
		if ((fileLength = file.length()) < this.lastFileLength) {
			logger.fine(toString()
					+ " - File length is shorter than befor. Old file length="
					+ lastFileLength + " , new file lenght=" + fileLength);

			releaseResources();
			return false;
		}
		return true;
	}

	/**
	 * Read all lines from file to the end.
	 * 
	 * @throws Exception
	 *             if the file could not be read any longer.
	 */
	private void readAll(final SearchBuffer buf) throws Exception {
		String line = null;
		while (!stopRequested && null != (line = reader.readLine())) {

			this.reportStatus(3);
			buf.addMatchedLine(line, reader.getLineNumber());
		}
		
		// The candidate lists are fetched before reset() and replayed afterwards. The two
		// iterators advance together, so the lists must be the same length.
		List matchLines = buf.getMatchLines();
		List matchNumbers = buf.getMatchNumbers();

		Iterator lineIterator = matchLines.iterator();
		Iterator numberIterator = matchNumbers.iterator();

		buf.reset();
		while (lineIterator.hasNext()) {
			String expressionResult = buf.addLine((String) lineIterator.next(),
					(Integer) numberIterator.next());
			if (expressionResult != null) {
				this.collectMatch(expressionResult);
			}
		}

		this.reportStatus(1);
	}

	/**
	 * Read all lines from the file.
	 * 
	 * @throws Exception
	 */
	private void readLines(final SearchBuffer buf) throws Exception {
		String line = null;
		while (!this.stopRequested && null != (line = reader.readLine())) {

			int lineNumber = reader.getLineNumber();

			// Lines read while paused are consumed and lost. Resuming continues from the current
			// file position.
			if (!paused) {
				processLine(line, lineNumber, buf);
			} else {
				// Paused: the line is skipped.
				this.reportStatus(3);
			}
		}
		this.reportStatus(1);
	}

	/**
	 * Process a single line and match to all regular expressions added to this
	 * tailer.
	 * 
	 * @param line
	 *            to be processed.
	 * @param lineNumber
	 *            number of that line in the logfile.
	 * @param buf
	 *            the SearchBuffer where to ask for expressions found.
	 */
	private void processLine(final String line, final int lineNumber,
			final SearchBuffer buf) {

		final int patternCount = buf.getIncludePatterns().size();

		// Do we have _any_ pattern to search for? Do we have a Name to describe
		// this Tailing element
		if (patternCount < 1 && this.name == null) {
			return;
		}

		final String expressionResult = buf.addLine(line, lineNumber);
		if (expressionResult != null) {
			this.collectMatch(expressionResult);
		}

	}

	/**
	 * Try to match with the currently from GUI set pattern. If matching to this
	 * pattern too, add the match to all added listeners.
	 * 
	 * @param line
	 */
	private void collectMatch(final String line) {

		// Did anybody listen at me?
		if (listeners == null) {
			return;
		}

		// Did we get a pattern at all to search for with this tailer?
		if (matchPattern == null) {
			return;
		}

		String firstMatch = "";

		Matcher m = matchPattern.matcher(line);
		if (!m.find()) {
			return;
		}

		firstMatch = m.group();

		if ("".equals(firstMatch)) {
			return;
		}

		// The duplicate check comes before the timestamp filter. A match rejected by the filter is
		// not recorded and can pass on a later line.
		if (matchedLines.contains(firstMatch)) {
			return;
		}

		if (!passesTimestampFilter(line)) {
			return;
		}

		// Add if it is an uniq item to the former added elements.
		this.addMatch(firstMatch);

		TailListener current;
		for (final Iterator i = listeners.iterator(); i.hasNext();) {
			current = (TailListener) i.next();
			current.onMatch(firstMatch);
		}
	}

	private boolean passesTimestampFilter(String line) {
		if (!useTimestampFilter) {
			return true;
		}

		if (timestampFilter == null) {
			return true;
		}

		boolean ok = false;
		try {
			ok = timestampFilter.isInRange(line);
		} catch (Exception e) {
			String msg = toString() + ": Timestamp Filter has return an error.";
			msg = msg + "\n\tThe logfile is: " + filePath;
			msg = msg + "\n\t" + e.getMessage();
			logger.warning(msg);
			logger.log(Level.FINE, toString() + ": Details:", e);
			return false;
		}

		return ok;
	}

	/**
	 * Add self as listener to all running tailings. Running tailings, for which
	 * AppendFilter is set.
	 */
	private void buildListeners() {
		if (!appendMode) {
			// If we should not apending, use all tails.
			final List currentTails = settings.getTails();
			if (currentTails == null) {
				return;
			}
			// In this mode it is the manager's own list, so tails added to it later also receive
			// matches.
			listeners = currentTails;
			return;
		}

		if (settings == null) {
			return;
		}

		final List currentTails = settings.getTails();
		if (currentTails == null) {
			return;
		}
		// If line matches more then this depth, not add listener.
		// depth = 0, same line.
		// depth = 1, the parents.
		// depth = 2, one level above.
		// depth = n, an undefined level above...

		listeners = new ArrayList();
		TailListener listener;
		for (final Iterator i = currentTails.iterator(); i.hasNext();) {
			listener = (TailListener) i.next();

			// Try to go up our directory chain in the file system. If we can get
			// our this.filePath as a parent, then match - add listener.

			String listenerPath = listener.getFilePath();
			File f = new File(listenerPath);
			boolean found = false;
			// Climbs parentDepth + 1 levels from the listener's file. For depth 0 and
			// "/var/log/a/x.log" the parent is "/var/log/a", and this tail's path must lie in
			// that directory. If the chain runs out before that, the listener is added without a
			// test.
			for (int j = 0; j <= parentDepth; j++) {
				f = f.getParentFile();
				if (f == null) {
					listeners.add(listener);
					found = true;
					break;
				}
			}
			if (!found) {
				String parent = f.getAbsolutePath();
				// Compared by path elements, so "/var/log/ab/y.log" does not start with
				// "/var/log/a".
				if (new File(this.filePath).toPath().startsWith(parent)) {
					listeners.add(listener);
				}
			}
		}
	}

	private void releaseResources() {
		logger.finest(toString() + " - Releasing ressources...");

		try {
			if (reader != null) {
				reader.close();
				reader = null;
			}

		} catch (final Exception ignore) {
		}

		try {

			// Let the reader get garbage collected.
			if (reader != null) {
				reader.close();
				reader = null;
			}

		} catch (final Exception e) {
			logger.log(Level.FINEST, toString()
					+ " - Caught Exception - Releasing ressources - Closing stream", e);
		}

		try {

			// Make sure, the lock on the controller gets released
			// to prevent a blocking/waiting for himself state
			if (controller != null) {
				// Releases any output lock held by this tail so that other tails are not left
				// waiting on a reader that is closed.
				controller.unlock(this);

			}
		} catch (final Exception e) {
			logger.log(Level.FINEST, toString()
					+ " - Caught Exception - Releasing ressources - Unlocking caller", e);
		}
	}

	private void updateTooltip() {
		if (statusIcon == null) {
			return;
		}

		StringBuffer tooltip = new StringBuffer();
		tooltip
				.append("This Tail tries to append regular Expressions to other Tails.");
		this.statusIcon.setToolTipText(tooltip.toString());
	}

	public final String toString() {
		String result;

		result = new StringBuffer().append("Appending Tail { [ file=").append(
				filePath).append(" ],[ id=").append(tailId).append(" ] }")
				.toString();

		return result;
	}

}
