/*
 * Builds the main window of a tool that tails or greps many files, then keeps the menus, toolbar,
 * filter combo box and status bar in step with the current TailManager. In the GUI case the
 * constructor builds the window, restores saved window preferences, and then loadConfiguration
 * replaces the manager with a fresh one filled from a properties file by applyProperties.
 * startTailOrGrep checks the search expressions, copies the current manager's settings into a new
 * TailManager built on the shared TailOutputController, and starts it. Callbacks such as
 * onInitialReadDone and onPolledFiles then update the progress bar, file counts and file list.
 * Configurations are saved as indexed property keys by saveConfigToFile, window state goes to
 * java.util.prefs, and static helpers reach the window through the static instance.
 */
package net.quanonor.tail.gui;

import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import java.util.regex.PatternSyntaxException;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import net.quanonor.loganalyser.gui.JFrameLogFileAnalyser;
import net.quanonor.regexassistant.gui.HtmlDialog;
import net.quanonor.regexassistant.gui.JFrameRegExpAssistant;
import net.quanonor.tail.action.ActionResult;
import net.quanonor.tail.action.Executer;
import net.quanonor.tail.action.Sounds;
import net.quanonor.tail.tailing.FilePoller;
import net.quanonor.tail.tailing.RegexStatistics;
import net.quanonor.tail.tailing.TailOutputController;
import net.quanonor.tail.tailing.TailManager;
import net.quanonor.tail.util.FileHelper;
import net.quanonor.tail.util.RegexValidator;
import net.quanonor.util.find.MatchList;
import net.quanonor.util.find.MatchRange;
import net.quanonor.util.find.TextMatcher;
import net.quanonor.util.gui.JFrameSimpleRegExpressionHelper;
import net.quanonor.util.logging.JFrameLogginConfigurator;
import net.quanonor.util.logging.LoggingConfigLoader;

/**
 * Main window of Smart-Tail: menus, toolbar, output area and status bar.
 * Loads and stores configurations and starts tail and grep runs.
 */
public final class MainFrame extends JFrame implements FileViewable {

    /**
     * Holds the "info" marker. restoreWindowState reads it from preferences, where "0" means no
     * window position was ever saved, and applyProperties later overwrites it with the "info" key
     * of the loaded configuration.
     */
    private static String infoState;

    // static variables for the Log Analyser
    private static String analyserTarget;

    /**
     * Replaced by a new RegexStatistics object on every start in startTailOrGrep and handed to
     * JFrameStatistics.init, so the results window always shows figures for the latest run only.
     */
    private static RegexStatistics tailStatistics;

    // to have access to the main instance
    private static MainFrame instance;

    // global variables
    private TailManager tailCommander;
    /**
     * Created once in the constructor and kept for the whole life of the window. Every TailManager
     * is built on it, so the output panel and action handler set on it carry over when
     * startTailOrGrep or loadConfiguration swaps the manager.
     */
    private TailOutputController tailController;
    /**
     * Text to find in the output, set through setSearchText. runSearch does nothing while it is
     * null or empty.
     */
    private String findText;
    /**
     * Path of the properties file that loading and saving work on. saveConfigPathPref fills it
     * from preferences or the default when it is null or empty, and the named-config methods
     * repoint it before they reload.
     */
    private String configPath;

    /**
     * Search description from describeSearch, shown under the size line in the status panel
     * tooltip. In run mode 1 the deferred part of updateRunInfo computes it again.
     */
    private String fileSummary;

    /**
     * Result of the last findAll. highlightMatch takes one range from it per call, so repeated
     * Find Again steps through the matches.
     */
    private MatchList findResult;
    /**
     * Chooses which output area copy, select all, find and save work on. showPrimaryOutput sets it
     * to true and showSecondaryOutput sets it to false.
     */
    private boolean primaryOutputActive = true;
    /**
     * Set whenever the shown output area changes, so the next Find Again reruns the search on the
     * newly shown text. Offsets from the old text would not fit it.
     */
    private boolean searchRestartNeeded;

    /**
     * True when the window runs without a user interface. No Swing components are built in that
     * case, and several methods return at once because of it.
     */
    private boolean embedded;
    private boolean verbose;

    private Logger logger;

    /**
     * Total size in bytes of the files in the run. It is computed only in the deferred part of
     * updateRunInfo, for modes 2 and 3, and mode 1 shows the last value.
     */
    private long totalFileSize;

    /**
     * Number of paths from countPaths, updated by updateRunInfo in modes 2 and 3. openController
     * shows nothing when it is below 1 or above 511.
     */
    private int totalFileCount;
    /**
     * Number of initial-read callbacks received from the current manager. startTailOrGrep resets
     * it to 0, and once it reaches totalFiles the run is shown as Running or Done.
     */
    private int initialReadsDone;
    /**
     * Mode of the last updateRunInfo call: 1 after a filter change, 2 for refreshFileCount, 3
     * after a configuration load. The deferred runnable reads this field when it runs, not the
     * value it had when it was queued.
     */
    private int runMode;
    /**
     * Target count for the progress bar, set by setupProgressBar. In tail mode it counts non-zip
     * files, in grep mode all files, and 0 stops startTailOrGrep before anything starts.
     */
    private int totalFiles;
    /**
     * True only while pushFilterHistory rebuilds the combo list. removeAllItems and addItem fire
     * action events, and this flag makes updateSearchExpression ignore them instead of sending
     * half-built values to the manager.
     */
    private boolean suppressComboEvents;

    /**
     * Set true only when resolveLogAnalyser picks the pipe target, and false for the other two
     * targets. forwardLogLine sends lines to the analyser only while it is true.
     */
    private static boolean analyserPipeActive;

    /**
     * Reset to false by every applyProperties call, whatever the loaded file says. It is written
     * back as key_highlighting_on when saving.
     */
    private boolean highlightingOn;
    private boolean actionsOn;

    /**
     * Highlighting regex strings, rebuilt from key_highlighting_expressions.* keys on each load.
     * The getter creates an empty list when it is null.
     */
    private List highlightExpressions;

    /**
     * One ActionResult map per key_action_expressions.* key, holding the expression and its mail,
     * popup, sound and command settings. playActionSounds preloads the sound files named in these
     * maps.
     */
    private List actionConfigs;

    /**
     * At most one directory poller runs at a time. closePolling stops it and sets the field to
     * null before startPolling creates a new one.
     */
    private FilePoller poller;

    /**
     * getConfigDirectory uses this folder only while it exists and is a directory. Otherwise it
     * replaces it with the default folder under the user's home.
     */
    private String configDirectory;

    private String commandLogDirectory;

    /**
     * Size suffix for the toolbar icon names. For example "Play" + "16" + ".gif" loads Play16.gif
     * from the image directory.
     */
    private  String iconsizex = "16";

    // components
    JPanel centerPanel;
    /**
     * Area the current run writes to. setPrimaryOutput moves the previous primary into
     * secondaryOutput, which is what the Last menu item shows.
     */
    OutputArea primaryOutput;
    OutputArea secondaryOutput;
    JScrollPane outputScroll;
    JMenuBar menuBar;
    JMenu fileMenu;
    JMenu editMenu;
    JMenu runMenu;
    JMenu lookAndFeelMenu;
    JMenu viewMenu;
    JMenu analyseMenu;
    JMenu toolsMenu;
    JMenu helpMenu;
    JMenuItem manageConfigsItem;
    JMenuItem newItem;
    JMenuItem openItem;
    JMenuItem saveItem;
    JMenuItem saveAsItem;
    JMenuItem importItem;
    JMenuItem exportItem;
    JMenuItem saveOutputItem;
    JMenuItem saveSelectedItem;
    JMenuItem exitItem;
    JMenuItem selectAllItem;
    JMenuItem copyItem;
    JMenuItem findItem;
    JMenuItem findAgainItem;
    JMenuItem tailItem;
    JMenuItem grepItem;
    JMenuItem suspendItem;
    JMenuItem resumeItem;
    JMenuItem clearItem;
    JMenuItem stopItem;
    JMenuItem removeAllItem;
    JMenuItem modifyItem;
    JMenuItem actionsItem;
    JMenuItem highlightingItem;
    JMenuItem controllerItem;
    JMenuItem resultsItem;
    JMenuItem currentItem;
    JMenuItem lastItem;
    JMenuItem aboutItem;
    JMenuItem helpItem;
    JMenuItem systemInfoItem;
    JMenuItem expressionBuilderItem;
    JMenuItem searchExpressionItem;
    JMenuItem loggingItem;
    JMenuItem logAnalyserItem;
    JMenuItem analyserSettingsItem;
    JCheckBoxMenuItem monospacedItem;
    JCheckBoxMenuItem lineWrapItem;
    JToolBar toolBar;
    JButton tailButton;
    JButton grepButton;
    JToggleButton suspendToggle;
    JButton clearButton;
    JButton stopButton;
    JButton modifyButton;
    JButton resultsButton;
    JButton analyseButton;
    JButton controllerButton;
    JButton findButton;
    JButton findAgainButton;
    JButton removeAllButton;
    JComboBox filterCombo;
    JPanel statusPanel;
    JLabel modeLabel;
    JLabel stateLabel;
    JLabel fileCountLabel;
    JPanel progressHolder;
    JProgressBar progressBar;
    JCheckBox scrollToEndBox;

    public static String getInfoState() { return infoState; }
    private static void setInfoState(String aState) { infoState = aState; }

    /**
     * In the GUI case the output area and controller must exist before buildUserInterface, because
     * restoreWindowState inside it configures primaryOutput and builds a manager on
     * tailController. A failed load is logged and resources are released, but the window still
     * opens with the welcome text. The embedded case loads the configuration and starts the run at
     * once. The static instance is set last, so static helpers that go through it see null until
     * the constructor returns.
     */
    public MainFrame(boolean isEmbedded, boolean verbosity, String configFilePath, boolean isTailRun) {
        logger = Logger.getLogger(getClass().getName());
        initLogging();
        this.embedded = isEmbedded;
        this.verbose = verbosity;
        this.configPath = configFilePath;
        if (!embedded) {
            primaryOutput = OutputAreaFactory.create(this);
            tailController = new TailOutputController(this, primaryOutput, embedded);
            buildUserInterface();
            try {
                // The false flag makes loadConfiguration call startBackgroundLoad as well, which
                // stores the configuration path in preferences and starts a StartupLoader.
                loadConfiguration(false);
            }
            catch (Exception exc) {
                logger.warning("Problem with loading configuration from file: " + exc.getMessage());
                releaseResources();
            }
            showWelcomeText();
        }
        else {
            // Without a user interface the controller gets a null output panel, so output can only
            // go to the places the manager writes to itself.
            tailController = new TailOutputController(this, null, embedded);
            try {
                loadConfiguration(false);
            }
            catch (Exception exc) {
                logger.warning("Problem with loading configuration from file: " + exc.getMessage());
                releaseResources();
            }
            // In verbose embedded mode the manager's description goes to standard output before
            // the run starts, so the loaded settings can be checked from the console.
            if (verbose) System.out.println(tailCommander.toString());
            startCommander(isTailRun);
        }
        instance = this;
    }

    /**
     * Creates every menu, toolbar button and status component, then restores preferences and
     * attaches the listeners. restoreWindowState runs before the combo box's action listener is
     * added, so filling the saved filter history fires no updateSearchExpression. The frame
     * becomes visible only at the end, after the content pane is filled.
     */
    private void buildUserInterface() {
        setDefaultLookAndFeelDecorated(true);
        setTitle("Smart-Tail");
        addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent e) {
                closeApplication();
            }
        });

        setIconImage(loadFrameIcon());

        String imageDirectory = "/net/quanonor/tail/img/";
        String imageTail = "Play24.gif";
        String tailImgPath = imageDirectory + imageTail;
        // Used only as a check: the toolbar buttons are created only when this resource can be
        // found.
        URL tailUrl = getClass().getResource(tailImgPath);

        centerPanel = new JPanel();
        new JPanel();

        outputScroll = new JScrollPane();

        // menu setting
        menuBar = new JMenuBar();
        fileMenu = new JMenu("File");
        editMenu = new JMenu("Edit");
        runMenu = new JMenu("Run");
        analyseMenu = new JMenu("Analyse");
        viewMenu = new JMenu("View");
        lookAndFeelMenu = new JMenu("Look and Feel");
        toolsMenu = new JMenu("Tools");
        helpMenu = new JMenu("Help");
        manageConfigsItem = new JMenuItem("Manage Configurations...");

        newItem = new JMenuItem("New...");
        openItem = new JMenuItem("Open...");
        saveItem = new JMenuItem("Save");
        saveAsItem = new JMenuItem("Save As...");
        importItem = new JMenuItem("Import Configuration...");
        exportItem = new JMenuItem("Export Configuration...");
        saveOutputItem = new JMenuItem("Save Output...");
        saveSelectedItem = new JMenuItem("Save Selected Output...");
        exitItem = new JMenuItem("Exit");
        selectAllItem = new JMenuItem("Select All");
        copyItem = new JMenuItem("Copy");
        findItem = new JMenuItem("Find...");
        findAgainItem = new JMenuItem("Find Again");
        tailItem = new JMenuItem("Tail");
        grepItem = new JMenuItem("Grep");
        suspendItem = new JMenuItem("Suspend");
        resumeItem = new JMenuItem("Resume");
        clearItem = new JMenuItem("Clear");
        stopItem = new JMenuItem("Stop");
        removeAllItem = new JMenuItem("Remove All Files...");
        modifyItem = new JMenuItem("Modify Current Configuration...");
        actionsItem = new JMenuItem("Actions...");
        highlightingItem = new JMenuItem("Highlighting...");
        controllerItem = new JMenuItem("Controller...");
        resultsItem = new JMenuItem("Results...");
        currentItem = new JMenuItem("Current");
        lastItem = new JMenuItem("Last");
        aboutItem = new JMenuItem("About...");
        helpItem = new JMenuItem("Help...");
        systemInfoItem = new JMenuItem("System Info...");
        expressionBuilderItem = new JMenuItem("Search Expression Builder/Referenz...");
        searchExpressionItem = new JMenuItem("Search Expression...");
        loggingItem = new JMenuItem("Logging...");
        logAnalyserItem = new JMenuItem("Logfile Analyser...");
        analyserSettingsItem = new JMenuItem("Settings Logfile Analyser...");
        monospacedItem = new JCheckBoxMenuItem("Monospaced");
        lineWrapItem = new JCheckBoxMenuItem("Line Wrap");

        // status bar
        statusPanel = new JPanel();
        modeLabel = new JLabel(" ");
        stateLabel = new JLabel(" ");
        fileCountLabel = new JLabel(" ");
        progressHolder = new JPanel();
        scrollToEndBox = new JCheckBox();

        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(viewMenu);
        menuBar.add(runMenu);
        menuBar.add(analyseMenu);
        menuBar.add(toolsMenu);
        menuBar.add(helpMenu);
        // Mnemonics
        fileMenu.setMnemonic('F');
        editMenu.setMnemonic('E');
        runMenu.setMnemonic('R');
        analyseMenu.setMnemonic('A');
        viewMenu.setMnemonic('V');
        toolsMenu.setMnemonic('T');
        helpMenu.setMnemonic('H');
        manageConfigsItem.setMnemonic('M');
        newItem.setMnemonic('N');
        openItem.setMnemonic('O');
        saveItem.setMnemonic('S');
        saveAsItem.setMnemonic('A');
        importItem.setMnemonic('I');
        exportItem.setMnemonic('E');
        saveOutputItem.setMnemonic('O');
        saveSelectedItem.setMnemonic('a');
        exitItem.setMnemonic('x');
        selectAllItem.setMnemonic('A');
        copyItem.setMnemonic('C');
        findItem.setMnemonic('F');
        findAgainItem.setMnemonic('i');
        tailItem.setMnemonic('T');
        grepItem.setMnemonic('G');
        suspendItem.setMnemonic('S');
        resumeItem.setMnemonic('R');
        clearItem.setMnemonic('C');
        stopItem.setMnemonic('p');
        removeAllItem.setMnemonic('R');
        highlightingItem.setMnemonic('H');
        controllerItem.setMnemonic('o');
        resultsItem.setMnemonic('R');
        modifyItem.setMnemonic('y');
        actionsItem.setMnemonic('c');
        currentItem.setMnemonic('u');
        lastItem.setMnemonic('L');
        aboutItem.setMnemonic('A');
        helpItem.setMnemonic('H');
        systemInfoItem.setMnemonic('S');
        // Checkboxes
        monospacedItem.setMnemonic('M');
        lineWrapItem.setMnemonic('W');
        // Look and Feel
        lookAndFeelMenu.setMnemonic('a');
        // Expression Builder, Logging and Analyser
        expressionBuilderItem.setMnemonic('B');
        searchExpressionItem.setMnemonic('S');
        loggingItem.setMnemonic('L');
        logAnalyserItem.setMnemonic('L');
        analyserSettingsItem.setMnemonic('A');

        // Accelerators
        selectAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
                InputEvent.CTRL_MASK));
        copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                InputEvent.CTRL_MASK));
        findItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
                InputEvent.CTRL_MASK));
        removeAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
                InputEvent.CTRL_MASK));
        tailItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
                InputEvent.CTRL_MASK));
        grepItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G,
                InputEvent.CTRL_MASK));
        saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                InputEvent.CTRL_MASK));
        openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                InputEvent.CTRL_MASK));
        newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                InputEvent.CTRL_MASK));
        helpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        findAgainItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        logAnalyserItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        resultsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
        manageConfigsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F8,
                0));
        modifyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
        expressionBuilderItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_F11, 0));
        searchExpressionItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12,
                0));

        // Each icon path is the image directory, then a base name, then iconsizex, then ".gif".
        // The suspend toggle, for example, loads "SupsendResume16.gif", spelled exactly as the
        // resource is named.
        if (tailUrl != null) {
            tailButton = new JButton(new ImageIcon(getClass().getResource(imageDirectory + "FastForward" + iconsizex + ".gif")));
            grepButton = new JButton(new ImageIcon(getClass().getResource(imageDirectory + "Play" + iconsizex + ".gif")));
            suspendToggle = new JToggleButton(new ImageIcon(getClass().getResource(imageDirectory + "SupsendResume" + iconsizex + ".gif")));
            clearButton = new JButton(new ImageIcon(getClass().getResource(imageDirectory + "Delete" + iconsizex + ".gif")));
            stopButton = new JButton(new ImageIcon(getClass().getResource(imageDirectory + "Stop" + iconsizex + ".gif")));
            modifyButton = new JButton(new ImageIcon(getClass().getResource(imageDirectory + "Preferences" + iconsizex + ".gif")));
            resultsButton = new JButton(new ImageIcon(getClass().getResource(imageDirectory + "Zoom" + iconsizex + ".gif")));
            findButton = new JButton(new ImageIcon(getClass().getResource(imageDirectory + "Find" + iconsizex + ".gif")));
            findAgainButton = new JButton(new ImageIcon(getClass().getResource(imageDirectory + "FindAgain" + iconsizex + ".gif")));
            controllerButton = new JButton(new ImageIcon(getClass().getResource(imageDirectory + "Host" + iconsizex + ".gif")));
            removeAllButton = new JButton(new ImageIcon(getClass().getResource(imageDirectory + "Export" + iconsizex + ".gif")));
            analyseButton = new JButton(new ImageIcon(getClass().getResource(imageDirectory + "History" + iconsizex + ".gif")));
            tailButton.setToolTipText("<html><p><b>Start Tail</b></p>"
                    + "<p>Quick Start:"
                    + "<ul>"
                    + "<li>Drag'n Drop Files or Directories into the Window.</li>"
                    + "<li>Give a Search Expression (optional).</li>"
                    + "</ul>" + "</p>" + "</html>");
            grepButton.setToolTipText("<html><p><b>Start Grep</b></p><p>Quick Start:"
                            + "<ul>"
                            + "<li>Drag'n Drop Files or Directories into the Window.</li>"
                            + "<li>Give a Search Expression (optional).</li>"
                            + "</ul>"
                            + "</p>" + "<p>Note: Behaviour is \"grep\"-like.<br>If no search expression is given all file content is outputted.</p>"
                            + "</html>");
            suspendToggle.setToolTipText("<html>"
                            + "Suspend all Tails.<br>Switch Filters and Output off but<br>keep at the End of all tailed Files."
                            + "</html>");
            clearButton.setToolTipText("Clear Text Area");
            stopButton.setToolTipText("Stop");
            modifyButton.setToolTipText("Modify Configuration F9");
            resultsButton.setToolTipText("Show Results F6");
            analyseButton.setToolTipText("Show Analyser F5");
            controllerButton
                    .setToolTipText("<html><b>Opens the Controller</b><br>"
                            + "- Status of Files<br>" + "- Suspend / Resume of Files<br>" + "- Search Expressions of Files<br>"
                            + "</html>");
            findButton.setToolTipText("Find Ctrl-F");
            findAgainButton.setToolTipText("Find Again F3");
            removeAllButton.setToolTipText("Remove All Files Ctrl-R");

        }
        lookAndFeelMenu.setToolTipText("<html>Changes the Look and Feel"
                + "<br>Experimental !" + "<br>Resize windows manually in "
                + "case some components will be not visible</html>");
        scrollToEndBox.setToolTipText("<html>Scroll down automatically<br>"
                        + "Tail-Mode only</html>");
        // Starting state with nothing running: suspend, stop, resume and clear are off. The
        // Current and Last items stay off until a second output area exists.
        suspendToggle.setEnabled(false);
        stopButton.setEnabled(false);
        findButton.setEnabled(true);
        findAgainButton.setEnabled(true);
        resumeItem.setEnabled(false);
        suspendItem.setEnabled(false);
        clearItem.setEnabled(false);
        stopItem.setEnabled(false);
        currentItem.setEnabled(false);
        lastItem.setEnabled(false);
        findItem.setEnabled(true);
        findAgainItem.setEnabled(true);

        // combo box
        filterCombo = new JComboBox();
        filterCombo.setEditable(true);
        filterCombo
                .setToolTipText("<html>"
                        + "<b>Search Expression</b>"
                        + "<br>You can use regular Expressions and \"<b>AND</b>\"."
                        + "<br>Example: \"Oktoberfest <b>AND</b> Munich\"."
                        + "<br>Finds lines containing both \"<b>Oktoberfest</b>\" AND "
                        + "\"<b>Munich</b>\"."
                        + "<br><br><b>Exlude Expression</b>"
                        + "<br>Set in the \"Modify Dialog\"."
                        + "<br><br>For assistance see menu \"Tools\"."
                        + "<html>");

        // menu creation
        fileMenu.add(newItem);
        fileMenu.add(openItem);
        fileMenu.addSeparator();
        fileMenu.add(saveItem);
        fileMenu.add(saveAsItem);
        fileMenu.add(importItem);
        fileMenu.add(exportItem);
        fileMenu.addSeparator();
        fileMenu.add(modifyItem);
        fileMenu.add(manageConfigsItem);
        fileMenu.addSeparator();
        fileMenu.add(removeAllItem);
        fileMenu.addSeparator();
        fileMenu.add(actionsItem);
        fileMenu.addSeparator();
        fileMenu.add(saveOutputItem);
        fileMenu.add(saveSelectedItem);
        fileMenu.addSeparator();
        fileMenu.add(exitItem);
        exitItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                closeApplication();
            }
        });

        editMenu.add(selectAllItem);
        editMenu.add(copyItem);
        editMenu.addSeparator();
        editMenu.add(findItem);
        editMenu.add(findAgainItem);

        viewMenu.add(monospacedItem);
        viewMenu.add(lineWrapItem);
        viewMenu.addSeparator();
        viewMenu.add(clearItem);
        viewMenu.addSeparator();
        viewMenu.add(currentItem);
        viewMenu.add(lastItem);
        viewMenu.addSeparator();
        viewMenu.add(highlightingItem);
        viewMenu.addSeparator();
        viewMenu.add(lookAndFeelMenu);
        buildLookAndFeelMenu();

        runMenu.add(tailItem);
        runMenu.add(grepItem);
        runMenu.addSeparator();
        runMenu.add(suspendItem);
        runMenu.add(resumeItem);
        runMenu.addSeparator();
        runMenu.add(stopItem);
        runMenu.addSeparator();
        runMenu.add(controllerItem);

        analyseMenu.add(resultsItem);
        analyseMenu.add(logAnalyserItem);
        analyseMenu.add(analyserSettingsItem);

        helpMenu.add(aboutItem);
        helpMenu.add(helpItem);
        helpMenu.addSeparator();
        helpMenu.add(systemInfoItem);

        toolsMenu.add(searchExpressionItem);
        toolsMenu.add(expressionBuilderItem);
        toolsMenu.addSeparator();
        toolsMenu.add(loggingItem);

        setJMenuBar(menuBar);

        // toolbar creation
        toolBar = new JToolBar();
        toolBar.setFloatable(true);
        toolBar.add(tailButton);
        toolBar.add(grepButton);
        toolBar.addSeparator();
        toolBar.add(suspendToggle);
        toolBar.add(stopButton);
        toolBar.addSeparator();
        toolBar.add(clearButton);
        toolBar.addSeparator();
        toolBar.add(modifyButton);
        toolBar.add(resultsButton);
        toolBar.add(analyseButton);
        toolBar.add(controllerButton);
        toolBar.addSeparator();
        toolBar.add(findButton);
        toolBar.add(findAgainButton);
        toolBar.setFloatable(true);
        toolBar.addSeparator();
        toolBar.add(removeAllButton);
        toolBar.add(new JLabel("   Filter"));
        toolBar.addSeparator();
        toolBar.add(filterCombo);

        // enable the tool menu items only if the optional tools are available
        try {
            Class.forName("net.quanonor.regexassistant.gui.JFrameRegExpAssistant");
            expressionBuilderItem.setEnabled(true);
        }
        catch (Exception e) {
            expressionBuilderItem.setEnabled(false);
        }
        try {
            Class.forName("net.quanonor.loganalyser.gui.JFrameLogFileAnalyser");
            logAnalyserItem.setEnabled(true);
        }
        catch (Exception e) {
            logAnalyserItem.setEnabled(false);
        }

        /* ======================================== */
        /* Layout and Listeners */
        /* ======================================== */

        // Output and Scrollbar
        GridBagLayout gb = new GridBagLayout();
        centerPanel.setLayout(gb);
        GridBagConstraints gc = new GridBagConstraints();

        // Row 1 with both weights set to 1.0 and fill BOTH lets the scroll pane take all free
        // space in the center panel.
        gc = new GridBagConstraints();
        gc.fill = java.awt.GridBagConstraints.BOTH;
        gc.gridx = 0;
        gc.gridy = 1;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gb.setConstraints(outputScroll, gc);
        centerPanel.add(outputScroll);

        // STATUS PANEL
        gb = new GridBagLayout();
        statusPanel.setLayout(gb);

        // Status row from left to right: mode, state, file count, progress holder and
        // scroll-to-end box. Only the progress holder has a weightx of 1.0, so it takes all the
        // extra width while the labels stay at their preferred size.
        gc = new GridBagConstraints();
        gc.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gc.anchor = java.awt.GridBagConstraints.WEST;
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0;
        gc.insets = new Insets(0, 5, 0, 0);
        gb.setConstraints(modeLabel, gc);
        statusPanel.add(modeLabel);

        gc = new GridBagConstraints();
        gc.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 0;
        gc.insets = new Insets(0, 7, 0, 0);
        gb.setConstraints(stateLabel, gc);
        statusPanel.add(stateLabel);

        gc = new GridBagConstraints();
        gc.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gc.gridx = 2;
        gc.gridy = 0;
        gc.weightx = 0;
        gc.insets = new Insets(0, 7, 0, 11);
        gb.setConstraints(fileCountLabel, gc);
        statusPanel.add(fileCountLabel);

        gc = new GridBagConstraints();
        gc.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gc.gridx = 3;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.insets = new Insets(0, 5, 0, 7);
        gb.setConstraints(progressHolder, gc);
        statusPanel.add(progressHolder);

        gc = new GridBagConstraints();
        gc.fill = java.awt.GridBagConstraints.NONE;
        gc.gridx = 4;
        gc.gridy = 0;
        gc.insets = new Insets(0, 0, 0, 0);
        gb.setConstraints(scrollToEndBox, gc);
        statusPanel.add(scrollToEndBox);

        // Reads the saved size, position, view toggles, filter history and analyser target before
        // any listener exists, and creates a first TailManager on tailController.
        restoreWindowState();

        // Menu item tail
        tailItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                // The mode is set on the current manager first, because setupProgressBar counts
                // files according to it before the new manager is copied from it.
                if (tailCommander != null) tailCommander.setTailMode(true);
                startTailOrGrep();
            }
        });

        // Menu item grep
        grepItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                // Grep mode counts all files for the progress bar, not only non-zip files.
                if (tailCommander != null) tailCommander.setTailMode(false);
                startTailOrGrep();

            }
        });

        // Menu item stop
        stopItem.addActionListener(new ActionListener() {
            // Stop cleans up the manager and removes the progress bar, but keeps the manager
            // object, so its configuration stays for the next start.
            public final void actionPerformed(ActionEvent ae) {
                setStoppedControls();
            }
        });

        // Menu item resume
        resumeItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                // Works the same way as deselecting the suspend toggle: it clears the toggle,
                // resets its tooltip to the suspend wording and resumes all tails.
                if (tailCommander == null) return;
                clearItem.setEnabled(false);
                suspendItem.setEnabled(true);
                resumeItem.setEnabled(false);
                suspendToggle.setSelected(false);
                suspendToggle
                        .setToolTipText("<html>"
                                + "Suspend all Tails.<br>Switch Filters and Output off but<br>keep at the End of all tailed Files."
                                + "</html>");
                tailCommander.resumeTails();
            }
        });

        // Menu item suspend
        suspendItem.addActionListener(new ActionListener() {
            // Works the same way as selecting the toggle. Clear is enabled while paused, because
            // no new output arrives then.
            public final void actionPerformed(ActionEvent ae) {
                if (tailCommander == null) return;
                clearButton.setEnabled(true);
                clearItem.setEnabled(true);
                suspendItem.setEnabled(false);
                resumeItem.setEnabled(true);
                suspendToggle.setSelected(true);
                suspendToggle
                        .setToolTipText("<html>"
                                + "Resume all Tails.<br>Switch Filters and Output on."
                                + "</html>");
                tailCommander.pauseTails();
            }
        });

        // Menu item modify configuration
        modifyItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                showModifyWindow();
            }
        });

        // Menu item show Controller
        controllerItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openController();
            }
        });

        // Menu item show current output
        currentItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                showPrimaryOutput();
            }
        });

        // Menu item show last output
        lastItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                showSecondaryOutput();
            }
        });

        // Select all listener
        selectAllItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                selectAllOutput();
            }
        });

        // Copy listener
        copyItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // Copies from whichever area is shown, so after switching to Last the copied text
                // comes from the previous run.
                OutputArea textArea = null;
                if (primaryOutputActive) textArea = primaryOutput;
                else textArea = secondaryOutput;
                ((JTextComponent) textArea).copy();
            }
        });

        // Find Action Listener
        findItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                openFindDialog();
            }
        });

        // Find Again listener
        findAgainItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // Any exception from stepping through the matches is printed and shown in an error
                // dialog, so a failed find never stops the event thread.
                try {
                    highlightMatch();
                }
                catch (Exception exc) {
                    exc.printStackTrace();
                    showError(exc.getMessage());
                }
            }
        });

        // Menu item show about dialog
        aboutItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openAbout();
            }
        });

        // Menu item show help
        helpItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openHelp();
            }
        });

        // Menu item system dialog
        systemInfoItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openSystemInfo();
            }
        });

        // Button tail
        tailButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                if (tailCommander != null) tailCommander.setTailMode(true);
                startTailOrGrep();

            }
        });

        // Button grep
        grepButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                if (tailCommander != null) tailCommander.setTailMode(false);
                startTailOrGrep();
            }
        });

        // Button stop
        stopButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                setStoppedControls();
            }
        });

        // Suspend and Resume Toggle
        suspendToggle.addActionListener(new ActionListener() {
            // The toggle's new selection decides what happens: selected pauses all tails,
            // deselected resumes them. The tooltip always describes what the next click will do.
            public final void actionPerformed(ActionEvent ae) {
                if (tailCommander == null) return;
                if (suspendToggle.isSelected()) {
                    suspendToggle
                            .setToolTipText("<html>"
                                    + "Resume all Tails.<br>Switch Filters and Output on."
                                    + "</html>");
                    clearButton.setEnabled(true);
                    clearItem.setEnabled(true);
                    suspendItem.setEnabled(false);
                    resumeItem.setEnabled(true);
                    tailCommander.pauseTails();
                }
                else {
                    suspendToggle
                            .setToolTipText("<html>"
                                    + "Suspend all Tails.<br>Switch Filters and Output off but<br>keep at the End of all tailed Files."
                                    + "</html>");
                    clearItem.setEnabled(false);
                    suspendItem.setEnabled(true);
                    resumeItem.setEnabled(false);
                    tailCommander.resumeTails();
                }
            }
        });

        // Button modify configuration
        modifyButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                showModifyWindow();
            }
        });

        // Button controller
        controllerButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openController();
            }
        });

        // Listener for find button
        findButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openFindDialog();
            }
        });

        // Listener for find again button
        findAgainButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                try {
                    highlightMatch();
                }
                catch (Exception exc) {
                    exc.printStackTrace();
                    showError(exc.getMessage());
                }
            }
        });

        // Config manager
        manageConfigsItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openConfigManager();
            }
        });

        // Create new config
        newItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openNewConfigDialog();
            }
        });

        // Open config
        openItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openCurrentConfigManager();
            }
        });

        // Save config command and shortcut
        saveItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                saveConfigFromMenu();
            }
        });

        // Save as command and shortcut
        saveAsItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openSaveAsDialog();
            }
        });

        // Import configuration
        importItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                loadConfigFile();
            }
        });

        // Export configuration
        exportItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                exportConfiguration();
            }
        });

        // Toggle font for checkbox monospaced
        monospacedItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                toggleMonospaced();
            }
        });

        // Toggle line wrap
        lineWrapItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                toggleLineWrap();
            }
        });

        // Expression builder
        expressionBuilderItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openRegExpAssistant();
            }
        });

        // Simple search expression dialog
        searchExpressionItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openRegExpHelperFromMenu();
            }
        });

        // Logging configurator
        loggingItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openLoggingFromMenu();
            }
        });

        // Log analyser
        logAnalyserItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openAnalyserFromMenu();
            }
        });

        // Log analyser settings dialog
        analyserSettingsItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openLogAnalyserSettings();
            }
        });

        // Save the text to file
        saveOutputItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                saveOutputToFile();
            }
        });

        // Save the selected text to file
        saveSelectedItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                saveOutputSelection();
            }
        });

        // Clear item
        clearItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                handleClearItem();
            }
        });

        // Clear button
        clearButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                handleClearButton();
            }
        });

        // Filter List
        filterCombo.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                refreshFilterSelection();
            }
        });

        // Remove all files
        removeAllItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                removeAllFiles();
            }
        });

        // Remove all files
        removeAllButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                // The toolbar button and the menu item both end in removeAllFiles, so they behave
                // the same.
                removeAllFilesFromEvent(ae);
            }
        });

        // Show results from Analyse-Menu
        resultsItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openStatistics();
            }
        });

        // Show results from button
        resultsButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openStatisticsWindow();
            }
        });

        // Show log analyser
        analyseButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openLogAnalyserButton();
            }
        });

        // Show highlighting dialog
        highlightingItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openHighlightingDialog();
            }
        });

        // Scroll to end checkbox
        scrollToEndBox.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                toggleAutoScroll();
            }
        });

        // Show actions dialog
        actionsItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                openActionsDialog();
            }
        });

        // Toolbar north, output center, status bar south. The center panel grows with the window
        // because of the weights set on its constraints above.
        this.getContentPane().add(toolBar, BorderLayout.NORTH);
        this.getContentPane().add(centerPanel, BorderLayout.CENTER);
        this.getContentPane().add(statusPanel, BorderLayout.SOUTH);

        // Focus goes to the filter combo, so a search expression can be typed right after start.
        this.setVisible(true);
        filterCombo.requestFocus();
    }

    /**
     * Splits the text on the exact string " AND ", with spaces and in capitals, and drops empty
     * parts. "error AND  AND timeout" gives [error, timeout], while "error and timeout" stays one
     * expression because lowercase is not split. The list replaces the manager's search
     * expressions, the MainWindow gets the manager, and updateRunInfo(1) refreshes the status
     * tooltip.
     */
    private void applyFilterExpression(String expression) {
        if (tailCommander == null) return;
        String[] parts = expression.split(" AND ");
        List filters = new ArrayList();
        for (int i = 0; i < parts.length; i++) {
            String trimmed = parts[i].trim();
            // must not be an empty string
            if (!"".equals(trimmed)) filters.add(trimmed);
        }
        tailCommander.setSearchExpressions(filters);
        // MainWindow.open returns the window for this manager, and setTailConfig hands it the
        // updated manager, so its view of the expressions matches the combo.
        MainWindow mw = MainWindow.open(this, tailCommander);
        mw.setTailConfig(tailCommander);
        updateRunInfo(1);
    }

    /**
     * After a configuration is loaded, this puts the manager's stored search expressions back into
     * the combo box. Nothing happens in embedded mode.
     */
    private void applyStoredFilters() {
        if (embedded || tailCommander == null) return;
        applySearchFilters(tailCommander.getSearchExpressions());
    }

    /**
     * Writes the list to the combo first and then sets the same list on the manager, so both hold
     * the same expressions. A null list changes nothing.
     */
    private void applySearchFilters(List filters) {
        if (filters == null) return;
        if (embedded) return;
        applyFilterList(filters);
        if (tailCommander != null) tailCommander.setSearchExpressions(filters);
    }

    public final void exitProgram() {
        logger.info(toString() + " Programm exits with status 0 (normal)...");
        System.exit(0);
    }

    /**
     * Joins the expressions with " AND ", the reverse of applyFilterExpression: [error, timeout]
     * becomes "error AND timeout". An empty list gives "". The joined text becomes the first
     * history entry, unless it already is the first.
     */
    public final void applyFilterList(List searchExpressions) {
        StringBuffer buf = new StringBuffer();
        // join the expressions for the comboBox
        for (java.util.Iterator it = searchExpressions.iterator(); it.hasNext();) {
            String expression = (String) it.next();
            if (buf.length() > 0) buf.append(" AND ");
            buf.append(expression);
        }
        updateExcludeTooltip();
        pushFilterHistory(buf.toString());
    }

    public final void setConfigPath(String configFilePath) {
        this.configPath = configFilePath;
    }

    /**
     * While the modify window is open, the run controls are disabled, the typed combo text is sent
     * to the manager first so the dialog shows it, and directory polling is stopped. Returns at
     * once when there is no manager.
     */
    public final void showModifyWindow() {
        if (tailCommander == null) return;
        MainWindow mw = MainWindow.open(this, tailCommander);
        mw.setTailConfig(tailCommander);
        disableRunControls();
        updateSearchExpression();
        closePolling();
        mw.show();
        mw.requestFocus();
        mw.toFront();
    }

    /**
     * The filter editor turns yellow and its tooltip names the exclude expression when a non-empty
     * exclude expression is set. Null and "" both give white and the default tooltip. Expects
     * tailCommander to be set, since it is read without a check.
     */
    private void updateExcludeTooltip() {
        String notExcludedTT = "<html>"
                + "<b>Search Expression</b>"
                + "<br>You can use regular Expressions and \"<b>AND</b>\"."
                + "<br>Example: \"Oktoberfest <b>AND</b> Munich\"."
                + "<br>Finds lines containing both \"<b>Oktoberfest</b>\" AND "
                + "\"<b>Munich</b>\"."
                + "<br><br><b>Exlude Expression</b>"
                + "<br>Set in the \"Modify Configuration\"- Dialog (F9)."
                + "<br><br>For assistance see menu \"Tools\"." + "<html>";

        String excludeExpression = tailCommander.getExcludeExpression();
        String excludeTT = "<html>"
                + "<b>"
                + excludeExpression
                + "</b>"
                + "<br>is set as \"Exclude Expression\"</font>"
                + "<br>Open the \"Modify Configuration\"- Dialog (F9) to edit or remove it."
                + "<html>";

        // Null and empty are handled the same way here, so a configuration without the exclude key
        // looks just like one with an empty value.
        if (excludeExpression == null) {
            filterCombo.getEditor().getEditorComponent().setBackground(
                    Color.WHITE);
            filterCombo.setToolTipText(notExcludedTT);
        }
        else if (excludeExpression.equals("")) {
            filterCombo.getEditor().getEditorComponent().setBackground(
                    Color.WHITE);
            filterCombo.setToolTipText(notExcludedTT);

        }
        else if (excludeExpression.length() > 0) {
            filterCombo.getEditor().getEditorComponent().setBackground(
                    Color.yellow);
            filterCombo.setToolTipText(excludeTT);
        }
        else logger
                .fine("Programmer, please check the coloring of the combobox for the search expression in the main window.");
    }

    /**
     * Saves the frame bounds, the view toggles, the filter history, the analyser target and the
     * scroll setting. Setting "info" to "1" tells restoreWindowState on the next start to use the
     * saved position instead of centering the window.
     */
    private void saveWindowPreferences() {
        int frameX = getX();
        int frameY = getY();
        Dimension dim = getSize();
        int frameHeight = (int) dim.getHeight();
        int frameWidth = (int) dim.getWidth();
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        prefs.putInt("frame_x", frameX);
        prefs.putInt("frame_y", frameY);
        prefs.putInt("frame_height", frameHeight);
        prefs.putInt("frame_width", frameWidth);
        prefs.putBoolean("line_wrap", lineWrapItem.isSelected());
        prefs.putBoolean("monospaced", monospacedItem.isSelected());
        prefs.put("info", "1");
        // save all items filter list
        int size = filterCombo.getItemCount();
        // Non-empty entries of combo indices 0 to 51 (the break comes after index 51) are stored
        // under consecutive indices from 0 and the next index is removed, because
        // restoreWindowState reads from index 0 and stops at the first missing or empty value.
        int stored = 0;
        for (int i = 0; i < size; i++) {
            String val = (String) filterCombo.getItemAt(i);
            if (!"".equals(val)) {
                try {
                    prefs.put(
                            "prop_key_reg_exp_main_window." + stored,
                            val);
                    stored++;
                }
                catch (Exception exc) {}
            }
            if (i > 50) break;
        }
        prefs.remove("prop_key_reg_exp_main_window." + stored);
        prefs.put("key_send_to_analyser", analyserTarget);
        prefs.putBoolean("key_scroll_to_end", scrollToEndBox.isSelected());
    }

    /**
     * Always resets the clips first, so clips from an earlier configuration are dropped even when
     * the new list is null or empty. Only sound paths that are not null and not "" are preloaded.
     * A loading failure is logged and, with a user interface, also shown in a dialog.
     */
    public final void playActionSounds(List results) {
        ActionResult result;
        String soundFilePath;

        Sounds.resetClips();
        if (results == null) return;
        if (results.isEmpty()) return;
        Iterator it = results.iterator();
        List soundFiles = new ArrayList();
        while (it.hasNext()) {
            result = (ActionResult) it.next();
            soundFilePath = (String) result.get("key_action_sound_file");
            if (soundFilePath != null) {
                if (!"".equals(soundFilePath)) {
                    soundFiles.add(soundFilePath);
                }
            }
        }
        try {
            Sounds.preload(soundFiles);
        }
        catch (Exception exc) {
            logger.warning("At least one clip could not be loaded. Original message is: "
                            + exc.getMessage());
            if (!embedded) {
                showError("At least one clip could not be loaded.\n\nOriginal message is:\n" + exc.getMessage());
            }
        }
    }

    /**
     * The viewport shows a single component, so callers run clearViewport first to swap what is
     * shown.
     */
    private void attachOutput(OutputArea textArea) {
        outputScroll.getViewport().add((JComponent) textArea);
    }

    private void clearViewport() { outputScroll.getViewport().removeAll(); }

    /**
     * The new area becomes primary and the old primary becomes secondary, which drops the previous
     * secondary. The new area takes the current wrap and monospace settings, and Last is enabled
     * because a previous output now exists.
     */
    public final void setPrimaryOutput(OutputArea textArea) {
        textArea.setEditable(true);
        textArea.setLineWrap(lineWrapItem.isSelected());
        textArea.setMonospaced(monospacedItem.isSelected());
        secondaryOutput = null;
        clearViewport();
        secondaryOutput = primaryOutput;
        primaryOutput = textArea;
        attachOutput(primaryOutput);
        lastItem.setEnabled(true);
    }

    /**
     * Switching views sets searchRestartNeeded, so the next Find Again searches the newly shown
     * text. Current is disabled because it is already shown.
     */
    private void showPrimaryOutput() {
        primaryOutputActive = true;
        searchRestartNeeded = true;
        currentItem.setEnabled(false);
        lastItem.setEnabled(true);
        clearViewport();
        attachOutput(primaryOutput);
        primaryOutput.setLineWrap(lineWrapItem.isSelected());
        primaryOutput.setMonospaced(monospacedItem.isSelected());
        primaryOutput.setEditable(true);

    }

    /**
     * Expects secondaryOutput to be set, which is the case only after setPrimaryOutput has run,
     * and that is when Last is enabled.
     */
    private void showSecondaryOutput() {
        primaryOutputActive = false;
        searchRestartNeeded = true;
        currentItem.setEnabled(true);
        lastItem.setEnabled(false);
        clearViewport();
        attachOutput(secondaryOutput);
        secondaryOutput.setLineWrap(lineWrapItem.isSelected());
        secondaryOutput.setMonospaced(monospacedItem.isSelected());
        secondaryOutput.setEditable(true);
    }

    public final void setHighlightingOn(boolean on) {
        this.highlightingOn = on;
    }

    public final boolean isHighlightingOn() {
        return highlightingOn;
    }

    public final void setHighlightExpressions(List expressions) {
        this.highlightExpressions = expressions;
    }

    public final List getHighlightExpressions() {
        // Created lazily, so callers always get a list they can add to, even before any
        // configuration is loaded.
        if (highlightExpressions == null) {
            highlightExpressions = new ArrayList();
        }
        return highlightExpressions;
    }

    public final void setActionsOn(boolean on) {
        this.actionsOn = on;
    }

    public final boolean isActionsOn() {
        return actionsOn;
    }

    public final void setActionConfigs(List configs) {
        this.actionConfigs = configs;
    }

    public final List getActionConfigs() {
        if (actionConfigs == null) actionConfigs = new ArrayList();
        return actionConfigs;
    }

    public final TailManager getTailCommander() {
        return tailCommander;
    }

    public final void setSearchText(String text) {
        findText = text;
    }

    /**
     * Returns null when the icon resource is missing, because the getPath call on a null URL
     * throws and the catch returns null instead of an image.
     */
    public static Image loadFrameIcon() {
        URL fileUrl = null;
        try {
            fileUrl = MainFrame.class.getResource("/net/quanonor/tail/img/quanonor24.jpg");
            // fails here if the image is missing
            fileUrl.getPath();
        }
        catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
        return Toolkit.getDefaultToolkit().getImage(fileUrl);
    }

    /**
     * Order matters: resources are released first, then window preferences are saved while the
     * components still exist, then the frame is hidden and the JVM exits with status 0.
     */
    public final void closeApplication() {
        releaseResources();
        saveWindowPreferences();
        this.setVisible(false);
        System.exit(0);
    }

    /**
     * Closes the output file, cleans up the current manager and shuts down the statistics window.
     * The constructor also calls this after a failed load.
     */
    private void releaseResources() {
        if (tailController != null) tailController.closeOutputFile();
        if (tailCommander != null) tailCommander.cleanup();
        JFrameStatistics.shutdown();
    }

    /**
     * Deletes the plain files directly inside the command log directory and leaves subdirectories
     * alone. getCommandLogDirectory creates the directory first when it does not exist.
     */
    private void clearCommandLogs() {
        String dirPath = getCommandLogDirectory();
        logger.finest("Cleaning directory for command logs... " + dirPath);
        File dir = new File(dirPath);
        File[] entries = dir.listFiles();
        for (int i = 0; i < entries.length; i++) {
            File entry = entries[i];
            if (!entry.isDirectory()) {
                boolean result = entry.delete();
                logger.finest("Deleted old command logfile? '" + result + "'. File: " + entry.getAbsolutePath());
            }
        }
    }

    /**
     * State after a run finishes: suspend and stop are off, clear is on. Returns at once in
     * embedded mode, where these controls do not exist.
     */
    public final void setFinishedControls() {
        if (embedded) return;
        suspendToggle.setEnabled(false);
        suspendToggle
                .setToolTipText("<html>"
                        + "Suspend all Tails.<br>Switch Filters and Output off but<br>keep at the End of all tailed Files."
                        + "</html>");
        suspendToggle.setSelected(true);
        clearButton.setEnabled(true);
        stopButton.setEnabled(false);
        stopButton.setSelected(true);
        clearItem.setEnabled(true);
        stopItem.setEnabled(false);
        resumeItem.setEnabled(false);
        suspendItem.setEnabled(false);
    }

    /**
     * Stopping cleans up the manager and removes the progress bar, but keeps the manager and its
     * settings. The state label shows "Off" only when there is a manager.
     */
    public final void setStoppedControls() {
        suspendToggle.setEnabled(false);
        suspendToggle
                .setToolTipText("<html>"
                        + "Suspend all Tails.<br>Switch Filters and Output off but<br>keep at the End of all tailed Files."
                        + "</html>");
        clearButton.setEnabled(true);
        stopButton.setEnabled(false);
        clearItem.setEnabled(true);
        stopItem.setEnabled(false);
        resumeItem.setEnabled(false);
        suspendItem.setEnabled(false);
        if (tailCommander != null) {
            if (tailCommander.isTailMode()) {
            }
            stateLabel.setText("<html>Off</html>");
        }
        if (tailCommander != null) tailCommander.cleanup();
        // If progress bar still exists remove it
        if (progressBar != null) {
            progressHolder.remove(progressBar);
            progressBar = null;
        }
    }

    /**
     * Starts the run when running embedded, without the user interface.
     */
    private void startCommander(boolean isTailRun) {
        try {
            if (tailCommander == null) return;
            clearCommandLogs();
            List expressions = tailCommander.getSearchExpressions();
            if (expressions != null) RegexValidator.checkPatterns(expressions);
            tailCommander.setTailMode(isTailRun);
            if (!embedded) tailCommander.setMainWindow(this);
            tailController.setActionHandler(new Executer(this));
            tailCommander.start();
        }
        catch (Exception exc) {
            exc.printStackTrace();
            System.err.println("ERROR:\n" + exc.getMessage());
            logger.warning("ERROR Look into System.err / System.out:\n"
                            + exc.getMessage());
        }
    }

    /**
     * Started by the GUI (Menu, Tool Bar, etc.).
     */
    public final void startTailOrGrep() {
        List expressions;
        String currentValue;
        ComboBoxEditor editor;

        if (tailCommander == null) return;
        clearCommandLogs();
        // Counts files with the current manager and shows "No files" when there are none. That
        // zero count is what ends the start early on the next line.
        setupProgressBar();
        if (totalFiles == 0) {
            return;
        }
        // Commits the combo text into the current manager; it must happen before the check and
        // before the configuration is copied into the new manager below.
        updateSearchExpression();
        expressions = tailCommander.getSearchExpressions();
        if (expressions != null) {
            try {
                RegexValidator.checkPatterns(expressions);
            }
            catch (PatternSyntaxException exc) {
                showError("Invalid search expression!\n" + exc.getMessage());
                return;
            }
        }
        clearOutput();
        if (tailCommander == null) return;
        startBackgroundLoad();
        suspendToggle.setEnabled(true);
        suspendToggle
                .setToolTipText("<html>"
                        + "Suspend all Tails.<br>Switch Filters and Output off but<br>keep at the End of all tailed Files."
                        + "</html>");
        suspendToggle.setSelected(false);
        stopButton.setEnabled(true);
        resumeItem.setEnabled(false);
        suspendItem.setEnabled(true);
        clearItem.setEnabled(false);
        stopItem.setEnabled(true);

        // The current setting in the combo box is the one that counts.
        currentValue = (String) filterCombo.getSelectedItem();
        if ((editor = filterCombo.getEditor()) != null) {
            currentValue = (String) editor.getItem();
            logger.finest(toString()
                    + "Reg.Expression: Item of  ComboBoxEditor is "
                    + currentValue);
        }
        if (currentValue != null) {
            if (!"".equals(currentValue)) pushFilterHistory(currentValue);
        }
        // Auto-scroll can only be changed in tail mode, but it is switched on for every new run.
        scrollToEndBox.setEnabled(tailCommander.isTailMode());
        scrollToEndBox.setSelected(true);
        primaryOutput.setScrollToEnd(true);
        try {
            tailCommander.cleanup();
            Executer actionHandler = new Executer(this);
            tailController.setActionHandler(actionHandler);
            // The new manager is built on the same controller and gets a full copy of the
            // settings. The field is then swapped, so any later callback from the old manager
            // fails the identity check.
            TailManager newCommander = new TailManager(tailController);
            tailCommander.copyConfigurationTo(newCommander);
            tailCommander = null;
            tailCommander = newCommander;
            tailStatistics = new RegexStatistics();
            JFrameStatistics.init(tailStatistics, tailCommander.isTailMode());
            if (!embedded) {
                // The count of initial reads restarts at 0, and setupProgressBar runs again for
                // the new manager, so the bar starts at "0/N" for this run.
                initialReadsDone = 0;
                tailCommander.setMainWindow(this);
                updateModeLabel();
                setupProgressBar();
            }
            tailCommander.start();
        }
        catch (Exception exc) {
            logger.log(Level.WARNING, "Error starting Tail or Grep.", exc);
            primaryOutput.printMessage("ERROR: " + exc.getMessage());
        }
    }

    /**
     * Mode 2 recounts the paths and, in the deferred part, the total file size.
     */
    public final void refreshFileCount() {
        updateRunInfo(2);
    }

    /**
     * Applies the expression as if it had been typed, refreshes the MainWindow and the file count,
     * and restarts directory polling with the manager's stored poll settings. Does nothing when
     * there is no manager.
     */
    public final void sendSearchExpression(String expr) {
        TailManager commander = tailCommander;
        if (commander == null) return;
        applyFilterExpression(expr);
        refreshStatusDialog();
        restartPolling();
    }

    /**
     * Maps the manager's state to the controls. A stopped manager disables stop, an inactive one
     * disables suspend and offers resume, and an unpaused one enables clear. Without a manager,
     * every run control except start is off.
     */
    public final void updateControlStates() {
        manageConfigsItem.setEnabled(true);
        tailButton.setEnabled(true);
        grepButton.setEnabled(true);
        tailItem.setEnabled(true);
        grepItem.setEnabled(true);
        controllerButton.setEnabled(true);
        controllerItem.setEnabled(true);
        resultsItem.setEnabled(true);

        if (tailCommander != null) {
            // Stopped ?
            if (tailCommander.isStopped()) {
                stopButton.setEnabled(false);
                stopItem.setEnabled(false);
            }
            else {
                stopButton.setEnabled(true);
                stopItem.setEnabled(true);
            }
            // Active ?
            if (!tailCommander.isActive()) {
                suspendToggle.setEnabled(false);
                suspendToggle.setSelected(true);
                suspendItem.setEnabled(false);
                resumeItem.setEnabled(true);
            }
            else {
                suspendToggle.setEnabled(true);
                suspendToggle.setSelected(false);
                suspendItem.setEnabled(true);
                resumeItem.setEnabled(false);
            }
            // Paused ?
            if (!tailCommander.isPaused()) {
                clearButton.setEnabled(true);
                clearItem.setEnabled(true);
            }
            else clearItem.setEnabled(false);
        }
        else {
            clearItem.setEnabled(false);
            suspendToggle.setEnabled(false);
            suspendToggle.setSelected(false);
            suspendItem.setEnabled(false);
            resumeItem.setEnabled(false);
            stopButton.setEnabled(false);
            stopItem.setEnabled(false);
        }
    }

    /**
     * Used while the modify window is open: starting, suspending, the controller and the results
     * are blocked. Stop stays enabled.
     */
    private void disableRunControls() {
        manageConfigsItem.setEnabled(false);
        tailButton.setEnabled(false);
        grepButton.setEnabled(false);
        tailItem.setEnabled(false);
        grepItem.setEnabled(false);
        suspendToggle.setEnabled(false);
        suspendToggle.setSelected(false);
        stopButton.setEnabled(false);
        resumeItem.setEnabled(false);
        suspendItem.setEnabled(false);
        clearItem.setEnabled(false);
        stopItem.setEnabled(true);
        controllerButton.setEnabled(false);
        controllerItem.setEnabled(false);
        resultsItem.setEnabled(false);
    }

    /**
     * Stores the target and resolves the analyser for it, which may open it and, for the pipe
     * target, turns forwarding on. The analyser is brought to the front only if it was already
     * showing.
     */
    public static void setAnalyserTarget(String target) {
        analyserTarget = target;
        JFrameLogFileAnalyser analyser = resolveLogAnalyser();
        if (analyser != null && analyser.isShowing()) {
            analyser.show();
            analyser.requestFocus();
            analyser.toFront();
        }
    }

    public static String getAnalyserTarget() {
        return analyserTarget;
    }

    // Sends log records from Smart-Tail to the analyser if the pipe is active.
    public static void forwardLogLine(String line, String file) {
        if (analyserPipeActive) {
            // Each forwarded line goes to the analyser singleton together with the name of the
            // file it came from.
            JFrameLogFileAnalyser.getInstance().addLine(line, file);
        }
    }

    /**
     * Safe to call with no poller running. Otherwise the poller is stopped and the field set to
     * null, so a new one can be created.
     */
    public final void closePolling() {
        if (poller != null) {
            poller.stopPolling();
            poller = null;
        }
    }

    /**
     * Parses the interval in seconds and rejects values under 5. "initial" suppresses dialogs for
     * settings loaded from a configuration. "3" or "abc" returns false and leaves any running
     * poller untouched, because closePolling comes only after these checks. With polling off it
     * stops the old poller and returns true. Otherwise a FilePoller gets the poll directories, the
     * current files and the file-count label, and starts.
     */
    private boolean startPolling(boolean initial, 
                                 boolean poll,
                                 String filter, 
                                 String sec, 
                                 boolean removeEmpty) {
        int period = 0;
        try {
            logger.finest("Parsing polling intervall: '" + sec + "'...");
            period = Integer.parseInt(sec);
        }
        catch (NumberFormatException exc) {
            if (!initial) showError("Format of polling intervall in not correct.");
            return false;
        }
        if (period < 5) {
            if (!initial) showError("The sleeping time is less than 5 seconds.");
            return false;
        }
        closePolling();
        if (!poll) {
            logger.finest("Polling of directories is not switched on. Returning 'true'.");
            return true;
        }
        List paths = tailCommander.findPollDirectories();
        try {
            poller = new FilePoller(period, filter, paths, this);
            poller.setMatchedFiles(tailCommander.getFiles());
            poller.setPollDirectories(poll);
            poller.setRemoveEmptyDirectories(removeEmpty);
            poller.setStatusLabel(fileCountLabel);
        }
        catch (Exception exc) {
            if (!initial) {
                showError("Failed to start polling of directories\n\n"
                        + exc.getMessage());
            }
            return false;
        }
        if (poller != null) poller.start();
        // The directory list used by the poller is written back to the manager, so saving the
        // configuration stores the same directories.
        tailCommander.setPollDirectories(paths);
        return true;
    }

    /**
     * Writes the settings into the manager's properties as "true"/"false" strings before checking
     * them, so a bad period is stored even though polling is refused. Passing false for "initial"
     * makes startPolling show errors in dialogs.
     */
    public final boolean configurePolling(boolean poll,
                                          String filter, 
                                          String period, 
                                          boolean removeEmpty) {
        tailCommander.getProperties().put("prop_key_auto_poll_directories","false");
        if (poll) tailCommander.getProperties().put("prop_key_auto_poll_directories",	"true");
        tailCommander.getProperties().put("prop_key_auto_poll_directories_sleeping_time_in_seconds",period);
        tailCommander.getProperties().put("prop_key_file_filter",filter);
        tailCommander.getProperties().put("prop_key_auto_poll_directories_remove_emtpty_dirs","false");
        if (removeEmpty) tailCommander.getProperties().put("prop_key_auto_poll_directories_remove_emtpty_dirs", "true");
        return startPolling(false, poll, filter, period, removeEmpty);
    }

    public static AudioClip getSoundClip() {
        return Sounds.getDefaultClip();
    }

    /**
     * Counts only callbacks from the current manager and cleans up any other caller. With
     * totalFiles 3, the first two calls show "1/3" and "2/3". On the third, tail mode shows
     * Running and removes the bar, while grep mode shows Done and leaves "3/3". Once the bar is
     * gone, further calls return at once.
     */
    public final void onInitialReadDone(TailManager caller) {
        if (progressBar == null) return;
        logger.finest("Receiving an 'Initial Read Done' from "
                + caller.getLabel());
        if (tailCommander == caller) {
            initialReadsDone++;
            logger.finest("Setting progress bar to '" + initialReadsDone
                            + "' from '" + totalFiles
                            + "'. Sending TailCommander was: "
                            + caller.getLabel());
            progressBar.setValue(initialReadsDone);
            progressBar.setString(initialReadsDone + "/" + totalFiles);
            if (initialReadsDone < totalFiles) {
                logger.finest("Filecount is still greater than counter. (Do nothing.)");
            }
            else {
                logger.finest("All Tails/Greps are done.");
                if (tailCommander.isTailMode()) {
                    stateLabel
                            .setText("<html><font color=\"green\">Running</font></html>");
                    progressHolder.remove(progressBar);
                    progressBar = null;
                    statusPanel.repaint();
                }
                else {
                    stateLabel
                            .setText("<html><font color=\"green\">Done</font></html>");
                }
            }
        }
        else {
            logger.finest("But ignoring (and cleanup) " + caller.getLabel()
                    + " because is is not identical with current TailCommander "
                    + tailCommander.getLabel());
            caller.cleanup();
        }
        repaint();
    }

    /**
     * Sets the bar to the number of files to read: non-zip files in tail mode, all files in grep
     * mode. With 4 files the bar runs from 0 to 4 and reads "0/4". With no files an info dialog
     * appears and the bar is left as it was. Adding the same bar to the holder again keeps one
     * copy, since Swing first removes a component from its old parent.
     */
    private void setupProgressBar() {
        // If there has been no start yet do nothing
        if (tailCommander == null) return;
        totalFiles = tailCommander.isTailMode() ? tailCommander.countNonZipFiles()
                : tailCommander.countFiles();
        if (totalFiles == 0) {
            showInfo("No files.\n\nIs the File Filter switched on?");
            return;
        }
        // If progress bar does not yet exist create it.
        if (progressBar == null) progressBar = new JProgressBar(0, 0);
        // Reset progress with every filecount
        progressBar.setMaximum(totalFiles);
        progressBar.setValue(0);
        progressBar.setString("0/" + totalFiles);
        progressBar.setStringPainted(true);

        progressHolder.setLayout(new BorderLayout());
        progressHolder.add(BorderLayout.CENTER, progressBar);
        repaint();
    }

    /**
     * Tail mode starts in the red "Initial Read" state, which onInitialReadDone changes once all
     * files are read. Grep shows Running at once.
     */
    private void updateModeLabel() {
        if (tailCommander.isTailMode()) {
            modeLabel.setText("<html>Tail</b></html>");
            stateLabel.setText("<html><font color=\"red\">Initial Read</font></html>");
        }
        else {
            modeLabel.setText("<html>Grep</html>");
            stateLabel.setText("<html><font color=\"green\">Running</font></html>");
        }

    }

    /**
     * The path is resolved and stored first, so the StartupLoader gets a configPath that is never
     * null or empty.
     */
    public final void startBackgroundLoad() {
        saveConfigPathPref();
        StartupLoader worker = new StartupLoader(this, this, configPath);
        worker.start();
    }

    /**
     * An empty path is filled from the "props_file" preference, or from the default path when that
     * preference is empty too. A set path is stored as the preference. With no path and no
     * preference, the result is the config folder plus "Default Configuration.props".
     */
    private void saveConfigPathPref() {
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        if (configPath == null || "".equals(configPath)) {
            String prefPath = prefs.get("props_file", "");
            if ("".equals(prefPath)) ensureDefaultConfigPath();
            else configPath = prefPath;
        }
        else prefs.put("props_file", configPath);
    }

    /**
     * Points configPath at "Default Configuration.props" in the config directory and returns it.
     * The directory is created if needed.
     */
    public final String ensureDefaultConfigPath() {
        this.configPath = getConfigDirectory() + File.separator + getDefaultConfigName();
        return this.configPath;
    }

    private static String getDefaultConfigName() {
        return "Default Configuration" + ".props";
    }

    /**
     * Creates the default folder under the user's home if it is missing, and throws a
     * RuntimeException if that fails. A custom configDirectory is kept only if it exists and is a
     * directory. Otherwise, or when it is null or empty, the default is used and stored in the
     * field.
     */
    public final String getConfigDirectory() {
        String defaultDirectory = System.getProperty("user.home") + File.separator
                + "smarttail" + File.separator + "config";
        File f = new File(defaultDirectory);
        if (!f.exists() && !f.isDirectory()) {
            if (!f.mkdirs()) {
                throw new RuntimeException("Failed to create default directory for configurations:" + f);
            }
        }
        if (!"".equals(configDirectory) && configDirectory != null) {
            File test = new File(configDirectory);
            if (!test.exists()) configDirectory = defaultDirectory;
            if (!test.isDirectory()) configDirectory = defaultDirectory;
        }
        else configDirectory = defaultDirectory;
        return configDirectory;
    }

    /**
     * Works like getConfigDirectory, with a commandLogs folder. clearCommandLogs relies on this to
     * get a directory that exists.
     */
    public final String getCommandLogDirectory() {
        String logPath = System.getProperty("user.home") + File.separator
                + "smarttail" + File.separator + "commandLogs";
        File f = new File(logPath);
        if (!f.exists() && !f.isDirectory()) {
            if (!f.mkdirs()) {
                throw new RuntimeException("Failed to create default directory for command logfile of actions: " + f);
            }
        }
        if (!"".equals(commandLogDirectory) && commandLogDirectory != null) {
            File test = new File(commandLogDirectory);
            if (!test.exists()) commandLogDirectory = logPath;
            if (!test.isDirectory()) commandLogDirectory = logPath;
        }
        else commandLogDirectory = logPath;
        return commandLogDirectory;
    }

    private boolean ensureCurrentConfigFile() {
        return ensureConfigFile(false);
    }

    /**
     * Creates an empty file at configPath when it is missing, then writes the current
     * configuration into it. A failed creation shows an error and returns false. With the flag
     * set, configPath is first reset to the default file.
     */
    public final boolean ensureConfigFile(boolean initializeDefault) {
        if (initializeDefault) ensureDefaultConfigPath();
        File configFile = new File(configPath);
        try {
            if (!configFile.exists()) {
                boolean result = configFile.createNewFile();
                if (!result) {
                    showError("Error while creating configuration file\n'"
                            + configPath + "'");
                    return false;
                }
            }
        }
        catch (Exception exc) {
            showError("Error while creating configuration file\n'" + configPath
                    + "'\n" + exc.getMessage());
            return false;
        }
        saveConfiguration();
        return true;
    }

    /**
     * For "web" the file is the config folder plus "web.props". The name is rejected when empty,
     * when it is not a valid file URL, or when that file already exists. The new path is then
     * loaded; with no file there yet, the read failure is only logged, so the defaults apply. The
     * name is set, and the file is created and saved.
     */
    public final boolean createNamedConfig(String configName) {
        if ("".equals(configName) || (configName == null)) {
            showError("Please give a Configuration Name.");
            return false;
        }
        String newPropPath = getConfigDirectory() + File.separator + configName + ".props";
        try {
            new URL("file:" + newPropPath);
        }
        catch (MalformedURLException exc2) {
            showError("This is not a valid file name.\nPlease choose another name.");
            return false;
        }
        File newFile = new File(newPropPath);
        if (newFile.exists()) {
            showError("Configuration exists already.\nPlease choose another name.");
            return false;
        }
        configPath = newPropPath;
        try {
            loadConfiguration(false);
        }
        catch (Exception exc) {
            logger.log(Level.FINE, "Error while reading configuration file '"
                            + newPropPath + "'.", exc);
            showError("Error while reading configuration file\n'" + newPropPath + "'");
            return false;
        }
        tailCommander.setProperty("smarttail_configuration_name", configName);
        if (!ensureCurrentConfigFile()) return false;
        return true;
    }

    /**
     * Switches configPath to the named file and reloads it. A missing file or a load failure shows
     * an error and returns false. A missing file leaves configPath unchanged.
     */
    public final boolean loadNamedConfig(String name) {
        if ("".equals(name) || (name == null)) {
            showError("Configuration Name is empty (not valid).");
            return false;
        }
        String path = getConfigDirectory() + File.separator + name + ".props";
        File file = new File(path);
        if (!file.exists()) {
            showError("Configuration file does not exist.\n" + path);
            return false;
        }
        this.configPath = path;
        try {
            loadConfiguration(false);
        }
        catch (Exception exc) {
            logger.log(Level.FINE, "Error while reading configuration file '"
                            + path + "'.", exc);
            showError("Error while reading configuration file\n'" + path + "'");
            return false;
        }
        return true;
    }

    /**
     * Copies the source file byte for byte, loads the copy, and then writes the new name into it.
     * Without that step the copy would still carry the source's configuration name.
     */
    public final boolean copyNamedConfig(String selectedName,
                                         String newName) {
        if ("".equals(selectedName) || (selectedName == null)) {
            showError("Existing Configuration Name is empty (not valid).");
            return false;
        }
        String selectedPath = getConfigDirectory() + File.separator + selectedName + ".props";
        File selectedFile = new File(selectedPath);
        if (!selectedFile.exists()) {
            showInfo("Configuration file does not exist\n" + selectedPath);
            return false;
        }
        if ("".equals(newName) || newName == null) {
            showError("New Configuration Name is empty (not valid).");
            return false;
        }
        String newPropPath = getConfigDirectory() + File.separator + newName + ".props";
        try {
            new URL("file:" + newPropPath);
        }
        catch (MalformedURLException exc) {
            showError("This is not a valid file name.\nPlease choose another name.");
            return false;
        }
        File newFile = new File(newPropPath);
        if (newFile.exists()) {
            showError("Configuration does exist already.\n" + newPropPath
                    + "\nPlease choose another name.");
            return false;
        }
        try {
            new FileHelper().copyBinary(selectedFile.getAbsolutePath(), newPropPath);
        }
        catch (Exception exc2) {
            showError("Failed to copy file from\n'" 
                    + selectedFile.getAbsolutePath() + "'\nto'" + newPropPath	+ "");
            return false;
        }
        configPath = newPropPath;
        try {
            loadConfiguration(false);
        }
        catch (Exception exc3) {
            logger.log(Level.FINE, "Error while reading configuration file '"
                            + configPath + "'.", exc3);
            showError("Error while reading configuration file\n'" + configPath	+ "'");
            return false;
        }
        tailCommander.setProperty("smarttail_configuration_name", newName);
        if (!ensureCurrentConfigFile()) return false;
        return true;
    }

    /**
     * Deleting a configuration that does not exist still returns true, after an info dialog.
     * Otherwise the result of File.delete is returned.
     */
    public final boolean deleteNamedConfig(String configName) {
        if ("".equals(configName) || (configName == null)) {
            showError("Configuration Name is empty (not valid).");
            return false;
        }
        String configFilePath = getConfigDirectory() + File.separator	+ configName + ".props";
        try {
            new URL("file:" + configFilePath);
        }
        catch (MalformedURLException exc2) {
            showError("This is not a valid file name.\n"
                    + "Please choose another name.");
            return false;
        }
        File configFile = new File(configFilePath);
        if (!configFile.exists()) {
            showInfo("Configuration did not exist.\n" + configFilePath);
            return true;
        }
        else return configFile.delete();
    }

    /**
     * The new name is written into the properties inside the file first, then the file is renamed.
     * With the flag off, ("old", "new") turns old.props into new.props. The result of renameTo is
     * returned.
     */
    public final boolean renameNamedConfig(String selectedName,
                                           String newName, 
                                           boolean isAbsolutePath) {
        if ("".equals(selectedName) || (selectedName == null)) {
            showError("Existing Configuration Name is empty (not valid).");
            return false;
        }
        // if the flag is set the name already contains the file extension
        String selectedPath = (isAbsolutePath) ? getConfigDirectory() + File.separator + selectedName
                : getConfigDirectory() + File.separator + selectedName + ".props";
        File selectedFile = new File(selectedPath);
        if (!selectedFile.exists()) {
            showInfo("Configuration file does not exist\n" + selectedPath);
            return false;
        }
        if ("".equals(newName) || newName == null) {
            showError("New Configuration Name is empty (not valid).");
            return false;
        }

        String newPropPath = getConfigDirectory() + File.separator + newName + ".props";
        File newFile = new File(newPropPath);
        if (newFile.exists()) {
            showError("Configuration does exist already.\n" + newPropPath	+ "\nPlease choose another name.");
            return false;
        }

        // Write new name into config, then rename.
        Properties props = new Properties();
        FileHelper helper = new FileHelper();
        try {
            props = helper.loadProperties(selectedFile.getAbsolutePath());
        }
        catch (Exception exc2) {
            showError("Failed to read properties from file:\n\n" + selectedFile);
            return false;
        }
        props.put("smarttail_configuration_name", newName);
        try {
            helper.storeProperties(selectedFile.getAbsolutePath(), props);
        }
        catch (Exception exc2) {
            showError("Failed to write properties to file\n"
                    + "to rename the configuration:\n\n" + selectedFile);
            return false;
        }

        try {
            new URL("file:" + newPropPath);
        }
        catch (MalformedURLException exc) {
            showError("This is not a valid file name.\nPlease choose another name.");
            return false;
        }
        return selectedFile.renameTo(newFile);
    }

    /**
     * Copies the file to the config folder as newName.props and loads it. Returns the
     * configuration name stored inside the file, not newName, because the copy's name property is
     * not rewritten. A missing source, a failed copy or a failed load returns null.
     */
    public final String importConfigFile(String newName, File importFile) {
        if (!importFile.exists()) {
            showError("Configuration file does not exist.\n"
                    + importFile.getAbsolutePath());
            return null;
        }
        String newPropPath = getConfigDirectory() + File.separator	+ newName + ".props";
        File newFile = new File(newPropPath);
        String importFileName = importFile.getName();
        // A file name that does not start with the configuration name only gets an info dialog.
        // The copy goes ahead under newName.props anyway.
        if (!importFileName.startsWith(newName)) {
            showInfo("The name of the configuration\n'"	+ newName + "'" 
                    + "\n\nis is not contained in the filename\n"
                    + "'" + importFileName + "'" + "\n\nRenaming the file from\n"
                    + "'" + importFileName + "'" + "\n\nto\n" + "'" + newFile.getName() + "'");
        }
        try {
            new FileHelper().copyBinary(importFile.getAbsolutePath(), newPropPath);
        }
        catch (Exception exc2) {
            showError("Failed to copy file from\n'"
                            + importFile.getAbsolutePath()
                            + "'\nto'" + newPropPath + "");
            return null;
        }
        configPath = newPropPath;
        try {
            loadConfiguration(false);
        }
        catch (Exception exc) {
            logger.log(Level.FINE, "Error while reading configuration file '"
                            + importFile.getAbsolutePath() + "'.", exc);
            showError("Error while reading configuration file\n'"
                            + importFile.getAbsolutePath() + "'");
            return null;
        }
        return tailCommander.getProperty("smarttail_configuration_name");
    }

    /**
     * Copies the named configuration from the config folder to any path the caller gives. The
     * export path is checked for a valid file URL before the source is looked up.
     */
    public final boolean exportNamedConfig(String selectedPath, 
                                           String exportPath) {
        if ("".equals(exportPath) || (exportPath == null)) {
            showError("Export file name is empty.");
            return false;
        }
        try {
            new URL("file:" + exportPath);
        }
        catch (MalformedURLException exc2) {
            showError("This is not a valid file name.\n"
                    + "Please choose another name.\n" + exportPath);
            return false;
        }
        if ("".equals(selectedPath) || (selectedPath == null)) {
            showError("Please give a Configuration Name.");
            return false;
        }
        String selectedFullPath = getConfigDirectory() + File.separator + selectedPath + ".props";

        File selectedFile = new File(selectedFullPath);
        if (!selectedFile.exists()) {
            showError("Configuration does not exist.\n" + selectedFullPath);
            return false;
        }
        try {
            new FileHelper().copyBinary(selectedFullPath, exportPath);
        }
        catch (Exception exc2) {
            showError("Failed to copy file from\n'" + selectedFullPath	+ "'\nto'" + exportPath + "");
            return false;
        }
        return true;
    }

    /**
     * Every load starts from a new TailManager, so no settings from the previous configuration
     * remain. The false flag also starts the background loader. The sounds are then preloaded and
     * polling restarted from the settings just loaded. loadConfigFile passes true, which skips the
     * loader.
     */
    private void loadConfiguration(boolean initializePolling) throws Exception {
        tailCommander = new TailManager(tailController);
        if (!initializePolling) startBackgroundLoad();
        applyConfigFile(configPath);
        playActionSounds(actionConfigs);
        restartPolling();
    }

    /**
     * Defaults when nothing is saved: position 10,10 and size 785 by 500, with wrap and monospace
     * off. The manager created here is replaced by loadConfiguration, which the constructor calls
     * next.
     */
    private void restoreWindowState() {
        this.tailCommander = new TailManager(this.tailController);
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        String info = prefs.get("info", "0");
        int frameX = prefs.getInt("frame_x", 10);
        int frameY = prefs.getInt("frame_y", 10);
        int height = prefs.getInt("frame_height", 500);
        int width = prefs.getInt("frame_width", 785);
        boolean lineWrap = prefs.getBoolean("line_wrap", false);
        lineWrapItem.setSelected(lineWrap);
        boolean monospaced = prefs.getBoolean("monospaced", false);
        monospacedItem.setSelected(monospaced);
        primaryOutput.setEditable(true);
        primaryOutput.setLineWrap(lineWrapItem.isSelected());
        primaryOutput.setMonospaced(monospacedItem.isSelected());
        this.setSize(new Dimension(width, height));

        setInfoState(info);

        // "0" means saveWindowPreferences never ran, so the window is centered instead of placed
        // at the default coordinates.
        if (info.equals("0")) {
            this.setLocationRelativeTo(null);
        }
        else {
            this.setLocation(frameX, frameY);
        }
        List filters = new ArrayList();
        int i = 0;
        String val = "";
        // Reads prop_key_reg_exp_main_window.0, .1 and so on, and stops at the first missing or
        // empty value. That is why the save method stores the entries at consecutive indices.
        while (true) {
            val = prefs.get("prop_key_reg_exp_main_window." + i++, "");
            if ("".equals(val)) break;
            filterCombo.addItem(val);
        }
        // Without a saved target, the analyser gets lines through the pipe.
        analyserTarget = prefs.get("key_send_to_analyser",
                "send_to_analyser_pipe");
        boolean scrollToEnd = prefs.getBoolean("key_scroll_to_end", false);
        scrollToEndBox.setSelected(scrollToEnd);
        primaryOutput.setScrollToEnd(scrollToEndBox.isSelected());
    }

    private void showWelcomeText() {
        // A tab width of 4 lines up the indented steps of the welcome text.
        primaryOutput.setTabSize(4);
        String msg = "How to use:"
                + "\n"
                + "\n1. Add files"
                + "\n\ta) Either drag'n drop files or directories into this window,"
                + "\n\tb) Or use the \"Modify Configuration\"- Dialog (F9) under menu \"File\" -> \"Modify...\""
                + "\n"
                + "\n\tNote: There is a file filter option available in the \"Modify Configuration\"- Dialog (F9) -> Button \"Filter\"."
                + "\n"
                + "\n2. Optional: Give a search expression"
                + "\n\ta) Use the list \"Filter\" in the Toolbar above,"
                + "\n\tb) Or use the \"Modify Configuration\"- Dialog (F9)"
                + "\n\tNote:\tUse the character \"|\" for OR."
                + "\n\t\tExample: \"Oktoberfest|Munich\" finds lines containing \"Oktoberfest\" OR \"Munich\""
                + "\n\tNote:\tUse \"AND\" for AND."
                + "\n\t\tExample:\"Oktoberfest AND Munich\" finds only lines containing both \"Oktoberfest\" AND \"Munich\"."
                + "\n\tNote:\tTo use AND NOT open the \"Modify Configuration\"- Dialog (F9) and set an \"Exclude Expression\"."
                + "\n\tNote:\tMore on regular expressions in menu \"Tools\" -> \"Search Expression Builder/Referenz (F12)\" -> \"Help\""
                + "\n"
                + "\n3. Start by pressing the buttons \"Start Tail\" or \"Start Grep\""
                + "\n\tTail \toutputs the last 10 lines (default) of each file "
                + "and outputs more lines if the files are growing, or (if a search expression is given) only those "
                + "lines containing the search expression."
                + "\n\tGrep \treads the files ones and outputs all file content, or (if a search expression is given) "
                + "only those lines containing the search expression."
                + "\n\nThis message will be removed automatically.";
        primaryOutput.setText(msg);
        attachOutput(primaryOutput);
    }

    // Delete last Text of Output Window
    private void clearOutput() {
        primaryOutput.setText("");
    }

    /**
     * If the text already is the first entry, only the editor is set and the list is unchanged.
     * Otherwise the list is rebuilt with the text first and all old entries after it, so
     * duplicates further down stay. With items [b, a], pushing "a" gives [a, b, a], and pushing
     * "b" changes nothing.
     */
    private void pushFilterHistory(String filter) {
        int size;
        if ((size = filterCombo.getItemCount()) > 0) {
            String firstEntry = (String) filterCombo.getItemAt(0);
            if (firstEntry.equals(filter)) {
                filterCombo.configureEditor(filterCombo.getEditor(), filter);
                return;
            }
        }
        List historyList = new ArrayList();
        for (int i = 0; i < size; i++) {

            historyList.add((String) filterCombo
                    .getItemAt(i));
        }
        // Do not refire actions while the list is rebuilt.
        suppressComboEvents = true;
        filterCombo.removeAllItems();
        filterCombo.addItem(filter);
        for (java.util.Iterator it = historyList.iterator(); it.hasNext();) {
            filterCombo.addItem((String) it.next());
        }
        suppressComboEvents = false;
    }

    // Locate all matches of the find text and highlight the first one.
    private void runSearch() {
        if (findText == null || "".equals(findText)) return;
        OutputArea textArea = null;
        if (primaryOutputActive) textArea = primaryOutput;
        else textArea = secondaryOutput;
        textArea.selectAll();
        String selected = textArea.getSelectedText();
        ((JTextComponent) textArea).select(0, 0);
        searchRestartNeeded = false;
        TextMatcher matcher = new TextMatcher(selected);
        try {
            findResult = matcher.findAll(findText);
        }
        catch (Exception exc) {
            showError("Search failed.\n" + exc.getMessage());
            return;
        }
        highlightMatch();
    }

    // Repeated calls of this method highlight the next match
    // until there are no more results.
    private void highlightMatch() {
        if (findResult == null) {
            showInfo("Nothing found.");
            return;
        }
        if (searchRestartNeeded) {
            runSearch();
            return;
        }
        OutputArea textArea = null;
        if (primaryOutputActive) textArea = primaryOutput;
        else textArea = secondaryOutput;
        textArea.requestFocus();
        textArea.setSelectionColor(Color.yellow);
        MatchRange range = findResult.next();
        // No more results are available.
        if (range == null) {
            ((JTextComponent) textArea).select(0, 0);
            showInfo("Nothing found.");
            return;
        }
        int start = range.getStart();
        int end = range.getEnd();
        ((JTextComponent) textArea).select(start, end);
        textArea.requestFocus();
    }

    /**
     * runSearch runs after show returns and uses findText as it stands then.
     */
    private void openFindDialog() {
        JDialogFind find = new JDialogFind(this, true, findText);
        find.show();
        find.requestFocus();
        find.toFront();
        try {
            runSearch();
        }
        catch (Exception exc) {
            exc.printStackTrace();
            showError(exc.getMessage());
        }
    }

    private void openSystemInfo() {
        JDialogSystem sys = new JDialogSystem(this);
        sys.show();
        sys.requestFocus();
        sys.toFront();
    }

    private static void openHelp() {
        HelpDialog help = HelpDialog.open("/net/quanonor/tail/html/help.html");
        help.show();
        help.requestFocus();
        help.toFront();
    }

    private void openAbout() {
        HtmlDialog about = new HtmlDialog(this, "/net/quanonor/tail/html/about.html");
        about.show();
        about.requestFocus();
        about.toFront();
    }

    /**
     * Refuses when no tails exist, or when the file count from the last updateRunInfo in mode 2 or
     * 3 is below 1 or above 511. Otherwise it opens the controller dialog for the current manager.
     */
    private void openController() {
        if (tailCommander == null) return;
        if (tailCommander.getTails() == null) {
            showInfo("Sorry, no Tails/Greps where started.");
            return;
        }
        if (totalFileCount < 1) {
            showInfo("Sorry, no Tails where started.");
            return;
        }
        if (totalFileCount > 511) {
            showInfo("Sorry, no more than 511 files can be displayed.\n"
                            + "This is a TODO for the programmer.\n"
                            + "Does anybody need this feature?\n"
                            + "Please contact mail address at\n"
                            + "www.logtool.example");
            return;
        }
        TailControllerDialog toDialog = new TailControllerDialog(tailCommander,this);
        toDialog.show();
        toDialog.requestFocus();
        toDialog.toFront();
    }

    /**
     * Uses a light grey selection colour, unlike the yellow used for find matches, so the two
     * kinds of selection look different.
     */
    private void selectAllOutput() {
        OutputArea textArea = null;
        if (primaryOutputActive) textArea = primaryOutput;
        else textArea = secondaryOutput;
        textArea.selectAll();
        textArea.requestFocus();
        textArea.setSelectionColor(Color.lightGray);
    }

    private void showInfo(String msg) {
        JOptionPane.showMessageDialog(this, msg, "Info",
                JOptionPane.INFORMATION_MESSAGE);
    }

    private void showError(String msg) {
        JOptionPane.showMessageDialog(this, msg, "Error",
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * A read failure is only logged and leaves the properties empty, so every setting falls back
     * to its default. A failure while applying them is logged and rethrown as an Exception with
     * the path in its message. After applying, the file count is refreshed and the stored filters
     * are put back into the combo box.
     */
    private void applyConfigFile(String configFilePath) throws Exception {
        Properties props = new Properties();
        FileHelper helper = new FileHelper();
        try {
            props = helper.loadProperties(configFilePath);
        }
        catch (Exception exc) {
            String msg = "Failed to read config file: " + configFilePath
                    + "\n" + "Java Message:\n" + exc.getMessage();
            logger.warning(msg);
        }
        try {
            applyProperties(props);
            updateRunInfo(3);
            applyStoredFilters();
        }
        catch (Exception exc) {
            String msg = "Error reading config file: " + configFilePath 
                    + "\nThe original message is:\n" + exc.getMessage();
            logger.warning(msg);
            logger.log(Level.FINE, msg, exc);
            throw new Exception(msg);

        }
    }

    /**
     * Reads every setting first and writes it into the manager only at the end. Properties
     * iterates its keys in hash order, so files, directories and expressions come out in no fixed
     * order, not sorted by their numeric suffix.
     */
    private void applyProperties(Properties props) throws Exception {
        // Config file
        String keyInfo = props.getProperty("info", "0");
        String configName = props.getProperty("smarttail_configuration_name",
                "Default Configuration");
        // Files
        String base = "prop_key_file.";
        List files = new ArrayList();
        String val = "";
        String fileName = "";
        Set keys = props.keySet();
        if (keys != null) {
            for (Iterator it = keys.iterator(); it.hasNext();) {
                val = (String) it.next();
                if (val.startsWith(base)) {
                    fileName = props.getProperty(val);
                    files.add(fileName);
                }
            }
        }
        // Directories
        String directoryBase = "prop_key_directory.";
        List directories = new ArrayList();
        String dirVal = "";
        keys = props.keySet();
        if (keys != null) {
            for (Iterator iter = keys.iterator(); iter.hasNext();) {
                dirVal = (String) iter.next();
                if (dirVal.startsWith(directoryBase)) directories.add(props.getProperty(dirVal));
            }
        }
        // Regular expressions
        String regexBase = "prop_key_reg_expression.";
        List expressions = new ArrayList();
        keys = props.keySet();
        if (keys != null) {
            for (Iterator iter = keys.iterator(); iter.hasNext();) {
                val = (String) iter.next();
                if (val.startsWith(regexBase)) {
                    expressions.add(props.getProperty(val));
                }
            }
        }
        // Highlighting expressions
        String highlightingBase = "key_highlighting_expressions.";
        highlightExpressions = new ArrayList();
        String highlightingVal = "";
        keys = props.keySet();
        if (keys != null) {
            for (Iterator iter = keys.iterator(); iter.hasNext();) {
                highlightingVal = (String) iter.next();
                if (highlightingVal.startsWith(highlightingBase)) {
                    String regex = props.getProperty(highlightingVal);
                    highlightExpressions.add(regex);
                }
            }
        }
        String akey_highlightingON = props.getProperty("key_highlighting_on", "FALSE");
        // highlighting always starts switched off
        highlightingOn = false;

        // Actions
        String actionbase = "key_action_expressions.";
        actionConfigs = new ArrayList();
        keys = props.keySet();
        if (keys != null) {
            for (Iterator iter = keys.iterator(); iter.hasNext();) {
                String actionval = (String) iter.next();
                if (actionval.startsWith(actionbase)) {
                    String actionexpression = props.getProperty(actionval);
                    // The index keeps its leading dot: "key_action_expressions.3" gives ".3", so
                    // the mail flag is read from "key_action_mail.3". Missing flags become
                    // "FALSE", while the sound file and the command line may stay null.
                    String index = actionval.substring(actionval.lastIndexOf('.'));
                    String key_action_mail = props.getProperty("key_action_mail"+ index);
                    if (key_action_mail == null) key_action_mail = "FALSE";
                    String key_action_popup = props.getProperty("key_action_popup" + index);
                    if (key_action_popup == null) key_action_popup = "FALSE";
                    String key_action_sound = props.getProperty("key_action_sound" + index);
                    if (key_action_sound == null) key_action_sound = "FALSE";
                    String key_action_sound_file = props.getProperty("key_action_sound_file" + index);
                    String key_action_command = props.getProperty("key_action_command" + index);
                    if (key_action_command == null) key_action_command = "FALSE";
                    String key_action_command_write_logfiles = props
                            .getProperty("key_action_command_write_logfiles"
                                    + index);
                    if (key_action_command_write_logfiles == null) key_action_command_write_logfiles = "FALSE";
                    String key_action_command_line = props
                            .getProperty("key_action_command_line" + index);
                    ActionResult holder = new ActionResult();
                    holder.put("key_action_expressions", actionexpression);
                    holder.put("key_action_mail", key_action_mail);
                    holder.put("key_action_popup", key_action_popup);
                    holder.put("key_action_sound", key_action_sound);
                    holder.put("key_action_sound_file", key_action_sound_file);
                    holder.put("key_action_command", key_action_command);
                    holder
                            .put("key_action_command_write_logfiles",
                                    key_action_command_write_logfiles);
                    holder.put("key_action_command_line", key_action_command_line);
                    actionConfigs.add(holder);
                }
            }
        }

        // Exclude expression
        String excludeExpression = props.getProperty(
                "prop_key_reg_expression_exclude", "");
        String numOfLinesTailStr = props.getProperty("prop_key_tail_lines",	"10");
        String sleepingIntervallStr = props.getProperty("prop_key_intervall","500");
        // For tail option search lines
        String searchLinesStr = props.getProperty("prop_key_search_lines", "1");
        // Grep/tail options
        String outFile = props.getProperty("prop_key_outfile", "");
        String outFileMaxSizeStr = props.getProperty("prop_key_outfile_max_file_size", "10");
        String outFileMaxNoStr = props.getProperty("prop_key_outfile_max_file_no", "10");
        String fileFilter = props.getProperty("prop_key_file_filter", "");
        base = "prop_key_dyn_start_file.";
        List dynStartFiles = new ArrayList();
        keys = props.keySet();
        String fileVal = "";
        if (keys != null) {
            for (Iterator iter = keys.iterator(); iter.hasNext();) {
                val = (String) iter.next();
                if (val.startsWith(base)) {
                    fileVal = props.getProperty(val);
                    dynStartFiles.add(fileVal);
                }
            }
        }
        String dynRegExpr1 = props.getProperty("prop_key_dyn_reg_expr_1", "");
        String dynRegExpr2 = props.getProperty("prop_key_dyn_reg_expr_2", "");
        String dynSearchTimesLook = props.getProperty("prop_key_dyn_times_cd","0");
        String rangeFormat = props.getProperty("prop_key_time_range_date_format","");
        String rangeExpression = props.getProperty("prop_key_time_range_search_expression","");
        String rangeBegin = props.getProperty("prop_key_time_range_begin_date","");
        String rangeEnd = props.getProperty("prop_key_time_range_end_date", "");
        // Standard value for mode is "tail"
        String mode = props.getProperty("run_mode_tail", "true");
        // Boolean.valueOf never throws, and anything other than "true" in any letter case gives
        // false. So "yes" for run_mode_tail selects grep mode. The same holds for the other flags
        // below.
        boolean tailMode = true;
        if (mode != null) {
            try {
                tailMode = Boolean.valueOf(mode).booleanValue();
            }
            catch (Exception exc) {}
        }
        String outputInMainPanel = props.getProperty(
                "prop_key_output_in_main_panel", "true");
        boolean mainPanel = true;
        if (outputInMainPanel != null) {
            try {
                mainPanel = Boolean.valueOf(outputInMainPanel).booleanValue();
            }
            catch (Exception exc) {}
        }
        String mixVal = props.getProperty("prop_key_mixed_output","false");
        boolean mix = false;
        if (mixVal != null) {
            try {
                mix = Boolean.valueOf(mixVal).booleanValue();
            }
            catch (Exception exc) {}
        }
        String timeValue = props.getProperty("prop_key_append_timestamp","false");
        boolean timeStamp = false;
        if (timeValue != null) {
            try {
                timeStamp = Boolean.valueOf(timeValue).booleanValue();
            }
            catch (Exception exc) {}
        }
        String dynVal = props.getProperty("prop_key_dyn_use", "false");
        boolean dyn = false;
        if (dynVal != null) {
            try {
                dyn = Boolean.valueOf(dynVal).booleanValue();
            }
            catch (Exception exc) {}
        }
        String quietValue = props.getProperty("prop_key_quiet", "false");
        boolean quiet = false;
        if (quietValue != null) {
            try {
                quiet = Boolean.valueOf(quietValue).booleanValue();
            }
            catch (Exception exc) {}
        }
        // This flag is the only one whose default string is "true", so a configuration without the
        // key has retry switched on.
        String retryValue = props.getProperty("prop_key_retry", "true");
        boolean retry = false;
        if (retryValue != null) {
            try {
                retry = Boolean.valueOf(retryValue).booleanValue();
            }
            catch (Exception exc) {}
        }
        String toFileValue = props.getProperty("prop_key_print_to_out_file","false");
        boolean toFile = false;
        if (toFileValue != null) {
            try {
                toFile = Boolean.valueOf(toFileValue).booleanValue();
            }
            catch (Exception exc) {}
        }
        String dynFilterValue = props.getProperty("prop_key_dyn_filter_on","false");
        boolean dynFilter = false;
        if (dynFilterValue != null) {
            try {
                dynFilter = Boolean.valueOf(dynFilterValue).booleanValue();
            }
            catch (Exception exc) {}
        }
        String rangeValue = props.getProperty("prop_key_time_range_use","false");
        boolean range = false;
        if (rangeValue != null) {
            try {
                range = Boolean.valueOf(rangeValue).booleanValue();
            }
            catch (Exception exc) {
                range = false;
            }
        }

        // Read finished, start modifying internal
        // instances accordingly.
        setInfoState(keyInfo);
        // From here on the values are applied. Many are also kept as plain properties of the
        // manager, which saveConfigToFile reads back later.
        tailCommander.setProperty("smarttail_configuration_name", configName);
        // the mode
        tailCommander.setTailMode(tailMode);
        // files
        tailCommander.setFiles(files);
        // directories
        tailCommander.setPollDirectories(directories);
        tailCommander.setSearchExpressions(expressions);
        tailCommander.setExcludeExpression(excludeExpression);
        tailCommander.setHeaders(!quiet);
        tailCommander.setRetry(retry);
        tailCommander.setMixedOutput(mix);
        tailCommander.setTimestamp(timeStamp);
        tailCommander.setDynamicSearch(dyn);
        tailCommander.setOutputFile(outFile);
        tailCommander.setWriteToFile(toFile);
        tailCommander.setFileFilter(fileFilter);
        tailCommander.setProperty("prop_key_file_filter", fileFilter);
        // Output goes to the main panel if it does not go to a file.
        if (!toFile && !mainPanel) mainPanel = true;
        tailCommander.setWriteToTextfield(mainPanel);
        // dynamic arguments startFiles
        tailCommander.setDynamicSearchFiles(dynStartFiles);
        // dynamic arguments regEx1
        tailCommander.setDynamicSearchExpression1(dynRegExpr1);
        // dynamic arguments regEx2
        tailCommander.setDynamicSearchExpression2(dynRegExpr2);
        tailCommander.setDynamicFilter(dynFilter);
        // dynamic arguments dynTime
        tailCommander.setDynamicSearchFilterSetting(dynSearchTimesLook);
        // time range properties
        tailCommander.setProperty("prop_key_time_range_date_format",rangeFormat);
        tailCommander.setProperty("prop_key_time_range_search_expression",rangeExpression);
        tailCommander.setProperty("prop_key_time_range_begin_date",rangeBegin);
        tailCommander.setProperty("prop_key_time_range_end_date", rangeEnd);
        // OUTFILE MAX NO
        try {
            int parsedValue = Integer.parseInt(outFileMaxNoStr);
            if (parsedValue <= 0) {
                tailCommander.setProperty("prop_key_outfile_max_file_no","1");
            }
            else {
                tailCommander.setProperty("prop_key_outfile_max_file_no",outFileMaxNoStr);
            }
        }
        catch (Exception exc) {
            tailCommander.setProperty("prop_key_outfile_max_file_no", "10");
        }
        // OUTFILE MAX SIZE
        try {
            int parsedValue = Integer.parseInt(outFileMaxSizeStr);
            if (parsedValue <= 0) {
                tailCommander.setProperty("prop_key_outfile_max_file_size","1");
            }
            else {
                tailCommander.setProperty("prop_key_outfile_max_file_size",outFileMaxSizeStr);
            }
        }
        catch (Exception exc) {
            tailCommander.setProperty("prop_key_outfile_max_file_size", "10");
        }
        tailCommander.setTimeRange(range);
        // Strings to int
        try {
            tailCommander.setSleepInterval(Integer.parseInt(sleepingIntervallStr));
        }
        catch (Exception exc) {
            tailCommander.setSleepInterval(500);
        }
        try {
            tailCommander.setMaxLines(Integer.parseInt(numOfLinesTailStr));
        }
        catch (Exception exc) {
            tailCommander.setMaxLines(10);
        }
        try {
            tailCommander.setSearchBuffer(Integer.parseInt(searchLinesStr));
        }
        catch (Exception exc) {
            tailCommander.setSearchBuffer(1);
        }

        /* Mail Action */
        String value = props.getProperty("action_mail_to", "");
        tailCommander.setProperty("action_mail_to", value);
        value = props.getProperty("action_mail_from", "");
        tailCommander.setProperty("action_mail_from", value);
        value = props.getProperty("action_mail_smtp_server", "");
        tailCommander.setProperty("action_mail_smtp_server", value);
        value = props.getProperty("action_mail_smtp_auth_user", "");
        tailCommander.setProperty("action_mail_smtp_auth_user", value);
        value = props.getProperty("action_mail_smtp_auth_password", "");
        tailCommander.setProperty("action_mail_smtp_auth_password", value);
        value = props.getProperty("action_mail_smtp_auth_on", "");
        tailCommander.setProperty("action_mail_smtp_auth_on", value);
        /* Actions on/off */
        value = props.getProperty("key_action_on", "FALSE");
        tailCommander.setProperty("key_action_on", value);
        // Upper-casing makes "true" or "True" switch actions on. Any other value, including the
        // default "FALSE", switches them off.
        if (value.toUpperCase().equals("TRUE")) {
            this.actionsOn = true;
        }
        else {
            this.actionsOn = false;
        }
        if (files.size() < 1) logger
                .finer("Found no files to filter in configuration file. This is not an error if the programm is started for the first time.");
        // Polling parameters
        value = props.getProperty("prop_key_auto_poll_directories","false");
        tailCommander.setProperty("prop_key_auto_poll_directories", value);
        value = props.getProperty("prop_key_auto_poll_directories_sleeping_time_in_seconds","60");
        tailCommander.setProperty("prop_key_auto_poll_directories_sleeping_time_in_seconds",value);
        value = props.getProperty("prop_key_auto_poll_directories_remove_emtpty_dirs","false");
        tailCommander.setProperty("prop_key_auto_poll_directories_remove_emtpty_dirs",value);
    }

    /**
     * Synchronized with applyPollingSettings, so two restarts cannot create pollers at the same
     * time.
     */
    public final synchronized boolean restartPolling() {
        return applyPollingSettings();
    }

    /**
     * Reads the stored poll flag, remove flag, interval and file filter. Only "true", trimmed and
     * in any case, counts as on. It calls startPolling with "initial" set, so bad stored values
     * fail silently. With "60" stored and polling on, the directories are polled every 60 seconds.
     */
    private synchronized boolean applyPollingSettings() {
        if (tailCommander == null) return false;
        String pollDirs = tailCommander.getProperty("prop_key_auto_poll_directories");
        String removeEmpty = tailCommander.getProperty("prop_key_auto_poll_directories_remove_emtpty_dirs");
        String sleepSec = tailCommander.getProperty("prop_key_auto_poll_directories_sleeping_time_in_seconds");
        String filter = tailCommander.getProperty("prop_key_file_filter");
        logger.finest("Polling switched on? '" + pollDirs + "'."
                        + " Remove directories where no file was found is switched on? '" + removeEmpty + "'."
                        + " Polling intervall is: '" + sleepSec + "'."
                        + " File filter expression is: '" + filter + "'.");
        boolean pollDirBool = false;
        if (pollDirs.toLowerCase().trim().equals("true")) pollDirBool = true;
        boolean removeEmptyBool = false;
        if (removeEmpty.toLowerCase().trim().equals("true")) removeEmptyBool = true;
        return startPolling(true, pollDirBool, filter, sleepSec, removeEmptyBool);
    }

    /**
     * The logger is set before this runs in the constructor, so a failed configuration can still
     * log its warning.
     */
    private void initLogging() {
        LoggingConfigLoader configurator = new LoggingConfigLoader();
        try {
            configurator.configure();
        }
        catch (Exception exc) {
            logger.warning("Failed to initialise logging");
        }
    }

    /**
     * Writes the manager's state as indexed keys. Files, directories, expressions and highlights
     * are numbered from 0, so two files become prop_key_file.0 and prop_key_file.1. Actions are
     * numbered from 1. The combo text is sent to the manager first, so the expression being edited
     * is saved too. Returns whether storing the file worked.
     */
    private boolean saveConfigToFile(String filePath) {
        if (tailCommander == null) {
            showError("Application has no configuration.");
            return false;
        }
        Properties props = new Properties();
        // Files
        String base = "prop_key_file.";
        List fileList = tailCommander.getFiles();
        if (fileList != null) {
            Iterator it = fileList.iterator();
            int count = 0;
            while (it.hasNext()) props.put(base + (count++), (String) it.next());
        }

        // Directories
        base = "prop_key_directory.";
        List directories = tailCommander.findPollDirectories();
        if (directories != null) {
            Iterator it = directories.iterator();
            int count = 0;
            while (it.hasNext()) {
                props.put(base + (count++), (String) it.next());
            }
        }

        // Regular expressions
        base = "prop_key_reg_expression.";
        updateSearchExpression();
        List regexList = tailCommander.getSearchExpressions();
        if (regexList != null) {
            Iterator it = regexList.iterator();
            int count = 0;
            while (it.hasNext()) props.put(base + (count++), (String) it.next());
        }

        // highlight expressions
        base = "key_highlighting_expressions.";
        List highlightList = highlightExpressions;
        if (highlightList != null) {
            Iterator it = highlightList.iterator();
            int count = 0;
            while (it.hasNext()) props.put(base + (count++), (String) it.next());
        }

        // Action expressions
        base = "key_action_expressions.";
        List actionExpressions = actionConfigs;
        if (actionExpressions != null) {
            Iterator it = actionExpressions.iterator();
            int i = 0;
            String value;
            while (it.hasNext()) {
                // i goes up before it is used, so the first action is key_action_expressions.1
                // with key_action_popup.1 and so on. The loader pairs keys by the text after the
                // last dot, so any numbering works.
                i++;
                ActionResult results = (ActionResult) it.next();
                props.put(base + i, (String) results.get("key_action_expressions"));
                props.put("key_action_popup" + "." + i, (String) results
                        .get("key_action_popup"));
                props.put("key_action_mail" + "." + i, (String) results
                        .get("key_action_mail"));
                props.put("key_action_sound" + "." + i, (String) results
                        .get("key_action_sound"));
                value = (String) results.get("key_action_sound_file");
                // A missing sound file is saved as "", which playActionSounds skips on the next
                // load.
                if (value == null) value = "";
                props.put("key_action_sound_file" + "." + i, value);
                props.put("key_action_command" + "." + i, (String) results
                        .get("key_action_command"));
                props.put("key_action_command_write_logfiles" + "." + i,
                        (String) results.get("key_action_command_write_logfiles"));
                props.put("key_action_command_line" + "." + i,
                        (String) results.get("key_action_command_line"));
            }
        }
        // Config name
        String value = tailCommander.getProperty("smarttail_configuration_name");
        if (value != null) props.put("smarttail_configuration_name", value);
        // Tail lines
        int max = tailCommander.getMaxLines();
        value = Integer.toString(max);
        if (value == null) value = "10";
        props.put("prop_key_tail_lines", value);
        // Exclude expression
        value = tailCommander.getExcludeExpression();
        if (value == null) {
            value = "";
        }
        props.put("prop_key_reg_expression_exclude", value);
        props.put("prop_key_intervall",	Integer.toString(tailCommander.getSleepInterval()));
        String outFile = tailCommander.getOutputFile();
        if (outFile == null) outFile = "";
        props.put("prop_key_outfile", outFile);
        int searchBuffer = tailCommander.getSearchBuffer();
        props.put("prop_key_search_lines", Integer.toString(searchBuffer));
        props.put("prop_key_quiet", Boolean.toString(!tailCommander.isHeaders()));
        props.put("prop_key_retry", Boolean.toString(tailCommander.isRetry()));
        props.put("prop_key_mixed_output", Boolean.toString(tailCommander.isMixedOutput()));
        props.put("prop_key_append_timestamp", Boolean.toString(tailCommander.isTimestamp()));
        props.put("prop_key_print_to_out_file", Boolean.toString(tailCommander.isWriteToFile()));
        props.put("prop_key_output_in_main_panel", Boolean.toString(tailCommander.isWriteToTextfield()));
        props.put("run_mode_tail", Boolean.toString(tailCommander.isTailMode()));
        String tailValue = tailCommander.getFileFilter();
        if (tailValue != null) props.put("prop_key_file_filter", tailValue);
        // Outfile parameters
        String outFileLimit = tailCommander.getProperty("prop_key_outfile_max_file_no");
        // Empty output-file limits are saved as "1", matching the lowest value applyProperties
        // accepts.
        if (outFileLimit == null || "".equals(outFileLimit)) outFileLimit = "1";
        props.put("prop_key_outfile_max_file_no", outFileLimit);
        outFileLimit = tailCommander.getProperty("prop_key_outfile_max_file_size");
        if (outFileLimit == null || "".equals(outFileLimit)) outFileLimit = "1";
        props.put("prop_key_outfile_max_file_size", outFileLimit);

        // dynamic arguments startFiles
        List dynamicStartFiles = tailCommander.getDynamicSearchFiles();
        if (dynamicStartFiles != null) {
            int length = dynamicStartFiles.size();
            for (int i = 0; i < length; ++i) {
                String file = (String) dynamicStartFiles.get(i);
                props.put("prop_key_dyn_start_file" + "." + i, file);
            }
        }
        // dynamic arguments regEx1
        tailValue = tailCommander.getDynamicSearchExpression1();
        if (tailValue != null) props.put("prop_key_dyn_reg_expr_1", tailValue);
        // dynamic arguments regEx2
        tailValue = tailCommander.getDynamicSearchExpression2();
        if (tailValue != null) props.put("prop_key_dyn_reg_expr_2", tailValue);
        // dynamic use flags
        props.put("prop_key_dyn_use", Boolean.toString(tailCommander.isDynamicSearch()));
        props
                .put("prop_key_dyn_filter_on", Boolean.toString(tailCommander.isDynamicFilter()));
        // dynamic mult search times
        tailValue = tailCommander.getDynamicSearchFilterSetting();
        if (tailValue != null) props.put("prop_key_dyn_times_cd", tailValue);
        // time Range
        props.put("prop_key_time_range_use", Boolean.toString(tailCommander.isTimeRange()));
        tailValue = tailCommander.getProperty("prop_key_time_range_date_format");
        if (tailValue != null) props.put("prop_key_time_range_date_format", tailValue);
        tailValue = tailCommander.getProperty("prop_key_time_range_search_expression");
        if (tailValue != null) props.put("prop_key_time_range_search_expression",tailValue);
        tailValue = tailCommander.getProperty("prop_key_time_range_begin_date");
        if (tailValue != null) props.put("prop_key_time_range_begin_date", tailValue);
        tailValue = tailCommander.getProperty("prop_key_time_range_end_date");
        if (tailValue != null) props.put("prop_key_time_range_end_date", tailValue);
        // Abstract values to flags
        props.put("key_highlighting_on", (highlightingOn ? "TRUE" : "FAlSE"));
        props.put("key_action_on", (actionsOn ? "TRUE" : "FAlSE"));
        // Mail Action
        value = tailCommander.getProperty("action_mail_to");
        if (value != null) props.put("action_mail_to", value);
        value = tailCommander.getProperty("action_mail_from");
        if (value != null) props.put("action_mail_from", value);
        value = tailCommander.getProperty("action_mail_smtp_server");
        if (value != null) props.put("action_mail_smtp_server", value);
        value = tailCommander.getProperty("action_mail_smtp_auth_user");
        if (value != null) props.put("action_mail_smtp_auth_user", value);
        value = tailCommander.getProperty("action_mail_smtp_auth_password");
        if (value != null) props.put("action_mail_smtp_auth_password", value);
        value = tailCommander.getProperty("action_mail_smtp_auth_on");
        if (value != null) props.put("action_mail_smtp_auth_on", value);
        value = tailCommander.getProperty("key_action_on");
        props.put("key_action_on", (this.isActionsOn() ? "TRUE" : "FALSE"));
        // Dir Polling
        value = tailCommander.getProperty("prop_key_auto_poll_directories");
        if (value != null) props.put("prop_key_auto_poll_directories", value);
        value = tailCommander.getProperty("prop_key_auto_poll_directories_sleeping_time_in_seconds");
        if (value != null) props.put("prop_key_auto_poll_directories_sleeping_time_in_seconds",value);
        value = tailCommander.getProperty("prop_key_auto_poll_directories_remove_emtpty_dirs");
        if (value != null) props.put("prop_key_auto_poll_directories_remove_emtpty_dirs",value);
        // Returns false and shows an error when the write fails. Nothing is written to configPath
        // unless filePath is that path.
        return storeProperties(filePath, props);
    }

    /**
     * Any exception from writing is logged and shown in an error dialog with the file path, then
     * false is returned.
     */
    private boolean storeProperties(String filePath, Properties props) {
        FileHelper helper = new FileHelper();
        try {
            helper.storeProperties(filePath, props);
            return true;
        }
        catch (Exception exc) {
            String msg = "Error storing configuration.\n"
                    + "The original error messge is:\n" + "File = " + filePath
                    + "\n" + exc.getMessage();
            logger.warning(msg);
            JOptionPane.showMessageDialog(this, msg, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Opens the chooser in the folder of the given file when that file exists, and in the
     * chooser's default folder otherwise. Returns null when the dialog is cancelled or closed.
     */
    private File chooseFileFrom(String currentPath) {
        File current = null;
        File parent = null;
        if (currentPath != null) {
            if (!"".equals(currentPath)) {
                current = new File(currentPath);
                if (current.exists()) parent = current.getParentFile();
            }
        }
        JFileChooser chooser = new JFileChooser();
        // If possible set the current directory to the directory of the
        // chosen file.
        if (parent != null) chooser.setCurrentDirectory(parent);
        int returnValue = chooser.showOpenDialog(this);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        else return null;
    }

    /**
     * The file count label is set at once, and the size is worked out later on the event thread.
     * Sizes below 5000 bytes show in B, from 5000 in KB, and from 10,000,000 in MB, using integer
     * division. So 4999 shows "4999 B", 123456 shows "123 KB" and 25000000 shows "25 MB". Mode 1
     * reuses the last counts and only rebuilds the search summary.
     */
    private void updateRunInfo(int fileCountMode) {
        runMode = fileCountMode;
        if (tailCommander == null) return;
        if (fileCountLabel == null) return;
        String statusTT;
        String oldInfo = "<html><b>[Calculating...]</b> KB</b> "
                + "Overall file size";
        fileSummary = tailCommander.describeSearch();
        statusTT = oldInfo + "<br><br>" + fileSummary + "</html>";
        statusPanel.setToolTipText(statusTT);
        fileCountLabel.setText("Counting Files");
        if (runMode == 2 || runMode == 3) {
            totalFileCount = tailCommander.countPaths();
        }
        fileCountLabel.setText("<html><b>" + totalFileCount
                + "</b> Files</html>");

        // Runs later on the event thread. It reads runMode and the manager as they are then, so a
        // newer call in between decides what is computed.
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                if (runMode == 2 || runMode == 3) {
                    totalFileSize = tailCommander.totalFileLength();
                }
                String currentStatusTT = "";
                if (totalFileSize < 5000) {
                    currentStatusTT = "<html><b>" + totalFileSize + " B</b> "
                            + "Overall file size";
                }
                if (totalFileSize >= 5000) {
                    currentStatusTT = "<html><b>" + (totalFileSize / 1000)
                            + " KB</b> " + "Overall file size";
                }
                if (totalFileSize >= 10000000) {
                    currentStatusTT = "<html><b>" + (totalFileSize / 1000000)
                            + " MB</b> " + "Overall file size";
                }
                if (runMode == 1) {
                    fileSummary = tailCommander.describeSearch();
                }
                String fileSummaryTT = currentStatusTT + "<br><br>"
                        + fileSummary + "</html>";
                statusPanel.setToolTipText(fileSummaryTT);
            }
        });
    }

    /**
     * Adds one radio button per installed look and feel, all in one group so only one can be
     * chosen. Each button's name holds the look-and-feel class name, which changeLookAndFeel
     * reads.
     */
    private void buildLookAndFeelMenu() {
        ButtonGroup buttonGroup = new ButtonGroup();
        String currentStyle = javax.swing.UIManager.getSystemLookAndFeelClassName();
        String crossPlattformStyle = UIManager.getCrossPlatformLookAndFeelClassName();
        try {
            UIManager.LookAndFeelInfo[] lnfInfo = javax.swing.UIManager.getInstalledLookAndFeels();
            for (int i = 0; i < lnfInfo.length; i++) {
                String styleLabel = lnfInfo[i].getName();
                String className = lnfInfo[i].getClassName();
                // Create menu item
                JRadioButton styleButton = new JRadioButton(styleLabel);
                styleButton.setName(className);
                styleButton
                        .setToolTipText("<html>Changes the Look and Feel"
                                + "<br>Experimental !"
                                + "<br>Resize windows manually in "
                                + "case some components will be not visible</html>");
                buttonGroup.add(styleButton);
                lookAndFeelMenu.add(styleButton);

                if (currentStyle.equals(className)) {
                }
                styleButton.addActionListener(new ActionListener() {
                    public final void actionPerformed(ActionEvent ae) {
                        changeLookAndFeel(ae);
                    }
                });
            }
        }
        catch (Exception exc) {
            logger.fine("Error getting available Look and Feels. "
                            + exc.getMessage());
        }
    }

    /**
     * The component name set in buildLookAndFeelMenu is the class passed to UIManager.
     * updateComponentTreeUI then restyles this frame only. A failure is only logged at fine level.
     */
    private void changeLookAndFeel(ActionEvent ae) {
        // the button's name holds the class name of the look and feel
        JRadioButton source = (JRadioButton) ae.getSource();
        String lnf = source.getName();
        try {
            UIManager.setLookAndFeel(lnf);
            SwingUtilities.updateComponentTreeUI(this);
        }
        catch (Exception e) {
            logger.fine("Failed to set new Look and Feel to " + lnf + ". "
                            + e.getMessage());
        }

    }

    /**
     * Without a mode string the dialog opens in its default view. Other callers pass "new" or
     * "save_as" for those views.
     */
    private void openConfigManager() {
        JDialogConfigManager manager = new JDialogConfigManager(this);
        manager.show();
        manager.requestFocus();
        manager.toFront();
    }

    private void openNewConfigDialog() {
        JDialogConfigManager manager = new JDialogConfigManager(this, "new");
        manager.show();
        manager.requestFocus();
        manager.toFront();
    }

    private void openCurrentConfigManager() {
        JDialogConfigManager manager = new JDialogConfigManager(this);
        manager.show();
        manager.requestFocus();
        manager.toFront();
    }

    private void saveConfigFromMenu() {
        saveConfiguration();
    }

    private void openSaveAsDialog() {
        JDialogConfigManager manager = new JDialogConfigManager(this, "save_as");
        manager.show();
        manager.requestFocus();
        manager.toFront();
    }

    /**
     * Saves straight to configPath when it names an existing writable file. Otherwise a chooser
     * asks for a target, and cancelling saves nothing. configPath is not changed by choosing
     * another file here.
     */
    public final void saveConfiguration() {
        File file = null;
        boolean result = false;
        if (configPath != null) {
            file = new File(configPath);
            if (file.isFile() && file.exists() && file.canWrite()) {
                result = true;
            }
        }
        if (!result) file = chooseFileFrom(configPath);
        if (file == null) {
            return;
        }
        boolean writeResult;
        writeResult = saveConfigToFile(file.getAbsolutePath());
    }

    /**
     * The chosen file becomes the current configuration. It is loaded with the flag set to true,
     * so no background loader starts. Failures are only logged.
     */
    private void loadConfigFile() {
        File file = chooseFileFrom(configPath);
        if (file == null) return;
        configPath = file.getAbsolutePath();
        try {
            loadConfiguration(true);
        }
        catch (Exception exc) {
            String msg = "Failed to read a configuration from file.\n"
                    + exc.getMessage();
            logger.warning(msg);
            logger.log(Level.FINE, msg, exc);
        }
    }

    /**
     * Writes the current settings to any chosen file without changing configPath, so later saves
     * still go to the current configuration.
     */
    private void exportConfiguration() {
        File file = chooseFileFrom(configPath);
        if (file != null) saveConfigToFile(file.getAbsolutePath());
    }

    /**
     * Applied to both areas, so switching between Current and Last keeps the same font.
     */
    private void toggleMonospaced() {
        boolean selected = monospacedItem.isSelected();
        if (primaryOutput != null) {
            primaryOutput.setMonospaced(selected);
        }
        if (secondaryOutput != null) {
            secondaryOutput.setMonospaced(selected);
        }
    }

    private void handleClearItem() {
        clearOutputText();
    }

    private void handleClearButton() {
        clearOutputText();
    }

    private void refreshFilterSelection() {
        updateSearchExpression();
    }

    /**
     * Does nothing while the combo is being rebuilt. The editor's text takes priority over the
     * selected item. Null becomes "", which gives the manager an empty expression list. The regex
     * helper then gets the same text.
     */
    private void updateSearchExpression() {
        ComboBoxEditor editor;
        logger.finer(toString()	+ "About to update regular expression (ComboBox > Configuration)...");
        // Do not refire actions when list is initialised.
        if (suppressComboEvents) return;
        // The current setting in the combo box is the one that counts.
        String currentValue = (String) filterCombo.getSelectedItem();
        logger.finest(toString()
                + "Reg.Expression: Selected item in ComboBox is "
                + currentValue);
        if ((editor = filterCombo.getEditor()) != null) {
            currentValue = (String) editor.getItem();
            logger.finest(toString()
                    + "Reg.Expression: Item of  ComboBoxEditor is "
                    + currentValue);
        }
        if (currentValue == null) currentValue = "";
        logger.finest(toString()
                + "About to update regular expression in tail commander...");
        applyFilterExpression(currentValue);
        // Update Simple Expression Assistant.
        logger.finest(toString()
                + "About to update regular expression in RegularExpressionAssistant...");
        updateRegExpHelper();
    }

    /**
     * Used as the prefix of this class's log messages.
     */
    public final String toString() {
        return "[ MainFrame of Smart-Tail ]" + " - ";
    }

    private void openSimpleRegExpHelper() {
        JFrameSimpleRegExpressionHelper regex = JFrameSimpleRegExpressionHelper.openForCombo(filterCombo);
        regex.show();
        regex.requestFocus();
        regex.toFront();
    }

    private static void openLoggingConfigurator() {
        JFrameLogginConfigurator configuration = JFrameLogginConfigurator.getInstance();
        configuration.show();
        configuration.requestFocus();
        configuration.toFront();
    }

    /**
     * Gives the helper the editor's current text for this combo, and brings it to the front only
     * if it is already showing.
     */
    private void updateRegExpHelper() {
        ComboBoxEditor editor;
        logger.finer(toString()
                + "About to update SimpleRegExpressionAssistant...");
        // The current setting in the combo box is the one that counts.
        String currentValue = (String) filterCombo.getSelectedItem();
        if ((editor = filterCombo.getEditor()) != null) {
            currentValue = (String) editor.getItem();
            logger.finest(toString()
                    + "Reg.Expression: Item of  ComboBoxEditor is "
                    + currentValue);

        }
        JFrameSimpleRegExpressionHelper regex = JFrameSimpleRegExpressionHelper.openForCombo(filterCombo, currentValue);
        if (regex.isShowing()) {
            regex.show();
            regex.requestFocus();
            regex.toFront();
        }
    }

    /**
     * GUI updates from the controller are suppressed while the text is cleared, and switched back
     * on right after.
     */
    private void clearOutputText() {
        tailController.setSuppressGui(true);
        primaryOutput.setText("");
        tailController.setSuppressGui(false);
    }

    private void openActionsDialog() {
        JDialogActions actionsDialog = new JDialogActions(this);
        actionsDialog.show();
        actionsDialog.requestFocus();
        actionsDialog.toFront();
    }

    /**
     * Jumps to the end at once when auto-scroll is switched on, instead of waiting for the next
     * output.
     */
    private void toggleAutoScroll() {
        primaryOutput.setScrollToEnd(scrollToEndBox.isSelected());
        if (scrollToEndBox.isSelected()) primaryOutput.scrollToEnd();
    }

    private void openHighlightingDialog() {
        JDialogHighighting highlighting = new JDialogHighighting(this);
        highlighting.show();
        highlighting.requestFocus();
        highlighting.toFront();
    }

    /**
     * Builds a fresh primary area with the current view settings and drops the secondary area,
     * which disables Last. With highlighting on, its background is matched to the scroll pane. The
     * controller is pointed at the new area before it is shown.
     */
    public final void recreateOutputArea() {
        secondaryOutput = null;
        primaryOutput = OutputAreaFactory.create(this);
        primaryOutput.setLineWrap(lineWrapItem.isSelected());
        primaryOutput.setMonospaced(monospacedItem.isSelected());
        primaryOutput.setScrollToEnd(scrollToEndBox.isSelected());
        if (this.isHighlightingOn()) {
            primaryOutput.setBackground(outputScroll.getBackground());
        }
        tailController.setOutputPanel(primaryOutput);
        clearViewport();
        lastItem.setEnabled(false);
        attachOutput(primaryOutput);
    }

    /**
     * Passes the manager to the MainWindow again and recounts the files in mode 2.
     */
    private void refreshStatusDialog() {
        MainWindow mw = MainWindow.open(this, tailCommander);
        mw.setTailConfig(tailCommander);
        refreshFileCount();
    }

    /**
     * The remove-empty setting accepts "true" or "yes" in any letter case here, while
     * applyPollingSettings accepts only "true". A null list leaves the files as they are, and with
     * that setting on stops polling.
     */
    public final void onPolledFiles(List files) {
        logger.finest(toString() + "Receiving new Files from polled directories...");
        boolean autoRemove = false;
        String autoRemoveValue = "0";
        if (tailCommander != null) {
            autoRemoveValue = tailCommander
                    .getProperty("prop_key_auto_poll_directories_remove_emtpty_dirs");
            autoRemoveValue = autoRemoveValue.trim();
            if (autoRemoveValue.equalsIgnoreCase("true")
                    || autoRemoveValue.equalsIgnoreCase("yes")) {
                autoRemove = true;
            }
        }
        // No file was found or the filter could not be parsed (null).
        if (files == null) {
            if (autoRemove) {
                closePolling();
            }
            return;
        }
        if (tailCommander == null) return;
        // New files are added first, files missing from the poll are then marked for cleanup, and
        // only then is the manager's list replaced by the polled one. With known [a, b] and polled
        // [b, c], c is added and a is marked.
        addPolledFiles(files);
        removeStalePolledFiles(files);
        tailCommander.setFiles(files);
        // The poller's directory list is written back, so the directories it keeps track of are
        // the ones saved.
        if (poller != null) {
            List directories = poller.getDirectories();
            tailCommander.setPollDirectories(directories);
        }
        // The MainWindow's file list is changed on the event thread, because Swing components
        // should only be changed there.
        final MainWindow mw = MainWindow.getInstance();
        if (mw != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    mw.setFiles(files);
                }
            });
        }
        refreshFileCount();

    }

    /**
     * Compares each polled path with the manager's current files and passes only the unknown ones
     * to addFilesAsync, in one list.
     */
    private void addPolledFiles(List files) {
        List newFiles = new ArrayList();
        String item;
        List known;
        for (Iterator it = files.iterator(); it.hasNext();) {
            item = (String) it.next();
            known = tailCommander.getFiles();
            if (!known.contains(item)) {
                newFiles.add(item);
                logger.finest(toString() + "Found a file (from directory polling) to add: " + item);
            }
        }
        tailCommander.addFilesAsync(newFiles);
    }

    /**
     * Collects every current file that is no longer in the polled list and hands them to
     * markFilesForCleanup in one call.
     */
    private void removeStalePolledFiles(List files) {
        List remove = new ArrayList();
        List needed = tailCommander.getFiles();
        for (Iterator it = needed.iterator(); it.hasNext();) {
            String item = (String) it.next();
            if (!files.contains(item)) {
                remove.add(item);
                logger.finest(toString() + "Found file (from directory polling) to remove fr: " + item);
            }
        }
        tailCommander.markFilesForCleanup(remove);
    }

    /**
     * Refreshes the statistics window before showing it, so it shows the figures of the current
     * run.
     */
    private static void openStatisticsWindow() {
        JFrameStatistics statistics = JFrameStatistics.getInstance();
        statistics.refresh();
        statistics.show();
        statistics.requestFocus();
        statistics.toFront();
    }

    private void openLogAnalyserButton() {
        openLogAnalyser();
    }

    private static void openStatistics() {
        JFrameStatistics statistics = JFrameStatistics.getInstance();
        statistics.refresh();
        statistics.show();
        statistics.requestFocus();
        statistics.toFront();
    }

    private void removeAllFilesFromEvent(ActionEvent ae) {
        removeAllFiles();
    }

    /**
     * Clears both the file list and the dynamic start files, stops the run, and recounts, so the
     * file count label shows the empty list.
     */
    private void removeAllFiles() {
        if (tailCommander != null) {
            tailCommander.setFiles(new ArrayList());
            tailCommander.setDynamicSearchFiles(new ArrayList());
        }
        MainWindow mw = MainWindow.open(this, tailCommander);
        mw.setTailConfig(tailCommander);
        setStoppedControls();
        refreshFileCount();
    }

    /**
     * A null selection means nothing is selected, which gives an error and no file dialog. The
     * chooser starts near the last saved output file, and the path is remembered only after a
     * write works.
     */
    private void saveOutputSelection() {
        String text = "";
        OutputArea textArea;
        if (primaryOutputActive) {
            textArea = primaryOutput;
            if (textArea != null) text = textArea.getSelectedText();
        }
        else {
            textArea = secondaryOutput;
            if (textArea != null) text = textArea.getSelectedText();
        }
        if (text == null) {
            showError("No text was selected.");
            return;
        }
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        String exportPath = prefs.get("file_for_saving_output", "");
        File file = chooseFileFrom(exportPath);
        if (file == null) return;
        String filePath = file.getAbsolutePath();
        try {
            FileHelper.writeText(filePath, text);
        }
        catch (Exception exc) {
            showError("Error writing output to file.\nThe original error is:\n"
                    + exc.getMessage());
            return;
        }
        prefs.put("file_for_saving_output", filePath);
    }

    /**
     * Writes the whole text of the shown area, with the same remembered-path handling as saving a
     * selection.
     */
    private void saveOutputToFile() {
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        String exportPath = prefs.get("file_for_saving_output", "");
        File file = chooseFileFrom(exportPath);
        if (file == null) return;
        String text = "";
        OutputArea textArea;
        if (primaryOutputActive) {
            textArea = primaryOutput;
            if (textArea != null) text = textArea.getText();
        }
        else {
            textArea = secondaryOutput;
            if (textArea != null) text = textArea.getText();
        }
        String filePath = file.getAbsolutePath();
        try {
            FileHelper.writeText(filePath, text);
        }
        catch (Exception exc) {
            showError("Error writing output to file.\nThe original error is:\n"
                    + exc.getMessage());
            return;
        }
        prefs.put("file_for_saving_output", filePath);

    }

    private static void openLogAnalyserSettings() {
        JDialogSettingsLogFileAnalyser settings = new JDialogSettingsLogFileAnalyser();
        settings.show();
        settings.requestFocus();
        settings.toFront();
    }

    /**
     * Nothing is shown when the target cannot be resolved, for example when the output file is not
     * set.
     */
    private static void openLogAnalyser() {
        JFrameLogFileAnalyser frame = resolveLogAnalyser();
        if (frame == null) return;
        frame.show();
        frame.requestFocus();
        frame.toFront();
    }

    /**
     * Three targets are known: the pipe turns forwarding on, the main window hands over the
     * primary output area, and the outfile target opens the manager's output file. The last two
     * turn forwarding off. Any other value returns null and leaves forwarding unchanged. The last
     * two go through the static instance.
     */
    private static JFrameLogFileAnalyser resolveLogAnalyser() {
        JFrameLogFileAnalyser frame = null;
        if (analyserTarget.equals("send_to_analyser_pipe")) {
            frame = JFrameLogFileAnalyser.openPipe();
            analyserPipeActive = true;
        }
        else if (analyserTarget.equals("send_to_analyser_content_of_main_window")) {
            if (instance.primaryOutput == null) {
                instance.showError("Textarea not initialized.");
                return null;
            }
            frame = JFrameLogFileAnalyser.openTextArea(instance.primaryOutput);
            analyserPipeActive = false;
        }
        else if (analyserTarget.equals("send_to_analyser_oufile")) {
            if (instance.tailCommander == null) return null;
            String outFile = instance.tailCommander.getOutputFile();
            if (outFile == null || "".equals(outFile)) {
                instance.showError("Outfile is not defined.");
                return null;
            }
            boolean writeToOutputFile = false;
            String writeFile = instance.tailCommander.getProperty("prop_key_print_to_out_file");
            if (writeFile != null) {
                try {
                    writeToOutputFile = Boolean.valueOf(writeFile).booleanValue();
                }
                catch (Exception e) {}
            }
            frame = JFrameLogFileAnalyser.openFile(outFile);
            analyserPipeActive = false;
        }
        return frame;
    }

    private void openAnalyserFromMenu() {
        openLogAnalyser();
    }

    private void openRegExpHelperFromMenu() {
        openSimpleRegExpHelper();
    }

    private void openLoggingFromMenu() {
        openLoggingConfigurator();
    }

    /**
     * The assistant gets the whole text of the shown output area as its sample, or "" when that
     * area does not exist.
     */
    private void openRegExpAssistant() {
        JFrameRegExpAssistant frame = JFrameRegExpAssistant.mainFrame(true);
        String text = "";
        OutputArea textArea;
        if (primaryOutputActive) {
            textArea = primaryOutput;
            if (textArea != null) text = textArea.getText();
        }
        else {
            textArea = secondaryOutput;
            if (textArea != null) text = textArea.getText();
        }
        frame.setEditorText(text);
        frame.show();
        frame.requestFocus();
        frame.toFront();
    }

    /**
     * Applied to both areas, so the setting holds when switching between Current and Last.
     */
    private void toggleLineWrap() {
        boolean selected = lineWrapItem.isSelected();
        if (primaryOutput != null) {
            primaryOutput.setLineWrap(selected);
        }
        if (secondaryOutput != null) {
            secondaryOutput.setLineWrap(selected);
        }
    }

}
