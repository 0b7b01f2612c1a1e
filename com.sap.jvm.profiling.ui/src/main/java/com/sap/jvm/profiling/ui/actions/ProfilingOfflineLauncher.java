/*
 * Opens a profiling file offline when the workbench asks this launcher to open a path. Before
 * launching, it may switch to the profiling perspective according to the debug UI preference for
 * perspective switching: "always" switches, "prompt" asks with a yes/no dialog, and any other
 * value leaves the perspective as it is. The launch itself always follows, using the file's name
 * and the file.
 */
package com.sap.jvm.profiling.ui.actions;

import com.sap.jvm.profiling.ui.ProfilingPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorLauncher;
import org.eclipse.ui.IPerspectiveDescriptor;

/**
 * Opens a profiling file offline, switching to the profiling
 * perspective first if the debug preferences ask for it.
 */
public class ProfilingOfflineLauncher implements IEditorLauncher {
  
	/**
	 * {@inheritDoc}
	 */
	public void open(IPath file) {
      ProfilingRuntime.Runtime runtime = ProfilingRuntime.getRuntime();
      // descr is null when the runtime's perspective id is not registered; then no switch is
      // attempted.
      IPerspectiveDescriptor descr=ProfilingPlugin.getDefault().getWorkbench().getPerspectiveRegistry()
    		  													.findPerspectiveWithId(runtime.getProfilingPerspectiveId());
      
      IPreferenceStore store = DebugUIPlugin.getDefault().getPreferenceStore();
      // Only considered when the active page shows a different perspective.
      if (descr!=null && !ProfilingWorkbenchPlugin.getActiveWorkbenchPage().getPerspective().equals(descr)) {
    	  String action= store.getString("org.eclipse.debug.ui.switch_to_perspective");
    	  if ("always".equals(action)) {
    		  ProfilingWorkbenchPlugin.getActiveWorkbenchPage().setPerspective(descr);
    	  } else if ("prompt".equals(action)) {
    		  // Passing the store and key lets the dialog's toggle save the user's answer under
    		  // the same preference, so later opens may skip the prompt.
    		  MessageDialogWithToggle dialog= MessageDialogWithToggle.openYesNoQuestion(ProfilingWorkbenchPlugin.getActiveWorkbenchWindow().getShell(), "Confirm Perspective Switch",	"This kind of launch is associated with the SAP JVM perspective." //$NON-NLS-1$ //$NON-NLS-2$
    					+"\n\n\n\nDo you want to open this perspective now?", null, false, store, "org.eclipse.debug.ui.switch_to_perspective");  //$NON-NLS-1$
    		  // Any answer other than yes, including closing the dialog, keeps the current
    		  // perspective.
    		  if (dialog.getReturnCode() == IDialogConstants.YES_ID) {
    			  ProfilingWorkbenchPlugin.getActiveWorkbenchPage().setPerspective(descr);
    		  }
    	  }    	  
      }
        // Runs whatever the perspective outcome; the file's last path segment becomes the launch
        // name.
        File offlineResource=new File(file.toOSString());
		ProfilingLaunchConfigurationAccessor.getInstance().launchOffline(offlineResource.getName(), offlineResource, null);
	}

}
