/*
 * Checks a regex by compiling it: it returns true, or compile's PatternSyntaxException propagates.
 */
package net.quanonor.regexassistant.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A very simple regex validator
 * 
 */
public final class RegexValidator {

	public static boolean isValidRegex(String regex) throws PatternSyntaxException {
		Pattern.compile(regex);
		return true;
	}
}
