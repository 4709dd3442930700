/*
 * Runs one shell command on its own thread and, when output capture is on, hands the process's
 * stdout and stderr streams to two CommandOutput readers along with their target file names. run
 * launches the process with Runtime.exec, waits for the process and then for both readers, and
 * logs a nonzero exit value as a warning and zero as info. A launch failure or any other
 * exception, including an interrupted wait, is logged as a warning, with the stack trace at FINE
 * level. The finally block calls cleanUp on whichever readers were created, whether run succeeded
 * or failed.
 */
package net.quanonor.tail.action;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simple Action which will execute a command and, if requested, writes
 * its stdout and stderr to files.
 * <br>
 * 
 * @see java.lang.Thread
 */
public final class CommandAction extends Thread {
    /**
     * Shared by all instances, and every message it writes starts with the toString() prefix.
     */
    static private Logger logger = Logger.getLogger(CommandAction.class.getName ());

    private String command;
    private String actionName;
    /**
     * When false, run starts the process and returns without creating readers or waiting for it.
     */
    private boolean captureOutput;
    // the files used for stdout and stderr of the command
    private String stdoutFile;
    private String stderrFile;

    public CommandAction(
        final String command,
        final String actionName,
        final boolean captureOutput,
        final String stdoutFile,
        final String stderrFile) {
        this.command = command;
        this.actionName = actionName;
        this.captureOutput = captureOutput;
        this.stdoutFile = stdoutFile;
        this.stderrFile = stderrFile;
    }

    public final void run() {
        logger.fine(toString() + "About to execute command '" + this.command + "' ...");

        Runtime r = Runtime.getRuntime ();
        CommandOutput outLogger = null;
        CommandOutput errLogger = null;
        try {
            // Runtime.exec(String) splits the command on whitespace, so a quoted argument
            // containing spaces becomes several arguments.
            Process p = r.exec (this.command);

            if (this.captureOutput) {
                // -- write stdout to file
                logger.finer (toString() + "Printing stdout of command execution '" +
                    this.command + "'" + " to file '" + this.stdoutFile + "'. " +
                    "Configuration and action name is: " + this.actionName + ". " +
                    "Starting a new CommandActionOutput as Thread..."
                );
                outLogger = new CommandOutput (
                    this.actionName,
                    this.command,
                    this.stdoutFile,
                    true,
                    p.getInputStream ()
                );

                // -- write stderr to file
                logger.finer (toString() + "Printing stderr of command execution '" +
                    this.command + "'" + " to file '" + this.stderrFile + "'. " +
                    "Configuration and action name is: " + this.actionName + ". " +
                    "Starting a new CommandActionOutput as Thread..."
                );
                errLogger = new CommandOutput (
                    this.actionName,
                    this.command,
                    this.stderrFile,
                    false,
                    p.getErrorStream ()
                );

                // The process is awaited first and the readers after it, so the exit value read
                // below is available; an InterruptedException from either wait lands in the
                // generic catch.
                p.waitFor ();
                // The readers stop at the end of their streams; cleanUp in finally must not cut
                // off what they have still to read.
                outLogger.join ();
                errLogger.join ();
                int exitValue = 0;
                if ((exitValue = p.exitValue ()) != 0) {
                    logger.warning (toString() + "Command '" + this.command + "' for '"
                        + this.actionName + "' was not executed successfully. " + "Exit Value was: "
                        + exitValue);
                } else {
                    logger.info (toString() + "Command '" + this.command + "' for '"
                        + this.actionName + "' was executed successfully. " + "Exit Value was: "
                        + exitValue);
                }
            }

        } catch (IOException ioe) {
            String msg = toString() + "Failed to execute command '" + this.command + "' for '"
                + this.actionName + "'";
            logger.warning (msg);
            // The short message is logged at warning, and the stack trace is recorded only when
            // FINE logging is enabled for this logger.
            logger.log (Level.FINE, msg, ioe);
            return;
        } // catch
        catch (Exception e) {
            String msg = toString() + "Failed to execute command '" + this.command + "' for '"
                + this.actionName + "'";
            logger.warning (msg);
            logger.log (Level.FINE, msg, e);
            return;
        } finally {
            // The null checks cover an exec failure or capture turned off, where no readers exist;
            // this block still runs after the return in either catch.
            if (outLogger != null) outLogger.cleanUp ();
            if (errLogger != null) errLogger.cleanUp ();
        }
    } // public final void run ()

    /**
     * Used as prefix for log messages
     */
    public final String toString() {
        // The prefix holds no command text, so each message appends the command and action name
        // itself.
        return "[Command Action] - ";
    }

} // public final class CommandAction extends Thread {
