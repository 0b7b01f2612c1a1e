/*
 * Value holder whose fields are set once in the constructor and returned as stored by the getters.
 */
package com.sap.jvm.profiling.method.command;

import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;

import java.util.List;

/**
 * A method parameter the user asks to trace: the parameter index of a method, the methods that
 * override it to include, and the modifiers the parameter is read with.
 */
public class RequestedMethodParameter {
	private final String name;
	private final String description;
	private final String method;
	private final int index;
	private final MethodParameterIncludeType includeType;
	/**
	 * The list is kept as passed, not copied, so changes the caller makes to it show through
	 * getModifiers.
	 */
	private final List<String> modifiers;

	public RequestedMethodParameter(String name, String description, String method, int index,
			MethodParameterIncludeType includeType, List<String> modifiers) {
		this.name = name;
		this.description = description;
		this.method = method;
		this.index = index;
		this.includeType = includeType;
		this.modifiers = modifiers;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getMethod() {
		return method;
	}

	public int getIndex() {
		return index;
	}

	public MethodParameterIncludeType getIncludeType() {
		return includeType;
	}

	public List<String> getModifiers() {
		return modifiers;
	}

	@Override
	public String toString() {
		// For name p, method m and index 2 this gives p (m, parameter 2, then the include type and
		// the modifiers list, such as [a, b], closed by a bracket.
		return name + " (" + method + ", parameter " + index + ", " + includeType + ", modifiers " + modifiers + ")";
	}
}
