/*
 * Drives the running assistant through a scripted session with the Jemmy library. It starts the
 * main window, clears it, loads a demo log into the first text area, picks a node from the
 * directory tree and inserts it, then types two regular expressions one character at a time and
 * runs Find after each. Sleeper.pause spaces the steps so each state stays on screen. runIt
 * returns 0 when the script completes and 1 when any step throws, and always disposes the main
 * frame it found.
 */
package net.quanonor.regexassistant.test;

import javax.swing.tree.TreePath;

import net.quanonor.regexassistant.util.ResourceUtil;

import org.netbeans.jemmy.ClassReference;
import org.netbeans.jemmy.Scenario;
import org.netbeans.jemmy.Test;
import org.netbeans.jemmy.operators.JButtonOperator;
import org.netbeans.jemmy.operators.JComponentOperator;
import org.netbeans.jemmy.operators.JFrameOperator;
import org.netbeans.jemmy.operators.JTextAreaOperator;
import org.netbeans.jemmy.operators.JTreeOperator;

public class RegExpAssistantTester implements Scenario {

	/**
	 * Hands the class name to Jemmy's Test runner, which calls runIt.
	 */
	public static void main(final String[] args) {
		Test
				.main(new String[] { "net.quanonor.regexassistant.test.RegExpAssistantTester" });
	}

	public final int runIt(final Object obj) {
		JFrameOperator mainFrame = null;
		try {

			// start application
			new ClassReference(
					"net.quanonor.regexassistant.gui.JFrameRegExpAssistant")
					.startApplication();

			// Waits for the window and binds it by its title; later component lookups search
			// inside it.
			mainFrame = new JFrameOperator("Regular Expression Assistant");

			new Sleeper(this);

			// test log file text field

			// prepare buttons
			final JButtonOperator buttonClearWhole = new JButtonOperator(
					mainFrame, new JComponentOperator.JComponentByTipFinder("Clear"));
			buttonClearWhole.push();
			final JButtonOperator buttonClearPart = new JButtonOperator(
					mainFrame, new JComponentOperator.JComponentByTipFinder("Clear"));
			buttonClearPart.push();

			// put the demo log into the first text area
			final JTextAreaOperator textAreaLog = new JTextAreaOperator(
					mainFrame, 0);
			Sleeper.pause(1000);

			final String demoLog = readDemoLog();
			textAreaLog.getName();
			// The log text goes into the first text area in the frame (index 0); the regex field
			// is index 1.
			textAreaLog.setText(demoLog);

			Sleeper.pause(1000);

			// test directory tree
			{
				// Selects row 0, then row 1, expands row 1 and selects its first child before
				// pushing Insert.
				final JTreeOperator treeOperator = new JTreeOperator(mainFrame);

				TreePath path;
				path = treeOperator.getPathForRow(0);
				treeOperator.selectPath(path);

				Sleeper.pause(1000);

				path = treeOperator.getPathForRow(1);
				treeOperator.selectPath(path);

				Sleeper.pause(1000);

				treeOperator.expandPath(path);

				Sleeper.pause(1000);

				path = treeOperator.getChildPath(path, 0);
				treeOperator.selectPath(path);

				Sleeper.pause(1000);

				// insert
				final JButtonOperator buttonInsertTree = new JButtonOperator(
						mainFrame, new JComponentOperator.JComponentByTipFinder("Insert"));
				buttonInsertTree.push();
			}

			Sleeper.pause(1000);

			// test regex field
			{
				// type "Recipient" into the regex field
				final JTextAreaOperator textAreaRegex = new JTextAreaOperator(
						mainFrame, 1);

				textAreaRegex.getName();

				// The pattern grows one letter per step, 200 ms apart, ending at "(?i)ReCiPient".
				// The (?i) flag makes it match any casing, such as "Recipient" or "RECIPIENT".
				String expr;
				expr = "(?i)R";
				textAreaRegex.setText(expr);

				Sleeper.pause(200);

				expr = "(?i)Re";
				textAreaRegex.setText(expr);

				Sleeper.pause(200);

				expr = "(?i)ReC";
				textAreaRegex.setText(expr);

				Sleeper.pause(200);

				expr = "(?i)ReCi";
				textAreaRegex.setText(expr);

				Sleeper.pause(200);

				expr = "(?i)ReCiP";
				textAreaRegex.setText(expr);

				Sleeper.pause(200);

				expr = "(?i)ReCiPi";
				textAreaRegex.setText(expr);

				Sleeper.pause(200);

				expr = "(?i)ReCiPie";
				textAreaRegex.setText(expr);

				Sleeper.pause(200);

				expr = "(?i)ReCiPien";
				textAreaRegex.setText(expr);
				expr = "(?i)ReCiPient";
				textAreaRegex.setText(expr);
			}

			Sleeper.pause(1000);

			// test find button
			{
				final JButtonOperator buttonFindPart = new JButtonOperator(
						mainFrame, new JComponentOperator.JComponentByTipFinder("Find Ctrl-F"));
				buttonFindPart.push();
			}

			Sleeper.pause(3000);

			// clear part before searching again
			{
				buttonClearPart.push();

				Sleeper.pause(1000);

				final JTextAreaOperator textAreaRegex = new JTextAreaOperator(
						mainFrame, 1);

				String expr;
				// In Java source ":\\W+Glasgow" is the regex :\W+Glasgow: a colon, one or more
				// non-word characters, then Glasgow. So ": Glasgow" matches but ":Glasgow" does
				// not.
				expr = ":";
				textAreaRegex.setText(expr);
				Sleeper.pause(200);
				expr = ":\\";
				textAreaRegex.setText(expr);
				Sleeper.pause(200);
				expr = ":\\W";
				textAreaRegex.setText(expr);
				Sleeper.pause(200);
				expr = ":\\W+";
				textAreaRegex.setText(expr);
				Sleeper.pause(200);

				expr = ":\\W+G";
				textAreaRegex.setText(expr);
				Sleeper.pause(200);
				expr = ":\\W+Gl";
				textAreaRegex.setText(expr);
				Sleeper.pause(200);
				expr = ":\\W+Gla";
				textAreaRegex.setText(expr);
				Sleeper.pause(200);
				expr = ":\\W+Glas";
				textAreaRegex.setText(expr);
				Sleeper.pause(200);

				expr = ":\\W+Glasg";
				textAreaRegex.setText(expr);
				Sleeper.pause(200);
				expr = ":\\W+Glasg";
				textAreaRegex.setText(expr);
				Sleeper.pause(200);
				expr = ":\\W+Glasgo";
				textAreaRegex.setText(expr);
				Sleeper.pause(200);
				expr = ":\\W+Glasgow";
				textAreaRegex.setText(expr);

				Sleeper.pause(1000);
			}

			{
				final JButtonOperator buttonFindPart = new JButtonOperator(
						mainFrame, new JComponentOperator.JComponentByTipFinder("Find Ctrl-F"));
				buttonFindPart.push();
			}

			Sleeper.pause(3000);

			// clear part
			buttonClearPart.push();
			
			
			Sleeper.pause(3000);

			
			return 0;

		} catch (final Exception e) {
			e.printStackTrace();

			// Any exception from a lookup, a push or readDemoLog ends the script here with status
			// 1.
			return 1;
		} finally {
			// mainFrame stays null if startup or the title lookup fails, so there is nothing to
			// dispose then.
			if (mainFrame != null) {
				mainFrame.dispose();
			}
		}
	}

	/**
	 * Loads the demo log from the classpath. On failure it prints the error and rethrows it
	 * unchecked, so runIt reports status 1.
	 */
	private static String readDemoLog() {
		try {
			return ResourceUtil.readResource("/net/quanonor/regexassistant/ressources/test/demo.log");
		} catch (final Exception e) {
			System.err.println("Failed to prepare demo. Could not write demo.log to local file system.");
			System.err.println(e.getMessage());
			e.printStackTrace();
			throw new RuntimeException("Failed to prepare demo. Could not write demo.log to local file system.", e);
		}
	}

}
