package net.quanonor.loganalyser.gui;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.quanonor.tail.gui.MainFrame;
import net.quanonor.tail.gui.OutputArea;
import net.quanonor.tail.util.FileHelper;

/**
 * The single Log File Analyser window. It lists the lines of one source with the file each line
 * comes from: the pipe (every line a run writes, added while the pipe is the source), the text of
 * an output area, or a file. A double-click on a line opens its file in the File Viewer, which
 * searches the line there.
 */
public class JFrameLogFileAnalyser extends JFrame {
    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * Set by the first getInstance call; every open method reuses it, so there is only one
     * analyser window.
     */
    private static JFrameLogFileAnalyser instance = null;

    private static final String[] COLUMNS = {"Line", "File"};

    /** The table's model; the model of the current source is swapped in underneath. */
    private DelegatingTableModel tableModel;
    /** Keeps the lines of the pipe while another source is shown. */
    private DefaultTableModel pipeModel;
    private JTable table;

    private JFrameLogFileAnalyser() {
        tableModel = new DelegatingTableModel();
        // Made once and never replaced, so lines that reach the pipe while another source is shown
        // are still there when openPipe swaps it back in.
        pipeModel = new DefaultTableModel(COLUMNS, 0);
        table = new JTable(tableModel);
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // A single click only selects the row; only a double click opens the file.
                if (evt.getClickCount() == 2) {
                    openSelectedLine();
                }
            }
        });
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

        setTitle("Log File Analyser");
        setIconImage(MainFrame.loadFrameIcon());
        setSize(700, 400);
        setLocationRelativeTo(null);
    }

    public static JFrameLogFileAnalyser getInstance() {
        if (instance == null) {
            instance = new JFrameLogFileAnalyser();
        }
        return instance;
    }

    /** Adds a line written by a run, with the file it was found in, to the pipe. */
    public void addLine(String line, String file) {
        // Rows go into pipeModel even while another source is displayed; they show once the pipe
        // is the source again.
        pipeModel.addRow(new Object[] {line, file});
    }

    /** Shows the lines that the running tails and greps send through the pipe. */
    public static JFrameLogFileAnalyser openPipe() {
        JFrameLogFileAnalyser frame = getInstance();
        frame.showSource(frame.pipeModel, "Pipe");
        return frame;
    }

    /** Shows the lines of the area's text; they have no file. */
    public static JFrameLogFileAnalyser openTextArea(OutputArea area) {
        JFrameLogFileAnalyser frame = getInstance();
        frame.showSource(frame.createModel(area.getText(), null), "Content of Main Window");
        return frame;
    }

    /** Shows the lines of the output file; a file that cannot be read shows an empty list. */
    public static JFrameLogFileAnalyser openFile(String outFile) {
        JFrameLogFileAnalyser frame = getInstance();
        // Stays empty when the read fails, so an unreadable file still replaces the previous list
        // with an empty one titled with its name.
        String text = "";
        try {
            text = FileHelper.readFile(new File(outFile));
        } catch (Exception e) {
            frame.logger.warning("Could not read file: '" + outFile + "'. " + e.getMessage());
            JOptionPane.showMessageDialog(frame, "Could not read file.\n" + outFile,
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
        frame.showSource(frame.createModel(text, outFile), outFile);
        return frame;
    }

    private DefaultTableModel createModel(String text, String file) {
        DefaultTableModel model = new DefaultTableModel(COLUMNS, 0);
        // Without this guard split would turn "" into one empty row.
        if ((text == null) || ("".equals(text))) {
            return model;
        }
        // Takes both \n and \r\n line ends; split drops trailing empty strings, so "a\r\nb\n"
        // gives two rows, "a" and "b".
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            model.addRow(new Object[] {lines[i], file});
        }
        return model;
    }

    /** DelegatingTableModel.setModel leaves the previous model and tells the table of the change. */
    private void showSource(TableModel model, String name) {
        tableModel.setModel(model);
        setTitle("Log File Analyser - " + name);
    }

    /** Lines without a file (from the main window's text) are not opened. */
    private void openSelectedLine() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        // The table has no sorter, so the selected view row is also the model row.
        Object line = tableModel.getValueAt(row, 0);
        Object file = tableModel.getValueAt(row, 1);
        // Rows from the main window's text carry a null file.
        if ((file == null) || ("".equals(file))) {
            return;
        }
        // Quoted so that characters such as '.' or '(' in the line match themselves; trimmed so
        // surrounding blanks need not match.
        String searchText = Pattern.quote(String.valueOf(line).trim());
        JFrameViewer viewer = JFrameViewer.open(String.valueOf(file), searchText);
        viewer.show();
        viewer.toFront();
    }
}
