/*
 * Records which regular expressions matched which lines, grouped by file and effective expression.
 * collect takes a tail's compiled patterns and a line, picks the matched text, rebuilds the
 * expression from the alternatives that match that text, and then either adds a hit to an existing
 * SearchHistory with the same query or stores a new one. matchCount, maxMatches and enabled are
 * static, so every instance shares them, and creating an instance resets the shared count to zero.
 * The methods that touch entries are synchronized, and getHistories hands out copies made by
 * copy().
 */
package net.quanonor.tail.tailing;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quanonor.tail.util.TimeStamp;

public final class RegexStatistics {
	/**
	 * Sum of the values returned by record across all collect calls; reset and the constructor set
	 * it back to zero.
	 */
	private static int matchCount;
	private static int maxMatches = 10000;
	private static boolean enabled;

	private Logger logger = Logger.getLogger(getClass().getName());

	/** Contains History Elements */
	private List entries;

	/**
	 * Maps subexpression text, including any prepended flags, to its compiled Pattern; reset does
	 * not clear it, so it keeps every subexpression compiled so far.
	 */
	private Hashtable patternCache;

	private boolean ignoring;

	public RegexStatistics() {
		entries = new ArrayList();
		patternCache = new Hashtable();

		matchCount = 0;
	}

	public static void setEnabled(boolean choice) {
		enabled = choice;
	}

	public static void setMaxMatches(int choice) {
		maxMatches = choice;
	}

	public static int getMaxMatches() {
		return maxMatches;
	}

	public static int getMatchCount() {
		return matchCount;
	}

	public final synchronized List getHistories() {
		final List result = new ArrayList();
		final Iterator iter = entries.iterator();
		while (iter.hasNext()) {
			final SearchHistory sh = (SearchHistory) iter.next();
			result.add(sh.copy());
		}
		return result;
	}

	/**
	 * Sums the sizes of each history's entry list instead of reading the shared matchCount.
	 */
	public final synchronized int countMatches() {
		int result = 0;
		for (int i = 0, n = entries.size(); i < n; i++) {
			final SearchHistory sh = (SearchHistory) entries.get(i);
			final List h = sh.getEntries();
			result += h.size();
		}

		return result;
	}

	public final synchronized void reset() {
		entries.clear();
		matchCount = 0;
	}

	public final synchronized void collect(final Tail tail, final String line,
			final String file) {

		if (!enabled) {
			return;
		}

		if (ignoring) {
			return;
		}

		if (line == null || "".equals(line)) {
			return;
		}

		// Returns early when collection is disabled, the line is empty, the tail has no patterns,
		// or no pattern finds non-empty text.
		final List patterns = tail.getPatterns();
		if (patterns.isEmpty()) {
			return;
		}

		final String what = firstMatch(patterns, line);
		if ("".equals(what)) {
			return;
		}

		final String regex = buildRegex(patterns, what);

		final SearchHistory newHistory = new SearchHistory();
		newHistory.putProperty("file", file);
		newHistory.putProperty("reg_expression", regex);

		final String ts = TimeStamp.now();
		boolean stop = false;

		// Decided before this line's matches are added, so the count can go past maxMatches by
		// what a single record call returns.
		if (matchCount >= maxMatches) {
			stop = true;
		}

		// A match is the same query as an existing entry when isSameQuery says so; otherwise the
		// new history is appended to entries.
		final SearchHistory history = findEntry(newHistory);

		if (history != null) {
			history.putProperty("timestamp", ts);
			history.addHit();

			final int added = history.record(regex, what, stop);

			matchCount += added;

		} else {
			newHistory.putProperty("timestamp", ts);
			newHistory.addHit();
			final int added = newHistory.record(regex, what, stop);
			matchCount += added;
			entries.add(newHistory);

		}

	}

	private SearchHistory findEntry(final SearchHistory newHistory) {
		if (entries == null) {
			return null;
		}
		for (int i = 0, n = entries.size(); i < n; i++) {
			final SearchHistory history = (SearchHistory) entries.get(i);
			if (history.isSameQuery(newHistory)) {
				return history;
			}
		}
		return null;
	}

	/**
	 * Builds the regular expression to explain. list contains the matched
	 * expressions. matchedText contains the text pattern matched to at least
	 * one of the regular expressions contained in patterns.
	 */

	private String buildRegex(final List patterns, final String matchedText) {

		String regex = "";

		Pattern p = null;
		if (patterns != null) {
			for (final Iterator iter = patterns.iterator(); iter.hasNext();) {
				p = (Pattern) iter.next();
				final String expression = p.pattern();
				final String flags = extractFlags(expression);

				// Splits on each '|' outside groups, classes and escapes. For example, "(?i)foo|bar"
				// becomes "(?i)foo" and "bar", and the loop below turns the second part into
				// "(?i)bar"; "(a|b)c" stays whole.
				final String[] subexpressions = splitAlternatives(expression);

				for (int i = 0, n = subexpressions.length; i < n; i++) {

					String ex = subexpressions[i];
					if (i > 0) {
						ex = flags + ex;
					}

					Pattern ep;

					// is pattern available in the cache?
					if (patternCache.containsKey(ex)) {
						ep = (Pattern) patternCache.get(ex);
					} else {
						// No. We need to compile the regex. But we can cache
						// it.
						ep = Pattern.compile(ex);
						patternCache.put(ex, ep);
					}

					final Matcher em = ep.matcher(matchedText);
					if (em.find()) {
						// An empty alternative matches any text, so it is skipped only after
						// another part has matched. For "a|" on "b", "a" fails and "" matches, so
						// regex stays "" and the fallback log below runs.
						if (regex.length() > 0) {
							if ("".equals(subexpressions[i])) {
								continue;
							}
							regex = regex + " AND " + ex;
						} else {
							regex = ex;
						}

					}
				}
			}
		}
		// The fallback only logs the original expressions; the method still returns "".
		if ("".equals(regex)) {
			// No subexpression matched; log the original expressions.
			final StringBuffer buf = new StringBuffer();
			if (patterns != null) {
				for (final Iterator iter = patterns.iterator(); iter.hasNext();) {
					p = (Pattern) iter.next();
					final String expression = p.pattern();
					if (buf.length() > 0) {
						buf.append(" AND ");
					}
					buf.append(expression);
				}
			}
			logger
					.fine("Watch this. Found empty effective regular Expression while collecting data for statistc. The regular expression was \""
							+ buf.toString()
							+ "\". "
							+ "This could be a programm error. Please report.");
		}

		return regex;
	}

	/**
	 * Check regular expression for flags. If any set, prepend separate
	 * expression to every "|".
	 */

	private static String extractFlags(String expression) {
		final StringBuffer flags = new StringBuffer();

		// Only these six flags, each written exactly in this single-letter form, are detected
		// anywhere in the expression, so a combined group such as "(?im)" adds nothing.
		if (expression.indexOf("(?i)") != -1) {
			flags.append("(?i)");
		}
		if (expression.indexOf("(?x)") != -1) {
			flags.append("(?x)");
		}
		if (expression.indexOf("(?m)") != -1) {
			flags.append("(?m)");
		}
		if (expression.indexOf("(?s)") != -1) {
			flags.append("(?s)");
		}
		if (expression.indexOf("(?u)") != -1) {
			flags.append("(?u)");
		}
		if (expression.indexOf("(?d)") != -1) {
			flags.append("(?d)");
		}

		return flags.toString();
	}

	private static String[] splitAlternatives(final String expression) {
		final List parts = new ArrayList();
		int depth = 0, inClass = 0, start = 0;
		for (int i = 0, n = expression.length(); i < n; i++) {
			final char c = expression.charAt(i);
			// Skips the escaped character, so "\|" or "\(" neither splits nor changes the depth.
			if (c == '\\') {
				i++;
			} else if (c == '[') {
				inClass++;
			} else if (c == ']' && inClass > 0) {
				inClass--;
			} else if (inClass > 0) {
				continue;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == '|' && depth == 0) {
				parts.add(expression.substring(start, i));
				start = i + 1;
			}
		}
		// The remainder is always added, so an expression without a top-level '|' yields one
		// element, and an empty expression yields one empty string.
		parts.add(expression.substring(start));
		return (String[]) parts.toArray(new String[parts.size()]);
	}

	/**
	 * Every pattern is tried and each later find overwrites the earlier result, so the text kept
	 * comes from the last pattern that matches, or is "" if none does.
	 */
	private static String firstMatch(final List patterns, final String line) {
		String first = "";
		for (final Iterator it = patterns.iterator(); it.hasNext();) {
			final Pattern patternToCheck = (Pattern) it.next();
			final Matcher m = patternToCheck.matcher( line );

			if (m.find()) {

				// What did we match to?
				first = m.group();
			}
		}
		return first;

	}

}
