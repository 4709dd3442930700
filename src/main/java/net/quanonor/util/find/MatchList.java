package net.quanonor.util.find;

import java.util.ArrayList;

public final class MatchList extends ArrayList
{
    private int _count;
    private int _cursor;

    /**
     * Counts the added element; next() takes the real size again, as the inherited methods may
     * have removed elements.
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
        _count = size();
        if( _count == 0) return null;
        _cursor++;
        if( _cursor > _count) {
            _cursor = 1;
        }
        return (MatchRange)super.get(_cursor-1);
    }
}
