/*
 * Gets the options too, so one registered location can open different resources per link.
 */
package com.sap.jvm.profiling.viewer.report;

import com.sap.jvm.profiling.resource.ResourceName;

/**
 * Maps a link of a report, given by its location and options, to the resource it opens.
 */
public interface ReportLinkResolver {

	ResourceName getResourceName(String location, String options);
}
