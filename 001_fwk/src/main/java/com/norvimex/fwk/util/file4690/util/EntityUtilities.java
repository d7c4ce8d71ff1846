/*
 * Static helpers between JDBC and the project's wrapper types. The getters read a column by index
 * or by name and check wasNull after the read, turning SQL NULL into a Java null; non-null numbers
 * are wrapped in ShortWrapper, IntWrapper, FloatWrapper or ID. The setters do the reverse and bind
 * a typed SQL NULL when the argument is null. equals and hashCode compare Strings after trimming,
 * so values that differ only in leading or trailing whitespace count as equal.
 */
package com.norvimex.fwk.util.file4690.util;

import com.norvimex.fwk.util.file4690.file.FloatWrapper;
import com.norvimex.fwk.util.file4690.file.ID;
import com.norvimex.fwk.util.file4690.file.IntWrapper;
import com.norvimex.fwk.util.file4690.file.ShortWrapper;

public class EntityUtilities
{
  public static String getString( java.sql.ResultSet _resultSet, int _iColumnIndex ) throws java.sql.SQLException
	{
		String _string = _resultSet.getString( _iColumnIndex );
		// wasNull reports on the last column read, so it is only meaningful right after the
		// getString call above it.
		if( _resultSet.wasNull() )
			_string = null;
		return _string;
	}

	public static ShortWrapper getShortWrapper( java.sql.ResultSet _resultSet, int _iColumnIndex ) throws java.sql.SQLException
	{
		// getShort returns 0 for SQL NULL, so without this check a NULL column could not be told
		// apart from a real 0.
		short _iShort = _resultSet.getShort( _iColumnIndex );
		if( _resultSet.wasNull() )
			return null;
		else
			return new ShortWrapper( _iShort );
	}

	public static IntWrapper getIntWrapper( java.sql.ResultSet _resultSet, int _iColumnIndex ) throws java.sql.SQLException
	{
		// Same pattern as getShortWrapper: a NULL column gives null, not an IntWrapper holding 0.
		int _iInt = _resultSet.getInt( _iColumnIndex );
		if( _resultSet.wasNull() )
			return null;
		else
			return new IntWrapper( _iInt );
	}

	public static FloatWrapper getFloatWrapper( java.sql.ResultSet _resultSet, int _iColumnIndex ) throws java.sql.SQLException
	{
		// getFloat returns 0 for NULL, and the check keeps that from becoming a FloatWrapper of
		// 0.0.
		float _fFloat = _resultSet.getFloat( _iColumnIndex );
		if( _resultSet.wasNull() )
			return null;
		else
			return new FloatWrapper( _fFloat );
	}

	public static java.sql.Timestamp getTimestamp( java.sql.ResultSet _resultSet, int _iColumnIndex ) throws java.sql.SQLException
	{
		java.sql.Timestamp _timestamp = _resultSet.getTimestamp( _iColumnIndex );
		if( _resultSet.wasNull() )
			_timestamp = null;
		return _timestamp;
	}

	public static String getString( java.sql.ResultSet _resultSet, String _columnNameString ) throws java.sql.SQLException
	{
		// The name overloads look columns up by label; a name that is not in the result set makes
		// the driver throw SQLException.
		String _string = _resultSet.getString( _columnNameString );
		if( _resultSet.wasNull() )
			_string = null;
		return _string;
	}

	public static IntWrapper getIntWrapper( java.sql.ResultSet _resultSet, String _columnNameString ) throws java.sql.SQLException
	{
		int _iInt = _resultSet.getInt( _columnNameString );
		if( _resultSet.wasNull() )
			return null;
		else
			return new IntWrapper( _iInt );
	}

	public static FloatWrapper getFloatWrapper( java.sql.ResultSet _resultSet, String _columnNameString ) throws java.sql.SQLException
	{
		float _fFloat = _resultSet.getFloat( _columnNameString );
		if( _resultSet.wasNull() )
			return null;
		else
			return new FloatWrapper( _fFloat );
	}

	public static java.sql.Time getTime( java.sql.ResultSet _resultSet, String _columnNameString ) throws java.sql.SQLException
	{
		java.sql.Time _time = _resultSet.getTime( _columnNameString );
		if( _resultSet.wasNull() )
			_time = null;
		return _time;
	}

	public static java.sql.Timestamp getTimestamp( java.sql.ResultSet _resultSet, String _columnNameString ) throws java.sql.SQLException
	{
		java.sql.Timestamp _timestamp = _resultSet.getTimestamp( _columnNameString );
		if( _resultSet.wasNull() )
			_timestamp = null;
		return _timestamp;
	}

	public static ID getID( java.sql.ResultSet _resultSet, int _iColumnIndex ) throws java.sql.SQLException
	{
    // IDs are stored as integer columns, and a NULL column yields null rather than an ID of 0.
    int _iInt = _resultSet.getInt( _iColumnIndex );
		if( _resultSet.wasNull() )
			return null;
		else
			return new ID( _iInt );
	}

	public static ID getID( java.sql.ResultSet _resultSet, String _columnNameString ) throws java.sql.SQLException
	{
    int _iInt = _resultSet.getInt( _columnNameString );
		if( _resultSet.wasNull() )
			return null;
		else
			return new ID( _iInt );
	}

	/**
	 * Null-safe comparison: two nulls are equal and one null is not. Two Strings are compared
	 * after trimming, so "abc  " equals "abc". A String against a non-String falls through to
	 * String.equals and gives false; other types delegate to _object.equals.
	 */
	public static boolean equals( Object _object, Object _compareObject )
	{
		if( _object == _compareObject )
			return true;

		if( _object == null && _compareObject == null )
			return true;
		else if( (_object == null && _compareObject != null) || (_object != null && _compareObject == null) )
			return false;

		if( _object instanceof String && _compareObject instanceof String )
		{
			String _string = ((String)_object).trim();
			String _compareString = ((String)_compareObject).trim();
			return _string.equals( _compareString );
		}
		else
			return _object.equals( _compareObject );
	}

	/**
	 * Null hashes to 0. A String hashes after trim, in line with equals. Any other object uses its
	 * own hashCode.
	 */
	public static int hashCode( Object _object )
	{
		if( _object == null )
			return 0;
		else if( _object instanceof String )
			return ((String)_object).trim().hashCode();
		else
			return _object.hashCode();
	}

	//Prepared Statement Utilities
	public static void setString( java.sql.PreparedStatement _preparedStatement, int _iIndex, String _string ) throws java.sql.SQLException
	{
		// Passing the VARCHAR type code lets the driver bind a NULL of the right SQL type when
		// there is no value.
		if( _string == null )
			_preparedStatement.setNull( _iIndex, java.sql.Types.VARCHAR );
		else
			_preparedStatement.setString( _iIndex, _string );
	}

	public static void setIntWrapper( java.sql.PreparedStatement _preparedStatement, int _iIndex, IntWrapper _intWrapper ) throws java.sql.SQLException
	{
		if( _intWrapper == null )
			_preparedStatement.setNull( _iIndex, java.sql.Types.INTEGER );
		else
			_preparedStatement.setInt( _iIndex, _intWrapper.getValue() );
	}

	public static void setShortWrapper( java.sql.PreparedStatement _preparedStatement, int _iIndex, ShortWrapper _shortWrapper ) throws java.sql.SQLException
	{
		// Short values are read with getShortValue, not getValue, and a null wrapper binds
		// SMALLINT NULL.
		if( _shortWrapper == null )
			_preparedStatement.setNull( _iIndex, java.sql.Types.SMALLINT );
		else
			_preparedStatement.setShort( _iIndex, _shortWrapper.getShortValue() );
	}

	public static void setFloatWrapper( java.sql.PreparedStatement _preparedStatement, int _iIndex, FloatWrapper _floatWrapper ) throws java.sql.SQLException
	{
		// A null wrapper binds FLOAT NULL, and otherwise getFloatValue supplies the primitive.
		if( _floatWrapper == null )
			_preparedStatement.setNull( _iIndex, java.sql.Types.FLOAT );
		else
			_preparedStatement.setFloat( _iIndex, _floatWrapper.getFloatValue() );
	}

  public static void setID( java.sql.PreparedStatement _preparedStatement, int _iIndex, ID _id ) throws java.sql.SQLException
	{
		// IDs are bound as INTEGER, matching getID, which reads them with getInt.
		if( _id == null )
			_preparedStatement.setNull( _iIndex, java.sql.Types.INTEGER );
		else
			_preparedStatement.setInt( _iIndex, _id.getValue() );
	}

  public static void setTimestamp( java.sql.PreparedStatement _preparedStatement, int _iIndex, java.sql.Timestamp _timestamp ) throws java.sql.SQLException
	{
    if( _timestamp == null )
			_preparedStatement.setNull( _iIndex, java.sql.Types.TIMESTAMP );
		else
			_preparedStatement.setTimestamp( _iIndex, _timestamp );
	}

  public static void setTimestamp( java.sql.PreparedStatement _preparedStatement, int _iIndex, java.util.Date _date ) throws java.sql.SQLException
	{
    // A java.util.Date is turned into a Timestamp through its millisecond value, so its full time
    // of day is kept.
    if( _date == null )
			_preparedStatement.setNull( _iIndex, java.sql.Types.TIMESTAMP );
		else
			_preparedStatement.setTimestamp( _iIndex, new java.sql.Timestamp( _date.getTime() ) );
	}
}
