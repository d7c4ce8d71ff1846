package com.norvimex.fwk.util.mail;

/**
 * Settings for one mail: host, sender, recipients, subject, body, header and attachment path.
 * Fields are public, so they can change without the setters.
 */
public class SMTPPolicy {

    /**
     * All fields start as null; the getters return them unchanged.
     */
    public String hostNameString;
    public String fromString;
    public String recipientString;
    public String subjectString;
    public String bodyString;
    public String headerString;
    /**
     * Stored as a path only; this class never opens the file.
     */
    public String attachedFileString;
    /**
     * @return Returns the attachedFileString.
     */
    public String getAttachedFileString()
    {
	    return attachedFileString;
    }
    /**
     * @return Returns the bodyString.
     */
    public String getBodyString()
    {
	    return bodyString;
    }
    /**
     * @return Returns the fromString.
     */
    public String getFromString()
    {
	    return fromString;
    }
    /**
     * @return Returns the headerString.
     */
    public String getHeaderString()
    {
	    return headerString;
    }
    /**
     * @return Returns the hostNameString.
     */
    public String getHostNameString()
    {
	    return hostNameString;
    }
    /**
     * @return Returns the subjectString.
     */
    public String getSubjectString()
    {
	    return subjectString;
    }
    /**
     * @param attachedFileString The attachedFileString to set.
     */
    public void setAttachedFileString(String attachedFileString)
    {
	    this.attachedFileString = attachedFileString;
    }
    /**
     * @param bodyString The bodyString to set.
     */
    public void setBodyString(String bodyString)
    {
	    this.bodyString = bodyString;
    }
    /**
     * @param fromString The fromString to set.
     */
    public void setFromString(String fromString)
    {
	    this.fromString = fromString;
    }
    /**
     * @param headerString The headerString to set.
     */
    public void setHeaderString(String headerString)
    {
	    this.headerString = headerString;
    }
    /**
     * @param hostNameString The hostNameString to set.
     */
    public void setHostNameString(String hostNameString)
    {
	    this.hostNameString = hostNameString;
    }
    /**
     * @param subjectString The subjectString to set.
     */
    public void setSubjectString(String subjectString)
    {
	    this.subjectString = subjectString;
    }

	/**
	 * @return Returns the recipientString.
	 */
	public String getRecipientString() {
		return recipientString;
	}
	/**
	 * @param recipientString The recipientString to set.
	 */
	public void setRecipientString(String recipientString)
	{
		// Stored as given; not split or checked as addresses here.
		this.recipientString = recipientString;
	}
}
