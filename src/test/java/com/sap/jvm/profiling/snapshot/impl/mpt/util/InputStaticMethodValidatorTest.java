/*
 * Feeds the validator a text that is only a signature and checks that it is rejected with the
 * error starting at the first character.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * A method text whose first character is the opening parenthesis, as when the user starts with the
 * signature, is reported as missing its method name.
 */
public class InputStaticMethodValidatorTest {

	@Test
	public void reportsMissingMethodNameBeforeSignature() {
		InputStaticMethodValidator validator = new InputStaticMethodValidator();
		validator.process("(int)");
		assertFalse(validator.isValidInput());
		// The parenthesis is at index 0, so that is where the error begins.
		assertEquals(0, validator.getErrStart());
	}
}
