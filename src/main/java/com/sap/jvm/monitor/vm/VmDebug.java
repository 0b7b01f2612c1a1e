package com.sap.jvm.monitor.vm;

import com.sap.jvm.APIFactory;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.ClassFilter;
import com.sap.jvm.util.ClassFilterParseException;

import java.util.List;

/**
 * This class provides methods to debug the local VM (threads and attaching debugger).
 */
public class VmDebug {

    /**
     * Resolved once when the class is initialized. Every static method below delegates to this
     * single implementation.
     */
    private static final VmDebugInterface debugImpl = APIFactory.getVmDebugImpl();

    /**
     * Interface for the VM debug implementation.
     */
    public interface VmDebugInterface {

        /**
         * Implemented by the object returned from APIFactory. The boolean results report success,
         * and failures are not thrown.
         */
        void setDefaultDebugPortRange(PortRange range);

        boolean attachDebugger(SuspendPolicy suspendPolicy);

        boolean attachDebugger(int port, SuspendPolicy suspendPolicy);

        boolean attachDebugger(PortRange range, SuspendPolicy suspendPolicy);

        /**
         * A null classFilter means no filtering.
         */
        boolean attachRestrictedDebugger(SuspendPolicy suspendPolicy, ClassFilter classFilter);

        boolean attachRestrictedDebugger(int port, SuspendPolicy suspendPolicy, ClassFilter classFilter);

        boolean attachRestrictedDebugger(PortRange range, SuspendPolicy suspendPolicy, ClassFilter classFilter);

        boolean attachLocalDebugger(SuspendPolicy suspendPolicy);

        boolean attachLocalDebugger(int port, SuspendPolicy suspendPolicy);

        boolean attachLocalDebugger(PortRange range, SuspendPolicy suspendPolicy);

        boolean detachDebugger();

        boolean addRestrictedDebugThread();

        boolean removeRestrictedDebugThread();

        boolean isThreadRestricted();

        boolean isThreadRestricted(long threadId);

        boolean isThreadRestricted(Thread thread);
    }

    /**
     * Set the default port range for any kind of debugging, which starts
     * a DI debugging server. The method is very similar to attach Debugger.
     * But in contrast to the attachDebugger method, it does not start
     * debugging, but sets the default value.
     * 
     * Note: The method does not perform any synchronization. If another thread
     * calls it at the same time, the last call is used. It's also possible that
     * other threads have two different debug ranges after the call. 
     * 
     * @param range
     */
    public static void setDefaultDebugPortRange(PortRange range) {
        // No guard against a null range. It is passed on unchanged.
        debugImpl.setDefaultDebugPortRange(range);
    }
    
    /**
     * Attaches the default DI debugging interface to the current VM.
     * 
     * The attached debugging interface might be some kind of local debugger. This
     * kind can only be used from the local JVM. It even needs an externally loaded debugger.
     * See {@link attachLocalDebugger}.
     * 
     * @param suspendPolicy determines which threads are suspended at breakpoints
     * @return True, if the debugger was attached successfully.
     */
    public static boolean attachDebugger(SuspendPolicy suspendPolicy) {
        // Success is reported only through the return value. No exception is thrown when attaching
        // fails.
        return debugImpl.attachDebugger(suspendPolicy);
    }

    /**
     * Attaches the default DI debugging interface to the current VM using the
     * specified debug port.
     * 
     * The attached debugging interface might be some kind of local debugger. This
     * kind can only be used from the local JVM. It even needs an externally loaded debugger.
     * See {@link attachLocalDebugger}.
     * 
     * @param port The port, where the debugger should be available.
     * @param suspendPolicy determines which threads are suspended at breakpoints
     * @return True, if the debugger was attached successfully.
     */
    public static boolean attachDebugger(int port, SuspendPolicy suspendPolicy) {
        return debugImpl.attachDebugger(port, suspendPolicy);
    }

    /**
     * Attaches the default DI debugging interface to the current VM using the
     * specified port range. DI finds the first open port in that range and
     * uses it.
     * 
     * The attached debugging interface might be some kind of local debugger. This
     * kind can only be used from the local JVM. It even needs an externally loaded debugger.
     * See {@link attachLocalDebugger}.
     * 
     * @param range the range, from which the debugging interface can select a free port
     * @param suspendPolicy determines which threads are suspended at breakpoints
     * @return True, if the debugger was attached successfully.
     */
    public static boolean attachDebugger(PortRange range, SuspendPolicy suspendPolicy) {
        return debugImpl.attachDebugger(range, suspendPolicy);
    }
    
    /**
     * Attaches the default DI debugging interface to the current VM with a
     * default port, without suspending threads and without a class filter.
     * 
     * The attached debugging interface might be some kind of local debugger. This
     * kind can only be used from the local JVM. It even needs an externally loaded debugger.
     * See {@link attachLocalDebugger}.
     * 
     * @return True, if the debugger was attached successfully.
     */
    public static boolean attachRestrictedDebugger() {
        // Uses SUSPEND_NONE with a null filter, so no threads are suspended and no classes are
        // filtered.
        return debugImpl.attachRestrictedDebugger(SuspendPolicy.SUSPEND_NONE, null);
    }

    /**
     * Attaches the default DI debugging interface to the current VM with a
     * default port. The debugging interface can be used for all threads,
     * but not for restricted threads.
     * 
     * The attached debugging interface might be some kind of local debugger. This
     * kind can only be used from the local JVM. It even needs an externally loaded debugger.
     * See {@link attachLocalDebugger}.
     * 
     * @param suspendPolicy determines which threads are suspended at breakpoints
     * @param packageList list of packages to exclude or null to not filter at all
     * @return True, if the debugger was attached successfully.
     */
    public static boolean attachRestrictedDebugger(SuspendPolicy suspendPolicy, List<String> packageList) {
        // A null or empty package list becomes a null filter. A list that fails to parse is
        // rejected with an IllegalArgumentException and no debugger is attached.
        return debugImpl.attachRestrictedDebugger(suspendPolicy, convertListToClassFilter(packageList));
    }

    /**
     * Attaches the default DI debugging interface to the current VM using the
     * specified debug port. The debugging interface can be used for all threads,
     * but not for restricted threads.
     * 
     * The attached debugging interface might be some kind of local debugger. This
     * kind can only be used from the local JVM. It even needs an externally loaded debugger.
     * See {@link attachLocalDebugger}.
     * 
     * @param port The port, where the debugger should be available.
     * @param suspendPolicy determines which threads are suspended at breakpoints
     * @param packageList list of packages to exclude or null to not filter at all
     * @return True, if the debugger was attached successfully.
     */
    public static boolean attachRestrictedDebugger(int port, SuspendPolicy suspendPolicy, List<String> packageList) {
        // Same conversion as above. An unparsable package list is rejected here too.
        return debugImpl.attachRestrictedDebugger(port, suspendPolicy, convertListToClassFilter(packageList));
    }
    
    /**
     * Attaches the default DI debugging interface to the current VM using the
     * specified port range. DI finds the first open port in that range and
     * uses it. The debugging interface can be used for all threads,
     * but not for restricted threads.
     * 
     * The attached debugging interface might be some kind of local debugger. This
     * kind can only be used from the local JVM. It even needs an externally loaded debugger.
     * See {@link attachLocalDebugger}.
     * 
     * @param range the range, from which the debugging interface can select a free port
     * @param suspendPolicy determines which threads are suspended at breakpoints
     * @param packageList list of packages to exclude or null to not filter at all
     * @return True, if the debugger was attached successfully.
     */
    public static boolean attachRestrictedDebugger(PortRange range, SuspendPolicy suspendPolicy, List<String> packageList) {
        // Same conversion as above. An unparsable package list is rejected here too.
        return debugImpl.attachRestrictedDebugger(range, suspendPolicy, convertListToClassFilter(packageList));
    }

    /**
     * Attaches the default DI debugging interface to the current VM with a
     * default port. The debugging interface can be used for all threads,
     * but not for restricted threads.
     * 
     * The attached debugging interface might be some kind of local debugger. This
     * kind can only be used from the local JVM. It even needs an externally loaded debugger.
     * See {@link attachLocalDebugger}.
     * 
     * @param suspendPolicy determines which threads are suspended at breakpoints
     * @param classFilter class filter describing what to debug or null to not filter at all
     * @return True, if the debugger was attached successfully.
     */
    public static boolean attachRestrictedDebugger(SuspendPolicy suspendPolicy, ClassFilter classFilter) {
        // The filter is passed through unchanged, and null means no filtering.
        return debugImpl.attachRestrictedDebugger(suspendPolicy, classFilter);
    }

    /**
     * Attaches the default DI debugging interface to the current VM using the
     * specified debug port. The debugging interface can be used for all threads,
     * but not for restricted threads.
     * 
     * The attached debugging interface might be some kind of local debugger. This
     * kind can only be used from the local JVM. It even needs an externally loaded debugger.
     * See {@link attachLocalDebugger}.
     * 
     * @param port The port, where the debugger should be available.
     * @param suspendPolicy determines which threads are suspended at breakpoints
     * @param classFilter class filter describing what to debug or null to not filter at all
     * @return True, if the debugger was attached successfully.
     */
    public static boolean attachRestrictedDebugger(int port, SuspendPolicy suspendPolicy, ClassFilter classFilter) {
        return debugImpl.attachRestrictedDebugger(port, suspendPolicy, classFilter);
    }
    
    /**
     * Attaches the default DI debugging interface to the current VM using the
     * specified port range. DI finds the first open port in that range and
     * uses it. The debugging interface can be used for all threads,
     * but not for restricted threads.
     * 
     * The attached debugging interface might be some kind of local debugger. This
     * kind can only be used from the local JVM. It even needs an externally loaded debugger.
     * See {@link attachLocalDebugger}.
     * 
     * @param range the range, from which the debugging interface can select a free port
     * @param suspendPolicy determines which threads are suspended at breakpoints
     * @param classFilter class filter describing what to debug or null to not filter at all
     * @return True, if the debugger was attached successfully.
     */
    public static boolean attachRestrictedDebugger(PortRange range, SuspendPolicy suspendPolicy, ClassFilter classFilter) {
        return debugImpl.attachRestrictedDebugger(range, suspendPolicy, classFilter);
    }

    /**
     * Attaches the local DI debugging interface to the current VM.
     * See {@link attachDebugger}.
     * 
     * @param suspendPolicy determines which threads are suspended at breakpoints
     * @return True, if the debugger was attached successfully. 
     */
    public static boolean attachLocalDebugger(SuspendPolicy suspendPolicy) {
        return debugImpl.attachLocalDebugger(suspendPolicy);
    }
    
    /**
     * Attaches the local DI debugging interface to the current VM using the
     * specified debug port. See {@link attachDebugger}.
     * 
     * @param port The port, where the debugger should be available.
     * @param suspendPolicy determines which threads are suspended at breakpoints
     * @return True, if the debugger was attached successfully. 
     */
    public static boolean attachLocalDebugger(int port, SuspendPolicy suspendPolicy) {
        return debugImpl.attachLocalDebugger(port, suspendPolicy);
    }

    /**
     * Attaches the local DI debugging interface to the current VM using the
     * specified port range. DI finds the first open port in that range and
     * uses it. See {@link attachDebugger}.
     * 
     * @param range the range, from which the debugging interface can select a free port
     * @param suspendPolicy determines which threads are suspended at breakpoints
     * @return True, if the debugger was attached successfully. 
     */
    public static boolean attachLocalDebugger(PortRange range, SuspendPolicy suspendPolicy) {
        return debugImpl.attachLocalDebugger(range, suspendPolicy);
    }

    /**
     * Detaches the default DI debugging interface from the current VM.
     * 
     * @return True, if the interface was detached.
     */
    public static boolean detachDebugger() {
        // Returns false, rather than throwing, when nothing could be detached.
        return debugImpl.detachDebugger();
    }

    /**
     * All threads started from the current thread are not debugged,
     * by a debugger remotely attached with attachRestrictedDebugger.
     * 
     * @return True, if the debug thread was registered successfully.
     */
    public static boolean addRestrictedDebugThread() {
        // This marks the calling thread. The effect covers threads started from it and applies
        // only to debuggers attached through attachRestrictedDebugger.
        return debugImpl.addRestrictedDebugThread();
    }
    
    /**
     * All threads started from the current thread are debugged as before,
     * by a debugger remotely attached with attachRestrictedDebugger.
     * 
     * @return True, if the debug thread was deregistered successfully.
     */
    public static boolean removeRestrictedDebugThread() {
        // Reverses addRestrictedDebugThread for the calling thread.
        return debugImpl.removeRestrictedDebugThread();
    }
    
    /**
     * Checks if the current thread is not debugged by a debugger attached with
     * attachRestrictedDebugger.
     * 
     * @return True if the thread is a restricted thread.
     */
    public static boolean isThreadRestricted() {
        return debugImpl.isThreadRestricted();
    }
    
    /**
     * Checks if the thread is not debugged by a debugger attached with
     * attachRestrictedDebugger.
     * 
     * @param threadId
     * @return True if the thread is a restricted thread.
     */
    public static boolean isThreadRestricted(long threadId) {
        // Looks the thread up by ID, not by Thread object.
        return debugImpl.isThreadRestricted(threadId);
    }
    
    /**
     * Checks if the thread is not debugged by a debugger attached with
     * attachRestrictedDebugger.
     * 
     * @param thread
     * @return True if the thread is a restricted thread.
     */
    public static boolean isThreadRestricted(Thread thread) {
        return debugImpl.isThreadRestricted(thread);
    }

    // Builds a filter excluding every listed package, e.g. "(!a)&(!b)".
    private static ClassFilter convertListToClassFilter(List<String> packageList)
    {
        // An empty list is treated like null, so the result means no filter rather than an empty
        // expression.
        if (packageList==null || packageList.size()==0) {
            return null;
        }
        
        // The separator starts empty, so no leading "&" is written. For example, ["a.b", "c"]
        // gives "(!a.b)&(!c)".
        String sep="";
        // 1024 is only the initial capacity. The buffer grows for longer lists.
        StringBuffer classFilter = new StringBuffer(1024);
        for (String packageName : packageList) {
            classFilter.append(sep);  
            sep="&";    // after the first element place separator 
            // Package names are inserted verbatim. A name containing filter syntax changes the
            // expression or makes it fail to parse.
            classFilter.append("(!" + packageName + ")");        
        }
        
        try {
            return new ClassFilter(classFilter.toString());
        } catch (ClassFilterParseException e) {
            // The parse error is logged and then rethrown, so no unfiltered debugger is attached.
            Trace.get(VmDebug.class).error(e, "Cannot convert package list to class filter");
            throw new IllegalArgumentException("Cannot convert package list to class filter", e);
        }  
    }
}
