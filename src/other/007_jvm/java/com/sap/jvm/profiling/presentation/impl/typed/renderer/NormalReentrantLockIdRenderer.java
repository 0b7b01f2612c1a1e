package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalReentrantLockId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Implementation of the renderer for reentrant lock entries.
 */
public final class NormalReentrantLockIdRenderer extends EntryRendererBase {

	/**
	 * The tag used to look up the renderer theme.
	 */
	public static final String TAG = "reentrant.lock.id";
	
	/**
	 * The node for the normal reentrant lock id text.
	 */
	private final TextNode id;
	
	/**
	 * The root node.
	 */
	private final RendererNode root;
	
	/**
	 * Creates the reentrant lock id renderer with the given viewer.
	 * 
	 * @param viewer The viewer for creating the renderers.
	 * @param theme The renderer theme for decorating the nodes.
	 */
	public NormalReentrantLockIdRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		// {0} receives the number of reentrant locks in a combined, other or skipped row.
		setCombinedTexts(I18n.___2("{0} reentrant locks"),
		                I18n.___2("{0} other reentrant locks"),
		                I18n.___2("{0} skipped reentrant locks"),
		                viewer);
		
		// Every getter overwrites this shared text node, so a returned root reflects only the
		// latest call.
		id = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, id);
	}
	
	@Override
	public RendererNode getMaximumVersion(RendererInfo info,
	                                      EntryContext context, ColumnContext columnContext) {
		// The maximum sample is seven digits long, one digit more than the minimum sample.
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
		// String concatenation turns the id into its decimal text.
		id.setText("" + ((NormalReentrantLockId)entry).getId());
		return root;
	}
	
	/**
	 * Returns the tool tip for the given entry.
	 * 
	 * @param entry The entry to create the tool tip for.
	 * @return The tool tip for the entry. 
	 */
	public String getToolTip(Object entry) {
		// Accepts any Object, but anything that is not a NormalReentrantLockId throws
		// ClassCastException.
		NormalReentrantLockId monitor = (NormalReentrantLockId) entry;
		return I18n.___3("Reentrant lock id {0}", monitor.getId());
	}
}
