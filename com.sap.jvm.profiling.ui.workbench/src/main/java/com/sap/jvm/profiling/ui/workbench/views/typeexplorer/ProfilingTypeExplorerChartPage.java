/*
 * Shows one pie chart filling the page. The first setInfo call, or the first after the graph
 * container has been disposed, builds the container. Later calls remove all charts from it and add
 * a fresh pie chart for the new data set, so only the latest data is shown.
 */
package com.sap.jvm.profiling.ui.workbench.views.typeexplorer;

import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.swt.controls.GraphContainerControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Container page for charts
 * 
 */
public class ProfilingTypeExplorerChartPage extends Composite {
    /**
     * Both fields are created lazily by setInfo, not by the constructor, and are null until its
     * first call.
     */
    private GraphContainerControl container;
    private PieGraphChart chart;

    public ProfilingTypeExplorerChartPage(Composite parent) {
        super(parent, SWT.NONE);
        // FillLayout makes the single graph container take up the whole page.
        setLayout(new FillLayout());
    }

    public void setInfo(IWorkbenchPart part, PieGraphDataSet data) {
        if (container == null || container.isDisposed()) {
            container = new GraphContainerControl(this, SWT.NONE, 1);
            chart = new PieGraphChart(container.getChartContainer());
            container.getChartContainer().addChart(chart);
            chart.addGraph(data);
            chart.refresh();
        }
        else {
            // Removing every chart before adding the new one keeps the container at exactly one
            // chart.
            container.getChartContainer().removeAllCharts();
            chart = new PieGraphChart(container.getChartContainer());
            container.getChartContainer().addChart(chart);
            chart.addGraph(data);
            chart.refresh();
        }
    }
}
