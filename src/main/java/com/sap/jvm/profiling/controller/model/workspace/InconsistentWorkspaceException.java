package com.sap.jvm.profiling.controller.model.workspace;

/**
 * This exception will be thrown if a stored workspace is found but data structure does not fit to currently existing
 * SAP JVM Profilier data structure
 * 
 */
public class InconsistentWorkspaceException extends Exception {

	/**
	 * A fixed serial version keeps serialized instances compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 7178031507226845548L;

	/**
	 * Keeps the underlying failure as the cause, so the original error stays visible.
	 */
	public InconsistentWorkspaceException(String message, Throwable e) {
		super(message, e);
	}

	public InconsistentWorkspaceException(String message) {
		super(message);
	}
}
