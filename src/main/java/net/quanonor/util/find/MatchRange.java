/*
 * Mutable pair of start and end offsets for one match; TextMatcher fills them from Matcher.start
 * and Matcher.end.
 */
package net.quanonor.util.find;

public final class MatchRange
{
    private int _start;
    private int _end;

    public final int getStart()
    {
        return _start;
    }

    public final void setStart(int _start)
    {
        this._start = _start;
    }

    public final int getEnd()
    {
        return _end;
    }

    public final void setEnd(int _end)
    {
        this._end = _end;
    }
}
