package com.norvimex.fwk.util.mail;

/**
 * Description:  Exception raised by the mail utilities
 */
public class MailException extends Exception {

    /**
	 * serial version UID variable
	 */
	private static final long serialVersionUID = 6250964802248040362L;

	/**
     * Default constructor
     */
    public MailException() {
        // No message and no cause.
        super();
    }

    /**
     * Default constructor based on String message
     * @param pMessage Exception message
     */
    public MailException(String pMessage) {
        super(pMessage);
    }

    /**
     * Default constructor based on a Throwable Objects
     * @param pException Cause of the exception
     */
    public MailException(Throwable pException) {
        // SMTPSender.sendMail wraps every exception it catches this way, so the original failure
        // is reachable through getCause.
        super(pException);
    }

}
