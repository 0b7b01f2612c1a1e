package com.sap.jvm.profiling.ui.widgets.vmexplorer;

/**
 * Different ways to start debugging
 */
public enum StartDebuggingVariants {
	/**
	 * The variants cover attaching with or without opening a debug port, and closing it.
	 */
	NONE, OPEN_DEBUG_PORT_AND_ATTACH_DEBUGGER, OPEN_DEBUG_PORT_ONLY, CLOSE_DEBUG_PORT;
}
