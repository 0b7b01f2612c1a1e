/*
 * Formats a data value as caption text, given the current major tick interval width.
 */
package com.sap.jvm.profiling.ui.graph.axes;

public interface FlameGraphAxisCaptionProvider {

	String provideCaption(long valueInDataUnit, long majorIntervalWidthInDataUnit);
}
