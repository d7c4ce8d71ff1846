/*
 * Part of the stand-in native X.25 libraries X25 (X25.c) and X25Win (X25Win.c), which both carry a
 * virtual circuit over a TCP connection to a peer on this machine: finding the peer's port,
 * placing the call, and whole reads and writes on the connection.
 */
#ifndef X25PEER_H
#define X25PEER_H

#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

/* Port of the peer that serves the destination, or -1 when no setting names one. */
static int peerPort(JNIEnv *env, jstring destination)
{
   char key[256];
   const char *dest;
   const char *value = NULL;
   int port = -1;
   jclass systemClass;
   jmethodID getProperty;
   jstring property;

   if (destination == NULL)
      return -1;
   dest = (*env)->GetStringUTFChars(env, destination, NULL);
   snprintf(key, sizeof(key), "x25.peer.%s", dest);
   systemClass = (*env)->FindClass(env, "java/lang/System");
   getProperty = (*env)->GetStaticMethodID(env, systemClass, "getProperty",
         "(Ljava/lang/String;)Ljava/lang/String;");
   property = (jstring) (*env)->CallStaticObjectMethod(env, systemClass, getProperty,
         (*env)->NewStringUTF(env, key));
   if (property != NULL)
   {
      value = (*env)->GetStringUTFChars(env, property, NULL);
      port = atoi(value);
      (*env)->ReleaseStringUTFChars(env, property, value);
   }
   else
   {
      snprintf(key, sizeof(key), "X25_PEER_%s", dest);
      if ((value = getenv(key)) != NULL)
         port = atoi(value);
   }
   (*env)->ReleaseStringUTFChars(env, destination, dest);
   return (port > 0 && port < 65536) ? port : -1;
}

/* Places the call of the X25Socket: a TCP connection to its destination's peer on loopback.
   Returns the connected descriptor, or -1 when no peer is set or it can't be reached. */
static int connectPeer(JNIEnv *env, jobject x25Socket)
{
   jclass cls = (*env)->GetObjectClass(env, x25Socket);
   jstring destination = (jstring) (*env)->CallObjectMethod(env, x25Socket,
         (*env)->GetMethodID(env, cls, "getDestinationNumber", "()Ljava/lang/String;"));
   int port = peerPort(env, destination);
   struct sockaddr_in address;
   int fd;

   if (port < 0)
      return -1;
   if ((fd = socket(AF_INET, SOCK_STREAM, 0)) < 0)
      return -1;
   memset(&address, 0, sizeof(address));
   address.sin_family = AF_INET;
   address.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
   address.sin_port = htons(port);
   if (connect(fd, (struct sockaddr *) &address, sizeof(address)) < 0)
   {
      close(fd);
      return -1;
   }
   return fd;
}

static int readFully(int fd, unsigned char *buffer, int length)
{
   int done = 0, n;

   while (done < length)
   {
      n = recv(fd, buffer + done, length - done, 0);
      if (n <= 0)
         return -1;
      done += n;
   }
   return 0;
}

static int writeFully(int fd, const unsigned char *buffer, int length)
{
   int done = 0, n;

   while (done < length)
   {
      n = send(fd, buffer + done, length - done, MSG_NOSIGNAL);
      if (n <= 0)
         return -1;
      done += n;
   }
   return 0;
}

/* Sends one frame on the connection: the Q/D/M byte, the data length (2 bytes, high byte first),
   then the length bytes of data from offset. Returns 0, or -1 when the connection fails. */
static int writeFrame(JNIEnv *env, int fd, unsigned char qdm, jbyteArray data, int offset, int length)
{
   unsigned char *frame = malloc(3 + length);
   int result;

   frame[0] = qdm;
   frame[1] = (unsigned char) (length >> 8);
   frame[2] = (unsigned char) length;
   (*env)->GetByteArrayRegion(env, data, offset, length, (jbyte *) frame + 3);
   result = writeFully(fd, frame, 3 + length);
   free(frame);
   return result;
}

#endif
