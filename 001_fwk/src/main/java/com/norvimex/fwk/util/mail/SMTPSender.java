package com.norvimex.fwk.util.mail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Description:  SMTP Sender
 */
public class SMTPSender {

    /**
     *  Host Name String
     */
    protected String hostNameString;

    /**
     * From String
     */
    protected String fromString;

    /**
     * Recipient String
     */
    protected String recipientsString;

    /**
     * Subject String
     */
    protected String subjectString;

    /**
     * Body String
     */
    protected String bodyString;
    
    /**
     * Header String
     */
    protected String headerString;

    /**
     * Attached file String
     */
    protected String attachedFileString;

    /**
     * Off by default; passed to the mail session on each send.
     */
    protected boolean debug=false;



    public SMTPSender() {

    }

    /**
     * Sends a plain text mail through the configured SMTP host, with the header line and the
     * attached file when they are set
     * @throws MailException if the mail can't be built or sent
     */
    public void sendMail() throws MailException {
        try {
            // These are the JVM-wide system properties, so the host setting is visible to all code
            // in the process.
            Properties properties = System.getProperties();
            properties.put("mail.smtp.host", hostNameString);
            // The default session is shared across the JVM; with a null authenticator no login
            // credentials are supplied.
            Session session = Session.getDefaultInstance(properties, null);
            session.setDebug(debug);
            Message message = new MimeMessage(session);
            message.setSubject(subjectString);
            // Throws AddressException if the sender can't be parsed; it is wrapped below.
            message.setFrom(new InternetAddress(fromString));
            // Recipients are space separated; an invalid address ends the list, keeping those
            // parsed before it.
            message.setRecipients(
                Message.RecipientType.TO,
                toInternetAddress(recipientsString));
            message.setSentDate(new Date());
            // The header is a raw header line, "Name: value"
            if (headerString != null) {
                ((MimeMessage) message).addHeaderLine(headerString);
            }
            if (attachedFileString == null) {
                message.setText(bodyString);
            } else {
                // The body goes first, the file (full path) as an attachment after it
                MimeBodyPart bodyPart = new MimeBodyPart();
                bodyPart.setText(bodyString);
                MimeBodyPart filePart = new MimeBodyPart();
                filePart.attachFile(attachedFileString);
                MimeMultipart multipart = new MimeMultipart();
                multipart.addBodyPart(bodyPart);
                multipart.addBodyPart(filePart);
                message.setContent(multipart);
            }
            // Transport.send connects, sends and closes in one call.
            Transport.send(message);
        } catch (Exception ex) {
            // Any failure, including the NullPointerException Properties.put throws for a null
            // host, reaches callers as a MailException.
            throw new MailException(ex);
        }
    }

    /**
     * @throws Throwable
     */
    public void finalize() throws Throwable {

    }


    /**
     * Setter for attachedFileString
     * @param attachedFileString The attachedFileString to set, full path file.
     */
    public void setAttachedFileString(String attachedFileString) {
        this.attachedFileString = attachedFileString;
    }

    /**
     * Setter for bodyString
     * @param bodyString The bodyString to set.
     */
    public void setBodyString(String bodyString) {
        this.bodyString = bodyString;
    }

    /**
     * Setter for fromString
     * @param fromString The fromString to set.
     */
    public void setFromString(String fromString) {
        this.fromString = fromString;
    }

    /**
     * Setter for headerString
     * @param headerString The headerString to set.
     */
    public void setHeaderString(String headerString) {
        this.headerString = headerString;
    }
    /**
     * @param subjectString The subjectString to set.
     */
    public void setSubjectString(String subjectString) {
        this.subjectString = subjectString;
    }


    /**
     * Setter for hostNameString
     * @param hostNameString The hostNameString to set.
     */
    public void setHostNameString(String hostNameString) {
        this.hostNameString = hostNameString;
    }

    /**
     *  Setter for recipientsString
     * @param pRecipientsString The recipientsString to set.
     */
    public void setRecipientsString(String pRecipientsString) {
        recipientsString = pRecipientsString;
    }

    /**
     * Aux for InternetAddress[] convertion
     * @param pRecipientsString Space separated recipients
     * @return InternetAddress[]
     */
    protected InternetAddress[] toInternetAddress(String pRecipientsString) {
        // Splits on spaces after trimming, so "a@x  b@y " gives two addresses and an empty string
        // gives an empty array. A null string throws NullPointerException.
        List internetAddressList = new ArrayList();
        try {
            while (pRecipientsString.length() > 0) {
                pRecipientsString = pRecipientsString.trim();
                int idx = pRecipientsString.indexOf(' ');
                if (idx == -1) {
                    internetAddressList.add(
                        new InternetAddress(pRecipientsString));
                    break;
                }
                internetAddressList.add(
                    new InternetAddress(pRecipientsString.substring(0, idx)));
                // The remainder keeps its leading space; the trim at the top of the loop removes
                // it.
                pRecipientsString = pRecipientsString.substring(idx);
            };
        } catch (AddressException ex) {
            // An invalid address stops parsing; the addresses read so far are kept
        }
        // Copies into a typed array, since the raw List has no element type.
        InternetAddress[] recipientsAddress =
            new InternetAddress[internetAddressList.size()];
        for (int indx = 0; indx < recipientsAddress.length; indx++) {
            recipientsAddress[indx] =
                (InternetAddress) internetAddressList.get(indx);
        }
        return recipientsAddress;
    }

    /**
     * Return if debug mode
     * @return Returns the debug.
     */
    public boolean isDebug() {
        return debug;
    }
    /**
     * Setter for debug mode
     * @param debug The debug to set.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
    /**
     * Return the body string
     * @return Returns the bodyString.
     */
    public String getBodyString() {
        return bodyString;
    }
    /**
     * Return the FromString
     * @return Returns the fromString.
     */
    public String getFromString() {
        return fromString;
    }
    /**
     * Return the HostNameString
     * @return Returns the hostNameString.
     */
    public String getHostNameString() {
        return hostNameString;
    }
    /**
     * Return the recipientsString
     * @return Returns the recipientsString.
     */
    public String getRecipientsString() {
        return recipientsString;
    }
    /**
     * Return the subjectString
     * @return Returns the subjectString.
     */
    public String getSubjectString() {
        return subjectString;
    }
    
}
