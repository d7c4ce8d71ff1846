package com.norvimex.fwk.security;

import com.norvimex.fwk.persistence.ExtensibleEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Persistent account: credentials with their salt, lockout and expiry flags, session markers, and
 * role and group memberships.
 */
public class User extends ExtensibleEntity implements Serializable {

    private static final long serialVersionUID = 2491668964253234428L;

    private Integer id;

    private String name;

    private String userName;

    private String password;

    private String passwordSalt;

    private String email;

    /**
     * groups and roles are raw collections. getRole and getAllUserRoles cast their elements to
     * Group and read Role objects from them.
     */
    private Collection groups;

    private Collection roles;

    private Date lastPasswordChange;

    private Timestamp lockTime;

    /**
     * Starts at zero so a new user has a usable counter. setRetriesCounter can still store null.
     */
    private Integer retriesCounter = new Integer(0);

    private UserLevel level;

    private boolean template;

    private boolean enabled;

    private boolean deleted;

    private boolean passwordExpire;

    private boolean blocksOnUserNoActivity;

    private boolean mustChangePassword;

    private Date lastUserLogin;

    private String activeSession;

    private String activeSessionSalt;

    private boolean mustRename;

    /**
     * @return _name
     */
    public String getName() {
        return name;
    }

    public void setName(String _name) {
        this.name = _name;
    }

    /**
     * @param _userName username of the user (may be different of the full name)
     */
    public void setUserName(String _userName) {
        userName = _userName;
    }

    /**
     * @return username of the user (may be different of the full name)
     */
    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the passwordSalt
     */
    public String getPasswordSalt() {
        return passwordSalt;
    }

    /**
     * @param passwordSalt the passwordSalt to set
     */
    public void setPasswordSalt(String passwordSalt) {
        this.passwordSalt = passwordSalt;
    }

    /**
     * @return _groups
     */
    public Collection getGroups() {
        return groups;
    }

    public void setGroups(Collection _groups) {
        this.groups = _groups;
    }

    /**
     * @return id
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer _id) {
        this.id = _id;
    }

    /**
     * @return _roles
     */
    public Collection getRoles() {
        return roles;
    }

    public void setRoles(Collection _roles) {
        this.roles = _roles;
    }

    /**
     * Overrides toString().
     * @return name
     */
    public String toString() {
        // Returns null while no name is set.
        return name;
    }

    /** @return lastPasswordChange */
    public Date getLastPasswordChange() {
        return this.lastPasswordChange;
    }

    public void setLastPasswordChange(Date argLastPasswordChange) {
        this.lastPasswordChange = argLastPasswordChange;
    }

    /** @return lockTime */
    public Timestamp getLockTime() {
        return this.lockTime;
    }

    public void setLockTime(Timestamp argLockTime) {
        this.lockTime = argLockTime;
    }

    /** @return retriesCounter */
    public Integer getRetriesCounter() {
        return this.retriesCounter;
    }

    public void setRetriesCounter(Integer argRetriesCounter) {
        this.retriesCounter = argRetriesCounter;
    }

    /**
     * @return email
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String _email) {
        this.email = _email;
    }

    /**
     * @return level
     */
    public UserLevel getLevel() {
        return level;
    }

    public void setLevel(UserLevel pLevel) {
        this.level = pLevel;
    }

    /**
     * @return template
     */
    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean pIsTemplate) {
        this.template = pIsTemplate;
    }

    /**
     * @return enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /** @return enabled */
    public boolean getEnabled() {
        // Same field as isEnabled. Both accessor styles read one value.
        return enabled;
    }

    public void setEnabled(boolean pEnabled) {
        this.enabled = pEnabled;
    }

    /**
     * @return deleted
     */
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean _isDeleted) {
        this.deleted = _isDeleted;
    }

    /**
     * Looks up the role among the user's own roles first, then among the roles of its groups.
     * @param roleName name of the role to look for
     * @return the matching role or null
     */
    public Role getRole(String roleName) {
        // The user's own roles are checked before any group's.
        Role role = Role.getRole(roles, roleName);
        if (role == null) {
            // groups must be non-null here. This branch runs only when the user's own roles lack
            // the name.
            Iterator i = groups.iterator();

            // Stops at the first group that has the name, so group order decides which Role
            // instance comes back.
            while (i.hasNext() && role == null) {
                Group group = (Group) i.next();
                role = group.getRole(roleName);
            }
        }

        return role;
    }
    /**
     * Builds a new list, so changing the result never touches roles or groups. A null roles or
     * groups collection is skipped.
     */
    public Collection getAllUserRoles(){
    	List userRoles = new ArrayList();
    	if(roles!=null)userRoles.addAll(roles);
    	if(groups != null){
    		Iterator ite = groups.iterator();
    		while(ite.hasNext()){
    			Group g = (Group)ite.next();
    			// Removing before adding keeps one entry per role across own and group roles, with
    			// group entries moved to the end. Example: own [A, B] and a group [B, C] give [A,
    			// B, C].
    			userRoles.removeAll(g.getRoles());
    			userRoles.addAll(g.getRoles());
    		}
    	}
    	return userRoles;
    }
    /**
     * Permite saber si el usuario debe ser expulsado cuando desde su ultimo uso
     * se le han permitido a la aplicacion un numero de intentos de conexi?n sin
     * ser usada por el susuario.
     * @return true si el usuario debe ser expulsado por no estar usando la
     *         aplicacion.
     */
    public boolean isBlocksOnUserNoActivity() {
        return this.blocksOnUserNoActivity;
    }

    /**
     * @param blocksOnUserNoActivity el valor a establecer para
     *            blocksOnUserNoActivity
     */
    public void setBlocksOnUserNoActivity(boolean blocksOnUserNoActivity) {
        this.blocksOnUserNoActivity = blocksOnUserNoActivity;
    }

    /**
     * @return mustChangePassword
     */
    public boolean isMustChangePassword() {
        return mustChangePassword;
    }

    /**
     * @param mustChangePassword the mustChangePassword to set
     */
    public void setMustChangePassword(boolean mustChangePassword) {
        this.mustChangePassword = mustChangePassword;
    }

    public boolean isPasswordExpire() {
        return passwordExpire;
    }

    public void setPasswordExpire(boolean passwordExpire) {
        this.passwordExpire = passwordExpire;
    }

    /**
     * @return the lastUserLogin
     */
    public Date getLastUserLogin() {
        return lastUserLogin;
    }

    /**
     * @param lastUserLogin the lastUserLogin to set
     */
    public void setLastUserLogin(Date lastUserLogin) {
        this.lastUserLogin = lastUserLogin;
    }

    /**
     * @return the active Session
     */
    public String getActiveSession() {
        return activeSession;
    }

    /**
     * @param activeSession the activeSession to set
     */
    public void setActiveSession(String activeSession) {
        this.activeSession = activeSession;
    }

    /**
     * @return the active Session Salt
     */
    public String getActiveSessionSalt() {
        return activeSessionSalt;
    }

    /**
     * @param activeSessionSalt the activeSessionSalt to set
     */
    public void setActiveSessionSalt(String activeSessionSalt) {
        this.activeSessionSalt = activeSessionSalt;
    }

    public boolean isMustRename() {
        return mustRename;
    }

    public void setMustRename(boolean mustRename) {
        this.mustRename = mustRename;
    }
}
