package net.quanonor.tail.gui;

import net.quanonor.regexassistant.gui.HtmlDialog;

/**
 * The help window: an {@link HtmlDialog} without owner, created once and shown again on every
 * later call.
 */
public final class HelpDialog extends HtmlDialog
{
  /**
   * Its own field, separate from HtmlDialog's, so help and the HtmlDialog singleton stay distinct.
   */
  private static      HelpDialog                        instance;


  private HelpDialog( String resourcePath )
  {
    // Without an owner the help window does not depend on any frame.
    super( null, resourcePath );
  }

  /**
   * Returns the help window; later calls ignore resourcePath and return the first instance.
   */
  public static HelpDialog open( String resourcePath )
  {
    if( instance == null )
    {
      instance = new HelpDialog( resourcePath );
    }

    return instance;
  }
}
