/*
 * An object output stream for chunk content that lets a SerializationCallbackInterface replace
 * objects. The callback also supplies an annotation object for each class and proxy class, which
 * is written right after its descriptor for the input stream to read back.
 */
package com.sap.jvm.impl.session;

import com.sap.jvm.session.SerializationCallbackInterface;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

class SharedSessionChunkOutputStream extends ObjectOutputStream {

    private SerializationCallbackInterface callback;
    
    SharedSessionChunkOutputStream(OutputStream out, 
            SerializationCallbackInterface callback) throws IOException {
        
        super(out);
        this.callback = callback;
        // Replacement is switched on inside a privileged block because enableReplaceObject
        // requires the enableSubstitution permission under a security manager.
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                enableReplaceObject(true);
                return null;
            }
        });
    }
    
    protected Object replaceObject(Object obj) throws IOException {
        return callback.replaceObject(obj);
    }

    protected void annotateClass(Class<?> cl) throws IOException {
        // A null annotation is still written as a null, so the reader's single readObject stays in
        // step.
        writeObject(callback.annotateClass(cl));
    }

    protected void annotateProxyClass(Class<?> cl) throws IOException {
        writeObject(callback.annotateProxyClass(cl));
    }
}
