/*
 * Unchecked exception that extends UnsupportedOperationException, so callers need no throws clause
 * for it.
 */
package com.sap.jvm.jdi;

public class VMCannotBeModifiedException extends UnsupportedOperationException { 

    public VMCannotBeModifiedException() { 
    } 

    
    public VMCannotBeModifiedException(String s) { 
        super(s); 
    } 
    
}
