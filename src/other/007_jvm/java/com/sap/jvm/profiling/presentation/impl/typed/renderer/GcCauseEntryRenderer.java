/*
 * Displays a garbage-collection cause entry as its short description in one reused TextNode, with
 * the long description as its tooltip. For column sizing, the maximum version scans every GcCause
 * value for the longest short description and caches it. The minimum version uses the
 * allocation-failure text.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.GcCauseEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class GcCauseEntryRenderer extends EntryRendererBase {

	private final TextNode root;
	/**
	 * Cache of the longest short description, left null until the first getMaximumVersion call
	 * fills it.
	 */
	private String maximumVersion;

	public GcCauseEntryRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		this.root = viewer.newTextNode(null);
	}
	
	@Override
	public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		// Starting from the empty string, a description replaces the current one only when it is
		// strictly longer, so among ties of equal length the first in declaration order is kept.
		if (maximumVersion == null) {
			maximumVersion = "";
			for (GcCause cause : GcCause.values()) {
				String description = cause.getShortDescrDisplay();
				if (description.length() > maximumVersion.length()) {
					maximumVersion = description;
				}
			}
		}
		root.setText(maximumVersion);
		return root;
	}

	@Override
	public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		// A fixed sample of one cause's short text serves as the narrow width.
		root.setText(GcCause.ALLOCATION_FAILURE.getShortDescrDisplay());
		return root;
	}

	@Override
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		root.setText(((GcCauseEntry)entry).getCause().getShortDescrDisplay());
		return root;
	}
	
	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		// Same entry as the cell, but using the long description.
		return ((GcCauseEntry)entry).getCause().getLongDescrDisplay();
	}
	
}
