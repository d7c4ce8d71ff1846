/*
 * Binds a Boolean input at its configured position and reports Types.BOOLEAN, which is also the
 * SQL type registered for OUT parameters of this datatype.
 */
package com.norvimex.fwk.persistence.sp.types;

import com.norvimex.fwk.persistence.sp.IType;
import com.norvimex.fwk.persistence.sp.StoredProcedureException;
import com.norvimex.fwk.persistence.sp.config.FieldParameter;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

public class BooleanType implements IType {

	public int getType() {
		return Types.BOOLEAN;
	}

	public void setObject(CallableStatement callableStatement, Object value,
			FieldParameter fieldParameter) throws StoredProcedureException {
		try {
			// A non-numeric index becomes a StoredProcedureException; a value that is not a
			// Boolean throws ClassCastException, which passes through unwrapped.
			int parameterIndex = Integer.parseInt(fieldParameter.getIndex());
			if(value==null) { callableStatement.setNull(parameterIndex, getType()); return;}
			boolean booleanValue = ((Boolean)value).booleanValue();
			callableStatement.setBoolean(parameterIndex, booleanValue);
		} catch (NumberFormatException e) {
			throw new StoredProcedureException(e);
		} catch (SQLException e) {
			throw new StoredProcedureException(e);		
		}
	}

}
