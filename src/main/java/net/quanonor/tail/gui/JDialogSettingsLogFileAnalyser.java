/*
 * Lets the user choose one of three targets for what goes to the Logfile Analyser, and stores the
 * choice through MainFrame. The constructor builds the widgets and makes OK the default button. It
 * then restores the last screen position from the package preference node and preselects the radio
 * button whose key matches MainFrame.getAnalyserTarget(). OK maps the selected button to its key
 * string, hands it to MainFrame.setAnalyserTarget and hides the dialog; Cancel and the window
 * close box only hide it. Every hide writes the position back, so the next construction reopens at
 * the same spot.
 */
package net.quanonor.tail.gui;

import java.awt.Dimension;
import java.util.prefs.Preferences;

import javax.swing.JRadioButton;

public class JDialogSettingsLogFileAnalyser extends javax.swing.JDialog {
    
    /** Creates new form JDialogSettingsLogFileAnalyser */
    public JDialogSettingsLogFileAnalyser() {
        // Must run first, because setDefaultButton needs okButton and restoreState needs the radio
        // buttons, and all of them stay null until initComponents creates them.
        initComponents();
        // Makes Enter in the dialog trigger okAction, so pressing Enter applies the selection
        // exactly like clicking OK.
        this.getRootPane().setDefaultButton(okButton);
        restoreState();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
                                                              
        // Adding the three radio buttons to this group makes the choice exclusive. The group
        // starts with none selected, so a target only shows as chosen once restoreState selects
        // one.
        buttonGroup = new javax.swing.ButtonGroup();
        optionsPanel = new javax.swing.JPanel();
        infoLabel = new javax.swing.JLabel();
        pipeRadio = new javax.swing.JRadioButton();
        mainWindowRadio = new javax.swing.JRadioButton();
        outfileRadio = new javax.swing.JRadioButton();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Two-row grid: the options panel in row 0 takes the extra space through its weights of
        // 1.0, and the button panel in row 1 sits at the right edge.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        setTitle("Settings - Logfile Analyser");
        // Routes the close box through hideDialog, so closing the window also saves its position
        // but never sends a target.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                JDialogSettingsLogFileAnalyser.this.onWindowClosing(evt);
            }
        });

        optionsPanel.setLayout(new java.awt.GridBagLayout());

        infoLabel.setText("What to send to Logfile Analyser?");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 7, 0);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        optionsPanel.add(infoLabel, gridBagConstraints1);

        pipeRadio.setMnemonic('P');
        pipeRadio.setText("Open Pipe - Redirect Output (preserves File Information)");
        buttonGroup.add(pipeRadio);
        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 1;
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.WEST;
        optionsPanel.add(pipeRadio, gridBagConstraints11);

        mainWindowRadio.setMnemonic('M');
        mainWindowRadio.setText("Content of Main Window");
        buttonGroup.add(mainWindowRadio);
        java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 2;
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.WEST;
        optionsPanel.add(mainWindowRadio, gridBagConstraints12);

        outfileRadio.setMnemonic('R');
        outfileRadio.setText("Outfile (Rolling File Appender)");
        buttonGroup.add(outfileRadio);
        java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 3;
        gridBagConstraints13.anchor = java.awt.GridBagConstraints.WEST;
        optionsPanel.add(outfileRadio, gridBagConstraints13);

        java.awt.GridBagConstraints gridBagConstraints111 = new java.awt.GridBagConstraints();
        gridBagConstraints111.gridx = 0;
        gridBagConstraints111.gridy = 0;
        gridBagConstraints111.insets = new java.awt.Insets(12, 12, 11, 12);
        gridBagConstraints111.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints111.weightx = 1.0;
        gridBagConstraints111.weighty = 1.0;
        getContentPane().add(optionsPanel, gridBagConstraints111);

        buttonPanel.setLayout(new java.awt.GridBagLayout());

        okButton.setMnemonic('O');
        okButton.setText("OK");
        // OK sends the current choice before hiding. Cancel, below, only hides, which leaves
        // MainFrame's target as it was.
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JDialogSettingsLogFileAnalyser.this.okAction(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        buttonPanel.add(okButton, gridBagConstraints2);

        cancelButton.setMnemonic('C');
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JDialogSettingsLogFileAnalyser.this.cancelAction(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.insets = new java.awt.Insets(0, 7, 0, 0);
        buttonPanel.add(cancelButton, gridBagConstraints3);

        java.awt.GridBagConstraints gridBagConstraints22 = new java.awt.GridBagConstraints();
        gridBagConstraints22.gridx = 0;
        gridBagConstraints22.gridy = 1;
        gridBagConstraints22.insets = new java.awt.Insets(0, 12, 12, 12);
        gridBagConstraints22.anchor = java.awt.GridBagConstraints.EAST;
        getContentPane().add(buttonPanel, gridBagConstraints22);

        // Sizes the dialog to its preferred layout; restoreState packs again before positioning.
        pack();
    }

    private void cancelAction(java.awt.event.ActionEvent evt) {                                              
        this.hideDialog();
    }                                             

    private void okAction(java.awt.event.ActionEvent evt) {                                          
        // Both steps run on every OK: the chosen key is sent first, then the position is saved and
        // the window hidden.
        sendSelectedOption();
        this.hideDialog();
    }                                         

    /** Closes the dialog */
    private void onWindowClosing(java.awt.event.WindowEvent evt) {                                  
        this.hideDialog();
    }                                 

    /** @param args the command line arguments */
    public static void main(String args[]) {
        // Builds the dialog with no owner window and shows it directly.
        new JDialogSettingsLogFileAnalyser().show();
    }
    
    /**
     * Maps the selected radio button to the key string that restoreState compares against, so each
     * string here must stay identical to its counterpart there.
     */
    private void sendSelectedOption() {
        String option = null;
        if (pipeRadio.isSelected()) {
            option = "send_to_analyser_pipe";
        } else if (mainWindowRadio.isSelected()){
            option = "send_to_analyser_content_of_main_window";
        } else if (outfileRadio.isSelected()) {
            option = "send_to_analyser_oufile";
        } else {
            // With no button selected, this returns without calling MainFrame, so the previous
            // target is kept.
            return;
        }
      
       MainFrame.setAnalyserTarget(option);
    }    
    
    /**
     * Hides rather than disposes, so the same instance can be shown again with its current
     * selection.
     */
    public void hideDialog() {
        saveWindowLocation();
        setVisible(false);
    }
    
    /**
     * Stores only the top-left corner, under viewer_frame_x and viewer_frame_y in the user
     * preference node for this package. The size comes from pack on each construction.
     */
    private void saveWindowLocation() {
        int x = getX();
        int y = getY();
        Dimension size = getSize();
        int h = (int) size.getHeight();
        int w = (int) size.getWidth();
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        prefs.putInt("viewer_frame_x", x);
        prefs.putInt("viewer_frame_y", y);
    }    
    
    /**
     * Positions the dialog and preselects the stored target; it runs once, from the constructor.
     */
    private void restoreState() {
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        // 10 is both the default and the 'nothing stored' marker. If both coordinates read back as
        // 10, whether missing or truly saved at (10, 10), the dialog is centered instead of placed
        // at that point.
        int defaultValue = 10;
        int x = prefs.getInt("viewer_frame_x", defaultValue);
        int y = prefs.getInt("viewer_frame_y", defaultValue);

        // Packing before positioning gives the dialog its final size, which setLocationRelativeTo
        // needs in order to center it.
        pack();

        if (x == defaultValue && y == defaultValue) {
            // A null argument centers the dialog on the screen.
            setLocationRelativeTo(null);
        } else {
            this.setLocation(x, y);
        }
        
        String option = MainFrame.getAnalyserTarget();
        
        JRadioButton selected = null;
        
        // These are the same key strings that sendSelectedOption writes; for example,
        // 'send_to_analyser_pipe' selects pipeRadio.
        if (option.equals("send_to_analyser_pipe")) {
            selected = pipeRadio;
        } else if (option.equals("send_to_analyser_content_of_main_window")){
            selected = mainWindowRadio;
        } else if (option.equals("send_to_analyser_oufile")) {
            selected = outfileRadio;
        } else {
            // An unrecognised key leaves every radio button unselected, so pressing OK then sends
            // nothing.
            return;
        }

        selected.setSelected(true);
    } 
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton okButton;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JRadioButton pipeRadio;
    private javax.swing.JRadioButton mainWindowRadio;
    private javax.swing.JRadioButton outfileRadio;
    private javax.swing.JLabel infoLabel;
    // End of variables declaration//GEN-END:variables    
}
