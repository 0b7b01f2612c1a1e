/*
 * Pairs a chart title with an init step that receives both the chart and its node.
 */
package com.sap.jvm.profiling.viewer.renderer;

import com.sap.jvm.profiling.ui.graph.GraphContainerChart;

public interface ChartNodeInitializer<T extends GraphContainerChart<?>, N extends ChartRendererNode<T, N>>
{
   
   public String getChartTitle();
   
   public void init(T chart, N node);
}
