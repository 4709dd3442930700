package net.quanonor.tail.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the appenders that write the output of a run to a file 
 * and roll it once it has reached its maximum size.
 */
public abstract class FileAppender {

    protected String fileName;

    /** The out-files, index 0 is the current file; null until opened. */
    protected List files = null;

    /**
     * Used by the subclasses when they roll.
     */
    protected int maxFiles = 1;

    /** Maximum size of the current file in MB. */
    private int maxFileSize = 1;

    private BufferedWriter out = null;

    /**
     * Opens the given file as the current file; it is the only file in the list.
     */
    public void open(String fileName) throws Exception {
        this.fileName = fileName;
        files = new ArrayList();
        // Each open starts the list again with just this file.
        files.add(new File(fileName));
        openWriter();
    }

    /**
     * Re-opens the current file, e.g. after it has been rolled.
     */
    protected void openCurrentFile() throws Exception {
        openWriter();
    }

    private void openWriter() throws Exception {
        try {
            // FileWriter without an append flag truncates an existing file, so each open starts
            // the file empty.
            out = new BufferedWriter(new FileWriter(fileName));
        }
        catch (Exception ex) {
            // Adds the file name to the message and keeps the cause.
            throw new Exception("Error opening OUT-File '"+fileName+"': "+ex.getMessage(), ex);
        }
    }

    public void write(String txt) throws Exception {
        out.write(txt);
        // Flushed after every write, so needsRoll sees the real size on disk.
        out.flush();
    }

    public void close() {
        try {
            if (out != null) {
                out.close();
                out = null;
            }
        }
        catch (Exception ex) {
            // ignored
        }
    }

    /**
     * @return true once the current file has reached the maximum size.
     */
    public boolean needsRoll() {
        // The long suffix keeps the product from overflowing: as an int, 2048 MB would overflow.
        // Example: 1 MB gives 1048576 bytes.
        return new File(fileName).length() >= maxFileSize * 1024L * 1024L;
    }

    public abstract boolean roll() throws Exception;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        // Changes only the path used by the next open and by needsRoll; the files list is left as
        // it is.
        this.fileName = fileName;
    }

    public void setMaxFiles(int maxFiles) {
        this.maxFiles = maxFiles;
    }

    /**
     * @param maxFileSize in MB
     */
    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }
}
