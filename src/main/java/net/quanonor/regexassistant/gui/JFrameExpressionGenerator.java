/*
 * Builds a frame that shows the sample text read-only, above three expressions that
 * RegExpressionGenerator derives from it, each in a read-only field. addRow lays out the rows on a
 * two-column grid, and its row counter puts each call below the previous one. create makes a new
 * frame on each call and centres it on the screen; closing the frame disposes it.
 */
package net.quanonor.regexassistant.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.quanonor.regexassistant.util.RegExpressionGenerator;

/**
 * Shows the regular expressions generated from a sample text.
 */
public final class JFrameExpressionGenerator extends JFrame {

    /**
     * Grid row for the next addRow call; it starts at 0 and grows by one per call.
     */
    private int row;

    private JFrameExpressionGenerator(String sample) {
        setTitle("Expression Generator");
        setIconImage(JFrameRegExpAssistant.loadAppIcon());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        JTextArea sampleArea = new JTextArea(sample, 4, 40);
        sampleArea.setEditable(false);
        addRow("Sample", new JScrollPane(sampleArea));

        RegExpressionGenerator generator = new RegExpressionGenerator();
        addRow("General", resultField(generator.generate(sample)));
        addRow("Alphabetic", resultField(generator.generateAlpha(sample)));
        addRow("Words", resultField(generator.generateWord(sample)));
        // pack runs after every row is added, so the frame's size fits all four rows.
        pack();
    }

    /**
     * @param sample The text to generate expressions from; the selected text of the assistant.
     */
    public static JFrameExpressionGenerator create(String sample) {
        JFrameExpressionGenerator frame = new JFrameExpressionGenerator(sample);
        frame.setLocationRelativeTo(null);
        return frame;
    }

    private static JTextField resultField(String expression) {
        // editable false, but the expression can still be selected and copied
        JTextField field = new JTextField(expression, 40);
        field.setEditable(false);
        return field;
    }

    /**
     * The label goes in column 0, anchored top-left; the component goes in column 1 and takes all
     * extra width, since only it has weightx 1.0. Example: the fourth call (Words) uses row 3.
     */
    private void addRow(String label, java.awt.Component component) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(5, 12, 5, 5);
        getContentPane().add(new JLabel(label), constraints);
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = row;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(5, 0, 5, 12);
        getContentPane().add(component, constraints);
        row++;
    }
}
