package com.sap.jvm.profiling.ui.workbench.views.vmexplorer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationTreeRenderer;
import com.sap.jvm.profiling.ui.workbench.views.ProfilingEditorInput;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * A simple editor input holding a {@link Configuration}.
 */
public class VmConnectionInput implements ProfilingEditorInput {
	// holding the configuration instance directly, for the use of 
	// a name resolution; this input is not persisted
	private Configuration configuration;

	
	/**
	 * Constructor for {@link VmConnectionInput} holding the given {@link Configuration}.
	 */
	public VmConnectionInput (Configuration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Constructor taking a memento; the memento is ignored and no configuration is set.
	 */
	public VmConnectionInput(IMemento memento) {
		// no further action
	}

	 /**
	  * Offers no adapters.
	  */
	 public <T> T getAdapter(Class<T> adapter) {
		 return null;
	 }

	 public String getToolTipText() { 
		 return getName();
	 }

	 /**
	  * Not persisted, so the workbench cannot restore it. The memento constructor leaves
	  * configuration null, and getName then falls back to the generic title.
	  */
	 public IPersistableElement getPersistable() {
		 return null;
	 }

	 public String getName() {
		 if (configuration == null) {
			 return I18n._ts(I18n.TextType.XGRP, "VM-Connection");
		 }
		 else return configuration.getDisplayName();
	}
	
	public Configuration getConfiguration() {
		return configuration;
	}

	public ImageDescriptor getImageDescriptor() {
		// configuration may be null here when built from a memento.
		return ProfilingIconsPlugin.getImageDescriptor(ConfigurationTreeRenderer.getConfigurationImageKey(configuration));
	}

	public boolean exists() {
		return true;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof VmConnectionInput))
			return false;
		
		VmConnectionInput other = (VmConnectionInput) obj;
		// Equality follows the configuration, so two inputs without one are equal.
		return (configuration == null) ? other.configuration == null : configuration.equals(other.configuration);
	}


	@Override
	public int hashCode() {
		// Null maps to 1, which stays consistent with equals for inputs without a configuration.
		return 37 * VmConnectionInput.class.hashCode() + (configuration == null ? 1 : configuration.hashCode());
	}

}
