/*
 * Adapts the list-returning file lookup of the same-named class in the jdk ext util package to a
 * call that fills caller arrays and returns the process count.
 */
package com.sap.jvm.util;

import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * @deprecated use com.sap.jdk.ext.util.ProcessManagement instead
 */
@Deprecated
public final class ProcessManagement {

    private ProcessManagement() {
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static int getProcessesReferencingFile(String file, String[] names, int[] pids) {

        List<com.sap.jdk.ext.util.ProcessManagement.ProcessInfo> pis;

        try {
            pis = com.sap.jdk.ext.util.ProcessManagement.getProcessesReferencingFile(new File(file));
        } catch (IOException e) {
            Trace.error(e);
            return 0;
        }

        // A traced IOException and an empty result both yield 0.
        if (pis == null || pis.isEmpty()) {
            return 0;
        }

        // The full count is returned even when an array is shorter, e.g. 5 processes with 3 slots
        // fill 3 and return 5.
        final int len = pis.size();

        if (names != null) {
            for (int i = 0; i < names.length && i < len; i++) {
                names[i] = pis.get(i).getName();
            }
        }

        if (pids != null) {
            for (int i = 0; i < pids.length && i < len; i++) {
                pids[i] = (int) pis.get(i).getPid();
            }
        }

        return len;
    }
}
