/*
 * Stand-in for the native 4690 library that com.norvimex.fwk.os4690.FileManager loads from its
 * "4690dll" entry (the real library can't be had here). Its files live under the folder named by
 * the Java system property com.ibm.OS4690.root (default: java.io.tmpdir + "/os4690"), 4690 names
 * mapped as com.ibm.OS4690.File4690 maps them (drive "x:" is the sub-folder "x", no drive is "c:").
 * - Nvram.nvramRead/nvramWrite: a 64 KiB NVRAM kept in the file nvram.dat under that folder.
 * - LogFile.tlogSession/tlogOpen/tlogWrite/tlogClose: transaction log sessions 0..7, each one
 *   appending to the existing file it was opened on.
 * - OS4690Services.encryptPassword: the password turned into a one-way digest (SHA-256 of its
 *   bytes as upper-case hex, computed by java.security.MessageDigest).
 * Errors are negative return codes: low 16 bits 0x4010 for a missing file, 0x4000 for others.
 */
#include <jni.h>
#include <ctype.h>
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

#define NVRAM_SIZE 65536
#define SESSIONS 8
#define RC_NO_FILE ((jint) 0x80004010)
#define RC_ERROR ((jint) 0x80004000)

/* open log files by session: the file descriptor + 1, 0 when closed */
static int tlog[SESSIONS];

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
}

/* the Linux path of a 4690 name (NULL: the root folder itself) */
static void path(JNIEnv *env, const char *name, char *out, size_t size) {
    jstring root = property(env, "com.ibm.OS4690.root");
    const char *suffix = "";
    if (root == NULL) {
        root = property(env, "java.io.tmpdir");
        suffix = "/os4690";
    }
    const char *r = (*env)->GetStringUTFChars(env, root, NULL);
    if (name == NULL) {
        snprintf(out, size, "%s%s", r, suffix);
    } else {
        char drive = 'c';
        if (name[0] && name[1] == ':') {
            drive = tolower((unsigned char) name[0]);
            name += 2;
        }
        snprintf(out, size, "%s%s/%c%s%s", r, suffix, drive, (name[0] == '/' || name[0] == '\\') ? "" : "/", name);
        for (char *p = out; *p; p++) if (*p == '\\') *p = '/';
    }
    (*env)->ReleaseStringUTFChars(env, root, r);
}

static jint error(void) {
    return errno == ENOENT ? RC_NO_FILE : RC_ERROR;
}

/* the NVRAM file, made NVRAM_SIZE bytes long; -1 on error */
static int nvram(JNIEnv *env) {
    char file[4096];
    path(env, NULL, file, sizeof(file) - 16);
    strcat(file, "/nvram.dat");
    int fd = open(file, O_RDWR | O_CREAT, 0644);
    if (fd >= 0 && lseek(fd, 0, SEEK_END) < NVRAM_SIZE && ftruncate(fd, NVRAM_SIZE) != 0) {
        close(fd);
        return -1;
    }
    return fd;
}

static int bad_range(JNIEnv *env, jbyteArray rec, jint offset, jint len) {
    return offset < 0 || len < 0 || offset + len > NVRAM_SIZE || len > (*env)->GetArrayLength(env, rec);
}

/* reads len NVRAM bytes at offset into rec; returns the bytes read */
JNIEXPORT jint JNICALL Java_com_norvimex_fwk_os4690_Nvram_nvramRead(JNIEnv *env, jobject self, jbyteArray rec, jint offset, jint len) {
    char buf[NVRAM_SIZE];
    if (bad_range(env, rec, offset, len)) return RC_ERROR;
    int fd = nvram(env);
    if (fd < 0) return error();
    ssize_t n = pread(fd, buf, len, offset);
    jint rc = n < 0 ? error() : (jint) n;
    close(fd);
    if (n > 0) (*env)->SetByteArrayRegion(env, rec, 0, (jsize) n, (jbyte *) buf);
    return rc;
}

/* writes the first len bytes of rec at NVRAM offset; returns the bytes written */
JNIEXPORT jint JNICALL Java_com_norvimex_fwk_os4690_Nvram_nvramWrite(JNIEnv *env, jobject self, jbyteArray rec, jint offset, jint len) {
    char buf[NVRAM_SIZE];
    if (bad_range(env, rec, offset, len)) return RC_ERROR;
    int fd = nvram(env);
    if (fd < 0) return error();
    (*env)->GetByteArrayRegion(env, rec, 0, len, (jbyte *) buf);
    ssize_t n = pwrite(fd, buf, len, offset);
    jint rc = n < 0 ? error() : (jint) n;
    close(fd);
    return rc;
}

/* 0 when the session is open, -1 when not */
JNIEXPORT jint JNICALL Java_com_norvimex_fwk_os4690_LogFile_tlogSession(JNIEnv *env, jobject self, jint session) {
    return session >= 0 && session < SESSIONS && tlog[session] ? 0 : -1;
}

/* opens the session on the existing 4690 file name, to append to it */
JNIEXPORT jint JNICALL Java_com_norvimex_fwk_os4690_LogFile_tlogOpen(JNIEnv *env, jobject self, jint session, jstring name) {
    char file[4096];
    if (session < 0 || session >= SESSIONS) return RC_ERROR;
    if (tlog[session]) close(tlog[session] - 1);
    tlog[session] = 0;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    path(env, n, file, sizeof(file));
    (*env)->ReleaseStringUTFChars(env, name, n);
    int fd = open(file, O_WRONLY | O_APPEND);
    if (fd < 0) return error();
    tlog[session] = fd + 1;
    return 0;
}

/* appends the first length bytes of rec to the session's file */
JNIEXPORT jint JNICALL Java_com_norvimex_fwk_os4690_LogFile_tlogWrite(JNIEnv *env, jobject self, jint session, jbyteArray rec, jint length) {
    if (session < 0 || session >= SESSIONS || !tlog[session] || length < 0 || length > (*env)->GetArrayLength(env, rec)) return RC_ERROR;
    jbyte *bytes = (*env)->GetByteArrayElements(env, rec, NULL);
    ssize_t n = write(tlog[session] - 1, bytes, length);
    (*env)->ReleaseByteArrayElements(env, rec, bytes, JNI_ABORT);
    return n == length ? 0 : RC_ERROR;
}

JNIEXPORT jint JNICALL Java_com_norvimex_fwk_os4690_LogFile_tlogClose(JNIEnv *env, jobject self, jint session) {
    if (session < 0 || session >= SESSIONS) return RC_ERROR;
    int rc = tlog[session] ? close(tlog[session] - 1) : 0;
    tlog[session] = 0;
    return rc == 0 ? 0 : RC_ERROR;
}

/* the SHA-256 digest of the password, as upper-case hex */
JNIEXPORT jstring JNICALL Java_com_norvimex_fwk_os4690_OS4690Services_encryptPassword(JNIEnv *env, jobject self, jstring password) {
    jclass md = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, md, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digest = (*env)->GetMethodID(env, md, "digest", "([B)[B");
    jobject sha = (*env)->CallStaticObjectMethod(env, md, getInstance, (*env)->NewStringUTF(env, "SHA-256"));
    if (sha == NULL) return NULL;
    const char *p = (*env)->GetStringUTFChars(env, password, NULL);
    jsize len = (jsize) strlen(p);
    jbyteArray in = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, in, 0, len, (const jbyte *) p);
    (*env)->ReleaseStringUTFChars(env, password, p);
    jbyteArray out = (jbyteArray) (*env)->CallObjectMethod(env, sha, digest, in);
    jbyte hash[64];
    jsize n = (*env)->GetArrayLength(env, out);
    (*env)->GetByteArrayRegion(env, out, 0, n, hash);
    char hex[129];
    for (jsize i = 0; i < n; i++) snprintf(hex + 2 * i, 3, "%02X", (unsigned char) hash[i]);
    hex[2 * n] = 0;
    return (*env)->NewStringUTF(env, hex);
}
