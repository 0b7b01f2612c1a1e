package com.sap.jvm.profiling;

/**
 * Special profiling session which only supports online profiling.
 */
public interface OnlineProfilingSession extends ProfilingSession {

    /**
     * @return the name of the backup file (optional since not all connections must create a backup file).
     */
    String getBackupFileName();

    /**
     * @return the online connection to the JVM
     */
    Connection getConnection();

}
