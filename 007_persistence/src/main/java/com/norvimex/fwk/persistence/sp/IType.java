/*
 * Abstracts binding a value into a CallableStatement, guided by a FieldParameter.
 */
package com.norvimex.fwk.persistence.sp;

import com.norvimex.fwk.persistence.sp.config.FieldParameter;

import java.sql.CallableStatement;

public interface IType
{
	/**
	 * Failures surface as StoredProcedureException.
	 */
	public void setObject(CallableStatement _callableStatement, Object value, FieldParameter _fieldParameter)
		throws StoredProcedureException;

	public int getType();
}
