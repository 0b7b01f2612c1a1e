package com.sap.jvm.profiling.core.type;

import com.sap.jvm.profiling.io.event.FileOpenEvent;

/**
 * Provides information about files opened during the profiling session.
 *
 */
public interface FileManager {
/**
 * Returns an array of file open events that were processed by the reader in scope of seesion creation.
 *
 * @return an array of file open events that were processed by the reader in seesion scope, or null if there is none.
 */
    public abstract FileOpenEvent[] getOpenEvents();
}
