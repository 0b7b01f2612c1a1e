/*
 * Loads a profiling file, or a configuration stored in the workspace, into a new offline profiling
 * session. launch works out the configuration id, registers the launch monitor and builds a
 * FileController through ControllerFactory. Any setup failure shows a dialog, may offer to recover
 * the original data, then reports a loading error and deletes the configuration files. On success
 * the contributor builds a Configuration, the session is registered, and processInAsyncJob
 * schedules a Job that runs controller.process while ProgressReporterListenerImpl passes progress
 * to the job monitor and the session manager. Dialogs run through Display.syncExec, so the calling
 * thread waits for the user.
 */
package com.sap.jvm.profiling.ui.workbench.launching;

import com.sap.jvm.profiling.OfflineProfilingSession;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.controller.FileController;
import com.sap.jvm.profiling.controller.exception.UnsupportedSnapshotFileVersionException;
import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.exception.InvalidFileFormatException;
import com.sap.jvm.profiling.exception.UnsupportedEncodingException;
import com.sap.jvm.profiling.exception.UnsupportedVersionException;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ProgressReporterListener;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.ControllerErrorHandler;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionManager;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchController;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.views.management.ViewManagerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Base class for handle offline profiling.
 *
 */
abstract public class AbstractProfilingOfflineLaunchDelegate 
{

	/**
	 * Taken from the plugin singleton when the delegate is created; launch, the reading job and
	 * the progress listener all use it to add, update and remove sessions and to report loading
	 * errors.
	 */
	private ProfilingSessionManager sessionManager = ProfilingWorkbenchPlugin.getDefault().getSessionManager();

	/**
	 * Used before the controller exists: it reports the file path, plus the stored configuration
	 * id only when the configuration is restored from the workspace, otherwise a null id.
	 */
	private void notifyLoadingIncomplete(ProfilingLaunchConfiguration prfConfig)
	{
		String file = prfConfig.getStringValue("com.sap.jvm.profiling.ui.widgets.profFilePath");
		String cfgId = null;
		if (prfConfig.getBooleanValue("com.sap.jvm.profiling.ui.widgets.profWorkspaceCfg"))
		{
			cfgId = prfConfig.getStringValue("com.sap.jvm.profiling.ui.widgets.profWorkspaceCfgID");
		}
		sessionManager.notifySessionLoadingError(file, cfgId);
	}

	/**
	 * Used once an id is known; resourcePath is null when the data comes from the workspace rather
	 * than from an existing file.
	 */
	private void notifyLoadingIncomplete(String resourcePath, String cfgId)
	{
		sessionManager.notifySessionLoadingError(resourcePath, cfgId);
	}

	/**
	 * Runs in two phases: setup, where every failure cleans up and returns from the finally block,
	 * then handing the session to the contributor and to a background job for reading.
	 */
	protected void launch(ProfilingLaunchConfiguration prfConfig, ProfilingLaunchContributor contributor, IProgressMonitor monitor)
	{
		// safeMonitor goes to the contributor and the job; the raw monitor is still the one
		// canceled and registered below.
		IProgressMonitor safeMonitor = monitor;
		if(safeMonitor == null)
		{
			safeMonitor = new NullProgressMonitor();
		}
		
		contributor.monitorInitialized();
		
		String profFile = prfConfig.getStringValue("com.sap.jvm.profiling.ui.widgets.profFilePath");
		// Null when the file is gone; later branches use null to pick the workspace flavour of
		// messages, naming the working directory instead of the file.
		String resourcePath = (new File(profFile).exists() ? prfConfig.getStringValue("com.sap.jvm.profiling.ui.widgets.profFilePath") : null);
		
		OfflineProfilingSession session  = null;
		ProfilingReader reader = null;
		FileController controller = null;
		
		String configId;
		// A workspace configuration keeps its stored id; otherwise a fresh id is generated and the
		// external file location is saved under it.
		if (prfConfig.getBooleanValue("com.sap.jvm.profiling.ui.widgets.profWorkspaceCfg"))
		{
			configId = prfConfig.getStringValue("com.sap.jvm.profiling.ui.widgets.profWorkspaceCfgID");
		}
		else
		{
			// Without a workspace configuration the file is the only data source, so a missing
			// file ends the launch before any controller is created.
			if(resourcePath == null)
			{
				//File not available anymore
				notifyLoadingIncomplete(prfConfig);
				openErrorMessage(
						I18n._s("Invalid Profiling Resource!"),
						I18n._s("The profiling file {0} cannot be found."),
						profFile);
				monitor.setCanceled(true);
				return;
			}
			configId = Configuration.generateUniqueIdentifier();
			ProfilingWorkbenchController.getWorkspace().saveExternProfilingFileLocation(configId, resourcePath);
		}

		// The false flag marks this as the launch monitor; the reading job later registers its own
		// monitor under the same id with true.
		ProfilingWorkbenchController.registerLaunchMonitor(configId, monitor, false, prfConfig.getBooleanValue("com.sap.jvm.profiling.ui.widgets.profWorkspaceCfg"));
		
		boolean exception = false;
		boolean recoverOrigData = false;
		// The working directory of this location is passed to the controller and is what the
		// recovery checks and workspace messages refer to.
		LaunchConfigurationWorkspaceLocation location = ProfilingWorkbenchController.getWorkspace().getWorkspaceLocation(prfConfig.getName(), configId);
		try
		{
			// Any exception from creating or querying the controller lands in a catch below, and
			// each catch sets exception so the finally block cleans up.
			controller = ControllerFactory.create(resourcePath, location.getWorkinDirectory().getCanonicalPath(), ProfilingWorkbenchPlugin.getDefault().getTempDirectory());
			controller.registerErrorHandler(new ControllerErrorHandler());
			controller.setId(configId);
			
			session = (OfflineProfilingSession)controller.getProfilingSession();
			reader = controller.getReader();
		}
		catch (FileNotFoundException e)
		{
			// Caught before the general IOException handler because FileNotFoundException is its
			// subclass, and Java requires the narrower catch first.
			exception = true;
			if (resourcePath != null)
			{
				openErrorMessage(
						I18n._s("Invalid Profiling Resource!"),
						I18n._s("The profiling file {0} cannot be found."),
						resourcePath);
			}
			else
			{
				openErrorMessage(
						I18n._s("Invalid Profiling Resource!"),
						I18n._s("I/O error during recovering workspace {0}."),
						location.getWorkinDirectoryAsString());
			}
			monitor.setCanceled(true);
		}
		catch (UnsupportedEncodingException ex)
		{
			exception = true;
			if (resourcePath != null)
			{
				openErrorMessage(
						I18n._s("Invalid Profiling Resource!"),
						I18n._s("{0} is not a valid profiling file (unsupported encoding {1})."),
						resourcePath,
						ex.getEncoding());	            			
			}
			else
			{
				openErrorMessage(
						I18n._s("Invalid Profiling Resource!"),
						I18n._s("{0} is not a valid profiling workspace (unsupported encoding {1})."),
						location.getWorkinDirectoryAsString(),
						ex.getEncoding());
			}
			monitor.setCanceled(true);
			// The finally block still runs after this return and does the same cleanup as for the
			// other failures.
			return;
		}
		catch (UnsupportedSnapshotFileVersionException ex)
		{
			exception = true;
			ProfilingLaunchUtils.reportSnapshotFileVersionException(ex.getVersion());
			monitor.setCanceled(true);
		}
		catch (UnsupportedVersionException ex)
		{
			exception = true;
			ProfilingLaunchUtils.reportProtocolVersionException(ex.getVersion(), false);
			monitor.setCanceled(true);
		}
		catch (InvalidFileFormatException ex)
		{
			exception = true;
			openErrorMessage(
					I18n._s("Invalid Profiling Resource!"),
					I18n._s("{0} is not a valid profiling file."),
					resourcePath);
			monitor.setCanceled(true);
		}
		catch (IOException e)
		{
			ProfilingWorkbenchPlugin.getDefault().logWarning("Offline Profiling Launch Delegate IO-Error", e);
			exception = true;
			// Recovery is offered only when the working directory is not a recovery workspace;
			// otherwise a plain error names the file or directory.
			if (!(ControllerFactory.isRecoverWorkspace(location.getWorkinDirectoryAsString())))
			{
				try
				{
					// The recover question appears for workspace loads or for snapshot files;
					// isSnapshotFile can itself throw IOException, which the inner catch turns
					// into an error message.
					if (resourcePath == null || ControllerFactory.isSnapshotFile(resourcePath))
					{
						recoverOrigData = openErrorAndRecoverMessage(
								resourcePath == null ? location.getWorkinDirectoryAsString() : resourcePath,
								I18n._s("Invalid Profiling Resource!"),
								resourcePath == null ? I18n._s("I/O error during reading workspace {0}. Try to recover?") : I18n._s("I/O error during reading profiling file {0}. Try to recover?"));
					}
					openErrorMessage(
							I18n._s("Invalid Profiling Resource!"),
							I18n._s("{0} is not a valid profiling file.", resourcePath));
				}
				catch (IOException e1)
				{
					openErrorMessage(
							I18n._s("Invalid Profiling Resource!"),
							I18n._s("{0} is not a valid profiling file.", resourcePath));
				}
			}
			else
			{
				openErrorMessage(
						I18n._s("Invalid Profiling Resource!"),
						resourcePath == null ? I18n._s("I/O error during recovering workspace {0}.") :  I18n._s("I/O error during reading profiling file {0}."),
						resourcePath == null ? location.getWorkinDirectoryAsString() : resourcePath);
			}
			monitor.setCanceled(true);
		}
		catch (Throwable e) 
		{
			// Catches everything else, Errors included, and offers the same recovery choice as the
			// IOException path.
			ProfilingWorkbenchPlugin.getDefault().logWarning("Offline Profiling Launch Delegate Error", e);
			exception = true;
			if (!(ControllerFactory.isRecoverWorkspace(location.getWorkinDirectoryAsString())))
			{
				recoverOrigData = openErrorAndRecoverMessage(
						resourcePath == null ? location.getWorkinDirectoryAsString() : resourcePath,
						I18n._s("Invalid Profiling Resource!"),
						resourcePath == null ? I18n._s("I/O error during reading workspace {0}. Try to recover?") : I18n._s("I/O error during reading profiling file {0}. Try to recover?"));
			}
			else
			{
				openErrorMessage(
						I18n._s("Invalid Profiling Resource!"),
						I18n._s("Could not restore the profiling file."));
			}
			monitor.setCanceled(true);
		}
		finally 
		{
			// Runs after every catch; on failure it may restore original data, reports the error
			// and deletes this configuration's files, and the return keeps the second phase from
			// running with a null controller or session.
			if (exception) 
			{
				if (recoverOrigData) 
				{
					try 
					{
						// A failed restore only shows a message; the error report and file removal
						// below happen either way.
						restoreOriginalData(resourcePath, location);
					} 
					catch (Throwable ex) 
					{
						openErrorMessage(
								I18n._s("Invalid Profiling Resource!"),
								I18n._s("Recovery failed. Configuration gets deleted."));
					}
				}

				notifyLoadingIncomplete(resourcePath, configId);

				// delete the workspace
				ProfilingWorkbenchController
				.getWorkspace()
				.removeConfigurationFiles(
						prfConfig.getName(),
						configId);
				return;
			}
		}
		
		
		
		try 
		{
			Configuration config = null;
			boolean restoredFromWp = prfConfig.getBooleanValue("com.sap.jvm.profiling.ui.widgets.profWorkspaceCfg");
			// The contributor may cancel safeMonitor while building, which is checked right after
			// registration.
			config = contributor.createProfilingConfiguration(configId, session, reader, controller, safeMonitor);
			// The session is registered before the cancel check, so a canceled launch must remove
			// both the session and the configuration again.
			sessionManager.addingProfilingSession(config, session, restoredFromWp);

			if(safeMonitor.isCanceled())
			{
				if (config != null)
				{
					sessionManager.removeProfilingSession(config, false);
					ProfilingRuntime.getRuntime().getProfilingConfigurationManager().removeConfiguration(config);
				}

				notifyLoadingIncomplete(resourcePath, configId);

				ProfilingWorkbenchController
				.getWorkspace()
				.removeConfigurationFiles(
						prfConfig.getName(),
						configId);
				return;
			}

			// Reading the data happens in the scheduled job; launch returns as soon as it is
			// scheduled.
			processInAsyncJob(sessionManager, session, config, controller, resourcePath, location, safeMonitor, restoredFromWp);
		}
		catch (Throwable th)
		{
			// Any failure of the contributor, registration or scheduling is only reported as a
			// loading error.
			notifyLoadingIncomplete(resourcePath, configId);
		}
	}
	
	/**
	 * Load the file and update the monitor
	 */
	private void processInAsyncJob(final ProfilingSessionManager sessionMgr, final OfflineProfilingSession session,
	
									final Configuration config, final FileController controller, final String resourcePath,
									final LaunchConfigurationWorkspaceLocation location,final IProgressMonitor launchMonitor, final boolean restored)
	{
		// The job re-checks cancellation, swaps the launch monitor for its own, processes the file
		// and on failure offers recovery before removing the session and configuration.
		Job job = new Job(I18n._s("Reading Profiling Data...")) 
		{

			/**
			 * 
			 * {@inheritDoc}
			 */
			@Override
			protected IStatus run(final IProgressMonitor monitor) 
			{

				// If either monitor was canceled before the job started, the session and
				// configuration are dropped without reading anything.
				if (monitor.isCanceled() || launchMonitor.isCanceled()) 
				{
					sessionMgr.removeProfilingSession(config, false);
					ProfilingRuntime
							.getRuntime()
							.getProfilingConfigurationManager()
							.removeConfiguration(config);

					notifyLoadingIncomplete(resourcePath, config.getUniqueIdentifier());
					return Status.OK_STATUS;
				}
				// Finishes the launch monitor and registers this job's monitor under the same id,
				// so cancellation now follows the job.
				launchMonitor.done();
				ProfilingWorkbenchController.registerLaunchMonitor(config.getUniqueIdentifier(), monitor, true, restored);
				
				ProgressReporter reporter = new ProgressReporter(I18n._s("Process file content..."));
				// The listener turns reporter progress into job monitor work and session
				// percentages, and reports cancellation back through report and shouldCancel.
				reporter.addListener(new ProgressReporterListenerImpl(session, config, monitor, restored));

				try 
				{
					ViewManagerFactory.get().showConfigurationView(true);
					controller.process(reporter);

					// Canceling the reporter here is what lets the finally block skip finish for a
					// canceled load.
					if (monitor.isCanceled()) 
					{
						reporter.cancel();
						sessionMgr.removeProfilingSession(config, false);
						ProfilingRuntime
								.getRuntime()
								.getProfilingConfigurationManager()
								.removeConfiguration(config);

						notifyLoadingIncomplete(resourcePath, config.getUniqueIdentifier());
					}
				} 
				catch (Throwable e) 
				{
					reporter.cancel();
					
					ProfilingWorkbenchPlugin.getDefault().logWarning(
							"The profiling data could not be read from the file \"" + resourcePath +"\" !", e);
					
					boolean recoverOrigData = false;
					// Same recovery choice as in launch: offered unless the working directory is
					// already a recovery workspace.
					if (!(ControllerFactory.isRecoverWorkspace(location.getWorkinDirectoryAsString()))) 
					{
						recoverOrigData = openErrorAndRecoverMessage(
								resourcePath == null ? location.getWorkinDirectoryAsString() : resourcePath,
								I18n._s("Invalid Profiling Resource!"),
								resourcePath == null ? I18n._s("I/O error during reading workspace {0}. Try to recover?") : I18n._s("I/O error during reading profiling file {0}. Try to recover?"));
					}
					else 
					{
						openErrorMessage(
								I18n._s("Invalid Profiling Resource!"),
								resourcePath == null ? I18n._s("Error during reading profiling file {0}.") : I18n._s("Error during reading profiling file {0}."),
								resourcePath == null ? location.getWorkinDirectoryAsString() : resourcePath);
					}
					if (recoverOrigData) 
					{
						try 
						{
							restoreOriginalData(resourcePath, location);
						} 
						catch (Throwable ex) 
						{
							openErrorMessage(
									I18n._s("Invalid Profiling Resource!"),
									I18n._s("Recovery failed. Configuration gets deleted."));
						}
					}					
					// Whether or not recovery ran, the failed session and its configuration are
					// removed and the error is reported.
					sessionMgr.removeProfilingSession(config, false);
					ProfilingRuntime
					.getRuntime()
					.getProfilingConfigurationManager()
					.removeConfiguration(config);

					notifyLoadingIncomplete(resourcePath, config.getUniqueIdentifier());

				} 
				finally 
				{
					// Only a load that was not canceled is finished.
					if (!reporter.isCancelled()) 
					{
						reporter.finish();
					}
				}

				return Status.OK_STATUS;
			}

		};

		job.setPriority(Job.INTERACTIVE);
		job.schedule();
	}
	

	/**
	 * Extracts the original data into a new workspace location under the same launch configuration
	 * name but a freshly generated id, as profilingData.prf, then restores the backup there. If
	 * extraction throws IOException the new location's files are removed and the exception is
	 * rethrown, so callers show the recovery failed message.
	 */
	private void restoreOriginalData(String filename, LaunchConfigurationWorkspaceLocation location) throws IOException 
	{
		LaunchConfigurationWorkspaceLocation newLocation = ProfilingWorkbenchController.getWorkspace().
				getWorkspaceLocation(location.getConfigurationName(), Configuration.generateUniqueIdentifier());
		try 
		{
			ControllerFactory.extractOriginalData(
					filename, 
					location.getWorkinDirectoryAsString(), 
					newLocation.getWorkinDirectoryAsString(), 
					"profilingData.prf");
		} 
		catch (IOException ex) 
		{
			ProfilingWorkbenchController.getWorkspace().removeConfigurationFiles(
					newLocation.getConfigurationName(), newLocation.getConfigurationId());
			throw ex;
		}
		ProfilingRuntime.getRuntime().getLaunchConfigurationAccessor().restoreBackup(newLocation);
	}
	
	/**
	 * syncExec runs the dialog on the UI thread and blocks the caller until it closes; the message
	 * is a MessageFormat pattern, so "The profiling file {0} cannot be found." with "a.prf" shows
	 * "The profiling file a.prf cannot be found.".
	 */
	private void openErrorMessage(final String title, final String message, final Object... args)
	{
		Display.getDefault().syncExec(new Runnable()
		{
			@Override
			public void run() 
			{
				String errorMessage = MessageFormat.format(message, args);
				MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(), title, errorMessage);
			}
		});
	}	

	private boolean openErrorAndRecoverMessage(final String resourcePath, final String title, 
			final String message)
	{
		// A one-element array lets the anonymous Runnable hand the answer back, since captured
		// locals must be final.
		final boolean[] recover = new boolean[1];
		recover[0] = false;
		Display.getDefault().syncExec(new Runnable() 
		{

			@Override
			public void run() 
			{
				String errorMessage = MessageFormat.format(message, resourcePath);
				MessageDialog dialog = new MessageDialog(
						ProfilingWorkbenchPlugin.getShell(),
						title,
						null,
						errorMessage,  
						MessageDialog.ERROR,
						new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
				// Button 0 is Yes and is also the default, so only Yes returns true; any other
				// result leaves false.
				if (dialog.open() == 0) 
				{
					recover[0] = true;
				}
			}
		});
		
		return recover[0];		
		
	}


	/**
	 * ProgressReporterListener for launching configuration.
	 */
	private class ProgressReporterListenerImpl implements ProgressReporterListener 
	{
		private IProgressMonitor monitor;
		private boolean initialized;
		private long lastWorkUnits;
		/**
		 * Progress is passed on only when the whole percentage rises; lastWorkUnits then marks
		 * where the next work step starts.
		 */
		private int lastPercentage;
		private ProfilingSession session;
		private Configuration configuration;
		boolean restored;
		/**
		 * Divisor that keeps the monitor's int total within Integer.MAX_VALUE, set on the first
		 * report.
		 */
		private int scaleFactor;

		/**
		 * Constructors
		 *
		 * @param session session for this launch configuration
		 * @param configuration configuration for this launch configuration
		 */
		public ProgressReporterListenerImpl(ProfilingSession session, Configuration configuration, final IProgressMonitor monitor, boolean restored) 
		{
			this.session = session;
			this.configuration = configuration;
			this.monitor = monitor;
			this.initialized = false;
			this.lastWorkUnits = 0;
			this.lastPercentage = 0;
			this.restored = restored;
		}

		@Override
		public void notifyFinished(ProgressReporter reporter) 
		{
			// The only place that reports 100, followed by addProfilingSession, which completes
			// the registration started with addingProfilingSession in launch.
			sessionManager.updateProfilingSession(configuration, session, 100);
			sessionManager.addProfilingSession(configuration, session, restored);
		}

		@Override
		public boolean report(ProgressReporter reporter) 
		{
			// Picks the smallest divisor that fits: for maxWork 5,000,000,000, dividing by 1 or 2
			// still exceeds 2,147,483,647, while 3 gives 1,666,666,666, so scaleFactor is 3.
			if (!initialized) 
			{
				long maxWork = reporter.getMaximumWork();
				scaleFactor = 1;
				while (maxWork/scaleFactor > Integer.MAX_VALUE) 
				{
					++scaleFactor;
				}
				monitor.beginTask(I18n._s("File processing..."), (int)(maxWork/scaleFactor));
				initialized = true;
			}
			if (monitor.isCanceled()) 
			{
				reporter.cancel();
				return false;
			}

			// Example with maximum 1000: actual 250 gives 25 percent; a later 253 still gives 25,
			// so nothing is reported and those 3 units join the next step.
			long actualWorkUnits = reporter.getActualWork();
			long workUnitsStep = actualWorkUnits - lastWorkUnits;
			int perCentage = (int)((actualWorkUnits/(double)reporter.getMaximumWork()) * 100.0);
			
			//don't report 100% from here, only notifyFinished reports 100%
			//@see notifyFinished
			if (perCentage > lastPercentage) 
			{
				lastWorkUnits = actualWorkUnits;
				lastPercentage = perCentage;
				
				monitor.worked((int) (workUnitsStep / scaleFactor));

				// Capped at 99 so the session shows 100 only after notifyFinished.
				if(perCentage == 100)
				{
					perCentage = 99;
				}
				sessionManager.updateProfilingSession(configuration, session, perCentage);
			}
			return true;
		}

		@Override
		public boolean shouldCancel() 
		{
			// Lets the reporter notice a canceled job monitor between reports.
			return monitor.isCanceled();
		}
	}



}
