package com.sap.jvm.debugging.controller.packets.variables;

/**
 * Adds to VariableFilterPacket the settings for showing method return values as variables.
 */
public interface LocalVariableFilterPacket extends VariableFilterPacket {

	boolean includeReturnValuesAsVariables();

	boolean ignoreReturnValuesStoredInLocalVars();

	boolean ignoreReturnValuesUsedAsParameter();

	boolean ignoreReturnValuesUsedAsReceiver();

	/** @return the regular expressions of the methods whose return values are not shown */
	String[] getRegexpsForMethodsToIgnore();
}
