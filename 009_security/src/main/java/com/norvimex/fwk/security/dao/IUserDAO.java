package com.norvimex.fwk.security.dao;

import com.norvimex.fwk.persistence.dao.IDAO;
import com.norvimex.fwk.security.SecurityException;
import com.norvimex.fwk.security.User;
import com.norvimex.fwk.security.exception.UserAlreadyExistsException;
import com.norvimex.fwk.security.exception.UserPasswordException;

import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.List;

/**
 * Lookup and change methods wrap database failures in SecurityException. create, update and delete
 * return a description of the change.
 */
public interface IUserDAO extends IDAO {

    /** 
     * Finds a User using its name.
     * Password expiration belong to user instance is evaluated
     * @param userName
     * username of the user to look for
     * @return the User with the given name / null
     * @throws SecurityException
     * wrapping any Exception thrown while working with the Database
     */
    User findByUserName(String userName) throws SecurityException;
    
    /** 
     * Finds a User using its name.
     * Do not evaluate password expiration to belong to user instance
     * @param userName
     * username of the user to look for
     * @return the User with the given name / null
     * @throws SecurityException
     * wrapping any Exception thrown while working with the Database
     */
    public User findByUserNameFull(String userName) throws SecurityException;

    /** 
     * Finds the Users belonging to a Group.
     * @param groupName the group's name
     * @return Collection Users of the Group
     * @throws SecurityException
     * wrapping any Exception thrown while working with the Database
     */
    public Collection findByGroupName(String groupName) throws SecurityException;

    /** 
     * Finds the Users having a Role.
     * @param roleName
     * the role's name
     * @return Users with the role
     * @throws SecurityException
     * wrapping any Exception thrown while working with the Database
     */
    public Collection findByRoleName(String roleName) throws SecurityException;

    /**
     * Obtiene los objetos de la clase User con nombre like el indicado
     * @param _name Filtro para los nombres
     * @return List Lista filtrada
     * @throws SecurityException
     * wrapping any Exception thrown while working with the Database
     */
    public List findUsersByUserName(String _name) throws SecurityException;

    /**
     * Finds Users using a Parameter.
     * @param parameterName Parameter name.
     * @param parameterValue Parameter value to find.
     * @return matching Users
     * @throws SecurityException
     * wrapping any Exception thrown while working with the Database
     */
    public List findUsersByParameter(String parameterName, String parameterValue) throws SecurityException;

    /**
    	 * Obtiene un objeto User específico dado su id
    	 * @param _object
    	 * Identificador del User a obtener
    	 * @return User
    	 * User obtenido
    	 * @throws SecurityException
    	 * wrapping any Exception thrown while working with the Database
    	 */
    public Object findByPrimaryKey(Object _object) throws SecurityException;

    /**
    		 * Crea el registro de un User
    		 * @param _object Objecto a registrar
    		 * @throws SecurityException
    		 * wrapping any Exception thrown while working with the Database
    		 * @throws UserAlreadyExistsException
    		 * User de Usuario ya registrado
    		 * @throws UserPasswordException
    		 * Error en la longitud de la clave.
    		 */
    String createUser(Object _object) throws SecurityException, UserAlreadyExistsException, UserPasswordException;

    /**
     * Actualiza el registro de un User
     * @param _object Objeto a actualizar
     * @param editPassword
     *            TRUE si se tiene que actualizar el campo del password cuando se especifique
     *            uno.
     * @throws SecurityException
     * wrapping any Exception thrown while working with the Database
     * @throws UserPasswordException El tamaño del password no es valido.
     */
    String updateUser(User _object, boolean editPassword) throws SecurityException, UserPasswordException;

    /**
     * Borra el registro relacionado con el objeto User dado
     * @param object Objeto a borrar el registro
     * @throws SecurityException
     * wrapping any Exception thrown while working with the Database
     */
    String deleteUser(Object object) throws SecurityException;

    public String getGroupChangesDescription();

    public String getRoleChangesDescription();

    /**
     * NoSuchAlgorithmException means the requested digest algorithm is not available on this JVM.
     */
    public String getHashedPassword(String password, String passwordSalt) throws NoSuchAlgorithmException;

    /**
     * Valida si una clave proporcionada coincide con la almacenada durante la autentificación.
     * 
     * @param passWrong
     *            Clave proporcionada por el usuario para autentificarse.
     * @param usuario
     *            Usuario que intenta autentificarse.
     * @return TRUE si la clave proporcionada coinciede con la almacenada en la BD, FALSE en otro caso.
     * @throws NoSuchAlgorithmException
     *             Si no se encuentra un algoritmo de encriptacion
     */

    public boolean validatePassword(String passWrong, User usuario) throws NoSuchAlgorithmException;

    /**
     * Gives callers access to the per-user password history store.
     */
    public OldPasswordDAO getOldPasswordDAO();

    /**
     * Minimum length enforced by the checks that createUser and updateUser report through
     * UserPasswordException.
     */
    public int getMinPasswordSize();

    /**
     * An algorithm name the platform doesn't know surfaces as NoSuchAlgorithmException from the
     * methods declaring it.
     */
    public void setHashAlgorithm(String hashAlgorithm);

}
