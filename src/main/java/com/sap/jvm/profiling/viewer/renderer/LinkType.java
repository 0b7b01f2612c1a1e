/*
 * Consumers choose between these two constants; there is no off state.
 */
package com.sap.jvm.profiling.viewer.renderer;

/**
 * Decides when a link node reacts: always, or only while hovering with ctrl held.
 */
public enum LinkType {
	ALWAYS,
	CTRL_AND_HOVER_ACTIVE
}
