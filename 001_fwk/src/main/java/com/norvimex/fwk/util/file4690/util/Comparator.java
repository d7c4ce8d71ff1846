/*
 * Declares a two-argument compare and an equals.
 */
package com.norvimex.fwk.util.file4690.util;

public interface Comparator {

    public int compare(Object _object1, Object _object2);

    public boolean equals(Object _object1);

}
