/*
 * Renders filter entries as a text node preceded by a 5-unit space node, with the pair decorated
 * under METHOD_FILTER_TAG, and supplies tooltips for single, combined, irrelevant and skipped
 * entries. A filter name comes either from a persisted NormalFilterEntityPers or from the
 * MethodFilter of a live NormalFilterEntity. When no name is found, a localized placeholder is
 * used, and its wording differs between the cell text and the tooltip. getEntryName passes getName
 * to the base class, whose getEntryNames builds the name lists in the irrelevant and skipped
 * tooltips. One shared text node is rewritten on each render call.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntityPers;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalFilterEntityRenderer extends MultiEntryRendererBase
{
	public static final String METHOD_FILTER_TAG  = "entity.filter";
	
	/**
	 * Shared by the maximum, minimum and per-entry versions; each call overwrites it before
	 * methodRoot is returned.
	 */
	private final TextNode text;
	private final RendererNode methodRoot;

	public NormalFilterEntityRenderer(ModelViewer viewer, RendererThemeImpl theme)
	{
		super(viewer, theme);

		this.setCombinedTexts(I18n.___2("{0} filters"), I18n.___2("{0} other filters"), I18n.___2("{0} skipped filters"));

		this.text = viewer.newTextNode(null);
		this.methodRoot = theme.decorate(METHOD_FILTER_TAG, viewer, viewer.newMultiChildNode(viewer.newSpaceNode(5), this.text));
	}

	public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
	{
		this.text.setText("quite a long method filter name we hopefully never see");
		return this.methodRoot;
	}

	@Override
	public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
	{
		this.text.setText("a normal method filter name");
		return this.methodRoot;
	}
	
	
	/**
	 * The persisted type is checked first. Any object that is neither NormalFilterEntityPers nor
	 * NormalFilterEntity makes the cast in the else branch throw ClassCastException.
	 */
	private String getName(Object o)
	{
		String filterName = null;
		if (o instanceof NormalFilterEntityPers)
		{
			filterName = ((NormalFilterEntityPers)o).getFilterName();
		}
		else
		{
    		NormalFilterEntity entity = (NormalFilterEntity)o;
    		MethodFilter filter = entity.getEntity().getFilter();
    		// An entity without a filter keeps filterName null and falls through to the
    		// placeholder below.
    		if (filter != null)
    		{
    			filterName = filter.getName();
    		}
		}
		if (filterName == null)
		{
			return I18n.___2("<none>");
		}
		return filterName;
	}

	public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext)
	{
		this.text.setText(getName(entry));
		return this.methodRoot;
	}
	
	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext)
	{
		String filterName = null;

		if (entry instanceof NormalFilterEntityPers)
		{
			filterName = ((NormalFilterEntityPers)entry).getFilterName();
		}
		else
		{
    		NormalFilterEntity entity = (NormalFilterEntity)entry;
    		MethodFilter filter = entity.getEntity().getFilter();
    		if (filter != null)
    		{
    			filterName = filter.getName();
    		}
		}
		if (filterName == null)
		{
			return I18n.___2("The part matching no filters");
		}
		return filterName;
	}
	


	@Override
	public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext)
	{
		// entries.length is passed twice: once alongside the singular and plural patterns, and
		// once as the {0} argument. {1} receives the entry names listed with an empty prefix.
		return I18n._n("{0} filter which is considered irrelevant:\n\n{1}", 
			           "{0} filters which are considered irrelevant:\n\n{1}", 
			           entries.length,
		               entries.length, 
		               getEntryNames(entries, "", context));
	}


	@Override
	public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext)
	{
		return I18n._n("{0} filter", "{0} filters", entries.length, entries.length);
	}


	@Override
	public String getToolTipForOtherChildren(ProviderEntry[] entries,
			                                 EntryContext context,
			                                 ColumnContext columnContext, 
			                                 boolean expanded)
	{
		// Only the collapsed case is expected. With assertions disabled, expanded=true still
		// returns the "Show the ..." text.
		assert !expanded;

		return I18n._n("Show the {0} filter which is considered irrelevant.", 
				       "Show the {0} filters which are considered irrelevant.", 
				       entries.length, 
				       entries.length);
	}


	@Override
	public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext)
	{
		// Unlike the irrelevant-children tooltip, this one lists the names with a three-space
		// prefix.
		return I18n._n("{0} filter which is skipped:\n\n{1}", 
					   "{0} filters which are skipped:\n\n{1}", 
					   entries.length,
					   entries.length, 
					   getEntryNames(entries, "   ", context));
	}


	@Override
	public String getToolTipForSkippedChildren(ProviderEntry[] entries,
			                                   EntryContext context, 
			                                   ColumnContext columnContext, 
			                                   boolean expanded)
	{
		assert !expanded;
		return I18n._n("Show the {0} filter which is skipped.",
			           "Show the {0} filters which are skipped.",
			           entries.length, 
			           entries.length);
	}
	
	@Override
	protected String getEntryName(ProviderEntry entry, EntryContext context)
	{
		return getName(entry);
	}

}
