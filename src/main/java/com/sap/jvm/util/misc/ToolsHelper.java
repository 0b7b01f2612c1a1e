/*
 * Configures the tracing shared by the command line tools in one call: it picks the default level
 * and decides whether traces go to a file or to stderr.
 */
package com.sap.jvm.util.misc;

import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer.TraceLevel;

/**
 * Settings shared by the command line tools.
 */
public final class ToolsHelper {

    private ToolsHelper() {
    }

    /**
     * Sets up tracing for a tool: verbose traces everything, otherwise only errors. With a trace
     * file the traces go to that file, else to stderr.
     */
    public static void setToolsTracingLevel(boolean verbose, String traceFileName) {
        Trace.setDefaultTraceLevel(verbose ? TraceLevel.DEBUG : TraceLevel.ERROR);
        if (traceFileName != null) {
            // Stderr output is switched off before the file is tried. If the file cannot be
            // opened, the message printed to System.err is the only notice, because this method
            // does not switch stderr tracing back on.
            Trace.disableStdErrOutput();
            if (!Trace.enableFileOutput(traceFileName, verbose)) {
                System.err.println("Could not write traces to file " + traceFileName);
            }
        } else {
            Trace.enableStdErrOutput(verbose);
        }
    }
}
