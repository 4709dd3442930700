package net.quanonor.tail.gui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the text to find. OK hands the text to the owner through setSearchText; the owner
 * runs the search itself after the dialog has closed. Cancel leaves the owner's text as it was.
 */
public class JDialogFind extends JDialog {

    private FileViewable owner;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JLabel findLabel;
    private JTextField findField;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * @param owner a Frame, such as MainFrame or a JFrameViewer
     * @param text the previous search text, shown selected; may be null
     */
    public JDialogFind(FileViewable owner, boolean modal, String text) {
        // The owner must also be a Frame; a FileViewable that is not one throws ClassCastException
        // here.
        super((Frame) owner, modal);
        this.owner = owner;
        initComponents();
        // A null text leaves the field empty.
        findField.setText(text);
        // Selected, so typing replaces the previous text.
        findField.selectAll();
        // Enter in the field triggers OK.
        getRootPane().setDefaultButton(okButton);
        setLocationRelativeTo((Frame) owner);
    }

    private void initComponents() {
        mainPanel = new JPanel();
        buttonPanel = new JPanel();
        findLabel = new JLabel();
        findField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();

        setTitle("Find");
        // Closing the window from the title bar acts like Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog();
            }
        });

        mainPanel.setLayout(new GridBagLayout());

        findLabel.setText("Find (Regular Expression)");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(12, 12, 0, 5);
        mainPanel.add(findLabel, gridBagConstraints);

        // This width sets the field's size when pack runs.
        findField.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(12, 0, 0, 12);
        mainPanel.add(findField, gridBagConstraints);

        okButton.setMnemonic('O');
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onOk();
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setMnemonic('C');
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeDialog();
            }
        });
        buttonPanel.add(cancelButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(7, 12, 7, 7);
        mainPanel.add(buttonPanel, gridBagConstraints);

        getContentPane().add(mainPanel);
        // Packed last, after every component is added.
        pack();
    }

    private void onOk() {
        // Handed over untrimmed; an empty text is passed on as well.
        owner.setSearchText(findField.getText());
        // OK and Cancel close the same way; only OK calls setSearchText.
        closeDialog();
    }

    private void closeDialog() {
        // For a modal dialog this ends the wait of the caller that showed it.
        setVisible(false);
        dispose();
    }
}
