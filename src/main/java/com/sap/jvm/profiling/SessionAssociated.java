package com.sap.jvm.profiling;

/**
 * Interface used for to retrieve the current profiling session which is the
 * target of the object implementing this interface.
 */
public interface SessionAssociated {

    /**
     * @return The profiling session behind this object. (Can be <code>null</code>
     * if the session is just about to be set and the object points back to it.)
     */
    public ProfilingSession getSession();
}
