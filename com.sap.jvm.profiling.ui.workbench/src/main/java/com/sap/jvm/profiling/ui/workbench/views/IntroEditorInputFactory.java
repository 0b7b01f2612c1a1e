/*
 * Restores an editor input when the workbench restores editors, by returning
 * ProfilingPerspectiveStatusEditor.getIntroInput() and ignoring the saved memento.
 */
package com.sap.jvm.profiling.ui.workbench.views;

import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingPerspectiveStatusEditor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class IntroEditorInputFactory implements IElementFactory {

	public IAdaptable createElement(IMemento memento) {
		return ProfilingPerspectiveStatusEditor.getIntroInput();
	}

}
