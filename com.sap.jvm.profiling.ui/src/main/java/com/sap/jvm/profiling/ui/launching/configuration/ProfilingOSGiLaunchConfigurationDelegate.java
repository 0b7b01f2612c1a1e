/*
 * Routes profiling launches of OSGi framework configurations. A configuration whose framework id
 * names the Equinox launcher, or that sets no id at all, is passed unchanged to a profiling
 * Equinox delegate. Any other framework starts no launch here; instead the user is asked whether
 * to open the profiling launch configuration dialog to pick Equinox.
 */
package com.sap.jvm.profiling.ui.launching.configuration;

import com.sap.jvm.profiling.i18n.I18n;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationsDialog;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchGroupExtension;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.pde.launching.OSGiLaunchConfigurationDelegate;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;

public class ProfilingOSGiLaunchConfigurationDelegate extends OSGiLaunchConfigurationDelegate {

	public static final String OSGI_CONFIGURATION_TYPE = "org.eclipse.pde.ui.EquinoxLauncher";

	public ProfilingOSGiLaunchConfigurationDelegate() {
	}

	@Override
	public synchronized void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// Because the Equinox id is also the default, a configuration that lacks the attribute
		// takes the profiling path.
		String id = configuration.getAttribute("osgi_framework_id", OSGI_CONFIGURATION_TYPE);

		if (id.equals(OSGI_CONFIGURATION_TYPE)) {
			// A new delegate is created for each launch and receives the caller's configuration,
			// mode, launch and monitor as given.
			LaunchConfigurationDelegate launcher = new ProfilingEquinoxLaunchConfigurationDelegate();
			launcher.launch(configuration, mode, launch, monitor);
		} else {
			ProfilingOSGiLaunchConfigurationDelegate.openLaunchConfigurationsDialog();
		}
	}

	/**
	 * Asks the user whether to open the launch configuration dialog and opens
	 * it on confirmation.
	 */
	public static void openLaunchConfigurationsDialog() {
		// syncExec runs the question on the UI thread and blocks the launching thread until the
		// user has answered.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow dwindow = DebugUIPlugin.getActiveWorkbenchWindow();
				// Without an active workbench window there is no shell to parent the question, so
				// the user is not asked at all.
				if (dwindow == null) {
					return;
				}
				if (MessageDialog.openQuestion(dwindow.getShell(), I18n._s("OSGi Profiling Launch"), I18n
						._s("The profiling infrastructure is only provided for the Equinox OSGi Framework. Choose the Equinox OSGi Framework in your launch configuration in order to proceed. Would you like to open the launch configuration dialog?"))) {
					LaunchGroupExtension group = DebugUIPlugin.getDefault().getLaunchConfigurationManager().getLaunchGroup("com.sap.jvm.profiling.ui.launchGroup.profiling");
					LaunchConfigurationsDialog dialog = new LaunchConfigurationsDialog(DebugUIPlugin.getShell(), group);
					dialog.setOpenMode(2);
					dialog.open();
				}
			}
		});
	}
}
