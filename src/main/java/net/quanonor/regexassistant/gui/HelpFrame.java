/*
 * Shows an HTML document read from a classpath resource in one shared window: a read-only
 * scrolling editor above an OK button. getInstance builds it once; the constructor lays out the
 * components, loads the text, then applies the bounds stored in user preferences. Both ways of
 * closing save the current bounds before disposing, so the next frame reopens there. Making it
 * visible is left to the caller.
 */
package net.quanonor.regexassistant.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public final class HelpFrame	extends JFrame {

	/**
	 * These keys share a preference node with the tutorial window, since both classes sit in one
	 * package, so their names must stay distinct.
	 */
	private static String keyX = "dialog_regexp_help_regexp_x";
	private static String keyY = "dialog_regexp_help_regexp_y";
	private static String keyHeight = "dialog_regexp_help_regexp_h";
	private static String keyWidth = "dialog_regexp_help_regexp_w";

	private static HelpFrame instance;

	private JButton okButton;
	private JScrollPane scrollPane;
	private JEditorPane editorPane;

	private String resourcePath;

	private HelpFrame(final String resourcePath) {
		this.resourcePath = resourcePath;

		buildUi();
		// Must follow buildUi so the stored size replaces the 500x300 set there.
		restorePosition();

		editorPane.scrollRectToVisible(new Rectangle(1, 1, 10, 10));
	}

	private void buildUi() {
		setTitle("Help");
		setIconImage(JFrameRegExpAssistant.loadAppIcon());
		this.setSize(new Dimension(500, 300));

		// init listeners
		addWindowListener(new WindowAdapter() {
			public void windowClosing(final WindowEvent event) {
				closeWindow(HelpFrame.this);
			}
		});

		// build ui
		okButton = new JButton("OK");
		okButton.setMnemonic('O');
		getRootPane().setDefaultButton(okButton);

		editorPane = new JEditorPane();
		editorPane.setContentType("text/html");
		loadText();
		editorPane.setCaretPosition(0);
		editorPane.setEditable(false);

		scrollPane = new JScrollPane(editorPane);

		GridBagLayout gridBagLayout;
		getContentPane().setLayout(gridBagLayout = new GridBagLayout());

		GridBagConstraints constraints;
		(constraints = new GridBagConstraints()).fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(0, 0, 0, 0);
		gridBagLayout.setConstraints(scrollPane, constraints);
		getContentPane().add(scrollPane);

		(constraints = new GridBagConstraints()).anchor = GridBagConstraints.SOUTHEAST;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.insets = new Insets(11, 12, 12, 12);
		gridBagLayout.setConstraints(okButton, constraints);
		getContentPane().add(okButton);

		// add action listeners
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				closeWindow(HelpFrame.this);
			}
		});
	} // buildUi


	/**
	 * Each line is appended with "\n", so "a\r\nb" becomes "a\nb\n". Any failure, including a
	 * missing resource, is swallowed and the editor gets whatever was read, possibly the empty
	 * string.
	 */
	private void loadText() {
		// load help text
		final StringBuffer helpTextBuffer = new StringBuffer();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(getClass()
					.getResourceAsStream(this.resourcePath)));
			String line = null;
			while ((line = in.readLine()) != null) {
				helpTextBuffer.append(line).append("\n");
			}
		} catch (final Exception e) {
			// ignore. just make sure you return at least a zero bytes string
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final Exception e) {
					// ignore
				}
			}
		}
		this.editorPane.setText(helpTextBuffer.toString());
	}

	private void savePosition() {
		final int x = this.getX();
		final int y = this.getY();
		final Dimension d = this.getSize();
		final int h = (int) d.getHeight();
		final int w = (int) d.getWidth();
		final Preferences prefs = Preferences.userNodeForPackage(this
				.getClass());
		prefs.putInt(keyX, x);
		prefs.putInt(keyY, y);
		prefs.putInt(keyHeight, h);
		prefs.putInt(keyWidth, w);

	}

	private void restorePosition() {
		final Preferences prefs = Preferences.userNodeForPackage(this
				.getClass());

		// With nothing stored the window is 786 wide and 901 high, at (155, 36).
		final int x = prefs.getInt(keyX, 155);
		final int y = prefs.getInt(keyY, 36);
		final int h = prefs.getInt(keyHeight, 901);
		final int w = prefs.getInt(keyWidth, 786);

		this.setSize(new Dimension(w, h));
		// Only a stored position of exactly (10, 10) centres the window; every other value, the
		// defaults included, is used as is.
		if ((x == 10) && (y == 10)) {
			this.setLocationRelativeTo(null);
		} else {
			this.setLocation(x, y);
		}
	}

	/**
	 * Bounds are read here, before the frame is hidden and disposed.
	 */
	private void saveAndClose() {
		this.savePosition();
		// destroy resources of this frame
		this.setVisible(false);
		dispose();
	}

	public static HelpFrame getInstance(final JFrame parent,
			final String resourcePath) {
		// The first call fixes the resource path; later calls return the same frame whatever the
		// arguments.
		if (instance != null) {
			return instance;
		}
		instance = new HelpFrame(resourcePath);
		return instance;
	}

	static void closeWindow(final HelpFrame instance) {
		instance.saveAndClose();
	}


}
