package com.sap.jvm.profiling.ui.workbench.outline.contexts;

import com.sap.jvm.profiling.presentation.resource.CreationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Wraps a {@link com.sap.jvm.profiling.presentation.resource.CreationContext}
 * (which may be absent) together with the resource name of its view.
 * <p>
 * This class makes the creation context accessible for the GUI elements of the
 * Profiling Workbench.
 * </p>
 */
public final class ViewCreationContext {

	/**
	 * May be null; every getter that delegates to it then returns null instead.
	 */
	private final CreationContext creationContext;
	private final ResourceName viewResourceName;
	private String viewName;

	public ViewCreationContext(CreationContext creationContext, ResourceName view) {
		this.creationContext = creationContext;
		this.viewResourceName = view;
		// Placeholder shown until the view sets its own name through setViewName.
		this.viewName = "???";
	}

	public String getViewToolTip() {
		if (creationContext != null) {
			// Every lookup uses the session of the view's resource name, so that name must be
			// non-null whenever a creation context is present.
			return creationContext.getToolTip(this.viewResourceName.getSession());
		} else {
			return null;
		}
	}

	/*
	 * only to be set by the view itself as it is not exactly clear from the beginning which name should be given to it
	 */
	public void setViewName(String name) {
		this.viewName = name;
	}

	public String getViewName() {
		return viewName;
	}

	public ResourceName getViewResourceName() {
		return viewResourceName;
	}

	public RendererNode getTreeNodeSuffix(ModelViewer viewer) {
		// Returns null without a creation context, so callers must handle a missing suffix.
		if (creationContext != null) {
			return creationContext.getRendererNode(this.viewResourceName.getSession());
		} else {
			return null;
		}
	}

	public String getContextDescription() {
		if (creationContext != null) {
			return creationContext.getContextDescription(this.viewResourceName.getSession());
		} else {
			return null;
		}
	}
}
