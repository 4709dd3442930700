/*
 * Prints timestamped lines to standard output while the static switch is on.
 */
package net.quanonor.tail.util;

/**
 * Quick and dirty logging to console.
 */

public final class ConsoleLog {

    /**
     * Any caller may clear it to silence output.
     */
    public static boolean enabled;
    
    static {
        enabled = true;
    }

    public static synchronized void print(String message) {
        if (enabled) {
            System.out.println(TimeStamp.now() + " - " + message);
        }
    }

}
