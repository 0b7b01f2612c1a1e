package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSocketId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Implementation of the renderer for socket entries.
 */
public final class NormalSocketIdRenderer extends EntryRendererBase {

	/**
	 * The tag used to look up the renderer theme.
	 */
	public static final String TAG = "socket.index";
	
	/**
	 * The node for the socket index.
	 */
	private final TextNode index;
	
	/**
	 * The root node.
	 */
	private final RendererNode root;
	
	/**
	 * Creates the socket index renderer with the given viewer.
	 * 
	 * @param viewer The viewer for creating the renderers.
	 * @param theme The renderer theme for decorating the nodes.
	 */
	public NormalSocketIdRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		// {0} receives the number of socket accesses in a combined, other or skipped row.
		setCombinedTexts(I18n.___2("{0} socket accesses"),
		                I18n.___2("{0} other socket accesses"),
		                I18n.___2("{0} skipped socket accesses"),
		                viewer);
		
		// Every getter rewrites this one text node. A returned root is only accurate until the
		// next call.
		index = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, index);
	}
	
	@Override
	public RendererNode getMaximumVersion(RendererInfo info,
	                                      EntryContext context, ColumnContext columnContext) {
		// Seven digits for the maximum sample against six for the minimum sample.
		index.setText("1000000");
		return root;
	}

	@Override
	public RendererNode getMinimumVersion(RendererInfo info,
	                                      EntryContext context, ColumnContext columnContext) {
		index.setText("100000");
		return root;
	}

	@Override
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context,
	                                ColumnContext columnContext) {
		// Concatenating with an empty string yields the decimal form of the index.
		index.setText("" + ((NormalSocketId)entry).getIndex());
		return root;
	}
	
	
	/**
	 * Returns the tool tip for the given entry.
	 * 
	 * @param entry The entry to create the tool tip for.
	 * @return The tool tip for the entry.
	 */
	public String getToolTip(Object entry) {
		// The parameter is typed Object, but only a NormalSocketId avoids a ClassCastException.
		NormalSocketId socketId = (NormalSocketId) entry;
		return I18n.___3("Socket index {0}", socketId.getIndex());
	}
}
