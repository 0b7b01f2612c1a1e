package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.monitor.vm.ErrorContext;
import com.sap.jvm.monitor.vm.ErrorQueueEntry;

/**
 * A class storing an error, and context information (if available).  Context information will only be
 * available if the error is an OutOfMemoryError.
 */
public final class ErrorQueueEntryImpl implements ErrorQueueEntry {

    /**
     * Construct a new ErrorQueueEntryImpl with the given parameters.
     * 
     * @param error the error
     * @param context the ErrorContext for the specified error, if available, null otherwise
     */
    public ErrorQueueEntryImpl(Throwable error, ErrorContext context) {
        // Either argument may be null. ErrorQueueImpl creates one with two nulls only to load this
        // class early.
        this.error = error;
        this.context = context;
    }

    private Throwable error;
    private ErrorContext context;
    
    @Override
    public Throwable getError() {
        return error;
    }

    @Override
    public ErrorContext getContext() {
        return context;
    }
}
