/*
 * Stand-in for the native X.25 library "X25Win" (X25Win.dll over the card's XPA event API) that
 * com.norvimex.fwk.communication.impl.x25.win.X25WinProvider loads. No X.25 card can be had
 * here, so it implements exactly the provider's native methods and carries each virtual circuit
 * over a TCP connection to a peer on this machine (loopback), in the same way as the X25
 * stand-in:
 *  - placing a call opens the connection; the peer's port comes from the system property
 *    "x25.peer.<destination>", or else the environment variable "X25_PEER_<destination>";
 *    clearing the call (either side) closes it;
 *  - each data packet travels as one frame: 1 byte Q/D/M bits (0x01 = M, more data follows),
 *    2 bytes big-endian data length, then the data.
 * Each circuit has one event slot, like the card's event object: waitForEventNative signals the
 * pending event (call connected, transmit ready after a send, data received, or clear request
 * when the peer closed), retrieveXpaDataNative copies it, setEventCompletedNative frees the slot.
 * The circuit's state is kept in X25Socket.eventHandlerPtr.
 */
#include <jni.h>
#include "x25peer.h"
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define EVXPA_ASY_CONNECTED 0x8065
#define EVXPA_ASY_CLEARREQ 0x8066
#define EVXPA_TXREADY 0x8096
#define EVXPA_RXDATA 0x80A0
#define WIN_WAIT_OBJECT_0 0
#define WIN_WAIT_TIMEOUT 0x102
#define WIN_WAIT_FAILED (-1)
#define RC_CMD_OK 0
#define RC_FAILED 1
#define RC_INVALID_LCN 48
#define RC_NOT_READY 51

typedef struct
{
   int fd;
   int lcn;
   int refs;          /* the circuit itself, plus each call in progress */
   int cleared;       /* disconnected by this side or by the peer */
   int txPending;     /* a packet was sent and its transmit-ready event is not yet signalled */
   int hasEvent;
   int eventType;
   unsigned char qdmBits;
   unsigned char *data;
   int dataLength;
   pthread_mutex_t lock;
} Circuit;

static pthread_mutex_t circuits = PTHREAD_MUTEX_INITIALIZER;
static int initialized = 0;
static int nextLcn = 1;

static jfieldID handlerField(JNIEnv *env, jobject x25Socket)
{
   return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, x25Socket), "eventHandlerPtr", "J");
}

/* The socket's circuit, held until release(), or NULL when it has none. */
static Circuit *acquire(JNIEnv *env, jobject x25Socket)
{
   Circuit *circuit;

   pthread_mutex_lock(&circuits);
   circuit = (Circuit *) (intptr_t) (*env)->GetLongField(env, x25Socket, handlerField(env, x25Socket));
   if (circuit != NULL)
      circuit->refs++;
   pthread_mutex_unlock(&circuits);
   return circuit;
}

static void release(Circuit *circuit)
{
   int refs;

   pthread_mutex_lock(&circuits);
   refs = --circuit->refs;
   pthread_mutex_unlock(&circuits);
   if (refs == 0)
   {
      close(circuit->fd);
      free(circuit->data);
      pthread_mutex_destroy(&circuit->lock);
      free(circuit);
   }
}

/* Fills the free slot; called with the circuit locked. */
static void setEvent(Circuit *circuit, int eventType, unsigned char qdmBits, unsigned char *data, int length)
{
   circuit->hasEvent = 1;
   circuit->eventType = eventType;
   circuit->qdmBits = qdmBits;
   circuit->data = data;
   circuit->dataLength = length;
}

JNIEXPORT jint JNICALL Java_com_norvimex_fwk_communication_impl_x25_win_X25WinProvider_initializeNative(
      JNIEnv *env, jobject provider)
{
   pthread_mutex_lock(&circuits);
   initialized = 1;
   pthread_mutex_unlock(&circuits);
   return 0;
}

JNIEXPORT void JNICALL Java_com_norvimex_fwk_communication_impl_x25_win_X25WinProvider_terminateNative(
      JNIEnv *env, jobject provider)
{
   pthread_mutex_lock(&circuits);
   initialized = 0;
   pthread_mutex_unlock(&circuits);
}

/* Places the call; the connected event is then pending. Returns 0, or -1 when it cannot be placed. */
JNIEXPORT jint JNICALL Java_com_norvimex_fwk_communication_impl_x25_win_X25WinProvider_connectNative(
      JNIEnv *env, jobject provider, jobject x25Socket)
{
   jclass cls = (*env)->GetObjectClass(env, x25Socket);
   Circuit *circuit;
   int fd;

   if (!initialized || (fd = connectPeer(env, x25Socket)) < 0)
      return -1;
   circuit = calloc(1, sizeof(Circuit));
   circuit->fd = fd;
   circuit->refs = 1;
   pthread_mutex_init(&circuit->lock, NULL);
   setEvent(circuit, EVXPA_ASY_CONNECTED, 0, NULL, 0);
   pthread_mutex_lock(&circuits);
   circuit->lcn = nextLcn++;
   (*env)->SetLongField(env, x25Socket, handlerField(env, x25Socket), (jlong) (intptr_t) circuit);
   pthread_mutex_unlock(&circuits);
   (*env)->CallVoidMethod(env, x25Socket, (*env)->GetMethodID(env, cls, "setLogicalChannel", "(S)V"),
         (jshort) circuit->lcn);
   (*env)->CallVoidMethod(env, x25Socket, (*env)->GetMethodID(env, cls, "setSock", "(I)V"), fd);
   return 0;
}

JNIEXPORT void JNICALL Java_com_norvimex_fwk_communication_impl_x25_win_X25WinProvider_disconnectNative(
      JNIEnv *env, jobject provider, jobject x25Socket)
{
   Circuit *circuit;

   pthread_mutex_lock(&circuits);
   circuit = (Circuit *) (intptr_t) (*env)->GetLongField(env, x25Socket, handlerField(env, x25Socket));
   (*env)->SetLongField(env, x25Socket, handlerField(env, x25Socket), (jlong) 0);
   pthread_mutex_unlock(&circuits);
   if (circuit == NULL)
      return;
   pthread_mutex_lock(&circuit->lock);
   circuit->cleared = 1;
   shutdown(circuit->fd, SHUT_RDWR);
   pthread_mutex_unlock(&circuit->lock);
   release(circuit);
}

/* Sends one packet; RC_NOT_READY while the previous one is not yet confirmed by EVXPA_TXREADY. */
JNIEXPORT jint JNICALL Java_com_norvimex_fwk_communication_impl_x25_win_X25WinProvider_sendNative(
      JNIEnv *env, jobject provider, jobject x25Socket, jbyteArray data, jbyte qdmBits)
{
   Circuit *circuit = acquire(env, x25Socket);
   int length = (*env)->GetArrayLength(env, data);
   int result;

   if (circuit == NULL)
      return RC_INVALID_LCN;
   pthread_mutex_lock(&circuit->lock);
   if (circuit->cleared || length > 0xFFFF)
      result = RC_FAILED;
   else if (circuit->txPending)
      result = RC_NOT_READY;
   else
   {
      result = writeFrame(env, circuit->fd, (unsigned char) qdmBits, data, 0, length) < 0 ? RC_FAILED : RC_CMD_OK;
      circuit->txPending = (result == RC_CMD_OK);
   }
   pthread_mutex_unlock(&circuit->lock);
   release(circuit);
   return result;
}

JNIEXPORT jint JNICALL Java_com_norvimex_fwk_communication_impl_x25_win_X25WinProvider_waitForEventNative(
      JNIEnv *env, jobject provider, jobject x25Socket, jint timeout)
{
   Circuit *circuit = acquire(env, x25Socket);
   struct pollfd pfd;
   unsigned char head[3];
   unsigned char *data;
   int length, result, ready;

   if (circuit == NULL)
      return WIN_WAIT_FAILED;
   pthread_mutex_lock(&circuit->lock);
   if (!circuit->hasEvent && circuit->txPending)
   {
      circuit->txPending = 0;
      setEvent(circuit, EVXPA_TXREADY, 0, NULL, 0);
   }
   result = circuit->hasEvent ? WIN_WAIT_OBJECT_0 : circuit->cleared ? WIN_WAIT_FAILED : WIN_WAIT_TIMEOUT;
   pthread_mutex_unlock(&circuit->lock);
   if (result == WIN_WAIT_TIMEOUT)
   {
      pfd.fd = circuit->fd;
      pfd.events = POLLIN;
      ready = poll(&pfd, 1, timeout) > 0;
      pthread_mutex_lock(&circuit->lock);
      if (ready && !circuit->hasEvent && !circuit->cleared)
      {
         length = readFully(circuit->fd, head, 3) < 0 ? -1 : (head[1] << 8) | head[2];
         data = length < 0 ? NULL : malloc(length + 1);
         if (length < 0 || readFully(circuit->fd, data, length) < 0)
         {
            free(data);
            circuit->cleared = 1;
            setEvent(circuit, EVXPA_ASY_CLEARREQ, 0, NULL, 0);
         }
         else
            setEvent(circuit, EVXPA_RXDATA, head[0], data, length);
      }
      result = circuit->hasEvent ? WIN_WAIT_OBJECT_0 : WIN_WAIT_TIMEOUT;
      pthread_mutex_unlock(&circuit->lock);
   }
   release(circuit);
   return result;
}

JNIEXPORT void JNICALL Java_com_norvimex_fwk_communication_impl_x25_win_X25WinProvider_retrieveXpaDataNative(
      JNIEnv *env, jobject provider, jobject x25Socket, jobject msgData)
{
   Circuit *circuit = acquire(env, x25Socket);
   jclass cls = (*env)->GetObjectClass(env, msgData);
   int eventType, lcn, length;
   unsigned char qdmBits;
   jbyteArray data;

   if (circuit == NULL)
      return;
   pthread_mutex_lock(&circuit->lock);
   eventType = circuit->hasEvent ? circuit->eventType : 0;
   qdmBits = circuit->qdmBits;
   lcn = circuit->lcn;
   length = circuit->hasEvent ? circuit->dataLength : 0;
   data = (*env)->NewByteArray(env, length);
   if (length > 0)
      (*env)->SetByteArrayRegion(env, data, 0, length, (jbyte *) circuit->data);
   pthread_mutex_unlock(&circuit->lock);
   release(circuit);
   (*env)->CallVoidMethod(env, msgData, (*env)->GetMethodID(env, cls, "setEventType", "(I)V"), eventType);
   (*env)->CallVoidMethod(env, msgData, (*env)->GetMethodID(env, cls, "setLcn", "(I)V"), lcn);
   (*env)->CallVoidMethod(env, msgData, (*env)->GetMethodID(env, cls, "setqdmBits", "(B)V"), (jbyte) qdmBits);
   (*env)->CallVoidMethod(env, msgData, (*env)->GetMethodID(env, cls, "setCause", "(B)V"), (jbyte) 0);
   (*env)->CallVoidMethod(env, msgData, (*env)->GetMethodID(env, cls, "setDiagnostic", "(B)V"), (jbyte) 0);
   (*env)->CallVoidMethod(env, msgData, (*env)->GetMethodID(env, cls, "setData", "([B)V"), data);
}

JNIEXPORT void JNICALL Java_com_norvimex_fwk_communication_impl_x25_win_X25WinProvider_setEventCompletedNative(
      JNIEnv *env, jobject provider, jobject x25Socket)
{
   Circuit *circuit = acquire(env, x25Socket);

   if (circuit == NULL)
      return;
   pthread_mutex_lock(&circuit->lock);
   circuit->hasEvent = 0;
   free(circuit->data);
   circuit->data = NULL;
   circuit->dataLength = 0;
   pthread_mutex_unlock(&circuit->lock);
   release(circuit);
}
