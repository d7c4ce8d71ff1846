/*
 * Stores, finds and deletes User records through the inherited persistence manager, and handles
 * their passwords: salted hashing, password rules and a history of earlier hashes kept through
 * OldPasswordDAO. createUser and updateUser both pass the plain password through getSecurityToken
 * and isValidPassword before the hash and salt are written to the user. updateUser records which
 * groups and roles were added or removed in four instance lists, and getGroupChangesDescription
 * and getRoleChangesDescription turn those lists into the text it returns, so the lists describe
 * only the most recent update. configuration and oldPasswordDAO must be set before any password
 * check runs: configuration is read without a null check, and a missing oldPasswordDAO makes the
 * checks throw SecurityException.
 */
package com.norvimex.fwk.security.dao;

import com.norvimex.fwk.management.audit.dao.AuditDAO;
import com.norvimex.fwk.persistence.IPersistenceManager;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.dao.impl.BaseDAO;
import com.norvimex.fwk.security.Group;
import com.norvimex.fwk.security.OldPassword;
import com.norvimex.fwk.security.Role;
import com.norvimex.fwk.security.SecurityException;
import com.norvimex.fwk.security.SecurityToken;
import com.norvimex.fwk.security.User;
import com.norvimex.fwk.security.exception.UserAlreadyExistsException;
import com.norvimex.fwk.security.exception.UserNotExistentException;
import com.norvimex.fwk.security.exception.UserPasswordException;

import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

public final class UserDAO extends BaseDAO implements IUserDAO {


	/**
	 * These are the two hashAlgorithm values createDigest accepts; any other value makes it throw.
	 */
	public static final String HASH_MODE_SHA = "SHA-1";
	public static final String HASH_MODE_MD5 = "MD5";
	/**
	 * Digit table that toHex indexes with each 4-bit half of a byte.
	 */
	private static final String HEXITS = "0123456789ABCDEF";

	private OldPasswordDAO oldPasswordDAO;
	private UserDAOConfiguration configuration;
	/**
	 * Defaults to SHA-1, which getSecurityToken rejects while useSalt is false.
	 */
	private String hashAlgorithm = HASH_MODE_SHA;
	/**
	 * When false, getSecurityToken leaves the user's current password and salt in the token
	 * instead of hashing.
	 */
	private boolean encrypt = true;
	/**
	 * When false, getSalt returns an empty string and createDigest ignores any salt bytes.
	 */
	private boolean useSalt = true;
	private AuditDAO auditDAO;

	/**
	 * Filled by getRolesChanges and getGroupsChanges during updateUser, emptied by clearList() at
	 * its start, and read by the two description getters.
	 */
	private ArrayList addedRolesList = new ArrayList();
	private ArrayList deletedRolesList = new ArrayList();
	private ArrayList addedGroupsList = new ArrayList();
	private ArrayList deletedGroupsList = new ArrayList();
	

	/**
	 * Busca un usuario por nombre de usuario.
	 * 
	 * @param userName
	 *            Nombre del usuario a buscar.
	 * @return El usuario o null en caso de que no exista.
	 * @throws SecurityException
	 *             Error al realizar la consulta.
	 */
	public User findByUserName(final String userName) throws SecurityException {
		// Matches the name exactly; if several rows come back, only the first is returned.
		final String _queryString = "from User as u where u.name = ?";

		List l = new ArrayList();
		l.add(userName);
		try {
			List select = (List) getPersistenceManager().select(_queryString,
					l);
			if (select != null && select.size() > 0)
				return (User) select.get(0);
			else
				return null;

		} catch (PersistenceException e) {
			throw new SecurityException(e);
		}
	}
	

	/**
	 * Busca un usuario por nombre de usuario cargando los roles de sus grupos.
	 * 
	 * @param userName
	 *            Nombre del usuario a buscar.
	 * @return El usuario o null en caso de que no exista.
	 * @throws SecurityException
	 *             Error al realizar la consulta.
	 */
	public User findByUserNameFull(final String userName) throws SecurityException {
		final String _queryString = "from User as u where u.name = ?";

		List l = new ArrayList();
		l.add(userName);
		User user = null;
		try {
		   // Opens the persistence manager before querying; it is still open when the method
		   // returns.
		   getPersistenceManager().open();
			List select = (List) getPersistenceManager().select(_queryString,l);
			if (select != null && select.size() > 0)
			{	user = (User) select.get(0);
				// Se cargan los roles de los grupos del usuario
				Collection grupos = user.getGroups();
				if (grupos != null)
				{	Collection initRoles = new ArrayList();
					for(Iterator iterator = grupos.iterator();iterator.hasNext();)
					{
						Group grupo = (Group)iterator.next();
						if (grupo != null)
						{	initRoles = getPersistenceManager().initializeObject(grupo.getRoles());
							grupo.setRoles(initRoles);
						}
					}
				}
			}
			return user;

		} catch (PersistenceException e) {
			throw new SecurityException(e);
		}
	}
	
	
	/**
	 * Obtiene el listado de los usuarios pertenecientes a un grupo.
	 * 
	 * @param groupName
	 *            El nombre del grupo.
	 * @return El collection de usuarios.
	 * @throws SecurityException
	 *             Ocurrio un error al realizar la consulta.
	 */
	public Collection findByGroupName(final String groupName)
			throws SecurityException {

		// The left join on groups is filtered on g.name, so only users in the named group are
		// returned.
		final String _queryString = "select u from User as u left join u.groups g where g.name = ?";

		List l = new ArrayList();
		l.add(groupName);
		try {
			List select = (List) getPersistenceManager().select(_queryString,
					l);
			return select;

		} catch (PersistenceException e) {
			throw new SecurityException(e);
		}
	}

	/**
	 * Obtiene el listado de los usuarios que tienen un role, directamente o a
	 * través de sus grupos.
	 * 
	 * @param roleName
	 *            El nombre del role.
	 * @return El collection de usuarios.
	 * @throws SecurityException
	 *             Ocurrio un error al realizar la consulta.
	 */
	public Collection findByRoleName(final String roleName)
			throws SecurityException {

		// Matches users who hold the role directly or through any group whose roles include it;
		// distinct removes the duplicate rows the two joins produce for users with several roles
		// or groups.
		final String _queryString = "select distinct u from User as u left join u.roles as r left join u.groups as g where "
				+ "(r.name = ?) or (g.id in (select gr.id from Group as gr left join gr.roles as rl where rl.name = ?))";
		
		// The same name is bound twice, once for each placeholder.
		List l = new ArrayList();
		l.add(roleName);
		l.add(roleName);
		
		
		try {
			List select = (List) getPersistenceManager().select(_queryString,
					l);
			return select;

		} catch (PersistenceException e) {
			throw new SecurityException(e);
		}
	}

	/**
	 * Obtiene el listado de los usuarios que coincida con un cierto patrón
	 * 
	 * @param userName
	 *            patrón del nombre
	 * @return El listado de usuarios.
	 * @throws SecurityException
	 *             Ocurrio un error al realizar la consulta.
	 */
	public List findUsersByUserName(String userName) throws SecurityException {
		final String _queryString = "from User as u where u.name LIKE :nombre";
		Map param = new HashMap();
		// The name is wrapped in % on both sides for a substring match. An empty string gives
		// "%%", which matches every name, and openSessionAndBlockInactiveUsers relies on that to
		// load all users. A null argument is appended as the text "null".
		param
				.put("nombre", new StringBuffer().append("%").append(userName)
						.append("%").toString());
		List select = null;
		try {
			select = (List) getPersistenceManager().select(_queryString, param);

		} catch (PersistenceException e) {
			throw new SecurityException(e);
		}
		return select;
	}

	/**
	 * Obtiene el listado de los usuarios que coincida con un cierto patrón
	 * 
	 * @param name
	 *            patrón del nombre
	 * @param userName
	 *            patrón del nombre completo, opcional
	 * @return El listado de usuarios.
	 * @throws SecurityException
	 *             Ocurrio un error al realizar la consulta.
	 */
	public List findUsersByParameter(String name, String userName) throws SecurityException {
		String _queryString = "from User as u where u.name LIKE :nombre";
		Map param = new HashMap();
		param
				.put("nombre", new StringBuffer().append("%").append(name)
						.append("%").toString());
		// The u.userName filter is added only for a non-empty value; otherwise only u.name is
		// matched.
		if(userName != null && !"".equalsIgnoreCase(userName)){
			_queryString = new StringBuffer().append(_queryString).append(" and u.userName LIKE :nombreCompleto").toString();
			param.put("nombreCompleto", new StringBuffer().append("%").append(userName).append("%").toString());
		}
		List select = null;
		try {
			select = (List) getPersistenceManager().select(_queryString, param);

		} catch (PersistenceException e) {
			throw new SecurityException(e);
		}
		return select;
	}	
	
	
	/**
	 * @see com.norvimex.fwk.persistence.dao.impl.BaseDAO
	 */
	public Object findByPrimaryKey(final Object _id) throws SecurityException {
		// The inherited lookup returns a list, and any result other than exactly one row gives
		// null.
		List userList = (List) super.findByPrimaryKey(_id);
		if (userList.size() != 1) {
			return null;
		} else {
			User user = (User) userList.get(0);
			return user;
		}

	}

	/**
	 * Hashes and validates the plain password found in user.getPassword(), then creates the user
	 * if no user has that name. isValidPassword either returns true or throws, so description is
	 * set whenever no exception escapes. A taken name throws UserAlreadyExistsException and a null
	 * password throws SecurityException. With encrypt false the token keeps the user's current
	 * values, so the password is stored as given, provided the salt check in getSecurityToken
	 * passes.
	 */
	public String createUser(final Object _object)
			throws com.norvimex.fwk.security.SecurityException,
			UserAlreadyExistsException, UserPasswordException {
		String description = null;
		User user = (User) _object;
		String userName = user.getName();
		String password = user.getPassword();
		if (password != null) {

			try {
				SecurityToken securityToken = getSecurityToken(user, password);
				String hashedPassword = securityToken.getHashedPassword();
				String passwordSalt = securityToken.getSalt();

				if (isValidPassword(password, userName)) {
					user.setPassword(hashedPassword);
					user.setPasswordSalt(passwordSalt);
					// The hash and salt are set on the passed object before the name check, so
					// after UserAlreadyExistsException the caller's object already holds the
					// hashed password.
					User existingUser = findByUserName(userName);
					if (existingUser == null) {
						super.create(_object);
						description = new StringBuffer()
								.append("User '")
								.append(user.getName())
								.append("' created.")
								.toString();
					} else {
						throw new UserAlreadyExistsException();
					}
				}

			} catch (NoSuchAlgorithmException e) {
				throw new SecurityException(e);
			}
		} else {
			throw new SecurityException("The user password is null");
		}

		return description;

	}

	/**
	 * Loads the stored user by id, compares groups and roles, optionally replaces the password,
	 * then copies every bean property of updatedUser onto the stored user and updates it.
	 * updatedUser.getPassword() must be non-null even when modifiedPassword is false; in that case
	 * the password is not checked and is copied onto the stored user as it stands.
	 */
	public String updateUser(final User updatedUser, boolean modifiedPassword)
			throws SecurityException, UserPasswordException {
		boolean changedPass = false;
		// Resets the four change lists so the descriptions cover only this call.
		clearList();
		User user = null;
		String userName = updatedUser.getName();
		String password = updatedUser.getPassword();
		
		if (password != null)
		{	
			User userToUpdate = (User) findByPrimaryKey(updatedUser.getId());
			if (userToUpdate == null) {
				throw new UserNotExistentException();
			}
			Collection userToUpdateGroups = userToUpdate.getGroups();
			Collection userToUpdateRoles = userToUpdate.getRoles();
			Collection updatedUserRoles = updatedUser.getRoles();
			Collection updatedUserGroups = updatedUser.getGroups();
			String oldUsername = userToUpdate.getName();
			String newUsername = updatedUser.getName();
			String description = "";
			
			// This name-change text survives only in the branch where no user has the new name;
			// the other branch builds description again from scratch.
			if(!(oldUsername.equals(newUsername))){
				description = new StringBuffer().append(description).append(getUserChanges(oldUsername, newUsername)).toString();
			}
			
			// Both collections are needed for the comparison; if either is null, no group changes
			// are recorded.
			if (userToUpdateGroups != null && updatedUserGroups != null) {
				getGroupsChanges(userToUpdateGroups, updatedUserGroups);
			}
			if (userToUpdateRoles != null && updatedUserRoles != null) {
				getRolesChanges(userToUpdateRoles, updatedUserRoles);
			}
			try {
				// The token is built even when modifiedPassword is false, so SHA-1 with useSalt
				// false fails here for every update. With encrypt true, it holds a fresh salt and
				// the hash of the new password.
				SecurityToken securityToken = getSecurityToken(userToUpdate,
						password);

				String currentHashedPassword = userToUpdate.getPassword();
				String currentPasswordSalt = userToUpdate.getPasswordSalt();

				if (modifiedPassword) {
					// Throws UserPasswordException when the new password, hashed with the current
					// salt, equals the current hash; it never returns false.
					if (validatePasswordsNotEquals(password,
							currentHashedPassword, currentPasswordSalt)) {
						if (isValidPassword(password, userName)) {
							String hashedPassword = securityToken.getHashedPassword();
							String passwordSalt = securityToken.getSalt();
							// The previous hash and salt go into the history before the new ones
							// are set, so validatePasswordNotRepeated checks later changes against
							// them.
							addOldPassword(currentHashedPassword,
									currentPasswordSalt, userToUpdate);
							updatedUser.setPassword(hashedPassword);
							updatedUser.setPasswordSalt(passwordSalt);
							changedPass = true;
						}
					}
				}
				
				// Looks up the new name. Null means the name is free, a user with the same id
				// means the name is unchanged, and any other user is a clash that ends in
				// SecurityException below.
				user = findByUserName(userName);
				// The loaded groups, roles and user are evicted and the collections emptied, so
				// the property copy below works on an object the manager no longer tracks; the
				// copy then overwrites those collections from updatedUser.
				clearList((List) userToUpdate.getGroups());
				clearList((List) userToUpdate.getRoles());
				this.getPersistenceManager().evict(userToUpdate);
				
				// BeanUtils.copyProperties is given a placeholder epoch timestamp in place of a
				// null lock time, and both users are set back to null afterwards, so a null lock
				// time stays null on the saved user.
				Timestamp lockTime = updatedUser.getLockTime(); 
				boolean lockTimeNull = (lockTime == null);
				if (lockTimeNull)
				{
					updatedUser.setLockTime(new Timestamp(0l));
				}
				BeanUtils.copyProperties(userToUpdate, updatedUser);
				if (lockTimeNull)
				{
					updatedUser.setLockTime(null);
					userToUpdate.setLockTime(null);
				}
				
				// updatedUser is evicted as well, so only userToUpdate is written.
				this.getPersistenceManager().evict(updatedUser);
				if (user == null) {
					// The name is free, so description keeps any name-change text and adds group
					// and role text only when that text is not blank.
					super.update(userToUpdate);
					String changedMoreInfo = new StringBuffer().append(getGroupChangesDescription()).append(getRoleChangesDescription()).toString();
					if(!(changedMoreInfo.trim().equals(""))){
						description = new StringBuffer().append(description).append("User '").append(newUsername).append("', ").append(changedMoreInfo).toString();
					}
				} else {
					Integer objectId = updatedUser.getId();
					// The same user was found under the name. It is evicted and pending changes
					// are flushed before userToUpdate, which has the same id, is written. Here
					// description starts over and also reports a new password.
					if (user.getId().equals(objectId)) {
						getPersistenceManager().evict(user);
						this.getPersistenceManager().flush();
						super.update(userToUpdate);
						description = new StringBuffer().append("User '")
								.append(updatedUser.getName()).append("'")
								.append(". ")
								.append(getGroupChangesDescription())
								.append(" ")
								.append(getRoleChangesDescription())
								.toString();
						if (changedPass)
						{	description = new StringBuffer().append(description).append("The password has been updated.").toString();
						}
					} else {
						// The name belongs to a different user.
						throw new SecurityException();
					}
				}
				return description;
			} catch (IllegalAccessException e) {
				throw new SecurityException(e);
			} catch (InvocationTargetException e) {
				throw new SecurityException(e);
			} catch (PersistenceException e) {
				throw new SecurityException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new SecurityException(e);
			}
		} else {
			throw new SecurityException("The user password is null");
		}
	}

	/**
	 * Hashes the entered password with the current salt and compares the result with the stored
	 * hash; an equal result throws, otherwise it returns true.
	 */
	private boolean validatePasswordsNotEquals(
			String enteredNotHashedPassword, String currentHashedPassword, String currentPasswordSalt) throws NoSuchAlgorithmException, UserPasswordException {
		
		
		String enteredHashedPassword = getHashedPassword(enteredNotHashedPassword, currentPasswordSalt);
		
		if(enteredHashedPassword.equals(currentHashedPassword)){
			throw new UserPasswordException("passwordAlreadyExists");
		}
		
		
		return true;
		
	}
	
	private String getUserChanges(String oldUsername, String newUsername){
		return new StringBuffer().append("User name has changed from '").append(oldUsername).append("' to '").append(newUsername).append("'. ").toString();		
	}

	private void clearList() {
		addedGroupsList.clear();
		addedRolesList.clear();
		deletedGroupsList.clear();
		deletedRolesList.clear();
	}

	/**
	 * Checks by name that the user exists, deletes the user's password history, then deletes the
	 * user. A null argument or an unknown name throws UserNotExistentException.
	 */
	public String deleteUser(final Object _object) throws SecurityException {
		User userToDelete = (User) _object;
		if (userToDelete != null) {
			User user = findByUserName(userToDelete.getName());
			if (user != null) {
				// History entries point to the user through setUser, so they are removed first.
				deleteOldPasswordByUser(userToDelete.getName());
				super.delete(userToDelete);
				String description = new StringBuffer()
						.append("User '")
						.append(userToDelete.getName())
						.append("' deleted.")
						.toString();
				return description;
			} else {
				throw new UserNotExistentException();
			}
		} else {
			throw new UserNotExistentException();
		}
		

	}

	/**
	 * The history DAO is given this DAO's persistence manager, so the entry is created through the
	 * same manager as the user update. A missing oldPasswordDAO throws SecurityException.
	 */
	private void addOldPassword(String encriptedOldPassword,
			String passwordSalt, User user) throws 
			SecurityException {
		if (oldPasswordDAO != null) 
		{
			oldPasswordDAO.setPersistenceManager(getPersistenceManager());
			OldPassword op = new OldPassword();
			op.setPassword(encriptedOldPassword);
			op.setPasswordSalt(passwordSalt);
			op.setDate(new Date());
			op.setUser(user);
			oldPasswordDAO.create(user, op);
		}
		else 
		{
			throw new SecurityException("The OldPasswordDAO is null.");
		}	
	}

	/**
	 * Lists the removed groups, then the added ones, from the last updateUser. With deleted g1 and
	 * g2 and nothing added, the result is "Deleted 'g1', 'g2' groups. " because the separating
	 * space is always appended.
	 */
	public String getGroupChangesDescription() {
		String deletedGroups = "Deleted ";
		for (int i = 0; i < deletedGroupsList.size(); i++) {
			Group deletedGroup = (Group) deletedGroupsList.get(i);
			if(i == deletedGroupsList.size() - 1){
				deletedGroups = new StringBuffer()
						.append(deletedGroups)
						.append("'")
						.append(deletedGroup.getName())
						.append("' groups.").toString();
			} else {
				deletedGroups = new StringBuffer()
						.append(deletedGroups)
						.append("'")
						.append(deletedGroup.getName())
						.append("', ").toString();				
			}
		}

		// The identity test works because, when the list is empty, the variable still refers to
		// the initial literal; any appended text creates a new String.
		if (deletedGroups == "Deleted ") {
			deletedGroups = "";
		}

		String addedGroups = "Added ";

		for (int i = 0; i < addedGroupsList.size(); i++) {
			Group addedGroup = (Group) addedGroupsList.get(i);
			if(i == addedGroupsList.size() - 1){
				addedGroups = new StringBuffer().append(addedGroups).append("'").append(addedGroup.getName()).append("' groups.").toString();
			} else {
				addedGroups = new StringBuffer().append(addedGroups).append("'").append(addedGroup.getName()).append("', ").toString();
			}
		}

		if (addedGroups == "Added ") {
			addedGroups = "";
		}
		return new StringBuffer().append(deletedGroups).append(" ").append(addedGroups).toString();
	}

	/**
	 * Same format as the group description but for roles, with no space between the deleted and
	 * added parts, for example "Deleted 'r1' roles.Added 'r2' roles.".
	 */
	public String getRoleChangesDescription() {
		String deletedRoles = "Deleted ";
		for (int i = 0; i < deletedRolesList.size(); i++) {
			Role deletedRole = (Role) deletedRolesList.get(i);
			if(i == deletedRolesList.size() - 1){
				deletedRoles = new StringBuffer().append(deletedRoles).append("'").append(deletedRole.getName()).append("' roles.").toString();
			} else {
				deletedRoles = new StringBuffer().append(deletedRoles).append("'").append(deletedRole.getName()).append("', ").toString();
			}
		}

		if (deletedRoles == "Deleted ") {
			deletedRoles = "";
		}
		
		String addedRoles = "Added ";
		for (int i = 0; i < addedRolesList.size(); i++) {
			Role addedRole = (Role) addedRolesList.get(i);
			if(i == addedRolesList.size() - 1){
				addedRoles = new StringBuffer().append(addedRoles).append("'").append(addedRole.getName()).append("' roles.").toString();
			} else {
				addedRoles = new StringBuffer().append(addedRoles).append("'").append(addedRole.getName()).append("', ").toString();
			}
		}

		if (addedRoles == "Added ") {
			addedRoles = "";
		}
		return new StringBuffer().append(deletedRoles).append(addedRoles).toString();
	}

	/**
	 * Groups in the stored list but not in the updated one are recorded as deleted, and the
	 * reverse as added. Membership uses each collection's contains, so it depends on Group
	 * equality. Results are appended to the lists, not written over them.
	 */
	private void getGroupsChanges(Collection existingGroupList,
			Collection updatedGroupList) {
		for (Iterator it = existingGroupList.iterator(); it.hasNext();) {
			Group group = (Group) it.next();
			if (!updatedGroupList.contains(group)) {
				deletedGroupsList.add(group);
			}
		}

		for (Iterator it = updatedGroupList.iterator(); it.hasNext();) {
			Group group = (Group) it.next();
			if (!existingGroupList.contains(group)) {
				addedGroupsList.add(group);

			}
		}
	}

	/**
	 * Same comparison as getGroupsChanges, filling the role lists.
	 */
	private void getRolesChanges(Collection existingRoles, Collection updatedRoles) {
		for (Iterator i = existingRoles.iterator(); i.hasNext();) {
			Role role = (Role) i.next();
			if (!updatedRoles.contains(role)) {
				deletedRolesList.add(role);
			}
		}
		for (Iterator i = updatedRoles.iterator(); i.hasNext();) {
			Role role = (Role) i.next();
			if (!existingRoles.contains(role)) {
				addedRolesList.add(role);
			}
		}
	}

	/**
	 * Evicts every element from the persistence manager, then empties the list itself; a null list
	 * is ignored.
	 */
	private void clearList(List list) {
		Iterator iter;
		Object element;

		if (list != null) {

			for (iter = list.iterator(); iter.hasNext();) {
				element = iter.next();
				this.getPersistenceManager().evict(element);
				element = null;
			}
			list.clear();
		}
	}

	/**
	 * Runs the rules in order and stops at the first failure by throwing: not in the history,
	 * minimum length, printable ASCII only, a digit and a letter when configured, and no special
	 * characters when they are not allowed. For example, with a minimum of 8, "abc123" fails on
	 * length before the character checks run.
	 */
	private boolean isValidPassword(String password, String username) throws UserPasswordException, SecurityException, NoSuchAlgorithmException{
		validatePasswordNotRepeated(password,username);
		checkSize(password);
		checkValidCharacters(password);
		checkNumeric(password);
		checkAlphabetical(password);
		checkSpecialCharacters(password);
		return true;	
	}

	

	/**
	 * Space (32) and any non-ASCII character fail here, so "abc 1234" throws
	 * passwordContainsInvalidCharacters.
	 */
	private void checkValidCharacters(String password) {
		if (!containsOnlyAsciiBetween33And126(password))
			throw new UserPasswordException("passwordContainsInvalidCharacters");
	}


	private boolean containsOnlyAsciiBetween33And126(String string) {
		for (int i = 0; i < string.length(); i++) {
			if (string.charAt(i) < 33 || string.charAt(i) > 126) {
				return false;
			}
		}
		return true;
	}
	

	private void checkNumeric(String password) throws UserPasswordException {
		if (configuration.isUseNumericCharacter()){			
			// find needs just one digit anywhere, so "password1" passes.
			Pattern p =	Pattern.compile("(\\d)+"); 
			Matcher m = p.matcher(password);		
			if (!m.find())
				throw new UserPasswordException("passwordMustBeAlphaNumeric"); 
		}		
	}

	private void checkAlphabetical(String password) throws UserPasswordException {
		if (configuration.isUseAlphabeticalCharacter()){			
			Pattern p =	Pattern.compile("([a-zA-Z])+"); 
			Matcher m = p.matcher(password);		
			if (!m.find())
				throw new UserPasswordException("passwordMustContainAlphabetical"); 
		}		
	}

	private void checkSpecialCharacters(String password) {
		// isAlphanumeric accepts only letters and digits. When special characters are not allowed,
		// "abc-123" is rejected even though every character passed the ASCII range check.
		if (!configuration.isSpecialCharactersAllowed())
			if (!StringUtils.isAlphanumeric(password))
				throw new UserPasswordException("passwordCannotContainSpecialCharacters");
	}


	private void checkSize(String password)
			throws UserPasswordException {
		// Only a minimum length is enforced.
		if (password.length() < configuration.getMinPasswordSize())
			throw new UserPasswordException("minPasswordSize");
	}


	/**
	 * Each history entry has its own salt, so the new password is hashed again with that entry's
	 * salt and compared with the stored hash; a match throws passwordAlreadyExists. History is
	 * looked up by the user name that is passed in.
	 */
	private void validatePasswordNotRepeated(String notHashedPassword, String username) throws SecurityException, UserPasswordException, NoSuchAlgorithmException {
		if (oldPasswordDAO != null) 
		{
			oldPasswordDAO.setPersistenceManager(getPersistenceManager());
			List allPasswords = (List)oldPasswordDAO.findOldPasswordsByUsername(username);
			if (allPasswords.size() != 0)
			{
				for (int i=0; i<allPasswords.size(); i++)
				{
					OldPassword oldPassword = (OldPassword)allPasswords.get(i);
					String oldPasswordSalt = oldPassword.getPasswordSalt();
					String oldHashedSaltedPassword = oldPassword.getPassword();
					String newHashedSaltedPassword = getHashedPassword(notHashedPassword, oldPasswordSalt);
					if (newHashedSaltedPassword.equals(oldHashedSaltedPassword)) 
					{	throw new UserPasswordException("passwordAlreadyExists");
					}
				}
			}
		}
		else 
		{
			throw new SecurityException("The OldPasswordDAO is null.");
		}	
		
	}

	/**
	 * Deletes every history entry found for the name and wraps a persistence failure in
	 * SecurityException; a missing oldPasswordDAO throws.
	 */
	private void deleteOldPasswordByUser(String username) throws SecurityException {
		if (oldPasswordDAO != null) 
		{
			oldPasswordDAO.setPersistenceManager(getPersistenceManager());
			List allPasswords = (List)oldPasswordDAO.findOldPasswordsByUsername(username);
			try 
			{
				for (int i=0; i<allPasswords.size(); i++)
				{
					OldPassword element = (OldPassword)allPasswords.get(i);
					oldPasswordDAO.delete(element);
				}	

			} 
			catch (PersistenceException e) 
			{
				throw new SecurityException(e);
			}
		}
		else 
		{
			throw new SecurityException("The OldPasswordDAO is null.");
		}	
		
	}

	/**
	 * Takes 32 bytes from a SHA1PRNG SecureRandom and hex-encodes them to 64 uppercase characters.
	 */
	private String getSalt() throws NoSuchAlgorithmException {
		if(!useSalt)
			return "";
		
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		byte[] saltBytes = new byte[32];
		random.nextBytes(saltBytes);
		String salt = toHex(saltBytes);
		return salt;
	}

	/**
	 * Uses a fresh salt on each call, so hashing the same password twice gives different tokens.
	 * With useSalt false the salt is "", and fromHex turns it into an empty array.
	 */
	public SecurityToken getHashSecurityToken(String password) throws NoSuchAlgorithmException
	{
		SecurityToken token = new SecurityToken();
		String salt = getSalt();
		token.setSalt(salt);
		token.setHashedPassword(createDigest(fromHex(salt), password));
		return token;
	}
	
	/**
	 * Hashes again with a known hex salt so the result can be compared; a null salt hashes the
	 * password alone.
	 */
	public String getHashedPassword(String password, String passwordSalt) throws NoSuchAlgorithmException
	{
		byte[] salt = null;

		if(null != passwordSalt)
			salt = fromHex(passwordSalt);
	
		return createDigest(salt, password);
	}

	/**
	 * Reads two hex characters per byte, high digit first, so "0A1F" gives {0x0A, 0x1F}. A string
	 * of odd length throws StringIndexOutOfBoundsException on its last character.
	 */
	private static byte[] fromHex(String hexString)
	{
		int len = hexString.length();
		byte[] data = new byte[len / 2];

		for(int i = 0; i < len; i += 2)
		{
			data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
		}
		
		return data;
	}
	
	/**
	 * The digest covers the password bytes (platform default charset) followed by the salt bytes.
	 * The salt is left out when it is null or useSalt is false. The result is uppercase hex: 40
	 * characters for SHA-1 and 32 for MD5.
	 */
	private String createDigest(byte[] salt, String passwordToHash) throws NoSuchAlgorithmException
	{
		MessageDigest md = null;
		
		if(isSHAHashAlgorithm())
		{
			md = MessageDigest.getInstance(HASH_MODE_SHA);
		}
		else if(isMD5HashAlgorithm())
		{
			md = MessageDigest.getInstance(HASH_MODE_MD5);
		}
		else
		{
			// hashAlgorithm matches neither constant.
			throw new SecurityException("Invalid hashAlgorithm value.");
		}
		
		md.reset();
		md.update(passwordToHash.getBytes());
		
		if(null != salt && useSalt)
			md.update(salt);
		
		byte[] pwhash = md.digest();
		
		return toHex(pwhash);
	}
	
	private boolean isMD5HashAlgorithm()
	{
		return HASH_MODE_MD5.equals(hashAlgorithm);
	}

	private boolean isSHAHashAlgorithm()
	{
		return HASH_MODE_SHA.equals(hashAlgorithm);
	}
	
	/**
	 * Each byte becomes two digits, high half first. The unsigned shift and mask keep negative
	 * bytes in range, so (byte) -1 gives "FF".
	 */
	private String toHex(byte[] block)
	{
		StringBuffer buf = new StringBuffer();

		for(int i = 0; i < block.length; i++)
		{
			buf.append(HEXITS.charAt((block[i] >>> 4) & 0x0f));
			buf.append(HEXITS.charAt(block[i] & 0x0f));
		}
			
		return buf.toString();
	}

	/**
	 * Hashes the typed password again with the user's stored salt and compares the uppercase hex
	 * string exactly with the stored hash.
	 */
	public boolean validatePassword(String typedPassword, User user) throws NoSuchAlgorithmException {
		String hashedTypedPassword = getHashedPassword(typedPassword, user.getPasswordSalt());
		return hashedTypedPassword.equals(user.getPassword());
	}
	
	/**
	 * The token starts with the user's current hash and salt; with encrypt true it is replaced by
	 * a fresh salt and the hash of the password. SHA-1 without salt is rejected before any
	 * hashing. With useSalt true, a null salt is rejected at the end, which can only happen when
	 * encrypt is false.
	 */
	private SecurityToken getSecurityToken(User user, String password)
			throws NoSuchAlgorithmException {
		SecurityToken securityToken = new SecurityToken();
		securityToken.setHashedPassword(user.getPassword());
		securityToken.setSalt(user.getPasswordSalt());
		
		if(isSHAHashAlgorithm() && !useSalt)
			throw new SecurityException("Invalid configuration for SHA Hash algorithm. useSalt must be true for this algorithm.");
		
		if (encrypt) {
			securityToken = getHashSecurityToken(password);
		} 
		
		if(useSalt && securityToken.getSalt() == null)
			throw new SecurityException("The user password salt is required for encryption.");
		
		return securityToken;
	}

	/**
	 * Opens the manager, loads all users and disables each enabled, non-administrator user that
	 * has the inactivity flag and a last login older than the configured number of days. The
	 * manager is closed in finally, even on failure.
	 */
	public void openSessionAndBlockInactiveUsers() 
	{
		IPersistenceManager pm = this.getPersistenceManager();
		pm.open();
		try {
		List users = this.findUsersByUserName("");
		// Converts days to milliseconds using long arithmetic: 30 days gives 2,592,000,000 ms,
		// which would not fit in an int.
		long daysInMs = configuration.getBlockInactiveUserMinDays() * 24L * 60L * 60L * 1000L;
		long time;

		for(int i=0;i<users.size();i++)
		{
			User user = (User)users.get(i);
			
			if(user.isEnabled() && user.isBlocksOnUserNoActivity() && user.getLastUserLogin() != null && !isUserAdministrator(user))
			{
				time = user.getLastUserLogin().getTime() + daysInMs;
				if(time<(new Date()).getTime())
				{
					// Each user gets its own begin, update and commit.
					pm.begin();
					user.setEnabled(false);
					pm.update(user);
					pm.commit();
				}
			}
		}
		} finally {
			pm.close();
		}
	}

	/**
	 * Verifica si el usuario es administrador.
	 * 
	 * @return true:es administrador, false:no lo es.
	 */
	public boolean isUserAdministrator(User user) {
		// Returns true only when the user holds every configured administrator role, matched by
		// name against getAllUserRoles. With configured roles A and B, a user with only A gets
		// false. An empty configured list means the loop never runs, so any user with at least one
		// role gets true; a user with no roles always gets false.
		if (user != null && user.getAllUserRoles() != null && user.getAllUserRoles().size() != 0
				&& getConfiguration() != null
				&& getConfiguration().getUserAdministratorRoles() != null) {
			
			Iterator ite = getConfiguration().getUserAdministratorRoles().iterator();
			boolean hasAllRoles = true;
			String configuredRoleName;
			Iterator userRoleIterator;
			String userRoleName;
			Collection userRoles = user.getAllUserRoles();
			
			while (ite.hasNext()) {
				configuredRoleName = (String) ite.next();
				userRoleIterator = userRoles.iterator();
				boolean userHasRole = false;
				
				while (userRoleIterator.hasNext() && (!userHasRole)) {
					userRoleName = ((Role)userRoleIterator.next()).getName();
					userHasRole = userHasRole || configuredRoleName.equals(userRoleName);
				}
				hasAllRoles = hasAllRoles && userHasRole;
			}
			return hasAllRoles;
		} else {
			return false;
		}
	}

	/**
	 * @param hashAlgorithm the hashAlgorithm to set
	 */
	public void setHashAlgorithm(String hashAlgorithm) {
		// The value is not checked here; createDigest works only with SHA-1 or MD5.
		this.hashAlgorithm = hashAlgorithm;
	}

	/**
	 * @return the oldPasswordDAO
	 */
	public OldPasswordDAO getOldPasswordDAO() {
		return oldPasswordDAO;
	}

	/**
	 * @param oldPasswordDAO the oldPasswordDAO to set
	 */
	public void setOldPasswordDAO(OldPasswordDAO oldPasswordDAO) {
		this.oldPasswordDAO = oldPasswordDAO;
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

	/**
	 * @return the configuration
	 */
	public UserDAOConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * @param configuration the configuration to set
	 */
	public void setConfiguration(UserDAOConfiguration configuration) {
		this.configuration = configuration;
	}
	
	/**
	 * Obtiene el tamaño mínimo del password permitido para un usuario.
	 * @return Tamaño mínimo del password.
	 */
	public int getMinPasswordSize() {
		// Reads configuration without a null check, so it must be set first.
		return configuration.getMinPasswordSize();
	}

	/**
	 * Verifica si se debe de encriptar el password.
	 * @return true:se encripta el password, false:se guarda como tal.
	 */
	public boolean isEncrypt() {
		return encrypt;
	}

	/**
	 * Establece si se debe de encriptar el password.
	 * @param encrypt true:se encripta el password, false:se guarda sin encriptación.
	 */
	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	/**
	 * Verifica si se debe de usar Salt.
	 * @return true:se debe de usar, false:no.
	 */
	public boolean isUseSalt() {
		return useSalt;
	}

	/**
	 * Establece si se debe de usar Salt.
	 * @param useSalt true:se debe de usar, false:no.
	 */
	public void setUseSalt(boolean useSalt) {
		this.useSalt = useSalt;
	}

	/**
	 * Obtiene el algoritmo de hash a usar.
	 * @return HASH_MODE_SHA o HASH_MODE_MD5. 
	 */
	public String getHashAlgorithm() {
		return hashAlgorithm;
	}

}
