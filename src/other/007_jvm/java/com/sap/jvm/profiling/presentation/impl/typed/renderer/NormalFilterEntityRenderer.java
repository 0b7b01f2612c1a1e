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

/**
 * Renderer for filter entity entries.
 */
public final class NormalFilterEntityRenderer extends MultiEntryRendererBase {

    /**
     * Tag identifying the decoration for the method filter nodes.
     */
    public static final String METHOD_FILTER_TAG = "entity.filter";
    
    /**
     * Sits inside methodRoot; every render call rewrites it before returning methodRoot.
     */
    private final TextNode text;
    private final RendererNode methodRoot;
    
    /**
     * Creates a new instance using viewer and theme.
     * 
     * @param viewer the viewer to use
     * @param theme the theme revealing the renderer decorations
     */
    public NormalFilterEntityRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        setCombinedTexts(I18n.___2("{0} filters"), 
                  I18n.___2("{0} other filters"), 
                  I18n.___2("{0} skipped filters"),
                  viewer);
        this.text = viewer.newTextNode(null);
        this.methodRoot = theme.decorate(METHOD_FILTER_TAG, viewer,
                viewer.newMultiChildNode(viewer.newSpaceNode(5), this.text));
    }
    
    /**
     * {@inheritDoc}
     */
    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context,
            ColumnContext columnContext) {
        // Sample text used for sizing only; the minimum version below puts a shorter sample into
        // the same node.
        this.text.setText("quite a long method filter name we hopefully never see");
        return this.methodRoot;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context,
            ColumnContext columnContext) {
        this.text.setText("a normal method filter name");
        return this.methodRoot;
    }
    
    /**
     * Get the filter name.
     * 
     * @param o the object storing the filter entity.
     * @return the filter name.
     */
    private String getName(Object o) {
        String filterName = null;
        // The Pers check runs first; any entry that is not NormalFilterEntityPers is cast to
        // NormalFilterEntity and fails with ClassCastException if it is neither.
        if (o instanceof NormalFilterEntityPers) {
            filterName = ((NormalFilterEntityPers) o).getFilterName();
        } else {
            NormalFilterEntity entity = (NormalFilterEntity) o;
            MethodFilter filter = entity.getEntity().getFilter();
            if (filter != null) {
                filterName = filter.getName();
            }
        }
        
        if (filterName == null) {
            return I18n.___2("<none>");
        }
        
        return filterName;
    }

    
    /**
     * {@inheritDoc}
     */
    public RendererNode getRenderer(ProviderEntry entry, EntryContext context,
            ColumnContext columnContext) {
        this.text.setText(getName(entry));
        return this.methodRoot;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context,
            ColumnContext columnContext) {
        String filterName = null;
        if (entry instanceof NormalFilterEntityPers) {
            filterName = ((NormalFilterEntityPers) entry).getFilterName();
        } else {
            NormalFilterEntity entity = (NormalFilterEntity) entry;
            MethodFilter filter = entity.getEntity().getFilter();
            if (filter != null) {
                filterName = filter.getName();
            }
        }
        
        if (filterName == null) {
            return I18n.___2("The part matching no filters");
        } else {
            return filterName;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, 
            ColumnContext columnContext) {
        // {1} receives the names from getEntryNames with an empty prefix, while the skipped
        // variant below passes three spaces.
        return I18n._n("{0} filter which is considered irrelevant:\n\n{1}", 
                "{0} filters which are considered irrelevant:\n\n{1}", 
                entries.length, 
                entries.length, 
                getEntryNames(entries, "", context)); 
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context, 
            ColumnContext columnContext) {
        // Only the count appears for combined items; no names are listed.
        return I18n._n("{0} filter", "{0} filters", entries.length, entries.length); 
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTipForOtherChildren(ProviderEntry[] entries, 
            EntryContext context,
            ColumnContext columnContext, 
            boolean expanded) {
        // Meant only for collapsed groups; with assertions enabled an expanded call throws
        // AssertionError, otherwise it returns the same "Show ..." text.
        assert (!expanded);
        return I18n._n("Show the {0} filter which is considered irrelevant.", 
                "Show the {0} filters which are considered irrelevant.", 
                entries.length, 
                entries.length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, 
            ColumnContext columnContext) {
        return I18n._n("{0} filter which is skipped:\n\n{1}", 
                "{0} filters which are skipped:\n\n{1}", 
                entries.length, 
                entries.length, 
                getEntryNames(entries, "   ", context)); 
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTipForSkippedChildren(ProviderEntry[] entries, 
            EntryContext context,
            ColumnContext columnContext, 
            boolean expanded) {
        assert (!expanded);
        return I18n._n("Show the {0} filter which is skipped.", 
                "Show the {0} filters which are skipped.", 
                entries.length, 
                entries.length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getEntryName(ProviderEntry entry, EntryContext context) {
        return getName(entry);
    }
    
}
