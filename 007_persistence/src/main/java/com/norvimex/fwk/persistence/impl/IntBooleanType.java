package com.norvimex.fwk.persistence.impl;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.hibernate.type.BooleanType;

/**
 * Custom type extending {@link BooleanType}.<br>
 * Stores <tt>java.lang.Boolean</tt> in numeric columns, using 1 and 0
 * to represent <tt>true</tt> and <tt>false</tt>.
 */
public class IntBooleanType extends BooleanType {

	private static final long serialVersionUID = -4417527075265224736L;

	protected final int getTrueInt() {
		return 1;
	}

	protected final int getFalseInt() {
		return 0;
	}

	public String getName()
		{
		return "intBoolean";
		}

	@Override
	public void set(PreparedStatement st, Object value, int index) throws SQLException {
		// Writes 1 for true and 0 for false with setInt.
		st.setInt(index, toInt(value));
	}

	/**
	 * A null value is cast and unboxed here, which throws NullPointerException.
	 */
	private int toInt(Object value) {
		return ((Boolean) value).booleanValue() ? getTrueInt() : getFalseInt();
	}
}
