package net.quanonor.tail.tailing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class will help to match patterns over multiple lines.
 *
 */
public final class SearchBuffer {

  /**
   * Maximum number of lines joined into one multi-line candidate text.
   */
  private int maxLines;
  private int maxMatches;
  private List lines;
  private List lineNumbers;
  private List matchLines;
  private List matchNumbers;
  private List foundMatches;
  private int lastPosition;

  private Pattern requiredPattern;
  private boolean requireExclude;
  private Pattern excludePattern;
  private List includePatterns;
  /**
   * True when every include pattern is single-line, so only the newest line is kept and matched.
   */
  private boolean singleLine;

  private boolean invertMatch;

  private Logger log = Logger.getLogger(this.getClass().getName());

  public SearchBuffer() {
    super();
    this.lines = new ArrayList();
    this.lineNumbers = new ArrayList();
    this.matchLines = new ArrayList();
    this.matchNumbers = new ArrayList();
    this.foundMatches = new ArrayList();
  }

  /**
   * Set the maximum number of lines to collect for a single match.
   *
   * @param maxCount
   */
  public final void setMaxLines(final int maxCount) {
    this.maxLines = maxCount;
  }

  /**
   * Set the maximum number of matches that will be collected.
   *
   * @param maxCount
   */
  public final void setMaxMatches(final int maxCount) {
    this.maxMatches = maxCount;
  }

  public final void addMatchedLine(final String line, final int currentLineNumber) {

    // Matches are being ignored
    if (this.maxMatches == 0) return;

    int position = this.matchLines.size();

    // For really long running tails, lines of text can fill up memory
    // Therefore we limit the running matches to the maximum number of matches
    if (position >= this.maxMatches && !this.matchLines.isEmpty()) {
      this.matchLines.remove(0);
      this.matchNumbers.remove(0);
    }

    this.matchLines.add(line);
    this.lastPosition = currentLineNumber;
    this.matchNumbers.add(new Integer(this.lastPosition));
  }


  /**
   * Add a line of text to the reverse pattern match buffer.
   *
   * @param line
   * @param currentLineNumber
   * @return The complete matched text as string if the text of the buffered lines
   * match the pattern(s) completely. If no match happened, this method returns null.
   */
  public final String addLine(final String line, final int currentLineNumber) {

    // A lower line number means the source restarted, e.g. a truncated file, so buffered lines no
    // longer belong together.
    if (currentLineNumber < this.lastPosition) {
      this.clearBuffers();
    }

    int position = -1;
    boolean cleanBuffers = false;
    if (!this.singleLine) {
      position = this.lines.size();
      // Only one line is removed per call, so lowering maxLines later shrinks the buffer
      // gradually.
      if (position >= this.maxLines) {
        cleanBuffers = true;
      }
    } else if (!this.lines.isEmpty()) {
      cleanBuffers = true;
    }

    if (cleanBuffers) {
      this.lines.remove(0);
      this.lineNumbers.remove(0);
    }

    this.lines.add(line);
    this.lastPosition = currentLineNumber;
    this.lineNumbers.add(new Integer(this.lastPosition));

    final String result = this.findMatchingText();
    this.expireMatches();
    return result;
  }

  /**
   * Set the include patterns. Compile them beforehand so multiple
   * calls to the file can avoid extra overhead.
   *
   * @param patterns
   */
  public final void setIncludePatterns(final List patterns) {

    // Assumes single-line mode until an expression mentions a construct that can span lines.
    this.singleLine = true;
    Pattern pattern = null;
    this.includePatterns = new ArrayList();

    String expression = null;
    for (Iterator i = patterns.iterator(); i.hasNext(); ) {
      expression = (String)i.next();
      pattern = Pattern.compile(expression);
      this.includePatterns.add(pattern);
      // Case-insensitive checks, so \S and \N also count as multi-line markers.
      if (expression.toLowerCase().indexOf("(?s)")!=-1) this.singleLine = false;
      if (expression.toLowerCase().indexOf("\\n")!=-1) this.singleLine = false;
      if (expression.toLowerCase().indexOf("\\r")!=-1) this.singleLine = false;
      if (expression.toLowerCase().indexOf("\\s")!=-1) this.singleLine = false;

    }
  }

  /**
   * Answers the list of compiled include patterns.
   *
   * @return By default, this method returns null.
   */
  public final List getIncludePatterns() {
    return this.includePatterns;
  }

  /**
   * Set the exclusion pattern. Compile it beforehand so multiple
   * calls to the file can avoid extra overhead.
   *
   * @param expression
   */
  public final void setExcludeExpression(final String expression) {

    // JUST IN CASE...
    if (expression == null) {
      log.finest("Settern pattern for exclude expression to null. The regular expression is null.");
      this.excludePattern = null;
      return;
    }

    // JUST IN CASE AS WELL...
    if (expression.equals("")) {
      log.finest("Settern pattern for exclude expression to null. The regular expression is an empty String.");
      this.excludePattern = null;
      return;
    }

    log.finest("Compiling pattern for exclude expression: "+expression);
    try {
      this.excludePattern = Pattern.compile(expression);
    } catch (final PatternSyntaxException pse) {
      this.excludePattern = null;
      log.log(Level.FINE,  "Failed to compile exclude expression '"+expression+"'.", pse);
      throw pse;
    }
    log.finer("Compiled pattern successfully. Set exclude expression (compiled) to: "+expression);

  }

  /**
   * Answers a list of string lines that matched the pattern or pattern list
   * that this object is currently using.
   *
   * @see #setIncludePatterns(List)
   * @see java.util.List
   */
  public final List getMatchLines() {
    return this.matchLines;
  }

  /**
   * The returned list of numbers is designed to correspond exactly to the list
   * of objects returned from #getMatchLines.
   *
   * For example, when comparing entries by index of each list, an Integer object
   * in this list represents the line number found in the original raw input source
   * (File or stream etc) for the above match at the same list index.
   *
   * @see java.util.List
   * @see java.lang.Integer
   */
  public final List getMatchNumbers() {
    return this.matchNumbers;
  }

  /**
   * Reset the line buffer, match list and all other lists currently in use.
   */
  public final void reset() {
    this.lines = new ArrayList();
    this.lineNumbers = new ArrayList();
    this.matchLines = new ArrayList();
    this.matchNumbers = new ArrayList();
    this.foundMatches = new ArrayList();
  }

  /**
   * @param negate
   */
  public final void setNegated(final boolean negate) {
    this.invertMatch = negate;
  }

  /**
   * When this is true (and the match is not inverted), no text is reported
   * unless a required pattern is set.
   *
   * @param requireExclude
   */
  public final void setRequireExclude(final boolean requireExclude) {
    this.requireExclude = requireExclude;
  }

  /**
   * This pattern, if set, must match before this grep reports a successful
   * Match. Multiple patterns are not yet supported;
   *
   * @param expression
   */
  public final void setRequiredPattern(final String expression) {
    // Unlike the exclude expression, null or empty is not handled here, and a syntax error
    // propagates.
    this.requiredPattern = Pattern.compile(expression);
  }

  /**
   * First checks to make sure that there's a match with the pattern(s) that
   * may have been compiled for this scanner object. Matches are done on lists
   * of strings given to the object in reverse order.
   *
   * If there are no patterns or expressions compiled, the text contained
   * in all the strings placed in the matching buffer will be collected
   * as a single string.
   *
   */
  private String findMatchingText() {

    String lastMatchingGroup = null;
    String nextLine = null;

    // Walks from the newest line backwards, prepending older lines, so each step tests a longer
    // text ending at the latest line; j is how many lines back.
    for (int i=this.lines.size()-1, j=0; i>=0; i--, j++) {

      // get the last line matched (this is reverse matching)
      nextLine = (String)this.lines.get(i);
      lastMatchingGroup = lastMatchingGroup == null ? nextLine : nextLine+'\n'+lastMatchingGroup;

      // A required pattern is demanded but missing: nothing can match
      if (!this.invertMatch && this.requireExclude && this.requiredPattern == null) {
        return null;
      }

      if (this.requiredPattern == null) {

        // Without any filters every text matches
        if (this.includePatterns == null && this.excludePattern == null) {
          return lastMatchingGroup;
        }

        // An empty list of include patterns and no exclude pattern matches every text
        if (this.includePatterns != null && this.excludePattern == null
            && this.includePatterns.size() < 1) {
          return lastMatchingGroup;
        }
      }

      // This method matches ALL include patterns
      if (this.matchesFilters(lastMatchingGroup)) {

        // Line number of the oldest line in the candidate: with lastPosition 20 and j 2 it is 18.
        int lineNumber = this.lastPosition - j;
        /* Ensure there is no duplicates added */
        MatchField newField = new MatchField(lastMatchingGroup, this.maxLines, lineNumber);
        // Prevents the same text block starting at the same line from being reported again while
        // it still sits in the buffer.
        if (this.isDuplicate(lastMatchingGroup, newField)) {
          /* skip results of non-unique matches */
          return null;
        }
        foundMatches.add(newField);
        return lastMatchingGroup;
      }

      // The filters did not match. When only single lines are matched,
      // no further lines are combined.
      if (this.singleLine) {
        return null;
      }
    }

    return null;
  }

  /**
   * Test a string against all the existing filters (if any) to see if the
   * string satisfies all filter expressions.
   *
   *
   * @param text
   * @return boolean
   */
  private boolean matchesFilters(final String text) {

    if (text == null) return false;

    // This method matches ALL include patterns
    Matcher m = null;
    boolean isSatisfied = false;
    Pattern pattern = null;

    if (this.excludePattern != null) {
      m = this.excludePattern.matcher(text);
      // Return false only if this is the case
      isSatisfied = m.find();
      if (isSatisfied) return false;
    }


    if (this.includePatterns != null) {
      for (final Iterator iter = this.includePatterns.iterator();iter.hasNext();) {
        pattern = (Pattern)iter.next();
        m = pattern.matcher(text);
        isSatisfied = m.find();
        // Return false only if this if false
        if (!isSatisfied) return false;
      }

    }

    if (this.requiredPattern != null) {
      m = this.requiredPattern.matcher(text);
      isSatisfied = m.find();
      // Return false only if this if false
      if (!isSatisfied) return false;
    }

    return true;
  }

  /**
   * Returns true if field position is already accounted for
   *
   * @param lastMatchingGroup
   * @param newField
   */
  private boolean isDuplicate(String lastMatchingGroup, MatchField newField) {

    MatchField field = null;
    for (final Iterator iter = this.foundMatches.iterator(); iter.hasNext();) {
      field = (MatchField)iter.next();
      // Only earlier matches whose text is contained in the new candidate are compared by line
      // number.
      if (lastMatchingGroup.indexOf(field.toString()) == -1) continue;
      if (newField.getOrder() == field.getOrder()) {
        return true;
      }
    }
    return false;
  }

  private void expireMatches() {

    // Remove matches that have expired.
    MatchField field = null;
    // Iterates backwards so removals do not shift entries not yet visited.
    for (int i = this.foundMatches.size()-1; i >=0; i--) {
      field = (MatchField)this.foundMatches.get(i);
      field.increment();
      if (field.isExhausted())  {
        this.foundMatches.remove(field);
      }
    }
  }

  private void clearBuffers() {
    this.lines = new ArrayList();
    this.lineNumbers = new ArrayList();
    // Collected match lines are kept; only the rolling line buffer and duplicate tracking restart.
    this.foundMatches = new ArrayList();
  }

}
