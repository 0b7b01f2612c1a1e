package com.sap.jvm.profiling.api;

import java.util.List;

/**
 * A method parameter to trace, as given by a user of the profiling API: the method, the index of
 * its parameter, how overriding methods are included and the modifiers applied to the value.
 */
public interface MethodParameterSpec {

	/**
	 * @return the name of the method parameter specification
	 */
	public String getName();

	/**
	 * @return the description of the method parameter specification
	 */
	public String getDescription();

	/**
	 * @return the fully qualified method name, such as <code>'X.run()V'</code>
	 */
	public String getMethod();

	/**
	 * @return the zero-indexed parameter index
	 */
	public int getIndex();

	/**
	 * @return how methods declared in super classes and interfaces are included
	 */
	public IncludeType getIncludeType();

	/**
	 * @return the method parameter modifiers applied to this parameter
	 */
	public List<String> getModifiers();
}
