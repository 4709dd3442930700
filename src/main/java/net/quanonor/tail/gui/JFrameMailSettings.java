/*
 * Frame for the mail settings of whichever main frame asked last: getInstance reuses one frame,
 * points it at the caller and reloads the six fields from that caller's TailManager on every call.
 * OK writes all six values back, saves the configuration and hides the frame. Cancel and the
 * window's close button only hide it, so unsaved edits are thrown away, because the next
 * getInstance overwrites every field again.
 */
package net.quanonor.tail.gui;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.quanonor.tail.tailing.TailManager;

/**
 * Frame that edits the mail settings of the current configuration: recipient, sender, SMTP server
 * and SMTP authentication. The values are kept in the owner's TailManager, where MailAction reads
 * them, and are saved with the configuration on OK.
 */
public class JFrameMailSettings extends JFrame
{
    /**
     * Created lazily by the first getInstance and then reused; hiding instead of disposing keeps
     * it usable.
     */
    private static JFrameMailSettings instance;

    /**
     * Replaced on every getInstance, so populateFromOwner and onOk always use the TailManager of
     * the latest caller.
     */
    private MainFrame owner;

    private JTextField mailToField;

    private JTextField mailFromField;

    private JTextField smtpServerField;

    private JCheckBox smtpAuthCheckBox;

    private JTextField smtpUserField;

    private JPasswordField smtpPasswordField;

    private JButton okButton;

    private JButton cancelButton;

    /**
     * initialize components, set owner.
     */
    private JFrameMailSettings(MainFrame owner)
    {
        this.owner = owner;
        // Must run before setDefaultButton, because okButton is created in initComponents and
        // would still be null otherwise.
        initComponents();
        // The frame is opened from the modal Actions dialog, which would block it otherwise.
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        getRootPane().setDefaultButton(okButton);
        // Placed after pack in initComponents, so the frame's final size is known when it is
        // centred on the screen.
        setLocationRelativeTo(null);
    }

    /**
     * Returns the one frame, filled with the mail settings the owner's TailManager holds now.
     */
    public static JFrameMailSettings getInstance(MainFrame owner)
    {
        if (instance == null)
        {
            instance = new JFrameMailSettings(owner);
        }
        instance.owner = owner;
        // Runs on every call, not only on creation, so the fields show the values the TailManager
        // holds now instead of edits left from a cancelled visit.
        instance.populateFromOwner();
        return instance;
    }

    private void initComponents()
    {
        JPanel contentPanel = new JPanel(new GridBagLayout());
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        mailToField = new JTextField(25);
        mailFromField = new JTextField(25);
        smtpServerField = new JTextField(25);
        smtpAuthCheckBox = new JCheckBox();
        smtpUserField = new JTextField(25);
        smtpPasswordField = new JPasswordField(25);
        okButton = new JButton();
        cancelButton = new JButton();

        setTitle("Mail Settings");
        // Hiding keeps the single instance alive for the next getInstance.
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        // Grid rows: To, From and SMTP Server on 0 to 2, the checkbox on 3, User and Password on 4
        // and 5, buttons on 6.
        addRow(contentPanel, 0, "To", mailToField);
        addRow(contentPanel, 1, "From", mailFromField);
        addRow(contentPanel, 2, "SMTP Server", smtpServerField);

        smtpAuthCheckBox.setMnemonic('A');
        smtpAuthCheckBox.setText("SMTP Authentication");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        // Column 1 with no label, so the checkbox lines up with the text fields above and below.
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 0, 5, 0);
        contentPanel.add(smtpAuthCheckBox, gridBagConstraints1);

        addRow(contentPanel, 4, "User", smtpUserField);
        addRow(contentPanel, 5, "Password", smtpPasswordField);

        okButton.setMnemonic('O');
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {onOk();}});
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.insets = new Insets(0, 0, 0, 7);
        buttonPanel.add(okButton, gridBagConstraints2);

        cancelButton.setMnemonic('C');
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {setVisible(false);}});
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        buttonPanel.add(cancelButton, gridBagConstraints3);

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 6;
        // Spans both the label and the field column; the EAST anchor pushes the buttons to the
        // right edge.
        gridBagConstraints4.gridwidth = 2;
        gridBagConstraints4.anchor = GridBagConstraints.EAST;
        gridBagConstraints4.insets = new Insets(7, 0, 0, 0);
        contentPanel.add(buttonPanel, gridBagConstraints4);

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.fill = GridBagConstraints.BOTH;
        gridBagConstraints5.weightx = 1.0d;
        gridBagConstraints5.weighty = 1.0d;
        gridBagConstraints5.insets = new Insets(12, 12, 12, 12);
        getContentPane().add(contentPanel, gridBagConstraints5);

        pack();
    }

    /**
     * add a label and its field as one row.
     */
    private void addRow(JPanel panel, int row, String label, JTextField field)
    {
        // Label in column 0, left-aligned; its right inset of 7 separates it from the field.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 7);
        panel.add(new JLabel(label), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        // The field fills column 1 and, with weightx 1, takes all extra width when the frame is
        // widened. A JPasswordField passes here because it is a JTextField.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0d;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        panel.add(field, gridBagConstraints);
    }

    /**
     * show the mail settings of the owner's TailManager.
     */
    private void populateFromOwner()
    {
        TailManager manager = owner.getTailCommander();
        mailToField.setText(manager.getProperty("action_mail_to"));
        mailFromField.setText(manager.getProperty("action_mail_from"));
        smtpServerField.setText(manager.getProperty("action_mail_smtp_server"));
        // Checked only when the stored value, trimmed and ignoring case, is "true"; any other
        // value leaves the box unchecked.
        smtpAuthCheckBox.setSelected(manager.getProperty("action_mail_smtp_auth_on").trim().equalsIgnoreCase("TRUE"));
        smtpUserField.setText(manager.getProperty("action_mail_smtp_auth_user"));
        smtpPasswordField.setText(manager.getProperty("action_mail_smtp_auth_password"));
    }

    /**
     * pass the mail settings to the owner's TailManager, save the configuration and close.
     */
    private void onOk()
    {
        TailManager manager = owner.getTailCommander();
        manager.setProperty("action_mail_to", mailToField.getText());
        manager.setProperty("action_mail_from", mailFromField.getText());
        manager.setProperty("action_mail_smtp_server", smtpServerField.getText());
        // Writes "true" or "false", which the equalsIgnoreCase test in populateFromOwner reads
        // back.
        manager.setProperty("action_mail_smtp_auth_on", Boolean.toString(smtpAuthCheckBox.isSelected()));
        manager.setProperty("action_mail_smtp_auth_user", smtpUserField.getText());
        // getPassword returns a char array; it is turned into a String because the properties hold
        // strings.
        manager.setProperty("action_mail_smtp_auth_password", new String(smtpPasswordField.getPassword()));
        // Saved only after all six values are set, so the configuration file gets the complete
        // set; hiding comes last.
        owner.saveConfiguration();
        setVisible(false);
    }
}
