/*
 * Base class for the elements of the debug model. It fixes the model identifier to
 * Plugin.MODEL_ID, gives subclasses their target as AbstractSapJvmDebugTarget together with its
 * threads model, and makes each element's terminate state and terminate request those of its
 * target.
 */
package com.sap.jvm.debugging.ui.model;

import com.sap.jvm.debugging.ui.Plugin;
import com.sap.jvm.debugging.ui.launching.AbstractSapJvmDebugTarget;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;

/**
 * Common base of the debug model elements (threads, frames, variables, values, types) that belong
 * to a SAP JVM debug target.
 */
public abstract class SapJvmDebugElement extends DebugElement {

	public SapJvmDebugElement(AbstractSapJvmDebugTarget target) {
		super(target);
	}

	public String getModelIdentifier() {
		return Plugin.MODEL_ID;
	}

	public AbstractSapJvmDebugTarget getSapJvmDebugTarget() {
		// The cast holds because the constructor only accepts an AbstractSapJvmDebugTarget, which
		// DebugElement keeps and returns as the debug target.
		return (AbstractSapJvmDebugTarget) getDebugTarget();
	}

	// Threads and frames are terminated along with their target.

	public boolean canTerminate() {
		return getDebugTarget().canTerminate();
	}

	public boolean isTerminated() {
		return getDebugTarget().isTerminated();
	}

	public void terminate() throws DebugException {
		// Terminating any element terminates the whole target, not only the element's own thread
		// or frame.
		getDebugTarget().terminate();
	}

	/**
	 * @return the threads model of the target, which holds the state shown by this element
	 */
	protected IThreadsStateModel getThreadModel() {
		return getSapJvmDebugTarget().getModel();
	}
}
