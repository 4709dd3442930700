/*
 * Shows a file's text in one shared Swing window, loaded in the background by FileLoader, with
 * find, save, save-selection, line-wrap and monospaced-font options. open() creates that instance
 * on first use, removes the previous text area and progress panel, builds fresh ones, stores the
 * path and search text, and starts a loader. When the loader finishes, it calls research() to run
 * the stored search. Searches go through TextMatcher into a MatchList, and showFindResult() steps
 * through it by selecting each hit. Window bounds, the two view options and a last-file path live
 * in user Preferences, read in the constructor and written by close().
 */
package net.quanonor.tail.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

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
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import net.quanonor.tail.util.FileHelper;
import net.quanonor.util.find.MatchList;
import net.quanonor.util.find.MatchRange;
import net.quanonor.util.find.TextMatcher;

public class JFrameViewer extends JFrame implements FileViewable {
    
	/**
	 * The one viewer that open() creates and then reuses for every later call; close() hides and
	 * disposes it but keeps this reference.
	 */
	private static JFrameViewer instance;
	/**
	 * Static, so it outlives each opened file; set after a successful save, written to preferences
	 * on close, and used by chooseFile() when no file path is set.
	 */
	private static String lastFile;
	private String searchText;
      private boolean searchPending;
      /**
       * Hits from the last search; null until a search has run, and each showFindResult() call
       * takes the next hit from it.
       */
      private MatchList searchResult;
      private String filePath;
      /**
       * Holds the progress bar while loading; null before buildViewer() and after clearContents(),
       * which open() uses to tell whether there is a previous view to clear.
       */
      private JComponent barPanel;
      /**
       * Replaced by buildViewer() on every open(); it is created as a JTextArea, which
       * applyLineWrap(), applyFont() and FileLoader rely on when they cast it.
       */
      private JTextComponent textArea;
      private Logger logger = Logger.getLogger(this.getClass().getName());
      /**
       * The running FileLoader for the current file; clearContents() casts it back to stop
       * loading.
       */
      Thread loader;
      
      private JButton findButton;
      private JButton findAgainButton;
      private JButton saveButton;
      private JCheckBoxMenuItem lineWrapItem;
      private JCheckBoxMenuItem monospacedItem;
      private JMenuBar menuBar;
      private JMenu editMenu;
      private JMenu fileMenu;
      private JMenuItem exitItem;
      private JMenuItem findItem;
      private JMenuItem findAgainItem;
      private JMenuItem saveAsItem;
      private JMenuItem saveSelectionItem;
      private JMenu viewMenu;
      private JPanel textPanel;
      private JPanel statusPanel;
      private JScrollPane scrollPane;
      private JSeparator separator;
      private JToolBar toolBar;
    
    
    /**
     * Private, so instances come only from open().
     */
    private JFrameViewer()
    {
      initComponents();     
      setIconImage(MainFrame.loadFrameIcon());
      // The zip preview opens the viewer while the modal Extract dialog is up; it must not block it.
      setModalExclusionType(java.awt.Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
      // filePath is still null at this point; startLoading() sets the real title later.
      this.setTitle("File Viewer - "+ filePath);
      findItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F,java.awt.Event.CTRL_MASK));
      findAgainItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F3,0));
    
      // Runs after initComponents() so the two check items exist to receive the stored settings;
      // the text area is not built yet, so those settings take effect in buildViewer().
      loadPreferences();
    }
    
/**
 * Builds the toolbar, menus and a text panel with the scroll pane in the centre and the status
 * panel at the bottom; every listener forwards to a static on...Click method, which calls the
 * matching private action. The text area itself is created later, in buildViewer().
 */
private void initComponents()//GEN-BEGIN:initComponents
{
  toolBar = new JToolBar();
  saveButton = new JButton();
  findButton = new JButton();
  findAgainButton = new JButton();
  textPanel = new JPanel();
  scrollPane = new JScrollPane();
  statusPanel = new JPanel();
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
  // Replaced by startLoading() once a file is opened.
  setTitle("Basic File Viewer");
  addWindowListener(new WindowAdapter() // Anonymous inner-class listener to respond to this widget's WindowEvent event
  {
    public final void windowClosing(WindowEvent event)
    {
      JFrameViewer.onWindowClosing(JFrameViewer.this,event);
    }
  }
  );
  saveButton.setIcon(new ImageIcon(getClass().getResource("/net/quanonor/tail/img/SaveAs24.gif")));
  saveButton.addActionListener(new ActionListener() // Anonymous inner-class listener to respond to this widget's ActionEvent event
  {
    public final void actionPerformed(ActionEvent event)
    {
      JFrameViewer.onSaveClick(JFrameViewer.this,event);
    }
  }
  );
  toolBar.add(saveButton);
  findButton.setIcon(new ImageIcon(getClass().getResource("/net/quanonor/tail/img/Find24.gif")));
  findButton.addActionListener(new ActionListener() // Anonymous inner-class listener to respond to this widget's ActionEvent event
  {
    public final void actionPerformed(ActionEvent event)
    {
      JFrameViewer.onFindClick(JFrameViewer.this,event);
    }
  }
  );
  toolBar.add(findButton);
  findAgainButton.setIcon(new ImageIcon(getClass().getResource("/net/quanonor/tail/img/FindAgain24.gif")));
  findAgainButton.addActionListener(new ActionListener() // Anonymous inner-class listener to respond to this widget's ActionEvent event
  {
    public final void actionPerformed(ActionEvent event)
    {
      JFrameViewer.onFindAgainClick(JFrameViewer.this,event);
    }
  }
  );
  toolBar.add(findAgainButton);
  this.getContentPane().add(toolBar,"North");
  textPanel.setLayout(new BorderLayout());
  textPanel.add(scrollPane,"Center");
  statusPanel.setLayout(new BorderLayout());
  // The status panel later receives the progress-bar panel from buildViewer().
  textPanel.add(statusPanel,"South");
  this.getContentPane().add(textPanel,"Center");
  fileMenu.setMnemonic('F');
  fileMenu.setText("File");
  saveAsItem.setMnemonic('A');
  saveAsItem.setText("Save As");
  saveAsItem.addActionListener(new ActionListener() // Anonymous inner-class listener to respond to this widget's ActionEvent event
  {
    public final void actionPerformed(ActionEvent event)
    {
      JFrameViewer.onSaveAsClick(JFrameViewer.this,event);
    }
  }
  );
  fileMenu.add(saveAsItem);
  saveSelectionItem.setMnemonic('S');
  saveSelectionItem.setText("Save Selection As");
  saveSelectionItem.addActionListener(new ActionListener() // Anonymous inner-class listener to respond to this widget's ActionEvent event
  {
    public final void actionPerformed(ActionEvent event)
    {
      JFrameViewer.onSaveSelectionClick(JFrameViewer.this,event);
    }
  }
  );
  fileMenu.add(saveSelectionItem);
  fileMenu.add(separator);
  exitItem.setMnemonic('x');
  exitItem.setText("Exit");
  exitItem.addActionListener(new ActionListener() // Anonymous inner-class listener to respond to this widget's ActionEvent event
  {
    public final void actionPerformed(ActionEvent event)
    {
      JFrameViewer.onExitClick(JFrameViewer.this,event);
    }
  }
  );
  fileMenu.add(exitItem);
  menuBar.add(fileMenu);
  editMenu.setMnemonic('E');
  editMenu.setText("Edit");
  findItem.setMnemonic('F');
  findItem.setText("Find");
  findItem.addActionListener(new ActionListener() // Anonymous inner-class listener to respond to this widget's ActionEvent event
  {
    public final void actionPerformed(ActionEvent event)
    {
      JFrameViewer.onFindMenuClick(JFrameViewer.this,event);
    }
  }
  );
  editMenu.add(findItem);
  findAgainItem.setMnemonic('A');
  findAgainItem.setText("Find Again");
  findAgainItem.addActionListener(new ActionListener() // Anonymous inner-class listener to respond to this widget's ActionEvent event
  {
    public final void actionPerformed(ActionEvent event)
    {
      JFrameViewer.onFindAgainMenuClick(JFrameViewer.this,event);
    }
  }
  );
  editMenu.add(findAgainItem);
  menuBar.add(editMenu);
  viewMenu.setMnemonic('V');
  viewMenu.setText("View");
  monospacedItem.setMnemonic('M');
  monospacedItem.setText("Monospaced");
  monospacedItem.addActionListener(new ActionListener() // Anonymous inner-class listener to respond to this widget's ActionEvent event
  {
    public final void actionPerformed(ActionEvent event)
    {
      JFrameViewer.onMonospacedClick(JFrameViewer.this,event);
    }
  }
  );
  viewMenu.add(monospacedItem);
  lineWrapItem.setMnemonic('W');
  lineWrapItem.setText("Line Wrap");
  lineWrapItem.addActionListener(new ActionListener() // Anonymous inner-class listener to respond to this widget's ActionEvent event
  {
    public final void actionPerformed(ActionEvent event)
    {
      JFrameViewer.onLineWrapClick(JFrameViewer.this,event);
    }
  }
  );
  viewMenu.add(lineWrapItem);
  menuBar.add(viewMenu);
  this.setJMenuBar(menuBar);
  pack();
}//GEN-END:initComponents
    
    /**
     * Save the buffer contents.
     * 
     * This will bring up a JFileChooser to choose the output file.
     * If the output file already exists the user has to confirm overwrite.
     */
    private void save() {
            
        // The toolbar button and the Save As menu item both end in saveWithConfirm(), so they
        // behave the same.
        this.saveWithConfirm();
    }

	private void toggleLineWrap() {
		
		this.applyLineWrap();
	}

	private void toggleMonospaced() {
		this.applyFont();
	}

	/**
	 * Find Again, by button, menu or F3, steps to the next stored hit without searching again;
	 * Find opens the dialog and searches anew.
	 */
	private void findNext() {
		this.showFindResult();
	}

	private void showFindDialog() {
		
		// show the find dialog
		this.openFindDialog();
	}

	private void findAgain()
    {
        this.showFindResult();
    }

	private void find()
    {
        this.openFindDialog();
    }

	private void exit() {
		// The Exit item and the window's close button both end in close(), so preferences are
		// saved either way.
		this.close();
	}
    
private void saveSelection()//GEN-FIRST:event_saveSelectionItemActionPerformed
{
	this.saveSelectionToFile();
}//GEN-LAST:event_saveSelectionItemActionPerformed
    
private void saveAs()//GEN-FIRST:event_saveAsItemActionPerformed
{
	this.saveWithConfirm();
}//GEN-LAST:event_saveAsItemActionPerformed
    
private void closeForm()//GEN-FIRST:event_closeForm
{
	this.close();
}//GEN-LAST:event_closeForm
    
    public static void main(String[] args) {
        
        // The file to view is the first argument; an empty path means no file is named for loading.
        JFrameViewer viewer = open(args.length > 0 ? args[0] : "", "");
        viewer.show();
    }
	
	/**
	 * Steps run in order: reuse or create the window, clear the previous view if one was built,
	 * build a fresh text area and bar panel, store the path and search text, then start the
	 * background load. The method returns while loading is still running.
	 */
	public static synchronized JFrameViewer open(String filePath, String searchText) {
        
		if (instance == null) {
			instance = new JFrameViewer();
		}
		
        // On the very first call, and after close(), barPanel is null and there is nothing to
        // clear.
        if (instance.barPanel != null) {
        	instance.clearContents();
        }
        
        instance.buildViewer();
                    
    	instance.filePath = filePath;
    	instance.searchText = searchText;
        
		instance.loadFile();
        
        instance.isActive();
        
        return instance;
    }
	
	/**
	 * Stores the text even when it is empty, but only a non-empty text triggers a search of the
	 * whole current text.
	 */
	private void search(final String searchText) {
        
        this.searchText = searchText;
        
        if (this.searchText==null || "".equals(this.searchText)) {
            return;
        }
        
        // find text in buffer
        final JTextComponent textArea = this.textArea;
        final String text = textArea.getText();
        
        // Clears any old selection before the hits are replaced.
        textArea.select(0, 0);
        
        this.searchPending=false;
        
        TextMatcher m = new TextMatcher(text);
        
        // The title shows the search only while findAll() runs; the finally block restores it even
        // when matching fails.
        setTitle("File Viewer - Searching for "+ this.searchText +" in "+ this.filePath);
        try {
            this.searchResult = m.findAll(this.searchText);
        } catch(Exception ex) {
            // On failure searchResult keeps whatever it held before, and no hit is selected.
            this.showError("Search failed.\n"+ ex.getMessage());
            return;
        } finally {
            setTitle("File Viewer - "+ this.filePath);
        }
        
        this.showFindResult();
    }
	
	/**
	 * Public so FileLoader can call it once loading ends; it runs the stored text against the
	 * newly loaded content, and does nothing when that text is null or empty.
	 */
	public final void research() {
		if (this.searchText!=null && !"".equals(this.searchText)) {
			this.search(this.searchText);
		}
	}
    
    /**
     * Each call advances the stored MatchList by one hit and selects it in yellow; focus is
     * requested first so the selection is visible. When no hit remains, the selection is cleared
     * and a "Nothing found." message is shown.
     */
    private void showFindResult()
    {
        if (this.searchResult==null) {
            this.showInfo("Nothing found.");
            return;
        }
        
        // research() stores a fresh result list before the next hit is taken.
        if (this.searchPending) {
            this.research();
        }
        
        final JTextComponent textArea = this.textArea;
        textArea.requestFocus();
        textArea.setSelectionColor(Color.YELLOW);
        
        // find next hit
        MatchRange m = this.searchResult.next();
        if (m==null) {
            textArea.setSelectionStart(0);
            textArea.setSelectionEnd(0);
            
            this.showInfo("Nothing found.");
            return;
        }
        
        final int start = m.getStart();
        final int end   = m.getEnd();
        
        textArea.setSelectionStart(start);
        textArea.setSelectionEnd(end);
    }
    
	private void openFindDialog()
    {
        // The dialog is modal, so show() blocks until it closes; research() then uses whatever
        // searchText holds at that point.
        new JDialogFind(this, true, searchText).show();
        
        // start new search
        try {
            this.research();
        } catch(Exception e) {
            e.printStackTrace();
            this.showError(e.getMessage());
        }
    }
	
    private void showInfo(final String msg)
    {
        JOptionPane.showMessageDialog(this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
    }
    
    private void showError(final String msg)
    {
        JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
    }
    
	/**
	 * Preferences are written first, while the window still has its size and position; the shared
	 * instance is kept so a later open() can rebuild it.
	 */
	public final void close() {
		this.savePreferences();
		this.clearViewer();
		this.setVisible(false);
		this.dispose();
	}
	
	private void clearViewer() {
		this.clearContents();
	}
	
	/**
	 * A new text area gets the current wrap and font options straight away; the bar panel uses a
	 * horizontal BoxLayout and sits in the centre of the status panel, where FileLoader puts its
	 * progress bar.
	 */
	private void buildViewer() {
        
    	this.textArea  = new JTextArea();
    	this.textArea.setDragEnabled(true);
    	this.applyLineWrap();
    	this.applyFont();
    	
    	this.scrollPane.getViewport().add(this.textArea);
    	
    	this.barPanel = new JComponent() {
    		public final void paint(final Graphics g) {
    			super.paint(g);
    		}
    	};
    	
    	this.barPanel.setLayout(new BoxLayout(this.barPanel, BoxLayout.X_AXIS));
    	
    	this.statusPanel.add(BorderLayout.CENTER, this.barPanel);
	}
	
	/**
	 * Requires a built view, since textArea and barPanel are used without null checks; open()
	 * checks barPanel first. The loader is stopped first so it stops appending to the text area
	 * being dropped.
	 */
	private void clearContents() {
        if (loader != null) {
            ((FileLoader)loader).stopLoading();
        }
		this.textArea.setText("");
	    this.textArea.removeAll();
	    this.barPanel.removeAll();
	    // Emptying the viewport and status panel lets the next buildViewer() add fresh components
	    // without leaving old ones behind.
	    this.scrollPane.getViewport().removeAll();
	    this.statusPanel.removeAll();
	    this.textArea = null;
	    this.barPanel = null;
		this.loader = null;
	}

	private void savePreferences() {
		
        final int x = this.getX();
        final int y = this.getY();
        final int height = (int)this.getSize().getHeight();
        final int width  = (int)this.getSize().getWidth();
        
        final Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        prefs.putInt("viewer_frame_x", x);
        prefs.putInt("viewer_frame_y", y);
        prefs.putInt("viewer_frame_height", height);
        prefs.putInt("viewer_frame_width", width);
        prefs.putBoolean("viewer_line_wrap", lineWrapItem.isSelected());
        prefs.putBoolean("viewer_monospaced", monospacedItem.isSelected());
        // lastFile is filled from the open path only when nothing was saved or loaded yet; opening
        // "a.log" with no earlier save writes "a.log" as viewer_file.
        if (lastFile == null) {
        	lastFile = filePath;
        }
        prefs.put("viewer_file", lastFile);
	}
	
	private void loadPreferences() {
        // load last settings
        final Preferences prefs = Preferences.userNodeForPackage(this.getClass());
        // Defaults are position 10,10 and size 400 wide by 500 high.
        int x = prefs.getInt("viewer_frame_x", 10);
        int y = prefs.getInt("viewer_frame_y", 10);
        int height = prefs.getInt("viewer_frame_height", 500);
        int width  = prefs.getInt("viewer_frame_width", 400);
        this.setSize(new Dimension(width, height));
        // All four values equal to the defaults are taken as a fresh profile and the window is
        // centred, so a window saved at exactly 10,10 with size 400x500 is centred too.
        if (height==500 && width==400 && x==10  && y==10) {
            // this is the default for new preferences - so center the frame
            this.setLocationRelativeTo(null);
        } else {
            this.setLocation(x, y); //absolute location
        }
        
        final boolean lineWrap = prefs.getBoolean("viewer_line_wrap", false);
        lineWrapItem.setSelected(lineWrap);
        final boolean monospaced = prefs.getBoolean("viewer_monospaced", false);
        monospacedItem.setSelected(monospaced);
        // When called from the constructor, filePath is still null, so lastFile is not read from
        // preferences here.
        if (this.filePath != null && !"".equals(this.filePath)) {
            lastFile = prefs.get("viewer_file", "");
        }
		
	}

	/**
	 * Writes only the selected text, with no overwrite prompt, unlike saveWithConfirm(); an empty
	 * selection shows an error before any file dialog opens.
	 */
	private void saveSelectionToFile() {
        
		String selection = this.textArea.getSelectedText();
        if (selection==null || "".equals(selection)) {
        	this.showError("No text selected.");
        	return;
        }
        
        File file = this.chooseFile();
        
        if (file!=null) {
            
        	String outputFile = file.getAbsolutePath();

        	// write file
            try {
                FileHelper.writeText(outputFile, selection);
            } catch(Exception e) {
                this.showError("Error writing output to file.\nThe original error is:\n"+ e.getMessage());
                return;
            }
            // Only a successful write updates lastFile.
            lastFile = outputFile;
        }
	}

	/**
	 * Writes the whole text area to a chosen file; a cancelled chooser writes nothing.
	 */
	private void saveWithConfirm() {
        
        File file = this.chooseFile();
        
        if (file!=null) {
            
        	if (file.exists()) {
        		// overwrite confirm
        		final int result = JOptionPane.showConfirmDialog(this, "Do you really want to overwrite the file?\n"+ file.getAbsolutePath(), "Overwrite existing File?", JOptionPane.YES_NO_OPTION);
        		// Only an explicit No cancels; closing the prompt returns CLOSED_OPTION, and the
        		// write goes ahead.
        		if (result == JOptionPane.NO_OPTION) {
        			return;
        		}
        	}
        	
        	String text = this.textArea.getText();
        	String outputFile = file.getAbsolutePath();

        	// write file
            try {
                FileHelper.writeText(outputFile, text);
            } catch(Exception e) {
                this.showError("Error writing output to file.\nThe original error is:\n"+ e.getMessage());
                return;
            }
            lastFile = outputFile;
        }
    }
	
	/**
	 * Pre-selects the open file, or failing that the last saved file, and returns the approved
	 * choice or null on cancel. It uses the open dialog for saving as well.
	 */
	private File chooseFile() {
        
        File f = null;
        File directory = null;
        
        if (this.filePath != null && !"".equals(this.filePath)) {
            f = new File(this.filePath);
            if (f.exists()) {
                directory = f.getParentFile(); 
            }
        } else if (lastFile != null && !"".equals(lastFile)) {
            f = new File(lastFile);
            if (f.exists()) {
                directory = f.getParentFile(); 
            }
        }
        
        // file chooser
        JFileChooser chooser = new JFileChooser();
        if (f != null) {
            chooser.setSelectedFile(f);
        } else if (directory != null) {
            chooser.setCurrentDirectory(directory);
        }
        int ret = chooser.showOpenDialog(this);
        if (ret == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        
        return null;
    }

	/**
	 * Only stores the text; a search runs on the next research() or open().
	 */
	public final void setSearchText(final String searchText) {
		this.searchText = searchText;
	}
	
	private void applyLineWrap() {
		final JTextArea textArea = (JTextArea)this.textArea;
		// The menu item has already changed its check state when this runs, so the area follows
		// the new state.
		textArea.setLineWrap( lineWrapItem.isSelected() ? true : false);
	}
	
	private void applyFont() {
		final JTextArea textArea = (JTextArea)this.textArea;
        if (monospacedItem.isSelected()) {
            // DialogInput is the logical monospaced font and Dialog the proportional one, both
            // plain at 12 points.
            textArea.setFont(new Font("DialogInput", Font.PLAIN, 12));
        } else {
            textArea.setFont(new Font("Dialog", Font.PLAIN, 12));
        }
	}

	private void loadFile() {
		this.startLoading();
	}
    
    /**
     * Gives the text area an empty PlainDocument and hands that same document to the loader, so
     * chunked inserts and line appends reach one document.
     */
    private void startLoading()
    {
        final File f = new File(this.filePath);
        
        this.getTextComponent().setDocument(new PlainDocument());
        
        // For the zip form the whole combined string is resolved as one file path, so the title
        // shows it as such.
        this.setTitle("File Viewer - "+ f.getAbsolutePath());
        
        // load the content in the background
        this.loader = new FileLoader(this, this.filePath, this.textArea.getDocument());
        
        // Loading runs on its own thread; the caller returns at once.
        this.loader.start();
    }
    
    protected final JTextComponent getTextComponent()
    {
        return this.textArea;
    }

    /**
     * Static entry points called by the anonymous listeners in initComponents(), each forwarding
     * to one private action on the given viewer.
     */
    static void onWindowClosing(JFrameViewer viewer, WindowEvent event) {
        viewer.closeForm();
    }

    static void onSaveClick(JFrameViewer viewer, ActionEvent event) {
        viewer.save();
    }

    static void onFindClick(JFrameViewer viewer, ActionEvent event) {
        viewer.showFindDialog();
    }

    static void onFindAgainClick(JFrameViewer viewer, ActionEvent event) {
        viewer.findNext();
    }

    static void onSaveAsClick(JFrameViewer viewer, ActionEvent event) {
        viewer.saveAs();
    }

    static void onSaveSelectionClick(JFrameViewer viewer, ActionEvent event) {
        viewer.saveSelection();
    }

    static void onExitClick(JFrameViewer viewer, ActionEvent event) {
        viewer.exit();
    }

    static void onFindMenuClick(JFrameViewer viewer, ActionEvent event) {
        viewer.find();
    }

    static void onFindAgainMenuClick(JFrameViewer viewer, ActionEvent event) {
        viewer.findAgain();
    }

    static void onMonospacedClick(JFrameViewer viewer, ActionEvent event) {
        viewer.toggleMonospaced();
    }

    static void onLineWrapClick(JFrameViewer viewer, ActionEvent event) {
        viewer.toggleLineWrap();
    }

    /**
     * Static accessors give FileLoader, in the same package, access to the private logger, error
     * dialog, bar panel and text area.
     */
    static Logger getLogger(JFrameViewer viewer) {
        return viewer.logger;
    }

    static void showErrorFor(JFrameViewer viewer, String msg) {
        viewer.showError(msg);
    }

    static JComponent getBarPanel(JFrameViewer viewer) {
        return viewer.barPanel;
    }

    /**
     * Returns the same field as getTextComponent().
     */
    static JTextComponent getTextArea(JFrameViewer viewer) {
        return viewer.textArea;
    }
}
