/*
 * Main Swing window of a regular-expression assistant: text from a file sits in an editor pane, an
 * expression is typed or assembled from a tree of constructs in an input area, and matches are
 * highlighted. Find actions call runSearch, which hands the editor text and the expression to a
 * SearchTask; a match collection comes back through setMatchList, and selectCurrentMatch selects
 * the current match. With find-immediately ticked, each key release starts a LoaderThread that
 * copies the text into a fresh result pane, swaps it in and then calls runSearch. Geometry, view
 * options, last file, input and history persist through Preferences.
 */
package net.quanonor.regexassistant.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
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
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import net.quanonor.regexassistant.find.MatchCollection;
import net.quanonor.regexassistant.find.SearchTask;
import net.quanonor.regexassistant.test.RegExpAssistantTester;
import net.quanonor.regexassistant.util.RegexValidator;
import net.quanonor.util.find.MatchRange;

/**
 * Acts as its own tree selection listener, so valueChanged is attached to every newly built
 * expression tree. Both constructors are private, so frames come only from the static factories,
 * and each factory calls updateUsageMode, which is what builds the tree; the constructor itself
 * never does.
 */
public class JFrameRegExpAssistant extends JFrame implements TreeSelectionListener {

    /**
     * Class object of this frame, resolved by name on first need and shared by the three
     * availability checks and by loadAppIcon. loadAppIcon is static and cannot call getClass(), so
     * it resolves its icon resource through this field.
     */
    static Class frameClass;
    
    /**
     * One lazily created instance per role: mainFrame, titledFrame, jemmyFrame and robotFrame each
     * hold the frame their factory returns, so repeated factory calls reuse the same window
     * together with its texts, history and selection.
     */
    private static JFrameRegExpAssistant mainFrame = null;
    private static JFrameRegExpAssistant titledFrame = null;
    private static JFrameRegExpAssistant jemmyFrame = null;
    private static JFrameRegExpAssistant robotFrame = null;
    /**
     * When non-null, chooseAndOpenFile offers this path in the file chooser in place of
     * currentFilePath.
     */
    private static String pendingFilePath;

    /**
     * Logger named after the runtime class. Failures in the loader, the search, the settings and
     * the robot demo are logged at FINE; the results of the library availability checks at FINER.
     */
    private Logger logger;


    // ----------------------------------------------------------------------
    // DATA
    // ----------------------------------------------------------------------

    private JTree expressionTree;
    /** The File that was last used. */
    private String currentFilePath;
    /** Contents of the panel <code>inputArea</code>. */
    private String sourceText;
    /** The initial text of the editor pane. */
    private String initialText;
    /** Where we save our matches, if any. */
    private MatchCollection matchList;
    /** The entry last selected in the expression tree. */
    private JFrameRegExpAssistant.EntryNode selectedEntry;
    /** Standalone or embedded mode. */
    private boolean standalone;
    /** Usage mode: All or Simple?*/
    private boolean simpleMode;
    /** The running search thread. */
    private SearchTask searchTask;

    /**
     * Strip in the south panel that holds the loader's progress bar. The loader fills and empties
     * it on the event dispatch thread, and stopSearching clears it; it exists only after
     * createResultContainer has run.
     */
    private JComponent resultContainer;


    /**
     * Pane shown in the top half of the vertical split. It is replaced rather than edited in
     * place: createEditorPane puts a new one from PaneFactory in, and setEditorPane swaps in the
     * loader's result pane, so a reference taken before either call points at a pane no longer
     * shown.
     */
    private ExpressionTextPane editorPane;
    /**
     * Current find-immediately loader, or null. Only one is tracked; starting a new one or
     * pressing stop asks the old one to stop and drops the reference.
     */
    private LoaderThread loaderThread;

    // NON-GUI
    /** Search only with the selected text of the input area? */
    private boolean selectionOnly;

    /** Should results be shown as they are typed? */
    private boolean findImmediately;

    /**
     * Groups the Simple and All radios so at most one is selected; loadSettings selects one of
     * them from the saved usage mode.
     */
    private ButtonGroup modeGroup;
    private JButton findButton;
    private JButton findAgainButton;
    private JButton generateButton;
    private JButton openButton;
    private JButton clearButton;
    private JButton insertButton;
    private JButton findSelectedButton;
    private JButton stopButton;
    private JCheckBox findImmediatelyBox;
    /**
     * The state of both View items is saved by saveSettings and pushed onto the current editor
     * pane by applyLineWrap and applyMonospaced.
     */
    private JCheckBoxMenuItem lineWrapItem;
    private JCheckBoxMenuItem monospacedItem;
    /**
     * History of expressions that produced matches, newest first. It holds Strings only, which is
     * what the casts in saveSettings, updateHistory and copySelectedExpression rely on.
     */
    private JComboBox expressionCombo;
    /**
     * Read-only HTML pane that shows the detail page of the tree entry last selected.
     */
    private JEditorPane htmlPane;
    private JLabel foundLabel;
    private JMenuBar menuBar;
    private JMenu editMenu;
    private JMenu fileMenu;
    private JMenu helpMenu;
    private JMenuItem aboutItem;
    private JMenuItem closeItem;
    private JMenuItem junitDemoItem;
    private JMenuItem findItem;
    private JMenuItem findAgainItem;
    private JMenuItem generatorItem;
    private JMenuItem helpItem;
    private JMenuItem openItem;
    private JMenuItem perlComparisonItem;
    private JMenuItem patternsItem;
    private JMenuItem robotDemoItem;
    private JMenuItem jemmyDemoItem;
    private JMenuItem tutorialItem;
    private JMenu toolsMenu;
    private JMenu viewMenu;
    private JPanel findOptionsPanel;
    private JPanel centerPanel;
    private JPanel htmlPanel;
    private JPanel inputPanel;
    private JPanel searchPanel;
    private JPanel buttonPanel;
    private JPanel comboOuterPanel;
    private JPanel comboPanel;
    private JPanel resultsPanel;
    private JPanel resultsInnerPanel;
    private JPanel modePanel;
    private JPanel southPanel;
    private JRadioButton allRadio;
    private JRadioButton simpleRadio;
    private JScrollPane treeScroll;
    private JScrollPane htmlScroll;
    private JScrollPane inputScroll;
    private JScrollPane editorScroll;
    private JSeparator aboutSeparator;
    private JSeparator patternsSeparator;
    private JSeparator perlSeparator;
    private JSplitPane verticalSplit;
    private JSplitPane horizontalSplit;
    /**
     * Where the regular expression is typed or assembled; its key releases drive find-immediately,
     * and its text, or with selectionOnly its selected part, is the expression runSearch hands to
     * the search.
     */
    private JTextArea inputArea;
    private JToolBar toolBar;

    // ----------------------------------------------------------------------
    // CONSTRUCTORS
    // ----------------------------------------------------------------------
    /** Creates new form JFrameRegExpAssistant */
    private JFrameRegExpAssistant(boolean standalone, boolean titled) {
        // Each factory overwrites this again right after construction, so the last factory call
        // decides whether closing exits the JVM.
        this.standalone = standalone;

        logger = Logger.getLogger(getClass().getName());
        // buildUi must come first: it creates the menu items the checks below change, the south
        // panel that createResultContainer fills, and, through loadSettings, the editor pane.
        buildUi();
        createResultContainer();
        // Each check probes an optional library with Class.forName. Only checkJemmyAvailable ever
        // enables an item; the JUnit and JFCUnit checks only disable junitDemoItem and set its
        // tooltip when their library is absent.
        checkJemmyAvailable();
        checkJUnitAvailable();
        checkJFCUnitAvailable();

        // The JUnit demo item is hidden whatever the checks found; initComponents also creates it
        // disabled.
        junitDemoItem.setVisible(false);
        // set stopButton to false, because no thread is running at the moment
        stopButton.setEnabled(false);

    }

    private JFrameRegExpAssistant(boolean standalone) {
        this(standalone, false);
    }

    /**
     * Returns the shared main frame, creating it on first use.
     */
    public static JFrameRegExpAssistant mainFrame(boolean standalone) {
        // Creates the shared main frame on first use. standalone is reassigned on every call, so
        // the latest caller decides whether closing exits the JVM (false exits), and
        // updateUsageMode rebuilds the expression tree from the Simple radio each time, which also
        // makes the very first call the one that builds the tree.
        if (mainFrame == null) {
            mainFrame = new JFrameRegExpAssistant(standalone);
        }
        mainFrame.standalone = standalone;
        mainFrame.updateUsageMode();
        return mainFrame;
    }

    /**
     * Same reuse pattern for the frame the robot demo drives; the title is set again on every
     * call.
     */
    public static JFrameRegExpAssistant showTitledFrame(boolean standalone) {
        if (titledFrame == null) {
            titledFrame = new JFrameRegExpAssistant(standalone, true);
        }
        titledFrame.standalone = standalone;
        titledFrame.updateUsageMode();
        titledFrame.setTitle("Regular Expression Assistant");
        return titledFrame;
    }

    /**
     * Before the Jemmy frame is returned, the main frame's editor and input texts are emptied with
     * clearAll, when a main frame exists; the Jemmy frame itself keeps whatever it held from an
     * earlier run.
     */
    public static JFrameRegExpAssistant showJemmyFrame(boolean standalone) {
        if (mainFrame != null) {
            mainFrame.clearAll();
        }
        if (jemmyFrame == null) {
            jemmyFrame = new JFrameRegExpAssistant(standalone, true);
        }
        jemmyFrame.standalone = standalone;
        jemmyFrame.updateUsageMode();
        return jemmyFrame;
    }

    /**
     * Frame used by the JUnit demo; like the Jemmy factory it first empties the main frame's
     * texts, if any.
     */
    public static JFrameRegExpAssistant showRobotFrame(boolean standalone) {
        if (mainFrame != null) {
            mainFrame.clearAll();
        }
        if (robotFrame == null) {
            robotFrame = new JFrameRegExpAssistant(standalone, true);
        }
        robotFrame.standalone = standalone;
        robotFrame.updateUsageMode();
        return robotFrame;
    }

    /**
     * Creates every widget first and then configures and nests them: the toolbar goes north, the
     * vertical split into the center, the empty south panel south, and the menu bar on top.
     * Toolbar buttons and menu items route to the same private actions through thin wrappers, so a
     * change to an action affects both entry points.
     */
    private void initComponents() {
        modeGroup = new ButtonGroup();
        toolBar = new JToolBar();
        openButton = new JButton();
        findButton = new JButton();
        findAgainButton = new JButton();
        generateButton = new JButton();
        stopButton = new JButton();
        centerPanel = new JPanel();
        verticalSplit = new JSplitPane();
        editorScroll = new JScrollPane();
        horizontalSplit = new JSplitPane();
        modePanel = new JPanel();
        simpleRadio = new JRadioButton();
        allRadio = new JRadioButton();
        treeScroll = new JScrollPane();
        resultsPanel = new JPanel();
        resultsInnerPanel = new JPanel();
        comboOuterPanel = new JPanel();
        comboPanel = new JPanel();
        foundLabel = new JLabel();
        expressionCombo = new JComboBox();
        searchPanel = new JPanel();
        findOptionsPanel = new JPanel();
        findImmediatelyBox = new JCheckBox();
        inputPanel = new JPanel();
        inputScroll = new JScrollPane();
        inputArea = new JTextArea();
        buttonPanel = new JPanel();
        insertButton = new JButton();
        findSelectedButton = new JButton();
        clearButton = new JButton();
        htmlPanel = new JPanel();
        htmlScroll = new JScrollPane();
        htmlPane = new JEditorPane();
        southPanel = new JPanel();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        openItem = new JMenuItem();
        closeItem = new JMenuItem();
        editMenu = new JMenu();
        findItem = new JMenuItem();
        findAgainItem = new JMenuItem();
        viewMenu = new JMenu();
        monospacedItem = new JCheckBoxMenuItem();
        lineWrapItem = new JCheckBoxMenuItem();
        toolsMenu = new JMenu();
        generatorItem = new JMenuItem();
        helpMenu = new JMenu();
        helpItem = new JMenuItem();
        aboutItem = new JMenuItem();
        aboutSeparator = new JSeparator();
        tutorialItem = new JMenuItem();
        patternsItem = new JMenuItem();
        patternsSeparator = new JSeparator();
        perlComparisonItem = new JMenuItem();
        perlSeparator = new JSeparator();
        jemmyDemoItem = new JMenuItem();
        robotDemoItem = new JMenuItem();
        junitDemoItem = new JMenuItem();

        // Closing through the title bar also goes through closeWindow, so settings are saved on
        // every way the window is closed.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                onWindowClosing();
            }
        });

        // Each icon is a classpath resource. If one is absent, getResource returns null and the
        // ImageIcon constructor throws, so the frame cannot be constructed at all.
        openButton.setIcon(new ImageIcon(this.getClass().getResource("/net/quanonor/regexassistant/ressources/img/Open16.gif"))); //NOI18N
        openButton.setToolTipText("<html>Open a new File<br>(The text where the regular expressions should find something.)</html>");
        openButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openFileFromToolbar();
            }
        });

        toolBar.add(openButton);

        findButton.setIcon(new ImageIcon(this.getClass().getResource("/net/quanonor/regexassistant/ressources/img/Find16.gif"))); //NOI18N
        findButton.setToolTipText("Find Ctrl-F");
        findButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                findInTextFromToolbar();
            }
        });

        toolBar.add(findButton);

        findAgainButton.setIcon(new ImageIcon(this.getClass().getResource("/net/quanonor/regexassistant/ressources/img/FindAgain16.gif"))); //NOI18N
        findAgainButton.setToolTipText("Find Again F3");
        findAgainButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                findNextFromToolbar();
            }
        });

        toolBar.add(findAgainButton);

        generateButton.setIcon(new ImageIcon(this.getClass().getResource("/net/quanonor/regexassistant/ressources/img/Edit16.gif"))); //NOI18N
        generateButton.setToolTipText("Generates a regular Expression from selected Text");
        generateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                generateFromSelection();
            }
        });

        toolBar.add(generateButton);

        stopButton.setIcon(new ImageIcon(this.getClass().getResource("/net/quanonor/regexassistant/ressources/img/Stop16.gif"))); //NOI18N
        stopButton.setToolTipText("Stop searching");
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stopSearching();
            }
        });

        toolBar.add(stopButton);

        getContentPane().add(toolBar, BorderLayout.NORTH);

        centerPanel.setLayout(new BorderLayout());

        // The top of the vertical split is the text being searched and the bottom the horizontal
        // split; the divider starts 100 pixels from the top, and the one-touch arrows let either
        // side be collapsed.
        verticalSplit.setDividerLocation(100);
        verticalSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
        verticalSplit.setOneTouchExpandable(true);
        verticalSplit.setTopComponent(editorScroll);

        // A resize weight of 1.0 gives all extra width to the left side, the mode radios and the
        // tree, while the right side keeps its width; the divider starts at 150 pixels.
        horizontalSplit.setDividerLocation(150);
        horizontalSplit.setResizeWeight(1.0);
        horizontalSplit.setOneTouchExpandable(true);
        // Mode panel grid: row 0 holds the two radios, row 1 the tree scroll pane spanning both
        // columns and taking all spare space through its weights.
        modePanel.setLayout(new GridBagLayout());

        modeGroup.add(simpleRadio);
        simpleRadio.setText("Simple");
        // Both radios call updateUsageMode, which reads only simpleRadio and rebuilds the whole
        // tree, so switching modes loses the current tree selection.
        simpleRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSimpleModeSelected();
            }
        });

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        modePanel.add(simpleRadio, gridBagConstraints1);

        modeGroup.add(allRadio);
        allRadio.setText("All");
        allRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAllModeSelected();
            }
        });

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new Insets(0, 0, 0, 12);
        modePanel.add(allRadio, gridBagConstraints2);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.gridwidth = 2;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.weighty = 1.0;
        modePanel.add(treeScroll, gridBagConstraints3);

        horizontalSplit.setLeftComponent(modePanel);
        resultsPanel.setLayout(new GridBagLayout());

        // The split pane honours this minimum size, which limits how far the divider can be
        // dragged into the results side.
        resultsPanel.setMinimumSize(new Dimension(350, 162));
        resultsInnerPanel.setLayout(new GridBagLayout());

        comboOuterPanel.setLayout(new GridBagLayout());

        comboPanel.setLayout(new GridBagLayout());

        foundLabel.setText("Found Expressions");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.insets = new Insets(0, 0, 0, 12);
        comboPanel.add(foundLabel, gridBagConstraints4);

        expressionCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                copySelectedExpression();
            }
        });

        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.weightx = 1.0;
        comboPanel.add(expressionCombo, gridBagConstraints5);

        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.gridwidth = 2;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        gridBagConstraints6.weightx = 1.0;
        comboOuterPanel.add(comboPanel, gridBagConstraints6);

        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.gridwidth = 2;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = GridBagConstraints.WEST;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.insets = new Insets(0, 5, 5, 0);
        resultsInnerPanel.add(comboOuterPanel, gridBagConstraints7);

        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 0;
        gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.weightx = 1.0;
        gridBagConstraints8.insets = new Insets(7, 0, 5, 12);
        resultsPanel.add(resultsInnerPanel, gridBagConstraints8);

        searchPanel.setLayout(new GridBagLayout());

        findOptionsPanel.setLayout(new GridBagLayout());

        // The ActionListener below fires only on user clicks; recreateEditorPane and
        // chooseAndOpenFile untick the box with setSelected, which does not fire an ActionEvent,
        // so those calls do not run the toggle handler.
        findImmediatelyBox.setMnemonic('y');
        findImmediatelyBox.setText("Find immediatly");
        findImmediatelyBox.setToolTipText("<html>\nFind the expression as soon as you type something\n<br><br>\nWARNING: Search goes not over more than one line.\n</html>");
        findImmediatelyBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleFindImmediatelyToggled();
            }
        });

        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 0;
        gridBagConstraints9.anchor = GridBagConstraints.WEST;
        gridBagConstraints9.insets = new Insets(0, 5, 5, 0);
        findOptionsPanel.add(findImmediatelyBox, gridBagConstraints9);

        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 0;
        gridBagConstraints10.anchor = GridBagConstraints.WEST;
        searchPanel.add(findOptionsPanel, gridBagConstraints10);

        inputPanel.setLayout(new GridBagLayout());

        // The input area is monospaced and wraps on its own; the View menu settings apply only to
        // the editor pane.
        inputArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        inputArea.setLineWrap(true);
        // keyReleased rather than keyPressed: by the time a key is released its character is
        // already in the document, so the search reads the updated expression.
        inputArea.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                handleKeyReleased(evt);
            }
        });

        inputScroll.setViewportView(inputArea);

        // Input panel grid: column 0 is the button column, anchored to the top, and column 1 the
        // input scroll pane, which takes all spare space.
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 0;
        gridBagConstraints11.fill = GridBagConstraints.BOTH;
        gridBagConstraints11.weightx = 1.0;
        gridBagConstraints11.weighty = 1.0;
        inputPanel.add(inputScroll, gridBagConstraints11);

        buttonPanel.setLayout(new GridBagLayout());

        insertButton.setIcon(new ImageIcon(this.getClass().getResource("/net/quanonor/regexassistant/ressources/img/Forward16.gif"))); //NOI18N
        insertButton.setToolTipText("<html>Insert \"Regular-Expression Construct\" from selected Tree Node<br>at Caret Position</html>");
        insertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                insertSelectedConstruct();
            }
        });

        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 0;
        gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints12.anchor = GridBagConstraints.WEST;
        gridBagConstraints12.insets = new Insets(0, 0, 7, 0);
        buttonPanel.add(insertButton, gridBagConstraints12);

        findSelectedButton.setIcon(new ImageIcon(this.getClass().getResource("/net/quanonor/regexassistant/ressources/img/Zoom16.gif"))); //NOI18N
        findSelectedButton.setToolTipText("Find selected text. Use \"F3\" for Find Again.");
        findSelectedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                searchSelectedText();
            }
        });

        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 1;
        gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints13.anchor = GridBagConstraints.WEST;
        gridBagConstraints13.insets = new Insets(0, 0, 7, 0);
        buttonPanel.add(findSelectedButton, gridBagConstraints13);

        clearButton.setIcon(new ImageIcon(this.getClass().getResource("/net/quanonor/regexassistant/ressources/img/Remove16.gif"))); //NOI18N
        clearButton.setToolTipText("Clear");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearInput();
            }
        });

        // The clear button sits in grid row 3 while row 2 is empty; GridBagLayout gives an empty
        // row no height, so it sits directly below the find-selected button.
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 3;
        gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints14.anchor = GridBagConstraints.WEST;
        gridBagConstraints14.insets = new Insets(0, 0, 7, 0);
        buttonPanel.add(clearButton, gridBagConstraints14);

        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 0;
        gridBagConstraints15.anchor = GridBagConstraints.NORTH;
        gridBagConstraints15.insets = new Insets(0, 7, 0, 5);
        inputPanel.add(buttonPanel, gridBagConstraints15);

        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 1;
        gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints16.weightx = 1.0;
        gridBagConstraints16.insets = new Insets(0, 0, 0, 12);
        searchPanel.add(inputPanel, gridBagConstraints16);

        htmlPanel.setLayout(new GridLayout(1, 0));

        // The help pane takes a button's background colour; it is read-only and renders HTML,
        // which loadHtmlPage fills from a page URL.
        htmlPane.setBackground(clearButton.getBackground());
        htmlPane.setEditable(false);
        htmlPane.setContentType("text/html");
        htmlScroll.setViewportView(htmlPane);

        htmlPanel.add(htmlScroll);

        // searchPanel rows: 0 the find options, 1 the input panel, 2 the help pane, which alone
        // takes vertical spare space.
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 2;
        gridBagConstraints17.fill = GridBagConstraints.BOTH;
        gridBagConstraints17.weightx = 1.0;
        gridBagConstraints17.weighty = 1.0;
        gridBagConstraints17.insets = new Insets(7, 0, 0, 0);
        searchPanel.add(htmlPanel, gridBagConstraints17);

        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.gridx = 0;
        gridBagConstraints18.gridy = 1;
        gridBagConstraints18.fill = GridBagConstraints.BOTH;
        gridBagConstraints18.weightx = 1.0;
        gridBagConstraints18.weighty = 1.0;
        resultsPanel.add(searchPanel, gridBagConstraints18);

        horizontalSplit.setRightComponent(resultsPanel);

        verticalSplit.setBottomComponent(horizontalSplit);

        centerPanel.add(verticalSplit, BorderLayout.CENTER);

        getContentPane().add(centerPanel, BorderLayout.CENTER);

        southPanel.setLayout(new BorderLayout());

        // The south panel stays empty until createResultContainer adds the progress strip to it
        // after buildUi.
        getContentPane().add(southPanel, BorderLayout.SOUTH);

        fileMenu.setMnemonic('F');
        fileMenu.setText("File");
        openItem.setMnemonic('O');
        openItem.setText("Open");
        openItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openFileFromMenu();
            }
        });

        fileMenu.add(openItem);

        closeItem.setMnemonic('C');
        closeItem.setText("Close");
        closeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeFromMenu();
            }
        });

        fileMenu.add(closeItem);

        menuBar.add(fileMenu);

        editMenu.setMnemonic('E');
        editMenu.setText("Edit");
        // Ctrl-F and F3 exist only as accelerators of these menu items; the toolbar tooltips name
        // them, and the toolbar buttons call the same actions as the menu items.
        findItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK));
        findItem.setMnemonic('F');
        findItem.setText("Find");
        findItem.setToolTipText("Find Ctrl-F");
        findItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                findInTextFromMenu();
            }
        });

        editMenu.add(findItem);

        findAgainItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        findAgainItem.setMnemonic('A');
        findAgainItem.setText("Find Again");
        findAgainItem.setToolTipText("Find Again F3");
        findAgainItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                findNextFromMenu();
            }
        });

        editMenu.add(findAgainItem);

        menuBar.add(editMenu);

        viewMenu.setMnemonic('V');
        viewMenu.setText("View");
        monospacedItem.setMnemonic('M');
        monospacedItem.setText("Monospaced");
        monospacedItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onMonospacedToggled();
            }
        });

        viewMenu.add(monospacedItem);

        lineWrapItem.setMnemonic('W');
        lineWrapItem.setText("Line Wrap");
        lineWrapItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onLineWrapToggled();
            }
        });

        viewMenu.add(lineWrapItem);

        menuBar.add(viewMenu);

        toolsMenu.setMnemonic('T');
        toolsMenu.setText("Tools");
        generatorItem.setMnemonic('G');
        generatorItem.setText("Generator...");
        generatorItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openGenerator();
            }
        });

        toolsMenu.add(generatorItem);

        menuBar.add(toolsMenu);

        helpMenu.setMnemonic('H');
        helpMenu.setText("Help");
        helpItem.setMnemonic('H');
        helpItem.setText("Help...");
        helpItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showHelp();
            }
        });

        helpMenu.add(helpItem);

        aboutItem.setMnemonic('A');
        aboutItem.setText("About...");
        aboutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showAbout();
            }
        });

        helpMenu.add(aboutItem);

        helpMenu.add(aboutSeparator);

        tutorialItem.setMnemonic('T');
        tutorialItem.setText("Tutorial...");
        tutorialItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showTutorial();
            }
        });

        helpMenu.add(tutorialItem);

        patternsItem.setMnemonic('R');
        patternsItem.setText("Regular-Expression Patterns...");
        patternsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showPatternReference();
            }
        });

        helpMenu.add(patternsItem);

        helpMenu.add(patternsSeparator);

        perlComparisonItem.setMnemonic('P');
        perlComparisonItem.setText("Comparison to Perl 5...");
        perlComparisonItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showPerlComparison();
            }
        });

        helpMenu.add(perlComparisonItem);

        helpMenu.add(perlSeparator);

        jemmyDemoItem.setMnemonic('J');
        jemmyDemoItem.setText("Run Demo Jemmy");
        // The Jemmy demo starts disabled; checkJemmyAvailable enables it when the library's class
        // can be loaded.
        jemmyDemoItem.setEnabled(false);
        jemmyDemoItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                launchJemmyDemo();
            }
        });

        helpMenu.add(jemmyDemoItem);

        robotDemoItem.setMnemonic('D');
        robotDemoItem.setText("Run Demo Robot");
        robotDemoItem.setEnabled(true);
        robotDemoItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                launchRobotDemo();
            }
        });

        helpMenu.add(robotDemoItem);

        junitDemoItem.setMnemonic('J');
        junitDemoItem.setText("Run JUnit Demo");
        junitDemoItem.setEnabled(false);
        junitDemoItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                launchJUnitDemo();
            }
        });

        helpMenu.add(junitDemoItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        // pack sizes the frame to the preferred size of its contents; loadSettings then keeps that
        // size or replaces it with a saved one.
        pack();
    }

    /**
     * Reuses the robot frame in standalone mode and shows it on the event dispatch thread; the
     * tester is started on a new thread only after show, so it runs off the event dispatch thread
     * while the frame stays able to paint and handle events.
     */
    private void launchJUnitDemo() {
        robotFrame = JFrameRegExpAssistant.showRobotFrame(true);
        javax.swing.SwingUtilities.invokeLater(new java.lang.Runnable() {

            public void run() {
                robotFrame.show();
                Thread t = new Thread() {

                    public void run() {
                        JFrameRegExpAssistant.runTester();
                    }
                };
                t.start();
            }
        });
    }

    /**
     * Stops both kinds of background work: the loader is asked to stop at its next line and the
     * search task is cancelled, and both references are dropped so a later stop does not touch
     * them. The progress strip is emptied here because a stopped loader returns without removing
     * its own bar.
     */
    private void stopSearching() {
        if (loaderThread != null) {
            loaderThread.requestStop();
            loaderThread = null;
        }
        if (searchTask != null) {
            searchTask.cancel();
            searchTask = null;
        }
        stopButton.setEnabled(false);
        resultContainer.removeAll();
        resultContainer.revalidate();
    }

    /**
     * Acts only with find-immediately ticked. A lone Shift, Caps Lock, Alt or Control release is
     * ignored; any other key, arrows and Home included, restarts the loader with the current
     * input.
     */
    private void handleKeyReleased(KeyEvent evt) {
        if (findImmediatelyBox.isSelected()) {
            if (isModifierKey(evt)) {
                return;
            }
            startSearchThread();
        }
    }

    /**
     * Ticking disables find-selected and starts a search at once on the current input. Unticking
     * re-enables it, clears both search flags and replaces any result pane with a fresh editor
     * pane that keeps the same text.
     */
    private void handleFindImmediatelyToggled() {
        if (findImmediatelyBox.isSelected()) {
            findSelectedButton.setEnabled(false);
            findImmediately = true;
            startSearchThread();
        } else {
            findSelectedButton.setEnabled(true);
            findImmediately = false;
            selectionOnly = false;
            recreateEditorPane();
        }
    }

    /**
     * The toolbar button and the Tools menu entry both open the generator seeded with the editor's
     * selected text.
     */
    private void generateFromSelection() {
        showExpressionGenerator();
    }

    private void openGenerator() {
        showExpressionGenerator();
    }

    /**
     * Same pattern as the other demos: the frame is shown on the event dispatch thread, then
     * driven from a new thread. It passes this frame's current standalone setting, so a
     * non-standalone caller makes closing the demo frame exit the JVM.
     */
    private void launchJemmyDemo() {
        jemmyFrame = JFrameRegExpAssistant.showJemmyFrame(standalone);
        javax.swing.SwingUtilities.invokeLater(new java.lang.Runnable() {
            public void run() {
                jemmyFrame.show();
                Thread t = new Thread() {

                    public void run() {
                        JemmyExpTester.runTester(jemmyFrame);
                    }
                };
                t.start();
            }
        });

    }

    /**
     * The robot demo runs on the titled frame. Exceptions from runRobotTyping, such as the
     * AWTException the Robot constructor throws where the platform does not allow synthetic input,
     * are only logged at FINE.
     */
    private void launchRobotDemo() {
        titledFrame = JFrameRegExpAssistant.showTitledFrame(standalone);
        javax.swing.SwingUtilities.invokeLater(new java.lang.Runnable() {

            public void run() {
                titledFrame.show();
                Thread t = new Thread() {

                    public void run() {
                        try {
                            titledFrame.runRobotTyping();
                        } catch (Exception e) {
                            logger.log(Level.FINE, e.getMessage(), e);
                        }
                    }
                };
                t.start();
            }
        });
    }

    /**
     * HtmlDialog, PatternDialog, TutorialFrame and HelpFrame are each obtained through getInstance
     * with this frame and a page path from the html resource folder, while the About dialog below
     * is constructed anew on every call.
     */
    private void showPerlComparison() {
        HtmlDialog perlCompare = HtmlDialog.getInstance(this, "/net/quanonor/regexassistant/ressources/html/ComparisonToPerl5.html");
        perlCompare.show();
    }

    private void showPatternReference() {
        PatternDialog patternDialog = PatternDialog.getInstance(this, "/net/quanonor/regexassistant/ressources/html/Pattern.html");
        patternDialog.show();
    }

    private void showTutorial() {
        TutorialFrame tutorial = TutorialFrame.getInstance(this, "/net/quanonor/regexassistant/ressources/html/tutorial.html");
        tutorial.show();
    }

    /**
     * Replaces the input area's whole text with the chosen history entry; the cast holds because
     * only Strings are added to the combo.
     */
    private void copySelectedExpression() {
        inputArea.setText((String) expressionCombo.getSelectedItem());
    }

    private void onAllModeSelected() {
        updateUsageMode();
    }

    private void onSimpleModeSelected() {
        updateUsageMode();
    }

    private void showHelp() {
        HelpFrame help = HelpFrame.getInstance(this, "/net/quanonor/regexassistant/ressources/html/help.html");
        help.show();
    }

    private void showAbout() {
        AboutDialog about = new AboutDialog(this, "/net/quanonor/regexassistant/ressources/html/about.html");
        about.show();
    }

    /**
     * Find-selected searches with just the selected part of the input area; runSearch returns
     * without searching when nothing is selected there.
     */
    private void searchSelectedText() {
        selectionOnly = true;
        runSearch();
    }

    private void onLineWrapToggled() {
        applyLineWrap();
    }

    private void onMonospacedToggled() {
        applyMonospaced();
    }

    /**
     * Find Again does not search again: it re-selects whatever matchList.current() returns, so
     * stepping through matches depends on that collection.
     */
    private void findNextFromMenu() {
        // call the action whose code does the work
        selectCurrentMatch();
    }

    /**
     * Menu Find clears selectionOnly, so the whole input area is the expression, the same as the
     * toolbar Find below.
     */
    private void findInTextFromMenu() {
        selectionOnly = false;
        runSearch();
    }

    private void closeFromMenu() {
        closeWindow();
    }

    private void openFileFromMenu() {
        chooseAndOpenFile();
    }

    private void findNextFromToolbar() {
        // call the action method
        selectCurrentMatch();
    }

    private void findInTextFromToolbar() {
        selectionOnly = false;
        runSearch();
    }

    private void openFileFromToolbar() {
        chooseAndOpenFile();
    }

    /**
     * Empties the expression and puts the caret back in the input area; the editor text, the
     * history and the last match list are untouched.
     */
    private void clearInput() {
        inputArea.setText("");
        inputArea.requestFocus();
    }

    private void insertSelectedConstruct() {
        insertConstructAtCaret();
    }

    private void onWindowClosing() {
        closeWindow();
    }

    /**
     * Widgets first, then window setup, which needs them: loadSettings sets the menu items and
     * radios, and the apply calls need the editor pane that loadSettings creates.
     */
    private void buildUi() {
        initComponents();
        initWindow();
    }

    private void initWindow() {
        JFrame.setDefaultLookAndFeelDecorated(true);
        setTitle("Regular Expression Assistant");
        setIconImage(loadAppIcon());
        // loadSettings creates the editor pane through setEditorText, so it must come before
        // applyLineWrap and applyMonospaced, which would otherwise find editorPane null.
        loadSettings();
        applyLineWrap();
        applyMonospaced();
    }

    /**
     * Every close saves the settings and hides the frame, keeping its fields for the next show.
     */
    private void closeWindow() {
        // save parameters for next usage of the frame
        saveSettings();
        // close this frame..we're hiding it..don't kill its data members
        setVisible(false);
        // A frame whose standalone flag is false, such as the one main creates, ends the JVM after
        // hiding; a standalone frame merely stays hidden.
        if (standalone == false) {
            System.exit(0);
        }
    }

    /**
     * Writes to the user preference node for this class's package; the keys pair with those read
     * back in loadSettings and setInputText.
     */
    private void saveSettings() {
        // save Location and size
        int frameX = this.getX();
        int frameY = this.getY();
        int height = (int) this.getSize().getHeight();
        int width = (int) this.getSize().getWidth();
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        prefs.putInt("frame_x", frameX);
        prefs.putInt("frame_y", frameY);
        prefs.putInt("frame_height", height);
        prefs.putInt("frame_width", width);
        prefs.putBoolean("reg_expression_assistant_line_wrap", lineWrapItem.
                isSelected());
        prefs.putBoolean("reg_expression_assistant_monospaced", monospacedItem.
                isSelected());
        prefs.putBoolean("reg_expression_assistant_usage_mode", simpleRadio.
                isSelected());
        prefs.put("reg_expression_assistant_file", currentFilePath);
        // Preferences.put throws IllegalArgumentException for a value longer than
        // Preferences.MAX_VALUE_LENGTH, 8192 characters, so an over-long input is stored as an
        // empty string instead and the error is logged.
        try {
            prefs.put("reg_expression_assistant_part", inputArea.getText());
        } catch (Exception e) {
            prefs.put("reg_expression_assistant_part", "");
            logger.log(Level.FINE, e.getMessage(), e);
        }
        // save the combo-box list
        int count = expressionCombo.getItemCount();
        // History goes under index-suffixed keys. The break after the write caps the list at 22
        // entries: i runs from 0, and the check i > 20 is first true once entry 21 has been
        // written.
        for (int i = 0; i < count; i++) {
            String entry = (String) expressionCombo.getItemAt(i);
            // don't write empty entries, loading stops at the first empty one
            if (!"".equals(entry)) {
                // Same length limit as above: an entry that cannot be stored is logged and
                // skipped, and the remaining entries are still written.
                try {
                    prefs.put("reg_expression_assistant_reg_expression." + i,
                            entry);
                } catch (Exception e) {
                    logger.log(Level.FINE, e.getMessage(), e);
                }
            }
            // don't save the entire combo-box over and over
            if (i > 20) {
                break;
            }
        }
    }

    private void loadSettings() {
        // get Location and size
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        // The defaults 10, 10, 300 and 500 double as markers below, so a frame actually saved at
        // exactly those values is treated as if nothing had been saved.
        int frameX = prefs.getInt("frame_x", 10);
        int frameY = prefs.getInt("frame_y", 10);
        int height = prefs.getInt("frame_height", 300);
        int width = prefs.getInt("frame_width", 500);

        // other settings that were saved
        boolean lineWrapSelected =
                prefs.getBoolean("reg_expression_assistant_line_wrap", false);
        lineWrapItem.setSelected(lineWrapSelected);
        boolean monospacedSelected =
                prefs.getBoolean("reg_expression_assistant_monospaced", false);
        monospacedItem.setSelected(monospacedSelected);

        // Usage mode defaults to Simple. Only the radios are set here; the tree is built later
        // from simpleRadio when a factory calls updateUsageMode.
        simpleMode = prefs.getBoolean("reg_expression_assistant_usage_mode",
                true);
        simpleRadio.setSelected(simpleMode);
        allRadio.setSelected(!simpleMode);

        // if window has been moved, then use those values;
        // else, center the window on the Desktop
        if ((height == 300) && (width == 500)) {
            pack();
        } else {
            this.setSize(new java.awt.Dimension(width, height));
        }

        // A location of exactly 10, 10 means unsaved and centres the frame on the screen;
        // setLocationRelativeTo(null) does the centring.
        if ((frameX == 10) && (frameY == 10)) {
            this.setLocationRelativeTo(null);
        } else {
            this.setLocation(frameX, frameY);
        }
        currentFilePath = prefs.get("reg_expression_assistant_file", "");
        // The editor starts empty; the last file's path is remembered for the chooser but the file
        // is not loaded again.
        setEditorText("");

        // Empty text makes setInputText restore the input saved in the preferences.
        setInputText("");

        // read the combo-box list
        List list = new ArrayList();
        // Reads the history keys .0, .1, and so on until one is absent or empty, appending each in
        // turn, so the saved newest-first order is kept.
        int loop = 0;
        while (true) {
            String entry = prefs.get("reg_expression_assistant_reg_expression."
                    + (loop++), "");
            if ("".equals(entry)) {
                break;
            }
            expressionCombo.addItem(entry);
        }
    }

    /**
     * Single selection makes getLastSelectedPathComponent the one selected node. Leaves of both
     * tree builders hold EntryNodes, so the cast holds; selecting a folder leaves selectedEntry
     * and the help page as they were.
     */
    public final void valueChanged(TreeSelectionEvent tse) {
        // on selection change, show the details page of the selected entry
        // get current tree node
        DefaultMutableTreeNode node
                = (DefaultMutableTreeNode) expressionTree.
                getLastSelectedPathComponent();
        if (node == null) {
            // nothing was selected
            return;
        }
        Object nodeinfo = node.getUserObject();
        // branch node?
        if (node.isLeaf() == false) {
            // do nothing when a folder is selected - leave it selected
        } else {
            // The remembered entry is what the insert button puts into the input area, and its url
            // fills the help pane.
            selectedEntry = (JFrameRegExpAssistant.EntryNode) nodeinfo;
            loadHtmlPage(selectedEntry.url);
        }
        // requestFocus
        inputArea.requestFocus();
    }

    /**
     * Reads the mode from the Simple radio, not from the saved field, so every factory call
     * rebuilds the tree for whatever the radios currently show.
     */
    private void updateUsageMode() {
        JFrameRegExpAssistant.this.simpleMode = simpleRadio.isSelected();
        refreshExpressionTree();
    }

    private void refreshExpressionTree() {
        rebuildExpressionTree();
    }

    /**
     * A new JTree is built every time rather than swapping its model; this frame listens to it and
     * setViewportView replaces the old tree in the scroll pane. The previous tree selection is
     * lost, but selectedEntry keeps the last chosen leaf for the insert button.
     */
    private void rebuildExpressionTree() {
        if (expressionTree != null) {
            treeScroll.remove(expressionTree);
            expressionTree = null;
        }
        DefaultMutableTreeNode top = new DefaultMutableTreeNode(
                "A Choice of regular-expressions");
        if (simpleMode == false) {
            buildFullTree(top);
        } else {
            buildSimpleTree(top);
        }
        expressionTree = new JTree(top);
        expressionTree.getSelectionModel().setSelectionMode(
                javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        expressionTree.addTreeSelectionListener(this);
        treeScroll.setViewportView(expressionTree);
    }

    /**
     * Simple-mode tree: every leaf carries a descriptive label and the construct it inserts. Only
     * the two entries flagged true, case-insensitive and dot-all, are prepended by the insert
     * button; repeated forms use reluctant quantifiers such as *? and {3}?.
     */
    private void buildSimpleTree(DefaultMutableTreeNode top) {
        // Absolute resource prefix resolved from the classpath root; a page that is not there
        // leaves the entry's url null, and loadHtmlPage then reports it when the leaf is selected.
        String path = "/net/quanonor/regexassistant/ressources/html/details/";
        /*
         *
         * Flags
         *
         */
       	DefaultMutableTreeNode node = new DefaultMutableTreeNode("General");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode("Case insensitive",
                "(?i)",
                path + "flag_CASE_INSENSITIVE.html", true, true)));
        node.add(new DefaultMutableTreeNode(new EntryNode(
                "A dot '.' (any sign) matches a line terminatior too",
                "(?s)",
                path + "flag_DOATALL.html", true, true)));
        node.add(new DefaultMutableTreeNode(new EntryNode(
                "\"OR\"",
                "|",
                path + "logical_XorY.html", false, true)));
        node.add(new DefaultMutableTreeNode(new EntryNode(
                "A space or a tab: [ \\t]",
                "\\p{Blank}",
                path + "simple_space_or_tab.html", false, true)));
        node.add(new DefaultMutableTreeNode(new EntryNode(
                "A space or a tab: [ \\t], zero or more time",
                "\\p{Blank}*?",
                path + "simple_space_or_tab_zero_or_more_time.html", false,
                true)));
        node.add(new DefaultMutableTreeNode(new EntryNode(
                "A space or a tab: [ \\t], one or more time",
                "\\p{Blank}+?",
                path + "simple_space_or_tab_one_or_more_time.html", false,
                true)));
        node.add(new DefaultMutableTreeNode(new EntryNode(
                "A whitespace character: [ \\t\n\\x0B\\f\\r]",
                "\\s",
                path + "simple_white_space_char.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode(
                "A whitespace character: [ \\t\n\\x0B\\f\\r], zero or more time",
                "\\s*?",
                path + "simple_white_space_char_zero_or_more_time.html",
                false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode(
                "A whitespace character: [ \\t\n\\x0B\\f\\r], one or more time",
                "\\s+?",
                path + "simple_white_space_char_one_or_more_time.html",
                false, true)));
        /*
         *
         * Any character (sign)
         *
         */
        node = new DefaultMutableTreeNode("Placehoder for any sign '.'");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode("Any character (sign)",
                ".",
                path + "simple_any_char.html", false, true)));
        node.add(new DefaultMutableTreeNode(new EntryNode(
                "Any character (sign), zero or more time",
                ".*?",
                path + "simple_any_char_zero_or_more_time.html", false, true)));
        node.add(new DefaultMutableTreeNode(new EntryNode("Any character (sign), one or more time",
                ".+?",
                path + "simple_any_char_one_or_more_time.html", false, true)));
        node.add(new DefaultMutableTreeNode(new EntryNode(
                "Any character (sign), exactly 3 times",
                ".{3}?",
                path + "simple_any_char_exactly_3_times.html", false, true)));
        node.add(new DefaultMutableTreeNode(new EntryNode(
                "Any character (sign), at least 3 times",
                ".{3,}?",
                path + "simple_any_char_at_least_3_times.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode(
                "Any character (sign), at least 1 but not more than 3 times",
                ".{1,3}?",
                path + "simple_any_char_1_to_3_times.html", false, true)));
        /*
         *
         * alphabetic characters / words
         *
         */
        node = new DefaultMutableTreeNode("Alphabetic characters / words");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode("A word boundary",
                "\\b",
                path + "boundary_b1.html", false, true)));
        node.add(new DefaultMutableTreeNode(new EntryNode("An alphabetic character [a-zA-Z]",
                "\\p{Alpha}",
                path + "simple_alphabetic_char.html", false, true)));
        node.add(new DefaultMutableTreeNode(new EntryNode(
                "An alphabetic character [a-zA-Z], zero or more time",
                "\\p{Alpha}*?",
                path + "simple_alphabetic_char_zero_or_more_time.html", false,
                true)));
        node.add(new DefaultMutableTreeNode(new EntryNode(
                "An alphabetic character [a-zA-Z], one or more time",
                "\\p{Alpha}+?",
                path + "simple_alphabetic_char_one_or_more_time.html", false,
                true)));
        node.add(new DefaultMutableTreeNode(new EntryNode(
                "An alphabetic character [a-zA-Z], exactly 3 times",
                "\\p{Alpha}{3}?",
                path + "simple_alphabetic_char_exactly_3_times.html", false,
                true)));
        node.add(new DefaultMutableTreeNode(new EntryNode(
                "An alphabetic character [a-zA-Z], at least 3 times",
                "\\p{Alpha}{3,}?",
                path + "simple_alphabetic_char_at_least_3_times.html", false,
                true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode(
                "An alphabetic character [a-zA-Z], at least 1 but not more than 3 times",
                "\\p{Alpha}{1,3}?",
                path + "simple_alphabetic_char_1_to_3_times.html", false,
                true)));
        /*
         *
         *[a-z]
         *
         */
        node.add(new DefaultMutableTreeNode(
                new EntryNode("A lower-case alphabetic character: [a-z]",
                "\\p{Lower}",
                path + "simple_lower_case_char.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("A lower-case alphabetic character: [a-z], one or more time",
                "\\p{Lower}+?",
                path + "simple_lower_case_char_one_or_more_time.html", false,
                true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode(
                "A lower-case alphabetic character: [a-z], exactly 3 times",
                "\\p{Lower}{3}?",
                path + "simple_lower_case_char_exactly_3_times.html", false,
                true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("A lower-case alphabetic character: [a-z], at least 3 times",
                "\\p{Lower}{3,}?",
                path + "simple_lower_case_char_at_least_3_times.html", false,
                true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode(
                "A lower-case alphabetic character: [a-z], at least 1 but not more than 3 times",
                "\\p{Lower}{1,3}?",
                path + "simple_lower_case_char_1_to_3_times.html", false,
                true)));
        /*
         *
         * [A-Z]
         *
         */
        node.add(new DefaultMutableTreeNode(
                new EntryNode("An upper-case alphabetic character:[A-Z]",
                "\\p{Upper}",
                path + "simple_upper_case_char.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("An upper-case alphabetic character:[A-Z], one or more time",
                "\\p{Upper}+?",
                path + "simple_upper_case_char_one_or_more_time.html", false,
                true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode(
                "A upper-case alphabetic character: [A-Z], exactly 3 times",
                "\\p{Upper}{3}?",
                path + "simple_upper_case_char_exactly_3_times.html", false,
                true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("A upper-case alphabetic character: [A-Z], at least 3 times",
                "\\p{Upper}{3,}?",
                path + "simple_upper_case_char_at_least_3_times.html", false,
                true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode(
                "A upper-case alphabetic character: [A-Z], at least 1 but not more than 3 times",
                "\\p{Upper}{1,3}?",
                path + "simple_upper_case_char_1_to_3_times.html", false,
                true)));
        /*
         *
         * Word
         *
         */
        node.add(new DefaultMutableTreeNode(
                new EntryNode("\"Hallo\", at least 1 but not more than 3 times",
                "(.*?hallo.*?){1,3}?",
                path + "simple_hallo_1_to_3_times.html", false, true)));
        /*
         *
         * Numeric characters (numbers)
         * [0-9]
         *
         */
        node = new DefaultMutableTreeNode("Numeric characters (numbers)");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode("A digit: [0-9]",
                "\\d",
                path + "simple_a_digit.html", false, true)));
        node.add(new DefaultMutableTreeNode(new EntryNode("A digit: [0-9], zero or more time",
                "\\d*?",
                path + "simple_a_digit_zero_or_more_time.html", false, true)));
        node.add(new DefaultMutableTreeNode(new EntryNode(
                "A digit: [0-9], one or more time",
                "\\d+?",
                path + "simple_a_digit_one_or_more_time.html", false, true)));
        node.add(new DefaultMutableTreeNode(new EntryNode("A digit: [0-9], exactly 3 times",
                "\\d{3}?",
                path + "simple_a_digit_exactly_3_times.html", false, true)));
        node.add(new DefaultMutableTreeNode(new EntryNode("A digit: [0-9], at least 3 times",
                "\\d{3,}?",
                path + "simple_a_digit_at_least_3_times.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("A digit: [0-9], at least 1 but not more than 3 times",
                "\\d{1,3}?",
                path + "simple_a_digit_1_to_3_times.html", false, true)));
        /*
         *
         * Alphanumeric characters
         *
         */
        node = new DefaultMutableTreeNode("Alphanumeric characters");
        top.add(node);
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Alphanumeric character: [a-zA-Z_0-9]",
                "\\w",
                path + "simple_alnum.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Alphanumeric character: [a-zA-Z_0-9], zero or more time",
                "\\w*?",
                path + "simple_alnum_zero_or_more_time.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Alphanumeric character: [a-zA-Z_0-9], one or more time",
                "\\w+?",
                path + "simple_alnum_one_or_more_time.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Alphanumeric character: [a-zA-Z_0-9], exactly 3 times",
                "\\w{3}?",
                path + "simple_alnum_exactly_3_times.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Alphanumeric character: [a-zA-Z_0-9], at least 3 times",
                "\\w{3,}?",
                path + "simple_alnum_at_least_3_times.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode(
                "Alphanumeric character: [a-zA-Z_0-9], at least 1 but not more than 3 times",
                "\\w{1,3}?",
                path + "simple_alnum_1_to_3_times.html", false, true)));
        /*
         *
         * Special characters
         *
         */
        node = new DefaultMutableTreeNode("Special characters (metacharacters)");
        top.add(node);
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Parenthesis open",
                "\\(",
                path + "simple_metacharacter_parenthesis_open.html", false,
                true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Parenthesis close",
                "\\)",
                path + "simple_metacharacter_parenthesis_close.html", false,
                true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Square bracket open",
                "\\[",
                path + "simple_metacharacter_square bracket_open.html", false,
                true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Square bracket close",
                "\\]",
                path + "simple_metacharacter_square bracket_close.html", false,
                true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Brace open",
                "\\{",
                path + "simple_metacharacter_brace_open.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Brace close",
                "\\}",
                path + "simple_metacharacter_brace_close.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Backslash",
                "\\\\",
                path + "simple_metacharacter_backslash.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Caret",
                "\\^",
                path + "simple_metacharacter_caret.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Dollar",
                "\\$",
                path + "simple_metacharacter_dollar.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Pipe",
                "\\|",
                path + "simple_metacharacter_pipe.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Question mark",
                "\\?",
                path + "simple_metacharacter_questionmark.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Star",
                "\\*",
                path + "simple_metacharacter_star.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Plus",
                "\\+",
                path + "simple_metacharacter_plus.html", false, true)));
        node.add(new DefaultMutableTreeNode(
                new EntryNode("Point",
                "\\.",
                path + "simple_metacharacter_point.html", false, true)));


    }

    /**
     * All-mode tree: every leaf's label is the construct itself, through the shorter EntryNode
     * constructors. The six embedded flags in the first folder are the only flag entries; a flag
     * is prepended once to the input, every other construct is inserted at the caret.
     */
    private void buildFullTree(DefaultMutableTreeNode top) {
        String path = "/net/quanonor/regexassistant/ressources/html/details/";
        /*
         *
         * Flags
         *
         */
    	DefaultMutableTreeNode node = new DefaultMutableTreeNode("Embedded Flags");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode("(?i)",
                path + "flag_CASE_INSENSITIVE.html", true)));
        node.add(new DefaultMutableTreeNode(new EntryNode("(?x)",
                path + "flag_COMMENTS.html", true)));
        node.add(new DefaultMutableTreeNode(new EntryNode("(?m)",
                path + "flag_MULTILINE.html", true)));
        node.add(new DefaultMutableTreeNode(new EntryNode("(?s)",
                path + "flag_DOATALL.html", true)));
        node.add(new DefaultMutableTreeNode(new EntryNode("(?u)",
                path + "flag_UNICODE_CASE.html", true)));
        node.add(new DefaultMutableTreeNode(new EntryNode("(?d)",
                path + "flag_UNIX_LINES.html", true)));
        /*
         *
         * Characters
         *
         */
        node = new DefaultMutableTreeNode("Characters");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode("x",
                path + "character_x.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\\\",
                path + "character_backslash_backslash.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\0n",
                path + "character_octal_value_1.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\0nn",
                path + "character_octal_value_2.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\0mnn",
                path + "character_octal_value_3.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\xhh",
                path + "character_hex_value_1.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\uhhhh",
                path + "character_hex_value_2.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\t",
                path + "character_tab.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\n",
                path + "character_new_line.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\r",
                path + "character_carriage_return.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\f",
                path + "character_formfeed.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\a",
                path + "character_alert_bell.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\e",
                path + "character_escape.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\cx",
                path + "character_control.html")));
        /*
         *
         * Classes
         *
         */
        node = new DefaultMutableTreeNode("Character Classes");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode("[abc]",
                path + "character_classes_abc.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("[^abc]",
                path + "character_classes_negation.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("[a-zA-Z]",
                path + "character_classes_range.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("[a-d[m-p]]",
                path + "character_classes_union.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("[a-z&&[def]]",
                path + "character_classes_intersection.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("[a-z&&[^bc]]",
                path + "character_classes_substraction1.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("[a-z&&[^m-p]]",
                path + "character_classes_substraction2.html")));
        /*
         *
         * Predefined character classes
         *
         */
        node = new DefaultMutableTreeNode("Predefined character classes");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode(".",
                path + "predefined_character_classes_point.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\d",
                path + "predefined_character_classes_digit.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\D",
                path + "predefined_character_classes_non_digit.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\s",
                path + "predefined_character_classes_whitspace.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\S",
                path + "predefined_character_classes_non_whitespace.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\w",
                path + "predefined_character_classes_word.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\W",
                path + "predefined_character_classes_non_word.html")));
        /*
         *
         * POSIX character classes (US-ASCII only)
         *
         */
        node = new DefaultMutableTreeNode("POSIX character classes (US-ASCII only)");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode("\\p{Lower}",
                path + "posix_Lower.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\p{Upper}",
                path + "posix_Upper.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\p{ASCII}",
                path + "posix_ASCII.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\p{Alpha}",
                path + "posix_Alpha.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\p{Digit}",
                path + "posix_Digit.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\p{Alnum}",
                path + "posix_Alnum.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\p{Punct}",
                path + "posix_Punct.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\p{Graph}",
                path + "posix_Graph.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\p{Print}",
                path + "posix_Print.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\p{Blank}",
                path + "posix_Blank.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\p{Cntrl}",
                path + "posix_Cntrl.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\p{XDigit}",
                path + "posix_XDigit.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\p{Space}",
                path + "posix_Space.html")));
        /*
         *
         * Classes for Unicode blocks and categories
         *
         */
        node = new DefaultMutableTreeNode("Classes for Unicode blocks and categories");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode("\\p{InGreek}",
                path + "unicode_InGreek.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\p{Lu}",
                path + "unicode_Lu.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\p{Sc}",
                path + "unicode_Sc.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\P{InGreek}",
                path + "unicode_InGreek_nectiotion.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("[\\p{L}&&[^\\p{Lu}]]",
                path + "unicode_uppercace_substraction.html")));
        /*
         *
         * Boundary matchers
         *
         */
        node = new DefaultMutableTreeNode("Boundary matchers");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode("^",
                path + "boundary_beginning.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("$",
                path + "boundary_end.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\b",
                path + "boundary_b1.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\B",
                path + "boundary_B2.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\A",
                path + "boundary_A.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\G",
                path + "boundary_G.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\Z",
                path + "boundary_Z1.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\z",
                path + "boundary_z2.html")));
        /*
         *
         * Greedy quantifiers
         *
         */
        node = new DefaultMutableTreeNode("Greedy quantifiers");
        top.add(node);
        // Entries containing X, n or m are templates: the insert button copies them literally, so
        // the placeholders stay in the expression until the user replaces them.
        node.add(new DefaultMutableTreeNode(new EntryNode("X?",
                path + "greedy_quantifiers_once_or_not_at_all.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("X*",
                path + "greedy_quantifiers_zero_or_more_times.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("X+",
                path + "greedy_quantifiers_one_or_more_times.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("X{n}",
                path + "greedy_quantifiers_exactly.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("X{n,}",
                path + "greedy_quantifiers_at_least.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("X{n,m}",
                path + "greedy_quantifiers_at_least_but_not_more.html")));
        /*
         *
         * Reluctant  quantifiers
         *
         */
        node = new DefaultMutableTreeNode("Reluctant  quantifiers");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode("X??",
                path + "reluctant_quantifiers_once_or_not_at_all.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("X*?",
                path + "reluctant_quantifiers_zero_or_more_times.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("X+?",
                path + "reluctant_quantifiers_one_or_more_times.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("X{n}?",
                path + "reluctant_quantifiers_exactly.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("X{n,}?",
                path + "reluctant_quantifiers_at_least.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("X{n,m}?",
                path + "reluctant_quantifiers_at_least_but_not_more.html")));
        /*
         *
         * Possessive quantifiers
         *
         */
        node = new DefaultMutableTreeNode("Possessive quantifiers");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode("X?+",
                path + "posessive_quantifiers_once_or_not_at_all.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("X*+",
                path + "posessive_quantifiers_zero_or_more_times.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("X++",
                path + "posessive_quantifiers_one_or_more_times.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("X{n}+",
                path + "posessive_quantifiers_exactly.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("X{n,}+",
                path + "posessive_quantifiers_at_least.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("X{n,m}+",
                path + "posessive_quantifiers_at_least_but_not_more.html")));
        /*
         *
         * Logical operators
         *
         */
        node = new DefaultMutableTreeNode("Logical operators");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode("XY",
                path + "logical_XY.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("X|Y",
                path + "logical_XorY.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("(X)",
                path + "logical_X.html")));
        /*
         *
         * Back references
         *
         */
        node = new DefaultMutableTreeNode("Back references");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode("\\n",
                path + "back_references_n.html")));
        /*
         *
         * Quotation
         *
         */
        node = new DefaultMutableTreeNode("Quotation");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode("\\",
                path + "quotation_backslash_backslash.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\Q",
                path + "quotation_Q.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("\\E",
                path + "quotation_E.html")));
        /*
         *
         * Special constructs (non-capturing)
         *
         */
        node = new DefaultMutableTreeNode("Special constructs (non-capturing)");
        top.add(node);
        node.add(new DefaultMutableTreeNode(new EntryNode("(?:X)",
                path + "special_non_capturing.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("(?idmsux-idmsux) ",
                path + "special_nothing.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("(?idmsux-idmsux:X)",
                path + "special_1.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("(?=X)",
                path + "special_2.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("(?!X)",
                path + "special_3.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("(?<=X)",
                path + "special_4.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("(?<!X)",
                path + "special_5.html")));
        node.add(new DefaultMutableTreeNode(new EntryNode("(?>X)",
                path + "special_6.html")));
    }

    /**
     * A null URL means the page resource was not found when the entry was built: the pane shows a
     * short text and an error dialog opens. setPage reads the page itself, and an IOException from
     * it is logged and reported together with the URL.
     */
    private void loadHtmlPage(java.net.URL url) {
        try {
            if (url != null) {
                htmlPane.setPage(url);
            } else {
                htmlPane.setText("File Not Found");
                showErrorDialog("Attempted to display a null URL.");
            }
        } catch (IOException ioe) {
            logger.log(Level.FINE, ioe.getMessage(), ioe);
            showErrorDialog(
                    "Attempted to read a bad URL: " + url);
        }
    }

    /**
     * Modal error dialog centred on this frame; every caller runs on the event dispatch thread or,
     * like the loader, posts the call there.
     */
    private void showErrorDialog(String message) {
        JOptionPane.showMessageDialog(this, message,
                "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Before loading, the editor is reset to a fresh pane holding the old text and
     * find-immediately is unticked; this happens even when the chooser is cancelled, because only
     * openFilePath checks for a null path.
     */
    private void chooseAndOpenFile() {
        String filePath = chooseFile((
                (pendingFilePath != null)
                ? pendingFilePath
                : currentFilePath));
        recreateEditorPane();
        findImmediatelyBox.setSelected(false);
        openFilePath(filePath);
    }

    /**
     * The path is stored before loading so the next chooser and saveSettings use it. The
     * FileLoader receives this frame, the file and the editor pane current at this moment.
     */
    private void openFilePath(String filePath) {
        if (filePath == null) {
            return;
        }
        currentFilePath = filePath;
        java.io.File file = new java.io.File(filePath);
        new FileLoader(this, file, editorPane).start();
    }

    /**
     * Preselects the given file whenever a non-empty path is passed. Returns the absolute path of
     * the approved file, or null when the dialog is cancelled or fails, which openFilePath treats
     * as nothing to do.
     */
    private String chooseFile(String currentFile) {
        File selectedFile = null;
        File currentDirectory = null;
        if ((currentFile != null) && (!"".equals(currentFile))) {
            selectedFile = new File(currentFile);
            if (selectedFile.exists()) {
                currentDirectory = selectedFile.getParentFile();
            }
        }
        JFileChooser fileChooser
                = new JFileChooser();
        if (selectedFile != null) {
            fileChooser.setSelectedFile(selectedFile);
        } else if (currentDirectory != null) {
            fileChooser.setCurrentDirectory(currentDirectory);
        }

        fileChooser.setDialogTitle("Open File");

        int response = fileChooser.showOpenDialog(this);

        if (response == JFileChooser.APPROVE_OPTION) {
            // store source
            selectedFile = fileChooser.getSelectedFile();
            return selectedFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Affects only the pane present now; later panes come from PaneFactory with this frame, and
     * the public isLineWrap and isMonospaced expose the same menu state.
     */
    private void applyLineWrap() {
        editorPane.setLineWrap(
                lineWrapItem.isSelected() ? true : false);
    }

    private void applyMonospaced() {
        editorPane.setMonospaced(
                monospacedItem.isSelected() ? true : false);
    }

    /*
     * Searches the editor text with the expression from the input area.
     *
     */
    public final void runSearch() {
        String inputBuffer = (selectionOnly
                ? inputArea.getSelectedText()
                : inputArea.getText());
        if ((inputBuffer == null) || ("".equals(inputBuffer))) {
            return;
        }
        // selectAll followed by getSelectedText yields the whole editor text; the selection is
        // then collapsed to offset 0, so the coming match highlight starts without a stale
        // selection.
        editorPane.selectAll();
        String text = editorPane.getSelectedText();
        editorPane.setSelectionStart(0);
        editorPane.setSelectionEnd(0);
        // if another search is active, stop that, even if we are about to
        // stop in another way here
        if (searchTask != null) {
            searchTask.cancel();
        }
        // The task receives the full text, the expression and this frame; the stop button stays
        // enabled until setMatchList, setEditorPane or stopSearching turns it off.
        searchTask =
                new SearchTask(
                text,
                inputBuffer,
                this);
        stopButton.setEnabled(true);
        /*
         * If there is an Error, we may get an exception out
         * of the thread.
         */
        try {
            // An exception from start itself is logged at FINE; the stop button stays enabled in
            // that case.
            searchTask.start();
        } catch (Exception e) {
            logger.log(Level.FINE, "Search failed.\n" + e.getMessage(), e);
        }
    } // end RunSearch

    /*
     * Called when the Find / Find Next menu items / Buttons are activated.
     */
    private int selectCurrentMatch() {
        /*  find out where we last stopped and highlight the
         *  next occurrence of pattern
         */
        if (matchList == null) {
            return 0;
        }
        editorPane.requestFocus();
        editorPane.setSelectionColor(Color.YELLOW);
        MatchRange match = matchList.current();
        if (match == null) {
            // we've been to the end of the chain
            // or we've struck the end (no more found)
            // so go to the top and wait
            editorPane.setSelectionStart(0);
            editorPane.setSelectionEnd(0);
            return 0;
        }
        int start, end;
        start = match.getStart();
        end = match.getEnd();
        // Setting the caret to start drops any old selection, and setSelectionEnd then selects
        // from start to end in one step.
        editorPane.setSelectionStart(start);
        editorPane.setCaretPosition(start);
        editorPane.setSelectionEnd(end);
        editorPane.requestFocus();
        if (findImmediately) {
            inputArea.requestFocus();
            selectionOnly = false;
        }
        return start;
    } //end SelectCurrentMatch

    /**
     *  update history
     */
    private void updateHistory(String expression) {
        // update history
        // where the last expression is the first in the box
        int count = expressionCombo.getItemCount();
        if (count > 0) {
            String first = (String) expressionCombo.getItemAt(0);
            if ((first.equals(expression) == true)) {
                return;
            }
        }
        // The items are copied out because removeAllItems empties the combo before they are added
        // back behind the new entry.
        List list = new ArrayList();
        for (int i = 0; i < count; i++) {
            String entry = (String) expressionCombo.getItemAt(i);
            list.add(entry);
        }
        expressionCombo.removeAllItems();
        expressionCombo.addItem(expression);
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            String entry = (String) iterator.next();
            expressionCombo.addItem(entry);
        }
    }

    /**
     * Does nothing until a leaf has been chosen. A flag is prepended at most once and the caret
     * moves by the flag's length so it stays on the same character; any other construct is
     * inserted at the caret, which moves past it. Example: caret 3 in abcdef, inserting \d of 2
     * characters gives abc\ddef with the caret at 5.
     */
    private void insertConstructAtCaret() {
        if (selectedEntry == null) {
            return;
        }
        int caret = inputArea.getCaretPosition();
        String expression = selectedEntry.expression;
        if (selectedEntry.flag) {
            String text = inputArea.getText();
            int index = text.indexOf(expression);
            /*
             * in this case we will always prepend the code, if not
             * yet prepended
             * because, we want to enable/disable flags afterwards
             * without a change of the code
             */
            if (index != -1) {
                return;
            }
            prependIfAbsent(expression);
            inputArea.requestFocus();
            int pos = caret + expression.length();
            inputArea.setCaretPosition(pos);
        } else {
            inputArea.insert(expression, caret);
            // applyInlineFlags runs after every insertion, so flags already in the text stay at
            // the front; it leaves the text length unchanged, which keeps the caret arithmetic
            // below valid.
            applyInlineFlags(inputArea);
            inputArea.requestFocus();
            int pos = caret + expression.length();
            inputArea.setCaretPosition(pos);
        }
    }

    /**
     * put it to the head, if not yet found in input area
     */
    private void prependIfAbsent(String expression) {
        String text = inputArea.getText();
        if (text == null) {
            text = "";
        }
        // just take the insertion and prepend it
        // to make sure this value is not inserted several times
        int index = text.indexOf(expression);
        if (index != -1) {
            return;
        }
        inputArea.insert(expression, 0);
        applyInlineFlags(inputArea);
    }

    /**
     * Moves the inline flags to the front of the expression.
     */
    private static void applyInlineFlags(JTextArea textArea) {
        String s = textArea.getText();
        StringBuffer sb = new StringBuffer(s);
        int index;
        if (s.indexOf("(?d)") != -1) {
            s = sb.toString();
            index = s.indexOf("(?d)");
            // delete and reinsert at 0
            sb.delete(index, index + "(?d)".length());
            sb.insert(0, "(?d)");
        }
        if (s.indexOf("(?u)") != -1) {
            s = sb.toString();
            index = s.indexOf("(?u)");
            // delete and reinsert at 0
            sb.delete(index, index + "(?u)".length());
            sb.insert(0, "(?u)");
        }
        if (s.indexOf("(?s)") != -1) {
            s = sb.toString();
            index = s.indexOf("(?s)");
            // delete and reinsert at 0
            sb.delete(index, index + "(?s)".length());
            sb.insert(0, "(?s)");
        }
        if (s.indexOf("(?m)") != -1) {
            s = sb.toString();
            index = s.indexOf("(?m)");
            // delete and reinsert at 0
            sb.delete(index, index + "(?m)".length());
            sb.insert(0, "(?m)");
        }
        if (s.indexOf("(?x)") != -1) {
            s = sb.toString();
            index = s.indexOf("(?x)");
            // delete and reinsert at 0
            sb.delete(index, index + "(?x)".length());
            sb.insert(0, "(?x)");
        }
        if (s.indexOf("(?i)") != -1) {
            s = sb.toString();
            index = s.indexOf("(?i)");
            // delete and reinsert at 0
            sb.delete(index, index + "(?i)".length());
            sb.insert(0, "(?i)");
        }
        // setText replaces the whole document, so callers place the caret afterwards.
        textArea.setText(sb.toString());
    }

    /**
     * Class.forName on a class from the Jemmy library decides whether the Jemmy demo item is
     * enabled; when it cannot be loaded, the item stays disabled and gets a tooltip saying so.
     */
    private void checkJemmyAvailable() {
        try {
            // loadClass turns a missing class into a NoClassDefFoundError, which this catch for
            // ClassNotFoundException does not handle.
            if (frameClass == null) {
                frameClass
                        = loadClass("net.quanonor.regexassistant.gui.JFrameRegExpAssistant");
            }
            Class.forName("org.netbeans.jemmy.ClassReference");
            jemmyDemoItem.setEnabled(true);
            logger.finer("Jemmy was found.");
        } catch (ClassNotFoundException cnfe) {
            jemmyDemoItem.setEnabled(false);
            jemmyDemoItem.setToolTipText(
                    "The GUI testing framework \"Jemmy\" was not found.");
            logger.finer("Jemmy was not found.");
        }
    }

    /**
     * Unlike the Jemmy check, finding the library changes nothing; only an absent JFCUnit class
     * disables junitDemoItem and sets its tooltip.
     */
    private void checkJFCUnitAvailable() {
        try {
            if (frameClass == null) {
                frameClass
                        = loadClass("net.quanonor.regexassistant.gui.JFrameRegExpAssistant");
            }
            Class.forName("junit.extensions.jfcunit.xml.JFCXMLTestCase");
            logger.finer("JFC-Unit was found.");
        } catch (ClassNotFoundException cnfe) {
            junitDemoItem.setEnabled(false);
            junitDemoItem.setToolTipText(
                    "The GUI testing framework \"JFC-Uni\" was not found.");
            logger.finer("JFC-Uni was not found.");
        }
    }

    /**
     * Runs before the JFCUnit check in the constructor, so when both libraries are absent the
     * JFCUnit tooltip is the one left on the item.
     */
    private void checkJUnitAvailable() {
        try {
            if (frameClass == null) {
                frameClass
                        = loadClass("net.quanonor.regexassistant.gui.JFrameRegExpAssistant");
            }
            Class.forName("junit.framework.TestCase");
            logger.finer("JUnit was found.");
        } catch (ClassNotFoundException cnfe) {
            junitDemoItem.setEnabled(false);
            junitDemoItem.setToolTipText(
                    "The testing framework \"JUnit\" was not found.");
            logger.finer("JUnit was not found.");
        }
    }

    /**
     * Runs RegExpAssistantTester with a null argument; the JUnit demo calls it from its worker
     * thread.
     */
    public static void runTester() {
        new RegExpAssistantTester().runIt(null);
    }

    /**
     * Drives this frame with java.awt.Robot: clicks 5 pixels inside the editor pane's top-left
     * corner, types 27 fixed key codes 100 ms apart, waits 2 s, types 6 more and disposes of the
     * frame after a last second, about 8 s in all. Robot.delay sleeps the calling thread, so this
     * runs on its own thread; on the event dispatch thread the frame could not process the
     * synthetic keys.
     */
    public final void runRobotTyping() throws Exception {
        Robot robot = new Robot();
        int characterInsert[] = {
            KeyEvent.VK_S,
            KeyEvent.VK_T,
            KeyEvent.VK_A,
            KeyEvent.VK_R,
            KeyEvent.VK_T,
            KeyEvent.VK_I,
            KeyEvent.VK_N,
            KeyEvent.VK_G,
            KeyEvent.VK_SPACE,
            KeyEvent.VK_D,
            KeyEvent.VK_E,
            KeyEvent.VK_M,
            KeyEvent.VK_O,
            KeyEvent.VK_SPACE,
            KeyEvent.VK_SPACE,
            KeyEvent.VK_D,
            KeyEvent.VK_O,
            KeyEvent.VK_SPACE,
            KeyEvent.VK_N,
            KeyEvent.VK_O,
            KeyEvent.VK_T,
            KeyEvent.VK_SPACE,
            KeyEvent.VK_T,
            KeyEvent.VK_O,
            KeyEvent.VK_U,
            KeyEvent.VK_C,
            KeyEvent.VK_H,};
        // move the mouse to the text area
        Point editorLocation = this.editorPane.getLocationOnScreen();
        // getLocationOnScreen throws when the pane is not showing, which is why the demos start
        // this thread only after show.
        robot.mouseMove(editorLocation.x + 5, editorLocation.y + 5);
        // sleep to view the move
        robot.delay(1000);
        // press the mouse button
        robot.mousePress(KeyEvent.BUTTON1_MASK);
        // BUTTON1_MASK, inherited from InputEvent, is the left-button mask that mousePress and
        // mouseRelease accept.
        robot.mouseRelease(KeyEvent.BUTTON1_MASK);
        robot.delay(1000);
        // Focus is requested explicitly so the keystrokes reach the editor pane even if the click
        // left focus elsewhere.
        this.editorPane.requestFocus();
        // begin typing
        for (int i = 0; i < characterInsert.length; i++) {
            robot.keyPress(characterInsert[i]);
            robot.keyRelease(characterInsert[i]);
            // sleep to view the caret moving
            robot.delay(100);
        }
        // sleep to allow reading
        robot.delay(2000);
        // replace
        int characterReplace[] = {
            KeyEvent.VK_SPACE,
            KeyEvent.VK_SPACE,
            KeyEvent.VK_SPACE,
            KeyEvent.VK_E,
            KeyEvent.VK_N,
            KeyEvent.VK_D};
        for (int i = 0; i < characterReplace.length; i++) {
            robot.keyPress(characterReplace[i]);
            robot.keyRelease(characterReplace[i]);
            // sleep to view the caret moving
            robot.delay(100);
        }
        robot.delay(1000);
        // dispose frees the native window, but the static reference remains, so the next
        // showTitledFrame call returns this same object.
        this.dispose();
    }

    /**
     * Empties the editor and input texts only; history, match list and saved settings stay.
     */
    public final void clearAll() {
        editorPane.setText("");
        inputArea.setText("");
    }

    /**
     * Non-null text is stored as initialText and shown, creating the editor pane on first use; the
     * caret then goes to offset 0. With null text only the caret moves, so the pane must already
     * exist.
     */
    public final void setEditorText(String text) {
        if (text != null) {
            initialText = text;
            if (editorPane == null) {
                createEditorPane();
            }
            editorPane.setText(initialText);
        }
        editorPane.setCaretPosition(0);
    } // end setEditorText

    /** Called while loading the settings. */
    public final void setInputText(String text) {
        // Null or empty text restores the input saved under the part key, or an empty string if
        // nothing was saved; any other text is used as given. Either way it becomes sourceText and
        // the input area's content.
        if ((text == null) || ("".equals(text))) {
            Preferences prefs =
                    Preferences.
                    userNodeForPackage(this.getClass());
            String entry = prefs.get("reg_expression_assistant_reg_expression",
                    "");
            sourceText = prefs.get("reg_expression_assistant_part", "");
        } else {
            sourceText = text;
        }
        inputArea.setText(sourceText);
    }

    /**
     * Opens the path only when it names an existing regular file, returning true once loading has
     * been handed on; a directory or absent path returns false and changes nothing.
     */
    public final boolean openFileIfExists(String path) {
        File found = new File(path);
        if ((found.isFile()) && (found.exists())) {
            openFilePath(path);
            currentFilePath = path;
            return true;
        }
        return false;
    }

    /**
     * Reads the checkbox itself, not the findImmediately field.
     */
    public final boolean isFindImmediately() {
        return findImmediatelyBox.isSelected();
    }

    /**
     * Find-immediately pipeline: validate the expression, stop the previous loader, copy the
     * editor text into a new result pane on a LoaderThread, which then swaps the pane in and calls
     * runSearch. An invalid expression shows the error and starts nothing, so an older loader that
     * is still running carries on.
     */
    private void startSearchThread() {
        if (hasCompileError()) {
            return;
        }
        // The loader's closing runSearch reads this flag, and selectCurrentMatch clears it again
        // once a match has been shown with find-immediately on.
        selectionOnly = true;
        if (loaderThread != null) {
            loaderThread.requestStop();
            loaderThread = null;
        }
        // The whole editor text is copied, which may itself be the text of an earlier result pane.
        String text = editorPane.getText();
        // create new resultsPane
        String inputString = inputArea.getText();
        List list = new ArrayList();
        list.add(inputString);
        // The object from PaneFactory.create is cast to ResultPane here, used as an
        // ExpressionTextPane in createEditorPane, and held as one by the loader, so it must be both.
        ResultPane resultPane =
                (ResultPane) PaneFactory.create(this);
        // The result pane receives the expression as a one-element list.
        resultPane.setInputs(list);
        // now collect the text.
        loaderThread = new LoaderThread(text, resultPane);
        stopButton.setEnabled(true);
        // The result pane takes the scroll pane's background colour.
        resultPane.setBackground(editorScroll.getBackground());
        loaderThread.start();
    }//end startLoader

    /**
     * Every editor pane comes from PaneFactory with this frame; the field is overwritten, so only
     * panes created later follow the current View settings without a further apply call.
     */
    private void createEditorPane() {
        // if second click, clear viewport first, or we see both!
        if (editorPane != null) {
            editorScroll.getViewport().removeAll();
        }
        editorPane =
                PaneFactory.create(this);
        editorScroll.getViewport().add(editorPane);
    }

    /**
     * Runs on the event dispatch thread inside the loader's final step. It swaps only when an
     * editor pane already exists, then returns focus to the input area and turns the stop button
     * off because loading has finished.
     */
    private void setEditorPane(ExpressionTextPane tp) {
        logger.finer("Adding textPane from Loader");
        // if second click, clear viewport first, or we see both!
        if (editorPane != null) {
            editorScroll.getViewport().removeAll();
            editorPane = tp;
            editorScroll.getViewport().add(editorPane);
            inputArea.requestFocus();
            stopButton.setEnabled(false);
        }
    }

    /**
     * Keeps the displayed text across the swap: it is read before the viewport is emptied and set
     * on the new pane. The find-immediately box is unticked without firing its action handler.
     */
    private void recreateEditorPane() {
        String text = null;
        if (editorPane != null) {
            text = editorPane.getText();
            editorScroll.getViewport().removeAll();
        }
        findImmediatelyBox.setSelected(false);
        /*
         * replace any result pane by a fresh editor pane
         * that keeps the already loaded text
         */
        createEditorPane();
        if (text != null) {
            editorPane.setText(text);
        }
    }

    public final boolean isMonospaced() {
        return monospacedItem.isSelected();
    }

    public final boolean isLineWrap() {
        return lineWrapItem.isSelected();
    }

    /** Return true if the char input is a modifier like shift, alt etc */
    private static boolean isModifierKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        KeyEvent.getKeyText(keyCode);
        if (keyCode == KeyEvent.VK_SHIFT) {
            return true;
        }
        if (keyCode == KeyEvent.VK_CAPS_LOCK) {
            return true;
        }
        if (keyCode == KeyEvent.VK_ALT) {
            return true;
        }
        if (keyCode == KeyEvent.VK_CONTROL) {
            return true;
        }
        return false;
    }

    /**
     * An exception from RegexValidator means the expression cannot be compiled: its message goes
     * into an error dialog and true is returned. Because this runs on each key release with
     * find-immediately on, every release that leaves the expression invalid shows the dialog
     * again.
     */
    private boolean hasCompileError() {
        String regEx = inputArea.getText();
        try {
            RegexValidator.isValidRegex(regEx);
        } catch (Exception e) {
            // show user an error message
            showErrorDialog(
                    "Can not compile regular expression\n\n"
                    + e.getMessage());
            return true;
        }
        return false;
    }

    /**
     * Passes the editor's selected text, or an empty string when nothing is selected, to a newly
     * created generator window.
     */
    private void showExpressionGenerator() {
        String text = editorPane.getSelectedText();
        if (text == null) {
            text = "";
        }
        JFrameExpressionGenerator generator = JFrameExpressionGenerator.create(text);
        generator.show();
    }

    /**
     * Builds the south strip and keeps it in resultContainer for the loader and stopSearching; it
     * must run after initComponents, which creates southPanel.
     */
    protected final Component createResultContainer() {
        // container for the progress bar of the loader
        resultContainer = new JComponent() {

            {
                // BoxLayout along the x axis lays the strip's children out left to right; the
                // loader only ever puts one progress bar in it.
                this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            }

            public void paint(Graphics g) {
                super.paint(g);
            }
        };
        /**
         * 'Center' causes maximum height and width
         */
        southPanel.add("Center", resultContainer);
        return resultContainer;
    }

    /**
     * Receives the matches of a finished search: the stop button turns off, a non-empty collection
     * records the current input as the newest history entry, and the current match is selected. A
     * null or empty collection leaves the history alone.
     */
    public final void setMatchList(MatchCollection ml) {
        stopButton.setEnabled(false);
        matchList = ml;
        if (matchList != null) {
            if (matchList.size() >= 1) {
                updateHistory(inputArea.getText());
            }
        }
        selectCurrentMatch();
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked error, so callers need no
     * catch clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Any exception while resolving, such as a null URL for an absent resource, prints the stack
     * trace and returns null, which setIconImage accepts. Toolkit.getImage returns at once, and
     * the image may finish loading later.
     */
    public static Image loadAppIcon() {
        URL url = null;
        try {
            if (frameClass == null) {
                frameClass =
                        JFrameRegExpAssistant.loadClass("net.quanonor.regexassistant.gui.JFrameRegExpAssistant");
            }
            url = frameClass.
                    getResource(
                    "/net/quanonor/regexassistant/ressources/img/quanonor24.jpg");
            url.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        return toolkit.getImage(url);
    }

    /**
     * Starts the main frame with standalone false, so closing this window saves the settings and
     * ends the JVM.
     */
    public static void main(String args[]) {
        // run in GUI.
        mainFrame(false).show();
    } // End main

    /**
     * Copies the given text line by line into a result pane while showing
     * the progress, then puts the pane into the editor and starts the search.
     */
    private class LoaderThread extends Thread {
        /**
         * Target of the copy; it is not shown until the final swap on the event dispatch thread.
         */
        ExpressionTextPane pane;
        String text;
        /**
         * volatile because requestStop runs on the event dispatch thread while run reads the flag
         * on this thread, and the loop must see the change.
         */
        volatile boolean stopped;

        LoaderThread(String text, ResultPane resultPane) {
            // Priority 4 is one below Thread.NORM_PRIORITY, which is 5.
            setPriority(4);
            pane = resultPane;
            this.text = text;
            stopped = false;
        }

        public void requestStop() {
            stopped = true;
        }

        public void run() {
            if (pane == null) {
                return;
            }
            pane.setText("");
            BufferedReader reader = null;
            try {
                long length = text.length();
                final JProgressBar bar = new JProgressBar();
                bar.setMinimum(0);
                // The bar's range is the character count of the text. Each line adds its length
                // without the line break, so the bar ends at the length minus the breaks: for ab,
                // newline, cd the range is 5 and the bar reaches 4.
                bar.setMaximum((int) length);
                // The progress bar, the editor and the search are handled on the event dispatch
                // thread; the loader only copies the text into its pane, which is not shown yet.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        resultContainer.removeAll();
                        resultContainer.add(bar);
                        resultContainer.revalidate();
                    }
                });
                reader = new BufferedReader(new StringReader(text));
                String line;
                while ((line = reader.readLine()) != null) {
                    // The stop flag is checked once per line; a stopped loader returns without
                    // swapping its pane in and leaves its bar for the next loader or for
                    // stopSearching to remove.
                    if (stopped) {
                        System.out.println("Loader was stopped.");
                        return;
                    }
                    final int lineLength = line.toCharArray().length;
                    // readLine strips line endings, so each line is appended again with a newline;
                    // CR LF and lone CR endings both come out as newline, and a missing final
                    // newline gains one.
                    pane.append(line + "\n");
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            bar.setValue(bar.getValue() + lineLength);
                        }
                    });
                }
                // The swap, the search and the focus change run in one invokeAndWait. stopped is
                // checked after the swap and after runSearch, so a stop requested by then skips
                // the remaining steps.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        resultContainer.removeAll();
                        resultContainer.revalidate();
                        setEditorPane(pane);
                        if (stopped) {
                            return;
                        }
                        runSearch();
                        if (stopped) {
                            return;
                        }
                        inputArea.requestFocus();
                    }
                });
            } catch (final Exception e) {
                logger.log(Level.FINE, e.getMessage(), e);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        showErrorDialog("Failed to load Styled TextArea\n\n"
                                + e.getMessage());
                    }
                });
            } finally {
                // The reader is closed on every exit path, including the early return of a stopped
                // loader.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        logger.log(Level.FINE, e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * An entry of the expression tree: the construct to insert and the
     * page that describes it.
     */
    private class EntryNode {
        /**
         * label is the text the tree shows through toString; expression is what the insert button
         * puts into the input area.
         */
        String label;
        String expression;
        /**
         * Resolved once at construction; null when the page is not on the classpath, which
         * loadHtmlPage reports.
         */
        URL url;
        /** Inline flags are always put at the head of the expression. */
        boolean flag;
        boolean simple;

        EntryNode(String label, String expression, String path, boolean flag, boolean simple) {
            this.label = label;
            this.expression = expression;
            // getClass() here is EntryNode, but the path is absolute, so it resolves from the
            // classpath root like the frame's other resources.
            this.url = getClass().getResource(path);
            this.flag = flag;
            this.simple = simple;
        }

        EntryNode(String expression, String path, boolean flag) {
            // Label and expression are the same string, and simple is false.
            this(expression, expression, path, flag, false);
        }

        EntryNode(String expression, String path) {
            // Shortest form, used for every construct that is not a flag.
            this(expression, path, false);
        }

        /**
         * DefaultMutableTreeNode.toString returns its user object's toString, so this label is the
         * text each leaf shows in the tree.
         */
        public String toString() {
            return label;
        }
    }
}
