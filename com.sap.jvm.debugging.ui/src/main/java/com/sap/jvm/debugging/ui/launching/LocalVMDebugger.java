package com.sap.jvm.debugging.ui.launching;

import com.sap.jvm.debugging.ui.Plugin;
import com.sap.jvm.debugging.ui.source.SapJvmSourceLookupDirector;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.tracing.Trace;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.ListeningConnector;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.jdt.internal.launching.StandardVMDebugger;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * A simple debugger interface that interacts with a given
 * {@link DebuggingListeningConnector} to get callbacks from a JDI launcher
 * agent.
 */
public class LocalVMDebugger extends StandardVMDebugger {

	/** The Connector we use for the launch callback. */
	private final DebuggingListeningConnector connector;
	/** The workspace to put the session files in. */
	private final File workspace = Plugin.getDefault().createNextSessionWorkspace();
	/** Progress monitor for the running launch. */
	private IProgressMonitor progressMonitor;

	/**
	 * Instantiates a new {@link LocalVMDebugger} from the given {@link IVMInstall}.
	 * 
	 * @param vmInstance the JVM to use in the launch
	 *  
	 */
	public LocalVMDebugger(IVMInstall vmInstance) {
		super(vmInstance);
		// The workspace field initializer runs before this body, so the connector gets this
		// instance's new session directory.
		connector = new DebuggingListeningConnector(workspace);
	}

	/**
	 * Remembers the progress monitor for initializing the debug target and
	 * starts the specified VM.
	 *
	 * @param config the run config
	 * @param launch the launch
	 * @param monitor the progress monitor
	 */
	@Override
	public void run(VMRunnerConfiguration config, ILaunch launch,
			IProgressMonitor monitor) throws CoreException {
		// createDebugTarget reads this field, so it is stored before super.run.
		progressMonitor = monitor;
		super.run(config, launch, monitor);
	}

	protected ListeningConnector getConnector() {
		return connector;
	}

	protected IDebugTarget createDebugTarget(VMRunnerConfiguration config, ILaunch launch,
			int port, IProcess process, VirtualMachine vm) {
		// Only a DummyVirtualMachine provides the backend connection needed below.
		if (!(vm instanceof DummyVirtualMachine)) {
			throw new IllegalStateException("Unexpected type of virtual machine: " + vm.getClass().getName());
		}
		final DummyVirtualMachine dummyVm = (DummyVirtualMachine)vm;
		try {
			// The cast requires the launch's current locator to be an ISourceLookupDirector.
			final ISourceLookupDirector javaDirector = (ISourceLookupDirector)launch.getSourceLocator();
			// Take over the source path computer and source containers of the Java
			// director into a similar ISourceLookupDirector for SapJvm.
			final SapJvmSourceLookupDirector director = new SapJvmSourceLookupDirector();
			director.setSourcePathComputer(javaDirector.getSourcePathComputer());
			director.initializeDefaults(launch.getLaunchConfiguration());
			director.setSourceContainers(javaDirector.getSourceContainers());
			// The locator is replaced before the target exists, so the target only ever sees the
			// SAP JVM director.
			launch.setSourceLocator(director);
			final SapJvmDebugTarget target = new SapJvmDebugTarget(launch, dummyVm.getBackendConnection(), false, true, workspace);
			// The target is initialized before it is added to the launch and its creation event
			// fires, so listeners see a ready target.
			target.initTarget(progressMonitor);
			launch.addDebugTarget(target);
			target.fireCreationEvent();
			return target;
		} catch (final CoreException | IOException e) {
			// On failure the launch is removed and null is returned. The dialog is posted to the
			// UI thread because this code may run elsewhere.
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					Trace.error(e, "Debug launch error");
					MessageDialog.openError(Display.getDefault().getActiveShell(),
							I18n._s("Debug Launch Error."),
							I18n._s("Unable to launch a SAP JVM debugging session. For details please check the error log view."));
				}
			});
			return null;
		}
	}
}
