package com.sap.jvm.profiling.presentation.renderer;

/**
 * Decides when a link reacts: always, or only while hovering with ctrl held.
 */
public enum LinkType {
	/**
	 * Link is always active.
	 *
	 */
	ALWAYS,
	/**
	 * Link is only active if mouse hovers over the link while ctrl is pressed.
	 *
	 */
	CTRL_AND_HOVER_ACTIVE
}
