/*
 * Checks the trimmed input against the inherited NAME pattern and marks a match both complete and
 * valid; otherwise it reports an error over the trimmed text. One METHOD_NAME part tracks the
 * whole trimmed text, and getRecognizedParts returns null until validate has run.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import com.sap.jvm.profiling.snapshot.filter.InputValidator;
import com.sap.jvm.profiling.snapshot.filter.InputValidatorIdentifier;

public class InputMethodNameDefValidator extends InputValidator {
	private String pattern;
	private InputPart methodNameType = new InputPart(ContentType.METHOD_NAME);
	
	@Override
	protected void validate(String input) {
		pattern = input.trim();
		methodNameType.update(pattern, 0, pattern.length());
		if (NAME.matcher(pattern).matches()){
			setInComplete();
			setValidIn();
		}else{
			setErrMsg("Invalid method name definition!", input.indexOf(pattern), pattern.length());
		}
	}

	@Override
	public InputValidatorIdentifier getIdentifier() {
		return InputValidatorIdentifier.METHOD_NAME_VALIDATOR;
	}
	
	@Override
	public InputPart[] getRecognizedParts() {
		return pattern == null ? null : new InputPart[]{methodNameType};
	}
}
