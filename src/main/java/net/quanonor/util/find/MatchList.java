package net.quanonor.util.find;

import java.util.ArrayList;

public final class MatchList extends ArrayList
{
    private int _count;
    private int _cursor;

    /**
     * Every element must go through this method, or the count that next() wraps on falls behind
     * the real size.
     */
    public final boolean add(Object matchRange)
    {
        _count++;
        return super.add(matchRange);
    }

    /**
     * Cycles through the ranges in insertion order and wraps to the first after the last; with one
     * element it returns that same element each time, and with none it returns null.
     */
    public final MatchRange next()
    {
        if( _count == 0) return null;
        _cursor++;
        if( _cursor > _count) {
            _cursor = 1;
        }
        return (MatchRange)super.get(_cursor-1);
    }
}
