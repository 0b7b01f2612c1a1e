package com.sap.jvm.profiling.method.response;

/**
 * An error returned when a method parameter could not be enabled.
 *
 */
public interface MethodParameterTraceEnableError {

	/**
	 * Error type for any other error.
	 */
	int OTHER							= 0;
	/**
	 * Error type indicating  an invalid traced method
	 */
	int INVALID_TRACED_METHOD 			= 1;
	/**
	 * Error type indicating an invalid parameter index.
	 */
	int INVALID_INDEX 					= 2;
	/**
	 * Error type indicating an invalid method modifier.
	 */
	int INVALID_METHOD_MODIFIER 		= 3;
	/**
	 * Error type indicating an invalid parameter to trace.
	 */
	int INVALID_PARAM_TO_TRACE 			= 4;
	/**
	 * Error type indicating an invalid modifier for the parameter.
	 */
	int INVALID_MODIFIER_FOR_PARAM 		= 5;
	/**
	 * Error type indicating an invalid array element modifier.
	 */
	int INVALID_ARRAY_ELEMENT_MODIFIER 	= 6;
	/**
	 * Error type indicating an invalid class cast modifier.
	 */
	int INVALID_CLASS_CAST_MODIFIER 	= 7;
	/**
	 * Error type indicating an invalid field modifier.
	 */
	int INVALID_FIELD_MODIFIER 			= 8;
	/**
	 * Error type indicating an invalid static method modifier.
	 */
	int INVALID_STATIC_METHOD_MODIFIER 	= 9;
	/**
	 * Error type indicating a modifier on a method parameter.
	 */
	int MODIFIER_ON_METHOD_PARAMETER	= 10;
	
	/**
	 * Returns the type of the error.
	 * 
	 * @return the type of the error
	 */
	public int getType();

	/**
	 * Returns the error message.
	 * @return the error message
	 */
	public String getMessage();

	/**
	 * Returns the spec index that is bound to this error. The index is used to identify a {@link MethodParameterSpec} within an request.
	 * @return the spec index that is bound to this error
	 */
	public int getSpecIndex();

	/**
	 * Returns the modifier index that is bound to this error.
	 * @return the modifier index that is bound to this error
	 */
	public int getModifierIndex();

}
