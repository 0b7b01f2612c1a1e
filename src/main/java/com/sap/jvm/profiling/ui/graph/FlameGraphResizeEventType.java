/*
 * Links each constant to an int action code. A static map built from values() resolves codes back
 * to constants, and getFromAction returns null for an unknown code.
 */
package com.sap.jvm.profiling.ui.graph;

import java.util.HashMap;

enum FlameGraphResizeEventType {
	MOVE		(9),
	RESIZE_LEFT	(5),
	RESIZE_RIGHT(6);
	
	private final static HashMap<Integer, FlameGraphResizeEventType> types = new HashMap<>(values().length, 1);
	static {
		for (final FlameGraphResizeEventType type : values())
			types.put(type.action, type);
	}

	private final int action;
	
	private FlameGraphResizeEventType(final int action) {
		this.action = action;
	}
	
	static FlameGraphResizeEventType getFromAction(final int action) {
		return (types.get(action));
	}
}
