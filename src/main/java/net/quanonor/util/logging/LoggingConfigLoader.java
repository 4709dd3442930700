package net.quanonor.util.logging;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import net.quanonor.tail.util.FileHelper;

/**
 * This class is used to allow the user to set the LogManager configuration file.
 */
public final class LoggingConfigLoader
{

  /**
   * The default config file name; designates a property file that should be put on the user's
   * classpath.
   */
  public static String defaultFileName = "logging.properties";

  /** Logger instance for this class... */
  private Logger logger;

  /** Constructor. */
  public LoggingConfigLoader()
  {
    // The logger is named after the runtime class, so a subclass logs under its own name.
    this.logger = Logger.getLogger(getClass().getName());
  }

  /**
   * Loads the logging configuration from the given file and remembers it in the system
   * property and the user preferences.
   * 
   * @param fileName
   *          The file name containing the configuration file name (path and file name).
   * @throws Exception
   *           If anything crashes.
   */
  public final void loadConfiguration(String fileName) throws Exception
  {
    LogManager manager = LogManager.getLogManager();
    InputStream inputStream = null;
    try
    {
      // Opening throws FileNotFoundException for a missing path, which is logged and rethrown
      // before any property or preference is changed.
      inputStream = new BufferedInputStream(new FileInputStream(fileName));
      logger.finer("Reading the logging configuration from file:  '"
          + fileName + "'... ");
      manager.readConfiguration(inputStream);

      logger.config("Loaded new logging configuration from file:  '"
          + fileName + "'... ");
      // Nulling the stream after closing keeps the finally block from closing it a second time.
      inputStream.close();
      inputStream = null;
    }
    catch (FileNotFoundException ex)
    {
      logger.warning("Could not read logging configuration from file: '"
          + fileName + "'. " + ex.getMessage());
      throw ex;
    }
    finally
    {
      if (inputStream != null)
      {
        try
        {
          inputStream.close();
        }
        catch (IOException ex)
        {
          logger.fine("Error closing InputStream for file: '" + fileName
              + "'. ");
        }
      }
    }

    logger.finer("Setting the System Property '"
        + "java.util.logging.config.file' to file: '" + fileName + "'...");
    // The property and preference are only set after readConfiguration succeeded, so a failed load
    // leaves both untouched.
    System.setProperty("java.util.logging.config.file", fileName);
    logger.finer("Setting the user pref '" + defaultFileName + "' to file: '"
        + fileName + "'...");
    Preferences pref = Preferences.userNodeForPackage(this.getClass());
    // The preference key is the value of defaultFileName, so reassigning that public field changes
    // where the path is remembered and looked up.
    pref.put(defaultFileName, fileName);
  }

  /**
   * Finds a logging configuration file and loads it.
   * 
   * @throws Exception
   *           If no configuration file was found or loading failed.
   */
  public final void configure() throws Exception
  {
    // Lookup order: system property, then user preference, then bundled classpath resource, then
    // the file under java.home; each existing-file hit returns immediately.
    String systemFileName = findConfigFile();
    if (systemFileName == null)
    {
      throw new Exception("Failed to find a file logging.properties");
    }
    loadConfiguration(systemFileName);
  }

  /**
   * Looks up the logging configuration file.
   * 
   * @return the path of the configuration file, or null if none was found.
   */
  public final String findConfigFile()
  {
    // First check if someone has set the "java.util.logging.config.file"
    // system property.
    String externallySetLogfile = System
        .getProperty("java.util.logging.config.file");
    logger.finer("System Properties for 'externallySetLogfile' is: '"
        + externallySetLogfile + "'.");
    if (externallySetLogfile != null)
    {
      File f = new File(externallySetLogfile);
      // A property naming a file that does not exist is ignored and the search continues.
      if (f.exists())
      {
        logger.finer("Found logging configuration file: "
            + externallySetLogfile);
        return externallySetLogfile;
      }
      logger.finer("Did not found logging configuratin file: "
          + externallySetLogfile);
    }
    Preferences pref = Preferences.userNodeForPackage(this.getClass());
    String value = pref.get(defaultFileName, null);
    logger.finer("Preferences gave logging configuration file: '" + value
        + "'.");
    if (value != null)
    {
      File f = new File(value);
      if (f.exists())
      {
        logger.finer("Found logging configuratin file: " + value);
        return value;
      }
      logger.finer("Did not found logging configuratin file: " + value);
    }

    FileHelper fh = new FileHelper();
    String filePath = "/net/quanonor/util/logging/" + defaultFileName;
    String content = null;
    logger.finer("Try to read logging configuration from file: '" + filePath
        + "'...");
    try
    {
      content = fh.readResource(filePath);
    }
    catch (Exception ex)
    {
      logger.warning("Could not read file from classpath. File: '" + filePath
          + "'");
    }
    // we have a version from the packages, so write it to the users home
    // directory..
    String userHome = System.getProperty("user.home");
    String fileName = userHome + File.separator + defaultFileName;
    // The bundled resource is copied into the user's home directory and that copy's path is
    // returned; an existing file of the same name there is overwritten.
    if (content != null)
    {
      logger.finer("Reading file content to file: '" + fileName + "'...");
      try
      {
        fh.writeText(fileName, content);
        return fileName;
      }
      catch (Exception e)
      {

        logger.warning("Failed to write file: '" + fileName + "'");
      }
    }

    // Otherwise try to use the JAVA HOME / conf dir
    String javaHome = System.getProperty("java.home");
    // Example: with java.home "/opt/java" this looks for "/opt/java/conf/logging.properties" on
    // a Unix-like system.
    String javaHomeFile = javaHome + File.separator + "conf"
        + File.separator + defaultFileName;
    try
    {
      content = fh.readFile(new File(javaHomeFile));
    }
    catch (Exception ex)
    {
      logger.warning("Could not read file from classpath. File: '" + filePath
          + "'");
    }
    // content may still hold nothing new here only if both reads failed; a write failure at this
    // step falls through to returning null.
    if (content != null)
    {
      logger.finer("Reading file content to file: '" + fileName + "'...");
      try
      {
        fh.writeText(fileName, content);
        return fileName;
      }
      catch (Exception e)
      {
        logger.warning("Failed to write file: '" + fileName + "'");
      }
    }
    return null;
  }

}
