/*
 * Holds the numeric codes shared by the Windows X.25 provider and its per-socket threads: event
 * types, option queue codes, library errors, board commands and return codes. Both classes
 * implement this interface and use the names unqualified. Values repeat across groups, for example
 * 51 is both RC_NOT_READY and XPA_CONFIRM_CLEAR, so a number only means something when read
 * against the group that matches the field it came from.
 */
package com.norvimex.fwk.communication.impl.x25.win;

/**
 * Every interface field is implicitly public, static and final, and each one here is a
 * compile-time constant, which lets the socket thread use them as switch case labels.
 */
public interface XpaConstants
{

// XPA Messages
  
  public final int WM_APP = (0x8000);
  
  /**
   * Holds the same value, 0x8000 + 0x65 = 0x8065, as EVXPA_ASY_CONNECTED; the provider's connect
   * compares against this name, while the socket thread uses the EVXPA names.
   */
  public final int WMXPA_ASY_CONNECTED = (WM_APP+0x65);
  public final int WMXPA_ASY_CLEARREQ = (WM_APP+0x66);
  
  
// XPA Event types

	public final int EVXPA_ASY_INCALL     = (WM_APP+0x64);
	/**
	 * Event types are offsets from WM_APP, and the provider's connect log subtracts WM_APP again,
	 * so this event appears there as 101.
	 */
	public final int EVXPA_ASY_CONNECTED  = (WM_APP+0x65);
	public final int EVXPA_ASY_CLEARREQ   = (WM_APP+0x66);
	public final int EVXPA_ASY_CLEARCONF  = (WM_APP+0x67);
	public final int EVXPA_ASY_RESETREQ   = (WM_APP+0x68);
	public final int EVXPA_ASY_RESETCONF  = (WM_APP+0x69);
	public final int EVXPA_ASY_RESTARTREQ = (WM_APP+0x6A);
	public final int EVXPA_ASY_RESTARTCONF = (WM_APP+0x6B);
	public final int EVXPA_ASY_INTERREQ   = (WM_APP+0x6C);
	public final int EVXPA_ASY_INTERCONF  = (WM_APP+0x6D);
	public final int EVXPA_ASY_DTEREQ     = (WM_APP+0x6E);
	public final int EVXPA_ASY_DTECONF    = (WM_APP+0x6F);
	public final int EVXPA_ASY_DIAG       = (WM_APP+0x70);	
	public final int EVXPA_PV_CLEARREQ    = (WM_APP+0x78);
	public final int EVXPA_PV_RESETREQ    = (WM_APP+0x79);
	public final int EVXPA_PV_RESTARTREQ  = (WM_APP+0x7A);
	public final int EVXPA_PV_DIAG        = (WM_APP+0x7B);
	public final int EVXPA_TO_RESTARTREQ  = (WM_APP+0x82);
	public final int EVXPA_TO_CALLREQ     = (WM_APP+0x83);
	public final int EVXPA_TO_CLEARREQ    = (WM_APP+0x84);
	public final int EVXPA_TO_RESETREQ    = (WM_APP+0x85);
	public final int EVXPA_TO_INTERREQ    = (WM_APP+0x86);
	public final int EVXPA_RO_RESTARTREQ  = (WM_APP+0x8C);
	public final int EVXPA_RO_CALLREQ     = (WM_APP+0x8D);
	public final int EVXPA_RO_CLEARREQ    = (WM_APP+0x8E);
	public final int EVXPA_RO_RESETREQ    = (WM_APP+0x8F);
	/**
	 * The socket thread answers this event by sending the head of the output queue, if there is
	 * one.
	 */
	public final int EVXPA_TXREADY        = (WM_APP+0x96);
	/**
	 * For this event, the socket thread takes the payload already in the event record and adds it
	 * to the socket's partial input message.
	 */
	public final int EVXPA_RXDATA         = (WM_APP+0xA0);
	
	
  
  // option types, xpack_get/set_option
  public final int Q_EMPTY = (1918);  /* option queue empty */
  /**
   * These two values sit well apart from the other groups, so they do not share numbers with any
   * error or return code here.
   */
  public final int Q_GEN_ERROR = (1919);  /* general error of Q functions */

// XPA errors

  public final int XPA_NOERROR = (0);
  /**
   * Error codes run from 0 to 15 with no gaps, starting with XPA_NOERROR.
   */
  public final int XPA_ENOMEM = (1);
  public final int XPA_ENODEVCON = (2);
  public final int XPA_EINVDEV = (3);
  public final int XPA_EADDR = (4);
  public final int XPA_EINT = (5);
  public final int XPA_EBOARD_LOCKED = (6);
  public final int XPA_EBOARD_TIMEOUT = (7);
  public final int XPA_EINV_ARGS = (8);
  public final int XPA_ESOCKET_SEND = (9);
  public final int XPA_ECMD_NEXT_ID = (10);
  public final int XPA_ECMD_REQUESTREPLY = (11);
  public final int XPA_EMESSAGE_HANDLING_THREAD = (12);
  public final int XPA_EEVENT_HANDLING_THREAD = (13);
  public final int XPA_EASYNC_SOCK_BIND = (14);
  public final int XPA_EASYNC_NOTIFY = (15);

// Commands

  public final int XPA_LINK_STATUS = (6);
  public final int XPA_READ_HDLC_STATISTICS = (7);
  public final int XPA_FLUSH_HDLC_STATISTICS = (8);
  public final int XPA_READ_COMMS_ERR_STATS = (9);
  public final int XPA_FLUSH_COMMS_ERR_STATS = (10);
  public final int XPA_SET_GLOBAL_VARIABLES = (11);
  public final int XPA_READ_MODEM_STATUS = (12);
  public final int XPA_OPERATE_DATALINE_MONITOR = (20);
  public final int XPA_READ_CODE_VERSION = (21);
  public final int XPA_READ_TRACE_DATA = (22);
  public final int XPA_X25_READ = (34);
  public final int XPA_X25_WRITE = (35);
  /**
   * The socket thread compares an event's cause, not its type, with this value and with
   * XPA_ACCEPT_CALL, and it closes the socket on either.
   */
  public final int XPA_PLACE_CALL = (48);
  public final int XPA_ACCEPT_CALL = (49);
  public final int XPA_CLEAR_CALL = (50);
  public final int XPA_CONFIRM_CLEAR = (51);
  public final int XPA_RESET_LOGICAL_CHANNEL = (52);
  public final int XPA_CONFIRM_RESET = (53);
  public final int XPA_RESTART = (54);
  public final int XPA_CONFIRM_RESTART = (55);
  public final int XPA_INTERRUPT = (56);
  public final int XPA_CONFIRM_INTERRUPT = (57);
  public final int XPA_REGISTRATION_REQUEST = (58);
  public final int XPA_REGISTRATION_CONFIRMATION = (59);
  public final int XPA_IS_DATA_AVAILABLE = (64);
  public final int XPA_INCOMING_CALL_CONTROL = (65);
  public final int XPA_CONFIGURE_PVC = (66);
  public final int XPA_READ_ACTIVE_CHANNELS = (67);
  public final int XPA_READ_CHANNEL_CONFIGURATION = (68);
  public final int XPA_FLUSH_X25_DATA_BUFFERS = (69);
  public final int XPA_READ_X25_HISTORY_TABLE = (70);
  public final int XPA_X25_HISTORY_TABLE_CONTROL = (71);
  public final int XPA_READ_X25_STATISTICS = (73);
  public final int XPA_FLUSH_X25_STATISTICS = (74);
  public final int XPA_READ_HDLC_X25_CONFIGURATION = (80);
  public final int XPA_SET_HDLC_X25_CONFIGURATION = (81);


// Function return codes

  public final int RC_CMD_OK = (0);

  /**
   * Any send result other than RC_CMD_OK and RC_NOT_READY makes the socket thread close the
   * socket, so all the remaining codes in this group are treated alike there.
   */
  public final int RC_FAILED = (1);
  public final int RC_LINK_NOT_IN_ABM = (2);
  public final int RC_LINK_CLOSED = (3);    
  public final int RC_INVALID_BUFFLEN = (4);    
  public final int RC_INVALID_COMMAND = (5);    
  public final int RC_UNNUMBERED_FRAME_RECEIVED = (6);
  public final int RC_LINK_IN_FRAME_REJECT_MODE = (7);
  public final int RC_MODEM_FAILURE = (8);    
  public final int RC_RETRY_LIMIT_EXCEEDED = (9);    
  public final int RC_INVALID_LCN = (48);
  public final int RC_INVALID_STATE = (49);    
  public final int RC_INVALID_DATA_LENGTH = (50);    
  /**
   * The only send result the socket thread treats as temporary: the packet stays at the head of
   * the queue and is tried again on a later timeout or EVXPA_TXREADY event.
   */
  public final int RC_NOT_READY = (51);
  public final int RC_NETWORK_OUT_OF_ORDER = (52);
  public final int RC_CHANNEL_IN_USE = (53);
  public final int RC_INVALID_ARGUMENT = (58);
  public final int RC_ASYNCH_PACKET_RECEIVED = (64);
  public final int RC_PROTOCOL_VIOLATION = (65);
  public final int RC_PACKET_TIMEOUT = (66);
  public final int RC_ASYNCH_PACKET_RETRY_OVRFLW = (67);
    

// Modem Interface Codes

  public final int RC_LINK_DISCONNECTED = (0);
  /**
   * The modem codes reuse 0 and 1, the same values as RC_CMD_OK and RC_FAILED.
   */
  public final int RC_LINK_IN_ABM = (1);    

// XpaDevNotificationHandler Codes

  public final int RC_NO_DATA_AVAILABLE = 1;                                                                
  public final int RC_SCOPE_IN_USE = 2;                                                                

// register_scope() Codes

  public final int RC_LINK_ALREADY_OPEN = (1);    
  public final int RC_LINK_ALREADY_DISCONNECTED = (2);    
  public final int RC_LINK_ALREADY_CLOSED = (3);    
  /**
   * Has the same value, 53, as RC_CHANNEL_IN_USE in the function return codes.
   */
  public final int RC_INVALID_CONFIGURATION = (53);    

}
