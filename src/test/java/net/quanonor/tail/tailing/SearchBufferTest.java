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
   * Main - for the JUnit testcase - to run the testcase outside an IDE
   */
  public static void main(java.lang.String[] args) {
    // Lets the test class run from the command line with the JUnit text runner.
    TestRunner.run(SearchBufferTest.class);
  }
}
