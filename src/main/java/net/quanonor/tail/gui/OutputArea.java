package net.quanonor.tail.gui;

import java.awt.Color;

/**
 * Text area that shows the running output in the main window. The implementations are text
 * components, so callers may cast an OutputArea to JComponent or JTextComponent.
 */
public interface OutputArea {

    /**
     * These signatures match the Swing methods of the same name in JComponent, JTextComponent and
     * JTextArea, so a subclass of those inherits them without further code.
     */
    public void setEditable(boolean editable);

    public void setLineWrap(boolean wrap);

    /**
     * Switches between the monospaced font "DialogInput" and the proportional font "Dialog".
     */
    public void setMonospaced(boolean monospaced);

    /**
     * When on, every addText moves the caret, and so the view, to the end of the text.
     */
    public void setScrollToEnd(boolean scrollToEnd);

    public void scrollToEnd();

    public void setTabSize(int size);

    public void setText(String text);

    public String getText();

    public String getSelectedText();

    public void selectAll();

    public void requestFocus();

    public void setSelectionColor(Color color);

    public void setBackground(Color color);

    /**
     * Appends a message of the program, such as an error, on a line of its own.
     */
    public void printMessage(String message);

    /**
     * Appends text to the area.
     *
     * @param text Text to append
     * @return false, if the area is full; the text was not added then.
     */
    public boolean addText(String text);

    /**
     * @return a new empty area of the same kind, which takes the output once this one is full.
     */
    public OutputArea createNextPanel();
}
