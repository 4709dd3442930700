package net.quanonor.regexassistant.find;

import javax.swing.SwingUtilities;

import net.quanonor.regexassistant.gui.JFrameRegExpAssistant;
import net.quanonor.util.find.MatchList;
import net.quanonor.util.find.TextMatcher;

/**
 * Finds all matches of a regular expression in a text and hands them to the frame, unless the
 * search was cancelled before.
 */
public final class SearchTask extends Thread {

    private String text;
    private String regex;
    private JFrameRegExpAssistant frame;
    /**
     * Volatile because cancel() runs on another thread than the check in the event-thread
     * Runnable.
     */
    private volatile boolean cancelled;

    public SearchTask(String text, String regex, JFrameRegExpAssistant frame) {
        this.text = text;
        this.regex = regex;
        this.frame = frame;
    }

    public final void cancel() {
        cancelled = true;
    }

    public final void run() {
        // A null text has no matches; an invalid expression throws out of this thread.
        MatchList found = null;
        if (text != null) {
            found = new TextMatcher(text).findAll(regex);
        }
        // Built on this thread; the frame receives it only on the event dispatch thread.
        final MatchCollection matches = new MatchCollection(found);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Checked at delivery time, so a task cancelled after its search finished still
                // hands nothing to the frame.
                if (!cancelled) {
                    frame.setMatchList(matches);
                }
            }
        });
    }
}
