/*
 * Maps a Java object onto a table of the same name over JDBC. create, update and delete build
 * INSERT, UPDATE or DELETE text from the object's public fields, read each value with BeanUtils,
 * and bind the values in order through setAndCheckParameters. One connection is held in a field
 * and opened lazily: getConnection calls open, which calls initialize, which uses either
 * DriverManager with a URL, driver and credentials, or a DataSource, depending on
 * configurationType. begin turns auto-commit off, and commit or rollback turn it back on; close
 * and destroy null the field so the next call reconnects. Configuration must be set before first
 * use, with the type set before the source.
 */
package com.norvimex.fwk.persistence.impl;

import com.norvimex.fwk.persistence.IPersistenceManager;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.page.Page;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

public class JDBCPersistenceManager implements IPersistenceManager {

	/**
	 * Compared against configurationType; 1 selects the DriverManager URL path, and any other
	 * value makes initialize use dataSource.
	 */
	public static int CONFIGURATION_TYPE_URL = 1;
	public static int CONFIGURATION_TYPE_DATASOURCE = 2;
	
	/**
	 * Used only when configurationType is not the URL type; setConfigurationSource fills it in
	 * that mode.
	 */
	protected DataSource dataSource = null;

	/**
	 * Single connection shared by every operation of this instance; it is null until first use and
	 * again after close.
	 */
	protected Connection connection = null;

	/**
	 * user and password are passed to DriverManager only when both are non-null.
	 */
	protected String user = null;
	
	protected String password = null;
	
	/**
	 * Starts at 1, so an unconfigured instance takes the URL path.
	 */
	protected int configurationType = 1;
	
	/**
	 * In URL mode holds the JDBC URL string, which is cast to String when connecting.
	 */
	protected Object configurationSource = null;
	
	/**
	 * Class name loaded with Class.forName before DriverManager connects in URL mode.
	 */
	protected String driverName = null;

	/**
	 * Realiza las operaciones iniciales del Persistence Manager.
	 * @throws PersistenceException  Excepci&oacute;n en tiempo de ejecuci&oacute;n cuando se produce alg&uacute;n
	 * error en la interacci&oacute;n con la capa de persistencia.
	 */
	public void initialize() {
		try {
			//Si esta configurado por url se crea la conexion 
			if(configurationType == CONFIGURATION_TYPE_URL) { 
				// A missing URL is rejected here, before the driver class is loaded.
				if(this.configurationSource == null)
					throw new PersistenceException("Can't establish the connection. The url is missing");
				createUrlConnection();
			} else {
				// In DataSource mode, a dataSource that was never set gives a NullPointerException
				// rather than a PersistenceException.
				this.connection = this.dataSource.getConnection();
			}
		} catch (SQLException e) {
			// close nulls the connection field, so the next getConnection starts a fresh attempt
			// instead of reusing a broken state.
			close();			
			throw new PersistenceException(
					"An exception occurs while trying to establish the connection", e);
		} catch (ClassNotFoundException e) {
			// A driver class that can't be loaded leaves no connection behind, so nothing is
			// closed before wrapping.
			throw new PersistenceException(
					"An exception occurs while trying to establish the connection", e);
		}
	}

	private void createUrlConnection() throws java.lang.ClassNotFoundException, SQLException {
		// Loading the driver class lets it register with DriverManager before getConnection asks
		// for a driver for the URL.
		Class.forName(this.driverName);
		// When either credential is null, the connection is made with the URL alone.
		if(user != null && password != null)
			connection = DriverManager.getConnection((String)this.configurationSource, this.user, this.password);
		else
			connection = DriverManager.getConnection((String)this.configurationSource);
	}	

	/**
	 * Abre el proceso de persistencia.
	 * 
	 * @throws PersistenceException Excepci&oacute;n en tiempo de ejecuci&oacute;n
	 * cuando se produce alg&uacute;n error en la interacci&oacute;n con la capa de persistencia.
	 */
	public void open() throws PersistenceException {
		// Replaces the connection field unconditionally; getConnection only calls this when the
		// field is null or closed.
		initialize();
	}
	/**
	 * Se encarga de realizar la persistencia del objeto enviado como par&aacute;metro
	 * 
	 * @param _object Objeto a ser persistido.
	 * @return Objeto correspondiente al persistido. Generalmente es el mismo objeto o aquel que 
	 * posee los valores asignado por la capa de persistencia ej: c&oacute;digos interno, luego de la persistencia. 
	 * Null en caso de error.
	 * @throws PersistenceException Excepci&oacute;n en tiempo de ejecuci&oacute;n
	 * cuando se produce alg&uacute;n error en la interacci&oacute;n con la capa de persistencia.
	 */
	public Object create(Object _object) throws PersistenceException {		
		Class objectClass = _object.getClass();
		String objectName = objectClass.getName();
		// The table is the class's simple name in lower case, e.g. a.b.Customer gives customer
		// (see obtainTableName).
		String tableName = obtainTableName(objectName);
		
		// getFields returns only public fields, and each one becomes a column named after the
		// field in lower case.
		Field[] objectFields = objectClass.getFields();
		int numFields = objectFields.length;
		
		List parametersList = new ArrayList();
		String parameter = new String();
		String createString = new StringBuffer().append("INSERT INTO ").append(tableName).toString();
		String columnsString = " (";
		String valuesString = "(";
		
		try {
			if (numFields > 0) {	
				// At least one field name must contain "<table>id" or "id<table>". Id fields are
				// inserted like any other field, not generated.
				List idFieldList = this.getIdentifiers(tableName, objectFields);		
	
				if (idFieldList.isEmpty()) {
					throw new PersistenceException(
							"The object to persist must have one 'id' field at least");
				} else {
					String classFieldName = null;
					for (int i = 0; i < numFields; i++) {
						// The first field gets no leading comma. For fields idCustomer and name
						// this yields INSERT INTO customer (idcustomer , name) VALUES ( ? , ? );
						if (i == 0) {
							classFieldName = objectFields[i].getName();
							columnsString = new StringBuffer().append(columnsString).append(
									classFieldName.toLowerCase()).toString();
							valuesString = new StringBuffer().append(valuesString).append(" ? ").toString();
							// BeanUtils reads through the public getter and returns the value as a
							// String, so each parameter binds with setString. A missing getter
							// raises NoSuchMethodException, and a null value reaches
							// setAndCheckParameter as null and is rejected as an unsupported type.
							parameter = BeanUtils.getProperty(_object, classFieldName);
							parametersList.add(parameter);
						} else {
							classFieldName = objectFields[i].getName();
							columnsString = new StringBuffer().append(columnsString).append(
									" , ").append(classFieldName.toLowerCase()).toString();
							valuesString = new StringBuffer().append(valuesString).append(", ? ").toString();
							parameter = BeanUtils.getProperty(_object, classFieldName);
							parametersList.add(parameter);
						}
					}
					columnsString = new StringBuffer().append(columnsString).append(")").toString();
					valuesString = new StringBuffer().append(valuesString).append(");").toString();
				}
			}
			
			createString = new StringBuffer().append(createString).append(columnsString).append(" VALUES ").append(valuesString).toString();
			PreparedStatement pstmt = this.getConnection().prepareStatement(createString);
			try {
				setAndCheckParameters(pstmt, parametersList);

				// executeUpdate returns the affected row count. The same object comes back
				// unchanged, with no database-assigned values read back.
				if (pstmt.executeUpdate() == -1) {
					return null;
				}
				return _object;
			} finally {
				// The statement is closed whether the insert succeeds or throws.
				pstmt.close();
			}
		} catch (IllegalAccessException e) {
			throw new PersistenceException("An exception has occurred", e);
		} catch (InvocationTargetException e) {
			throw new PersistenceException("An exception has occurred", e);
		} catch (NoSuchMethodException e) {
			throw new PersistenceException("An exception has occurred", e);
		} catch (SQLException e) {
			throw new PersistenceException("An exception has occurred", e);
		}
	}
	
	/**
	 * Builds UPDATE <table> SET every public field WHERE each id field matches. For fields
	 * idCustomer and name this gives SET idcustomer = ? , name = ? WHERE idcustomer = ? with
	 * parameters [id, name, id].
	 */
	public Object update (Object _object) throws PersistenceException {		
		Class objectClass = _object.getClass();
		String objectName = objectClass.getName();
		String tableName = obtainTableName(objectName);
		Field[] objectFields = objectClass.getFields();
		int numFields = objectFields.length;
		
		List parametersList = new ArrayList();
		String parameter = new String();
		String updateString = new StringBuffer().append("UPDATE ").append(tableName).toString();
		String setString = " SET ";
		String whereString = " WHERE ";
		
		try {
			if (numFields > 0) {	
				// Id fields also appear in the SET list, so the row's key is written back with the
				// object's current value.
				List idFieldList = this.getIdentifiers(tableName, objectFields);

				if (idFieldList.isEmpty()) {
					throw new PersistenceException(
							"The object to persist must have one 'id' field at least");
				} else {
					String classFieldName = null;
					for (int i = 0; i < numFields; i++) {
						if (i == 0) {
							classFieldName = objectFields[i].getName();
							setString = new StringBuffer().append(setString).append(
									classFieldName.toLowerCase()).append(" = ? ").toString();
							parameter = BeanUtils.getProperty(_object, classFieldName);
							parametersList.add(parameter);
						} else {
							classFieldName = objectFields[i].getName();
							setString = new StringBuffer().append(setString).append(
									" , ").append(classFieldName.toLowerCase()).append(" = ? ").toString();
							parameter = BeanUtils.getProperty(_object, classFieldName);
							parametersList.add(parameter);
						}
					}
					// The id values are appended after all SET values so list positions line up
					// with the placeholders, which come in the same order.
					for (int i = 0; i < idFieldList.size(); i++) {
						if (i == 0) {
							classFieldName = (String) idFieldList.get(i);
							whereString = new StringBuffer().append(whereString).append(
									classFieldName.toLowerCase()).append(" = ? ").toString();
							parameter = BeanUtils.getProperty(_object, classFieldName);
							parametersList.add(parameter);
						} else {
							classFieldName = (String) idFieldList.get(i);
							whereString = new StringBuffer().append(whereString).append(
									" AND ").append(classFieldName.toLowerCase()).append(" = ? ").toString();
							parameter = BeanUtils.getProperty(_object, classFieldName);
							parametersList.add(parameter);
						}	
					}		
				} 
			}
			
			// The clauses are joined in SET-then-WHERE order, which is the order parametersList
			// was filled.
			updateString = new StringBuffer().append(updateString).append(setString).append(whereString).append(";").toString();
			PreparedStatement pstmt = this.getConnection().prepareStatement(updateString);
			try {
				setAndCheckParameters(pstmt, parametersList);

				// As in create, the object itself is returned and no row count is exposed; an
				// update that matches zero rows still returns _object.
				if (pstmt.executeUpdate() == -1) {
					return null;
				}
				return _object;
			} finally {
				pstmt.close();
			}
		} catch (IllegalAccessException e) {
			throw new PersistenceException("An exception has occurred", e);
		} catch (InvocationTargetException e) {
			throw new PersistenceException("An exception has occurred", e);
		} catch (NoSuchMethodException e) {
			throw new PersistenceException("An exception has occurred", e);
		} catch (SQLException e) {
			throw new PersistenceException("An exception has occurred", e);
		}
	}
	
	/**
	 * Deletes the row whose id columns equal the object's id field values; other fields are not
	 * read.
	 */
	public void delete (Object _object) throws PersistenceException {		
		Class objectClass = _object.getClass();
		String objectName = objectClass.getName();
		String tableName = obtainTableName(objectName);
		Field[] objectFields = objectClass.getFields();
		int numFields = objectFields.length;
		
		List parametersList = new ArrayList();
		String parameter = new String();
		String deleteString = new StringBuffer().append("DELETE FROM ").append(tableName).toString();
		String whereString = "";
		// An object with no public fields is rejected before any reflection, with the same message
		// as the missing-id case.
		if (numFields == 0) {
			throw new PersistenceException(
					"The object to persist must have one 'id' field at least");
		}
		
		try {
			if (numFields > 0) {	
				List idFieldList = this.getIdentifiers(tableName, objectFields);

				if (idFieldList.isEmpty()) {
					throw new PersistenceException(
							"The object to persist must have one 'id' field at least");
				} else {
					whereString = " WHERE ";
					String classFieldName = null;
					// Id conditions are joined with AND. A table customer with idCustomer gives
					// DELETE FROM customer WHERE idcustomer = ? ;
					for (int i = 0; i < idFieldList.size(); i++) {
						if (i == 0) {
							classFieldName = (String) idFieldList.get(i);
							whereString = new StringBuffer().append(whereString).append(
									classFieldName.toLowerCase()).append(" = ? ").toString();
							parameter = BeanUtils.getProperty(_object, classFieldName);
							parametersList.add(parameter);
						} else {
							classFieldName = (String) idFieldList.get(i);
							whereString = new StringBuffer().append(whereString).append(
									" AND ").append(classFieldName.toLowerCase()).append(" = ? ").toString();
							parameter = BeanUtils.getProperty(_object, classFieldName);
							parametersList.add(parameter);
						}	
					}	
				} 
			}
			
			deleteString = new StringBuffer().append(deleteString).append(whereString).append(";").toString();
			PreparedStatement pstmt = this.getConnection().prepareStatement(deleteString);
			try {
				setAndCheckParameters( pstmt, parametersList );
			
				// The affected row count is ignored, so deleting a row that doesn't exist
				// completes silently.
				pstmt.executeUpdate();
			} finally {
				pstmt.close();
			}
            return;
		} catch (IllegalAccessException e) {
			throw new PersistenceException("An exception has occurred", e);
		} catch (InvocationTargetException e) {
			throw new PersistenceException("An exception has occurred", e);
		} catch (NoSuchMethodException e) {
			throw new PersistenceException("An exception has occurred", e);
		} catch (SQLException e) {
			throw new PersistenceException("An exception has occurred", e);
		}
	}
	public void begin() throws PersistenceException {
		try {
			// Opens the connection if needed. Later create, update and delete calls on the same
			// connection stay uncommitted until commit or rollback.
			this.getConnection().setAutoCommit(false);
		} catch (SQLException e) {
			throw new PersistenceException("An exception has occurred", e);
		}
	}

	/**
	 * Hace commit de todas las operaciones realizadas sobre la conexi&oacute;n
	 * y vuelve a activar el auto-commit.
	 *
	 * @throws PersistenceException Excepci&oacute;n en tiempo de ejecuci&oacute;n
	 * cuando se produce alg&uacute;n error en la interacci&oacute;n con la capa de persistencia.
	 */
	public void commit() throws PersistenceException {
		try {
			// Commits first, then restores auto-commit so statements after the transaction commit
			// individually again.
			this.getConnection().commit();
			this.getConnection().setAutoCommit(true);
		} catch (SQLException e) {
			throw new PersistenceException("An exception has occurred", e);
		}
	}

	/**
	 * Hace rollback de todas las operaciones pendientes de hacer commit
	 * y vuelve a activar el auto-commit.
	 *
	 * @throws PersistenceException Excepci&oacute;n en tiempo de ejecuci&oacute;n
	 * cuando se produce alg&uacute;n error en la interacci&oacute;n con la capa de persistencia.
	 */
	public void rollback() throws PersistenceException {
		try {
			// The rollback must come before setAutoCommit(true), because under JDBC switching
			// auto-commit on during a transaction commits the pending work.
			this.getConnection().rollback();
			this.getConnection().setAutoCommit(true);
		} catch (SQLException e) {
			throw new PersistenceException("An exception has occurred", e);
		}
	}

	/**
	 * Cierra el Persistence Manager.
	 * @throws PersistenceException  Excepci&oacute;n en tiempo de ejecuci&oacute;n cuando se produce alg&uacute;n
	 * error en la interacci&oacute;n con la capa de persistencia.
	 */
	public void close() throws PersistenceException {
		try {

			// The null and isClosed checks make repeated close calls harmless.
			if ((this.connection != null) && (!connection.isClosed())) {
				// The connection is known to be open here, so getConnection returns the field
				// without reopening.
				this.getConnection().close();
			}

		} catch (SQLException e) {
			throw new PersistenceException("An exception has occurred", e);
		} finally{
			// Runs even when closing throws, so a failed close still lets the next getConnection
			// reconnect.
			this.connection = null;
		}
	}
	
	/**
	 * Holds no cached state, so there is nothing to clear.
	 */
	public void clear() throws PersistenceException {
	}
	
	/**
	 * Realiza un close sobre el Persistence Manager, pudiendo ser reutilizado luego.
	 * @throws PersistenceException  Excepci&oacute;n en tiempo de ejecuci&oacute;n cuando se produce alg&uacute;n
	 * error en la interacci&oacute;n con la capa de persistencia.
	 */
	public void destroy() throws PersistenceException {
		// Only closes the connection; the instance can be used again because getConnection reopens
		// on demand.
		this.close();
	}

	public Object execute(String _string) throws PersistenceException {
		ResultSet resultSet = null;
		PreparedStatement pstmt = null;
		try {
			// The statement is not closed here, since that would close the returned ResultSet; the
			// ResultSet comes back to the caller while still open.
			pstmt = this.getConnection().prepareStatement(_string);
			resultSet = pstmt.executeQuery();
			return resultSet;
		} catch (SQLException e) {
			// A failed query closes the whole connection, which also discards any open transaction
			// on it.
			this.close();
			throw new PersistenceException("An exception has occurred", e);
		}
	}

	public Object execute( String _string, List _list) throws PersistenceException {
		ResultSet resultSet = null;
		try {
			PreparedStatement pstmt = this.getConnection().prepareStatement( _string );
			// Each list element must be one of the types handled by setAndCheckParameter; null
			// elements are rejected.
			setAndCheckParameters( pstmt, _list );
			resultSet = pstmt.executeQuery();
			return resultSet;
		} catch (SQLException e) {
			this.close();
			throw new PersistenceException("An exception has occurred", e);
		}
	}

	/**
	 * Obtiene la conexi&oacute;n actual con la fuente de dato.
	 */
	public Connection getConnection() throws PersistenceException {
		try{
			if( this.connection == null || this.connection.isClosed() ){
				this.open();
			}
			return this.connection;
		}catch(SQLException e){
			// If isClosed itself fails, the connection is dropped so the next call retries.
			this.close();
			throw new PersistenceException("An exception has occurred open a new conncetion.", e);
		}
	}

	/**
	 * Agrega la Connection.
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public int getConfigurationType() {
		return configurationType;
	}

	public void setConfigurationType(int value) {
		this.configurationType = value;
	}

	/**
	 * The answer depends on the current type: the URL string in URL mode, otherwise the
	 * DataSource.
	 */
	public Object getConfigurationSource() {
		if(this.configurationType == CONFIGURATION_TYPE_URL)
			return configurationSource;
		return dataSource;
	}

	/**
	 * The type must be set first, since it decides where the value goes. A non-String in URL mode
	 * or a non-DataSource otherwise throws ClassCastException.
	 */
	public void setConfigurationSource(Object value) {
		if(this.configurationType == CONFIGURATION_TYPE_URL)
			this.configurationSource = (String)value;
		else
			this.dataSource = (DataSource)value;
			
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	/**
	 * Metodo utilizado para obtener los campos identificadores de una fila
	 * a partir de un objeto persistente.
	*/
	
	protected List getIdentifiers( String tableName, Field[] objectFields ) {
		List idFieldList = new ArrayList();
		int numFields = objectFields.length;
		String classFieldName = null;
		
		String strIdClass = new StringBuffer().append("id").append(tableName).toString();		
		String strClassId = new StringBuffer().append(tableName).append("id").toString();
		
		for(int index=0; index<numFields ; index++) {
			classFieldName = objectFields[index].getName();
			if ( (StringUtils.contains(classFieldName.toLowerCase(), strClassId))
					|| (StringUtils.contains(classFieldName.toLowerCase(), strIdClass)) ) {
				idFieldList.add(classFieldName);
			}
		}
		
		return idFieldList;
	}
	
	/**
	 * Metodo utilizado para obtener el nombre de la tabla al cual mapea una clase, 
	 * se infiere del nombre de la clase que debe ser del mismo nombre de la tabla.
	*/
	
	protected String obtainTableName (String name) {
		while (StringUtils.contains(name, ".")) {
			name = StringUtils.substringAfter(name, ".");
		}
		
		return name.toLowerCase();
	}
	
	/**
	 * Seta todos los par&aacute;metros del pstmt, teniendo en cuenta el tipo de datos.
	 * Primero chequea el tipo y lo delega a setAndCheckParameter para que lo realice.
	 * @param pstmt
	 * @param _list
	 */
	protected void setAndCheckParameters( PreparedStatement pstmt, List _list ) throws PersistenceException {
		Iterator it = _list.iterator();
		int index = 1;
		Object parameter = null;
		
		while (it.hasNext()) {
			parameter = it.next();
			setAndCheckParameter(pstmt, parameter, index);
			index ++;
		}
	}
	
	/**
	 * Establece el parametro parameter en la posicion de index, realizado el cast necesario para los tipos de datos.
	 * @param pstmt
	 * @param parameter
	 * @param index
	 */
	protected void setAndCheckParameter( PreparedStatement pstmt, Object parameter, int index ) throws PersistenceException{		
		boolean matched = false;
		
		try {
			if( parameter instanceof String ) {
				pstmt.setString(index, (String)parameter);
				matched = true;
			} else if( parameter instanceof BigDecimal ) {
				pstmt.setBigDecimal(index, (BigDecimal)parameter);
				matched = true;
			} else if( parameter instanceof Boolean ) {
				pstmt.setBoolean(index, ((Boolean)parameter).booleanValue() );
				matched = true;
			} else if( parameter instanceof Integer ) {
				pstmt.setInt(index, ((Integer)parameter).intValue() );
				matched = true;
			} else if( parameter instanceof Long ) {
				pstmt.setLong(index, ((Long) parameter).longValue() );
				matched = true;
			} else if( parameter instanceof Float ) {
				pstmt.setFloat(index, ((Float) parameter).floatValue() );
				matched = true;
			} else if( parameter instanceof Double ) {
				pstmt.setDouble(index,((Double)parameter).doubleValue() );
				matched = true;
			} else if( parameter instanceof byte[] ) {
				pstmt.setBytes(index,(byte[]) parameter );
				matched = true;
			} else if( parameter instanceof Date ) {
				pstmt.setDate(index,(Date) parameter );
				matched = true;
			} else if( parameter instanceof Time ) {
				pstmt.setTime(index,(Time) parameter );
				matched = true;
			} else if( parameter instanceof Timestamp ) {
				pstmt.setTimestamp(index,(Timestamp) parameter );
				matched = true;
			} else if( parameter instanceof Clob ) {
				pstmt.setClob(index,(Clob) parameter );
				matched = true;
			} else if( parameter instanceof Blob ) {
				pstmt.setBlob(index,(Blob) parameter );
				matched = true;
			} else if( parameter instanceof Array ) {
				pstmt.setArray(index,(Array) parameter );
				matched = true;
			} else if( parameter instanceof Ref ) {
				pstmt.setRef(index,(Ref) parameter );
				matched = true;
			} else if( parameter instanceof Struct ) {
				pstmt.setObject(index,(Struct) parameter );
				matched = true;
			}	
		} catch (SQLException e) {
			throw new PersistenceException("An exception has occurred", e);
		}
		
		// Reached with matched false for null or any type outside the list above.
		if( !matched ){
			throw new PersistenceException("A parameter type isn't supported");
		}
	}

	public Collection select(String _queryString, List _parameterList) throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}

	public Collection select(String _queryString, List _parameterList, int _maxRows) throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}

	public Object load(Class _class, Object _object) throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}

	public ClassLoader getClassLoader() {
		throw new PersistenceException("Method not implemented");
	}

	public void setClassLoader(ClassLoader classLoader) {
		throw new PersistenceException("Method not implemented");
	}

	public boolean isPersistent(Object _object) throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}

	public void flush() throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}

	public Object createOrUpdate(Object _object) throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}

	public Collection select(String _queryString, Map _parameterList) throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}

	public Collection select(String _queryString, Map _parameterList, int _maxRows) throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}

	public void deleteAll(Object objectList) throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}

	/**
	 * Metodo implementado para realizar inserciones y actualizaciones de registros sobre tablas.
	 * @param _string SQL que se desea realizar.
	 * @param _list Lista con los parametros a utilizar en la ejecucion del SQL.
	 * @return Retorna Integer con la cantidad de actualizaciones realizadas sobre la BBDD.
	 * */
	public Object executeNonQuery(String _string, List _list) throws PersistenceException {
		try {
			PreparedStatement pstmt = this.getConnection().prepareStatement( _string );
			try {
				if(_list!=null && !_list.isEmpty()){
					int i=1;
					for (Iterator iter = _list.iterator(); iter.hasNext();) {
						Object element = iter.next();
						pstmt.setObject(i++, element);
					}
				}
				pstmt.execute();
				return new Integer(pstmt.getUpdateCount());
			} finally {
				pstmt.close();
			}
		}catch (SQLException e) {
			// On failure the connection is closed before wrapping, as in execute.
			this.close();
			throw new PersistenceException("An exception has occurred", e);
		}
	
	}

	public Page select(String _queryString, List _parameterList, int pageNumber, int pageSize) throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}

	public void evict(Object object) throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}

	public void refresh(Object object) throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}

	public Object merge(Object object) throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}
	
	public Page select(String _queryString, Map paramMap, int pageNumber, int pageSize) throws PersistenceException {
		throw new PersistenceException("Method not implemented");
	}
	

	/**
	 * Returns the given collection as is; there is nothing lazy to load over plain JDBC.
	 */
	public Collection initializeObject(Collection object) throws PersistenceException {
		return object;
	}
}
