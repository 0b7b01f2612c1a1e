/*
 * Immutable holder for the error reported when parameter tracing could not be enabled: an error
 * type, a message, and the positions of the failing spec and modifier.
 */
package com.sap.jvm.profiling.impl.method.response;

import com.sap.jvm.profiling.method.response.MethodParameterTraceEnableError;

public final class MethodParameterTraceEnableErrorImpl implements MethodParameterTraceEnableError {
	
	private final int type;
	private final String message;
	/**
	 * The combined response's print treats -1 in either index as not set, and it prints the
	 * modifier index only when the spec index is set.
	 */
	private final int specIndex;
	private final int modifierIndex;
	
	public MethodParameterTraceEnableErrorImpl(
			int type, 
			String message,
			int specIndex,
			int modifierIndex) {
		this.type = type;
		this.message = message;
		this.specIndex = specIndex;
		this.modifierIndex = modifierIndex;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public int getModifierIndex() {
		return modifierIndex;
	}

	@Override
	public int getSpecIndex() {
		return specIndex;
	}
	
	@Override
	public int getType() {
		return type;
	}

}
