/*
 * Names each kind of input validator and pairs it with a readable description.
 */
package com.sap.jvm.profiling.snapshot.filter;

public enum InputValidatorIdentifier {
	UNKNOWN("Unknown Validator"), MPT_ARRAY_VALIDATOR("Array Validator"), MPT_CAST_VALIDATOR("Cast Validator"), MPT_FIELD_VALIDATOR("Field Validator"), MPT_MODIFIER_METHOD_VALIDATOR(
			"Modifier Method Validator"), MPT_MODIFIER_STATIC_METHOD_VALIDATOR("Modifier Static Method Validator"), METHOD_NAME_VALIDATOR("Method Name Validator"), METHOD_DEF_VALIDATOR(
			"Method Definition Validator"), CLASS_DEF_VALIDATOR("Class Definition Validator");

	private String descr;

	private InputValidatorIdentifier(String descr) {
		this.descr = descr;
	}

	/**
	 * Returns the text given in the constant's declaration, e.g. "Cast Validator".
	 */
	public String getDescription() {
		return this.descr;
	}
}
