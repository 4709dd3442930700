/*
 * A thread that writes one numbered line per second for 100 seconds to a fixed file path and
 * echoes each line to standard output. The lines switch between "Seconds" and "seconds" on each
 * pass, so neighbouring lines always differ. Each line is flushed before the one-second sleep, so
 * the file grows while the thread runs. main prints a greeting and then starts the thread.
 */
package net.quanonor.tail.test;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class FileFiller 
    extends Thread 
{

    /**
     *  @see java.lang.Thread#run()
     */
    public final void run() {
        BufferedWriter writer = null;
        // Flipped at the end of each pass: even i gives "0 Seconds after start", odd i gives "1
        // seconds after start".
        boolean altered = true;
        
        try {
            writer = new BufferedWriter(new FileWriter("C:/dev/test_autofill.txt"));
            
            for (int i = 0; i < 100; i++) {
                if (altered == true) {
                    System.out.println(i + " Seconds after start");
                    writer.write(new StringBuffer().append(i).append(" Seconds after start").append("\n").toString());
                }
                else {
                    System.out.println(i + " seconds after start");
                    writer.write(i + " seconds after start\n");
                }
                // Flushed before sleeping, so every line is on disk a second before the next one
                // is written.
                writer.flush();
                sleep(1000);
                altered = (altered == true ? false : true);
            }
        } 
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        } 
        finally {
            try {
                // If the FileWriter could not be created, writer is still null here, and the
                // resulting exception is swallowed by the catch below.
                writer.close();
            } 
            catch (Exception ex) {
                // IGNORED
            }
        }
    }


    /**
     * @param args
     */
    public static void main(String[] args) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Hello");
        buffer.append(" ");
        buffer.append("world.");
        System.out.println(buffer);
        
        FileFiller filler = new FileFiller();
        // start runs run on a new thread, so main returns at once while the writing goes on for
        // about 100 seconds.
        filler.start();
    }

}
