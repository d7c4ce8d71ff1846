/*
 * Manages Quartz jobs in two ways: by scheduling through the injected Scheduler, and by reading
 * and writing the Quartz trigger tables directly through the DataSource. Job definitions travel as
 * JobBeanDTO. addProcess builds a JobDetail and picks a simple or cron trigger, then addJob
 * registers both with the scheduler. rescheduleJob removes the trigger named after the job and
 * adds the job again. Every job and trigger uses the group "DEFAULT", and each trigger takes the
 * job's name. So dataSource must be set before the JDBC methods run, and scheduler before the
 * scheduling methods.
 */
package com.norvimex.fwk.persistence.dao.impl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

/**
 * This is the JDBC implementation specialized to work with the planning component.  <PRE>
 * Bussiness Desc:
 * To encapsulate all the details related with processing the persistence layer.
 *</PRE>
 */
public class PlanningDAO extends BaseDAO implements Serializable {

    /** {@code long} - Serial Version ID. */
    private static final long serialVersionUID = -1876459618354406588L;
    /** DataSource - Data SourceUsed for the current DAO. */
    private DataSource dataSource = null;
    /** SchedulerFactoryBean | The reference to the scheduler factory. */
    public SchedulerFactoryBean schedulerFactory = null;
    /** Scheduler - Scheduler to be used for job manipulations. */
    private Scheduler scheduler = null;

    /**
     * This method is used to select the jobs state of execution
     * @return ResultSet which represents the the cursor corresponding to the list of processes
     * found.
     * @throws SQLException
     */
    public ResultSet findAllPlanningProcesses() throws SQLException {
        Connection conn = null;
        PreparedStatement ps = null;
        String sqlQuery = "Select * from qrtz_triggers";
        // The caller receives the open ResultSet. Its statement and connection are not closed
        // here.
        conn = dataSource.getConnection();
        ps = conn.prepareStatement(sqlQuery);
        ResultSet result = ps.executeQuery();
        return result;
    }
    /**
     * This method is used to read the cron and simple triggers as job beans.
     * @return List of JobBeanDTO, one for each trigger found.
     * @throws SQLException
     */
    public List findAllJobsProperties() throws SQLException {
        Connection conn = null;
        PreparedStatement ps = null;
        String sqlQuery = "SELECT TRIGGER_NAME, CRON_EXPRESSION FROM QRTZ_CRON_TRIGGERS ";

        // The cron rows are read first and the simple rows after them. Cron beans get cronPeriod
        // and keep period 0. Simple beans keep cronPeriod null and take REPEAT_INTERVAL as their
        // period. The description copies the trigger name.
        conn = dataSource.getConnection();
        try {
        ps = conn.prepareStatement(sqlQuery);
        ResultSet result = ps.executeQuery();

        List planningBean = new ArrayList();
        while(result.next()){
            JobBeanDTO job = new JobBeanDTO();
            job.setJobName(result.getString("TRIGGER_NAME"));
            job.setDesc(result.getString("TRIGGER_NAME"));
            job.setCronPeriod(result.getString("CRON_EXPRESSION"));
            planningBean.add(job);
        }

        // The first statement is closed before ps is reused. The finally block closes only the
        // second one.
        ps.close();
        sqlQuery = "SELECT TRIGGER_NAME, REPEAT_INTERVAL FROM qrtz_simple_triggers";
        ps = conn.prepareStatement(sqlQuery);
        result = ps.executeQuery();
        while(result.next()){
            JobBeanDTO job = new JobBeanDTO();
            job.setJobName(result.getString("TRIGGER_NAME"));
            job.setDesc(result.getString("TRIGGER_NAME"));
            job.setPeriod(result.getInt("REPEAT_INTERVAL"));
            planningBean.add(job);
        }
        return planningBean;
        } finally {
            if (ps != null) ps.close();
            // The connection is closed even when a query fails.
            conn.close();
        }

    }

    public void rescheduleJob(JobBeanDTO _jobBeanDTO) throws SchedulerException {

        schedulerFactory.getObjectType();
        scheduler.start();
        // This works because createSimpleTrigger and createCronTrigger name the trigger after the
        // job. Unscheduling by job name therefore removes the old trigger before addProcess adds
        // the new one.
        scheduler.unscheduleJob(_jobBeanDTO.getJobName(), "DEFAULT");

        addProcess(_jobBeanDTO);
    }

    public void addProcess(JobBeanDTO _jobBeanDTO) throws SchedulerException {
        // construct job info
        if (_jobBeanDTO == null) {
            throw new SchedulerException("Job is null");
        }

        JobDetail jobDetail = new JobDetail(_jobBeanDTO.getJobName(), "DEFAULT", Job.class);
        if(_jobBeanDTO.getParameters().size() > 0)
            jobDetail.getJobDataMap().putAll(_jobBeanDTO.getParameters());
        // This is put after the parameters, so it overrides any parameter that is also keyed
        // "ProcessName".
        jobDetail.getJobDataMap().put("ProcessName", _jobBeanDTO.getJobName());
        Trigger trigger = null;
        // Only a null cronPeriod selects a simple trigger. Any non-null value, even an empty one,
        // goes through cron parsing. A parse failure surfaces as a SchedulerException that carries
        // only the message.
        if (_jobBeanDTO.getCronPeriod() == null) {
            trigger = createSimpleTrigger(_jobBeanDTO);
        }
        else {
            try {
                trigger = createCronTrigger(_jobBeanDTO);
            }
            catch (Exception _exception) {
                throw new SchedulerException(_exception.getMessage());
            }
        }
        addJob(jobDetail, trigger);
    }

    protected void addJob(JobDetail _jobDetail, Trigger _simpleTrigger) throws SchedulerException {
        try {
            scheduler.scheduleJob(_jobDetail, _simpleTrigger);
        }
        catch (Exception _exception) {
            // Every failure is wrapped, including a SchedulerException thrown by scheduleJob, so
            // the original becomes the cause.
            throw new SchedulerException(_exception);
        }
    }

    protected SimpleTrigger createSimpleTrigger(JobBeanDTO _jobBeanDTO) {

        // The trigger starts now and has no end time. The DTO's default repeat of -1 is Quartz's
        // indefinite repeat count, and the period is passed as the repeat interval.
        return new SimpleTrigger(_jobBeanDTO.getJobName(), "DEFAULT", new Date(),null,_jobBeanDTO.getRepeat(), _jobBeanDTO.getPeriod());

    }

    protected CronTrigger createCronTrigger(JobBeanDTO _jobBeanDTO) throws ParseException {

        TimeZone timeZone = (_jobBeanDTO.getTimeZone() );

        // Both the trigger name and the job name are the DTO's job name. nextRunDate becomes the
        // start time. The constructor parses the cron expression and throws ParseException when it
        // is invalid.
        CronTrigger cronTrigger = new CronTrigger(_jobBeanDTO.getJobName(), "DEFAULT", _jobBeanDTO.getJobName(), "DEFAULT",
                                                  _jobBeanDTO.getNextRunDate(),null, _jobBeanDTO.getCronPeriod(), timeZone);
        return cronTrigger;

    }

    public void updateCronTrigger(JobBeanDTO jobBeanDTO){
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = dataSource.getConnection();
            // Runs on its own connection and removes both the simple and the cron rows, so a job
            // that had a simple trigger ends with only the cron row inserted below.
            deleteElements(jobBeanDTO);
            // The positional insert requires the table to hold exactly these four columns in this
            // order: name, group, expression and time zone id.
            String insert = "INSERT INTO QRTZ_CRON_TRIGGERS values(?, ?, ?, ?)";
            ps = conn.prepareStatement(insert);
            ps.setString( 1, jobBeanDTO.getJobName());
            ps.setString( 2, "DEFAULT");
            ps.setString( 3, jobBeanDTO.getCronPeriod());
            TimeZone timeZone = jobBeanDTO.getTimeZone();
            // The time zone id "GMT-03:00" is written when the bean has no time zone.
            ps.setString(4, timeZone != null ? timeZone.getID() : "GMT-03:00");
            ps.execute();

        } catch (SQLException sqlException) {
            throw new RuntimeException(sqlException);
        } finally {
            close(ps, conn);
        }
    }

    public void updateSimpleTrigger(JobBeanDTO jobBeanDTO){
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = dataSource.getConnection();
            String update = "UPDATE QRTZ_SIMPLE_TRIGGERS SET REPEAT_INTERVAL = ? WHERE TRIGGER_NAME = ?";
            ps = conn.prepareStatement(update);
            // Parameter indexes follow the placeholders: 1 is the interval and 2 is the name. When
            // no row matches, nothing changes and no error is raised.
            ps.setString( 2, jobBeanDTO.getJobName());
            ps.setInt( 1, jobBeanDTO.getPeriod());
            ps.execute();
        } catch (SQLException sqlException) {
            throw new RuntimeException(sqlException);
        } finally {
            close(ps, conn);
        }
    }
    /**
     * Closes the statement and then the connection of an update; a failing close is ignored.
     */
    private void close(PreparedStatement ps, Connection conn) {
        try {
            if (ps != null) ps.close();
            if (conn != null) conn.close();
        } catch (SQLException closeException) {
        }
    }
    /**
     * Deletes the simple and cron trigger rows of the given job.
     */

    private void deleteElements(JobBeanDTO jobBeanDTO)throws SQLException{
        Connection conn = dataSource.getConnection();
        PreparedStatement stmt = null;
        try {

        String simple = "DELETE FROM QRTZ_SIMPLE_TRIGGERS WHERE TRIGGER_NAME = ? ";
        stmt = conn.prepareStatement(simple);
        stmt.setString(1, jobBeanDTO.getJobName());
        stmt.executeUpdate();
        // The first statement is closed before the second is prepared, so only one is open at a
        // time.
        stmt.close();

        String cron = "DELETE FROM QRTZ_CRON_TRIGGERS WHERE TRIGGER_NAME = ?";
        stmt = conn.prepareStatement(cron);
        stmt.setString(1, jobBeanDTO.getJobName());
        stmt.executeUpdate();

        } finally {
            if (stmt != null) stmt.close();
            conn.close();
        }
    }
    /**
     * Required before findAllPlanningProcesses, findAllJobsProperties and the update methods.
     */
    public void setDataSource(DataSource _dataSource) {
        dataSource = _dataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * @param _scheduler
     */
    public void setScheduler(Scheduler _scheduler) {
        // Required before addProcess and rescheduleJob, which call it directly.
        this.scheduler = _scheduler;
    }

    /**
     * @param _schedulerFactory the schedulerFactory to set
     */
    public void setSchedulerFactory(SchedulerFactoryBean _schedulerFactory) {
        this.schedulerFactory = _schedulerFactory;
    }

}
