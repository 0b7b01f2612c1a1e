package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.impl.extensions.WithExtensionsNativeLib;
import com.sap.jvm.monitor.MonitoringPermission;
import com.sap.jvm.monitor.vm.MemoryReserve;

/**
 * A class providing functionality to handle out of memory situations.
 * 
 * An application can reserve some partition of the heap on application startup,  
 * which can then be freed when an out of memory situation has occured.  The reserved
 * memory can be made available in the application to aid in handling the out of memory
 * situation, e.g. the reserved memory can be used to allocate objects to print pretty
 * messages to System.err if a backtrace of the OutOfMemoryError is not appropriate for the
 * current situation or to raise an exception out of a regular program block.
 */
public class MemoryReserveImpl extends MemoryReserve{
    
    static {
        // The native library must be loaded before either native method is called.
        WithExtensionsNativeLib.load();
    }
    
    /**
     * Set only once, under the class lock. After that, every further call to get throws.
     */
    private static MemoryReserve theReserve = null;
    
    private MemoryReserveImpl() {
    }
    
    /**
     * Create a new MemoryReserve.
     * 
     * @throws IllegalStateException if a call to this method has already completed previously in this JVM
     * @return the singleton instance of {@link MemoryReserve}
     */
    public static MemoryReserve get() {
        // The check and the assignment share one lock, so two threads racing can never both get an
        // instance.
        synchronized(MemoryReserveImpl.class) {
            if (theReserve != null) {
                throw new IllegalStateException("Memory Reserve already in use");
            }
            theReserve = new MemoryReserveImpl();
        }
        return theReserve;
    }
    
    @Override
    public boolean isUsed() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // READ permission is enough to query the reserve. Reserving memory needs EXECUTE.
        return rainyDayFundIsUsed0();
    }

    @Override
    public long reserveMemory(long nrOfBytes) {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        return reserveMemory0(nrOfBytes);
    }
    
    private static native boolean rainyDayFundIsUsed0();
    private static native long reserveMemory0(long nrOfBytes);
}
