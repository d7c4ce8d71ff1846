/*
 * Request codes for X25LinuxProvider's native ioctl call; the provider uses only
 * SIOC_WANPIPE_GET_CALL_DATA and SIOC_WANPIPE_SOCK_STATE.
 */
package com.norvimex.fwk.communication.impl.x25.linux;

public interface IX25IoctlConstant
{
   public final static int SIOC_WANPIPE_GET_CALL_DATA = 0;

   public final static int SIOC_WANPIPE_SET_CALL_DATA = 1;

   public final static int SIOC_WANPIPE_ACCEPT_CALL = 2;

   public final static int SIOC_WANPIPE_CLEAR_CALL = 3;

   public final static int SIOC_WANPIPE_RESET_CALL = 4;

   public final static int SIOC_WANPIPE_DEBUG = 5;

   public final static int SIOC_WANPIPE_SET_NONBLOCK = 6;

   public final static int SIOC_WANPIPE_CHECK_TX = 7;

   public final static int SIOC_WANPIPE_SOCK_STATE = 8;
}
