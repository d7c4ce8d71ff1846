package com.norvimex.fwk.util.mail;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends mails through named SMTP policies. The policy file (policyFileNameString) is a properties
 * file whose keys are "policyName.property", the property being one of SMTPPolicy's:
 * hostNameString, fromString, recipientString, subjectString, bodyString, headerString,
 * attachedFileString.
 */
public class MailManager {

    static final Logger logger = LoggerFactory.getLogger(MailManager.class);

    public SMTPSender sMTPSender;
    public String hostNameString;
    public boolean bmailEnabled;
    public String policyFileNameString;
    /**
     * Starts false and changes only through setInitialized.
     */
    private boolean initialized;
    private static MailManager mailManager = null;
    /**
     * SMTPPolicy by name, read from the policy file
     */
    protected Hashtable policyHashtable = new Hashtable();

    /**
     * Creates the sender, pointed at hostNameString (the host of policies that name none)
     */
    public void initializeConfiguration()
    {
        sMTPSender = new SMTPSender();
        sMTPSender.setHostNameString(hostNameString);
    }

    /**
     * Sends the mail through the named policy: the mail's subject, body, sender and recipients
     * replace the policy's where they are set. Nothing is sent while mail is disabled.
     * @param sMTPPolicyNameString Policy name
     * @param mail Mail to send
     * @throws MailException if the policy is unknown or the mail can't be sent
     */
    public void sendMail(String  sMTPPolicyNameString, Mail mail) throws MailException
    {
        SMTPPolicy _policy = (SMTPPolicy) policyHashtable.get(sMTPPolicyNameString);
        if (_policy == null)
        {
            throw new MailException("Unknown SMTP policy: " + sMTPPolicyNameString);
        }
        if (!isMailEnabled())
        {
            return;
        }
        sMTPSender.setHostNameString(_policy.getHostNameString() != null ? _policy.getHostNameString() : hostNameString);
        sMTPSender.setFromString(mail.getFromString() != null ? mail.getFromString() : _policy.getFromString());
        sMTPSender.setRecipientsString(mail.getRecipientsString() != null ? mail.getRecipientsString() : _policy.getRecipientString());
        sMTPSender.setSubjectString(mail.getSubjectString() != null ? mail.getSubjectString() : _policy.getSubjectString());
        sMTPSender.setBodyString(mail.getBodyString() != null ? mail.getBodyString() : _policy.getBodyString());
        sMTPSender.setHeaderString(_policy.getHeaderString());
        sMTPSender.setAttachedFileString(_policy.getAttachedFileString());
        sMTPSender.sendMail();
    }

    /**
     * Protected, so code outside the package and subclasses gets the instance only through
     * getInstance.
     */
    protected MailManager()
    {

    }

    /**
     * Reads the configuration and the policies; call it again once the fields are set
     */
    public void initialize()
    {
        initializeConfiguration();
        initializePolicies();
        setInitialized(true);
    }

    /**
     * Reads the policies from the file named by policyFileNameString (none while it is unset)
     */
    public void initializePolicies()
    {
        policyHashtable = new Hashtable();
        if (policyFileNameString == null)
        {
            return;
        }
        try
        {
            Properties _properties = new Properties();
            InputStream _inputStream = new FileInputStream(policyFileNameString);
            try
            {
                _properties.load(_inputStream);
            }
            finally
            {
                _inputStream.close();
            }
            for (Enumeration _enumeration = _properties.propertyNames(); _enumeration.hasMoreElements();)
            {
                String _keyString = (String) _enumeration.nextElement();
                int _iPosition = _keyString.lastIndexOf('.');
                if (_iPosition < 0)
                {
                    logger.warn("SMTP policy key without a policy name skipped: " + _keyString);
                    continue;
                }
                String _nameString = _keyString.substring(0, _iPosition);
                SMTPPolicy _policy = (SMTPPolicy) policyHashtable.get(_nameString);
                if (_policy == null)
                {
                    _policy = new SMTPPolicy();
                    policyHashtable.put(_nameString, _policy);
                }
                BeanUtils.setProperty(_policy, _keyString.substring(_iPosition + 1), _properties.getProperty(_keyString));
            }
        }
        catch (Exception _exception)
        {
            logger.error("SMTP policies can't be read from " + policyFileNameString, _exception);
        }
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
