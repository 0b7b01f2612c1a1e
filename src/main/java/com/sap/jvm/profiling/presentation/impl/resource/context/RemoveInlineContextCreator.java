/*
 * Gives one fixed label, tooltip and description to both inline-removal element types. None of the
 * element methods reads its element or session. The label text is set once in the constructor, so
 * createRendererNode returns the same unchanged root every time.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.elements.RemovePredefinedInliners;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * An {@link ElementContextCreator} for removed inline elements.
 */
public final class RemoveInlineContextCreator implements ElementContextCreator {

	/** The context ID for removed inline elements. */
	private static final String TAG = "context.removeInlining";

	private RendererNode root;

	/**
	 * Creates a new {@linkplain RemoveInlineContextCreator} using the provided
	 * viewer and theme.
	 * 
	 * @param viewer
	 *            The viewer.
	 * @param theme
	 *            The theme.
	 */
	public RemoveInlineContextCreator(ModelViewer viewer, RendererTheme theme) {
		TextNode text = viewer.newTextNode(null);
		// Set only here, because the label never depends on the element; no later call changes it.
		text.setText(I18n.___2("remove inlining"));
		root = theme.decorate(TAG, viewer, text);
	}

	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		return root;
	}

	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		return I18n.___2("Removed inlining");
	}

	public Class[] getSupportedElements() {
		// Both removal types share one presentation; the constructor cannot tell them apart.
		return new Class[] { RemoveInliners.class, RemovePredefinedInliners.class };
	}

	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		return I18n.___2("remove inlining");
	}

}
