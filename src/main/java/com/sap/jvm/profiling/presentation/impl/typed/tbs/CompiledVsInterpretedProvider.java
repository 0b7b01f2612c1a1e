/*
 * Splits sampled time into three fixed rows: compiled, interpreted and native. Columns 0 and 1
 * show elapsed time and CPU time. Each cell reads the single value at index 0 of a
 * MethodTypeStatistic, picks the time or CPU distribution by column, and sums that row's parts of
 * the distribution. The sum is reported as an ElapsedTime relative to getTotalTime(). The
 * statistic is built with one filter that matches any class and any method.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.MethodTypeStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.tbs.TimeDist;
import com.sap.jvm.profiling.snapshot.tbs.elements.RunningType;

/**
 * Implements the provider for the compiled vs. interpreted view.
 */
public class CompiledVsInterpretedProvider extends PerformanceHotspotValueSetProvider<MethodTypeStatistic, RunningType> {
  public CompiledVsInterpretedProvider(final ResourceName aResourceName) {
    super(ProviderUtils.getSimpleSampleSpec(aResourceName, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "methods")), I18n._t(TextType.XTBS, "Compiled Vs. Interpreted"), "profiling/compiled_vs_interpreted.gif", aResourceName);
  }

  @Override
  protected ResourceName getStatisticName() {
    ResourceName baseName = getResourceName().stripLastElement();
    ProfilingSession session = baseName.getSession();
    // One MethodFilter over every class and method means the statistic covers all sampled methods,
    // with no restriction.
    return baseName.addElement(new Elements.CreateMethodTypeStatistic(new MethodFilter[] { new MethodFilter(ClassFilter.createAny(session, "<any>"), "<any>") }));
  }
  
  @Override
  public int getNrOfRows() {
    // The row count is fixed at three, matching the three-entry arrays and the cases of
    // getRowType.
    return 3;
  }

  @Override
  public String getRowColorTag(final int aRowIndex) {
    // The row index selects from a three-element array, so any index outside 0 to 2 throws
    // ArrayIndexOutOfBoundsException.
    return new String[] { "performance.graph.compiled", "performance.graph.interpreted", "performance.graph.native" }[aRowIndex];
  }

  @Override
  public String getRowName(final int aRowIndex) {
    return new String[] { I18n._t(TextType.XCOL, "Compiled"), I18n._t(TextType.XCOL, "Interpreted"), I18n._t(TextType.XCOL, "Native") }[aRowIndex];
  }
  
  @Override
  public String getRowToolTip(final int aRowIndex) {
    return new String[] { I18n._t(TextType.XTOL, "Time spent in compiled methods"), I18n._t(TextType.XTOL, "Time spent in interpreted methods"), I18n._t(TextType.XTOL, "Time spent in native methods") }[aRowIndex];

  }

  @Override
  public RunningType getRowType(final int aRowIndex) {
    // Row order must match the other row methods: 0 compiled, 1 interpreted, 2 native.
    switch(aRowIndex) {
      case 0: return RunningType.COMPILED;
      case 1: return RunningType.INTERPRETED;
      case 2: return RunningType.NATIVE;
    }
    assert (false);
    // This line is reached only for indexes outside 0 to 2 when assertions are disabled, and the
    // caller then receives null.
    return null;
  }

  @Override
  public Quantity getEntry(final int aRowIndex, final int aColumnIndex) {
    // Every row reads the same value at index 0; the row decides which parts of its distribution
    // are summed.
    TimeAndDist time = statistic.getValue(0);
    TimeDist dist;
    if (aColumnIndex == 0) {
      // Column 0 uses the time distribution. Any other column is expected to be 1, the CPU time
      // distribution.
      dist = time.getTimeDistribution();

    } else {
      assert (aColumnIndex == 1);
      dist = time.getCpuTimeDistribution();
    }
    long result = 0;
    if (aRowIndex == 0) {
      // Compiled time adds four parts: compiled, inlined, tier-1 compiled and tier-1 inlined. For
      // example, 40 + 10 + 5 + 5 gives 60.
      result = dist.getCompiledTime() + dist.getInlinedTime() + dist.getCompiledTier1Time() + dist.getInlinedTier1Time();
    } else if (aRowIndex == 1) {
      // The interpreted row uses only the interpreter time. Native interpreter time is counted in
      // the native row instead.
      result = dist.getInterpreterTime();
    } else {
      assert (aRowIndex == 2);
      // The native row adds the native share of the interpreted, compiled, inlined, tier-1
      // compiled and tier-1 inlined times.
      result = dist.getNativeInterpreterTime() + dist.getNativeCompiledTime() + dist.getNativeInlinedTime() + dist.getNativeCompiledTier1Time() + dist.getNativeInlinedTier1Time();
    }
    // The summed time is paired with getTotalTime(), so each cell carries both its own time and
    // the total it belongs to.
    return ElapsedTime.PROTOTYPE.create(result, getTotalTime());
  }
}
