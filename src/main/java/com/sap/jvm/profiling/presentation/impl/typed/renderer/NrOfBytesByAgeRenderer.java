/*
 * Draws a byte amount distributed by age as a bar chart inside a themed cell, and merges grouped
 * rows into a new distribution. getRenderer clears the one shared chart node, adds one bar per
 * bucket and scales the axes from the data. getCombinedDistribution merges several entries by
 * summing them into a new NrOfBytesByAge.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.AmountByAge;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesByAge;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.BarsChartNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public class NrOfBytesByAgeRenderer extends AmountByAgeRendererBase {
  public static final String NUMBER_TAG = "nrOfBytes.number";
  public static final String PERCENTAGE_TAG = "nrOfBytes.percentage";
  public static final String PERCENTAGE_BAR_TAG = "nrOfBytes.percentage-bar";
  private final BarsChartNode chartNode;
  private final RendererNode rootNode;

  /**
   * Constructor
   * 
   * @param viewer The viewer for which the renderer is used
   * @param theme The data type theme containing the renderers
   */
  public NrOfBytesByAgeRenderer(final ModelViewer viewer, final RendererThemeImpl theme) {
    super(viewer,theme);
    chartNode = viewer.newBarsChartNode();
    rootNode = theme.decorate(PERCENTAGE_BAR_TAG, viewer, chartNode);
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext model, ColumnContext column) {
    // Clearing first matters because the chart node is reused; without it, bars from the previous
    // entry would remain.
    chartNode.clear();
    AmountByAge distribution = (AmountByAge) entry;
    long[] values = distribution.getDistribution();
    for (int n=0; n<values.length; ++n) {
      chartNode.addValue(values[n]);
    }
    // For example, values {3, 7, 2} with max 7 give three bars, a Y range of 0 to 7 and an X range
    // of 0 to 3.
    chartNode.setYAxisRange(0, distribution.getMax());
    chartNode.setXAxisRange(0, values.length);
    return rootNode;
  }

  /**
   * {@inheritDoc}
   */
  public RendererNode getMaximumVersion(final RendererInfo rendererCell, final EntryContext model, final ColumnContext column) {
    chartNode.clear();
    // Sixteen equal bars of height 10 against a Y range of 0 to 10 form a fixed sample chart.
    for (int n=0; n<16; ++n) {
      chartNode.addValue(10);
    }
    chartNode.setYAxisRange(0, 10);
    return rootNode;
  }

  @Override
  protected AmountByAge getCombinedDistribution(ProviderEntry[] entries) {
    return new NrOfBytesByAge(AmountByAge.getSum(entries));
  }
}
