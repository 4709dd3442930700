package net.quanonor.tail.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Pop up of an action: shows the search result that an action's expression found and the file it
 * was found in. The window title is the expression; PopUpManager keeps one pop up per title and
 * updates it with each new result.
 */
public class JFrameActionPopUp extends JFrame
{
    private JLabel fileLabel;

    private JTextArea contentArea;

    /**
     * create the pop up for a search result.
     *
     * @param title, the expression
     * @param content, the search result
     * @param filePath, the file of the search result
     */
    public JFrameActionPopUp(String title, String content, String filePath)
    {
        fileLabel = new JLabel();
        // Five rows by forty columns gives the preferred size that pack uses. Line wrap keeps long
        // results from needing a horizontal scroll bar.
        contentArea = new JTextArea(5, 40);
        contentArea.setEditable(false);
        contentArea.setLineWrap(true);

        JButton closeButton = new JButton("Close");
        closeButton.setMnemonic('C');
        // Hides rather than disposes, the same as closing the window, so the frame can be shown
        // again for the next result.
        closeButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {setVisible(false);}});
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(closeButton);

        JPanel contentPanel = new JPanel(new BorderLayout(0, 7));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        contentPanel.add(fileLabel, BorderLayout.NORTH);
        contentPanel.add(new JScrollPane(contentArea), BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(contentPanel);

        // Closing hides the pop up, so the next result for its title shows it again.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        // Filled before pack, so the window is sized for the first file name and result.
        update(title, content, filePath);
        pack();
        // Centres on the screen, after pack, so the packed size is the one centred.
        setLocationRelativeTo(null);
    }

    /**
     * show a new search result in this pop up.
     *
     * @param title, the expression
     * @param content, the search result
     * @param filePath, the file of the search result
     */
    public void update(String title, String content, String filePath)
    {
        setTitle(title);
        fileLabel.setText("Found in: " + filePath);
        contentArea.setText(content);
    }
}
