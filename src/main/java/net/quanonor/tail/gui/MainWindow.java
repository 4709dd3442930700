/*
 * Provides the window in which the user sets files, directories, search and exclude expressions,
 * and tail and output options, and passes them to a TailManager and a MainFrame. A single frame is
 * reused through open, which reloads every control from the manager each time it is called; the
 * constructor builds the layout and connects each button to a handler. File and directory edits
 * reach the manager at once, between a commander.closePolling and a commander.restartPolling call,
 * while the remaining options are copied only when OK runs applyChanges. Configurations move
 * between the controls and properties files through writeProperties, storeProperties,
 * readPropertiesFile and applyProperties. Window bounds and the last chosen file and directory are
 * kept in user Preferences between runs.
 */
package net.quanonor.tail.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.quanonor.tail.action.ActionResult;
import net.quanonor.tail.tailing.FileMatcher;
import net.quanonor.tail.tailing.TailManager;
import net.quanonor.tail.util.SystemInfo;
import net.quanonor.util.gui.JFrameSimpleRegExpressionHelper;

/**
 * A final Swing frame whose controls are package-visible fields. Apart from those controls, its
 * state is the two list models, the directory list, the file filter and the two remembered
 * selection paths. The commander and manager references are swapped by each open call.
 */
public final class MainWindow extends JFrame 
{	
    /**
     * Named after the runtime class and assigned in the constructor. Most messages are written at
     * FINEST or FINER, so they appear only when fine-grained logging is switched on for this
     * logger.
     */
    private Logger logger;
    
    // Singleton: Current instance
    private static MainWindow instance = null;
    
    /**
     * The MainFrame that owns polling, actions and the configuration path. List-changing handlers
     * call its closePolling before an edit and its restartPolling after it. open replaces this
     * reference on every call, so handlers always use the latest caller's frame.
     */
    private MainFrame commander; 
    /**
     * Manager that receives files, directories, expressions and options. refreshFromTailConfig
     * reads from it and applyChanges writes to it. writeProperties and applyProperties reach a
     * manager through commander.getTailCommander instead of through this field.
     */
    private TailManager tailConfig; 
    
    /**
     * File name filter given to each FileMatcher built by the Add File and Add Dir handlers. It is
     * set from the manager in refreshFromTailConfig, from a loaded file (an empty string when the
     * key is missing), or through setFileFilter. It stays null until one of these runs.
     */
    private String fileFilter;
        
    /**
     * Raw model whose elements are absolute file path Strings. Every add, remove and setFiles call
     * ends with sortModel, so the rows stay in sorted order. getFiles reads them back in that
     * order.
     */
    private DefaultListModel fileListModel;
    /**
     * Holds search expression Strings in the order they were added. Unlike the file model it is
     * never sorted. Its contents reach the manager only through getRegexList inside applyChanges,
     * and reach a properties file through writeProperties.
     */
    private DefaultListModel regexListModel;
    /**
     * Directory paths to poll. setDirectories and refreshFromTailConfig replace the reference,
     * applyProperties clears and refills it in place, and the add handlers append to it without
     * duplicates. The list object itself, not a copy, is passed to setPollDirectories.
     */
    private List directories;
    /**
     * Path of the last file picked in the Add File chooser, used to preselect it when no list row
     * is selected. loadFramePreferences loads it as an empty string when nothing was stored, so
     * after construction it is not null.
     */
    private String lastSelectedFile;
    /**
     * Absolute path of the last directory chosen with Add Dir. It becomes the chooser's start
     * folder when no file row is selected, and saveFramePreferences stores it in Preferences.
     */
    private String lastSelectedDirectory;
    
    /**
     * Root panel placed in the center of the content pane. Its grid rows hold filesPanel,
     * expressionPanel and bottomPanel.
     */
    JPanel mainPanel = new JPanel();
    JPanel filesPanel = new JPanel();
    JPanel expressionPanel = new JPanel();
    JPanel expressionButtonsPanel = new JPanel();
    JPanel fileButtonsPanel = new JPanel();
    JPanel classicOptionsPanel = new JPanel();
    JPanel bottomPanel = new JPanel();
      
    /**
     * Puts the lines-to-search field and the performance warning side by side in one row of the
     * search options panel.
     */
    JPanel searchLinesPanel = new JPanel();
    JPanel searchOptionsPanel = new JPanel();
    JPanel tailOptionsPanel = new JPanel();
    JPanel outputOptionsPanel = new JPanel();
    JPanel outputPanel = new JPanel();
    
    JLabel filesLabel = new JLabel("Files");
    JList fileList = new JList();
    JList regexList = new JList();
    
    JScrollPane fileScrollPane = new JScrollPane(fileList);
    JScrollPane regexScrollPane = new JScrollPane(regexList);
    
    JLabel regexLabel = new JLabel("Reg. Expressions");
    JLabel excludeLabel = new JLabel("Exclude");
    JTextField excludeField = new JTextField();
    JLabel linesToSearchLabel = new JLabel("Lines to search");
    /**
     * Number of lines to search, held as text. It starts at "1", and defaults and an unparsable
     * loaded value also set it to "1". applyChanges turns unparsable text into a buffer of 1.
     */
    JTextField searchLinesField = new JTextField();
    JLabel warningLabel = new JLabel("Be carefull. Do not search over too many Lines. (Performance)");
    JLabel lastLinesLabel = new JLabel("Last Lines (-n)");
    /**
     * Count of last lines for tail -n, held as text. It is parsed to an int only in applyChanges,
     * where text that is not an integer becomes 10.
     */
    JTextField tailLinesField = new JTextField();  
    /**
     * Checked means file headers are shown. writeProperties stores the opposite under
     * prop_key_quiet, and applyProperties inverts it back.
     */
    JCheckBox fileHeadersBox = new JCheckBox("File Headers (-q)");
    JCheckBox retryBox = new JCheckBox("Retry (--retry)");
    
    /**
     * applyChanges refuses to save unless this box or printToFileBox is checked, so at least one
     * output target is always chosen.
     */
    JCheckBox showOutputBox = new JCheckBox("Show Output in Main Panel. (Unselect to speeds up Output to File.)");
    JLabel sleepLabel = new JLabel("Sleep (-s)");
    /**
     * Sleep interval text. applyChanges and applyProperties both fall back to 500 when the text
     * does not parse as an integer.
     */
    JTextField sleepField = new JTextField();  
    JLabel outputFileLabel = new JLabel("Output File(s)");
    /**
     * Has an empty label because outputFileLabel stands beside it. Toggling it calls
     * updateOutputControls, which enables or disables the six rolling-file controls together.
     */
    JCheckBox printToFileBox = new JCheckBox("");
    /**
     * Name of the first file for the rolling output. It is written to properties as typed, and
     * applyChanges hands it to the manager with setOutputFile.
     */
    JTextField outputFileField = new JTextField();  
    
    JCheckBox mixedOutputBox = new JCheckBox("Mixed Output");
    JCheckBox appendTimestampBox = new JCheckBox("Append Timestamp");
     
    JLabel timeRangeLabel = new JLabel("Time Range");
    JLabel dynamicSearchLabel = new JLabel("Dynamic Search");
    
    /**
     * Only enables or disables timeRangeSetButton through updateTimeRangeButton. The range values
     * themselves are edited in TimeRangeDialog and kept as manager properties.
     */
    JCheckBox timeRangeBox = new JCheckBox("Use Time / Date Range");
    
    /**
     * Maximum number of rolling files. When applied or loaded, a value of zero or less becomes 1
     * and text that does not parse becomes 10.
     */
    JTextField maxFilesField = new JTextField();
    /**
     * Size of each rolling file in MB, handled with the same rule as the file count: zero or less
     * becomes 1, unparsable text becomes 10.
     */
    JTextField maxSizeField = new JTextField();
    
    JLabel maxFilesLabel = new JLabel("Max. Files");
    JLabel maxSizeLabel = new JLabel("File Size (MB)");
    
    JLabel textAreaLabel = new JLabel("Text Area");
      
    /**
     * Only enables or disables dynamicSetButton through updateDynamicButton. applyChanges passes
     * the checked state to the manager with setDynamicSearch.
     */
    JCheckBox dynamicRegexBox = new JCheckBox("Use dynamic regular Expressions");
    
    JButton addFileButton = new JButton("Add File...");
    JButton addDirButton = new JButton("Add Dir...");
    JButton removeAllButton = new JButton("Remove All");
    JButton filterButton = new JButton("Filter...");
    JButton removeFileButton = new JButton("Remove");
    JButton importButton = new JButton("Import...");
    JButton exportButton = new JButton("Export...");
    JButton openButton = new JButton("Open...");
    JButton defaultButton = new JButton("Default");
    
    JButton addAndButton = new JButton("\"AND\"...");
    JButton removeRegexButton = new JButton("Remove");
    JButton editRegexButton = new JButton("Edit...");
    JButton editExcludeButton = new JButton("Edit...");
    /**
     * Also made the root pane's default button in layoutComponents, so pressing Enter in most
     * fields runs the same applyChanges path as a click.
     */
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");
    /**
     * Picks the output file through chooseFile. It is disabled unless printToFileBox is checked.
     */
    JButton browseOutputButton = new JButton("...");
    JButton dynamicSetButton = new JButton("Set...");
    JButton timeRangeSetButton = new JButton("Set...");
    JButton extractButton = new JButton("Extract...");
    
  
    /**
     * Standard Constructor
     * @param parent The commander.
     * @param configuration The Configuration object.
     */
    private MainWindow(MainFrame parent, TailManager configuration) 
    {             
        this.commander = parent; 
        this.tailConfig = configuration; 
        
        // The models are created before layoutComponents, which binds fileList and regexList to
        // these exact model objects. Creating them later would leave the lists showing their own
        // empty default models.
        this.fileListModel = new DefaultListModel();
        this.regexListModel = new DefaultListModel();
        // The logger below must be assigned before layoutComponents, because loadFramePreferences
        // runs at the end of the layout and writes its FINEST messages through this field.
        this.directories = new ArrayList();
        
        // Logger for this class:
        logger = Logger.getLogger(getClass().getName());
  
        // lay out the components
        layoutComponents();
    }
    
    /**
     * Opens the modify dialog. Creates an instance if it
     * does not exist. You can use this method again and again.
     * @param parent
     * @param configuration
     * @return
     */
    public synchronized static MainWindow open(MainFrame parent, TailManager configuration)
    {
        // Only create once:
        if(instance == null)
        {
            // The frame is created on the first call only. Later calls reuse it with their own
            // parent and configuration. The instance is also kept after closeWindow disposes the
            // frame.
            instance = new MainWindow(parent, configuration);
        }
        // Assigned after the null check so the first call also passes through here. Handlers read
        // these fields when clicked, so they act on the objects of the most recent open call.
        instance.commander = parent;
        instance.tailConfig = configuration;
        
        // Refresh the GUI with current values from TailConfig:
        instance.refreshFromTailConfig();
        
        // The frame is not made visible here; the caller decides when to show it.
        return instance;
    }
    
    /**
     * Singleton: gets the current instance if exists.
     * @return
     */
    public synchronized static MainWindow getInstance()
    {
        // Null until open has run once. The Add File and Add Dir handlers pass this instance as
        // the parent of their file choosers.
        return instance;
    }
    
    /**
     * Set the filter to the given String. The filter is also passed
     * to the TailManager if there is one.
     * @param filter The file filter.
     */
    public void setFileFilter(String filter)
    {
        // The filter is stored even when no manager is set, so the next FileMatcher built by an
        // add handler uses it in either case.
        this.fileFilter = filter;
        
        // Set filter in TailCommander:
        if(this.tailConfig != null)
        {
            tailConfig.setFileFilter(this.fileFilter);
        }
    }
    
    /**
     * Set directories to the given List. 
     * @param directories The List. Must not be null.
     */
    public void setDirectories(List directories)
    {   
        // Stores the given list object itself. Later appends by the add handlers and the clear by
        // Remove All therefore change the caller's list as well.
        this.directories = directories;
        
        // Set dirs in TailCommander:
        if(tailConfig != null)
        {
            // The same list object goes to the manager, so the manager and this window start out
            // holding one shared list.
            tailConfig.setPollDirectories(this.directories);
        }
    }
    
    /**
     * Returns the MainFrame-instanze which was given in the constructor.
     * @return
     */
    public MainFrame getCommander()
    {
        // Because open reassigns commander, this is the parent passed to the most recent open
        // call, not only the one given to the constructor.
        return this.commander;
    }
    
    /**
     * Returns the TailConfiguration-instanze which was given in the constructor.
     * @return The TailConfiguration.
     */
    public TailManager getTailConfig()
    {
        // Like getCommander, this returns whatever the last open or setTailConfig call stored.
        return this.tailConfig;
    }
    
    /**
     * Sets the TailConfiguration-instanze and shows its files and search expressions.
     * @param tailConfig The TailConfiguration.
     */
    public void setTailConfig(TailManager tailConfig)
    {
        // Only the file and search expression lists are copied into the controls. Text fields and
        // check boxes keep their current state until refresh runs.
        this.tailConfig = tailConfig;
        
        List files = null;
        
        // Set files in GUI:
        if((files = this.tailConfig.getFiles()) != null)
        {
            // A null file list from the manager skips this call and leaves the rows unchanged. A
            // non-null list replaces and sorts them.
            setFiles(files);
        }
        
        // Set search expressions in GUI:
        List expressions = null;
        if((expressions = this.tailConfig.getSearchExpressions()) != null)
        {
            // A null expression list is skipped here, and setRegexes would also ignore it, so the
            // shown expressions stay as they are.
            setRegexes(expressions);
        }
        
    }
    
    /**
     * Passes the given values on to the commander.
     * @param poll
     * @param filter
     * @param period
     * @param removeEmpty
     * @return The commander's result.
     */
    public boolean configurePolling(boolean poll, String filter, String period, boolean removeEmpty)
    {
     // A pure delegation: the commander decides what polling with these values means, and its
     // boolean result is returned unchanged.
     return commander.configurePolling(poll, filter, period, removeEmpty);
    }
    
    /**
     * Returns the local List of Directories.
     * @return The Directories List.
     */
    public List getDirectories()
    {
        // Returns the live list rather than a copy, so changes the caller makes show up in the
        // next setPollDirectories push.
        return this.directories;
    }
    
    /**
     * Ends MainWindow. Hides the search expression helper if it is opened.
     */
    public void closeWindow()
    {
       // If the search expression helper is opened hide it first:
       JFrameSimpleRegExpressionHelper regexHelper = JFrameSimpleRegExpressionHelper.getInstance();
       
       // The helper may not have been created yet, in which case there is nothing to hide.
       if(regexHelper != null)
       {
           // Hidden rather than disposed, so the helper keeps its state for the next time it is
           // opened.
           regexHelper.setVisible(false);
       }
       
       // Runs on every close path: OK after a successful apply, Cancel, and the window's close
       // box.
       commander.updateControlStates();
       
       // Bounds are read before setVisible(false) and dispose below, while the frame still reports
       // its final size and position.
       saveFramePreferences();
       
       setVisible(false);
       // The singleton keeps this disposed frame, so a later open reuses it along with its models.
       // Showing a disposed frame again recreates its native resources.
       dispose();
    }
    
    /**
     * Layout components and set up listeners.
     */
    private void layoutComponents() 
    {
        // Add listeners for buttons:
        addWindowListener(new WindowAdapter() 
        {
             // Closing through the title bar behaves like Cancel: polling restarts and the option
             // fields are not applied.
             public void windowClosing(WindowEvent e) 
             {
                 commander.restartPolling();
                 closeWindow();
             }
        });
    
        // Set the dialog's icon:
        Image icon = MainFrame.loadFrameIcon();
        
        // set image for this window
        this.setIconImage(icon);
    
        // set title
        String dialogTitle = null;
        String lastFile = null;
        
        Preferences userPrefs = Preferences.userNodeForPackage(this.getClass());
        // Reads the configuration path stored by loadConfiguration or applyChanges. It is empty
        // when no path was ever stored.
        lastFile = userPrefs.get("props_file", "");
        
        if(!"".equals(lastFile))
        {
            // For a stored path "tail.properties" the title becomes "Modify Configuration  -
            // tail.properties"; with no stored path only the plain title is used.
            dialogTitle = "Modify Configuration  -" + " " + lastFile;
        }
        else
        {
          dialogTitle = "Modify Configuration";  
        }
        
        this.setTitle(dialogTitle);
    
        // Makes OK the default button, so Enter triggers it unless the focused component consumes
        // the key.
        this.getRootPane().setDefaultButton(okButton);
    
        fileList.setModel(fileListModel);
        // Minimum sizes keep both lists visible when the window is small, because GridBagLayout
        // falls back to minimum sizes once preferred sizes no longer fit.
        fileScrollPane.setMinimumSize(new Dimension(200, 50));
        
        regexList.setModel(regexListModel);
        regexScrollPane.setMinimumSize(new Dimension(200, 50));
        regexLabel.setText("Search Expression(s)");
        
        String javaVersion = SystemInfo.getJavaVersion();
        // The tooltips show the running Java version, which SystemInfo reports, next to the note
        // on regular expressions.
        String regexToolTip = "<html>Regular Expressions are available.<br>Java Version is: " + javaVersion + "</html>";
        regexLabel.setToolTipText(regexToolTip);
       
        excludeLabel.setText("Exclude Expression");
        
        String excludeToolTip = "<html>Exclude this Expression from the Search.<br>"
            + "(Do not find anything matching this expression.)<br>"
            + "Regular Expressions are available.<br>Java Version is: " + javaVersion + "</html>";
        
        excludeLabel.setToolTipText(excludeToolTip);
        // DialogInput is Java's monospaced logical font, so every character of the exclude
        // expression has the same width.
        excludeField.setFont(new Font("DialogInput", Font.PLAIN, 12));
        
        searchOptionsPanel.setBorder(new TitledBorder("Search Options"));
        tailOptionsPanel.setBorder(new TitledBorder("Classic (Unix-) Tail Options"));
        outputOptionsPanel.setBorder(new TitledBorder("Output Options not (Unix-) Tail conform"));
        outputPanel.setBorder(new TitledBorder("Write Output to"));
        
        searchLinesField.setMinimumSize(new Dimension(21, 21));
        searchLinesField.setPreferredSize(new Dimension(21, 21));
        // Matches the default used by resetDefaults and by the fallbacks in applyProperties and
        // applyChanges.
        searchLinesField.setText("1");
        
        // Mnemonics make Alt plus the letter press the control. All eighteen letters set here
        // differ even ignoring case, so each Alt combination reaches exactly one control.
        addFileButton.setMnemonic('A');
        addDirButton.setMnemonic('D');
        filterButton.setMnemonic('F');
        extractButton.setMnemonic('x');
        removeFileButton.setMnemonic('R');
        removeAllButton.setMnemonic('m');
        defaultButton.setMnemonic('l');
        okButton.setMnemonic('O');
        cancelButton.setMnemonic('C');
        fileHeadersBox.setMnemonic('H');
        retryBox.setMnemonic('y');
        importButton.setMnemonic('I');
        exportButton.setMnemonic('E');
        openButton.setMnemonic('p');
        timeRangeBox.setMnemonic('U');
        showOutputBox.setMnemonic('w');
        timeRangeSetButton.setMnemonic('T');
        
        dynamicRegexBox.setMnemonic('n');
        
        // The same 30 by 19 size is used as both preferred and minimum, so GridBagLayout cannot
        // shrink these two-digit fields when space runs short.
        maxFilesField.setPreferredSize(new Dimension(30, 19));
        maxFilesField.setMinimumSize(new Dimension(30, 19));
        maxSizeField.setPreferredSize(new Dimension(30, 19));
        maxSizeField.setMinimumSize(new Dimension(30, 19));
       
        printToFileBox.setToolTipText("Use a Rolling File Appender to write the output to File");
        maxSizeField.setToolTipText("Maximumg File Size of each File for the Rolling File Appender");
        maxSizeLabel.setToolTipText("Maximumg File Size of each File for the Rolling File Appender");
        maxFilesField.setToolTipText("Maximumg Number of Files for the Rolling File Appender");
        maxFilesLabel.setToolTipText("Maximumg Number of Files for the Rolling File Appender");
        
        // The tooltip gives two naming examples for the rolling files, one where the number sits
        // before the extension and one where it is appended.
        String rollingFileNameTT =
            
            "<html>" +
            "<b>File Name of first File for the Rolling File Appender</b><br>" +
            "Example:<br>\"myfilename.<b>0</b>.log\"<br>gives" +
            " \"myfilename.<b>1</b>.log\", \"myfilename.<b>2</b>.log\",..<br>" +
            "<br>Example:<br>\"myfilename.log\"gives" +
            " \"myfilename.log<b>1</b>\", \"myfilename.log<b>2</b>\",..</html>";
        
        outputFileField.setToolTipText(rollingFileNameTT);
        openButton.setToolTipText("<html>Loads a configuration file.<br>" + 
            "Difference to \"Import\":<br>The application will use this file to store its<br>configuration after pressing \"Start\".</html>");
        importButton.setToolTipText("<html>Imports a configuration from file.<br>" + 
            "Difference to \"Open\":<br>The application will NOT use this file to store its<br>configuration in this file after pressing \"Start\".</html>");
        exportButton.setToolTipText("<html>Exports this configuration into a file.</html>");
        okButton.setToolTipText("<html>Saves the configuration.</html>");
        addAndButton.setToolTipText("<html>Adds a new search expression with \"AND\".<br>" +
            "You can use the \"Reg. Expression Assistant\".<br>(Menu Tools)</html>");
        mixedOutputBox.setToolTipText("<html>If checked every file writes its output as soon as possible.<br>If not checked every file has to queue up for its output.</html>");
        appendTimestampBox.setToolTipText("<html>Prepends a timestamp along with a \"Tab\" to each line.</html>");
        
        // The main grid uses rows 1, 2 and 4; the empty rows 0 and 3 take no space. Only
        // filesPanel has weighty, so extra height goes to it.
        GridBagLayout mainPanelGrid = new GridBagLayout();    
        mainPanel.setLayout(mainPanelGrid);    
        GridBagConstraints winConstraints = new GridBagConstraints();
        winConstraints.fill = GridBagConstraints.BOTH;
        winConstraints.gridx = 0;
        winConstraints.gridy = 1;
        winConstraints.weightx = 1.0;
        winConstraints.weighty = 1.0;
        winConstraints.insets = new Insets(12, 12, 0, 7);
        mainPanelGrid.setConstraints(filesPanel, winConstraints);
        mainPanel.add(filesPanel);
         
        GridBagConstraints winConstraints3 = new GridBagConstraints();
        winConstraints3.fill = GridBagConstraints.HORIZONTAL;
        winConstraints3.gridx = 0;
        winConstraints3.gridy = 2;
        winConstraints3.weightx = 1.0;
        winConstraints3.insets = new Insets(0, 12, 0, 12);
        mainPanelGrid.setConstraints(expressionPanel, winConstraints3);
        mainPanel.add(expressionPanel);
        
        GridBagConstraints winConstraints2 = new GridBagConstraints();
        winConstraints2.fill = GridBagConstraints.NONE;
        // With no fill and a SOUTHEAST anchor, the button bar keeps its preferred size and sits at
        // the lower right corner.
        winConstraints2.anchor = GridBagConstraints.SOUTHEAST;
        winConstraints2.gridx = 0;
        winConstraints2.gridy = 4;
        winConstraints2.insets = new Insets(11, 12, 12, 12);
        mainPanelGrid.setConstraints(bottomPanel, winConstraints2);
        mainPanel.add(bottomPanel);
        
        // The files grid puts the label in column 0, the list across columns 1 and 2, the buttons
        // below it, and the four option panels in rows 3 to 6 across all three columns.
        GridBagLayout fileGrid = new GridBagLayout();
        filesPanel.setLayout(fileGrid);
         
        GridBagConstraints fileConstraints = new GridBagConstraints();
        fileConstraints.gridx = 0;
        fileConstraints.gridy = 1;
        fileConstraints.anchor = GridBagConstraints.NORTHWEST;
        fileConstraints.insets = new Insets(0, 0, 7, 5);
        fileGrid.setConstraints(filesLabel, fileConstraints);
        filesPanel.add(filesLabel);
         
        GridBagConstraints fileConstraints2 = new GridBagConstraints();
        fileConstraints2.fill = GridBagConstraints.BOTH;
        fileConstraints2.gridx = 1;
        fileConstraints2.gridy = 1;
        fileConstraints2.gridwidth = 2;
        fileConstraints2.weightx = 1.0;
        fileConstraints2.weighty = 1.0;
        fileConstraints2.insets = new Insets(0, 0, 7, 0);
        // The only cell in filesPanel with both weights, so the file list absorbs any extra width
        // and height.
        fileGrid.setConstraints(fileScrollPane, fileConstraints2);
        filesPanel.add(fileScrollPane);
         
        GridBagConstraints fileConstraints3 = new GridBagConstraints();
        fileConstraints3.gridx = 1;
        fileConstraints3.gridy = 2;
        fileConstraints3.gridwidth = 2;
        // Right-aligns the file buttons under the list without stretching them.
        fileConstraints3.anchor = GridBagConstraints.EAST;
        fileConstraints3.insets = new Insets(0, 0, 0, 0);
        fileGrid.setConstraints(fileButtonsPanel, fileConstraints3);
        filesPanel.add(fileButtonsPanel);
        
        GridBagConstraints fileConstraints4 = new GridBagConstraints();
        fileConstraints4.fill = GridBagConstraints.HORIZONTAL;
        fileConstraints4.gridx = 0;
        fileConstraints4.gridy = 3;
        fileConstraints4.gridwidth = 3;
        fileConstraints4.insets = new Insets(0, 0, 0, 0);
        fileGrid.setConstraints(searchOptionsPanel, fileConstraints4);
        filesPanel.add(searchOptionsPanel);
        
        GridBagConstraints fileConstraints5 = new GridBagConstraints();
        fileConstraints5.fill = GridBagConstraints.HORIZONTAL;
        fileConstraints5.gridx = 0;
        fileConstraints5.gridy = 4;
        fileConstraints5.gridwidth = 3;
        fileConstraints5.insets = new Insets(7, 0, 0, 0);
        fileGrid.setConstraints(tailOptionsPanel, fileConstraints5);
        filesPanel.add(tailOptionsPanel);
        
        GridBagConstraints fileConstraints6 = new GridBagConstraints();
        fileConstraints6.fill = GridBagConstraints.HORIZONTAL;
        fileConstraints6.gridx = 0;
        fileConstraints6.gridy = 5;
        fileConstraints6.gridwidth = 3;
        fileConstraints6.insets = new Insets(7, 0, 0, 0);
        fileGrid.setConstraints(outputOptionsPanel, fileConstraints6);
        filesPanel.add(outputOptionsPanel);
        
        GridBagConstraints fileConstraints7 = new GridBagConstraints();
        fileConstraints7.fill = GridBagConstraints.HORIZONTAL;
        fileConstraints7.gridx = 0;
        fileConstraints7.gridy = 6;
        fileConstraints7.gridwidth = 3;
        fileConstraints7.insets = new Insets(7, 0, 0, 0);
        fileGrid.setConstraints(outputPanel, fileConstraints7);
        filesPanel.add(outputPanel);
        
        // Six file buttons in one row at columns 0 to 5.
        GridBagLayout fileButtonGrid = new GridBagLayout();
        fileButtonsPanel.setLayout(fileButtonGrid);
        GridBagConstraints fileConstraints4b = new GridBagConstraints();
        fileConstraints4b.fill = GridBagConstraints.HORIZONTAL;
        fileConstraints4b.gridx = 0;
        fileConstraints4b.gridy = 0;
        // Right insets of 11 between groups and 5 inside a group give the groups Add File, Add Dir
        // and Filter, Extract, and Remove and Remove All.
        fileConstraints4b.insets = new Insets(0, 0, 0, 11);
        fileButtonGrid.setConstraints(addFileButton, fileConstraints4b);
        fileButtonsPanel.add(addFileButton);
        GridBagConstraints fileConstraints5b = new GridBagConstraints();
        fileConstraints5b.gridx = 1;
        fileConstraints5b.gridy = 0;
        fileConstraints5b.insets = new Insets(0, 0, 0, 5);
        fileButtonGrid.setConstraints(addDirButton, fileConstraints5b);
        fileButtonsPanel.add(addDirButton);
        GridBagConstraints fileConstraints6b = new GridBagConstraints();
        fileConstraints6b.gridx = 2;
        fileConstraints6b.gridy = 0;
        fileConstraints6b.insets  = new Insets(0, 0, 0, 11);
        fileButtonGrid.setConstraints(filterButton, fileConstraints6b);
        fileButtonsPanel.add(filterButton);
        
        GridBagConstraints fileConstraints5c = new GridBagConstraints();
        fileConstraints5c.gridx = 3;
        fileConstraints5c.gridy = 0;
        fileConstraints5c.insets = new Insets(0, 0, 0, 11);
        fileButtonGrid.setConstraints(extractButton, fileConstraints5c);
        fileButtonsPanel.add(extractButton);
        
        GridBagConstraints fileConstraints7b = new GridBagConstraints();
        fileConstraints7b.gridx = 4;
        fileConstraints7b.gridy = 0;
        fileConstraints7b.insets  = new Insets(0, 0, 0, 5);
        fileButtonGrid.setConstraints(removeFileButton, fileConstraints7b);
        fileButtonsPanel.add(removeFileButton);
        GridBagConstraints fileConstraints8b = new GridBagConstraints();
        fileConstraints8b.gridx = 5;
        fileConstraints8b.gridy = 0;
        fileConstraints8b.insets = new Insets(0, 0, 0, 0);
        fileButtonGrid.setConstraints(removeAllButton, fileConstraints8b);
        fileButtonsPanel.add(removeAllButton);
        
        // Layout for expression buttons panel (AND, Edit, Remove)
        GridBagLayout expressionButtonLayout = new GridBagLayout();
        // The expression buttons AND, Edit and Remove sit in one row, with 5-pixel gaps between
        // them.
        expressionButtonsPanel.setLayout(expressionButtonLayout);
        
        GridBagConstraints expressionButtonConstraints1 = new GridBagConstraints();
        expressionButtonConstraints1.gridx = 0;
        expressionButtonConstraints1.gridy = 0;
        expressionButtonConstraints1.insets = new Insets(0, 0, 0, 5);
        expressionButtonLayout.setConstraints(addAndButton, expressionButtonConstraints1);
        expressionButtonsPanel.add(addAndButton);
        
        GridBagConstraints expressionButtonConstraints1a = new GridBagConstraints();
        expressionButtonConstraints1a.gridx = 1;
        expressionButtonConstraints1a.gridy = 0;
        expressionButtonConstraints1a.insets = new Insets(0, 0, 0, 5);
        expressionButtonLayout.setConstraints(editRegexButton, expressionButtonConstraints1a);
        expressionButtonsPanel.add(editRegexButton);
        
        GridBagConstraints expressionButtonConstraints2 = new GridBagConstraints();
        expressionButtonConstraints2.gridx = 2;
        expressionButtonConstraints2.gridy = 0;
        expressionButtonConstraints2.insets = new Insets(0, 0, 0, 0);
        expressionButtonLayout.setConstraints(removeRegexButton, expressionButtonConstraints2);
        expressionButtonsPanel.add(removeRegexButton);
        
        GridBagLayout expressionButtonGrid = new GridBagLayout();
        // Holds the tail-lines field, sleep label, sleep field, headers box and retry box in one
        // row. The "Last Lines (-n)" label sits outside it, in tailOptionsPanel.
        classicOptionsPanel.setLayout(expressionButtonGrid);
        
        GridBagConstraints expressionButtonConstraints3 = new GridBagConstraints();
        expressionButtonConstraints3.fill = GridBagConstraints.HORIZONTAL;
        expressionButtonConstraints3.gridx = 0;
        expressionButtonConstraints3.gridy = 0;
        expressionButtonConstraints3.weightx = 1.0;
        expressionButtonConstraints3.insets = new Insets(0, 0, 0, 7);
        // weightx is set on both text fields, so extra width is split between the tail-lines and
        // sleep fields.
        expressionButtonGrid.setConstraints(tailLinesField, expressionButtonConstraints3);
        classicOptionsPanel.add(tailLinesField);
        
        GridBagConstraints expressionButtonConstraints4 = new GridBagConstraints();
        expressionButtonConstraints4.gridx = 1;
        expressionButtonConstraints4.gridy = 0;
        expressionButtonConstraints4.anchor = GridBagConstraints.WEST;
        expressionButtonConstraints4.insets = new Insets(0, 0, 0, 5);
        expressionButtonGrid.setConstraints(sleepLabel, expressionButtonConstraints4);
        classicOptionsPanel.add(sleepLabel);
        
        GridBagConstraints expressionButtonConstraints4_b = new GridBagConstraints();
        expressionButtonConstraints4_b.fill = GridBagConstraints.HORIZONTAL;
        expressionButtonConstraints4_b.gridx = 2;
        expressionButtonConstraints4_b.gridy = 0;
        expressionButtonConstraints4_b.weightx = 1.0;
        expressionButtonConstraints4_b.insets = new Insets(0, 0, 0, 7);
        expressionButtonGrid.setConstraints(sleepField, expressionButtonConstraints4_b);
        classicOptionsPanel.add(sleepField);
        
        GridBagConstraints expressionButtonConstraints4_bb = new GridBagConstraints();
        expressionButtonConstraints4_bb.gridx = 3;
        expressionButtonConstraints4_bb.gridy = 0;
        expressionButtonConstraints4_bb.insets = new Insets(0, 0, 0, 7);
        expressionButtonGrid.setConstraints(fileHeadersBox, expressionButtonConstraints4_bb);
        classicOptionsPanel.add(fileHeadersBox);
        // GridBagLayout.setConstraints stores a clone, so pointing the same variable at a new
        // object does not disturb the entry already saved for fileHeadersBox.
        expressionButtonConstraints4_bb = new GridBagConstraints();
        expressionButtonConstraints4_bb.gridx = 4;
        expressionButtonConstraints4_bb.gridy = 0;
        expressionButtonConstraints4_bb.insets = new Insets(0, 0, 0, 0);
        expressionButtonGrid.setConstraints(retryBox, expressionButtonConstraints4_bb);
        classicOptionsPanel.add(retryBox);
            
        GridBagLayout textAreaGrid = new GridBagLayout();
        searchLinesPanel.setLayout(textAreaGrid);
    
        GridBagConstraints searchLinesConstraints = new GridBagConstraints();
        searchLinesConstraints.fill = GridBagConstraints.EAST;
        searchLinesConstraints.gridx = 0;
        searchLinesConstraints.gridy = 0;
        searchLinesConstraints.insets = new Insets(0, 0, 0, 7);
        textAreaGrid.setConstraints(searchLinesField, searchLinesConstraints);
        searchLinesPanel.add(searchLinesField);
            
        GridBagConstraints textAreaConstraints2 = new GridBagConstraints();
        textAreaConstraints2.anchor = GridBagConstraints.WEST;
        textAreaConstraints2.fill = GridBagConstraints.HORIZONTAL;
        textAreaConstraints2.gridx = 1;
        textAreaConstraints2.gridy = 0;
        textAreaConstraints2.weightx = 1.0;
        textAreaConstraints2.insets = new Insets(0, 0, 0, 0);
        textAreaGrid.setConstraints(warningLabel, textAreaConstraints2);
        searchLinesPanel.add(warningLabel);
        
        GridBagLayout textAreaGrid1 = new GridBagLayout();
        // The search options grid has five rows: expressions, exclude, lines to search, time range
        // and dynamic search. Each row's label is in column 0.
        searchOptionsPanel.setLayout(textAreaGrid1);
        
        GridBagConstraints searchOptionsConstraints = new GridBagConstraints();
        searchOptionsConstraints.gridx = 0;
        searchOptionsConstraints.gridy = 0;
        searchOptionsConstraints.anchor = GridBagConstraints.NORTHWEST;
        searchOptionsConstraints.insets = new Insets(5, 0, 0, 5);
        textAreaGrid1.setConstraints(regexLabel, searchOptionsConstraints);
        searchOptionsPanel.add(regexLabel);
        
        searchOptionsConstraints = new GridBagConstraints();
        searchOptionsConstraints.fill = GridBagConstraints.HORIZONTAL;
        searchOptionsConstraints.gridx = 1;
        searchOptionsConstraints.gridy = 0;
        searchOptionsConstraints.weightx = 1.0;
        searchOptionsConstraints.insets = new Insets(5, 0, 0, 7);
        textAreaGrid1.setConstraints(regexScrollPane, searchOptionsConstraints);
        searchOptionsPanel.add(regexScrollPane);
    
        GridBagConstraints searchOptionsConstraints2 = new GridBagConstraints();
        searchOptionsConstraints2.anchor = GridBagConstraints.NORTHEAST;
        searchOptionsConstraints2.gridx = 2;
        searchOptionsConstraints2.gridy = 0;
        // The AND, Edit and Remove panel spans columns 2 and 3, to the right of the expression
        // list.
        searchOptionsConstraints2.gridwidth = 2;
        searchOptionsConstraints2.insets = new Insets(5, 0, 0, 0);
        textAreaGrid1.setConstraints(expressionButtonsPanel, searchOptionsConstraints2);
        searchOptionsPanel.add(expressionButtonsPanel);
        
        GridBagConstraints searchOptionsConstraints3 = new GridBagConstraints();
        searchOptionsConstraints3.anchor = GridBagConstraints.WEST;
        searchOptionsConstraints3.gridx = 0;
        searchOptionsConstraints3.gridy = 1;
        searchOptionsConstraints3.insets  = new Insets(7, 0, 0, 5);
        textAreaGrid1.setConstraints(excludeLabel, searchOptionsConstraints3);
        searchOptionsPanel.add(excludeLabel);
        
        searchOptionsConstraints3 = new GridBagConstraints();
        searchOptionsConstraints3.anchor = GridBagConstraints.WEST;
        searchOptionsConstraints3.fill = GridBagConstraints.HORIZONTAL;
        searchOptionsConstraints3.gridx = 1;
        searchOptionsConstraints3.gridy = 1;
        searchOptionsConstraints3.weightx = 1.0;
        searchOptionsConstraints3.insets  = new Insets(7, 0, 0, 5);
        textAreaGrid1.setConstraints(excludeField, searchOptionsConstraints3);
        searchOptionsPanel.add(excludeField);
        
        GridBagConstraints searchOptionsConstraints4 = new GridBagConstraints();
        searchOptionsConstraints4.anchor = GridBagConstraints.WEST;
        searchOptionsConstraints4.gridx = 2;
        searchOptionsConstraints4.gridy = 1;
        searchOptionsConstraints4.insets  = new Insets(7, 0, 0, 5);
        textAreaGrid1.setConstraints(editExcludeButton, searchOptionsConstraints4);
        searchOptionsPanel.add(editExcludeButton);
        
        GridBagConstraints searchOptionsConstraints5 = new GridBagConstraints();
        searchOptionsConstraints5.anchor = GridBagConstraints.WEST;
        searchOptionsConstraints5.gridx = 0;
        searchOptionsConstraints5.gridy = 2;
        searchOptionsConstraints5.insets  = new Insets(7, 0, 0, 5);
        textAreaGrid1.setConstraints(linesToSearchLabel, searchOptionsConstraints5);
        searchOptionsPanel.add(linesToSearchLabel);
        
        searchOptionsConstraints5 = new GridBagConstraints();
        searchOptionsConstraints5.anchor = GridBagConstraints.WEST;
        searchOptionsConstraints5.gridx = 1;
        searchOptionsConstraints5.gridy = 2;
        searchOptionsConstraints5.gridwidth = 2;
        searchOptionsConstraints5.weightx = 1.0;
        searchOptionsConstraints5.insets  = new Insets(7, 0, 0, 0);
        // The lines-to-search row spans columns 1 and 2, so the warning text can stretch across
        // it.
        textAreaGrid1.setConstraints(searchLinesPanel, searchOptionsConstraints5);
        searchOptionsPanel.add(searchLinesPanel);
        
        GridBagConstraints searchOptionsConstraints6 = new GridBagConstraints();
        searchOptionsConstraints6.anchor = GridBagConstraints.WEST;
        searchOptionsConstraints6.gridx = 0;
        searchOptionsConstraints6.gridy = 3;
        searchOptionsConstraints6.insets  = new Insets(7, 0, 0, 5);
        textAreaGrid1.setConstraints(timeRangeLabel, searchOptionsConstraints6);
        searchOptionsPanel.add(timeRangeLabel);
        
        searchOptionsConstraints6 = new GridBagConstraints();
        searchOptionsConstraints6.anchor = GridBagConstraints.WEST;
        searchOptionsConstraints6.gridx = 1;
        searchOptionsConstraints6.gridy = 3;
        searchOptionsConstraints6.insets  = new Insets(7, 0, 0, 5);
        textAreaGrid1.setConstraints(timeRangeBox, searchOptionsConstraints6);
        searchOptionsPanel.add(timeRangeBox);
        
        GridBagConstraints searchOptionsConstraints7 = new GridBagConstraints();
        searchOptionsConstraints7.anchor = GridBagConstraints.WEST;
        searchOptionsConstraints7.gridx = 3;
        searchOptionsConstraints7.gridy = 3;
        searchOptionsConstraints7.insets  = new Insets(7, 0, 0, 5);
        // Both Set buttons share column 3, lining up at the right edge below the expression
        // buttons.
        textAreaGrid1.setConstraints(timeRangeSetButton, searchOptionsConstraints7);
        searchOptionsPanel.add(timeRangeSetButton);
        
        searchOptionsConstraints6 = new GridBagConstraints();
        searchOptionsConstraints6.anchor = GridBagConstraints.WEST;
        searchOptionsConstraints6.gridx = 0;
        searchOptionsConstraints6.gridy = 4;
        searchOptionsConstraints6.insets  = new Insets(7, 0, 0, 5);
        textAreaGrid1.setConstraints(dynamicSearchLabel, searchOptionsConstraints6);
        searchOptionsPanel.add(dynamicSearchLabel);
        
        searchOptionsConstraints6 = new GridBagConstraints();
        searchOptionsConstraints6.anchor = GridBagConstraints.WEST;
        searchOptionsConstraints6.gridx = 1;
        searchOptionsConstraints6.gridy = 4;
        searchOptionsConstraints6.insets  = new Insets(7, 0, 0, 5);
        textAreaGrid1.setConstraints(dynamicRegexBox, searchOptionsConstraints6);
        searchOptionsPanel.add(dynamicRegexBox);
        
        searchOptionsConstraints7 = new GridBagConstraints();
        searchOptionsConstraints7.anchor = GridBagConstraints.WEST;
        searchOptionsConstraints7.gridx = 3;
        searchOptionsConstraints7.gridy = 4;
        searchOptionsConstraints7.insets  = new Insets(7, 0, 0, 5);
        textAreaGrid1.setConstraints(dynamicSetButton, searchOptionsConstraints7);
        searchOptionsPanel.add(dynamicSetButton);
        
        GridBagLayout textAreaGrid2 = new GridBagLayout();
        tailOptionsPanel.setLayout(textAreaGrid2);
        
        GridBagConstraints tailOptionsConstraints1 = new GridBagConstraints();
        tailOptionsConstraints1.gridx = 0;
        tailOptionsConstraints1.gridy = 0;
        tailOptionsConstraints1.anchor = GridBagConstraints.WEST;
        tailOptionsConstraints1.insets = new Insets(5, 0, 0, 5);
        textAreaGrid2.setConstraints(lastLinesLabel, tailOptionsConstraints1);
        tailOptionsPanel.add(lastLinesLabel);
        
        tailOptionsConstraints1 = new GridBagConstraints();
        tailOptionsConstraints1.anchor = GridBagConstraints.EAST;
        tailOptionsConstraints1.fill = GridBagConstraints.HORIZONTAL;
        tailOptionsConstraints1.gridx = 1;
        tailOptionsConstraints1.gridy = 0;
        tailOptionsConstraints1.weightx = 1.0;
        tailOptionsConstraints1.insets = new Insets(5, 0, 0, 0);
        // Only the nested panel fills and carries weight, so the label keeps its width and the
        // option fields take the rest.
        textAreaGrid2.setConstraints(classicOptionsPanel, tailOptionsConstraints1);
        tailOptionsPanel.add(classicOptionsPanel);
            
        GridBagLayout textAreaGrid3 = new GridBagLayout();
        outputOptionsPanel.setLayout(textAreaGrid3);
        
        GridBagConstraints outputOptionsConstraint1 = new GridBagConstraints();
        outputOptionsConstraint1.gridx = 0;
        outputOptionsConstraint1.gridy = 0;
        outputOptionsConstraint1.anchor = GridBagConstraints.WEST;
        outputOptionsConstraint1.insets = new Insets(5, 12, 7, 7);
        textAreaGrid3.setConstraints(mixedOutputBox, outputOptionsConstraint1);
        outputOptionsPanel.add(mixedOutputBox);
        
        outputOptionsConstraint1 = new GridBagConstraints();
        outputOptionsConstraint1.anchor = GridBagConstraints.WEST;
        outputOptionsConstraint1.gridx = 1;
        outputOptionsConstraint1.gridy = 0;
        // weightx on the second check box hands the free width to its cell, which keeps both boxes
        // packed at the left.
        outputOptionsConstraint1.weightx = 1.0;
        outputOptionsConstraint1.insets = new Insets(5, 0, 7, 12);
        textAreaGrid3.setConstraints(appendTimestampBox, outputOptionsConstraint1);
        outputOptionsPanel.add(appendTimestampBox);
            
        GridBagLayout textAreaGrid4 = new GridBagLayout();
        // Row 0 holds the label, the check box, the size and count fields with their labels, the
        // widening file name field and the browse button. Row 1 holds the text area label and
        // showOutputBox, which spans seven columns.
        outputPanel.setLayout(textAreaGrid4);
        
        GridBagConstraints outputPanelConstraint1 = new GridBagConstraints();
        outputPanelConstraint1.gridx = 0;
        outputPanelConstraint1.gridy = 0;
        outputPanelConstraint1.anchor = GridBagConstraints.WEST;
        outputPanelConstraint1.insets = new Insets(0, 0, 0, 5);
        textAreaGrid4.setConstraints(outputFileLabel, outputPanelConstraint1);
        outputPanel.add(outputFileLabel);
    
        GridBagConstraints outputPanelConstraint1a = new GridBagConstraints();
        outputPanelConstraint1a.anchor = GridBagConstraints.EAST;
        outputPanelConstraint1a.gridx = 1;
        outputPanelConstraint1a.gridy = 0;
        outputPanelConstraint1a.insets = new Insets(0, 0, 0, 7);
        textAreaGrid4.setConstraints(printToFileBox, outputPanelConstraint1a);
        outputPanel.add(printToFileBox);
        
        GridBagConstraints outputPanelConstraint1a2 = new GridBagConstraints();
        outputPanelConstraint1a2.anchor = GridBagConstraints.WEST;
        outputPanelConstraint1a2.gridx = 2;
        outputPanelConstraint1a2.gridy = 0;
        outputPanelConstraint1a2.insets = new Insets(0, 0, 0, 3);
        textAreaGrid4.setConstraints(maxSizeField, outputPanelConstraint1a2);
        outputPanel.add(maxSizeField);
            
        GridBagConstraints outputPanelConstraint1a3 = new GridBagConstraints();
        outputPanelConstraint1a3.anchor = GridBagConstraints.WEST;
        outputPanelConstraint1a3.gridx = 3;
        outputPanelConstraint1a3.gridy = 0;
        outputPanelConstraint1a3.insets = new Insets(0, 0, 0, 7);
        textAreaGrid4.setConstraints(maxSizeLabel, outputPanelConstraint1a3);
        outputPanel.add(maxSizeLabel);
        
        GridBagConstraints outputPanelConstraint1a4 = new GridBagConstraints();
        outputPanelConstraint1a4.anchor = GridBagConstraints.WEST;
        outputPanelConstraint1a4.gridx = 4;
        outputPanelConstraint1a4.gridy = 0;
        outputPanelConstraint1a4.insets = new Insets(0, 0, 0, 3);
        textAreaGrid4.setConstraints(maxFilesField, outputPanelConstraint1a4);
        outputPanel.add(maxFilesField);
        
        outputPanelConstraint1a2 = new GridBagConstraints();
        outputPanelConstraint1a2.anchor = GridBagConstraints.WEST;
        outputPanelConstraint1a2.gridx = 5;
        outputPanelConstraint1a2.gridy = 0;
        outputPanelConstraint1a2.insets = new Insets(0, 0, 0, 7);
        textAreaGrid4.setConstraints(maxFilesLabel, outputPanelConstraint1a2);
        outputPanel.add(maxFilesLabel);
            
        GridBagConstraints outputPanelConstraint2 = new GridBagConstraints();
        outputPanelConstraint2.anchor = GridBagConstraints.WEST;
        outputPanelConstraint2.fill = GridBagConstraints.HORIZONTAL;
        outputPanelConstraint2.gridx = 6;
        outputPanelConstraint2.gridy = 0;
        outputPanelConstraint2.weightx = 1.0;
        outputPanelConstraint2.insets = new Insets(0, 0, 0, 7);
        textAreaGrid4.setConstraints(outputFileField, outputPanelConstraint2);
        outputPanel.add(outputFileField);
        
        outputPanelConstraint2 = new GridBagConstraints();
        outputPanelConstraint2.anchor = GridBagConstraints.EAST;
        outputPanelConstraint2.gridx = 7;
        outputPanelConstraint2.gridy = 0;
        outputPanelConstraint2.insets = new Insets(0, 0, 0, 0);
        textAreaGrid4.setConstraints(browseOutputButton, outputPanelConstraint2);
        outputPanel.add(browseOutputButton);
            
        GridBagConstraints outputPanelConstraint3 = new GridBagConstraints();
        outputPanelConstraint3.anchor = GridBagConstraints.WEST;
        outputPanelConstraint3.gridx = 0;
        outputPanelConstraint3.gridy = 1;
        outputPanelConstraint3.insets = new Insets(0, 0, 0, 5);
        textAreaGrid4.setConstraints(textAreaLabel, outputPanelConstraint3);
        outputPanel.add(textAreaLabel);
            
        GridBagConstraints outputPanelConstraint4 = new GridBagConstraints();
        outputPanelConstraint4.anchor = GridBagConstraints.EAST;
        outputPanelConstraint4.fill = GridBagConstraints.HORIZONTAL;
        outputPanelConstraint4.gridx = 1;
        outputPanelConstraint4.gridy = 1;
        outputPanelConstraint4.gridwidth = 7;
        outputPanelConstraint4.insets = new Insets(0, 0, 0, 0);
        textAreaGrid4.setConstraints(showOutputBox, outputPanelConstraint4);
        outputPanel.add(showOutputBox);
            
        // Bottom buttons run OK, then Import, Export and Open, then Default, then Cancel, with
        // 11-pixel gaps between the groups.
        GridBagLayout buttonGrid = new GridBagLayout();    
        bottomPanel.setLayout(buttonGrid);
        
        GridBagConstraints buttonConstraints1 = new GridBagConstraints();
        buttonConstraints1.gridx = 0;
        buttonConstraints1.gridy = 0;
        buttonConstraints1.insets = new Insets(0, 0, 0, 11);
        buttonGrid.setConstraints(okButton, buttonConstraints1);
        bottomPanel.add(okButton);
        
        GridBagConstraints buttonConstraints2 = new GridBagConstraints();
        buttonConstraints2.gridx = 1;
        buttonConstraints2.gridy = 0;
        buttonConstraints2.insets = new Insets(0, 0, 0, 5);
        buttonGrid.setConstraints(importButton, buttonConstraints2);
        bottomPanel.add(importButton);
        
        GridBagConstraints buttonConstraints3 = new GridBagConstraints();
        buttonConstraints3.gridx = 2;
        buttonConstraints3.gridy = 0;
        buttonConstraints3.insets = new Insets(0, 0, 0, 5);
        buttonGrid.setConstraints(exportButton, buttonConstraints3);
        bottomPanel.add(exportButton);
        
        GridBagConstraints buttonConstraints4 = new GridBagConstraints();
        buttonConstraints4.gridx = 3;
        buttonConstraints4.gridy = 0;
        buttonConstraints4.insets = new Insets(0, 0, 0, 11);
        buttonGrid.setConstraints(openButton, buttonConstraints4);
        bottomPanel.add(openButton);
        
        GridBagConstraints buttonConstraints5 = new GridBagConstraints();
        buttonConstraints5.gridx = 4;
        buttonConstraints5.gridy = 0;
        buttonConstraints5.insets = new Insets(0, 0, 0, 11);
        buttonGrid.setConstraints(defaultButton, buttonConstraints5);
        bottomPanel.add(defaultButton);
        
        GridBagConstraints buttonConstraints = new GridBagConstraints();
        buttonConstraints.fill = GridBagConstraints.NONE;
        buttonConstraints.gridx = 5;
        buttonConstraints.gridy = 0;
        buttonConstraints.insets = new Insets(0, 0, 0, 0);
        buttonGrid.setConstraints(cancelButton, buttonConstraints);
        bottomPanel.add(cancelButton);
        
        // The frame's content pane uses BorderLayout, so CENTER lets mainPanel fill the whole
        // window.
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
    
    
        addFileButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // The model holds Strings, so the cast is valid. The result is null when no row is
                // selected.
                String selectedItem = (String)fileList.getSelectedValue();
                if(selectedItem == null)
                {
                    selectedItem = lastSelectedFile;    // Use last user selection as backup
                }
                
                // Open dialog to let the user choose one or many files.
                JFileChooser fileChooser = new JFileChooser();
                
                fileChooser.setMultiSelectionEnabled(true);
                       
                // An empty remembered path, as loaded on first use, means no preselection and the
                // chooser opens at its default folder.
                if((selectedItem != null) && !"".equals(selectedItem))
                {
                    // User has selected an item. Preselect it or its directory if it still exists.
                    File fileToChoose = new File(selectedItem);
                    File directory = fileToChoose.getParentFile();
                   
                    // An existing file is preselected; otherwise the chooser opens in its parent
                    // folder if that exists. If neither exists, the chooser keeps its default
                    // folder.
                    if(fileToChoose.exists())
                    {
                        // Choose the selected file
                        fileChooser.setSelectedFile(fileToChoose);
                    }
                    else if(directory.exists())
                    {
                        // Choose the directory as a current location
                        fileChooser.setCurrentDirectory(directory);
                    }
                }
                
                // getInstance returns this same frame here, because only open creates frames and
                // it stores the new one before any click can happen.
                int choice = fileChooser.showOpenDialog(MainWindow.getInstance());
                if(choice == JFileChooser.APPROVE_OPTION) 
                {
                    // Stop polling while the list changes.
                    commander.closePolling();
                    
                    // One matcher built from the current filter checks the whole batch. Files that
                    // fail it are skipped and logged at FINEST.
                    FileMatcher fileMatcher = new FileMatcher(fileFilter);
                  
                    File[] files =  fileChooser.getSelectedFiles();
                    
                    for(int i = 0; i < files.length; i++)
                    {
                        String path = files[i].getAbsolutePath();
                        
                        // Updated before the filter check, so a rejected file still becomes the
                        // next preselection. After the loop it holds the last file in the
                        // chooser's array.
                        lastSelectedFile = path;
                        
                        if(!fileMatcher.matches(files[i].getAbsolutePath()))
                        {
                            logger.finest("Did not added file to list. File does not match the filter. Filter is '"
                                    + fileFilter + "'. File is '" + path + "'.");
                            
                            continue;
                        }
                        
                        // Look for this item in the list. Only add item if it
                        // doesn't already exist in the list.
                        int fileCount = fileListModel.getSize();
                        
                        // contains compares with equals, so only identical path text counts as a
                        // duplicate. Choosing "/logs/a.log" twice leaves a single row.
                        if(!fileListModel.contains(path))
                        {
                            // Item not in list. Add it to list.
                            fileListModel.addElement(path);
                      
                            logger.finest("Added file to list of files. Directory is: '" + path + "'.");    
                            
                            // The parent folder of each newly added file joins the poll
                            // directories, without duplicates. Files already in the list do not
                            // re-add their parent.
                            String parentDir = files[i].getParent();
                            
                            // Add parent dir to list of directories:
                            if(!directories.contains(parentDir))
                            {
                                directories.add(parentDir);
                                logger.finest("Added directory to list of directories. Directory is: '" + parentDir + "'.");
                            }
                            else
                            {
                                logger.finest("Directory is already contained in list of directories. Directory is: '" + parentDir + "'.");
                            }    
                        }
                        else
                        {
                             logger.finest("File is already contained in list of files. File is: '" + path + "'.");
                        }
                    }
                   
                    // Sorting before getFiles means the manager receives the files in sorted
                    // order.
                    sortModel(fileListModel);
                      
                    // The shared directories list, with any new parents added, is pushed before
                    // the files.
                    tailConfig.setPollDirectories(directories);
                    
                    // Hand the new file list to the tail manager:
                    tailConfig.setFiles(getFiles());
                    
                    // Polling restarts only on the approve path. A cancelled chooser never reached
                    // closePolling, so polling was not interrupted.
                    commander.restartPolling();
                }
            }
        });
    
        addDirButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // The selected file row, if any, decides which folder the chooser starts in.
                String directoryName = (String)fileList.getSelectedValue();
                
                File directory = null;
                
                // If there is no selection, use last selected directory:
                if(directoryName == null)
                {
                    // With no row selected, the remembered directory is used. After construction
                    // it is at least an empty string.
                    directoryName = lastSelectedDirectory;    // Use last user selection as backup
                    
                    directory = new File(directoryName);
                }
                else
                {
                    // User has selected a file. Use this Files directory as default directory.
                    File file = new File(directoryName);
                    
                    // Get directory from file:
                    if(file.exists())
                    {
                        // If the selected file no longer exists, directory stays null and the
                        // chooser keeps its default folder.
                        directory = file.getParentFile();    
                    }
                }
                
                // Open dialog to let the user choose a directory.
                JFileChooser dirChooser = new JFileChooser();
                // DIRECTORIES_ONLY means the chooser returns a folder, never a plain file.
                dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                
                if(directory != null)
                {
                    dirChooser.setCurrentDirectory(directory);  // Set the last choosen directory as default
                }
                
                int choice = dirChooser.showOpenDialog(MainWindow.getInstance());
                if(choice == JFileChooser.APPROVE_OPTION) 
                {
                    // Stop polling while the list changes.
                    commander.closePolling();
                    
                    File choosenDir = dirChooser.getSelectedFile();
                    
                    if(choosenDir == null)
                    {
                        return;
                    }
                    
                    // Remembered as an absolute path, so later runs reopen the same folder even if
                    // the working directory has changed.
                    lastSelectedDirectory = choosenDir.getAbsolutePath();
                    
                    // Add this directory to the local List of directories:
                    if(!directories.contains(lastSelectedDirectory))
                    {
                        directories.add(lastSelectedDirectory);
                        logger.finer("Added directory to list. Directory is: ''" + lastSelectedDirectory + "''.");
                    }
                    else
                    {
                        logger.finer("Did not add directory to list. It is already contained in the list. Directory is: ''" + lastSelectedDirectory + "''.");
                    }
                    
                    // Get the matching files of the choosen directory:
                    FileMatcher fileMatcher = new FileMatcher(fileFilter);
                    
                    // FileMatcher decides, using the current filter, which files of the chosen
                    // folder become rows.
                    List choosenFiles = fileMatcher.listMatchingFiles(choosenDir);
                    
                    for(Iterator it = choosenFiles.iterator(); it.hasNext();)
                    {
                        // Add these files to the local List of files:
                        File file = (File)it.next();
                        String fileName = file.getAbsolutePath();
                       
                        int fileCount = fileListModel.getSize();
                        
                        // Rows already present are skipped, so adding the same folder twice does
                        // not duplicate its files.
                        if(!fileListModel.contains(fileName))
                        {
                            // Add the file to the list.
                            fileListModel.addElement(fileName);
                            logger.finer("Added file to list. File is: ''" + fileName + "''.");
                        }
                        else
                        {
                            logger.finer("Did not add file to list. It is contained in the list already. File is: ''" + fileName + "''.");
                        }
                    }
                    
                    // New rows were appended at the end, so the list is sorted again before it is
                    // read.
                    sortModel(fileListModel);
                    
                    // The chosen folder itself is in directories now; the parents of the added
                    // files are not added separately.
                    tailConfig.setPollDirectories(directories);
                      
                    tailConfig.setFiles(getFiles());
                    
                    // Restarts the polling that was closed when the chooser was approved.
                    commander.restartPolling();
                }
                
            }
        });
    
        filterButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // The filter dialog receives this window and the current filter.
                openFilterDialog();
            }
        });
    
        removeFileButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Polling is closed even when nothing is selected, and restarted at the end of the
                // handler in every case.
                commander.closePolling();
                
                if(fileListModel.getSize() > 0) 
                {
                    int[] range = fileList.getSelectedIndices();
                    // Removal runs from the highest selected index down, so earlier removals do
                    // not shift later ones. For rows 1 and 3, row 3 goes first and then row 1;
                    // going upward would remove row 1 and then the former row 4.
                    for(int i = range.length - 1; i >= 0; i -= 1)
                    {
                        fileListModel.removeElementAt(range[i]);
                    }
                }
                
                // Removing rows keeps the remaining rows in sorted order, so this pass only
                // re-adds the same sequence.
                sortModel(fileListModel);
                
                // Only the files are pushed. The poll directories stay as they were, because only
                // Remove All clears them.
                tailConfig.setFiles(getFiles());
                commander.restartPolling();
            }
        });
    
        removeAllButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                logger.finest("Stop directory polling...");
                
                commander.closePolling();
                
                logger.finest("Remove all files...");
                
                if(fileListModel.getSize() > 0) 
                {
                    fileListModel.removeAllElements();
                }
                
                logger.finest("Remove all directories...");
                // Cleared in place, so any list shared through setDirectories or taken from the
                // manager is emptied too.
                directories.clear();
                
                logger.finest("Set (empty) directories in TailCommander...");
                // Both lists go to the manager empty, files right after directories, before
                // polling restarts.
                tailConfig.setPollDirectories(directories);
                    
                List newFiles = getFiles();
                
                logger.finest("Set (empty) files in TailCommander...");
                tailConfig.setFiles(newFiles);
                
                logger.finest("Start directory polling...");
                commander.restartPolling();
            }
        });
    
        okButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // A false result means an error was shown or the user declined the large-file
                // question. The window stays open with its edits.
                if(!applyChanges()) 
                {
                    return;
                }
                
                closeWindow();
            }
        });
    
        cancelButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Cancel discards only the option fields. File and directory edits already pushed
                // to the manager by the list handlers stay in effect.
                commander.restartPolling();
                closeWindow();
            }
        });
    
        addAndButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // true opens the expression helper with empty text for a new entry.
                editRegex(true);
            }
        });
    
        removeRegexButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Removes only from the GUI model. The manager receives the change only on OK.
                removeSelectedRegex();
            }
        });
    
        defaultButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // false also clears the file filter, both locally and in the manager through
                // setFileFilter.
                resetDefaults(false);
                resetDefaults(false);
            }
        });
    
        importButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Import fills the controls from the file but does not store its path as the
                // configuration file.
                loadConfiguration(false);
            }
        });
    
        exportButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Export writes the current controls and the manager's extra settings to a file
                // the user picks.
                exportConfiguration();
            }
        });
    
        openButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Open fills the controls and also makes the chosen file the stored configuration
                // path.
                loadConfiguration(true);
            }
        });
    
        
        editRegexButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // false edits the selected expression in place, if one is selected.
                editRegex(false);
            }
        });
        
        editExcludeButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // The helper edits excludeField directly.
                showExcludeHelper();
            }
        });
        
        printToFileBox.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Keeps the rolling-file controls' enabled state in step with the check box.
                updateOutputControls();
            }
        });
        
        browseOutputButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Fills outputFileField from a file chooser.
                browseOutputFile();
            }
        });
        
        dynamicSetButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // The dynamic search dialog works on the commander and this window.
                showDynamicDialog();
            }
        });
        
        timeRangeSetButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // The time range dialog works on the commander and this window.
                showTimeRangeDialog();
            }
        });
        
        timeRangeBox.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Switches timeRangeSetButton on or off to match the box.
                onTimeRangeToggled();
            }
        });
        
        extractButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Polling is closed before the extract dialog opens.
                openExtractDialog();
            }
        });
    
        dynamicRegexBox.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // Switches dynamicSetButton on or off to match the box.
                updateDynamicButton();
            }
        });

        // Runs after all listeners are attached. It sets the size and location directly, so pack
        // is never called and the saved or default size decides the window size.
        loadFramePreferences(); // Loads size and location of the frame and the last selections.
        
        // printToFileBox starts unchecked, so this leaves the six rolling-file controls disabled
        // until a configuration turns it on.
        updateOutputControls();
    }
    
    /**
     * Saves the frame bounds and last file to <code>Preferences</code>.
     */
    private void saveFramePreferences()
    {
        // For a top-level frame, getX and getY are screen coordinates.
        int x = getX();
        int y = getY();
        int height = (int)getSize().getHeight();
        int width = (int)getSize().getWidth();
        
        String classname = getClass().getName();
        
        logger.finest("Stored user prefs for " + classname + ", width = " + width);
        logger.finest("Stored user prefs for " + classname + ", heigth = " + height);
        logger.finest("Stored user prefs for " + classname + ", x = " + x);
        logger.finest("Stored user prefs for " + classname + ", y = " + y);
    
        // Use Preferences to save (persist) that information for the next time the application opens.
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        
        // Stored under the keys that loadFramePreferences reads back, where missing keys default
        // to 100, 100, 720 and 800.
        prefs.putInt("frame_x_settings", x);
        prefs.putInt("frame_y_settings", y);
        prefs.putInt("frame_height_settings", height);
        prefs.putInt("frame_width_settings", width);
        
        // Both paths are loaded as empty strings, so they are normally written on every close;
        // paths chosen in the dialogs replace them.
        if(lastSelectedFile != null)
        {
            prefs.put("modiy_dialog_last_selected_file", lastSelectedFile);
        }
        
        if(lastSelectedDirectory != null)
        {
            prefs.put("modiy_dialog_last_selected_directory", lastSelectedDirectory);
        }
    }
    
    /**
     * Exports the actual configuration.
     * @return <code>true</code> if export was choosen. <code>false</code> if canceled.
     */
    private boolean exportConfiguration()
    {
        // Get previous path from Preferences:
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        // The last configuration path decides the folder the chooser starts in.
        String startPath = prefs.get("props_file", "");
        
        // A null path means the user cancelled, and nothing is written.
        String path =  chooseFile(startPath);
        
        if(path == null)
        {
            // User has canceled. Do nothing.
            return false;
        }
        
        // Write properties to file:
        if(!this.writeProperties(path))
        {
            // writeProperties has already shown an error or received the user's refusal; false is
            // passed on unchanged.
            return false;
        }
        
        return true;
    }
    
        /**
     * Reads properties to a <code>Properties</code>-object and stores the
     * result to the file represented by the parameter <code>path</code>.
     * @param path
     * @return <code>true</code> for success. <code>false</code> for failture
     */
    private boolean writeProperties(String path)
    {
        Properties props = new Properties();
        
        List files = new ArrayList();
        
        // If too many files, ask user if he is sure.
        int nofFiles = fileListModel.getSize();
        
        // With 501 or more rows the user must confirm. Declining aborts the whole write and
        // returns false, so OK keeps the window open.
        if(nofFiles > 500)
        {
            String text = 
                "<html>Do you really want to use <b>" + nofFiles + " Files</b>." +
                "<br><br>If you want to <b>\"tail\"</b> the files think about this:" +
                "<br>For each file the programm creates a so called \"Thread\"." +
                "<br>A \"Thread\" is a process like the programm itself." +
                "<br><br>What can happen?" +
                "<br>If too many \"Threads\" become very busy your computer might" +
                "<br>run into performance problems. And/or if you filter files" +
                "<br>on another computer your network traffic will increase dramatically." +
                "<br><br>How to avoid this message:" +
                "<br>- Take less files. (Change the filter if you add whole directories)" +
                "</html>";
            
            if(!confirm(text))
            {
                return false;   // Don't store properties.
            }
        }
        
        // Walk through the File list model and store in properties
        for(int i = 0; i < nofFiles; i++)
        {
            // File keys are zero-based: the first sorted row is stored as "prop_key_file.0".
            String key = "prop_key_file." + i;
           
            String file = (String)fileListModel.getElementAt(i);
            props.put(key, file);
            
            files.add(file);
        }
        
        // Copy directories to properties:
        List dirs = getDirectoryList();
       
        // The directory keys come from getDirectoryList, not straight from the local directories
        // list.
        int nofDirs = dirs.size();
        
        for(int i = 0; i < nofDirs; i++)
        {
            String key = "prop_key_directory." + i;
            
            String dir = (String)dirs.get(i);
            props.put(key, dir);
        }
        
        // Copy regular expressions to properties:
        int regexCount = regexListModel.getSize();
        
        for(int i = 0; i < regexCount; i++)
        {
            // Expressions are numbered in list order from 0.
            String key = "prop_key_reg_expression." + i;
            String regex = (String)regexListModel.getElementAt(i);
            props.put(key, regex);
        }
        
        // Copy name into property map:
        String name = commander.getTailCommander().getProperty("smarttail_configuration_name");
        // The configuration name is taken from the commander's manager, not from any control.
        props.put("smarttail_configuration_name", name);
        
        // Copy lines into property map:
        String lines = tailLinesField.getText();
        // The raw field text is written without parsing. Parsing and defaults happen only in
        // applyChanges and applyProperties.
        props.put("prop_key_tail_lines", lines);
        
        String exclude = excludeField.getText();
        props.put("prop_key_reg_expression_exclude", exclude);
        
        String intervall = sleepField.getText();
        props.put("prop_key_intervall", intervall);
        
        String outfile = outputFileField.getText();
        props.put("prop_key_outfile", outfile);
        
        String searchLines = searchLinesField.getText();
        props.put("prop_key_search_lines", searchLines);
        
        // Copy this fields states to property map:
        String quiet = Boolean.toString(!fileHeadersBox.isSelected());
        // The headers box is stored inverted, so a checked box is written as "false" under
        // prop_key_quiet.
        props.put("prop_key_quiet", quiet);
        
        String retry = Boolean.toString(retryBox.isSelected());
        props.put("prop_key_retry", retry);
        
        String mixedOutput = Boolean.toString(mixedOutputBox.isSelected());
        props.put("prop_key_mixed_output", mixedOutput);
        
        String appendTimestamp = Boolean.toString(appendTimestampBox.isSelected());
        props.put("prop_key_append_timestamp", appendTimestamp);
        
        String printToFile = Boolean.toString(printToFileBox.isSelected());
        props.put("prop_key_print_to_out_file", printToFile);
        
        String useTextArea = Boolean.toString(showOutputBox.isSelected());
        props.put("prop_key_output_in_main_panel", useTextArea);
        
        String useDynamic = Boolean.toString(dynamicRegexBox.isSelected());
        props.put("prop_key_dyn_use", useDynamic);
        
        // Run mode:
        TailManager manager = commander.getTailCommander();
        
        // Tail mode is written only when the commander has a manager; otherwise the key is left
        // out.
        if(manager != null)
        {
            String tailMode = Boolean.toString(manager.isTailMode());
            props.put("run_mode_tail", tailMode);
        }
        
        // Copy file filter
        if(fileFilter != null)
        {
            // A null filter is left out of the file; applyProperties reads a missing filter as an
            // empty string.
            props.put("prop_key_file_filter", fileFilter);
        }
        
        // Copy rolling file appender options:
        String maxFileNum = maxFilesField.getText();
        // Both rolling values are written as typed; the at-least-1 and default-10 rules apply only
        // when they are applied or loaded.
        props.put("prop_key_outfile_max_file_no", maxFileNum);
        String maxFileSize = maxSizeField.getText();
        props.put("prop_key_outfile_max_file_size", maxFileSize);
        
        if(manager != null)
        {
            List dynamicStartFiles = manager.getDynamicSearchFiles();
            
            if(dynamicStartFiles != null)
            {
                // Dynamic start files get zero-based keys in the order the manager returns them.
                for(int i = 0, len = dynamicStartFiles.size(); i < len; i++)
                {
                    String file = (String)dynamicStartFiles.get(i);
                    String key = "prop_key_dyn_start_file." + i;
                    
                    props.put(key, file);
                }
            }
            
            String dynamicExpression1 = null;
            
            if((dynamicExpression1 = manager.getDynamicSearchExpression1()) != null)
            {
                 props.put("prop_key_dyn_reg_expr_1", dynamicExpression1);
            }
         
            String dynamicExpression2 = null;
            
            if((dynamicExpression2 = manager.getDynamicSearchExpression2()) != null)
            {
                 props.put("prop_key_dyn_reg_expr_2", dynamicExpression2);
            }
         
            // The dynamic filter flag is always written as "true" or "false" when a manager
            // exists.
            String dynamicFilterOn = Boolean.toString(manager.isDynamicFilter());
            props.put("prop_key_dyn_filter_on", dynamicFilterOn);
            
            // Dynamic filter setting:
            String dynamicSetting = null;
            
            if((dynamicSetting = manager.getDynamicSearchFilterSetting()) != null)
            {
                 props.put("prop_key_dyn_times_cd", dynamicSetting);
            }
         
            // Put Time Range Values to Map: 
            String timeRangeOn = Boolean.toString(timeRangeBox.isSelected());
            // Time range use comes from the check box, while its format, search expression and
            // dates come from the manager's properties.
            props.put("prop_key_time_range_use", timeRangeOn);
          
            // Format:
            String formatTemplate = null;
            
            // Each time range property is copied as is, and only when the manager has a value for
            // it.
            if((formatTemplate = manager.getProperty("prop_key_time_range_date_format")) != null)
            {
                props.put("prop_key_time_range_date_format", formatTemplate);
            }
            
            // Search expression for date:
            String searchExpression = null;
            
            if((searchExpression = manager.getProperty("prop_key_time_range_search_expression")) != null)
            {
                props.put("prop_key_time_range_search_expression", searchExpression);
            }
       
            // Begin date:
            String beginDate = null;
            
            if((beginDate = manager.getProperty("prop_key_time_range_begin_date")) != null)
            {
                props.put("prop_key_time_range_begin_date", beginDate);
            }
            
            // End date:
            String endDate = null;
            
            if((endDate = manager.getProperty("prop_key_time_range_end_date")) != null)
            {
                props.put("prop_key_time_range_end_date", endDate);
            }
            
            // Put mail settings to props:
            String value = null;
            
            // Mail settings are copied only when present, so an export leaves out settings that
            // were never set.
            value = manager.getProperty("action_mail_to");
            if(value != null)
            {
                props.put("action_mail_to", value);
            }
            
            value = manager.getProperty("action_mail_from");
            if(value != null)
            {
                props.put("action_mail_from", value);
            }
            
            value = manager.getProperty("action_mail_smtp_server");
            if(value != null)
            {
                props.put("action_mail_smtp_server", value);
            }
            
            value = manager.getProperty("action_mail_smtp_auth_user");
            if(value != null)
            {
                props.put("action_mail_smtp_auth_user", value);
            }
            
            value = manager.getProperty("action_mail_smtp_auth_password");
            if(value != null)
            {
                props.put("action_mail_smtp_auth_password", value);
            }
            
            value = manager.getProperty("action_mail_smtp_auth_on");
            if(value != null)
            {
                props.put("action_mail_smtp_auth_on", value);
            }
            
            // Actions:
            List actions = commander.getActionConfigs();   // List of ActionResults
            
            if(actions != null)
            {
                // idx is raised before its first use, so action keys start at ".1", unlike the
                // zero-based file keys. The first action's popup flag is written as
                // "key_action_popup.1".
                int idx = 0;
                
                for(Iterator it = actions.iterator(); it.hasNext();)
                {
                    idx++;
                    
                    ActionResult action = (ActionResult)it.next();
                    
                    String key = "key_action_expressions" + "." + idx;
                    // Properties is a Hashtable and rejects null values, so a missing sound file
                    // or command line is written as an empty value.
                    value = (String)action.get("key_action_expressions");
                    // Each action is written as eight keys that share the same numeric suffix,
                    // which applyProperties uses to group them again.
                    props.put(key, value);
                
                    key = "key_action_popup" + "." + idx;
                    value = (String)action.get("key_action_popup");
                    props.put(key, value);
                    
                    key = "key_action_mail" + "." + idx;
                    value = (String)action.get("key_action_mail");
                    props.put(key, value);
                
                    key = "key_action_sound" + "." + idx;
                    value = (String)action.get("key_action_sound");
                    props.put(key, value);
                    
                    key = "key_action_sound_file" + "." + idx;
                    value = (String)action.get("key_action_sound_file");
                    if(value == null) value = "";
                    props.put(key, value);
                
                    key = "key_action_command" + "." + idx;
                    value = (String)action.get("key_action_command");
                    props.put(key, value);
                    
                    key = "key_action_command_write_logfiles" + "." + idx;
                    value = (String)action.get("key_action_command_write_logfiles");
                    props.put(key, value);
                    
                    key = "key_action_command_line" + "." + idx;
                    value = (String)action.get("key_action_command_line");
                    if(value == null) value = "";
                    props.put(key, value);
                }
            }
            
            // Actions on / off:
            boolean actionsOn = commander.isActionsOn();
            
            // applyProperties upper-cases the stored value and compares it with "TRUE", so only
            // that spelling, in any case, reads back as on; every other string means off.
            if(actionsOn)
            {
                props.put("key_action_on", "TRUE");
            }
            else
            {
                props.put("key_action_on", "FAlSE");
            }
                
            // Directory polling:
            if((value = manager.getProperty("prop_key_auto_poll_directories_sleeping_time_in_seconds")) != null)
            {
                // The three directory polling settings are copied only when the manager holds
                // them; on load, missing ones fall back to "60" seconds and "FALSE".
                props.put("prop_key_auto_poll_directories_sleeping_time_in_seconds", value);
            }
            
            if((value = manager.getProperty("prop_key_auto_poll_directories")) != null)
            {
                props.put("prop_key_auto_poll_directories", value);
            }
            
            if((value = manager.getProperty("prop_key_auto_poll_directories_remove_emtpty_dirs")) != null)
            {
                props.put("prop_key_auto_poll_directories_remove_emtpty_dirs", value);
            }
        }
        // The result of storing becomes the result of the whole write.
        return storeProperties(path, props);
    }
    
    
    /**
     * Saves this configuration to given properties file.
     * @param propsFile The path to the properties file.
     * @param props The Properties object.
     * @return <code>true</code> for success. <code>false</code> for failture
     */
    private boolean storeProperties(String propsFile, Properties props)
    {
        BufferedOutputStream out = null;
        try 
        {
            // FileOutputStream creates the file or truncates an existing one. A missing parent
            // folder makes it throw, which the catch below reports.
            out = new BufferedOutputStream(new FileOutputStream(propsFile));
            String comment = "Properties file generated by Smart-Tail. ";
            // Properties.store writes the comment line, then a date comment, then the entries in
            // no fixed order. It escapes backslashes, so Windows paths survive a later load.
            props.store(out, comment);
        } 
        catch (Exception e) 
        {
            // The message names the target file. It is logged as a warning, logged again with the
            // stack trace at FINE, and shown in a dialog.
            String message = "Error storing configuration.\nThe original error messge is:\n" +
                "File = " + propsFile + "\n" + e.getMessage();
            logger.warning(message);
            logger.log(Level.FINE, message, e);
            showError(message);
            return false;
        }
        finally 
        {
            // Closing flushes the buffer to disk. Any exception raised by close is ignored, and
            // the method still returns true.
            try 
            {
                if(out != null)
                {
                    out.close();
                }
            } 
            catch (Exception e) 
            {
            }
        }
        
        return true;
    }
    
    /**
     * Opens the FileChooser and returns the choosen path of the selected file.
     * @param currentDir The current User files. Might be <code>null</code>.
     * @return The path. If user has canceled method returns <code>null</code>.
     */
    private String chooseFile(String currentDir)
    {    
        // Extract parent dir if currentDir is not <code>null</code>.
        File startDir = null;
        
        // The parameter is a file path: the chooser starts in that file's folder, but only if the
        // file exists. For a missing "tail.properties" the chooser keeps its default folder.
        if((currentDir != null) && !"".equals(currentDir))
        {
            // There is a current file. Chose directory to start.
            File file = new File(currentDir);
            
            if(file.exists())
            {
                startDir = file.getParentFile();
            }
        }
        
        JFileChooser fileChooser = new JFileChooser();
        
        if(startDir != null)
        {
            fileChooser.setCurrentDirectory(startDir);
        }
        
        // An open dialog is used for every caller, including export and the output file, and the
        // result is the absolute path of the selected file.
        int choice = fileChooser.showOpenDialog(this);
        if(choice == JFileChooser.APPROVE_OPTION) 
        {
            File properties =  fileChooser.getSelectedFile();
            return properties.getAbsolutePath();
        }
        
        return null;
    }
    
    /**
     * Loads a configration from file. Looks if there is an older configuration
     * to start with. Loads the path and the loads the configuration file.
     * @param applyNow Set to <code>true</code> to use the chosen file as the configuration file.
     */
    private void loadConfiguration(boolean applyNow)
    {
        // Get previous path from Preferences:
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        // Import and Open both start in the folder of the last configuration file.
        String startPath = prefs.get("props_file", "");
        
        String path =  chooseFile(startPath);
        
        if(path == null)
        {
            // User has canceled. Do nothing.
            return;
        }
                
        // Load the new properties file:
        if(!this.readPropertiesFile(path))
        {
            // On cancel or a read failure the method returns before changing the stored path or
            // restarting polling.
            return;
        }
        
        // Remember the path in Preferences and in the commander:
        if(applyNow)
        {
            // Only Open stores the path, so after an Import the next OK still writes to the
            // previous configuration file.
            prefs.put("props_file", path);
            commander.setConfigPath(path);
            // This title reads "Settings" rather than the constructor's "Modify Configuration";
            // the next construction shows the stored path under the old wording.
            this.setTitle("Settings  -" + " " + path);
        }
        
        // Polling restarts after both Import and Open, once the properties have been applied.
        commander.restartPolling();
    }
    
    /**
     * Loads all settings from the given properties file. <b>Does not</b> use this properties
     * file for saving configuration. 
     * @param path
     * @return <code>true</code> for success. <code>false</code> for failture.
     */
    private boolean readPropertiesFile(String path)
    {   
        Properties props = new Properties();
        
        BufferedInputStream in = null;
        try 
        {
            in = new BufferedInputStream(new FileInputStream(path));
            // Any failure while opening or loading is shown with the exception's message, and
            // false is returned without touching the controls.
            props.load(in);
        } 
        catch (Exception e) 
        {
            showError("The original error messge is:\n" + e.getMessage());
            return false;
        }
        finally 
        {
            try 
            {
                if(in != null)
                {
                    in.close();
                }
            } 
            catch (Exception e) 
            {
            }
        }
        
        // Store properties to Gui:
        applyProperties(props);
        
        // Reached only after a successful load and close, by which point applyProperties has
        // already changed the controls and the commander.
        return true;
    }
    
    /**
     * Applys the given Properties to the gui and to the internal List which saves
     * the files to their configuration properties.
     * @param props
     */
    private void applyProperties(Properties props)
    {
        // Update File List:
        String keyPrefix =  "prop_key_file" + ".";
        
        // Get key set:
        Set keys = props.keySet();
        if(keys != null)
        {
            List files = new ArrayList();
            
            for(Iterator it = keys.iterator(); it.hasNext();)
            {
                String key = (String)it.next();
                
                // The prefix ends in a dot, so "prop_key_file_filter" does not match. Files are
                // gathered in the key set's hash order, and setFiles then sorts them.
                if(key.startsWith(keyPrefix))
                {
                    String file = props.getProperty(key);
                    
                    files.add(file);
                }
            }
            
            // Store the configuration value for files to the gui:
            setFiles(files);
        }
        
        // Replace directories:
        keyPrefix =  "prop_key_directory" + ".";
        
        keys = props.keySet();
        if(keys != null)
        {
            List dirs = new ArrayList();
            
            for(Iterator it = keys.iterator(); it.hasNext();)
            {
                String key = (String)it.next();
                
                if(key.startsWith(keyPrefix))
                {
                    String dir = props.getProperty(key);
                    
                    dirs.add(dir);
                }
            }
            
            // Clearing and refilling in place keeps the same list object, so any holder of this
            // reference sees the loaded directories.
            this.directories.clear();
            this.directories.addAll(dirs);
       }
     
        // Add regular expressions:
        keyPrefix =  "prop_key_reg_expression" + ".";
        
        keys = props.keySet();
        if(keys != null)
        {
            List regexes = new ArrayList();
            
            for(Iterator it = keys.iterator(); it.hasNext();)
            {
                String key = (String)it.next();
                
                // The prefix ends in a dot, so "prop_key_reg_expression_exclude" is not taken as a
                // search expression.
                if(key.startsWith(keyPrefix))
                {
                    String regex = props.getProperty(key);
                    
                    // Expressions follow the key set's hash order, not their numeric suffixes, so
                    // the loaded order can differ from the saved one.
                    regexes.add(regex);
                }
            }
            
            // Store the regular expressions to the gui:
            setRegexes(regexes);
        }
        
        // Outfile:
        String outFile = props.getProperty("prop_key_outfile");
        // A missing key leaves the output file field unchanged.
        if(outFile != null)
        {
            this.outputFileField.setText(outFile);
        }
     
        // Exclude expression:
        String excludeExpression = props.getProperty("prop_key_reg_expression_exclude");
        if(excludeExpression != null)
        {
            this.excludeField.setText(excludeExpression);
        }
         
        // Set number of last lines:
        String lastLines = props.getProperty("prop_key_tail_lines");
        if(lastLines != null)
        {
            try
            {
                // Parsing only checks the value: valid text such as "25" is shown as written,
                // while "ten" falls back to "10". A missing key leaves the field unchanged.
                int intValue = Integer.parseInt(lastLines);
                this.tailLinesField.setText(lastLines);
            }
            catch(Exception e)
            {
                this.tailLinesField.setText("10");
            }
        }
        
        // Set lines to search:
        String searchLines = props.getProperty("prop_key_search_lines");
        if(searchLines != null)
        {
            try
            {
                int intValue = Integer.parseInt(searchLines);
                this.searchLinesField.setText(searchLines);
            }
            catch(Exception e)
            {
                // Lines to search fall back to "1" when the stored text is not an integer.
                this.searchLinesField.setText("1");
            }
        }
        
        // Set output interval:
        String intervall = props.getProperty("prop_key_intervall");
        if(intervall != null)
        {
            try
            {
                int intValue = Integer.parseInt(intervall);
                this.sleepField.setText(intervall);
            }
            catch(Exception e)
            {
                // The sleep interval falls back to "500" when the stored text is not an integer.
                this.sleepField.setText("500");
            }
        }
        
        // Gui elements:
        String quiet = props.getProperty("prop_key_quiet");
        if(quiet != null)
        {
            try
            {
                // Boolean.valueOf is true only for "true" in any case. A stored quiet value of
                // "TRUE" unchecks the headers box, while "yes" counts as false and checks it.
                boolean boolValue = Boolean.valueOf(quiet).booleanValue();
                this.fileHeadersBox.setSelected(!boolValue);
            }
            catch(Exception e)
            {
                this.fileHeadersBox.setSelected(true);
            }
        }
        
        String retry = props.getProperty("prop_key_retry");
        if(retry != null)
        {
            try
            {
                boolean boolValue = Boolean.valueOf(retry).booleanValue();
                this.retryBox.setSelected(boolValue);
            }
            catch(Exception e)
            {
                this.retryBox.setSelected(false);
            }
        }
        
        String tailMode = props.getProperty("run_mode_tail");
        if(tailMode != null)
        {
            try
            {
                boolean boolValue = Boolean.valueOf(tailMode).booleanValue();
                
                // Tail mode goes only to the manager, and only when one is set.
                if(tailConfig != null) tailConfig.setTailMode(boolValue);
            }
            catch(Exception e)
            {
                tailConfig.setTailMode(true);
            }
        }
        
        String mixedOutput = props.getProperty("prop_key_mixed_output");
        if(mixedOutput != null)
        {
            try
            {
                boolean boolValue = Boolean.valueOf(mixedOutput).booleanValue();
                this.mixedOutputBox.setSelected(boolValue);
            }
            catch(Exception e)
            {
                this.mixedOutputBox.setSelected(false);
            }
        }
        
        String appendTimestamp = props.getProperty("prop_key_append_timestamp");
        if(appendTimestamp != null)
        {
            try
            {
                boolean boolValue = Boolean.valueOf(appendTimestamp).booleanValue();
                this.appendTimestampBox.setSelected(boolValue);
            }
            catch(Exception e)
            {
                this.appendTimestampBox.setSelected(false);
            }
        }
        
        String printToFile = props.getProperty("prop_key_print_to_out_file");
        if(printToFile != null)
        {
            try
            {
                boolean boolValue = Boolean.valueOf(printToFile).booleanValue();
                // Loaded flags use the same Boolean.valueOf rule, so any stored text other than
                // "true" clears the box.
                this.printToFileBox.setSelected(boolValue);
            }
            catch(Exception e)
            {
                this.printToFileBox.setSelected(false);
            }
        }
        
        String useTextArea = props.getProperty("prop_key_output_in_main_panel");
        if(useTextArea != null)
        {
            try
            {
                boolean boolValue = Boolean.valueOf(useTextArea).booleanValue();
                this.showOutputBox.setSelected(boolValue);
            }
            catch(Exception e)
            {
                this.showOutputBox.setSelected(true);
            }
            
            // Called once printToFileBox has been set above, so the rolling-file controls match
            // the loaded value.
            updateOutputControls();
        }
        
        String useDynamic = props.getProperty("prop_key_dyn_use");
        if(useDynamic != null)
        {
            try
            {
                boolean boolValue = Boolean.valueOf(useDynamic).booleanValue();
                this.dynamicRegexBox.setSelected(boolValue);
            }
            catch(Exception e)
            {
                this.dynamicRegexBox.setSelected(false);
            }
            
            // Makes the Set button follow the loaded dynamic search flag.
            updateDynamicButton();
        }
       
        // Get file filter
        fileFilter = props.getProperty("prop_key_file_filter");
        
        // A missing filter becomes an empty string, so later FileMatcher constructions never
        // receive null from here.
        if(fileFilter == null)
        {
            fileFilter = "";
        }
        
        // Rolling file apander options:
        String maxFileNumber = props.getProperty("prop_key_outfile_max_file_no");
        
        if(maxFileNumber != null)
        {
             try
             {
                 int value = Integer.parseInt(maxFileNumber);
                 
                 // A stored "0" or "-3" becomes "1", "abc" becomes "10", and "5" is kept as "5".
                 if(value <= 0)
                 {
                     maxFilesField.setText("1");
                 }
                 else
                 {
                     maxFilesField.setText(maxFileNumber);
                 }
             }
             catch(Exception e)
             {
                 maxFilesField.setText("10");
             }
        }
        
        String maxMbs = props.getProperty("prop_key_outfile_max_file_size");
        
        if(maxMbs != null)
        {
             try
             {
                 int value = Integer.parseInt(maxMbs);
                 
                 // The size in MB follows the same rule as the file count.
                 if(value <= 0)
                 {
                     maxSizeField.setText("1");
                 }
                 else
                 {
                     maxSizeField.setText(maxMbs);
                 }
             }
             catch(Exception e)
             {
                 maxSizeField.setText("10");
             }
        }
       
        // Dynamic search:
        if(this.commander.getTailCommander() != null)
        {
            // All settings from here on need the commander's manager. Without one, dynamic search,
            // time range, mail, action and polling values in the file are ignored.
            keyPrefix =  "prop_key_dyn_start_file" + ".";
            
            keys = props.keySet();
            if(keys != null)
            {
                // Built from every key with the prefix. An empty list is still handed over when
                // the file has none, replacing any earlier start files.
                List startFiles = new ArrayList();
                
                for(Iterator it = keys.iterator(); it.hasNext();)
                {
                    String key = (String)it.next();
                    
                    if(key.startsWith(keyPrefix))
                    {
                        String file = props.getProperty(key);
                        
                        startFiles.add(file);
                    }
                }
                
                // Set dynamic search start files to commander:
                this.commander.getTailCommander().setDynamicSearchFiles(startFiles);
            }
            
            // First expression:
            String value2 = props.getProperty("prop_key_dyn_reg_expr_1");
            // Dynamic expressions are set only when present, so missing keys keep the manager's
            // current values.
            if(value2  != null) this.commander.getTailCommander().setDynamicSearchExpression1(value2);
            
            // Second expression:
            value2 = props.getProperty("prop_key_dyn_reg_expr_2");
            if(value2  != null) this.commander.getTailCommander().setDynamicSearchExpression2(value2);
            
            // OnOff-Setting:
            String onOff = props.getProperty("prop_key_dyn_filter_on");
            if(onOff != null)
            {
                try
                {
                    boolean boolValue = Boolean.valueOf(onOff).booleanValue();
                    this.commander.getTailCommander().setDynamicFilter(boolValue);
                }
                catch(Exception e)
                {
                    this.commander.getTailCommander().setDynamicFilter(false);
                }
            }
            
            // Dynamic filter period value:
            value2 = props.getProperty("prop_key_dyn_times_cd");
            // The dynamic filter period is passed on only when the key is present.
            if(value2  != null) this.commander.getTailCommander().setDynamicSearchFilterSetting(value2);
            
            // OnOff-Setting:
            onOff = props.getProperty("prop_key_time_range_use");
            if(onOff != null)
            {
                try
                {
                    boolean boolValue = Boolean.valueOf(onOff).booleanValue();
                    this.commander.getTailCommander().setTimeRange(boolValue);
                    // The manager and the check box get the same value, and the Set button is
                    // updated right after.
                    timeRangeBox.setSelected(boolValue);
                }
                catch(Exception e)
                {
                    this.commander.getTailCommander().setTimeRange(false);
                    timeRangeBox.setSelected(false);
                }
                
                this.updateTimeRangeButton();
            }
            
            // Format:
            value2 = props.getProperty("prop_key_time_range_date_format");
            if(value2  != null) 
            {
                // Time range properties present in the file replace the manager's values; absent
                // ones leave them as they were.
                this.commander.getTailCommander().setProperty("prop_key_time_range_date_format", value2);
            }
            
            // Search expression:
            value2 = props.getProperty("prop_key_time_range_search_expression");
            if(value2  != null) 
            {
                this.commander.getTailCommander().setProperty("prop_key_time_range_search_expression", value2);
            }
            
            // Begin date:
            value2 = props.getProperty("prop_key_time_range_begin_date");
            if(value2  != null) 
            {
                this.commander.getTailCommander().setProperty("prop_key_time_range_begin_date", value2);
            }
            
            // End date:
            value2 = props.getProperty("prop_key_time_range_end_date");
            if(value2  != null) 
            {
                this.commander.getTailCommander().setProperty("prop_key_time_range_end_date", value2);
            }
            
            // Mail settings:
            String smtpRecipient = props.getProperty("action_mail_to");
            // Mail values are handed over even when the key is missing, in which case getProperty
            // has returned null.
            this.commander.getTailCommander().setProperty("action_mail_to", smtpRecipient);
            
            String mailAddress = props.getProperty("action_mail_from");
            this.commander.getTailCommander().setProperty("action_mail_from", mailAddress);
            
            String smtpServer = props.getProperty("action_mail_smtp_server");
            this.commander.getTailCommander().setProperty("action_mail_smtp_server", smtpServer);
            
            String smtpUser = props.getProperty("action_mail_smtp_auth_user");
            this.commander.getTailCommander().setProperty("action_mail_smtp_auth_user", smtpUser);
            
            String smtpPassword = props.getProperty("action_mail_smtp_auth_password");
            this.commander.getTailCommander().setProperty("action_mail_smtp_auth_password", smtpPassword);
            
            String smtpAuthOn = props.getProperty("action_mail_smtp_auth_on");
            this.commander.getTailCommander().setProperty("action_mail_smtp_auth_on", smtpAuthOn);
            
            // Search configuration:
            String keyPattern = "key_action_expressions.";
            
            List configs = new ArrayList();
            
            keys = props.keySet();
            if(keys != null)
            {
                for(Iterator it = keys.iterator(); it.hasNext();)
                {
                    String key = (String)it.next();
                    
                    if(key.startsWith(keyPattern))
                    {
                        String expression = props.getProperty(key);
                        // The suffix keeps its dot, so "key_action_expressions.3" gives ".3",
                        // which finds "key_action_mail.3" and the other keys of the same action.
                        String suffix = key.substring(key.lastIndexOf('.'));
                        
                        String useMail = props.getProperty("key_action_mail" + suffix);
                        // Missing on/off flags default to "FALSE". The sound file and command line
                        // stay null when missing.
                        if(useMail == null) useMail = "FALSE";
                        
                        String usePopup = props.getProperty("key_action_popup" + suffix);
                        if(usePopup == null) usePopup = "FALSE";
                        
                        String useSound = props.getProperty("key_action_sound" + suffix);
                        if(useSound == null) useSound = "FALSE";
                        
                        String soundFile = props.getProperty("key_action_sound_file" + suffix);
                        
                        String useCommand = props.getProperty("key_action_command" + suffix);
                        if(useCommand == null) useCommand = "FALSE";
                        
                        String useCommandLogfiles = props.getProperty("key_action_command_write_logfiles" + suffix);
                        if(useCommandLogfiles == null) useCommandLogfiles = "FALSE";
                        
                        String commandLine = props.getProperty("key_action_command_line" + suffix);
                        
                        // Each action becomes one ActionResult holding eight entries, under the
                        // same key names writeProperties reads back.
                        ActionResult config = new ActionResult();
                        
                        config.put("key_action_expressions", expression);
                        config.put("key_action_mail", useMail);
                        config.put("key_action_popup", usePopup);
                        config.put("key_action_sound", useSound);
                        config.put("key_action_sound_file", soundFile);
                        config.put("key_action_command", useCommand);
                        config.put("key_action_command_write_logfiles", useCommandLogfiles);
                        config.put("key_action_command_line", commandLine);
                       
                        configs.add(config);    // Add to list
                    }
                }
            }
            
            // Store the actions to the commander.
            this.commander.setActionConfigs(configs);
            // The loaded list replaces the commander's actions before playActionSounds receives
            // it.
            this.commander.playActionSounds(configs);
            
            // A missing key defaults to "FALSE"; "true" in any case turns actions on, and any
            // other text turns them off.
            String actionsOn = props.getProperty("key_action_on", "FALSE");
            if(actionsOn.toUpperCase().equals("TRUE"))
            {
                this.commander.setActionsOn(true);
            }
            else
            {
                this.commander.setActionsOn(false);
            }
            
            // Automatic directory polling:
            String keyId = "prop_key_auto_poll_directories";
            
            // Written directly into the manager's property map, with "FALSE", "60" and "FALSE"
            // when the keys are missing.
            value2 = props.getProperty(keyId, "FALSE");
            this.commander.getTailCommander().getProperties().put(keyId, value2);
            
            keyId = "prop_key_auto_poll_directories_sleeping_time_in_seconds";
            value2 = props.getProperty(keyId, "60");
            this.commander.getTailCommander().getProperties().put(keyId, value2);
            
            keyId = "prop_key_auto_poll_directories_remove_emtpty_dirs";
            value2 = props.getProperty(keyId, "FALSE");
            this.commander.getTailCommander().getProperties().put(keyId, value2);
       }
        
        // Trigger updates in panel:
        updateOutputControls();
    }
    
    /**
     * Refreshes the GUI with configuration values from TailManager.
     */
    public void refresh()
    {
        // Public entry point that reloads every control from the current manager.
        refreshFromTailConfig();
    }
    
    /**
     * Refreshes the GUI with configuration values from TailManager.
     */
    private void refreshFromTailConfig()
    {
        // Get list of files:
        List files = tailConfig.getFiles();
        
        // setFiles clears first, so a null from the manager empties the list. The directories
        // field is then replaced by the list from findPollDirectories, not a copy of it.
        setFiles(files);
        
        // Set the internal directory list for further changes:
        this.directories = tailConfig.findPollDirectories();
        
        // Get search expressions:
        List regexes = tailConfig.getSearchExpressions();
        
        // setRegexes ignores null, so the expression list keeps its old entries when the manager
        // returns none.
        setRegexes(regexes);
        
        // Get outputfile
        String outputfile = tailConfig.getOutputFile();
        
        // The manager's output file and exclude expression are shown as they are.
        outputFileField.setText(outputfile);
        
        // Get exclude:
        String exclude = tailConfig.getExcludeExpression();
        
        excludeField.setText(exclude);
        
        // Get n lines:
        int lines = tailConfig.getMaxLines();
        
        // Numbers are converted to text so applyChanges can parse them back.
        tailLinesField.setText(Integer.toString(lines));
        
        // Get sleep intervall:
        int sleep = tailConfig.getSleepInterval();
        
        sleepField.setText(Integer.toString(sleep));
        
        // Get number of lines to search:
        int searchbuffer = tailConfig.getSearchBuffer();
        
        searchLinesField.setText(Integer.toString(searchbuffer));
        
        // File headers:
        boolean headers = tailConfig.isHeaders();
        
        fileHeadersBox.setSelected(headers);
        
        // Retry:
        boolean retry = tailConfig.isRetry();
        
        retryBox.setSelected(retry);
        
        // mixed output:
        boolean mixed = tailConfig.isMixedOutput();
        
        mixedOutputBox.setSelected(mixed );
        
        // Timestamp:
        boolean timestamp = tailConfig.isTimestamp();
        
        appendTimestampBox.setSelected(timestamp);
        
        // Write to file:
        boolean toFile = tailConfig.isWriteToFile();
        
        printToFileBox.setSelected(toFile);
        
        // Write to textarea:
        boolean toTextArea = tailConfig.isWriteToTextfield();
        
        showOutputBox.setSelected(toTextArea);
        
        // Get file size in MBs for rolling file appender:
        String rollingFileSizeMB = tailConfig.getProperty("prop_key_outfile_max_file_size");
        
        // Rolling-file settings are read as raw property strings and shown unchanged.
        maxSizeField.setText(rollingFileSizeMB);
        
        // Get max. number of files for rolling file appender:
        String rollingFileMaxNoFiles = tailConfig.getProperty("prop_key_outfile_max_file_no");
        
        maxFilesField.setText(rollingFileMaxNoFiles);
        
        // Runs after printToFileBox is set, so the rolling controls match the manager's
        // write-to-file flag.
        updateOutputControls();
        
        // Time range:
        boolean timeRange = tailConfig.isTimeRange();
        timeRangeBox.setSelected(timeRange);
        
        updateTimeRangeButton();
        
        // Dynamic search filter:
        boolean dynamicSearch = tailConfig.isDynamicSearch();
        dynamicRegexBox.setSelected(dynamicSearch);
        
        // The file filter is read last, after the dynamic search box and its button have been
        // updated.
        updateDynamicButton();
        
        // Get file filter:
        this.fileFilter = tailConfig.getFileFilter();
    }
    
    /**
     * Loads the previous bounds of the frame from a file. Changes
     * the frame bounds.
     * @return <code>true</code> when the frame was centered. <code>false</code> when the
     * stored location was used.
     */
    private boolean loadFramePreferences()
    {
        // Read the values stored by saveFramePreferences:
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        
        // On first run, with nothing stored, the frame is 800 wide and 720 high at 100, 100.
        int x = prefs.getInt("frame_x_settings", 100);
        int y = prefs.getInt("frame_y_settings", 100);
        int height = prefs.getInt("frame_height_settings", 720);
        int width = prefs.getInt("frame_width_settings", 800);
        
        String classname = getClass().getName();
        
        logger.finest("Loaded user prefs for " + classname + ", width = " + width);
        logger.finest("Loaded user prefs for " + classname + ", heigth = " + height);
        logger.finest("Loaded user prefs for " + classname + ", x = " + x);
        logger.finest("Loaded user prefs for " + classname + ", y = " + y);
        
        boolean noPrefs = true;
        
        // Set frame preferences:
        this.setSize(new Dimension(width, height));
       
        // When the info state is "0" the frame is centered; any other value restores the saved
        // position.
        String infoState = MainFrame.getInfoState();
        
        // Center the frame if the info state is "0", else use the stored location.
        if(infoState.equals("0"))
        {
            // A null argument centers the frame on the screen.
            this.setLocationRelativeTo(null);
        }
        else
        {
            this.setLocation(x, y);
            noPrefs = false;
        }
        
        // Get last selected file for default directory for static files:
        lastSelectedFile = prefs.get("modiy_dialog_last_selected_file", "");
        
        // Get last selected directory:
        lastSelectedDirectory = prefs.get("modiy_dialog_last_selected_directory", "");
        
        // true means the frame was centered and the stored position was not used.
        return noPrefs;
    }
    
    /**
     * Gets all values from the GUI and sets the configuration for
     * the TailManager <code>tailConfig</code>.
     * @return <code>true</code> when the action was successfull. <code>false</code> when
     * the action failed.
     */
    private boolean applyChanges()
    {
        // Get values from GUI:
        boolean headers = fileHeadersBox.isSelected();
        
        boolean retry = retryBox.isSelected();
        
        boolean mixed = mixedOutputBox.isSelected();
        
        boolean timestamp  = appendTimestampBox.isSelected();
        
        boolean toFile = printToFileBox.isSelected();
        
        boolean toTextArea = showOutputBox.isSelected();
        
        // Check if user has selected no output method:
        if(!toFile && !toTextArea)
        {
            // Checked before anything is written or pushed, so with both outputs off nothing
            // changes.
            showError("Please select at least one output method:" +
                "\n- To file" +
                "\n- To textarea of main window"
            );
            
            return false;
        }
        
        boolean timeRange = timeRangeBox.isSelected();
        
        boolean dynamic = dynamicRegexBox.isSelected();
        
        // String Values:
        String lines = tailLinesField.getText();
        
        String intervall = sleepField.getText();
        
        String searchLines = searchLinesField.getText();
        
        String outputFile = outputFileField.getText();
        
        String filesize = maxSizeField.getText();
        
        String numberOfFiles = maxFilesField.getText();
        
        // If there is no usable properties path set one:
        boolean setDefaultConfiguration = false;
        
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        // The stored configuration path decides where the controls are written.
        String lastFile = prefs.get("props_file", "");
        
        if(!"".equals(lastFile))
        {
            // Check validity:
            File file = new File(lastFile);
            
            // Three separate checks: a missing file, a folder, or a read-only file each switch to
            // the default path.
            if(!file.exists())
            {
                setDefaultConfiguration = true;
                logger.fine("Stored properties file does not exist.");
            }
            if(!file.isFile())
            {
                setDefaultConfiguration = true;
                logger.fine("Stored properties file is not a file.");
            }
            if(!file.canWrite())
            {
                setDefaultConfiguration = true;
                logger.fine("Can not write stored properties file.");
            }
        }
        else if("".equals(lastFile))
        {
            setDefaultConfiguration = true;
        }
        
        // The commander supplies a default path, which is stored in Preferences and given the name
        // "Default Configuration" in the manager.
        if(setDefaultConfiguration)
        {
            // Set a default file to properties. 
            String propsFile = commander.ensureDefaultConfigPath();
            
            // Store this new path to preferences:
            prefs.put("props_file", propsFile);
            
            // Set default name for configuration:
            tailConfig.setProperty("smarttail_configuration_name", "Default Configuration");
            
            // Every later step writes to this path, whether it is the stored path or the new
            // default.
            lastFile = propsFile;
            logger.config("Use '" + lastFile + "' as default properties file.");
        }
        
        // Write the properties to the file which is stored in Preferences.
        String propsFile = lastFile;
        
        // Renew properties file from Gui values:
        if(!writeProperties(propsFile)) 
        {
            // Storing to propsFile failed..
            return false;
        }
        
        // The manager changes only from here on; a failed write above leaves it as it was.
        commander.setStoppedControls();
        
        // Set files to TailManager:
        tailConfig.setFiles(getFiles());
        
        // Set directories on TailManager:
        tailConfig.setPollDirectories(this.getDirectoryList());
        
        // Set regular expressions on TailManager:
        tailConfig.setSearchExpressions(this.getRegexList());
        
        // Set exclude expression on TailManager:
        tailConfig.setExcludeExpression(excludeField.getText());
    
        // applyFilterList, refreshFileCount and startBackgroundLoad run after files, directories,
        // expressions and exclude are set, but before the output, rolling, numeric and flag
        // settings below.
        commander.applyFilterList(getRegexList());
        
        commander.refreshFileCount();
            
        commander.startBackgroundLoad();
        
        tailConfig.setOutputFile(outputFile); 
        
        // Get rolling file appender properties:
        try
        {
            // A size of "0" is stored as "1", "abc" as "10", and "25" stays "25".
            int size = Integer.parseInt(filesize);
            
            if(size <= 0)
            {
                tailConfig.setProperty("prop_key_outfile_max_file_size", "1");    // Set at least one MB
            }
            else
            {
                tailConfig.setProperty("prop_key_outfile_max_file_size", filesize);   
            }
        }
        catch(Exception e)
        {
            tailConfig.setProperty("prop_key_outfile_max_file_size", "10");    // Set 10 MB by default.
        }
        
        try
        {
            // The file count follows the same rule: zero or less gives "1", and text that is not
            // an integer gives "10".
            int no = Integer.parseInt(numberOfFiles);
            
            if(no <= 0)
            {
                tailConfig.setProperty("prop_key_outfile_max_file_no", "1");    // Set at least one file 
            }
            else
            {
                tailConfig.setProperty("prop_key_outfile_max_file_no", numberOfFiles);   
            }
        }
        catch(Exception e)
        {
            tailConfig.setProperty("prop_key_outfile_max_file_no", "10");    // Set 10 files by default.
        }
        
        // Get file filter
        tailConfig.setFileFilter(fileFilter);
        
        // Set number of lines:
        try
        {
            // Get last n lines ("tail" Setting). The default is 10.
            tailConfig.setMaxLines(Integer.parseInt(lines));
        }
        catch(Exception e)
        {
            // Tail lines fall back to 10 when the field text is not an integer; the properties
            // file keeps whatever text was typed.
            tailConfig.setMaxLines(10);
        }
        
        // Set interval:
        try
        {
            tailConfig.setSleepInterval(Integer.parseInt(intervall));
        }
        catch(Exception e)
        {
            // The sleep interval falls back to 500 on unparsable text.
            tailConfig.setSleepInterval(500); 
        }
        
        // Set bufferred lines:
        try
        {
            tailConfig.setSearchBuffer(Integer.parseInt(searchLines));
        }
        catch(Exception e)
        {
            // The search buffer falls back to 1 on unparsable text.
            tailConfig.setSearchBuffer(1); 
        }
        
        // Set headers:
        tailConfig.setHeaders(headers);
        
        // Set retry:
        tailConfig.setRetry(retry);
        
        // Set mixed output:
        tailConfig.setMixedOutput(mixed);
        
        // Set timestamp:
        tailConfig.setTimestamp(timestamp);
        
        // Set write to file:
        tailConfig.setWriteToFile(toFile);
        
         // Set write to textarea:
        tailConfig.setWriteToTextfield(toTextArea );
        
        // Set time range:
        tailConfig.setTimeRange(timeRange);
        
        // Set dynamic search to Tailmanager:
        tailConfig.setDynamicSearch(dynamic);
        
        // Set file filter:
        tailConfig.setFileFilter(fileFilter);
        
        // Restarts polling once every setting has reached the manager.
        commander.restartPolling();
        
        // true lets the OK handler close the window.
        return true;
    }
    
    /**
     * Returns the List of files shown in the GUI.
     * @return The list of String containing absolute paths.
     */
    public List getFiles() 
    {    
        // A new list each call, so changes to the result do not touch the model.
        List files = new ArrayList();
        
        int nofFiles = fileListModel.getSize();
        
        logger.finest("Number of files is '" + nofFiles + "'.");
        
        // Fill the result list with the files which are set from the GUI:
        for(int i = 0; i < nofFiles; i++) 
        {
            String fileName = (String)fileListModel.getElementAt(i);
            
            logger.finest("Adding file '" + fileName + "'.");
            
            files.add(fileName);
        }
        
        logger.finest("Returning '" + nofFiles + "' files.");
        
        return files;
    }
    
    /**
     * Sets the given List to the files parameter.
     * @param files The List which contains the files (String) to be in list.
     */
    public void setFiles(List files) 
    {    
        logger.finest("Removing all files...");
        
        // Add to list model. But first remove all files
        fileListModel.removeAllElements();
        
        // The model is cleared before this check, so null leaves the file list empty rather than
        // unchanged.
        if(files == null) return;   // Don't set files.
        
        // Fill list model with files:
        for(Iterator it = files.iterator(); it.hasNext();)
        {
            String file = (String)it.next();
            fileListModel.addElement(file);
            
            logger.finest("Added file '" + file + "'...");
        }
        
        int nofFiles = files.size();

        logger.finest("Added '" + nofFiles + "' files.");
        
        // Incoming files are sorted, so the rows never keep the caller's order.
        sortModel(fileListModel);
        
        getFiles();
    }
    
    /**
     * Adds all regular expressions from <code>regexes</code> to the gui.
     * @param regexes The List of regular expressions.
     */
    private void setRegexes(List regexes)
    {
        // Unlike setFiles, a null list leaves the shown expressions untouched.
        if(regexes == null) return; // Do not set anything
        
        // Initialize the list model:
        regexListModel.removeAllElements();
        
        // Let the user see the search expressions in the GUI:
        for(Iterator it = regexes.iterator(); it.hasNext();)
        {
            String regex = (String)it.next();
            regexListModel.addElement(regex);
        }
    }
    
    /**
     * Despite its name, this method has side effects. It pushes the current file list and the
     * directories list into tailConfig, then returns whatever findPollDirectories gives back. So
     * callers get the manager's directories to poll, not a copy of the local directories list, and the
     * manager's state changes on every call.
     */
    private List getDirectoryList()
    {
        List files = new ArrayList();
        
        int nofFiles = fileListModel.getSize();
        
        // Fill the result list with the files which are set from the GUI:
        for(int i = 0; i < nofFiles; i++) 
        {
            String fileName = (String)fileListModel.getElementAt(i);
            files.add(fileName);
        }
        
         // Set files and directories on tail manager:
        tailConfig.setFiles(files);
             
        tailConfig.setPollDirectories(directories);
        
        // Get the directories to poll from the tail manager:
        return tailConfig.findPollDirectories();
        
    }
    
    /**
     * Returns a List of regular expressions (String) which were extracted
     * from the gui List.
     * @return
     */
    private List getRegexList()
    {
        // A copy in displayed order; applyChanges passes it to both the manager and the commander.
        List regexes = new ArrayList();
        
        int nofExpressions = this.regexListModel.getSize();
        
        for(int i = 0; i < nofExpressions; i++)
        {
            String regex = (String)regexListModel.getElementAt(i);
            regexes.add(regex);
        }
                
        return regexes;
    }
    
    /**
     * Adds or modifies a regular expression to the gui List.
     * @param addNew Set to <code>true</code> if you want to add.
     * Set to <code>false</code> if you want to edit.
     */
    private void editRegex(boolean addNew) 
    {
        JFrameSimpleRegExpressionHelper dialog = null;
        
        // Used only in edit mode, where an empty list returns without any message.
        int nofRegex = regexListModel.getSize();
        
        if(addNew) 
        {
            // Add a regular expression. Use an empty text:
            dialog = JFrameSimpleRegExpressionHelper.openForList(regexList, "");
        }
        else 
        {
            // Edit regular expression. Abort if not choosen:
            if(nofRegex < 1) return;
            
            String text = (String)regexList.getSelectedValue();
            
            int idx = -1;
            
            // A non-empty list with no selection shows an error instead of opening the helper.
            if((idx = regexList.getSelectedIndex()) < 0)
            {
                showError("Please select an item from the list.");
                return;
            }
            
            // Both the selected text and its row index are passed to the helper.
            dialog = JFrameSimpleRegExpressionHelper.openForList(regexList, text, idx);
        }
          
        // Shows the helper created by the calls above.
        dialog.show();
    }
    
    /**
     * Opens the expression helper bound to excludeField, so the helper's changes go straight to
     * the field and nothing is returned here.
     */
    private void showExcludeHelper()
    {
        JFrameSimpleRegExpressionHelper dialog = null;
        dialog = JFrameSimpleRegExpressionHelper.openForText(excludeField);
        dialog.show();
    }
    
    /**
     * Builds a new FilterDialog each time, passing it the commander and this window.
     */
    private void showDynamicDialog()
    {   
        FilterDialog dialog = null;
        dialog = new FilterDialog(this.commander, this);
        dialog.show();
    }
    
    // Open the time range dialog:
    private void showTimeRangeDialog()
    {   
        TimeRangeDialog dialog = null;
        dialog = new TimeRangeDialog(this.commander, this);
        dialog.show();
    }

    /**
     * Called by the time range check box; it only updates the Set button, and the manager gets the
     * flag on OK.
     */
    private void onTimeRangeToggled()
    {
        // Switch the enabled states:
        this.updateTimeRangeButton();
    }
    
    /**
     * getSelectedIndex gives the lowest selected row, so only one expression is removed per click.
     */
    private void removeSelectedRegex()
    {
        int nofRegex = regexListModel.getSize();
        
        if(nofRegex > 0) 
        {
            int index = regexList.getSelectedIndex();
            
            // Only remove if an item is selected:
            if(index >= 0)
            {
                regexListModel.removeElementAt(index);
            }
        }
    }
    
    /**
     * Sets all values to defaults.
     * @param keepFilter Set this to <code>true</code> to keep the file filter.
     * Set to <code>false</code> to reset (empty) it.
     */
    private void resetDefaults(boolean keepFilter) 
    {    
        // Tail mode is set on the manager right away, so Cancel does not undo it; the other
        // defaults change only the controls.
        if(tailConfig != null)
        {
            tailConfig.setTailMode(true);
        }
        
        lastLinesLabel.setEnabled(true);
        tailLinesField.setText("10");
        tailLinesField.setEnabled(true);
        sleepLabel.setEnabled(true);
        sleepField.setText("500");
        sleepField.setEnabled(true);
        searchLinesField.setText("1");
        
        // Defaults: headers, retry and text-area output on; file output, timestamp, mixed output,
        // time range and dynamic search off.
        fileHeadersBox.setSelected(true);
        
        retryBox.setSelected(true);
        retryBox.setEnabled(true);
        
        showOutputBox.setSelected(true);
        
        maxSizeField.setText("10");
        maxFilesField.setText("10");
        
        printToFileBox.setSelected(false);
        printToFileBox.setSelected(false);
     
        // Runs after printToFileBox is cleared, so the rolling controls end up disabled.
        updateOutputControls();
        
        timeRangeBox.setSelected(false);
        updateTimeRangeButton();
        
        appendTimestampBox.setSelected(false);
        mixedOutputBox.setSelected(false);
        dynamicRegexBox.setSelected(false);
        
        updateDynamicButton();
        
        // With keepFilter false the filter becomes empty both here and, through setFileFilter, in
        // the manager.
        if(!keepFilter)
        {
            // Reset the filter path.
            setFileFilter("");   
        }
    }
    
    /**
     * Keeps the Set button in step with the time range box.
     */
    private void updateTimeRangeButton()
    {
        // Enable / disable the button if the checkbox is selected or unselected.
        this.timeRangeSetButton.setEnabled(this.timeRangeBox.isSelected());
    }
    
    /**
     * Enables or disables the output file controls depending on the output file checkbox.
     */
    private void updateOutputControls()
    {
        // Six controls follow the one check box: the file name field, browse button, size field
        // and label, and count field and label.
        this.outputFileField.setEnabled(this.printToFileBox.isSelected());
        this.browseOutputButton.setEnabled(this.printToFileBox.isSelected());
        this.maxSizeField.setEnabled(this.printToFileBox.isSelected());
        this.maxSizeLabel.setEnabled(this.printToFileBox.isSelected());
        this.maxFilesField.setEnabled(this.printToFileBox.isSelected());
        this.maxFilesLabel.setEnabled(this.printToFileBox.isSelected());
    }
    
    /**
     * Update the button. Disable if the associated checkbox is not clicked.
     */
    private void updateDynamicButton()
    {
        // Enable / disable the button if the checkbox is selected or unselected.
        dynamicSetButton.setEnabled(dynamicRegexBox.isSelected());
    }
    
    /**
     * Opens the file chooser dialog
     * and lets the user select a file for output. The file name is used for
     * writing output to.
     */
    private void browseOutputFile()
    {
        // Shows a file chooser for the output file.
        String path = null;
        
        // Look if there is an existing file set in the output field
        String currentOutputFile = this.outputFileField.getText();
        
        // The chooser starts in the folder of the current output file if it exists; cancelling
        // leaves the field's text unchanged.
        if((path = chooseFile(currentOutputFile)) != null)
        {
            this.outputFileField.setText(path);
        }
    }
    
    /**
     * Polling is closed first, then the filter dialog is shown with the current filter.
     */
    private void openFilterDialog() 
    {
        // Stop polling before the filter is changed.
        commander.closePolling();
    
        // Open the file filter dialog.
        JDialogFileFilter dialog = new JDialogFileFilter(this, this.fileFilter);
        // The dialog gets this window and the filter held at the time it opens.
        dialog.show();
    }
    
    /**
     * Closes polling and then shows the extract dialog for this window.
     */
    private void openExtractDialog() 
    {
        // Stop polling 
        commander.closePolling();
    
        // Open the extract dialog.
        ExtractDialog dialog = new ExtractDialog(this);
        // A new ExtractDialog is created for each click.
        dialog.show();
    }
    
    // Sort the entries of a list model.
    private DefaultListModel sortModel(DefaultListModel listModel) 
    {            
        // Copies the rows out, clears the model and adds them back in sorted order, keeping the
        // same model object.
        ArrayList sorter = new ArrayList();
        int noElements = 0;
    
        // Get the items from the listModel and put them in ArrayList sorter.
        noElements = listModel.getSize();
        logger.finest("Sorting '" + noElements + "' items of JList...");
        for(int i = 0; i < noElements; i++)
        {
            sorter.add((String)listModel.getElementAt(i));
        }
         
        // Clear the listModel with the just added items from sorter. 
        listModel.removeAllElements();
    
        // Sort the ArrayList sorter.
        Object [] sortedArray = sorter.toArray();
        // Strings sort with String.compareTo, which is case sensitive by character code, so
        // "/logs/B.log" comes before "/logs/a.log".
        Arrays.sort(sortedArray);
    
        // put the sorted values in the listModel
        for (int i=0; i<sortedArray.length; i++) 
        {
            listModel.addElement((String)sortedArray[i]);
        }
        
        logger.finest("Sorted '" + noElements + "' items of JList.");
    
        // Returns the model it was given; callers ignore the result.
        return listModel;
    } 
    
    /**
     * Shows an error dialog giving a custom String to the user.
     * @param text The text to put out.
     */
    private void showError(String text) 
    {
        // Modal: the handler waits until the user closes the message.
        JOptionPane.showMessageDialog(this, text, "Error", JOptionPane.ERROR_MESSAGE); 
    }
    
    /**
     * Shows a confirm dialog and returns whether the
     * confirm button or another was clicked. Gives a custom
     * String to the user.
     * @param text The text to put out.
     */
    private boolean confirm(String text)
    {
        // Only Yes returns true. No, or closing the dialog with its close box, returns false.
        int answer = JOptionPane.showConfirmDialog(this, text, "Question",  JOptionPane.YES_NO_OPTION);
        
        // User has used confirm:
        if(answer == JOptionPane.YES_OPTION) return true;
        
        return false;
    }
}
