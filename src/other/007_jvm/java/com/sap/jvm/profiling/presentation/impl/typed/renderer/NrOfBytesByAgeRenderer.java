/*
 * Draws an entry's age distribution as a bar chart. One chart node, decorated once with the
 * percentage-bar theme tag, is cleared and refilled on each call, and a fixed chart is used for
 * size measurement. Groups of entries are merged by summing their distributions into one
 * NrOfBytesByAge.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.AmountByAge;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesByAge;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.BarsChartNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public class NrOfBytesByAgeRenderer extends AmountByAgeRendererBase {

  public static final String NUMBER_TAG = "nrOfBytes.number"; //$NON-NLS-1$

  public static final String PERCENTAGE_TAG = "nrOfBytes.percentage"; //$NON-NLS-1$

  public static final String PERCENTAGE_BAR_TAG = "nrOfBytes.percentage-bar"; //$NON-NLS-1$

  /**
   * Reused by every call, so a returned root shows only the most recent distribution.
   */
  private final BarsChartNode chartNode;

  private final RendererNode rootNode;

  public NrOfBytesByAgeRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener) {
    super(theme, listener);

    this.chartNode = viewer.newBarsChartNode();
    this.rootNode = theme.decorate(PERCENTAGE_BAR_TAG, viewer, this.chartNode);
  }

  public RendererNode getRenderer(ProviderEntry entry, EntryContext context) {
    // Cleared first so that each call starts from an empty chart before one value per bucket is
    // added.
    this.chartNode.clear();

    AmountByAge distribution = (AmountByAge)entry;
    long[] values = distribution.getDistribution();
    for (int i = 0; i < values.length; i++) {
      this.chartNode.addValue(values[i]);
    }
    // The y range runs from 0 to the entry's maximum; the x range covers one slot per bucket, so 8
    // values give 0 to 8.
    this.chartNode.setYAxisRange(0L, distribution.getMax());
    this.chartNode.setXAxisRange(0L, values.length);
    return this.rootNode;
  }

  /**
   * A fixed chart of 16 bars, each at the top of a 0 to 10 range, for size measurement.
   */
  public RendererNode getMaximumVersion(EntryContext context) {
    this.chartNode.clear();

    // one bar per age bucket
    for (int i = 0; i < 16; i++) {
      this.chartNode.addValue(10L);
    }
    this.chartNode.setYAxisRange(0L, 10L);
    return this.rootNode;
  }

  public RendererNode getMinimumVersion(EntryContext context) {
    // Minimum and maximum versions share the same fixed chart.
    return getMaximumVersion(context);
  }

  @Override
  protected AmountByAge getCombinedDistribution(ProviderEntry[] entries) {
    // Sums the entries' distributions and wraps the result as a byte distribution.
    return new NrOfBytesByAge(AmountByAge.getSum(entries));
  }

}
