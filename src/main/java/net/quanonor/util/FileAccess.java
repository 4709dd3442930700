/*
 * Writes, appends to and reads whole text files, and copies files byte for byte. Failures
 * propagate to the caller unwrapped, and only copyBinary logs a warning before rethrowing. The
 * write, append and copy methods close each stream inside the try and then set it to null, so the
 * finally block closes it only after an earlier step has thrown.
 */
package net.quanonor.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Some file/directory IO helper methods.
 */

public final class FileAccess {

   /**
    * Used by the instance methods only; appendLine is static and logs nothing.
    */
   private Logger logger = Logger.getLogger(this.getClass().getName());

   /**
    * Writes the given text into file.
    * 
    * @throws Exception
    */
   public final void writeText(String file, String text) throws Exception {
      logger.finest("Writing file: " + file);
      PrintWriter out = null;
      try {
         out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
         out.print(text);
         // PrintWriter hides write errors; checkError flushes and reports them.
         if (out.checkError()) throw new Exception("Failed to write file: " + file);
         // Closing here flushes the buffer, so a failure at that point reaches the caller instead
         // of being swallowed in finally.
         out.close();
         out = null;
      }
      finally {
         if (out != null) {
            try {
               out.close();
            }
            catch (Exception ee1) {}
         }
      }
   }


   /**
    * Appends a line to any text file.
    * @param file
    * @param line
    * @throws Exception
    */
   public static void appendLine(String file, String line) throws Exception{
      PrintWriter out = null;
      try{
         // The second argument opens the file in append mode, creating it if it does not exist.
         out = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
         // println ends the line with the platform line separator.
         out.println(line);
         if (out.checkError()) throw new Exception("Failed to write file: " + file);
         out.close();
         out = null;
      }
      finally {
         if (out != null) {
            try {
               out.close();
            }
            catch (Exception ee1) {}
         }
      }
   }

   /**
    * Reads the given file and returns the text.
    * 
    * @param file
    * @throws Exception
    * @return String - the text
    */
   public final String readFile(File file) throws Exception {
      logger.finest("Read the content of file: " + file);
      StringBuffer content = new StringBuffer();
      BufferedReader reader = null;
      try {
         // Decodes with the platform default charset; reading raw char chunks keeps the original
         // line endings, including the final one.
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
         char[] buffer = new char[4096];
         int n;
         while ((n = reader.read(buffer)) != -1) {
            content.append(buffer, 0, n);
         }
      }
      finally {
         try {
            if (reader!= null) {
               reader.close();
            }
         }
         catch (Exception ignore) {}
      }
      
      logger.finest("Removing empty chars...");
      // Everything from the first NUL character on is dropped, so content "ab", NUL, "cd" returns
      // "ab", and text without a NUL is returned whole.
      String eCh = new String(new char[]{0});
      int nullPos = 0;
      return ((nullPos = content.indexOf(eCh)) != -1) ? content.substring(0, nullPos) : content.toString();
   }
   
   
   
   public final void copyBinary(String source, String target) throws Exception {
      logger.finest("About to do a binary copy from file '" + source + "' to '" + target + "'.");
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
         in.close();
         in = null;
         out.close();
         out = null;
      }
      catch (Exception e) {
         logger.log(Level.WARNING, "Failed to copy (binary) file from '" + source + "' to '" + target + "'." + e.getMessage(), e);
         // The original exception is rethrown after being logged with its stack trace.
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
}
