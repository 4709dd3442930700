package net.quanonor.tail.tailing;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.quanonor.tail.gui.MainFrame;

/**
 * This class polls files. It can be used to watch if files exist. The files itself can be files
 * on network volumes or local files.
 *
 * The polling has three arguments: The directories to search for files. A file filter. The poll
 * interval.
 *
 * This class consolidates the data and finally tells the main frame about the found files.
 *
 */
public final class FilePoller extends Thread {

  /* ********************************************** */
  /* Fields                                         */
  /* ********************************************** */

  /**
   * The number of milliseconds this thread will
   * pause between getting files.
   */
  private int intervalMillis;

  /**
   * The pattern that matches files if they match the given expression.
   * Each time the list of directories and their files is requested the patterns tries to match all those
   * files.
   */
  private Pattern filePattern;

  /**
   * This is a List of strings. The List contains the absolute paths to the directories that this
   * class looks for files.
   */
  private List directories;

  /**
   * A reference to the mainFrame of the application so that this class can set the matched files.
   */
  private MainFrame mainFrame;

  /**
   * This boolean is true, if the thread should be stopped.
   */
  private volatile boolean stopped;

  /**
   * This boolean is true, if a running update of the file list should be stopped.
   */
  private boolean cancelled;

  private boolean removeEmptyDirectories;

  private boolean pollDirectories;

  /**
   * This list holds all the matched files from each update interval.
   * The absolute paths to the files are stored in this list.
   */
  private List matchedFiles;

  private JLabel statusLabel;

  /**
   * FilePoller is a low-priority thread that rescans the watched directories on an interval and
   * reports matching file paths to the main frame.
   */
  private Logger log = Logger.getLogger(this.getClass().getName());

  /* ********************************************** */
  /* Constructors                                   */
  /* ********************************************** */

  public FilePoller() {
    super();
  }

  public FilePoller(final int interval /* in seconds */,
                    final String filePatternString,
                    final List directories,
                    final MainFrame mainFrame) {
    this();

    // Interval is given in seconds; 0 or less yields 0 ms or a negative value and falls back to
    // one minute, while 1 second gives 1000 ms and is kept.
    this.intervalMillis = interval * 1000; // Seconds to milliseconds
    if (this.intervalMillis <= 5) {
      this.intervalMillis = 60000; // One minute
    }

    this.directories = directories;
    if (this.directories == null) {
      this.directories = new ArrayList();
    }

    // With no directories the poller starts stopped, so run() exits at once without a scan.
    if (this.directories.isEmpty()) {
      stopped = true;
    }

    this.mainFrame = mainFrame;
    compileFilter(filePatternString);
  }

  /* ********************************************** */
  /* Methods from superclasses                      */
  /* ********************************************** */

  public final void run() {
    try {
      // Minimum priority keeps directory scans, possibly over the network, from competing with the
      // GUI.
      setPriority(Thread.MIN_PRIORITY);
      // Keep repeating the task until stopped
      while (!stopped) {
        // Refresh the files
        refreshFiles();

        try {
          // Sleep
          log.finest("Sleeping for '"+intervalMillis+"' ms...");
          // An interrupt only cuts the sleep short; the loop continues unless stopped was also
          // set.
          sleep(intervalMillis);
        } catch (final java.lang.InterruptedException ie) {
          log.fine(toString()+"Was interrupted while sleeping. "+ie.getMessage());
        }
      }
      log.finest("Was stopped. Good by!");
    } finally {
      // Remove references to other objects.
      this.directories = null;
      this.mainFrame = null;
      this.matchedFiles = null;
      this.statusLabel = null;
    }
  }

  /* ********************************************** */
  /* Methods                                        */
  /* ********************************************** */

  public final void stopPolling() {
    log.finest("Stop polling...");
    // Takes effect only at the next loop check or before onPolledFiles; a scan in progress still runs
    // to the end.
    this.stopped = true;
  }

  /**
   * Set the directories to search for files. The given list replaces any existing list.
   *
   * @param aListOfStringsOrNull A List of absolute paths to directories. A Directory is either on network
   *        or on a local drive.
   */
  public final void setDirectories(final List aListOfStringsOrNull) {
    this.directories = aListOfStringsOrNull;
  }

  /**
   * Get all currently watched directories.
   *
   * @return java.util.List Returns a list of absolute paths to the directories that the file poller
   * searches for files to be tailed.
   */
  public final List getDirectories() {
    return this.directories;
  }

  /**
   * Get the directories of the matched files. Returns a list of absolute paths to directories (Strings).
   *
   * @return List The list of absolute paths to the directories
   */
  public final List collectDirectories() {
    log.finest("About to get directories. According to the configuration this action can "+
               "remove directories with no files (in the configuration of this application) "+
               "This might happen if the user removed files manually or if the file "+
               "filter found no matching files in this directories.");
    log.finest("Automatically remove directories without file is switched to '"+
        this.removeEmptyDirectories+"'.");
    log.finest("Polling of directory is switched to '"+
        this.pollDirectories+"'.");

    // The result is rebuilt from the directories of the last matched files, then merged with the
    // old list unless empty directories are removed and some file is matched.
    List foundDirectories = new ArrayList();
    if (this.matchedFiles == null) {
      this.matchedFiles = new ArrayList();
      log.finest("No files.");
      if (this.removeEmptyDirectories) {
        log.finest("Remove directories as well...");
        foundDirectories.clear();
      }
    }

    log.finest("Iteration throught '"+this.matchedFiles.size()+"' files...");
    String nextFileString = null;
    File nextFile = null;
    File nextFileDirectory = null;
    for (final Iterator iter = this.matchedFiles.iterator(); iter.hasNext();) {

      nextFileString = (String) iter.next();
      log.finest("Next file is '"+nextFileString+"'.");

      nextFile = new File(nextFileString);

      // If we remove the directories without files and this file does not exist,
      // then we jump to the next file.
      if (this.removeEmptyDirectories && !nextFile.exists()) {
        log.finest("The file does not exist. Ignore the file and thus its directory.");
        continue;
      }

      nextFileDirectory = nextFile.getParentFile();
      log.finest("The directory of the file is '"+nextFileDirectory+"'.");
      // A relative path with no parent has no directory to add.
      if (nextFileDirectory == null) continue;
      final String nextFileDirectoryString = nextFileDirectory.getAbsolutePath();

      if (!foundDirectories.contains(nextFileDirectoryString)) {
        // Directories of matched files are only added if polling of directories is on or they are
        // watched already.
        if (this.pollDirectories
            || this.directories != null && this.directories.contains(nextFileDirectoryString)) {
          foundDirectories.add(nextFileDirectoryString);
          log.finest("Added directory '"+nextFileDirectory+"'.");
        } else {
          log.finest("Polling directories is OFF. Did not add directory '"+nextFileDirectory+"'.");
        }
      } else {
        log.finest("Did not add directory: It is already contained in the list. Directory is '"+nextFileDirectory+"'.");
      }

    }

    log.finest("Finished getting the directories from the files.");

    // If we do not remove non existing directories, or no file is matched (as before the first
    // scan), then the directories of the matched files are merged with the already existing
    // directories.
    if (!this.removeEmptyDirectories || this.matchedFiles.isEmpty()) {
      log.finest("Adding existing directories to the list created with the files.");
      if (this.directories != null) {
        for (final Iterator iter = this.directories.iterator(); iter.hasNext();) {
          final String nextDirectory = (String) iter.next();
          if (!foundDirectories.contains(nextDirectory)) {
            log.finest("Added directory '"+nextDirectory+"'.");
            foundDirectories.add(nextDirectory);
          } else {
            log.finest("Did not add directory. It is contained in the list already. Directory is '"+nextDirectory+"'.");
          }
        }
      }
    }

    // The directory list is replaced, not updated; getDirectories callers holding the old list
    // keep a stale copy.
    this.directories = foundDirectories;

    final int size = this.directories.size();
    log.finer("Returning '"+size+"' directories...");

    return this.directories;
  }

  /**
   * Try to get the files (according to the current file filter) and the current set of directories.
   * When all files are fetched, it calls mainFrame.onPolledFiles(List) in order tell him about
   * the matched files.
   */
  private void refreshFiles() {

    log.finest("About to poll directories...");

    int fileCount = 0;
    String nextDirectory = null;

    // Get all the directories (this method may remove directories)
    log.finest("Getting directories...");
    // Must run before matchedFiles is replaced, because it derives directories from the previous
    // scan's matches.
    collectDirectories();

    // Create a new List to put the found files into it. The old list is not cleared: it may be
    // the manager's own file list, against which the main frame compares the found files.
    log.finest("Creating file list...");
    this.matchedFiles = new ArrayList();

    // Iterate over the directories
    File[] files = null;
    File directory = null;
    String absolutePathOfFile = null;
    for (final Iterator iter = this.directories.iterator(); iter.hasNext();) {

      if (this.cancelled) {
        log.finer("Update was stopped.");
        break;
      }

      nextDirectory = (String) iter.next();
      log.finest("Look at directory '"+nextDirectory+"'...");

      directory = new File(nextDirectory);
      if (!directory.exists()) {
        log.finest(toString()+"Directory does not exist for absolut path: "+nextDirectory);
        continue;
      } else {
        log.finest(toString()+"Searching directory: "+nextDirectory+" for files matching the "+
                          "pattern: "+this.filePattern.pattern());
      }

      files = directory.listFiles();
      // listFiles returns null on I/O error or when the path is not a directory.
      if (files == null) continue;
      final int length = files.length;
      log.finest("Found '"+length+"' files in directory...");

      // Check all the possible files
      File nextFileFromArray = null;
      for (int i = 0; i<length; i++) {

        if (this.cancelled) {
          log.finer("Update was stopped.");
          break;
        }

        nextFileFromArray = files[i];
        log.finest("Found file '"+nextFileFromArray+"'.");

        // Increase the number of files we looked at...
        fileCount++;
        absolutePathOfFile = nextFileFromArray.getAbsolutePath();
        // Counts every entry looked at, including subdirectories, so the status total exceeds the
        // matched count.
        updateStatus(fileCount);

        if (!nextFileFromArray.isFile()) continue;

        String absolutePath = nextFileFromArray.getAbsolutePath();

        log.finest("Matching file against file filter '"+this.filePattern.pattern()+"'.");
        final Matcher matcher = this.filePattern.matcher(absolutePath);
        // find() matches anywhere in the absolute path; anchor the filter to require a whole-path
        // match.
        if (matcher.find()) {
          this.matchedFiles.add(absolutePath);
          log.finest(toString()+"Added file: "+absolutePath);
        } else {
          log.finest("File does not match file filter. File is '"+absolutePath+
                                       "'. File filter is: '"+this.filePattern.pattern()+"'.");
        }
      }
    }

    // Tell the mainFrame about the matched Files (only
    // when the poller was not stopped in the mean time)
    if (!this.stopped) {
      this.mainFrame.onPolledFiles(this.matchedFiles);
    }
  }

  /**
   * Compile the file filter and set the field to the expression.
   *
   * @param aFileFilterPattern The file filter pattern to set for this file poller.
   */
  private void compileFilter(final String aFileFilterPattern) {
    log.finest("Compiling file filter expression '"+aFileFilterPattern+"'...");
    // An invalid pattern throws PatternSyntaxException out of the constructor or setFileFilter.
    this.filePattern = Pattern.compile(aFileFilterPattern);
  }

  /**
   * Update the status label if there is one set.
   *
   * @param totalCount
   */
  private void updateStatus(final int totalCount) {

    int matchedCount = 0;
    if (this.matchedFiles != null) {
      matchedCount = this.matchedFiles.size();
    }

    String text = null;
    JLabel label = this.statusLabel;
    if (label != null) {
      // First number is entries examined, second is files matched so far.
      text = "Updating File List... "+totalCount+"/"+matchedCount+" (Matched/Added)";
      log.finest("Update text component. Setting its text to: '"+text+"'...");
      final String shown = text;
      // On the event thread; waiting keeps this text ahead of the count the main frame sets after
      // the scan.
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            label.setText(shown);
          }
        });
      } catch (final Exception e) {
        log.fine(toString()+"Could not update the status label. "+e.getMessage());
      }
    }
  }

  /* ********************************************** */
  /* Overrides                                      */
  /* ********************************************** */

  /**
   * Nice String representation of the File Update Thread.
   *
   * @return java.lang.String A string representing this instance.
   */
  public final String toString() {
    return "[ FileUpdateSender ] - ";
  }

  /*
   * Setter
   */
  public final void setRemoveEmptyDirectories(final boolean removeEmptyDirs) {
    this.removeEmptyDirectories = removeEmptyDirs;
  }

  public final void setPollDirectories(final boolean pollDirs) {
    this.pollDirectories = pollDirs;
  }

  /**
   * Set the matched files to the given list. The list must contain absolute paths to FILES.
   */
  public final void setMatchedFiles(final List aListContainingStringsWithAbsolutePathToFiles) {
    this.matchedFiles = aListContainingStringsWithAbsolutePathToFiles;
  }

  public final void setFileFilter(final String aFileFilterString) {
    this.compileFilter(aFileFilterString);
  }

  public final void setStatusLabel(final JLabel aLabel) {
    this.statusLabel = aLabel;
  }

}
