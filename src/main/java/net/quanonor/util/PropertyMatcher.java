/*
 * Loads a properties file and returns the value of the first key in which a regular expression
 * finds a match, or null when no key matches. The private loader logs and rethrows read failures,
 * so a missing file reaches the caller as an IOException rather than as a null result.
 */
package net.quanonor.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a property that matches a given regular expression and returns the
 * corresponding value.
 */

public final class PropertyMatcher {

   private Logger logger = Logger.getLogger(this.getClass().getName());


   private Properties loadProperties(String pathName) throws IOException {
      File file = new File(pathName);
      Properties properties = new Properties();
      BufferedInputStream in = null;
      logger.finest("Reading properties from file: " + pathName);
      try {
         in = new BufferedInputStream(new FileInputStream(pathName));
         properties.load(in);
         in.close();
         in = null;
      }
      catch (IOException e1) {
         logger.log(Level.WARNING, "Failed to read file " + pathName, e1);
         throw e1;
      }
      finally {
         if (in != null) {
            try {
               in.close();
            }
            catch (IOException e) {
               // A failed close is only printed, so the properties already loaded are still
               // returned.
               e.printStackTrace();
            }
         }
      }
      return properties;
   }


   /**
    * 
    * @param pathName - the file to open
    * @param regularExpressionPattern - the regular expression for searching the
    *        appropriate property in given property file
    * @return String - the property value or <code>null</code> if none can be
    *         found
    * @throws IOException, PatternSyntaxException
    */
   public final String findMatchingValue(String pathName, String regularExpressionPattern) throws Exception {
      Properties properties = this.loadProperties(pathName);
      Pattern pattern = null;
      if (properties != null) {
         logger.finest("Compiling pattern '" + regularExpressionPattern + "'...");
         // An invalid expression throws PatternSyntaxException here, before any key is examined.
         pattern = Pattern.compile(regularExpressionPattern);
         // Keys come in hash table order, not file order, so when several keys match, the value
         // returned does not follow their order in the file.
         Enumeration<?> en = properties.keys();
         while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            logger.finest("Matching pattern '" + regularExpressionPattern + "' for key '" + key + "'...");
            Matcher matcher = pattern.matcher(key);
            // find accepts a match anywhere in the key, so pattern "port" matches key
            // "db.port.main"; anchor with ^ and $ to require the whole key.
            if (matcher.find()) {
               String value = properties.getProperty(key);
               logger.finest("Yes, found key '" + key + "'.");
               return value;
            }
         }
      }
      logger.finest("Nothing found for key (regular expression) = '" + regularExpressionPattern + "'.");
      return null;
   }
}
