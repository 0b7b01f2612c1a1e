/*
 * Wraps a native out-of-memory context and unpacks the allocation goal and the reason from one
 * packed size value. Instances come from a pool of 50 built at class initialisation, so the first
 * 50 calls to get create no new context object.
 */
package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.extension.java.base.NativeOutOfMemoryContext;
import com.sap.jvm.monitor.vm.OutOfMemoryErrorContext;
import com.sap.jvm.monitor.vm.OutOfMemoryErrorReason;

/**
 * A class encapsulating context information about an OutOfMemoryError
 */
public class OutOfMemoryErrorContextImpl implements OutOfMemoryErrorContext {

    private NativeOutOfMemoryContext nativeContext = null;
    /**
     * The low two bits hold the reason code and the rest hold the goal: a size of 0x1003 gives
     * goal 0x1000 and reason 3.
     */
    private static final long OUT_OF_MEMORY_ERROR_REASON_MASK = 0x3;

    private static final int NUMBER_OF_PREALLOCATED_CONTEXTS = 50;
    
    private static OutOfMemoryErrorContextImpl[] preallocatedContexts = new OutOfMemoryErrorContextImpl[NUMBER_OF_PREALLOCATED_CONTEXTS];
    private static int nextPreallocatedContext = 0;
    static {
        for (int i = 0; i < preallocatedContexts.length; ++i) {
            preallocatedContexts[i] = new OutOfMemoryErrorContextImpl();
        }
    }
    
    /**
     * Not synchronised; ErrorQueueImpl calls it while holding its queue lock. Each pooled object
     * is handed out once and its slot cleared. After the 50th, the pool array is dropped and fresh
     * objects are created.
     */
    public static OutOfMemoryErrorContextImpl get(NativeOutOfMemoryContext ct) {
        OutOfMemoryErrorContextImpl retVal;
        if (preallocatedContexts != null) {
            retVal = preallocatedContexts[nextPreallocatedContext];
            preallocatedContexts[nextPreallocatedContext] = null;
            ++nextPreallocatedContext;
            if (nextPreallocatedContext == preallocatedContexts.length) {
                preallocatedContexts = null;
            }
        } else {
            retVal = new OutOfMemoryErrorContextImpl();
        }            
        retVal.nativeContext = ct;
        return retVal;
    }
    
    @Override
    public long getAllocationGoal() {
        return (nativeContext.getSize() & ~OUT_OF_MEMORY_ERROR_REASON_MASK);
    }

    @Override
    public OutOfMemoryErrorReason getReason() {
        return OutOfMemoryErrorReason.get((int)(nativeContext.getSize() & OUT_OF_MEMORY_ERROR_REASON_MASK));
    }
    
}
