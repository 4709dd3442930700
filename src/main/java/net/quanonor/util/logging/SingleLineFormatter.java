/*
 * Turns each log record into one line: a date-and-time stamp, the localized level, the source
 * class or logger name, the optional method name, and the message, followed by the stack trace of
 * any attached throwable. The single Date, the argument array and the lazily built MessageFormat
 * are reused across calls, which is why format is synchronized.
 */
package net.quanonor.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessController;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import sun.security.action.GetPropertyAction;

public class SingleLineFormatter extends SimpleFormatter
{

  Date timestamp = new Date();

  private MessageFormat dateFormat;

  private Object[] formatArgs = new Object[1];

  private String lineSeparator = AccessController
      .doPrivileged(new sun.security.action.GetPropertyAction(
          "line.separator"));

  public final synchronized String format(LogRecord record)
  {
    StringBuffer sb = new StringBuffer();
    timestamp.setTime(record.getMillis());
    formatArgs[0] = timestamp;
    StringBuffer text = new StringBuffer();
    // Built on first use and then kept for all later records.
    if (dateFormat == null)
    {
      dateFormat = new MessageFormat("{0,date} {0,time}");
    }
    dateFormat.format(formatArgs, text, null);
    sb.append(text);
    sb.append(" ");
    String message = formatMessage(record);
    sb.append(record.getLevel().getLocalizedName());
    sb.append(" ");
    // When the source class is unknown, the logger name identifies the origin instead.
    sb.append(record.getSourceClassName() != null ? record
        .getSourceClassName() : record.getLoggerName());
    if (record.getSourceMethodName() != null)
    {
      sb.append(" ");
      sb.append(record.getSourceMethodName());
    }
    sb.append(": ");
    sb.append(message);
    sb.append(lineSeparator);
    // The trace starts after the line separator, so only records with a throwable span more than
    // one line.
    if (record.getThrown() != null)
    {
      try
      {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        record.getThrown().printStackTrace(pw);
        pw.close();
        sb.append(sw.toString());
      }
      catch (Exception ex)
      {
      }
    }
    return sb.toString();
  }

  public static void main(String[] args)
  {
    throw new RuntimeException("Not implemented.");

  }

}
