/*
 * Declares one compareTo method for ordering objects.
 */
package com.norvimex.fwk.util.file4690.util;

public interface Comparable {

	public int compareTo(Object _object);

}
