package net.quanonor.tail.gui;

import java.awt.Font;

import javax.swing.JTextArea;

/**
 * The plain output area. Files and directories dropped onto it are added to the configuration of
 * the main window through FileDropHandler.
 */
public class FileDropArea extends JTextArea implements OutputArea {

    /**
     * Number of characters after which the area counts as full and addText refuses more text.
     */
    static final int MAX_LENGTH = 1000000;

    protected MainFrame mainFrame;
    private boolean scrollToEnd;

    public FileDropArea(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
        // The handler receives the drops and calls addFile for each path.
        setTransferHandler(new FileDropHandler(this));
    }

    /**
     * Called by FileDropHandler for each dropped file or directory. A directory adds its files
     * that match the file filter.
     */
    public final void addFile(String path) {
        mainFrame.getTailCommander().addPath(path);
        mainFrame.refreshFileCount();
    }

    public final void setMonospaced(boolean monospaced) {
        if (monospaced) {
            // DialogInput is the logical monospaced font.
            setFont(new Font("DialogInput", Font.PLAIN, 12));
        } else {
            setFont(new Font("Dialog", Font.PLAIN, 12));
        }
    }

    public final void setScrollToEnd(boolean scrollToEnd) {
        this.scrollToEnd = scrollToEnd;
    }

    public final void scrollToEnd() {
        // Moving the caret to the end of the document scrolls the area there.
        setCaretPosition(getDocument().getLength());
    }

    public final void printMessage(String message) {
        // Messages bypass MAX_LENGTH and are appended even to a full area.
        append(message + "\n");
    }

    /**
     * The area is full once it holds MAX_LENGTH characters; a text is refused only then, so an
     * empty area takes even a longer text.
     */
    public boolean addText(String text) {
        // Checked before appending, so the last text accepted can pass the limit: 999,999
        // characters plus a 5,000-character text gives 1,004,999.
        if (getDocument().getLength() >= MAX_LENGTH) {
            return false;
        }
        append(text);
        // Scrolls after the append so the caret reaches the new end.
        if (scrollToEnd) scrollToEnd();
        return true;
    }

    /**
     * The next area scrolls to the end as this one does.
     */
    public final OutputArea createNextPanel() {
        OutputArea next = OutputAreaFactory.create(mainFrame);
        next.setScrollToEnd(scrollToEnd);
        return next;
    }
}
