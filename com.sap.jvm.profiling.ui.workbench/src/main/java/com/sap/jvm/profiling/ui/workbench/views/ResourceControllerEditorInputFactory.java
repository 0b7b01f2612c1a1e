/*
 * Restores a resource controller editor input on workbench restart by passing the saved memento to
 * ResourceControllerEditor.createEditorInput.
 */
package com.sap.jvm.profiling.ui.workbench.views;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class ResourceControllerEditorInputFactory implements IElementFactory {

	public IAdaptable createElement(IMemento memento) {
		return ResourceControllerEditor.createEditorInput(memento);
	}
}
