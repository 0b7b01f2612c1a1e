/*
 * Builds the label, tooltip and description for the four package-root filter element types. Each
 * element is cast to PackagesWithInlineBase, and its packages are turned into strings with
 * Utils.toString. Rendering and description limit the text to 3 packages of at most 15 characters
 * each, and tooltips list up to 20. One text node and decorated root are created in the
 * constructor and reused by every render call.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.UsePackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.UseSubPackagesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.UseSubPackagesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.util.PackagesWithInlineBase;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * An {@link ElementContextCreator} for package filters.
 */
public final class PackageSelectionContextCreator implements ElementContextCreator {

	/** The context ID for package filters. */
	private static final String TAG = "context.selectedPackages";
	/** Maximum count of packages to render. */
	private static final int MAX_RENDER_PACKAGES = 3;
	/** Maximum length of a package name. */
	private static final int MAX_PACKAGE_NAME = 15;
	/** Maximum count of packages in tool tips. */
	private static final int MAX_TOOL_TIP_PACKAGES = 20;

	/**
	 * Shared across calls: createRendererNode replaces its text each time, and the node is never
	 * recreated.
	 */
	private TextNode packageNode;
	private RendererNode root;

	/**
	 * Creates a new {@linkplain PackageSelectionContextCreator} using the
	 * provided viewer and theme.
	 * 
	 * @param viewer
	 *            The viewer.
	 * @param theme
	 *            The theme.
	 */
	public PackageSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		this.packageNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, packageNode);
	}

	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		PackagesWithInlineBase packageFilter = ((PackagesWithInlineBase)element);
		// The renderer and the description build identical text with the same limits, so a limit
		// changed here must also change in createContextDescription to keep them matching.
		packageNode.setText(Utils.getRenderText(Utils.toString(packageFilter.getPackages(), ""), MAX_RENDER_PACKAGES, MAX_PACKAGE_NAME));
		return root;
	}

	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		PackagesWithInlineBase packageFilter = ((PackagesWithInlineBase)element);
		return Utils.getToolTipText(Utils.toString(packageFilter.getPackages(), ""), MAX_TOOL_TIP_PACKAGES);
	}

	public Class[] getSupportedElements() {
		// Every class listed here is handled through the PackagesWithInlineBase cast, so a newly
		// added class must be of that type or the three element methods throw ClassCastException.
		return new Class[] { UsePackagesAsCalledRoots.class, UsePackagesAsCallingRoots.class, UseSubPackagesAsCalledRoots.class, UseSubPackagesAsCallingRoots.class };
	}

	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		PackagesWithInlineBase packageFilter = ((PackagesWithInlineBase)element);
		return Utils.getRenderText(Utils.toString(packageFilter.getPackages(), ""), MAX_RENDER_PACKAGES, MAX_PACKAGE_NAME);
	}

}
