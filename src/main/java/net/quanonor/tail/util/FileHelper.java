/*
 * Reads and writes whole text files and class-path resources, copies files byte for byte, and
 * loads or saves property files. The static text methods wrap any failure in a new Exception that
 * carries the path and the original message. The instance methods log a warning through the
 * per-instance logger and rethrow the original exception. copyText chains readResource into
 * writeText, so the whole resource is held in memory before the target is written.
 */
package net.quanonor.tail.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper methods for file handling.
 */

public final class FileHelper {

    /**
     * Only the instance methods use it; the static methods cannot reach an instance field, so they
     * report failures only through their exceptions.
     */
    private Logger logger = Logger.getLogger(this.getClass().getName());

   /**
    * Writes the given text into file.
    * 
    * @throws Exception
    */
   public static void writeText(String file, String text) throws Exception {
      PrintWriter out = null;
      try {
         out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
         out.print(text);
         // PrintWriter hides write errors; checkError flushes and reports them.
         if (out.checkError()) throw new Exception("Write error");
      }
      catch (Exception e) {
         // The checkError exception above is also caught here, so every failure leaves as a plain
         // Exception, and the original exception is not attached as its cause.
         throw new Exception("Failed to print File \"" + file.toString() + "\". \n" + e.getMessage());
      }
      finally {
         try {
            // If the FileWriter constructor failed, out is still null, and the resulting
            // NullPointerException is swallowed by the empty catch.
            out.close();
         }
         catch (Exception ignore) {}
      }
   }


   public static String readResource(String file) throws Exception {
      BufferedInputStream in = null;
      int n = 0;
      byte[] buffer = new byte[4096];
      ByteArrayOutputStream out = null;
      try {
         in = new BufferedInputStream(FileHelper.class.getResourceAsStream(file));
         out = new ByteArrayOutputStream();
         while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
         }
      }
      catch (Exception e) {
         throw new Exception("Failed to get Resource: '" + file + "'. " + e.getMessage());
      }
      finally {
         try {
            in.close();
         }
         catch (Exception e) {}
      }
      // Bytes are decoded with the platform default charset.
      return out.toString();
   }


   /**
    * Reads the given file and returns the text.
    * 
    * @param file
    * @throws Exception
    * @return String - the text
    */
   public static String readFile(File file) throws Exception {
      BufferedReader reader = null;
      StringBuffer content = new StringBuffer();
      try {
         reader = new BufferedReader(new FileReader(file));
         String line = null;
         while ((line = reader.readLine()) != null) {
            // readLine strips \n, \r and \r\n, so every line ending becomes a single \n here; for
            // example, "a\r\nb" builds "a\nb\n".
            content.append(line).append("\n");
         }
      }
      catch (SecurityException e) {
         throw new Exception("Failed to load File '" + file.toString() + "'. \n" + "Not sufficient Rigths.\n" + e.getMessage());
      }
      catch (Exception e) {
         throw new Exception("Failed to load File '" + file.toString() + "'. \n" + e.getMessage());
      }
      finally {
         try {
            if (reader != null) {
               reader.close();
            }
         }
         catch (Exception ignore) {}
      }
      String text = content.toString();
      // Drops the newline added after the last line, so "a\nb\n" returns "a\nb". A file ending in
      // a newline loses it, and an empty file returns an empty string.
      if (text.endsWith("\n")) {
         text = text.substring(0, text.lastIndexOf("\n"));
      }
      return text;
   }


   /**
    * Loads the resource from the class path and writes it to given target.
    * 
    * @param file
    * @param target
    * @throws Exception
    * @return String
    */
   public static String copyText(String file, String target) throws Exception {
      String text = readResource(file);
      writeText(target, text);
      return text;
   }


   public final void copyBinary(String source, String target) throws Exception {
      logger.finest("About to to a binary copy from file '" + source + "' to '" + target + "'.");
      BufferedInputStream in = null;
      BufferedOutputStream out = null;
      // A long, so byte counts beyond the int range do not overflow.
      long counter = 0;
      try {
         in = new BufferedInputStream(new DataInputStream(new FileInputStream(source)));
         out = new BufferedOutputStream(new DataOutputStream(new FileOutputStream(target)));
         int n = 0;
         byte[] buffer = new byte[4096];
         while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            counter += n;
         }
         logger.finest("Wrote '" + counter + "' bytes into file '" + target + "'.");
         // Closing inside the try lets a failure while flushing the output buffer reach the catch.
         // Nulling each stream keeps the finally block from closing it twice.
         in.close();
         in = null;
         out.close();
         out = null;
      }
      catch (Exception e) {
         logger.log(Level.WARNING, "Failed to copy (binary) file from '" + source + "' to '" + target + "'." + e.getMessage(), e);
         throw e;
      }
      finally {
         if (in != null) { try {
            in.close();
         }
         catch (Exception ee1) {} }
         if (out != null) {
            try {
               out.close();
            }
            catch (Exception ee2) {}
         }
      }
   }

   public final Properties loadProperties(String pathName) throws Exception {
      Properties properties = new Properties();
      BufferedInputStream in = null;
      try {
         in = new BufferedInputStream(new FileInputStream(pathName));
         // Properties.load with a byte stream decodes the file as ISO 8859-1.
         properties.load(in);
         in.close();
         in = null;
      }
      catch (Exception e1) {
         logger.log(Level.WARNING, "Failed to load properties from file: " + pathName, e1);
         throw e1;
      }
      finally {
         if (in != null) { try {
            in.close();
         }
         catch (Exception ee1) {} }
      }
      return properties;
   }

   public final void storeProperties(String pathName, Properties properties) throws Exception {
      BufferedOutputStream out = null;
      try {
         out = new BufferedOutputStream(new FileOutputStream(pathName));
         // store writes this comment line and a timestamp line ahead of the entries.
         properties.store(out, "Properties file generated by Smart-Tail. ");
         out.close();
         out = null;
      }
      catch (Exception e1) {
         logger.log(Level.WARNING, "Failed to write properties to file: " + pathName, e1);
         throw e1;
      }
      finally {
         if (out != null) { try {
            out.close();
         }
         catch (Exception ee1) {} }
      }
   }
}
