/*
 * Decides whether a GC statistic value element needs an errata note for the profiled VM. It also
 * provides the marker and prefix strings used with that note.
 */
package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.i18n.I18n;

/**
 * Static helper class for errata handling in GC statistics.
 *
 */
public class GcErrata {

  /**
   * Both constants contain the character U+00B9; the suffix puts a space before it and the prefix
   * puts U+207E and a space after it.
   */
  public static final String MARKER_SUFFIX = " \u00B9";
  public static final String TEXT_PREFIX = "\u00B9\u207E ";

  /**
   * Returns localized errata text, or null when no note applies. Elements are compared by identity
   * against a fixed set of GcEventStatisticValueElement constants.
   */
  public static String getErrataText(final StatisticValueElement element, final SystemInfo systemInfo) {
    final String result;
    // Checked first, so on a VM that supports advanced reference handling every element, listed or
    // not, yields null.
    if (systemInfo.supportsReallyAdvancedReferenceHandling()) {
      result = null;
    } else if (element == GcEventStatisticValueElement.SOFT_REFERENCE_HANDLING_CPU_TIME
        || element == GcEventStatisticValueElement.SOFT_REFERENCE_HANDLING_DURATION
        || element == GcEventStatisticValueElement.WEAK_REFERENCE_HANDLING_CPU_TIME
        || element == GcEventStatisticValueElement.WEAK_REFERENCE_HANDLING_DURATION
        || element == GcEventStatisticValueElement.FINAL_REFERENCE_HANDLING_CPU_TIME
        || element == GcEventStatisticValueElement.FINAL_REFERENCE_HANDLING_DURATION
        || element == GcEventStatisticValueElement.PHANTOM_REFERENCE_HANDLING_CPU_TIME
        || element == GcEventStatisticValueElement.PHANTOM_REFERENCE_HANDLING_DURATION
        || element == GcEventStatisticValueElement.JNIWEAK_REFERENCE_HANDLING_CPU_TIME
        || element == GcEventStatisticValueElement.JNIWEAK_REFERENCE_HANDLING_DURATION
        || element == GcEventStatisticValueElement.TRANSITION_TO_SINGLE_THREADING_CPU_TIME
        || element == GcEventStatisticValueElement.TRANSITION_TO_SINGLE_THREADING_DURATION
        || element == GcEventStatisticValueElement.JNIWEAK_REFS_ALIVE
        || element == GcEventStatisticValueElement.JNIWEAK_REFS_DEADS
        || element == GcEventStatisticValueElement.SOFT_REFERENCES_RESURRECTED_BY_POLICY) {
      // Reached only for the reference-handling CPU times and durations, the single-threading
      // transition times, the JNI weak alive and dead counts, and soft references resurrected by
      // policy.
      result = I18n._s("This value may be wrong in the profiled VM version. The problem is fixed in newer releases of SAPJVM");
    } else {
      result = null;
    }
    return result;
  }
}
