/*
 * Numbers naming the read, out-of-band and write sets used by the native select.
 */
package com.norvimex.fwk.communication.impl.x25.linux;

public interface IX25FdSetConstant
{
   public final static int FD_READ = 1;

   public final static int FD_OOB = 2;

   public final static int FD_WRITE = 3;

}
