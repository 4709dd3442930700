/*
 * Static helper that prints a message and then pauses the calling thread; its constructor and run
 * do nothing.
 */
package net.quanonor.tail.test;

final class Sleeper
    extends Thread
{

    Sleeper(SmartTailTester smartTailTester)
    {
    }

    public static void sleepFor(long millis)
    {
        try
        {
            System.out.println("Sleeper - sleeping for "+millis+" ms...");
            sleep(millis);
        }
        catch(InterruptedException ex)
        {
            ex.printStackTrace();
        }
    }

    public final void run()
    {
    }

}
