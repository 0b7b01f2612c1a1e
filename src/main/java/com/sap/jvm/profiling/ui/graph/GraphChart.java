/*
 * Contract for a chart that holds graphs of one dataset type and draws them through a Renderer.
 * Graphs can be added, listed and cleared. Work can run asynchronously under a job name, with a
 * flag for status-line use. The legend, background, an initializer and a single accessibility
 * listener are configurable.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.accessibility.AccessibilityStateListener;
import com.sap.jvm.profiling.ui.graph.accessibility.AccessibleControl;
import com.sap.jvm.profiling.ui.graph.dataset.DataSet;
import com.sap.jvm.profiling.ui.graph.progress.ProgressRunnable;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.List;

public interface GraphChart<T extends DataSet> extends AccessibleControl {

	public Renderer getRenderer();
	
	public void addGraph(T graph);
	
	public List<T> getAllGraphs();

	public void removeAllGraphs();
	
	public void setInitializer(Runnable initializer);
	
	public void performAsync(ProgressRunnable toRun, String jobName, boolean statusline);
	
	public void refresh();

	public void enableLegend(boolean b);

	public boolean isLegendEnabled();

	public void setBackground(Color color);
	
	public void setAccessibilityStateListener(AccessibilityStateListener listener);
	
	public void removeAccessibilityStateListener();
	
}
