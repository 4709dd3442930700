/*
 * Modal dialog for a run's time range. The constructor builds a two-column grid, restores the
 * dialog's size and place, loads the four stored values from the main frame's TailManager and puts
 * the focus on the begin date. OK checks the begin date and then the end date against the chosen
 * format with TimestampFilter.canParse. It writes the four properties only when both pass, then
 * saves the window state and disposes. Cancel and closing the window dispose without writing
 * anything.
 */
package net.quanonor.tail.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.quanonor.tail.tailing.TailManager;
import net.quanonor.tail.util.TimestampFilter;

/**
 * Modal dialog for the time range: the date format, the regular expression that finds the
 * timestamp in a line, and the begin and end dates. OK stores them in the manager's properties,
 * from which the run builds its TimestampFilter.
 */
public final class TimeRangeDialog extends JDialog {
    /**
     * Supplies the TailManager. When that is null, loading does nothing and OK leaves the dialog
     * open.
     */
    private MainFrame context;
    JComboBox formatCombo;
    JComboBox expressionCombo;
    JTextField beginField;
    JTextField endField;
    JButton okButton;
    JButton cancelButton;

    public TimeRangeDialog(MainFrame context, MainWindow owner) {
        super(owner, true);
        this.context = context;
        initComponents();
        setDialogSize();
        loadSettings();
        beginField.grabFocus();
    }

    private void initComponents() {
        setTitle("Time / Date Range");

        addWindowListener(new WindowAdapter() {
            // Closing by the window frame goes through hideAndDispose too, so the window state is
            // saved on every way out.
            public final void windowClosing(WindowEvent event) {
                hideAndDispose();
            }
        });

        // The combos offer the known formats and timestamp expressions; other ones can be typed.
        formatCombo = new JComboBox(TimestampFilter.getDateFormats().toArray());
        // Editable, so a format missing from the list can be typed. The String cast in
        // saveSettings relies on both the list items and the typed text being Strings.
        formatCombo.setEditable(true);
        expressionCombo = new JComboBox(TimestampFilter.getTimestampPatterns().toArray());
        expressionCombo.setEditable(true);
        beginField = new JTextField();
        endField = new JTextField();

        // Parallel to fields: index i puts label i and field i on grid row i. The loop counts
        // labels.length, so both arrays must keep the same length.
        JLabel[] labels = new JLabel[] {
            new JLabel("Date Format"),
            new JLabel("Timestamp Reg. Expr."),
            new JLabel("Begin"),
            new JLabel("End")
        };
        Component[] fields = new Component[] {
            formatCombo, expressionCombo, beginField, endField
        };

        okButton = new JButton("OK");
        okButton.setMnemonic('O');
        getRootPane().setDefaultButton(okButton);
        cancelButton = new JButton("Cancel");
        cancelButton.setMnemonic('C');

        JPanel okCancelPanel = new JPanel();
        okCancelPanel.add(okButton);
        okCancelPanel.add(cancelButton);

        GridBagLayout layout = new GridBagLayout();
        getContentPane().setLayout(layout);
        GridBagConstraints constraints;

        for (int i = 0; i < labels.length; i++) {
            constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.WEST;
            constraints.gridx = 0;
            constraints.gridy = i;
            // Only the first row gets a top inset of 12, which gives the margin at the top of the
            // dialog; later rows are spaced by the bottom inset of 5.
            constraints.insets = new Insets(i == 0 ? 12 : 0, 12, 5, 7);
            layout.setConstraints(labels[i], constraints);
            getContentPane().add(labels[i]);

            constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridx = 1;
            constraints.gridy = i;
            constraints.weightx = 1.0;
            constraints.insets = new Insets(i == 0 ? 12 : 0, 0, 5, 12);
            layout.setConstraints(fields[i], constraints);
            getContentPane().add(fields[i]);
        }

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.SOUTHEAST;
        constraints.gridx = 0;
        // Buttons go on the row after the last field; weighty 1 gives this row the extra height,
        // and SOUTHEAST keeps them at the bottom right.
        constraints.gridy = labels.length;
        constraints.gridwidth = 2;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(0, 12, 12, 12);
        layout.setConstraints(okCancelPanel, constraints);
        getContentPane().add(okCancelPanel);

        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                // On a failed save the dialog stays open, so the user can correct the date after
                // the error message.
                if (!saveSettings()) {
                    return;
                }
                hideAndDispose();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                hideAndDispose();
            }
        });
    }

    private void loadSettings() {
        TailManager tailCommander = context.getTailCommander();
        if (tailCommander == null) {
            return;
        }
        // getProperty returns "" for a key never set; the combos then keep their first entry.
        String format = tailCommander.getProperty("prop_key_time_range_date_format");
        if (!"".equals(format)) {
            formatCombo.setSelectedItem(format);
        }
        String expression = tailCommander.getProperty("prop_key_time_range_search_expression");
        if (!"".equals(expression)) {
            expressionCombo.setSelectedItem(expression);
        }
        // Set directly, without the empty check used for the combos; an empty value simply leaves
        // the field empty.
        beginField.setText(tailCommander.getProperty("prop_key_time_range_begin_date"));
        endField.setText(tailCommander.getProperty("prop_key_time_range_end_date"));
    }

    /**
     * Returns false, and keeps the dialog open, when a date does not fit the format.
     */
    private boolean saveSettings() {
        TailManager tailCommander = context.getTailCommander();
        if (tailCommander == null) {
            // Without a manager nothing can be stored, so OK is refused and the dialog stays open.
            return false;
        }
        String format = (String) formatCombo.getSelectedItem();
        String expression = (String) expressionCombo.getSelectedItem();
        String begin = beginField.getText();
        String end = endField.getText();

        // Both dates are checked before any property is written, so a failure never leaves a
        // partial update. The begin date is checked first, so only one error is shown at a time.
        if (!TimestampFilter.canParse(begin, format)) {
            showError("The begin date '" + begin + "' does not match the format '" + format + "'.");
            return false;
        }
        if (!TimestampFilter.canParse(end, format)) {
            showError("The end date '" + end + "' does not match the format '" + format + "'.");
            return false;
        }

        // The expression is stored as typed; only the dates are checked against the format.
        tailCommander.setProperty("prop_key_time_range_date_format", format);
        tailCommander.setProperty("prop_key_time_range_search_expression", expression);
        tailCommander.setProperty("prop_key_time_range_begin_date", begin);
        tailCommander.setProperty("prop_key_time_range_end_date", end);
        return true;
    }

    private void showError(String message) {
        JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    private void setDialogSize() {
        DialogPlacer.restoreWindowState(this, 240, 480);
    }

    private void hideAndDispose() {
        // Runs before dispose, while the window still has its size and place; setDialogSize
        // restores them when the dialog is next opened.
        new DialogPlacer().saveWindowState(this);
        setVisible(false);
        dispose();
    }
}
