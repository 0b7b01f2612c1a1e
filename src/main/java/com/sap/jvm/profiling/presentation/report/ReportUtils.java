/*
 * Creates an HTML exporter for a report: the report model is copied with a new HTML viewer, and
 * that copy is handed, with the theme, to the HTML report exporter.
 */
package com.sap.jvm.profiling.presentation.report;

import com.sap.jvm.profiling.presentation.impl.html.HTMLModelViewer;
import com.sap.jvm.profiling.presentation.impl.html.HTMLReportExporter;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedReportModel;
import com.sap.jvm.profiling.presentation.typed.XmlModelExporter;
import com.sap.jvm.profiling.viewer.HTMLModelExporter;
import com.sap.jvm.profiling.viewer.report.ReportModel;

public class ReportUtils {

	public static HTMLModelExporter getHTMLExporter(ReportModel model, RendererThemeSpec theme) {
		HTMLModelViewer viewer = new HTMLModelViewer();
		// The cast throws ClassCastException if the copy is not a TypedReportModel.
		TypedReportModel copy = (TypedReportModel) model.copy(viewer);
		return new HTMLReportExporter(copy, theme);
	}

	public static XmlModelExporter getXmlExporter(ReportModel model) {
		return null;
	}

}
