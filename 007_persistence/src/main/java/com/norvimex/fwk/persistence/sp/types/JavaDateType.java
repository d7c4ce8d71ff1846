/*
 * Binds any java.util.Date, including its java.sql subclasses, as a SQL DATE, and reports
 * Types.DATE for null values and OUT registration.
 */
package com.norvimex.fwk.persistence.sp.types;

import com.norvimex.fwk.persistence.sp.IType;
import com.norvimex.fwk.persistence.sp.StoredProcedureException;
import com.norvimex.fwk.persistence.sp.config.FieldParameter;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

public class JavaDateType implements IType {

	public void setObject(CallableStatement callableStatement, Object value,
			FieldParameter fieldParameter) throws StoredProcedureException {
		try {
			int parameterIndex = Integer.parseInt(fieldParameter.getIndex());
			if(value==null) { callableStatement.setNull(parameterIndex, getType()); return;}
			Date date = ((Date)value);
			// The conversion keeps the same millisecond count from getTime, so the driver receives
			// the same instant wrapped as a java.sql.Date.
			java.sql.Date sqlDate = new java.sql.Date(date.getTime());
			callableStatement.setDate(parameterIndex, sqlDate);
		} catch (NumberFormatException e) {
			throw new StoredProcedureException(e);
		} catch (SQLException e) {
			throw new StoredProcedureException(e);	
		}				
	}

	public int getType() {
		return Types.DATE;
	}

}
