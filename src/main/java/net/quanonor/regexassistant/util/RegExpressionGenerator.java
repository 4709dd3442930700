/*
 * Builds a regular expression from a sample string by sorting each character into a class from one
 * of three pattern maps and collapsing runs of the same class. Each public generate method first
 * picks a map into activePatterns and then walks the characters. findMatchingPattern names each
 * character's class, and consecutive equal classes form a run. A run is written out through
 * appendCount, appendPlus or appendWordPlus when the class changes or the sample ends. Characters
 * with no class are written literally, escaped through specialChars except in generateWord, and
 * the first line terminator seen adds a leading (?s) once.
 */
package net.quanonor.regexassistant.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used to convert a text example into a regular regex.
 * 
 */
public final class RegExpressionGenerator {

	/**
	 * Holds whichever map the last generate call selected. The append helpers and
	 * findMatchingPattern read it, so it must be assigned before they run. Its keys are regex
	 * source strings and its values the compiled Patterns.
	 */
	private Map activePatterns;
	private Map generalPatterns;
	private Map alphaPatterns;
	private Map wordPatterns;
	private List specialChars; // chars that need to be escaped

	public RegExpressionGenerator() {
		initPatterns();
		initSpecialChars();
	}

	public String generate(String sample) {
		boolean dotAll = false;

		activePatterns = generalPatterns;
		StringBuffer result = new StringBuffer();
		char[] chars = sample.toCharArray();

		int currentCount = 0;
		String lastPattern = "";
		char nextChar;
		for (int i = 0, size = chars.length; i < size; i++) {
			nextChar = chars[i];

			// check if multiline
			if (nextChar == '\n' || nextChar == '\r' || nextChar == '\u0085'
					|| nextChar == '\u2028' || nextChar == '\u2029') {
				// The flag is inserted at index 0 so it leads the whole expression, and dotAll
				// limits it to one insertion however many line breaks follow. It lets . in the
				// result cross line terminators, which the .+? from appendWordPlus depends on.
				if (!dotAll) {
					result.insert(0, "(?s)");
					dotAll = true;
				}
			}

			String nextRegex = findMatchingPattern(nextChar);
			if (nextRegex == null) { // no matching pattern found
				// if last char had pattern
				if (!"".equals(lastPattern)) {
					// append pattern to result
					result.append(appendCount(lastPattern, currentCount));
				}
				// append char (but escape it if necessary)
				result.append(escapeChar(nextChar));
				// Clearing lastPattern makes the next classified char open a new run instead of
				// extending the run just written out.
				currentCount = 0;
				lastPattern = "";
			} else {
				// Example "Abc.123": A opens an Upper run of 1, which b writes out when it opens a
				// Lower run. c raises that run to 2, and '.' writes \p{Lower}{2} and then \. to
				// the result. 1, 2 and 3 count a \d run to 3, and the final flush adds \d{3}.
				if (!lastPattern.equals(nextRegex)) {
					// if last char had pattern
					if (!"".equals(lastPattern)) {
						// append pattern
						result.append(appendCount(lastPattern, currentCount));
					}
					// set current pattern
					lastPattern = nextRegex;
					// reset counter
					currentCount = 1;
				} else {
					// increase number of current pattern
					currentCount++;
				}
			}
		}

		// append last pattern
		if (!"".equals(lastPattern)) {
			// Runs are otherwise written out only when a different class or an unclassified char
			// follows, so without this the trailing run would be lost.
			result.append(appendCount(lastPattern, currentCount));
		}

		return result.toString();
	}

	/**
	 * Same walk as generate, but all letters share one class and any run longer than one gets +
	 * instead of an exact count. For "aB1 (" it gives \p{Alpha}+\d\s\(.
	 */
	public String generateAlpha(String sample) {
		boolean dotAll = false;

		activePatterns = alphaPatterns;
		StringBuffer result = new StringBuffer();
		char[] chars = sample.toCharArray();

		int currentCount = 0;
		String lastPattern = "";
		char nextChar;
		for (int i = 0, size = chars.length; i < size; i++) {
			nextChar = chars[i];

			// check if multiline
			if (nextChar == '\n' || nextChar == '\r' || nextChar == '\u0085'
					|| nextChar == '\u2028' || nextChar == '\u2029') {
				if (!dotAll) {
					result.insert(0, "(?s)");
					dotAll = true;
				}
			}

			String nextRegex = findMatchingPattern(nextChar);
			if (nextRegex == null) { // no matching pattern found
				// if last char had pattern
				if (!"".equals(lastPattern)) {
					// append pattern to result
					result.append(appendPlus(lastPattern, currentCount));
				}
				// append char (but escape it if necessary)
				result.append(escapeChar(nextChar));
				currentCount = 0;
				lastPattern = "";
			} else {
				if (!lastPattern.equals(nextRegex)) {
					// if last char had pattern
					if (!"".equals(lastPattern)) {
						// append pattern
						result.append(appendPlus(lastPattern, currentCount));
					}
					// set current pattern
					lastPattern = nextRegex;
					// reset counter
					currentCount = 1;
				} else {
					// increase number of current pattern
					currentCount++;
				}
			}
		}

		// append last pattern
		if (!"".equals(lastPattern)) {
			result.append(appendPlus(lastPattern, currentCount));
		}

		return result.toString();
	}

	/**
	 * Keeps only the previous char's class, with no count: each \w run becomes \w+ and each \W run
	 * becomes .+?, so "ab, c" yields \w+.+?\w+.
	 */
	public String generateWord(String sample) {
		boolean dotAll = false;

		activePatterns = wordPatterns;
		StringBuffer result = new StringBuffer();
		char[] chars = sample.toCharArray();

		String lastPattern = "";
		char nextChar;
		for (int i = 0, size = chars.length; i < size; i++) {
			nextChar = chars[i];

			// check if multiline
			if (nextChar == '\n' || nextChar == '\r' || nextChar == '\u0085'
					|| nextChar == '\u2028' || nextChar == '\u2029') {
				if (!dotAll) {
					result.insert(0, "(?s)");
					dotAll = true;
				}
			}

			String nextRegex = findMatchingPattern(nextChar);
			if (nextRegex == null) { // no matching pattern found
				// if last char had pattern
				if (!"".equals(lastPattern)) {
					// append pattern to result
					result.append(appendWordPlus(lastPattern));
				}
				// append char unescaped
				result.append(nextChar);
				lastPattern = "";
			} else {
				if (!lastPattern.equals(nextRegex)) {
					// if last char had pattern
					if (!"".equals(lastPattern)) {
						// append pattern
						result.append(appendWordPlus(lastPattern));
					}
					// set current pattern
					lastPattern = nextRegex;
				}
			}
		}

		// append last pattern
		if (!"".equals(lastPattern)) {
			result.append(appendWordPlus(lastPattern));
		}

		return result.toString();
	}

	/**
	 * Returns the stored pattern source for a run and adds {n} only when n exceeds 1, so a single
	 * char carries no quantifier.
	 */
	private String appendCount(String pattern, int currentCount) {
		String str = ((Pattern) activePatterns.get(pattern)).pattern();
		if (currentCount > 1) {
			str = new StringBuffer().append(str).append("{")
					.append(currentCount).append("}").toString();
		}
		return str;
	}

	private String appendPlus(String pattern, int currentCount) {
		String str = ((Pattern) activePatterns.get(pattern)).pattern();
		if (currentCount > 1) {
			str = new StringBuffer().append(str).append("+").toString();
		}
		return str;
	}

	/**
	 * The key, not the run length, decides the suffix. A non-word run is widened to the lazy .+?
	 * so it matches any separator text, not only non-word chars.
	 */
	private String appendWordPlus(String pattern) {
		String str = ((Pattern) activePatterns.get(pattern)).pattern();
		if (pattern.equals("\\W"))
			str = ".+?";
		else
			str = new StringBuffer().append(str).append("+").toString();
		return str;
	}

	/**
	 * Returns the first key whose pattern finds the char, or null if none does. HashMap iteration
	 * order is unspecified, but within each map the classes do not overlap for a single char, so
	 * at most one key can match.
	 */
	private String findMatchingPattern(char c) {
		String matchingKey = null;
		for (Iterator iter = activePatterns.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			Pattern p = (Pattern) activePatterns.get(key);
			Matcher m = p.matcher(String.valueOf(c));
			if (m.find()) {
				matchingKey = key;
				break;
			}
		}

		return matchingKey;
	}

	/**
	 * Prefixes a backslash when the char is listed in specialChars, so "(" becomes \(. Any other
	 * char is returned unchanged, including letters outside ASCII that the default \p{Lower} and
	 * \p{Upper} do not match.
	 */
	private String escapeChar(char c) {
		String result = String.valueOf(c);
		for (Iterator iter = specialChars.iterator(); iter.hasNext();) {
			String str = (String) iter.next();
			if (result.equals(str)) {
				result = new StringBuffer().append("\\").append(result).toString();
				break;
			}
		}
		return result;
	}

	private void initSpecialChars() {
		specialChars = new ArrayList();
		specialChars.add("(");
		specialChars.add(")");
		specialChars.add("{");
		specialChars.add("}");
		specialChars.add("[");
		specialChars.add("]");
		specialChars.add("\\");
		specialChars.add("^");
		specialChars.add("$");
		specialChars.add("*");
		specialChars.add("?");
		specialChars.add("+");
		specialChars.add(".");
		specialChars.add("|");
	}

	/**
	 * Each key is the pattern's own source text, which is also what the append helpers emit for a
	 * run.
	 */
	private void initPatterns() {
		generalPatterns = new HashMap();
		Pattern p = Pattern.compile("\\p{Lower}");
		generalPatterns.put("\\p{Lower}", p);
		p = Pattern.compile("\\p{Upper}");
		generalPatterns.put("\\p{Upper}", p);
		p = Pattern.compile("\\d");
		generalPatterns.put("\\d", p);
		p = Pattern.compile("\\s");
		generalPatterns.put("\\s", p);

		alphaPatterns = new HashMap();
		p = Pattern.compile("\\p{Alpha}");
		alphaPatterns.put("\\p{Alpha}", p);
		p = Pattern.compile("\\d");
		alphaPatterns.put("\\d", p);
		p = Pattern.compile("\\s");
		alphaPatterns.put("\\s", p);

		wordPatterns = new HashMap();
		p = Pattern.compile("\\w");
		wordPatterns.put("\\w", p);
		p = Pattern.compile("\\W");
		wordPatterns.put("\\W", p);
	}

}
