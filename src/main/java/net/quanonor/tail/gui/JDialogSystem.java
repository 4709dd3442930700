/*
 * Shows every JVM system property as a two-column HTML table in a modal, read-only dialog. The
 * constructor builds the layout and restores the last size and position from the package
 * preference node. It then fills the table from System.getProperties() and focuses the Close
 * button. Close and the window close box both go through closeDialog, which saves the current
 * bounds before hiding and disposing, so the next instance reopens with the same geometry.
 */
package net.quanonor.tail.gui;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Properties;
import java.util.prefs.Preferences;

public class JDialogSystem extends javax.swing.JDialog {
    
    /** Creates new form JDialogSystem */
    public JDialogSystem(java.awt.Frame parent) {
        // Passing true makes the dialog modal, so showing it blocks input to the owner frame until
        // it closes.
        super(parent, true);
        initComponents();
        this.getRootPane().setDefaultButton(closeButton);
        // Runs after the pack in initComponents, so the stored or default size replaces the packed
        // size.
        restoreBounds();
        showSystemProperties();
        closeButton.requestFocus();
    }
    
    private void initComponents() {                         
        contentPanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        infoPane = new javax.swing.JEditorPane();
        closeButton = new javax.swing.JButton();

        getContentPane().setLayout(new java.awt.GridBagLayout());

        setTitle("System Info");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                JDialogSystem.this.onWindowClosing(evt);
            }
        });

        contentPanel.setLayout(new java.awt.GridBagLayout());

        // The pane is a read-only display; its content is replaced only by showSystemProperties.
        infoPane.setEditable(false);
        scrollPane.setViewportView(infoPane);

        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        // Fill BOTH with weights of 1.0 lets the scrolled table absorb all resizing of the dialog.
        contentPanel.add(scrollPane, gridBagConstraints1);

        closeButton.setMnemonic('C');
        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JDialogSystem.this.onCloseButton(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.insets = new java.awt.Insets(12, 0, 0, 12);
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.EAST;
        contentPanel.add(closeButton, gridBagConstraints2);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 12, 0);
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(contentPanel, gridBagConstraints);

        pack();
    }                        

    private void onCloseButton(java.awt.event.ActionEvent evt) {                                       
        closeDialog();
    }                                      

    /** Closes the dialog */
    private void onWindowClosing(java.awt.event.WindowEvent evt) {                                 
        closeDialog();
    }                                

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Create a fake parent Frame before creating the instance
        java.awt.Frame frame = new java.awt.Frame();
        new JDialogSystem(frame).show();
    }
    
    /**
     * Builds one table row per property key, with the name in the left cell and the value in the
     * right. Rows come in the order the Properties hash table enumerates its keys, not
     * alphabetically.
     */
    private void showSystemProperties() {
        StringBuffer sb = new StringBuffer();
        sb.append("<table border='1'>");
        Properties props = System.getProperties();
        
        for (Enumeration names = props.keys(); names.hasMoreElements();) {
            sb.append("<tr>");
            sb.append("<td valign='top'>");
            // Both casts throw ClassCastException if a key or value is not a String, since a
            // Properties table can hold arbitrary objects.
            String name = (String) names.nextElement();
            sb.append(name);
            sb.append("</td>");
            sb.append("<td valign='top'>");
            sb.append((String) props.get(name));
            sb.append("</td>");
            sb.append("</tr>");
        }
        
        sb.append("</table>");
        // The content type is set before the text so that the string is parsed as HTML instead of
        // shown as raw tags.
        infoPane.setContentType("text/html");
        infoPane.setText(sb.toString());
        
        // Moves the caret back to the start of the document so the scroll pane shows the top of
        // the table.
        infoPane.setCaretPosition(1);
    }

    
    /**
     * Writes position and size under the dialog_system_info_* keys, which restoreBounds reads
     * back.
     */
    private void saveBounds() {
        int x = getX();
        int y = getY();
        Dimension size = getSize();
        int h = (int) size.getHeight();
        int w = (int) size.getWidth();
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        prefs.putInt(xKey, x);
        prefs.putInt(yKey, y);
        prefs.putInt(heightKey, h);
        prefs.putInt(widthKey, w);
    }
    
    private void restoreBounds() {
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        // 10 is both the default and the 'nothing stored' marker. If x and y both read 10 the
        // dialog is centered, so a dialog really saved at (10, 10) is centered too.
        int defaultValue = 10; 
        int x = prefs.getInt(xKey, defaultValue);
        int y = prefs.getInt(yKey, defaultValue);
        int h = prefs.getInt(heightKey, 500);
        // Without stored values, the dialog opens 400 wide and 500 high.
        int w = prefs.getInt(widthKey, 400);
        Dimension size = new Dimension(w, h);
        // The size is set before positioning because centering uses the current size.
        setSize(size);

        if (x == defaultValue && y == defaultValue) {
            setLocationRelativeTo(null);
        } else {
            this.setLocation(x, y);
        }
        
    }    
    
    /**
     * Bounds are saved before dispose, while the window still reports its real position and size.
     * Dispose then releases the window, so this instance is not shown again.
     */
    private void closeDialog() {
        saveBounds();
        setVisible(false);
        dispose();
    }
    
    /**
     * These preference keys differ from those of the other dialogs, so each dialog keeps its own
     * geometry.
     */
    private static String xKey = "dialog_system_info_x";
    private static String yKey = "dialog_system_info_y";
    private static String heightKey = "dialog_system_info_h";
    private static String widthKey = "dialog_system_info_w";
    
    
    private javax.swing.JPanel contentPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JEditorPane infoPane;
    private javax.swing.JButton closeButton;
    
}
