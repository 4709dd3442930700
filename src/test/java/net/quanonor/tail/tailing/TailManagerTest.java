/*
 * Runs tail and grep over configurations in console mode and checks what reaches standard output.
 * Each test writes its log files into a new temporary directory and stores a Properties
 * configuration there. It then constructs a MainFrame on that configuration, which starts the run
 * without any further call. setUp redirects System.out into a buffer, and assertions compare that
 * buffer's text. Workers run on their own threads, so tests wait by polling with sleeps. tearDown
 * stops the commander and the polling, disposes the frame and restores System.out and the security
 * manager. The last two tests use TailOutputController locking and FilePoller directly.
 */
package net.quanonor.tail.tailing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;

import net.quanonor.tail.gui.MainFrame;

/**
 * Tail and grep runs of a configuration in console (embedded) mode: the main frame loads the
 * configuration and starts its TailManager, which writes through the TailOutputController to
 * standard output.
 */
public class TailManagerTest extends TestCase {

  private File dir;
  private PrintStream stdout;
  private ByteArrayOutputStream out;
  private MainFrame frame;
  /**
   * Static so that the anonymous SecurityManager can record the exit status; -1 means no exit has
   * been seen yet.
   */
  private static int exitStatus;

  protected void setUp() throws Exception {
    dir = Files.createTempDirectory("engine").toFile();
    stdout = System.out;
    out = new ByteArrayOutputStream();
    // Autoflush makes printed lines land in the buffer at once, so polling sees them.
    System.setOut(new PrintStream(out, true));
  }

  protected void tearDown() {
    // frame stays null in tests that never call run.
    if (frame != null) {
      frame.getTailCommander().cleanup();
      frame.closePolling();
      frame.dispose();
    }
    System.setOut(stdout);
    // Removes the exit-trapping manager installed by the grep test; in other tests there is none
    // to remove.
    System.setSecurityManager(null);
  }

  private File file(final String name, final String text) throws IOException {
    final File f = new File(dir, name);
    // Opens in append mode, so calling file again with the same name adds lines to a log that is
    // being tailed.
    final FileWriter w = new FileWriter(f, true);
    w.write(text);
    w.close();
    return f;
  }

  /**
   * Describes one file and one expression at index 0; tests add further indexes or override keys.
   * With prop_key_quiet true, the expected output holds only matched lines, with none of the
   * headers that the grep test sees when it is false.
   */
  private Properties config(final File logFile, final String expression) {
    final Properties p = new Properties();
    p.setProperty("prop_key_file.0", logFile.getAbsolutePath());
    p.setProperty("prop_key_reg_expression.0", expression);
    p.setProperty("prop_key_quiet", "true");
    p.setProperty("prop_key_intervall", "100");
    return p;
  }

  /**
   * Runs the configuration as the console mode does.
   */
  private void run(final Properties props, final boolean tailMode) throws Exception {
    final File config = new File(dir, "config.properties");
    final FileOutputStream o = new FileOutputStream(config);
    props.store(o, null);
    o.close();
    // The first argument is true here, and tailMode chooses between a tail run and a grep run.
    frame = new MainFrame(true, false, config.getAbsolutePath(), tailMode);
  }

  /**
   * Waits for the text, then a little longer for any line that should not come.
   */
  private String waitForOutput(final String expected) throws InterruptedException {
    // Polls for up to 200 × 50 ms = 10 s. The extra 500 ms lets any line that should not appear
    // show up before the exact comparisons. On a timeout the whole buffer is still returned, so
    // the assertion fails showing what arrived.
    for (int i = 0; i < 200 && out.toString().indexOf(expected) == -1; i++) {
      Thread.sleep(50);
    }
    Thread.sleep(500);
    return out.toString();
  }

  public final void testTailShowsLastLinesThenAppendedMatches() throws Exception {
    final File log = file("app.log", "ERROR a\ninfo b\nERROR c\n");
    final Properties p = config(log, "ERROR");
    // The last two lines are "info b" and "ERROR c", and only the second matches ERROR.
    p.setProperty("prop_key_tail_lines", "2");
    run(p, true);
    assertEquals("ERROR c\n", waitForOutput("ERROR c\n"));
    // Of the two appended lines, only "ERROR e" matches.
    file("app.log", "info d\nERROR e\n");
    assertEquals("ERROR c\nERROR e\n", waitForOutput("ERROR e\n"));
  }

  public final void testSuspendResumeAndStop() throws Exception {
    final File log = file("app.log", "ERROR a\n");
    run(config(log, "ERROR"), true);
    waitForOutput("ERROR a\n");
    frame.getTailCommander().pauseTails();
    file("app.log", "ERROR while suspended\n");
    // Gives workers time to emit the line if the pause had not held.
    Thread.sleep(500);
    frame.getTailCommander().resumeTails();
    file("app.log", "ERROR after resume\n");
    waitForOutput("ERROR after resume\n");
    frame.getTailCommander().cleanup();
    file("app.log", "ERROR after stop\n");
    Thread.sleep(500);
    // The line written while suspended is not shown even after resume, and nothing is shown after
    // cleanup.
    assertEquals("ERROR a\nERROR after resume\n", out.toString());
  }

  public final void testPolledDirectoryAddsNewFile() throws Exception {
    final File log = file("a.log", "ERROR a\n");
    final Properties p = config(log, "ERROR");
    p.setProperty("prop_key_directory.0", dir.getAbsolutePath());
    // A plain file among the directories is skipped; the poller keeps going.
    p.setProperty("prop_key_directory.1", log.getAbsolutePath());
    p.setProperty("prop_key_auto_poll_directories", "true");
    p.setProperty("prop_key_auto_poll_directories_sleeping_time_in_seconds", "5");
    // The filter keeps config.properties, which also sits in the polled directory, out of the run.
    p.setProperty("prop_key_file_filter", ".*\\.log");
    run(p, true);
    waitForOutput("ERROR a\n");
    file("new.log", "ERROR new\n");
    // The 10 s wait in waitForOutput is longer than the 5-second poll interval set above.
    assertEquals("ERROR a\nERROR new\n", waitForOutput("ERROR new\n"));
  }

  public final void testGrepOfFileAndZipEntryEndsProgram() throws Exception {
    final File log = file("a.log", "ERROR in file\ninfo\n");
    final File zip = new File(dir, "b.zip");
    final ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
    z.putNextEntry(new ZipEntry("inner.log"));
    z.write("info\nERROR in entry\n".getBytes());
    z.close();
    final Properties p = config(log, "ERROR");
    p.setProperty("prop_key_file.1", zip.getAbsolutePath());
    p.setProperty("prop_key_quiet", "false");
    exitStatus = -1;
    // checkPermission allows everything. checkExit records the status and throws, so System.exit
    // does not end the test JVM.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(final Permission perm) {
      }
      public void checkExit(final int status) {
        exitStatus = status;
        throw new SecurityException("exit " + status);
      }
    });
    run(p, false);
    // Waits up to 10 s for the grep run to finish and call exit.
    for (int i = 0; i < 200 && exitStatus == -1; i++) {
      Thread.sleep(50);
    }
    assertEquals(0, exitStatus);
    final String text = out.toString();
    // With quiet off, each source is introduced by a "===> … <===" header; the zip entry's header
    // names the entry and its archive.
    assertTrue(text, text.indexOf("===> " + log.getAbsolutePath() + " <===\nERROR in file\n") != -1);
    assertTrue(text, text.indexOf("===> inner.log @ ZIP-Archive " + zip.getAbsolutePath() + " <===\nERROR in entry\n") != -1);
    // Neither the file nor the zip entry contributes an info line.
    assertEquals(text, -1, text.indexOf("info"));
  }

  public final void testTimeRange() throws Exception {
    final File log = file("time.log", "2019-05-01 10:00:00 ERROR before\n"
        + "2020-05-01 10:00:00 ERROR inside\n2021-05-01 10:00:00 ERROR after\n");
    final Properties p = config(log, "ERROR");
    p.setProperty("prop_key_time_range_use", "true");
    p.setProperty("prop_key_time_range_date_format", "yyyy-MM-dd HH:mm:ss");
    // This expression finds each line's timestamp, which is parsed with the format above and
    // compared with the begin and end dates.
    p.setProperty("prop_key_time_range_search_expression", "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d");
    p.setProperty("prop_key_time_range_begin_date", "2020-01-01 00:00:00");
    p.setProperty("prop_key_time_range_end_date", "2020-12-31 23:59:59");
    run(p, true);
    // Only the 2020 line lies between the begin and end dates.
    assertEquals("2020-05-01 10:00:00 ERROR inside\n", waitForOutput("inside\n"));
  }

  public final void testDynamicSearchFeedsTail() throws Exception {
    final File start = file("start.log", "ERROR user=bob failed\n");
    final File log = file("app.log", "login user=alice\nlogin user=bob\n");
    final Properties p = config(log, "login");
    p.setProperty("prop_key_dyn_use", "true");
    p.setProperty("prop_key_dyn_start_file.0", start.getAbsolutePath());
    p.setProperty("prop_key_dyn_reg_expr_1", "ERROR");
    p.setProperty("prop_key_dyn_reg_expr_2", "user=\\w+");
    run(p, true);
    // ERROR in start.log yields user=bob through the second expression, so of the login lines only
    // bob's is shown.
    assertEquals("login user=bob\n", waitForOutput("bob\n"));
    file("start.log", "ERROR user=carol failed\n");
    // Lets the worker pick up carol from start.log before app.log grows.
    Thread.sleep(500);
    file("app.log", "login user=dave\nlogin user=carol\n");
    // dave was never found in start.log, so only carol's new line appears.
    assertEquals("login user=bob\nlogin user=carol\n", waitForOutput("carol\n"));
  }

  public final void testInvalidDynamicExpressionStartsNoWorker() throws Exception {
    final File start = file("start.log", "ERROR user=bob failed\n");
    final File log = file("app.log", "login user=bob\n");
    final Properties p = config(log, "login");
    p.setProperty("prop_key_dyn_use", "true");
    p.setProperty("prop_key_dyn_start_file.0", start.getAbsolutePath());
    p.setProperty("prop_key_dyn_reg_expr_1", "log(in");
    p.setProperty("prop_key_dyn_reg_expr_2", "user=\\w+");
    run(p, true);
    // The main expression still works even though the dynamic expression "log(in" is invalid.
    assertEquals("login user=bob\n", waitForOutput("bob\n"));
    // Stop visits every worker; a half-built one threw PatternSyntaxException here.
    frame.getTailCommander().cleanup();
  }

  public final void testOutputLockTakenAgainKeepsOthersOut() throws Exception {
    run(config(file("a.log", ""), "ERROR"), true);
    // The controller has a null output area, and only its locking is exercised.
    final TailOutputController controller = new TailOutputController(frame, null, true);
    final Tail a = new GrepTail(controller, "a", null);
    controller.lock(a);
    controller.unlock(a);
    // The same tail can take the lock again after releasing it, and a second tail is refused while
    // it is held.
    assertTrue(controller.lock(a));
    assertFalse(controller.lock(new GrepTail(controller, "b", null)));
  }

  public final void testOutputFileRolls() throws Exception {
    final StringBuffer text = new StringBuffer();
    for (int i = 0; i < 20000; i++) {
      // Numbering from 100000 keeps every number six digits long, so every line is 59 characters;
      // 20000 lines make 1,180,000 bytes, more than 1 MiB but less than 2.
      text.append("ERROR line ").append(100000 + i).append(" of a log file that fills the output file\n");
    }
    final File log = file("big.log", text.toString());
    final File outFile = new File(dir, "out.txt");
    final Properties p = config(log, "ERROR");
    // With -1, the whole existing file is output, as the full-content comparison below shows.
    p.setProperty("prop_key_tail_lines", "-1");
    p.setProperty("prop_key_print_to_out_file", "true");
    p.setProperty("prop_key_output_in_main_panel", "false");
    p.setProperty("prop_key_outfile", outFile.getAbsolutePath());
    p.setProperty("prop_key_outfile_max_file_size", "1");
    p.setProperty("prop_key_outfile_max_file_no", "2");
    run(p, true);
    final String last = "ERROR line 119999 of a log file that fills the output file\n";
    // Waits until the current output file ends with the last line.
    for (int i = 0; i < 200 && !(outFile.exists() && new String(Files.readAllBytes(outFile.toPath())).endsWith(last)); i++) {
      Thread.sleep(50);
    }
    final File rolled = new File(dir, "out.txt.1");
    // The size limit of 1 is checked here as at least 1024 × 1024 bytes in the rolled file.
    assertTrue(rolled.length() >= 1024 * 1024);
    // The rolled file followed by the current one equals the input, so no line is lost or repeated
    // at the roll.
    assertEquals(text.toString(), new String(Files.readAllBytes(rolled.toPath())) + new String(Files.readAllBytes(outFile.toPath())));
    // With main-panel output off, nothing reaches standard output.
    assertEquals("", out.toString());
  }

  public final void testPollerDirectories() throws Exception {
    final File f = file("f.log", "");
    // A plain file given as a directory yields no matching files.
    assertTrue(new FileMatcher(null).listMatchingFiles(f).isEmpty());
    final FilePoller p = new FilePoller();
    p.setDirectories(new ArrayList());
    p.setDirectories(new ArrayList(Arrays.asList(dir.getPath())));
    p.setRemoveEmptyDirectories(true);
    p.setPollDirectories(true);
    // No file matched yet: the directories stay.
    assertEquals(Arrays.asList(dir.getPath()), p.collectDirectories());
    // Even with polling off and a file matched, the directory is still kept.
    p.setPollDirectories(false);
    p.setMatchedFiles(Arrays.asList(f.getPath()));
    assertEquals(Arrays.asList(dir.getPath()), p.collectDirectories());
  }
}
