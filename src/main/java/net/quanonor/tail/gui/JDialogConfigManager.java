package net.quanonor.tail.gui;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.quanonor.tail.util.FileHelper;

/**
 * Dialog to Manage the configurations.
 * Allows creating, saving under a new name, renaming, 
 * importing and exporting configurations to external files.
 * 
 */
public class JDialogConfigManager extends JDialog {
	
	/**
	 * These keys live in the user Preferences node of the package of the runtime class.
	 */
	private static String xKey = "dialog_confManager_x";
	private static String yKey = "dialog_confManager_y";
	private static String heightKey = "dialog_confManager_h";
	private static String widthKey = "dialog_confManager_w";
	private static String lastExternalFileKey = "dialog_confManager_last_external_file";
	private Logger logger;
	/** handle on the owner frame to call some of its methods. */
	private MainFrame tailFrame;
	/** The list model containing the names of the configs. */
	private DefaultListModel configListModel;
	private List configNames;
	/** the path of the last file opened or saved to. */
	private String lastExternalFile;
	private JButton okButton;
	private JButton deleteButton;
	private JButton exportButton;
	private JButton importButton;
	private JButton modifyButton;
	private JButton newButton;
	private JButton loadButton;
	private JButton renameButton;
	private JButton saveAsButton;
	private JList configList;
	private JPanel buttonPanel;
	private JPanel actionPanel;
	private JPanel externalFilesPanel;
	private JPanel contentPanel;
	private JScrollPane listScrollPane;

/**
 * Creates an instance of <code>JDialogConfigManager</code>.
 * 
 * @param owner The owner <code>JFrame</code> for this <code>JDialog</code>.
 */
public JDialogConfigManager(MainFrame owner) {
	this(owner, null);
}

/**
 * Creates an instance of  <code>JDialogConfigManager</code>  in
 * accordance to the <code>command</code> parameter.
 * 
 * @param owner The owner <code>JFrame</code> for this <code>JDialog</code>.
 * @param command the action command to open the desired dialog.
 */
public JDialogConfigManager(MainFrame owner, String command) {
	super(owner, true);
	tailFrame = owner;
	logger = Logger.getLogger(this.getClass().getName());
	buildUi();
	initListModel();
	// Runs after the pack in buildUi, so the stored size, or the 400x500 default, replaces the
	// packed size.
	restoreWindowBounds();

	// Enter anywhere in the dialog triggers handleOk, which loads the selected configuration.
	getRootPane().setDefaultButton(okButton);

	// configNames must exist before populateList, which appends the scan results to it. buildUi
	// and initListModel run first because populateList fills configList and sets its selection.
	configNames = new ArrayList();
	populateList();

	if (command == null) {
		// command was not supplied
		return;
	}
	// Only "new" and "save_as" are recognized. They open the name dialog after the list has been
	// filled and an entry selected. Any other value just shows the manager.
	if (command.equals("new")) {
		showNewDialog();
		return;
	}
	if (command.equals("save_as")) {
		showSaveAsDialog();
		return;
	}
}

/** Method which creates and initializes the ui components. */
private void buildUi() {
	contentPanel = new JPanel();
	listScrollPane = new JScrollPane();
	configList = new JList();
	actionPanel = new JPanel();
	newButton = new JButton();
	loadButton = new JButton();
	saveAsButton = new JButton();
	deleteButton = new JButton();
	renameButton = new JButton();
	modifyButton = new JButton();
	externalFilesPanel = new JPanel();
	importButton = new JButton();
	exportButton = new JButton();
	buttonPanel = new JPanel();
	okButton = new JButton();
	java.awt.GridBagConstraints gridBagConstraints;

	getContentPane().setLayout(new java.awt.GridBagLayout());

	setTitle("Manage Configurations");
	addWindowListener(new java.awt.event.WindowAdapter() {
		public void windowClosing(java.awt.event.WindowEvent evt) {
			handleWindowClosing();
		}
	});

	contentPanel.setLayout(new java.awt.GridBagLayout());

	contentPanel.setMinimumSize(new java.awt.Dimension(431, 350));
	contentPanel.setPreferredSize(new java.awt.Dimension(431, 350));
	listScrollPane.setPreferredSize(new java.awt.Dimension(259, 131));
	configList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
	listScrollPane.setViewportView(configList);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.weighty = 1.0;
	gridBagConstraints.insets = new java.awt.Insets(0, 0, 11, 7);
	contentPanel.add(listScrollPane, gridBagConstraints);

	actionPanel.setLayout(new java.awt.GridBagLayout());

	newButton.setMnemonic('N');
	newButton.setText("New...");
	newButton.setToolTipText("Create a new Configuration");
	newButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			handleNew();
		}
	});

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
	actionPanel.add(newButton, gridBagConstraints);

	loadButton.setMnemonic('L');
	loadButton.setText("Load");
	loadButton.setToolTipText("Load and Use the selected Configuration");
	loadButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			handleLoad();
		}
	});

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 1;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.insets = new java.awt.Insets(0, 0, 7, 0);
	actionPanel.add(loadButton, gridBagConstraints);

	saveAsButton.setMnemonic('S');
	saveAsButton.setText("Save As...");
	saveAsButton.setToolTipText("Copy the selected Configuration and save under a different Name");
	saveAsButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			handleSaveAs();
		}
	});

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 2;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
	actionPanel.add(saveAsButton, gridBagConstraints);

	deleteButton.setMnemonic('D');
	deleteButton.setText("Delete");
	deleteButton.setToolTipText("Delete the selected Configuration");
	deleteButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			handleDelete();
		}
	});

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 3;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
	actionPanel.add(deleteButton, gridBagConstraints);

	renameButton.setMnemonic('R');
	renameButton.setText("Rename...");
	renameButton.setToolTipText("Rename the selected Configuration");
	renameButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			handleRename();
		}
	});

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 4;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
	actionPanel.add(renameButton, gridBagConstraints);

	modifyButton.setMnemonic('M');
	modifyButton.setText("Modify...");
	modifyButton.setToolTipText("Open the Dialog \"Modify Configuration\"");
	modifyButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			loadAndClose();
		}
	});

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 5;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	actionPanel.add(modifyButton, gridBagConstraints);

	externalFilesPanel.setLayout(new java.awt.GridBagLayout());

	externalFilesPanel.setBorder(new javax.swing.border.TitledBorder("External Files"));
	importButton.setMnemonic('I');
	importButton.setText("Import...");
	importButton.setToolTipText("Import a stored Configuration from a File");
	importButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			handleImport();
		}
	});

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.insets = new java.awt.Insets(0, 3, 5, 3);
	externalFilesPanel.add(importButton, gridBagConstraints);

	exportButton.setMnemonic('E');
	exportButton.setText("Export...");
	exportButton.setToolTipText("Export the selected Configuration to a File");
	exportButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			handleExport();
		}
	});

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 1;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.insets = new java.awt.Insets(0, 3, 5, 3);
	externalFilesPanel.add(exportButton, gridBagConstraints);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 6;
	gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.insets = new java.awt.Insets(11, 0, 0, 0);
	actionPanel.add(externalFilesPanel, gridBagConstraints);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
	gridBagConstraints.insets = new java.awt.Insets(0, 0, 12, 0);
	contentPanel.add(actionPanel, gridBagConstraints);

	buttonPanel.setLayout(new java.awt.GridBagLayout());

	okButton.setMnemonic('C');
	okButton.setText("OK");
	okButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			handleOk();
		}
	});

	buttonPanel.add(okButton, new java.awt.GridBagConstraints());

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 1;
	gridBagConstraints.gridwidth = 2;
	gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
	contentPanel.add(buttonPanel, gridBagConstraints);

	gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.weighty = 1.0;
	gridBagConstraints.insets = new java.awt.Insets(12, 12, 12, 12);
	getContentPane().add(contentPanel, gridBagConstraints);

	pack();
}

/**
 * Method which loads the selected configuration, closes the dialog
 * and hands over to the owner frame.
 */
private void loadAndClose() {
	// openConfig must run while the list and its selection still exist. closeDialog stores the
	// bounds and disposes the dialog before the owner switches to the loaded configuration.
	openConfig();
	closeDialog();
	tailFrame.showModifyWindow();
}

/**
 * Triggered by Actionlistener.
 */
private void handleExport() {
	exportConfig();
}

/**
 * Triggered by Actionlistener.
 */
private void handleImport() {
	importConfig();
}

/**
 * Triggered by Actionlistener.
 */
private void handleDelete() {
	deleteConfig();
}

/**
 * Triggered by Actionlistener.
 */
private void handleLoad() {
	openConfig();
}

/**
 * Triggered by Actionlistener.
 */
private void handleRename() {
	int count = configListModel.size();
	// Nothing to rename in an empty list, so no name dialog is shown.
	if (count < 1) {
		return;
	}

	JDialogConfigName dialog = new JDialogConfigName(tailFrame,
		this, "Rename Configuration");
	dialog.show();
}

/**
 * Triggered by Actionlistener.
 */
private void handleSaveAs() {
	showSaveAsDialog();
}

/**
 * Triggered by Actionlistener.
 */
private void handleNew() {
	showNewDialog();
}

/** 
 * Triggered by Actionlistener.
 */
private void handleOk() {
	// OK loads the selection and then closes. Closing through the window frame closes without
	// loading.
	openConfig();
	closeDialog();
}

/** 
 * Triggered by window listener.
 */
private void handleWindowClosing() {
	closeDialog();
}

/**
 * Test method.
 */
public static void main(String[] args) {
	System.out.println("Not implemented");
}

private void saveWindowBounds() {
	int x = getX();
	int y = getY();
	Dimension d = getSize();
	int h = (int) d.getHeight();
	int w = (int) d.getWidth();

	Preferences prefs = Preferences.userNodeForPackage(this.getClass());
	prefs.putInt(xKey, x);
	prefs.putInt(yKey, y);
	prefs.putInt(heightKey, h);
	prefs.putInt(widthKey, w);
	// Preferences.put rejects a null value, so an empty string stands for "no file". chooseFile
	// treats an empty string the same as null.
	if (lastExternalFile == null) {
		lastExternalFile = "";
	}
	prefs.put(lastExternalFileKey, lastExternalFile);
}


private void restoreWindowBounds() {
	Preferences prefs = Preferences.userNodeForPackage(this.getClass());
	int x = prefs.getInt(xKey, 10);
	int y = prefs.getInt(yKey, 10);

	int h = prefs.getInt(heightKey, 500);
	int w = prefs.getInt(widthKey, 400);
	setSize(new Dimension(w, h));
	// 10,10 is also the default. A dialog last saved at exactly that spot cannot be told from one
	// never saved, so it is centered as well.
	if ((x == 10) && (y == 10)) {
		// center window
		setLocationRelativeTo(null);
	} else {
		setLocation(x, y);
	}

	lastExternalFile = prefs.get(lastExternalFileKey, "");
}

private void closeDialog() {
	saveWindowBounds();
	setVisible(false);
	dispose();
}

/**
 * Search for Config files in the default directory.
 * 
 * @return The list of unique configuration names (String objects) 
 * 		found in config files in the default directory.
 */
private List scanConfigFiles() {
	List configNames = new ArrayList();

	String dirName = tailFrame.getConfigDirectory();
	File configDir = new File(dirName);
	// A missing config directory, or a path that is not a directory, gives an empty list.
	// populateList then creates the default entry.
	if (!configDir.exists()) {
		return configNames;
	}

	if (!configDir.isDirectory()) {
		return configNames;
	}

	File[] files = configDir.listFiles();
	for (int i = 0; i < files.length; i++) {
		File file = files[i];
		if (!file.isFile()) {
			continue;
		}
		// ensure it's a config file by reading its contents
		String contents = null;
		try {
			contents = FileHelper.readFile(file);
		} catch (Exception e) {
			// A file that cannot be read is logged and skipped, so the scan continues with the
			// rest.
			logger.log(Level.WARNING, "Failed to read file in default dir of configurations.", e);
			continue;
		}
		if (contents == null) {
			continue;
		}
		
		// A plain text search before the Properties parse; files without the key text are skipped
		// without parsing.
		if (contents.indexOf("smarttail_configuration_name") == -1) {
			// no config file
			continue;
		}
		
		// get name of configuration stored  in file
		String configName = readConfigName(file);
		// get file name
		String fileName = file.getName();
		
		// The key text can occur without a readable or non-empty value; such files are skipped.
		if ((configName == null) || 
			("".equals(configName))) {
			continue;
		}
		// Names must be unique. The first file listed wins, and later files with the same name are
		// reported and skipped. File.listFiles guarantees no order, so which file wins can differ
		// between runs.
		if (configNames.contains(configName)) {
			// do not add name, as it exists already
			showInfo("The configuration of file\n" +
				file.getAbsolutePath() + "\n" + 
				"was not added to the list.\n" +
				"The configuration name\n" + "'" + 
				configName + "'\n" + 
				"exists already in another file."
			);
			continue;
		}
		// This is a substring match, so a name "Foo" in a file named "MyFoo.properties" passes.
		// Otherwise the file is renamed with override set. populateList only scans into an empty
		// model, so applyRename returns after the owner's rename without changing the list.
		if (fileName.indexOf(configName) == -1) {
			// configName is not part of fileName - rename!
			
			showInfo("The name of the configuration\n'" + configName + "'" +
				"\n\nis is not contained in the filename\n" + 
				"'" + fileName + "'" +
				"\n\nRenaming the file..."
			);
			applyRename(configName, fileName, true);
		}
		configNames.add(configName);
	}
	return configNames;
}

/**
 * Initializes all basic stuff of the list.
 */
private void initListModel() {
	// Construct a new, empty model for the JList
	configListModel = new DefaultListModel();
	configList.setModel(configListModel);

	// only one selection is allowed
	configList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	configList.setDragEnabled(true);
}

private void populateList() {
	logger.finest(toString() + "Loading list...");

	logger.finest(toString() + "Getting highlight expressions from caller...");

	List names = scanConfigFiles();
	configNames.addAll(names);

	logger.finest(toString() + "About to iterate through expressions...");
	Iterator it = configNames.iterator();

	while (it.hasNext()) {
		String name = (String) it.next();
		configListModel.addElement(name);
		logger.finest(toString() + "Added config name to list: " + name);
	}
	
	// An empty scan yields a single "Default Configuration" entry, and the owner is asked to make
	// sure its file exists. Deleting the last entry reaches this path through populateList.
	if (configListModel.isEmpty()) {
		// no config file exists - create one.
		configNames.add("Default Configuration");
		configListModel.addElement("Default Configuration");
		tailFrame.ensureConfigFile(true);
	}
	
	// sort alphabetically
	sortConfigNames();

	// Prefers the configuration the owner has in use. An absent or empty name, or one not in the
	// list, selects the first entry.
	int count = configListModel.getSize();
	if (count > 0) {
		// get the name of the configuration in use
		String configName = tailFrame.getTailCommander()
		.getProperty("smarttail_configuration_name");
		if ((configName == null) || ("".equals(configName))) {
			// absent property. Select first one.
			configList.setSelectedIndex(0);
		} else {
			// check if the property exists in list
			if (configListModel.contains(configName)) {
				// select the configuration in use
				configList.setSelectedValue(configName, true);
			} else {
				// show simply the first one in the list.
				configList.setSelectedIndex(0);
			}
		}
		logger.finest(toString() + "Selected item.");
	}
}

/**
 * Sorts the names of the list model alphabetically and drops duplicates.
 */
private void sortConfigNames() {
	// Rebuilds the model in sorted order, keeping only the first copy of each name. Arrays.sort
	// uses the natural String order, which is case-sensitive: "beta", "Alpha", "Zeta" become
	// "Alpha", "Zeta", "beta". Clearing the model also clears the selection, so every caller
	// selects a value again afterwards.
	ArrayList list = new ArrayList();
	// copy elements from model to list
	int size = configListModel.getSize();
	for (int i = 0; i < size; i++) {
		String name = (String) configListModel.getElementAt(i);
		if (!list.contains(name)) {
			list.add(name);
		}
	}
	// sort list
	configListModel.removeAllElements();
	Object[] objects = list.toArray();
	
	Arrays.sort(objects);
	
	// copy to model
	for (int i = 0; i < objects.length; i++) {
		String name = (String) objects[i];
		configListModel.addElement(name);
	}
}

/**
 * Method which allows selection of one file.
 * 
 * @return the selected file, or null if no file was selected.
 */
private File chooseFile() {
	File selectedFile = null;
	File selectedDir = null;
	if (lastExternalFile != null) {
		if (!"".equals(lastExternalFile)) {
			selectedFile = new File(lastExternalFile);
			if (selectedFile.exists()) {
				selectedDir = selectedFile.getParentFile();
			}
		}
	}

	JFileChooser chooser = new JFileChooser();
	if (selectedFile != null) {
		chooser.setSelectedFile(selectedFile);
	} else if (selectedDir != null) {
		chooser.setCurrentDirectory(selectedDir);
	}
	chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	chooser.setMultiSelectionEnabled(false);
	// Import and export both use the open dialog.
	int result = chooser.showOpenDialog(this);
	if (result != JFileChooser.APPROVE_OPTION)  {
	
		return null;
	}
	selectedFile = chooser.getSelectedFile();
	// Remembered only when the user approves a file. saveWindowBounds stores it for the next
	// session.
	lastExternalFile = selectedFile.getAbsolutePath();
	return selectedFile;
}

/**
 * Extracts the name of the stored configuration from the given
 * <code>file</code>.
 * <p/>
 * Note that any exceptions during the read or
 * parsing are ignored, and null is returned in that case.
 *
 * @param file the file which is examined for its config name.
 * @return the name of the stored configuration, or null if an
 * exception occurs during the read or parsing.
 */
private String readConfigName(File file) {
	// Returns null also when the file parses but has no name key. Properties.load reads the stream
	// as ISO 8859-1.
	Properties prop = new Properties();
	BufferedInputStream stream = null;
	try {
		stream = new BufferedInputStream(new FileInputStream(file));
		prop.load(stream);
	} catch (Exception e) {
		String msg = "Failed to read config file: " + file +
		"\nJava Message:\n" + e.getMessage();
		logger.warning(msg);
		logger.log(Level.FINE, msg, e);
		return null;
	} finally {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
				// do nothing
			}
		}
	}
	return prop.getProperty("smarttail_configuration_name");
}

/**
 * Shows a message dialog of appropriate type with
 * the given <code>message</code>.
 * 
 * @param message the message to show.
 */
private void showError(String message) {
	JOptionPane.showMessageDialog(
			this, 
			message, 
			"Error", 
			JOptionPane.ERROR_MESSAGE
	);
}

/**
 * Shows a message dialog of appropriate type with
 * the given <code>message</code>.
 * 
 * @param message the message to show.
 */
private void showInfo(String message) {
	JOptionPane.showMessageDialog(
			this, 
			message, 
			"Info", 
			JOptionPane.INFORMATION_MESSAGE
	);
}

private void showNewDialog() {
	JDialogConfigName dialog = new JDialogConfigName(tailFrame,
		this, "Create New Configuration");
	dialog.show();
}

// interface methods below.

/**
 * Allows an interested party to create a named configuration file.
 * 
 * @param configName the name of the new configuration.
 * @return true if creation succeeded, otherwise false.
 */
public boolean createConfig(String configName) {
	logger.finer("Creating configuration '" + configName + "'...");
	// The duplicate check is an exact, case-sensitive match against the listed names. The list
	// changes only after the owner has created the configuration.
	if (configListModel.contains(configName)) {
		showError("The name exists already.\nPlease choose another name.");
		return false;
	}
	
	if (tailFrame.createNamedConfig(configName) == false) {
		return false;
	}

	// need to select new config name!
	configListModel.addElement(configName);
	sortConfigNames();
	configList.setSelectedValue(configName, true);

	return true;
}

/**
 * Loads the selected configuration without closing the dialog.
 * @return true if the operation succeeded, otherwise false.
 */
public boolean openConfig() {
	String selected = (String) configList.getSelectedValue();
	logger.finer("Opening configuration '" + selected + "'...");
	if (tailFrame.loadNamedConfig(selected) == false) {
		return false;
	}
	
	sortConfigNames();
	// Selects the value again because sortConfigNames clears the selection.
	configList.setSelectedValue(selected, true);
	return true;
}

private void showSaveAsDialog() {
	JDialogConfigName dialog = new JDialogConfigName(tailFrame,
		this, "Save Configuration As");
	dialog.show();
}

/**
 * Copies the selected configuration to the name passed as parameter.
 * 
 * @param configName the name of the copied configuration.
 * @return true if configuration was saved, otherwise false.
 */
public boolean saveConfigAs(String configName) {
	logger.finer("Saving configuration as '" + configName + "'...");
	// The copy's source is the selected entry. The target name must not be listed yet.
	if (configListModel.contains(configName)) {
		showError("The name exists already.\nPlease choose another name.");
		return false;
	}

	String config = (String) configList.getSelectedValue();
	if (tailFrame.copyNamedConfig(config, configName) == false) {
		return false;
	}

	// need to select new config name!
	configListModel.addElement(configName);
	sortConfigNames();
	configList.setSelectedValue(configName, true);
	return true;
}

/**
 * Deletes the selected configuration.
 * @return true if configuration was deleted, otherwise false.
 */
public boolean deleteConfig() {
	int index = configList.getSelectedIndex();
	if (index < 0) {
		return false;
	}
	String value = (String) configListModel.get(index);

	int count = configListModel.size();
	if (count < 1) {
		logger.finest("No elements in List.");
		return false;
	}

	logger.finer("Deleting configuration '" + value + "'...");
	// delete configuration
	if (tailFrame.deleteNamedConfig(value) == false) {
		return false;
	}

	// Leave the loop right after remove: advancing this iterator after a structural change to the
	// list would throw ConcurrentModificationException.
	for (Iterator it = configNames.iterator(); it.hasNext();) {
		String name = (String) it.next();
		if (name.equals(value)) {
			configNames.remove(value);
			logger.finest("Removed '" + value + "' from expressions.");
			break;
		}
	}
	configListModel.remove(index);
	logger.finest("Removed element with index'" + index
		+ "' list model.");

	// After a deletion, the first remaining entry is selected and loaded into the owner.
	if (configListModel.getSize() > 0) {
		configList.setSelectedIndex(0);
		logger.finest(toString() + "Selected first item.");
		if (!openConfig()) {
			
		}
	} else {
		// deleted last item - create default configuration
		populateList();
	}
	
	return true;
}

/**
 * override goes to the owner unchanged: the scan passes true, renameConfig passes false. The list
 * entry replaced is the selected one, which renameConfig also uses as oldName.
 */
private boolean applyRename(String newName, String oldName, boolean override) {
	if (tailFrame.renameNamedConfig(oldName, newName, override) == false) {
		return false;
	}

	logger.finest(toString() + "Applying changes...");
	int count = configListModel.size();
	if (count < 1) {
		return false;
	}
	int index = configList.getSelectedIndex();
	if (index < 0) {
		showError("Please select an item in the list.");
		return false;
	}
	
	configListModel.remove(index);
	configListModel.addElement(newName);
	
	sortConfigNames();
	
	configList.setSelectedValue(newName, true);
	return true;
}

/**
 * Renames the selected configuration to the name passed as parameter.
 * @param newName the new name of the configuration.
 * @return true if renaming was successful, otherwise false.
 */
public boolean renameConfig(String newName) {
	logger.finer("Renaming configuration  to '" + newName + "'...");
	String oldName = (String) configList.getSelectedValue();
	return applyRename(newName, oldName, false);
}

/**
 * Imports a new configuration to be used from now on.
 * @return true if importing was successful, otherwise false.
 */
public boolean importConfig() {
	logger.finer("Importing configuration ...");
	
	File file = chooseFile();
	if (file == null) {
		return false;
	}
	// get original name of configuration stored  in file
	String originalName = readConfigName(file);
	
	if (configListModel.contains(originalName)) {
		
		// Only informs the user: the import goes ahead, and the owner decides the final name. That
		// name can differ from originalName, which is null when the file has no name key.
		showInfo("The existing configuration '" + originalName + "'\n" + 
			"will be overwritten.");
	}
	
	String fileName = file.getName();
	String newConfigName = tailFrame.importConfigFile(originalName, file);
		
	if (newConfigName == null) {
		showError("Failed to import configuration.");
		return false;
	}

	// need to select new config name!
	configListModel.addElement(newConfigName);
	// When the imported name is already listed, the element added just above is a second copy, and
	// this sort drops it.
	sortConfigNames();
	configList.setSelectedValue(newConfigName, true);
	return true;
}

/**
 * Exports the selected configuration to a file.
 * @return true if exporting was successful, otherwise false.
 */
public boolean exportConfig() {
	logger.finer("Exporting configuration ...");

	String selectedConfig = (String) configList.getSelectedValue();
	File file = chooseFile();
	if (file == null) {
		return false;
	}
	String fileName = file.getAbsolutePath();
	if (!tailFrame.exportNamedConfig(selectedConfig, fileName)) {
		return false;
	}

	sortConfigNames();
	configList.setSelectedValue(selectedConfig, true);
	return true;
}


}
