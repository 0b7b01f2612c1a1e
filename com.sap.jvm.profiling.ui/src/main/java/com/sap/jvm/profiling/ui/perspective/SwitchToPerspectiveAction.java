/*
 * Acts as an intro action that closes the intro part and then shows the profiling perspective in
 * the active workbench window. If the perspective cannot be shown, a warning is traced and the
 * intro stays closed.
 */
package com.sap.jvm.profiling.ui.perspective;

import com.sap.jvm.tracing.Trace;

import java.util.Properties;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

/**
 * Class which represents an intro action, which leads to the profiling perspective activation.
 *
 */
public final class SwitchToPerspectiveAction implements IIntroAction {
	
	public void run(IIntroSite site, Properties params) {
		try {
			PlatformUI.getWorkbench().getIntroManager().closeIntro(PlatformUI.getWorkbench().getIntroManager().getIntro());
			PlatformUI.getWorkbench().showPerspective("com.sap.jvm.profiling.ui.perspective.profilingPerspective", 
													   PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		} catch (WorkbenchException ex) {
			Trace.warn("Cannot switch to profiling perspective.");
		}
	}	
}
