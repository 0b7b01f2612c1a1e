package com.sap.jvm.profiling.ui.workbench.perspective;

import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.tracing.Trace;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Default Perspective, containing 2 folders: one left of the editor area and one below it, the latter holding a
 * placeholder for the log view
 */
public class DefaultWorkbenchPerspective implements IPerspectiveFactory {

	public static final String LAYOUT_ID_LEFT   = "com.sap.jvm.profiling.ui.workbench.TopLeft";
	public static final String LAYOUT_ID_BOTTOM = "com.sap.jvm.profiling.ui.workbench.BottomRight";
	public static final String LAYOUT_ID_BOTTOM_LEFT = "com.sap.jvm.profiling.ui.workbench.BottomLeft";
	private static final String LOG_VIEW_ID = "org.eclipse.pde.runtime.LogView";

	protected IFolderLayout folderTopLeft;
	protected IFolderLayout folderBottomRight;

	public void createInitialLayout(IPageLayout layout) {

		// set the editor area as visible
		layout.setEditorAreaVisible(true);
		// get the id of the editor area
		String editorArea = layout.getEditorArea();

		// create folder layout
		// place the folder on the left of the editor area
		folderTopLeft = layout.createFolder(LAYOUT_ID_LEFT, IPageLayout.LEFT, 0.25f, editorArea);
		// place the folder below the editor area
		folderBottomRight = layout.createFolder(LAYOUT_ID_BOTTOM, IPageLayout.BOTTOM, 0.75f, editorArea);

		// Only reserves a spot in the bottom folder; the log view opens there when shown, but this
		// does not open it.
		folderBottomRight.addPlaceholder(LOG_VIEW_ID);
		layout.addShowViewShortcut(LOG_VIEW_ID);

		// Relies on the placeholder added above; an unknown view yields null and its default
		// settings stay.
		IViewLayout logViewLayout = layout.getViewLayout(LOG_VIEW_ID);
		if (logViewLayout != null) {
			logViewLayout.setCloseable(true);
			logViewLayout.setMoveable(true);
		}

		// create the log view once and hide it again right away
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Runs later on the UI thread, after the layout is built; without an active page
				// nothing is created.
				IWorkbenchPage p = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
				if (p != null) {
					try {
						// Creates the part without activating it, but it may become visible if its
						// folder has no other visible view, hence the hide below.
						IViewPart part = p.showView(LOG_VIEW_ID, null, IWorkbenchPage.VIEW_CREATE);
						if (part != null) {
							p.hideView(part);
						}
					} catch (PartInitException e) {
						// Only traced; the perspective still opens without the log view.
						Trace.warn("Could not add Package Explorer view.", new Object[] { e });
					}
				}
			}
		});
	}

}
