/*
 * Sends one notification mail on a low-priority thread, built from a matched expression, its
 * matched text and the tailed file path. The constructor only keeps these values and does not
 * start the thread. run reads recipient, sender, SMTP server and optional login from the
 * properties of the frame's tail commander, builds a plain-text message and sends it, either over
 * an explicitly connected transport with credentials or through the static Transport.send. Any
 * exception inside the send block is logged as a warning and ends the thread.
 */
package net.quanonor.tail.action;

import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;

import net.quanonor.tail.gui.MainFrame;

/**
 * Class MailAction.java is responsible to execute an action, which sends
 * mail to a specified SMTP server and user info as sender and receiver.
 * 
 * The mail body contains information about search expression, search
 * result and filename.
 * 
 */
public final class MailAction extends Thread {

	private Logger logger;
	
	private String expression;
	
	private String searchResult;
	
	private String filePath;
	
	private MainFrame gui;
	
	public MailAction(MainFrame gui, String expression, String searchResult, 
			String filePath) {
		super();

		// The mail runs at minimum priority; nothing is sent until a caller invokes start().
		setPriority(Thread.MIN_PRIORITY);
		
		this.gui = gui;
		this.expression = expression;
		this.searchResult = searchResult;
		this.filePath = filePath;
		
		logger = Logger.getLogger(getClass().getName());
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		String subject = "Smart-Tail Info";
		
		String body = "Found expression:\n"
			+ expression + "\n\n"
			+ "in file\n"
			+ filePath + "\n\n"
			+ "Search result is:\n"
			+ searchResult;
		
		String mailTo = gui.getTailCommander().getProperty("action_mail_to");
		String mailFrom = gui.getTailCommander().getProperty("action_mail_from");
		// An empty sender falls back to the recipient address, so mail.from and the From header
		// get a value.
		if ("".equals(mailFrom))
			mailFrom = mailTo;
		
		String smtpServer = gui.getTailCommander().getProperty("action_mail_smtp_server");
		String smtpAuthOn = gui.getTailCommander().getProperty("action_mail_smtp_auth_on");
		// A missing auth flag becomes empty so the later trim() calls need no null check; any
		// value other than TRUE, in any letter case, sends without login.
		if (smtpAuthOn == null)
			smtpAuthOn = "";
		String user = gui.getTailCommander().getProperty("action_mail_smtp_auth_user");
		String passwd = gui.getTailCommander().getProperty("action_mail_smtp_auth_password");
		
		java.util.Properties props = new java.util.Properties();
		/*
		 * Host property for SMTP host
		 */
		props.put("mail.smtp.host", smtpServer);

		/*
		 * Set Mail user
		 */
		props.put("mail.user", "Smart-Tail mailer");

		/*
		 * Set protocol
		 */
		props.put("mail.transport.protocol", "smtp");

		/*
		 * From-property
		 */
		props.put("mail.from", mailFrom);

		/*
		 * To-property
		 */
		props.put("mail.to", mailTo);

		if (smtpAuthOn.trim().equalsIgnoreCase("TRUE")) {
			// mail.smtp.auth makes the SMTP transport authenticate when it connects.
			props.put("mail.smtp.auth", "true");
		}

		try {
			javax.mail.Transport	transport = null;
			if (smtpAuthOn.trim().equalsIgnoreCase("TRUE")) {
				
			} else {
			}

			javax.mail.Session session = null;
			// No authenticator is given; the user name and password are used only when the
			// transport is connected below.
			session = javax.mail.Session.getInstance(props, null);
			session.setDebug(false);

			javax.mail.Message msg = new javax.mail.internet.MimeMessage(session);

			//--------- From
			if (mailFrom != null && !"".equals(mailFrom))
				msg.setFrom(new InternetAddress(mailFrom));
			else
				msg.setFrom();
			
			//--------- To
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailTo, false));
			
			//--------- Subject
			msg.setSubject(subject);
			
			/*
			 * Add the X-mailer header to the message. Has no kind
			 * of semantic importance.
			 */
			msg.addHeader("X-Mailer", "Smart-Tail");
			
			msg.setSentDate(new java.util.Date());
			
			msg.setText(body);

			logger.finer(toString() + "Trying to send mail");
			
			// With authentication on, saveChanges updates the headers before the explicit send to
			// every recipient; without it, Transport.send opens and closes its own connection from
			// the session properties.
			if (smtpAuthOn.trim().equalsIgnoreCase("TRUE")) {
				transport = session.getTransport("smtp");
				transport.connect(smtpServer, user, passwd);
				msg.saveChanges();
				transport.sendMessage(msg, msg.getAllRecipients());
				transport.close();
			} else
				javax.mail.Transport.send(msg);
			
			logger.finer(toString() + "Success sending mail.");
		} catch (Exception e) {
			String errorMsg = e.getLocalizedMessage();
			// Some mail exceptions carry no message; then the stack trace is printed and a generic
			// text is logged instead.
			if (errorMsg == null) {
				e.printStackTrace();
				errorMsg = toString() + "Mail Error. No Description available.";
			}
			logger.warning(toString() + errorMsg);
		}
	}

	/**
	 * Includes the expression so that log lines show which action the mail belongs to.
	 */
	public final String toString(){
		return "[ MailAction for expression: " + expression + " ] - ";
	}
}
