/*
 * Shows one text file, or one entry of a ZIP archive, in a single reusable window with search,
 * save and view toggles. open() builds fresh text and progress components on the shared instance,
 * clearing those of any earlier open, then starts a FileLoader thread. That thread fills a new
 * document while a progress bar grows in the south panel. When a load finishes without being
 * cancelled, the loader reruns the pending search: search() collects all matches once, and each
 * Find Again selects the next one. close() stores window bounds, view toggles and the last path in
 * user preferences, which the constructor reads back before the next open().
 */
package net.quanonor.loganalyser.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import net.quanonor.tail.gui.FileViewable;
import net.quanonor.tail.gui.JDialogFind;
import net.quanonor.tail.util.FileHelper;
import net.quanonor.util.find.MatchList;
import net.quanonor.util.find.MatchRange;
import net.quanonor.util.find.TextMatcher;

/**
 * Only one frame exists: the private constructor is reached only through open(), which keeps the
 * frame in instance and reuses it after close().
 */
public class JFrameViewer extends JFrame
        implements FileViewable {
    private Logger logger = Logger.getLogger(this.getClass().getName());

    private static JFrameViewer instance = null;
    /**
     * Static, so it outlives close() and later opens; it is read back from preferences and is
     * overwritten by every successful save.
     */
    private static String lastFilePath = null;
    /**
     * Non-null means components from an earlier open() are still in place and must be cleared
     * before new ones are built.
     */
    private JComponent progressPanel;
    Thread loaderThread;

    private boolean searchStale;
    private String searchText;
    private String filePath;
    /**
     * Matches from the last search; each Find Again consumes the next range from it.
     */
    private MatchList searchResult;

    private JTextComponent textArea;
    private JCheckBoxMenuItem lineWrapItem;
    private JCheckBoxMenuItem monospacedItem;


    /** Creates new form JFrameViewer */
    private JFrameViewer() {
        // Must run before loadPreferences, which sets the state of menu items that initComponents
        // creates.
        initComponents();
        this.setIconImage(JFrameLogFileAnalyser.getInstance().getIconImage());
        // filePath is still null at this point; startLoading sets the real title once open()
        // supplies a path.
        this.setTitle("File Viewer - "+ this.filePath);

        this.findItem.setAccelerator(KeyStroke.getKeyStroke(
                java.awt.event.KeyEvent.VK_F, java.awt.event.InputEvent.CTRL_MASK));

        // F3 with no modifier repeats the step to the next match.
        this.findAgainItem.setAccelerator(KeyStroke.getKeyStroke(
                java.awt.event.KeyEvent.VK_F3, 0));

        this.loadPreferences();
    }

    private JButton findAgainButton;

    private JButton findButton;
    private JButton saveButton;

    private JMenuItem exitItem;
    private JMenuItem findAgainItem;
    private JMenuItem findItem;
    private JMenu editMenu;
    private JMenu fileMenu;
    private JMenuBar menuBar;
    private JMenuItem saveAsItem;
    private JMenuItem saveSelectionItem;
    private JSeparator separator;
    private JMenu viewMenu;
    private JPanel centerPanel;
    private JPanel southPanel;
    private JScrollPane scrollPane;
    private JToolBar toolBar;

    /**
     * Builds the toolbar, a center panel holding the scroll pane, a south panel for the progress
     * bar, and the menus. Each button and item only forwards to a private action method.
     */
    private void initComponents() {
        toolBar = new JToolBar();

        saveButton = new JButton();
        findButton = new JButton();
        findAgainButton = new JButton();
        centerPanel = new JPanel();
        scrollPane = new JScrollPane();
        southPanel = new JPanel();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        saveAsItem = new JMenuItem();
        saveSelectionItem = new JMenuItem();
        separator = new JSeparator();
        exitItem = new JMenuItem();
        editMenu = new JMenu();
        findItem = new JMenuItem();
        findAgainItem = new JMenuItem();
        viewMenu = new JMenu();
        monospacedItem = new JCheckBoxMenuItem();
        lineWrapItem = new JCheckBoxMenuItem();

        setTitle("Basic File Viewer");
        // Closing the window goes through close(), so preferences are stored and any running load
        // is cancelled.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeAction();
            }
        });

        saveButton.setIcon(new ImageIcon(getClass().getResource("/net/quanonor/tail/img/SaveAs24.gif")));
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveAction();
            }
        });
        toolBar.add(saveButton);

        findButton.setIcon(new ImageIcon(getClass().getResource("/net/quanonor/tail/img/Find24.gif")));
        findButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findButtonAction();
            }
        });
        toolBar.add(findButton);

        findAgainButton.setIcon(new ImageIcon(getClass().getResource("/net/quanonor/tail/img/FindAgain24.gif")));
        findAgainButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findAgainButtonAction();
            }
        });
        toolBar.add(findAgainButton);

        getContentPane().add(toolBar, BorderLayout.NORTH);

        centerPanel.setLayout(new BorderLayout());

        centerPanel.add(scrollPane, BorderLayout.CENTER);

        southPanel.setLayout(new BorderLayout());

        centerPanel.add(southPanel, BorderLayout.SOUTH);

        getContentPane().add(centerPanel, BorderLayout.CENTER);

        fileMenu.setMnemonic('F');
        fileMenu.setText("File");

        saveAsItem.setMnemonic('A');
        saveAsItem.setText("Save As");
        saveAsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveAsAction();
            }
        });
        fileMenu.add(saveAsItem);

        saveSelectionItem.setMnemonic('S');
        saveSelectionItem.setText("Save Selection As");
        saveSelectionItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveSelectionAction();
            }
        });
        fileMenu.add(saveSelectionItem);
        fileMenu.add(separator);

        exitItem.setMnemonic('x');
        exitItem.setText("Exit");
        exitItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitAction();
            }
        });
        fileMenu.add(exitItem);

        menuBar.add(fileMenu);

        editMenu.setMnemonic('E');
        editMenu.setText("Edit");
        findItem.setMnemonic('F');
        findItem.setText("Find");
        findItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findMenuAction();
            }
        });
        editMenu.add(findItem);

        findAgainItem.setMnemonic('A');
        findAgainItem.setText("Find Again");
        findAgainItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findAgainMenuAction();
            }
        });
        editMenu.add(findAgainItem);
        menuBar.add(editMenu);

        viewMenu.setMnemonic('V');
        viewMenu.setText("View");

        monospacedItem.setMnemonic('M');
        monospacedItem.setText("Monospaced");
        monospacedItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                monospacedAction();
            }
        });
        viewMenu.add(monospacedItem);

        lineWrapItem.setMnemonic('W');
        lineWrapItem.setText("Line Wrap");
        lineWrapItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lineWrapAction();
            }
        });
        viewMenu.add(lineWrapItem);

        menuBar.add(viewMenu);

        setJMenuBar(menuBar);

        pack();
    }


    private void lineWrapAction() {
        this.applyLineWrap();
    }

    private void monospacedAction() {
        this.applyFont();
    }

    /**
     * Find Again, from the button or the menu, steps through the existing result without searching
     * again.
     */
    private void findAgainButtonAction() {
        showSearchResult();
    }

    private void findButtonAction() {
        this.showFindDialog();
    }

    private void findAgainMenuAction() {
        showSearchResult();
    }

    private void findMenuAction() {
        this.showFindDialog();
    }


    private void exitAction() {
        close();
    }

    private void saveSelectionAction() {
        this.saveSelection();

    }

    private void saveAsAction() {
        this.saveDocument();
    }

    /**
     * The toolbar Save button behaves like Save As: a file is always chosen first.
     */
    private void saveAction() {
        this.saveDocument();
    }

    private void closeAction() {
        close();
    }

    /**
     * ONLY used when running as main.
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // With no argument the path is empty, so the loader's FileReader fails and the error
        // appears in a dialog.
        JFrameViewer.open(args.length > 0 ? args[0] : "", "").show();
    }


    /**
     * Order matters: components must exist before initLoad, because the FileLoader captures
     * textArea and progressPanel when it is constructed.
     */
    public static JFrameViewer open(String filePath, String searchText) {
        if (instance == null) {
            instance = new JFrameViewer();
        }
        // After close(), clearViewer has already nulled progressPanel, so a reopen skips clearing.
        // Opening again while a load runs cancels that load here.
        if (instance.progressPanel != null) {
            instance.clearViewer();
        }
        instance.createComponents();
        instance.filePath = filePath;
        instance.searchText = searchText;
        instance.initLoad();
        instance.isActive();

        return instance;
    }

    /**
     * Replaces the whole match list. Find Again then selects matches one by one from the start of
     * the text.
     */
    private void search(String searchText) {
        this.searchText = searchText;

        // On an empty or null term nothing is searched, and the previous searchResult stays in
        // place.
        if ((this.searchText == null) || ("".equals(this.searchText))) {
            return;
        }


        JTextComponent comp = this.textArea;
        String alltext = comp.getText();
        // Clears any earlier selection before the new matches are computed.
        comp.select(0,0);
        this.searchStale = false;

        TextMatcher matcher = new TextMatcher(alltext);

        this.setTitle("File Viewer - Searching for "+ this.searchText +" in "+ this.filePath);

        try {
            // If findAll throws, the error is shown and searchResult keeps its previous list; the
            // finally block restores the title either way.
            searchResult = matcher.findAll(searchText);

        } catch (Exception e) {
            showError("Search failed.\n" + e.getMessage());
            return;
        } finally {
            this.setTitle("File Viewer - " + this.filePath);
        }

        this.showSearchResult();
    }

    public final void repeatSearch() {
        if ((this.searchText == null) || ("".equals(this.searchText))) {
            return;
        }

        this.search(this.searchText);
    }

    /**
     * Each call takes one range from searchResult. With three matches, calls one to three select
     * them in turn, and the fourth gets null, clears the selection and reports nothing found.
     */
    private void showSearchResult() {
        if (searchResult == null) {
            showInfo("Nothing found.");
            return;
        }
        if(this.searchStale) {
            this.repeatSearch();
        }

        JTextComponent comp = this.textArea;
        comp.requestFocus();
        // Matches show as a yellow selection rather than as separate highlights.
        comp.setSelectionColor(Color.YELLOW);

        MatchRange range = searchResult.next();
        if (range == null) {
            comp.setSelectionStart(0);
            comp.setSelectionEnd(0);

            showInfo("Nothing found.");
            return;
        }

        int selstart = range.getStart();
        int selend = range.getEnd();

        comp.setSelectionStart(selstart);
        comp.setSelectionEnd(selend);
    }


    /**
     * The dialog receives the current term. Once show() returns, repeatSearch uses whatever
     * searchText holds by then, which setSearchText can change without searching.
     */
    private void showFindDialog() {
        JDialogFind dialog = new JDialogFind(this, true, searchText);
        dialog.show();

        try{
            this.repeatSearch();
        }catch(Exception ex){
            ex.printStackTrace();
            this.showError(ex.getMessage());
        }
    }

    private void showInfo(String message) {
        JOptionPane.showMessageDialog(this, message,
                "Info", JOptionPane.INFORMATION_MESSAGE);
    }

    private void showError(String message) {
        JOptionPane.showMessageDialog(this, message,
                "Error", JOptionPane.ERROR_MESSAGE);
    }


    /**
     * The instance stays in the static field, so a later open() reuses this frame with new
     * components.
     */
    public final void close() {
        this.savePreferences();

        releaseResources();

        this.setVisible(false);
        this.dispose();
    }


    private void releaseResources() {
        this.clearViewer();
    }

    private void createComponents() {
        this.textArea = new JTextArea();
        textArea.setDragEnabled(true);
        this.applyLineWrap();
        this.applyFont();
        this.scrollPane.getViewport().add(this.textArea);

        this.progressPanel = new JComponent() {
            {
                this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            }

            public void paint(Graphics g) {
                super.paint(g);
            }
        };
        this.southPanel.add(BorderLayout.CENTER, this.progressPanel);
    }

    /**
     * cancel() only sets a flag, so the old thread may still run briefly; it writes only to the
     * components it captured. Nulling the fields makes the next open() skip this step, and
     * createComponents must run before textArea is used again.
     */
    private void clearViewer() {
        if (this.loaderThread != null) {
            FileLoader loader = (FileLoader) this.loaderThread;
            loader.cancel();
        }
        this.textArea.setText("");
        this.textArea.removeAll();
        this.progressPanel.removeAll();
        this.scrollPane.getViewport().removeAll();
        this.southPanel.removeAll();

        this.textArea = null;
        this.progressPanel = null;
        this.loaderThread = null;
    }


    /**
     * Since lastFilePath is set on every successful save, the stored path is the last saved file.
     * The viewed path is stored only when nothing has set lastFilePath yet.
     */
    private void savePreferences() {
        int x = this.getX();
        int y = this.getY();
        int h = (int) this.getSize().getHeight();
        int w = (int) this.getSize().getWidth();

        Preferences prefs = Preferences.userNodeForPackage(this.getClass());

        prefs.putInt("viewer_frame_x", x);
        prefs.putInt("viewer_frame_y", y);
        prefs.putInt("viewer_frame_height", h);
        prefs.putInt("viewer_frame_width", w);

        prefs.putBoolean("viewer_line_wrap", this.lineWrapItem.isSelected());
        prefs.putBoolean("viewer_monospaced", this.monospacedItem.isSelected());

        if (lastFilePath == null) {
            lastFilePath = this.filePath;
        }
        prefs.put("viewer_file", lastFilePath);
    }
    /**
     * Stored bounds equal to the defaults of 10, 10, 400 wide and 500 high are treated as unset
     * and centred on screen, even if saved that way.
     */
    private void loadPreferences() {
        Preferences prefs = Preferences.userNodeForPackage(this.getClass());

        int x = prefs.getInt("viewer_frame_x", 10);
        int y = prefs.getInt("viewer_frame_y", 10);
        int h = prefs.getInt("viewer_frame_height", 500);
        int w = prefs.getInt("viewer_frame_width", 400);
        this.setSize(new Dimension(w, h));
        if ((h == 500) && (w == 400) && (x == 10) && (y == 10)) {
            this.setLocationRelativeTo(null);
        } else {
            this.setLocation(x, y);
        }
        // Only the menu items are set here; createComponents applies them to each new text area.
        this.lineWrapItem.setSelected(prefs.getBoolean("viewer_line_wrap", false));
        this.monospacedItem.setSelected(prefs.getBoolean("viewer_monospaced", false));

        // This runs from the constructor, before open() sets filePath; a path not yet set this run
        // is restored from the one stored.
        if (lastFilePath == null) {
            lastFilePath = prefs.get("viewer_file", null);
        }

    }

    /**
     * An empty or null selection is refused before any file dialog appears.
     */
    private void saveSelection() {
        String toWrite = this.textArea.getSelectedText();

        if ((toWrite == null) || ("".equals(toWrite))) {
            showError("No text selected.");
            return;
        }

        File saveFile = this.chooseFile();
        if (saveFile == null) {
            return;
        }
        String path = saveFile.getAbsolutePath();
        try {
            FileHelper.writeText(path, toWrite);
        } catch (Exception e) {
            showError("Error writing output to file.\n" +
                    "The original error is:\n" + e.getMessage());
            return;
        }

        // Updated only after the write succeeds, so a failed save leaves the earlier path.
        lastFilePath = path;
    }

    /**
     * Writes the text present at that moment, so a save during loading gets only the part that has
     * arrived.
     */
    private void saveDocument() {
        File saveFile = this.chooseFile();
        if (saveFile == null) {
            return;
        }

        String toWrite = this.textArea.getText();
        String path = saveFile.getAbsolutePath();
        try {
            FileHelper.writeText(path, toWrite);
        } catch (Exception e) {
            showError("Error writing output to file.\n" +
                    "The original error is:\n" + e.getMessage());
            return;
        }

        lastFilePath = path;

    }

    /**
     * Suggests the viewed file, or failing that the last saved path. If the file exists, the
     * chooser opens in its folder. Returns null when the user cancels, or does not answer Yes to
     * overwriting an existing file. The open dialog is used for saving too.
     */
    private File chooseFile() {
        File suggestDir = null;
        File suggestFile = null;

        if ((this.filePath != null) && (!"".equals(this.filePath))) {
            suggestFile = new File(this.filePath);
            if (suggestFile.exists()) {
                suggestDir = suggestFile.getParentFile();
            }
        } else if (lastFilePath != null && !"".equals(lastFilePath)) {
            suggestFile = new File(lastFilePath);
            if (suggestFile.exists()) {
                suggestDir = suggestFile.getParentFile();
            }
        }

        JFileChooser chooser = new JFileChooser();
        if (suggestFile != null) {
          chooser.setSelectedFile(suggestFile);
        } else {
            if (suggestDir != null) {
                chooser.setCurrentDirectory(suggestDir);
            }
        }

        // Any result other than approval, such as cancel or a dialog error, yields null.
        int returnval = chooser.showOpenDialog(this);

        if (returnval == JFileChooser.APPROVE_OPTION) {
            File saveFile = chooser.getSelectedFile();
            if (saveFile.exists()) {
                int option = JOptionPane.showConfirmDialog(this, "Do you really want to overwrite the file?\n" +
                        saveFile.getAbsolutePath(),
                        "Overwrite existing File?",
                        JOptionPane.YES_NO_OPTION);
                if (option != JOptionPane.YES_OPTION) {
                    return null;
                }
            }
            return saveFile;

        } else {
            return null;
        }
    }

    public final void setSearchText(String searchText) {
        this.searchText = searchText;
    }


    /**
     * The cast holds because createComponents always installs a JTextArea; this must not run
     * before it.
     */
    private void applyLineWrap() {
        JTextArea area = (JTextArea) this.textArea;
        area.setLineWrap(this.lineWrapItem.isSelected());
    }

    private void applyFont() {
        JTextArea area = (JTextArea) this.textArea;

        // DialogInput is Java's logical monospaced font; Dialog is proportional. Both are plain at
        // size 12.
        Font font = this.monospacedItem.isSelected() ?
                new Font("DialogInput", Font.PLAIN, 12) : new Font("Dialog", Font.PLAIN, 12);
        area.setFont(font);
    }


    private void initLoad() {
        this.startLoading();
    }

    /** Loads a plain file or an entry of a ZIP archive into the text area. */
    private class FileLoader extends Thread {
        /**
         * After parsePath this holds the entry name for a ZIP path, or the raw path otherwise.
         */
        String path;
        String zipPath;
        /**
         * Set only for a plain path. A null file with a non-null zipPath selects the ZIP branch in
         * run().
         */
        File file;
        Document document;
        /**
         * Volatile because cancel() writes it from the Swing thread while this thread reads it in
         * its loops.
         */
        volatile boolean running = true;
        // This load's own components, so a later open() or close() cannot swap them under it.
        JComponent panel = progressPanel;
        JTextArea area = (JTextArea) textArea;

        /**
         * Parsing happens here, before the thread starts, so run() only checks which fields are
         * set.
         */
        FileLoader(String path, Document document) {
            this.path = path;
            this.document = document;
            this.parsePath();
        }

        /**
         * Only a flag: the line-by-line read, the block read and the ZIP entry scan check it.
         */
        public void cancel() {
            this.running = false;
        }

        public void run() {
            BufferedReader r = null;
            try {
                if (this.file != null) {
                    r = new BufferedReader(new FileReader(this.file));
                    loadContent(r, null);

                } else if ((this.path != null) && (this.zipPath != null)) {
                    // The reader wraps the ZipInputStream, so reads stop at the end of the current
                    // entry. Decoding uses the platform default charset.
                    ZipInputStream zis = new ZipInputStream(new FileInputStream(this.zipPath));
                    ZipEntry entry = null;

                    r = new BufferedReader(new InputStreamReader(zis));

                    // If no entry name matches, the loop ends with nothing loaded and no message.
                    while (((entry = zis.getNextEntry()) != null) && (running)) {
                        String curFilePath = entry.getName();

                        if (curFilePath.equals(this.path)) {
                            loadContent(r, entry);
                            // Returning here still runs the finally block that closes the reader.
                            return;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                logger.log(Level.FINER, "FileViewer - Error", e);
                showError("Error:\n" + e.getMessage());
            } catch (IOException e) {
                logger.log(Level.FINER, "FileViewer - Error", e);
                showError("Error:\n" + e.getMessage());
            } catch (Exception e) {
                logger.log(Level.FINER, "FileViewer - Error", e);
                showError("Error:\n" + e.getMessage());
            } finally {
                // loadContent has usually closed r already; closing a BufferedReader again has no
                // effect.
                if (r != null) {
                    try {
                        r.close();
                    } catch (Exception x) {
                    }
                }
            }
        }

        /**
         * Sizes the bar from the file length or the entry size, then appends the text, removes the
         * bar and, unless cancelled, reruns the search on the frame.
         */
        private void loadContent(BufferedReader r, ZipEntry entry) {
            try {
                panel.removeAll();

                JProgressBar bar = new JProgressBar();
                bar.setMinimum(0);
                long chars = 0;
                // ZipEntry.getSize() returns -1 when the size is unknown, so such an entry gets a
                // bar with no range and takes the line-by-line path.
                int max_progress = (entry == null) ? ((int) file.length()) : ((int) entry.getSize());
                long actChars = (entry == null) ? file.length() : entry.getSize();
                bar.setMaximum(max_progress);

                panel.add(bar);
                panel.revalidate();

                // small contents are appended line by line, larger ones in blocks
                if (actChars < 100000) {
                    int lines = 0;
                    String line = null;
                    while (((line = r.readLine()) != null) && (running)) {
                        // Progress adds each line's length without its terminator. For lines "ab"
                        // and "cde" with LF endings, the text becomes "ab\ncde" and the bar
                        // reaches 5 of a length of 7.
                        int nextSize = line.toCharArray().length;

                        // The newline goes only between lines, so no trailing newline is added and
                        // CRLF endings become LF.
                        if (lines++ > 0) {
                            area.append("\n");
                        }
                        area.append(line);

                        bar.setValue(bar.getValue() + nextSize);
                    }

                } else {
                    // Reads in 40K-character blocks straight into the document, keeping line
                    // terminators as they were read.
                    char[] buff = new char[40 * 1024];
                    int c = 0;
                    while (((c = r.read(buff, 0, buff.length)) != -1) && (running)) {
                        document.insertString(document.getLength(), new String(buff, 0, c), null);

                        bar.setValue(bar.getValue() + c);
                    }
                }

                panel.removeAll();
                panel.revalidate();
            } catch (IOException e) {
                logger.log(Level.FINER, "FileViewer - Error", e);
                showError("Error:\n" + e.getMessage());
            } catch (BadLocationException e) {
                logger.log(Level.FINER, "FileViewer - Error", e);
                showError("Error:\n" + e.getMessage());
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (Exception x) {
                    }
                }
            }

            // Reruns the term passed to open(), or the latest one, once the text is complete;
            // repeatSearch itself returns at once on an empty term.
            if (running) {
                repeatSearch();
            }
        }

        /**
         * Example: "logs/app.log @ ZIP-Archive /tmp/a.zip" yields the entry "logs/app.log" and the
         * archive "/tmp/a.zip".
         */
        private void parsePath() {
            if (this.path == null) {
                return;
            }

            String[] raw = this.path.split(" @ ZIP-Archive ");
            // A path containing the separator twice splits into three parts and is treated as one
            // plain file name.
            if (raw.length == 2) {
                this.path = raw[0];
                this.zipPath = raw[1];
            } else {
                this.file = new File(this.path);
            }
        }
    }

    /**
     * The document is installed before the loader is built, so the loader's captured area and its
     * document refer to the same PlainDocument.
     */
    private void startLoading() {
        File f = new File(this.filePath);
        Document doc = new PlainDocument();
        this.getTextArea().setDocument(doc);

        // The title shows the absolute form of the raw path string, so a ZIP path appears in its
        // combined form.
        this.setTitle("File Viewer - " + f.getAbsolutePath());

        this.loaderThread = new FileLoader(this.filePath, doc);
        this.loaderThread.start();
    }

    protected final JTextComponent getTextArea() {
        return this.textArea;
    }
}
