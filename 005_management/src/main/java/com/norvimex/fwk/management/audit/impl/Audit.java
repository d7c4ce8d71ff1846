package com.norvimex.fwk.management.audit.impl;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of the audit trail (table rs_audit), written and searched by AuditDAO.
 */
public class Audit implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	/** Info, Warning or Error (see AuditTypeConstants). */
	private String type;

	/** When the row was written; column date_time. */
	private Date date;

	/** Part of the framework that wrote the row (see AuditSourceConstants). */
	private String source;

	/** Name of the user the row is recorded for. */
	private String user;

	private String description;

	private String hostAddress;

	private String hostName;

	private String state;

	private String details;

	public Integer getId() {
		return id;
	}

	public void setId(Integer _id) {
		id = _id;
	}

	public String getType() {
		return type;
	}

	public void setType(String _type) {
		type = _type;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date _date) {
		date = _date;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String _source) {
		source = _source;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String _user) {
		user = _user;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String _description) {
		description = _description;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String _hostAddress) {
		hostAddress = _hostAddress;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String _hostName) {
		hostName = _hostName;
	}

	public String getState() {
		return state;
	}

	public void setState(String _state) {
		state = _state;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String _details) {
		details = _details;
	}
}
