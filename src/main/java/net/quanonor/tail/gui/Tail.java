package net.quanonor.tail.gui;

import javax.swing.SwingUtilities;

/**
 * Start class of Smart-Tail. Not to be confused with <code>net.quanonor.tail.tailing.Tail</code>,
 * the worker that reads one file.
 * <p>
 * Every start shows the license agreement first. Only when it is accepted the main window opens,
 * or, in console mode, the configuration runs with its output on standard output.
 * <p>
 * Arguments: <code>[-console] [-grep] [-verbose] [configuration file]</code>. Without
 * <code>-console</code> the main window opens; without a configuration file the last used or the
 * default configuration is loaded. <code>-grep</code> makes the console run a grep instead of a
 * tail, <code>-verbose</code> prints the configuration before the console run.
 */
public final class Tail
{
  private             boolean                           embedded;
  private             boolean                           verbose;
  /**
   * Tail run by default; -grep switches to a grep.
   */
  private             boolean                           tailRun = true;
  private             String                            configPath;
  private             LicenseDialog                     licenseDialog;


  public static void main( String[] args )
  {
    // final so the Runnable below can reach it.
    final Tail tail = new Tail();

    for( int i = 0; i < args.length; i++ )
    {
      // Flags may come in any order. Any other argument is taken as the configuration path, and
      // the last one wins.
      if( "-console".equals( args[i] ) )       tail.embedded = true;
      else if( "-grep".equals( args[i] ) )     tail.tailRun  = false;
      else if( "-verbose".equals( args[i] ) )  tail.verbose  = true;
      else                                     tail.configPath = args[i];
    }

    // Created on the event thread, so the dialog is assigned before a click on Accept can reach
    // licenseAccepted.
    SwingUtilities.invokeLater( new Runnable()
    {
      public void run()
      {
        tail.licenseDialog = new LicenseDialog( tail );
      }
    } );
  }

  /**
   * Called by the license dialog on Accept: closes the dialog and starts the main frame, embedded
   * (console mode) or with its window.
   */
  public void licenseAccepted()
  {
    licenseDialog.setVisible( false );
    // Disposing after hiding releases the dialog's native resources; it is not shown again.
    licenseDialog.dispose();

    new MainFrame( embedded, verbose, configPath, tailRun );
  }
}
