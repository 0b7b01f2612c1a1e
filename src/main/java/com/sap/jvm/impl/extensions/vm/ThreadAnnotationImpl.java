package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.monitor.MonitoringPermission;

import jdk.internal.misc.JavaLangThreadAccess;
import jdk.internal.misc.SharedSecrets;

/**
 * A container which provides a set of global (per-JVM, not per-thread) annotation keys which <i>can
 * be</i> associated with a string representation for a given identity of a Thread object.
 */
public class ThreadAnnotationImpl {

    /**
     * Every method below delegates to this accessor. Slot numbers and key handling are decided
     * there.
     */
    private static JavaLangThreadAccess jlta = SharedSecrets.getJavaLangThreadAccess();

    /**
     * Provide the maximum number of annotations permitted.  Global annotation slots are numbered from 0 to n-1.
     *
     * @return n - the total number of slots that can be allocated
     */
    public static int getMaxAnnotations() {
        // No permission check is made here.
        return jlta.getMaxAnnotations();
    }

    /**
     * Declare a slot such that it can be associated with a given thread subsequently.
     *
     * @param slot - an index denoting the thread annotation
     * @param key - a simple short string
     * @param description - a longer string describing the proper meaning of the key
     */
    public static void setAnnotationKey(int slot, String key, String description) {
        // Declaring a key needs no permission. Reading an annotation needs READ, and setting or
        // clearing needs WRITE.
        jlta.setAnnotationKey(slot, key, description);
    }

    /**
     * Retrieve a thread's annotation denoted at the slot provided by slot.
     *
     * @param thread - the thread whose annotation is returned
     * @param slot - The single key
     * @return - a string representation of a thread's annotation for a given slot
     */
    public static String getAnnotation(Thread thread, int slot) {
        // READ is checked before the thread is accessed.
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);

        return jlta.getAnnotation(thread, slot);
    }

    /**
     * Set a thread's annotation at the given slot.
     *
     * @param thread - the thread the annotation will be associated with
     * @param slot - The single key
     * @param annotation - a string representation for the thread annotation
     *
     */
    public static void setAnnotation(Thread thread, int slot, String annotation) {
        // Setting and clearing both need WRITE permission. Only reading needs READ.
        MonitoringPermission.checkPermission(MonitoringPermission.WRITE_PERMISSION);

        jlta.setAnnotation(thread, slot, annotation);
    }

    /**
     * Remove all of the annotations from  thread
     *
     * @param thread - the thread whose annotations are cleared
     *
     */
    public static void clearAnnotations(Thread thread) {
        MonitoringPermission.checkPermission(MonitoringPermission.WRITE_PERMISSION);

        jlta.clearAnnotations(thread);
    }

}
