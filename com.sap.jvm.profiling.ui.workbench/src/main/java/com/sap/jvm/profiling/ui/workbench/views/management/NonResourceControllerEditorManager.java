/*
 * Contract for each kind of editor that NonResourceControllerEditorManagement supports: it is
 * asked in turn whether it handles a controller or an editor reference, then finds or closes the
 * matching editor.
 */
package com.sap.jvm.profiling.ui.workbench.views.management;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public interface NonResourceControllerEditorManager {

	public boolean isHandled(ResourceController controller);
	
	/**
	 * cfg may be null, as NonResourceControllerEditorManagement.isHandled(IEditorReference) passes
	 * null.
	 */
	public boolean isHandled(Configuration cfg, IEditorReference ref);
	
	public void onClose(Configuration cfg, ResourceController controller);
	
	public IEditorPart getEditor(Configuration cfg, ResourceController controller);
	
	public IEditorReference getEditorRef(Configuration cfg, IEditorReference[] refs, ResourceController controller);
	
}
