/*
 * Scans one fixed text for every match of a regular expression and collects each match's start and
 * end offsets as a MatchRange in a MatchList, in the order the matcher finds them.
 */
package net.quanonor.util.find;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextMatcher
{
    private String _text;

    public TextMatcher(String text)
    {
        _text = text;
    }

    public final MatchList findAll(String regexp)
    {
        // Stays null until the first match, so a pattern with no match returns null rather than an
        // empty list.
        MatchList retList = null;
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(_text);
        while( matcher.find() ) {
            matcher.group();
            int actStart = matcher.start();
            int actEnd   = matcher.end();
            // there was a match, so *now* we craft a first list element
            if( retList == null) {
                retList = new MatchList();
            }
            MatchRange rng = new MatchRange();
            rng.setStart(actStart);
            rng.setEnd(actEnd);
            retList.add(rng);
        }
        return retList;
    }

}
