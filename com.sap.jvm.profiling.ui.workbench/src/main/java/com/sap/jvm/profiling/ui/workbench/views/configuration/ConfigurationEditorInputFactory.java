/*
 * Rebuilds a ConfigurationEditorInput from a saved memento when the workbench restores editors,
 * reading back the keys that the input's persistable element wrote.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class ConfigurationEditorInputFactory implements IElementFactory {
    /**
     * C'tor
     */
    public ConfigurationEditorInputFactory() {
    }

    @Override
    public IAdaptable createElement(IMemento memento) {
        return new ConfigurationEditorInput(memento);
    }
}
