/*
 * Before each test, the Quartz tables are created in database p5 from a script, a scheduler
 * factory is built over them without starting, and PlanningDAO is wired to the data source, the
 * factory and its scheduler. The DAO's changes are checked with direct JdbcTemplate queries on the
 * qrtz tables. Afterwards the scheduler is destroyed and the schema dropped, so the next test
 * starts with empty tables.
 */
package com.norvimex.fwk.persistence.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvimex.fwk.persistence.dao.impl.JobBeanDTO;
import com.norvimex.fwk.persistence.dao.impl.PlanningDAO;
import com.norvimex.fwk.persistence.test.Databases;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.Job;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

/** PlanningDAO on a Quartz 1.8 scheduler with a JDBC job store on HSQLDB. */
class PlanningDAOTest {

	private DataSource dataSource;
	private SchedulerFactoryBean schedulerFactory;
	private PlanningDAO dao;
	private JdbcTemplate jdbc;

	@BeforeEach
	void wire() throws Exception {
		dataSource = Databases.dataSource("p5");
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
		populator.addScript(new ClassPathResource("quartz/tables_hsqldb.sql"));
		// The populator runs its script on an explicit connection, which is closed afterwards.
		Connection connection = dataSource.getConnection();
		populator.populate(connection);
		connection.close();
		jdbc = new JdbcTemplate(dataSource);

		schedulerFactory = new SchedulerFactoryBean();
		schedulerFactory.setDataSource(dataSource);
		Properties properties = new Properties();
		properties.setProperty("org.quartz.scheduler.instanceName", "planningTest");
		properties.setProperty("org.quartz.threadPool.threadCount", "1");
		properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		// One worker thread is enough; the HSQLDB delegate supplies the job store's SQL for this
		// database.
		properties.setProperty("org.quartz.jobStore.driverDelegateClass", "org.quartz.impl.jdbcjobstore.HSQLDBDelegate");
		schedulerFactory.setQuartzProperties(properties);
		// The jobs are stored as org.quartz.Job: the application supplies what runs them.
		schedulerFactory.setJobFactory(bundle -> (Job) context -> { });
		// The scheduler is built but not started; rescheduleJob is later shown to start it.
		schedulerFactory.setAutoStartup(false);
		// With no Spring container around, afterPropertiesSet is what creates the scheduler that
		// getObject returns.
		schedulerFactory.afterPropertiesSet();

		dao = new PlanningDAO();
		dao.setDataSource(dataSource);
		dao.setSchedulerFactory(schedulerFactory);
		dao.setScheduler(schedulerFactory.getObject());
	}

	@AfterEach
	void shutdown() throws Exception {
		schedulerFactory.destroy();
		// Dropping the whole public schema removes the Quartz tables and rows between tests.
		jdbc.execute("DROP SCHEMA PUBLIC CASCADE");
	}

	private static JobBeanDTO cronJob(String name, String cron) {
		JobBeanDTO job = new JobBeanDTO();
		job.setJobName(name);
		job.setCronPeriod(cron);
		// Every cron job helper runs from now in UTC; that time zone id is what the cron row later
		// stores.
		job.setNextRunDate(new Date());
		job.setTimeZone(TimeZone.getTimeZone("UTC"));
		return job;
	}

	@Test
	void jobsAreAddedListedUpdatedAndRescheduledInTheQuartzTables() throws Exception {
		dao.addProcess(cronJob("nightly", "0 0 3 * * ?"));
		JobBeanDTO poll = new JobBeanDTO();
		poll.setJobName("poll");
		// A period in milliseconds, here 3600000 (one hour), gives a simple trigger rather than a
		// cron trigger.
		poll.setPeriod(3600000);
		dao.addProcess(poll);

		ResultSet triggers = dao.findAllPlanningProcesses();
		List names = new ArrayList();
		while (triggers.next()) {
			names.add(triggers.getString("TRIGGER_NAME"));
		}
		// The caller owns the connection behind the returned ResultSet and must close it.
		triggers.getStatement().getConnection().close();
		assertEquals(2, names.size());
		assertTrue(names.contains("nightly") && names.contains("poll"));

		List jobs = dao.findAllJobsProperties();
		assertEquals(2, jobs.size());
		// The cron job "nightly" comes first and "poll" second.
		assertEquals("0 0 3 * * ?", ((JobBeanDTO) jobs.get(0)).getCronPeriod());
		assertEquals(3600000, ((JobBeanDTO) jobs.get(1)).getPeriod());

		poll.setPeriod(120000);
		dao.updateSimpleTrigger(poll);
		// updateSimpleTrigger writes the new period, 120000, into REPEAT_INTERVAL.
		assertEquals(120000L, jdbc.queryForLong("SELECT REPEAT_INTERVAL FROM qrtz_simple_triggers WHERE TRIGGER_NAME = 'poll'"));

		// Updating "poll" with a cron expression removes its simple-trigger row and writes a cron
		// row with the expression and the UTC time zone id.
		dao.updateCronTrigger(cronJob("poll", "0 15 2 * * ?"));
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM qrtz_simple_triggers WHERE TRIGGER_NAME = 'poll'"));
		assertEquals("0 15 2 * * ?", jdbc.queryForObject("SELECT CRON_EXPRESSION FROM qrtz_cron_triggers WHERE TRIGGER_NAME = 'poll'", String.class));
		assertEquals("UTC", jdbc.queryForObject("SELECT TIME_ZONE_ID FROM qrtz_cron_triggers WHERE TRIGGER_NAME = 'poll'", String.class));
		// a job without a trigger row: the insert fails and the caller hears of it
		assertThrows(RuntimeException.class, () -> dao.updateCronTrigger(cronJob("ghost", "0 0 1 * * ?")));

		// After rescheduling, the scheduler is started, the nightly cron row holds the new
		// expression, and the job's detail row is still there.
		dao.rescheduleJob(cronJob("nightly", "0 30 4 * * ?"));
		assertTrue(schedulerFactory.getObject().isStarted());
		assertEquals("0 30 4 * * ?", jdbc.queryForObject("SELECT CRON_EXPRESSION FROM qrtz_cron_triggers WHERE TRIGGER_NAME = 'nightly'", String.class));
		assertFalse(jdbc.queryForList("SELECT JOB_NAME FROM qrtz_job_details WHERE JOB_NAME = 'nightly'").isEmpty());
	}
}
