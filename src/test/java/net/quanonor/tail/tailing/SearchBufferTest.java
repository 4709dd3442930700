package net.quanonor.tail.tailing;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * Test Unit for the SearchBuffer
 *
 */
public class SearchBufferTest extends TestCase {

  /**
   * Set up the test harness
   */
  public final void setUp() {
  }

  /**
   * Tear down the test harness
   */
  public final void tearDown() {
  }

  /**
   * A buffer over the given expressions, joining up to maxLines lines.
   */
  private static SearchBuffer buffer(final String[] expressions, final int maxLines) {
    final SearchBuffer buf = new SearchBuffer();
    buf.setNegated(true);
    buf.setMaxLines(maxLines);
    buf.setIncludePatterns(java.util.Arrays.asList(expressions));
    return buf;
  }

  public final void testMatchOverSeveralLines() {
    final SearchBuffer buf = buffer(new String[] {"begin\\nmiddle\\nend"}, 3);
    assertNull(buf.addLine("begin", 1));
    assertNull(buf.addLine("middle", 2));
    assertEquals("begin\nmiddle\nend", buf.addLine("end", 3));
  }

  public final void testExcludeExpression() {
    final SearchBuffer buf = buffer(new String[] {"ERROR", "disk"}, 1);
    buf.setExcludeExpression("ignore");
    assertEquals("ERROR disk full", buf.addLine("ERROR disk full", 1));
    assertNull(buf.addLine("ERROR disk ignore me", 2));
    assertNull(buf.addLine("ERROR net down", 3));
  }

  public final void testDuplicateSuppressed() {
    final SearchBuffer buf = buffer(new String[] {"A\\nB"}, 3);
    buf.addLine("A", 1);
    assertEquals("A\nB", buf.addLine("B", 2));
    // "A\nB\nC" starts at the same line as the match before.
    assertNull(buf.addLine("C", 3));
  }

  public final void testExpiredMatchIsReportedAgain() {
    final SearchBuffer buf = buffer(new String[] {"A\\nB"}, 2);
    buf.addLine("A", 1);
    assertEquals("A\nB", buf.addLine("B", 2));
    buf.setMaxLines(4);
    assertNull(buf.addLine("C", 3));
    // The match of line 1 has expired after two lines.
    assertEquals("A\nB\nC\nD", buf.addLine("D", 4));
  }

  public final void testRequiredPatternWithoutIncludePatterns() {
    final SearchBuffer buf = buffer(new String[0], 1);
    buf.setRequiredPattern("ERROR");
    assertNull(buf.addLine("info", 1));
    assertEquals("ERROR a", buf.addLine("ERROR a", 2));
  }

  /**
   * Main - for the JUnit testcase - to run the testcase outside an IDE
   */
  public static void main(java.lang.String[] args) {
    // Lets the test class run from the command line with the JUnit text runner.
    TestRunner.run(SearchBufferTest.class);
  }
}
