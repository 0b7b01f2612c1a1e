/*
 * Rebuilds a VmExplorerInput from a saved memento, reading back the state that the input's
 * persistable writes.
 */
package com.sap.jvm.profiling.ui.workbench.views.vmexplorer;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class VmExplorerEditorFactory implements IElementFactory {

    public IAdaptable createElement(IMemento memento) {
    	return new VmExplorerInput(memento);
    }

}
