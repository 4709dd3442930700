/*
 * Checks JDialogZipFileViewer, the preview of a zip archive. Double-clicking an entry must load it
 * into the shared JFrameViewer. Reading the archive must change Swing components only on the event
 * thread and must leave no descriptor open on the zip. Each test treats a status text starting
 * with Filtered as the sign that the archive has been read.
 */
package net.quanonor.tail.gui;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * The zip preview opens an entry in the file viewer. Needs a display (Xvfb).
 */
public class JFrameViewerTest extends TestCase {

  public final void testDoubleClickOnZipEntryLoadsItInViewer() throws Exception {
    final File zip = File.createTempFile("viewer", ".zip");
    zip.deleteOnExit();
    final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
    out.putNextEntry(new ZipEntry("other.log"));
    out.write("other".getBytes());
    out.putNextEntry(new ZipEntry("app.log"));
    out.write("first\nsecond".getBytes());
    out.close();

    final JDialogZipFileViewer preview = new JDialogZipFileViewer(new JDialog(), zip.getPath(), "");
    final JLabel status = (JLabel) field(preview, "statusLabel");
    for (int i = 0; i < 50 && !status.getText().startsWith("Filtered"); i++) {
      Thread.sleep(100);
    }
    // The entries hold 5 and 12 bytes, so both sizes come to 17 B.
    assertTrue(status.getText(), status.getText().indexOf("Size = 17 B of 17 B") != -1);
    final JList list = (JList) field(preview, "fileList");
    list.setSelectedIndex(0);
    // A MOUSE_CLICKED event with a click count of 2 at (5, 5) acts as a double click on the
    // selected entry.
    list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));

    // A null owner makes field read the static instance field of JFrameViewer.
    final JFrameViewer viewer = (JFrameViewer) field(null, "instance");
    String text = "";
    for (int i = 0; i < 50 && !"first\nsecond".equals(text); i++) {
      Thread.sleep(100);
      text = JFrameViewer.getTextArea(viewer).getText();
    }
    assertEquals("first\nsecond", text);
    viewer.close();
    preview.dispose();
  }

  /** The archive is read on its own thread, but the list and labels change on the event thread. */
  public final void testZipPreviewUpdatesOnEventThreadAndClosesArchive() throws Exception {
    final File zip = File.createTempFile("viewer", ".zip");
    zip.deleteOnExit();
    final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
    out.putNextEntry(new ZipEntry("app.log"));
    out.close();
    final boolean[] offThread = {false};
    // Records whether any component is marked for repaint from a thread other than the event
    // thread.
    RepaintManager.setCurrentManager(new RepaintManager() {
      public void addDirtyRegion(final JComponent c, final int x, final int y, final int w, final int h) {
        offThread[0] |= !SwingUtilities.isEventDispatchThread();
        super.addDirtyRegion(c, x, y, w, h);
      }
    });
    final JDialogZipFileViewer[] preview = new JDialogZipFileViewer[1];
    // The preview is built on the event thread, so any repaint requested off that thread can only
    // come from the archive reader.
    SwingUtilities.invokeAndWait(() -> preview[0] = new JDialogZipFileViewer(new JDialog(), zip.getPath(), ""));
    final JLabel status = (JLabel) field(preview[0], "statusLabel");
    for (int i = 0; i < 50 && !status.getText().startsWith("Filtered"); i++) {
      Thread.sleep(100);
    }
    // Puts back the default manager before the assertions, so a failure does not leave the
    // recording manager in place.
    RepaintManager.setCurrentManager(null);
    preview[0].dispose();
    assertFalse(offThread[0]);
    // On Linux every open descriptor of the process appears under /proc/self/fd as a link, and the
    // canonical path resolves that link to the file it points to.
    for (final File fd : new File("/proc/self/fd").listFiles()) {
      assertFalse(fd.getCanonicalPath().equals(zip.getCanonicalPath()));
    }
  }

  private static Object field(final Object owner, final String name) throws Exception {
    // Looks up a static field of JFrameViewer when owner is null, and otherwise a field declared
    // by the owner's own class.
    final Field f = (owner == null ? JFrameViewer.class : owner.getClass()).getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }
}
