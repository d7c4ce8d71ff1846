/*
 * Unchecked exception whose four constructors hand an optional message and cause straight to
 * RuntimeException, so code that throws it needs no throws clause.
 */
package com.norvimex.fwk.core;

public class ComponentException extends RuntimeException 
{
	private static final long serialVersionUID = -3081937580123896929L;

	public ComponentException() 
	{
		super();
	}
	
	public ComponentException( String message, Throwable cause ) 
	{
		super( message, cause );
	}

	public ComponentException( String message ) 
	{
		super( message );
	}
	
	public ComponentException( Throwable cause ) 
	{
		super( cause );
	}
	
	
}
