package net.quanonor.tail.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class RollingFileAppender extends FileAppender {
    
    private Logger log = Logger.getLogger(this.getClass().getName());

    /**
     *  @see net.quanonor.tail.util.FileAppender#roll()
     */
    public final boolean roll() throws Exception {
        // Nothing to roll without a file list
        if (files == null) {
            return false;
        }
        
        close();
        
        // +++ No need to create current file here as it will be renamed.
        
        int num = files.size();
        // The files from index maxFiles-1 on are deleted, the last first, so the shift leaves
        // maxFiles files; more than one when maxFiles was lowered since the last roll.
        while (num >= maxFiles) {
            File f = (File)files.get(num - 1);
            if (f != null) {
                boolean deleted = f.delete();
                if (!deleted) {
                    throw new Exception("Error deleting out-file '"+f.getAbsolutePath());                                
                }
                files.remove(num - 1);
            }
            
            // num is decremented even when f was null, so at most num-1 files are shifted.
            num--;
        }
        
        List inFiles = new ArrayList();
        // Shifting runs from the highest index down, so each rename targets a slot that has
        // already been vacated.
        for (int i = num - 1; i >= 0; i--) {
            boolean success = shiftFile(i, inFiles);
            if (!success) {
                throw new Exception("Error renaming out-file '"+fileName); 
            }
        }
        
        // Now create new current file here
        File out = new File(fileName);
        if (out.exists()) out.delete();
        try {
            out.createNewFile();
            openCurrentFile();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception("Error rolling (opening) out-file '"+fileName+"': ", ex);
        }
        // The new current file goes first, so each list position equals the file's index.
        inFiles.add(0, out);
        files = new ArrayList(inFiles);
        return true;
    }
    
    /**
     * Renames the file at the given index to the next index.
     * 
     * @param i
     * @param inFiles
     * @return true if the shifting could be completed.
     */
    private boolean shiftFile(int i, List inFiles) {
        File f = (File)files.get(i);
        String oldName = f.getName();
        // Example: index 0 with "debug.0.out" gives "debug.1.out". Only the name is indexed.
        String newName = new File(f.getParentFile(), indexedFileName(i, oldName)).getPath();
        
        File newFile = new File(newName);
        // If there is already a file of that name delete it
        if (newFile.exists()) {
            boolean deleted = newFile.delete();
            if (!deleted) {
                log.warning("Could not delete existing OUT-File: "+newFile);
                return false;
            }
        }

        // Rename the file 
        boolean ok = f.renameTo(newFile);
        if (!ok) {
            log.warning("Could not rename OUT-File: "+newFile);
            return false;
        }
        
        // Add the newly shifted file at start of the list
        // It will then be of the same index as the position of the file in the list.
        if (inFiles == null) {
            // This new list is only local; the caller never sees it. roll always passes a non-null
            // list.
            inFiles = new ArrayList();
        }
        inFiles.add(0, newFile);
        return true;
    }
    
    /**
     * Determines the index of the file, and substitutes it with the next one.
     *   Example: debug.0.out -> debug.1.out, debug.1.out -> debug.2.out
     * Without that index in the name the next index is inserted instead.
     */
    private static String indexedFileName(int currentIndex, String originalName) {
        // The current index is a regex; the leading backslash makes the dot literal.
        String index = "\\."+Integer.toString(currentIndex);
        
        int newIndex = currentIndex + 1;
        String replacement = "."+Integer.toString(newIndex);
        String nameWithIndex = originalName.replaceAll(index, replacement);
        
        // +++ FALLBACK: Filename had no index, try normal insertion
        if (nameWithIndex.indexOf(replacement) == -1) {
            // With the regex ".", split returns an empty array, so the len == 0 branch appends
            // ".N" to the whole name.
            String[] parts = nameWithIndex.split(".");
            int len = parts.length;
            StringBuffer buf = null; 
            if (len == 0) {
                // Example: "app.out" at index 0 becomes "app.out.1".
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
        RollingFileAppender appender = new RollingFileAppender();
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
        appender.close();
        
        RollingFileAppender appender2 = new RollingFileAppender();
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
        appender2.close();
    }
    
}
