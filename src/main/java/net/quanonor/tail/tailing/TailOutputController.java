package net.quanonor.tail.tailing;

import java.util.logging.Logger;

import net.quanonor.tail.action.Executer;
import net.quanonor.tail.gui.JFrameStatistics;
import net.quanonor.tail.gui.MainFrame;
import net.quanonor.tail.gui.OutputArea;
import net.quanonor.tail.util.RollingFileAppender;
import net.quanonor.tail.util.TimeStamp;

/**
 * 
 * <li>Provides the ability to write lines out to a pluggable
 *  text area.
 * 
 * */
public final class TailOutputController {
    
    /**
     * Shared output sink for all tails. write() is synchronized. lock() gives one tail at a time
     * the output, using thread priorities 10, 1 and 5 for holder, refused and released.
     */
    private Logger logger = Logger.getLogger(getClass().getName());
    private boolean locked;
    private Tail lockHolder;
     
    private boolean firstWrite = true;
    
    // Graphical mode. Access to main window.
    private MainFrame mainWindow;
    
    private OutputArea outputPanel;
    private boolean writeToFile;
    private boolean showInGui;
    private String outputFile;
    private Executer actionHandler;
    private boolean consoleMode;
    private boolean suppressGui;
    
    private RollingFileAppender appender;
    
    public TailOutputController( MainFrame mainWindow, OutputArea activePanel, boolean console ) {
        this.mainWindow = mainWindow;
        this.outputPanel = activePanel;
        this.consoleMode = console;
        
        actionHandler = new Executer( mainWindow );
    }
    
    public final void setOutputPanel( OutputArea nextPanel ) {
        this.outputPanel = nextPanel;
    }
    
    private void openOutputFile() {
        outputFile = mainWindow.getTailCommander().getOutputFile();
        writeToFile = mainWindow.getTailCommander().isWriteToFile();
        if( writeToFile ) {
            
        	// An existing appender is closed but kept, so the file count and size settings are
        	// read only when it is first created.
        	if( appender != null ) {
	        	appender.close();
	        }
        	
            if( appender == null ) {
        	    appender = new RollingFileAppender();
            	if( mainWindow != null ) {
            		TailManager tailCommander = mainWindow.getTailCommander();
            		if( tailCommander != null ) {
            			
            			String maxFileNoKey = "prop_key_outfile_max_file_no";
            			String maxFileNoStr = tailCommander.getProperty( maxFileNoKey );
            			// parseInt throws if the property is missing or non-numeric, and nothing
            			// here catches it. Values of zero or less are clamped to 1.
            			int noFiles = Integer.parseInt( maxFileNoStr );
            			if(noFiles <= 0) noFiles = 1;
            			appender.setMaxFiles( noFiles );
            			
            			String maxFileSizeKey = "prop_key_outfile_max_file_size";
            			String maxFileSizeStr = tailCommander.getProperty( maxFileSizeKey );
            			int maxFileSize = Integer.parseInt( maxFileSizeStr );
            			if( maxFileSize <= 0 ) maxFileSize = 1;
            			appender.setMaxFileSize( maxFileSize );
            		}
            	}
            }
            
        	try {
	            appender.open( outputFile );
	        } catch (Exception e) {
	            // A failed open turns file output off for all later writes.
	            writeToFile = false;
	            logger.warning("Could not get a Writer for output file: " + outputFile + ". No output file is written.");
	            return;
	        }
	    	
	    	appender.setFileName( outputFile );
            
        }       
    }
    
    public final void setSuppressGui( boolean b ) {
        suppressGui = b;
    }
    
    public final synchronized boolean write( String line, 
                                             Tail fromTail,
                                             boolean withFileName, 
                                             String filename,
                                             boolean withLogLine,
                                             boolean addDate ) {
        
        // Statistics, log forwarding and actions all see the raw line before any prefix. They run
        // even when neither GUI nor file output is on.
        if( !consoleMode ) {
	        // Collect information for statistics. Before the additional
	        // ASCII information is added to the match.
	        JFrameStatistics.getInstance().collect( fromTail, line, filename );
	        MainFrame.forwardLogLine( line, filename );
        }
        
        if( mainWindow.isActionsOn() ) {
	        // ok, commands can be executed.
	        actionHandler.execute( filename, line );
        }
        
        // Are we appending log data to the GUI?
        // Are we appending log data to a file?
        // If none was set we return immediately.
        if( !showInGui && !writeToFile ) {
            return true;
        }
        
        // Open output file if neccessary for this.write command.
        if( appender == null && writeToFile ) {
            // The output file is opened lazily on the first write that needs it.
            openOutputFile();
        }
        
        StringBuffer lineBuffer = new StringBuffer();
        
        // With withLogLine, each line becomes "timestamp\tfilename\tline". Otherwise the first
        // write after lock() or markNewFile() gets a header such as "===> a.log - timestamp
        // <===\n".
        if( withLogLine ) {
           if( addDate ) {
            lineBuffer.append( TimeStamp.now() ); // add Timestamp
            lineBuffer.append("\t");
           }
           if( withFileName ) {
           lineBuffer.append(filename);          // add Filename
           lineBuffer.append("\t");
           }
        } else {
           if( firstWrite && withFileName ) {
           lineBuffer.append( "===> " ); // add Pointer (if) first write
           lineBuffer.append( filename );        // add Filename (if) first write
           if( addDate ) {
            lineBuffer.append(" - ");             // add seperator (if) first write
            lineBuffer.append( TimeStamp.now() ); // add Timestamp
           }
           lineBuffer.append(" <===\n");         // add Pointer (if) first write
           }
        }  
           
        lineBuffer.append( line );       // add text
	
        // Allow the write only if something shall be written to the GUI
        if( showInGui ) {
            if( this.consoleMode ) {
                System.out.print( lineBuffer.toString() );
                
            } else {

            	boolean success;
            	
            	// Normal GUI mode.
                if( outputPanel != null ) {
                    
                    // We are running in GUI mode and have an Text Output area.
                    
                	if( !suppressGui ) {
                		
		                success = outputPanel.addText( lineBuffer.toString() );
		                // false means the pane is full. The line then goes to a new panel, which
		                // becomes the primary output.
		                if( !success ) {
		                    // End of content pane reached
		                    // Have to create a new text pane.
		                    OutputArea nextPanel = outputPanel.createNextPanel();
		                    
		                    nextPanel.addText( lineBuffer.toString() );
		                    
		                    mainWindow.setPrimaryOutput( nextPanel );
		                    outputPanel = nextPanel;
		                }
	                }
                    
                }
            }
        } 
        
	        // Write to file.
	        if( this.writeToFile ) {
	        	
	            // Rolls before the write. A failed roll disables later writes, but this line is
	            // still passed to write().
	            if( appender.needsRoll() ) {
	            	try {
		            	appender.roll();
		            } catch( Exception e ) {
		            	logger.warning("Error rolling output file: '" + outputFile + "'. Will do not try to write to output file any longer." );
		                writeToFile = false;
		            }
	            }
	            
	            try {
	            	appender.write( lineBuffer.toString() );
	            } catch (Exception e) {
	                logger.warning("Error writing to output file: '" + outputFile + "'. Will do not try to write to output file any longer." );
	                writeToFile = false;
	            }
	        }
        // Cleared after any write that gets past the early return, so the header appears once per
        // lock.
        firstWrite = false;
        
        return true;
    }
    
    public final void setWriteToFile( boolean b ) {
        writeToFile = b;
    }
    
    public final void setShowInGui( boolean b ) {
        showInGui = b;
    }
    
    public final void setOutputFile( String f ) {
        outputFile = f;
    }
    
    public final void setActionHandler( Executer executer ) {
        actionHandler = executer;
    }
    
    public final boolean isConsoleMode() {
        return consoleMode;
    }
    
    public final void exitProgram() {
        mainWindow.exitProgram();
    }
    
    /**
     * Exceptions are swallowed. Setting appender to null makes the next file write reopen the
     * file.
     */
    public final void closeOutputFile() {
        try {
            if( appender != null ) {
                appender.close();
            	appender = null;
            }
        } catch( Exception e ) { }
    }
    
    /**
     * Lock this controller for the given Tail.
     * 
     * @param owner of the lock.
     * @return true, if the owner was granted an lock. False, if already owned.
     */
    public final synchronized boolean lock( Tail owner ) {
        // Free: the caller takes the lock. Same holder: granted again. Another tail while locked:
        // refused and lowered in priority. Holder still set but unlocked: handed over.
        if( this.lockHolder == null ) {
            this.lockHolder = owner;
            owner.setPriority( Thread.MAX_PRIORITY );
            firstWrite = true;
            this.locked = true;
            return true;
        }
        
        if( this.lockHolder == owner ) {
            this.locked = true;
            return true;
        }
        
        if( this.lockHolder != owner && this.locked ) {
            owner.setPriority( Thread.MIN_PRIORITY );
            return false;
        }
        
        if( this.lockHolder != owner && !this.locked ) {
            this.lockHolder = owner;
            owner.setPriority( Thread.MAX_PRIORITY );
            firstWrite = true;
            this.locked = true;
            return true;
        }
        
        throw new RuntimeException( "TextFileControler.setLocked(): >>>> The application should never reach this point." );
    }
    
    /**
     * Tries to release a lock by the owner.
     * 
     * @param owner owner of the currently held lock.
     */
    public final synchronized void unlock( Tail owner ) {
        // lockHolder is kept after unlock. lock() then relies on the locked flag. The owner must
        // not be null, since its priority is always reset here.
        if( this.lockHolder == null || this.lockHolder == owner ) {
            this.locked = false;
            owner.setPriority( Thread.NORM_PRIORITY );
        }
    }
    
    public final void markNewFile() {
        firstWrite = true;
    }
    
}
