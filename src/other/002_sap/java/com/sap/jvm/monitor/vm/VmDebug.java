package com.sap.jvm.monitor.vm;

import com.sap.jvm.monitor.MonitoringPermission;
import com.sap.jvm.util.ClassFilter;
import com.sap.jvm.util.ClassFilterParseException;
import com.sap.jvm.util.Tracer;
import com.sap.jvm.util.TracerFactory;

import java.util.Iterator;
import java.util.List;

/**
 * Provides methods to start and stop debugging and to monitor threads invoked
 * by an attached debugger.
 * <p>
 * <b>Attaching Debuggers</b>
 * <p>
 * Debuggers may be attached to the current JVM with
 * {@link #attachDebugger(com.sap.jvm.monitor.vm.SuspendPolicy)} or
 * {@link #attachRestrictedDebugger}. The difference between those two types of
 * debugger attachments is the notion of restricted debug threads.
 * <p>
 * <b>Restricted Debug Threads</b>
 * <p>
 * It is possible to restrict the execution of threads of a debugger connection
 * to a certain set of packages (together with their sub-packages).
 * <p>
 * This means:
 * <ul>
 * <li>Threads with restricted visibility may <b>not</b> access classes/packages
 * that are not explicitly visible. When a security check is triggered it throws
 * a @link{RemoteException} and returns the result "access denied".</li>
 * <li>Threads with restricted visibility do <b>not</b> trigger breakpoints if
 * they access classes not belonging to the visible packages. The access to
 * those classes will be delayed until a breakpoint event applies to the
 * original request which the restricted thread was invoked for.</li>
 * <li>All other threads can access classes and packages without restriction.</li>
 * </ul>
 * For more information please also check out the comments in
 * {@link #attachRestrictedDebugger(com.sap.jvm.monitor.vm.SuspendPolicy, com.sap.jvm.util.ClassFilter)}
 * and {@link com.sap.jvm.util.ClassFilter}.
 * <p>
 * A thread can be marked as containing a restricted debugger request with the
 * method {@link #addRestrictedDebugThread()}. The status of a thread can be
 * queried with {@link #isThreadRestricted()}. With
 * {@link #removeRestrictedDebugThread()} the restricted marking of the thread
 * can be removed.
 * <p>
 */
public class VmDebug {
    /**
     * Name of the implementation class.
     */
    private static final String IMPLEMENTATION_CLASS = "com.sap.jvm.impl.monitor.vm.VmDebug$VmDebugDelegateImpl";

    
    /**
     * The delegate object.
     */
    private static VmDebugDelegate delegate = Factory.getInstance();

    
    //***************************************************************************
    //  P U B L I C   M E T H O D S
    //***************************************************************************

    /**
     * This method sets the default range for the debug port number.
     *
     * @param defaultPortRange The new default range for debug port numbers.
     */
    public static synchronized void setDefaultDebugPortRange(PortRange defaultPortRange) {
        // Every public method checks EXECUTE_PERMISSION first, and the delegate is reached only if
        // that check returns normally. The synchronized methods all lock on VmDebug.class, so
        // port-range changes, attaches and detaches never overlap. The thread-marking and query
        // methods below are not synchronized.
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // If the factory returned null during class initialization, this and every other delegate
        // call throws NullPointerException after the permission check.
        delegate.setDefaultDebugPortRange(defaultPortRange);
    }


    /**
     * Attaches a debugger to a JVM with suspend policy and a port number
     * chosen by the OS.
     * <p>
     * This method cannot be used to connect to a VM, which has already been
     * marked as restricted debuggable.
     * <p>
     * Note that if it is not possible to attach a debugger session to the current
     * thread for any reason (e.g. if the debugger has already been attached),
     * the method does nothing. In that case, however, it is possible to add the
     * current thread to an existing debug session on this VM. If this method has
     * to be called more than once, the first call only will have an effect as a
     * debugger can only be attached once to any Java VM.
     * <p>
     * Condition: If the given PortRange has an undefinedRange, the port
     * numbers for a debugger in the default port range are used.
     *
     * @param suspendPolicy The policy that will apply for the debugger session.
     *                      Must be one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}.
     * @return true if a debugger has been attached. If the debugger has already
     * been attached before or an attach by exception,
     * the method returns false.
     */
    public static synchronized boolean attachDebugger(SuspendPolicy suspendPolicy) {
        // The port comes from the default debug port range, since no port or range is passed here.
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        return delegate.attachDebugger(suspendPolicy);
    }

    /**
     * Attaches a debugger with suspend policy and a specified port number to
     * a JVM.
     * <p>
     * This method cannot be used to connect to a VM, which has already been
     * marked as restricted debuggable.
     * <p>
     * Note that if it is not possible to attach a debugger session to the current
     * thread for any reason (e.g. if the debugger has already been attached),
     * the method does nothing. In that case, however, it is possible to add the
     * current thread to an existing debug session on this VM. If this method has
     * to be called more than once, the first call only will have an effect as a
     * debugger can only be attached once to any Java VM.
     * <p>
     * Condition: For the debugger to be attached the port number has to lie
     * in the default port range given, otherwise the method does nothing.
     *
     * @param port          The port for the debugger connection.
     * @param suspendPolicy The policy that will apply for the debugger session.
     *                      Must be one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}.
     * @return true if a debugger has been attached. If the debugger has already
     * been attached before or an attach by exception,
     * the method returns false.
     */
    public static synchronized boolean attachDebugger(int port, SuspendPolicy suspendPolicy) {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // The port must lie in the default debug port range, which setDefaultDebugPortRange can
        // change under the same class lock.
        return delegate.attachDebugger(port, suspendPolicy);
    }

     /**
	 * Attaches a debugger with suspend policy and a specified port range to a
	 * JVM.
	 * 
	 * This method cannot be used to connect to a VM, which has already been
     * marked as restricted debuggable.@see
	 * {@link #attachRestrictedDebugger(int, com.sap.jvm.monitor.vm.SuspendPolicy, com.sap.jvm.util.ClassFilter)}.
	 * <p>
	 * Note that if it is not possible to attach a debugger session to the
	 * current thread for any reason (e.g. if the debugger has already been
	 * attached), the method does nothing. In that case, however, it is possible
	 * to add the current thread to an existing debug session on this VM. If
	 * this method has to be called more than once, the first call only will
	 * have an effect as a debugger can only be attached once to any Java VM.
	 * <p>
	 * Condition: For the debugger to be attached the PortRange has to be
	 * defined, otherwise the method does nothing.
	 * 
	 * @param defaultPortRange
	 *                The port range for the debugger port.
	 * @param suspendPolicy
	 *                The policy that will apply for the debugger session. Must
	 *                be one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}.
	 * @return true if a debugger has been attached. If the debugger has already
	 *         been attached before the method returns false.
	 */
    public static synchronized boolean attachDebugger(PortRange defaultPortRange, SuspendPolicy suspendPolicy) {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // The range is passed to the delegate unchanged, including null.
        return delegate.attachDebugger(defaultPortRange, suspendPolicy);
    }

    /**
     * Attaches a restricted debugger (i.e., the debugger can only see some
     * classes and its super classes available within the system) to a
     * JVM.
     * The debugger supports single code inspection only (no step).
     * <p>
     * Condition: If the PortRange is defined, the debugger will be attached
     * on a port number defined on this range.
     * <p>
     * For the debugger to be attached successfully, 
     * this method may not be called from a thread that has already been marked 
     * as restricted debug thread using {@link #addRestrictedDebugThread()}. 
     * This is because a debug session can only be started from non restricted 
     * debug threads, whereas afterwards all threads that are going to be debugged
     * have to be within the boundaries of the given packageList (called
     * restricted threads).
     * A thread within the given packageList cannot setup a debug session to 
     * debug a thread out of the same packageList.
     * Restricted threads will be marked by the debugger. The restricted 
     * marking of all threads of all attached debugger with suspend policy
     * SUSPEND_NONE can be removed again with the method {@link #removeRestrictedDebugThread()}.
     * Multiple threads can be marked.
     * <p>
     * For detailed description and the use of this method, see the 
     * VM Developer Guide and Developer Manual.
     * <p>
     * Condition: For the debugger to be attached the port number has to lie
     * in the default port range given, otherwise the method does nothing.
     *
     * @param suspendPolicy The policy that will apply for the debugger session.
     *                      Must be one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}.
     *                      The recommended setting is SuspendPolicy.SUSPEND_NONE.
     * @param packageList   A list of packages (and sub packages included) for
     *                      which the debug thread has visibility.
     * @return true if a debugger has been attached. If the debugger could not
     * been attached the method returns false.
     */
    public static synchronized boolean attachRestrictedDebugger(SuspendPolicy suspendPolicy, List<String> packageList) {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // The package list becomes a class filter first. A null list or an empty list reaches
        // the delegate as a null filter; an unparsable filter is rejected with an
        // IllegalArgumentException.
        return delegate.attachRestrictedDebugger(suspendPolicy, convertListToClassFilter(packageList));
    }

    /**
     * Attaches a restricted debugger (i.e., the debugger can only see some
     * classes and its super classes available within the system) with suspend
     * policy and a specified port number to a JVM.
     * <p>
     * Condition: For the debugger to be attached the port number has to lie
     * in the default port range given, otherwise the method does nothing.
     * <p>
     * This method cannot be used successfully to connect to a current VM, which 
     * has already been marked as restricted debug VM.
     * <p>
     * Multiple threads can be marked.
     * <p>
     * For detailed description and the use of this method, see the
     * VM Developer Guide and Developer Manual.
     * @see #attachRestrictedDebugger(com.sap.jvm.monitor.vm.SuspendPolicy, java.util.List)
     *
     * @param port          The port for the debugger connection.
     * @param suspendPolicy The policy that will apply for the debugger session.
     *                      Must be one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}.
     *                      The recommended setting is SuspendPolicy.SUSPEND_NONE.
     * @param packageList   A list of packages (and sub packages included) for
     *                      which the debug thread has visibility.
     * @return true if a debugger has been attached. If the debugger could not
     * been attached the method returns false.
     */
    public static synchronized boolean attachRestrictedDebugger(int port, SuspendPolicy suspendPolicy, List<String> packageList) {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // Converted the same way as in the variant without a port, so a null or empty list yields
        // a null filter.
        return delegate.attachRestrictedDebugger(port, suspendPolicy, convertListToClassFilter(packageList));
    }

    /**
	 * Attaches a restricted debugger (i.e., the debugger can only see some
	 * classes and its super classes available within the system) with suspend
	 * policy and a specified port range to a JVM.
	 * <p>
	 * The debugger supports single code inspection only (no step).
	 * <p>
	 * Condition: If the PortRange is defined, the debugger will be attached on
	 * a port number defined on this range.
	 * <p>
	 * This method cannot be used successfully to connect to a current VM, which 
     * has already been marked as restricted debug VM.
	 * <p>
	 * Multiple threads can be marked.
	 * <p>
	 * For detailed description and the use of this method, see the VM
	 * Developer Guide and Developer Manual.
	 * @see #attachRestrictedDebugger(com.sap.jvm.monitor.vm.SuspendPolicy, java.util.List)
	 * 
	 * @param defaultPortRange
	 *            The PortRange definition for the debugger port.
	 * @param suspendPolicy
	 *            The policy that will apply for the debugger session. Must be
	 *            one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}. The
	 *            recommended setting is SuspendPolicy.SUSPEND_NONE.
	 * @param packageList
	 *            A list of packages (and sub packages included) for which the
	 *            debug thread has visibility.
	 * @return true if a debugger has been attached. If the debugger could not
	 *         been attached the method returns false.
	 */
    public static synchronized boolean attachRestrictedDebugger(PortRange defaultPortRange, SuspendPolicy suspendPolicy, List<String> packageList) {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // Converted the same way as in the variant without a port, so a null or empty list yields
        // a null filter.
        return delegate.attachRestrictedDebugger(defaultPortRange, suspendPolicy, convertListToClassFilter(packageList));
    }

    /**
     * Attaches a restricted debugger (i.e., the debugger can only see some
     * classes and its super classes available within the system) with SUSPEND NONE mode
     * to a JVM.
     * The debugger supports single code inspection only (no step).
     * <p>
     * Condition: If the PortRange is defined, the debugger will be attached
     * on a port number defined on this range.
     * <p>
     * This method cannot be used successfully to connect to a current VM, which 
     * has already been marked as restricted debug VM.
     *
     * @return true if a debugger has been attached. If the debugger could not
     * been attached the method returns false.
     */
    public static synchronized boolean attachRestrictedDebugger() {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // Equivalent to calling the list variant with SUSPEND_NONE and a null or empty package
        // list: the delegate receives a null filter either way.
        return delegate.attachRestrictedDebugger(SuspendPolicy.SUSPEND_NONE, null);
    }

    /**
     * Attaches a restricted debugger (i.e., the debugger can only see some
     * classes and its super classes available within the system) with suspend
     * policy and a specified port number to a JVM.
     * <p>
     * This method cannot be used successfully to connect to a current VM, which 
     * has already been marked as restricted debug VM.
     * <p>
     * Restricted threads will be marked by the debugger. The restricted
     * marking of all threads of all attached debugger with a suspend policy
     * can be removed again with the method {@link #removeRestrictedDebugThread()}.
     *
     * @param suspendPolicy The policy that will apply for the debugger session.
     *            Must be one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}.
     *            The recommended setting is {@link com.sap.jvm.monitor.vm.SuspendPolicy#SUSPEND_NONE}.
     * @param classFilter A class filter object to define a restriction for the
     *                      debug thread.
     *                      The debugger supports single code inspection only (no step).
     * @return true if a debugger has been attached. If the debugger could not
     *          been attached the method returns false.
     */
    public static synchronized boolean attachRestrictedDebugger(SuspendPolicy suspendPolicy, ClassFilter classFilter) {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // The filter is passed through as given, including null.
        return delegate.attachRestrictedDebugger(suspendPolicy, classFilter);
    }

    /**
     * Attaches a restricted debugger (i.e., the debugger can only see some
     * classes and its super classes available within the system) with suspend
     * policy and a specified port number to a JVM.
     * <p>
     * Condition: For the debugger to be attached the port number has to lie
     * in the default port range given, otherwise the method does nothing.
     * <p>
     * This method cannot be used successfully to connect to a current VM, which 
     * has already been marked as restricted debug VM.
     * <p>
     * Restricted threads will be marked by the debugger. The restricted
     * marking of all threads of all attached debugger with a suspend policy
     * can be removed again with the method {@link #removeRestrictedDebugThread()}.
     *
     * @param port The port for the debugger connection.
     * @param suspendPolicy The policy that will apply for the debugger session.
     *            Must be one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}.
     *            The recommended setting is SuspendPolicy.SUSPEND_NONE.
     * @param classFilter A class filter object to define a restriction for the
     *                      debug thread.
     *                      The debugger supports single code inspection only (no step).
     * @return true if a debugger has been attached. If the debugger could not
     *          been attached the method returns false.
     */
    public static synchronized boolean attachRestrictedDebugger(int port, SuspendPolicy suspendPolicy, ClassFilter classFilter) {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // The filter is passed through as given, including null.
        return delegate.attachRestrictedDebugger(port, suspendPolicy, classFilter);
    }

    /**
     * Attaches a restricted debugger (i.e., the debugger can only see some
     * classes and its super classes available within the system) with suspend
     * policy and a specified port number to a JVM.
     * <p>
     * Condition: For the debugger to be attached the port number has to lie
     * in the default port range given, otherwise the method does nothing.
     * <p>
     * This method cannot be used successfully to connect to a current VM, which 
     * has already been marked as restricted debug VM.
     * <p>
     * Restricted threads will be marked by the debugger. The restricted
     * marking of all threads of all attached debugger with a suspend policy
     * can be removed again with the method {@link #removeRestrictedDebugThread()}.
     *
     * @param defaultPortRange The PortRange definition for the debugger port.
     * @param suspendPolicy The policy that will apply for the debugger session.
     *            Must be one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}.
     *            The recommended setting is SuspendPolicy.SUSPEND_NONE.
     * @param classFilter A class filter object to define a restriction for the
     *                      debug thread.
     *                      The debugger supports single code inspection only (no step).
     * @return true if a debugger has been attached. If the debugger could not
     *          been attached the method returns false.
     */
    public static synchronized boolean attachRestrictedDebugger(PortRange defaultPortRange, SuspendPolicy suspendPolicy, ClassFilter classFilter) {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // The filter is passed through as given, including null.
        return delegate.attachRestrictedDebugger(defaultPortRange, suspendPolicy, classFilter);
    }


    /**
     * Detaches a debugger and removes also all restrictions from all threads 
     * which have already been marked as restricted using 
     * {@link #addRestrictedDebugThread()} of all attached debugger.
     * <p>
     * Note: If also one debugger will be attached/detached later than other debugger
     * (debugging multiple threads of one VM) inconsistent states with respect
     * to the restricted threads are possible (other debugger missed 
     * to add/remove restricted threads).
     *
     * @return true, if the debugger has been detached. false, if no debugger
     *              has been attached or detaching the debugger has failed.
     */
    public static synchronized boolean detachDebugger() {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // Holds the same class lock as the attach methods, so a detach cannot interleave with an
        // attach.
        return delegate.detachDebugger();
    }

    /**
     * Marks the current thread as restricted. Restricted threads are allowed
     * to inspect only those classes that match the given ClassFilter.
     * <p>
     * Calling this method suspends the current thread and triggers the restricted
     * debugger.
     * <p>
     * The restriction information is added to the debug session. The marking 
     * can be removed with
     * {@link #removeRestrictedDebugThread()} by all the debughandler of the
     * session.
     *
     * @return true, if the current thread can be marked successfully (i.e., the
     *              debugger is attached) else false.
     */
    public static boolean addRestrictedDebugThread() {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // Not synchronized: it acts on the calling thread and may run while another thread
        // attaches or detaches.
        return delegate.addRestrictedDebugThread();
    }

    /**
     * Removes the restriction from the current thread. After this call the thread
     * is able to inspect all classes and its super classes available within the system.
     * The debugger supports single code inspection only (no step).
     * <p>
     * The restriction information is removed from the debugger session. By all
     * the debughandler of the session which marked the threads.
     * <p>
     * If the debugger has already been attached the current thread will be
     * marked.
     *
     * @return true, if the current thread could be marked successfully.
     *                  false, if a debugger has not been attached or the thread
     *                  could not be marked.
     */
    public static boolean removeRestrictedDebugThread() {
        // Not synchronized, like addRestrictedDebugThread, and acts on the calling thread.
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        return delegate.removeRestrictedDebugThread();
    }

    /**
     * Checks whether the current thread is marked as restricted 
     * by a debug session.
     * <p>
     * If the debugger is not attached this method will return false.
     * <p>
     * This does NOT mean that there is an active debug session at the moment 
     * for this thread, but when the next debug event takes place
     * inside a monitor enter method, the thread will be restricted to 
     * detected classes.
     *
     * @return true, if the current thread is currently  
     * marked successfully as restricted else false.
     */
    public static boolean isThreadRestricted() {
        // Not synchronized, and reports on the calling thread only.
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        return delegate.isThreadRestricted();
    }


    /**
     * Checks whether the pointed thread is restricted or not.
     * <p>
     * This does NOT mean that there is an active debug session at the moment 
     * for this thread, but when the next debug event takes place
     * inside a monitor enter method, the thread will be restricted to 
     * detected classes.
     *
     * @param threadId The identifier of the thread which should be inspected.
     * @return true, if the pointed thread is restricted, otherwise false.
     */
    public static boolean isThreadRestricted(long threadId) {
        // Not synchronized. The thread is identified only by its ID.
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        return delegate.isThreadRestricted(threadId);
    }

    /**
     * Checks whether the given thread is restricted or not.
     * This does NOT mean that there is an active debug session at the moment 
     * for this thread, but when the next debug event takes place
     * inside a monitor enter method, the thread will be restricted to 
     * detected classes.
     *
     * @param thread The thread that should be inspected.
     * @return true, if the given thread is restricted, otherwise false.
     */
    public static boolean isThreadRestricted(Thread thread) {
        // Not synchronized. The thread object is passed to the delegate unchanged.
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        return delegate.isThreadRestricted(thread);
    }

    /**
     * Builds a class filter excluding every package of the list,
     * or returns null for a null or empty list. An unparsable filter throws
     * an IllegalArgumentException.
     */
    private static ClassFilter convertListToClassFilter(List<String> packageList) {
        // A null list returns before any filter is built.
        if (packageList == null) return null;
        Iterator<String> it = packageList.iterator();
        // An empty list also yields null rather than an empty filter string.
        if (!it.hasNext()) return null;
        // The initial capacity of 1024 is only a sizing hint; the buffer grows for longer lists.
        StringBuffer classFilter = new StringBuffer(1024);
        String packageName = it.next();
        // Each package becomes a negated term, and the terms are joined by "&" only between them.
        // For example, ["com.a", "com.b"] gives "(!com.a)&(!com.b)". A null element is
        // concatenated as the text "null".
        classFilter.append("(!" + packageName + ")");

        while (it.hasNext()) {
            packageName = it.next();
            classFilter.append("&" + "(!" + packageName + ")");
        }

        try {
            // A parse failure is traced and rethrown, so no unfiltered debugger is attached.
            return new ClassFilter(classFilter.toString());
        } catch (ClassFilterParseException e) {
            Tracer tracer = TracerFactory.getTracer(VmDebug.class);
            tracer.error("Cannot convert package list to class filter", e);
            throw new IllegalArgumentException("Cannot convert package list to class filter", e);
        }
    }


    /**
     * The factory, to read the delegate object.
     */
    static class Factory {
        /**
         * Same loading scheme as the other facades. Only the three exceptions below are caught and
         * traced, which yields null. Any other failure propagates and fails the initialization of
         * VmDebug.
         */
        static VmDebugDelegate getInstance() {
            try {
                Class<?> clazz = Class.forName(IMPLEMENTATION_CLASS);
                return (VmDebugDelegate)clazz.newInstance();
            }
            catch (ClassNotFoundException ex) {
                Tracer tracer = TracerFactory.getTracer(VmDebug.class);
                tracer.error("Cannot find the implementation class", ex);
            }
            catch (InstantiationException ex) {
                Tracer tracer = TracerFactory.getTracer(VmDebug.class);
                tracer.error("Cannot instantiate the implementation class", ex);
            }
            catch (IllegalAccessException ex) {
                Tracer tracer = TracerFactory.getTracer(VmDebug.class);
                tracer.error("Cannot access the implementation class", ex);
            }

            // Reached only after one of the caught failures, which leaves the delegate null.
            return null;
        }
    }


    /**
     *  Interface defining methods provided by the delegate of this class.
     */
    protected interface VmDebugDelegate {
        /**
         * This method sets the default range for the debug port number.
         *
         * @param defaultPortRange The new default range for debug port numbers.
         */
        public void setDefaultDebugPortRange(PortRange defaultPortRange);

        /**
         * Attaches a debugger with suspend policy to a JVM.
         * <p>
         * Note that if it is not possible to attach a debugger session to the current
         * thread for any reason (e.g. if the debugger has already been attached),
         * the method does nothing. In that case, however, it is possible to add the
         * current thread to an existing debug session on this VM. If this method has
         * to be called more than once, the first call only will have an effect as a
         * debugger can only be attached once to any Java VM.
         * <p>
         * Condition: If the given PortRange has an undefinedRange, the port
         * numbers for a debugger in the default port range are used.
         * <p>
         *
         * @param suspendPolicy The policy that will apply for the debugger session.
         *                      Must be one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}.
         * @return true if a debugger has been attached. If the debugger has already
         * been attached before or an attach by exception,
         * the method returns false.
         */
        public boolean attachDebugger(SuspendPolicy suspendPolicy);

        /**
         * Attaches a debugger with suspend policy and a specified port number to
         * a JVM.
         * <p>
         * Note that if it is not possible to attach a debugger session to the current
         * thread for any reason (e.g. if the debugger has already been attached),
         * the method does nothing. In that case, however, it is possible to add the
         * current thread to an existing debug session on this VM. If this method has
         * to be called more than once, the first call only will have an effect as a
         * debugger can only be attached once to any Java VM.
         * <p>
         * Condition: For the debugger to be attached the port number has to lie
         * in the default port range given, otherwise the method does nothing.
         *
         * @param port The port for the debugger connection.
         * @param suspendPolicy The policy that will apply for the debugger session.
         *                      Must be one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}.
         * @return true if a debugger has been attached. If the debugger has already
         * been attached before or an attach by exception,
         * the method returns false.
         */
        public boolean attachDebugger(int port, SuspendPolicy suspendPolicy);

        /**
         * Attach debugger with the given suspend policy to the JVM.
         * @param defaultPortRange The port range for the debugger port.
         * @param suspendPolicy The global policy that will apply for the debugger session.
         *              Must be one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}.
         *              The recommended setting is SuspendPolicy.SUSPEND_NONE.
         * @return true if the debugger has been attached.
         *          If an debugger has already been attached true will be returned.
         *          Otherwise the method returns false.
         */
        public boolean attachDebugger(PortRange defaultPortRange, SuspendPolicy suspendPolicy);

        /**
         * Attaches a restricted debugger (i.e., the debugger can only see some
         * classes and its super classes available within the system) with suspend
         * policy and a specified port number to a JVM.
         * <p>
         * Restricted threads will be marked by the debugger. The restricted 
         * mark can be removed again with 
         * {@link #removeRestrictedDebugThread()}.
         *
         * @param suspendPolicy The policy that will apply for the debugger session.
         *              Must be one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}.
         *              The recommended setting is SuspendPolicy.SUSPEND_NONE.
         * @param classFilter A class filter object to define a restriction for the
         *                          debug thread.
         *                          The debugger supports single code inspection only (no step).
         * @return true if a restricted debugger has been attached. If the 
         *          debugger could not been attached the method returns false.
         */
        public boolean attachRestrictedDebugger(SuspendPolicy suspendPolicy, ClassFilter classFilter);

        /**
         * Attaches a restricted debugger (i.e., the debugger can only see some
         * classes and its super classes available within the system) with suspend
         * policy and a specified port number to a JVM.
         * <p>
         * Condition: For the debugger to be attached the port number has to lie
         * in the default port range given, otherwise the method does nothing.
         * <p>
         * Restricted threads will be marked by the debugger. The restricted
         * mark can be removed again with
         * {@link #removeRestrictedDebugThread()}
         *
         * @param port The port for the debugger connection.
         * @param suspendPolicy The policy that will apply for the debugger session.
         *              Must be one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}.
         *              The recommended setting is SuspendPolicy.SUSPEND_NONE.
         * @param classFilter A class filter object to define a restriction for the
         *                      debug thread.
         *                      The debugger supports single code inspection only (no step).
         * @return true if a restricted debugger has been attached. If the
         *          debugger could not been attached the method returns false.
         */
        public boolean attachRestrictedDebugger(int port, SuspendPolicy suspendPolicy, ClassFilter classFilter);

        /**
         * Attach a restricted debugger with the given suspend policy to the JVM.
         * The debugger supports single code inspection only (no step).
         * <p>
         * Condition: For the debugger to be attached the PortRange has to be defined,
         * otherwise the method does nothing.
         * <p>
         * Restricted threads will be marked by the debugger. The restricted 
         * mark can be removed again with
         * {@link #removeRestrictedDebugThread()}.
         *
         * @param defaultPortRange The PortRange definition for the debugger port.
         * @param suspendPolicy The policy that will apply for the debugger session.
         *              Must be one of {@link com.sap.jvm.monitor.vm.SuspendPolicy}.
         *              The recommended setting is SuspendPolicy.SUSPEND_NONE.
         * @param classFilter A class filter object to define a restriction for the
         *                      debug thread.
         *                      The debugger supports single code inspection only (no step).
         * @return true if a restricted debugger has been attached.
         *          If the debugger could not be attached the method returns false.
         */
        public boolean attachRestrictedDebugger(PortRange defaultPortRange, SuspendPolicy suspendPolicy, ClassFilter classFilter);


        /**
         * Detaches a debugger and removes also all restrictions from all threads 
         * previously marked as restricted using 
         * {@link #addRestrictedDebugThread()} of all attached debugger.
         * <p>
         * Note: If also one debugger will be attached/detached later than other debugger
         * (debugging multiple threads of one VM) inconsistent states with respect
         * to the restricted threads are possible (other debugger missed 
         * to add/remove restricted threads).
         *
         * @return true, if the debugger has been detached.
         *          false, if no debugger has been attached or
         *          detaching the debugger has failed.
         */
        public boolean detachDebugger();

        /**
         * Marks the current thread as restricted (i.e. the thread is allowed to
         * inspect only classes which match the given ClassFilter. 
         * <p>
         * This method suspends the current thread and triggers the 
         * restricted debugger.
         * <p>
         * Mark will be added to the debug session. This mark can be removed
         * with {@link #removeRestrictedDebugThread()} by all debughandler of 
         * the session.
         *
         * @return true, if the current thread could be marked successfully.
         *              false, if the debugger has not been attached
         *              or the thread could not be marked.
         */
        public boolean addRestrictedDebugThread();


        /**
         * Removes the restriction from the current thread. After this call the 
         * thread is able to inspect all classes and its super classes available 
         * within the system.
         * The debugger supports single code inspection only (no step).
         * <p>
         * If the debugger has already been attached the current thread will be
         * marked.
         * <p>
         * Restriction will be removed from the debug session. This marking can 
         * be removed also by other restricted debug handlers of the session.
         *
         * @return true, if the current thread could be marked successfully.
         *              false, if a debugger has not been attached or the thread
         *              could not be marked.
         */
        public boolean removeRestrictedDebugThread();

        /**
         * Checks whether the current thread is marked as restricted or not.
         * <p>
         * Note: If the debugger is not attached this method will return false.
         * <p>
         * This does NOT mean that there is an active debug session at the moment
         * for this thread, but when the next debug event takes place
         * inside a monitor enter method, the thread will be restricted to
         * detected classes.
         *
         * @return true, if the current thread is currently
         * marked successfully as restricted else false.
         */

        public boolean isThreadRestricted();

        /**
         * Checks the pointed thread is restricted or not.
         * <p>
         * Note: If the debugger is not attached this method will return false.
         * <p>
         * This does NOT mean that there is an active debug session at the moment
         * for this thread, but when the next debug event takes place
         * inside a monitor enter method, the thread will be restricted to
         * detected classes.
         *
         * @param threadId The identifier of the thread which should be inspected.
         * @return true, if the pointed thread is restricted, otherwise false.
         */
        public boolean isThreadRestricted(long threadId);

        /**
         * Checks the given thread is restricted or not.
         * <p>
         * Note: If the debugger is not attached this method will return false.
         * <p>
         * This does NOT mean that there is an active debug session at the moment
         * for this thread, but when the next debug event takes place
         * inside a monitor enter method, the thread will be restricted to
         * detected classes.
         *
         * @param thread The thread which should be inspected.
         * @return true, if the given thread is restricted, otherwise false.
         */
        public boolean isThreadRestricted(Thread thread);
    }
}
