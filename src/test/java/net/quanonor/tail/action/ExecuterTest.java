/*
 * Runs the actions configured for one expression through an Executer over a console MainFrame and
 * checks what each action leaves behind. The actions covered are a command's log output with its
 * placeholders filled, two actions on the same expression, a command that floods stderr, mail
 * received by a local GreenMail SMTP server, a pop up window that a second match updates, and a
 * sound clip whose playing is seen through SoundAction's logger. setUp points user.home at a fresh
 * temporary directory, so every command log lands inside it. Each test must call load before using
 * executer, and tearDown cleans up only a frame that a test created.
 */
package net.quanonor.tail.action;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.mail.internet.MimeMessage;
import javax.swing.JTextArea;

import junit.framework.TestCase;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import net.quanonor.tail.gui.JFrameActionPopUp;
import net.quanonor.tail.gui.MainFrame;

/**
 * Actions on matches: each test loads a configuration with one action for the expression
 * "ERROR \w+" into a console MainFrame and hands a matching line of a log file to an Executer of
 * that frame, as TailOutputController does for each match of a run.
 */
public class ExecuterTest extends TestCase
{
    /**
     * Fresh directory that stands in for user.home, holding the configuration, the command logs
     * and any script a test writes.
     */
    private File dir;

    /**
     * Only the path of this file is used, as the file of the match; the file itself is never
     * written.
     */
    private File log;

    private MainFrame frame;

    private Executer executer;

    protected void setUp() throws Exception
    {
        // createTempFile reserves a unique name, and the delete and mkdirs that follow turn that
        // name into a directory.
        dir = File.createTempFile("actions", "");
        dir.delete();
        dir.mkdirs();
        // the command logs go to {user.home}/smarttail/commandLogs
        System.setProperty("user.home", dir.getPath());
        log = new File(dir, "app.log");
    }

    protected void tearDown()
    {
        if (frame != null) frame.getTailCommander().cleanup();
    }

    /**
     * Writes a configuration named test with actions switched on and expression 0. The Java
     * literal "\\\\w+" puts \\w+ into the file, which properties loading reads back as ERROR \w+.
     * The given settings are appended, then a frame is built on the file and an Executer is
     * created over that frame, so load must run before execute.
     */
    private void load(String settings) throws Exception
    {
        File config = new File(dir, "test.config");
        FileWriter w = new FileWriter(config);
        w.write("smarttail_configuration_name=test\nkey_action_on=TRUE\n"
                + "key_action_expressions.0=ERROR \\\\w+\n" + settings);
        w.close();
        frame = new MainFrame(true, false, config.getPath(), true);
        executer = new Executer(frame);
    }

    public void testCommandRunsWithPlaceholdersAndWritesLog() throws Exception
    {
        load("key_action_command.0=TRUE\nkey_action_command_write_logfiles.0=TRUE\n"
                + "key_action_command_line.0=echo {result} in {file} for {expression}\n");
        // ERROR \w+ matches "ERROR disk" in the line, so {result} becomes ERROR disk, {file}
        // becomes the log path and {expression} becomes ERROR \w+.
        executer.execute(log.getPath(), "x ERROR disk full");
        // The expected log name joins the configuration name test with the matched file's name
        // app.log.
        File out = new File(dir, "smarttail/commandLogs/cmd_stdout_test_app.log.log");
        // Polls up to 100 times at 100 ms, about 10 seconds, because the command's output can
        // appear after execute has returned.
        for (int i = 0; i < 100 && out.length() == 0; i++) Thread.sleep(100);
        String text = new String(java.nio.file.Files.readAllBytes(out.toPath()));
        assertEquals("ERROR disk in " + log.getPath() + " for ERROR \\w+\n", text);
    }

    public void testActionsSharingAnExpressionAllRun() throws Exception
    {
        load("key_action_command.0=TRUE\nkey_action_command_write_logfiles.0=TRUE\nkey_action_command_line.0=echo a\n"
                + "key_action_expressions.1=ERROR \\\\w+\nkey_action_command.1=TRUE\n"
                + "key_action_command_write_logfiles.1=TRUE\nkey_action_command_line.1=echo b\n");
        executer.execute(log.getPath(), "x ERROR disk full");
        // The log whose name carries .0 is expected to exist after both actions on the expression
        // have run, not only the first.
        assertTrue(new File(dir, "smarttail/commandLogs/cmd_stdout_test_app.log.0.log").exists());
    }

    /** stdout and stderr are read side by side, so a command filling its stderr pipe ends. */
    public void testCommandWritingMuchToStderrEnds() throws Exception
    {
        File script = new File(dir, "err.sh");
        FileWriter w = new FileWriter(script);
        // Writes 100000 'e' characters to stderr, more than a pipe usually buffers, and only then
        // prints done to stdout, so the script blocks before echo if stderr is left unread.
        w.write("head -c 100000 /dev/zero | tr '\\0' e >&2; echo done\n");
        w.close();
        load("key_action_command.0=TRUE\nkey_action_command_write_logfiles.0=TRUE\n"
                + "key_action_command_line.0=sh " + script + "\n");
        executer.execute(log.getPath(), "x ERROR disk full");
        File out = new File(dir, "smarttail/commandLogs/cmd_stdout_test_app.log.log");
        for (int i = 0; i < 100 && out.length() == 0; i++) Thread.sleep(100);
        // The stdout log must hold only the echo, with none of the stderr flood mixed in.
        assertEquals("done\n", new String(java.nio.file.Files.readAllBytes(out.toPath())));
    }

    public void testMailIsDeliveredToSmtpServer() throws Exception
    {
        // MailAction connects to the SMTP default port of the configured server
        GreenMail server = new GreenMail(new ServerSetup(25, "localhost", "smtp"));
        server.start();
        try
        {
            load("key_action_mail.0=TRUE\naction_mail_to=ops@localhost\n"
                    + "action_mail_smtp_server=localhost\n");
            executer.execute(log.getPath(), "x ERROR disk full");
            // Waits up to 10 seconds for one message to arrive.
            assertTrue(server.waitForIncomingEmail(10000, 1));
            MimeMessage[] messages = server.getReceivedMessages();
            assertEquals(1, messages.length);
            assertEquals("ops@localhost", messages[0].getAllRecipients()[0].toString());
            String body = GreenMailUtil.getBody(messages[0]);
            // The body is passed as the assertion message so that a failure shows what was sent;
            // it must contain both the matched text and the file path.
            assertTrue(body, body.indexOf("ERROR disk") >= 0 && body.indexOf(log.getPath()) >= 0);
        }
        finally
        {
            // Stopping in finally frees port 25 even when an assertion above fails.
            server.stop();
        }
    }

    public void testPopUpShowsAndIsUpdated() throws Exception
    {
        load("key_action_popup.0=TRUE\n");
        executer.execute(log.getPath(), "x ERROR disk full");
        assertEquals("ERROR disk", waitForPopUpText("ERROR disk"));
        // The second match for the same expression must replace the text of the existing pop up;
        // waitForPopUpText fails if a second pop up becomes visible.
        executer.execute(log.getPath(), "x ERROR net down");
        assertEquals("ERROR net", waitForPopUpText("ERROR net"));
    }

    /**
     * The text of the one visible pop up for the action's expression, once it shows expected.
     */
    private String waitForPopUpText(String expected) throws Exception
    {
        // Returns the last text seen, which is null if no pop up showed, so that the caller's
        // assertEquals reports what was actually found.
        String text = null;
        // Polls up to 100 times at 100 ms and stops early once the text equals expected.
        for (int i = 0; i < 100 && !expected.equals(text); i++)
        {
            Thread.sleep(100);
            // Reset on each pass, so that only pop ups visible in this pass count and the
            // one-pop-up check is not tripped by the previous pass.
            text = null;
            Frame[] frames = Frame.getFrames();
            for (int f = 0; f < frames.length; f++)
            {
                if (frames[f] instanceof JFrameActionPopUp && frames[f].isVisible())
                {
                    // The pop up's title is the expression of the action.
                    assertEquals("ERROR \\w+", frames[f].getTitle());
                    // text is still null unless an earlier visible pop up was found in this pass,
                    // so a second one fails here.
                    assertNull("one pop up per title", text);
                    text = findTextArea(frames[f]).getText();
                }
            }
        }
        return text;
    }

    /**
     * Depth-first search of the component tree that returns the first JTextArea found, or null
     * when there is none.
     */
    private static JTextArea findTextArea(Container c)
    {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof JTextArea) return (JTextArea) children[i];
            if (children[i] instanceof Container)
            {
                JTextArea area = findTextArea((Container) children[i]);
                if (area != null) return area;
            }
        }
        return null;
    }

    public void testSoundPlaysConfiguredClip() throws Exception
    {
        // The clip is located on the classpath, so getResource must find the wav among the
        // resources.
        String url = MainFrame.class.getResource("/net/quanonor/tail/sound/KDE_Notify.wav").toString();
        load("key_action_sound.0=TRUE\nkey_action_sound_file.0=" + url + "\n");
        // the configured clips load in the background
        for (int i = 0; i < 100 && Sounds.getClip(url) == null; i++) Thread.sleep(100);
        final List messages = new ArrayList();
        final boolean[] played = new boolean[1];
        // The handler collects every message logged by SoundAction and raises the played flag on
        // the first one containing Playing.
        Logger logger = Logger.getLogger(SoundAction.class.getName());
        // Level.ALL lets records of every level through the logger to the handler.
        logger.setLevel(Level.ALL);
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) { messages.add(r.getMessage()); if (r.getMessage().indexOf("Playing") >= 0) played[0] = true; }
            public void flush() {}
            public void close() {}
        });
        executer.execute(log.getPath(), "x ERROR disk full");
        for (int i = 0; i < 100 && !played[0]; i++) Thread.sleep(100);
        // a clip that is not loaded fails right after "Playing"
        Thread.sleep(500);
        // Joining the collected messages into one string lets a single search cover all of them
        // and shows them all on failure.
        assertTrue(messages.toString(), messages.toString().indexOf("Playing sound file: " + url) >= 0);
        assertTrue(messages.toString(), messages.toString().indexOf("Failed") < 0);
    }
}
