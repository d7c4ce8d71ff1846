/*
 * Runs a stored procedure whose results come back as a result set, and copies each row's columns
 * onto JavaBean properties. callStatement drives the flow. First createPreparedStatement reads
 * every configured input property from the input bean through getValues. It then asks the
 * statement generator for the SQL through getStatement, prepares it, and binds each value with the
 * IType binder that getType loads for that parameter. After execution, setRowResult maps columns
 * to configured output parameters by position. Subclasses change the flow by overriding
 * getStatement, setParameters or callStatement.
 */
package com.norvimex.fwk.persistence.sp.impl;

import com.norvimex.fwk.persistence.sp.IStoredProcedure;
import com.norvimex.fwk.persistence.sp.IType;
import com.norvimex.fwk.persistence.sp.StoredProcedureException;
import com.norvimex.fwk.persistence.sp.StoredProcedureStatementGenerator;
import com.norvimex.fwk.persistence.sp.config.FieldParameter;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseStoredProcedure implements IStoredProcedure {
	
	/**
	 * Resolved once through loadClass, which caches the class in bindingClass; every method
	 * declared in this class, including the static closeStatement, logs through this logger.
	 */
	static final Logger logger = LoggerFactory
	.getLogger((BaseStoredProcedure.bindingClass == null) ? (BaseStoredProcedure.bindingClass = loadClass("com.norvimex.fwk.persistence.sp.impl.BaseStoredProcedure")) : BaseStoredProcedure.bindingClass);

	/** Package of the binders named by their short name in a datatype. */
	protected static final String TYPES_PACKAGE = "com.norvimex.fwk.persistence.sp.types.";

	/**
	 * Builds the SQL call text from the procedure name and parameters; it must be set before any
	 * call, since getStatement uses it directly.
	 */
	protected StoredProcedureStatementGenerator statementGenerator = null;

	protected String name = null;
	
	protected boolean callable;

	/**
	 * Output FieldParameters, matched to result columns by their configured index.
	 */
	protected Collection configuredOutputParameters = null;

	/**
	 * Input FieldParameters; their count also offsets result column numbers when output parameters
	 * are looked up.
	 */
	protected Collection configuredInputParameters = null;

	/**
	 * Only its class is used: when set, each result row goes into a new instance made with that
	 * class's no-argument constructor.
	 */
	protected Object outputRowObject = null;

	/**
	 * The output bean either receives the row values directly or, when outputRowObject is set,
	 * must be a Collection that gets one object per row. Any failure is logged and rethrown with
	 * only its message.
	 */
	public void callStatement(Connection connection, Object inputParameters,
			Object outputParameters) throws StoredProcedureException {

		CallableStatement callableStatement = createPreparedStatement(
				connection, inputParameters);

		try {
			callableStatement.execute();
			ResultSet resultSet = callableStatement.getResultSet();
			ResultSetMetaData metaData = resultSet.getMetaData();
			int columnCount = metaData.getColumnCount();

			// Without a row object, each row overwrites the same properties, so the last row's
			// values remain.
			while (resultSet.next()) {
				setRowResult(outputParameters, resultSet, columnCount);
			}

		} catch (Exception exception) {
			logger.error("Error: " + exception);
			throw new StoredProcedureException(exception.getMessage());
		} finally {
			// Runs after success or failure; close errors are only logged, so they cannot replace
			// the original exception.
			closeStatement(callableStatement);
		}
	}

	protected void setRowResult(Object outputParameters, ResultSet resultSet,
			int columnCount) throws StoredProcedureException {
		Object rowObject = outputParameters;
		boolean isObjectPerRow = (outputRowObject != null);
		try {
			if (isObjectPerRow) {
				rowObject = outputRowObject.getClass().newInstance();
			}
			for (int index = 1; index <= columnCount; index++) {
				// Output indexes continue after the inputs: with 2 inputs, column 1 is looked up
				// as output index 3 and column 2 as index 4.
				int fullIndex = index + configuredInputParameters.size();
				FieldParameter fieldParameter = getOutputParameter(fullIndex);
				// Columns with no configured output at that position are skipped.
				if (fieldParameter != null) {
					PropertyUtils.setProperty(rowObject, fieldParameter.getMap(), resultSet.getObject(index));
				}
			}
			if (isObjectPerRow) {
				// One new row object per row, collected in the output collection.
				((Collection) outputParameters).add(rowObject);
			}
		} catch (Exception exception) {
			throw new StoredProcedureException(exception);
		}
	}

	/**
	 * The configured output parameter whose index is the given position, or null.
	 */
	protected FieldParameter getOutputParameter(int fullIndex) {
		Iterator iter = configuredOutputParameters.iterator();
		while (iter.hasNext()) {
			FieldParameter fieldParameter = (FieldParameter) iter.next();
			// Linear scan that returns the first match; a non-numeric index throws
			// NumberFormatException to the caller.
			if (Integer.parseInt(fieldParameter.getIndex()) == fullIndex) {
				return fieldParameter;
			}
		}
		return null;
	}

	/**
	 * The binder of the parameter's datatype: the class name of an IType, or the short name of
	 * one of the sp.types binders ("Integer" for IntegerType).
	 */
	protected IType getType(FieldParameter fieldParameter) throws StoredProcedureException {
		String datatype = fieldParameter.getDatatype();
		// A dotted datatype is taken as a full class name; otherwise "Long" becomes
		// com.norvimex.fwk.persistence.sp.types.LongType.
		String classname = (datatype.indexOf('.') < 0) ? TYPES_PACKAGE + datatype + "Type" : datatype;
		try {
			// A new binder is created on each call; a missing class, a failed instantiation and a
			// class that is not an IType all lead to the same exception.
			return (IType) Class.forName(classname).newInstance();
		} catch (Exception exception) {
			throw new StoredProcedureException("Unknown datatype " + datatype + " for " + fieldParameter.getMap());
		}
	}

	/**
	 * Values are read first, so a missing input fails before anything is prepared; the SQL is then
	 * built from those values, prepared and bound.
	 */
	protected CallableStatement createPreparedStatement(Connection connection,
			Object parameters) throws StoredProcedureException {

		CallableStatement callableStatement = null;
		try {
			String statement = null;
			Map inputParameters = getValues(parameters, configuredInputParameters);
			statement = getStatement(inputParameters);

			logger.info("Statement: " + statement);

			callableStatement = connection.prepareCall(statement);

			setParameters(callableStatement, inputParameters);

			return callableStatement;
		} catch (Exception exception) {
			logger.error("Error: " + exception);
			// A statement that was already prepared is closed here, because the caller never
			// receives it.
			closeStatement(callableStatement);
			throw new StoredProcedureException(exception.getMessage());
		}
	}
	
	/**
	 * Closes the statement, and with it any open result set, logging a failure to close.
	 */
	protected static void closeStatement(CallableStatement callableStatement) {
		if (callableStatement == null) {
			return;
		}
		try {
			callableStatement.close();
		} catch (Exception exception) {
			logger.error("Error: " + exception);
		}
	}

	/**
	 * Only input values are passed; the callable subclass also passes the outputs.
	 */
	protected String getStatement(Map inputParameters) {
		return statementGenerator.generateStatement(name, inputParameters.values())		;
	}
	
	
	/**
	 * Binding uses each FieldParameter's own index, so the map's iteration order does not affect
	 * which position gets which value.
	 */
	protected void setParameters(CallableStatement callableStatement, Map parameters) throws StoredProcedureException {
		Iterator iter = parameters.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			FieldParameter fieldParameter = (FieldParameter) entry.getKey();
			Object value = entry.getValue();
			if(logger.isDebugEnabled()) {
				logger.debug("Name: " + fieldParameter.getMap() + " Value: " + value);
			}
			getType(fieldParameter).setObject(callableStatement, value, fieldParameter);
		}
		
	}
	
	
	protected Map getValues(Object parameters, Collection configuredParameters) throws StoredProcedureException {
		Map values = new HashMap();
		Iterator iter = configuredParameters.iterator();
		while(iter.hasNext()) {
			FieldParameter fieldParameter = (FieldParameter) iter.next();
			try {
				Object parameterValue = PropertyUtils.getProperty(parameters, fieldParameter.getMap());
				// A null property counts as missing, so the map never holds nulls and the whole
				// call fails instead.
				if(parameterValue == null) {
					throw new StoredProcedureException();
				}
				values.put(fieldParameter, parameterValue);
			} catch (Exception e) {
				if(logger.isDebugEnabled()) {
					logger.debug("The value for " + fieldParameter.getMap() + " was not found.");
				}				
				throw new StoredProcedureException("Not all the required parameters for " + name + " were found in " + parameters);			
			}
		}
		return values;
	}	

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}	

	public boolean isCallable() {
		return callable;
	}

	public void setCallable(boolean callable) {
		this.callable = callable;
	}

	public Collection getConfiguredInputParameters() {
		return configuredInputParameters;
	}

	public void setConfiguredInputParameters(Collection configuredInputParameters) {
		this.configuredInputParameters = configuredInputParameters;
	}

	public Collection getConfiguredOutputParameters() {
		return configuredOutputParameters;
	}

	public void setConfiguredOutputParameters(
			Collection configuredOutputParameters) {
		this.configuredOutputParameters = configuredOutputParameters;
	}

	public StoredProcedureStatementGenerator getStatementGenerator() {
		return statementGenerator;
	}

	public void setStatementGenerator(
			StoredProcedureStatementGenerator statementGenerator) {
		this.statementGenerator = statementGenerator;
	}

	public Object getOutputRowObject() {
		return outputRowObject;
	}

	public void setOutputRowObject(Object outputRowObject) {
		this.outputRowObject = outputRowObject;
	}

	static Class bindingClass;

	/**
	 * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, which is
	 * thrown unchecked through rethrow.
	 */
	static Class loadClass(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The unchecked cast lets any Throwable be thrown without a throws clause; the return type
	 * only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t)
			throws T {
		throw (T) t;
	}
	
}
