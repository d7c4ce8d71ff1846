package com.norvimex.fwk.security.dao;

import com.norvimex.fwk.management.audit.AuditSourceConstants;
import com.norvimex.fwk.management.audit.dao.AuditDAO;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.dao.impl.BaseDAO;
import com.norvimex.fwk.security.Group;
import com.norvimex.fwk.security.Role;
import com.norvimex.fwk.security.SecurityException;
import com.norvimex.fwk.security.exception.GroupAlreadyExistsException;
import com.norvimex.fwk.security.exception.GroupNotExistentException;
import com.norvimex.fwk.security.exception.GroupReferentialIntegrityException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Data Access Object for objects of class {@link Group}.
 */
public final class GroupDAO extends BaseDAO {

    /**
     * Must be injected before addAuditRegister is called, or that method throws.
     */
    private AuditDAO auditDAO;

    /**
     * Filled by updateGroup through getRolesChanges and read by getRoleChangesDescription. They
     * hold only the latest update on this instance, and concurrent updates on one instance share
     * them.
     */
    private ArrayList addedRolesList = new ArrayList();

    private ArrayList deletedRolesList = new ArrayList();

    /**
     * Finds all the Groups of a User.
     * @param userName the user's name
     * @return all the groups the User with given name belongs to
     * @throws com.norvimex.fwk.security.SecurityException wrapping any Exception thrown while working with the Database
     */
    public Collection findByUserName(String userName) throws SecurityException {
        // Compares against User.name, not userName, despite the parameter name.
        final String queryString = "select elements(u.groups) from User as u where u.name = ?";

        List l = new ArrayList();
        l.add(userName);

        try {
            return getPersistenceManager().select(queryString, l);
        } catch (PersistenceException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Finds a Group using its name.
     * @param groupName the group name
     * @return Unique matching group or null
     * @throws com.norvimex.fwk.security.SecurityException wrapping any Exception thrown while working with the Database
     */
    public Group findByGroupName(String groupName) throws SecurityException {
        final String queryString = "select g from Group as g where g.name =?";
        List l = new ArrayList();
        l.add(groupName);

        try {
            List select = (List) getPersistenceManager().select(queryString, l);
            // Zero matches and several matches both give null, so null alone doesn't prove the
            // name is unused.
            if ((select != null) & (select.size() == 1)) {
                return (Group) select.get(0);
            } else {
                return null;
            }
        } catch (PersistenceException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Finds the Groups that have the given role.
     * @param roleName the role
     * @return Groups
     * @throws com.norvimex.fwk.security.SecurityException wrapping any Exception thrown while working with the Database
     */
    public Collection findByRoleName(String roleName) throws SecurityException {
        // The where clause on r.name drops groups without that role, so the left join behaves as
        // an inner join.
        final String queryString =
            "select g from Group as g left join g.roles r where r.name = ?";

        List l = new ArrayList();
        l.add(roleName);

        try {
            return getPersistenceManager().select(queryString, l);
        } catch (PersistenceException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Finds all the Users belonging to a Group.
     * @param groupName name of the group to look for
     * @return all the users the belong to the given Group, or null if there are none.
     * @throws com.norvimex.fwk.security.SecurityException wrapping any Exception thrown while working with the Database
     */
    private Collection findUsersByGroupName(String groupName) throws SecurityException {
        String _queryString = "select u from User as u left join u.groups g where g.name = ?";

        List l = new ArrayList();
        l.add(groupName);

        try {
            List select = (List) getPersistenceManager().select(_queryString, l);

            // An empty result is turned into null. deleteGroup tests for that null.
            if ((select != null) & (select.size() > 0)) {
                return select;
            } else {
                return null;
            }
        } catch (PersistenceException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Gets the Group objects whose names match given string.
     * 
     * @param groupName Filter for group names
     * @return List Filtered list.
     * @throws com.norvimex.fwk.security.SecurityException wrapping any Exception thrown while working with the Database  
     */
    public List findGroupsByGroupName(String groupName) throws SecurityException {
        String _queryString = "select g from Group as g where g.name LIKE :nombre";
        Map param = new HashMap();
        // Matches the text anywhere in the name. A null groupName becomes the literal text "null".
        param.put("nombre", "%" + groupName + "%");

        List select = null;

        try {
            select = (List) getPersistenceManager().select(_queryString, param);

            return select;
        } catch (PersistenceException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Creates a Group if no Group with the same name exists.
     * @param _object the group to create
     * @return description of the change
     */
    public String createGroup(Object _object) throws SecurityException {
        Group groupToCreate = (Group) _object;
        // The name check runs first, so a duplicate name fails before anything is written.
        Group existingGroup = findByGroupName(((Group) _object).getName());

        if (existingGroup == null) {
            super.create(_object);
        } else {
            throw new GroupAlreadyExistsException();
        }
        
        String description = "Group '" + groupToCreate.getName() + "' created.";
        return description;
    }

    /**
     * Updates a Group.
     * @param _object the group to update
     * @return description of the changes, or null if nothing changed on an unrenamed group
     * @throws com.norvimex.fwk.security.SecurityException wrapping any Exception thrown while working with the Database          
     */
    public String updateGroup(Object _object) throws SecurityException {
        // Cleared first so the description covers only this call.
        addedRolesList.clear();
        deletedRolesList.clear();

        Group updatedGroup = (Group) _object;
        Group existingGroup = findByGroupName(updatedGroup.getName());
        String oldGroupName, newGroupName;
        String description = "";

        // No group has the new name, so the name changed and the stored row must be loaded by id.
        // Evicting first makes findByPrimaryKey read stored state rather than the session copy.
        if (existingGroup == null) {
            getPersistenceManager().evict(updatedGroup);

            // The id must exist, or GroupNotExistentException is thrown.
            Group groupToUpdate = (Group) findByPrimaryKey(updatedGroup.getId());
            if (groupToUpdate == null) {
                throw new GroupNotExistentException();
            }

            oldGroupName = groupToUpdate.getName();
            newGroupName = updatedGroup.getName();

            Collection groupToUpdateRoles = groupToUpdate.getRoles();
            Collection updatedGroupRoles = updatedGroup.getRoles();

            // When either roles collection is null, no role changes are recorded.
            if (groupToUpdateRoles != null && updatedGroupRoles != null) {
                getRolesChanges(groupToUpdateRoles, updatedGroupRoles);
            }

            // Evicted so the session holds only updatedGroup for this id when it is updated.
            getPersistenceManager().evict(groupToUpdate);
            super.update(updatedGroup);

            if (!oldGroupName.equals(newGroupName)) {
                // Rename text comes before role text, e.g. "Group name has changed from 'a' to
                // 'b'. Deleted 'x'. ".
                description = description + getGroupChanges(oldGroupName, newGroupName);
            }

            description = description + getRoleChangesDescription();
        } else {
            // The name is taken. The update continues only if it is this same group's id.
            if (updatedGroup.getId().equals(existingGroup.getId())) {
                Collection groupToUpdateRoles = existingGroup.getRoles();
                Collection updatedGroupRoles = updatedGroup.getRoles();

                if (groupToUpdateRoles != null && updatedGroupRoles != null) {
                    // The diff must run before clearList, which empties the collection it reads.
                    getRolesChanges(groupToUpdateRoles, updatedGroupRoles);
                }

                // Evicts each stored role and empties the stored collection. The flush below
                // writes this before updatedGroup is saved.
                clearList(existingGroup.getRoles());
                getPersistenceManager().evict(existingGroup);
    	        getPersistenceManager().flush();
            } else {
                throw new GroupAlreadyExistsException();
            }

            super.update(updatedGroup);

            if (!getRoleChangesDescription().equals("")) {
                description = "Group '" + updatedGroup.getName() + "'" + ". " + getRoleChangesDescription();
            } else {
                // Returns null when roles are unchanged, even if other fields were updated.
                return null;
            }
        }

        return description;
    }

    /**
     * @param oldGroupName ...
     * @param newGroupName ...
     * @return Descripcion cambios de nombre grupo
     */
    private String getGroupChanges(String oldGroupName, String newGroupName) {
        return "Group name has changed from '" + oldGroupName + "'" + " to '" + newGroupName + "'" + ". ";
    }

    /**
     * Deletes a Group. Fails if there still are Users belonging to the given
     * Group.
     * @param _object the group to delete
     * @throws com.norvimex.fwk.security.SecurityException wrapping any Exception thrown while working with the Database
     */
    public String deleteGroup(Object _object) throws SecurityException {
        Group groupToDelete = (Group) _object;

        // A null argument and an unknown name both give GroupNotExistentException.
        if ((groupToDelete != null) && findByGroupName(groupToDelete.getName()) != null) {
            Collection result = findUsersByGroupName(groupToDelete.getName());

            // Any member user blocks the delete.
            if (result == null) {
                super.delete(groupToDelete);
            } else {
                throw new GroupReferentialIntegrityException();
            }   
        } else {
            throw new GroupNotExistentException();
        }
    	String description="Group '" + groupToDelete.getName() +	 "' deleted.";
        return description;
    }

    public Object findByPrimaryKey(Object key) throws PersistenceException {

        // The superclass returns a list here. Zero or several rows give null.
        List l = (List) super.findByPrimaryKey(key);
        Group u = null;

        if (l.size() == 1) {
            u = (Group) l.get(0);
            
        }
        return u;
    }

    /**
     * Llama a AuditDAO para guardar los registros de auditoría.
     * @param principal
     *            Nombre del usuario asociado al registro.
     * @param description
     *            Descripción del registro.
     */
    public void addAuditRegister(String principal, String description) {

        if (auditDAO != null) {
            // The audit row is written through this DAO's persistence manager.
            auditDAO.setPersistenceManager(getPersistenceManager());
            auditDAO.addAuditRegister(
                "Info",
                AuditSourceConstants.TYPE_FRAMEWORK_SECURITY,
                principal,
                description);
        } else {
            throw new SecurityException("The AuditDAO is null.");
        }
    }

    private void clearList(List list) {
        if (list != null) {
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Object element = iter.next();
                getPersistenceManager().evict(element);
                element = null;
            }
            // Empties the caller's collection itself, not a copy.
            list.clear();
        }
    }

    /**
     * Collects the roles removed from and added to a group.
     * @param existingRolesList roles currently stored
     * @param updatedRolesList roles after the update
     */
    private void getRolesChanges(Collection existingRolesList, Collection updatedRolesList) {
        Iterator i = existingRolesList.iterator();
        Role role = null;

        while (i.hasNext()) {
            role = (Role) i.next();
            // Membership is decided by Role.equals. Duplicates in the input are added once per
            // occurrence.
            if (!updatedRolesList.contains(role)) {
                deletedRolesList.add(role);
            }
        }

        i = updatedRolesList.iterator();

        while (i.hasNext()) {
            role = (Role) i.next();
            if (!existingRolesList.contains(role)) {
                addedRolesList.add(role);
            }
        }
    }

    /** 
     * @param _object 
     * @throws SecurityException always, as this operation is not supported
     */
    public void create(Object _object) throws SecurityException {
        // Disabled so groups are created only through createGroup and its name check.
        throw new SecurityException("This method is not supported.");
    }

    /**
     * Builds a description of the roles deleted and added by the last update.
     * @return description
     */
    public String getRoleChangesDescription() {
        String deletedRoles = "Deleted ";
        String addedRoles = "Added ";

        for (int i = 0; i < deletedRolesList.size(); i++) {

            Role deletedRole = (Role) deletedRolesList.get(i);
            // The last name ends with ". ", the others with ", ". For example, [a, b] gives
            // "Deleted 'a', 'b'. ".
            if (i == deletedRolesList.size() - 1) {
                deletedRoles = deletedRoles + "'" + deletedRole.getName() + "'" + ". ";
            } else {
                deletedRoles = deletedRoles + "'" + deletedRole.getName() + "'" + ", ";
            }

        }
        // Reference comparison holds only when the loop never ran, because concatenation makes a
        // new string. So an empty list gives "".
        if (deletedRoles == "Deleted ") {
            deletedRoles = "";
        }

        for (int i = 0; i < addedRolesList.size(); i++) {

            Role addedRole = (Role) addedRolesList.get(i);

            if (i == addedRolesList.size() - 1) {
                addedRoles = addedRoles + "'" + addedRole.getName() + "'" + ". ";
            } else {
                addedRoles = addedRoles + "'" + addedRole.getName() + "'" + ", ";
            }

        }
        if (addedRoles == "Added ") {
            addedRoles = "";
        }

        return deletedRoles + addedRoles;
    }

    /**
     * @return the auditDAO
     */
    public AuditDAO getAuditDAO() {
        return auditDAO;
    }

    /**
     * @param auditDAO the auditDAO to set
     */
    public void setAuditDAO(AuditDAO auditDAO) {
        this.auditDAO = auditDAO;
    }

}
