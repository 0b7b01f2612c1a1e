package com.sap.jvm.debugging.ui.swing.source;

/**
 * What a source view of the Swing debugger shows: the class's source file, its decompiled
 * source, or its disassembled byte code.
 */
public enum EditorType {
	SOURCE,
	DECOMPILED_SOURCE,
	DISASSEMBLED_SOURCE
}
