/*
 * JUnit 3 tests for the file helpers, the two appenders and TimeStamp. Before each test, setUp
 * copies the help page from the class path into the user's home directory. The rolling tests work
 * in fresh temporary directories, so file counts depend only on the appender. main opens the Swing
 * test runner for this class.
 */
package net.quanonor.tail.util;

import java.io.File;

import junit.framework.TestCase;
import junit.swingui.TestRunner;

public class FileUtilTest extends TestCase {

    private String helpResource;
    
    private String helpPath;

    /**
     *  @see junit.framework.TestCase#setUp()
     */
    public final void setUp() throws Exception {
        new FileHelper();
        
        helpResource = "/net/quanonor/tail/html/help.html";
        
        helpPath = System.getProperty("user.home") + File.separator + "help.html";
        
        File f = new File(helpPath);
        // The old copy is removed first, so the test reads what this copy wrote. When the file is
        // absent, delete just returns false.
        f.delete();
        
        FileHelper.copyText(helpResource, helpPath);
        
        String copyPath = System.getProperty("user.home") + File.separator + "copy_help.html";
    }

    /**
     * The help page copied from the class path in setUp reads back as written.
     */
    public final void testCopyTextWritesResource() throws Exception {
        String resource = FileHelper.readResource(helpResource);
        // The resource must contain a known marker string, which shows it was actually found.
        assertTrue(resource.indexOf("Smart-Tail") != -1);
        // Both sides are trimmed, so only leading or trailing whitespace may differ.
        assertEquals(resource.trim(), FileHelper.readFile(new File(helpPath)).trim());
    }

    /**
     * Each roll shifts out -> out.1 -> out.2; the oldest falls away past maxFiles.
     */
    public final void testRollingKeepsMaxFiles() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("rolling").toFile();
        String out = new File(dir, "out").getPath();
        RollingFileAppender appender = new RollingFileAppender();
        appender.setMaxFiles(3);
        appender.open(out);
        String[] lines = {"a", "b", "c", "d"};
        // There is a roll before every line except the first. After "d", out holds d, out.1 holds
        // c and out.2 holds b; "a" was deleted on the third roll.
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                assertTrue(appender.roll());
            }
            appender.write(lines[i]);
        }
        appender.close();
        // write adds no line break, so each file holds exactly its letter.
        assertEquals("d", FileHelper.readFile(new File(out)));
        assertEquals("c", FileHelper.readFile(new File(out + ".1")));
        assertEquals("b", FileHelper.readFile(new File(out + ".2")));
        assertFalse(new File(out + ".3").exists());
        assertEquals(3, dir.list().length);
        // a lowered maxFiles holds from the next roll on
        appender.setMaxFiles(2);
        assertTrue(appender.roll());
        appender.close();
        assertEquals(2, dir.list().length);
    }

    /**
     * Only the file's name is indexed, not a folder whose name holds ".0".
     */
    public final void testRollingKeepsTheFolder() throws Exception {
        // The folder name contains ".0". Only the file name is indexed: result.log has no ".0", so
        // ".1" is appended to it.
        File dir = new File(java.nio.file.Files.createTempDirectory("rolling").toFile(), "app-1.0");
        dir.mkdir();
        String out = new File(dir, "result.log").getPath();
        RollingFileAppender appender = new RollingFileAppender();
        appender.setMaxFiles(3);
        appender.open(out);
        appender.write("a");
        assertTrue(appender.roll());
        appender.close();
        assertEquals("a", FileHelper.readFile(new File(out + ".1")));
    }

    /**
     * The numbered copy of "app.0.log" is never the file itself, so the first period is kept too.
     */
    public final void testDoubleAppenderKeepsEachPeriod() throws Exception {
        // At roll index 0 the numbered copy is app.1.log. After one roll it is app.2.log, while
        // app.0.log itself is recreated.
        String out = new File(java.nio.file.Files.createTempDirectory("double").toFile(), "app.0.log").getPath();
        NeverEndingDoubleFileAppender appender = new NeverEndingDoubleFileAppender();
        appender.open(out);
        appender.write("a");
        appender.roll();
        appender.write("b");
        appender.close();
        assertEquals("a", FileHelper.readFile(new File(out.replace(".0.", ".1."))));
        assertEquals("b", FileHelper.readFile(new File(out.replace(".0.", ".2."))));
    }

    /**
     * A write error, here of a full device, is thrown and not hidden by PrintWriter.
     */
    public final void testWriteTextReportsWriteError() throws Exception {
        try {
            // Writes to /dev/full fail for lack of space, so both writers are expected to throw.
            new net.quanonor.util.FileAccess().writeText("/dev/full", "x");
            fail();
        } catch (Exception expected) {}
        try {
            FileHelper.writeText("/dev/full", "x");
            fail();
        } catch (Exception expected) {}
    }

    public final void testNowKeepsFullTimestampAfterFormatNow() {
        TimeStamp.formatNow("yyyy");
        // 23 is the length of the full "yyyy-MM-dd HH:mm:ss.SSS" result. A result of 4 would mean
        // the "yyyy" pattern had reached now's formatter.
        assertEquals(23, TimeStamp.now().length());
    }

    /**
     *  @see junit.framework.TestCase#tearDown()
     */
    public final void tearDown() throws Exception {
    }

    /**
     * Run from command-line
     * 
     * @param args
     */
    public static void main(final String[] args) {
        // The class is looked up once and cached in testClass; TestRunner then shows the Swing
        // runner for it.
        TestRunner.run((testClass == null) ? (testClass = classForName("net.quanonor.tail.util.FileUtilTest")) : testClass);
    }

    static Class testClass;
    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError, so main need not declare it.
     */
    static Class classForName(String s) { 
        try { 
        return Class.forName(s); 
         } catch (ClassNotFoundException _ex) { 
           throw new NoClassDefFoundError(_ex.getMessage()); 
          } 
    }
    
}
