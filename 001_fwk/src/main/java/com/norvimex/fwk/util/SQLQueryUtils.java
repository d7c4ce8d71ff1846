/*
 * Builds the text of a query of the form "select … from Class alias where … group by … order by …"
 * and collects the values for its ? placeholders in a caller-supplied list. makeFullQuery starts
 * from the caller's select text and adds any group-by columns to it. It then writes the from
 * clause, followed by conditions in a fixed order: equal, less-or-equal, greater-or-equal, in,
 * like. Group by and order by come last. Every helper writes each fragment with a trailing
 * separator, and makeFullQuery deletes the last one by length. The list order matches the
 * placeholder order only because values are added in the same loop that writes their "?".
 */
package com.norvimex.fwk.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SQLQueryUtils
{
	/**
	 * Writes "alias.item, " for each item. The caller deletes the final two characters.
	 */
	private static void setParameters( String _alias, Collection _directivesCollection, StringBuffer _queryString )
	{
		Object _parameter = null;
		for( Iterator _iterator = _directivesCollection.iterator(); _iterator.hasNext(); ){
			_parameter = _iterator.next();
			_queryString.append( new StringBuffer().append( _alias ).append( "." ).append( _parameter ).append( ", " ).toString() );
		}
	}

	/**
	 * The value is written into the text as is, and no parameter is added. For example, {status:
	 * "(1,2)"} with alias o gives " o.status in (1,2) and ".
	 */
	private static void setInParameters( String _alias, Map _parametersMap, StringBuffer _queryString )
	{
		String _string = null;
		String _parameterName = null;
		for( Iterator _iterator = _parametersMap.entrySet().iterator(); _iterator.hasNext(); ){
			Map.Entry _entry = ( Map.Entry ) _iterator.next();
			_string = ( String )_entry.getValue();
			_parameterName =( String )_entry.getKey();
			_queryString.append( 
					new StringBuffer().append( " " ).append( _alias ).append( "." ).append( _parameterName ).append( " in " ).append( _string ).append( " and " ).toString() 
			);
		}	
	}
	
	/**
	 * Each value is bound wrapped in %, so "abc" binds "%abc%". A null value fails at toString.
	 */
	private static void setLikeParameters( String _alias, Map _likeParametersMap, List _parametersCollection, StringBuffer _queryString )
	{
		Object _object = null;
		String _parameterName = null;
		for( Iterator _iterator = _likeParametersMap.entrySet().iterator(); _iterator.hasNext(); ){
			Map.Entry _entry = ( Map.Entry ) _iterator.next();
			_object = _entry.getValue();
			_parameterName =( String )_entry.getKey();
			_queryString.append( 
					new StringBuffer().append( " " ).append( _alias ).append( "." ).append( _parameterName ).append( " like ? and " ).toString() 
			);
			// the value is bound as a parameter instead of being concatenated into the query
			_parametersCollection.add( new StringBuffer().append( '%' ).append( _object.toString() ).append( '%' ).toString() );
		}
	}
	
	/**
	 * Writes one "?" per entry and adds the entry's value to the list in the same step. With sign
	 * "<=", {amount: 10} gives " o.amount <= ? and " and binds 10.
	 */
	private static void setParameters( String _alias, Map _parametersMap, String _sign, List _parametersCollection, StringBuffer _queryString )
	{
		Object _object = null;
		String _parameterName = null;
		for( Iterator _iterator = _parametersMap.entrySet().iterator(); _iterator.hasNext(); ){
			Map.Entry _entry = ( Map.Entry ) _iterator.next();
			_object = _entry.getValue();
			_parameterName =( String )_entry.getKey();
			_queryString.append( 
					new StringBuffer().append( " " ).append( _alias ).append( "." ).append( _parameterName ).append( " " ).append( _sign ).append( " ? and " ).toString() 
			);
			_parametersCollection.add( _object );
		}		
	}
	
	/**
	 * Each column is written with a leading ", ", so it continues the select list already in
	 * _additionalQuery.
	 */
	private static void setSelectParameters( String _alias, Collection _joinsCollection, StringBuffer _queryString )
	{
		Object _parameter = null;
		for( Iterator _iterator = _joinsCollection.iterator(); _iterator.hasNext(); ){
			_parameter = _iterator.next();
			_queryString.append( new StringBuffer().append( ", " ).append( _alias ).append( "." ).append( _parameter.toString() ).append( " " ).toString() );
		}		
	}
	
	public static StringBuffer makeFullQuery( String _className,
											  String _alias,
											  String _additionalQuery,
							 				  Map _equalParametersMap,
							 				  Map _lessOrEqualParametersMap,
							 				  Map _greaterOrEqualParametersMap,
							 				  Map _inParametersMap,
											  Map _likeParametersMap,
							 				  List _parametersCollection,
							 				  Collection _groupByCollection,
											  Collection _orderByCollection)
	{
		// _additionalQuery and every map and collection must be non-null, since they are read or
		// tested with isEmpty unguarded.
		StringBuffer _queryString = new StringBuffer( _additionalQuery );
		if( !_groupByCollection.isEmpty() ){
			setSelectParameters( _alias, _groupByCollection, _queryString );
		}
		_queryString.append( " from " ).append( _className ).append( " " ).append( _alias );
		
		// True when any of the five condition maps has an entry. Only then is a where clause
		// written.
		boolean _hasConditions = !(  _equalParametersMap.isEmpty() &&  
				_lessOrEqualParametersMap.isEmpty() && 
				_greaterOrEqualParametersMap.isEmpty() && 
				_inParametersMap.isEmpty() && 
				_likeParametersMap.isEmpty() );
		
		if( _hasConditions || !_groupByCollection.isEmpty() || !_orderByCollection.isEmpty() ){
			if( _hasConditions ){
				_queryString.append( " where " );			
				// This call order fixes the placeholder order in _parametersCollection: equal,
				// then less-or-equal, then greater-or-equal, then like. The in entries add no
				// values.
				setParameters( _alias, _equalParametersMap, "=", _parametersCollection, _queryString );
				setParameters( _alias, _lessOrEqualParametersMap, "<=", _parametersCollection, _queryString );
				setParameters( _alias, _greaterOrEqualParametersMap, ">=", _parametersCollection, _queryString );
				setInParameters( _alias, _inParametersMap, _queryString );
				setLikeParameters(_alias,_likeParametersMap,_parametersCollection,_queryString);
				// drop the trailing " and "
				_queryString = _queryString.deleteCharAt( _queryString.length() - 1 );
				_queryString = _queryString.deleteCharAt( _queryString.length() - 1 );
				_queryString = _queryString.deleteCharAt( _queryString.length() - 1 );
				_queryString = _queryString.deleteCharAt( _queryString.length() - 1 );
				_queryString = _queryString.deleteCharAt( _queryString.length() - 1 );
			}

			// Example: class Order, alias o, select "select o", equal {id: 5}, order by [date].
			// This gives "select o from Order o where  o.id = ? order by o.date" with parameters
			// [5]. The double space comes from " where " followed by the fragment's own leading
			// space.
			if( !_groupByCollection.isEmpty() ){
				_queryString.append( " group by " );
				setParameters( _alias, _groupByCollection, _queryString );
				// Removes the ", " that the last group-by column left behind.
				_queryString = _queryString.deleteCharAt( _queryString.length() - 1 );
				_queryString = _queryString.deleteCharAt( _queryString.length() - 1 );				
			}
			
			if( !_orderByCollection.isEmpty() ){
				_queryString.append( " order by " );
				setParameters( _alias, _orderByCollection, _queryString );
				// Removes the ", " that the last order-by column left behind.
				_queryString = _queryString.deleteCharAt( _queryString.length() - 1 );
				_queryString = _queryString.deleteCharAt( _queryString.length() - 1 );				
			}			
			
		}

		// Only the text is returned. The bound values reach the caller through the list it passed
		// in.
		return _queryString;
	}

}
