/*
 * Trace interface whose only member returns the dump's HprofDumpProperties.
 */
package com.sap.jvm.profiling.controller.trace;

import com.sap.jvm.profiling.snapshot.hprof.HprofDumpProperties;

public interface HprofDumpTrace {

    HprofDumpProperties getProperties();

}
