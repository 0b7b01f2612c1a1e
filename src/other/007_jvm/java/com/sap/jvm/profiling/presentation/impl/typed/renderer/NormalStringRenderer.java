package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Implementation of the renderer for normal strings.
 */
public final class NormalStringRenderer extends EntryRendererBase {
	
	/**
	 * The root node.
	 */
	private final TextNode root;
	
	/**
	 * Creates the string renderer with the given viewer.
	 * 
	 * @param viewer The viewer for creating the renderers.
	 * @param theme The renderer theme (not used by this renderer).
	 */
	public NormalStringRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		// The theme is not applied and no combined texts are set. The bare text node serves as the
		// root.
		root = viewer.newTextNode(null);
	}

	@Override
	public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		root.setText("A very long and synthetic string we see seldom");
		return root;
	}

	@Override
	public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		root.setText("A typical min length");
		return root;
	}

	@Override
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		// Cells show the short string, while the tooltip prefers the long one.
		root.setText(((NormalString)entry).getString());
		return root;
	}
	
	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		NormalString string = (NormalString) entry;
		// A null long string falls back to the short string.
		if (string.getLongString() != null) {
			return string.getLongString();
		} else {
			return string.getString();
		}
	}
}
