package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSynchronizationEventId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Implementation of the renderer for synchronization event entries.
 */
public final class NormalSynchronizationEventIdRenderer extends EntryRendererBase {

	/**
	 * The tag used to look up the renderer theme.
	 */
	public static final String TAG = "synchronization.event.id";
	
	/**
	 * The node for the synchronization event id text.
	 */
	private final TextNode id;
	
	/**
	 * The root node.
	 */
	private final RendererNode root;
	
	/**
	 * Creates the synchronization event id renderer with the given viewer.
	 * 
	 * @param viewer The viewer for creating the renderers.
	 * @param theme The renderer theme for decorating the nodes.
	 */
	public NormalSynchronizationEventIdRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		// {0} receives the number of synchronization events in a combined, other or skipped row.
		setCombinedTexts(I18n.___2("{0} synchronization events"),
		                I18n.___2("{0} other synchronization events"),
		                I18n.___2("{0} skipped synchronization events"),
		                viewer);
		
		// All getters share this text node. The text of a returned root holds only until another
		// getter runs.
		id = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, id);
	}
	
	@Override
	public RendererNode getMaximumVersion(RendererInfo info,
	                                      EntryContext context, ColumnContext columnContext) {
		// The maximum sample has seven digits and the minimum sample six.
		id.setText("1000000");
		return root;
	}

	@Override
	public RendererNode getMinimumVersion(RendererInfo info,
	                                      EntryContext context, ColumnContext columnContext) {
		id.setText("100000");
		return root;
	}

	@Override
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context,
	                                ColumnContext columnContext) {
		// The index is rendered as decimal text through string concatenation.
		id.setText("" + ((NormalSynchronizationEventId)entry).getIndex());
		return root;
	}
	
	
	/**
	 * Returns the tool tip for the given entry.
	 * 
	 * @param entry The entry to create the tool tip for.
	 * @return The tool tip for the entry. 
	 */
	public String getToolTip(Object entry) {		
		// Although typed Object, the entry must be a NormalSynchronizationEventId, or the cast
		// throws ClassCastException.
		NormalSynchronizationEventId invocation = (NormalSynchronizationEventId) entry;
		return I18n.___3("Synchronization event {0}", invocation.getIndex());
	}
}
