/*
 * Checks regular expression syntax by compiling each string in turn. The first invalid one throws
 * PatternSyntaxException and ends the check, so a result of false never occurs.
 */
package net.quanonor.tail.util;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Checks if a regular expression is syntactical valid or not.
 */

public final class RegexValidator {

    public static boolean checkPatterns(List<String> list) throws PatternSyntaxException {
        for (String pattern : list) {
            checkPattern(pattern);
        }
        return true;
    }

    private static boolean checkPattern(String pattern) throws PatternSyntaxException {
        Pattern.compile(pattern);
        return true;
    }
}
