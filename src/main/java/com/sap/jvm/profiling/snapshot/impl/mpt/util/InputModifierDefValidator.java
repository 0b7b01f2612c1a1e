package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

/**
 * Validates input written against a parent type by passing it through a chain of sub-validators
 * and adopting the one the chain settles on. setParentType must be called first: it stores the
 * type only when it matches CLASS, and a null type makes every non-blank input fail. Array parent
 * types use a chain that starts with the array validator. The adopted validator becomes
 * currentValidator, which drives getIdentifier and getRecognizedParts. A complete static-method
 * match is further required to take exactly the parent type as its parameter.
 */
public class InputModifierDefValidator extends InputValidator {
	private static final String BOOLEAN = "boolean";
	private static final String BYTE = "byte";
	private static final String CHAR = "char";
	private static final String DOUBLE = "double";
	private static final String FLOAT = "float";
	private static final String INT = "int";
	private static final String LONG = "long";
	private static final String SHORT = "short";
	private static final String VOID = "void";
	/**
	 * Chains are per instance, and each sub-validator keeps its own state between calls; earlier
	 * entries are tried first.
	 */
	private final InputValidator[] ARRAY_CLASS_CHAIN = {new InputArrayDefValidator(), new InputCastDefValidator(), new InputModifierMethodDefValidator(), new InputStaticMethodValidator(), new InputFieldDefValidator()}; 
	private final InputValidator[] CLASS_CHAIN = {new InputCastDefValidator(), new InputModifierMethodDefValidator(), new InputStaticMethodValidator(), new InputFieldDefValidator()}; 
	/**
	 * Shown instead of the array validator's parts when that validator recognizes nothing; it then
	 * holds the element type.
	 */
	private final InputPart[] PARENT_TYPE = {new InputPart(ContentType.RETURN_CLASS)};
	private String parentType;
	
	
	private InputValidator currentValidator;
	
	public void setParentType(String parentType) {
		if (parentType != null && parentType.trim().length() != 0) {
			if (!CLASS.matcher(parentType).matches()) {
				this.parentType = null;
			}else {
				this.parentType = parentType;
			}
		}else {
			this.parentType = null;
		}
	}
	
	@Override
	public InputValidatorIdentifier getIdentifier() {
		return currentValidator == null ? InputValidatorIdentifier.UNKNOWN :  currentValidator.getIdentifier();
	}

	@Override
	protected void validate(String input) {
		// Blank input is valid without running the chain; currentValidator keeps whatever an
		// earlier call set.
		if (input.trim().length() == 0) {
			setValidIn();
			return;
		} else if (parentType == null) {
			setErrMsg(I18n.___2("invalid parent type!"));
			return;
		}else if (isPrimitive(parentType)) {
			setErrMsg(I18n.___2("the parent type could not be primitive!"));
			return;
		}
		// Example: parent "x.Y[][]" has its last '[' at index 5, so PARENT_TYPE gets "x.Y[]".
		if (parentType.endsWith("[]")) {
			processValidatorChain(input, ARRAY_CLASS_CHAIN);
			if (currentValidator.getRecognizedParts() == null) {
				PARENT_TYPE[0].update(parentType.substring(0, parentType.lastIndexOf('[')), ContentType.RETURN_CLASS);
			}
		}else {
			processValidatorChain(input, CLASS_CHAIN);
		}
		// Index 2 of the static method validator's parts is its parameter class. It must equal the
		// parent type as a string, e.g. parent "a.B" accepts "x.C.m(a.B) R".
		if (currentValidator.isInputComplete() && currentValidator instanceof InputStaticMethodValidator) {
			InputPart param = currentValidator.getRecognizedParts()[2];
			if (!this.parentType.equals(param.getContent())) {
				setErrMsg(	I18n.___2("The parameter type of the static method is invalid!"), param.getStart(), param.getLength());
			}
		}
	}

	@Override
	public InputPart[] getRecognizedParts() {
		if (currentValidator != null) {
			InputPart[] result = currentValidator.getRecognizedParts();
			if (currentValidator instanceof InputArrayDefValidator && result == null) {
				return PARENT_TYPE;
			}
			return result;
		} else {
			return new InputPart[0];
		}
	}

	/**
	 * A complete item is adopted at once. A merely valid item is adopted as in-progress. An
	 * invalid item is skipped unless it reached its advanced state or is the last item; its error
	 * is then reported. Input that fails everywhere therefore reports the field validator's error.
	 */
	private void processValidatorChain(String pattern, InputValidator[] chain) {
		for (int i = 0; i < chain.length; i++) {
			InputValidator item = chain[i];
			item.process(pattern);
			if (item.isInputComplete()) {
				setInComplete();
				currentValidator = item;
				return;
			} else if (!item.isValidInput()) {
				if (!item.reachedAdvancedSate() && i + 1 < chain.length) {
					continue;
				}
				setErrMsg(item.getErrorMessage(), item.getErrStart(), item.getErrLength());
				currentValidator = item;
				return;
			}else {
				setValidIn();
				currentValidator = item;
				return;
			}
		}
	}
	
	/**
	 * void counts as primitive here. isVoid trims its argument but isPrimitiveWithoutVoid does
	 * not, and both return false for null.
	 */
	public static boolean isPrimitive(String type) {
		return (isVoid(type) || isPrimitiveWithoutVoid(type));
	}

	public static boolean isPrimitiveWithoutVoid(String type) {
		return (BOOLEAN.equals(type) || INT.equals(type) || LONG.equals(type) || BYTE.equals(type) || CHAR.equals(type) || DOUBLE.equals(type) || FLOAT.equals(type) || SHORT.equals(type));
	}

	public static boolean isVoid(String type) {
		return type != null ? VOID.equals(type.trim()) : false;
	}
}
