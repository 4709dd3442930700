/*
 * A Jemmy GUI scenario for the Tail application. main hands the class name to Jemmy's Test runner,
 * which calls runIt. runIt copies a demo log from the class path into the user's home directory,
 * starts the application and accepts the licence window. It then finds the main window by its
 * exact title, appends an item to the window's first combo box, selects it and pauses. The finally
 * block deletes the demo log on every path. runIt returns 0 on success and 1 on any exception.
 */
package net.quanonor.tail.test;

import java.io.File;
import java.io.IOException;

import net.quanonor.tail.util.FileHelper;

import org.netbeans.jemmy.ClassReference;
import org.netbeans.jemmy.Scenario;
import org.netbeans.jemmy.Test;
import org.netbeans.jemmy.operators.FrameOperator;
import org.netbeans.jemmy.operators.JButtonOperator;
import org.netbeans.jemmy.operators.JComboBoxOperator;
import org.netbeans.jemmy.operators.JFrameOperator;
import org.netbeans.jemmy.operators.Operator;

public class SmartTailTester 
    implements Scenario
{
    
    public static void main(String[] args) {
        Test.main(new String[]{"net.quanonor.tail.test.SmartTailTester"});
    }

    /**
     *  @see org.netbeans.jemmy.Scenario#runIt(java.lang.Object)
     */
    public final int runIt(Object obj) {
        try {
            // The demo log is written before the application starts. The finally block removes it
            // even when a later step throws.
            prepareDemoLog();
            
            new ClassReference("net.quanonor.tail.gui.Tail").startApplication();
            System.out.println("+++ Starting");
            // The licence window comes first; Accept opens the main window.
            new JButtonOperator(new JFrameOperator("Smart-Tail - License Agreement"), "Accept").push();
            // Titles compare by substring by default, and the licence window's title contains
            // "Smart-Tail" too, so the main window is looked up by its exact title.
            JFrameOperator mainFrame = new JFrameOperator(new FrameOperator.FrameByTitleFinder(
                    "Smart-Tail", new Operator.DefaultStringComparator(true, true)));
            System.out.println("+++ mainFrame: class name = "+mainFrame.getClass().getName());
            
            new Sleeper(this);
            Sleeper.sleepFor(1000);
            
            // With only a container given, Jemmy picks the first combo box it finds in the main
            // window.
            JComboBoxOperator comboBox = new JComboBoxOperator(mainFrame);
            comboBox.addItem("Glasgow");
            
            // addItem appends, so the new item is last. With 3 existing items, count is 4 and
            // index 3 is selected.
            int count = comboBox.getItemCount();
            comboBox.getItemAt(count-1);
            comboBox.selectItem(count-1);

            // This pause happens while the demo log still exists, because finally runs only after
            // it.
            Sleeper.sleepFor(5000);
            
        } 
        catch (Exception ex) {
            ex.printStackTrace();
            // finally still runs before this value is returned, so the demo log is deleted on
            // failure too.
            return 1;
        }
        finally {
          deleteDemoLog();
        }
        
        return 0;
    }
    
    private void prepareDemoLog() 
        throws Exception
    {
        // The demo log is read as a classpath resource and written to the file system path.
        String path = getDemoLogPath();
        try {
            String txt = FileHelper.readResource("/net/quanonor/tail/test/smart_tail_demo.log");
            String tmpDir = System.getProperty("user.home");
            // Builds the same path that getDemoLogPath returns, so deleteDemoLog removes exactly
            // this file.
            path = tmpDir+File.separator+"smart_tail_demo.log";
            FileHelper.writeText(path, txt);
        } 
        catch (IOException ex) {
            System.err.println("Failed to prepare demo. Could not write demo.log to local file system.");
            System.err.println(ex.getMessage());
            ex.printStackTrace();
            // The IOException is wrapped in an unchecked exception. In runIt it reaches the
            // generic catch, which leads to result 1.
            throw new RuntimeException("Failed to prepare demo. Could not write demo.log to local file system.", ex);
        }
    }
    
    private void deleteDemoLog() {
        String path = getDemoLogPath();
        File f = new File(path);
        // When preparation failed before writing, no file exists and nothing is deleted.
        if (f.exists()) {
            f.delete();
        }
    }
    
    private static String getDemoLogPath() {
        String tmpDir = System.getProperty("user.home");
        return tmpDir + File.separator + "smart_tail_demo.log";
    }

}
