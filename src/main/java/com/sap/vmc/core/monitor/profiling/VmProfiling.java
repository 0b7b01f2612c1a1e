package com.sap.vmc.core.monitor.profiling;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.vm.PortRange;

import java.io.OutputStream;

/**
 * Utility class which provides the method to start and stop the profiling of the JVM.
 */
@Deprecated
public class VmProfiling {

    /**
     * Delegate.
     */
    private static VmProfilingDelegate delegate = Factory.getInstance();

    /**
     * Implementation class.
     */
    private static final String IMPLEMENTATION_CLASS =
        "com.sap.vmc.core.impl.sapjvm.monitor.profiling.VmProfiling$VmProfilingDelegateImpl";

    /**
     * Hides the public constructor from the user. Since this class is only a container for static
     * methods this constructor should be hidden from the user.
     */
    protected VmProfiling() {
        // Nothing to do.
    }

     /**
     * Starts the VM profiling. A single file will be dropped into the file system.
     *
     * @return <code>true</code> if the profiling has successfully started,
     *         <code>false</code>otherwise.
     */
    public static boolean startProfiling() {
        // Delegates without any check. If Factory could not load the implementation, delegate is
        // null and this call, like every other call in the class, throws NullPointerException.
        return delegate.startProfiling();
    }

     /**
     * Starts the VM profiling. A single file will be dropped into the file system.
     *
     * @param port The port number. Must be greater than <code>0</code>.
     *
     * @return <code>true</code> if the profiling has successfully started,
     *         <code>false</code>otherwise.
     *
     * @throws IllegalArgumentException if <code>port</code> is not greater than <code>0</code>.
     */
    public static boolean startProfiling(int port) {
        // Zero and negative ports are rejected here. The PortRange overload does no such bound
        // check of its own.
        if (port <= 0) {
            throw new IllegalArgumentException("The port number \"" + port
                + "\" must be greater than 0.");
        }
        // A single port is passed as both ends of the range, so port 8000 asks the delegate for
        // the range 8000 to 8000.
        return delegate.startProfiling(port, port);
    }

    /**
     * Starts the VM profiling. A single file will be dropped into the file system.
     *
     * @param portRange The range for the port. Not <code>null</code>. The range should be equal or
     *                  greater than <code>0</code>.
     *
     * @return <code>true</code> if the profiling has successfully started, <code>false</code>
     *         otherwise.
     *
     * @throws IllegalArgumentException if the parameter <code>portRange</code> is
     *                                  <code>null</code>.
     */
    public static boolean startProfiling(PortRange portRange) {
        if (portRange == null) {
            throw new IllegalArgumentException("The parameter \"portRange\" is null.");
        }
        // The bounds are passed on unchanged, the from port first and the to port second. Their
        // order and sign are left to the delegate.
        return delegate.startProfiling(portRange.getFromPort(), portRange.getToPort());
    }

   /**
     * Stops the VM profiling.
     *
     * @return <code>true</code> if the profiling has successfully stopped,
     *         <code>false</code>otherwise.
     */
    public static boolean stopProfiling() {
        return delegate.stopProfiling();
    }

     /**
     * Start monitoring to a stream.
     *
     * @param filePrefix The filename prefix for the file written on the server side.
     *
     * @return The stream.
     *
     * @throws IllegalArgumentException if the parameter <code>filePrefix</code> is
     *                                  <code>null</code>.
     */
    public static OutputStream startProfiling(String filePrefix) {
        // Only null is rejected; an empty prefix reaches the delegate.
        if (filePrefix == null) {
            throw new IllegalArgumentException("The parameter \"filePrefix\" is null.");
        }
        return delegate.getOutputStream(filePrefix);
    }
    
    /**
     * Gets the information of the profiling.
     *
     * @return The profiling of the JVM if the profiling is started,
     *         <code>null</code>otherwise.
     */
    public static VmProfilingInfo getProfilingInfo() {
        return delegate.getProfilingInfo();
    }

    /**
     * Sets the default port range for the profiling.
     *
     * @param range The default port range.
     *
     * @throws IllegalArgumentException <code>range</code> is <code>null</code>.
     */
    public static void setDefaultProfilingPortRange(PortRange range) {
        if (range == null) {
            throw new IllegalArgumentException("The parameter \"range\" is null.");
        }
        delegate.setDefaultProfilingPortRange(range);
    }

    /**
     * Hide factory from user.
     */
    static class Factory {

        /**
         * Gets the implementation.
         *
         * @return The instance.
         */
        static VmProfilingDelegate getInstance() {
            // Stays null when loading fails, and the static delegate field then holds null for the
            // life of the class.
            VmProfilingDelegate control = null;
            try {
                // IMPLEMENTATION_CLASS is a compile-time constant, so its value is inlined and
                // available here even though the delegate field that runs this factory is declared
                // above it. If it were not a constant, this call would receive null.
                Class<?> clazz = Class.forName(IMPLEMENTATION_CLASS);
                // Class.newInstance needs an accessible no-argument constructor. A
                // ClassCastException, or an exception thrown by that constructor, is not caught
                // below and escapes the static initializer, which leaves VmProfiling unusable.
                control = (VmProfilingDelegate) clazz.newInstance();
            } catch (ClassNotFoundException ex) {
                Tracer tracer = TracerFactory.getTracer(VmProfiling.class);
                tracer.error("Cannot find the implementation class", ex);
            } catch (InstantiationException ex) {
                Tracer tracer = TracerFactory.getTracer(VmProfiling.class);
                tracer.error("Cannot instantiate the implementation class", ex);
            } catch (IllegalAccessException ex) {
                Tracer tracer = TracerFactory.getTracer(VmProfiling.class);
                tracer.error("Cannot access the implementation class", ex);
            }
            return control;
        }
    }

    /**
      * Inner interface for different implementations.
      */
    public interface VmProfilingDelegate {

        /**
         * Starts the profiling without the limitation of ports.
         *
         * @return <code>true</code> if the profiling has successfully started,
         *         <code>false</code>otherwise.
         */
        boolean startProfiling();

        /**
         * Starts the VM profiling.
         *
         * @param port1 The port number.
         * @param port2 The port number.
         *
         * @return <code>true</code> if the profiling has successfully started,
         *         <code>false</code>otherwise.
         */
        boolean startProfiling(int port1, int port2);

        /**
         * Stops the VM profiling.
         *
         * @return <code>true</code> if the profiling has successfully stopped,
         *         <code>false</code>otherwise.
         */
        boolean stopProfiling();

        /**
         * Sets the default port range.
         *
         * @param range The default port range.
         */
        void setDefaultProfilingPortRange(PortRange range);

        /**
         * Gets the information of the profiling.
         *
         * @return The profiling of the JVM if the profiling is started,
         *         <code>null</code>otherwise.
         */
        VmProfilingInfo getProfilingInfo();

        /**
         * Start monitoring to a stream, which gets interpreted as a monitoring file.
         *
         * @param filePrefix The filename prefix for the file written on the server side.
         *
         * @return The stream.
         */
        OutputStream getOutputStream(String filePrefix);
    }
}
