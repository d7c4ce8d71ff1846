/*
 * A marker interface with no methods.
 */
package com.norvimex.fwk.util.file4690.util;

public interface Container {

}
