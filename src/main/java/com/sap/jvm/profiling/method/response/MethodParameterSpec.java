package com.sap.jvm.profiling.method.response;

import java.util.List;

/**
 * A method parameter specification.
 *
 */
public interface MethodParameterSpec {
	
	/**
	 * Returns the default name of the method parameter specification.
	 * 
	 * @return the default name of the method parameter specification
	 */
	public String getName();
	
	/**
	 * Returns the description of the method parameter specification.
	 * 
	 * @return the description of the method parameter specification
	 */
	public String getDescription();
	
	/**
	 * Returns the fully qualified method name, such as <code>'X.run()V'</code> (based on the requested include type).
	 * 
	 * @return the fully qualified method name
	 */
	public String getMethod();

	/**
	 * Returns the zero-indexed parameter index.
	 * 
	 * @return the zero-indexed parameter index
	 */
	public int getIndex();
	
	/**
	 * Returns the specific include type for this parameter.
	 * 
	 * @return the specific include type for this parameter
	 */
	public MethodParameterIncludeType getIncludeType();
	
	/**
	 * Returns the list of method parameter modifiers applied to this parameter.
	 * 
	 * @return the list of method parameter modifiers applied to this parameter
	 */
	public List<String> getModifiers();
	
	/**
	 * Returns the Java type of the method parameter.
	 * 
	 * @return the Java type of the method parameter
	 */
	public String getParameterType();
	
}
