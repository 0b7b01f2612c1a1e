package com.sap.jvm.profiling;

/**
 * Special profiling session which only supports offline profiling. An offline profiling session can be
 * switched between a file based and an input stream - based reading.
 */
public interface OfflineProfilingSession extends ProfilingSession {

    /**
     * Retrieves the name of the profiling file associated with this offline session. The name of the profiling file
     * can be unknown (if this session was created by a {@link InputStream}) - in this case <code>null</code> will be
     * returned.
     * 
     * @return The name of the file underlying this session, or <code>null</code> in case it is unknown.
     */
    String getFilename();

    /**
     * @return <code>true</code> in case the file is a so called chunked file.
     */
    boolean usesChunkedFile();

    /**
     * Changes the file backing the profiling session, it is the responsibility of the caller to ensure that changing
     * the session filename is valid operation. The change isn't possible in case this session was created by an
     * {@link InputStream}. In that case a {@link RuntimeException} is thrown.
     * 
     * @param filename
     *            New name of the profiling file to set.
     */
    void changeFilename(String filename);

}
