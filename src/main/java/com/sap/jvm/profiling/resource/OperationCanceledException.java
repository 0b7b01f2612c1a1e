package com.sap.jvm.profiling.resource;

import java.io.IOException;

/**
 * An exception thrown if there was a request to cancel the requested operation.
 * 
 */
public class OperationCanceledException extends IOException {

	/**
	 * Version ID.
	 */
	private static final long	serialVersionUID	= 2976478210780150831L;

	/**
	 * Initiates the exception with a standard message.
	 */
	public OperationCanceledException() {
		// As an IOException, a cancellation travels through the same throws clauses as read and
		// write failures.
		super("Operation cancelled");
	}
}
