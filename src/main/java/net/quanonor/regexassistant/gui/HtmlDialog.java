/*
 * Shows an HTML resource read through ResourceUtil in a read-only editor pane, with an OK button
 * that disposes the dialog; the page's title becomes the dialog's title. The constructor builds
 * the UI, then sizes the dialog and centres it on the parent. getInstance keeps one dialog in a
 * static field: the first call creates it, and later calls return it and ignore their arguments.
 */
package net.quanonor.regexassistant.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

import net.quanonor.regexassistant.util.ResourceUtil;

/**
 * Dialog showing an HTML resource; the title of the page is the title of the dialog.
 */
public class HtmlDialog extends JDialog {

	private static HtmlDialog instance;

	private JEditorPane editorPane;
	private JButton okButton;

	public HtmlDialog(final JFrame parent, final String resourcePath) {
		super(parent);
		buildUi(resourcePath);
		setSize(600, 500);
		setLocationRelativeTo(parent);
	}

	private void buildUi(final String resourcePath) {
		setIconImage(JFrameRegExpAssistant.loadAppIcon());
		editorPane = new JEditorPane();
		editorPane.setContentType("text/html");
		// If the resource cannot be read, the exception's message is shown in its place, so the
		// dialog still opens.
		try {
			editorPane.setText(ResourceUtil.readResource(resourcePath));
		} catch (final Exception e) {
			editorPane.setText(e.getMessage());
		}
		editorPane.setCaretPosition(0);
		editorPane.setEditable(false);
		// The HTML document takes TitleProperty from the page's title element; a page without one
		// leaves the title null.
		setTitle((String) editorPane.getDocument().getProperty(Document.TitleProperty));

		okButton = new JButton("OK");
		okButton.setMnemonic('O');
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				dispose();
			}
		});
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okButton);

		getContentPane().add(new JScrollPane(editorPane), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
	}

	public static HtmlDialog getInstance(final JFrame parent, final String resourcePath) {
		if (instance == null) {
			instance = new HtmlDialog(parent, resourcePath);
		}
		return instance;
	}
}
