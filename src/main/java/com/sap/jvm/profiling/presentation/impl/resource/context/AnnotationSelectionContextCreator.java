/*
 * Turns thread-annotation filter elements into a themed label, a tool tip and a description
 * string. The constructor builds one text node and wraps it in five themed roots, one per
 * annotation key. createRendererNode writes the element's annotations into that shared node and
 * returns the root chosen by the element's key. Because every root wraps the same node, each call
 * replaces the text seen through any root returned earlier. Empty annotation values are shown as
 * the default no-value text of a ThreadAnnotationContext for the same key.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.AbstractFilterByThreadAnnotation;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.util.HashMap;

/**
 * The <code>AnnotationSelectionContextCreator</code> implements a creator for the annotation selection.
 * 
 */
public final class AnnotationSelectionContextCreator implements ElementContextCreator {

	/**
	 * Theme tags, one per annotation kind; each decorates the same annotationNode, so the kinds
	 * differ only in decoration, not in text.
	 */
	private static final String USER_TAG = "context.selectedUsers";
	private static final String APPLICATION_TAG = "context.selectedApplication";
	private static final String SESSION_TAG = "context.selectedSession";
	private static final String REQUEST_TAG = "context.selectedRequest";
	private static final String TENANT_TAG = "context.selectedTenant";

	/**
	 * The render text and description pass four entries and a name limit of 15 to
	 * Utils.getRenderText, while tool tips pass 20 entries to Utils.getToolTipText.
	 */
	private static final int MAX_RENDER_ANNOTATION = 4;
	private static final int MAX_ANNOTATION_NAME = 15;
	private static final int MAX_TOOL_TIP_ANNOTATION = 20;

	/**
	 * A single node shared by all five roots, so its text must be set before a root is returned.
	 */
	private final TextNode annotationNode;
	private final RendererNode userRoot;
	private final RendererNode applicationRoot;
	private final RendererNode sessionRoot;
	private final RendererNode requestRoot;
	private final RendererNode tenantRoot;
	/**
	 * Keys are the exact literals put in the constructor; lookups are case-sensitive.
	 */
	private final HashMap<String, RendererNode> rendererTypes;

	/**
	 * Creates a new {@link AnnotationSelectionContextCreator} instance.
	 * 
	 * @param viewer
	 *            The viewer for which the renderer node should be created. Note that because
	 *            {@link AnnotationSelectionContextCreator} assumes that there is always a text node to be rendered we
	 *            do not require a {@link RendererFactory} here.
	 * @param theme
	 *            The render theme.
	 */
	public AnnotationSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		annotationNode = viewer.newTextNode(null);
		userRoot = theme.decorate(USER_TAG, viewer, annotationNode);
		applicationRoot = theme.decorate(APPLICATION_TAG, viewer, annotationNode);
		sessionRoot = theme.decorate(SESSION_TAG, viewer, annotationNode);
		requestRoot = theme.decorate(REQUEST_TAG, viewer, annotationNode);
		tenantRoot = theme.decorate(TENANT_TAG, viewer, annotationNode);
		rendererTypes = new HashMap<String, RendererNode>();
		rendererTypes.put("user", userRoot);
		rendererTypes.put("application", applicationRoot);
		rendererTypes.put("session", sessionRoot);
		rendererTypes.put("request", requestRoot);
		rendererTypes.put("tenant", tenantRoot);
	}

	@Override
	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		// The cast throws ClassCastException for any element that is not an
		// AbstractFilterByThreadAnnotation; the three supported types are expected to satisfy it.
		AbstractFilterByThreadAnnotation impl = (AbstractFilterByThreadAnnotation) element;
		annotationNode.setText(Utils.getRenderText(toString(impl.getKey(), impl.getAnnotations()), MAX_RENDER_ANNOTATION,
				MAX_ANNOTATION_NAME));
		// HashMap.get yields null for a key other than the five registered ones.
		return rendererTypes.get(impl.getKey());
	}

	@Override
	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		AbstractFilterByThreadAnnotation impl = (AbstractFilterByThreadAnnotation) element;
		return Utils.getToolTipText(toString(impl.getKey(), impl.getAnnotations()), MAX_TOOL_TIP_ANNOTATION);
	}

	/**
	 * @return the classes that are supported by this creator.
	 */
	@Override
	public Class<?>[] getSupportedElements() {
		return new Class<?>[] { ThreadElements.FilterByThreadAnnotation.class,
				ThreadElements.FilterByBlockedThreadAnnotation.class,
				ThreadElements.FilterByBlockingThreadAnnotation.class };
	}

	/**
	 * Example: key "user" with annotations {"a", ""} gives {"a", <default no-value text for
	 * "user">}; the result has the same length and order as the input.
	 */
	private static String[] toString(String key, String[] annotations) {
		String[] result = new String[annotations.length];
		// Built with an empty value only to obtain the key-specific default no-value text.
		ThreadAnnotationContext context = new ThreadAnnotationContext(key, "");
		for (int i = 0; i < result.length; i++) {
			if (annotations[i].length() == 0) {
				result[i] = context.getDefaultNoValueText();
			} else {
				result[i] = annotations[i];
			}
		}
		return result;
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		AbstractFilterByThreadAnnotation impl = (AbstractFilterByThreadAnnotation) element;
		// Produces the same text as createRendererNode but without changing the shared node.
		return Utils.getRenderText(toString(impl.getKey(), impl.getAnnotations()), MAX_RENDER_ANNOTATION,
				MAX_ANNOTATION_NAME);
	}
}
