/*
 * Links are registered per location as a fixed resource, a resolver or a handler;
 * getResourceNameForLink answers with a resource and handleLink with whether a handler acted.
 */
package com.sap.jvm.profiling.viewer.report;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.viewer.ModelViewer;

import java.io.File;

/**
 * A report shown in a viewer. Its links lead either to resources (through fixed locations or
 * resolvers) or to handlers.
 */
public interface ReportModel {

	ModelViewer getViewer();

	/**
	 * Returns a copy of this report that renders into the given viewer.
	 */
	ReportModel copy(ModelViewer newViewer);

	/**
	 * Its outcome, including failure, reaches listeners through ReportModelListener.dataCreated.
	 */
	void createData();

	void addListener(ReportModelListener listener);

	boolean removeListener(ReportModelListener listener);

	File getReportDataDirectory();

	void addLinkLocation(String location, ResourceName resource);

	/**
	 * A resolver receives the link's options, unlike a fixed location from addLinkLocation.
	 */
	void setLinkResolver(String location, ReportLinkResolver resolver);

	void setLinkHandler(String location, ReportLinkHandler handler);

	/**
	 * @return the resource a link opens, or null if the location is unknown
	 */
	ResourceName getResourceNameForLink(String location, String arguments);

	/**
	 * @return true if a handler took the link
	 */
	boolean handleLink(ReportLinkHandler.LinkVisualizer linkVisualizer, String location, String arguments);
}
