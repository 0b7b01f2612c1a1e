/*
 * Builds view creation contexts from one static provider shared by every caller. setTheme replaces
 * that provider, so only later getCreationContext calls use the new theme; getCreationContext
 * creates it from the plugin theme if setTheme never ran.
 */
package com.sap.jvm.profiling.ui.workbench.outline.contexts;

import com.sap.jvm.profiling.presentation.resource.CreationContextFactory;
import com.sap.jvm.profiling.presentation.resource.CreationContextProvider;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.ui.viewer.models.SWTModelViewer;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;

/**
 * A factory for view creation contexts.
 */
public abstract class ViewCreationContextFactory {

	private static CreationContextProvider provider;

	public static void setTheme(RendererThemeSpec theme) {
		provider = CreationContextFactory.getProvider(new SWTModelViewer(), theme);
	}

	public static ViewCreationContext getCreationContext(Snapshot snp, ResourceName parent, ResourceName view) {
		// lazily create the provider with the plugin's current theme
		if (provider == null) {
			setTheme(ProfilingWorkbenchPlugin.getDefault().getThemeSpec());
		}
		// The provider may return null; the wrapper then answers null for tooltip, renderer node
		// and description.
		return new ViewCreationContext(provider.get(snp, parent, view), view);
	}
}
