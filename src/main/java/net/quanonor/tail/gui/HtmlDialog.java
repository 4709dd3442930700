package net.quanonor.tail.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

import net.quanonor.tail.util.FileHelper;

/**
 * Window that shows an HTML page read from the class path, titled with the page's title, and an
 * OK button that closes it.
 */
public class HtmlDialog extends JDialog
{
  private             JEditorPane                       htmlPane;
  private             JButton                           okButton;


  /**
   * Constructor.
   *
   * @param owner         the frame the window belongs to, or null
   * @param resourcePath  class-path name of the page, e.g. "/net/quanonor/tail/html/about.html"
   */
  public HtmlDialog( Frame owner, String resourcePath )
  {
    super( owner );

    buildUi();
    loadPage( resourcePath );

    setSize( 500, 450 );
    setLocationRelativeTo( owner );
  }

  /**
   * Creates and lays out the components of the window.
   */
  private void buildUi()
  {
    GridBagConstraints  gridBagConstraints;
    JPanel              contentPanel          = new JPanel( new GridBagLayout() );

    htmlPane            = new JEditorPane();
    okButton            = new JButton( "OK" );

    htmlPane.setEditable( false );
    // Set before setText in loadPage, so the text is rendered as HTML.
    htmlPane.setContentType( "text/html" );

    gridBagConstraints        = new GridBagConstraints();
    gridBagConstraints.gridx  = 0;
    gridBagConstraints.gridy  = 0;
    gridBagConstraints.fill   = GridBagConstraints.BOTH;
    gridBagConstraints.weightx= 1.0;
    gridBagConstraints.weighty= 1.0;

    contentPanel.add( new JScrollPane( htmlPane ), gridBagConstraints );

    okButton.setMnemonic( 'O' );
    okButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent evt )
      {
        setVisible( false );
        dispose();
      }
    } );

    gridBagConstraints        = new GridBagConstraints();
    gridBagConstraints.gridx  = 0;
    gridBagConstraints.gridy  = 1;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets( 11, 12, 12, 12 );

    contentPanel.add( okButton, gridBagConstraints );

    getContentPane().add( contentPanel, BorderLayout.CENTER );
    getRootPane().setDefaultButton( okButton );
  }

  /**
   * Loads the page into the pane and takes the window title from it. A failing read shows an
   * error box and leaves the pane empty.
   */
  private void loadPage( String resourcePath )
  {
    try
    {
      htmlPane.setText( FileHelper.readResource( resourcePath ) );
    }
    catch( Exception e )
    {
      JOptionPane.showMessageDialog( this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
    }
    // Moves the caret to the start so the view opens scrolled to the top of the text.
    htmlPane.setCaretPosition( 0 );

    setTitle( (String) htmlPane.getDocument().getProperty( Document.TitleProperty ) );
  }
}
