package com.sap.jvm.profiling.api;

import java.util.List;

/**
 * A method parameter to be recorded by the method parameter trace: the parameter with index
 * <code>index</code> of method <code>method</code>, under the given name and description.
 */
public class MethodParameterSpec {

	private final String name;
	private final String description;
	private final String method;
	private final int index;
	private final IncludeType includeType;
	private final List<String> modifiers;

	public MethodParameterSpec(String name, String description, String method, int index,
			IncludeType includeType, List<String> modifiers) {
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

	public IncludeType getIncludeType() {
		return includeType;
	}

	public List<String> getModifiers() {
		return modifiers;
	}
}
