/*
 * Lets the user enter the value passed to the static RegexStatistics.setMaxMatches. The field
 * starts with the text given by the opener. OK parses it as an int and applies it, and stays open
 * with an error message when parsing fails. Default only fills the field with 10000, taking effect
 * after OK, while Cancel and the close box discard the entry.
 */
package net.quanonor.tail.gui;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.quanonor.tail.tailing.RegexStatistics;

public class JDialogSetMaxResults extends JDialog {
    /**
     * Parent of the error message box; the dialog itself is placed centred on screen, not over
     * this frame.
     */
    private Frame owner;
    
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton defaultButton;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel explanationLabel;
    private javax.swing.JLabel maxResultsLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTextField maxResultsField;
    
    /**
     * pack in initComponents runs before setLocationRelativeTo(null), so the dialog is centred at
     * its final size; the current value is shown as given, without being checked.
     */
    public JDialogSetMaxResults(Frame owner, boolean modal, String currentValue) {
        super(owner, modal);
        this.owner = owner;
        initComponents();
        
        this.setLocationRelativeTo(null);
        
        maxResultsField.setText(currentValue);
        maxResultsField.grabFocus();
        
        // Enter in the text field presses OK.
        getRootPane().setDefaultButton(okButton);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        mainPanel = new javax.swing.JPanel();
        explanationLabel = new javax.swing.JLabel();
        maxResultsLabel = new javax.swing.JLabel();
        maxResultsField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        defaultButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setTitle("Maximum Number of Results");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                JDialogSetMaxResults.dispatchWindowClosing(JDialogSetMaxResults.this, evt);
            }
        });

        mainPanel.setLayout(new java.awt.GridBagLayout());

        // The label is HTML so the explanation breaks at the given br tags; it spans both columns
        // of row 0.
        explanationLabel.setText("<html>\nPlease set a maximum  number of results.\n<br>\n<br>Explanation: Depending on your search expression the programm can find\n<br>an infinite number of different search results - at least in theory. Please set\n<br>a maximum that best fits your computer (RAM, other started programms).\n</html>");
        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(12, 12, 7, 12);
        mainPanel.add(explanationLabel, gridBagConstraints);

        maxResultsLabel.setText("Max. Results");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 12, 0, 7);
        mainPanel.add(maxResultsLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 12);
        mainPanel.add(maxResultsField, gridBagConstraints);

        buttonPanel.setLayout(new java.awt.GridBagLayout());

        defaultButton.setMnemonic('D');
        defaultButton.setText("Default");
        defaultButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JDialogSetMaxResults.dispatchDefault(JDialogSetMaxResults.this, evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        buttonPanel.add(defaultButton, gridBagConstraints);

        okButton.setMnemonic('O');
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JDialogSetMaxResults.dispatchOk(JDialogSetMaxResults.this, evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 11);
        buttonPanel.add(okButton, gridBagConstraints);

        cancelButton.setMnemonic('C');
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JDialogSetMaxResults.dispatchCancel(JDialogSetMaxResults.this, evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        buttonPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(11, 12, 12, 12);
        mainPanel.add(buttonPanel, gridBagConstraints);

        // mainPanel fills the centre of the content pane.
        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Integer.parseInt rejects blank text, non-digits such as 5k, and values outside the int range
     * such as 3000000000; each leaves the dialog open with the parser's message. Any other int,
     * e.g. 0 or -5, is passed on as it is.
     */
    private void onOk(){
        String maxExpressions = maxResultsField.getText();

        try{
            int maxMatches = Integer.parseInt(maxExpressions);

            RegexStatistics.setMaxMatches(maxMatches);
        }catch(NumberFormatException nfe){
            showError("Invalid number of maximum search expressions.\n"+nfe.getMessage()); 
            return;
        }
        
        // Reached only after setMaxMatches returned, so a parse error never closes the dialog.
        closeDialog();
    }

    private void onCancel(){
        closeDialog();
    }

    /**
     * Only changes the text; the value is not applied until OK.
     */
    private void onDefault(){
        maxResultsField.setText(10000 +"");
    }

    private void onWindowClosing(){
        closeDialog();
    }

    /**
     * Hides then disposes; shared by OK, Cancel and the close box.
     */
    private void closeDialog(){
        this.setVisible(false);
        this.dispose();
    } 
   
    private void showError(String message){
        JOptionPane.showMessageDialog(owner, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    
    /**
     * Demo entry that opens the dialog over a new, never shown frame with 5000 preset; OK here
     * changes the static setting in RegexStatistics.
     */
    public static void main(String args[]){
        new JDialogSetMaxResults(new JFrame(), true, "5000").show();
    }
    
 
    
    /**
     * These static methods only forward from the anonymous listeners to the private handlers; the
     * event arguments are not used.
     */
    static void dispatchWindowClosing(JDialogSetMaxResults dialog, java.awt.event.WindowEvent event) {
        dialog.onWindowClosing();
    }
    
    static void dispatchDefault(JDialogSetMaxResults dialog, ActionEvent event) {
        dialog.onDefault();
    }
    
    static void dispatchOk(JDialogSetMaxResults dialog, ActionEvent event) {
        dialog.onOk();
    }
    
    static void dispatchCancel(JDialogSetMaxResults dialog, ActionEvent event) {
        dialog.onCancel();
    }
    
}
