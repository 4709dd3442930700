/*
 * Checks the three generator modes against exact expected strings, one sample per test, and main
 * runs them in the text runner.
 */
package net.quanonor.regexassistant.util;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class RegExpressionGeneratorTest extends TestCase {


    private RegExpressionGenerator generator;

    /*
     * @see TestCase#setUp()
     */
    public final void setUp() {
        // Each test gets a fresh generator, so the activePatterns choice left by one test cannot
        // carry into the next.
        generator = new RegExpressionGenerator();
    }

    /*
     * @see TestCase#tearDown()
     */
    public final void tearDown() {
    }

    public final void testGenerateCountsRunsAndEscapes() {
        assertEquals("\\p{Upper}\\p{Lower}{2}\\.\\d{3}", generator.generate("Abc.123"));
    }

    public final void testLineTerminatorAddsDotAllFlag() {
        assertEquals("(?s)\\p{Lower}\\s\\p{Lower}", generator.generate("a\nb"));
    }

    public final void testGenerateAlpha() {
        assertEquals("\\p{Alpha}+\\d\\s\\(", generator.generateAlpha("aB1 ("));
    }

    public final void testGenerateWord() {
        // The comma and the space form a single non-word run, emitted once as .+?.
        assertEquals("\\w+.+?\\w+", generator.generateWord("ab, c"));
    }

    
    public static void main(String[] args) {
        TestRunner.run(RegExpressionGeneratorTest.class);
    }

}
