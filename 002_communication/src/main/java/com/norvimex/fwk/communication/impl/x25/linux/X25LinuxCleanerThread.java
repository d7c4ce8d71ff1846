/*
 * Linux subclass of X25CleanerThread whose run does nothing, so a thread started on it ends at
 * once.
 */
package com.norvimex.fwk.communication.impl.x25.linux;

import com.norvimex.fwk.communication.impl.x25.X25CleanerThread;

public class X25LinuxCleanerThread extends X25CleanerThread
{

   public X25LinuxCleanerThread()
   {
      super();
   }

   /**
    * @see java.lang.Runnable#run()
    */
   public void run()
   {
   }

}
