/*
 * Shows a modal dialog with one row per tail from the manager, first the plain tails and then the
 * greps, which are highlighted in orange. Each row holds a read-only name field, the tail's own
 * status component and a Suspend/Resume toggle button. The constructor calls buildFrame, which
 * calls buildRows, which calls addRow for each tail; only then is the window state restored.
 * Closing through the window or the OK button runs closeDialog. closeDialog switches off every
 * status component that addRow activated, saves the window state, then hides and disposes the
 * dialog. The toggle pauses or resumes its tail.
 */
package net.quanonor.tail.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import net.quanonor.tail.tailing.GrepTail;
import net.quanonor.tail.tailing.Tail;
import net.quanonor.tail.tailing.TailManager;

public final class TailControllerDialog extends JDialog {

  private JScrollPane scrollPane;
  private JPanel contentPanel;
  private JButton okButton;
  private TailManager manager;


  /**
   * Created lazily in addRow and filled with every status component set active, so deactivateRows
   * can switch each off again; stays null when no row had a status component.
   */
  private List regexFields;

  public TailControllerDialog(final TailManager manager, final MainFrame mainFrame) {
    // The true flag makes the dialog modal and owned by the main frame.
    super(mainFrame, true);
    this.manager = manager;

    this.buildFrame();
    // Runs after buildFrame so the restored size applies to a dialog whose contents already exist.
    this.sizeDialog();
    // Pressing Enter triggers OK, which closes the dialog.
    getRootPane().setDefaultButton(this.okButton);
  }

  private final void buildFrame() {
    this.setTitle("Tail Controller");
    JFrame.setDefaultLookAndFeelDecorated(true);

    // Closing by the window decoration takes the same path as OK, so status components are
    // deactivated and the window state saved either way.
    this.addWindowListener(new WindowAdapter() {
        public final void windowClosing(final WindowEvent e) {
          TailControllerDialog.this.closeDialog();
        }
    });

    // Content Panel
    this.contentPanel = new JPanel();
    this.scrollPane = new JScrollPane(this.contentPanel);

    // OK Button
    this.okButton = new JButton();
    this.okButton.setMnemonic('O');
    this.okButton.setText("OK");
    this.okButton.addActionListener(new ActionListener() {
        public final void actionPerformed(final ActionEvent e) {
          TailControllerDialog.this.closeDialog();
        }
    });

    // Build Rows
    this.buildRows();

    final GridBagLayout gridBagLayout1 = new GridBagLayout();
    this.getContentPane().setLayout(gridBagLayout1);

    // Scrollpane
    {
      final GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      // The scroll pane at row 0 takes all spare width and height; the OK button below keeps its
      // preferred size, anchored bottom-right.
      gridBagConstraints4.fill = GridBagConstraints.BOTH;
      gridBagConstraints4.gridx = 0;
      gridBagConstraints4.gridy = 0;
      gridBagConstraints4.weightx = 1.0;
      gridBagConstraints4.weighty = 1.0;
      gridBagLayout1.setConstraints(this.scrollPane, gridBagConstraints4);
      this.getContentPane().add(this.scrollPane);
    }

    // OK Button
    {
      final GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.anchor = GridBagConstraints.SOUTHEAST;
      gridBagConstraints5.gridx = 0;
      gridBagConstraints5.gridy = 1;
      gridBagConstraints5.insets = new Insets(11, 12, 12, 12);
      gridBagLayout1.setConstraints(this.okButton, gridBagConstraints5);
      this.getContentPane().add(this.okButton);
    }
  }

  private final void buildRows() {

    // Without a manager or a tail list the content panel stays empty, with no filler panel.
    if (this.manager == null) return;

    final List tails = manager.getTails();
    if (tails == null) return;

    int row = 0;
    final GridBagLayout gridBagLayout3 = new GridBagLayout();
    this.contentPanel.setLayout(gridBagLayout3);

    // Rows for the tails
    Tail nextTail = null;
    JPanel panel = null;
    GridBagConstraints gridBagConstraints = null;
    // The row counter continues into the grep loop, so two tails and one grep take rows 0, 1 and
    // 2, and the filler takes row 3.
    for (int length = tails.size(), index = 0; index < length; index++) {
      nextTail = (Tail) tails.get(index);
      panel = new JPanel();

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = row++;
      gridBagConstraints.weightx = 1.0;
      gridBagLayout3.setConstraints(panel, gridBagConstraints);
      this.contentPanel.add(panel);

      this.addRow(nextTail, panel, false);
    }

    final List tailsToAppendTo = this.manager.getGreps();
    if (tailsToAppendTo != null) {
      // Rows for the tails that append to other tails
      for (final Iterator iterator = tailsToAppendTo.iterator(); iterator.hasNext();) {
        nextTail = (Tail) iterator.next();

        panel = new JPanel();

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row++;
        gridBagConstraints.weightx = 1.0;
        gridBagLayout3.setConstraints(panel, gridBagConstraints);
        this.contentPanel.add(panel);
        // Grep rows pass true, which gives them the orange name field and its tooltip.
        this.addRow(nextTail, panel, true);
      }
    }

    panel = new JPanel();

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = row;
    gridBagConstraints.weightx = 1.0;
    // The only row with vertical weight, so it absorbs spare height and keeps the real rows packed
    // at the top.
    gridBagConstraints.weighty = 1.0;
    gridBagLayout3.setConstraints(panel, gridBagConstraints);

    this.contentPanel.add(panel);
  }

  private final void addRow(final Tail nextTail, final JPanel panel, final boolean isAppended) {

    // Tail Label
    final JTextField label = new JTextField();
    String text = nextTail.getDisplayName();
    try {
      // GrepTail instances show their grep display name; for any other tail the cast fails and the
      // plain display name is kept.
      final GrepTail grepTail = (GrepTail) nextTail;
      text = grepTail.getGrepDisplayName();
    } catch (final ClassCastException ex) {
      // Nothing to do.
    }
    label.setText(text);
    label.setEditable(false);

    if (isAppended) {
      label.setBackground(Color.ORANGE);
      label.setToolTipText("This Tail / Grep tries to append regular Expressions to other Tails");
    }

    // MatchIndicator
    final StatusLabel field = nextTail.getStatusIcon();
    // Without a status component the method returns before anything is added, so the panel stays
    // empty and the row shows not even the name.
    if (field == null) return;

    // Every component activated here is recorded so that closing the dialog can deactivate it.
    field.setActive(true);
    if (this.regexFields == null) {
      this.regexFields = new ArrayList();
    }
    this.regexFields.add(field);

    // A fixed 120 by 21 size keeps the status column the same width in every row.
    field.setPreferredSize(new Dimension(120, 21));
    field.setMinimumSize(new Dimension(120, 21));

    // Suspend
    final JToggleButton button = new JToggleButton("Suspend");
    button.setToolTipText("<html>Suspend Tail / Grep.<br>Switch Filters and Output off but<br>keep at the End of tailed File.</html>");

    // The button starts selected for a paused tail, so selected always means paused and toggleTail
    // reads the state consistently.
    if (nextTail.isPaused()) {
      button.setSelected(true);
      button.setText("Resume");
      button.setToolTipText("<html>Resume Tail / Grep.<br>Switch Filters and Output on.</html>");
    }

    button.addActionListener(new ActionListener() {
        public final void actionPerformed(final ActionEvent e) {
          toggleTail(nextTail, button);
        }
    });

    final GridBagLayout gridBagLayout4 = new GridBagLayout();
    panel.setLayout(gridBagLayout4);

    // Label
    {
      final GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      // Only the name column has horizontal weight, so it stretches while the status component and
      // button keep their preferred sizes.
      gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints5.gridx = 0;
      gridBagConstraints5.gridy = 0;
      gridBagConstraints5.weightx = 1.0;
      gridBagConstraints5.insets = new Insets(4, 11, 3, 5);
      gridBagLayout4.setConstraints(label, gridBagConstraints5);
      panel.add(label);
    }

    // MatchIndicator
    {
      final GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.gridx = 1;
      gridBagConstraints5.gridy = 0;
      gridBagConstraints5.insets = new Insets(4, 0, 3, 5);
      gridBagLayout4.setConstraints(field, gridBagConstraints5);
      panel.add(field);
    }

    // Button - Suspend / Resume
    {
      final GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 2;
      gridBagConstraints4.gridy = 0;
      gridBagConstraints4.insets = new Insets(4, 0, 3, 11);
      gridBagLayout4.setConstraints(button, gridBagConstraints4);
      panel.add(button);
    }
  }

  private final void saveDialogState() {
    new DialogPlacer().saveWindowState(this);
  }

  private final void sizeDialog() {
    DialogPlacer.restoreWindowState(this, 250, 570);
  }

  private final void closeDialog() {
    // Deactivation and saving happen before dispose, and each way of closing goes through here.
    this.deactivateRows();
    this.saveDialogState();
    this.setVisible(false);
    this.dispose();
  }

  private final void deactivateRows() {

    // Null when no row had a status component.
    if (regexFields == null) {
      return;
    }

    StatusLabel nextField = null;
    for (final Iterator iterator = this.regexFields.iterator(); iterator.hasNext();) {
      nextField = (StatusLabel) iterator.next();
      nextField.setActive(false);
    }
  }

  private final static void toggleTail(final Tail tail, final JToggleButton button) {

    // The click has already flipped the selection, so selected means the user asked to pause and
    // the button now offers Resume.
    if (button.isSelected()) {
      button.setText("Resume");
      button.setToolTipText("<html>Resume Tail / Grep.<br>Switch Filters and Output on.</html>");
      tail.pause();
    } else {
      button.setText("Suspend");
      button.setToolTipText("<html>Suspend Tail / Grep.<br>Switch Filters and Output off but<br>keep at the End of tailed File.</html>");
      tail.resumeTailing();
    }

  }

}
