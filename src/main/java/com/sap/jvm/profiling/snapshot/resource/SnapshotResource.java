/*
 * Resource that writes itself to a ResourceWriter while reporting progress, and can estimate the
 * work of that write beforehand.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public interface SnapshotResource extends Resource {

	void write(ResourceWriter writer, ProgressReporter progressReporter) throws IOException;

	long calculateWriteWork();

}
