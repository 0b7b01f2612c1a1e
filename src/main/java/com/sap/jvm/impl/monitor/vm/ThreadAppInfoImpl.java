/*
 * Reads the application annotations of one thread from a DiagBufReader and exposes them as a
 * ThreadAppInfo. The constructor reads a ThreadAppInfo node holding an annotations node of
 * alternating key and value strings, followed by a short tag. Each pair becomes an AnnotationImpl,
 * and values whose key maps to the user, session, request or application key are also copied into
 * dedicated fields. Equality and hashing depend only on the tag and the ordered annotation list.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.ThreadAnnotation;
import com.sap.jvm.monitor.vm.ThreadAnnotationKey;
import com.sap.jvm.monitor.vm.ThreadAppInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

public class ThreadAppInfoImpl implements ThreadAppInfo {

    /**
     * Holds every pair in stream order, including the pairs whose values are also copied into the
     * dedicated fields below.
     */
    private final AnnotationImpl[] annotations;
    private final String user;
    private final String sessionId;
    private final String requestId;
    private final String appName;
    private final short tag;

    ThreadAppInfoImpl(DiagBufReader reader) throws IOException {
        reader.readNodeStart("ThreadAppInfo");
        // The node count is the number of strings, two per annotation, so six strings give three
        // pairs.
        int nrOfElements = reader.readNodeStart("ThreadAppInfo.Annotations");
        assert nrOfElements % 2 == 0;
        int nrOfPairs = nrOfElements / 2;
        this.annotations = new AnnotationImpl[nrOfPairs];
        String key = null;
        String value = null;
        ThreadAnnotationKey annotationKey = null;
        String tmpUser = null;
        String tmpRequestId = null;
        String tmpSessionId = null;
        String tmpAppName = null;
        for (int i = 0; i < nrOfPairs; i++) {
            key = reader.readString();
            value = reader.readString();
            // The mapped key is stored in the annotation whether or not it matches one of the four
            // keys tested below.
            annotationKey = ThreadAnnotationKey.get(key);
            // When a key appears more than once, its last value wins for the dedicated field,
            // while every occurrence stays in the annotations array.
            if(annotationKey == ThreadAnnotationKey.USER) {
                tmpUser = value;
            } else if(annotationKey == ThreadAnnotationKey.SESSION) {
                tmpSessionId = value;
            } else if(annotationKey == ThreadAnnotationKey.REQUEST) {
                tmpRequestId = value;
            } else if(annotationKey == ThreadAnnotationKey.APPLICATION) {
                tmpAppName = value;
            }
            this.annotations[i] = new AnnotationImpl(annotationKey, value);
        }
        // The values are collected in locals so that each final field is assigned exactly once,
        // after the loop.
        this.user = tmpUser;
        this.sessionId = tmpSessionId;
        this.requestId = tmpRequestId;
        this.appName = tmpAppName;
        reader.readNodeEnd("ThreadAppInfo.Annotations");
        // The tag follows the annotations node in the stream, so it has to be read after that
        // node's end.
        this.tag = reader.readShort();
        reader.readNodeEnd("ThreadAppInfo");
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.ThreadAppInfo#getUser()
     */
    @Override
    public String getUser() {
        return this.user;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.ThreadAppInfo#getSessionId()
     */
    @Override
    public String getSessionId() {
        return this.sessionId;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.ThreadAppInfo#getRequestId()
     */
    @Override
    public String getRequestId() {
        return this.requestId;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.ThreadAppInfo#getApplicationName()
     */
    @Override
    public String getApplicationName() {
        return this.appName;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.ThreadAppInfo#getComponentName()
     */
    @Override
    public String getComponentName() {
        // This always returns null, because the stream carries no component name.
        return null;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.ThreadAppInfo#getAnnotations()
     */
    @Override
    public AnnotationImpl[] getAnnotations() {
        // The internal array itself is returned, not a copy, so a caller's changes to it are seen
        // by this object.
        return this.annotations;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.ThreadAppInfo#getThreadTag()
     */
    @Override
    public short getThreadTag() {
        return this.tag;
    }

    @Override
    public int hashCode() {
        // The tag and each annotation hash are XORed into a seed of 0xff. XOR ignores order, so
        // the same annotations in a different order give the same hash, even though equals
        // compares them position by position.
        int hashCode = 0xff;
        hashCode ^= getThreadTag();
        for (int i=0; i<this.annotations.length; i++) {
            hashCode ^= this.annotations[i].hashCode();
        }
        return hashCode;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Only the exact same class compares equal, so other ThreadAppInfo implementations and
        // subclasses never do.
        if(obj == null || !obj.getClass().equals(getClass())) {
            return false;
        }
        ThreadAppInfoImpl tmp = (ThreadAppInfoImpl)obj;
        if(tmp.getThreadTag() != getThreadTag()) {
            return false;
        }
        if(tmp.annotations.length != this.annotations.length) {
            return false;
        }
        
        for (int i=0;i<this.annotations.length; i++) {
            if(!this.annotations[i].equals(tmp.annotations[i])) {
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    public String toString() {
        // The tag is printed under the label allocation identifier, then each key with its quoted
        // value, in stored order.
        StringBuffer buffer = new StringBuffer();
        buffer.append("ThreadAppInfoImpl [");
        buffer.append("allocation identifier=\"");
        buffer.append(getThreadTag());
        buffer.append("\"");
        for (int i=0; i<this.annotations.length; i++) {
            buffer.append(this.annotations[i].key);
            buffer.append("=\"");
            buffer.append(this.annotations[i].value);
            buffer.append("\"");
        }
        buffer.append("]");
        return buffer.toString();
    }
    
    /**
     * Holds the key and value of one annotation. The value may be null, and hashCode and equals
     * handle that case, but the key is dereferenced directly in both.
     */
    private static class AnnotationImpl implements ThreadAnnotation.Annotation {

        ThreadAnnotationKey key;
        String value;

        public AnnotationImpl(ThreadAnnotationKey key, String value) {
            this.key = key;
            this.value = value;
        }

        /* (non-Javadoc)
         * @see com.sap.jvm.monitor.vm.ThreadAnnotation.Annotation#getKey()
         */
        @Override
        public ThreadAnnotationKey getKey() {
            return this.key;
        }

        /* (non-Javadoc)
         * @see com.sap.jvm.monitor.vm.ThreadAnnotation.Annotation#getValue()
         */
        @Override
        public String getValue() {
            return this.value;
        }

        @Override
        public int hashCode() {
            // A null value leaves the hash at 0xff XOR the key hash.
            int hashCode = 0xff;
            hashCode ^= key.hashCode();
            if(value!=null) {
                hashCode ^= value.hashCode();
            }
            
            return hashCode;
        }
        
        @Override
        public boolean equals(Object obj) {
            if(obj == null || !obj.getClass().equals(getClass())) {
                return false;
            }

            ThreadAnnotation.Annotation tmp = (ThreadAnnotation.Annotation)obj;
            if(!this.key.equals(tmp.getKey())) {
                return false;
            }
            // Two null values match, and a non-null value must equal the other value; a null
            // paired with a non-null value does not match.
            if(this.value == null && tmp.getValue() == null) {
                return true;
            } 
            if(this.value != null && this.value.equals(tmp.getValue())) {
                return true;
            }
            
            return false;
        }
    }
}
