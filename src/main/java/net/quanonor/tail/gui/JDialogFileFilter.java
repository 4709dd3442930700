/*
 * Lets the user edit the file filter and the directory polling settings in a modal dialog. The
 * constructor builds the controls, restores the saved window state, fills the controls from the
 * filter and the manager's properties, and focuses the filter field, in that order because
 * loadSettings needs the controls. OK passes all four values to the owner's configurePolling and
 * stores the filter only when that call accepts them. Cancel, which the window's close button also
 * triggers, restarts the polling unchanged. Both ways close through hideAndDispose, which saves
 * the window state first.
 */
package net.quanonor.tail.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.quanonor.tail.tailing.TailManager;

/**
 * Modal dialog for the file name filter (a regular expression that FileMatcher finds in the
 * absolute path) and the directory polling: on/off, interval in seconds and removal of empty
 * directories. OK hands the values to the owner, which stores them and restarts the polling.
 */
public final class JDialogFileFilter extends JDialog {
    /**
     * Receives the result and supplies the commander whose TailManager holds the polling
     * properties.
     */
    private MainWindow owner;
    JTextField filterField;
    JTextField intervalField;
    JCheckBox pollBox;
    JCheckBox removeEmptyBox;
    JButton okButton;
    JButton cancelButton;

    public JDialogFileFilter(MainWindow owner, String filter) {
        // Modal: showing the dialog blocks the caller until OK or Cancel closes it.
        super(owner, true);
        this.owner = owner;
        initComponents();
        setDialogSize();
        loadSettings(filter);
        filterField.grabFocus();
    }

    private void initComponents() {
        setTitle("File Filter and Directory Polling");

        // Closing the window goes the same way as Cancel.
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent event) {
                cancel();
            }
        });

        JLabel filterLabel = new JLabel("File Filter (Reg. Expr.)");
        JLabel intervalLabel = new JLabel("Polling Interval (sec.)");
        filterField = new JTextField();
        filterField.setToolTipText("<html>Only Files whose Path matches this regular Expression are added.<br>" +
                "An empty Filter takes every File.</html>");
        intervalField = new JTextField();
        intervalField.setToolTipText("At least 5 seconds.");
        pollBox = new JCheckBox("Poll Directories for new Files");
        pollBox.setMnemonic('P');
        removeEmptyBox = new JCheckBox("Remove Directories where no File was found");
        removeEmptyBox.setMnemonic('R');

        okButton = new JButton("OK");
        okButton.setMnemonic('O');
        // Enter in either text field presses OK.
        getRootPane().setDefaultButton(okButton);
        cancelButton = new JButton("Cancel");
        cancelButton.setMnemonic('C');

        JPanel okCancelPanel = new JPanel();
        okCancelPanel.add(okButton);
        okCancelPanel.add(cancelButton);

        // Five grid rows: the filter label and field, the poll box across both columns, the
        // interval label and field, the removal box, then the buttons at the bottom right.
        GridBagLayout layout = new GridBagLayout();
        getContentPane().setLayout(layout);
        GridBagConstraints constraints;

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(12, 12, 5, 7);
        layout.setConstraints(filterLabel, constraints);
        getContentPane().add(filterLabel);

        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(12, 0, 5, 12);
        layout.setConstraints(filterField, constraints);
        getContentPane().add(filterField);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(0, 12, 5, 12);
        layout.setConstraints(pollBox, constraints);
        getContentPane().add(pollBox);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.insets = new Insets(0, 12, 5, 7);
        layout.setConstraints(intervalLabel, constraints);
        getContentPane().add(intervalLabel);

        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(0, 0, 5, 12);
        layout.setConstraints(intervalField, constraints);
        getContentPane().add(intervalField);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 2;
        // Only this row has weighty, so any extra height collects here and the buttons stay at the
        // bottom edge.
        constraints.weighty = 1.0;
        constraints.insets = new Insets(0, 12, 5, 12);
        layout.setConstraints(removeEmptyBox, constraints);
        getContentPane().add(removeEmptyBox);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.SOUTHEAST;
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(0, 12, 12, 12);
        layout.setConstraints(okCancelPanel, constraints);
        getContentPane().add(okCancelPanel);

        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                ok();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                cancel();
            }
        });

        // Each click on the box enables or disables the interval and removal controls to match it.
        pollBox.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                updatePollControls();
            }
        });
    }

    private void updatePollControls() {
        // Interval and removal only matter while polling is on.
        intervalField.setEnabled(pollBox.isSelected());
        removeEmptyBox.setEnabled(pollBox.isSelected());
    }

    /**
     * The polling values are the strings that applyProperties put into the manager's properties.
     */
    private void loadSettings(String filter) {
        filterField.setText(filter);
        TailManager manager = owner.getCommander().getTailCommander();
        // Without a manager, the boxes stay unchecked and the interval stays empty; only the
        // filter is filled.
        if (manager != null) {
            // The stored value is trimmed and compared ignoring case, so " TRUE " checks the box
            // and any other value leaves it clear.
            pollBox.setSelected("true".equalsIgnoreCase(manager.getProperty("prop_key_auto_poll_directories").trim()));
            // The interval is shown as stored, untrimmed; ok trims it before handing it on.
            intervalField.setText(manager.getProperty("prop_key_auto_poll_directories_sleeping_time_in_seconds"));
            removeEmptyBox.setSelected("true".equalsIgnoreCase(manager.getProperty("prop_key_auto_poll_directories_remove_emtpty_dirs").trim()));
        }
        // setSelected fires no action event, so the pollBox listener does not run; this call sets
        // the enabled state for the loaded value.
        updatePollControls();
    }

    /**
     * A rejected interval is reported by the owner's commander and leaves the dialog open.
     */
    private void ok() {
        // The filter is passed on untrimmed, unlike the interval.
        String filter = filterField.getText();
        // On false, setFileFilter is not called and the dialog is not closed.
        if (!owner.configurePolling(pollBox.isSelected(), filter, intervalField.getText().trim(), removeEmptyBox.isSelected())) {
            return;
        }
        owner.setFileFilter(filter);
        hideAndDispose();
    }

    /**
     * The owner stopped the polling before opening this dialog; Cancel starts it again unchanged.
     */
    private void cancel() {
        owner.getCommander().restartPolling();
        hideAndDispose();
    }

    private void setDialogSize() {
        // Counterpart of the saveWindowState call in hideAndDispose.
        DialogPlacer.restoreWindowState(this, 220, 480);
    }

    private void hideAndDispose() {
        // The state is saved before dispose, so the values read are still those of the open
        // dialog.
        new DialogPlacer().saveWindowState(this);
        setVisible(false);
        dispose();
    }
}
