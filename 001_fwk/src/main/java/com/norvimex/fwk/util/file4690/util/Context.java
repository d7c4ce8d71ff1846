/*
 * A named-value store backed by a Hashtable that can be shared with the caller through the
 * constructor, getHashtable and setHashtable.
 */
package com.norvimex.fwk.util.file4690.util;

import java.io.Serializable;
import java.util.Hashtable;

public class Context implements Serializable {

	Hashtable hashtable = new Hashtable();

	public Context() {
	}

	public Context(final Hashtable _hashtable) {
		hashtable = _hashtable;
	}

	public void set(final String _string, final Object _object) {
		// Null values are skipped, because Hashtable rejects them, so passing null leaves any
		// earlier value under that name in place.
		if (_object == null)
			return;
		hashtable.put(_string, _object);
	}

	public Object get(final String _string) {
		return hashtable.get(_string);
	}

	public Hashtable getHashtable() {
		return hashtable;
	}

	public void setHashtable(final Hashtable _hashtable) {
		hashtable = _hashtable;
	}
}
