/*
 * Decodes one thread's application annotations from a binary stream and serves them through the
 * ThreadAppInfo getters. The constructor reads a pair count, then that many key/value strings,
 * then a short tag. It keeps every pair as an AnnotationImpl in stream order and also copies the
 * values of the user, session, request and application keys into their own fields. Equality and
 * hashing use only the tag and the annotation array; the four named fields follow from that array.
 */
package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.monitor.vm.ThreadAnnotation;
import com.sap.jvm.monitor.vm.ThreadAnnotationKey;
import com.sap.jvm.monitor.vm.ThreadAppInfo;

import java.io.DataInputStream;
import java.io.IOException;

public class ThreadAppInfoImpl implements ThreadAppInfo {
	/**
	 * Holds every pair in the order read, including pairs whose key is none of the four copied
	 * into the fields below.
	 */
	private final AnnotationImpl[] annotations;
    private final String user;
    private final String sessionId;
    private final String requestId;
    private final String appName;
    private final short tag;
    
    /**
     * Reads the annotation key/value pairs followed by the thread tag.
     * @param stream
     * @throws IOException
     */
    public ThreadAppInfoImpl(DataInputStream stream) throws IOException {
        // A count of zero gives an empty array and leaves all four named fields null; a negative
        // count makes the array allocation throw NegativeArraySizeException.
        int nrOfPairs = stream.readInt();
        annotations = new AnnotationImpl[nrOfPairs];
        String key       = null;
        String value     = null;
        ThreadAnnotationKey annotationKey = null;
        String tmpUser      = null;
        String tmpRequestId = null;
        String tmpSessionId = null;
        String tmpAppName   = null;
        for (int i=0; i<nrOfPairs; i++) {
            key = stream.readUTF();
            value = stream.readUTF();
            annotationKey = ThreadAnnotationKey.get(key);
            // If a key appears twice, the later value overwrites the earlier one here, while both
            // pairs still land in the annotations array.
            if (annotationKey == ThreadAnnotationKey.USER) {
                tmpUser = value;
            } else if (annotationKey == ThreadAnnotationKey.SESSION) {
                tmpSessionId = value;           
            } else if (annotationKey == ThreadAnnotationKey.REQUEST) {
                tmpRequestId = value; 
            } else if (annotationKey == ThreadAnnotationKey.APPLICATION) {
                tmpAppName = value;
            } 
            annotations[i] = new AnnotationImpl(annotationKey, value);
        }
        user         = tmpUser;
        sessionId    = tmpSessionId;
        requestId    = tmpRequestId;
        appName      = tmpAppName;
        // The tag comes after all pairs, so it can only be read once the loop has consumed exactly
        // nrOfPairs key/value strings.
        tag          = stream.readShort();
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }
    
    @Override
    public String getApplicationName() {
        return appName;
    }
    
    @Override
    @Deprecated
    public String getComponentName() {
      // Always returns null, since the constructor reads no component name from the stream.
      return null;
    }

    @Override
    public AnnotationImpl[] getAnnotations() {
        return annotations;
    }

    @Override
    public short getThreadTag() {
        return tag;
    }

    @Override
    public int hashCode() {
        // XOR-combines 255, the tag and each annotation hash, so the result ignores annotation
        // order while equals does not, and equal objects still hash alike. Example: tag 3 with no
        // annotations gives 255 ^ 3 = 252. Two identical annotations cancel each other out.
        int hashCode = 255;
        hashCode ^= getThreadTag();
        for(int i = 0; i < annotations.length; i++){
            hashCode ^= annotations[i].hashCode();
        }
        return hashCode;
    }

    @Override
    public boolean equals( Object obj ) {
        // Exact class comparison, so an instance of a subclass never equals a ThreadAppInfoImpl.
        if (obj == null || !obj.getClass().equals(this.getClass())){
            return false;
        }

        ThreadAppInfoImpl tmp = (ThreadAppInfoImpl) obj;
        if (tmp.getThreadTag() != getThreadTag()){
            return false;
        }
        if (tmp.annotations.length != annotations.length){
            return false;
        }
        // Compares position by position, so the same pairs in a different order are not equal.
        for (int i = 0; i < annotations.length; i++){
            if (!annotations[i].equals(tmp.annotations[i])){
                return false;
            }
        }
        return true;
    }


    
    @Override
    public String toString() { 
        StringBuffer buffer = new StringBuffer();
        buffer.append("ThreadAppInfoImpl [");
        buffer.append("allocation identifier=\"");
        buffer.append(getThreadTag());
        buffer.append("\"");
        for (int i = 0; i < annotations.length; i++){
            buffer.append(annotations[i].key);
            buffer.append("=\"");
            buffer.append(annotations[i].value); 
            buffer.append("\"");
        }
        buffer.append("]");
        return buffer.toString();
    }
    
    private static class AnnotationImpl implements ThreadAnnotation.Annotation {
        ThreadAnnotationKey key;
        String value;
        
        public AnnotationImpl(ThreadAnnotationKey key, String value){
            this.key = key;
            this.value = value;
        }
        
        @Override
        public ThreadAnnotationKey getKey(){
            return key;
        }
        
        @Override
        public String getValue(){
            return value;
        }

        @Override
        public int hashCode() {
            // Same 255-XOR scheme as the outer hashCode; a null value contributes nothing.
            int hashCode = 255;
            hashCode ^= key.hashCode();
            if(value != null){
                hashCode ^= value.hashCode();
            }
            return hashCode;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !obj.getClass().equals(this.getClass())){
                return false;
            }
            ThreadAnnotation.Annotation tmp = (ThreadAnnotation.Annotation) obj;
            if (!key.equals(tmp.getKey())){
                return false;
            }
            // Two null values count as equal; a null on only one side falls through to false.
            if (value == null && tmp.getValue() == null){
                return true;
            }
            if (value != null && value.equals(tmp.getValue())){
                return true;
            }
            return false;
        }
    }
}
