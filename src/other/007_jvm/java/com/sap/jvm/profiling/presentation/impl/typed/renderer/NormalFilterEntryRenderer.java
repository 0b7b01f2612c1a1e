/*
 * Shows a filter entry as one of three decorated nodes, for directory, class or method filters,
 * each holding a space and the entry name. It also builds tooltips for grouped irrelevant and
 * skipped entries. Entries come either as NormalFilterEntryPers, with a stored name and flags, or
 * as NormalFilterEntry, wrapping an object that supplies the name and flags. The three roots all
 * wrap one shared text node, so setting the text once fills whichever root getRenderer returns,
 * and each call replaces the previous call's text.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntry;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntryPers;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Renderer for filter entries.
 */
public final class NormalFilterEntryRenderer extends MultiEntryRendererBase {

    /**
     * Tag identifying the decoration for the directory filter nodes.
     */
    public static final String DIRECTORY_TAG = "filter.directoryEntry";
    
    /**
     * Tag identifying the decoration for the class filter nodes.
     */
    public static final String CLASS_FILTER_TAG = "filter.classEntry";
    
    /**
     * Tag identifying the decoration for the method filter nodes.
     */
    public static final String METHOD_FILTER_TAG = "filter.methodEntry";

    /**
     * Placed inside all three roots; the root that is chosen decides only the decoration around
     * it.
     */
    private final TextNode text;
    private final RendererNode directoryRoot;
    private final RendererNode classRoot;
    private final RendererNode methodRoot;
    
    /**
     * Creates a new instance using viewer and theme.
     * 
     * @param viewer the viewer to use
     * @param theme the theme revealing the renderer decorations
     */
    public NormalFilterEntryRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        setCombinedTexts(I18n.___2("{0} filters"), 
                  I18n.___2("{0} other filters"), 
                  I18n.___2("{0} skipped filters"),
                  viewer);
        this.text = viewer.newTextNode(null);
        // Each root gets its own multi-child node and space node but the same text node, so the
        // three differ only in their decoration tag.
        this.directoryRoot = theme.decorate(DIRECTORY_TAG, viewer,
                viewer.newMultiChildNode(viewer.newSpaceNode(5), this.text));
        this.classRoot = theme.decorate(CLASS_FILTER_TAG, viewer, 
                viewer.newMultiChildNode(viewer.newSpaceNode(5), this.text));
        this.methodRoot = theme.decorate(METHOD_FILTER_TAG, viewer, 
                viewer.newMultiChildNode(viewer.newSpaceNode(5), this.text));
    }
    
    /**
     * {@inheritDoc}
     */
    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, 
            ColumnContext columnContext) {
        // Both size probes put sample text into classRoot; neither version uses the directory or
        // method root.
        this.text.setText("quite a long class filter name we hopefully never see");
        return this.classRoot;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, 
            ColumnContext columnContext) {
        this.text.setText("a normal class filter name");
        return this.classRoot;
    }
    
    /**
     * Get the filter name.
     * 
     * @param o object storing the filter name.
     * @return the filter name.
     */
    private String getFilterName(Object o) {
        if (o instanceof NormalFilterEntryPers) {
            NormalFilterEntryPers entry = (NormalFilterEntryPers) o;
            if (entry.getEntryName() == null) {
                return I18n.___2("<none>");
            } else {
                return entry.getEntryName();
            }
        } else {
            NormalFilterEntry entry = (NormalFilterEntry) o;
            if (entry.getEntry() == null) {
                return I18n.___2("<none>");
            } else {
                return entry.getEntry().getName();
            }
        }
    }

    
    /**
     * {@inheritDoc}
     */
    public RendererNode getRenderer(ProviderEntry o, EntryContext context, 
            ColumnContext columnContext) {
        // Fills the text the same way as getFilterName, then picks the root from the entry's
        // flags.
        if (o instanceof NormalFilterEntryPers) {
            NormalFilterEntryPers entry = (NormalFilterEntryPers) o;
            if (entry.getEntryName() == null) {
                // With no name, the bare text node is returned, without the space or any
                // decoration.
                this.text.setText(I18n.___2("<none>"));
                return this.text;
            }
            this.text.setText(entry.getEntryName());
            
            // Directory is checked before class filter, so an entry flagged as both gets
            // directoryRoot; an entry flagged as neither falls through to methodRoot.
            if (entry.isDirectory()) {
                return this.directoryRoot;
            } else if (entry.isClassFilter()) {
                return this.classRoot;
            } else {
                return this.methodRoot;
            }
        } else {
            NormalFilterEntry entry = (NormalFilterEntry) o;
            if (entry.getEntry() == null) {
                this.text.setText(I18n.___2("<none>"));
                return this.text;
            }
            this.text.setText(entry.getEntry().getName());
            // Same order for the wrapped entry: directory, then class filter, then method.
            if (entry.getEntry().isDirectory()) {
                return this.directoryRoot;
            } else if (entry.getEntry().isClassFilter()) {
                return this.classRoot;
            } else {
                return this.methodRoot;
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTip(ProviderEntry o, EntryContext context, ColumnContext columnContext) {
        if (o instanceof NormalFilterEntryPers) {
            NormalFilterEntryPers entry = (NormalFilterEntryPers) o;
            if (entry.getEntryName() == null) {
                return I18n.___2("<none>");
            }
            return entry.getEntryName();
        } else {
            NormalFilterEntry entry = (NormalFilterEntry) o;
            if (entry.getEntry() == null) {
                return I18n.___2("<none>");
            }
            return entry.getEntry().getName();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context,  
            ColumnContext columnContext) {
        // {1} holds the names from getEntryNames with an empty prefix; the skipped variant indents
        // them by three spaces.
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
        // Only the count is shown for a combined group; the count selects the singular or plural
        // form.
        return I18n._n("{0} filter", "{0} filters", entries.length, entries.length); 
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, 
            ColumnContext columnContext, boolean expanded) {
        // Only for collapsed groups: with assertions on, an expanded call throws AssertionError,
        // otherwise the "Show ..." text is still returned.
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
    public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, 
            ColumnContext columnContext, boolean expanded) {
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
        return getFilterName(entry);
    }
}
