package com.sap.jvm.profiling.presentation.typed;

/**
 * Tool tips {@link String} array
 */
public final class ToolTips {
	/**
	 * Keeps the varargs array itself, and the getter returns it uncopied.
	 */
	public ToolTips(String... tooltips) {
		this.toolTips = tooltips;
	}
	
	private final String[] toolTips;

	/**
	 * @return the toolTips
	 */
	public String[] getToolTips() {
		return this.toolTips;
	}
}
