/*
 * Persists stores with an audit trail, offering name/code search, a lookup of the regions
 * containing a store, and create, update and delete operations attributed to a user. Each write
 * first checks its precondition: a duplicate code via existCode, an existing row via
 * findByPrimaryKey, or no region membership via findRegionsByStore. It then calls the superclass
 * persistence method and, only after that succeeds, records a description through addAuditRegister
 * under the user's name. PersistenceException is wrapped in RetailmodelException throughout, and
 * the one-argument create, update and delete are refused so every change goes through the audited
 * overloads.
 */
package com.norvimex.fwk.retailmodel.dao;

import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.retailmodel.CodeAlreadyExistsException;
import com.norvimex.fwk.retailmodel.RetailObjectNotExistentException;
import com.norvimex.fwk.retailmodel.RetailObjectReferentialIntegrityException;
import com.norvimex.fwk.retailmodel.RetailmodelException;
import com.norvimex.fwk.retailmodel.impl.Store;
import com.norvimex.fwk.security.User;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

public class StoreDAO extends RetailObjectDAO {

	/**
	 * Injected through setTerminalDAO and exposed by getTerminalDAO.
	 */
	private TerminalDAO terminalDAO;

	/**
	 * Looks for stores which properties matches the values received as
	 * arguments
	 * 
	 * @param name
	 *            part of the stores' name to search for
	 * @param code
	 *            part of the stores' code to search for
	 * @return a list of stores
	 * @throws RetailmodelException
	 */
	public List findStores(String name, String code)
			throws RetailmodelException {
		// Values are added in the same order the clauses are appended below (name, then code), so
		// each positional ? gets its matching argument.
		List argList = new ArrayList();
		String nameSql = null, codeSql = null;
		// Null, empty or whitespace-only filters are left out; with both left out the query is
		// plain "from Store s" and returns every store.
		if (name != null && name.trim().length() > 0) {
			nameSql = "UPPER(s.name) LIKE ?";
			// The name match ignores case by upper-casing both sides, while the code match below
			// is case-sensitive; e.g. name "ma" becomes "%MA%" and matches "Main" or "Roma".
			name = "%" + name.toUpperCase() + "%";
			argList.add(name);
		}

		if (code != null && code.trim().length() > 0) {
			codeSql = "s.code LIKE ?";
			code = "%" + code + "%";
			argList.add(code);
		}

		String hqlQuery = "from Store s";
		boolean whereSql = false;

		if (nameSql != null) {
			whereSql = true;
			hqlQuery += " where " + nameSql;
		}

		// The first present filter opens the where clause and a second one is joined with and,
		// e.g. both filters give "from Store s where UPPER(s.name) LIKE ? and s.code LIKE ?".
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

	/**
	 * Looks for regions by store.
	 * 
	 * @param storeId
	 * @return regions.
	 */
	public Collection findRegionsByStore(Integer storeId)
			throws RetailmodelException {
		// The condition on s.id drops rows where the join found no store, so only regions
		// containing the given store are returned; delete treats a non-empty result as a reason to
		// refuse removal.
		String hqlQuery = "select r from Region r left join r.stores s where s.id = ?";
		List argList = new ArrayList();
		argList.add(storeId);
		try {
			List result = (List) getPersistenceManager().select(hqlQuery,
					argList);
			return result;
		} catch (PersistenceException e) {
			throw new RetailmodelException(e);
		}
	}

	public void create(Object o, User user) throws RetailmodelException,
			CodeAlreadyExistsException {
		Store newStore = (Store) o;
		if (!this.existCode(newStore, false)) {
			try {
				// The audit entry is written only after the insert succeeds; a
				// PersistenceException from either step surfaces as RetailmodelException.
				super.create(o);
				String description = "Store '" + newStore.getName()
						+ "' was created. ";

				List categories = newStore.getCategories();
				if (categories != null && categories.size() > 0) {
					description += "Categories  "
							+ this.getObjectNames(categories)
							+ " were assigned to Store '" + newStore.getName()
							+ "'. ";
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
		Store updatedStore = (Store) o;
		Store storeToUpdate = (Store) this.findByPrimaryKey(updatedStore
				.getId());
		if (storeToUpdate == null) {
			throw new RetailObjectNotExistentException();
		}
		// Captured before copyProperties overwrites the loaded store, so the audit can still
		// report the old name.
		String nameToAudit = storeToUpdate.getName();

		if (!this.existCode(updatedStore, true)) {
			List newCategories = updatedStore.getCategories();
			List categoriesToUpdate = storeToUpdate.getCategories();

			// Both category diffs are taken before updatePersistentList works on
			// categoriesToUpdate, so they compare the lists as they were before the update.
			String deletedCategories = this.getObjectNames(this
					.getDeletedObjects(newCategories, categoriesToUpdate));
			String assignedCategories = this.getObjectNames(this
					.getAssignedObjects(newCategories, categoriesToUpdate));

			this.updatePersistentList(categoriesToUpdate, newCategories);
			// The loaded list is held in categoriesToUpdate and put back after copyProperties, so
			// the saved entity keeps the list that updatePersistentList worked on instead of the
			// list carried by updatedStore.
			storeToUpdate.setCategories(null);

			try {
				BeanUtils.copyProperties(storeToUpdate, updatedStore);

				storeToUpdate.setCategories(categoriesToUpdate);
				super.update(storeToUpdate);

				// add the audit register
				String description = "Store '" + nameToAudit
						+ "' was updated. ";

				if (!nameToAudit.equals(updatedStore.getName())) {
					description += "Name has changed from '" + nameToAudit
							+ "' to '" + updatedStore.getName() + "'. ";
				}

				// These messages use storeToUpdate.getName(), which after the copy is already the
				// new name.
				if (assignedCategories.length() > 0) {
					description += "Categories  " + assignedCategories
							+ " were assigned to Store '"
							+ storeToUpdate.getName() + "'. ";
				}

				if (deletedCategories.length() > 0) {
					description += "Categories  " + deletedCategories
							+ " were deleted from Store '"
							+ storeToUpdate.getName() + "'. ";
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
		// The store is reloaded by id so the deletion acts on the stored row; the audit message
		// still takes the name from the argument.
		Integer storeId = ((Store) o).getId();
		Store store = (Store) this.findByPrimaryKey(storeId);
		if (store != null) {
			// A store that belongs to any region cannot be removed; this exception carries no
			// message.
			List regionList = (List) findRegionsByStore(storeId);
			if (regionList != null && !regionList.isEmpty()) {
				throw new RetailObjectReferentialIntegrityException();
			} else {
				try {
					super.delete(store);
					this.addAuditRegister(user.getName(), "Store '"
							+ ((Store) o).getName() + "' was deleted.");
				} catch (PersistenceException e) {
					throw new RetailmodelException(e);
				}
			}
		} else {
			throw new RetailObjectNotExistentException();
		}
	}

	public void create(Object o) throws RetailmodelException {
		throw new RetailmodelException("This method is not supported.");
	}

	public void update(Object o) throws RetailmodelException {
		throw new RetailmodelException("This method is not supported.");
	}

	public void delete(Object o) throws RetailmodelException {
		throw new RetailmodelException("This method is not supported.");
	}

	/**
	 * Returns the terminalDAO.
	 * 
	 * @return the terminalDAO
	 */
	public TerminalDAO getTerminalDAO() {
		return terminalDAO;
	}

	/**
	 * Dependency injection method to set the terminalDAO.
	 * 
	 * @param terminalDAO
	 *            the terminalDAO to set
	 */
	public void setTerminalDAO(TerminalDAO terminalDAO) {
		this.terminalDAO = terminalDAO;
	}

}
