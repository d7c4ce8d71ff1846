/*
 * Stand-in for the native X.25 library "X25" (libX25.so, WANPIPE sockets on Linux) that
 * com.norvimex.fwk.communication.impl.x25.linux.X25LinuxProvider loads. No X.25 card can be had
 * here, so it implements exactly the provider's native methods and carries each virtual circuit
 * over a TCP connection to a peer on this machine (loopback):
 *  - placing a call opens the connection; the peer's port comes from the system property
 *    "x25.peer.<destination>", or else the environment variable "X25_PEER_<destination>";
 *    clearing the call (either side) closes it;
 *  - each data packet travels as one frame: 1 byte Q/D/M bits (0x01 = M, more data follows),
 *    2 bytes big-endian data length, then the data;
 *  - selectNative's timeout is taken as microseconds (the provider passes 32200, a 32 ms poll,
 *    so packets queued meanwhile, which select cannot see, go out promptly);
 *  - no out-of-band events are carried: a cleared call shows as a disconnected socket state.
 * A packet handed to or returned by the provider is a 16-byte header (byte 0 Q/D/M, bytes 4-5
 * big-endian length) followed by the data.
 */
#include <jni.h>
#include "x25peer.h"
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/select.h>
#include <sys/socket.h>

#define X25_HEADER 16
#define FD_READ 1
#define FD_OOB 2
#define FD_WRITE 3
#define SIOC_WANPIPE_SOCK_STATE 8

/* Descriptor sets of the provider's select loop, indexed by its FD_* constants. */
static fd_set sets[4];
static int maxFd = -1;
/* 1 once the peer has cleared the call on that descriptor. */
static char disconnected[FD_SETSIZE];

static int getSock(JNIEnv *env, jobject x25Socket)
{
   jclass cls = (*env)->GetObjectClass(env, x25Socket);
   return (*env)->CallIntMethod(env, x25Socket, (*env)->GetMethodID(env, cls, "getSock", "()I"));
}

JNIEXPORT jint JNICALL Java_com_norvimex_fwk_communication_impl_x25_linux_X25LinuxProvider_connectNative(
      JNIEnv *env, jobject provider, jobject x25Socket)
{
   jclass cls = (*env)->GetObjectClass(env, x25Socket);
   int fd = connectPeer(env, x25Socket);

   if (fd < 0)
      return -1;
   if (fd >= FD_SETSIZE)
   {
      close(fd);
      return -1;
   }
   disconnected[fd] = 0;
   (*env)->CallVoidMethod(env, x25Socket, (*env)->GetMethodID(env, cls, "setSock", "(I)V"), fd);
   return fd;
}

JNIEXPORT void JNICALL Java_com_norvimex_fwk_communication_impl_x25_linux_X25LinuxProvider_disconnectNative(
      JNIEnv *env, jobject provider, jobject x25Socket)
{
   int fd = getSock(env, x25Socket);

   if (fd >= 0)
   {
      shutdown(fd, SHUT_RDWR);
      close(fd);
   }
}

JNIEXPORT jint JNICALL Java_com_norvimex_fwk_communication_impl_x25_linux_X25LinuxProvider_selectNative(
      JNIEnv *env, jobject provider, jint timeout)
{
   struct timeval tv;
   int result;

   tv.tv_sec = timeout / 1000000;
   tv.tv_usec = timeout % 1000000;
   result = select(maxFd + 1, &sets[FD_READ], &sets[FD_WRITE], &sets[FD_OOB], &tv);
   if (result < 0)
   {
      FD_ZERO(&sets[FD_READ]);
      FD_ZERO(&sets[FD_WRITE]);
      FD_ZERO(&sets[FD_OOB]);
   }
   return result;
}

JNIEXPORT void JNICALL Java_com_norvimex_fwk_communication_impl_x25_linux_X25LinuxProvider_fdZeroNative(
      JNIEnv *env, jobject provider, jint fdSet)
{
   if (fdSet >= FD_READ && fdSet <= FD_WRITE)
      FD_ZERO(&sets[fdSet]);
   maxFd = -1;
}

JNIEXPORT void JNICALL Java_com_norvimex_fwk_communication_impl_x25_linux_X25LinuxProvider_fdSetNative(
      JNIEnv *env, jobject provider, jobject x25Socket, jint fdSet)
{
   int fd = getSock(env, x25Socket);

   if (fd >= 0 && fd < FD_SETSIZE && fdSet >= FD_READ && fdSet <= FD_WRITE)
   {
      FD_SET(fd, &sets[fdSet]);
      if (fd > maxFd)
         maxFd = fd;
   }
}

JNIEXPORT jboolean JNICALL Java_com_norvimex_fwk_communication_impl_x25_linux_X25LinuxProvider_fdIsSetNative(
      JNIEnv *env, jobject provider, jobject x25Socket, jint fdSet)
{
   int fd = getSock(env, x25Socket);

   return (fd >= 0 && fd < FD_SETSIZE && fdSet >= FD_READ && fdSet <= FD_WRITE
         && FD_ISSET(fd, &sets[fdSet])) ? JNI_TRUE : JNI_FALSE;
}

/* data: 16-byte header, then the packet's data. Returns the bytes taken, or -1. */
JNIEXPORT jint JNICALL Java_com_norvimex_fwk_communication_impl_x25_linux_X25LinuxProvider_sendNative(
      JNIEnv *env, jobject provider, jobject x25Socket, jbyteArray data, jint flags)
{
   int fd = getSock(env, x25Socket);
   int length = (*env)->GetArrayLength(env, data);
   int dataLength = length - X25_HEADER;
   jbyte qdm;

   if (fd < 0 || dataLength < 0 || dataLength > 0xFFFF)
      return -1;
   (*env)->GetByteArrayRegion(env, data, 0, 1, &qdm);
   if (writeFrame(env, fd, (unsigned char) qdm, data, X25_HEADER, dataLength) < 0)
   {
      disconnected[fd] = 1;
      return -1;
   }
   return length;
}

/* One packet (16-byte header, then data), or null when none is waiting or the call is gone. */
JNIEXPORT jbyteArray JNICALL Java_com_norvimex_fwk_communication_impl_x25_linux_X25LinuxProvider_receiveNative(
      JNIEnv *env, jobject provider, jobject x25Socket, jint flags)
{
   int fd = getSock(env, x25Socket);
   unsigned char head[3];
   unsigned char *packet;
   int dataLength, n;
   jbyteArray result;

   if (fd < 0 || fd >= FD_SETSIZE || (flags & 1) != 0)
      return NULL;
   n = recv(fd, head, 1, MSG_DONTWAIT);
   if (n < 0 && (errno == EAGAIN || errno == EWOULDBLOCK))
      return NULL;
   if (n <= 0 || readFully(fd, head + 1, 2) < 0)
   {
      disconnected[fd] = 1;
      return NULL;
   }
   dataLength = (head[1] << 8) | head[2];
   packet = calloc(1, X25_HEADER + dataLength);
   if (readFully(fd, packet + X25_HEADER, dataLength) < 0)
   {
      free(packet);
      disconnected[fd] = 1;
      return NULL;
   }
   packet[0] = head[0];
   packet[4] = head[1];
   packet[5] = head[2];
   result = (*env)->NewByteArray(env, X25_HEADER + dataLength);
   (*env)->SetByteArrayRegion(env, result, 0, X25_HEADER + dataLength, (jbyte *) packet);
   free(packet);
   return result;
}

/* SIOC_WANPIPE_SOCK_STATE: 0 while the call is up, 1 once cleared. Other requests: -1. */
JNIEXPORT jint JNICALL Java_com_norvimex_fwk_communication_impl_x25_linux_X25LinuxProvider_ioctlNative(
      JNIEnv *env, jobject provider, jobject x25Socket, jint request, jbyteArray data)
{
   int fd = getSock(env, x25Socket);

   if (request != SIOC_WANPIPE_SOCK_STATE)
      return -1;
   return (fd < 0 || fd >= FD_SETSIZE || disconnected[fd]) ? 1 : 0;
}
