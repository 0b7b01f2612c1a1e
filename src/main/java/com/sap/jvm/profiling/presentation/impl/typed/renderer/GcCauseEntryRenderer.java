/*
 * Shows the cause of a garbage collection as a short text, with its long description as the
 * tooltip. The constructor builds one text node per GcCause constant, in declaration order, inside
 * a single alternate node. Rendering selects the child whose index is the cause's ordinal and
 * returns that shared node, so it shows only the latest selection.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.GcCauseEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.AlternateNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public final class GcCauseEntryRenderer extends EntryRendererBase {
	private final AlternateNode<?> allCauses;

	public GcCauseEntryRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		super(viewer, theme);
		GcCause[] causes=GcCause.values();
		RendererNode[] rawTexts=new RendererNode[causes.length];
		// Index i holds the text of the cause with ordinal i, which is what lets getRenderer
		// select by ordinal.
		for(int i=0; i<causes.length; i++) {
			rawTexts[i]=viewer.newTextNode(causes[i].getShortDescrDisplay());
		}
		allCauses=viewer.newAlternateNode(0, rawTexts);
	}
	
	@Override
	public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		// Both size probes get the same shared node, whatever cause it last selected.
		return allCauses;
	}
	
	@Override
	public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		return allCauses;
	}
	
	@Override
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		allCauses.setSelected(((GcCauseEntry)entry).getCause().ordinal());
		return allCauses;
	}
	
	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		return ((GcCauseEntry)entry).getCause().getLongDescrDisplay();
	}
	
	@Override
	public RendererNode getRendererForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext columnContext, long count) {
		GcCauseEntry cause=(GcCauseEntry)entry;
		allCauses.setSelected(cause.getCause().ordinal());
		// Unlike the base version, the cause node is not wrapped in left alignment, and the shared
		// alternate node sits inside freshly built nodes.
		return viewer.newMultiChildNode(allCauses, viewer.newTextNode(I18n.___3("{0}: {1}", "", "")), //the separator in this text is used a list symbol, since we have only a (fading) line we use empty strings
				viewer.newAlignNode(1, viewer.newTextNode(I18n.__("{0} a number of times", "{0} × ", count))));
	}
	
	@Override
	public String getTooltTipForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext columnContext, long count) {
		GcCauseEntry cause=(GcCauseEntry)entry;
		// The count leads, followed by the cause's long description on the next line.
		return I18n.___3("{0} GCs triggered by:\n{1}", count, cause.getCause().getLongDescrDisplay());
	}
}
