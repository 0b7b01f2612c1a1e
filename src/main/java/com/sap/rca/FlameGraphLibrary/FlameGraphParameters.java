/*
 * Global settings read across the flame graph library: a version text, a mutable trace level, the
 * patterns that mark and decode page-link frames, and two ready-made color schemes.
 */
package com.sap.rca.FlameGraphLibrary;

/**
 * Settings shared by the flame graph library.
 */
public final class FlameGraphParameters {

	public static final String FlameGraphVersion = "Flame Graph library 1.0";

	/** Trace output of {@link FlameGraph#writeTrace} up to this level; 0 is silent. */
	public static int traceLevel = 0;

	/**
	 * Frames naming a page of the formatted developer trace, like "devtrace page 42". They show
	 * their name only and jump to that page when clicked.
	 */
	public static final String linkerPattern = "devtrace page \\d+";

	/** Extracts the page number from a frame matching {@link #linkerPattern}. */
	public static final String linkerExtractorPattern = "\\d+$";

	/**
	 * Both schemes use hashing, so a frame keeps its color in every graph drawn with them.
	 * ColorSchemeDefault holds only final fields, so a single instance can be shared.
	 */
	public static final ColorScheme colorSchemeHot = new ColorSchemeDefault(ColorSchemeDefault.PALETTE_HOT, true);

	public static final ColorScheme colorSchemeMem = new ColorSchemeDefault(ColorSchemeDefault.PALETTE_MEM, true);

	private FlameGraphParameters() {
	}
}
