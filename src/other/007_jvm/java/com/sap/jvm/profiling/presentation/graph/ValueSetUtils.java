/*
 * Turns one value-set model into an HTML or CSV viewer. Each method first creates the viewer,
 * copies the model for that viewer, and then gives the copy to the viewer.
 */
package com.sap.jvm.profiling.presentation.graph;

import com.sap.jvm.profiling.presentation.impl.csv.CSVValueSetViewerImpl;
import com.sap.jvm.profiling.presentation.impl.html.HTMLValueSetViewerImpl;
import com.sap.jvm.profiling.viewer.CSVModelViewer;
import com.sap.jvm.profiling.viewer.HTMLModelViewer;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.graph.ValueSetModel;

public class ValueSetUtils {

	public static HTMLModelViewer getHTMLViewer(final ValueSetModel model, final OSThemeSpec osType) {
		
		final HTMLValueSetViewerImpl htmlViewer = new HTMLValueSetViewerImpl(osType);
		// The viewer must exist before the copy, because copy takes it as its argument. The viewer
		// is given the copy, not the caller's model instance.
		final ValueSetModel htmlModel = model.copy(htmlViewer);
		htmlViewer.setModel(htmlModel);
		return htmlViewer;
	}
	
	public static CSVModelViewer getCSVViewer(final ValueSetModel model) {
		
		final CSVValueSetViewerImpl csvViewer = new CSVValueSetViewerImpl();
		final ValueSetModel csvModel = model.copy(csvViewer);
		csvViewer.setModel(csvModel);
		return csvViewer;
	}
}
