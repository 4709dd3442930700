/*
 * Groups the tailing, regex-generator and file-util test classes into one suite and runs it from
 * main, in either a text or a Swing runner.
 */
package net.quanonor.tail;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;
import net.quanonor.regexassistant.util.RegExpressionGeneratorTest;
import net.quanonor.tail.tailing.SearchBufferTest;
import net.quanonor.tail.util.FileUtilTest;

/**
 * Runs the JUnit tests.<br><br>
 * 
 *
 */
public class JUnitTests extends TestCase{
    
    /**
     * While false, main uses the Swing runner, which is given this class and builds the tests from
     * its static suite method.
     */
    static boolean textMode = false;
    
    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new TestSuite(SearchBufferTest.class));
        suite.addTest(new TestSuite(RegExpressionGeneratorTest.class));
        suite.addTest(new TestSuite(FileUtilTest.class));
        return suite;
    }

    public static void main(String[] args){
        if (textMode){
            TestRunner.run(suite());
        }else{
            junit.swingui.TestRunner.run(JUnitTests.class);
        }
    }

}
