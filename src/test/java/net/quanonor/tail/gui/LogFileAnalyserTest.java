/*
 * Drives the Log File Analyser of a real MainFrame through its menus: which source feeds the
 * analyser table, as picked in the settings dialog, and the file viewer's Save Selection and
 * close. chooseSource opens the settings dialog, pushes a radio button and OK, then waits for
 * queued events. rows reads the model of the analyser table at the top of its content pane.
 * DelegatingTableModel is also checked alone, for a swapped model reaching its table.
 */
package net.quanonor.tail.gui;

import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import junit.framework.TestCase;
import net.quanonor.loganalyser.gui.DelegatingTableModel;
import net.quanonor.loganalyser.gui.JFrameLogFileAnalyser;
import net.quanonor.loganalyser.gui.JFrameViewer;
import net.quanonor.tail.tailing.TailOutputController;
import net.quanonor.tail.util.FileHelper;

import org.netbeans.jemmy.JemmyProperties;
import org.netbeans.jemmy.TestOut;
import org.netbeans.jemmy.operators.JButtonOperator;
import org.netbeans.jemmy.operators.JDialogOperator;
import org.netbeans.jemmy.operators.JFrameOperator;
import org.netbeans.jemmy.operators.JMenuBarOperator;
import org.netbeans.jemmy.operators.JRadioButtonOperator;
import org.netbeans.jemmy.operators.JTextAreaOperator;

/**
 * The Log File Analyser of a real MainFrame, its source chosen in Settings Logfile Analyser, and its viewer
 * (needs a display, e.g. xvfb-run).
 */
public class LogFileAnalyserTest extends TestCase {

    private MainFrame frame;

    protected void setUp() throws Exception {
        // Silences Jemmy's trace output.
        JemmyProperties.setCurrentOutput(TestOut.getNullOutput());
        File config = File.createTempFile("analyser", ".properties");
        config.delete();
        frame = new MainFrame(false, false, config.getAbsolutePath(), true);
    }

    protected void tearDown() throws Exception {
        JFrameLogFileAnalyser.getInstance().dispose();
        frame.dispose();
    }

    private void chooseSource(String radio) throws Exception {
        // The NoBlock push returns at once, because the menu item opens a dialog that the test
        // must then find and answer.
        new JMenuBarOperator(frame.getJMenuBar()).pushMenuNoBlock("Analyse|Settings Logfile Analyser...", "|");
        JDialogOperator dialog = new JDialogOperator("Settings - Logfile Analyser");
        new JRadioButtonOperator(dialog, radio).push();
        new JButtonOperator(dialog, "OK").push();
        waitForEvents();
    }

    /**
     * An empty invokeAndWait returns after every event queued before it has run.
     */
    private static void waitForEvents() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Assumes that the analyser's first content component is a scroll pane around the result
     * table.
     */
    private static TableModel rows() {
        JScrollPane scroll = (JScrollPane) JFrameLogFileAnalyser.getInstance().getContentPane()
                .getComponent(0);
        return ((JTable) scroll.getViewport().getView()).getModel();
    }

    public void testRunLinesReachPipeWithTheirFile() throws Exception {
        chooseSource("Open Pipe");
        int before = rows().getRowCount();
        TailOutputController controller = new TailOutputController(frame, frame.primaryOutput, false);
        // A line written by the run must reach the pipe as one row, holding the line with its
        // newline and the path of its file.
        controller.write("ERROR disk full\n", null, false, "/var/log/a.log", false, false);
        assertEquals(before + 1, rows().getRowCount());
        assertEquals("ERROR disk full\n", rows().getValueAt(before, 0));
        assertEquals("/var/log/a.log", rows().getValueAt(before, 1));

        chooseSource("Content of Main Window");
        controller.write("ERROR later\n", null, false, "/var/log/a.log", false, false);
        // While the main window is the source, the later line must not reach the pipe, so
        // switching back still shows one added row.
        chooseSource("Open Pipe");
        assertEquals(before + 1, rows().getRowCount());
    }

    public void testOutputFileSourceListsItsLines() throws Exception {
        File out = File.createTempFile("analyser", ".out");
        out.deleteOnExit();
        FileHelper.writeText(out.getPath(), "first match\nsecond match\n");
        frame.getTailCommander().setOutputFile(out.getPath());
        chooseSource("Outfile");
        new JMenuBarOperator(frame.getJMenuBar()).pushMenuNoBlock("Analyse|Logfile Analyser...", "|");
        new JFrameOperator("Log File Analyser");
        assertEquals(2, rows().getRowCount());
        assertEquals("second match", rows().getValueAt(1, 0));
        // Lines from the output file are listed without their newline, each paired with the output
        // file's path.
        assertEquals(out.getPath(), rows().getValueAt(1, 1));
    }

    public void testSwappedModelReachesTable() {
        DelegatingTableModel model = new DelegatingTableModel();
        JTable table = new JTable(model);
        model.setModel(new DefaultTableModel(2, 2));
        // The table takes its column count from the model set after it was built, which shows that
        // it sees the swapped model.
        assertEquals(2, table.getColumnCount());
    }

    /** The viewer suggests the viewed file itself; closing the overwrite question keeps it. */
    public void testSaveSelectionOntoExistingFileNeedsYes() throws Exception {
        File file = File.createTempFile("viewer", ".log");
        file.deleteOnExit();
        FileHelper.writeText(file.getPath(), "one\ntwo");
        JFrameViewer viewer = JFrameViewer.open(file.getPath(), "");
        viewer.setVisible(true);
        JTextAreaOperator area = new JTextAreaOperator(new JFrameOperator("File Viewer"));
        area.waitText("one\ntwo");
        area.selectText(0, 3);
        new JMenuBarOperator(viewer.getJMenuBar()).pushMenuNoBlock("File|Save Selection As", "|");
        // The chooser titled Open already holds the viewed file, so pushing Open picks that file,
        // which exists.
        new JButtonOperator(new JDialogOperator("Open"), "Open").push();
        // Closing the question rather than answering Yes must leave the file unchanged.
        new JDialogOperator("Overwrite existing File?").close();
        waitForEvents();
        // A second round lets events queued by the first round run too.
        waitForEvents();
        assertEquals("one\ntwo", FileHelper.readFile(file));
        viewer.close();
    }

    public void testCloseWhileLargeFileLoadsEndsTheLoader() throws Exception {
        File file = File.createTempFile("viewer", ".log");
        file.deleteOnExit();
        StringBuilder text = new StringBuilder();
        // About 300000 lines make the file large enough that loading is still running when close
        // is called.
        for (int i = 0; i < 300000; i++) {
            text.append("line ").append(i).append('\n');
        }
        FileHelper.writeText(file.getPath(), text.toString());
        JFrameViewer viewer = JFrameViewer.open(file.getPath(), "");
        // The loader thread is taken by reflection before close, so that the test can wait on it
        // afterwards.
        Field field = JFrameViewer.class.getDeclaredField("loaderThread");
        field.setAccessible(true);
        Thread loader = (Thread) field.get(viewer);
        viewer.close();
        // Waits up to 10 seconds for the loader to finish after close.
        loader.join(10000);
        assertFalse("loader stopped on an error", loader.isAlive());
    }
}
