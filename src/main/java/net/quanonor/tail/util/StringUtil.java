package net.quanonor.tail.util;

import java.util.regex.Pattern;

/**
 * 
 * Class containing String-specific utility methods.
 * Such as e.g. to replace a literal substring 
 * with another literal substring. 
 * 
 *
 */
public final class StringUtil {
    
    /**
     * @return String
     */
    public static String replaceLiteral(String text, String toReplace, String replacement) {
        // Null or empty input, or text without toReplace, returns text unchanged.
        if (text == null) {
            return text;
        }
        
        if (toReplace == null) {
            return text;
        }
        
        if (replacement == null) {
            return text;
        }
        
        if (text.equals("")) {
            return text;
        }
        
        // An empty toReplace would match at every position and loop forever, so it is rejected
        // here.
        if (toReplace.equals("")) {
            return text;
        }
        
        if (text.indexOf(toReplace) == -1) {
            return text;
        }

        // text = textBefore() + replacement + textAfter()

        String txt = text; 
        StringBuffer buf = new StringBuffer();
        // Matches are found left to right and never overlap. Example: "aaa" with "aa" replaced by
        // "b" gives "ba".
        while (txt.indexOf(toReplace) != -1) {
            String before = txt.substring(0, txt.indexOf(toReplace));
            String after = txt.substring(txt.indexOf(toReplace) + toReplace.length());
            buf
                .append(before)
                .append(replacement);
            txt = after;
        }
        
        // Now also add the last part in. 
        buf.append(txt);
        
        return buf.toString();
    }

    /**
     * 
     * @param pattern
     * @return boolean
     */
    public static boolean isValidRegex(String pattern) {
        try {
            // A null pattern makes compile throw, and the catch turns it into false.
            Pattern.compile(pattern);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

}
