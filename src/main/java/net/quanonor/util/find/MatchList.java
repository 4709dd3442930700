package net.quanonor.util.find;

import java.util.ArrayList;

public final class MatchList extends ArrayList
{
    private int _cursor;

    /**
     * Cycles through the ranges in insertion order and wraps to the first after the last; with one
     * element it returns that same element each time, and with none it returns null. It wraps on
     * the real size, so removals through the inherited methods are taken into account.
     */
    public final MatchRange next()
    {
        if( size() == 0) return null;
        _cursor++;
        if( _cursor > size()) {
            _cursor = 1;
        }
        return (MatchRange)super.get(_cursor-1);
    }
}
