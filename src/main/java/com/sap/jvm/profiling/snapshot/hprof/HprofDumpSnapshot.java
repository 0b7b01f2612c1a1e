/*
 * Snapshot whose extra data is an HprofDumpProperties object.
 */
package com.sap.jvm.profiling.snapshot.hprof;

import com.sap.jvm.profiling.snapshot.Snapshot;

/**
 * An hprof dump snapshot.
 */
public interface HprofDumpSnapshot extends Snapshot {
	HprofDumpProperties getProperties();
}
