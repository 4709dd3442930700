/*
 * Shows a modal Swing dialog for editing the dynamic search settings kept by the TailManager that
 * the MainFrame context supplies: a list of start file paths, two regular expressions, a filter
 * on/off flag and a depth choice from "0" to "9". The constructor builds and lays out the
 * controls, restores the window geometry, copies the current settings into the controls, then
 * enables or disables the depth controls to match the checkbox. OK writes the control values back
 * and closes only if that write succeeds, while Cancel and the window close box drop any edits.
 * Every closing path runs through hideAndDispose, which records the window state before disposing.
 * The Add button merges chosen files into the list without duplicates and re-sorts it.
 */
package net.quanonor.tail.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.quanonor.tail.tailing.TailManager;

/**
 * The files combo is only a working copy of the file list: nothing reaches the TailManager until
 * OK is pressed and saveSettings completes.
 */
public final class FilterDialog extends JDialog {
    /**
     * Source of the TailManager; it is asked again on both load and save, so a manager that is
     * missing at either moment makes that step do nothing.
     */
    private MainFrame context;
    /**
     * Holds absolute path Strings; every read casts items to String, and the items in their
     * current order are what saveSettings hands to the TailManager.
     */
    private JComboBox filesCombo;
    /**
     * Items are the Strings "0" to "9", so the depth travels as a String both when it is loaded
     * and when it is saved.
     */
    private JComboBox depthCombo;
    private JTextField regexField;
    private JTextField secondRegexField;
    private JLabel startFilesLabel;
    private JLabel regexLabel;
    private JTextArea hintArea;
    private JLabel secondRegexLabel;
    private JTextArea explanationArea;
    private JLabel depthLabel;
    private JCheckBox filterCheckBox;
    private JPanel filesButtonPanel;
    private JPanel okCancelPanel;
    private JPanel filterOptionsPanel;

    private JButton okButton;
    private JButton cancelButton;
    private JButton addButton;
    private JButton removeButton;

    /**
     * Order matters: initComponents creates the fields that loadSettings writes into, and
     * updateFilterControls must run after loadSettings so the depth controls match the restored
     * checkbox state.
     */
    public FilterDialog(MainFrame context, final MainWindow owner) {
        super(owner, true);
        this.context = context;
        initComponents();
        setDialogSize();
        loadSettings();
        updateFilterControls();
        // Puts the cursor in the first expression field so the user can type at once.
        regexField.grabFocus();
    }

    private void initComponents() {
        setTitle("Dynamic Regular Expressions");

        // The close box takes the same path as Cancel: the window state is recorded and the dialog
        // is disposed without saving any settings.
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent event) {
                hideAndDispose();
            }
        });

        okButton = new JButton("OK");
        okButton.setMnemonic('O');
        // As the default button, OK is also fired by Enter in the text fields, so Enter saves the
        // settings and closes the dialog.
        getRootPane().setDefaultButton(okButton);

        cancelButton = new JButton("Cancel");
        cancelButton.setMnemonic('C');

        addButton = new JButton("Add");
        addButton.setMnemonic('A');

        removeButton = new JButton("Remove");
        removeButton.setMnemonic('R');

        startFilesLabel = new JLabel("Start Files");
        regexLabel = new JLabel("Reg. Expr.");

        hintArea = new JTextArea("Finds the Line.");
        // Copying the label background makes the hint area look like a label rather than an input
        // field.
        hintArea.setBackground(regexLabel.getBackground());

        secondRegexLabel = new JLabel("Reg. Expr.");
        explanationArea = new JTextArea("If found in Line of reg. Expr. No. 1:\n" +
                "The Result of reg. Expr No.2 becomes a new reg. Expr. " +
                "This reg. Expression will be used in all Tails (Files) " +
                "that passed the Filtering. Please refer to the manual.");

        // Wrapping at word boundaries keeps the long explanation inside the column width it is
        // given.
        explanationArea.setLineWrap(true);
        explanationArea.setWrapStyleWord(true);
        explanationArea.setBackground(secondRegexLabel.getBackground());

        depthLabel = new JLabel("times \"cd..\" of Start File");
        filterCheckBox = new JCheckBox("Filter on/off");
        filesCombo = new JComboBox();
        depthCombo = new JComboBox();
        // Only these ten values exist, so selectDepth can match a stored setting only when it is
        // one of these exact Strings.
        depthCombo.addItem("0");
        depthCombo.addItem("1");
        depthCombo.addItem("2");
        depthCombo.addItem("3");
        depthCombo.addItem("4");
        depthCombo.addItem("5");
        depthCombo.addItem("6");
        depthCombo.addItem("7");
        depthCombo.addItem("8");
        depthCombo.addItem("9");
        regexField = new JTextField();
        secondRegexField = new JTextField();
        filesButtonPanel = new JPanel();
        okCancelPanel = new JPanel();
        filterOptionsPanel = new JPanel();

        // Layout
        GridBagLayout layout = new GridBagLayout();
        // Column 0 holds the labels and column 1 the controls; the controls get weightx 1.0, so
        // they take any extra width when the dialog is resized.
        getContentPane().setLayout(layout);
        GridBagConstraints constraints;

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.insets = new Insets(12, 12, 5, 7);
        layout.setConstraints(startFilesLabel, constraints);
        getContentPane().add(startFilesLabel);

        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(12, 0, 5, 12);
        layout.setConstraints(filesCombo, constraints);
        getContentPane().add(filesCombo);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(0, 0, 7, 12);
        layout.setConstraints(filesButtonPanel, constraints);
        getContentPane().add(filesButtonPanel);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.insets = new Insets(0, 12, 5, 7);
        layout.setConstraints(regexLabel, constraints);
        getContentPane().add(regexLabel);

        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 3;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(0, 0, 5, 12);
        layout.setConstraints(regexField, constraints);
        getContentPane().add(regexField);

        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 4;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(0, 0, 7, 12);
        layout.setConstraints(hintArea, constraints);
        getContentPane().add(hintArea);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 5;
        constraints.insets = new Insets(0, 12, 5, 7);
        layout.setConstraints(secondRegexLabel, constraints);
        getContentPane().add(secondRegexLabel);

        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 5;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(0, 0, 5, 12);
        layout.setConstraints(secondRegexField, constraints);
        getContentPane().add(secondRegexField);

        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 6;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(0, 0, 7, 12);
        layout.setConstraints(explanationArea, constraints);
        getContentPane().add(explanationArea);

        constraints = new GridBagConstraints();
        // BOTH lets the options panel fill its whole cell, so its own layout decides where the
        // checkbox, combo and label sit.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridx = 1;
        constraints.gridy = 7;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(0, 0, 7, 12);
        layout.setConstraints(filterOptionsPanel, constraints);
        getContentPane().add(filterOptionsPanel);

        constraints = new GridBagConstraints();
        // EAST keeps OK and Cancel at the right-hand edge of the dialog.
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridx = 1;
        constraints.gridy = 8;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(12, 12, 12, 12);
        layout.setConstraints(okCancelPanel, constraints);
        getContentPane().add(okCancelPanel);

        /* 
		 * Files Panel
		 */

        layout = new GridBagLayout();
        filesButtonPanel.setLayout(layout);

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 0, 0, 7);
        layout.setConstraints(addButton, constraints);
        filesButtonPanel.add(addButton);

        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(removeButton, constraints);
        filesButtonPanel.add(removeButton);

        /* 
         * Filter Options Panel
         */
        layout = new GridBagLayout();
        filterOptionsPanel.setLayout(layout);

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.insets = new Insets(0, 0, 0, 7);
        layout.setConstraints(filterCheckBox, constraints);
        filterOptionsPanel.add(filterCheckBox);

        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.insets = new Insets(0, 0, 0, 7);
        layout.setConstraints(depthCombo, constraints);
        filterOptionsPanel.add(depthCombo);

        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Giving the label all of the panel's extra width keeps the checkbox and depth combo
        // packed against the left edge.
        constraints.weightx = 1;
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(depthLabel, constraints);
        filterOptionsPanel.add(depthLabel);

        /*
         * OK - Cancel Panel
         */
        layout = new GridBagLayout();
        okCancelPanel.setLayout(layout);

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 0, 0, 7);
        layout.setConstraints(okButton, constraints);
        okCancelPanel.add(okButton);

        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(cancelButton, constraints);
        okCancelPanel.add(cancelButton);

        /*
		 * Listener
		 */

        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                // saveSettings returns false when there is no TailManager or the user declines the
                // large-list prompt; the dialog then stays open so the list can be trimmed.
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

        addButton.addActionListener(new ActionListener() {

            // Inside the anonymous listener, this refers to the listener itself, so the dialog is
            // captured here to serve as the file chooser's parent.
            JDialog parent = FilterDialog.this;

            public final void actionPerformed(ActionEvent event) {
                JFileChooser chooser;
                File location;
                int option;

                // The chooser starts in the folder of the selected entry, but only if that file
                // still exists; for example, an existing /var/log/app.log opens the chooser in
                // /var/log, and otherwise it starts in its default folder.
                String current = (String) filesCombo.getSelectedItem();
                File currentFile = null;
                location = null;
                if (current != null) {
                    if ("".equals(current) == false) {
                        currentFile = new File(current);
                        if (currentFile.exists()) {
                            location = currentFile.getParentFile();
                        }
                    }
                }

                chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(true);

                if (location != null) {
                    chooser.setCurrentDirectory(location);
                }

                option = chooser.showOpenDialog(this.parent);

                if (option == JFileChooser.APPROVE_OPTION) {
                    String item;
                    File[] files = chooser.getSelectedFiles();
                    int itemCount;
                    // Each chosen file's absolute path is compared with every current entry by
                    // exact, case-sensitive string equality, and a path already in the list is
                    // skipped.
                    for (int i = 0; i < files.length; i++) {
                        boolean contains = false;
                        item = files[i].getAbsolutePath();

                        itemCount = filesCombo.getItemCount();
                        // An empty list needs no duplicate scan, so the path is added straight
                        // away.
                        if (itemCount > 0) {
                            for (int j = 0; j < itemCount; j++) {
                                String next = (String) filesCombo.getItemAt(j);
                                if (next.equals(item)) {
                                    contains = true;
                                    break;
                                }
                            } // for j
                            if (!contains) {
                                filesCombo.addItem(item);
                            }
                        } else {
                            filesCombo.addItem(item);
                        }
                    } // for i

                    // The whole list is sorted again after the additions, so new entries end up in
                    // sorted order instead of at the end.
                    sortFiles();
                }
            }
        });

        removeButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                // Removes whichever entry is currently selected; the guard skips the call when the
                // list is empty.
                if (filesCombo.getItemCount() > 0) {
                    int index = filesCombo.getSelectedIndex();
                    filesCombo.removeItemAt(index);
                }
            }
        });

        filterCheckBox.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                // Updates the depth controls as soon as the checkbox changes, not only when the
                // dialog opens.
                updateFilterControls();
            }
        });
    }

    private void updateFilterControls() {
        // Disabling the depth controls leaves their selection alone, and saveSettings stores the
        // selected depth whether or not the filter is on.
        depthCombo.setEnabled(filterCheckBox.isSelected());
        depthLabel.setEnabled(filterCheckBox.isSelected());
    }

    /**
     * Clears the list first so repeated loads do not pile up; a null list leaves the combo empty,
     * and every element must be a String because of the cast below.
     */
    private void fillFiles(List files) {
        filesCombo.removeAllItems();
        if (files == null) {
            return;
        }
        for (Iterator iter = files.iterator(); iter.hasNext();) {
            String file = (String) iter.next();
            filesCombo.addItem(file);
        }
    }

    private void loadSettings() {
        List files;
        String regex1, regex2;
        boolean dynamicSearch;

        // Without a TailManager the controls keep their starting state: empty list and fields,
        // filter off and depth "0", the first item.
        TailManager tailCommander = context.getTailCommander();

        if (tailCommander == null) {
            return;
        }

        files = tailCommander.getDynamicSearchFiles();
        fillFiles(files);

        regex1 = tailCommander.getDynamicSearchExpression1();
        // A null expression from the manager leaves the field empty.
        regexField.setText(regex1);

        regex2 = tailCommander.getDynamicSearchExpression2();
        secondRegexField.setText(regex2);

        dynamicSearch = tailCommander.isDynamicFilter();
        filterCheckBox.setSelected(dynamicSearch);

        // A null depth leaves the current selection in place, and so does a value that matches
        // none of the ten items.
        selectDepth(tailCommander.getDynamicSearchFilterSetting());
    }

    private void selectDepth(String value) {
        if (value == null) {
            return;
        }
        int count = depthCombo.getItemCount();
        // The loop does not stop at a match, but because the items are unique at most one index is
        // selected.
        for (int i = 0; i < count; i++) {
            if (value.equals((String) depthCombo.getItemAt(i))) {
                depthCombo.setSelectedIndex(i);
            }
        }
    }

    /**
     * The files are collected first because that step can be declined; returning before any setter
     * runs means the TailManager is never left half updated.
     */
    private boolean saveSettings() {
        String regex1, regex2;
        boolean dynamicSearch;
        List files;
        String depth;

        TailManager tailCommander = context.getTailCommander();
        if (tailCommander == null) {
            return false;
        }

        files = collectFiles();
        if (files == null) {
            return false;
        }
        tailCommander.setDynamicSearchFiles(files);

        regex1 = regexField.getText();
        tailCommander.setDynamicSearchExpression1(regex1);

        regex2 = secondRegexField.getText();
        tailCommander.setDynamicSearchExpression2(regex2);

        dynamicSearch = filterCheckBox.isSelected();
        tailCommander.setDynamicFilter(dynamicSearch);

        // The depth is stored as the selected String, for example "3", with no conversion to a
        // number.
        depth = (String) depthCombo.getSelectedItem();
        tailCommander.setDynamicSearchFilterSetting(depth);

        return true;
    }

    /**
     * Returns the paths in list order, or null when the user declines the prompt; saveSettings
     * treats null as a cancelled save.
     */
    private List collectFiles() {
        List files = new ArrayList();
        int itemCount = filesCombo.getItemCount();

        // Only lists longer than 100 entries trigger the prompt: 101 files ask for confirmation,
        // 100 do not.
        if (itemCount > 100) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("<html>");
            buffer.append(
                    "Do you really want to use <b>" + itemCount + " Files</b>.");
            buffer.append(
                    "<br><br>If you run the filtering in <b>grep mode</b> the filtering will");
            buffer.append("<br>take time. That's all.");
            buffer.append(
                    "<br><br>BUT if you run the filtering in <b>tail mode</b> " +
                    "think about this:");
            buffer.append(
                    "<br>You can't just filter any number of files. ");
            buffer.append(
                    "<br>For each file the programm creates a so called \"Thread\".");
            buffer.append("<br>A \"Thread\" is a process like the programm itself.");
            buffer.append("<br><br>What can happen?");
            buffer.append(
                    "<br>If too many \"Threads\" become very busy your computer will");
            buffer.append(
                    "<br>probably run into performance problems. And/or if you filter files");
            buffer.append(
                    "<br>on another computer your network traffic will increase dramatically.");
            buffer.append("<br><br>How to avoid this error message:");
            buffer.append(
                    "<br>- Take less files. (Change the filter if you add whole directories)");
            buffer.append("</html>");

            boolean confirmed = confirmLargeFileList(buffer.toString());
            if (confirmed == false) {
                return null;
            }
        }

        for (int i = 0; i < itemCount; i++) {
            String item = (String) filesCombo.getItemAt(i);
            files.add(item);
        }

        return files;
    }

    /**
     * Arrays.sort on the Object array uses the natural String order, which is case-sensitive, so
     * /B.log comes before /a.log; rebuilding the combo drops the previous selection.
     */
    private void sortFiles() {
        ArrayList files = new ArrayList();
        int count = filesCombo.getItemCount();
        for (int i = 0; i < count; i++) {
            files.add((String) filesCombo.getItemAt(i));
        }
        filesCombo.removeAllItems();
        Object[] array = files.toArray();
        Arrays.sort(array);
        for (int i = 0, len = array.length; i < len; i++) {
            String file = (String) array[i];
            filesCombo.addItem(file);
        }
    }

    private boolean confirmLargeFileList(String message) {
        // Only YES counts as confirmation; NO or closing the question window both return false.
        int option = JOptionPane.showConfirmDialog(this, message,
                "Question", JOptionPane.YES_NO_OPTION);
        if (option == JOptionPane.YES_OPTION) {
            return true;
        }
        return false;
    }

    /**
     * Records the dialog's window state so that setDialogSize can use it when the dialog is next
     * opened.
     */
    private void saveDialogState() {
        new DialogPlacer().saveWindowState(this);
    }

    private void setDialogSize() {
        // Passes this dialog together with two fixed values to DialogPlacer before the saved
        // settings are loaded.
        DialogPlacer.restoreWindowState(this, 313, 580);
    }

    /**
     * The single exit point for OK, Cancel and the close box; the window state is recorded while
     * the dialog still exists, before it is hidden and disposed.
     */
    private void hideAndDispose() {
        saveDialogState();
        setVisible(false);
        dispose();
    }
}
