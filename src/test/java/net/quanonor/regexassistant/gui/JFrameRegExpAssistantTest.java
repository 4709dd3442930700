package net.quanonor.regexassistant.gui;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

import org.netbeans.jemmy.JemmyProperties;
import org.netbeans.jemmy.TestOut;
import org.netbeans.jemmy.operators.JCheckBoxOperator;
import org.netbeans.jemmy.operators.JDialogOperator;
import org.netbeans.jemmy.operators.JFrameOperator;
import org.netbeans.jemmy.operators.JLabelOperator;
import org.netbeans.jemmy.operators.JMenuBarOperator;
import org.netbeans.jemmy.operators.JTextAreaOperator;

/**
 * Drives the assistant through its menus; needs a display (run it under Xvfb).
 */
public class JFrameRegExpAssistantTest extends TestCase {

    private JFrameOperator frame;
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
        new JTextAreaOperator(frame, 1).setText("[x");
        JCheckBoxOperator findImmediately = new JCheckBoxOperator(frame, "Find immediatly");
        findImmediately.pushNoBlock();
        JDialogOperator error = new JDialogOperator(frame, "Error");
        assertTrue(new JLabelOperator(error, "Can not compile regular expression").isShowing());
        error.close();
        assertFalse(new JTextAreaOperator(frame, 0).getSource() instanceof ResultPane);
        findImmediately.push();
    }

    public final void testOpenAfterFindImmediatelyOffSearchesTheFile() throws Exception {
        JCheckBoxOperator findImmediately = new JCheckBoxOperator(frame, "Find immediatly");
        findImmediately.push();
        for (int i = 0; (i < 50) && !(new JTextAreaOperator(frame, 0).getSource() instanceof ResultPane); i++) {
            Thread.sleep(100);
        }
        findImmediately.push();
        File file = File.createTempFile("sample", ".txt");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write("x 7");
        writer.close();
        ((JFrameRegExpAssistant) frame.getSource()).openFileIfExists(file.getPath());
        assertEquals("7", selectionAfterSearch());
    }

    private String selectionAfterSearch() throws Exception {
        sample = (JTextArea) new JTextAreaOperator(frame, 0).getSource();
        for (int i = 0; (i < 50) && (selectedText() == null); i++) {
            Thread.sleep(100);
        }
        return selectedText();
    }

    private String selectedText() throws Exception {
        final String[] text = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                text[0] = sample.getSelectedText();
            }
        });
        return text[0];
    }
}
