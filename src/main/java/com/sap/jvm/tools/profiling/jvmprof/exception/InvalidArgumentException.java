/*
 * Checked exception that carries only a message, for rejected arguments.
 */
package com.sap.jvm.tools.profiling.jvmprof.exception;

public class InvalidArgumentException extends Exception {

	public InvalidArgumentException(String message) {
		super(message);
	}
}
