package net.quanonor.regexassistant.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JOptionPane;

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
        StringBuffer text = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append("\n");
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(frame, "Can not read file\n\n" + e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        pane.setText(text.toString());
        pane.setCaretPosition(0);
        frame.runSearch();
    }
}
