/*
 * Stand-in for the Windows library HardwareID.dll that com.norvimex.fwk.util.io.HardwareID loads:
 * getDriveSerialNumber(path) answers the serial of the volume holding the path, here the file
 * system id that statvfs gives, in hexadecimal (as `stat -f -c %i PATH` prints it). A Windows
 * drive path ("C:\", "C:\dir") is read as the same path under the root "/". A path that can't be
 * examined answers null.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/statvfs.h>

JNIEXPORT jstring JNICALL Java_com_norvimex_fwk_util_io_HardwareID_getDriveSerialNumber(JNIEnv *env, jobject self, jstring path)
{
    char name[4096];
    char serial[32];
    struct statvfs info;
    const char *chars;
    size_t i;

    if (path == NULL) return NULL;
    chars = (*env)->GetStringUTFChars(env, path, NULL);
    if (chars == NULL) return NULL;
    if (chars[0] != '\0' && chars[1] == ':') {
        snprintf(name, sizeof name, "/%s", chars + 2);
    } else {
        snprintf(name, sizeof name, "%s", chars);
    }
    (*env)->ReleaseStringUTFChars(env, path, chars);
    for (i = 0; name[i] != '\0'; i++) {
        if (name[i] == '\\') name[i] = '/';
    }
    if (statvfs(name, &info) != 0) return NULL;
    /* glibc keeps the id's first word in the low half; `stat -f` prints it first */
    snprintf(serial, sizeof serial, "%lx", (unsigned long) ((info.f_fsid << 32) | (info.f_fsid >> 32)));
    return (*env)->NewStringUTF(env, serial);
}
