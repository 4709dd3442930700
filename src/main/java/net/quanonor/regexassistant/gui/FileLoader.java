/*
 * Reads a file on its own thread, puts its text into the sample pane with the caret at the start,
 * then runs the frame's search on it; a file that cannot be read shows an error message instead.
 */
package net.quanonor.regexassistant.gui;

import java.io.File;

import javax.swing.JOptionPane;

import net.quanonor.util.FileAccess;

/**
 * Loads a file into the sample pane and then runs the search of the frame.
 */
public final class FileLoader extends Thread {

    private JFrameRegExpAssistant frame;
    private File file;
    private ExpressionTextPane pane;

    public FileLoader(JFrameRegExpAssistant frame, File file, ExpressionTextPane pane) {
        this.frame = frame;
        this.file = file;
        this.pane = pane;
    }

    public final void run() {
        String text;
        try {
            text = new FileAccess().readFile(file);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame, "Can not read file\n\n" + e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
            // Returning here skips runSearch, so the pane keeps its previous text and matches.
            return;
        }
        pane.setText(text);
        pane.setCaretPosition(0);
        frame.runSearch();
    }
}
