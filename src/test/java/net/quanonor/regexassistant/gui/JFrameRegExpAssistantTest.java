/*
 * Drives the regular-expression assistant through Jemmy operators. Before each test, the frame
 * from mainFrame(true) is shown on the event thread with the editor text "a1 b22\nc333" and the
 * expression \d+, and it is then found by its title. Text area 0 is the editor and text area 1 the
 * expression input. Searches and pane swaps finish asynchronously, so the helpers poll with 100 ms
 * sleeps for up to five seconds. Every read of the selection goes through invokeAndWait, and it
 * needs the field sample to be set first.
 */
package net.quanonor.regexassistant.gui;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

import org.netbeans.jemmy.JemmyProperties;
import org.netbeans.jemmy.TestOut;
import org.netbeans.jemmy.operators.JButtonOperator;
import org.netbeans.jemmy.operators.JCheckBoxOperator;
import org.netbeans.jemmy.operators.JComponentOperator;
import org.netbeans.jemmy.operators.JDialogOperator;
import org.netbeans.jemmy.operators.JFrameOperator;
import org.netbeans.jemmy.operators.JLabelOperator;
import org.netbeans.jemmy.operators.JMenuBarOperator;
import org.netbeans.jemmy.operators.JRadioButtonOperator;
import org.netbeans.jemmy.operators.JTextAreaOperator;
import org.netbeans.jemmy.operators.JTreeOperator;
import org.netbeans.jemmy.operators.Operator;

/**
 * Drives the assistant through its menus; needs a display (run it under Xvfb).
 */
public class JFrameRegExpAssistantTest extends TestCase {

    /**
     * Set in setUp; each test and helper searches inside this frame for its components.
     */
    private JFrameOperator frame;
    /**
     * The editor whose selection selectedText reads; assigned by selectionAfterSearch or, in the
     * robot test, by the test itself.
     */
    private JTextArea sample;

    public final void setUp() throws Exception {
        JemmyProperties.setCurrentOutput(TestOut.getNullOutput());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrameRegExpAssistant assistant = JFrameRegExpAssistant.mainFrame(true);
                assistant.setEditorText("a1 b22\nc333");
                assistant.setInputText("\\d+");
                assistant.show();
            }
        });
        frame = new JFrameOperator("Regular Expression Assistant");
    }

    /**
     * With \d+ on "a1 b22\nc333", the matches in order are "1", "22" and "333"; a fourth Find
     * Again finds none, which leaves no selection and puts the selection start back at 0.
     */
    public final void testFindAndFindAgainSelectEachMatchThenTheTop() throws Exception {
        JMenuBarOperator menu = new JMenuBarOperator(frame);
        menu.pushMenu("Edit|Find", "|");
        assertEquals("1", selectionAfterSearch());
        menu.pushMenu("Edit|Find Again", "|");
        assertEquals("22", selectedText());
        menu.pushMenu("Edit|Find Again", "|");
        assertEquals("333", selectedText());
        menu.pushMenu("Edit|Find Again", "|");
        assertNull(selectedText());
        assertEquals(0, sample.getSelectionStart());
    }

    public final void testInvalidExpressionShowsErrorAndKeepsPane() throws Exception {
        // "[x" has an unclosed character class, so compiling it fails.
        new JTextAreaOperator(frame, 1).setText("[x");
        JCheckBoxOperator findImmediately = new JCheckBoxOperator(frame, "Find immediatly");
        // pushNoBlock because the modal error dialog would block a normal push.
        findImmediately.pushNoBlock();
        JDialogOperator error = new JDialogOperator(frame, "Error");
        assertTrue(new JLabelOperator(error, "Can not compile regular expression").isShowing());
        error.close();
        // After the failure the editor must stay in place and not be swapped for a ResultPane.
        assertFalse(new JTextAreaOperator(frame, 0).getSource() instanceof ResultPane);
        // Unticks the box again.
        findImmediately.push();
    }

    public final void testOpenAfterFindImmediatelyOffSearchesTheFile() throws Exception {
        JCheckBoxOperator findImmediately = new JCheckBoxOperator(frame, "Find immediatly");
        // Ticking swaps in the result pane and unticking returns the editor, so the file opened
        // below goes into the plain editor.
        findImmediately.push();
        waitForResultPane();
        findImmediately.push();
        File file = File.createTempFile("sample", ".txt");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write("x 7");
        writer.close();
        ((JFrameRegExpAssistant) frame.getSource()).openFileIfExists(file.getPath());
        // The only \d+ match in "x 7" is "7".
        assertEquals("7", selectionAfterSearch());
    }

    public final void testFindImmediatelySwapsThePaneOnTheEventThread() throws Exception {
        final StringBuffer onEventThread = new StringBuffer();
        // The StringBuffer records, for each component added to the editor's parent, whether the
        // add ran on the event dispatch thread.
        new JTextAreaOperator(frame, 0).getSource().getParent().addContainerListener(new ContainerAdapter() {
            public void componentAdded(ContainerEvent e) {
                onEventThread.append(SwingUtilities.isEventDispatchThread());
            }
        });
        JCheckBoxOperator findImmediately = new JCheckBoxOperator(frame, "Find immediatly");
        findImmediately.push();
        waitForResultPane();
        findImmediately.push();
        // Only the first recorded add is checked, that is the swap to the result pane.
        assertTrue(onEventThread.toString().startsWith("true"));
    }

    public final void testEntriesInsertTheConstructTheirLabelsName() throws Exception {
        // In Simple mode a tree entry labelled with its description inserts its construct; in All
        // mode the entry named "\P{InGreek}" inserts that text unchanged.
        assertEquals("\\p{Blank}*?", inserted("Simple", "General|A space or a tab: [ \\t], zero or more time"));
        assertEquals("\\P{InGreek}", inserted("All", "Classes for Unicode blocks and categories|\\P{InGreek}"));
    }

    public final void testDemoItemsAreEnabled() throws Exception {
        JMenuBarOperator menu = new JMenuBarOperator(frame);
        assertTrue(menu.showMenuItem("Help|Run Demo Jemmy", "|").isEnabled());
        assertTrue(menu.showMenuItem("Help|Run Demo Robot", "|").isEnabled());
        // Leaves the menus closed, since showMenuItem opened them.
        menu.closeSubmenus();
    }

    public final void testRobotDemoTypesEachKeyOnce() throws Exception {
        final JFrameRegExpAssistant[] demo = new JFrameRegExpAssistant[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                demo[0] = JFrameRegExpAssistant.showTitledFrame(true);
                demo[0].setEditorText("");
                demo[0].show();
            }
        });
        sample = (JTextArea) new JTextAreaOperator(new JFrameOperator(demo[0]), 0).getSource();
        demo[0].runRobotTyping();
        // An exact comparison, so a key typed twice or dropped fails the test.
        assertEquals("starting demo  do not touch   end", sample.getText());
    }

    private String inserted(String mode, String path) {
        new JRadioButtonOperator(frame, mode).push();
        JTreeOperator tree = new JTreeOperator(frame);
        // Exact and case-sensitive matching, so the tree path must equal the label.
        tree.setComparator(new Operator.DefaultStringComparator(true, true));
        tree.selectPath(tree.findPath(path, "|"));
        JTextAreaOperator input = new JTextAreaOperator(frame, 1);
        input.setText("");
        // The Insert button is found by a tooltip that contains "<html>Insert" (substring,
        // case-sensitive), not by its text.
        new JButtonOperator(frame, new JComponentOperator.JComponentByTipFinder("<html>Insert",
                new Operator.DefaultStringComparator(false, true))).push();
        return input.getText();
    }

    private void waitForResultPane() throws Exception {
        // Stops silently after 50 tries (about five seconds); the assertions that follow then
        // fail.
        for (int i = 0; (i < 50) && !(new JTextAreaOperator(frame, 0).getSource() instanceof ResultPane); i++) {
            Thread.sleep(100);
        }
    }

    private String selectionAfterSearch() throws Exception {
        sample = (JTextArea) new JTextAreaOperator(frame, 0).getSource();
        // Polls up to 50 times, 100 ms apart, until the search has selected something; it may
        // still return null.
        for (int i = 0; (i < 50) && (selectedText() == null); i++) {
            Thread.sleep(100);
        }
        return selectedText();
    }

    private String selectedText() throws Exception {
        final String[] text = new String[1];
        // The selection is read on the event thread; the one-element array carries the result out
        // of the anonymous Runnable.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                text[0] = sample.getSelectedText();
            }
        });
        return text[0];
    }
}
