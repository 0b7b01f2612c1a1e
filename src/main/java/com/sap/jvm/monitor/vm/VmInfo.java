package com.sap.jvm.monitor.vm;

import com.sap.jvm.APIFactory;
import com.sap.jvm.monitor.thread.Deadlock;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * This class represents the current VM. It is used to accesses VM related information 
 * of the current VM.
 * 
 * To address exactly one VM in the case of multiple active
 * VMs, a Vm object is needed. See {@link Vm}.
 */
public class VmInfo {

    /**
     * Resolved once when the class is initialized. Every method below that reads VM or thread data
     * delegates to it.
     */
    private static VmFactory.VmFactoryInterface theVmFactory = APIFactory.getVmFactory();

    /**
     * Encodes the VM-Object to a String. The string can be used to
     * reference the VM even outside the same JVM.
     * 
     * @return a string referencing to this VM.
     */
    public static String encode() {
        // Encodes the VM of the calling thread. Use Vm.encode to encode a specific VM.
        return theVmFactory.encodeVmHandle();
    }
    
    /**
     * Returns an snapshot of this VM. A snapshot contains information
     * about the objects, classes, memory and time used in this VM.
     * 
     * @return a snapshot of this VM.
     * 
     */
    public static ExtendedVmSnapshot getVmSnapshot() {
        return theVmFactory.getVmSnapshot();
    }

    /**
     * Returns memory information about the VM.
     * This can be used to retrieve information abouts the total, used or free memory
     * in the VM. 
     * 
     * @return information about the memory of this VM.
     */
    public static VmMemoryInfo getMemoryInfo() {
        return theVmFactory.getVmMemoryInfo();
    }

    /**
     * Returns time information about the VM.
     * This can be used to retrieve information abouts the total, used or free cpu time 
     * in the VM. 
     * 
     * @return information about the time of this VM.
     */
    public static VmTimeInfo getTimeInfo() {
        return theVmFactory.getVmTimeInfo();
    }
    
    /**
     * Returns state information about the VM.
     * This can be used to get information e.g. about the start, exit and crash of 
     * this particular VM. 
     * 
     * @return information about the state of this VM.
     */
    public static VmStateInfo getStateInfo() {
        return theVmFactory.getVmStateInfo();
    }

    /**
     * Returns start information about the VM.
     * This can be used to get information e.g. about the start tme, program arguments etc. of 
     * this particular VM. 
     * 
     * @return information about the start of this VM.
     */
    public static VmStartInfo getStartInfo() {
        return theVmFactory.getVmStartInfo();
    }
    
    /**
     * Returns information about the current debug settings. This can be used to get
     * information about the debug host and port used by the local VM.
     * 
     * @return the current debug settings.
     */
    public static VmDebugInfo getDebugInfo() {
        return theVmFactory.getVmDebugInfo();
    }
    
    /**
     * Returns information about the current profiling settings. This can be used to get
     * information about the profiling host and port used by the local VM.
     * 
     * @return the current profiling settings.
     */
    public static VmProfilingInfo getProfilingInfo() {
        return theVmFactory.getVmProfilingInfo();
    }
    
    /**
     * Returns an array of the unique identifiers of all live Java threads.
     * 
     * @return an array with the IDs of all live Java threads.
     */
    public static long[] getAllThreadIds() {
        return theVmFactory.getAllThreadIds();
    }
    
    /**
     * Gets the thread object by id.
     * 
     * @param threadId The ID of the thread for which the object should be returned.
     * @return the thread.
     * 
     */
    public static Thread getThread(long threadId) {
        // getUser(long) relies on this returning null for an unknown ID.
        return theVmFactory.getThread(threadId);
    }
    
    /**
     * Gets a collection of snapshots for all currently living threads.
     * 
     * @return all snapshots of all currently living threads.
     */
    public static ThreadSnapshot[] getAllThreadSnapshot() {
        // Use one bulk call rather than a getThreadSnapshot call per thread when many threads are
        // needed.
        return theVmFactory.getAllThreadSnapshots();
    }

    /**
     * Gets a specific snapshot for a currently living thread. 
     *  
     * @param thread the thread, for which the snapshot should be returned.
     * @return a snapshot if the thread is alive and the thread is monitored in this VM.
     *         Null otherwise.
     * 
     */
    public static ThreadSnapshot getThreadSnapshot(Thread thread) {
        return theVmFactory.getThreadSnapshot(thread);
    }

    /**
     * Gets a specific snapshot for a currently living thread.
     * If you need snapshots of many or all threads,
     * please consider to use the {@link VmInfo#getAllThreadSnapshot} method instead.
     *  
     * @param threadId the threadId, for which the snapshot should be returned.
     * @return a snapshot if the thread with the threadId is alive and in the JVM. Null otherwise.
     * 
     */
    public static ThreadSnapshot getThreadSnapshot(long threadId) {
        return theVmFactory.getThreadSnapshot(threadId);
    }
 
    /**
     * Gets the thread time information for the given thread. 
     *  
     * @param thread the thread, for which the time information should be returned.
     * @return the time information for the given thread. 
     * 
     */
    public static ThreadTimeInfo getThreadTimeInfo(Thread thread) {
        return theVmFactory.getThreadTimeInfo(thread);
    }

    /**
     * Gets the thread time information for the given thread. 
     *  
     * @param threadId the threadId, for which the time information should be returned.
     * @return the time information for the given thread. 
     * 
     */
    public static ThreadTimeInfo getThreadTimeInfo(long threadId) {
        return theVmFactory.getThreadTimeInfo(threadId);
    }
      
    /**
     * Gets the thread memory information for the given thread. 
     *  
     * @param thread the thread, for which the memory information should be returned.
     * @return the memory information for the given thread. 
     * 
     */
    public static ThreadMemoryInfo getThreadMemoryInfo(Thread thread) {
        return theVmFactory.getThreadMemoryInfo(thread);
    }
    
    /**
     * Gets the thread memory information for the given thread. 
     *    
     * @param threadId the threadId, for which the memory information should be returned.
     * @return the memory information for the given thread. 
     * 
     */
    public static ThreadMemoryInfo getThreadMemoryInfo(long threadId) {
        return theVmFactory.getThreadMemoryInfo(threadId);
    }
    
	/**
	 * Gets the thread state information for the given thread. 
	 *    
	 * @param thread the thread, for which the status information should be returned.
	 * @return the status information for the given thread. 
	 * 
	 */
	public static ThreadStateInfo getThreadStateInfo(Thread thread) {
	    return theVmFactory.getThreadStateInfo(thread);
	}
    
	/**
	 * Gets the thread state information for the given thread. 
	 *    
	 * @param threadId the threadId, for which the state information should be returned.
	 * @return the state information for the given thread. 
	 * 
	 */
	public static ThreadStateInfo getThreadStateInfo(long threadId) {
	    return theVmFactory.getThreadStateInfo(threadId);
	}
	
	/**
	 * Returns additional thread application information for a given thread.
	 * 
	 * @param thread the thread for which to collect the data.
	 * 
	 * @return the information about the given thread.
	 */
	public static ThreadAppInfo getThreadAppInfo(Thread thread) {
		return theVmFactory.getThreadAppInfo(thread);
	}
	
	/**
	 * Returns additional thread application information for a given thread.
	 * 
	 * @param threadId the thread identifier for which to collect the data.
	 * 
	 * @return the information about the given thread.
	 */
	public static ThreadAppInfo getThreadAppInfo(long threadId) {
		return theVmFactory.getThreadAppInfo(threadId);
	}
	
	/**
	 * Returns the IO counters for the given thread.
	 * 
	 * @param thread the thread for which to return the IO counters.
	 * 
	 * @return the IO counters per thread.
	 */
	public static ThreadIoInfo getThreadIoInfo(Thread thread) {
	    return theVmFactory.getThreadIoInfo(thread);
	}

	/**
	 * Returns the IO counters for the given thread.
	 * 
	 * @param threadId the threadId for which to return the IO counters.
	 * 
	 * @return the IO counters per thread.
	 */
	public static ThreadIoInfo getThreadIoInfo(long threadId) {
	    return theVmFactory.getThreadIoInfo(threadId);
	}
    /**
     * Returns the network traffic counters of the current thread.
     * This can be used to create a delta array between two calls.
     * 
     * @return an array with the counted TCP activities in bytes per channel.
     */
    public static long[] getCurrentThreadNetworkTraffic() {
        // These counters accumulate. Subtract two results from the same thread, entry by entry, to
        // get the traffic in between.
        return theVmFactory.getCurrentThreadNetworkTraffic();
    }

    /**
     * Resets all stack dump related counters for the current thread.
     * 
     */
    public static void resetThreadStackDumpCounters() {
        // Affects only the calling thread's counters.
        theVmFactory.resetThreadStackDumpCounters();
    }
    
    /**
     * Returns the tag for the current thread.
     * 
     * @return the tag for the current thread.
     */
    public static short getThreadTag() {
        return theVmFactory.getThreadTag();
    }
    
    /**
     * Returns the tag for the given thread.
     * 
     * @param thread the thread, from which the tag should be returned.
     * @return the tag for the given thread.
     */
    public static short getThreadTag(Thread thread) {
        return theVmFactory.getThreadTag(thread);
    }

    /**
     * Returns the tag for the given threadId.
     * 
     * @param threadId the threadId, from which the tag should be returned.
     * @return the tag for the given threadId.
     */
    public static short getThreadTag(long threadId) {
        return theVmFactory.getThreadTag(threadId);
    }

    /**
     * Sets the thread tag of the current thread.
     * 
     * @param tag The new thread tag.
     */
    public static void setThreadTag(short tag) {
        // Tags are shorts, so any value outside the range -32768 to 32767 must be narrowed by the
        // caller first.
        theVmFactory.setThreadTag(tag);
    }

    /**
     * Sets the thread tag of the given thread.
     * 
     * @param thread the thread, for which the tag should be set.
     * @param tag the new tag.
     */
    public static void setThreadTag(Thread thread, short tag) {
        theVmFactory.setThreadTag(thread, tag);
    }

    /**
     * Sets the thread tag of a thread.
     * 
     * @param threadId the threadId, for which the tag should be set.
     * @param tag the new tag.
     */
    public static void setThreadTag(long threadId, short tag) {
        theVmFactory.setThreadTag(threadId, tag);
    }

    /**
     * Returns all deadlocks in the current VM.
     * 
     * @return An array with all found deadlocks.
     */
    public static Deadlock[] findDeadlocks() {
        return theVmFactory.findDeadlocks();
    }
    
    /**
     * Returns the information for all monitors in the VM.
     * 
     * The information contains information
     * about the locks concerned and the owning threads.
     * 
     * @return an array with information for each monitor.
     */
    public static MonitorInfo[] getMonitorInfo() {
        return theVmFactory.getMonitorInfo();
    }

    /**
     * Returns the user annotation of the current thread.
     * 
     * @deprecated Use {@link ThreadAnnotation#getAnnotation} instead.
     * @return the assigned user or null if none is assigned.
     * 
     */
    @Deprecated
    public static String getUser() {
        // Reads the predefined USER slot, the same slot ThreadAnnotation uses for that key, so
        // values set through either API are visible to both.
        return ThreadAnnotation.getAnnotation(ThreadAnnotationKey.USER);
    }
    
    /**
     * Returns the user annotation of the given thread.
     * 
     * @param thread the thread, from which the current user is returned.
     * @deprecated Use {@link ThreadAnnotation#getAnnotation} instead.
     * @return the assigned user or null if none is assigned.
     */
    @Deprecated
    public static String getUser(Thread thread) {
        // Checked here so a null thread fails with a clear message before reaching
        // ThreadAnnotation.
        if ( thread == null ) {
            throw new NullPointerException("Thread parameter is null.");
        }
        return ThreadAnnotation.getAnnotation(ThreadAnnotationKey.USER, thread);
    }
    
    /**
     * Returns the current user for the given threadId.
     * The user was set using setUser. 
     * 
     * @param threadId the ID of the thread, for which the current user is returned.
     * @deprecated Use {@link ThreadAnnotation#getAnnotation} instead.
     * @return the assigned user or null if none is assigned or the thread is not found.
     */
    @Deprecated
    public static String getUser(long threadId) {
        // An unknown or dead thread ID gives null instead of an exception.
        Thread thread = getThread(threadId);
        return thread == null ? null : getUser(thread);
    }

    /**
     * Sets the user for the current thread. 
     * The name has the meaning
     * of a tag and does not require a valid user.
     * The method can be called multiple times.
     * It uses this default key "user".
     * 
     * @param user the name of the user.
     * @deprecated Use {@link ThreadAnnotation#setAnnotation} instead.
     */
    @Deprecated
    public static void setUser(String user) {
        // Writes the predefined USER slot, so ThreadAnnotation.getAnnotation with
        // ThreadAnnotationKey.USER returns this value.
        ThreadAnnotation.setAnnotation(ThreadAnnotationKey.USER, user);
    }

    /**
     * Sets the session name. It uses this default key "session".
     * 
     * @param sessionId the name of the session.
     * @deprecated Use {@link ThreadAnnotation#setAnnotation} instead.
     */
    @Deprecated
    public static void setSessionId(String sessionId) {
        // Writes the predefined SESSION slot, which ThreadAnnotation can read.
        ThreadAnnotation.setAnnotation(ThreadAnnotationKey.SESSION, sessionId);
    }

    /**
     * Sets the request id. It uses this default key "request".
     * 
     * @param requestId the id of the request.
     * @deprecated Use {@link ThreadAnnotation#setAnnotation} instead.
     */
    @Deprecated
    public static void setRequestId(String requestId) {
        // Writes the predefined REQUEST slot, which ThreadAnnotation can read.
        ThreadAnnotation.setAnnotation(ThreadAnnotationKey.REQUEST, requestId);
    }
    
    /**
     * Sets the application name. It uses this default key "application".
     * 
     * @param appName the name of the application.
     * @deprecated Use {@link ThreadAnnotation#setAnnotation} instead.
     */
    @Deprecated
    public static void setApplicationName(String appName) {
        // Writes the predefined APPLICATION slot, which ThreadAnnotation can read.
        ThreadAnnotation.setAnnotation(ThreadAnnotationKey.APPLICATION, appName);
    }

    /**
     * Sets the component name. The method does nothing.
     * 
     * @param compName the name of the component, to which the class / methods belong to
     * @deprecated Use {@link ThreadAnnotation#setAnnotation} instead.
     */
    @Deprecated
    public static void setComponentName(String compName) {
    }
    
    /**
     * Returns a proxy for the GC problem reporting MBean
     * registered at the platform MBean server.
     * 
     * @return the MBean or null if the object name is malformed
     * @deprecated
     */
    @Deprecated
    public static GcProblemReportingMBean getGcProblemReportingMBean() {
        try {
            // Creating the proxy does not contact the MBean server. If no MBean is registered
            // under this name, the error appears only when a proxy method is called. The false
            // argument means the proxy does not implement NotificationEmitter.
            return MBeanServerInvocationHandler.newProxyInstance(            
                    ManagementFactory.getPlatformMBeanServer(), new ObjectName("sap.management:type=GcProblemReporting"), 
                            GcProblemReportingMBean.class, false);
        } catch (MalformedObjectNameException e) {
            // The object name is a fixed literal, so this branch runs only if that literal itself
            // is malformed.
            return null;
        }
    }

    /**
     * Returns a proxy for the system problem reporting MBean
     * registered at the platform MBean server.
     *     
     * @return the MBean or null if the object name is malformed
     * @deprecated
     */
    @Deprecated
    public static SystemProblemReportingMBean getSystemProblemReportingMBean() {
        try {
            // Same construction as above. A missing registration is also detected only when the
            // proxy is used.
            return MBeanServerInvocationHandler.newProxyInstance(            
                    ManagementFactory.getPlatformMBeanServer(), new ObjectName("sap.management:type=SystemProblemReporting"), 
                            SystemProblemReportingMBean.class, false);
        } catch (MalformedObjectNameException e) {
            // The object name is a fixed literal, so this branch runs only if that literal itself
            // is malformed.
            return null;
        }
    }
}
