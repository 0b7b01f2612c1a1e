/*
 * Handles one kind of resource: canHandle selects it by ResourceName, then it writes, reads or
 * creates the Resource under a ProgressReporter, and calculateWriteWork returns a long work amount
 * for a write.
 */
package com.sap.jvm.profiling.resource;

import java.io.IOException;

public interface ResourceHandler {
	boolean canHandle(ResourceName resourceName);

	void write(ResourceName resourceName, Resource resource, ResourceWriter writer, ProgressReporter reporter) throws IOException;
	long calculateWriteWork(ResourceName resourceName, Resource resource);

	Resource read(ResourceName resourceName, ResourceReader reader, ProgressReporter reporter) throws IOException;

	Resource create(ResourceName resourceName, ProgressReporter reporter) throws IOException;
}
