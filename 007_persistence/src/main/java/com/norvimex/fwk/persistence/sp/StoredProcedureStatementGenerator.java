package com.norvimex.fwk.persistence.sp;

import java.util.Collection;

public abstract class StoredProcedureStatementGenerator
{
	protected final String parameterIdentifier = "?";

	protected final String parameterSeparator = ",";
	/**
	 * Constructor for StoredProcedureStatementGenerator.
	 */
	public StoredProcedureStatementGenerator()
	{
		super();
	}
    /**
     * Generates the server side code of the sp.
     * @param _storeProcedueString
 	 * @return String the server side code for this parameterized statement.
     */
	public String generateStatement(String _storeProcedueString, Collection _collection)
	{
		// A null output collection means only the input parameters are counted.
		return generateStatement(_storeProcedueString, _collection, null);
	}
	/**
	 * Generates the server side code of the sp.
	 * @param _storedProcedureString
	 * @return String the server side code for this parameterized statement.
	 */
	public String generateStatement(String _storedProcedureString, Collection _inputParameters, Collection _outputParameters)
	{
		// Produces start, "call", a space, the name, the parameter list, then the end. For
		// example, two inputs and one output give "{call name" + init + "?,?,?" + end + "}".
		StringBuffer _stringBuffer = new StringBuffer();
		// _inputParameters must not be null because its size is read unconditionally.
		int _iNbrOfParams = _inputParameters.size();
		_stringBuffer.append( getStartCallStatement() );
		_stringBuffer.append( getCallStatement());
		_stringBuffer.append( " " );
		if (_outputParameters != null)
		{
			_iNbrOfParams = _iNbrOfParams + _outputParameters.size();
		}
		_stringBuffer.append( _storedProcedureString );
		createParameters( _stringBuffer, _iNbrOfParams );
		_stringBuffer.append( getEndCallStatement() );
		return _stringBuffer.toString();
	}
	/**
	 * Returns the endSeparator.
	 * @return String
	 */
	protected abstract String getEndSeparator();
    /**
     * Returns the initSeparator.
     * @return String
     */
	protected abstract String getInitSeparator();
    /**
     * Returns the statement.
     * @return String
     */
	protected abstract String getInitStatement();
	
	protected String getCallStatement()
	{
		return "call";
	}
	/**
	 * @return String
	 */
	protected String getEndCallStatement()
	{
		return "}";
	}
   /**
	 * @return String
	 */
	protected String getStartCallStatement()
	{
		return "{";
	} 

	/**
	 * Separators are placed only between markers, never trailing. A size of zero still emits the
	 * init and end separators around an empty list.
	 */
	protected void createParameters(StringBuffer _stringBuffer, int _iSize)
	{
		_stringBuffer.append( getInitSeparator() );
		for (int _iIndex = 0; _iIndex < _iSize; ++_iIndex)
		{
			_stringBuffer.append( parameterIdentifier );
			if ((_iIndex + 1) < _iSize)
			{
				_stringBuffer.append( parameterSeparator );
			}
		}
		_stringBuffer.append( getEndSeparator() );
	}
}
