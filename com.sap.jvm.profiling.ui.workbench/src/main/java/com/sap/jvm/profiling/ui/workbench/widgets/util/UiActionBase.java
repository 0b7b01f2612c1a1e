package com.sap.jvm.profiling.ui.workbench.widgets.util;

import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.action.ActionResponse;
import com.sap.jvm.profiling.controller.action.ActionResponseSet;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;

import org.eclipse.swt.widgets.Shell;

/**
 * UiAction base class providing unified handling of  error during action invocation.
 *
 */
public abstract class UiActionBase {

	/**
	 * Schedule applying actions to VM as a new asynchron thread within the operating system.
	 * 
	 * @param actionSet The actionSet to be applied.
	 * @param controller The controller to execute the actionSet.
	 * @param threadName The threadName to be used by generating the thread.
	 */
	protected void applyActions(final ActionSet actionSet, final RemoteController controller, final String threadName){
		// Applies the actions off the calling thread, so the caller returns before any response
		// arrives.
		Thread bgThread = new Thread( new Runnable() {
			@Override
			public void run() {
				ActionResponseSet responses = controller.applyActions(actionSet);
				String error = null;
				// Only the first failed response's message is reported. Later failures are
				// ignored.
				for(int i = 0; i < responses.size(); ++i) {
					ActionResponse response = responses.get(i);
					if(!response.success()) {
						error = response.getErrorMessage();
						break;
					}
				}
				// If there is an error...
				if(error != null) {
					final String msg = error;
					Shell shell = ProfilingWorkbenchPlugin.getShell();
	    			// With no shell, or a disposed one, handleError is not called and the error is
	    			// dropped.
	    			if(shell != null && !shell.isDisposed()) {
	    				// Runs handleError on the UI thread. This background thread waits until it
	    				// returns.
	    				shell.getDisplay().syncExec( new Runnable() {
	    					@Override
							public void run() {
	    						handleError(msg);
	    					}
	    				});
	    			}    				
				}
			}			
		}, threadName);
		bgThread.start();
	}
	
	/** 
	 * This method will be called in every case that an error occurred by applying actions.
	 * To ensure consistent behavior within the profiling session on erroneous responses, this method should include
	 * at least a call to an errorDialog which displays the error message until the current profiling session stops.
	 * 
	 * @param errorMsg The occurred error message to be displayed.
	 * */
	protected abstract void handleError(String errorMsg);
}
