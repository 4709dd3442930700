package net.quanonor.tail.gui;

import java.awt.Component;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import junit.framework.TestCase;

import net.quanonor.tail.util.FileHelper;

import org.netbeans.jemmy.ComponentChooser;
import org.netbeans.jemmy.JemmyProperties;
import org.netbeans.jemmy.TestOut;
import org.netbeans.jemmy.operators.JButtonOperator;
import org.netbeans.jemmy.operators.JFrameOperator;

/**
 * Starts Smart-Tail through its start class under Xvfb: the license agreement comes first, Accept
 * opens the main window, and a console grep run prints its matches.
 */
public class TailTest extends TestCase {

    private static final String LICENSE_TITLE = "Smart-Tail - License Agreement";

    public void testAcceptOpensMainWindow() throws Exception {
        Tail.main(new String[0]);
        // Waits until a showing frame with exactly this title appears.
        JFrameOperator license = new JFrameOperator(new Showing(LICENSE_TITLE));
        // Nothing opens the main window before the agreement is accepted.
        assertNull(Showing.find("Smart-Tail"));

        new JButtonOperator(license, "Accept").push();
        JFrameOperator main = new JFrameOperator(new Showing("Smart-Tail"));

        assertTrue(main.getSource() instanceof MainFrame);
        assertFalse(license.getSource().isShowing());
        main.dispose();
    }

    public void testConsoleGrepPrintsMatches() throws Exception {
        File dir = new File(System.getProperty("user.home"), "tailtest" + System.nanoTime());
        dir.mkdirs();
        String log = new File(dir, "app.log").getAbsolutePath();
        String props = new File(dir, "grep.props").getAbsolutePath();
        FileHelper.writeText(log, "alpha one\nbeta two\nalpha three\n");
        // Backslashes become slashes because Properties.load treats a backslash as an escape
        // character.
        FileHelper.writeText(props, "prop_key_file.0=" + log.replace('\\', '/')
                + "\nprop_key_reg_expression.0=alpha\n");

        // A console grep run ends its JVM, so it runs in its own one, started by main below, with
        // its own home so that the configuration it remembers stays out of the other tests.
        ProcessBuilder builder = new ProcessBuilder(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "--add-exports", "java.base/sun.security.action=ALL-UNNAMED",
                "-Duser.home=" + dir,
                "-cp", System.getProperty("java.class.path"),
                getClass().getName(), "-console", "-grep", props);
        // Merges standard error into the read stream. One reader then drains both, and the failure
        // message carries the child's errors.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        StringBuffer out = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Read to the end before waitFor, since a child blocked on a full output pipe would never
        // exit.
        for (String line; (line = reader.readLine()) != null;) out.append(line).append('\n');

        // The child's whole output serves as the failure message.
        assertEquals(out.toString(), 0, process.waitFor());
        assertTrue(out.toString(), out.indexOf("alpha one\n") >= 0);
        assertTrue(out.toString(), out.indexOf("alpha three\n") >= 0);
        assertTrue(out.toString(), out.indexOf("beta two") < 0);
    }

    /**
     * Entry of the console run's JVM: starts Smart-Tail with the arguments and accepts the
     * agreement; the program ends itself when the grep is done.
     */
    public static void main(String[] args) {
        // Silences Jemmy so its log stays out of the output the parent checks.
        JemmyProperties.setCurrentOutput(TestOut.getNullOutput());
        Tail.main(args);
        // Tail.main has returned with the agreement showing. Accepting it from here lets the grep
        // run.
        new JButtonOperator(new JFrameOperator(new Showing(LICENSE_TITLE)), "Accept").push();
    }

    /** Chooses the showing frame with exactly the given title. */
    private static final class Showing implements ComponentChooser {
        private final String title;

        Showing(String title) {
            this.title = title;
        }

        static Frame find(String title) {
            Frame[] frames = Frame.getFrames();
            for (int i = 0; i < frames.length; i++) {
                if (new Showing(title).checkComponent(frames[i])) return frames[i];
            }
            return null;
        }

        public boolean checkComponent(Component comp) {
            // Matches the exact title only, so "Smart-Tail" never matches the agreement frame, and
            // hidden frames never match. The cast assumes only frames are offered.
            return comp.isShowing() && title.equals(((Frame) comp).getTitle());
        }

        public String getDescription() {
            return "showing frame \"" + title + "\"";
        }
    }
}
