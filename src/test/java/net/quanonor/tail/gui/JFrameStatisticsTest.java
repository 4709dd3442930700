/*
 * Runs a real grep of two temporary files with the expression ERROR \d+|WARN and checks the
 * Results window's table, its CSV and HTML exports, and how RegexStatistics splits an expression
 * into alternatives. setUp starts the grep on the event thread and refreshes the statistics window
 * until its table holds the four expected rows. Private fields of the export dialogs are filled
 * and clicked by reflection through field and set.
 */
package net.quanonor.tail.gui;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import junit.framework.TestCase;
import net.quanonor.tail.tailing.GrepTail;
import net.quanonor.tail.tailing.RegexStatistics;
import net.quanonor.tail.tailing.SearchHistory;
import net.quanonor.tail.tailing.TailOutputController;
import net.quanonor.tail.util.FileHelper;

/**
 * The Results window over a grep run of a real MainFrame, and its exports. Needs a display (Xvfb).
 */
public class JFrameStatisticsTest extends TestCase {

    private MainFrame frame;
    private String a, b;

    protected void setUp() throws Exception {
        File config = File.createTempFile("results", ".properties");
        config.delete();
        frame = new MainFrame(false, false, config.getAbsolutePath(), true);
        // File a matches ERROR 1 twice, ERROR 22 once and WARN once, and file b matches ERROR 1
        // once, which gives four result and file pairs, hence four rows.
        a = temp("ERROR 1 x\nok\nERROR 22\nERROR 1 y\nWARN z\n");
        b = temp("ERROR 1\n");
        frame.getTailCommander().addPath(a);
        frame.getTailCommander().addPath(b);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.filterCombo.getEditor().setItem("ERROR \\d+|WARN");
                frame.grepItem.doClick();
            }
        });
        JTable table = JFrameStatistics.getInstance().getResultTable();
        // Polls up to 50 times at 100 ms, refreshing on the event thread each time, because
        // results come in from the grep's own threads.
        for (int i = 0; i < 50 && table.getRowCount() < 4; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JFrameStatistics.getInstance().refresh();
                }
            });
        }
    }

    protected void tearDown() throws Exception {
        frame.dispose();
    }

    public void testGrepResultsAreCountedPerExpressionAndFile() throws Exception {
        JTable table = JFrameStatistics.getInstance().getResultTable();
        assertEquals(3, table.getColumnCount());
        // The columns are result, count and file, and the lines are sorted because the order of
        // rows is not relied on; ERROR 1 counts 2 in a and 1 in b.
        assertEquals(Arrays.asList(new String[] {"ERROR 1|1|" + b, "ERROR 1|2|" + a, "ERROR 22|1|" + a,
                "WARN|1|" + a}), sortedLines(rows(table, "|", "", "")));
    }

    public void testCsvExportWritesChosenColumnsWithSeparatorAndEnclosing() throws Exception {
        JDialogExportSeachResults dialog = new JDialogExportSeachResults(JFrameStatistics.getInstance());
        String out = temp("");
        set(dialog, "separatorField", ";");
        set(dialog, "enclosingField", "'");
        set(dialog, "columnsField", "2-3");
        set(dialog, "fileField", out);
        ((AbstractButton) field(dialog, "okButton")).doClick();
        // Columns 2-3 are count and file, each wrapped in ' and joined by ;, so the four rows give
        // the counts 1, 1, 1 and 2.
        assertEquals(sortedLines("'1';'" + a + "'\n'1';'" + a + "'\n'1';'" + b + "'\n'2';'" + a + "'"),
                sortedLines(FileHelper.readFile(new File(out))));
    }

    public void testHtmlExportWritesHeaderRowsAndFooterToTypedFile() throws Exception {
        ExportHtmlDialog dialog = new ExportHtmlDialog(JFrameStatistics.getInstance());
        String out = temp("");
        set(dialog, "fileField", out);
        set(dialog, "headerArea", "<table>\n");
        set(dialog, "footerArea", "\n</table>");
        String[] boxes = {"results", "counter", "file"};
        for (int i = 0; i < boxes.length; i++) {
            ((AbstractButton) field(dialog, boxes[i] + "Box")).setSelected(true);
            set(dialog, boxes[i] + "LeadingField", i == 0 ? "<tr><td>" : "<td>");
            set(dialog, boxes[i] + "TrailingField", i == 2 ? "</td></tr>" : "</td>");
        }
        ((AbstractButton) field(dialog, "includeColumnNamesBox")).setSelected(false);
        ((AbstractButton) field(dialog, "exportButton")).doClick();
        String html = FileHelper.readFile(new File(out));
        assertEquals("<table>\n" + rows(JFrameStatistics.getInstance().getResultTable(), "</td><td>", "<tr><td>",
                "</td></tr>") + "\n</table>", html);
    }

    /** The dialog is made during the grep; the export after a Tail has started has the timestamps. */
    public void testHtmlExportDuringTailHasTimestampColumn() throws Exception {
        // Built during the grep, before the Tail starts, so the dialog must pick up the timestamp
        // column later.
        ExportHtmlDialog dialog = new ExportHtmlDialog(JFrameStatistics.getInstance());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.tailItem.doClick();
            }
        });
        String out = temp("");
        set(dialog, "fileField", out);
        ((AbstractButton) field(dialog, "includeColumnNamesBox")).setSelected(true);
        ((AbstractButton) field(dialog, "timestampBox")).setSelected(true);
        ((AbstractButton) field(dialog, "exportButton")).doClick();
        // Stops the tail before the file is read.
        frame.getTailCommander().cleanup();
        assertTrue(FileHelper.readFile(new File(out)).indexOf("Timestamp") != -1);
    }

    /** Bars inside a group or class, or escaped, do not split the expression. */
    public void testStatisticsOfAlternativesInGroups() throws Exception {
        RegexStatistics statistics = new RegexStatistics();
        GrepTail tail = new GrepTail(new TailOutputController(frame, null, true), a, null);
        // In regex terms this is (ERROR|WARN) [\d|]\||INFO; only the last bar is at top level, so
        // the alternatives are (ERROR|WARN) [\d|]\| and INFO, and WARN 1| matches the first one.
        tail.setSearchExpressions(Arrays.asList(new String[] {"(ERROR|WARN) [\\d|]\\||INFO"}));
        statistics.collect(tail, "WARN 1|", a);
        assertEquals("(ERROR|WARN) [\\d|]\\|",
                ((SearchHistory) statistics.getHistories().get(0)).getProperty("reg_expression"));
    }

    /**
     * Builds the table's text with newlines between rows, leading and trailing around each row,
     * and separator between the cells.
     */
    private static String rows(JTable table, String separator, String leading, String trailing) {
        StringBuffer text = new StringBuffer();
        for (int row = 0; row < table.getRowCount(); row++) {
            text.append(row > 0 ? "\n" : "").append(leading);
            for (int column = 0; column < table.getColumnCount(); column++) {
                text.append(column > 0 ? separator : "").append(table.getValueAt(row, column));
            }
            text.append(trailing);
        }
        return text.toString();
    }

    /**
     * trim drops a trailing newline so that no empty last line is produced; the list from
     * Arrays.asList is fixed in size but can still be sorted in place.
     */
    private static List sortedLines(String text) {
        List lines = Arrays.asList(text.trim().split("\n"));
        java.util.Collections.sort(lines);
        return lines;
    }

    private static String temp(String text) throws Exception {
        File file = File.createTempFile("results", ".log");
        file.deleteOnExit();
        FileHelper.writeText(file.getAbsolutePath(), text);
        return file.getAbsolutePath();
    }

    private static void set(Object owner, String name, String text) throws Exception {
        ((JTextComponent) field(owner, name)).setText(text);
    }

    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses, so the named
     * field must be declared by the dialog's own class.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
