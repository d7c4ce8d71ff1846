package com.norvimex.fwk.security.dao;

import com.norvimex.fwk.management.audit.dao.AuditDAO;
import com.norvimex.fwk.persistence.IPersistenceManager;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.dao.impl.BaseDAO;
import com.norvimex.fwk.security.Role;
import com.norvimex.fwk.security.SecurityException;
import com.norvimex.fwk.security.exception.RoleAlreadyExistsException;
import com.norvimex.fwk.security.exception.RoleNotExistentException;
import com.norvimex.fwk.security.exception.RoleReferentialIntegrityException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access for Role entities. Persistence failures are rethrown wrapped in SecurityException.
 * createRole, updateRole and deleteRole return a short activity text describing the change, or
 * null when there is nothing to report.
 */
public final class RoleDAO extends BaseDAO {

    private AuditDAO auditDAO;

    /**
     * Finds all Roles among Users and Role Groups for the userName argument.
     * 
     * @param userName : user name to query.
     * @return Collection : roles associated to the user.
     * @throws SecurityException : error.
     */
    public Collection findByUserName(String userName) throws SecurityException {

        String queryString1 = "select elements(u.roles) from User as u where u.name = ?";
        String queryString2 = "select elements(g.roles) from User as u left join u.groups as g where u.name = ?";

        List parameters = new ArrayList();
        parameters.add(userName);

        try {
            List roles1 = (List) this.getPersistenceManager().select(queryString1, parameters);
            List roles2 = (List) this.getPersistenceManager().select(queryString2, parameters);

            // Merges group-inherited roles into the direct-role list in place. Direct roles keep
            // their order at the front, and contains() relies on Role equality to skip duplicates.
            for (int i = 0; i < roles2.size(); i++) {
                Role role = (Role) roles2.get(i);
                if (!roles1.contains(role)) {
                    roles1.add(role);
                }
            }

            return roles1;

        } catch (PersistenceException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Gets the roles asociated to a group.
     * 
     * @param groupName
     * @return List of roles.
     * @throws SecurityException : error.
     */
    public Collection findByGroupName(String groupName) throws SecurityException {

        String queryString = "select elements(g.roles) from Group as g where g.name = ?";

        List parameters = new ArrayList();
        parameters.add(groupName);

        try {
            List roles = (List) this.getPersistenceManager().select(queryString, parameters);
            return roles;
        } catch (PersistenceException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Finds a Role by role name.
     * 
     * @param roleName : role name to query.
     * @return Role
     * @throws SecurityException : error.
     */
    public Role findByRoleName(String roleName) throws SecurityException {

        String queryString = "select r from Role as r where r.name = ?";

        List parameters = new ArrayList();
        parameters.add(roleName);

        try {
            List result = (List) this.getPersistenceManager().select(queryString, parameters);
            // Both "no match" and "more than one match" return null. createRole and updateRole
            // treat null as meaning the name is free.
            if (result.size() != 1) {
                return null;
            }

            return (Role) result.get(0);
        } catch (PersistenceException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * @param description
     * @return The list of Roles that contains the argument in their description.
     * @throws SecurityException
     */
    public List findByDescription(String description) throws SecurityException {

        String queryString = "select r from Role as r where r.description LIKE :desc";
        Map param = new HashMap();
        // Wraps the text for a substring match, so "adm" becomes "%adm%". A null description
        // concatenates to "%null%".
        param.put("desc", "%" + description + "%");
        try {
            List result = (List) this.getPersistenceManager().select(queryString, param);
            return result;
        } catch (PersistenceException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Finds the Roles whose name contains the role name.
	 * 
     * @param roleName : role name to query.
     * @return List
     * @throws SecurityException : error.
     */
	public List findRolesByRoleName(String roleName) throws SecurityException {

		String queryString = "from Role as r where r.name LIKE :nombre";
		Map param = new HashMap();
		// Same substring pattern as findByDescription: "op" becomes "%op%".
		param.put("nombre", "%" + roleName + "%");
		List result = null;
		try {
			result = (List) this.getPersistenceManager().select(queryString, param);
			return result;
		} catch (PersistenceException e) {
			throw new SecurityException(e);
		}
	}

    /**
     * Finds all users which have the role to find.
     * 
     * @param roleName : rol name to query.
     * @return Collection : the list of users of that role.
     * @throws SecurityException : error.
     */
    private Collection findUsersByRoleName(String roleName) throws SecurityException {

        // Users that hold the role directly or through any of their groups. Each "?" is
        // positional, so the name is bound twice. distinct stops a user appearing once per
        // matching row.
        String queryString1 = "select distinct u from User as u left join u.roles as r left join u.groups as g"
                + " where (r.name = ?) or (g.id in (select gr.id from Group as gr left join gr.roles as rl where rl.name = ?))";

        List parameters = new ArrayList();
        parameters.add(roleName);
        parameters.add(roleName);

        try {
            List result = (List) this.getPersistenceManager().select(queryString1, parameters);

            // An empty result is reported as null, not as an empty list. deleteRole relies on null
            // meaning "no user references".
            if ((result != null) & (result.size() > 0)) {
                return result;
            }
            return null;
        } catch (PersistenceException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Finds all user groups which have the role to find.
     * 
     * @param roleName : rol name to query.
     * @return Collection : the list of groups with that role.
     * @throws SecurityException : error.
     */
    private Collection findGroupsByRoleName(String roleName) throws SecurityException {

        String queryString = "select g from Group as g left join g.roles r where r.name = ?";

        List parameters = new ArrayList();
        parameters.add(roleName);

        try {
            Collection result = this.getPersistenceManager().select(queryString, parameters);

            // An empty result is reported as null. deleteRole relies on null meaning "no group
            // references".
            if ((result != null) & (result.size() > 0)) {
                return result;
            }

            return null;
        } catch (PersistenceException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Creates a Role after validating it does not exist.
     * 
     * @param object : role to create.
     * @throws SecurityException : error.
     */
    public String createRole(Object object) throws SecurityException {

        String activityResult = null;
        Role role = (Role) object;

        // Name uniqueness is checked only by this lookup before insert.
        Role roleFound = this.findByRoleName(role.getName());

        if (roleFound == null) {
            super.create(object);
            activityResult = "Role '" + role.getName() + "' created.";
        } else {
            throw new RoleAlreadyExistsException();
        }
        return activityResult;
    }

    /**
     * Evaluate if a role name was modified and update the role
     * 
     * @param object : role to modify
     * @throws SecurityException : error.
     */
    public String updateRole(Object object) throws SecurityException {

        String activityResult = null;
        Role roleTarget = (Role) object;

        // No role carries the target's name, so this is a rename. The detached target is evicted,
        // the stored role is reloaded by id to read the old name, then evicted so the target is saved.
        Role roleFound = this.findByRoleName(roleTarget.getName());
        if (roleFound == null) {
            this.getPersistenceManager().evict(roleTarget);

            Role roleToUpdate = (Role) findByPrimaryKey(roleTarget.getId());
            if (roleToUpdate == null) {
                throw new RoleNotExistentException();
            }
            String oldRoleName = roleToUpdate.getName();
            String newRoleName = roleTarget.getName();

            this.getPersistenceManager().evict(roleToUpdate);
            this.getPersistenceManager().flush();
            super.update(roleTarget);

            // Activity text is produced only for an actual name change. Otherwise the method
            // returns null.
            if (!oldRoleName.equals(newRoleName)) {
                activityResult = getRoleChanges(oldRoleName, newRoleName);
            }
        } else {
            // The name already belongs to a different role, so the rename is rejected. The same id
            // means this is the same role with its name unchanged.
            if (!roleTarget.getId().equals(roleFound.getId())) {
                throw new RoleAlreadyExistsException();
            }
            this.getPersistenceManager().evict(roleFound);
            this.getPersistenceManager().flush();
            super.update(roleTarget);
        }
        return activityResult;
    }

    /**
     * Gathers different kinds of changes on a role and informs of these changes
     * 
     * @param oldRoleName : previous role name
     * @param roleName : current role name
     * @return changes : changes made on the role
     */
    private String getRoleChanges(String oldRoleName, String roleName) {

        // For "a" renamed to "b" this yields "Role name has changed from 'a' to 'b'. " with a
        // trailing space.
        StringBuffer changes = new StringBuffer();
        changes.append("Role name has changed from ").append("'").append(oldRoleName).append("'").append(" to ")
                .append("'").append(roleName).append("'").append(". ");

        return changes.toString();
    }

    /**
     * Deletes a Role after validating it is not referenced to any User or Role Group.
     * 
     * @param object : role data access object to delete.
     * @throws SecurityException : error.
     */
    public String deleteRole(Object object) throws SecurityException {

        String activityResults = null;
        Role role = (Role) object;

        // A null role and a name with no unique match both count as nonexistent.
        if ((role == null) || (this.findByRoleName(role.getName()) == null)) {
            throw new RoleNotExistentException();
        }

        Collection usersList = this.findUsersByRoleName(role.getName());
        Collection groupList = this.findGroupsByRoleName(role.getName());

        // Deletion is allowed only when no user and no group references the role. Both finders
        // return null for "none".
        if ((usersList == null) & (groupList == null)) {
            super.delete(object);
            activityResults = "Role '" + role.getName() + "' deleted.";
        } else {
            throw new RoleReferentialIntegrityException();
        }

        return activityResults;
    }

    /**
     * Specialized method that identifies the singleresult objects.
     * 
     * @param primaryKey : parameter by which query is performed.
     * @return Object : found Role object.
     * @see BaseDAO#findByPrimaryKey
     */
    public Object findByPrimaryKey(Object primaryKey) throws SecurityException {

        List result;
        try {
            result = (List) super.findByPrimaryKey(primaryKey);
        } catch (PersistenceException pe) {
            throw new SecurityException(pe);
        }

        // The superclass result is treated as a List. Exactly one element yields that Role; zero
        // or several yield null.
        if (result.size() != 1) {
            return null;
        } else {
            Role o = (Role) result.get(0);
            return o;
        }
    }

    public IPersistenceManager getPersistenceManager() throws SecurityException {

        return super.getPersistenceManager();
    }

	public AuditDAO getAuditDAO() {
		return auditDAO;
	}

	public void setAuditDAO(AuditDAO auditDAO) {
		this.auditDAO = auditDAO;
	}
}
