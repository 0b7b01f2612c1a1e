/*
 * Snapshot entry point for calling-side controllers. Like CalledUtils.createSnapshot, it takes the
 * controller's name, the selection, an optional snapshot name and a progress reporter.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public final class CallingUtils 
{
	public static void createSnapshot(ResourceName controllerName, ResourceName baseName, String name, ProgressReporter reporter) throws IOException
	{
		throw new RuntimeException("Not implemented!");
	}
}
