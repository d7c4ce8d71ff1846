/*
 * Persists terminals with an audit trail, offering name/code search, create, update and delete,
 * plus a query that loads each terminal together with its store. Duplicate detection is defined
 * here: existCode matches on terminal code. It narrows the match to the terminal's store code when
 * a store is set and, on update, excludes the terminal's own id. Write methods check existence or
 * duplicates first, persist through the superclass, then record a user-attributed audit entry.
 * PersistenceException is wrapped in RetailmodelException everywhere except findAllIncludingLazy.
 */
package com.norvimex.fwk.retailmodel.dao;

import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.retailmodel.CodeAlreadyExistsException;
import com.norvimex.fwk.retailmodel.RetailObjectNotExistentException;
import com.norvimex.fwk.retailmodel.RetailObjectReferentialIntegrityException;
import com.norvimex.fwk.retailmodel.RetailmodelException;
import com.norvimex.fwk.retailmodel.impl.Store;
import com.norvimex.fwk.retailmodel.impl.Terminal;
import com.norvimex.fwk.security.User;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

public class TerminalDAO extends RetailObjectDAO {

	public Collection findAllIncludingLazy() throws PersistenceException {
		// Without a select clause, this join query yields one Object[] row per match, holding the
		// terminal at index 0 and its store at index 1; the left join keeps terminals without a
		// store, with a null second element.
		String hqlQuery = "FROM Terminal as T LEFT JOIN T.store";
		List resultList = (List) getPersistenceManager().select(hqlQuery,
				new ArrayList());

		List terminals = new ArrayList();

		// A null result yields an empty list; a PersistenceException from the select is not
		// wrapped here and reaches the caller as is.
		if (resultList != null) {
			for (Iterator it = resultList.iterator(); it.hasNext();) {
				Object[] row = (Object[]) it.next();
				Terminal terminal = (Terminal) row[0];
				Store store = (Store) row[1];
				// Setting the joined store explicitly gives each returned terminal its loaded
				// store, or null when it has none.
				terminal.setStore(store);
				terminals.add(terminal);
			}
		}

		return terminals;
	}

	/**
	 * Looks for terminals which properties matches the values received as
	 * arguments
	 * 
	 * @param name
	 *            part of the terminals' name to search for
	 * @param code
	 *            part of the terminals' code to search for
	 * @return a list of terminals
	 * @throws RetailmodelException
	 */
	public List findTerminals(String name, String code)
			throws RetailmodelException {
		// Arguments follow the order in which the clauses are appended (name, then code), matching
		// the positional placeholders.
		List argList = new ArrayList();
		String nameSql = null, codeSql = null;

		if (name != null && name.trim().length() > 0) {
			nameSql = "UPPER(t.name) LIKE ?";
			// Name matching ignores case by comparing upper-cased values, while code matching is
			// case-sensitive; blank or null filters are omitted, and with none the query returns
			// every terminal.
			name = "%" + name.toUpperCase() + "%";
			argList.add(name);
		}

		if (code != null && code.trim().length() > 0) {
			codeSql = "t.code LIKE ?";
			code = "%" + code + "%";
			argList.add(code);
		}

		String hqlQuery = "from Terminal t";
		boolean whereSql = false;

		if (nameSql != null) {
			whereSql = true;
			hqlQuery += " where " + nameSql;
		}

		// Example: only code "07" gives "from Terminal t where t.code LIKE ?" with the argument
		// "%07%".
		if (codeSql != null) {
			if (whereSql) {
				hqlQuery += " and " + codeSql;
			} else {
				whereSql = true;
				hqlQuery += " where " + codeSql;
			}
		}

		try {
			List result = (List) getPersistenceManager().select(hqlQuery,
					argList);
			return result;
		} catch (PersistenceException e) {
			throw new RetailmodelException(e);
		}
	}

	public boolean existCode(Object object, boolean updateMethod)
			throws RetailmodelException {

		Terminal terminalToValidate = (Terminal) object;

		String query = "";
		List argList = new ArrayList();

		query += "from Terminal t where t.code = ?";
		argList.add(terminalToValidate.getCode());

		// Without a store, any terminal with the same code counts as a duplicate whatever its
		// store; with one, only terminals whose store has the same code count.
		if (terminalToValidate.getStore() != null) {
			query += " and t.store.code = ?";
			argList.add(terminalToValidate.getStore().getCode());
		}

		// On update the terminal itself is excluded, so saving it with its own code is not
		// reported as a duplicate; e.g. code "T1" in store "S1" for id 7 runs with arguments
		// ["T1", "S1", 7].
		if (updateMethod) {
			query += " and t.id != ?";
			argList.add(terminalToValidate.getId());
		}

		try {
			List result = (List) getPersistenceManager().select(query, argList);
			return result.size() != 0;
		} catch (PersistenceException e) {
			throw new RetailmodelException(e);
		}
	}

	public void create(Object o, User user) throws RetailmodelException,
			CodeAlreadyExistsException {
		Terminal newTerminal = (Terminal) o;
		if (!this.existCode(newTerminal, false)) {
			try {
				// The audit entry is recorded only after the insert succeeds.
				super.create(o);
				String description = "Terminal '" + newTerminal.getName()
						+ "' was created. ";

				List categories = newTerminal.getCategories();
				if (categories != null && categories.size() > 0) {
					description += "Categories  "
							+ this.getObjectNames(categories)
							+ " were assigned to Terminal '"
							+ newTerminal.getName() + "'";
				}

				this.addAuditRegister(user.getName(), description);
			} catch (PersistenceException e) {
				throw new RetailmodelException(e);
			}
		} else {
			throw new CodeAlreadyExistsException("codeAlreadyExists");
		}
	}

	public void update(Object o, User user) throws RetailmodelException,
			CodeAlreadyExistsException {
		Terminal updatedTerminal = (Terminal) o;
		Terminal terminalToUpdate = (Terminal) this.findByPrimaryKey(updatedTerminal
				.getId());
		if (terminalToUpdate == null) {
			throw new RetailObjectNotExistentException();
		}
		// Read before copyProperties replaces the loaded values; the null check lets a terminal
		// with no stored name be updated without a name-change line.
		String nameToAudit = terminalToUpdate.getName();

		if (!this.existCode(updatedTerminal, true)) {
			List newCategories = updatedTerminal.getCategories();
			List categoriesToUpdate = terminalToUpdate.getCategories();

			// Diffs are computed before updatePersistentList works on the loaded list; that list
			// is then restored after copyProperties, so the entity keeps it instead of the
			// incoming one.
			String deletedCategories = this.getObjectNames(this
					.getDeletedObjects(newCategories, categoriesToUpdate));
			String assignedCategories = this.getObjectNames(this
					.getAssignedObjects(newCategories, categoriesToUpdate));

			this.updatePersistentList(categoriesToUpdate, newCategories);
			terminalToUpdate.setCategories(null);

			try {
				BeanUtils.copyProperties(terminalToUpdate, updatedTerminal);

				terminalToUpdate.setCategories(categoriesToUpdate);
				super.update(terminalToUpdate);

				String description = "Terminal '" + nameToAudit
						+ "' was updated. ";

				if (nameToAudit != null
						&& !nameToAudit.equals(updatedTerminal.getName())) {
					description += "Name has changed from '" + nameToAudit
							+ "' to '" + updatedTerminal.getName() + "'. ";
				}
				if (assignedCategories.length() > 0) {
					description += "Categories  " + assignedCategories
							+ " were assigned to Terminal '"
							+ terminalToUpdate.getName() + "'. ";
				}
				if (deletedCategories.length() > 0) {
					description += "Categories  " + deletedCategories
							+ " were deleted from Terminal '"
							+ terminalToUpdate.getName() + "'. ";
				}

				addAuditRegister(user.getName(), description);
			} catch (IllegalAccessException e) {
				throw new RetailmodelException(e);
			} catch (InvocationTargetException e) {
				throw new RetailmodelException(e);
			} catch (PersistenceException e) {
				throw new RetailmodelException(e);
			}
		} else {
			throw new CodeAlreadyExistsException("codeAlreadyExists");
		}
	}

	public void delete(Object o, User user) throws RetailmodelException,
			RetailObjectNotExistentException,
			RetailObjectReferentialIntegrityException {
		if (o == null) {
			throw new RetailObjectNotExistentException();
		}
		Integer terminalId = ((Terminal) o).getId();
		// No referential check is made before removing the terminal; the audit message uses the
		// name on the argument, not on the reloaded row.
		Terminal terminal = (Terminal) this.findByPrimaryKey(terminalId);
		if (terminal != null) {
			try {
				super.delete(terminal);
				this.addAuditRegister(user.getName(), "Terminal '"
						+ ((Terminal) o).getName() + "' was deleted.");
			} catch (PersistenceException e) {
				throw new RetailmodelException(e);
			}
		} else {
			throw new RetailObjectNotExistentException();
		}
	}

	/**
	 * Unaudited writes are refused; callers must use the overloads that take a User.
	 */
	public void create(Object o) throws RetailmodelException {
		throw new RetailmodelException("This method is not supported.");
	}

	public void update(Object o) throws RetailmodelException {
		throw new RetailmodelException("This method is not supported.");
	}

	public void delete(Object o) throws RetailmodelException {
		throw new RetailmodelException("This method is not supported.");
	}

}
