/*
 * Represents, within a launch, a VM that the debugger only connects to. It keeps its label and
 * attributes locally and forwards every termination check and request to the launch's debug
 * target, so the process and the target report the same state. Before the launch has a target, the
 * process can neither be terminated nor counts as terminated, and terminate does nothing.
 */
package com.sap.jvm.debugging.ui.launching;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;

/**
 * The debuggee of a launch, a VM that runs elsewhere: it has no streams of its own, and it lives
 * as long as the launch's debug target.
 */
public class RemoteProcess extends PlatformObject implements IProcess {

	private final ILaunch launch;
	private final Map<String, String> attributes = new HashMap<String, String>();

	public RemoteProcess(ILaunch launch) {
		this.launch = launch;
	}

	public String getLabel() {
		// A launch without a configuration gets an empty label rather than null.
		return launch.getLaunchConfiguration() != null ? launch.getLaunchConfiguration().getName() : "";
	}

	public ILaunch getLaunch() {
		return launch;
	}

	public IStreamsProxy getStreamsProxy() {
		// Null: the remote VM has no output or input streams that could be handed out here.
		return null;
	}

	public void setAttribute(String key, String value) {
		// Attributes live only in this map; putting a key again replaces its earlier value.
		attributes.put(key, value);
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	/**
	 * Always throws, with an INFO status, so a caller asking for the exit value gets a
	 * DebugException instead of a number.
	 */
	public int getExitValue() throws DebugException {
		// The exit code of a remote VM is not reported to the debugger.
		throw new DebugException(new Status(IStatus.INFO, "com.sap.jvm.debugging.ui", //$NON-NLS-1$
				"The exit value of a remote VM is not available")); //$NON-NLS-1$
	}

	public boolean canTerminate() {
		IDebugTarget target = launch.getDebugTarget();
		return target != null && target.canTerminate();
	}

	public boolean isTerminated() {
		IDebugTarget target = launch.getDebugTarget();
		return target != null && target.isTerminated();
	}

	public void terminate() throws DebugException {
		IDebugTarget target = launch.getDebugTarget();
		if (target != null) {
			target.terminate();
		}
	}
}
