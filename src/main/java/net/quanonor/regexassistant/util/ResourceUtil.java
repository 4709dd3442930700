/*
 * Loads classpath resources, resolved relative to this class, into strings and can write one out
 * to a file. Both public methods read through a 4K buffer into memory and decode the bytes with
 * the platform default charset. readResource wraps any read failure in a new Exception.
 * copyResourceToFile prints the error and returns null, then hands the text to writeFile.
 */
package net.quanonor.regexassistant.util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.logging.Logger;

/**
 * Base functionality for reading Resources into strings and files
 *  
 */
public final class ResourceUtil {

    
    private static Logger logger = Logger.getLogger(ResourceUtil.class.getName());

    
    /**
     * Reads the specified resource file and returns it as a String. Throws
     * an Exception if the resource couldnt be read.
     */
    public static String readResource(String resourceLocation) throws Exception {
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        byte[] buf = new byte[1024 * 4]; // 4K
        int bytesRead;

        try {
            bis = new BufferedInputStream(ResourceUtil.class.getResourceAsStream(resourceLocation));
            baos = new ByteArrayOutputStream();
            while ((bytesRead = bis.read(buf)) != -1)
                baos.write(buf, 0, bytesRead);

        } catch (Exception e) {
            // The caught exception is not chained, so its type and stack are lost and only its
            // message is carried into the new one.
            throw new Exception("Failed to get Resource: '" + resourceLocation + "'. " + e.getMessage());
        } finally {
            // Runs on both paths, and any error from close is swallowed so it cannot replace the
            // result or the wrapped exception.
            try {
                bis.close();
            } catch (Exception e2) {
                // ignore
            }
        }

        return baos.toString();
    }

    /**
     * @param resourceLoc
     * @param targetFilename
     * @return contents of resourceloc as a String.
     */
    public static String copyResourceToFile(String resourceLoc, String targetFilename) {
        
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        byte[] buf = new byte[1024 * 4]; // 4K
        int bytesRead;
        
        try {
            bis = new BufferedInputStream(ResourceUtil.class.getResourceAsStream(resourceLoc));
            baos = new ByteArrayOutputStream();
            while ((bytesRead = bis.read(buf)) != -1)
                baos.write(buf, 0, bytesRead);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bis.close();
            } catch (Exception e2) {
                // ignore
            }
        }

        String resourceContents = baos.toString();

        // write
        File f = new File(targetFilename);
        // A bare filename has no parent, so no directories are made. The result of mkdirs is not
        // checked, and a failure surfaces when writeFile opens the file.
        File parent = f.getParentFile();
        if (parent != null) {
            parent.mkdirs(); // make any parents if necessary
        }
        try {
            writeFile(targetFilename, resourceContents);
        } catch (Exception e) {
            System.err.println("Failed to write file '" + targetFilename + "'.");
            e.printStackTrace();
            return null;
        }
        return resourceContents;
    }

    /**
     * Overwrites the file through FileWriter, which uses the default charset. Failure to open it
     * is rethrown with the file name, while PrintWriter's print does not throw on write errors.
     * Closing in finally flushes the buffered text.
     */
    private static void writeFile(String filename, String text) throws Exception {
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
            pw.print(text);
        } catch (Exception e) {
            throw new Exception("Failed to print File \"" + filename.toString() + "\". \n" + e.getMessage());
        } finally {
            try {
                pw.close();
            } catch (Exception e2) {
                // ignore
            }
        }
    }

}
