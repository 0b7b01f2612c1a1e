/*
 * Immutable annotation that pairs a text with an integer icon key. The one-argument constructor
 * delegates with ICON_NOT_SET, so an annotation built from text alone carries key 0.
 */
package com.sap.jvm.profiling.snapshot.gc;

public class GcTimeSeriesAnnotation {
	/**
	 * Icon key used if no icon is specified.
	 */
	public static final int ICON_NOT_SET = 0;
	
	public static final int ICON_FULL_GC = 1;
	public static final int ICON_GC_LOCKER = 2;
	public static final int ICON_GC_CONCMODE_FAILURE = 3;
	
	private final int iconKey;
	private final String text;

	public GcTimeSeriesAnnotation(String text) {
		this(text, ICON_NOT_SET);
	}

	public GcTimeSeriesAnnotation(String text, int iconKey) {
		this.text = text;
		this.iconKey = iconKey;
	}

	public String getText() {
		return this.text;
	}

	public int getIconKey() {
		return this.iconKey;
	}
}
