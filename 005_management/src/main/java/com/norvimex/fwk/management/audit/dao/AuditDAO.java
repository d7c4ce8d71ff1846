/*
 * Persists and queries audit records, wrapping persistence failures in ManagementException. Each
 * write builds an Audit stamped with the current time and saves it through the inherited create.
 * Searches assemble a query over Audit from whichever filters are non-null, and then write an Info
 * audit record of the request. History purging bypasses the persistence manager and deletes old
 * rows from rs_audit with plain JDBC on the injected DataSource, using the retention period from
 * AuditDAOConfiguration. The purge cutoff is kept in a field so the follow-up audit message can
 * report it.
 */
package com.norvimex.fwk.management.audit.dao;

import com.norvimex.fwk.management.ManagementException;
import com.norvimex.fwk.management.audit.AuditSourceConstants;
import com.norvimex.fwk.management.audit.AuditTypeConstants;
import com.norvimex.fwk.management.audit.impl.Audit;
import com.norvimex.fwk.persistence.IPersistenceManager;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.dao.impl.BaseDAO;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class AuditDAO extends BaseDAO implements Serializable {

	private static final long serialVersionUID = -1876459618354406588L;

	public static final String[] AUDIT_TYPES_ARRAY = {
		AuditTypeConstants.AUDIT_TYPE_INFO,
		AuditTypeConstants.AUDIT_TYPE_WARNING,
		AuditTypeConstants.AUDIT_TYPE_ERROR,
	};

	/**
	 * Fixed-size view backed by AUDIT_TYPES_ARRAY, so add or remove on it throws
	 * UnsupportedOperationException.
	 */
	public static final List AUDIT_TYPES_LIST  =
		Arrays.asList(AuditDAO.AUDIT_TYPES_ARRAY);

	/**
	 * Supplies minStorageDays for the purge cutoff and must be set through setConfiguration before
	 * any purge runs.
	 */
	private AuditDAOConfiguration configuration;
	/**
	 * Used only by the JDBC purge; every other query and write goes through the persistence
	 * manager.
	 */
	private DataSource dataSource = null;

	/**
	 * Cutoff from the most recent purge. It is transient, so it is not serialized and is null
	 * after deserialization until the next purge.
	 */
	private transient Date lastDepurationBaseDate;

	public AuditDAO() {}

	/**
	 * The inherited lookup returns a List, and any count other than exactly one match yields null
	 * rather than an error.
	 */
	public Object findByPrimaryKey(Object key) throws ManagementException {
		try {
		List auditList = (List) super.findByPrimaryKey(key);
		if (auditList.size() != 1) {
			return null;
		}
		Audit audit = (Audit) auditList.get(0);
		return audit;
		} catch (PersistenceException e) {
			throw new ManagementException(e);
		}
	}

	/**
	 * Each non-null filter adds one condition, joined with AND. Dates are inclusive bounds, user
	 * must match exactly, and type, source, host address and host name match as substrings.
	 * Results are newest first and capped at maxRows, which must not be null because its intValue
	 * is read. loggedOnUser is not a filter; it becomes the user of the Info audit written after
	 * the search.
	 */
	public List findByParameters(
			Date dateFrom, Date dateTo,
			String user, String eventType, String eventSource, Integer maxRows,
			String loggedOnUser, String hostAddress, String hostName
			) throws ManagementException {

		List whereList = new ArrayList();
		// Collects "name=value - " pairs of the raw filter values for the audit description, so
		// the % wildcards added below never appear in it.
		StringBuffer queryParametersInfo = new StringBuffer("Query Parameters: ");  //for logging

		//adds the parameters (QUERY) and inform their values (LOG INFO)
		Map parameterMap = new HashMap();
		if (dateFrom != null) {
			queryParametersInfo.append(new StringBuffer().append("dateFrom=").append(dateFrom).append(" - ").toString());
			String _dateFrom = "dateFrom";
			whereList.add(new StringBuffer().append("a.date >= :").append(_dateFrom).toString());
			parameterMap.put(_dateFrom,dateFrom);
		}
		if (dateTo != null) {
			queryParametersInfo.append(new StringBuffer().append("dateTo=").append(dateTo).append(" - ").toString());
			String _dateTo = "dateTo";
			whereList.add(new StringBuffer().append("a.date <= :").append(_dateTo).toString());
			parameterMap.put(_dateTo,dateTo);
		}
		if (user != null) {
			queryParametersInfo.append(new StringBuffer().append("user=").append(user).append(" - ").toString());
			String _user = "user";
			whereList.add(new StringBuffer().append("a.user = :").append(_user).toString());
			parameterMap.put(_user,user);
		}
		if (eventType != null) {
			queryParametersInfo.append(new StringBuffer().append("eventType=").append(eventType).append(" - ").toString());
			// Wraps the value for a LIKE substring match, so "Err" is bound as "%Err%".
			eventType = new StringBuffer().append("%").append(eventType).append("%").toString();
			String _eventType = "eventType";
			whereList.add(new StringBuffer().append("a.type Like :").append(_eventType).toString());
			parameterMap.put(_eventType,eventType);
		}
		if (eventSource != null) {
			queryParametersInfo.append(new StringBuffer().append("eventSource=").append(eventSource).append(" - ").toString());
			eventSource = new StringBuffer().append("%").append(eventSource).append("%").toString();
			String _eventSource = "eventSource";
			whereList.add(new StringBuffer().append("a.source Like :").append(_eventSource).toString());
			parameterMap.put(_eventSource,eventSource);
		}
		if (hostAddress != null) {
			queryParametersInfo.append(new StringBuffer().append("hostAddress=").append(hostAddress).append(" - ").toString());
			hostAddress = new StringBuffer().append("%").append(hostAddress).append("%").toString();
			String _hostAddress = "hostAddress";
			whereList.add(new StringBuffer().append("a.hostAddress Like :").append(_hostAddress).toString());
			parameterMap.put(_hostAddress,hostAddress);
		}
		if (hostName != null) {
			queryParametersInfo.append(new StringBuffer().append("hostName=").append(hostName).append(" - ").toString());
			hostName = new StringBuffer().append("%").append(hostName).append("%").toString();
			String _hostName = "hostName";
			whereList.add(new StringBuffer().append("a.hostName Like :").append(_hostName).toString());
			parameterMap.put(_hostName,hostName);
		}

		String _queryString = null;
		// Example: user "bob" and eventSource "Sec" give "from Audit a where a.user = :user AND
		// a.source Like :eventSource  order by a.date desc", with eventSource bound to "%Sec%".
		if (whereList.size() > 0) {
			String where = "where ";
			List finalWhereList = new ArrayList();
			for (int i = 0; i < whereList.size(); i++) {
				String element = (String)whereList.get(i);
				if (i == 0) {
					finalWhereList.add(element);
					where = new StringBuffer().append(where).append(element).append(" ").toString();
				} else {
					String newElement = new StringBuffer().append("AND ").append(element).toString();
					finalWhereList.add(newElement);
					where = new StringBuffer().append(where).append(newElement).append(" ").toString();
				}
			}
			_queryString = new StringBuffer().append("from Audit a ").append(where).toString();
		} else {
			// With no filters the whole table is read, still limited by maxRows.
			_queryString = "from Audit a ";
		}
		_queryString = new StringBuffer().append(_queryString).append(" order by a.date desc").toString();


		try {
		// The select runs before the audit write so the result count can go into the description.
		List select = (List)getPersistenceManager().select(_queryString, parameterMap, maxRows.intValue());
		addAuditRegister(
				AuditTypeConstants.AUDIT_TYPE_INFO,
				AuditSourceConstants.TYPE_FRAMEWORK_AUDIT,
				loggedOnUser,
				new StringBuffer("Audit info requested. ")
				.append(queryParametersInfo.toString())
				.append(" - Results: ").append(select.size())
				.append(".").toString()
				);
		return select;
		} catch (PersistenceException e) {
			throw new ManagementException(e);
		}
	}

	/**
	 * Every addAuditRegister overload saves through here, so a persistence failure reaches their
	 * callers as ManagementException.
	 */
	public void create(Object o) throws ManagementException {
		try {
			super.create(o);
		} catch (PersistenceException e) {
			throw new ManagementException(e);
		}
	}

	/**
	 * Records only type, source, user and description with the current time; host fields, state
	 * and details are not set.
	 */
	public void addAuditRegister(String type, String source, String user, String description) {
		Audit audit = new Audit();
		audit.setType(type);
		audit.setDate(new Date());
		audit.setSource(source);
		audit.setUser(user);
		audit.setDescription(description);
		create(audit);
	}

	/**
	 * Same as the short overload, plus host address, host name, state and details.
	 */
	public void addAuditRegister(String type, String source, String user, String description, String hostAddress, String hostName, String state, String details) {
		Audit audit = new Audit();
		audit.setType(type);
		audit.setDate(new Date());
		audit.setSource(source);
		audit.setUser(user);
		audit.setDescription(description);
		audit.setHostAddress(hostAddress);
		audit.setHostName(hostName);
		audit.setState(state);
		audit.setDetails(details);
		create(audit);
	}

	/**
	 * Brackets the write in begin and commit on the inherited persistenceManager, so this call
	 * commits the record itself.
	 */
	public void addAuditRegisterWithoutSession(String type, String source, String user, String description, String hostAddress, String hostName, String state, String details) {
		persistenceManager.begin();
		addAuditRegister(type, source, user, description, hostAddress, hostName, state, details);
		persistenceManager.commit();
	}
	public void addAuditRegisterWithoutSession(String type, String source, String user, String description) {
		persistenceManager.begin();
		addAuditRegister(type, source, user, description);
		persistenceManager.commit();
	}

	/**
	 * Opens the persistence session and purges with "SYSTEM" as the audited user. The session is
	 * closed in finally, so it is released even if the purge throws.
	 */
	public void openSessionAndDepurateHistory() {
		IPersistenceManager pm = getPersistenceManager();
		pm.open();
		try {
			depurateHistory("SYSTEM");
		} finally {
			pm.close();
		}
	}

	/**
	 * Runs the JDBC delete, then writes an Info record with the cutoff and the deleted row count;
	 * an SQLException becomes an Error audit record instead of being thrown. The message reads
	 * lastDepurationBaseDate, which the delete sets, so the delete must run first.
	 */
	public void depurateHistory(String loggedOnUser) {
		try {
			int count = depurateHistory();
			addAuditRegister(AuditTypeConstants.AUDIT_TYPE_INFO , AuditSourceConstants.TYPE_FRAMEWORK_AUDIT, loggedOnUser,
					new StringBuffer().append("All records previous to ").append(this.lastDepurationBaseDate).append(" were deleted. Deleted rows: ").append(count).append(".").toString());
		} catch (SQLException e) {
			addAuditRegister(AuditTypeConstants.AUDIT_TYPE_ERROR, AuditSourceConstants.TYPE_FRAMEWORK_AUDIT, loggedOnUser,
					new StringBuffer().append("Error depurating audit table: ").append(e.getMessage()).toString());
		}
	}
	/**
	 * Deletes each rs_audit row whose date_time is at or before the cutoff and returns the update
	 * count, the number of rows removed. It uses its own connection from dataSource, opened and
	 * closed here.
	 */
	private int depurateHistory() throws SQLException {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			Date depurationBaseDate = getDepurationBaseDate();
			String sqlQuery = "delete from rs_audit where date_time <= ?";
			conn = this.dataSource.getConnection();
			ps = conn.prepareStatement(sqlQuery);
			// The cutoff is already midnight, so binding it as an SQL DATE drops no time of day.
			ps.setDate(1, new java.sql.Date(depurationBaseDate.getTime()));
			ps.execute();
			return ps.getUpdateCount();
		} catch (SQLException e) {
			throw e;
		} finally {
			// Statement and connection are closed in separate try blocks, so a close failure is
			// only printed and does not replace the delete's result or exception.
			if (ps != null) {
				try {
		            ps.close(); ps = null;
				} catch (SQLException e) {
		            e.printStackTrace();
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The cutoff is midnight today minus minStorageDays: with 30 days, a run at any hour gives
	 * midnight 30 days ago. It is stored for the audit message.
	 */
	private Date getDepurationBaseDate() {
		this.lastDepurationBaseDate = addDays(new Date(), (-1) * this.configuration.getMinStorageDays());
		return this.lastDepurationBaseDate;
	}

	/**
	 * Truncates the time to the start of the day in the default time zone, then shifts by the
	 * given days, going back when days is negative. The long is cast to int.
	 */
	private Date addDays(Date date, long days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.HOUR_OF_DAY is the 24-hour field, so the time is set to the start of the day.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DATE, (int)days);
		return calendar.getTime();
	}

	/**
	 * Distinct source values present in Audit, sorted ascending, with no parameters and no row
	 * limit.
	 */
	public List getEventSourcesList() {

		String queryString =
			"select distinct a.source from Audit a order by a.source";

		return (List)this.getPersistenceManager().select(queryString, new HashMap());
	}

	/**
	 * Distinct user values present in Audit, sorted ascending, with no parameters and no row
	 * limit.
	 */
	public List getAuditUsersList() {

		String queryString =
			"select distinct a.user from Audit a order by a.user";

		return (List)this.getPersistenceManager().select(queryString, new HashMap());
	}

	/**
	 * @param configuration the configuration to set
	 */
	public void setConfiguration(AuditDAOConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * @param dataSource the dataSource to set
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
}
