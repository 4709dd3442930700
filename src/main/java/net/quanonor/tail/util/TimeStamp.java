/*
 * Formats the current time. now reuses one shared formatter with a millisecond pattern. formatNow
 * builds a new formatter for each call. Both methods lock the class, because a SimpleDateFormat
 * instance is not thread-safe.
 */
package net.quanonor.tail.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeStamp {
    private static Locale locale = Locale.getDefault();
    /**
     * Shared by every call to now. For a four-digit year the result is 23 characters long.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", locale);
    
    public synchronized static String now() {
        Date d = new Date();
        return formatter.format(d);
    }

    public synchronized static String formatNow(String format) {
        // Its own formatter, so the shared one of now() keeps the full timestamp.
        SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
        Date d = new Date();
        return formatter.format(d);
    }
    
    public static void main(String[] args) {
        String date = now();
        System.out.println(date);
        date = formatNow("yyyy-MM-dd HH:mm:ss.SSS");
        System.out.println(date);
        date = formatNow("yyyy-MM-dd");
        System.out.println(date);
        date = formatNow("HH:mm:ss.SSS");
        System.out.println(date);
    }

}
