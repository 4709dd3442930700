package net.quanonor.tail.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 * The output area used while highlighting is on: every match of the highlight expressions in the
 * added text is coloured. Each match is one highlight, so large amounts of output get slow.
 */
public class AlternateFileDropArea extends FileDropArea {

    /**
     * Holds compiled Patterns only; expressions that fail to compile are left out.
     */
    private List patterns = new ArrayList();
    private Highlighter.HighlightPainter painter =
            new DefaultHighlighter.DefaultHighlightPainter(Color.orange);

    /**
     * @param expressions regular expressions as Strings; each is compiled once here.
     */
    public AlternateFileDropArea(MainFrame mainFrame, List expressions) {
        super(mainFrame);
        for (Iterator it = expressions.iterator(); it.hasNext();) {
            try {
                patterns.add(Pattern.compile((String) it.next()));
            }
            catch (PatternSyntaxException e) {
                // an expression that does not compile highlights nothing; the others still do
            }
        }
    }

    /**
     * Only the added text is searched, so a match never spans two calls.
     */
    public final boolean addText(String text) {
        // Read before super.addText appends. With 100 characters present, a match at 0..3 in text
        // is highlighted at 100..103.
        int offset = getDocument().getLength();
        // Text refused because the area is full is not searched.
        if (!super.addText(text)) {
            return false;
        }
        for (Iterator it = patterns.iterator(); it.hasNext();) {
            Matcher matcher = ((Pattern) it.next()).matcher(text);
            // One highlight per match, added in the order the matches are found.
            while (matcher.find()) {
                try {
                    getHighlighter().addHighlight(offset + matcher.start(),
                            offset + matcher.end(), painter);
                }
                catch (BadLocationException e) {
                    // cannot happen: the offsets lie in the text just appended
                }
            }
        }
        return true;
    }
}
