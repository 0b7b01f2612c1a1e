package com.sap.jvm.debugging.ui.launching;

import com.sap.jvm.debugging.ui.Plugin;
import com.sap.jvm.debugging.ui.source.SapJvmSourceLookupDirector;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.cloud.CloudService;
import com.sap.jvm.util.cloud.eclipse.CloudServiceFactoryEx;
import com.sap.jvm.util.http.Result;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * This is the launch delegate that creates debug sessions on applications running in the cloud.
 */
public final class CloudDebuggingDelegate extends DebuggingRemoteDelegate {

  @Override
  public void launch(final ILaunchConfiguration configuration, final String mode, final ILaunch launch, final IProgressMonitor monitorWithoutFakeWorks) throws CoreException {
    // Only debug mode creates a session; any other mode returns with nothing launched.
    if(!mode.equals("debug")) {
      return;
    }

    // The cast assumes the launch already carries an ISourceLookupDirector; it sits outside the
    // try, so a mismatch is not wrapped in a CoreException.
    final ISourceLookupDirector javaDirector = (ISourceLookupDirector) launch.getSourceLocator();
    final SapJvmSourceLookupDirector director = new SapJvmSourceLookupDirector();
    director.setSourcePathComputer(javaDirector.getSourcePathComputer());
    // Defaults are initialized before the containers are copied, so the copied containers replace
    // the default ones.
    director.initializeDefaults(configuration);
    director.setSourceContainers(javaDirector.getSourceContainers());
    // The new director takes the source path computer and containers of the one it replaces.
    launch.setSourceLocator(director);

    // Retrieve the url identifying the application that will be debugged:
    final String application = configuration.getAttribute("com.sap.jvm.debugging.ui.launching.Cloud.Debugging.DebugeeUrl", "").trim();
    // Retrieve the url of the debugging service (it might be overwritten later):
    String serviceUrlCandidate = configuration.getAttribute("com.sap.jvm.debugging.ui.launching.DbdServiceUrl", "").trim();
    // Retrieve the account under which the application will be debugged:
    final String account = configuration.getAttribute("com.sap.jvm.debugging.ui.launching.Cloud.Debugging.Account", "").trim();
    // Retrieve the component making up the application that will be debugged:
    final String component = configuration.getAttribute("com.sap.jvm.debugging.ui.launching.Cloud.Debugging.Component", "").trim();
    // Retrieve the user used to authenticate with the system:
    final String user = configuration.getAttribute("com.sap.jvm.debugging.ui.launching.Cloud.Debugging.User", "").trim();
    // Retrieve the password used to authenticate with the system:
    String pwd = null;
    // The password is only fetched when the attribute is stored; otherwise it falls back to an
    // empty string.
    if (configuration.getAttributes().containsKey("com.sap.jvm.debugging.ui.launching.Cloud.Debugging.Password")) {
      pwd = CloudDebuggingTabGroup.getPasswordDuringLaunch(configuration);
    }
    final String password = pwd != null ? pwd : "";
    
    // Retrieve the landscape at which the application will be debugged:
    final String landscape = configuration.getAttribute("com.sap.jvm.debugging.ui.launching.Cloud.Debugging.Landscape", "").trim();
    // If a landscape host has been provided then we need to overwrite the service url:
    if(!landscape.equals("")) {
      // The hostname of the debugging service is derived from the landscape host:
      serviceUrlCandidate = "https://debugging." + landscape;
    }
    // This value will never be overwritten after here (hence effectively final):
    final String serviceUrl = serviceUrlCandidate;

    {//Create a cloud service:
      CloudService cloudService = null;
      try {
        //Create actual service:
        cloudService = CloudServiceFactoryEx.createDebuggingService(serviceUrl, user, password, Plugin.getDefault().getProxy(new URL(serviceUrl)), account, application, component);
        //Make service effectively final (it will be accessed from within the lifecycle listener):
        final CloudService finalCloudService = cloudService;

        // First start local endpoint:
        cloudService.start();

        // Identify JDI frontend version:
        final Map<String, String> headers = new HashMap<String, String>();
        // Together with the minor value this announces frontend version 0.2 to the service.
        headers.put("Debugging-Frontend-Major-Version", Integer.toString(0));          // static frontend major version from the debugger
        headers.put("Debugging-Frontend-Minor-Version", Integer.toString(2));        // static frontend minor version from the debugger

        // Connect to service:
        final Result connectResult = cloudService.connect(headers);

        // Create lifecycle listener that ensures that the service is stopped when target is terminated:
        final AbstractSapJvmDebugTarget.LifeCycleListener lifecycleListener = new AbstractSapJvmDebugTarget.LifeCycleListener() {

          // Read and written only inside the synchronized afterTargetIdClosed.
          private boolean afterTargetIdClosedHandled = false;

          @Override
          public void beforeTargetIsClosed() {
            // Nothing to do.
          }

          @Override
          public synchronized void afterTargetIdClosed() {
            //Note: This event can potentially be fired multiple times, so it is only handled once
            if(afterTargetIdClosedHandled) {
              return;
            }
            try {
              // Disconnect from the remote service first, then stop the local endpoint started
              // before connect.
              finalCloudService.disconnect();
              finalCloudService.stop();
            } catch (Exception e1) {
              //Updating the UI has to happen asynchronously on the display thread
              Display.getDefault().asyncExec(new Runnable() {
                // The listener may be called off the display thread, so logging and the dialog are
                // posted to it.
                public void run() {
                  Trace.warn(e1, "Error stopping debugging sesion");
                  MessageDialog.openWarning( Display.getDefault().getActiveShell(), I18n._s("Error Stopping Debugging Session."), I18n._s("Error stopping debugging session. For details please check the error log view."));
                }
              });
            }
            // Set even when stopping failed, so a repeated close event neither retries nor shows
            // the warning again.
            afterTargetIdClosedHandled = true;
          }
        };

        // Finally create actual debug target:
        final Runnable closer = new Runnable() {
          // The same closer is handed to the target twice, and both paths end in the listener's
          // run-once handling.
          public void run() {
            lifecycleListener.afterTargetIdClosed();
          }
        };
        // Each session gets a fresh workspace directory.
        final File workspace = Plugin.getDefault().createNextSessionWorkspace();
        final CloudDebuggingTarget target = new CloudDebuggingTarget(launch, cloudService, closer, closer, connectResult.getMajorServerVersion(), connectResult.getMinorServerVersion(), workspace);
        
        //Init and add debug target to launch:
        target.initTarget(monitorWithoutFakeWorks);
        target.setLifeCycleListener(lifecycleListener);

        // If not canceled, add the debug target to the launch
        if (!monitorWithoutFakeWorks.isCanceled()) {
          // A canceled launch gets no target and its monitor is not marked done.
          launch.addDebugTarget(target);
          target.fireCreationEvent();
          monitorWithoutFakeWorks.done();//Finish progress monitor
        }
      } catch (Exception e) {
        // Any failure while creating, starting or connecting removes the launch before the error
        // is rethrown with its cause.
        DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
        // Release the service, including its local endpoint, if it was already created:
        if (cloudService != null) {
          try {
            cloudService.disconnect();
          } catch (Exception e2) {
            Trace.warn(e2, "Error disconnecting debugging session");
          }
          try {
            cloudService.stop();
          } catch (Exception e2) {
            Trace.warn(e2, "Error stopping debugging session");
          }
        }

        //Create status object over the occurred error:
        final Status status = new Status(IStatus.ERROR, "com.sap.jvm.debugging.ui", 0, I18n._s("Error launching a Cloud Debugging Session."), e);
        throw new CoreException(status);
      }
    }
  }
}
