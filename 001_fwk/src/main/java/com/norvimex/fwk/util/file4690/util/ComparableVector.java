/*
 * A Vector whose equality and hash depend on its elements.
 */
package com.norvimex.fwk.util.file4690.util;

import java.util.Vector;

public class ComparableVector extends Vector {
	@Override
	public boolean equals(final Object _object) {
		// The argument must be a Vector; null or any other type gives false.
		if (!(_object instanceof Vector)) {
			return false;
		}
		final Vector _vector = (Vector) _object;
		if (_vector == this) {
			return true;
		}
		if (_vector.size() != this.size()) {
			return false;
		}
		for (int _iIndex = 0; _iIndex < size(); _iIndex++) {
			if (!elementAt(_iIndex).equals(_vector.elementAt(_iIndex))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Sums the element hashes, so equal vectors always get equal hashes; a null element throws
		// NullPointerException.
		int _hashcode = 0;
		for (int _iIndex = 0; _iIndex < size(); _iIndex++) {
			_hashcode += elementAt(_iIndex).hashCode();
		}
		return _hashcode;
	}

}
