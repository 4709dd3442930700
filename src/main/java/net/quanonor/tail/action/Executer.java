package net.quanonor.tail.action;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quanonor.tail.gui.MainFrame;
import net.quanonor.tail.util.StringUtil;

/**
 * Class Executer.java is responsible to create, run a thread for every action,
 * which has to be exectued.
 * 
 */
public final class Executer {

	private Logger logger;

	private List actions;

	/**
	 * Static, so it is shared by every Executer. Each constructor replaces it with patterns for
	 * its own actions, keyed by expression text.
	 */
	private static Map patterns;
	
	private String searchText;
	
	private String filePath;
	
	private MainFrame gui;

	/**
	 * 
	 * Constructor
	 *
	 * @param gui, <code>MainFrame</code>
	 */
	public Executer(MainFrame gui) {
		logger = Logger.getLogger(getClass().getName());
		logger.finest(toString() + "Creating an Executer...");

		this.gui = gui;
		// initPatterns iterates this list in the constructor, so it must be non-null here even
		// though execute checks for null later.
		this.actions = gui.getActionConfigs();
		
		initPatterns();
	}

	/**
	 * 
	 * Gently ask the Executer to execute one or more actions for a specified 
	 * output string.
	 *
	 * @param file, tailed file
	 * @param output
	 */
	public final void execute(String file, String output) {
		logger.finest(toString() + "About to execute actions...");

		if (actions == null) {
			logger.finest(toString() + "No actions available.");
			return;
		}

		if (actions.isEmpty()) {
			logger.finest(toString() + "Actions are empty.");
			return;
		}

		if (output == null || "".equals(output)) {
			logger.finest(toString() + "Output String null or empty.");
			return;
		}
		
		// Kept in fields so findMatches and executeAction can read them. Two concurrent execute
		// calls on one Executer would overwrite each other's values.
		filePath = file;
		searchText = output;

		/*
		 * Find matches and put this in a list of results
		 */
		List results = findMatches();
		
		if (results.isEmpty()){
			logger.finest(toString() + "No results found. No execution.");
			return;
		}
		
		/* Execute actions
		 * 
		 */
		for (Iterator it = results.iterator(); it.hasNext(); ) {
			ActionResult e = (ActionResult)it.next();
			
			executeAction(e);
		}
	}
	
	/**
	 * Start for every action a thread for executing it's
	 * involved steps. Note: An action consists of one or more
	 * steps: pop-up, sound, mail or command execution.
	 * 
	 * @param result
	 */
	private void executeAction(ActionResult result) {
		// This value was written into the shared action map by findMatches for the current output.
		String propSearchResult = (String)result.get("key_action_result");
		String propExpression = (String)result.get("key_action_expressions");
		
		logger.finest(toString() + "Asking for Pop-Up...");
		String propPopUpFlag = (String)result.get("key_action_popup");
		if (propPopUpFlag != null && propPopUpFlag.trim().equalsIgnoreCase("TRUE")) {
			logger.finer(toString() + "Executing Pop-up for action: " + propExpression);

			PopUpManager.show(propExpression, propSearchResult, filePath);
		}

		logger.finest(toString() + "Asking for Sound...");
		String propSoundFlag = (String) result.get("key_action_sound");
		if (propSoundFlag != null && propSoundFlag.trim().equalsIgnoreCase("TRUE")) {
			String soundFile = (String) result
					.get("key_action_sound_file");
			logger.finer(toString() + "About to play sound for action: " + propExpression + " " + soundFile);
			//play sound
			SoundAction t = new SoundAction(soundFile);
			t.start(); 
		}

		logger.finest(toString() + "Asking for Mail...");
		String propMailFlag = (String) result.get("key_action_mail");
		if (propMailFlag != null && propMailFlag.trim().equalsIgnoreCase("TRUE")) {
			logger.finer(toString() + "Sending mail for action: " + propExpression);

			/*
			 * Start a Thread for sending mail.
			 */
			MailAction t = new MailAction(gui, propExpression, propSearchResult, filePath);
			t.start();
		}
		
		logger.finest(toString() + "Asking for Command...");
		String propCommandFlag = (String) result.get("key_action_command");
		if (propCommandFlag != null && propCommandFlag.trim().equalsIgnoreCase("TRUE")) {
			String commandLine = (String) result.get("key_action_command_line");
			String propWriteLogFiles = (String) result.get("key_action_command_write_logfiles");

			boolean propWriteLogFilesFlag = false;
			if (propWriteLogFiles.trim().equalsIgnoreCase("TRUE"))
				propWriteLogFilesFlag = true;
			
			try {
				/*
				 * Replace input values as command line parameters.
				 */
				commandLine = StringUtil.replaceLiteral(commandLine, "{expression}", propExpression);
				commandLine = StringUtil.replaceLiteral(commandLine, "{file}", filePath);
				commandLine = StringUtil.replaceLiteral(commandLine, "{result}", propSearchResult);
				
				logger.finer(toString() + "Executing command for action: " + propExpression
						+ ", Command: " + commandLine);

				/* Log files
				 * 
				 */
				String description = describeAction(result);
				// These stay empty strings when log files are off. When log files are on, either
				// may be null if its file could not be created.
				String stdoutFile = "";
				String stderrFile = "";
				if (propWriteLogFilesFlag) {
					stdoutFile = createStdoutLog();
					stderrFile = createStderrLog();
				}

				CommandAction act = new CommandAction(commandLine, 
						description,
						propWriteLogFilesFlag, 
						stdoutFile,
						stderrFile);
				act.start();
			} catch (Exception e) {
				logger.fine(toString() + "Failed to execute a command for result: " + 
						propExpression + ", Error Message is: " + e.getMessage());
			}
		}
	}
	
	/* Build a description to log what it has been done by smart-tail, e.g.
	 * 
	 * Example:
	 * Configuration	Alarm
	 * Search expr		Alarm [N-Z]
	 * File				/usr/local/tomcat/logs/catalina.out
	 * 
	 */
	private String describeAction(ActionResult result) {
		String config = gui.getTailCommander().getProperty("smarttail_configuration_name");
		String expression = (String)result.get("key_action_expressions");
		
		String description = "{Configuration name is: " + config + 
						", action expression is: " + expression + 
						", file is:" + filePath + 
						"}";
		
		return description;
	}
	
	/* Build the path for logging stdout for actions, which execute commands.
	 * 
	 * New logging files will be created, if a old files with the same already
	 * exists. Returns null if the log file can not be created.
	 * 
	 */
	private String createStdoutLog() {
		// Example: file /var/log/app.log and configuration Alarm give
		// dir/cmd_stdout_Alarm_app.log.log. If that file exists, the next names tried are
		// ...app.log.0.log, then ...app.log.1.log, and so on.
		String dir = gui.getCommandLogDirectory();
		File file = new File(filePath);
		String filename = file.getName();
		String configName = gui.getTailCommander().getProperty("smarttail_configuration_name");
		String logfile = dir + File.separator + "cmd_stdout_" + configName + "_" + filename;
		String ext = ".log";
		
		/*
		 * Create new logfiles for a new execution, e.g. for the same file and same
		 * configuration.
		 */
		String logfileWithExt = logfile + ext;
		int i = 0;
		File logfileToUse = new File(logfileWithExt);
		while (logfileToUse.exists()) {
			logfileWithExt = logfile + "." + (i++) + ext;
			
			logfileToUse = new File(logfileWithExt);
		}
		
		/*
		 * Create new log-file
		 */
		try {
			// The boolean returned by createNewFile is ignored, so the path is returned even when
			// the file already existed. Only an IOException yields null.
			logfileToUse.createNewFile();
			
			logger.finer(toString() + "Created new logile for command execution: " + logfileToUse.getAbsolutePath());
		} catch (IOException e) {
			logfileWithExt = null;
			
			logger.warning(toString() + "Failed to created new logile for command execution: " + logfileToUse.getAbsolutePath());
		}
		
		return logfileWithExt;
	}
	
	/* Build the path for logging stderr for actions, which execute commands.
	 * 
	 * New logging files will be created, if a old files with the same already
	 * exists. Returns null if the log file can not be created.
	 * 
	 */
	private String createStderrLog() {
		// Same naming scheme as createStdoutLog, with the prefix cmd_stderr_.
		String dir = gui.getCommandLogDirectory();
		File file = new File(filePath);
		String filename = file.getName();
		String configName = gui.getTailCommander().getProperty("smarttail_configuration_name");
		String logfile = dir + File.separator + "cmd_stderr_" + configName + "_" + filename;
		String ext = ".log";
		
		/*
		 * Create new logfiles for a new execution, e.g. for the same file and same
		 * configuration.
		 */
		String logfileWithExt = logfile + ext;
		int i = 0;
		File logfileToUse = new File(logfileWithExt);
		while (logfileToUse.exists()) {
			logfileWithExt = logfile + "." + (i++) + ext;
			
			logfileToUse = new File(logfileWithExt);
		}
		
		/*
		 * Create new log-file
		 */
		try {
			logfileToUse.createNewFile();
			
			logger.finer(toString() + "Created new logile for command execution: " + logfileToUse.getAbsolutePath());
		} catch (IOException e) {
			logfileWithExt = null;
			
			logger.warning(toString() + "Failed to created new logile for command execution: " + 
					logfileToUse.getAbsolutePath());
		}
		
		return logfileWithExt;
	}
	
	/**
	 * 
	 * Collect the actions whose expression matches the output string.
	 *
	 * @return list of matching actions
	 */
	private List findMatches() {
		List results = new ArrayList();
		
		logger.finest(toString() + "About extracting search results...");
		
		String propSearchResult = null;
		if (patterns == null)
			return results; //empty
		
		Pattern pattern = null;
		
		/*
		 * Try to find every pattern inside the string.
		 */
		logger.finest(toString() + "About to itterate through patterns (expressions)...");
		// HashMap order is undefined, so results do not follow the order of the configured
		// actions.
		for (Iterator it = patterns.values().iterator(); it.hasNext(); ) {
			pattern = (Pattern)it.next();
			
			String patternName = pattern.pattern();
			
			logger.finest(toString() + "Pattern: " + patternName);
			
			// Create a matcher with an input sequence and a pattern
			Matcher m = pattern.matcher(searchText);
			
			if (m.find()) {
				// Only the first match in the output is used, and group() is the whole matched
				// text.
				propSearchResult = m.group();
				
				logger.finest(toString() + "Found: " + propSearchResult);
			} else {
				/*
				 * Go over to the next pattern. There is no match.
				 */
				continue;
			}
			
			// Pattern keys are distinct, so each action is added at most once per call.
			for (Iterator iter = actions.iterator(); iter.hasNext(); ){
				
				ActionResult e = (ActionResult)iter.next();
				
				String propExpression = (String)e.get("key_action_expressions");
				
				/*
				 * Match expression
				 */
				if (propExpression != null && propExpression.equals(patternName)) {
					// The result is written into the action object held in the actions list, so it
					// stays there until a later match overwrites it.
					results.add(e);
					
					/*
					 * Note: It is possible that more than one action with the same
					 * expression, so the loop goes on to the others.
					 */
					e.put("key_action_result", propSearchResult);

					logger.finest(toString() + "Found Action for expression:" + propExpression);
				}
			}
		}
		
		return results;
	}

	/**
	 * 
	 * Iterate over the expressions of all actions
	 * and create Patterns for them.
	 * Patterns can be reused.
	 *
	 */
	private void initPatterns(){

		patterns = new HashMap();

		this.logger.finest(toString() + "Initializing pattern...");
		
		/*
		 * Compile a Pattern for every distinct expression.
		 */
		Iterator it = actions.iterator();
		this.logger.finest(toString() + "About to iterate through expressions...");
		while (it.hasNext()) {
			ActionResult e = (ActionResult) it.next();

			String propExpression = (String) e.get("key_action_expressions");
			
			this.logger.finest(toString() + "Expression: " + propExpression);

			/*
			 * Expression
			 */
			if (!patterns.containsKey(propExpression)) {
				// An invalid expression makes compile throw PatternSyntaxException out of the
				// constructor. A null expression throws NullPointerException.
				Pattern p = Pattern.compile(propExpression);
				patterns.put(propExpression, p);

				this.logger.finest(toString() + "Expression: "
						+ propExpression + " was added.");
			} else {
				this.logger.finest(toString() + "Expression: "
						+ propExpression + " was already added.");
			}
		}
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		return "[ Executer ] - ";
	}
}
