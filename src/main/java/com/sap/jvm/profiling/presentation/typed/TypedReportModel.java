/*
 * A report model with a typed title and icon that can be bound to a viewer and a renderer theme,
 * switch themes or drop the viewer, and expose its TypedReportProvider. ensureDataCreated takes a
 * progress reporter and may throw IOException.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.report.ReportModel;

import java.io.IOException;

public interface TypedReportModel extends ReportModel, TypedModel, Resource {

    public void setViewer(ModelViewer viewer, RendererThemeSpec theme);
    
    public void removeViewer();
    
    public void changeTheme(RendererThemeSpec theme);

    public RendererTheme getTheme();
    
    public void ensureDataCreated(ProgressReporter reporter) throws IOException;
    
    public TypedReportProvider getProvider();
    
}
