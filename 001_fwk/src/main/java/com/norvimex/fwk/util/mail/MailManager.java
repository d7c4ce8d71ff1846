package com.norvimex.fwk.util.mail;

public class MailManager {

    public SMTPSender sMTPSender;
    public String hostNameString;
    public boolean bmailEnabled;
    public String policyFileNameString;
    /**
     * Starts false and changes only through setInitialized.
     */
    private boolean initialized;
    private static MailManager mailManager = null;

    public void initializeConfiguration()
    {
    }

    public void sendMail(String  sMTPPolicyNameString, Mail mail) throws MailException
    {

    }

    /**
     * Protected, so code outside the package and subclasses gets the instance only through
     * getInstance.
     */
    protected MailManager()
    {

    }

    public void initialize()
    {

    }

    public void initializePolicies()
    {

    }

    /**
     * @return Returns the initialized.
     */
    public boolean isInitialized()
    {
	    return initialized;
    }

    /**
     * @return Returns the bmailEnabled.
     */
    public boolean isMailEnabled()
    {
	    return bmailEnabled;
    }

    /**
     * @param initialized The initialized to set.
     */
    public void setInitialized(boolean initialized)
    {
	    this.initialized = initialized;
    }

    /**
     * @param mailEnabled The bmailEnabled to set.
     */
    public void setMailEnabled(boolean mailEnabled)
    {
	    bmailEnabled = mailEnabled;
    }

    /**
     * @return Returns the manager.
     */
    public static MailManager getInstance() 
    {
         // Creates the instance and calls initialize only on the first call; later calls return
         // the same object.
         if (mailManager == null) 
         {
             mailManager = new MailManager();
             mailManager.initialize();
         }
        
        return mailManager;
    }
}
