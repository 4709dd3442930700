/*
 * Modal Swing dialog for editing a list of search expressions and, for each one, the settings of
 * the actions that run when it is found; the edited list is then handed back to the owning main
 * frame. The constructor copies the owner's action configs into a working list, builds the
 * widgets, restores size, position and last chosen files from user preferences, and fills the
 * expression list. The list model holds the sorted, distinct expression strings, and each entry is
 * tied to its ActionResult only by a matching stored expression string. Selecting an entry loads
 * that action into the form and makes it the current action, and Apply or OK writes the form back
 * into it. OK then passes the list and the on/off state to the owner and has it save its
 * configuration, while Cancel and closing the window only store the dialog preferences and hide
 * it.
 */
package net.quanonor.tail.gui;

import java.awt.Dimension;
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
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.quanonor.tail.action.ActionResult;

public class JDialogActions extends JDialog
{
    /**
     * The main frame that supplies the initial action configs and on/off state, and that receives
     * the edited list on OK.
     */
    private MainFrame owner;

    private JButton addButton;
    
    private JButton applyButton;

    private JButton cancelButton;

    private JButton commandBrowseButton;

    private JTextField commandLineField;

    private JCheckBox commandCheckBox;

    private JLabel descriptionLabel;

    /**
     * Holds the expression strings shown in the list, which sortExpressions keeps sorted and free
     * of duplicates; every lookup of an action goes through the string at the selected index.
     */
    private DefaultListModel expressionListModel;

    private JTextField expressionField;

    private JList expressionList;

    private JLabel expressionLabel;

    private JButton mailSettingsButton;

    private JCheckBox mailCheckBox;

    /** actions */
    private List actions;

    private JCheckBox actionsOnCheckBox;

    private JCheckBox popUpCheckBox;

    private JButton removeButton;
    
    private JButton removeAllButton;

    private JButton soundBrowseButton;

    private JCheckBox soundCheckBox;

    private JTextField soundFileField;

    /** current action */
    private ActionResult currentAction;

    private JPanel actionsPanel;

    private JScrollPane expressionScrollPane;

    private JPanel expressionsPanel;

    private JCheckBox writeLogfilesCheckBox;
    
    private JPanel buttonPanel;

    private JButton okButton;
    
    private JPanel contentPanel;

    private JPanel listButtonPanel;
    
    /**
     * Last sound location chosen with the browse button, stored as a file URL; loadPreferences
     * sets it to a non-null value, which savePreferences needs because Preferences.put rejects
     * null.
     */
    private String soundFile;
    
    /**
     * Last command file path chosen with the browse button, kept and persisted in the same way as
     * soundFile.
     */
    private String commandFile;

    /**
     * initialize component, set owner.
     */
    public JDialogActions(MainFrame owner)
    {
        // The true argument makes the dialog modal, so showing it blocks input to the main frame
        // until it is hidden.
        super(owner, true);
        this.owner = owner;
        // A fresh list receives the owner's entries, so adds and removes here leave the owner's
        // list alone until commitToOwner hands this list over; the entries are the same objects
        // that getActionConfigs returned, not copies of them.
        actions = new ArrayList();
        actions.addAll(this.owner.getActionConfigs());

        // Must run first, because every later step uses the widgets it creates.
        initComponents();

        // Pressing Enter anywhere in the dialog, even while typing in a text field, triggers OK,
        // which saves, commits and closes.
        getRootPane().setDefaultButton(okButton);

        // The model must exist before populateFromOwner adds expressions to it.
        initExpressionList();

        // Also gives soundFile and commandFile non-null defaults before any close can save them.
        loadPreferences();
        
        boolean highlightingOn = owner.isHighlightingOn();
        actionsOnCheckBox.setSelected(highlightingOn );
        // Sets the on checkbox from isActionsOn, fills and selects the list, and sets the enabled
        // state of the controls to match the checkbox.
        populateFromOwner();
    }

    private void initComponents()
    {
        contentPanel = new JPanel();
        actionsOnCheckBox = new JCheckBox();
        descriptionLabel = new JLabel();
        expressionsPanel = new JPanel();
        expressionScrollPane = new JScrollPane();
        expressionList = new JList();
        listButtonPanel = new JPanel();
        addButton = new JButton();
        applyButton = new JButton();
        removeButton = new JButton();
        removeAllButton = new JButton();
        actionsPanel = new JPanel();
        expressionLabel = new JLabel();
        expressionField = new JTextField();
        popUpCheckBox = new JCheckBox();
        soundCheckBox = new JCheckBox();
        soundFileField = new JTextField();
        soundBrowseButton = new JButton();
        mailCheckBox = new JCheckBox();
        commandCheckBox = new JCheckBox();
        commandLineField = new JTextField();
        writeLogfilesCheckBox = new JCheckBox();
        commandBrowseButton = new JButton();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        mailSettingsButton = new JButton();

        // The content pane holds only contentPanel, which carries the 12 pixel margin and is laid
        // out in five rows: on checkbox, description, expression list, action form and bottom
        // buttons.
        getContentPane().setLayout(new GridBagLayout());

        setTitle("Actions");
        // Closing from the title bar goes through closeDialog, so it stores the preferences and
        // hides the dialog like Cancel does, without passing anything to the owner.
        addWindowListener(new WindowAdapter() {public void windowClosing(WindowEvent evt) {onWindowClosing();}});

        contentPanel.setLayout(new GridBagLayout());

        actionsOnCheckBox.setMnemonic('N');
        actionsOnCheckBox.setText("Actions ON");
        actionsOnCheckBox.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onActionsOnToggled();}});
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 0, 7, 0);
        contentPanel.add(actionsOnCheckBox, gridBagConstraints1);

        descriptionLabel.setText("Set actions for every found expression");
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        // The left inset of 21 indents the description under the checkbox label.
        gridBagConstraints2.insets = new Insets(0, 21, 7, 0);
        contentPanel.add(descriptionLabel, gridBagConstraints2);

        expressionsPanel.setLayout(new GridBagLayout());

        expressionsPanel.setBorder(new TitledBorder("Expressions"));
        // Fires on every selection change, including the cleared selection when sortExpressions
        // empties the model; onExpressionSelected ignores that case.
        expressionList.addListSelectionListener(new ListSelectionListener() {public void valueChanged(ListSelectionEvent evt) {onExpressionSelected();}});

        expressionScrollPane.setViewportView(expressionList);
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.fill = GridBagConstraints.BOTH;
        gridBagConstraints4.weightx = 1.0d;
        gridBagConstraints4.weighty = 1.0d;
        expressionsPanel.add(expressionScrollPane, gridBagConstraints4);

        listButtonPanel.setLayout(new GridBagLayout());

        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {addExpression();}});
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 0;
        listButtonPanel.add(addButton, gridBagConstraints14);

        applyButton.setMnemonic('y');
        applyButton.setText("Apply");
        applyButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onApply();}});
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 0;
        gridBagConstraints11.insets = new Insets(0, 7, 0, 0);
        listButtonPanel.add(applyButton, gridBagConstraints11);

        removeButton.setMnemonic('R');
        removeButton.setText("Remove");
        removeButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {removeExpression();}});
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 2;
        gridBagConstraints12.gridy = 0;
        gridBagConstraints12.insets = new Insets(0, 7, 0, 7);
        listButtonPanel.add(removeButton, gridBagConstraints12);

        removeAllButton.setMnemonic('l');
        removeAllButton.setText("Remove All");
        removeAllButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {removeAllExpressions();}});
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 3;
        gridBagConstraints13.gridy = 0;
        listButtonPanel.add(removeAllButton, gridBagConstraints13);

        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 1;
        gridBagConstraints9.gridwidth = 2;
        gridBagConstraints9.anchor = GridBagConstraints.EAST;
        gridBagConstraints9.insets = new Insets(7, 5, 7, 5);
        // The Add, Apply, Remove and Remove All buttons sit in one row under the list, aligned to
        // the right edge of the panel.
        expressionsPanel.add(listButtonPanel, gridBagConstraints9);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.weightx = 1.0d;
        gridBagConstraints3.weighty = 1.0d;
        // Weighty 1 makes the expression panel the only row of contentPanel that grows vertically,
        // so extra height after a resize goes to the list while the action form keeps its packed
        // height.
        gridBagConstraints3.insets = new Insets(0, 0, 11, 0);
        contentPanel.add(expressionsPanel, gridBagConstraints3);

        actionsPanel.setLayout(new GridBagLayout());

        actionsPanel.setBorder(new TitledBorder("Actions"));
        expressionLabel.setText("Expression");
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        gridBagConstraints5.insets = new Insets(0, 5, 5, 5);
        actionsPanel.add(expressionLabel, gridBagConstraints5);

        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 0;
        // The expression field spans the text column and the browse-button column, so its right
        // edge lines up with the sound and command rows below.
        gridBagConstraints6.gridwidth = 2;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.weightx = 1.0d;
        gridBagConstraints6.insets = new Insets(0, 5, 5, 5);
        actionsPanel.add(expressionField, gridBagConstraints6);

        popUpCheckBox.setMnemonic('P');
        popUpCheckBox.setText("Pop Up");
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.anchor = GridBagConstraints.WEST;
        actionsPanel.add(popUpCheckBox, gridBagConstraints7);

        soundCheckBox.setMnemonic('S');
        soundCheckBox.setText("Sound");
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 2;
        gridBagConstraints8.anchor = GridBagConstraints.WEST;
        actionsPanel.add(soundCheckBox, gridBagConstraints8);

        // The tooltip lists the formats and locations the sound field accepts; browseSoundFile
        // writes chosen files as file URLs to match.
        soundFileField.setToolTipText("<html>\nAccepts Formats\n<br>\nAIFF, AU , WAV,  RMF, MIDI (type 0 and type 1 files)\n<br>\nAccepts Locations\n<br>\nfile:d:/..., http://..., https://...\n<br>\nHTTP / HTTPS works without proxy only.\n</html>");
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 1;
        gridBagConstraints15.gridy = 2;
        gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints15.weightx = 1.0d;
        gridBagConstraints15.insets = new Insets(0, 5, 0, 5);
        actionsPanel.add(soundFileField, gridBagConstraints15);

        soundBrowseButton.setText("...");
        soundBrowseButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onSoundBrowse();}});
        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 2;
        gridBagConstraints16.gridy = 2;
        gridBagConstraints16.insets = new Insets(0, 0, 5, 5);
        actionsPanel.add(soundBrowseButton, gridBagConstraints16);

        mailCheckBox.setMnemonic('M');
        mailCheckBox.setText("Mail");
        GridBagConstraints gridBagConstraints2_ = new GridBagConstraints();
        gridBagConstraints2_.gridx = 0;
        gridBagConstraints2_.gridy = 3;
        gridBagConstraints2_.anchor = GridBagConstraints.WEST;
        actionsPanel.add(mailCheckBox, gridBagConstraints2_);

        commandCheckBox.setMnemonic('d');
        commandCheckBox.setText("Command");
        GridBagConstraints gridBagConstraints3_ = new GridBagConstraints();
        gridBagConstraints3_.gridx = 0;
        gridBagConstraints3_.gridy = 4;
        gridBagConstraints3_.insets = new Insets(0, 0, 5, 0);
        actionsPanel.add(commandCheckBox, gridBagConstraints3_);

        // The command line is stored exactly as typed, placeholders included; this dialog does not
        // replace them.
        commandLineField.setToolTipText("<html>\nYou can us the following placeholders:\n<br>\n<br><b>{expression}</b> for the search expression that found something\n<br> <b>{file}</b> for the file where the search expression found a result\n<br><b>{result}</b> for the result that was found for the search expression\n<br>\n<br>Example:<b> net send computer01 Smart-Tail found {expression} in {file}</b>\n</html>");
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 1;
        gridBagConstraints17.gridy = 4;
        gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints17.anchor = GridBagConstraints.WEST;
        gridBagConstraints17.weightx = 1.0d;
        gridBagConstraints17.insets = new Insets(0, 5, 5, 5);
        actionsPanel.add(commandLineField, gridBagConstraints17);

        writeLogfilesCheckBox.setMnemonic('W');
        writeLogfilesCheckBox.setText("Write Logfiles");
        writeLogfilesCheckBox.setToolTipText("To \"{user.home}/smarttail\"");
        writeLogfilesCheckBox.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {}});
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        // Column 1 places this box under the command line field, not in column 0 with the action
        // checkboxes.
        gridBagConstraints10.gridy = 5;
        gridBagConstraints10.anchor = GridBagConstraints.WEST;
        gridBagConstraints10.insets = new Insets(0, 0, 5, 0);
        actionsPanel.add(writeLogfilesCheckBox, gridBagConstraints10);

        commandBrowseButton.setText("...");
        commandBrowseButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onCommandBrowse();}});
        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.gridx = 2;
        gridBagConstraints18.gridy = 4;
        gridBagConstraints18.insets = new Insets(0, 0, 5, 5);
        actionsPanel.add(commandBrowseButton, gridBagConstraints18);

        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.gridx = 0;
        // Row 3 of contentPanel fills only horizontally and has no vertical weight, so the form
        // never grows taller than its packed size.
        gridBagConstraints19.gridy = 3;
        gridBagConstraints19.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints19.anchor = GridBagConstraints.WEST;
        gridBagConstraints19.weightx = 1.0d;
        gridBagConstraints19.insets = new Insets(0, 0, 11, 0);
        contentPanel.add(actionsPanel, gridBagConstraints19);

        buttonPanel.setLayout(new GridBagLayout());

        okButton.setMnemonic('O');
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onOk();}});
        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
        gridBagConstraints20.gridx = 0;
        gridBagConstraints20.gridy = 0;
        gridBagConstraints20.insets = new Insets(0, 0, 0, 7);
        buttonPanel.add(okButton, gridBagConstraints20);

        cancelButton.setMnemonic('C');
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onCancel();}});
        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        // Cancel goes in column 2 and Mail Settings in column 1, so the visible order is OK, Mail
        // Settings, Cancel, which differs from the order of creation.
        gridBagConstraints21.gridx = 2;
        gridBagConstraints21.gridy = 0;
        buttonPanel.add(cancelButton, gridBagConstraints21);

        mailSettingsButton.setMnemonic('t');
        mailSettingsButton.setText("Mail Settings");
        mailSettingsButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {openMailSettings();}});
        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
        gridBagConstraints22.gridx = 1;
        gridBagConstraints22.gridy = 0;
        gridBagConstraints22.insets = new Insets(0, 0, 0, 12);
        buttonPanel.add(mailSettingsButton, gridBagConstraints22);

        GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
        gridBagConstraints23.gridx = 0;
        gridBagConstraints23.gridy = 4;
        gridBagConstraints23.anchor = GridBagConstraints.EAST;
        contentPanel.add(buttonPanel, gridBagConstraints23);

        GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
        gridBagConstraints24.gridx = 0;
        gridBagConstraints24.gridy = 0;
        gridBagConstraints24.fill = GridBagConstraints.BOTH;
        gridBagConstraints24.weightx = 1.0d;
        gridBagConstraints24.weighty = 1.0d;
        gridBagConstraints24.insets = new Insets(12, 12, 12, 12);
        getContentPane().add(contentPanel, gridBagConstraints24);

        // Sizes the dialog to its preferred layout; loadPreferences packs again and may then
        // replace the size with a stored one.
        pack();
    }

    /**
     * browse dialog for command files.
     *
     */
    private void onCommandBrowse()
    {
        browseCommandFile();
    }

    /**
     * expression selected
     */
    private void onExpressionSelected()
    {
        // A cleared selection gives -1, for example while sortExpressions rebuilds the model, and
        // leaves the form as it is.
        int selectedIndex = expressionList.getSelectedIndex();
        if (selectedIndex < 0) return;
        
        if (expressionListModel.getSize() > 0)
        {
            // Loading the action makes it the current action, so the next Apply or OK writes the
            // form into the action of the entry now selected.
            showAction(getSelectedAction());
        } 
    }

    /**
     * browse dialog for sound files.
     */
    private void onSoundBrowse()
    {
        browseSoundFile();
    }

    /**
     * enable or disable the controls according to the "Actions ON" check box.
     */
    private void onActionsOnToggled()
    {
        boolean actionsOn = actionsOnCheckBox.isSelected();
        // Only the form and list controls change; the on checkbox, OK and Cancel stay enabled, so
        // the user can switch actions back on or close.
        setControlsEnabled(actionsOn);
    }

    /**
     * open mail settings dialog.
     */
    private void openMailSettings()
    {
        // The mail settings window is obtained with the main frame, not this dialog, as its
        // argument.
        JFrameMailSettings frame = JFrameMailSettings.getInstance(owner);
        frame.show();
    }

    /**
     * remove all expressions and actions.
     */
    private void removeAllExpressions()
    {
        // The model and the action list are cleared together, so no action is left without a list
        // entry; the owner sees the change only on OK.
        expressionListModel.removeAllElements();
        actions.clear();
    }

    /**
     * remove the selected expression and its action.
     */
    private void removeExpression()
    {
        // There is nothing to remove from an empty list or when no entry is selected.
        int size = expressionListModel.size();
        if (size < 1) return;
        int selectedIndex = expressionList.getSelectedIndex();
        if (selectedIndex < 0) return;
        // The action to drop is found by its expression string, since the list model holds only
        // strings.
        String expressionString = (String) expressionListModel.get(selectedIndex);
        String expression;
        // remove from action list
        for (Iterator iterator = actions.iterator(); iterator.hasNext();)
        {
            ActionResult actionResult = (ActionResult) iterator.next();
            expression = (String) actionResult.get("key_action_expressions");
            // Only the first action with this expression is removed; the break also ends the loop
            // right after the list was changed, before the iterator could be advanced over the
            // modified list.
            if(expression.equals(expressionString))
            {
                actions.remove(actionResult);
                break;
            }
        }
        // The model entry is removed after the search because the search needed its string.
        expressionListModel.remove(selectedIndex);
        
        // show next action in list
        if (expressionListModel.getSize() > 0)
        {
            // The remove cleared the selection; the entry that took the removed one's place, or
            // the new last entry after removing the last item, is selected.
            expressionList.setSelectedIndex(Math.min(selectedIndex, expressionListModel.getSize() - 1));
            // Example: with entries [a, b, c] and c removed, the index 2 is clamped to 1, so b is
            // selected and shown.
            showAction(getSelectedAction());
        }
    }

    /**
     * called by the apply button, saves the action.
     */
    private void onApply()
    {
        // Writes the form into the current action and re-sorts the list, without passing anything
        // to the owner.
        saveAction();
    }

    /**
     * add a new expression to the list and to the action list.
     */
    private void addExpression()
    {
        // Every added entry starts with the same placeholder text, which the user renames in the
        // expression field and stores with Apply or OK.
        String newExp = "new expression";
        ActionResult actionResult = new ActionResult();
        actionResult.put("key_action_expressions", newExp);
        // All flags start off, as for a loaded action without them, instead of keeping the boxes
        // of the action shown before.
        actionResult.put("key_action_mail", "false");
        actionResult.put("key_action_popup", "false");
        actionResult.put("key_action_sound", "false");
        actionResult.put("key_action_command", "false");
        actionResult.put("key_action_command_write_logfiles", "false");
        // Set before the selection below, which runs onExpressionSelected and loads the action
        // found for the string into the form; because no sound file or command line key exists
        // yet, setText(null) clears those two fields.
        this.currentAction = actionResult;
        
        actions.add(actionResult);
        expressionListModel.addElement(newExp);
        // Sorting empties and refills the model, which clears the selection, so the new entry is
        // selected again afterwards by its value.
        sortExpressions();
        
        // The true argument scrolls the list so that the new entry is visible.
        expressionList.setSelectedValue(newExp, true);
    }

    /**
     * called if cancel button pressed.
     */
    private void onCancel()
    {
        // Hides the dialog without calling commitToOwner, so entries added or removed in the list
        // are not passed to the owner.
        closeDialog();
    }

    /**
     * save the current action, pass the actions to the owner and close.
     */
    private void onOk()
    {
        // The form is saved first, so edits that were not yet applied are part of the list handed
        // to the owner.
        saveAction();
        commitToOwner();
        closeDialog();
    }

    /**
     * called if window is closed.
     */
    private void onWindowClosing()
    {
        closeDialog();
    }

    /**
     * panel cannot alone be started
     */
    public static void main(String[] args)
    {
        // The dialog needs a MainFrame owner, so running it alone only prints this message.
        System.err.println("This Dialog can not be started alone.");
    }

    /**
     * save preferences and hide the dialog.
     */
    public void closeDialog()
    {
        // Preferences are stored on every closing path: OK, Cancel and the window's close button.
        savePreferences();
        setVisible(false);
    }

    /**
     * pass the actions and their on/off state to the owner.
     */
    private void commitToOwner()
    {
        boolean controlActionsOn = actionsOnCheckBox.isSelected();
        boolean validList = expressionListModel.getSize() > 0;
        // Actions count as on only when the box is checked and the list has at least one entry; an
        // empty list switches them off even with the box checked.
        boolean actionOn = (controlActionsOn && validList);
        owner.setActionsOn(actionOn);
        // The owner receives this dialog's working list itself.
        owner.setActionConfigs(actions);
        // Runs after the new configs are set, as does saveConfiguration, so both work on the
        // edited list.
        owner.playActionSounds(actions);
        
        owner.saveConfiguration();
    }

    /**
     * save preferences like position and size.
     */
    private void savePreferences()
    {
        // Position and size are read from the dialog as it is now, so a moved or resized dialog
        // reopens where it was left.
        int x = getX();
        int y = getY();
        Dimension size = getSize();
        int height = (int) size.getHeight();
        int width = (int) size.getWidth();

        // save
        Preferences tree = Preferences.userNodeForPackage(getClass());
        tree.putInt("dialog_actions_frame_x", x);
        tree.putInt("dialog_actions_frame_y", y);
        tree.putInt("dialog_actions_frame_h", height);
        tree.putInt("dialog_actions_frame_w", width);
        // Preferences.put throws on a null value, so soundFile and commandFile must already have
        // been set by loadPreferences or by a browse.
        tree.put("dialog_actions_sound_file", soundFile);
        tree.put("dialog_actions_command_file", commandFile);
    }

    /**
     * load position, size and last used files from the preferences.
     */
    private void loadPreferences()
    {
        Preferences tree = Preferences.userNodeForPackage(getClass());
        // 10 is the default for all four values, and for x and y it also marks that no position is
        // stored.
        int x = tree.getInt("dialog_actions_frame_x", 10);
        int y = tree.getInt("dialog_actions_frame_y", 10);
        int width = tree.getInt("dialog_actions_frame_w", 10);
        int height = tree.getInt("dialog_actions_frame_h", 10);
        soundFile = tree.get("dialog_actions_sound_file", "");
        commandFile = tree.get("dialog_actions_command_file", "");
        
        // set
        pack();
        // With x and y both 10, as on first use, the dialog is centred on the screen at its packed
        // size; stored width and height apply only together with a stored position, so a dialog
        // saved at 300, 200 with size 500 by 600 reopens there at that size.
        if (x == 10 && y == 10)
        {
            setLocationRelativeTo(null);
        }
        else
        {
            setLocation(x, y);
            setSize(width, height);
        }
    }

    /**
     * 
     * @param enabled
     */
    private void setControlsEnabled(boolean enabled)
    {
        // In Swing a panel's enabled flag does not reach its children, so every control inside the
        // panel is switched on its own.
        actionsPanel.setEnabled(enabled);
        expressionLabel.setEnabled(enabled);
        expressionList.setEnabled(enabled);
        addButton.setEnabled(enabled);
        applyButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        removeAllButton.setEnabled(enabled);
        expressionField.setEnabled(enabled);
        mailCheckBox.setEnabled(enabled);
        popUpCheckBox.setEnabled(enabled);
        soundCheckBox.setEnabled(enabled);
        soundBrowseButton.setEnabled(enabled);
        commandCheckBox.setEnabled(enabled);
        writeLogfilesCheckBox.setEnabled(enabled);
        commandLineField.setEnabled(enabled);
        mailSettingsButton.setEnabled(enabled);
    }

    /**
     * set up the model of the expression list.
     */
    private void initExpressionList()
    {
        expressionListModel = new DefaultListModel();
        expressionList.setModel(expressionListModel);
        // With single selection, getSelectedIndex names the one entry that Apply, Remove and the
        // form refer to.
        expressionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Drag support lets the selected expression string be dragged out of the list as text.
        expressionList.setDragEnabled(true);
    }

    /**
     * get the action that is selected from the list.
     * An index beyond the end of the list falls back to the last entry.
     */
    private ActionResult getSelectedAction()
    {
        // Callers make sure the list is not empty and an entry is selected; with index -1 the
        // clamp below leaves -1 and get would throw.
        int index = expressionList.getSelectedIndex();
        int listSize = expressionListModel.getSize();
        // Clamp example: with 3 entries, index 2 stays 2 and index 5 becomes 2.
        if(listSize <= index + 1)
        {
            index = listSize - 1;
        }
        String expressionString = (String)expressionListModel.get(index);
        ActionResult actionResult = null;
        
        String expression;
        // Returns the first action whose expression equals the string; if none matches, the loop
        // ends on the last action in the list, and with an empty action list the result is null.
        for (Iterator iterator = actions.iterator(); iterator.hasNext();)
        {
            actionResult = (ActionResult) iterator.next();
            expression = (String) actionResult.get("key_action_expressions");
            if(expression.equals(expressionString))
            {
                // action selected
                break;
            }
        }
        return actionResult;
    }

    /**
     * show action information in dialog
     *
     * @param selectedAction
     */
    private void showAction(ActionResult selectedAction)
    { 
        // A null action leaves the form and the current action unchanged.
        if(selectedAction == null) return;
        String s;
        
        // mail
        s = (String) selectedAction.get("key_action_mail");
        // Flags are stored as strings; a missing key leaves its checkbox as it was, and any case
        // and surrounding spaces are accepted, so " True " counts as true while "yes" counts as
        // false.
        if(s != null)
        {
            boolean mail = s.toUpperCase().trim().equals("TRUE");
            mailCheckBox.setSelected(mail);
        }
        
        // popup
        s = (String) selectedAction.get("key_action_popup");
        if(s != null)
        {
            boolean popup = s.toUpperCase().trim().equals("TRUE");
            popUpCheckBox.setSelected(popup);
        }
        
        // sound
        s = (String) selectedAction.get("key_action_sound");
        if(s != null)
        {
            boolean sound = s.toUpperCase().trim().equals("TRUE");
            soundCheckBox.setSelected(sound);
        }
        
        // sound file
        s = (String) selectedAction.get("key_action_sound_file");
        // sound file does not have to be != null, 
        // it can be null if sound is not activated.
        soundFileField.setText(s);
        
        // command
        s = (String) selectedAction.get("key_action_command");
        if(s != null)
        {
            boolean command = s.toUpperCase().trim().equals("TRUE");
            commandCheckBox.setSelected(command);
        }
        
        // write logfiles
        s = (String) selectedAction.get("key_action_command_write_logfiles");
        if(s != null)
        {
            boolean writeLogfiles = s.toUpperCase().trim().equals("TRUE");
            writeLogfilesCheckBox.setSelected(writeLogfiles);
        }

        // command line
        s = (String) selectedAction.get("key_action_command_line");
        // command line does not have to be != null, 
        // it can be null if command is not activated.
        commandLineField.setText(s);
        
        // expression
        s = (String) selectedAction.get("key_action_expressions");
        // The expression field is filled from the action, so editing the field and applying
        // renames the action; currentAction is set last, so it names the action now shown.
        expressionField.setText(s);
        
        // current action
        this.currentAction = selectedAction;
    }

    /**
     * dialog is populated with actions from the main frame
     */
    private void populateFromOwner()
    {
        // actions on
        boolean actionsOn = owner.isActionsOn();
        actionsOnCheckBox.setSelected(actionsOn);
        
        // expressions
        String expression;
        // Expressions are added in action order and then sorted, and actions that share an
        // expression appear as a single entry.
        for (Iterator iterator = actions.iterator(); iterator.hasNext();)
        {
            ActionResult actionResult = (ActionResult) iterator.next();
            expression = (String) actionResult.get("key_action_expressions");
            expressionListModel.addElement(expression);
        }
        
        // select first
        sortExpressions();
        int size = expressionListModel.getSize();
        if(size > 0)
        {
            // Selecting index 0 already runs onExpressionSelected; the explicit showAction that
            // follows loads the same first entry again.
            expressionList.setSelectedIndex(0);
            showAction(getSelectedAction());
        }
        
        // control dialog enabled state
        actionsOn = actionsOnCheckBox.isSelected();
        // The on checkbox decides which controls start out enabled.
        setControlsEnabled(actionsOn);
    }

    /**
     * sort actions alphabetically.
     */
    private void sortExpressions()
    {
        // copy to list
        ArrayList list = new ArrayList();
        int size = expressionListModel.getSize();
        String expression;
        for (int i = 0; i < size; i++)
        {
            expression = (String) expressionListModel.getElementAt(i);
            // Duplicates are dropped while copying, so each expression string appears only once in
            // the rebuilt model.
            if(!list.contains(expression))
                list.add(expression);
        }
        
        // remove from list
        expressionListModel.removeAllElements();
        // sort
        Object[] array = list.toArray();
        // Arrays.sort uses the natural String order, which is case-sensitive, so "Zeta" sorts
        // before "alpha" because upper-case letters come first.
        Arrays.sort(array);
        // add again
        for (int i = 0; i < array.length; i++)
        {
            expression = (String) array[i];
            // Emptying the model cleared the selection, so every caller selects an entry again
            // after sorting.
            expressionListModel.addElement(expression);
        }
    }

    /**
     * save the action according to the information
     * in the 'actions' panel with the right side of the 
     * dialog
     */
    private void saveAction()
    {
        /*
         * Expression list is leading, so should 
         * not be 0
         */
        int size = expressionListModel.size();
        // With an empty list there is no entry to attach the form to, so Apply and OK save
        // nothing.
        if(size < 1) return;
        
        /*
         * Nothing selected in the expression list.
         */
        int selectedIndex = expressionList.getSelectedIndex();
        // With entries but no selection, the user is asked to pick one; onOk ignores this outcome
        // and still commits and closes afterwards.
        if(selectedIndex < 0)
        {
            showError("Please select an item in the list.");
            return;
        }
        
        /*
         * Use the text field to get the expression 
         * for this action
         */
        String expression = expressionField.getText();
        
        actions.iterator();
        
        // no action? add new one
        if(currentAction == null)
        {
            // A fresh action is created and added to the list when no action has yet been loaded
            // into the form.
            currentAction = new ActionResult();
            actions.add(currentAction);
        }
        
        // fill action with properties
        // expression
        currentAction.put("key_action_expressions", expression);
        
        // mail
        String mail = Boolean.toString(mailCheckBox.isSelected());
        // Each flag is stored as "true" or "false", which showAction parses back.
        currentAction.put("key_action_mail", mail);
        
        // popup
        String popup = Boolean.toString(popUpCheckBox.isSelected());
        currentAction.put("key_action_popup", popup);
        
        // sound
        String sound = Boolean.toString(soundCheckBox.isSelected());
        currentAction.put("key_action_sound", sound);
        
        // sound file
        String soundFile = soundFileField.getText();
        // Text fields are stored as typed, so an empty field is stored as an empty string.
        currentAction.put("key_action_sound_file", soundFile);
        
        // command
        String command = Boolean.toString(commandCheckBox.isSelected());
        currentAction.put("key_action_command", command);
        
        // write logfiles
        String writeLogfiles = Boolean.toString(writeLogfilesCheckBox.isSelected());
        currentAction.put("key_action_command_write_logfiles", writeLogfiles);
        
        // command line
        String commandLine = commandLineField.getText();
        currentAction.put("key_action_command_line", commandLine);
        
        /*
         * What if expression was changed during action edit?
         */
        expressionListModel.remove(selectedIndex);
        expressionListModel.addElement(expression);
        // Sorting also drops the new string if another entry already has the same text.
        sortExpressions();
        // set selection again
        expressionList.setSelectedValue(expression, true);
        
        // The selection above runs onExpressionSelected, which loads the first action matching the
        // string; this call makes the edited action current again and shows it.
        showAction(currentAction);
    }

    /**
     * open file chooser for command files.
     */
    private void browseCommandFile()
    {
        String fileStr = commandLineField.getText();
        // An empty field falls back to the last chosen command file. A chosen file replaces the
        // whole command line, placeholders included, with its path.
        if("".equals(fileStr))
        {
            fileStr = commandFile;
        }
        fileStr = chooseFile(fileStr);
        if(fileStr != null)
        {
            commandLineField.setText(fileStr);
            // Recording the choice persists it and offers it again the next time the field is
            // empty.
            commandFile = fileStr;
        }
    }

    /**
     * open file chooser for sound files.
     */
    private void browseSoundFile()
    {
        String fileStr = soundFileField.getText();
        // A field starting with http, in any case and after trimming, names no local file, so the
        // chooser starts from the last chosen sound file instead.
        if("".equals(fileStr) || fileStr.toLowerCase().trim().startsWith("http"))
        {
            fileStr = soundFile;
        }
        fileStr = chooseFile(fileStr);
        if(fileStr != null)
        {
            // A sound is loaded from a URL, so the chosen path is given as a "file:" URL.
            fileStr = new File(fileStr).toURI().toString();
            // Example: choosing /home/u/ding.wav puts file:/home/u/ding.wav in the field;
            // chooseFile strips the file: prefix again when the chooser is reopened.
            soundFileField.setText(fileStr);
            soundFile = fileStr;
        }
    }

    /**
     * open a file chooser to choose a file.
     *
     * @param parent The parent string path, can be null.
     *
     * @return The path of the selected file or null.
     */
    private String chooseFile(String parent)
    {
        // Lets file URLs from the sound field open the chooser at the named file, so
        // file:/home/u/ding.wav becomes /home/u/ding.wav.
        String filePrefix = "file:";
        File selectedFile = null;
        File parentFile = null;
        
        if(parent != null && !"".equals(parent))
        {
            if(parent.toLowerCase().trim().startsWith(filePrefix))
            {
                try {
                    // strip "file:"
                    parent = parent.substring(filePrefix.length());
                } catch(Exception e) {
                    // nothing after the prefix, keep the string as it is
                }
            }
            
            // The chooser is pointed at this path as its preselected file.
            selectedFile = new File(parent);
            if(!selectedFile.exists())
            {
                // might is directory
                parentFile = selectedFile.getParentFile();
            }
        }
            
        JFileChooser fileChooser = new JFileChooser();
        // Only files can be picked, and only one at a time.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        if(selectedFile != null)
        {
            // file itself
            fileChooser.setSelectedFile(selectedFile);
        }
        else if(parentFile != null)
        {
            // parent folder
            fileChooser.setCurrentDirectory(parentFile);
        }
        
        // Modal with this dialog as parent; the call returns once the user approves, cancels or
        // closes the chooser.
        int fileChooserSelection = fileChooser.showOpenDialog(this);
        if(fileChooserSelection == JFileChooser.APPROVE_OPTION)
        {
            selectedFile = fileChooser.getSelectedFile();
            // The absolute path of the chosen file replaces the start path as the result.
            parent = selectedFile.getAbsolutePath();
        }
        else
        {
            // Cancel, close or error return null, which both browse methods take as a signal to
            // leave the field unchanged.
            return null;
        }
        
        return parent;
    }

    /**
     * show an error dialog
     *
     * @param message
     */
    private void showError(String message)
    {
        // The message is modal, so saveAction returns only after the user dismisses it.
        JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

}
