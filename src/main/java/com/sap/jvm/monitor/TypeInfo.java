package com.sap.jvm.monitor;

import com.sap.jvm.APIFactory;
import com.sap.jvm.Capabilities;
import com.sap.jvm.tracing.Trace;

import java.io.UnsupportedEncodingException;
import java.net.URL;

/**
 * This class can be used to get information about types (class, classloaders,
 * interfaces, array types) as well as to retrieve information about the classes
 * loaded via a classloader.
 * 
 * This class supports two features: 1) The JVM assigns a unique id to each type /
 * classloader without extra debug info. The JVM ensures the integrity of the
 * association to its corresponding type / classloader. More precisely, the JVM
 * does not assign a previously used id to any other object as long as it is
 * possibly still used. In particular, the id can be used in the TLM tracing API
 * in order to attach the information to a trace without embedding the overhead
 * of a string name or the like. 2) The JVM can manage extra information (e.g.
 * signatures, classloader relations, class name lists, etc.).
 */
public class TypeInfo {

    /**
     * Static, so the one-instance limit holds for the whole class as loaded. It records who
     * created the first instance so the second attempt can report it.
     */
    private static StackTraceElement[] firstStackTrace;

    /**
     * Create a type info helper.
     * 
     * @throws IllegalStateException if called more than once
     */
    public TypeInfo() {
        // The first call stores the creator's stack. Any later call throws instead of building a
        // second helper.
        if (firstStackTrace == null) {
            firstStackTrace = new Throwable().getStackTrace();
        } else {
            String newline = System.getProperty("line.separator");
            StringBuilder message = new StringBuilder("Type info object already created by:").append(newline);
            for (StackTraceElement element: firstStackTrace) {
                message.append(element.toString()).append(newline);
            }
            throw new IllegalStateException(message.toString());
        }
    }

    /**
     * Returns the id of the given class.
     * 
     * @param clazz the class for which the id is returned.
     * @return The id of the given class, or 0 if no id exists.
     */
    public static final long getId(Class<?> clazz) {
        // Static, so an id can be looked up without creating the single TypeInfo instance.
        return APIFactory.getClassId(clazz);
    }

    /**
     * Returns the id of the given classloader.
     * 
     * @param loader the classloader for which the id is returned.
     * @return The id of the given classloader, or 0 if no id exists.
     */
    public static final long getId(ClassLoader loader) {
        return APIFactory.getClassLoaderId(loader);
    }

    /**
     * Sets information about the given classloader / loaded types that can be
     * retrieved via the JVM monitoring API later on. The classloader is
     * specified by the name which identifies it (e.g. the application name
     * fitting to this classloader), the source URLs of the classloader and an
     * array of parents.
     * 
     * This method sets the properties of the given classloader. It can be
     * called multiple times for each classloader. The JVM only stores the last
     * invocation.
     * 
     * @param loader the classloader object for which additional
     *            information is to be stored
     * @param name the name identifying this classloader to a human reader.
     * @param urls an array of URLs, identifying the source location of the resources (e.g. classes) loadable by this classloader.
     * @param otherParents the array of parent classloader objects.
     * @return the result reported by the JVM, <code>true</code> if VM monitoring
     *         is not available, or <code>false</code> if the strings could not be encoded.
     */
    public final boolean setClassLoaderInfo(ClassLoader loader, String name, URL[] urls, ClassLoader[] otherParents) {
        // Without VM monitoring the call is a no-op reported as success, so callers need no
        // capability check of their own.
        if (!Capabilities.hasVmMonitoring()) {
            return true;
        }

        boolean modified = true;
        try {
            byte[] nameUTF8 = null;
            // A null or empty name is passed on as null.
            if (name != null && name.length() > 0) {
                nameUTF8 = name.getBytes("UTF-8");
            }
            byte[][] urlsUTF8 = null;
            // A null or empty URL array is passed on as null. Every element of a non-empty array
            // must be non-null, because toString is called on it.
            if (urls != null && urls.length > 0) {
                urlsUTF8 = new byte[urls.length][];
                for (int i = 0; i < urls.length; i++) {
                    urlsUTF8[i] = urls[i].toString().getBytes("UTF-8");
                }
            }
            modified = APIFactory.setClassLoaderInfo(loader, nameUTF8, urlsUTF8, otherParents, null);
        } catch (UnsupportedEncodingException e) {
            // should not happen because UTF-8 has been requested explicitly
            Trace.get(TypeInfo.class).error(e);
            // Encoding failure is logged and reported as false, not thrown.
            return false;
        }
        return modified;
    }

    /**
     * Notifies the JVM that this classloader object is already disabled and that
     * the execution engine has removed the corresponding data structures about
     * this classloader. The JVM then has to erase all classloader-related data
     * structures. This method informs the JVM that it must no longer access the
     * classloader.
     * 
     * This is mostly intended for classloader objects representing dynamic Java
     * code (like applications) that are removed from the Java execution engine.
     * 
     * IMPORTANT: This method me only be called from the corresponding
     * classloader's finalize() method and must never be called during the
     * classloader's lifetime.
     * 
     * @param loader the classloader object.
     */
    public final void setClassLoaderDisabled(ClassLoader loader) {
        // Without VM monitoring nothing is sent to the JVM.
        if (!Capabilities.hasVmMonitoring()) {
            return;
        }

        APIFactory.setClassLoaderDisabled(loader);
    }
}
