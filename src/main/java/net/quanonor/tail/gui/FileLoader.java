/*
 * Reads a plain text file, or one named entry inside a zip archive, on a background thread and
 * puts the text into the viewer's text area while a progress bar fills. The constructor splits the
 * path at once. run() then opens either a file reader or a zip stream positioned at the matching
 * entry, and readContent() copies the text and finally asks the viewer to rerun its stored search.
 * stopLoading() clears the running flag, which the entry loop and the line-by-line loop check
 * before each step. Errors are logged at FINER and shown in an error dialog through the viewer.
 */
package net.quanonor.tail.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

final class FileLoader extends Thread {

	/**
	 * Target of the chunked inserts for large content; the line-by-line branch appends to the
	 * viewer's text area instead.
	 */
	Document document;
	File file;
    String path;
    /**
     * Stays null for a plain path, and then file is set instead.
     */
    String archivePath; 
    /**
     * Once false, no further zip entries are scanned, no further lines are appended, and the
     * viewer's search is not rerun at the end.
     */
    boolean running;
    private final JFrameViewer viewer;

    /**
     * The path is split at construction, so file or archivePath is known before run().
     */
    FileLoader(final JFrameViewer viewer, String filePath, Document document) {
    	this.viewer = viewer;
        this.running = true;
        this.path = filePath;
        this.document = document;

        this.parsePath();
    }
    
    public final void stopLoading() {
    	this.running = false;
    }

    /**
     * A plain path sets file. The " @ ZIP-Archive " form leaves file null and fills archivePath.
     */
    public final void run() {
        
        // is used in any case
        BufferedReader reader = null;
        
        try {
            // A null path leaves both file and archivePath null, so neither branch runs and
            // nothing is loaded.
            if (this.file != null) {
            	reader = new BufferedReader( new FileReader( this.file ) );
            	this.readContent(reader, null);
            	
            } else if (this.path != null && this.archivePath != null) {
            	// The reader wraps the zip stream, so after getNextEntry() it reads only the
            	// current entry's data, decoded with the platform default charset.
            	FileInputStream fis = new FileInputStream(this.archivePath);
            	ZipInputStream zis = new ZipInputStream(fis);
            	
            	InputStreamReader isr = new InputStreamReader(zis);
            	reader = new BufferedReader(isr);
            	
            	ZipEntry ze= null;
            	// Entries are scanned in stored order and the first one whose full name equals
            	// path is read; if none matches, the method ends with no text and no error.
            	while((ze=zis.getNextEntry())!=null && this.running) {
            		final String name = ze.getName();
            		if (name.equals(this.path)) {
            			this.readContent(reader, ze);
            			// The finally block below still closes the reader after this return.
            			return;
            		}
            	}
            }
        } catch(FileNotFoundException e) {
        	JFrameViewer.getLogger(viewer).log(Level.FINER, "FileViewer - Error", e);
            JFrameViewer.showErrorFor(viewer, "Error:\n"+ e.getMessage());
        } catch(IOException e) {
        	JFrameViewer.getLogger(viewer).log(Level.FINER, "FileViewer - Error", e);
            JFrameViewer.showErrorFor(viewer, "Error:\n"+ e.getMessage());
        } catch(Exception e) {
        	JFrameViewer.getLogger(viewer).log(Level.FINER, "FileViewer - Error", e);
            JFrameViewer.showErrorFor(viewer, "Error:\n"+ e.getMessage());
        } finally {
        	if (reader != null) {
        		try { reader.close(); } catch(Exception ex) {}
        	}
        }
    }
    
    private void readContent(BufferedReader reader, ZipEntry ze)
    {
        try {
            JFrameViewer.getBarPanel(viewer).removeAll();
            
            JProgressBar progress = new JProgressBar();
            progress.setMinimum(0);
            
            String line = null;
            int lineCount = 0;
            // For a zip entry whose size is not recorded, getSize() returns -1, which falls into
            // the line-by-line branch below.
            final long size = (ze == null) ? file.length() : ze.getSize();
            
            // The maximum is a byte count while progress adds characters, so the bar is
            // approximate: ten 9-character lines with "\n" endings give size 100 but progress 90,
            // since line terminators are not counted.
            progress.setMaximum( (int)size);
            
            JFrameViewer.getBarPanel(viewer).add(progress);
            JFrameViewer.getBarPanel(viewer).revalidate();
            
            // small content is appended line by line, larger content in chunks
            if (size < 100000) {
                
                // The threshold is in bytes: a 99,999-byte file is appended line by line, while a
                // 100,000-byte file is inserted in chunks.
                int charCount = 0;
                
                while ( (line = reader.readLine()) != null && this.running) {
                    
                    // The length excludes the line terminator, which readLine() strips.
                    charCount = line.toCharArray().length;
                    
                    // only need to append a newline if we already have content in the document
                    if (lineCount++ > 0)
                    {
                        ((JTextArea)viewer.getTextComponent()).append("\n");
                    }
                    
                    ((JTextArea)JFrameViewer.getTextArea(viewer)).append(line);
                    // Adds this line's characters to the running progress value.
                    progress.setValue(progress.getValue() + charCount);
                }
                
            } else {
                
                // Each pass inserts up to 40960 characters, so a 100,000-character file takes
                // three inserts of 40960, 40960 and 18080.
                char[] buffer = new char[40960];
                int charsRead = 0;
                
                // This loop reads to end of input; the running flag is not consulted here.
                while ( (charsRead = reader.read(buffer, 0, buffer.length)) != -1) {
                    
                    // Inserting at the current length appends, and the raw chunks keep the file's
                    // own line separators.
                    document.insertString(document.getLength(), new String(buffer, 0, charsRead), null);
                    
                    progress.setValue(progress.getValue() + charsRead);
                }
            }
            
            // The progress bar is taken down once reading ends, so the status area is empty again.
            JFrameViewer.getBarPanel(viewer).removeAll();
            JFrameViewer.getBarPanel(viewer).revalidate();
			
        } catch(IOException e) {
        	JFrameViewer.getLogger(viewer).log(Level.FINER, "FileViewer - Error", e);
            JFrameViewer.showErrorFor(viewer, "Error:\n"+ e.getMessage());
        } catch(BadLocationException e) {
        	JFrameViewer.getLogger(viewer).log(Level.FINER, "FileViewer - Error", e);
            JFrameViewer.showErrorFor(viewer, "Error:\n"+ e.getMessage());
        } finally {
        	// run() closes the same reader again in its finally block; closing a BufferedReader
        	// that is already closed has no effect.
        	if (reader != null) {
        		try { reader.close(); } catch(Exception ex) {}
        	}
        }
        
        // A stopped loader skips the search, because the viewer may already hold a newer text
        // area.
        if (this.running) {
        	viewer.research();
        }
    }
    
    /**
     * "name @ ZIP-Archive other" gives path = "name" and archivePath = "other". Any split count
     * other than 2, such as no marker or two markers, is read as a plain file.
     */
    private void parsePath() {
    	
        if (this.path == null) return;
		
		String[] splitted = this.path.split(" @ ZIP-Archive ");
		// split() drops trailing empty strings, so "a.txt @ ZIP-Archive " yields one part and the
		// whole string is treated as a plain file name.
		if (splitted.length == 2) {
			this.path = splitted[0];
			this.archivePath = splitted[1];
		} else {
			this.file = new File(this.path);
		}
	}
}
