/*
 * Shows a window with the license text and Accept and Reject buttons, built and centred in the
 * constructor, which then loads the HTML from a classpath resource and makes the window visible.
 * Accept calls back into the Tail passed to the constructor. Reject and closing the window both
 * end the whole process with exit status 0. If the text cannot be read, an error dialog appears,
 * but the window is still shown with an empty text pane.
 */
package net.quanonor.tail.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.quanonor.tail.util.FileHelper;

/**
 * Shows the license agreement and asks the user to accept or reject it.
 * <p>
 * Accepting notifies the application; rejecting or closing the window exits.
 */
public final class LicenseDialog extends JFrame 
{
  /**
   * Application callback; the constructor stores it before any button exists, so accept() always
   * has it unless null was passed in.
   */
  private             Tail                              tail;
  private             JPanel                            buttonPanel;
  private             JPanel                            contentPanel;
  private             JButton                           rejectButton;
  private             JButton                           acceptButton;
  private             JScrollPane                       scrollPane;
  private             JEditorPane                       licenseText;
  private             JLabel                            messageLabel;
  

  /**
   * Constructor.
   * 
   * @param tail      the application to notify when the license is accepted
   */
  public LicenseDialog( Tail tail )
  {
    this.tail = tail;

    buildUi();

    // Overrides the packed size from buildUi, so the preferred sizes of the components do not
    // decide the window size.
    setSize( 450, 500 );

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    Rectangle componentSize = getBounds();

    // Centres the window on the screen. For example, on a 1920x1080 screen a 450x500 window gets x
    // = 735 and y = 290. A window larger than the screen gets negative coordinates.
    int x = ( screenSize.width - componentSize.width ) / 2;
    int y = ( screenSize.height - componentSize.height ) / 2;

    setLocation( x, y );

    // The return value is ignored, so a failed load still leads to a visible window, after the
    // error dialog has been dismissed.
    loadLicense();
    setVisible( true );

  }

  /**
   * Creates and lays out the components of the window.
   *
   */
  private void buildUi()
  {
    GridBagConstraints  gridBagConstraints;

    contentPanel        = new JPanel();
    scrollPane          = new JScrollPane();
    licenseText         = new JEditorPane();
    buttonPanel         = new JPanel();
    messageLabel        = new JLabel();
    acceptButton        = new JButton();
    rejectButton        = new JButton();

    setTitle( "Smart-Tail - License Agreement" );
    // Closing the window ends the process inside windowClosing, so the frame's default close
    // operation is never reached.
    addWindowListener( new WindowAdapter()
    {
      public void windowClosing( WindowEvent evt )
      {
        exitOnClose();
      }
    } );

    contentPanel.setLayout( new GridBagLayout() );

    licenseText.setEditable( false );
    licenseText.setToolTipText( " " );
    // Must come before setText in loadLicense. Changing the content type installs a new document,
    // so text set earlier would be lost and shown as plain text.
    licenseText.setContentType( "text/html" );

    scrollPane.setViewportView( licenseText );

    gridBagConstraints        = new GridBagConstraints();
    gridBagConstraints.gridx  = 0;
    gridBagConstraints.gridy  = 0;
    // Gives the scroll pane all extra space in both directions, so the button row keeps its
    // preferred height when the window is resized.
    gridBagConstraints.fill   = GridBagConstraints.BOTH;
    gridBagConstraints.weightx= 1.0;
    gridBagConstraints.weighty= 1.0;

    contentPanel.add( scrollPane, gridBagConstraints );

    buttonPanel.setLayout( new GridBagLayout() );

    messageLabel.setText( " " );
    messageLabel.setToolTipText( " " );

    gridBagConstraints        = new GridBagConstraints();
    gridBagConstraints.gridx  = 0;
    gridBagConstraints.gridy  = 0;
    gridBagConstraints.fill   = GridBagConstraints.HORIZONTAL;
    // The label takes all spare width in the button row, which pushes Accept and Reject to the
    // right edge.
    gridBagConstraints.weightx= 1.0;

    buttonPanel.add( messageLabel, gridBagConstraints );

    acceptButton.setMnemonic( 'A' );
    acceptButton.setText( "Accept" );
    acceptButton.setToolTipText( "Please read carefully." );
    acceptButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent evt )
      {
        accept();
      }
    } );

    gridBagConstraints        = new GridBagConstraints();
    gridBagConstraints.gridx  = 1;
    gridBagConstraints.gridy  = 0;

    buttonPanel.add( acceptButton, gridBagConstraints );

    rejectButton.setMnemonic( 'R' );
    rejectButton.setText( "Reject" );
    rejectButton.setToolTipText( "Please read carefully." );
    rejectButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent evt )
      {
        exitOnReject();
      }
    } );

    gridBagConstraints        = new GridBagConstraints();
    gridBagConstraints.gridx  = 2;
    gridBagConstraints.gridy  = 0;
    // Puts 7 pixels of space between Accept and Reject.
    gridBagConstraints.insets = new Insets( 0, 7, 0, 0 );

    buttonPanel.add( rejectButton, gridBagConstraints );

    gridBagConstraints        = new GridBagConstraints();
    gridBagConstraints.gridx  = 0;
    gridBagConstraints.gridy  = 1;
    gridBagConstraints.fill   = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets( 11, 12, 12, 12 );

    contentPanel.add( buttonPanel, gridBagConstraints );

    getContentPane().add( contentPanel, BorderLayout.CENTER );

    // Packs the window before the constructor calls setSize.
    pack();
  }

  /**
   * Exits the application if the user does not accept the license.
   *
   */
  private static void exitOnReject() 
  {
    // Uses the same status 0 as closing the window, so the caller cannot tell a rejection from a
    // normal exit.
    System.exit( 0 );
  }
  
  /**
   * Notifies the application that the license was accepted.
   */
  private void accept()
  {
    // Nothing in this class hides or disposes the window after this call.
    tail.licenseAccepted();
  }
  
  /**
   * Exits the application on the close of the dialog
   *
   */
  private static void exitOnClose()
  {
    System.exit( 0 );  
  }  
  
  /**
   * Loads the license text into the editor pane.
   */
  private boolean loadLicense()
  {
    Locale locale             = Locale.getDefault();
    String countryCode        = locale.getCountry();
    String license            = null;

    try
    {
      // Any exception from the read is caught here and shown to the user as an error message, with
      // the load reported as failed.
      license                 = FileHelper.readResource( "/net/quanonor/tail/html/about.html" );
    }
    catch( Exception e )
    {
      showError( "Failed to Load License." );

      return false;
    }

    // A null result without an exception is treated as a failure, in the same way as a thrown
    // exception.
    if( license == null )
    {
      showError( "Failed to Load License." );

      return false;
    }

    licenseText.setText( license );
    // Moves the caret to the start of the text, so the scroll pane shows the top of the license
    // instead of wherever setText left the caret.
    licenseText.setCaretPosition( 0 );

    return true;
  }
  
  private void showError( String pError )
  {
    // A modal dialog owned by this frame. It is called from the constructor before setVisible, so
    // it appears while the frame itself is still hidden.
    JOptionPane.showMessageDialog( this, pError, "Error", JOptionPane.ERROR_MESSAGE );
  }
}
