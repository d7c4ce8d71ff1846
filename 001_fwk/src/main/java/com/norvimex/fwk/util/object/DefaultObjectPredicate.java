package com.norvimex.fwk.util.object;

import org.apache.commons.collections.Predicate;

/**
 * Default predicate for finding objects inside collections
 * 
 *
 */
public class DefaultObjectPredicate implements Predicate {

	protected Object object=null;
	
	public DefaultObjectPredicate(Object _object) {
		this.object = _object;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.collections.Predicate#evaluate(java.lang.Object)
	 */
	public boolean evaluate(Object other) {
		return this.object.equals(other);
	}

}
