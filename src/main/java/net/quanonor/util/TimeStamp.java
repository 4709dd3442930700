package net.quanonor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 
 * Creates string timestamps for logging or formatting timestamps.
 */

public class TimeStamp {

    /**
     * The locale is fixed when the instance is created, so later changes of the default locale do
     * not affect it.
     */
    private Locale locale = Locale.getDefault();

    /**
     * Returns formatted date/time like "2012-01-02 15:52:58.123"
     */
    public final String now() {
        return formatNow("yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * @param pattern for {@link java.text.SimpleDateFormat}
     */
    public final String formatNow(String pattern) {
        // A new SimpleDateFormat per call because that class is not thread-safe.
        return new SimpleDateFormat(pattern, locale).format(new Date());
    }

    /**
     * Prints the same format twice, once through now and once through formatNow.
     */
    public static void main(String[] args) {
        TimeStamp t = new TimeStamp();
        System.out.println(t.now());
        
        System.out.println(t.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));
    }
}
