/*
 * Lets the user turn the rows of the owner frame's result table into a templated text file,
 * written on Export or through runAutoExport. The text is the header area, an optional line of
 * column names, one line per table row, then the footer area. Each ticked column is wrapped in its
 * own leading and trailing texts, and only cell values and column names are markup-escaped.
 * Widgets, position and size round-trip through this package's user Preferences via loadSettings
 * and saveSettings. buildExportText reads the widgets directly, sets filePath and outputText for
 * writeFile, and calls updateFieldStates first, because the timestamp column counts only while its
 * checkbox is enabled.
 */
package net.quanonor.tail.gui;

import java.awt.Dimension;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import net.quanonor.tail.util.FileHelper;

/**
 * Export search result table into a html / xml file.
 *
 *
 */
public final class ExportHtmlDialog extends JDialog {

  // preference keys
  private static String prefFileKey = "smarttail_export_html_file";
  /**
   * Header and footer keys hold the free text of the two text areas, and each leading/trailing key
   * holds the text placed before or after one column's value. loadSettings reads every key here
   * and saveSettings writes every one, together with four literal keys for the dialog's position
   * and size.
   */
  private static String prefHeaderKey = "smarttail_export_html_file_header";
  private static String prefFooterKey = "smarttail_export_html_file_footer";
  private static String prefResultsLeadingKey = "smarttail_export_html_results_leading";
  private static String prefResultsTrailingKey = "smarttail_export_html_results_trailing";
  private static String prefCounterLeadingKey = "smarttail_export_html_counter_leading";
  private static String prefCounterTrailingKey = "smarttail_export_html_counter_trailing";
  private static String prefFileLeadingKey = "smarttail_export_html_file_leading";
  private static String prefFileTrailingKey = "smarttail_export_html_file_trailing";
  private static String prefTimestampLeadingKey = "smarttail_export_html_timestamp_leading";
  private static String prefTimestampTrailingKey = "smarttail_export_html_timestamp_trailing";
  /**
   * The six keys from here on hold checkbox states and are used with getBoolean and putBoolean,
   * not get and put.
   */
  private static String prefColumnNamesEnabledKey = "smarttail_export_html_is_colName_enabled";
  private static String prefAutoExportEnabledKey = "smarttail_export_html_is_autoExport_enabled";
  private static String prefResultsEnabledKey = "smarttail_export_html_is_results_enabled";
  private static String prefFileEnabledKey = "smarttail_export_html_is_file_enabled";
  private static String prefCounterEnabledKey = "smarttail_export_html_is_counter_enabled";
  private static String prefTimestampEnabledKey = "smarttail_export_html_is_timestamp_enabled";

  // owner frame and defaults
  private JFrameStatistics frame;
  /**
   * Fallback values filled by initDefaults. loadSettings passes them to Preferences for any key
   * that has never been stored, and resetToDefaults copies them straight into the widgets without
   * saving them.
   */
  private boolean defaultAutoExport;
  private boolean defaultColumnNames;
  private boolean defaultResults;
  private boolean defaultCounter;
  private boolean defaultFile;
  private boolean defaultTimestamp;
  /**
   * Default target is smarttail_default_export.html in the user's home directory, the same file
   * name the default header's refresh tag reloads every five seconds, so an open browser page
   * follows automatic exports.
   */
  private String defaultFilePath;
  /**
   * Default header and footer open and close an HTML table, so rows built with the default leading
   * and trailing texts land inside it.
   */
  private String defaultHeader;
  private String defaultFooter;
  private String defaultResultsLeading;
  private String defaultResultsTrailing;
  private String defaultCounterLeading;
  private String defaultCounterTrailing;
  private String defaultFileLeading;
  private String defaultFileTrailing;
  private String defaultTimestampLeading;
  private String defaultTimestampTrailing;

  // housekeeping
  private String filePath;
  /**
   * Last text produced by buildExportText; exportToFile and runAutoExport pass it to writeFile
   * right after a build. filePath above is overwritten from the file field by buildExportText,
   * chooseExportFile and loadSettings, and writeFile writes to whatever value it last received.
   */
  private String outputText;
  /**
   * Used only by runAutoExport, which has no user to show errors to. It logs at FINER, so a failed
   * automatic export stays invisible unless that level is enabled for this class's logger.
   */
  private Logger logger = Logger.getLogger(getClass().getName());

  /**
   * Creates new form ExportHtmlDialog
   */
  public ExportHtmlDialog(final JFrameStatistics frame) {
    // Modal dialog: show() blocks until the dialog is hidden, and show() relies on that to reload
    // the stored settings afterwards.
    super(frame, true);
    this.frame = frame;
    // Order matters: the widgets must exist before loadSettings fills them, and initDefaults must
    // run before loadSettings because its fields are the fallbacks handed to Preferences.
    initComponents();
    initDefaults();
    loadSettings();
  }
  
  /**
   * Builds the widget tree. mainPanel stacks the automatic-export box in row 0, the file-content
   * panel in row 1 (the only row that takes extra space), the target-file row in row 2, and the
   * button row in row 3, anchored bottom right.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    java.awt.GridBagConstraints gridBagConstraints;

    mainPanel = new javax.swing.JPanel();
    fileContentPanel = new javax.swing.JPanel();
    headerLabel = new javax.swing.JLabel();
    headerScroll = new javax.swing.JScrollPane();
    headerArea = new javax.swing.JTextArea();
    footerLabel = new javax.swing.JLabel();
    tableDataPanel = new javax.swing.JPanel();
    leadingLabel = new javax.swing.JLabel();
    trailingLabel = new javax.swing.JLabel();
    includeColumnNamesBox = new javax.swing.JCheckBox();
    resultsBox = new javax.swing.JCheckBox();
    resultsLeadingField = new javax.swing.JTextField();
    resultsTrailingField = new javax.swing.JTextField();
    counterBox = new javax.swing.JCheckBox();
    counterLeadingField = new javax.swing.JTextField();
    counterTrailingField = new javax.swing.JTextField();
    fileBox = new javax.swing.JCheckBox();
    fileLeadingField = new javax.swing.JTextField();
    fileTrailingField = new javax.swing.JTextField();
    timestampBox = new javax.swing.JCheckBox();
    timestampLeadingField = new javax.swing.JTextField();
    timestampTrailingField = new javax.swing.JTextField();
    footerScroll = new javax.swing.JScrollPane();
    footerArea = new javax.swing.JTextArea();
    filePanel = new javax.swing.JPanel();
    fileLabel = new javax.swing.JLabel();
    fileField = new javax.swing.JTextField();
    browseButton = new javax.swing.JButton();
    buttonPanel = new javax.swing.JPanel();
    defaultButton = new javax.swing.JButton();
    previewButton = new javax.swing.JButton();
    exportButton = new javax.swing.JButton();
    applyButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    autoExportPanel = new javax.swing.JPanel();
    autoExportBox = new javax.swing.JCheckBox();

    getContentPane().setLayout(new java.awt.GridBagLayout());

    setTitle("Export as HTML / XML");
    // Closing through the window frame behaves like Cancel, so nothing is saved.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        onWindowClosing();
      }
    });

    mainPanel.setLayout(new java.awt.GridBagLayout());

    mainPanel.setMinimumSize(new java.awt.Dimension(470, 300));
    fileContentPanel.setLayout(new java.awt.GridBagLayout());

    fileContentPanel.setBorder(new javax.swing.border.TitledBorder("File Content"));
    headerLabel.setText("Header");
    // fileContentPanel is a two-column grid: labels in column 0, the header area in row 0, the
    // table-data panel in row 1 across both columns, and the footer area in row 2.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
    fileContentPanel.add(headerLabel, gridBagConstraints);

    headerScroll.setViewportView(headerArea);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    fileContentPanel.add(headerScroll, gridBagConstraints);

    footerLabel.setText("Footer");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
    fileContentPanel.add(footerLabel, gridBagConstraints);

    tableDataPanel.setLayout(new java.awt.GridBagLayout());

    tableDataPanel.setBorder(new javax.swing.border.TitledBorder("Table Data"));
    leadingLabel.setText("Leading");
    // tableDataPanel grid: column 0 holds the checkboxes, column 1 the leading fields and column 2
    // the trailing fields, with the Leading and Trailing captions on row 0 above them.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    tableDataPanel.add(leadingLabel, gridBagConstraints);

    trailingLabel.setText("Trailing");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    tableDataPanel.add(trailingLabel, gridBagConstraints);

    includeColumnNamesBox.setMnemonic('N');
    includeColumnNamesBox.setText("Include Column Names");
    includeColumnNamesBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onColumnNamesToggled();
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    // Spans all three columns because this checkbox has no text pair of its own; the column-name
    // line reuses each column's leading and trailing texts.
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    tableDataPanel.add(includeColumnNamesBox, gridBagConstraints);

    resultsBox.setMnemonic('R');
    resultsBox.setText("Result");
    resultsBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onResultsToggled();
      }
    });

    // Rows 2 to 5 hold result, counter, file and timestamp, in the same order as table columns 0
    // to 3, which buildExportText reads by fixed index.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    tableDataPanel.add(resultsBox, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
    tableDataPanel.add(resultsLeadingField, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    tableDataPanel.add(resultsTrailingField, gridBagConstraints);

    counterBox.setMnemonic('o');
    counterBox.setText("Counter");
    counterBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onCounterToggled();
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    tableDataPanel.add(counterBox, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
    tableDataPanel.add(counterLeadingField, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    tableDataPanel.add(counterTrailingField, gridBagConstraints);

    fileBox.setMnemonic('F');
    fileBox.setText("File");
    fileBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onFileToggled();
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    tableDataPanel.add(fileBox, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
    tableDataPanel.add(fileLeadingField, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    tableDataPanel.add(fileTrailingField, gridBagConstraints);

    timestampBox.setMnemonic('T');
    timestampBox.setText("Timestamp");
    timestampBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onTimestampToggled();
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    tableDataPanel.add(timestampBox, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
    tableDataPanel.add(timestampLeadingField, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    tableDataPanel.add(timestampTrailingField, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new java.awt.Insets(7, 0, 7, 0);
    fileContentPanel.add(tableDataPanel, gridBagConstraints);

    footerScroll.setViewportView(footerArea);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    fileContentPanel.add(footerScroll, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    // Only the file-content panel carries weight in mainPanel, so resizing the dialog grows the
    // header and footer areas, which are weighted inside their own grid. The other rows stay at
    // their preferred height.
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    mainPanel.add(fileContentPanel, gridBagConstraints);

    filePanel.setLayout(new java.awt.GridBagLayout());

    fileLabel.setText("File");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    filePanel.add(fileLabel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 7);
    filePanel.add(fileField, gridBagConstraints);

    browseButton.setText("...");
    browseButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onBrowseClicked();
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    filePanel.add(browseButton, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(11, 0, 11, 0);
    mainPanel.add(filePanel, gridBagConstraints);

    buttonPanel.setLayout(new java.awt.GridBagLayout());

    defaultButton.setMnemonic('D');
    defaultButton.setText("Default");
    defaultButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onResetClicked();
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    buttonPanel.add(defaultButton, gridBagConstraints);

    previewButton.setMnemonic('P');
    previewButton.setText("Preview");
    previewButton.setEnabled(false);
    previewButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onPreviewClicked();
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new java.awt.Insets(0, 12, 0, 0);
    buttonPanel.add(previewButton, gridBagConstraints);

    exportButton.setMnemonic('E');
    exportButton.setText("Export");
    exportButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onExportClicked();
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    buttonPanel.add(exportButton, gridBagConstraints);

    applyButton.setMnemonic('A');
    applyButton.setText("Apply");
    // Apply stores the settings but neither closes the dialog nor writes the file.
    applyButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        applySettings();
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    buttonPanel.add(applyButton, gridBagConstraints);

    cancelButton.setMnemonic('C');
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onCancelClicked();
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new java.awt.Insets(0, 12, 0, 0);
    buttonPanel.add(cancelButton, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
    mainPanel.add(buttonPanel, gridBagConstraints);

    autoExportPanel.setLayout(new java.awt.GridBagLayout());

    autoExportPanel.setBorder(new javax.swing.border.TitledBorder("Automatic Export"));
    autoExportBox.setMnemonic('y');
    autoExportBox.setText("Export  in Sync with Reload of Table \"Search Results\"");
    autoExportBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        onAutoExportToggled();
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    autoExportPanel.add(autoExportBox, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 11, 0);
    mainPanel.add(autoExportPanel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    // A 12-pixel margin surrounds all the content.
    gridBagConstraints.insets = new java.awt.Insets(12, 12, 12, 12);
    getContentPane().add(mainPanel, gridBagConstraints);

    // pack sets the preferred size; loadSettings later replaces it with the stored size or with
    // 500x500.
    pack();
  }//GEN-END:initComponents


  /**
   * The widgets already hold the values, so persisting them is all that Apply needs to do.
   */
  private void applySettings() {
    saveSettings();
  }

  /**
   * Every checkbox handler only recomputes which leading and trailing fields are editable; none of
   * them saves settings or rebuilds text.
   */
  private void onAutoExportToggled() {
    updateFieldStates();
  }

  private void onColumnNamesToggled() {
    updateFieldStates();
  }


  /**
   * Builds the text into outputText and reports a failure in an error box. The text is neither
   * displayed nor written here.
   */
  private void onPreviewClicked() {
    // try to build the export text
    tryBuildExportText();
  }

  private void onBrowseClicked() {
    // choose export file via dialog
    chooseExportFile();
  }

  /**
   * Restores the widgets without saving. A later Cancel therefore keeps the stored settings,
   * because show() reloads them once the modal call returns.
   */
  private void onResetClicked() {
    // reset defaults
    resetToDefaults();
  }

  /**
   * Settings are saved before the export is tried, so they persist even if it fails. On failure
   * the error box has been shown and the dialog stays open, so the user can correct the path or
   * the texts and try again.
   */
  private void onExportClicked() {
    // save settings
    saveSettings();

    // export to file

    // not successful?
    if (!exportToFile())
      // return immediately
      return;
    // successful
    else
      // close the dialog
      closeDialog();
  }

  /**
   * Closes without saving. Unapplied edits are dropped because show() reloads the stored settings
   * after the modal dialog returns.
   */
  private void onCancelClicked() {
    closeDialog();
  }

  private void onTimestampToggled() {
    // update fields
    updateFieldStates();
  }

  private void onFileToggled() {
    // update fields
    updateFieldStates();
  }

  private void onCounterToggled() {
    // update fields
    updateFieldStates();
  }

  private void onResultsToggled() {
    // update fields
    updateFieldStates();
  }

  private void onWindowClosing() {
    // close the dialog
    closeDialog();
  }

  /**
   * Because the dialog is modal, super.show() returns only after closeDialog hides it. Reloading
   * then resets the widgets to what was last saved, so later runAutoExport calls, which read the
   * widgets, use the stored settings rather than edits the user cancelled.
   */
  public final void show() {
    // the timestamp column depends on the current run
    updateFieldStates();

    // super call
    super.show();

    // load settings
    loadSettings();
  }

  /**
   * Reads the live checkbox, which reflects the stored preference once show() has returned.
   * runAutoExport tests the same box: when it is off it writes nothing and reports success, and
   * any failure is logged and returned as false rather than shown to the user.
   */
  public final boolean isAutoExportEnabled() {
    return autoExportBox.isSelected();
  }

  /**
   * Run auto export.
   *
   * @return true on success, false on error
   */
  public final boolean runAutoExport() {
    // automatic export enabled?
    if (autoExportBox.isSelected()) {
      // catch errors
      try {
        // build the export text
        buildExportText();

        // write the text to file
        writeFile(outputText);
      }
        // unexpected error
      catch (final Exception unexpected) {
        // log unexpected error
        logger.log(
                Level.FINER,
                "Failed to export search results to HTML / XML. " +
                        unexpected.getMessage(),
                unexpected);

        // return failure code
        return false;
      }
    }

    // return success code
    return true;
  }

  /**
   * Export the search results to a file.
   * Build export text and write it to the given file.
   *
   * @return true on success, false on failure
   */
  private boolean exportToFile() {
    // catch errors
    try {
      // build the export text
      buildExportText();

      // write the text to file
      writeFile(outputText);

      // return success code
      return true;
    }
      // unexpected error
    catch (final Exception unexpected) {
      // show unexpected error
      showError(unexpected.getMessage());
    }

    // return failure code
    return false;
  }

  /**
   * Try to build the export text.
   * If the process fails an error will be shown to the user.
   *
   * @return true on success, false on failure
   */
  private boolean tryBuildExportText() {
    // catch errors
    try {
      // build the export text
      buildExportText();

      // return success code
      return true;
    }
      // unexpected error
    catch (final Exception unexpected) {
      // show unexpected error
      showError(unexpected.getMessage());
    }

    // return failure code
    return false;
  }

  /**
   * Build the export text.
   * In case of an error an exception with a proper error message is thrown.
   *
   * @throws Exception if export text couldn't be built
   */
  private void buildExportText() throws Exception {
    // the timestamp column depends on the current run, also for the automatic export
    updateFieldStates();

    // The target is the path typed in the file field, which is also the one saveSettings stores.
    // A null or empty path stops the export before any table data is read.
    filePath = fileField.getText();
    // An empty file field stops the build before the table is read, and both checks give the same
    // message. Preview, Export and runAutoExport all call this method, and each catches the
    // exception.
    if (filePath == null) {// error
      throw new Exception("Please give a file.");
    }
    if (filePath.equals("")) {// error
      throw new Exception("Please give a file.");
    }
    int tableColCount, tableRowCount;
    JTable resultTable;
    // get the search result table
    if ((resultTable = frame.getResultTable()) == null)
      // error
      throw new Exception("No data to save.");

    // counts
    tableColCount = resultTable.getColumnCount();
    // Column indices are fixed: 0 result, 1 counter, 2 file, 3 timestamp. Only index 3 is checked
    // against the column count before use.
    tableRowCount = resultTable.getRowCount();

    // create buffer for text
    StringBuffer exportText = new StringBuffer();

    // add file header
    exportText.append(headerArea.getText());

    String tableColName, tableData;
    Object colData;

    // The column-name line uses the same leading and trailing texts as the data rows, so with the
    // defaults it becomes one table row of escaped column names, ended by a newline.
    final StringBuffer header = new StringBuffer();

    // add column names?
    if (includeColumnNamesBox.isSelected()) {
      // results column selected?
      if (resultsBox.isSelected()) {
        // get column name
        tableColName = escapeMarkup(resultTable.getColumnName(0));

        // append leading
        header.append(resultsLeadingField.getText());

        // append column name
        header.append(tableColName);

        // append trailing
        header.append(resultsTrailingField.getText());
      }

      // counter column selected?
      if (counterBox.isSelected()) {
        // get column name
        tableColName = escapeMarkup(resultTable.getColumnName(1));

        // append leading
        header.append(counterLeadingField.getText());

        // append column name
        header.append(tableColName);

        // append trailing
        header.append(counterTrailingField.getText());
      }

      // file column selected?
      if (fileBox.isSelected()) {
        // get column name
        tableColName = escapeMarkup(resultTable.getColumnName(2));

        // append leading
        header.append(fileLeadingField.getText());

        // append column name
        header.append(tableColName);

        // append trailing
        header.append(fileTrailingField.getText());
      }

      // timestamp column selected?
      if (timestampBox.isSelected() && timestampBox.isEnabled()) {
        // only if the table has a timestamp column
        if (tableColCount > 3) {
          // get column name
          tableColName = escapeMarkup(resultTable.getColumnName(3));

          // append leading
          header.append(timestampLeadingField.getText());

          // append column name
          header.append(tableColName);

          // append trailing
          header.append(timestampTrailingField.getText());
        }
      }
      // append header
      exportText.append(header.toString());

      // append new line
      exportText.append("\n");
    }

    // loop through table rows to write the values
    for (int rowIndex = 0; rowIndex < tableRowCount; rowIndex++) {
      // One line per row: for each ticked column, its leading text, the escaped cell value, then
      // its trailing text. With the defaults and all four columns, a row whose cells read a<b, 3,
      // x.log and t becomes <tr><td>a&lt;b</td><td>3</td><td>x.log</td><td>t</td></tr>.
      final StringBuffer buffer = new StringBuffer();

      // append results?
      if (resultsBox.isSelected()) {
        // append leading
        buffer.append(resultsLeadingField.getText());

        // get table data at (rowIndex/0)
        colData = resultTable.getValueAt(rowIndex, 0);
        // toString is called on the cell directly, so a null cell throws here, before
        // escapeMarkup's null case can apply. The caller's catch then turns that into a failed
        // export.
        tableData = escapeMarkup(colData.toString());

        // append results
        buffer.append(tableData);

        // append trailing
        buffer.append(resultsTrailingField.getText());
      }

      // append counter?
      if (counterBox.isSelected()) {
        // append leading
        buffer.append(counterLeadingField.getText());

        // get table data at (rowIndex/1)
        colData = resultTable.getValueAt(rowIndex, 1);
        tableData = escapeMarkup(colData.toString());

        // append results
        buffer.append(tableData);

        // append trailing
        buffer.append(counterTrailingField.getText());
      }

      // append file?
      if (fileBox.isSelected()) {
        // append leading
        buffer.append(fileLeadingField.getText());

        // get table data at (rowIndex/2)
        colData = resultTable.getValueAt(rowIndex, 2);
        tableData = escapeMarkup(colData.toString());

        // append results
        buffer.append(tableData);

        // append trailing
        buffer.append(fileTrailingField.getText());
      }

      // append time stamp?
      if (timestampBox.isSelected() && timestampBox.isEnabled()) {
        // only if the table has a timestamp column
        if (tableColCount > 3) {
          // append leading
          buffer.append(timestampLeadingField.getText());

          // get table data at (rowIndex/3)
          colData = resultTable.getValueAt(rowIndex, 3);
          // As in the column-name line, the timestamp is written only when its box is ticked,
          // enabled by updateFieldStates, and backed by a fourth table column.
          tableData = escapeMarkup(colData.toString());

          // append results
          buffer.append(tableData);

          // append trailing
          buffer.append(timestampTrailingField.getText());
        }
      }
      exportText.append(buffer.toString());

      // append new line
      if (!(rowIndex == tableRowCount - 1)) {
        // No newline follows the last row, so the footer starts on the same line as that row. With
        // zero rows the loop adds nothing, and the header (plus any name line) is followed
        // directly by the footer.
        exportText.append("\n");
      }
    }// end for rows

    // append file footer
    exportText.append(footerArea.getText());

    // get final text
    outputText = exportText.toString();
  }

  /**
   * Writes to the filePath set by the preceding buildExportText, not to a fresh read of the field.
   */
  private void writeFile(final String text) {
    try {
      FileHelper.writeText(filePath, text);

    }
    catch (final Exception ex) {
      // Any write failure becomes an unchecked exception whose message holds the path and the
      // cause, in the form "Failed to write file:", path, blank line, cause. exportToFile shows
      // that message to the user and runAutoExport logs it.
      throw new RuntimeException("Failed to write file:\n" + filePath + "\n\n" + ex.getMessage());
    }
  }

  /**
   * Null becomes "". The five markup characters become entities, for example a<b & "c" -> a&lt;b
   * &amp; &quot;c&quot;. All other characters are copied unchanged.
   */
  private static String escapeMarkup(final String text) {
    if (text == null) {
      return "";
    }
    // The initial capacity is the input length. Each entity adds up to five characters (a quote
    // becomes six), and the buffer grows as needed.
    final StringBuffer escaped = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      // Only cell values and column names pass through here. The header, footer and
      // leading/trailing texts are inserted raw, so they can carry tags.
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * The error box is modal and owned by this dialog, so it appears over the dialog and blocks it
   * until dismissed.
   */
  private void showError(final String message) {
    JOptionPane.showMessageDialog(
            this,
            message,
            "Error",
            JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Seeds the chooser from the file field. An existing file is preselected; a missing file falls
   * back to its parent directory if that exists; otherwise the chooser's default directory is
   * used. For /data/out/x.html, with /data/out present and x.html absent, the chooser opens in
   * /data/out with nothing selected.
   */
  private void chooseExportFile() {
    // get export file path
    filePath = fileField.getText();

    // choosed file
    File choosedFile = null;

    File parentFile = null;

    // not null or not empty
    if ((filePath != null) && (!(filePath.equals("")))) {
      // file from path
      choosedFile = new File(filePath);

      // not existing: fall back to its directory
      if (!(choosedFile.exists())) {
        // getParentFile returns null for a bare name such as x.html, which also leaves the chooser
        // in its default directory.
        parentFile = choosedFile.getParentFile();

        // not exists, forget it
        if (parentFile != null) {
          if (!(parentFile.exists())) {
            parentFile = null;
          }
        }

        // A missing file is never preselected; only its directory, if any, is passed on.
        choosedFile = null;
      }
    }

    // create file chooser & configure it
    final JFileChooser fileChooser = new JFileChooser();

    // choosed file?
    if (choosedFile != null) {
      // set selected file
      fileChooser.setSelectedFile(choosedFile);
    }
    // no file choosed
    else {
      if (parentFile != null) {
        fileChooser.setCurrentDirectory(parentFile);
      }
    }

    fileChooser.setDialogTitle("Choose Export File");

    // show file chooser dialog
    final int actionCode = fileChooser.showOpenDialog(this);

    // read only on approve code
    if (actionCode == JFileChooser.APPROVE_OPTION) {
      // Only an approved choice replaces the path. Cancelling the chooser leaves the field
      // unchanged, and filePath still holds the field text read at the start.
      final File newFile = fileChooser.getSelectedFile();

      // set the new file path
      filePath = newFile.getAbsolutePath();

      // display it
      fileField.setText(filePath);
    }
  }

  /**
   * Fills the fallback values once per dialog. It touches no widgets, so it only has to run before
   * loadSettings.
   */
  private void initDefaults() {
    // default auto export
    defaultAutoExport = false;

    // default column names
    defaultColumnNames = true;

    // default results
    defaultResults = true;

    // default counter
    defaultCounter = true;

    // default file
    defaultFile = true;

    // default timestamp
    defaultTimestamp = true;

    // default file path
    defaultFilePath = System.getProperty("user.home") +
            File.separator +
            "smarttail_default_export.html";

    // default header
    defaultHeader = "<html>\n" +
            "<head>\n" +
            "<meta http-equiv=\"refresh\" content=\"5; URL=smarttail_default_export.html\">\n" +
            "</head>\n" +
            "<h2>Search Results</h2>\n" +
            "<p>\n" +
            "Please modify the html file.<br>\n" +
            "This html file was gererated by Smart-Tail.\n" +
            "</p>\n" +
            "<table>\n";

    // default footer
    defaultFooter = "</table>\n" +
            "</html>";

    // default results leading
    defaultResultsLeading = "<tr><td>";

    // default results trailing
    defaultResultsTrailing = "</td>";

    // default counter leading
    defaultCounterLeading = "<td>";

    // default counter trailing
    defaultCounterTrailing = "</td>";

    // default file leading
    defaultFileLeading = "<td>";

    // default file trailing
    defaultFileTrailing = "</td>";

    // default timestamp leading
    defaultTimestampLeading = "<td>";

    // default timestamp trailing
    defaultTimestampTrailing = "</td></tr>";
  }

  /**
   * Pushes every default into the widgets, including automatic export off and the home-directory
   * target file. Nothing is stored until Apply or Export calls saveSettings.
   */
  private void resetToDefaults() {
    // set checkbox & texts to defaults
    autoExportBox.setSelected(defaultAutoExport);
    includeColumnNamesBox.setSelected(defaultColumnNames);
    resultsBox.setSelected(defaultResults);
    counterBox.setSelected(defaultCounter);
    fileBox.setSelected(defaultFile);
    timestampBox.setSelected(defaultTimestamp);

    // file path
    fileField.setText(defaultFilePath);

    headerArea.setText(defaultHeader);
    footerArea.setText(defaultFooter);
    resultsLeadingField.setText(defaultResultsLeading);
    resultsTrailingField.setText(defaultResultsTrailing);
    counterLeadingField.setText(defaultCounterLeading);
    counterTrailingField.setText(defaultCounterTrailing);
    fileLeadingField.setText(defaultFileLeading);
    fileTrailingField.setText(defaultFileTrailing);
    timestampLeadingField.setText(defaultTimestampLeading);
    timestampTrailingField.setText(defaultTimestampTrailing);

    // update field states
    updateFieldStates();
  }

  /**
   * Updates the state of table columns fields.
   */
  private void updateFieldStates() {
    // enable / disable elements for "result" column

    resultsLeadingField.setEnabled(resultsBox.isSelected());
    // Each leading/trailing pair is editable only while its checkbox is ticked. This is display
    // state only: buildExportText decides from the checkboxes, apart from the timestamp's enabled
    // state.
    resultsTrailingField.setEnabled(resultsBox.isSelected());

    // enable / disable elements for "counter" column

    counterLeadingField.setEnabled(counterBox.isSelected());
    counterTrailingField.setEnabled(counterBox.isSelected());

    // enable / disable elements for "file" column

    fileLeadingField.setEnabled(fileBox.isSelected());
    fileTrailingField.setEnabled(fileBox.isSelected());

    // enable / disable elements for "timestamp" column

    timestampLeadingField.setEnabled(timestampBox.isSelected());
    // The timestamp fields first follow their checkbox like the others; the block below then
    // overrides them when JFrameStatistics.isTimestampColumnShown() returns false.
    timestampTrailingField.setEnabled(timestampBox.isSelected());

    // timestamp column available?
    if (!JFrameStatistics.isTimestampColumnShown()) {
      // disable timestamp editing
      timestampBox.setEnabled(false);
      // The disabled timestamp checkbox keeps its tick. buildExportText tests isEnabled as well as
      // isSelected, so the column is skipped until the check reports true again.
      timestampLeadingField.setEnabled(false);
      timestampTrailingField.setEnabled(false);
    }
    // available, enable it
    else {
      // enable timestamp editing
      timestampBox.setEnabled(true);
    }
  }

  /**
   * Fills every widget from the package's user Preferences, using the initDefaults value for any
   * missing key, then restores the geometry. Runs from the constructor and again after each modal
   * show() returns.
   */
  private void loadSettings() {
    // get preferences
    final Preferences preferences = Preferences.userNodeForPackage(getClass());

    // read auto export enabled
    final boolean autoExport = preferences.getBoolean(
            prefAutoExportEnabledKey,
            defaultAutoExport);
    autoExportBox.setSelected(autoExport);

    // read include column names
    final boolean columnNames = preferences.getBoolean(
            prefColumnNamesEnabledKey,
            defaultColumnNames);
    includeColumnNamesBox.setSelected(columnNames);

    // read results enabled
    final boolean results = preferences.getBoolean(
            prefResultsEnabledKey,
            defaultResults);
    resultsBox.setSelected(results);

    // read counter enabled
    final boolean counter = preferences.getBoolean(
            prefCounterEnabledKey,
            defaultCounter);
    counterBox.setSelected(counter);

    // read file enabled
    final boolean file = preferences.getBoolean(
            prefFileEnabledKey,
            defaultFile);
    fileBox.setSelected(file);

    // read timestamp enabled
    final boolean timestamp = preferences.getBoolean(
            prefTimestampEnabledKey,
            defaultTimestamp);
    timestampBox.setSelected(timestamp);

    // read file
    String filePathText = preferences.get(prefFileKey, defaultFilePath);
    fileField.setText(filePathText);
    // filePath mirrors the field at load time; each build and each browse re-read the field
    // anyway.
    filePath = filePathText;

    // read header
    final String headerText = preferences.get(prefHeaderKey, defaultHeader);
    headerArea.setText(headerText);

    // read footer
    final String footerText = preferences.get(prefFooterKey, defaultFooter);
    footerArea.setText(footerText);

    // read results leading text
    final String resultsLeadingText = preferences.get(
            prefResultsLeadingKey,
            defaultResultsLeading);
    resultsLeadingField.setText(resultsLeadingText);

    // read results trailing text
    final String resultsTrailingText = preferences.get(
            prefResultsTrailingKey,
            defaultResultsTrailing);
    resultsTrailingField.setText(resultsTrailingText);

    // read counter leading text
    final String counterLeadingText = preferences.get(
            prefCounterLeadingKey,
            defaultCounterLeading);
    counterLeadingField.setText(counterLeadingText);

    // read counter trailing text
    final String counterTrailingText = preferences.get(
            prefCounterTrailingKey,
            defaultCounterTrailing);
    counterTrailingField.setText(counterTrailingText);

    // read file name leading text
    final String fileLeadingText = preferences.get(
            prefFileLeadingKey,
            defaultFileLeading);
    fileLeadingField.setText(fileLeadingText);

    // read file name trailing text
    final String fileTrailingText = preferences.get(
            prefFileTrailingKey,
            defaultFileTrailing);
    fileTrailingField.setText(fileTrailingText);

    // read timestamp leading text
    final String timestampLeadingText = preferences.get(
            prefTimestampLeadingKey,
            defaultTimestampLeading);
    timestampLeadingField.setText(timestampLeadingText);

    // read timestamp trailing text
    final String timestampTrailingText = preferences.get(
            prefTimestampTrailingKey,
            defaultTimestampTrailing);
    timestampTrailingField.setText(timestampTrailingText);

    // update field states
    updateFieldStates();

    // The defaults 10, 10, 500 and 500 also act as a "never saved" marker. If all four stored
    // values equal them, the dialog is centered on screen at 500x500; any other combination, such
    // as x=10 with width 600, restores the exact saved place and size.
    final int x = preferences.getInt(
            "export_html_dialog_x",
            10);
    final int y = preferences.getInt(
            "export_html_dialog_y",
            10);
    final int height = preferences.getInt(
            "export_html_dialog_height",
            500);
    final int width = preferences.getInt(
            "export_html_dialog_width",
            500);
    // update size
    setSize(new Dimension(width, height));
    // is default dialog size and location
    if (10 == x && 10 == y && 500 == width && 500 == height) {
      // center the dialog on the screen
      setLocationRelativeTo(null);
    } else {
      // location defined by preferences
      setLocation(x, y);
    }
  }

  /**
   * Mirrors loadSettings: stores every checkbox and text under the same keys, then the current
   * position and size. Runs from Apply and from Export, before writing, but never from Cancel or
   * from closing the window.
   */
  private void saveSettings() {
    // get preferences
    final Preferences preferences = Preferences.userNodeForPackage(getClass());

    // read auto export enabled
    final boolean autoExport = autoExportBox.isSelected();
    preferences.putBoolean(prefAutoExportEnabledKey, autoExport);

    // read include column names
    final boolean columnNames = includeColumnNamesBox.isSelected();
    preferences.putBoolean(prefColumnNamesEnabledKey, columnNames);

    // read results enabled
    final boolean results = resultsBox.isSelected();
    preferences.putBoolean(prefResultsEnabledKey, results);

    // read counter enabled
    final boolean counter = counterBox.isSelected();
    preferences.putBoolean(prefCounterEnabledKey, counter);

    // read file name enabled
    final boolean file = fileBox.isSelected();
    preferences.putBoolean(prefFileEnabledKey, file);

    // read timestamp enabled
    final boolean timestamp = timestampBox.isSelected();
    preferences.putBoolean(prefTimestampEnabledKey, timestamp);

    // read file
    final String filePathText = fileField.getText();
    // The path is stored as typed, even when empty; an empty path is rejected only when the export
    // text is built.
    preferences.put(prefFileKey, filePathText);

    // read header
    final String headerText = headerArea.getText();
    preferences.put(prefHeaderKey, headerText);

    // read footer
    final String footerText = footerArea.getText();
    preferences.put(prefFooterKey, footerText);

    // read results leading text
    final String resultsLeadingText = resultsLeadingField.getText();
    preferences.put(prefResultsLeadingKey, resultsLeadingText);

    // read results trailing text
    final String resultsTrailingText = resultsTrailingField.getText();
    preferences.put(prefResultsTrailingKey, resultsTrailingText);

    // read counter leading text
    final String counterLeadingText = counterLeadingField.getText();
    preferences.put(prefCounterLeadingKey, counterLeadingText);

    // read counter trailing text
    final String counterTrailingText = counterTrailingField.getText();
    preferences.put(prefCounterTrailingKey, counterTrailingText);

    // read file name leading text
    final String fileLeadingText = fileLeadingField.getText();
    preferences.put(prefFileLeadingKey, fileLeadingText);

    // read file name trailing text
    final String fileTrailingText = fileTrailingField.getText();
    preferences.put(prefFileTrailingKey, fileTrailingText);

    // read timestamp leading text
    final String timestampLeadingText = timestampLeadingField.getText();
    preferences.put(prefTimestampLeadingKey, timestampLeadingText);

    // read timestamp trailing text
    final String timestampTrailingText = timestampTrailingField.getText();
    preferences.put(prefTimestampTrailingKey, timestampTrailingText);

    // Position and size are stored as they are now, so the next loadSettings reopens the dialog
    // there. Saving exactly 10,10 at 500x500 makes the next load center it instead.
    final int x = getX();
    final int y = getY();
    final Dimension dimension = getSize();
    final int height = (int) dimension.getHeight();
    final int width = (int) dimension.getWidth();
    preferences.putInt("export_html_dialog_x", x);
    preferences.putInt("export_html_dialog_y", y);
    preferences.putInt("export_html_dialog_height", height);
    preferences.putInt("export_html_dialog_width", width);
  }

  private void closeDialog() {
    // Hiding first ends the modal show() call, so its reload of the settings runs. dispose then
    // releases the window's native resources, which Swing recreates if the dialog is shown again.
    setVisible(false);

    dispose();
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton applyButton;
  /**
   * Read from outside through isAutoExportEnabled and runAutoExport, so its state governs
   * automatic exports after the dialog closes.
   */
  private javax.swing.JCheckBox autoExportBox;
  private javax.swing.JPanel autoExportPanel;
  private javax.swing.JButton browseButton;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JButton cancelButton;
  private javax.swing.JCheckBox counterBox;
  private javax.swing.JTextField counterLeadingField;
  private javax.swing.JTextField counterTrailingField;
  private javax.swing.JButton defaultButton;
  private javax.swing.JButton exportButton;
  private javax.swing.JCheckBox fileBox;
  private javax.swing.JPanel fileContentPanel;
  /**
   * The single source of the target path: buildExportText, chooseExportFile and saveSettings all
   * read it.
   */
  private javax.swing.JTextField fileField;
  private javax.swing.JLabel fileLabel;
  private javax.swing.JTextField fileLeadingField;
  private javax.swing.JPanel filePanel;
  private javax.swing.JTextField fileTrailingField;
  /**
   * The footer text is appended raw after the last row, with no newline between them.
   */
  private javax.swing.JTextArea footerArea;
  private javax.swing.JLabel footerLabel;
  private javax.swing.JScrollPane footerScroll;
  /**
   * The header text is written raw at the very start of the file, before any column names.
   */
  private javax.swing.JTextArea headerArea;
  private javax.swing.JLabel headerLabel;
  private javax.swing.JScrollPane headerScroll;
  /**
   * When ticked, one line of column names, wrapped like the data cells, precedes the rows.
   */
  private javax.swing.JCheckBox includeColumnNamesBox;
  private javax.swing.JLabel leadingLabel;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JButton previewButton;
  private javax.swing.JCheckBox resultsBox;
  private javax.swing.JTextField resultsLeadingField;
  private javax.swing.JTextField resultsTrailingField;
  private javax.swing.JPanel tableDataPanel;
  /**
   * Its enabled state, set by updateFieldStates, decides together with its selection whether the
   * timestamp column is exported.
   */
  private javax.swing.JCheckBox timestampBox;
  private javax.swing.JTextField timestampLeadingField;
  private javax.swing.JTextField timestampTrailingField;
  private javax.swing.JLabel trailingLabel;
  // End of variables declaration//GEN-END:variables

}
