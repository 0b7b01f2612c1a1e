/*
 * Stand-in for the vendor JVM's native library sapjvm_inspector, which WithInspectorNativeLib and
 * WithNativeLib load (find it with -Dcom.sap.jvm.inspector.natives.directory=<dir>). Built by the
 * Maven build with the machine's gcc into ${target.dir}/native/libsapjvm_inspector.so.
 *
 * - ProfilingClusterNatives (the vendor JVM's control area): each native hands on to the static
 *   method of the same name, without the trailing 0, of the Java stand-in
 *   com.sap.jvm.impl.ControlAreaImpl.
 * - BoardProviderLocal (the local monitor boards): boards of the class it registers, built by the
 *   Java stand-in com.sap.jvm.impl.InspectorInfoImpl.
 * - FileSocketImpl (file sockets): Unix domain stream sockets; a socket identifier is the path of
 *   the socket file.
 */
#include <jni.h>

#include <errno.h>
#include <poll.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/un.h>
#include <unistd.h>

/* ---------------- ProfilingClusterNatives, BoardProviderLocal: hand on to Java stand-ins ---------------- */

#define CONTROL_AREA "com/sap/jvm/impl/ControlAreaImpl"

static jmethodID standIn(JNIEnv *env, const char *className, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, className);
    return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

static jmethodID controlArea(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    return standIn(env, CONTROL_AREA, cls, name, sig);
}

static jobject callObject(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass cls;
    jmethodID m = controlArea(env, &cls, name, sig);
    jobject result = NULL;
    va_list args;
    if (m != NULL) {
        va_start(args, sig);
        result = (*env)->CallStaticObjectMethodV(env, cls, m, args);
        va_end(args);
    }
    return result;
}

static jint callInt(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass cls;
    jmethodID m = controlArea(env, &cls, name, sig);
    jint result = -1;
    va_list args;
    if (m != NULL) {
        va_start(args, sig);
        result = (*env)->CallStaticIntMethodV(env, cls, m, args);
        va_end(args);
    }
    return result;
}

static jboolean callBoolean(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass cls;
    jmethodID m = controlArea(env, &cls, name, sig);
    jboolean result = JNI_FALSE;
    va_list args;
    if (m != NULL) {
        va_start(args, sig);
        result = (*env)->CallStaticBooleanMethodV(env, cls, m, args);
        va_end(args);
    }
    return result;
}

#define PCN(type, name) JNIEXPORT type JNICALL Java_com_sap_jvm_inspector_cluster_natives_ProfilingClusterNatives_##name

PCN(jbyteArray, getClusterInfo0)(JNIEnv *env, jclass c) {
    return (jbyteArray) callObject(env, "getClusterInfo", "()[B");
}
PCN(jint, getUniqueId0)(JNIEnv *env, jclass c, jint type, jint id, jint vm) {
    return callInt(env, "getUniqueId", "(III)I", type, id, vm);
}
PCN(jint, getMaxVms0)(JNIEnv *env, jclass c, jint instance) {
    return callInt(env, "getMaxVms", "(I)I", instance);
}
PCN(jboolean, isValidVm0)(JNIEnv *env, jclass c, jint type, jint id, jint vm) {
    return callBoolean(env, "isValidVm", "(III)Z", type, id, vm);
}
PCN(jbyteArray, getClusterDetailedInfo0)(JNIEnv *env, jclass c, jint instance) {
    return (jbyteArray) callObject(env, "getClusterDetailedInfo", "(I)[B", instance);
}
PCN(jboolean, exit0)(JNIEnv *env, jclass c, jint type, jint id, jint vm, jint code) {
    return callBoolean(env, "exit", "(IIII)Z", type, id, vm, code);
}
PCN(jboolean, startDebug0)(JNIEnv *env, jclass c, jint type, jint id, jint vm, jint policy) {
    return callBoolean(env, "startDebug", "(IIII)Z", type, id, vm, policy);
}
PCN(jboolean, stopDebug0)(JNIEnv *env, jclass c, jint type, jint id, jint vm) {
    return callBoolean(env, "stopDebug", "(III)Z", type, id, vm);
}
#define PCN_INFO(name) PCN(jbyteArray, name##0)(JNIEnv *env, jclass c, jint type, jint id, jint vm) { \
        return (jbyteArray) callObject(env, #name, "(III)[B", type, id, vm); }
PCN_INFO(getVmDebugInfo)
PCN_INFO(getVmStateInfo)
PCN_INFO(getVmStartInfo)
PCN_INFO(getVmTimeInfo)
PCN_INFO(getVmMemoryInfo)

/* The board class that BoardProviderLocal registers. */
static jclass boardClass;

JNIEXPORT void JNICALL Java_com_sap_jvm_inspector_board_BoardProviderLocal_initLocalMonitorBoards(JNIEnv *env, jclass c, jclass cls) {
    if (boardClass != NULL) {
        (*env)->DeleteGlobalRef(env, boardClass);
    }
    boardClass = (*env)->NewGlobalRef(env, cls);
}

JNIEXPORT jobjectArray JNICALL Java_com_sap_jvm_inspector_board_BoardProviderLocal_getListOfVisibleMonitorBoards(JNIEnv *env, jclass c) {
    jclass cls;
    jmethodID m = standIn(env, "com/sap/jvm/impl/InspectorInfoImpl", &cls, "getBoards", "(Ljava/lang/Class;)[Ljava/lang/Object;");
    return m == NULL ? NULL : (jobjectArray) (*env)->CallStaticObjectMethod(env, cls, m, boardClass);
}

/* ---------------- FileSocketImpl: Unix domain sockets ---------------- */

#define FSI(type, name) JNIEXPORT type JNICALL Java_com_sap_jvm_inspector_filesocket_FileSocketImpl_##name

typedef struct {
    int fd;
    int server; /* a bound socket removes its file when closed */
    char path[sizeof(((struct sockaddr_un *) 0)->sun_path)];
} FileSocket;

static jfieldID handleField;

static void throwNamed(JNIEnv *env, const char *cls, const char *what, const char *path, int err) {
    char msg[512];
    jclass c = (*env)->FindClass(env, cls);
    snprintf(msg, sizeof msg, "%s %s: %s", what, path, err ? strerror(err) : "timed out");
    if (c != NULL) {
        (*env)->ThrowNew(env, c, msg);
    }
}

static void throwIO(JNIEnv *env, const char *what, const char *path, int err) {
    throwNamed(env, "com/sap/jvm/inspector/filesocket/FileSocketException", what, path, err);
}

static FileSocket *handle(JNIEnv *env, jobject self) {
    return (FileSocket *) (intptr_t) (*env)->GetLongField(env, self, handleField);
}

/* Fills addr from the identifier; 0 if it does not fit. */
static int address(JNIEnv *env, jstring id, struct sockaddr_un *addr) {
    const char *path = (*env)->GetStringUTFChars(env, id, NULL);
    int fits = path != NULL && strlen(path) < sizeof addr->sun_path;
    memset(addr, 0, sizeof *addr);
    addr->sun_family = AF_UNIX;
    if (fits) {
        strcpy(addr->sun_path, path);
    } else {
        throwIO(env, "identifier too long:", path == NULL ? "" : path, ENAMETOOLONG);
    }
    if (path != NULL) {
        (*env)->ReleaseStringUTFChars(env, id, path);
    }
    return fits;
}

/* Waits until fd is ready for events; 0 on time out, -1 on error. A timeout of 0 waits forever. */
static int await(int fd, short events, jint timeout) {
    struct pollfd p = { fd, events, 0 };
    int r;
    while ((r = poll(&p, 1, timeout > 0 ? timeout : -1)) < 0 && errno == EINTR) {
    }
    return r;
}

/* An identifier is the socket file's path; a plain name lies in the temporary directory. */
FSI(jstring, createIdentifier)(JNIEnv *env, jclass c, jstring name) {
    char path[1024];
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *tmp = getenv("TMPDIR");
    if (n == NULL) {
        return NULL;
    }
    if (n[0] == '/') {
        snprintf(path, sizeof path, "%s", n);
    } else {
        snprintf(path, sizeof path, "%s/%s", tmp != NULL && tmp[0] != '\0' ? tmp : "/tmp", n);
    }
    (*env)->ReleaseStringUTFChars(env, name, n);
    return (*env)->NewStringUTF(env, path);
}

FSI(void, init0)(JNIEnv *env, jclass c) {
    handleField = (*env)->GetFieldID(env, c, "fileSocket_pd", "J");
}

FSI(void, create0)(JNIEnv *env, jobject self) {
    FileSocket *s = calloc(1, sizeof(FileSocket));
    if (s == NULL || (s->fd = socket(AF_UNIX, SOCK_STREAM, 0)) < 0) {
        throwIO(env, "cannot create a", "file socket", errno);
        free(s);
        return;
    }
    (*env)->SetLongField(env, self, handleField, (jlong) (intptr_t) s);
}

FSI(void, bind0)(JNIEnv *env, jobject self, jstring id, jint backlog, jboolean restrictAccess) {
    FileSocket *s = handle(env, self);
    struct sockaddr_un addr;
    int probe;
    if (!address(env, id, &addr)) {
        return;
    }
    /* a file left by a server that is gone is replaced; a listening server keeps its file */
    probe = socket(AF_UNIX, SOCK_STREAM, 0);
    if (probe >= 0 && connect(probe, (struct sockaddr *) &addr, sizeof addr) < 0 && errno == ECONNREFUSED) {
        unlink(addr.sun_path);
    }
    if (probe >= 0) {
        close(probe);
    }
    if (bind(s->fd, (struct sockaddr *) &addr, sizeof addr) < 0
            || (restrictAccess && chmod(addr.sun_path, S_IRUSR | S_IWUSR) < 0)
            || listen(s->fd, backlog > 0 ? backlog : SOMAXCONN) < 0) {
        throwIO(env, "cannot bind", addr.sun_path, errno);
        return;
    }
    s->server = 1;
    strcpy(s->path, addr.sun_path);
}

/* Tries until the server accepts or the timeout (ms; 0: one try) has passed. */
FSI(void, connect0)(JNIEnv *env, jobject self, jstring id, jint timeout) {
    FileSocket *s = handle(env, self);
    struct sockaddr_un addr;
    int waited = 0;
    if (!address(env, id, &addr)) {
        return;
    }
    while (connect(s->fd, (struct sockaddr *) &addr, sizeof addr) < 0) {
        if (errno == EINTR) {
            continue;
        }
        if ((errno != ENOENT && errno != ECONNREFUSED && errno != EAGAIN) || waited >= timeout) {
            throwIO(env, "cannot connect to", addr.sun_path, errno);
            return;
        }
        usleep(10000);
        waited += 10;
    }
    strcpy(s->path, addr.sun_path);
}

FSI(jobject, accept0)(JNIEnv *env, jobject self) {
    FileSocket *s = handle(env, self), *client;
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(JLjava/lang/String;)V");
    jobject result;
    int fd;
    while ((fd = accept(s->fd, NULL, NULL)) < 0 && errno == EINTR) {
    }
    if (fd < 0) {
        throwIO(env, "cannot accept on", s->path, errno);
        return NULL;
    }
    client = calloc(1, sizeof(FileSocket));
    if (client == NULL || init == NULL) {
        close(fd);
        free(client);
        return NULL;
    }
    client->fd = fd;
    strcpy(client->path, s->path);
    result = (*env)->NewObject(env, cls, init, (jlong) (intptr_t) client, (*env)->NewStringUTF(env, s->path));
    if (result == NULL) {
        close(fd);
        free(client);
    }
    return result;
}

/* The number of bytes read; -1 at the end of the stream. */
FSI(jint, read0)(JNIEnv *env, jobject self, jbyteArray b, jint off, jint len, jint timeout) {
    FileSocket *s = handle(env, self);
    char buf[8192];
    ssize_t n;
    int ready = await(s->fd, POLLIN, timeout);
    if (ready == 0) {
        throwNamed(env, "com/sap/jvm/inspector/filesocket/FileSocketTimeoutException", "read from", s->path, 0);
        return -1;
    }
    while ((n = read(s->fd, buf, len < (jint) sizeof buf ? (size_t) len : sizeof buf)) < 0 && errno == EINTR) {
    }
    if (n < 0) {
        throwIO(env, "cannot read from", s->path, errno);
        return -1;
    }
    if (n == 0) {
        return -1;
    }
    (*env)->SetByteArrayRegion(env, b, off, (jsize) n, (jbyte *) buf);
    return (jint) n;
}

FSI(jint, write0)(JNIEnv *env, jobject self, jbyteArray b, jint off, jint len, jint timeout) {
    FileSocket *s = handle(env, self);
    char buf[8192];
    jint done = 0;
    while (done < len) {
        jint chunk = len - done < (jint) sizeof buf ? len - done : (jint) sizeof buf;
        jint sent = 0;
        ssize_t n;
        (*env)->GetByteArrayRegion(env, b, off + done, chunk, (jbyte *) buf);
        while (sent < chunk) {
            if (await(s->fd, POLLOUT, timeout) == 0) {
                throwNamed(env, "com/sap/jvm/inspector/filesocket/FileSocketTimeoutException", "write to", s->path, 0);
                return -1;
            }
            n = send(s->fd, buf + sent, chunk - sent, MSG_NOSIGNAL);
            if (n < 0 && errno != EINTR) {
                throwIO(env, "cannot write to", s->path, errno);
                return -1;
            }
            sent += n > 0 ? (jint) n : 0;
        }
        done += chunk;
    }
    return done;
}

FSI(jint, available0)(JNIEnv *env, jobject self) {
    int n = 0;
    return ioctl(handle(env, self)->fd, FIONREAD, &n) < 0 ? 0 : n;
}

/* Wakes blocked reads, writes and accepts; destroy0 releases the descriptor. */
FSI(void, close0)(JNIEnv *env, jobject self) {
    FileSocket *s = handle(env, self);
    shutdown(s->fd, SHUT_RDWR);
    if (s->server) {
        unlink(s->path);
    }
}

FSI(void, destroy0)(JNIEnv *env, jobject self) {
    FileSocket *s = handle(env, self);
    if (s != NULL) {
        close(s->fd);
        free(s);
        (*env)->SetLongField(env, self, handleField, 0);
    }
}
