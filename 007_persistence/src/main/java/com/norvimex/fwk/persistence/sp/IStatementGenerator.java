package com.norvimex.fwk.persistence.sp;

/**
 * Exposes the separators and opening statement used around a generated parameter list.
 */
public interface IStatementGenerator
{
	/**
	 * Returns the endSeparator.
	 * @return String
	 */
	public String getEndSeparator();

	/**
	 * Returns the initSeparator.
	 * @return String
	 */
	public String getInitSeparator();
	
	/**
	 * Returns the statement.
	 * @return String
	 */
	public String getInitStatement();
	
}
