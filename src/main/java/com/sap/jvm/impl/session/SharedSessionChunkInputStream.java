/*
 * An object input stream for chunk content that hands class, proxy-class and object resolution to
 * a DeserializationCallbackInterface. After each class descriptor it reads back the annotation
 * object that the matching output stream wrote. The delegate methods expose ObjectInputStream's
 * default resolution for the callback's back-delegation.
 */
package com.sap.jvm.impl.session;

import com.sap.jvm.session.DeserializationCallbackInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.security.AccessController;
import java.security.PrivilegedAction;

class SharedSessionChunkInputStream extends ObjectInputStream {

    private DeserializationCallbackInterface callback;
    
    SharedSessionChunkInputStream(InputStream in, 
            DeserializationCallbackInterface callback) throws IOException {
        
        super(in);
        this.callback = callback;
        // enableResolveObject is checked against the enableSubstitution permission when a security
        // manager is present, so it runs privileged and depends only on this code's permissions.
        AccessController.doPrivileged(
                new PrivilegedAction<Object>() {
                    public Object run() {
                        enableResolveObject(true);
                        return null;
                    }
                }
        );
    }
    
    protected Class<?> resolveClass(ObjectStreamClass desc) 
            throws IOException, ClassNotFoundException {
        
        // Exactly one object must be read here, matching the single annotation written by
        // annotateClass, or the stream falls out of step.
        Object annotation = readObject();
        return callback.resolveClass(desc, annotation);
    }
    
    protected Class<?> resolveProxyClass(String[] interfaces)
            throws IOException, ClassNotFoundException {
        
        Object annotation = readObject();
        return callback.resolveProxyClass(interfaces, annotation);
    }

    protected Object resolveObject(Object obj) throws IOException {
        return callback.resolveObject(obj);
    }
    
    Class<?> delegateResolveClass(ObjectStreamClass desc) 
            throws IOException, ClassNotFoundException {
        return super.resolveClass(desc);
    }

    Class<?> delegateResolveProxyClass(String[] interfaces)
            throws IOException, ClassNotFoundException {
        return super.resolveProxyClass(interfaces);
    }
}
