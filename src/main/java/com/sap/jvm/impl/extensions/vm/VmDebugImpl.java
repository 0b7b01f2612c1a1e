/*
 * Exposes debugger attach and detach, and per-thread debug-restriction control, as a single shared
 * instance over native methods. Each public attach variant turns its port argument into a
 * begin/end pair and calls a private synchronized method. That method checks execute permission
 * and passes the suspend policy's index to the native call, so attach and detach calls from
 * different threads run one at a time. The restriction methods check permissions first and then
 * read or change the current thread's restricted flag natively.
 */
package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.impl.extensions.WithExtensionsNativeLib;
import com.sap.jvm.monitor.MonitoringPermission;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.VmDebug;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.ClassFilter;

public final class VmDebugImpl extends WithExtensionsNativeLib 
                               implements VmDebug.VmDebugInterface 
{
    @Override
    public void setDefaultDebugPortRange(PortRange range) {
    // Delegates to CurrentVmImpl rather than to a native method of this class. An
    // InvalidVmException is only logged, and the method returns normally.
    MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
    try
    {
      CurrentVmImpl.get().setDefaultDebugPortRange(range);
    }
    catch (InvalidVmException ex1)
    {
      Trace.get(VmDebugImpl.class).error(ex1,
        "Unexpected exception when setting the default port range.");
    }
    }

    @Override
    public boolean attachDebugger(SuspendPolicy suspendPolicy) {
        // With no port given, -1 is passed as both bounds to the native call.
        return attachDebugger(-1, -1, suspendPolicy);
    }

    @Override
    public boolean attachDebugger(int port, SuspendPolicy suspendPolicy) {
        // A single port p becomes the range p..p; for example, 8000 yields begin 8000 and end
        // 8000.
        return attachDebugger(port, port, suspendPolicy);
    }
    
    @Override
    public boolean attachDebugger(PortRange range, SuspendPolicy suspendPolicy) {
        return attachDebugger(range.getFromPort(), range.getToPort(), suspendPolicy);
    }

    /**
     * Synchronized on the single instance, so it also excludes concurrent restricted, local and
     * detach calls.
     */
    private synchronized boolean attachDebugger(int portbegin, int portend, 
                                                SuspendPolicy suspendPolicy) {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        return attachDebugger0(portbegin, portend, suspendPolicy.getIndex());
    }
    
    @Override
    public boolean attachRestrictedDebugger(SuspendPolicy suspendPolicy, ClassFilter classFilter) {
        return attachRestrictedDebugger(-1, -1, suspendPolicy, classFilter);
    }
    
    @Override
    public boolean attachRestrictedDebugger(int port, SuspendPolicy suspendPolicy, ClassFilter classFilter) {
        return attachRestrictedDebugger(port, port, suspendPolicy, classFilter);
    }
    
    @Override
    public boolean attachRestrictedDebugger(PortRange range, SuspendPolicy suspendPolicy, ClassFilter classFilter) {
        return attachRestrictedDebugger(range.getFromPort(), range.getToPort(), suspendPolicy, classFilter);
    }
    
    private synchronized boolean attachRestrictedDebugger(int portbegin, int portend,
    		                               SuspendPolicy suspendPolicy, ClassFilter classFilter) {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // A null filter sends a null pattern; otherwise only the filter's pattern string reaches
        // the native side.
        return attachRestrictedDebugger0(portbegin, portend, suspendPolicy.getIndex(),
        		classFilter == null ? null : classFilter.getPattern());
    }

    @Override
    public synchronized boolean attachLocalDebugger(SuspendPolicy suspendPolicy) {
        return attachLocalDebugger(-1, -1, suspendPolicy);
    }
    
    @Override
    public boolean attachLocalDebugger(int port, SuspendPolicy suspendPolicy) {
        return attachLocalDebugger(port, port, suspendPolicy);
    }
    
    @Override
    public boolean attachLocalDebugger(PortRange range, SuspendPolicy suspendPolicy) {
        return attachLocalDebugger(range.getFromPort(), range.getToPort(), suspendPolicy);
    }
    
    private synchronized boolean attachLocalDebugger(int portbegin, int portend, 
                                                     SuspendPolicy suspendPolicy) {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        return attachLocalDebugger0(portbegin, portend, suspendPolicy.getIndex());
    }

    @Override
    public synchronized boolean detachDebugger() {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        return detachDebugger0();
    }
    
    @Override
    public boolean isThreadRestricted() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // This no-argument form demands execute as well as read permission, whereas the two
        // overloads below demand only read permission.
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        return isCurrentThreadRestricted0();
    }

    @Override
    public boolean isThreadRestricted(long threadId) {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // An id that the factory cannot resolve to a thread yields false instead of an exception.
        final Thread thread = VmFactoryImpl.get().getThread(threadId);
        return thread == null ? false : isThreadRestricted0(thread);
    }

    @Override
    public boolean isThreadRestricted(Thread thread) {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // A null Thread is rejected here, before it reaches the native method.
        if (thread == null) throw new NullPointerException("Thread parameter is null.");
        return isThreadRestricted0(thread);
    }

    @Override
    public boolean addRestrictedDebugThread() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        MonitoringPermission.checkPermission(MonitoringPermission.WRITE_PERMISSION);
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // Returns false and changes nothing when the current thread is not restricted; otherwise
        // it clears the flag. A true result therefore means the flag went from set to cleared.
        if (!isCurrentThreadRestricted0()) return false;
        clearThreadRestricted0();
        return true;
    }

    @Override
    public boolean removeRestrictedDebugThread() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        MonitoringPermission.checkPermission(MonitoringPermission.WRITE_PERMISSION);
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // The reverse of addRestrictedDebugThread: it returns false when the current thread is
        // already restricted, and otherwise sets the flag.
        if (isCurrentThreadRestricted0()) return false;
        setThreadRestricted0();
        return true;
    }
    
    /**
     * Created when the class is initialized; the private constructor keeps this the only instance.
     */
    private static VmDebugImpl theInstance = new VmDebugImpl();
   
    public static VmDebugImpl get() { return theInstance; }

    private VmDebugImpl() {}
    
    /**
     * These native methods are static. Only calls made from the synchronized methods above are
     * serialized against each other.
     */
    private native static boolean attachDebugger0(int portBegin, int portEnd, 
                                                  int suspendPolicyIndex);
    private native static boolean attachRestrictedDebugger0(int portBegin, int portEnd,
                                                  int suspendPolicyIndex, String filterPattern);
    private native static boolean attachLocalDebugger0(int portBegin,int portEnd, 
                                                       int suspendPolicyIndex);
    private native static boolean detachDebugger0();

    private native static boolean isCurrentThreadRestricted0();
    private native static boolean isThreadRestricted0(Thread thread);
    private native static void setThreadRestricted0();
    private native static void clearThreadRestricted0();
}
