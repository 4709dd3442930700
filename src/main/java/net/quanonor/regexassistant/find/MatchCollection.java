package net.quanonor.regexassistant.find;

import net.quanonor.util.find.MatchList;
import net.quanonor.util.find.MatchRange;

/**
 * The matches of one search, handed out one at a time: after the last match current() returns
 * null once, and the next call starts again at the first.
 */
public final class MatchCollection {

    /** The matches, or null when nothing matched. */
    private MatchList matches;
    /** How many matches were handed out since the last start. */
    private int used;

    public MatchCollection(MatchList matches) {
        this.matches = matches;
    }

    public final int size() {
        return (matches == null) ? 0 : matches.size();
    }

    /**
     * Returns the next match, or null at the end of the matches.
     */
    public final MatchRange current() {
        // This also covers a null list: size() is 0, so matches is never touched and null comes
        // back.
        if (used == size()) {
            used = 0;
            return null;
        }
        // Counted before handing out, so after size() matches the next call returns null and
        // resets.
        used++;
        return matches.next();
    }
}
