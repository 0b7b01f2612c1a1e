package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileName;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * The <code>FileNameSelectionContextCreator</code> implements a creator for selected file names.
 * 
 */
public final class FileNameSelectionContextCreator implements ElementContextCreator {

	/**
	 * Theme key under which the file name text node is decorated.
	 */
	private static final String TAG = "context.selectedFileNames";

	/**
	 * Inline limits passed to Utils.getRenderText are 3 names with 20 as the name length argument.
	 * The tool tip limit is 20.
	 */
	private static final int MAX_RENDER_NAMES = 3;
	private static final int MAX_NAME_LENGTH = 20;
	private static final int MAX_TOOL_TIP_NAMES = 20;

	/**
	 * Shared by all calls. createRendererNode overwrites its text, so the root shows only the
	 * latest element.
	 */
	private TextNode nameNode;
	private RendererNode root;

	/**
	 * Creates a new {@link FileNameSelectionContextCreator} instance.
	 * 
	 * @param viewer
	 *            The viewer for which the renderer node should be created. Note that because
	 *            {@link FileNameSelectionContextCreator} assumes that there is always a text node to be rendered we do
	 *            not require a {@link RendererFactory} here.
	 * @param theme
	 *            The render theme.
	 */
	public FileNameSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		nameNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, nameNode);
	}

	@Override
	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		// Throws ClassCastException unless the element is a FilterByFileName.
		FilterByFileName impl = (FilterByFileName) element;
		nameNode.setText(Utils.getRenderText(Utils.toString(impl.getNames(), ""), MAX_RENDER_NAMES, MAX_NAME_LENGTH));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		FilterByFileName impl = (FilterByFileName) element;
		return Utils.getToolTipText(Utils.toString(impl.getNames(), ""), MAX_TOOL_TIP_NAMES);
	}

	/**
	 * @return the classes that are supported by this creator.
	 */
	@Override
	public Class<?>[] getSupportedElements() {
		return new Class<?>[] { FilterByFileName.class };
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		FilterByFileName impl = (FilterByFileName) element;
		// Same arguments as createRendererNode so the description matches the rendered text,
		// without touching the shared node.
		return Utils.getRenderText(Utils.toString(impl.getNames(), ""), MAX_RENDER_NAMES, MAX_NAME_LENGTH);
	}
}
