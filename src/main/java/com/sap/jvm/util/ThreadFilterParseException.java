/*
 * Checked exception carrying only a message, declared by ThreadFilter's pattern setter.
 */
package com.sap.jvm.util;

public class  ThreadFilterParseException extends Exception {		
    
    public ThreadFilterParseException(String message) {
        super(message);
    }    
}
