/*
 * Renders filter entries in a table column, showing the filter name inside one of three decorated
 * layouts chosen by whether the filter is a directory, a class filter or neither. Entries arrive
 * either as NormalFilterEntryPers, which carries the name and flags itself, or as
 * NormalFilterEntry, whose name and flags come from getEntry(); every method branches on that
 * split and casts anything else to NormalFilterEntry. A single TextNode is shared by all three
 * layouts and rewritten on every call, so a node returned earlier changes text when the next entry
 * is rendered. The tooltip methods build plural-aware texts for combined, other and skipped groups
 * of entries.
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

public final class NormalFilterEntryRenderer extends MultiEntryRendererBase {


    public NormalFilterEntryRenderer(ModelViewer viewer, RendererThemeImpl theme) {

        super(viewer, theme);
        
        // The three patterns are the combined, other and skipped group labels, in the order
        // setCombinedTexts takes them; {0} is filled with a count.
        setCombinedTexts(I18n.___2("{0} filters"),
                         I18n.___2("{0} other filters"),
                         I18n.___2("{0} skipped filters"));

        // Built before the roots because each of them embeds this same node; its text stays null
        // until a render or sizing call sets it.
        this.text = viewer.newTextNode(null);

        // Each root is a space node of size 5 followed by the shared text, wrapped by the theme
        // decoration for its tag, so the three layouts differ only in decoration.
        this.directoryRoot = theme.decorate(DIRECTORY_TAG,
                                            viewer,
                                            viewer.newMultiChildNode(viewer.newSpaceNode(5), this.text));

        this.classRoot = theme.decorate(CLASS_FILTER_TAG,
                                        viewer,
                                        viewer.newMultiChildNode(viewer.newSpaceNode(5), this.text));

        this.methodRoot = theme.decorate(METHOD_FILTER_TAG,
                                         viewer,
                                         viewer.newMultiChildNode(viewer.newSpaceNode(5), this.text));
    }


    public final RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {

        // Fixed sample text that does not come from any entry; it is longer than the one in
        // getMinimumVersion and is shown in the class layout.
        this.text.setText("quite a long class filter name we hopefully never see");

        return this.classRoot;
    }


    public final RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {

        this.text.setText("a normal class filter name");

        return this.classRoot;
    }

    protected final String getEntryName(ProviderEntry entry, EntryContext context) {
        return getFilterName(entry);
    }


    private String getFilterName(Object entry) {

        String entryName;

        // NormalFilterEntryPers holds its name directly, while NormalFilterEntry wraps an inner
        // entry that may be null; any other type fails the cast with a ClassCastException.
        if (entry instanceof NormalFilterEntryPers) {

            NormalFilterEntryPers filter = (NormalFilterEntryPers) entry;

            if (filter.getEntryName() == null) {
                entryName = I18n.___2("<none>");
            } else {
                entryName = filter.getEntryName();
            }
        } else {

            NormalFilterEntry filter = (NormalFilterEntry) entry;

            if (filter.getEntry() == null) {
                entryName = I18n.___2("<none>");
            } else {
                entryName = filter.getEntry().getName();
            }
        }

        return entryName;
    }


    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {

        if (entry instanceof NormalFilterEntryPers) {

            NormalFilterEntryPers filter = (NormalFilterEntryPers) entry;

            // A null name returns the bare text node without space or decoration, so no layout is
            // chosen for an unnamed filter.
            if (filter.getEntryName() == null) {

                this.text.setText(I18n.___2("<none>"));

                return this.text;
            }

            this.text.setText(filter.getEntryName());

            // Directory is tested before class filter, so an entry that reports both gets the
            // directory layout; the method layout is the fallback when neither holds.
            if (filter.isDirectory()) {
                return this.directoryRoot;
            }

            if (filter.isClassFilter()) {
                return this.classRoot;
            }

            return this.methodRoot;
        }

        NormalFilterEntry filter = (NormalFilterEntry) entry;

        // Here the null check is on the wrapped entry, not on its name; the name is read from the
        // wrapped entry afterwards.
        if (filter.getEntry() == null) {

            this.text.setText(I18n.___2("<none>"));

            return this.text;
        }

        this.text.setText(filter.getEntry().getName());

        if (filter.getEntry().isDirectory()) {
            return this.directoryRoot;
        }

        if (filter.getEntry().isClassFilter()) {
            return this.classRoot;
        }

        return this.methodRoot;
    }


    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {

        if (entry instanceof NormalFilterEntryPers) {

            NormalFilterEntryPers filter = (NormalFilterEntryPers) entry;

            if (filter.getEntryName() == null) {
                return I18n.___2("<none>");
            }

            return filter.getEntryName();
        }

        NormalFilterEntry filter = (NormalFilterEntry) entry;

        if (filter.getEntry() == null) {
            return I18n.___2("<none>");
        }

        return filter.getEntry().getName();
    }


    public String getToolTipForOtherChildren(ProviderEntry[] children, EntryContext context, ColumnContext columnContext) {
        // children.length chooses the singular or plural pattern and also fills {0}; {1} receives
        // the text from the inherited getEntryNames called with an empty second argument. With two
        // children the plural text starts "2 filters which are considered irrelevant".
        return I18n._n("{0} filter which is considered irrelevant:\n\n{1}",
                       "{0} filters which are considered irrelevant:\n\n{1}",
                       children.length,
                       new Object[] {children.length,
                                     getEntryNames(children, "", context)});
    }

    public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
        // Only the count is shown, e.g. three entries give "3 filters"; no names are listed.
        return I18n._n("{0} filter", "{0} filters", entries.length, new Object[] {entries.length});
    }


    public String getToolTipForOtherChildren(ProviderEntry[] children, EntryContext context, ColumnContext columnContext, boolean logicalOthers) {

        // With assertions enabled a true flag fails here; with them disabled the flag is ignored
        // and the same text is returned.
        assert (logicalOthers == false);

        return I18n._n("Show the {0} filter which is considered irrelevant.",
                       "Show the {0} filters which are considered irrelevant.",
                       children.length,
                       new Object[] {children.length});
    }


    public String getToolTipForSkippedChildren(ProviderEntry[] children, EntryContext context, ColumnContext columnContext) {
        // Same shape as the other-children tooltip, but getEntryNames gets a three-space string as
        // its second argument instead of an empty one.
        return I18n._n("{0} filter which is skipped:\n\n{1}",
                       "{0} filters which are skipped:\n\n{1}",
                       children.length,
                       new Object[] {children.length,
                                     getEntryNames(children, "   ", context)});
    }

    public String getToolTipForSkippedChildren(ProviderEntry[] children, EntryContext context, ColumnContext columnContext, boolean logicalSkipped) {

        assert (logicalSkipped == false);

        return I18n._n("Show the {0} filter which is skipped.",
                       "Show the {0} filters which are skipped.",
                       children.length,
                       new Object[] {children.length});
    }


    /**
     * Tags passed to theme.decorate in the constructor to pick the styling of each of the three
     * layouts.
     */
    public static final String DIRECTORY_TAG = "filter.directoryEntry";
    public static final String CLASS_FILTER_TAG = "filter.classEntry";
    public static final String METHOD_FILTER_TAG = "filter.methodEntry";


    private final TextNode text;
    private final RendererNode directoryRoot;
    private final RendererNode classRoot;
    private final RendererNode methodRoot;

}
