/*
 * Binds a Short input with setShort and reports Types.SMALLINT for null values and for OUT
 * parameter registration.
 */
package com.norvimex.fwk.persistence.sp.types;

import com.norvimex.fwk.persistence.sp.IType;
import com.norvimex.fwk.persistence.sp.StoredProcedureException;
import com.norvimex.fwk.persistence.sp.config.FieldParameter;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

public class ShortType implements IType {

	public void setObject(CallableStatement callableStatement, Object value,
			FieldParameter fieldParameter) throws StoredProcedureException {
		try {
			// The index string is parsed on every call; a non-numeric value becomes a
			// StoredProcedureException before anything is bound.
			int parameterIndex = Integer.parseInt(fieldParameter.getIndex());
			if(value==null) { callableStatement.setNull(parameterIndex, getType()); return;}
			short shortValue = ((Short)value).shortValue();
			callableStatement.setShort(parameterIndex, shortValue);
		} catch (NumberFormatException e) {
			throw new StoredProcedureException(e);
		} catch (SQLException e) {
			throw new StoredProcedureException(e);		
		}
	}

	public int getType() {
		return Types.SMALLINT;
	}

}
