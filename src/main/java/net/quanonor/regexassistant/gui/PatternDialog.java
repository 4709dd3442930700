/*
 * Keeps one reference dialog: the first getInstance call creates it from its parent and path, and
 * later calls return that dialog and ignore their arguments.
 */
package net.quanonor.regexassistant.gui;

import javax.swing.JFrame;

/**
 * Dialog showing the reference of the regular-expression patterns.
 */
public final class PatternDialog extends HtmlDialog {

	private static PatternDialog instance;

	private PatternDialog(final JFrame parent, final String resourcePath) {
		super(parent, resourcePath);
	}

	public static PatternDialog getInstance(final JFrame parent, final String resourcePath) {
		if (instance == null) {
			instance = new PatternDialog(parent, resourcePath);
		}
		return instance;
	}
}
