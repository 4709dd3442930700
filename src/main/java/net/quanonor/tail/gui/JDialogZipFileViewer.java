/*
 * Lists the names of the entries in a ZIP archive that pass a FileMatcher built from the given
 * filter, in a non-modal dialog of which only the latest instance stays open. The archive
 * constructor records the filter and path, shows whether the filter is on, and starts a FileLoader
 * thread that reads the entries with ZipInputStream. Matches are appended to the list model on the
 * event thread as they are read. Once reading ends, the model is refilled in sorted order and the
 * status line shows counts and sizes. Double-clicking a name opens it in JFrameViewer, and window
 * bounds are saved and restored through preferences.
 */
package net.quanonor.tail.gui;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.quanonor.tail.tailing.FileMatcher;

public class JDialogZipFileViewer extends javax.swing.JDialog {
    

    /** Creates new form JDialogZipFileViewer */
    public JDialogZipFileViewer(javax.swing.JDialog parent) {
        super(parent, false);
        // Disposes the previously created viewer, so opening another archive replaces the old
        // window instead of adding one.
        if (currentViewer != null) {
            currentViewer.dispose();
            currentViewer = null;
        }
        currentViewer = this;
        initComponents();
        // Assigned before any loader thread starts, since FileLoader logs through this field.
        logger = Logger.getLogger(getClass().getName());
        restoreBounds();
    }
    
    public JDialogZipFileViewer(javax.swing.JDialog parent, String zipFile, String filter) {
        this(parent);
                
        // Both fields must be set before loadArchive: the loader thread reads filter, and
        // handleClick builds the viewer name from zipFile.
        this.filter = filter;
        this.zipFile = zipFile;
        
        // A null or empty filter is reported as OFF; any other value is reported as ON.
        if (filter == null || "".equals(filter)) {
            this.filterLabel.setText("<html>File Filter is switched: <font color='red'>OFF</font></html>");
        } else {
            this.filterLabel.setText("<html>File Filter is switched: <font color='green'>ON</font></html>");
        }
        
        loadArchive(zipFile);
    }   

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
                                                   
        mainPanel = new javax.swing.JPanel();
        filterLabel = new javax.swing.JLabel();
        listPanel = new javax.swing.JPanel();
        listScrollPane = new javax.swing.JScrollPane();
        fileList = new javax.swing.JList();
        statusLabel = new javax.swing.JLabel();

        getContentPane().setLayout(new java.awt.GridBagLayout());

        setTitle("Files of Archive");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                JDialogZipFileViewer.this.onWindowClosing(evt);
            }
        });

        mainPanel.setLayout(new java.awt.GridBagLayout());

        filterLabel.setText("The File Filter is switched ");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        mainPanel.add(filterLabel, gridBagConstraints1);

        listPanel.setLayout(new java.awt.BorderLayout());

        fileList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                handleClick(evt);
            }
        });

        listScrollPane.setViewportView(fileList);

        listPanel.add(listScrollPane, java.awt.BorderLayout.CENTER);

        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.weighty = 1.0;
        mainPanel.add(listPanel, gridBagConstraints2);

        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(5, 0, 7, 0);
        mainPanel.add(statusLabel, gridBagConstraints3);

        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 0;
        gridBagConstraints8.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints8.weightx = 1.0;
        gridBagConstraints8.weighty = 1.0;
        gridBagConstraints8.insets = new java.awt.Insets(12, 12, 12, 12);
        getContentPane().add(mainPanel, gridBagConstraints8);

        pack();
    }

    /**
     * A double click opens the selected entry in the file viewer, named in its
     * "entry @ ZIP-Archive archive" form.
     */
    private void handleClick(java.awt.event.MouseEvent evt) {
        // Only a double click with a selected entry opens anything. For entry 'logs/a.log' in
        // archive '/tmp/x.zip', the name passed is 'logs/a.log @ ZIP-Archive /tmp/x.zip'.
        if (evt.getClickCount() == 2 && fileList.getSelectedValue() != null) {
            JFrameViewer.open(fileList.getSelectedValue() + " @ ZIP-Archive " + zipFile, "").show();
        }
    }
    
    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        closeDialog();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Launches with a fresh owner dialog and no archive, so no loader runs and the list stays
        // empty.
        new JDialogZipFileViewer(new JDialog()).show();
    }
    
    /**
     * Saves the bounds while the window still has them, then disposes. currentViewer keeps
     * referring to this instance until the next viewer replaces it.
     */
    private void closeDialog() {
        saveBounds();
        setVisible(false);
        dispose();
    }    
    
    private void saveBounds() {
        int x = getX();
        int y = getY();
        Dimension size = getSize();
        int h = (int) size.getHeight();
        int w = (int) size.getWidth();
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        prefs.putInt(xKey, x);
        prefs.putInt(yKey, y);
        prefs.putInt(heightKey, h);
        prefs.putInt(widthKey, w);
    }
    
    private void restoreBounds() {
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        // 10 is also the 'nothing stored' marker: when x and y both read 10, the dialog is
        // centered. The size defaults to 500 by 500.
        int defaultValue = 10; 
        int x = 0;
        int y = 0;
        int h = 0;
        int w = 0;
        
        x = prefs.getInt(xKey, defaultValue);
        y = prefs.getInt(yKey, defaultValue);        
        h = prefs.getInt(heightKey, 500);
        w = prefs.getInt(widthKey, 500);
        
        Dimension size = new Dimension(w, h);
        // The size is applied first because setLocationRelativeTo centers using the current size.
        setSize(size); 
        
        if (x == defaultValue && y == defaultValue) {
            setLocationRelativeTo(null);
        } else {
            this.setLocation(x, y);
        }    
    }    
    
    private void loadArchive(String archiveFileName) {
        
        
        // Local thread class that reads the archive off the event thread, while reaching this
        // dialog's filter, logger, counters and showError.
        class FileLoader extends Thread {
            
            File archiveFile;
            JList list;
            
            FileLoader(File archiveFile, JList list) {
                // NORM_PRIORITY - 1, which is 4, gives the loader a lower scheduling hint than
                // threads at normal priority.
                setPriority(Thread.NORM_PRIORITY - 1);
                this.archiveFile = archiveFile;
                this.list = list;
            }
            
            public void run() {
                if (archiveFile == null) {
                    logger.finer(toString() + " - File is null");
                    showError("File is null.");
                    return;
                }
                
                // A missing file shows an error and returns before any model is installed, so the
                // list and the status label stay as constructed.
                if (! archiveFile.exists()) {
                    logger.finer(toString() + " - File does not exist: " + archiveFile.getAbsolutePath());
                    showError("File does not exist.\n" + archiveFile.getAbsolutePath());
                    return;
                }   
                
                loadArchiveEntries();
                
            }
            
            private void loadArchiveEntries() {
                
                // Built from the dialog's filter, as set by the archive constructor.
                FileMatcher fileMatcher = new FileMatcher(filter);
                
                // Kept alongside the model so that the final sorted refill does not have to read
                // names back out of the model.
                List matchedFiles = new ArrayList();
                
                DefaultListModel model = new DefaultListModel();
                // The empty model is installed first so that matching names appear in the list, in
                // archive order, while reading. The model, the labels and the error messages are
                // touched on the event thread only.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        list.setModel(model);
                    }
                });
                
                logger.finest(toString() + "Reading ZIP archive..");
                
                try (FileInputStream in = new FileInputStream(archiveFile);
                     ZipInputStream zin = new ZipInputStream(in)) {
                    
                    BufferedInputStream bin = new BufferedInputStream(zin);
                    
                    ZipEntry zipEntry;
                    
                    while ((zipEntry = zin.getNextEntry()) != null) {

                        zin.closeEntry(); // reads the entry, so a size in a data descriptor is known
                        long currentSize = zipEntry.getSize();
                        // The totals cover every entry, matched or not. They live on the dialog,
                        // and each dialog runs loadArchive only once, from its constructor.
                        totalSize += currentSize;
                        totalCount++;

                        String fileName = zipEntry.getName();

                        logger.finest(toString() + "Did read file from ZIP archive " + fileName);

                        boolean isMatch = fileMatcher.matches(fileName);

                        if (isMatch) {
                            // Each match is posted separately, so names appear in the list while
                            // later entries are still being read.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    model.addElement(fileName);
                                }
                            });
                            // matchedFiles and the matched totals are written only on this thread.
                            // The final runnable reads them after the loop, and invokeLater's
                            // ordering makes these writes visible to it.
                            matchedFiles.add(fileName);
                            matchedSize += currentSize;
                            matchedCount++;
                            logger.finest(toString() + "Added file from ZIP archive " + fileName);
                        }
                    }
                    
                } catch (FileNotFoundException fileNotFoundException) {
                    // FileNotFoundException is caught ahead of IOException because it is a
                    // subclass. In both cases reading stops, but the refill below still runs, so
                    // entries matched before the failure are shown and counted.
                    logger.log(Level.FINER, toString() + "Could not find ZIP archive. " + fileNotFoundException.getMessage(), fileNotFoundException);
                    showError("Could not find ZIP archive.\n" + fileNotFoundException.getMessage());
                } catch (IOException ioException) {
                    logger.log(Level.FINER, toString() + "Error reading ZIP archive. " + ioException.getMessage(), ioException);
                    showError("Error reading ZIP archive.\n" + ioException.getMessage());
                }
                
                // This runnable is queued after every addElement runnable, and the event thread
                // runs them in order. Clearing here therefore removes exactly the names added
                // during reading before the sorted set is re-added.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        model.removeAllElements();

                        Object[] unsortedData = matchedFiles.toArray();
                        Object[] sortedData = unsortedData;
                        // sortedData is the same array as unsortedData, sorted in place by
                        // case-sensitive String order. For example, 'b.log', 'A.log', 'a.log'
                        // become 'A.log', 'a.log', 'b.log'.
                        Arrays.sort(sortedData);
                        for (int i =0; i < sortedData.length; i++) {
                            String fileName = (String) sortedData[i];
                            model.addElement(fileName);
                        }

                        // Runs on the event thread after the loop, so the status line shows the
                        // final counts.
                        updateStatus();
                    }
                });
            }
            
            /**
             * Serves as the prefix of this thread's log messages.
             */
            public String toString() {
                return "[FileLoader of ZIP Archive Viewer]";
            }
            
        }
        
        
        new FileLoader(new File(archiveFileName), fileList).start();
        
    }     
    
    /**
     * Formats each size with decimal thresholds: below 1,000,000 in bytes, from 1,000,000 up to
     * 15,000,000 in whole KB (divided by 1000), and above 15,000,000 in whole MB. Each later test
     * overrides the earlier one.
     */
    private void updateStatus() {
        String matchedSizeString = Long.toString(matchedSize);
        String totalSizeString = Long.toString(totalSize);
        
        if (matchedSize < 1000000) {
            matchedSizeString = Long.toString(matchedSize) + " B";
        }
        
        if (matchedSize >= 1000000) {
            matchedSizeString = Long.toString(matchedSize/1000) + " KB";
        }
        
        // Example: 20,000,000 bytes passes the KB test and then this one, ending as '20 MB', while
        // exactly 15,000,000 stays '15000 KB'.
        if (matchedSize > 15000000) {
            matchedSizeString = Long.toString(matchedSize/1000000) + " MB";
        }
        
        if (totalSize < 1000000) {
            totalSizeString = Long.toString(totalSize) + " B";
        }
        
        if (totalSize >= 1000000) {
            totalSizeString = Long.toString(totalSize/1000) + " KB";
        }
        
        if (totalSize > 15000000) {
            totalSizeString = Long.toString(totalSize/1000000) + " MB";
        }        

        
        // For 3 of 10 entries totalling 2,500 and 40,000,000 bytes, the label reads 'Filtered
        // Files: Count = 3 of 10 Files, Size = 2500 B of 40 MB.'
        String text = "Filtered Files: Count = " + matchedCount + " of " 
        + totalCount + " Files, Size = " + matchedSizeString + " of " + totalSizeString + ".";
        
        statusLabel.setText(text);
        
    }    
    
    /**
     * Callable from the loader thread: the message dialog is always opened on the event thread,
     * parented to this viewer.
     */
    private void showError(final String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(JDialogZipFileViewer.this, message, "Error", JOptionPane.ERROR_MESSAGE);
            }
        });
    }    

    /**
     * Static, so all instances share it: it holds the most recently constructed viewer, which the
     * next constructor disposes.
     */
    private static JDialog currentViewer;
    private Logger logger;
    private String filter;
    private String zipFile;
    /**
     * Written by the loader thread and read by updateStatus on the event thread.
     */
    private int matchedCount;
    private int totalCount;
    private long matchedSize;
    private long totalSize;
    
    /**
     * Preference keys for this dialog's position and size, written by saveBounds and read by
     * restoreBounds.
     */
    private static String xKey = "dialog_archive_view_x";
    private static String yKey = "dialog_archive_view_y";
    private static String heightKey = "dialog_archive_view_h";
    private static String widthKey = "dialog_archive_view_w";
    
    // Variables declaration - do not modify
    private javax.swing.JLabel statusLabel;
    private javax.swing.JLabel filterLabel;
    private javax.swing.JList fileList;
    private javax.swing.JPanel listPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane listScrollPane;
    // End of variables declaration
    
}
