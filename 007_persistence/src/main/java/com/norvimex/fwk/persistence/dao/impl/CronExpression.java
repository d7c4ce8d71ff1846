package com.norvimex.fwk.persistence.dao.impl;

import java.text.ParseException;

import org.quartz.CronTrigger;

/**
 * This utility class is used to work as a wrapper for the quartz's cron expression in order to provide an easy way
 * to validate expressions before they get defined in the persistence layer.  <PRE>
 * Bussiness Desc:
 * Centralize the location of all related methods to handle the quartz scheduling of processes.
 *</PRE>
 */
public class CronExpression {
    private String cronExpression = null;

	public CronExpression(String _cronExpressionString) {
        // Nothing is parsed here or in the setter; isValid parses again on every call.
        cronExpression = _cronExpressionString;
	}


    public boolean isValid() {
        CronTrigger trigger = new CronTrigger();

        try {
            // Only ParseException maps to false; any other exception from the parser reaches the
            // caller.
            trigger.setCronExpression(cronExpression);
            return true;
        } catch (ParseException _parseException) {
            return false;
        }
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String _string) {
        cronExpression = _string;
    }
}
