/*
 * Runs a stored procedure that returns its results in OUT parameters instead of a result set. It
 * reuses the inherited createPreparedStatement, whose overridden steps here add the output
 * parameters to the generated SQL. They also register each output with its binder's SQL type once
 * the inputs are bound. callStatement then executes the statement and copies each OUT value, read
 * at its configured index, onto the output bean.
 */
package com.norvimex.fwk.persistence.sp.impl;

import com.norvimex.fwk.persistence.sp.StoredProcedureException;
import com.norvimex.fwk.persistence.sp.config.FieldParameter;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallableStoredProcedure extends BaseStoredProcedure {
	
	/**
	 * Hides the inherited logger, so only methods declared in this class log under this class's
	 * name.
	 */
	static final Logger logger = LoggerFactory
			.getLogger((CallableStoredProcedure.bindingClass == null) ? (CallableStoredProcedure.bindingClass = loadClass("com.norvimex.fwk.persistence.sp.impl.CallableStoredProcedure")) : CallableStoredProcedure.bindingClass);	

	public void callStatement(Connection connection, Object inputParameters, Object outputParameters) throws StoredProcedureException {
		CallableStatement callableStatement = createPreparedStatement(
				connection, inputParameters);
			
		try {
			callableStatement.execute();	
			Iterator iter = configuredOutputParameters.iterator();
			while(iter.hasNext()) {
				FieldParameter fieldParameter = (FieldParameter) iter.next();
				// Each output is read at its configured index, the same position it was registered
				// at.
				Object result = callableStatement.getObject(Integer.parseInt(fieldParameter.getIndex()));
				if(logger.isDebugEnabled()) {
					logger.debug("Name: " + fieldParameter.getMap() + " Value: " + result);
				}
				// PropertyUtils does no type conversion, so the bean property must accept the
				// object the driver returns.
				PropertyUtils.setProperty(outputParameters, fieldParameter.getMap(), result);
			}			
		} catch (Exception exception) {
			logger.error("Error: " + exception);
			throw new StoredProcedureException(exception.getMessage());
		} finally {
			closeStatement(callableStatement);
		}
		
	}
	
	protected String getStatement(Map inputParameters) {
		return statementGenerator.generateStatement(name, inputParameters.values(), configuredOutputParameters);
	}
	
	protected void setParameters(
			CallableStatement callableStatement, Map parameters)
	throws StoredProcedureException {
		super.setParameters(callableStatement, parameters);
		Iterator iter = configuredOutputParameters.iterator();
		while(iter.hasNext()) {
			FieldParameter fieldParameter = (FieldParameter) iter.next();
			try {
				// Registration has to come before execute, which is why it is done while the
				// statement is being prepared; for example, datatype Integer registers
				// Types.INTEGER.
				callableStatement.registerOutParameter(Integer.parseInt(fieldParameter.getIndex()), getType(fieldParameter).getType());
			} catch (SQLException exception) {
				throw new StoredProcedureException(exception);
			}
		}
	}
	
	
	static Class bindingClass;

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

	private static <T extends Throwable> RuntimeException rethrow(Throwable t)
			throws T {
		throw (T) t;
	}	
}
