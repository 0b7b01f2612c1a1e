package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.i18n.I18n;

/**
 * Contains texts which describe known errors of the profiled VM. 
 *
 */
public class GcErrata {

	/*** Identifies that statistics element data contain errata text ***/
	public static final String MARKER_SUFFIX = " \u00B9";
	/**
	 * Prefix for the errata text; its superscript one matches the one in MARKER_SUFFIX, pairing a
	 * marked value with its note.
	 */
	public static final String TEXT_PREFIX = "\u00B9\u207E ";
	
	/**
	 * This method decides whether an errata text for an element should be displayed
	 * @param element the statistics element, that may require an errata text
	 * @param systemInfo systemInfo to determine the JVM version used for profiling
	 * @return errata text for element if an errata is known for profiling SAPJVM,
	 *  otherwise null
	 */
	public static String getErrataText(StatisticValueElement element, SystemInfo systemInfo) {
		// Identity comparison against the listed elements, which only get the note when the
		// profiled VM lacks the reference-handling support checked first. Any other element, or a
		// VM with that support, yields null.
		if (!systemInfo.supportsReallyAdvancedReferenceHandling() &&
				(element == GcEventStatisticValueElement.SOFT_REFERENCE_HANDLING_CPU_TIME ||
				 element == GcEventStatisticValueElement.SOFT_REFERENCE_HANDLING_DURATION ||
				 element == GcEventStatisticValueElement.WEAK_REFERENCE_HANDLING_CPU_TIME ||
				 element == GcEventStatisticValueElement.WEAK_REFERENCE_HANDLING_DURATION ||
				 element == GcEventStatisticValueElement.FINAL_REFERENCE_HANDLING_CPU_TIME ||
				 element == GcEventStatisticValueElement.FINAL_REFERENCE_HANDLING_DURATION ||
				 element == GcEventStatisticValueElement.PHANTOM_REFERENCE_HANDLING_CPU_TIME ||
				 element == GcEventStatisticValueElement.PHANTOM_REFERENCE_HANDLING_DURATION ||
				 element == GcEventStatisticValueElement.JNIWEAK_REFERENCE_HANDLING_CPU_TIME ||
				 element == GcEventStatisticValueElement.JNIWEAK_REFERENCE_HANDLING_DURATION ||
				 element == GcEventStatisticValueElement.TRANSITION_TO_SINGLE_THREADING_CPU_TIME ||
				 element == GcEventStatisticValueElement.TRANSITION_TO_SINGLE_THREADING_DURATION ||
				 element == GcEventStatisticValueElement.JNIWEAK_REFS_ALIVE ||
				 element == GcEventStatisticValueElement.JNIWEAK_REFS_DEADS ||
				 element == GcEventStatisticValueElement.SOFT_REFERENCES_RESURRECTED_BY_POLICY))
			return I18n.___2("This value may be wrong in the profiled VM version. The problem is fixed in newer releases of SAPJVM");
		else
			return null;
	}
}
