package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.ExtendedStackTrace;
import com.sap.jvm.monitor.stacktrace.ExtendedStackTraceElement;
import com.sap.jvm.monitor.stacktrace.ObjectReference;

/** 
 * {@inheritDoc}
 * 
 * @deprecated The functionality provided within this class is deprecated.
 */
@Deprecated
public final class ExtendedStackTraceImpl 
    implements ExtendedStackTrace { // implementation

    // data
    /**
     * The throwable object.
     */
    private ObjectReference throwable; 
    
    /**
     * The extended stack trace elements.
     */
    private final ExtendedStackTraceElement[] elements;

    // init
    /**
     * Creates an extended stack trace.
     * <p>
     * The number of given elements is returned in {@link ExtendedStackTrace#getNrOfStackTraceElements()}.
     * 
     * @param throwable the throwable that caused the stack trace, must not be {@code null}
     * @param elems the extended stack trace elements, must not be {@code null}
     */
    public ExtendedStackTraceImpl(ObjectReference throwable, ExtendedStackTraceElement[] elems) {
        // Both checks run before any assignment, so no instance exists with a null throwable or
        // element array.
        if (null == throwable) {
            throw new NullPointerException("throwable is null");
        }
        if (null == elems) {
            throw new NullPointerException("elements is null");
        }
        this.throwable = throwable;  
        // Cloned, so later changes to the caller's array do not alter this trace. The elements
        // themselves are shared.
        this.elements = elems.clone();
    }				            

    // interface
    public ObjectReference getThrowable() {
        return this.throwable;
    }
    
    public int getNrOfStackTraceElements() {
        return this.elements.length;
    }

    public ExtendedStackTraceElement getElement(int pos) {
        // pos must lie in 0 to getNrOfStackTraceElements() - 1; otherwise
        // ArrayIndexOutOfBoundsException is thrown.
        return this.elements[pos];
    }
}
