package net.quanonor.tail.tailing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 *  Generic Propeties and functionality for all tailing variants.
 * 
 */
public abstract class Tail extends Thread {

    protected String name;

    // True if the tail should stop any work.
    protected boolean stopRequested;

    protected boolean stopped;
    private boolean finished;
    
    protected boolean registered;
    
    protected TailManager settings;
    
    public abstract void cleanUp();

    public abstract void pause();

    public abstract void resumeTailing();

    public abstract boolean isPaused();

    public abstract String getFilePath();
    
    public abstract net.quanonor.tail.gui.StatusLabel getStatusIcon();

    private List patterns;
    
    public final synchronized boolean isStopped() {
        return stopped;
    }

    public final synchronized void setStopped( boolean b ) {
        this.stopped = b;
    }
    
    public final synchronized boolean isFinished() {
        return finished;
    }
    
    public final synchronized void setFinished( boolean b ) {
        this.finished = b;
    }
    
    /**
     * Notify, that tailing elements has been initialized and started.
     *
     */
    protected final synchronized void register() {
        // Notifies the manager only once, and not at all after a stop was requested.
        if( !this.stopRequested && !this.registered ) {
            this.settings.onInitialReadDone( this );
            this.registered = true;
        }
    }
    
    /**
     * <li>compiles every pattern found in the list.
     * <li>Adds every compiled pattern to the Pattern list to apply.
     */
    protected final synchronized void compilePatterns( List list ) {
        // Replaces the list rather than clearing it, so a caller holding the old list keeps it. An
        // invalid expression throws PatternSyntaxException and leaves the new list partly filled.
        patterns = new ArrayList();
        String expression;
        for( Iterator i = list.iterator(); i.hasNext(); ) {
            expression = (String) i.next();
            if( !hasPattern( expression ) ) {
                Pattern p = Pattern.compile( expression );
                patterns.add( p );
            }
        }
    }

    protected final synchronized void addPattern( String s ) {
        
        if( patterns == null ) {
            patterns = new ArrayList();
        }
        
        if( !hasPattern( s ) ) {
            Pattern p = Pattern.compile( s );
            patterns.add( p );
        }
    }
    
    private boolean hasPattern( String expression ) {
        for( Iterator i = patterns.iterator(); i.hasNext(); ) {
            if( ( (Pattern) i.next() ).pattern().equals( expression ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return Current list of found Patterns.
     */
    public final synchronized List getPatterns() {
        // Returns the internal list itself. It is null until compilePatterns or addPattern has
        // run, and addPattern appends to the current list.
        return this.patterns;
    }
    
    /**
     * Sets the name of this tail.
     *
     */
    public final synchronized void setLabel( String s ) {
        this.name = s;
    }

    /**
     * @return The label of this tail, else its file.
     */
    public final synchronized String getDisplayName() {
        return this.name != null ? this.name : getFilePath();
    }
}
