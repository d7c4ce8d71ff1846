package com.norvimex.fwk.util;

import java.util.ArrayList;

public class NAryTree 
{
	
	protected NAryTree parentNAryTree=null;
	protected ArrayList childList = new ArrayList();
	protected Object content=null;	
	
	public void setParent(NAryTree _parentNAryTree )
	{
		parentNAryTree = _parentNAryTree;
	}
	
	public NAryTree getParent()
	{
		return parentNAryTree;
	}
	
	public void addChild( NAryTree _childNAryTree )
	{
		if( childList == null ){
			childList = new ArrayList();
		}
		_childNAryTree.setParent( this );
		childList.add( _childNAryTree );		
	}
	
	public boolean isLeaf()
	{
		return( childList == null || childList.isEmpty() );
	}
	
	public boolean isRoot()
	{
		return ( parentNAryTree == null );
	}
	
	public ArrayList getTraversalPath()
	{
		ArrayList _resultList = null;
		
		if( isRoot( ) ){
			_resultList = new ArrayList( );
			_resultList.add( this );
		}else{
			_resultList = getParent().getTraversalPath();
			_resultList.add( this );			
		}
		return _resultList;	
	}

	//Todos los ancestros del nodo incluyendo la raiz del arbol.
	public ArrayList getAncestors()
	{
		ArrayList _list = getTraversalPath();
		_list.remove( _list.size() -1 );
		return _list;
	}
	
	//Toma el contenido del nodo
	public Object getContent()
	{
		return content;
	}
	
	public void setContent( Object _object )
	{
		content = _object;
	}
	
	//Devuelve el conjuntos de hijos con los que cuenta el nodo.
	public ArrayList getChildList()
	{
		return childList;
	}
	
	//Devuelve el nodo que se encuentra en la posicion i-esima de la lista de hijos.
	//Empezando por cero.
	public NAryTree getNChild( int _iIdx )
	{
		return ( NAryTree )childList.get( _iIdx );
	}
}
