package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.util.ClassesWithInlineBase;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * The <code>ClassSelectionContextCreator</code> implements a creator for selected classes.
 * 
 */
public final class ClassSelectionContextCreator implements ElementContextCreator {

	/**
	 * Theme key under which the class text node is decorated.
	 */
	private static final String TAG = "context.selectedClasses";

	private static final int MAX_RENDER_CLASSES = 4;
	private static final int MAX_TOOL_TIP_CLASSES = 20;

	/**
	 * Shared by all calls. createRendererNode overwrites its text each time, so the root shows
	 * only the latest element.
	 */
	private TextNode classesNode;
	private RendererNode root;

	/**
	 * Creates a new {@link ClassSelectionContextCreator} instance.
	 * 
	 * @param viewer
	 *            The viewer for which the renderer node should be created. Note that because
	 *            {@link ClassSelectionContextCreator} assumes that there is always a text node to be rendered we do
	 *            not require a {@link RendererFactory} here.
	 * @param theme
	 *            The render theme.
	 */
	public ClassSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		// Created without text and decorated once, so every call returns the same root instance.
		classesNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, classesNode);
	}

	@Override
	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		// Both supported types must be ClassesWithInlineBase, or this cast throws
		// ClassCastException.
		ClassesWithInlineBase impl = (ClassesWithInlineBase) element;
		classesNode.setText(Utils.getRenderText(Utils.toString(impl.getClasses()), MAX_RENDER_CLASSES, 100));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		ClassesWithInlineBase impl = (ClassesWithInlineBase) element;
		return Utils.getToolTipText(Utils.toString(impl.getClasses()), MAX_TOOL_TIP_CLASSES);
	}

	/**
	 * @return the classes that are supported by this creator.
	 */
	@Override
	public Class<?>[] getSupportedElements() {
		// Every type listed here must extend ClassesWithInlineBase, since all methods cast to it.
		return new Class<?>[] { UseClassesAsCalledRoots.class, UseClassesAsCallingRoots.class };
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		ClassesWithInlineBase impl = (ClassesWithInlineBase) element;
		// Same arguments as createRendererNode so description and rendered text agree. The shared
		// node is left untouched.
		return Utils.getRenderText(Utils.toString(impl.getClasses()), MAX_RENDER_CLASSES, 100);
	}
}
