/*
 * Shows a boolean entry as its own value text in one reused TextNode, and uses the entry's own
 * tooltip text. For sizing, the maximum version uses BooleanType.getMaximumText() and the minimum
 * version uses the fixed "off".
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.BooleanType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class BooleanTypeRenderer extends EntryRendererBase {

	/**
	 * Short sample text for the minimum column width.
	 */
	private static final String minimumText = "off";
	
	private final TextNode root;
	
	public BooleanTypeRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		// This single node is shared by every method below, and each one overwrites its text
		// before returning it.
		root = viewer.newTextNode(null);
	}
	
	@Override
	public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		root.setText(BooleanType.getMaximumText());
		return root;
	}

	@Override
	public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		root.setText(minimumText);
		return root;
	}

	@Override
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		root.setText(((BooleanType)entry).getValueText());
		return root;
	}
	
	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		// An entry of any other type fails at this cast with a ClassCastException.
		return ((BooleanType)entry).getValueToolTip();
	}

}
