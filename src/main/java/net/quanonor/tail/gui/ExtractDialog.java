/*
 * Lets the user split tailed file paths into files that will be used and files that will not, then
 * commits the used set back to the main window. Construction builds the layout, restores the saved
 * window state, attaches empty list models and fills them from the owner's tail manager and file
 * list. Finished tails start on the used side and everything else starts on the unused side. The
 * arrow buttons move selected paths between the two models, and double-clicking a .zip path opens
 * a viewer for it. OK pushes the used paths to the owner and restarts polling; OK, Cancel and
 * closing the window all go through hideDialog, which saves the window state before disposing.
 */
package net.quanonor.tail.gui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import net.quanonor.tail.tailing.Tail;
import net.quanonor.tail.tailing.TailManager;

/**
 * Modal selection dialog in which the two list models together hold each candidate path at most
 * once; only usedModel's contents are committed on OK.
 */
public final class ExtractDialog extends JDialog {
    /**
     * Main window that supplies the tail manager, the current file list and the commander;
     * populateLists and previewSelected return early when it is null.
     */
    private MainWindow owner;
    private DefaultListModel unusedModel;
    private DefaultListModel usedModel;
    private JButton cancelButton;
    private JButton removeButton;
    private JButton addButton;
    private JButton okButton;
    private JLabel unusedLabel;
    private JLabel usedLabel;
    private JLabel instructionLabel;
    private JList unusedList;
    private JList usedList;
    private JPanel buttonPanel;
    private JPanel listPanel;
    private JPanel contentPanel;
    private JPanel arrowPanel;
    private JScrollPane unusedScroll;
    private JScrollPane usedScroll;

    /**
     * Order matters: the components must exist before initModels attaches models to the lists, and
     * the models must exist before populateLists adds paths and disables the arrow buttons. The
     * default button makes Enter trigger OK.
     */
    public ExtractDialog(MainWindow mainWindow) {
        // The true argument makes the dialog modal to the main window.
        super(mainWindow, true);
        owner = mainWindow;
        initComponents();
        setDialogSize();
        initModels();
        populateLists();
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Lays out three rows: the instruction label, then the list panel, then the OK/Cancel panel.
     * Inside the list panel, column 0 holds the unused side, column 1 the arrow buttons and column
     * 2 the used side, with the labels in row 0 and the lists in row 1.
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        contentPanel = new JPanel();
        instructionLabel = new JLabel();
        listPanel = new JPanel();
        unusedLabel = new JLabel();
        usedLabel = new JLabel();
        arrowPanel = new JPanel();
        addButton = new JButton();
        removeButton = new JButton();
        unusedScroll = new JScrollPane();
        unusedList = new JList();
        usedScroll = new JScrollPane();
        usedList = new JList();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Extract Files");
        // Closing from the title bar still routes through hideDialog, so the window state is saved
        // exactly as it is on Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }
        });

        contentPanel.setLayout(new GridBagLayout());

        instructionLabel.setText("<html>Choose the Files you want to use.</html>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(12, 12, 11, 12);
        contentPanel.add(instructionLabel, gridBagConstraints);

        listPanel.setLayout(new GridBagLayout());

        unusedLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        unusedLabel.setText("<html>This files will not be used.</html>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        listPanel.add(unusedLabel, gridBagConstraints);

        usedLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        usedLabel.setText("<html>This files will be used.<br>Initially shown Files are Files with Search Results (Output).</html>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        listPanel.add(usedLabel, gridBagConstraints);

        arrowPanel.setLayout(new GridBagLayout());

        addButton.setText(">>>");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveToUsed();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 7, 0);
        arrowPanel.add(addButton, gridBagConstraints);

        removeButton.setText("<<<");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveToUnused();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        arrowPanel.add(removeButton, gridBagConstraints);

        // The arrow panel sits in row 1 between the lists and is anchored to the top instead of
        // being centred vertically.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 7, 0, 7);
        listPanel.add(arrowPanel, gridBagConstraints);

        unusedList.setFont(new Font("Dialog", Font.PLAIN, 12));
        unusedList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                handleUnusedClick(e);
            }
        });

        unusedScroll.setViewportView(unusedList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        listPanel.add(unusedScroll, gridBagConstraints);

        usedList.setFont(new Font("Dialog", Font.PLAIN, 12));
        usedList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                handleUsedClick(e);
            }
        });

        usedScroll.setViewportView(usedList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        listPanel.add(usedScroll, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 12, 11, 12);
        contentPanel.add(listPanel, gridBagConstraints);

        buttonPanel.setLayout(new GridBagLayout());

        okButton.setMnemonic('O');
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                confirm();
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        buttonPanel.add(okButton, gridBagConstraints);

        cancelButton.setMnemonic('C');
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 7, 0, 0);
        buttonPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 12, 12, 12);
        contentPanel.add(buttonPanel, gridBagConstraints);

        getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Only a double click previews the selected used entry; single clicks just change the
     * selection.
     */
    private void handleUsedClick(MouseEvent mouseEvent) {
        if (2 == mouseEvent.getClickCount()) {
            previewSelected(true);
        }
    }

    /**
     * Same as handleUsedClick, but for the unused list.
     */
    private void handleUnusedClick(MouseEvent mouseEvent) {
        if (2 == mouseEvent.getClickCount()) {
            previewSelected(false);
        }
    }

    /**
     * Moves every selected used path to the end of the unused list; moved entries are not
     * re-sorted. Example: selecting used entries 1 and 3 removes 3 first and then 1, so the path
     * from index 3 lands in the unused list ahead of the path from index 1.
     */
    private void moveToUnused() {
        int[] selectedIndices = usedList.getSelectedIndices();
        // Walk backwards so that removing an entry does not shift the remaining indices
        for (int j = selectedIndices.length - 1; j >= 0; j--) {
            int i = selectedIndices[j];
            String path = (String) usedModel.getElementAt(i);
            usedModel.removeElementAt(i);
            unusedModel.addElement(path);
        }

        // Clears both selections and adjusts the arrows to the new list sizes.
        updateButtons();
    }

    /**
     * Mirror of moveToUnused. When nothing is selected, the index array is empty and only
     * updateButtons runs.
     */
    private void moveToUsed() {
        int[] selectedIndices = unusedList.getSelectedIndices();
        // Walk backwards so that removing an entry does not shift the remaining indices
        for (int j = selectedIndices.length - 1; j >= 0; j--) {
            int i = selectedIndices[j];
            String path = (String) unusedModel.getElementAt(i);
            unusedModel.removeElementAt(i);
            usedModel.addElement(path);
        }

        updateButtons();
    }

    /**
     * Leaves the owner's files untouched; only the window state is saved.
     */
    private void cancel() {
        hideDialog();
    }

    /**
     * Copies the used model into a new list in its displayed order and discards the unused side.
     * An empty used side commits an empty list.
     */
    private void confirm() {
        List list = new ArrayList();
        int k = usedModel.size();
        for (int i = 0; i < k; i++) {
            String path = (String) usedModel.getElementAt(i);
            list.add(path);
        }

        // The same list object is passed to both the window and the tail manager. This happens
        // before the commander's refreshFileCount and restartPolling calls, so those calls run
        // with the new set already in place.
        owner.setFiles(list);
        owner.getTailConfig().setFiles(list);
        owner.getCommander().refreshFileCount();
        owner.getCommander().restartPolling();
        hideDialog();
    }

    private void closeWindow() {
        hideDialog();
    }

    /**
     * Both lists allow multiple non-contiguous selections, which the move methods read through
     * getSelectedIndices.
     */
    private void initModels() {
        unusedModel = new DefaultListModel();
        usedModel = new DefaultListModel();
        // Lists
        unusedList.setModel(unusedModel);
        usedList.setModel(usedModel);
        unusedList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        usedList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /**
     * An arrow stays enabled while its source list is non-empty, even when nothing is selected;
     * pressing it then moves nothing.
     */
    private void updateButtons() {
        boolean addEnabled = true;
        if (unusedModel.size() < 1) {
            addEnabled = false;
        }
        this.addButton.setEnabled(addEnabled);

        boolean removeEnabled = true;
        if (usedModel.size() < 1) {
            removeEnabled = false;
        }
        this.removeButton.setEnabled(removeEnabled);

        // Index -1 clears the selection, so no indices from before the move stay selected.
        unusedList.setSelectedIndex(-1);
        usedList.setSelectedIndex(-1);
    }

    /**
     * Tails are read in order, and the first tail seen for a path decides its side: finished tails
     * go to used and unfinished ones to unused. Example: tails A (unfinished), A (finished), B
     * (finished) give unused [A] and used [B]. Both sides are then sorted before loading into the
     * models.
     */
    private void populateLists() {
        // Without an owner, both lists stay empty.
        if (null == this.owner) {
            return;
        }

        List addedFiles = new ArrayList();
        List unusedFiles = new ArrayList();
        List usedFiles = new ArrayList();

        TailManager tailManager = this.owner.getTailConfig();
        if (null != tailManager) {
            List tails = tailManager.getTails();

            if (null != tails) {
                Iterator iterator = tails.iterator();
                while (iterator.hasNext()) {
                    Tail tail = (Tail) iterator.next();
                    if (tail.isFinished()) {
                        String path = tail.getFilePath();
                        if (false == addedFiles.contains(path)) {
                            usedFiles.add(path);
                            addedFiles.add(path);
                        }
                    } else {
                        String path = tail.getFilePath();
                        if (false == addedFiles.contains(path)) {
                            unusedFiles.add(path);
                            addedFiles.add(path);
                        }
                    }
                }
            }
        }

        // Paths from the owner's file list that no tail has placed join the unused side.
        // Duplicates in that list are skipped because each added path is then found in
        // unusedFiles.
        List files = this.owner.getFiles();
        if (null != files) {
            Iterator iterator = files.iterator();
            while (iterator.hasNext()) {
                String path = (String) iterator.next();

                boolean listed = unusedFiles.contains(path);
                boolean used = usedFiles.contains(path);

                if ((false == listed) && (false == used)) {
                    unusedFiles.add(path);
                }
            }
        }

        // unused
        Object[] objects = unusedFiles.toArray();
        // Arrays.sort on the Object array uses String natural order, which is case-sensitive, so
        // "Z.log" sorts before "a.log".
        Arrays.sort(objects);
        int k = objects.length;
        for (int i = 0; i < k; i++) {
            String path = (String) objects[i];
            unusedModel.addElement(path);
        }

        // used
        objects = usedFiles.toArray();
        Arrays.sort(objects);
        k = objects.length;
        for (int i = 0; i < k; i++) {
            String path = (String) objects[i];
            usedModel.addElement(path);
        }

        // Disables an arrow whose source side starts empty; later changes are handled by
        // updateButtons.
        if (unusedModel.size() < 1) {
            addButton.setEnabled(false);
        }

        if (usedModel.size() < 1) {
            removeButton.setEnabled(false);
        }
    }

    /**
     * Hands the dialog's current state to saveWindowState for the next setDialogSize.
     */
    private void saveDialogState() {
        new DialogPlacer().saveWindowState(this);
    }

    /**
     * Applies the state stored by saveDialogState on an earlier close; it runs before the lists
     * are filled.
     */
    private void setDialogSize() {
        DialogPlacer.restoreWindowState(this, 500, 700);
    }

    /**
     * saveDialogState runs first, while the dialog is still shown and not yet disposed.
     */
    private void hideDialog() {
        saveDialogState();
        setVisible(false);
        dispose();
    }

    /**
     * Opens a viewer only when the selected path ends in .zip in any letter case, passing along
     * the tail manager's file filter. Other paths, no selection, or a missing owner or tail
     * manager do nothing.
     */
    private void previewSelected(boolean used) {
        if (null == this.owner) {
            return;
        }

        TailManager tailManager = this.owner.getTailConfig();
        if (null == tailManager) {
            return;
        }

        String filter = tailManager.getFileFilter();

        JList list = unusedList;
        if (used) {
            list = usedList;
        }

        // With several entries selected, getSelectedValue returns the first one.
        String zipFileName = (String) list.getSelectedValue();
        if (null != zipFileName && zipFileName.toLowerCase().endsWith(".zip")) {
            new JDialogZipFileViewer(this, zipFileName, filter).show();
        }
    }
}
