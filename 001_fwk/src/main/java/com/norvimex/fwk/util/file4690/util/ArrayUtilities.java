/*
 * Linear membership tests that compare with equals, for an array and for any Collection.
 */
package com.norvimex.fwk.util.file4690.util;

import java.util.Collection;
import java.util.Iterator;

public class ArrayUtilities {

	public static boolean isPresent(final Object[] array, final Object element) {
		int cont = 0;
		boolean ret = false;
		while (cont < array.length && !ret)
			ret = ret || array[cont++].equals(element);
		return ret;
	}

	public static boolean isPresent(final Collection collection, final Object element) {
		boolean ret = false;
		final Iterator ite = collection.iterator();
		while (ite.hasNext() && !ret)
			ret = ret || ite.next().equals(element);
		return ret;
	}
}
