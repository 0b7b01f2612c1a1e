package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterSpec;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Implementation of the renderer for parameter specification entries.
 */
public final class NormalParameterSpecRenderer extends EntryRendererBase {

	/**
	 * The tag used to look up the renderer theme.
	 */
	public static final String TAG = "paramSpec";
	
	/**
	 * The node for the spec text.
	 */
	private final TextNode paramSpec;
	
	/**
	 * The root node.
	 */
	private final RendererNode root;
	
	/**
	 * Creates the spec renderer with the given viewer.
	 * 
	 * @param viewer The viewer for creating the renderers.
	 * @param theme The renderer theme for decorating the nodes.
	 */
	public NormalParameterSpecRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		// {0} receives the number of specifications in a combined, other or skipped row.
		setCombinedTexts(I18n.___2("{0} specifications"),
		                I18n.___2("{0} other specifications"),
		                I18n.___2("{0} skipped specifications"),
		                viewer);
		
		// All getters share this single text node. The returned root shows only the text set by
		// the most recent call.
		paramSpec = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, paramSpec);
	}
	
	@Override
	public RendererNode getMaximumVersion(RendererInfo info,
	                                      EntryContext context, ColumnContext columnContext) {
		paramSpec.setText("A very long and synthetic specification");
		return root;
	}

	@Override
	public RendererNode getMinimumVersion(RendererInfo info,
	                                      EntryContext context, ColumnContext columnContext) {
		paramSpec.setText("ThisIsATypicalSpecification");
		return root;
	}

	@Override
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context,
	                                ColumnContext columnContext) {
		// Cells show the display form of the specification, not its raw text.
		paramSpec.setText(((NormalParameterSpec)entry).getDisplaySpecification());
		return root;
	}
	
	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context,
	                         ColumnContext columnContext) {
		NormalParameterSpec spec = (NormalParameterSpec) entry;
		String filter = spec.getSpecification();
		// Emptiness is tested on the raw specification, while the tooltip quotes the display form.
		// An empty raw value therefore always gives "No specification".
		if (filter.length() == 0) {
			return I18n.___2("No specification");
		} else {
			return I18n.___3("Parameter specification '{0}'", spec.getDisplaySpecification());
		}
	}
}
