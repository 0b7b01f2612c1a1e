package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByClass;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * The <code>AllocatedClassesSelectionContextCreator</code> implements a creator for selected allocated classes.
 * 
 */
public final class AllocatedClassesSelectionContextCreator implements ElementContextCreator {

	/**
	 * Theme key under which the class text node is decorated in the constructor.
	 */
	private static final String TAG = "context.selectedAllocatedClasses";

	/**
	 * Limits for the inline text and for the tool tip. The tool tip allows 20, against 4 inline.
	 */
	private static final int MAX_RENDER_CLASSES = 4;
	private static final int MAX_TOOL_TIP_CLASSES = 20;

	/**
	 * One text node serves every call. Each createRendererNode call replaces its text, so the
	 * returned root shows only the latest element.
	 */
	private TextNode classesNode;
	private RendererNode root;

	/**
	 * Creates a new {@link AllocatedClassesSelectionContextCreator} instance.
	 * 
	 * @param viewer
	 *            The viewer for which the renderer node should be created. Note that because
	 *            {@link AllocatedClassesSelectionContextCreator} assumes that there is always a text node to be
	 *            rendered we do not require a {@link RendererFactory} here.
	 * @param theme
	 *            The render theme.
	 */
	public AllocatedClassesSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		// The node starts with no text and is filled per element. Decorating once here means every
		// call returns the same root instance.
		classesNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, classesNode);
	}

	@Override
	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		// Throws ClassCastException unless the element is of a type listed by
		// getSupportedElements.
		FilterAllocatedObjectByClass impl = (FilterAllocatedObjectByClass) element;
		classesNode.setText(Utils.getRenderText(Utils.toString(impl.getClasses()), MAX_RENDER_CLASSES, 100));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		FilterAllocatedObjectByClass impl = (FilterAllocatedObjectByClass) element;
		return Utils.getToolTipText(Utils.toString(impl.getClasses()), MAX_TOOL_TIP_CLASSES);
	}

	/**
	 * @return the classes that are supported by this creator.
	 */
	@Override
	public Class<?>[] getSupportedElements() {
		return new Class<?>[] { FilterAllocatedObjectByClass.class };
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		FilterAllocatedObjectByClass impl = (FilterAllocatedObjectByClass) element;
		// Uses the same arguments as createRendererNode so the description matches the rendered
		// text. Unlike that method, it leaves the shared node untouched.
		return Utils.getRenderText(Utils.toString(impl.getClasses()), MAX_RENDER_CLASSES, 100);
	}
}
