/*
 * Package-private subclass of Assert that adds nothing of its own.
 */
package com.norvimex.fwk.util.file4690.util;

class NoAsserted extends Assert
{
}
