/*
 * Declares a method-less interface; implementing it only marks a type.
 */
package com.norvimex.fwk.persistence.sp;

public interface IStoredProcedure
{
}
