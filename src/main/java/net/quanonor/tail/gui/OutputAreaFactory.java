package net.quanonor.tail.gui;

/**
 * Creates the output area for the main window: the highlighting area while highlighting is on,
 * the plain area otherwise.
 */
public final class OutputAreaFactory {

    /**
     * Checked at each call. An area already made keeps its kind until a new one is created.
     */
    public static OutputArea create(MainFrame mainFrame) {
        if (mainFrame.isHighlightingOn()) {
            return new AlternateFileDropArea(mainFrame, mainFrame.getHighlightExpressions());
        }
        return new FileDropArea(mainFrame);
    }
}
