package net.quanonor.regexassistant.gui;

import java.awt.Font;

import javax.swing.JTextArea;

/**
 * The pane holding the sample text that the expressions are searched in.
 */
public class ExpressionTextPane extends JTextArea {

    /**
     * Shows the text in a monospaced or in a proportional font.
     */
    public final void setMonospaced(boolean monospaced) {
        // Size and style are the same either way; only the font family changes.
        setFont(new Font(monospaced ? "Monospaced" : "Dialog", Font.PLAIN, 12));
    }
}
