package com.norvimex.fwk.retailmodel.dao;

import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.retailmodel.CodeAlreadyExistsException;
import com.norvimex.fwk.retailmodel.RetailObjectNotExistentException;
import com.norvimex.fwk.retailmodel.RetailObjectReferentialIntegrityException;
import com.norvimex.fwk.retailmodel.RetailmodelException;
import com.norvimex.fwk.retailmodel.impl.Country;
import com.norvimex.fwk.retailmodel.impl.State;
import com.norvimex.fwk.security.User;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

/**
 * DAO interface implementation to handle state persistence objects.
 * 
 */
public final class StateDAO extends RetailModelDAO {

	/**
	 * HQL run by findAll(Country) with the country as its only parameter. It is set through the
	 * setter, so findAll needs it configured first.
	 */
	private String findAllByCountryStatement;

	/**
	 * Finds an object by the primary key.
	 * 
	 * @param key
	 *            the Object key.
	 * @return the found Object. if there is not an object with the primary key,
	 *         will be returned null.
	 */
	public Object findByPrimaryKey(Object key) throws RetailmodelException {
		return super.findByPrimaryKey(key);
	}

	/**
	 * Finds all the states from the specified country.
	 * 
	 * @param country
	 *            the Country object.
	 * 
	 * @return a List of State objects from the specific country .
	 */
	public Collection findAll(Country country) {

		List argList = new ArrayList();
		argList.add(country);
		List result = (List) getPersistenceManager().select(
				findAllByCountryStatement, argList);

		return result;

	}

	/**
	 * Finds a {@link State} from the specified name.
	 * 
	 * @param name
	 *            The name of the object.
	 */
	public State findByName(String name) {
		try {
			// The lookup is a case-insensitive substring match, so several states can match. Only
			// the first of them is returned, and null when none match.
			List select = findStatesByName(name);
			if (select == null || select.size() <= 0)
				return null;
			return (State) select.get(0);

		} catch (RetailmodelException e) {
			throw e;
		}

	}

	/**
	 * Finds several {@link State} from the specified name.
	 * 
	 * @param name
	 *            The name of the objects.
	 */

	public List findStatesByName(String name) {
		try {
			// Wraps the upper-cased name in wildcards, so "rio" becomes "%RIO%" and is compared
			// with UPPER(s.name). A null name fails here before any query runs.
			name = "%" + name.toUpperCase() + "%";
			List argList = new ArrayList();
			argList.add(name);
			String hqlQuery = "FROM State s WHERE UPPER(s.name) LIKE ?";
			List select = (List) getPersistenceManager().select(hqlQuery,
					argList);

			return select;
		} catch (PersistenceException e) {
			throw new RetailmodelException(e);
		}
	}

	public void create(Object o, User user) throws RetailmodelException,
			CodeAlreadyExistsException {
		State newState = (State) o;
		// A state that clashes with another on code, name and country is rejected before anything
		// is persisted.
		if (!existCode(newState, false)) {
			try {
				super.create(newState);

				String description = "State '" + newState.getName()
						+ "' was created. ";
				addAuditRegister(user.getName(), description);
			} catch (PersistenceException e) {
				throw new RetailmodelException(e);
			}
		} else {
			throw new CodeAlreadyExistsException("The State already exists");
		}
	}

	public void update(Object o, User user) throws RetailmodelException,
			CodeAlreadyExistsException {

		State updatedState = (State) o;
		State stateToUpdate = (State) this
				.findByPrimaryKey(updatedState.getId());
		if (stateToUpdate == null) {
			throw new RetailObjectNotExistentException();
		}

		// The old name is read before copyProperties overwrites it with the incoming one, because
		// the audit text needs it.
		String nameToAudit = stateToUpdate.getName();

		if (!existCode(updatedState, true)) {
			try {
				// Copies the incoming properties onto the loaded instance, which is then the one
				// persisted.
				BeanUtils.copyProperties(stateToUpdate, updatedState);

				super.update(stateToUpdate);

				String description = "State '" + nameToAudit
						+ "' was updated. ";

				if (!nameToAudit.equals(updatedState.getName())) {
					description += "Name has changed from '" + nameToAudit
							+ "' to '" + updatedState.getName() + "'. ";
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

	/**
	 * Verifies if exist another State with the same code, name and country.
	 * 
	 * @param state
	 *            The state to verify.
	 */
	protected boolean existCode(State state, boolean updateMethod)
			throws RetailmodelException {
		boolean exist = false;
		// A clash needs code, name and country all equal. A row equal to the given state is not a
		// clash, so a state finds itself without counting. The loop stops at the first row that
		// differs.
		String query = "from State st where st.code = ? and st.name = ? and st.country = ?";
		List argList = new ArrayList();
		argList.add(state.getCode());
		argList.add(state.getName());
		argList.add(state.getCountry());

		try {
			List result = (List) getPersistenceManager().select(query, argList);
			if (result != null && !result.isEmpty()) {
				Iterator it = result.iterator();
				while (it.hasNext() && exist == false) {
					State resultState = (State) it.next();
					exist = !state.equals(resultState);
				}
			}
			return exist;
		} catch (PersistenceException e) {
			throw new RetailmodelException(e);
		}

	}

	public void delete(Object o, User user) throws RetailmodelException,
			RetailObjectNotExistentException,
			RetailObjectReferentialIntegrityException {

		if (o == null) {
			throw new RetailObjectNotExistentException();
		}

		// Reloaded by id, so the assignment check and the delete work on the stored instance. A
		// state with no stored row raises RetailObjectNotExistentException.
		State state = (State) this
				.findByPrimaryKey(((State) o).getId());

		if (state != null) {
			/* An assigned state can not be deleted. */
			if (!isAssigned(state)) {
				try {
					super.delete(state);
					// The audit names the state from the argument, not the reloaded one.
					addAuditRegister(user.getName(), "State '"
							+ ((State) o).getName() + "' was deleted.");
				} catch (PersistenceException e) {
					throw new RetailmodelException(e);
				}
			} else {
				throw new RetailObjectReferentialIntegrityException(
						"The assigned State can't be deleted. State name: "
								+ ((State) o).getName());
			}
		} else {
			throw new RetailObjectNotExistentException();
		}
	}

	/**
	 * The overloads without a User are refused, so every change goes through the audited variants
	 * that take a User.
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

	/**
	 * Returns the findAllByCountryStatement.
	 * 
	 * @return the findAllByCountryStatement
	 */
	public String getFindAllByCountryStatement() {
		return findAllByCountryStatement;
	}

	/**
	 * @param findAllByCountryStatement
	 *            the findAllByCountryStatement to set
	 */
	public void setFindAllByCountryStatement(String findAllByCountryStatement) {
		this.findAllByCountryStatement = findAllByCountryStatement;
	}

}
