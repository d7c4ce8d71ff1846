/*
 * Reads and updates SystemProperty records through the inherited persistence manager, using HQL
 * queries with positional or named parameters. Lookups by name, key, category code, or name plus
 * category each wrap PersistenceException in SystemPropertyException. Changes go only through the
 * two-argument update, which needs an AuditDAO set beforehand. It records the old and new value in
 * an audit entry, then stores the property with the same persistence manager. The maximum value
 * length comes from a separately injected configuration object.
 */
package com.norvimex.fwk.config.systemProperties.dao;

import com.norvimex.fwk.config.systemProperties.SystemPropertyException;
import com.norvimex.fwk.config.systemProperties.impl.SystemProperty;
import com.norvimex.fwk.management.audit.AuditSourceConstants;
import com.norvimex.fwk.management.audit.dao.AuditDAO;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.dao.impl.BaseDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementação de {@link BaseDAO} para a entidade {@link SystemProperty}
 */
public class SystemPropertyDAO extends BaseDAO {

	/**
	 * Must be set before update(Object, String) is called. On each update it is given this DAO's
	 * persistence manager, so the audit row and the property change use the same one.
	 */
	private AuditDAO auditDAO;

	private SystemPropertyDAOConfiguration configuration;

	/**
	 * Busca uma {@link SystemProperty} da base de dados pelo seu id
	 */
	public Object findByPrimaryKey(Object key) throws SystemPropertyException {
		try {
			List systemProperties = (List) super.findByPrimaryKey(key);
			// Zero rows or several rows for one id give null instead of an exception.
			if (systemProperties.size() != 1) {
				return null;
			}

			SystemProperty systemProperty = (SystemProperty) systemProperties.get(0);
			return systemProperty;
		} catch (PersistenceException e) {
			throw new SystemPropertyException(e);
		}
	}

	public Collection findPropertiesByName(String name) throws SystemPropertyException {

		String _queryString = "from SystemProperty p where p.name LIKE ?";
		List param = new ArrayList();
		// The name is wrapped in % on both sides, so "tax" matches any property whose name
		// contains "tax".
		param.add("%" + name + "%");
		try {
			Collection select = (List) getPersistenceManager().select(_queryString, param);
			return select;
		} catch (PersistenceException e) {
			throw new SystemPropertyException(e);
		}

	}

	public SystemProperty findPropertiesByKey(String key) throws SystemPropertyException {

		// The key must match exactly.
		String _queryString = "from SystemProperty p where p.key = ?";
		List param = new ArrayList();
		param.add(key);
		try {
			List select = (List) getPersistenceManager().select(_queryString, param);
			// An exact key is expected to match one row; no match or several matches both return
			// null.
			if (select.size() != 1) {
				return null;
			}
			SystemProperty systemProperty = (SystemProperty) select.get(0);
			return systemProperty;
		} catch (PersistenceException e) {
			throw new SystemPropertyException(e);
		}

	}

	public Collection findPropertiesByCategoryCode(Integer code) throws SystemPropertyException {

		String _queryString = "select p from SystemProperty p left join p.propertyCategory c where c.code = ?";
		List param = new ArrayList();
		param.add(code);
		try {
			Collection select = (List) getPersistenceManager().select(_queryString, param);
			return select;
		} catch (PersistenceException e) {
			throw new SystemPropertyException(e);
		}
	}

	public Collection findByParameters(String propertyName, Integer categoryCode) throws SystemPropertyException {

		// The WHERE clause is built from whichever filters are non-null; with both null it ends in
		// " 1 = 1" and returns every property. For example, name "tax" and code 5 give "(p.name
		// LIKE :name) and (c.code = :code)" with name bound to "%tax%".
		String _queryString = "select p from SystemProperty p left join p.propertyCategory c where ";
		String parameters = null;
		Map param = new HashMap();
		if (propertyName != null) {
			parameters = " (p.name LIKE :name) ";
			param.put("name", "%" + propertyName + "%");
		}
		if (categoryCode != null) {
			if (parameters != null) {
				parameters += "and (c.code = :code) ";
			} else {
				parameters = " (c.code = :code)";
			}
			param.put("code", categoryCode);
		}
		_queryString += (parameters != null) ? parameters : " 1 = 1";

		try {
			Collection select = (List) getPersistenceManager().select(_queryString, param);
			return select;
		} catch (PersistenceException e) {
			throw new SystemPropertyException(e);
		}

	}

	public void update(Object object, String userName) throws SystemPropertyException {

		SystemProperty systemProperty = (SystemProperty) object;

		// Checked first, so no audit entry is written and no update is made without an audit DAO.
		if (this.auditDAO == null) {
			throw new SystemPropertyException("The AuditDAO is null.");
		}

		// cria entrada de audit
		String description = "Property value: " + systemProperty.getKey() + " changed from '" + systemProperty.getOldValue() + "' to '"
				+ systemProperty.getNewValue() + "'.";

		// grava registro de auditoria
		auditDAO.setPersistenceManager(this.getPersistenceManager());
		auditDAO.addAuditRegister("Info", AuditSourceConstants.TYPE_FRAMEWORK_CONFIGURATION, userName,
				description);

		// atualiza registro
		super.update(object);
	}

	/**
	 * Blocks the plain update so that every property change goes through the audited overload
	 * above.
	 */
	public void update(Object object) throws SystemPropertyException {
		throw new SystemPropertyException("This method is not supported.");
	}

	/**
	 * Retorna a variavel auditDAO
	 * 
	 * @return
	 */
	public AuditDAO getAuditDAO() {
		return auditDAO;
	}

	/**
	 * @param auditDAO
	 */
	public void setAuditDAO(AuditDAO auditDAO) {
		this.auditDAO = auditDAO;
	}

	public void setConfiguration(SystemPropertyDAOConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Retorna o tamanho maximo para o valor da propriedade
	 * 
	 * @return
	 */
	public Integer getMaxPropertyValueLength(){
		// setConfiguration must have been called first, because the configuration field is read
		// without a null check.
		return this.configuration.getMaxPropertyValueLength();
	}

}
