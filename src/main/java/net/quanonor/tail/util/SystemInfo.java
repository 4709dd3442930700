package net.quanonor.tail.util;

/**
 * 
 * Class containing some system-specific information.
 * Such as e.g. Java version. 
 *
 */
public final class SystemInfo {
    
    /**
     * 
     * @return Java Version 
     */
    public static String getJavaVersion() {
        // Returns null if the property is not set.
        return System.getProperty("java.version");
    }

}
