package net.quanonor.tail.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * This FileAppender has a never ending set of double out-files: 
 * everything written goes to the current file and to a numbered file, 
 * and each roll starts a new numbered file.
 */
public class NeverEndingDoubleFileAppender extends FileAppender {
    
    private BufferedWriter writer = null; 
    private int rollIndex;

    /**
     *  @see net.quanonor.tail.util.FileAppender#roll()
     */
    public final boolean roll() throws Exception {
        // Both writers must be closed before the current file is deleted, or the delete may fail
        // while a handle is open.
        close();
        
        // New index for the numbered file
        rollIndex++;
        
        // Recreate the current file
        File out = new File(fileName);
        // The current file is emptied on every roll, but its contents are kept in the previous
        // numbered file.
        if (out.exists()) out.delete();
        try {
            out.createNewFile();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception("Error rolling (opening) out-file '"+fileName+"': ", ex);
        }

        // (/dir/filename.0.out -> /dir/filename.2.out at index 1)
        String indexedFileName = indexedFileName(rollIndex, getFileName());
        File f = new File(indexedFileName);
        // A numbered file left from an earlier run with the same index is overwritten.
        if (f.exists()) f.delete();

        try {
            f.createNewFile();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception("Error rolling (opening) out-file '"+indexedFileName+"': ", ex);
        }
        
        // now re-open current
        try {
            openCurrentFile();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception("Error rolling (opening) out-file '"+fileName+"': ", ex);
        }
        return true;
    }

    protected final void openCurrentFile() throws Exception {
        open(getFileName());
    }
    
    /**
     * Opens the given file and the numbered file for the current roll index.
     * 
     *  @see net.quanonor.tail.util.FileAppender#open(java.lang.String)
     */
    public final void open(String fileName) throws Exception {
        // The base class opens the current file; this writer gets the numbered copy of every
        // write.
        super.open(fileName);
        
        // Now open the numbered file
        String indexed = indexedFileName(rollIndex, fileName);
        try {
            writer = new BufferedWriter(new FileWriter(indexed));
        }
        catch (Exception ex) {
            throw new Exception("Error opening OUT-File '"+indexed+"': "+ex.getMessage(), ex);
        }
    }
    
    /**
     *  @see net.quanonor.tail.util.FileAppender#write(java.lang.String)
     */
    public final void write(String txt) throws Exception {
        super.write(txt);
        // Throws NullPointerException if write is called before open.
        writer.write(txt);
    }
    
    /**
     *  @see net.quanonor.tail.util.FileAppender#close()
     */
    public final void close() {
        super.close();
        try {
            if (writer != null) {
                writer.close();
                // Setting writer to null makes a second close call a no-op.
                writer = null;
            }
        }
        catch (Exception ex) {
            // ignored
        }
    }
    
    /**
     * Builds the numbered file name for the given index by replacing ".0" 
     * with the next index, e.g. debug.0.out -> debug.1.out for index 0.
     * Without ".0" in the name the index is inserted instead.
     */
    private static String indexedFileName(int currentIndex, String originalName) {
        // Always matches ".0", the base index, whatever rollIndex is, because each name is derived
        // from the unindexed base name.
        String index = "\\."+Integer.toString(0);
        
        // The next index, as in the fallback, so the numbered name never equals the current one.
        String replacement = "."+Integer.toString(currentIndex + 1);
        // Example: "debug.0.out" with index 2 becomes "debug.3.out".
        String nameWithIndex = originalName.replaceAll(index, replacement);
        
        // +++ FALLBACK: Filename had no "0", try normal insertion
        if (nameWithIndex.indexOf(replacement) == -1) {
            int newIndex = currentIndex + 1;
            
            // split(".") takes a regex, so every character matches and the array is empty. This
            // leads to the len == 0 branch, which appends ".N" to the whole name.
            String[] parts = nameWithIndex.split(".");
            int len = parts.length;
            StringBuffer buf = null; 
            if (len == 0) {
                // Example: "app.out" at index 1 becomes "app.out.2".
                buf = new StringBuffer()
                    .append(nameWithIndex)
                    .append(".")
                    .append(Integer.toString(newIndex));
            }
            // Last part should be suffix, if there are > 1 parts
            else if (len <= 1) {
                // can't do anything
                return nameWithIndex;
            }
            else {
                // Joining the parts again drops the separators, because split removed them.
                parts[len - 2] = new StringBuffer()
                    .append(parts[len - 2])
                    .append(".")
                    .append(Integer.toString(newIndex))
                    .toString();
                
                buf = new StringBuffer();
                for (int i = 0; i < len; i++) {
                    buf.append(parts[i]);
                }
            }
            return buf.toString();
        }
        
        return nameWithIndex;
    }
    
    /**
     * Test-method.
     * 
     * @param args
     */
    public static void main(String[] args) {
        NeverEndingDoubleFileAppender appender = new NeverEndingDoubleFileAppender();
        String file = "D:/dev/tools/tmp/test_rolling_file_appender.out";
        
        // Test-1: without starting 0
        appender.setFileName(file);
        try {
            appender.open(file);
            appender.setMaxFiles(3);
            for (int i = 0; i < 5; i++) {
                appender.roll();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
        NeverEndingDoubleFileAppender appender2 = new NeverEndingDoubleFileAppender();
        file = "D:/dev/tools/tmp/test_rolling_file_appender.0.out";
        
        // Test-2: Walking a run through with starting 0
        appender2.setFileName(file);
        try {
            appender2.open(file);
            appender2.setMaxFiles(3);
            for (int i = 0; i < 5; i++) {
                appender2.roll();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
}
