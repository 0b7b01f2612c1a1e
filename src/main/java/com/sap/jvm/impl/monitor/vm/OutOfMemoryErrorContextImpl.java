/*
 * Wraps a NativeOutOfMemoryContext as an OutOfMemoryErrorContext, decoding a reason code and an
 * allocation size that are packed into the single value returned by getSize. get hands out the 50
 * instances created by the static initializer first and then falls back to new allocations, so the
 * first 50 calls create no object.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.extension.java.base.NativeOutOfMemoryContext;
import com.sap.jvm.monitor.vm.OutOfMemoryErrorContext;
import com.sap.jvm.monitor.vm.OutOfMemoryErrorReason;

public class OutOfMemoryErrorContextImpl implements OutOfMemoryErrorContext {

    private static final int NUMBER_OF_PREALLOCATED_CONTEXTS = 50;

    /**
     * The low two bits of the packed size carry the reason code, and the remaining bits hold the
     * allocation size.
     */
    private static final long OUT_OF_MEMORY_ERROR_REASON_MASK = 3;
    
    private static OutOfMemoryErrorContextImpl[] preallocatedContexts =
        new OutOfMemoryErrorContextImpl[NUMBER_OF_PREALLOCATED_CONTEXTS];
    
    /**
     * This is the index of the next unused preallocated slot; it is only read or changed inside
     * the synchronized get.
     */
    private static int nextPreallocatedContext = 0;
    
    static {
        for (int i = 0; i < preallocatedContexts.length; i++) {
            preallocatedContexts[i] = new OutOfMemoryErrorContextImpl();
        }
    }

    
    public static synchronized OutOfMemoryErrorContextImpl get(NativeOutOfMemoryContext context) {
        OutOfMemoryErrorContextImpl result;
        if (preallocatedContexts != null) {
            result = preallocatedContexts[nextPreallocatedContext];
            // The slot is cleared so the pool keeps no reference to a context it has already
            // handed out; once the 50th slot is used, the whole array is dropped and every later
            // call allocates a new context.
            preallocatedContexts[nextPreallocatedContext] = null;
            nextPreallocatedContext++;
            if (nextPreallocatedContext == preallocatedContexts.length) {
                preallocatedContexts = null;
            }
        } else {
            result = new OutOfMemoryErrorContextImpl();
        }
        result.nativeContext = context;
        return result;
    }

    private NativeOutOfMemoryContext nativeContext = null;
    
    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.OutOfMemoryErrorContext#getAllocationGoal()
     */
    @Override
    public long getAllocationGoal() {
        // Clearing the two reason bits gives the size: a packed value of 1027 yields a goal of
        // 1024.
        return nativeContext.getSize() & ~OUT_OF_MEMORY_ERROR_REASON_MASK;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.OutOfMemoryErrorContext#getReason()
     */
    @Override
    public OutOfMemoryErrorReason getReason() {
        // For the same packed value of 1027, the low bits give reason code 3, which
        // OutOfMemoryErrorReason.get then maps.
        return OutOfMemoryErrorReason.get((int)(nativeContext.getSize() & OUT_OF_MEMORY_ERROR_REASON_MASK));
    }

}
