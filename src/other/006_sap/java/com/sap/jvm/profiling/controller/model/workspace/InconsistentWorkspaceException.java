package com.sap.jvm.profiling.controller.model.workspace;

/**
 * Signals that a workspace is in an inconsistent state.
 */
public class InconsistentWorkspaceException extends Exception {
	
	/**
	 * Keeps the underlying failure as the cause, so its stack trace survives.
	 */
	public InconsistentWorkspaceException(String msg,Throwable e) {
		super(msg,e);
	}
	
	public InconsistentWorkspaceException(String msg) {
		super(msg);
	}
}
