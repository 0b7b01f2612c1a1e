/*
 * Trims the input and checks it against the inherited CLASS pattern. A match marks the input
 * complete; otherwise the error covers the trimmed text. The trimmed text is kept so
 * getRecognizedParts can return the one CLASS_DEF part, or null before validate has run.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

public class InputClassDefValidator extends InputValidator {
	String pattern;
	private InputPart classDefType = new InputPart(ContentType.CLASS_DEF);
	
	@Override
	protected void validate(String input) {
		pattern  = input.trim();
		// The part always tracks the whole trimmed text, whether or not it matches, so callers can
		// highlight it even when it is in error.
		classDefType.update(pattern, 0, pattern.length());
		if (CLASS.matcher(pattern).matches()) {
			setInComplete();
			return;
		}else{
			setErrMsg("Invalid java class definition!", input.indexOf(pattern), pattern.length());
		}
	}

	@Override
	public InputValidatorIdentifier getIdentifier() {
		return InputValidatorIdentifier.CLASS_DEF_VALIDATOR;
	}

	@Override
	public InputPart[] getRecognizedParts() {
		return pattern == null ? null : new InputPart[]{classDefType};
	}
}
