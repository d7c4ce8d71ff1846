package com.norvimex.fwk.communication.impl.x25.win;

/**
 * Results of waitForEventNative, which connect and the socket thread compare against these.
 * WIN_WAIT_FAILED, 0xFFFFFFFF, is -1 as a Java int.
 */
public interface WinEventConstants
{

    /**
     * The wait was completed due to a call to {@code SetEvent()}. The completion of the wait is a result of the signaled state of the object.
     */
    public final int WIN_WAIT_OBJECT_0 = (0x00000000);
    
    /**
     * In the case of a mutex object, the thread that owned the mutex died.
     */
    public final int WIN_WAIT_ABANDONED = (0x00000080);
    
    /**
     * The time-out interval expired.
     */
    public final int WIN_WAIT_TIMEOUT = (0x00000102);
    
    /**
     * An error occurred. To get extended error information, call GetLastError.
     */
    public final int WIN_WAIT_FAILED = (0xFFFFFFFF);
    
    
}
