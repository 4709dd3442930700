/*
 * Tests named configurations, the MainWindow configuration editor and its dialogs against a
 * non-console MainFrame. setUp sets user.home to a fresh directory and drops the props_file
 * preference, so the frame starts with no configuration carried over from an earlier run. tearDown
 * cleans up the tail commander, stops polling and disposes the frame. Calls that raise an Error
 * dialog run on another thread or through invokeLater, while the test thread answers them with
 * Jemmy operators. Results are checked through the frame's getters and also by reading the .props
 * files in the configuration directory.
 */
package net.quanonor.tail.gui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import junit.framework.TestCase;
import net.quanonor.tail.action.ActionResult;

import org.netbeans.jemmy.operators.JButtonOperator;
import org.netbeans.jemmy.operators.JDialogOperator;
import org.netbeans.jemmy.operators.JLabelOperator;

/**
 * Named configurations, the configuration editor and its dialogs, through MainFrame.
 */
public class ConfigurationTest extends TestCase {

    private File home;
    private MainFrame frame;

    protected void setUp() throws Exception {
        home = File.createTempFile("smarttail", "home");
        home.delete();
        home.mkdirs();
        System.setProperty("user.home", home.getAbsolutePath());
        // Without this, a configuration remembered under props_file by an earlier run could be
        // opened by the new frame.
        Preferences.userNodeForPackage(MainFrame.class).remove("props_file");
        frame = new MainFrame(false, false, null, true);
    }

    protected void tearDown() throws Exception {
        frame.getTailCommander().cleanup();
        frame.closePolling();
        frame.dispose();
    }

    /**
     * Reads name.props straight from disk, so the assertions see what was written rather than the
     * frame's state in memory.
     */
    private Properties load(String name) throws Exception {
        Properties props = new Properties();
        FileInputStream in = new FileInputStream(new File(frame.getConfigDirectory(), name + ".props"));
        props.load(in);
        in.close();
        return props;
    }

    public void testNamedConfigurationRoundTrip() throws Exception {
        assertTrue(frame.createNamedConfig("alpha"));
        frame.getTailCommander().setFiles(new ArrayList(Arrays.asList(new String[] {"/var/log/a.log"})));
        frame.filterCombo.getEditor().setItem("ERROR");
        frame.saveConfiguration();
        assertTrue(frame.createNamedConfig("beta"));
        // Creating a configuration switches the frame to it, and a new configuration starts with
        // no files.
        assertTrue(frame.getTailCommander().getFiles().isEmpty());

        assertTrue(frame.loadNamedConfig("alpha"));
        assertEquals(Arrays.asList(new String[] {"/var/log/a.log"}), frame.getTailCommander().getFiles());
        assertEquals("alpha", frame.getTailCommander().getProperty("smarttail_configuration_name"));
        // Opening shows the configuration's expression, whatever was typed before.
        frame.filterCombo.getEditor().setItem("WARN");
        // Loading the same configuration again must replace the typed WARN with the stored ERROR.
        assertTrue(frame.loadNamedConfig("alpha"));
        assertEquals("ERROR", frame.filterCombo.getEditor().getItem());

        assertTrue(frame.renameNamedConfig("alpha", "gamma", false));
        assertFalse(new File(frame.getConfigDirectory(), "alpha.props").exists());
        assertEquals("gamma", load("gamma").getProperty("smarttail_configuration_name"));
        // Renaming onto an existing name is refused and leaves the source as it was.
        final boolean[] renamed = {true};
        // The refused rename shows an Error dialog and does not return until the dialog is
        // dismissed, so it runs on its own thread while this thread pushes OK. renamed starts
        // true, so assertFalse proves the result was actually stored.
        Thread rename = new Thread(() -> renamed[0] = frame.renameNamedConfig("beta", "gamma", false));
        rename.start();
        new JButtonOperator(new JDialogOperator("Error"), "OK").push();
        // join waits for the result and makes the thread's write to renamed visible to this
        // thread.
        rename.join();
        assertFalse(renamed[0]);
        assertEquals("beta", load("beta").getProperty("smarttail_configuration_name"));

        assertTrue(frame.deleteNamedConfig("gamma"));
        assertFalse(new File(frame.getConfigDirectory(), "gamma.props").exists());
    }

    /** The expression typed into the Filter box is checked before a run, Enter or not. */
    public void testTypedInvalidExpressionIsRefused() throws Exception {
        frame.getTailCommander().setFiles(new ArrayList(Arrays.asList(new String[] {"/var/log/a.log"})));
        // The unbalanced parenthesis makes the expression invalid, and it is only typed into the
        // editor, never confirmed with Enter.
        frame.filterCombo.getEditor().setItem("(WARN");
        // invokeLater keeps the test thread free to find the Error dialog that the click raises.
        SwingUtilities.invokeLater(() -> frame.grepItem.doClick());
        JDialogOperator error = new JDialogOperator("Error");
        // The operator waits for a label with this text inside the dialog and fails if none
        // appears.
        new JLabelOperator(error, "Invalid search expression!");
        new JButtonOperator(error, "OK").push();
    }

    /** An action without sound file and command line must not stop OK from writing. */
    public void testEditorOkWritesPropertiesForNextRun() throws Exception {
        assertTrue(frame.createNamedConfig("edit"));
        ActionResult action = new ActionResult();
        action.put("key_action_expressions", "ERROR");
        action.put("key_action_popup", "TRUE");
        action.put("key_action_mail", "FALSE");
        action.put("key_action_sound", "FALSE");
        action.put("key_action_command", "FALSE");
        action.put("key_action_command_write_logfiles", "FALSE");
        // The one action has no sound file and no command line, which OK must accept.
        frame.setActionConfigs(new ArrayList(Arrays.asList(new Object[] {action})));

        MainWindow editor = MainWindow.open(frame, frame.getTailCommander());
        editor.tailLinesField.setText("42");
        editor.excludeField.setText("DEBUG");
        editor.okButton.doClick();

        Properties props = load("edit");
        assertEquals("42", props.getProperty("prop_key_tail_lines"));
        // The single action is written under index 1, with an empty command line.
        assertEquals("", props.getProperty("key_action_command_line.1"));

        // Switching to another configuration and back proves that the values come from the file
        // and not from what the frame still holds.
        assertTrue(frame.createNamedConfig("other"));
        assertTrue(frame.loadNamedConfig("edit"));
        assertEquals(42, frame.getTailCommander().getMaxLines());
        assertEquals("DEBUG", frame.getTailCommander().getExcludeExpression());
        // The editor shows the loaded configuration, not the one it was first opened with.
        assertEquals("42", MainWindow.open(frame, frame.getTailCommander()).tailLinesField.getText());
    }

    /** A poll gives the open editor its files and leaves what was typed in it. */
    public void testPollKeepsTypedEditorFields() throws Exception {
        MainWindow editor = MainWindow.open(frame, frame.getTailCommander());
        editor.excludeField.setText("typed");
        frame.onPolledFiles(new ArrayList(Arrays.asList(new String[] {"/var/log/p.log"})));
        // An empty invokeAndWait returns only after events queued before it have run, including
        // the editor update that the poll queued.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
        assertEquals("typed", editor.excludeField.getText());
        assertEquals(Arrays.asList(new String[] {"/var/log/p.log"}), editor.getFiles());
    }

    /** Cancel in the editor, which stopped the directory polling, starts it again. */
    public void testEditorCancelRestartsPolling() throws Exception {
        File dir = new File(home, "polled");
        dir.mkdir();
        frame.getTailCommander().setPollDirectories(new ArrayList(Arrays.asList(new String[] {dir.getPath()})));
        // Starts polling the directory for names matching .*\.log; assertTrue requires the
        // settings to be accepted.
        assertTrue(frame.configurePolling(true, ".*\\.log", "5", false));
        frame.showModifyWindow();
        String log = new File(dir, "new.log").getPath();
        // The file is created while the open editor has polling stopped, so it can only be picked
        // up once cancel starts polling again.
        new File(log).createNewFile();
        MainWindow.getInstance().cancelButton.doClick();
        // Waits up to 5 seconds for a poll to add the new file.
        for (int i = 0; i < 50 && !frame.getTailCommander().getFiles().contains(log); i++) {
            Thread.sleep(100);
        }
        assertTrue(frame.getTailCommander().getFiles().contains(log));
    }

    public void testTimeRangeAndFileFilterReachTheRun() throws Exception {
        File zip = new File(home, "logs.zip");
        // The archive holds app.log, with one line inside the range and one outside it, and
        // app.txt, whose single line is inside the range.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("app.log"));
        out.write("03-09-17 14:19:42.318 hit early\n03-09-17 15:00:00.000 hit late\n".getBytes());
        out.putNextEntry(new ZipEntry("app.txt"));
        out.write("03-09-17 14:19:42.500 hit other\n".getBytes());
        out.close();

        frame.getTailCommander().setFiles(new ArrayList(Arrays.asList(new String[] {zip.getAbsolutePath()})));
        frame.getTailCommander().setSearchExpressions(new ArrayList(Arrays.asList(new String[] {"hit"})));
        MainWindow editor = MainWindow.open(frame, frame.getTailCommander());

        JDialogFileFilter filter = new JDialogFileFilter(editor, "");
        // The filter \.log$ keeps app.log and drops app.txt.
        filter.filterField.setText("\\.log$");
        filter.okButton.doClick();

        TimeRangeDialog range = new TimeRangeDialog(frame, editor);
        range.formatCombo.setSelectedItem("yy-MM-dd HH:mm:ss.SSS");
        range.beginField.setText("03-09-17 14:00:00.000");
        // From 14:00 to 14:30 on that day takes in 14:19:42 and leaves out 15:00.
        range.endField.setText("03-09-17 14:30:00.000");
        range.okButton.doClick();
        // The range applies to the run only while this box is selected.
        editor.timeRangeBox.setSelected(true);
        editor.okButton.doClick();

        frame.grepItem.doClick();
        String text = "";
        // Waits up to 10 seconds for the line that must appear, then 300 ms more, so that lines
        // which must not appear have had time to arrive.
        for (int i = 0; i < 100 && text.indexOf("hit early") < 0; i++) {
            Thread.sleep(100);
            text = frame.primaryOutput.getText();
        }
        Thread.sleep(300);
        text = frame.primaryOutput.getText();
        assertTrue(text, text.indexOf("hit early") >= 0);
        assertTrue(text, text.indexOf("hit late") < 0);
        assertTrue(text, text.indexOf("hit other") < 0);
    }

    /** A poll that reports no list (no files or a bad filter) keeps the files. */
    public void testNullPollKeepsFiles() throws Exception {
        frame.getTailCommander().setFiles(new ArrayList(Arrays.asList(new String[] {"/var/log/a.log"})));
        // null is what a poll reports when it finds no files or has a bad filter.
        frame.onPolledFiles(null);
        assertEquals(1, frame.getTailCommander().getFiles().size());
    }
}
