package net.quanonor.regexassistant.util;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class RegExpressionGeneratorTest extends TestCase {


    /*
     * @see TestCase#setUp()
     */
    public final void setUp() {
        // Only checks that the constructor, which compiles every pattern map, does not throw.
        new RegExpressionGenerator();
    }

    /*
     * @see TestCase#tearDown()
     */
    public final void tearDown() {
    }

    
    public static void main(String[] args) {
        TestRunner.run(RegExpressionGeneratorTest.class);
    }

}
