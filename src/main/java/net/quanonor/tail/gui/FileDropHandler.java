/*
 * Handles drag and drop for a text component. A dropped file list is turned into absolute paths
 * that are passed one at a time to the component's addFile. setSecondTarget decides whether the
 * component is cast to AlternateFileDropArea or to FileDropArea. Dropped text replaces the
 * selection in a JTextArea. Dragging out exports the selected text and also puts it on the system
 * clipboard. When a transfer offers both a file list and text, the file list is used because it is
 * checked first.
 */
package net.quanonor.tail.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

final class FileDropHandler extends TransferHandler {
    private DataFlavor fileFlavor;
    private DataFlavor stringFlavor;
    /**
     * Component whose addFile receives dropped paths; createTransferable replaces it with the drag
     * source.
     */
    private JTextComponent textComponent;
    private Logger logger;
    /**
     * The dropped list is kept in a field so the deferred runnable can read it on the event
     * thread.
     */
    private List files;
    /**
     * False by default; selects which addFile cast is used for file drops.
     */
    private boolean secondTarget;

    public FileDropHandler(JTextComponent textComponent_) {
        logger = Logger.getLogger(getClass().getName());
        textComponent = textComponent_;
        fileFlavor = java.awt.datatransfer.DataFlavor.javaFileListFlavor;
        stringFlavor = java.awt.datatransfer.DataFlavor.stringFlavor;
    }

    public final void setSecondTarget(boolean secondTarget_) {
        secondTarget = secondTarget_;
    }

    /**
     * Returns false when neither flavor is offered or when reading the data throws; such
     * exceptions are logged at FINER.
     */
    public final boolean importData(JComponent component,
            Transferable transferable) {
        if (false == canImport(component, transferable.getTransferDataFlavors())) {
            return false;
        }

        try {
            if (true == hasFileFlavor(transferable.getTransferDataFlavors())) {
                logger.finest("TransferDataFlavor is FileFlavor.");

                files = (List) transferable.getTransferData(fileFlavor);

                // Paths are added later on the event dispatch thread, so the drop returns true
                // before any addFile call has run.
                SwingUtilities.invokeLater(new Runnable() {
                    public final void run() {
                        for (int i = 0; i < files.size(); i++) {
                            File file = (File) files.get(i);
                            String path = file.getAbsolutePath();

                            logger.finest((new StringBuffer()).append(
                                    "File is: ").append(
                                    file.getAbsolutePath()).toString());
                            if (secondTarget) {
                                ((AlternateFileDropArea) textComponent).addFile(path);
                            } else {
                                ((FileDropArea) textComponent).addFile(path);
                            }
                        }

                    }
                });

                return true;
            }

            if (true == hasStringFlavor(transferable.getTransferDataFlavors())) {
                // String drops expect the target to be a JTextArea. replaceSelection inserts the
                // text at the caret when nothing is selected.
                JTextArea textarea = (JTextArea) component;

                int k = textarea.getCaretPosition();
                int i = textarea.getSelectionStart();
                int j = textarea.getSelectionEnd();
                String text = (String) transferable.getTransferData(stringFlavor);

                textarea.replaceSelection(text);
                return true;
            }

            return false;
        } catch (UnsupportedFlavorException e) {
            logger.finer("ImportData: unsupported data flavor");
        } catch (IOException e) {
            logger.finer("ImportData: I/O exception");
        }
        return false;
    }

    /**
     * Besides returning the selection for the drag, this copies it to the system clipboard and
     * rebinds textComponent to this component, so a later file drop calls addFile on the drag
     * source.
     */
    protected final Transferable createTransferable(JComponent component) {
        textComponent = (JTextComponent) component;
        String selected = textComponent.getSelectedText();

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = toolkit.getSystemClipboard();
        StringSelection selection = new StringSelection(selected);
        clipboard.setContents(selection, null);

        return new StringSelection(selected);
    }

    public final int getSourceActions(JComponent component) {
        return COPY_OR_MOVE;
    }

    protected final void exportDone(JComponent component,
            Transferable transferable, int gotAction) {
        // A move is only logged; the source text is not removed.
        if (gotAction == MOVE) {
            logger.finest("Action is 'moved'.");
        }
    }

    /**
     * Accepts a transfer if it offers either the file-list flavor or the string flavor.
     */
    public final boolean canImport(JComponent component,
            DataFlavor flavors[]) {
        if (true == hasFileFlavor(flavors)) {
            logger.finest("Can import.");
            return true;
        }

        if (true == hasStringFlavor(flavors)) {
            return true;
        }

        logger.finest("Can not import.");
        return false;
    }

    /**
     * Linear scan using equals; an empty flavor array returns false.
     */
    private boolean hasFileFlavor(DataFlavor flavors[]) {

        int i = 0;
        do {
            if (i >= flavors.length) {
                break;
            }

            if (fileFlavor.equals(flavors[i])) {
                logger.finest("Has FileFlavor.");
                return true;
            }
            i++;
        } while (true);

        logger.finest("Has not FileFlavor.");
        return false;
    }

    private boolean hasStringFlavor(DataFlavor flavors[]) {

        int i = 0;
        do {
            if (i >= flavors.length) {
                break;
            }

            if (stringFlavor.equals(flavors[i])) {
                logger.finest("Has StringFlavor.");
                return true;
            }
            i++;
        } while (true);

        logger.finest("Has not StringFlavor.");
        return false;
    }
}
