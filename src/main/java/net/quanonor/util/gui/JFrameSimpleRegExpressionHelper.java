/*
 * A window for editing one regular-expression string in a text area and writing it back to
 * whichever target was last bound: a text component, a combo box or a list. The static openFor
 * factories create one shared frame on first use and restore its bounds from Preferences. They
 * then bind the target in the static fields and load the expression, ticking the two checkboxes
 * when the text already holds the (?s) or (?i) flag. Ticking or unticking a box adds or strips
 * that flag in the text, and the insert buttons splice a fragment in at the caret. OK writes back
 * and closes; Cancel and the title-bar close only close, which saves the bounds and disposes the
 * frame. The factories return the frame without showing it.
 */
package net.quanonor.util.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import net.quanonor.regexassistant.gui.JFrameRegExpAssistant;

public class JFrameSimpleRegExpressionHelper extends JFrame
{
    /**
     * Shared frame, assigned only by the openFor factories when still null and never reset, so
     * later calls rebind and reuse it even after closeWindow has disposed it.
     */
    private static JFrameSimpleRegExpressionHelper instance;
    /**
     * Write-back targets: each bind method sets one of these three and nulls the other two, and
     * writeBack checks them in this order.
     */
    private static JTextComponent textTarget;
    private static JComboBox      comboTarget;
    private static JList          listTarget;
    /**
     * Row used by writeBack for combo and list targets. For a list, a negative value appends and
     * any other value replaces that row; for a combo, a negative value puts the expression ahead
     * of all old items, otherwise it replaces that item. openForText leaves it as last set.
     */
    private static int            insertIndex;

    private JButton assistantButton;
    private JButton cancelButton;
    private JButton wildcardButton;
    private JButton orButton;
    private JButton okButton;
    private JCheckBox caseInsensitiveBox;
    private JCheckBox multiLineBox;
    private JPanel buttonPanel;
    private JPanel optionsPanel;
    private JPanel editorPanel;
    private JPanel insertPanel;
    private JPanel mainPanel;
    private JScrollPane textScrollPane;
    private JTextArea textArea;


    /**
     * Private, so frames come only from the factories or main; it clears the static targets, so a
     * new frame starts with nothing bound.
     */
    private JFrameSimpleRegExpressionHelper()
    {
        initComponents();
        setIconImage( loadIconImage() );
        textTarget = null;
        comboTarget = null;
        listTarget = null;
    }

    /**
     * Builds three rows in the main panel. Row 0 holds the editor, which grows both ways. Row 1
     * holds the options: the two flag checkboxes and the insert-button row. Row 2 holds the
     * right-aligned OK/Cancel pair. Each listener forwards to a private handler on the owning
     * frame.
     */
    private void initComponents()
    {
        mainPanel = new JPanel();
        editorPanel = new JPanel();
        textScrollPane = new JScrollPane();
        textArea = new JTextArea();
        optionsPanel = new JPanel();
        caseInsensitiveBox = new JCheckBox();
        multiLineBox = new JCheckBox();
        insertPanel = new JPanel();
        wildcardButton = new JButton();
        orButton = new JButton();
        assistantButton = new JButton();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        GridBagConstraints gridBagConstraints;

        getContentPane().setLayout(new GridBagLayout());

        setTitle("Helper for Search Expressions");
        // Routes the title-bar close through closeWindow, so the bounds are saved just as with
        // Cancel.
        addWindowListener(new WindowAdapter() {
            private final JFrameSimpleRegExpressionHelper owner;

            
            {
            	// Anonymous classes have no constructors, so the outer frame is captured in an
            	// instance initializer.
            	owner = JFrameSimpleRegExpressionHelper.this;
            }
            public void windowClosing(WindowEvent evt) {
                owner.onWindowClosing();
            }
        });

        mainPanel.setLayout(new GridBagLayout());

        editorPanel.setLayout(new GridBagLayout());

        textArea.setFont(new Font("DialogInput", Font.PLAIN, 12));
        // Wrapping keeps a long expression fully visible without horizontal scrolling.
        textArea.setLineWrap(true);
        textScrollPane.setViewportView(textArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        editorPanel.add(textScrollPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mainPanel.add(editorPanel, gridBagConstraints);

        optionsPanel.setLayout(new GridBagLayout());

        caseInsensitiveBox.setMnemonic('I');
        caseInsensitiveBox.setText("Case insensitive Search");
        caseInsensitiveBox.addActionListener(new ActionListener() {
            private final JFrameSimpleRegExpressionHelper owner;

            
            {
                owner = JFrameSimpleRegExpressionHelper.this;
            }
            public void actionPerformed(ActionEvent evt) {
                owner.toggleCaseInsensitive();
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        optionsPanel.add(caseInsensitiveBox, gridBagConstraints);

        multiLineBox.setMnemonic('L');
        multiLineBox.setText("Search can go over more than one Line");
        multiLineBox.addActionListener(new ActionListener() {
            private final JFrameSimpleRegExpressionHelper owner;

            
            {
                owner = JFrameSimpleRegExpressionHelper.this;
            }
            public void actionPerformed(ActionEvent evt) {
                owner.toggleMultiLine();
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        optionsPanel.add(multiLineBox, gridBagConstraints);

        insertPanel.setLayout(new GridBagLayout());

        wildcardButton.setMnemonic('W');
        wildcardButton.setText("Insert Wildcard");
        wildcardButton.setToolTipText("Insert a placeholder for any sign at cursor");
        wildcardButton.addActionListener(new ActionListener() {
            private final JFrameSimpleRegExpressionHelper owner;

            
            {
                owner = JFrameSimpleRegExpressionHelper.this;
            }
            public void actionPerformed(ActionEvent evt) {
                owner.insertWildcard();
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        insertPanel.add(wildcardButton, gridBagConstraints);

        orButton.setMnemonic('R');
        orButton.setText("Insert \"OR\"");
        orButton.addActionListener(new ActionListener() {
            private final JFrameSimpleRegExpressionHelper owner;

            
            {
                owner = JFrameSimpleRegExpressionHelper.this;
            }
            public void actionPerformed(ActionEvent evt) {
                owner.insertOr();
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 7, 0, 0);
        insertPanel.add(orButton, gridBagConstraints);

        assistantButton.setText("Assistant...");
        assistantButton.addActionListener(new ActionListener() {
            private final JFrameSimpleRegExpressionHelper owner;

            
            {
                owner = JFrameSimpleRegExpressionHelper.this;
            }
            public void actionPerformed(ActionEvent evt) {
                owner.openAssistant();
            }
        });

        // gridx and gridy stay RELATIVE, so the assistant button goes right after the OR button in
        // the same row.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(5, 11, 0, 0);
        insertPanel.add(assistantButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        // Row 2 of the options panel stays empty and GridBagLayout gives it no height, so the
        // button row sits directly under the multi-line box.
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        optionsPanel.add(insertPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 12, 0, 12);
        mainPanel.add(optionsPanel, gridBagConstraints);

        buttonPanel.setLayout(new GridBagLayout());

        okButton.setMnemonic('O');
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            private final JFrameSimpleRegExpressionHelper owner;

            
            {
                owner = JFrameSimpleRegExpressionHelper.this;
            }
            public void actionPerformed(ActionEvent evt) {
                owner.acceptAndClose();
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        buttonPanel.add(okButton, gridBagConstraints);

        cancelButton.setMnemonic('C');
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            private final JFrameSimpleRegExpressionHelper owner;

            
            {
                owner = JFrameSimpleRegExpressionHelper.this;
            }
            public void actionPerformed(ActionEvent evt) {
                owner.cancelAndClose();
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        buttonPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(11, 12, 0, 12);
        mainPanel.add(buttonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(12, 12, 12, 12);
        getContentPane().add(mainPanel, gridBagConstraints);

        // Sizes the frame to its preferred layout; restoreWindowState may then replace the size
        // with the saved one.
        pack();
    }

    private void openAssistant()
    {
    	// Passes the current text, flags included, to the assistant frame; nothing from the
    	// assistant is read back into the text area here.
    	final JFrameRegExpAssistant assistant = JFrameRegExpAssistant.mainFrame(true);
    	assistant.setInputText(textArea.getText());
    	assistant.show();
    }

    private void insertOr()
    {
        insertOrText();
    }

    private void insertWildcard()
    {
        insertLazyAny();
    }

    private void toggleMultiLine()
    {
        applyMultiLineFlag();
    }

    private void toggleCaseInsensitive()
    {
        applyCaseFlag();
    }

    private void acceptAndClose()
    {
        // Only OK writes back; Cancel and the window close button drop the edit.
        writeBack();
        closeWindow();
    }

    private void cancelAndClose()
    {
        closeWindow();
    }

    private void onWindowClosing()
    {
        closeWindow();
    }

    /**
     * Standalone launch: the frame is not stored in instance, has no target bound and does not
     * restore saved bounds, so OK only closes it and saves its bounds.
     */
    public static void main(String[] args)
    {
        new JFrameSimpleRegExpressionHelper().show();
    }

    /**
     * Bounds are restored only when the shared frame is first created; later calls keep the frame
     * where it was and just rebind it.
     */
    public static JFrameSimpleRegExpressionHelper openForText(JTextComponent text)
    {
        if(instance == null) {
            instance = new JFrameSimpleRegExpressionHelper();
            instance.restoreWindowState();
        }
        instance.bindTextComponent(text);
        return instance;
    }

    /**
     * Starts from the combo editor's current item and replaces index 0 on OK.
     */
    public static JFrameSimpleRegExpressionHelper openForCombo(JComboBox combo)
    {
        return openForCombo(combo, null);
    }

    /**
     * A null expression falls back to the combo editor's item; index 0 is replaced on OK.
     */
    public static JFrameSimpleRegExpressionHelper openForCombo(JComboBox combo, String currentExpression)
    {
        return openForCombo(combo, currentExpression, 0);
    }

    /**
     * Example: with items [a, b, c], index 1 makes OK rebuild them as [a, s, c] and index -1 as
     * [s, a, b, c]. An index of 3 or more gives back [a, b, c] without s.
     */
    public static JFrameSimpleRegExpressionHelper openForCombo(JComboBox combo, String currentExpression, int indexToModify)
    {
        insertIndex = indexToModify;
        if(instance == null) {
            instance = new JFrameSimpleRegExpressionHelper();
            instance.restoreWindowState();
        }
        instance.bindComboBox(combo, currentExpression);
        return instance;
    }

    /**
     * Default index -1 makes OK append the expression as a new list row; a null expression opens
     * an empty editor.
     */
    public static JFrameSimpleRegExpressionHelper openForList(JList list, String currentExpression)
    {
        return openForList(list, currentExpression, -1);
    }

    /**
     * A non-negative index makes OK replace that row; the list's model must be a DefaultListModel
     * for writeBack's cast.
     */
    public static JFrameSimpleRegExpressionHelper openForList(JList list, String currentExpression, int indexToModify)
    {
        insertIndex = indexToModify;
        if(instance == null) {
            instance = new JFrameSimpleRegExpressionHelper();
            instance.restoreWindowState();
        }
        instance.bindList(list, currentExpression);
        return instance;
    }

    /**
     * @return The shared frame, or null if it has not been opened yet.
     */
    public static JFrameSimpleRegExpressionHelper getInstance()
    {
        return instance;
    }

    /**
     * Caches the class used to locate the icon resource; it is filled on the first loadIconImage
     * call.
     */
    static Class helperClass;

    public static Image loadIconImage()
    {
        URL picURL;
        try
        {
            // The leading slash makes getResource resolve the path from the classpath root rather
            // than from this class's package.
            picURL = (helperClass != null ? 
            		helperClass : 
            			(helperClass = loadClass("net.quanonor.util.gui.JFrameSimpleRegExpressionHelper"))).getResource("/net/quanonor/util/gui/ressources/img/quanonor24.jpg");
            // A missing image gives a null URL, and this call then throws NullPointerException;
            // the catch prints it and returns no icon.
            picURL.getPath();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
        // Toolkit.getImage loads lazily, so the image may still be loading when it is set as the
        // frame icon.
        return Toolkit.getDefaultToolkit().getImage(picURL);
    }

    /**
     * The component's current text becomes the starting expression, and OK overwrites that whole
     * text.
     */
    private void bindTextComponent(JTextComponent textComp)
    {
        textTarget = textComp;
        comboTarget = null;
        listTarget = null;
        loadExpression(textTarget.getText());
    }

    private void bindComboBox(JComboBox combo, String proposed)
    {
        comboTarget = combo;
        textTarget  = null;
        listTarget = null;
        String s = proposed;
        // The cast expects the editor's item to be a String.
        if(s == null)
            s = (String)comboTarget.getEditor().getItem();
        loadExpression(s);
    }

    private void bindList(JList list, String proposed)
    {
        listTarget = list;
        comboTarget = null;
        textTarget = null;
        loadExpression(proposed);
    }

    /**
     * Replaces the editor text and sets each checkbox from whether its flag appears anywhere, in
     * any letter case: "ab(?I)c" ticks case-insensitive. setSelected fires no ActionEvent, so
     * loading does not run applyCaseFlag or applyMultiLineFlag.
     */
    private void loadExpression(String proposed)
    {
        String s = proposed;
        if(s == null)
            s = "";
        textArea.setText(s);
        boolean checked = s.toLowerCase().indexOf("(?s)") != -1;
        multiLineBox.setSelected(checked);
        checked = s.toLowerCase().indexOf("(?i)") != -1;
        caseInsensitiveBox.setSelected(checked);
    }

    /**
     * Rebuilds the whole text around the caret: caret 3 in "abcdef" with "|" gives "abc|def". A
     * selection is not replaced; the insert goes in at the caret only.
     */
    private void insertText(String insert)
    {
        int actPos = textArea.getCaretPosition();
        String text = textArea.getText();
        String before = text.substring(0, actPos);
        String after = text.substring(actPos);
        textArea.setText(before + insert + after);
    }

    private void insertLazyAny()
    {
        // Reluctant any-sequence, matching as few characters as possible; without (?s) the dot
        // does not cross line ends.
        insertText(".*?");
    }

    private void insertOrText()
    {
        insertText("|");
    }

    /**
     * Ticking prepends (?i) unless the flag is already there in any case, so "(?I)x" is left
     * alone. Unticking removes every lowercase "(?i)" wherever it stands, but "(?I)x" keeps its
     * flag. The box and the text can therefore disagree.
     */
    private void applyCaseFlag()
    {
        String s = textArea.getText();
        String test = s.toLowerCase();
        if(caseInsensitiveBox.isSelected())
        {
            if(test.indexOf("(?i)") == -1)
                s = (new StringBuffer()).append("(?i)").append(s).toString();
        } else
        {
            s = s.replaceAll("\\(\\?i\\)", "");
        }
        textArea.setText(s);
    }

    /**
     * Same scheme for the (?s) flag, which lets the dot match line ends. Ticking case first and
     * then multi-line turns "abc" into "(?s)(?i)abc".
     */
    private void applyMultiLineFlag()
    {
        String s = textArea.getText();
        String test = s.toLowerCase();
        if(multiLineBox.isSelected())
        {
            if(test.indexOf("(?s)") == -1)
                s = (new StringBuffer()).append("(?s)").append(s).toString();
        } else
        {
            s = s.replaceAll("\\(\\?s\\)", "");
        }
        textArea.setText(s);
    }

    /**
     * Copies the editor text to the one bound target; with none bound, as after main, it does
     * nothing.
     */
    private void writeBack()
    {
        String s = textArea.getText();
        if(textTarget != null)
        {
            textTarget.setText(s);
        } else
        if(comboTarget != null)
        {
            int cnt = comboTarget.getItemCount();
            // An empty combo is left untouched, so the expression is not added to it.
            if(cnt < 1)
                return;
            // The items are copied first because removeAllItems empties the combo before it is
            // rebuilt; every item must be a String for the cast.
            List old = new ArrayList();
            for(int i = 0; i < cnt; i++)
                old.add((String)comboTarget.getItemAt(i));

            comboTarget.removeAllItems();
            // A negative index puts the new expression first, ahead of every old item.
            if(insertIndex < 0)
                comboTarget.addItem(s);
            for(int i = 0; i < cnt; i++)
            {
                comboTarget.addItem(insertIndex != i ? (String)old.get(i) : s);
            }

        } else
        if(listTarget != null)
        {
            // The cast requires a DefaultListModel, and a row index past the end makes
            // setElementAt throw ArrayIndexOutOfBoundsException.
            DefaultListModel listModel = (DefaultListModel)listTarget.getModel();
            if(insertIndex < 0)
            {
                listModel.addElement(s);
            } else
            {
                listModel.setElementAt(s, insertIndex);
            }
        }
    }

    /**
     * Saves the bounds, then disposes the frame. The static instance still refers to it, so the
     * next openFor call can show it again.
     */
    public final void closeWindow()
    {
        saveWindowState();
        dispose();
    }

    private void saveWindowState()
    {
        int xPos = getX();
        int yPos = getY();
        Dimension dim = getSize();
        int frameHeight = (int)dim.getHeight();
        int frameWidth = (int)dim.getWidth();
        // The node is keyed on the package of the runtime class, so these four values are stored
        // per user and shared by every class in that package.
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        prefs.putInt("frame_search_helper_frame_x", xPos);
        prefs.putInt("frame_search_helper_frame_y", yPos);
        prefs.putInt("frame_search_helper_frame_h", frameHeight);
        prefs.putInt("frame_search_helper_frame_w", frameWidth);
    }

    private void restoreWindowState()
    {
        Preferences prefs = Preferences.userNodeForPackage(getClass());
        int xPos = prefs.getInt("frame_search_helper_frame_x", 10);
        int yPos = prefs.getInt("frame_search_helper_frame_y", 10);
        int frameWidth = prefs.getInt("frame_search_helper_frame_w", 10);
        int frameHeight = prefs.getInt("frame_search_helper_frame_h", 10);
        pack();
        // All four reads returning the default 10 is taken to mean nothing was saved, so the
        // packed frame is centred on screen. A saved state of exactly 10, 10, 10, 10 is handled
        // the same way.
        if(xPos == 10 && yPos == 10 && frameWidth == 10 && frameHeight == 10)
        {
            setLocationRelativeTo(null);
        } else
        {
            setLocation(xPos, yPos);
            setSize(frameWidth, frameHeight);
        	}
    }
    /**
     * Wraps a missing class in NoClassDefFoundError; that is an Error, so loadIconImage's catch of
     * Exception lets it through.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
     }
}
