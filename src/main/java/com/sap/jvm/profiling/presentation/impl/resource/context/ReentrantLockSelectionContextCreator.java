package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByReentrantLock;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * An {@link ElementContextCreator} for reentrant lock filters.
 */
public final class ReentrantLockSelectionContextCreator implements ElementContextCreator {

	/** The context ID for reentrant lock filters. */
	private static final String TAG = "context.selectedReentrantLocks";
	/** Maximum count of reentrant lock IDs to render. */
	private static final int MAX_RENDER_NAMES = 3;
	/** Maximum length of a reentrant lock ID. */
	private static final int MAX_NAME_LENGTH = 17;
	/** Maximum count of reentrant lock IDs in tool tips. */
	private static final int MAX_TOOL_TIP_NAMES = 20;

	/**
	 * Node and root are shared across calls; createRendererNode rewrites the text in place and
	 * returns the same root.
	 */
	private TextNode nameNode;
	private RendererNode root;

	/**
	 * Creates a new {@linkplain ReentrantLockSelectionContextCreator} using the
	 * provided viewer and theme.
	 * 
	 * @param viewer
	 *            The viewer.
	 * @param theme
	 *            The theme.
	 */
	public ReentrantLockSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		this.nameNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, nameNode);
	}

	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		// The lock list comes through getFilter(). The element must be a FilterByReentrantLock,
		// the single supported class.
		FilterByReentrantLock lockFilter = ((FilterByReentrantLock)element);
		nameNode.setText(Utils.getRenderText(toString(lockFilter.getFilter().getLocks()), MAX_RENDER_NAMES, MAX_NAME_LENGTH));
		return root;
	}

	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		FilterByReentrantLock lockFilter = ((FilterByReentrantLock)element);
		return Utils.getToolTipText(toString(lockFilter.getFilter().getLocks()), MAX_TOOL_TIP_NAMES);
	}

	public Class[] getSupportedElements() {
		return new Class[] { FilterByReentrantLock.class };
	}

	/**
	 * Locks are listed by object ID in decimal, e.g. ID 4711 becomes "4711". A negative long can
	 * need 20 characters with its sign, more than the MAX_NAME_LENGTH of 17.
	 */
	private static String[] toString(ReentrantLockObject[] locks) {
		String[] result = new String[locks.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = Long.toString(locks[i].getObjectId());
		}
		return result;
	}

	/**
	 * Returns the same text as the rendered node, built from a fresh conversion of the lock IDs.
	 */
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		FilterByReentrantLock lockFilter = ((FilterByReentrantLock)element);
		return Utils.getRenderText(toString(lockFilter.getFilter().getLocks()), MAX_RENDER_NAMES, MAX_NAME_LENGTH);
	}

}
