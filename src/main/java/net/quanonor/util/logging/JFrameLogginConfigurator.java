/*
 * Shows, in one frame shared by all callers, which logging configuration file is in force, and
 * lets the user pick another one and apply it. getInstance builds the frame on its first call and
 * refreshes the read-only field from the system property on every call. Browse only fills the
 * editable path field. Apply hands that text to LoggingConfigLoader.loadConfiguration and then
 * reads the property again, so the top field shows its value after loading rather than what was
 * typed. Close only hides the frame, so the typed path is still there on the next getInstance.
 */
package net.quanonor.util.logging;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One shared frame that shows the logging configuration file in force and applies another one
 * through LoggingConfigLoader.loadConfiguration.
 */
public class JFrameLogginConfigurator extends JFrame
{
    /**
     * Set by the first getInstance and kept from then on; the Close button hides this frame
     * instead of disposing it, so the same frame comes back on each later call.
     */
    private static JFrameLogginConfigurator instance;

    private JTextField currentField;
    private JTextField fileField;
    private JButton browseButton;
    private JButton applyButton;
    private JButton closeButton;

    private JFrameLogginConfigurator()
    {
        initComponents();
    }

    /**
     * Creates the frame on first use; each call shows the file in force again.
     */
    public static JFrameLogginConfigurator getInstance()
    {
        if (instance == null)
        {
            instance = new JFrameLogginConfigurator();
        }
        // Refreshed on every call, not only when the frame is created, so a frame shown again
        // reflects a configuration applied since it was last open.
        instance.showCurrentFile();
        return instance;
    }

    private void initComponents()
    {
        currentField = new JTextField(30);
        fileField = new JTextField(30);
        browseButton = new JButton("Browse...");
        applyButton = new JButton("Apply");
        closeButton = new JButton("Close");
        JPanel buttonPanel = new JPanel();
        GridBagConstraints gridBagConstraints;

        setTitle("Logging Configuration");
        // A three-column grid: labels in column 0, path fields in column 1, Browse in column 2;
        // the read-only field spans columns 1 and 2, so it is as wide as the path field and the
        // button below it together.
        getContentPane().setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(12, 12, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        getContentPane().add(new JLabel("Configuration in force:"), gridBagConstraints);

        currentField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // With weightx 1.0 the path fields take any extra width when the frame is widened; the
        // labels and the button keep their preferred size.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(12, 0, 0, 12);
        getContentPane().add(currentField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(7, 12, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        getContentPane().add(new JLabel("New configuration:"), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(7, 0, 0, 5);
        getContentPane().add(fileField, gridBagConstraints);

        browseButton.setMnemonic('B');
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseAction();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(7, 0, 0, 12);
        getContentPane().add(browseButton, gridBagConstraints);

        applyButton.setMnemonic('A');
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyAction();
            }
        });
        buttonPanel.add(applyButton);

        closeButton.setMnemonic('C');
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });
        buttonPanel.add(closeButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(7, 12, 12, 7);
        getContentPane().add(buttonPanel, gridBagConstraints);

        // Sizes the frame to the preferred sizes of its parts (30-column fields), then centers it
        // on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    /** LoggingConfigLoader.loadConfiguration keeps the file in force in this system property. */
    private void showCurrentFile()
    {
        currentField.setText(System.getProperty("java.util.logging.config.file"));
    }

    private void browseAction()
    {
        JFileChooser chooser = new JFileChooser();
        String current = currentField.getText();
        // An empty current field leaves the chooser in its default directory; otherwise it opens
        // with the file in force selected.
        if ((current != null) && (!"".equals(current)))
        {
            chooser.setSelectedFile(new File(current));
        }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            // Nothing is loaded here; the chosen path waits in the field until Apply.
            fileField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * A file that cannot be loaded leaves the configuration in force as it was.
     */
    private void applyAction()
    {
        try
        {
            // The field text is passed exactly as typed, including when it is empty; anything the
            // loader throws is shown in the dialog below.
            new LoggingConfigLoader().loadConfiguration(fileField.getText());
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(this, "Could not apply the logging configuration.\n"
                    + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            // Returning here skips the refresh, so the top field keeps showing the previous file.
            return;
        }
        showCurrentFile();
    }
}
