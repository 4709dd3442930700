/*
 * Lets the user edit, in a modal dialog over the main window, the list of expressions to
 * highlight, and switch highlighting on or off. The constructor copies the caller's current flag
 * and expressions into a sorted, duplicate-free list model. Add, Apply and the two Remove buttons
 * change only that model and a local copy. Nothing reaches the caller until OK, which first
 * applies any pending edit of the text field, then pushes the flag and the model's contents back
 * and asks the main window to rebuild its output area. Every way of closing stores the dialog's
 * position in user preferences, which the next instance reads to place itself.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listeners built in initComponents reach the private on... handlers only through the static
 * dispatch methods at the end of the class.
 */
public class JDialogHighighting extends JDialog {
    
    /**
     * Main window that supplies the starting flag and expressions and receives the results when OK
     * is pressed.
     */
    private MainFrame caller;
    private Logger logger = Logger.getLogger(getClass().getName());
    /**
     * Holds the expressions shown in the list; saveHighlighting reads the final result from here,
     * not from expressions.
     */
    private DefaultListModel listModel;
    /**
     * Copy of the caller's expressions taken at construction; only onRemove and onRemoveAll change
     * it, while Add and Apply change just the list model.
     */
    private List expressions;
    private JButton addButton;
    private JButton applyButton;
    private JButton cancelButton;
    private JButton okButton;
    private JButton removeButton;
    private JButton removeAllButton;
    private JCheckBox highlightCheckBox;
    private JLabel warningLabel;
    private JList expressionList;
    private JPanel okCancelPanel;
    private JPanel listButtonPanel;
    private JPanel mainPanel;
    private JPanel listPanel;
    private JScrollPane listScrollPane;
    private JTextField expressionField;
    
    /**
     * The steps run in a fixed order. Components must exist before the default button, model and
     * position are set, and caller must be stored and the model installed before loadExpressions
     * reads from the one and fills the other. Control states are set last so they match the
     * restored checkbox.
     */
    public JDialogHighighting(MainFrame caller) {
        super(caller, true);
        logger.finest(toString()+"Creating...");
        logger.finest(toString()+"Intializing GUI components...");
        initComponents();
        
        this.caller = caller;
        // Enter anywhere in the dialog triggers OK, which applies the text field's edit before
        // saving.
        getRootPane().setDefaultButton(okButton);
        
        initListModel();
        loadPreferences();
        
        logger.finest(toString()+"Asking caller for highlighting (ON/OFF)...");
        boolean highlighting = caller.isHighlightingOn();
        logger.finest(toString()+"Highlighting is ON ? "+highlighting);
        
        highlightCheckBox.setSelected(highlighting);
        
        expressions = new ArrayList();
        loadExpressions();
        updateControlStates();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        mainPanel = new JPanel();
        highlightCheckBox = new JCheckBox();
        warningLabel = new JLabel();
        listPanel = new JPanel();
        listScrollPane = new JScrollPane();
        expressionList = new JList();
        listButtonPanel = new JPanel();
        addButton = new JButton();
        applyButton = new JButton();
        removeButton = new JButton();
        removeAllButton = new JButton();
        expressionField = new JTextField();
        okCancelPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        getContentPane().setLayout(new GridBagLayout());

        setTitle("Highlighting of Expressions");
        // The close box goes through closeDialog like Cancel, so nothing is pushed to the caller
        // but the position is still saved.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                JDialogHighighting.dispatchWindowClosing(JDialogHighighting.this, evt);
            }
        });

        mainPanel.setLayout(new GridBagLayout());

        highlightCheckBox.setMnemonic('H');
        highlightCheckBox.setText("Highlighting ON");
        highlightCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JDialogHighighting.dispatchHighlightToggled(JDialogHighighting.this, evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 7, 0);
        mainPanel.add(highlightCheckBox, gridBagConstraints);

        warningLabel.setText("Warning: Do not use for large Amounts of Data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 21, 7, 0);
        mainPanel.add(warningLabel, gridBagConstraints);

        listPanel.setLayout(new GridBagLayout());

        // Each selection change copies the selected text into expressionField, so the field shows
        // the row that Apply will replace.
        expressionList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                JDialogHighighting.dispatchExpressionSelected(JDialogHighighting.this, evt);
            }
        });

        listScrollPane.setViewportView(expressionList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        listPanel.add(listScrollPane, gridBagConstraints);

        listButtonPanel.setLayout(new GridBagLayout());

        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JDialogHighighting.dispatchAdd(JDialogHighighting.this, evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        listButtonPanel.add(addButton, gridBagConstraints);

        applyButton.setMnemonic('y');
        applyButton.setText("Apply");
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JDialogHighighting.dispatchApply(JDialogHighighting.this, evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 7, 0, 0);
        listButtonPanel.add(applyButton, gridBagConstraints);

        removeButton.setMnemonic('R');
        removeButton.setText("Remove");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JDialogHighighting.dispatchRemove(JDialogHighighting.this, evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 7, 0, 7);
        listButtonPanel.add(removeButton, gridBagConstraints);

        removeAllButton.setMnemonic('l');
        removeAllButton.setText("Remove All");
        removeAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JDialogHighighting.dispatchRemoveAll(JDialogHighighting.this, evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        listButtonPanel.add(removeAllButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(7, 0, 7, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        listPanel.add(listButtonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // The text field sits in row 2 of listPanel beneath the button row and is the only place
        // where an expression's text is edited.
        listPanel.add(expressionField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 11, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Rows of mainPanel are 0 checkbox, 1 warning, 2 list area, which takes all extra space,
        // and 3 OK/Cancel.
        mainPanel.add(listPanel, gridBagConstraints);

        okCancelPanel.setLayout(new GridBagLayout());

        okButton.setMnemonic('O');
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JDialogHighighting.dispatchOk(JDialogHighighting.this, evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        okCancelPanel.add(okButton, gridBagConstraints);

        cancelButton.setMnemonic('C');
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JDialogHighighting.dispatchCancel(JDialogHighighting.this, evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 7, 0, 0);
        okCancelPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        mainPanel.add(okCancelPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(12, 12, 12, 12);
        getContentPane().add(mainPanel, gridBagConstraints);

        pack();
    }

    /**
     * Toggling the checkbox only enables or disables the editing controls; the flag itself reaches
     * the caller on OK.
     */
    private void onHighlightToggled(){
        updateControlStates();
    }

    /**
     * Runs for every selection change, including ones caused by model edits; with no selection the
     * value read here is null and the field is set from that.
     */
    private void onExpressionSelected(){
        String s = (String)expressionList.getSelectedValue();
        expressionField.setText(s);
    }

    /**
     * Clears both the shown list and the local copy; the caller is unchanged until OK, which then
     * turns highlighting off because the list is empty.
     */
    private void onRemoveAll(){
        listModel.removeAllElements();
        expressions.clear();
    }

    /**
     * An empty list returns silently and no selection shows an error. Otherwise the first equal
     * string is dropped from expressions, then the row itself. The break right after the list's
     * own remove keeps the iterator from being advanced over the changed list.
     */
    private void onRemove(){
        int size = listModel.size();
        if (size < 1) {
            logger.finest("No elements in List.");
            return;
        }

        int selectedIndex=expressionList.getSelectedIndex();
        if(selectedIndex < 0){
            showError("Please select an item in the list.");
            return;
        }
        String selectedValue = ((String)listModel.get(selectedIndex));

        for (Iterator iter = expressions.iterator(); iter.hasNext();) {
            String expression = (String) iter.next();

            if(expression.equals(selectedValue)){
                expressions.remove(expression);
                logger.finest("Removed '"+expression+"' from expressions.");
                break;
            }
        }


        listModel.remove(selectedIndex);
        logger.finest("Removed element with index'"+selectedIndex+"' list model.");

        // Re-selecting row 0 refills the text field; with an empty list the field is left as the
        // selection listener set it.
        if(listModel.getSize() > 0){
            expressionList.setSelectedIndex(0);
            logger.finest(toString()+"Selected first item.");
        }
    }

    private void onApply(){
        applyChanges();
    }

    /**
     * Adds a placeholder row and selects it, which puts it in the field for editing and Apply.
     * Because sortAndDeduplicate runs, pressing Add twice still leaves one placeholder, selected
     * wherever it sorts to.
     */
    private void onAdd(){
        String expression = "new expression";
        listModel.addElement(expression);
        sortAndDeduplicate();
        expressionList.setSelectedValue(expression, true);
    }

    private void onCancel(){
        closeDialog();
    }

    /**
     * applyChanges comes first so an edit still in the field is part of what saveHighlighting
     * sends; closeDialog last saves the position and disposes.
     */
    private void onOk(){
        applyChanges();
        saveHighlighting();
        closeDialog();
    }

    private void onWindowClosing(){
        closeDialog();
    }

    /**
     * Only prints a message; the dialog needs a MainFrame and is not shown from here.
     */
    public static void main(String args[]){
        System.err.println("This Dialog can not be started alone.");
    }
    

    /**
     * Used by OK, Cancel and the window close handler; the position is saved before dispose.
     */
    public final void closeDialog(){
        savePreferences();
        this.dispose();
    }

    /**
     * Single selection matches the one selected index that Apply and Remove read.
     */
    private void initListModel(){
        listModel =  new DefaultListModel();
        expressionList.setModel(listModel);
        expressionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        expressionList.setDragEnabled(true);
    }

    /**
     * Highlighting is set on only when the checkbox is ticked and at least one expression is
     * listed, e.g. ticked with an empty list sends false. The expressions go out as a new list
     * built from the model in display order, then the main window is told to rebuild its output
     * area so the change shows.
     */
    private void saveHighlighting(){
        logger.finest(toString()+"Saving list...");

        boolean checked = highlightCheckBox.isSelected();
        boolean hasExpressions = true;

        if(listModel.getSize() > 0){
            hasExpressions = true;
        }else{
            hasExpressions = false;
        }

        if(checked && hasExpressions){
            caller.setHighlightingOn(true);
        }else{
            caller.setHighlightingOn(false);
        }

        int i = listModel.size();
        Object[] o = listModel.toArray();
        List highlightExpressions = new ArrayList();

        if(i > 0){
            for(int  x = 0 ; x < i ; x++){
                highlightExpressions.add((String)listModel.getElementAt(x));
            }
        }

        logger.finest(toString()+"Setting highlight expression in caller (main window)...");
        caller.setHighlightExpressions(highlightExpressions);

        logger.finest(toString()+"Setting text components in caller (main window)...");
        caller.recreateOutputArea();
    }

    /**
     * Only the top-left corner is stored, under keys in the user preference node for this class's
     * package.
     */
    private void savePreferences(){
        logger.finest(toString()+"Saving user preferences...");

        int x = getX();
        int y = getY();

        Dimension d = getSize();
        double height = d.getHeight();
        double width = d.getWidth();

        Preferences p = Preferences.userNodeForPackage(getClass());

        logger.finest(toString()+"Setting location of window. X = "+x+", Y = "+y);
        p.putInt("dialog_highlighting_frame_x", x);
        p.putInt("dialog_highlighting_frame_y", y);
    }

    /**
     * The default of 10 for both keys doubles as the nothing-stored marker. In that case, and also
     * when a stored position is exactly 10,10, the dialog is centred on screen instead. pack runs
     * first so centring uses the real size.
     */
    private void loadPreferences(){
        logger.finest(toString()+"Loading user preferences...");
        Preferences p = Preferences.userNodeForPackage(getClass());
        int x = p.getInt("dialog_highlighting_frame_x", 10);
        int y = p.getInt("dialog_highlighting_frame_y", 10);

        pack();

        if((x == 10) && (y == 10)){
            logger.finest(toString()+"User preferences obviously never used befor.");

            setLocationRelativeTo(null);

            return;
        }

        logger.finest(toString()+"Setting location of window. X = "+x+", Y = "+y);
        setLocation(x, y);
    }

    /**
     * Copies the caller's expressions, fills the model with them, then sorts and removes
     * duplicates; selecting row 0 fires the selection listener, which puts that expression in the
     * field.
     */
    private void loadExpressions(){
        logger.finest(toString()+"Loading list...");
        logger.finest(toString()+"Getting highlight expressions from caller...");
        expressions.addAll(caller.getHighlightExpressions());

        logger.finest(toString()+"About to iterate through expressions...");
        for (Iterator iter = expressions.iterator(); iter.hasNext();) {
            String expression = (String) iter.next();
            listModel.addElement(expression);
            logger.finest(toString()+"Added expression to list: "+expression);
        }

        sortAndDeduplicate();

        if(listModel.getSize() > 0){
            expressionList.setSelectedIndex(0);
            logger.finest(toString()+"Selected first item.");
        }
    }

    /**
     * Every editing control follows the checkbox; OK and Cancel are not touched, so the dialog can
     * be closed with highlighting off.
     */
    private void updateControlStates(){
        expressionList.setEnabled(highlightCheckBox.isSelected());
        expressionField.setEnabled(highlightCheckBox.isSelected());
        addButton.setEnabled(highlightCheckBox.isSelected());
        applyButton.setEnabled(highlightCheckBox.isSelected());
        removeButton.setEnabled(highlightCheckBox.isSelected());
        removeAllButton.setEnabled(highlightCheckBox.isSelected());
    }

    /**
     * Rebuilds the model in place. It keeps the first copy of each string (compared with equals),
     * clears the model and re-adds them in natural String order, which is case-sensitive with
     * capitals first. Example: [b, A, b] gives distinct [b, A], sorted [A, b]. Clearing the model
     * drops the selection, so callers select again afterwards.
     */
    private void sortAndDeduplicate(){
        /* Deduplication */
        List distinct = new ArrayList();

        int size = listModel.getSize();

        for(int i = 0 ; i < size ; i++){
            String e = (String)listModel.getElementAt(i);
            if(!distinct.contains(e)){
                distinct.add(e);
            }
        }        
        
        listModel.removeAllElements();
                
        /* Sorting */
        Object[] o = distinct.toArray();
        Arrays.sort(o);
        size = o.length;
        for(int i = 0 ; i < size ; i++){
            String e = (String)o[i];
            listModel.addElement(e);
        }
    }

    /**
     * Fixed prefix used in this class's log messages; it says nothing about the dialog's state.
     */
    public final String toString(){
        return "[ Dialog Highlighting ] - ";
    }
    
    /**
     * Replaces the selected row with the field's text. With [a, c] and c selected, typing a and
     * applying removes c and adds a, and deduplication leaves [a]. An empty list returns silently;
     * no selection shows an error.
     */
    private void applyChanges(){
        logger.finest(toString()+"Applying changes...");

        int size = listModel.size();
        if(size < 1) return;
        
        int selectedIndex = expressionList.getSelectedIndex();
        if(selectedIndex < 0){
            showError("Please select an item in the list.");
            return;
        }
        
        // The text is read before the model changes, because removing the selected row changes the
        // selection and the listener then rewrites the field.
        String newExpression = expressionField.getText();
        
        listModel.remove(selectedIndex);
        
        listModel.addElement(newExpression);
        
        sortAndDeduplicate();
        
        // Selecting the new value again puts it back in the field and scrolls it into view.
        expressionList.setSelectedValue(newExpression, true);
    }
    
    private void showError(String message){
        JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * These static methods only forward from the anonymous listeners to the private handlers; the
     * event arguments are not used.
     */
    static void dispatchWindowClosing(JDialogHighighting dialog, WindowEvent event) {
        dialog.onWindowClosing();
    }
    
    static void dispatchHighlightToggled(JDialogHighighting dialog, ActionEvent event) {
        dialog.onHighlightToggled();
    }
    
    static void dispatchExpressionSelected(JDialogHighighting dialog, ListSelectionEvent event) {
        dialog.onExpressionSelected();
    }
    
    static void dispatchAdd(JDialogHighighting dialog, ActionEvent event) {
        dialog.onAdd();
    }
    
    static void dispatchApply(JDialogHighighting dialog, ActionEvent event) {
        dialog.onApply();
    }
    
    static void dispatchRemove(JDialogHighighting dialog, ActionEvent event) {
        dialog.onRemove();
    }
    
    static void dispatchRemoveAll(JDialogHighighting dialog, ActionEvent event) {
        dialog.onRemoveAll();
    }
    
    static void dispatchOk(JDialogHighighting dialog, ActionEvent event) {
        dialog.onOk();
    }
    
    static void dispatchCancel(JDialogHighighting dialog, ActionEvent event) {
        dialog.onCancel();
    }
    
}
