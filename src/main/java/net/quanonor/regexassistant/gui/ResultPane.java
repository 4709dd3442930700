package net.quanonor.regexassistant.gui;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import net.quanonor.util.find.MatchList;
import net.quanonor.util.find.MatchRange;
import net.quanonor.util.find.TextMatcher;

/**
 * A sample pane that highlights the matches of its expressions in each piece of text appended to
 * it; a match never goes over more than the appended piece (one line).
 */
public final class ResultPane extends ExpressionTextPane {

    private List inputs;
    private Highlighter.HighlightPainter painter =
            new DefaultHighlighter.DefaultHighlightPainter(Color.ORANGE);

    /**
     * @param inputs The expressions (Strings) whose matches are highlighted.
     */
    public final void setInputs(List inputs) {
        this.inputs = inputs;
    }

    public final void append(String str) {
        // Taken before appending: match positions are relative to str. With 10 characters already
        // present, a match at 2..5 in str is highlighted at 12..15.
        int offset = getDocument().getLength();
        super.append(str);
        // Without inputs the text is appended unhighlighted.
        if (inputs == null) {
            return;
        }
        Iterator iterator = inputs.iterator();
        while (iterator.hasNext()) {
            // Every expression is searched again in each appended piece, so the cost grows with
            // the number of expressions.
            MatchList matches = new TextMatcher(str).findAll((String) iterator.next());
            // findAll gives null when nothing matched
            for (int i = 0; (matches != null) && (i < matches.size()); i++) {
                MatchRange range = (MatchRange) matches.get(i);
                try {
                    getHighlighter().addHighlight(offset + range.getStart(),
                            offset + range.getEnd(), painter);
                } catch (BadLocationException e) {
                    // the text was changed meanwhile, nothing to highlight
                }
            }
        }
    }
}
