package com.norvimex.fwk.persistence.dao.impl;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * This class is a data transfer object holding the definition of a scheduled job: its name, description,
 * cron or simple period, repetitions, parameters, time zone and next run date.  <PRE>
 * Bussiness Desc:
 * To carry the job data between the planning persistence layer and its callers.
 *</PRE>
 */
public class JobBeanDTO implements Serializable{
    /* Constants */
    /** {@code long} - Serial Version ID. */
    private static final long serialVersionUID = 1L;
    /** {@code int} - Constants value to determine if the repetition is indefinite. */
    public static int REPEAT_INDEFINITELY = -1;
    /* Attributes */
    /** {@code String} represents the name of the job reference that the administrator can show:*/
    private String jobName = null;
    /** {@code String} represents the name of the job reference that the administrator can show*/
    private String desc = "";
    /** {@code String} represents the time in between which the job will be executed: */
    protected String cronPeriod = null;
    /** {@code int} represents the time in between which the job will be executed: */
    protected int period;
    /** {@code int} represents the number of times that a job will be executed: */
    protected int repeat = REPEAT_INDEFINITELY;
    /** {@code Map} represents all the parameters related with the process: */
    protected Map parameters = new HashMap();
    /** {@code boolean} represents if the bean has been selected on the list: */
    private boolean selected = false;
    /** {@code boolean} represents if the bean cron or simple type period will be shown. */
    private boolean showCron = false;
    /** {@code TimeZone} represents the time zone for the job: */
    protected TimeZone timeZone = null;
    /** {@code Date} represents the next run date for the job: */
    protected Date nextRunDate = null;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isShowCron() {
        // A getter with a side effect: once a cron period is present the flag latches to true and
        // stays so after the period is cleared, until setShowCron(false).
        if (getCronPeriod() != null){
            this.showCron = true;
        }
        return showCron;
    }

    public void setShowCron(boolean showCron) {
        this.showCron = showCron;
    }

    public int getPeriod() {
        return period;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getCronPeriod() {
        return cronPeriod;
    }

    public void setCronPeriod(String cronPeriod) {
        this.cronPeriod = cronPeriod;
    }


    public int getRepeat() {
        return repeat;
    }

    /**
     * REPEAT_INDEFINITELY (-1) is the default; the value goes straight to SimpleTrigger as its
     * repeat count.
     */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * PlanningDAO reads this from REPEAT_INTERVAL and passes it to SimpleTrigger as the repeat
     * interval, which Quartz counts in milliseconds.
     */
    public void setPeriod(int period){
        this.period = period;
    }

    public String getPeriodString(){
        // No space before the unit; period 30 with the default repeat gives "30secs. -1
        // executions."
        return (getPeriod() + "secs. " + getRepeat() + " executions.");
    }

    /**
     * Values must be Serializable since PlanningDAO copies them into the Quartz JobDataMap.
     */
    public void addParameter(String _key, Serializable _serializable){
        parameters.put(_key, _serializable);
    }

    public Map getParameters() {
        return parameters;
    }

    public void setParameters(Map _map) {
        // Keeps the given map, not a copy; it must not be null because addParameter and
        // PlanningDAO.addProcess call methods on it.
        parameters = _map;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public Date getNextRunDate() {
        return nextRunDate;
    }

    public void setNextRunDate(Date nextRunDate) {
        this.nextRunDate = nextRunDate;
    }

}
