/*
 * Builds one thread's application info from a binary stream: an int count, that many UTF key/value
 * pairs, then a short tag. Only the user, session, request and application keys are kept, and any
 * of them that is absent becomes an empty string. Client and component name are never read, so
 * they are always empty. The class has no setters, so equals and hashCode compare fixed values:
 * the six strings and the tag.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.jvm.monitor.vm.ThreadAnnotationKey;
import com.sap.vmc.core.monitor.vm.ThreadAppInfo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Application information of a thread.
 */
@Deprecated
public class ThreadAppInfoImpl implements ThreadAppInfo {
    /**
     * The client of this <code>ThreadAppInfoImpl</code>.
     */
    private final String client;

    /**
     * The user of this <code>ThreadAppInfoImpl</code>.
     */
    private final String user;

    /**
     * The session id of this <code>ThreadAppInfoImpl</code>.
     */
    private final String sessionId;

    /**
     * The request id of this <code>ThreadAppInfoImpl</code>.
     */
    private final String requestId;

    /**
     * The application name of this <code>ThreadAppInfoImpl</code>.
     */
    private final String appName;

    /**
     * The component name of this <code>ThreadAppInfoImpl</code>.
     */
    private final String compName;

    /**
     * The tag of this <code>ThreadAppInfoImpl</code>.
     */
    private final short tag;

    /**
     * Create an <code>ThreadAppInfoImpl</code> object.
     *
     * @param in
     *            the input stream where the application information is
     *            written.
     *
     * @throws IOException if an error occurs during reading
     */
    ThreadAppInfoImpl(DataInputStream in) throws IOException {

        // With a count of zero or less the loop does not run, and all four annotation fields end
        // up empty.
        int nrAnnotations = in.readInt();

        String key = null;
        String value = null;

        ThreadAnnotationKey annotationKey = null;
        String user = null;
        String requestId = null;
        String sessionId = null;
        String appName = null;
        for (int i = 0; i < nrAnnotations; i++) {
            // Key and value are both read for every pair, even when the key is not recognised, so
            // the stream stays aligned for the next pair and for the tag read after the loop.
            key = in.readUTF();
            value = in.readUTF();
            annotationKey = ThreadAnnotationKey.get(key);

            // Keys outside these four are skipped. If a key repeats, the later value overwrites
            // the earlier one.
            if (annotationKey == ThreadAnnotationKey.USER) {
                user = value;
            } else if (annotationKey == ThreadAnnotationKey.SESSION) {
                sessionId = value;
            } else if (annotationKey == ThreadAnnotationKey.REQUEST) {
                requestId = value;
            } else if (annotationKey == ThreadAnnotationKey.APPLICATION) {
                appName = value;
            }
        }

        // Mapping null to "" keeps every getter non-null, which hashCode and equals need because
        // they call methods on each string.
        this.user = (user == null ? "" : user);
        this.sessionId = (sessionId == null ? "" : sessionId);
        this.requestId = (requestId == null ? "" : requestId);
        this.appName = (appName == null ? "" : appName);

        // The tag follows the last pair, so it can only be read after the loop has used up every
        // pair.
        this.tag = in.readShort();

        // These two values never come from the stream.
        this.client = "";
        this.compName = "";
    }

    @Override
    public String getClient() {
        return this.client;
    }

    @Override
    public String getUser() {
        return this.user;
    }

    @Override
    public String getSessionId() {
        return this.sessionId;
    }

    @Override
    public String getRequestId() {
        return this.requestId;
    }

    @Override
    public String getApplicationName() {
        return this.appName;
    }

    @Override
    public String getComponentName() {
        return this.compName;
    }

    @Override
    public short getThreadTag() {
        return this.tag;
    }

    @Override
    public int hashCode() {
        // With XOR, equal strings cancel each other out; for example, user "x" and session "x" add
        // nothing to the hash. The short tag is sign-extended to int before it is combined.
        return getClient().hashCode() ^
               getUser().hashCode() ^
               getSessionId().hashCode() ^
               getRequestId().hashCode() ^
               getApplicationName().hashCode() ^
               getComponentName().hashCode() ^
               getThreadTag();
    }

    @Override
    public boolean equals(Object obj) {
        // Exact class matching means instances of a subclass are never equal to this class, and it
        // also makes the cast below safe.
        if ((obj == null) || !obj.getClass().equals(getClass())) {
            return false;
        }

        ThreadAppInfo tmp = (ThreadAppInfo) obj;

        if (!tmp.getClient().equals(getClient())
                || !tmp.getUser().equals(getUser())
                || !tmp.getSessionId().equals(getSessionId())
                || !tmp.getRequestId().equals(getRequestId())
                || !tmp.getApplicationName().equals(getApplicationName())
                || !tmp.getComponentName().equals(getComponentName())
                || tmp.getThreadTag() != getThreadTag()) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ThreadAppInfoImpl [");
        sb.append("application name=\"");
        sb.append(getApplicationName());
        sb.append("\", client=\"");
        sb.append(getClient());
        sb.append("\", componentName=\"");
        sb.append(getComponentName());
        sb.append("\", request identifier=\"");
        sb.append(getRequestId());
        sb.append("\", session identifier=\"");
        sb.append(getSessionId());
        sb.append("\", user=\"");
        sb.append(getUser());
        // The label "allocation identifier" is the text printed for the thread tag.
        sb.append("\", allocation identifier=\"");
        sb.append(getThreadTag());
        sb.append("\"]");

        return sb.toString();
    }
}
