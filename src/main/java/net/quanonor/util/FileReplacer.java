package net.quanonor.util;

import java.io.File;
import java.util.logging.Logger;

/**
 * Reads a text file, replaces with the given search expression a text chunk against
 * the given replacement text and writes the text back to the source file.
 */

public final class FileReplacer {

   private int occurrence;
   private String filePath;
   private String searchExpression;
   private String replacement;
   private Logger logger;


   /**
    * @param file
    * @param searchExpression
    * @param replacement
    */
   public FileReplacer(String file, String searchExpression, String replacement) {
      // The public constructor always passes 0, so every match in the file is replaced.
      this(file, searchExpression, replacement, 0);
   }

   
   /**
    * @param file
    * @param searchExpression
    * @param replacement
    * @param occurrence - 1 based; 0 replaces all, -1 replaces the last one
    */
   private FileReplacer(String file, String searchExpression, String replacement, int occurrence) {
      logger = Logger.getLogger(this.getClass().getName());
      this.occurrence = occurrence;
      this.filePath = file;
      this.searchExpression = searchExpression;
      this.replacement = replacement;
      logger.finest("Created with: file = " + file + ", searchExpression = " + searchExpression + ", replacement = " + replacement + ", occuranceNumber = " + occurrence);
   }


   /**
    * @throws Exception
    * @return String - the text result for checking
    */
   public final String replaceInFile() throws Exception {
      // Existence and regular-file checks run first so a directory or missing path fails with a
      // clear message instead of an IO error.
      if (!this.isValidFile()) {
         throw new Exception("File does not exist: " + filePath);
      }
      logger.finest("Getting file content for file: " + filePath);
      FileAccess fileAccess = new FileAccess();
      // The whole file is read into memory and written back over the same path; a crash between
      // these two steps can leave the file truncated.
      String fileContent = fileAccess.readFile(new File(filePath));
      TextReplacer tr = new TextReplacer(fileContent, searchExpression, replacement, occurrence);
      logger.finest("Replacing...");
      String newText = tr.replace();
      logger.finest("Printing file content after replacement for file: " + filePath);
      fileAccess.writeText(filePath, newText);
      return newText;
   }


   /**
    * @return boolean (true - if it is a real file)
    */
   private boolean isValidFile() {
      logger.finest("Checking file...");
      File file = new File(filePath);
      if (!file.exists()) {
         logger.warning("File does not exist: " + filePath);
         return false;
      }
      if (!file.isFile()) {
         logger.warning("File is not a file: " + filePath);
         return false;
      }
      return true;
   }
}
