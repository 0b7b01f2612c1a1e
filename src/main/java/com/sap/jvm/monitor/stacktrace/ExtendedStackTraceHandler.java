package com.sap.jvm.monitor.stacktrace;

import com.sap.jvm.monitor.MonitoringPermission;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The {@link ExtendedStackTraceHandler} can be used to retrieve
 * {@link ExtendedStackTrace}s for specific {@link Throwable}s. 
 * <br>
 * Using {@link ExtendedStackTraceConfig}s, it is possible to specifiy
 * local variables and types of components referred by them, 
 * whose values and states should be stored within the stacktrace. 
 * @deprecated
 */
@Deprecated
@SuppressWarnings("deprecation")
public class ExtendedStackTraceHandler {

    /**
     * Represents the common interface of all {@link ExtendedStackTraceHandler}
     * classes.
     * @deprecated
     */
    public interface ExtendedStackTraceHandlerDelegate {

        boolean addExtendedStackTraceConfig(ExtendedStackTraceConfig config);

        ExtendedStackTrace readExtendedStackTrace(InputStream inputStream) throws IOException;

        boolean removeExtendedStackTraceConfig(String className);

        void clearExtendedStackTraceConfigs();

        ExtendedStackTraceConfig[] getExtendedStackTraceConfigs();

        ExtendedStackTraceConfig getExtendedStackTraceConfig(String className);

        /**
         * The four-argument public overloads pass null as classFilter. Only the five-argument
         * overloads forward a caller-supplied filter.
         */
        ExtendedStackTrace getExtendedStackTrace(Throwable throwable, int maxDepth, int maxStoredComponents, int maxObjects, String classFilter);

        void writeExtendedStackTrace(OutputStream outputStream, Throwable throwable, int maxDepth, int maxStoredComponents, int maxObjects, String classFilter) throws IOException;

    }

    /**
     * The '$' is the binary name of a nested class, which is the form Class.forName expects.
     */
    private static final String IMPLEMENTATION_CLASS = "com.sap.jvm.impl.monitor.stacktrace.ExtendedStackTraceHandler$ExtendedStackTraceHandlerDelegateImpl";

    /**
     * Encapsulates the instantiation of the {@link ExtendedStackTraceHandlerDelegate}.
     * @deprecated
     */
    static class Factory {

        /**
         * Loads the implementation by name through its no-argument constructor. Each failure
         * listed below is traced and turns into a null return, not an exception.
         */
        static ExtendedStackTraceHandlerDelegate getInstance() {

            ExtendedStackTraceHandlerDelegate stackTraceHandler = null;
            try {

                // the implementation class is looked up by name at runtime
                Class<?> clazz = Class.forName(IMPLEMENTATION_CLASS);
                // The cast requires the loaded class to implement
                // ExtendedStackTraceHandlerDelegate.
                stackTraceHandler = (ExtendedStackTraceHandlerDelegate) clazz.newInstance();

            } catch (ClassNotFoundException ex) {
                Trace.get(ExtendedStackTraceHandler.class).error(ex, "Cannot find the implementation class");
            } catch (InstantiationException ex) {
                Trace.get(ExtendedStackTraceHandler.class).error(ex, "Cannot instantiate the implementation class");
            } catch (IllegalAccessException ex) {
                Trace.get(ExtendedStackTraceHandler.class).error(ex, "Cannot access the implementation class");
            }

            return stackTraceHandler;
        }

    }

    /**
     * Created once when the class is initialized and shared by every static method. It is null if
     * the factory could not load or instantiate the implementation.
     */
    private static ExtendedStackTraceHandlerDelegate delegate = Factory.getInstance();

    /**
     * Sets the given {@link ExtendedStackTraceConfig} in the runtime environment.
     * @param config the {@link ExtendedStackTraceConfig} which shall be set 
     * @return <code>true</code> if the {@link ExtendedStackTraceConfig} was successfully set, <code>false</code> else
     * @throws SecurityException
     * if the caller does not have execute permission
     * on the {@link MonitoringPermission}
     * @deprecated
     */
    public static boolean addExtendedStackTraceConfig(ExtendedStackTraceConfig config) {

        // The permission is checked before delegating, so a caller without it gets a
        // SecurityException and the configs are left unchanged. Config add, remove, clear and
        // lookup all require EXECUTE_PERMISSION.
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);

        return (delegate.addExtendedStackTraceConfig(config));

    }

    /**
     * Removes the {@link ExtendedStackTraceConfig} with the given name from the runtime environment.
     * @param name the name of the {@link ExtendedStackTraceConfig} which shall be removed
     * @return <code>true</code> if the {@link ExtendedStackTraceConfig} was successfully removed, <code>false</code> else
     * @throws SecurityException
     * if the caller does not have execute permission
     * on the {@link MonitoringPermission}
     * @deprecated
     */
    public static boolean removeExtendedStackTraceConfig(String name) {

        // Same EXECUTE_PERMISSION gate as the other config operations.
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);

        return (delegate.removeExtendedStackTraceConfig(name));

    }

    /**
     * Removes all {@link ExtendedStackTraceConfig}s set in the runtime environment.
     * @throws SecurityException
     * if the caller does not have execute permission
     * on the {@link MonitoringPermission}
     * @deprecated
     */
    public static void clearExtendedStackTraceConfigs() {

        // Runs before clearing, so a rejected caller removes nothing.
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);

        delegate.clearExtendedStackTraceConfigs();

    }

    /**
     * Gets all {@link ExtendedStackTraceConfig}s currently configured in the runtime environment.
     * 
     * @return all configured {@link ExtendedStackTraceConfig}s
     * @throws SecurityException
     * if the caller does not have execute permission
     * on the {@link MonitoringPermission}
     * @deprecated
     */
    public static ExtendedStackTraceConfig[] getExtendedStackTraceConfigs() {

        // Listing configs also requires EXECUTE_PERMISSION, not READ_PERMISSION.
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);

        return (delegate.getExtendedStackTraceConfigs());

    }

    /**
     * Gets the {@link ExtendedStackTraceConfig} currently set for the specified class.
     * 
     * @param className
     * 					the name of the class, whose {@link ExtendedStackTraceConfig} should be returned
     * @return the {@link ExtendedStackTraceConfig} set for the specified class
     * @throws SecurityException
     * if the caller does not have execute permission
     * on the {@link MonitoringPermission}
     * @deprecated
     */
    public static ExtendedStackTraceConfig getExtendedStackTraceConfig(String className) {

        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);

        return (delegate.getExtendedStackTraceConfig(className));

    }

    /**
     * Creates a new {@link ExtendedStackTrace} for the specified throwable.
     * 
     * @param throwable
     *            the throwable for which a stack trace shall be generated
     * @param maxDepth
     *            the maximum stack depth, which shall be written within the output
     * @param maxStoredComponents
     *            the maximum number of stored components
     * @param maxObjects
     *            the maximum number of objects
     * @return the {@link ExtendedStackTrace} for the specified throwable
     * @throws SecurityException
     * 					if the caller does not have read permission
     * 					on the {@link MonitoringPermission}
     * @see #writeExtendedStackTrace(OutputStream, Throwable, int, int, int)
     * @deprecated
     */
    public static ExtendedStackTrace getExtendedStackTrace(Throwable throwable, int maxDepth, int maxStoredComponents, int maxObjects) {

        // Producing, writing and reading traces require READ_PERMISSION, unlike the config
        // methods, which require EXECUTE_PERMISSION.
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);

        // null is passed as the classFilter argument.
        return (delegate.getExtendedStackTrace(throwable, maxDepth, maxStoredComponents, maxObjects, null));

    }

    /**
     * Creates a new {@link ExtendedStackTrace} for the specified throwable, using the given class filter.
     * 
     * @param throwable
     *            the throwable for which a stack trace shall be generated
     * @param maxDepth
     *            the maximum stack depth, which shall be written within the output
     * @param maxStoredComponents
     *            the maximum number of stored components
     * @param maxObjects
     *            the maximum number of objects
     * @param classFilter
     *            the class filter applied to the stack trace 
     * @return the {@link ExtendedStackTrace} for the specified throwable
     * @throws SecurityException
     * if the caller does not have read permission on the {@link MonitoringPermission}
     * @deprecated
     */
    public static ExtendedStackTrace getExtendedStackTrace(Throwable throwable, int maxDepth, int maxStoredComponents, int maxObjects, String classFilter) {

        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);

        return (delegate.getExtendedStackTrace(throwable, maxDepth, maxStoredComponents, maxObjects, classFilter));

    }

    /**
     * Writes the extended stack trace for the specified throwable to the given stream.
     * 
     * @param outputStream
     *            the {@link OutputStream} to which the stack trace shall be written
     * @param throwable
     *            the throwable whose stacktrace should be generated
     * @param maxDepth
     *            the maximum stack depth, which shall be written within the output
     * @param maxStoredComponents
     *            the maximum number of stored components
     * @param maxObjects
     *            the maximum number of objects
     * @throws IOException
     * 					if an IO error occurs
     * @throws SecurityException
     * 						if the caller does not have read permission on the {@link MonitoringPermission}
     * @see #getExtendedStackTrace(Throwable, int, int, int)
     * @deprecated
     */
    public static void writeExtendedStackTrace(OutputStream outputStream, Throwable throwable, int maxDepth, int maxStoredComponents, int maxObjects) throws IOException {

        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);

        // null is passed as the classFilter argument, mirroring the four-argument
        // getExtendedStackTrace.
        delegate.writeExtendedStackTrace(outputStream, throwable, maxDepth, maxStoredComponents, maxObjects, null);

    }

    /**
     * Writes the extended stack trace for the specified throwable to the given stream, using the given class filter.
     * 
     * @param outputStream
     *            the {@link OutputStream} to which the stack trace shall be written
     * @param throwable
     *            the throwable whose stacktrace should be generated
     * @param maxDepth
     *            the maximum stack depth, which shall be written within the output
     * @param maxStoredComponents
     *            the maximum number of stored components
     * @param maxObjects
     *            the maximum number of objects
     * @param classFilter
     *            the class filter applied to the stack trace
     * @throws IOException
     * if an IO error occurs
     * @throws SecurityException
     * if the caller does not have read permission on the {@link MonitoringPermission}
     * @deprecated
     */
    public static void writeExtendedStackTrace(OutputStream outputStream, Throwable throwable, int maxDepth, int maxStoredComponents, int maxObjects, String classFilter) throws IOException {

        // The check precedes any write, so nothing reaches the stream when permission is denied.
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);

        delegate.writeExtendedStackTrace(outputStream, throwable, maxDepth, maxStoredComponents, maxObjects, classFilter);

    }

    /**
     * Reads an {@link ExtendedStackTrace} from the specified {@link InputStream}. 
     * @param inputStream the {@link InputStream} from which the trace shall be read
     * @return the {@link ExtendedStackTrace} which was read from the {@link InputStream}
     * @throws IOException
     * if an I/O error occurs 
     * @see #writeExtendedStackTrace(OutputStream, Throwable, int, int, int)
     * @throws SecurityException
     * if the caller does not have read permission on the {@link MonitoringPermission}
     * @deprecated
     */
    public static ExtendedStackTrace readExtendedStackTrace(InputStream inputStream) throws IOException {

        // Deserializing a stored trace is gated by the same READ_PERMISSION as producing one.
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);

        return (delegate.readExtendedStackTrace(inputStream));

    }
}
