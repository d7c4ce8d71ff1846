/*
 * Binds a String input with setString and reports Types.VARCHAR for null values and OUT parameter
 * registration.
 */
package com.norvimex.fwk.persistence.sp.types;

import com.norvimex.fwk.persistence.sp.IType;
import com.norvimex.fwk.persistence.sp.StoredProcedureException;
import com.norvimex.fwk.persistence.sp.config.FieldParameter;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

public class StringType implements IType {

	public int getType() {
		return Types.VARCHAR;
	}

	public void setObject(CallableStatement callableStatement, Object value,
			FieldParameter fieldParameter) throws StoredProcedureException {
		try {
			int parameterIndex = Integer.parseInt(fieldParameter.getIndex());
			if(value==null) { callableStatement.setNull(parameterIndex, getType()); return;}
			// The cast accepts only a String; numbers or dates need their own datatype, or they
			// throw ClassCastException.
			callableStatement.setString(parameterIndex, (String)value);
		} catch (NumberFormatException e) {
			throw new StoredProcedureException(e);
		} catch (SQLException e) {
			throw new StoredProcedureException(e);		
		}
	}

}
