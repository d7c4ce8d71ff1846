package com.norvimex.fwk.util.mail;

/**
 * Description:  Mail message data: subject, body, sender and recipients
 */
public class Mail {
    /**
     *  Subject String of a mail
     */
    protected String subjectString = null;
    /**
     *  Body String of a mail
     */
    protected String bodyString = null;
    /**
     * From String of a mail
     */
    protected String fromString = null;
    /**
     * Recipient String of a mail
     */
    protected String recipientsString = null;
    /**
     * Getter for bodyString
     * @return Returns the bodyString.
     */
    public String getBodyString() {
        // All fields start as null and are returned as stored, with no checks.
        return bodyString;
    }
    /**
     * Getter for subjectString
     * @return Returns the subjectString.
     */
    public String getSubjectString() {
        return subjectString;
    }
    /**
     * Setter for bodyString
     * @param bodyString The bodyString to set.
     */
    public void setBodyString(String bodyString) {
        this.bodyString = bodyString;
    }
    /**
     * Setter for subjectString
     * @param subjectString The subjectString to set.
     */
    public void setSubjectString(String subjectString) {
        this.subjectString = subjectString;
    }
    /**
     * Returns the fromString.
     * @return String
     */
    public String getFromString() {
        return fromString;
    }
    /**
     * Returns the recipientsString.
     * @return String
     */
    public String getRecipientsString() {
        return recipientsString;
    }

    /**
     * Sets the fromString.
     * @param fromString The fromString to set
     */
    public void setFromString(String fromString) {
        // Stored as given; not parsed or checked as an address here.
        this.fromString = fromString;
    }

    /**
     * Sets the recipientsString.
     * @param recipientsString The recipientsString to set
     */
    public void setRecipientsString(String recipientsString) {
        // Kept as one string; this class does not split it into separate recipients.
        this.recipientsString = recipientsString;
    }

}
