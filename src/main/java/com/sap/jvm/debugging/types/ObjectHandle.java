package com.sap.jvm.debugging.types;

import java.util.Map;

/**
 * Represents an object of a debugged VM.
 */
public interface ObjectHandle extends ValueHandle {
    /**
     * Get the JVMTI tag.  Debugging frontends should use
     * this value as the unique value identification.
     * @return The unique ID.
     */
    public long getId();

    /**
     * Get the handle to the object class.
     * @return The handle.
     */
    public ClassHandle getClassHandle();

    /**
     * Invoke the toString() or the toVerboseString(options) method for this
     * object.
     *
     * @param threadH
     *        Thread to be used for the invoke
     * @param options
     *        Options for String creation; may be <code>null</code> to
     *        trigger the invocation of toString().
     *
     * @return The string representation. May be <code>null</code> if not possible.
     */
    public String invokeToString(ThreadHandle threadH, Map<String,String> options);

}
