package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileId;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * The <code>FileIdSelectionContextCreator</code> implements a creator for selected file ids.
 * 
 */
public final class FileIdSelectionContextCreator implements ElementContextCreator {

	private static final String TAG = "context.selectedFileIds";

	private static final int MAX_RENDER_NAMES = 3;
	private static final int MAX_NAME_LENGTH = 20;
	private static final int MAX_TOOL_TIP_NAMES = 20;

	/**
	 * Shared by all calls. Each createRendererNode call replaces its text.
	 */
	private TextNode idNode;
	private RendererNode root;

	/**
	 * Creates a new {@link FileIdSelectionContextCreator} instance.
	 * 
	 * @param viewer
	 *            The viewer for which the renderer node should be created. Note that because
	 *            {@link FileIdSelectionContextCreator} assumes that there is always a text node to be rendered we do
	 *            not require a {@link RendererFactory} here.
	 * @param theme
	 *            The render theme.
	 */
	public FileIdSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		idNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, idNode);
	}

	@Override
	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		FilterByFileId impl = (FilterByFileId) element;
		// The list is cut to 3 here before Utils sees it.
		String[] idStrings = toString(impl, MAX_RENDER_NAMES);
		idNode.setText(Utils.getRenderText(idStrings, MAX_RENDER_NAMES, MAX_NAME_LENGTH));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		FilterByFileId impl = (FilterByFileId) element;
		// Cut to the tool tip limit of 20, which is larger than the inline limit of 3.
		String[] idStrings = toString(impl, MAX_TOOL_TIP_NAMES);
		return Utils.getToolTipText(idStrings, MAX_TOOL_TIP_NAMES);
	}

	/**
	 * @return the classes that are supported by this creator.
	 */
	@Override
	public Class<?>[] getSupportedElements() {
		return new Class<?>[] { FilterByFileId.class };
	}

	/**
	 * Builds at most max labels, pairing display ids and file descriptors by index. For example,
	 * ids {7, 9} and fds {12, 15} with max 3 give "7 (FD 12)" and "9 (FD 15)". getDisplayIds must
	 * hold at least as many entries as are taken from getFds.
	 */
	private String[] toString(FilterByFileId filter, int max) {
		long[] dispIds = filter.getDisplayIds();
		long[] fds = filter.getFds();
		// The count follows getFds, so five fds with max 3 give three labels, and no fds give an
		// empty array.
		int size = Math.min(fds.length, max);
		String[] idStrings = new String[size];
		for (int i = 0; i < size; i++) {
			idStrings[i] = dispIds[i] + " (FD " + fds[i] + ")";
		}
		return idStrings;
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		FilterByFileId impl = (FilterByFileId) element;
		String[] idStrings = toString(impl, MAX_RENDER_NAMES);
		return Utils.getRenderText(idStrings, MAX_RENDER_NAMES, MAX_NAME_LENGTH);
	}
}
