package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.snapshot.impl.mpt.util.InputArrayDefValidator;
import com.sap.jvm.profiling.snapshot.impl.mpt.util.InputCastDefValidator;
import com.sap.jvm.profiling.snapshot.impl.mpt.util.InputClassDefValidator;
import com.sap.jvm.profiling.snapshot.impl.mpt.util.InputMethodNameDefValidator;
import com.sap.jvm.profiling.snapshot.impl.mpt.util.InputModifierDefValidator;
import com.sap.jvm.profiling.snapshot.impl.mpt.util.InputModifierMethodDefValidator;
import com.sap.jvm.profiling.snapshot.impl.mpt.util.InputStaticMethodValidator;
import com.sap.jvm.profiling.snapshot.impl.mpt.util.InputStaticMethodWithoutReturnClassValidator;

/**
 * This class provides the means for verifying method definitions, casts and array definitions
 */
public abstract class MethodParameterValidatorFactory {
	
	/**
	 * Returns an array index validator
	 * 
	 * @return The validator
	 */
	public static InputValidator getArrayIndexValidator() {
		// Every getter returns a new validator instance, so callers may keep per-use state in it.
		return new InputArrayDefValidator();
	}
	
	/**
	 * Returns a class cast validator
	 * 
	 * @return The validator
	 */
	public static InputValidator getCastValidator() {
		return new InputCastDefValidator();
	}
	
	/**
	 * Returns a simple method definition validator
	 * 
	 * @return The validator
	 */
	public static InputValidator getSimpleMethodValidator() {
		return new InputModifierMethodDefValidator();
	}
		
	/**
	 * Returns a static method definition validator
	 * 
	 * @return The validator
	 */
	public static InputValidator getStaticMethodValidator() {
		return new InputStaticMethodValidator();
	}		  
	/**
	 * Returns a static method eliminator for returned class name
	 * 
	 * @return The validator
	 */
	public static InputValidator getStaticMethodWhithoutReturnClassValidator() {
		return new InputStaticMethodWithoutReturnClassValidator();
	}
	/**
	 * Returns a field definition validator
	 * 
	 * @return The validator
	 */
	public static InputValidator getFieldValidator() {
		// Fields are validated with the same validator type as casts.
		return new InputCastDefValidator();
	}
	/**
	 * Returns a method definition validator
	 * 
	 * @return The validator
	 */
	public static InputMethodDefValidator getMethodValidator() {
		// The return type is this package's InputMethodDefValidator, so the implementation class
		// of the same simple name needs its full name.
		return new com.sap.jvm.profiling.snapshot.impl.mpt.util.InputMethodDefValidator();
	}
	/**
	 * Returns a modifier validator
	 * 
	 * @return The validator
	 */
	public static InputValidator getModifierValidator() {
		return new InputModifierDefValidator();
	}
	/**
	 * Returns a classdef/interface validator
	 * 
	 * @return The validator
	 */
	public static InputValidator getClassDefValidator() {
		return new InputClassDefValidator();
	}

	/**
	 * Returns a method name validator
	 * 
	 * 
	 * @return The validator
	 */
	public static InputValidator getMethodNameValidator() {
		return new InputMethodNameDefValidator();
	}
	
	/**
	 * Updates data for a modifier validator
	 * @param inputValidator The validator to be modified
	 * @param path The containing named typed
	 */
	public static void updateParent(InputValidator inputValidator, String path) {
		((InputModifierDefValidator) inputValidator).setParentType(path);
	}
	
	/**
	 * Returns true if string could be a modifier method definition
	 * @param string The String to check
	 * @return The result
	 */
	public static boolean isModifierMethod(String string) {
		// The whole string must match either the modifier method pattern or the static method
		// pattern.
		return InputModifierMethodDefValidator.METHOD.matcher(string).matches() || InputStaticMethodValidator.METHOD.matcher(string).matches();
	}
}
