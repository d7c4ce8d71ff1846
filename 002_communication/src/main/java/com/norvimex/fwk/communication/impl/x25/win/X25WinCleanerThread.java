/*
 * When run, asks the inherited provider to disconnect all its connections first, and only then to
 * close its API.
 */
package com.norvimex.fwk.communication.impl.x25.win;

import com.norvimex.fwk.communication.impl.x25.X25CleanerThread;

public class X25WinCleanerThread extends X25CleanerThread
{

    @Override
    public void run()
    {
        
        x25Provider.disconnectAll();
        
        x25Provider.closeAPI();
        
    }
    
}
