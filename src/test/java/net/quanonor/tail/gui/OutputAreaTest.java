/*
 * Drives the output area of a real MainFrame through controller writes, menu items, dialogs and
 * its transfer handler, checking rollover to a new area when one is full, expression highlighting,
 * Find and Find Again, copying and dropping a file. Each test builds a fresh frame on a temporary
 * configuration file in setUp and disposes it in tearDown. Text is written through a
 * TailOutputController bound to the frame's primary output. Dialogs are opened with invokeLater so
 * that the test thread stays free to find and operate them with Jemmy, and flushEvents then waits
 * for the queued Swing work before anything is asserted.
 */
package net.quanonor.tail.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import junit.framework.TestCase;
import net.quanonor.tail.tailing.TailOutputController;

import org.netbeans.jemmy.JemmyProperties;
import org.netbeans.jemmy.TestOut;
import org.netbeans.jemmy.operators.JButtonOperator;
import org.netbeans.jemmy.operators.JCheckBoxOperator;
import org.netbeans.jemmy.operators.JDialogOperator;
import org.netbeans.jemmy.operators.JTextFieldOperator;

/**
 * The output area of a real MainFrame (needs a display, e.g. xvfb-run).
 */
public class OutputAreaTest extends TestCase {

    private MainFrame frame;

    protected void setUp() throws Exception {
        // Silences Jemmy's trace output so that it does not clutter the test log.
        JemmyProperties.setCurrentOutput(TestOut.getNullOutput());
        File config = File.createTempFile("outputarea", ".properties");
        config.deleteOnExit();
        // The frame's configuration lives in a new temporary file that is deleted when the JVM
        // exits, so no settings carry over from one test to the next.
        frame = new MainFrame(false, false, config.getAbsolutePath(), true);
    }

    protected void tearDown() throws Exception {
        frame.dispose();
    }

    private TailOutputController controller() {
        // setShowInGui(true) is needed for writes to reach the frame's output area.
        TailOutputController controller = new TailOutputController(frame, frame.primaryOutput, false);
        controller.setShowInGui(true);
        return controller;
    }

    private void write(TailOutputController controller, String line) {
        // Every write is tagged with the file name a.log and passes null or false for the
        // remaining arguments.
        controller.write(line, null, false, "a.log", false, false);
    }

    /**
     * invokeAndWait returns only after every event queued ahead of the empty Runnable has run, so
     * the effects of a pushed dialog button are visible afterwards.
     */
    private static void flushEvents() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    public void testWrittenTextRollsToNextAreaWhenFull() throws Exception {
        OutputArea first = frame.primaryOutput;
        first.setText("");
        first.setScrollToEnd(true);
        TailOutputController controller = controller();
        // Each line is MAX_LENGTH/100 - 1 characters plus a newline, so 100 lines fill the area
        // exactly; with a MAX_LENGTH of 100000, each line is 999 x's plus '\n', and 100 lines make
        // 100000 characters.
        char[] chars = new char[FileDropArea.MAX_LENGTH / 100 - 1];
        Arrays.fill(chars, 'x');
        for (int i = 0; i < 100; i++) write(controller, new String(chars) + "\n");
        // Reaching the limit exactly does not roll over; only text that goes past it does.
        assertSame(first, frame.primaryOutput);

        write(controller, "next\n");
        // The overflowing write makes a new area the primary output, and it holds only the new
        // text.
        assertNotSame(first, frame.primaryOutput);
        assertEquals("next\n", frame.primaryOutput.getText());
        // The caret sits at the end of "next\n", whose length is 5.
        assertEquals(5, ((JTextComponent) frame.primaryOutput).getCaretPosition());
        assertEquals(FileDropArea.MAX_LENGTH, first.getText().length());
        // The earlier, full area is kept and is shown again in the scroll viewport.
        frame.lastItem.doClick();
        assertSame(first, frame.outputScroll.getViewport().getView());
    }

    public void testHighlightingColoursExactlyTheMatches() throws Exception {
        // The click is queued with invokeLater rather than invokeAndWait, so the test thread can
        // go on to find and operate the dialog that it opens.
        SwingUtilities.invokeLater(() -> frame.highlightingItem.doClick());
        JDialogOperator dialog = new JDialogOperator("Highlighting of Expressions");
        new JCheckBoxOperator(dialog, "Highlighting ON").push();
        new JButtonOperator(dialog, "Add").push();
        new JTextFieldOperator(dialog).setText("ERR\\d+");
        new JButtonOperator(dialog, "OK").push();
        flushEvents();

        write(controller(), "ok ERR1 fine ERR22 ERR\n");
        Highlighter.Highlight[] marks = ((JTextComponent) frame.primaryOutput).getHighlighter().getHighlights();
        // In "ok ERR1 fine ERR22 ERR", ERR1 spans [3,7) and ERR22 spans [13,18); the trailing ERR
        // has no digit and gets no mark.
        assertEquals(2, marks.length);
        assertEquals(3, marks[0].getStartOffset());
        assertEquals(7, marks[0].getEndOffset());
        assertEquals(13, marks[1].getStartOffset());
        assertEquals(18, marks[1].getEndOffset());
    }

    public void testInvalidHighlightExpressionLeavesTheOthers() throws Exception {
        frame.setHighlightingOn(true);
        // The unclosed group in "cpu(" cannot compile as a regular expression.
        frame.setHighlightExpressions(Arrays.asList(new String[] {"cpu(", "ERR\\d+"}));
        frame.recreateOutputArea();
        write(controller(), "cpu( ERR1\n");
        // Only ERR1 is marked, so the bad expression is passed over without dropping the valid
        // one.
        assertEquals(1, ((JTextComponent) frame.primaryOutput).getHighlighter().getHighlights().length);
    }

    public void testFindSelectsTheMatchesInTurn() throws Exception {
        JTextComponent area = (JTextComponent) frame.primaryOutput;
        // The matches of a\d+ are a1 at [0,2), a22 at [5,8) and a3 at [9,11).
        area.setText("a1 b a22 a3");
        SwingUtilities.invokeLater(() -> frame.findItem.doClick());
        JDialogOperator find = new JDialogOperator("Find");
        new JTextFieldOperator(find).setText("a\\d+");
        new JButtonOperator(find, "OK").push();
        flushEvents();
        assertEquals("a1", area.getSelectedText());

        // Find Again opens no dialog, so invokeAndWait can be used, and the selection is in place
        // by the time it returns.
        SwingUtilities.invokeAndWait(() -> frame.findAgainItem.doClick());
        assertEquals("a22", area.getSelectedText());
        SwingUtilities.invokeAndWait(() -> frame.findAgainItem.doClick());
        assertEquals("a3", area.getSelectedText());
        // Once another area was shown, Find Again starts over at its first match.
        frame.setPrimaryOutput(OutputAreaFactory.create(frame));
        SwingUtilities.invokeAndWait(() -> frame.lastItem.doClick());
        SwingUtilities.invokeAndWait(() -> frame.findAgainItem.doClick());
        assertEquals("a1", area.getSelectedText());
    }

    public void testCopyPutsTheSelectionOnTheClipboard() throws Exception {
        JTextComponent area = (JTextComponent) frame.primaryOutput;
        area.setText("abc def");
        // Selects [4,7) of "abc def", which is "def".
        area.select(4, 7);
        SwingUtilities.invokeAndWait(() -> frame.copyItem.doClick());
        // Reads back the system clipboard, which needs a real display.
        Object copied = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertEquals("def", copied);
    }

    public void testDroppedFileIsAddedToConfiguration() throws Exception {
        final File log = File.createTempFile("dropped", ".log");
        log.deleteOnExit();
        // Offers only the Java file-list flavor, holding the one temporary log file.
        Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }
            public Object getTransferData(DataFlavor flavor) {
                return Collections.singletonList(log);
            }
        };
        JComponent area = (JComponent) frame.primaryOutput;
        // Calls the area's TransferHandler directly, as a drop would, without any drag-and-drop
        // gesture.
        assertTrue(area.getTransferHandler().importData(area, files));
        flushEvents();
        // The dropped file is recorded by its absolute path, and the file count label shows 1.
        assertTrue(frame.getTailCommander().getFiles().contains(log.getAbsolutePath()));
        assertEquals("<html><b>1</b> Files</html>", frame.fileCountLabel.getText());
    }
}
