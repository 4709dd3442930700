package net.quanonor.tail.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import net.quanonor.tail.tailing.ExpressionResult;
import net.quanonor.tail.tailing.RegexStatistics;
import net.quanonor.tail.tailing.SearchHistory;
import net.quanonor.tail.tailing.Tail;
import net.quanonor.tail.util.FileHelper;

/**
 * Window "Search Results": one row per result of the current run with its counter, its file and,
 * in tail mode, the time of its last hit. One shared frame; init hands it the statistics of each
 * new run. While shown, the table is reloaded when the results change.
 */
public final class JFrameStatistics extends JFrame {

    /**
     * Shared by the one frame. statistics stays null until the first init, and readRows returns no
     * rows until then.
     */
    private static JFrameStatistics instance;
    private static RegexStatistics statistics;
    private static boolean timestampColumnShown;
    /**
     * Model column of the last header click, kept so a reload sorts the same way. -1 before any.
     */
    private static int sortColumn = -1;

    private DefaultTableModel tableModel;
    private TableSorter sorter;
    private JTable resultTable;
    private JLabel statusLabel;
    private ExportHtmlDialog htmlDialog;
    private Timer refreshTimer;

    private JFrameStatistics() {
        initComponents();
        setIconImage(MainFrame.loadFrameIcon());
        // Made once, so its stored auto export setting works before the dialog is first shown.
        htmlDialog = new ExportHtmlDialog(this);
        // Every 2000 ms, on the event dispatch thread, so the action can update the table
        // directly.
        refreshTimer = new Timer(2000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Vector.equals compares element by element. The table reloads, and the auto
                // export runs, only when a result, counter, file or timestamp changed.
                if (isVisible() && !readRows().equals(tableModel.getDataVector())) {
                    refresh();
                }
            }
        });
        refreshTimer.start();
    }

    private void initComponents() {
        setTitle("Search Results");
        tableModel = new DefaultTableModel() {
            public Class getColumnClass(int column) {
                // The counter sorts as a number, the other columns as text.
                return column == 1 ? Integer.class : String.class;
            }
            public boolean isCellEditable(int row, int column) {
                // Cells are read only; every refresh rebuilds the rows from the statistics.
                return false;
            }
        };
        sorter = new TableSorter(tableModel);
        resultTable = new JTable(sorter);
        // The exports read the columns by their fixed index.
        resultTable.getTableHeader().setReorderingAllowed(false);
        sorter.installHeaderListener(resultTable);
        resultTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // This is a row of the sorter, which is the table's model, so openViewer reads the
                // row the user sees. It is -1 when nothing is selected.
                int row = resultTable.getSelectedRow();
                if (e.getClickCount() == 2 && row != -1) {
                    openViewer(row);
                }
            }
        });
        getContentPane().add(new JScrollPane(resultTable), BorderLayout.CENTER);
        statusLabel = new JLabel(" ");
        getContentPane().add(statusLabel, BorderLayout.SOUTH);

        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic('F');
        JMenuItem csvItem = new JMenuItem("Export as CSV...");
        csvItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new JDialogExportSeachResults(JFrameStatistics.this).show();
            }
        });
        fileMenu.add(csvItem);
        JMenuItem htmlItem = new JMenuItem("Export as HTML / XML...");
        htmlItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                htmlDialog.show();
            }
        });
        fileMenu.add(htmlItem);
        fileMenu.addSeparator();
        JMenuItem closeItem = new JMenuItem("Close");
        closeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        fileMenu.add(closeItem);
        menuBar.add(fileMenu);

        JMenu viewMenu = new JMenu("View");
        viewMenu.setMnemonic('V');
        JMenuItem refreshItem = new JMenuItem("Refresh");
        refreshItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        viewMenu.add(refreshItem);
        JMenuItem maxItem = new JMenuItem("Max. Results...");
        maxItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new JDialogSetMaxResults(JFrameStatistics.this, true, "" + RegexStatistics.getMaxMatches()).show();
                // Refreshes after the dialog so the status line shows the maximum then in force.
                refresh();
            }
        });
        viewMenu.add(maxItem);
        menuBar.add(viewMenu);
        setJMenuBar(menuBar);

        setSize(600, 400);
        setLocationRelativeTo(null);
    }

    /**
     * Called at the start of every run. Collecting is switched on here; the timestamp column is
     * shown in tail mode only.
     */
    public static void init(RegexStatistics runStatistics, boolean tailMode) {
        // Replacing the statistics drops the rows of the previous run at the following refresh.
        statistics = runStatistics;
        timestampColumnShown = tailMode;
        RegexStatistics.setEnabled(true);
        getInstance().refresh();
    }

    /**
     * Synchronized so that two threads cannot create two frames.
     */
    public static synchronized JFrameStatistics getInstance() {
        if (instance == null) {
            instance = new JFrameStatistics();
        }
        return instance;
    }

    public static void shutdown() {
        if (instance != null) {
            // The timer is stopped first, so no refresh runs against the disposed frame.
            instance.refreshTimer.stop();
            instance.dispose();
        }
    }

    public static boolean isTimestampColumnShown() {
        return timestampColumnShown;
    }

    public static void setSortColumn(int column) {
        sortColumn = column;
    }

    /**
     * Passes a matched line to the statistics of the current run; nothing happens before the first run.
     */
    public final void collect(Tail tail, String line, String file) {
        if (statistics != null) {
            statistics.collect(tail, line, file);
        }
    }

    public final JTable getResultTable() {
        return resultTable;
    }

    /**
     * Reloads the table from the statistics, sorts it as the user last did and runs the automatic
     * HTML / XML export when it is switched on.
     */
    public final void refresh() {
        Vector columns = new Vector();
        columns.add("Result");
        columns.add("Counter");
        columns.add("File");
        if (timestampColumnShown) {
            columns.add("Timestamp");
        }
        // Only a change of the mode rebuilds the columns, so their widths are kept otherwise.
        if (tableModel.getColumnCount() != columns.size()) {
            tableModel.setColumnIdentifiers(columns);
        }
        // The data vector is filled in place, then one event repaints the whole table.
        tableModel.getDataVector().clear();
        tableModel.getDataVector().addAll(readRows());
        tableModel.fireTableDataChanged();
        // Checked against the column count: Timestamp (3) from a tail run does not exist in a grep
        // run, which has three columns. sorter.ascending keeps the last direction.
        if (sortColumn != -1 && sortColumn < columns.size()) {
            sorter.sortByColumnOrder(sortColumn, sorter.ascending);
        }
        statusLabel.setText("Results: " + tableModel.getRowCount() + "   Max. Results: " + RegexStatistics.getMaxMatches());
        // Runs after every refresh, including each one the timer starts.
        htmlDialog.runAutoExport();
    }

    /**
     * Writes the shown rows as CSV to the file of the export dialog, with its separator, enclosing
     * and columns (numbered from 1; none given means all).
     */
    public final boolean exportSearchResults() throws Exception {
        List columns = JDialogExportSeachResults.parseColumns();
        // No columns given means all, e.g. 1 to 4 in tail mode.
        if (columns.isEmpty()) {
            for (int i = 1; i <= sorter.getColumnCount(); i++) {
                columns.add(new Integer(i));
            }
        }
        String separator = JDialogExportSeachResults.getCellSeparator();
        String enclosing = JDialogExportSeachResults.getCellEnclosing();
        StringBuffer text = new StringBuffer();
        for (int row = 0; row < sorter.getRowCount(); row++) {
            for (Iterator it = columns.iterator(); it.hasNext();) {
                // The numbers start at 1 and the sorter's columns at 0. For example, 1 and 3 give
                // Result and File.
                int column = ((Integer) it.next()).intValue() - 1;
                // Example: enclosing " and separator ; give "x";"3";"a.log" and a line break for
                // each row.
                text.append(enclosing).append(sorter.getValueAt(row, column)).append(enclosing);
                if (it.hasNext()) {
                    text.append(separator);
                }
            }
            text.append("\n");
        }
        FileHelper.writeText(JDialogExportSeachResults.getExportFile(), text.toString());
        // Returns only true; a write failure comes out as the exception.
        return true;
    }

    /**
     * One row per result: result, counter, file and, when shown, timestamp.
     */
    private static Vector readRows() {
        Vector rows = new Vector();
        if (statistics == null) {
            return rows;
        }
        List histories;
        // collect runs on the tail threads under the same lock, so the copy is consistent.
        synchronized (statistics) {
            histories = statistics.getHistories();
        }
        for (Iterator it = histories.iterator(); it.hasNext();) {
            SearchHistory history = (SearchHistory) it.next();
            for (Iterator results = history.getEntries().iterator(); results.hasNext();) {
                ExpressionResult result = (ExpressionResult) results.next();
                Vector row = new Vector();
                row.add(result.getProperty("result"));
                // Counter as an Integer, matching getColumnClass, so it sorts as a number.
                row.add(new Integer(result.getUsageCount()));
                row.add(history.getProperty("file"));
                // Each row has as many cells as refresh builds columns.
                if (timestampColumnShown) {
                    row.add(result.getProperty("timestamp"));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Opens the row's file in the file viewer, which then searches the result.
     */
    private void openViewer(int row) {
        // Column 2 is File and column 0 is Result. Reordering is off, so these indexes stay fixed.
        JFrameViewer.open((String) sorter.getValueAt(row, 2), (String) sorter.getValueAt(row, 0)).show();
    }
}
