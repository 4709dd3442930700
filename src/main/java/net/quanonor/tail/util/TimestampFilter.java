/*
 * Decides whether a log line's timestamp falls within an inclusive range. The constructor parses
 * both bounds with one SimpleDateFormat and compiles a regex that locates the timestamp. isInRange
 * finds the first regex match in a line, parses it with that same format and compares it with the
 * bounds. isFileModifiedBefore and isTimeBefore compare only against the start date. The static
 * helpers return candidate formats and patterns and test whether a text parses. Every entry point
 * calls initLogger first, because parse failures are logged at FINE before they are rethrown.
 */
package net.quanonor.tail.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filters log lines by the timestamp they contain.
 */
public class TimestampFilter {
    
    /**
     * Used for the bounds and for every matched timestamp, so the lines must use the same format
     * as from and to.
     */
    private SimpleDateFormat dateFormat;

    private Date startDate;
    
    private Date endDate;

    private Pattern pattern;

    /**
     * Stays null until initLogger runs. It is static, so all instances and the static helpers
     * share it.
     */
    private static Logger log;

    /**
     * @param dateFormatTxt
     * @param from
     * @param to
     * @param timestampPattern regex matching the timestamp in a line
     */
    public TimestampFilter(String dateFormatTxt, String from, String to, String timestampPattern) 
        throws Exception 
    { 
        // Runs before the bounds are parsed, because parseDate logs through log when parsing
        // fails.
        initLogger();
        this.dateFormat = new SimpleDateFormat(dateFormatTxt);
        
        // A bound that cannot be parsed makes the constructor throw, so no filter exists with a
        // null bound.
        this.startDate = parseDate(from);
        this.endDate = parseDate(to);
        this.pattern = Pattern.compile(timestampPattern);
    }

    /**
     * 
     * @return List
     */
    public static List getDateFormats() {
        initLogger();
        
        // The formats are listed in the same order as the patterns in getTimestampPatterns, so
        // equal indexes belong together: two-digit years first, each with and without
        // milliseconds.
        List formats = new ArrayList();
        formats.add("yy-MM-dd HH:mm:ss.SSS");
        formats.add("yy-MM-dd HH:mm:ss");

        formats.add("yyyy-MM-dd HH:mm:ss.SSS");
        formats.add("yyyy-MM-dd HH:mm:ss");
        return formats;
    }

    /**
     * 
     * @return List
     */
    public static List getTimestampPatterns() {
        initLogger();
        
        List patterns = new ArrayList();
        // The dot before the milliseconds is unescaped, so it matches any character, for example a
        // comma.
        patterns.add("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.\\d\\d\\d");
        patterns.add("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d");

        patterns.add("\\d\\d\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.\\d\\d\\d");
        patterns.add("\\d\\d\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d");
        return patterns;
    }

    /**
     * 
     * @param test
     * @param format
     * @return boolean, true if the test-string could be parsed, false if not.
     */
    public static boolean canParse(String test, String format) {
        initLogger();
        
        // A new, lenient formatter is used on each call. Text after the parsed date is ignored,
        // but text that fails at the start throws. "XX-09-17 ..." therefore gives false.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            formatter.parse(test);
            return true;
        }
        catch (Exception ex) {
            // +++ Ignored when not parsing
            String msg = "Failed to parse DateFormate during test.";
            // A failure is expected here, so it is logged only at FINE and turned into false.
            log.log(Level.FINE, msg, ex);
        }
        
        return false;
    }

    /**
     * Speed-up by quickly filtering out files that are out of range.
     * 
     * @param fileName
     * @return boolean
     */
    public final boolean isFileModifiedBefore(String fileName) {
        File f = new File(fileName);
        // A missing path or a directory gives false, so such a file is never skipped by this
        // check.
        if (f.exists() && f.isFile()) {
            long lastMod = f.lastModified();
            Date fileLastModDate = new Date(lastMod);
            // The comparison is strict: a file modified exactly at the start date is not before
            // it.
            if (fileLastModDate.before(startDate)) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Checks whether the given time lies before the start date.
     * 
     * @param millis
     * @return boolean
     */
    public final boolean isTimeBefore(long millis) {
        Date d = new Date(millis);
        // Uses the same strict comparison as isFileModifiedBefore; the end date plays no part.
        if (d.before(startDate)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 
     * @param line
     * @return boolean, true if line was in range, false otherwise
     */
    public synchronized final boolean isInRange(String line) 
        throws Exception 
    {
        // First find pattern...
        Matcher m = pattern.matcher(line);
        // find accepts a match anywhere in the line. A line without a timestamp, such as a
        // stack-trace line, gives false rather than an error.
        boolean matchFound = m.find();
        if (!matchFound) {
            return false;
        }
        
        // FOUND IT
        String timestamp = m.group();

        // Guards against a pattern that can match an empty string.
        if (timestamp == null || "".equals(timestamp)) {
            return false;
        }
        
        Date d = null;
        
        try {
            // A match that fails to parse throws rather than returning false, so the caller
            // decides how to handle it.
            d = parseDate(timestamp);
        }
        catch (Exception ex) {
            String txt = ex.getMessage();
            txt += "\n\tThe parsed line in the logfile was:\n\t"+line;
            log.log(Level.FINE, txt, ex);
            // Only the message is carried, with the offending line appended. The parse exception
            // itself was logged at FINE just above.
            throw new Exception(txt);
        }
        
        // Both bounds are inclusive. With start 42.318 and end 43.222, a line at 42.318 fails
        // after but equals the start, so it is accepted. If start is later than end, only a
        // timestamp equal to a bound matches.
        boolean after = d.after(startDate);
        boolean before = d.before(endDate);
        if (after && before) {
            return true;
        } 
        // +++ Start- and end-date are "equal"
        else if (d.compareTo(startDate) == 0) {
            return true;
        }
        else if (d.compareTo(endDate) == 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Creates the logger on first use.
     */
    private static void initLogger() {
        // The check is not synchronized, but each thread that finds log null gets a logger of the
        // same name.
        if (log == null) {
            // The class is loaded lazily and cached in filterClass, so the logger name is
            // "net.quanonor.tail.util.TimestampFilter".
            log = Logger.getLogger(filterClass == null ? 
                (filterClass = classForName("net.quanonor.tail.util.TimestampFilter")).getName() 
                : filterClass.getName());
        }
    }    
    
    /**
     * Caches the class that classForName loads, so the lookup runs only on the first call.
     */
    static Class filterClass;
    /**
     * A ClassNotFoundException is turned into NoClassDefFoundError, an Error, so callers need not
     * declare it.
     */
    static Class classForName(String className) { 
        try { 
        return Class.forName(className); 
         } catch (ClassNotFoundException _ex) { 
           throw new NoClassDefFoundError(_ex.getMessage()); 
          } 
    }


    /**
     * @param args
     */
    public static void main(String[] args) {
        // ---+++---+++---+++
        // Testing date formats
        // ---+++---+++---+++
        String txt = "03-09-17 14:19:43.222";
        String dateFormat = "yy-MM-dd HH:mm:ss.SSS";
        // Expected true: the text matches the format exactly.
        boolean can = canParse(txt, dateFormat);
        
        String txt2 = "XX-09-17 14:19:43.222";
        String dateFormat2 = "yy-MM-dd HH:mm:ss.SSS";
        // Expected false: "XX" fails at the very start of the year field.
        boolean can2 = canParse(txt2, dateFormat2);
        
        String testTimestamp = "03-09-17 14:19:42.318 VBJ ThreadPool Worker id=62";
        String patternTxt = "\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.\\d\\d\\d";
        
        // TRUE
        try {
            // The line's 42.318 lies strictly between 41.111 and 43.222, so both strict checks
            // pass.
            TimestampFilter filter = new TimestampFilter(dateFormat, "03-09-17 14:19:41.111", "03-09-17 14:19:43.222", patternTxt);
            boolean found = filter.isInRange(testTimestamp);
            System.out.println("Was found (true) ="+found);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ex.getCause();
        }

        // TRUE
        try {
            // The line equals the start bound, so it is accepted only through the compareTo
            // branch.
            TimestampFilter filter = new TimestampFilter(dateFormat, "03-09-17 14:19:42.318", "03-09-17 14:19:43.222", patternTxt);
            boolean found = filter.isInRange(testTimestamp);
            System.out.println("Was found (true) = "+found);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Throwable cause = ex.getCause();
            if (cause != null) {
                cause.printStackTrace();
            }
        }
        
        // FALSE
        try {
            // 41.111 is earlier than the start 42.318 and equals neither bound, so the expected
            // result is false.
            TimestampFilter filter = new TimestampFilter(dateFormat, "03-09-17 14:19:42.318", "03-09-17 14:19:43.222", patternTxt);
            String timestamp = "03-09-17 14:19:41.111 VBJ ThreadPool Worker id=62";
            boolean found = filter.isInRange(timestamp);
            System.out.println("Was found (false) ="+found);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Throwable cause = ex.getCause();
            if (cause != null) {
                cause.printStackTrace();
            }
        }
    }
    
    /**
     * 
     * @param toParse
     * @return Date
     * @throws Exception
     */
    private synchronized Date parseDate(String toParse) 
        throws Exception 
    {
        // Synchronized because dateFormat is one shared SimpleDateFormat instance.
        Date d = null;
        try {
            d = dateFormat.parse(toParse);
        }
        catch (Exception ex) {
            String txt = "Failed to parse Date '"+toParse+"'."
               + "\n\tOriginal error message: " + ex.getMessage();
            log.log(Level.FINE, txt, ex);
            // Unlike isInRange, this keeps the parse exception as the cause.
            throw new Exception(txt, ex);
        }
        
        return d;
    }

}
