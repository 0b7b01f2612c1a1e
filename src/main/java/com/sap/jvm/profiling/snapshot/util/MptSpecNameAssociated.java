package com.sap.jvm.profiling.snapshot.util;

/**
 * Simple interface for all entities that have a associated MPT spec name. This is needed by
 * {@link MptSpecNameColumnAdapter}.
 * 
 */
public interface MptSpecNameAssociated {

    /**
     * Returns the related spec name.
     * 
     * @return The spec name.
     */
    public String getSpecName();
}
