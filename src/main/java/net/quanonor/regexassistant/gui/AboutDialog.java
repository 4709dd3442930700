package net.quanonor.regexassistant.gui;

import javax.swing.JFrame;

/**
 * The About dialog; a new one is made each time.
 */
public final class AboutDialog extends HtmlDialog {

	public AboutDialog(final JFrame parent, final String resourcePath) {
		super(parent, resourcePath);
		// Replaces the 600x500 set by HtmlDialog, so it is centred again for the new size.
		setSize(400, 300);
		setLocationRelativeTo(parent);
	}
}
