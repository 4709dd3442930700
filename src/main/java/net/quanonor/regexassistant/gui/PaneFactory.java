package net.quanonor.regexassistant.gui;

/**
 * Creates the sample pane for the assistant's current view settings.
 */
public final class PaneFactory {

    /**
     * @return A ResultPane in "Find immediatly" mode, else a plain ExpressionTextPane.
     */
    public static ExpressionTextPane create(JFrameRegExpAssistant frame) {
        // Only a ResultPane highlights matches in the text appended to it.
        ExpressionTextPane pane = frame.isFindImmediately()
                ? new ResultPane()
                : new ExpressionTextPane();
        // The settings are copied at creation; later changes in the frame do not reach this pane.
        pane.setLineWrap(frame.isLineWrap());
        pane.setMonospaced(frame.isMonospaced());
        return pane;
    }
}
