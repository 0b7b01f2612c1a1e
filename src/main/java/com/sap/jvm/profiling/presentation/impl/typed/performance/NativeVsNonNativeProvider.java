/*
 * Shows how time splits between native and non-native methods as a two-row value set. Each row is
 * driven by a method filter over the same snapshot. getStatisticName builds the two filters, keeps
 * them for getRowType, and names a method type statistic made from them. The per-row lookups
 * (colour tag, name, tooltip, filter) use fixed arrays in one shared order: index 0 is native and
 * index 1 is non-native. Cell values are read from the resulting statistic through ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.FilterParseException;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.performance.MethodTypeStatistic;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateMethodTypeStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.tracing.Trace;

/**
 * A time distribution statistic provider for native and non-native methods. The
 * underlying analysis is the {@link MethodTypeStatistic}.
 * 
 */
public class NativeVsNonNativeProvider
    extends
    PerformanceHotspotValueSetProvider<MethodTypeStatistic, MethodFilter> {

  /**
   * Filled only inside getStatisticName, so getRowType relies on that method having already run;
   * index 0 is the native filter and index 1 the non-native one.
   */
  private MethodFilter[] filters;

  /**
   * Standard constructor.
   * 
   * @param resourceName The name of the resource represented by this provider.
   */
  public NativeVsNonNativeProvider(ResourceName resourceName) {
    // The sample column spec gets a localized phrase with "methods" put into its {0} placeholders,
    // followed by the tab title and the icon key.
    super(ProviderUtils.getSampleSpec(resourceName, I18n.__(
        "Entity, ex: ... affected by {0}, ... time spent in {0}", "methods")),
        I18n._t(TextType.XTBS, "Native Vs. Non-Native"),
        "profiling/native_vs_nonnative.gif", resourceName);
  }

  @Override
  protected ResourceName getStatisticName() {
    // The provider's own element is removed so that the statistic element is added beside it,
    // under the same parent resource.
    ResourceName baseName = getResourceName().stripLastElement();
    ProfilingSession session = baseName.getSession();
    try {
      // The filter order must match the colour tag, name and tooltip arrays below, because every
      // one of them is indexed by the same rowId.
      filters = new MethodFilter[] {
          new MethodFilter(session, "native", "is_native"),
          new MethodFilter(session, "non-native", "!is_native") };

      return baseName.addElement(new CreateMethodTypeStatistic(filters));
    } catch (FilterParseException e) {
      // If a filter expression fails to parse, the error is traced and no statistic name is
      // returned.
      Trace.error("Could not create method filter", e);
      return null;
    }
  }

  @Override
  public int getNrOfRows() {
    // The row count comes from the computed statistic, not from the length of the fixed arrays; a
    // rowId above 1 would overrun them.
    return statistic.size();
  }

  @Override
  public String getRowColorTag(int rowId) {
    final String[] colorTags = new String[] { "performance.graph.native",
        "performance.graph.non-native" };
    return colorTags[rowId];
  }

  @Override
  public String getRowName(int rowId) {
    final String[] names = new String[] { I18n._t(TextType.XCOL, "Native"),
        I18n._t(TextType.XCOL, "Non Native") };
    return names[rowId];
  }

  @Override
  public String getRowToolTip(int rowId) {
    final String[] tooltips = new String[] {
        I18n._t(TextType.XTOL, "Time spent in native methods"),
        I18n._t(TextType.XTOL, "Time spent in non-native methods") };
    return tooltips[rowId];
  }

  @Override
  public MethodFilter getRowType(int rowId) {
    return filters[rowId];
  }

  @Override
  public Quantity getEntry(int rowId, int columnId) {
    // The statistic is read as a plain ValueStatistic, so columnId is passed through to
    // ProviderUtils without any offset.
    return (Quantity) ProviderUtils.getEntry(rowId, columnId,
        (ValueStatistic<?, ?>) statistic, this);
  }
}
