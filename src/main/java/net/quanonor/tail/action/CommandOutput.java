package net.quanonor.tail.action;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Logger;

/**
 * 
 * Class <code>CommandOutput</code> is responsible capture
 * the stdout and stderr streams from the Command Processor.
 * If the stream ouput messages should be logged
 * in a File, then this will be done by this classes.
 * The detach condition for this is, that the command processor
 * is still running and the stream ouput stream has been closed
 * (<code>eof</code> is readed from the BufferedReader)
 *
 */

public final class CommandOutput extends Thread {

	private Logger logger;
	
	private BufferedReader br;
	
	private String _command;
	
	private String logFilePath;
	
	private InputStream _inputStream;
	
	private String _actionName;
	
	/**
	 * Volatile because cleanUp sets this flag from another thread while the read loop checks it.
	 */
	private volatile boolean stopped;
	
	boolean isStdout;
	
	/**
	 * 
	 * Constructor
	 *
	 * @param actionName, <code>string</code>
	 * @param command, <code>string</code>
	 * @param logFilePath, <code>string</code>
	 * @param isStdout, <code>boolean</code>
	 * @param inputStream, <code>InputStream</code>
	 */
	public CommandOutput(String actionName, String command, String logFilePath, 
			boolean isStdout, InputStream inputStream) {
		/*
		 * Set Name for this Action
		 */
		_actionName = actionName;
		
		/*
		 * Command line
		 */
		_command = command;
		
		this.logFilePath = logFilePath;
		
		this.isStdout = isStdout;
		
		/*
		 * Input stream from connected command processor
		 */
		_inputStream = inputStream;
		
		/*
		 * Logger
		 */
		logger = Logger.getLogger(getClass().getName());
		
		/*
		 * Start capturing the stream input in a thread of its own
		 */
		start();
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {		
		captureStream();
	}

	/* Capture the stream as long as
	 * no eof occurs.
	 * 
	 */
	private void captureStream() {
		String output = null;
		String label = (isStdout ? "Start Printing stdout." : "Start Printing stderr.");
		logger.finer(toString() + _actionName + " - " + _command + " - " + label);
		
		BufferedWriter bw = null;
		
		try {
			// The log file is opened in append mode, so earlier lines in it are kept. If opening
			// fails, bw stays null and the stream is still read to its end.
			bw = new BufferedWriter(new FileWriter(logFilePath, true));
		} catch (Exception e) {
			String errorMsg = "Error while creating FileWriter for file '"
				+ logFilePath + "'. Original message: " + e.getMessage();
				
			logger.warning(toString() + _actionName + " - " + _command + " - " + errorMsg);
		}

		/*-----------------------------------------------------------
		 * BufferedReader: "Read text from a character-input stream, 
		 * buffering characters"
		 * -----------------------------------------------------------
		 */
		try {
			// The loop calls readLine before it checks stopped, so a line read after cleanUp is
			// dropped. The flag is checked only after readLine returns.
			br = new BufferedReader(new InputStreamReader(_inputStream));
			
			/*-----------------------------------------------------------
			 * Loop until eof.
			 * -----------------------------------------------------------
			 */
			while ((output = br.readLine()) != null && !stopped) {
				// Without a log file the stream is still read to its end.
				if (bw != null) {
					bw.write(output);
					bw.write("\n");
					bw.flush();
				}
				
				System.out.println(output);
				System.out.println("\n");
			}
		} catch (Exception e) {
			String errorMsg = (isStdout ? "Error while reading Stdout. Original message: " 
					: "Error while reading Stderr. Original message: ");
			errorMsg += e.getMessage();
			logger.warning(toString() + _actionName + " - " + _command + " - " + errorMsg);
		} finally {
			// Fields are set to null after closing, so a later cleanUp skips streams that were
			// already closed here.
			if (_inputStream != null) {
			try {
				_inputStream.close();
				_inputStream = null;
			} catch (Exception e) {
				/*
				 * Ignore
				 */
			}
			}
			
			if (br != null) {
			try {
				br.close();
				br = null;
			} catch (Exception e) {
				/*
				 * Ignore
				 */
			}
			}
			
			// bw is local to this method, so it is closed only here and never by cleanUp.
			if (bw != null) {
			try {
				bw.close();
			} catch (Exception e) {
				/*
				 * Ignore
				 */
			}
			}
		}
		
		label = (isStdout ? "End Printing stdout." : "End Printing stderr.");
		logger.finer(toString() + _actionName + " - " + _command + " - " + label);
		
		logger.finer(toString() + "Good by!");
	}
	
	/**
	 * 
	 * Clean up after output stream has been received.
	 *
	 */
	public final void cleanUp() {
		logger.finer(toString() + "Cleaning up...");
		
		if (_inputStream != null) {
		try {
			_inputStream.close();
			_inputStream = null;
		} catch (Exception e) {
			/*
			 * Ignore
			 */
		}
		}
		
		// The input stream is closed before the flag is set, because the flag alone is only seen
		// after the next readLine returns.
		stopped = true;
		
		if (br != null) {
		try {
			br.close();
			br = null;
		} catch (Exception e) {
			/*
			 * Ignore
			 */
		}
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		return "[Command Action Output] - ";
	}

}
