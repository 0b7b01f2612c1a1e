package com.sap.jvm.debugging.exceptions;

/**
 * An exception that is thrown if there is a problem during the evaluation of an expression.
 */
public final class EvaluationException extends RuntimeException {


    /**
     * The prefix of the message that is used for all evaluation errors.
     */
	public static final String EVALUATION_ERROR_PREFIX = "<error(s) during evaluation: ";
	
    /**
     * @param cause The cause of this exception.
     */
    public EvaluationException(final Throwable cause) {
        // The message comes from the cause alone; EVALUATION_ERROR_PREFIX is not added here.
        super(cause);
    }
}
