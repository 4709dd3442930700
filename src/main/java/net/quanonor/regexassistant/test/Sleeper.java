package net.quanonor.regexassistant.test;

/**
 * Pause helper for the GUI test; the thread itself is never started.
 */
final class Sleeper extends Thread {

	/**
	 * Sleeps for the given number of milliseconds, logging the pause.
	 * @param millis
	 */
	public static void pause(final long millis) {
		try {
			System.out.println("Sleeper - sleeping for " + millis + " ms...");
			sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing.
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
	}

	
	Sleeper(RegExpAssistantTester regExpAssistantTester) {
	}

}
