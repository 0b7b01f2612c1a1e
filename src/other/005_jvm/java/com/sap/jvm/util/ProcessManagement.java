package com.sap.jvm.util;

import com.sap.jvm.APIFactory;

/**
 * Provides process management functions, for example for looking up local processes by file handles.
 */
public final class ProcessManagement {
    
    private ProcessManagement() {
        // Make default constructor private for utility class
    }

    /**
     * Gets processes referencing the given file name.
     *
     * First the count of matching processes is returned. Furthermore for each index i, if pids is not null
     *  then pids[i] is the id of the matching process and if names is not null then names[i] is the command name.
     *
     * @param file to search for
     * @param names array for command names that get filled in
     * @param pids array for process IDs that get filled in
     *
     * @return number of matching processes that fit in the arrays
     */
    public static int getProcessesReferencingFile(String file, String[] names, int[] pids) {
        // Lookup and array filling are done entirely in APIFactory. No checks on the file name or
        // array sizes happen here.
        return APIFactory.getProcessesReferencingFile(file, names, pids);
    }
}
