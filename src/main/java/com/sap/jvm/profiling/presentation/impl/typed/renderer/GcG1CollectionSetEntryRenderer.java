/*
 * Renders a G1 collection-set entry as one shared alternate node that holds a text node for each
 * GcG1CollectionSet constant's short description. An entry is shown by selecting the child at its
 * enum ordinal. The maximum and minimum versions return that same node, so column measuring and
 * drawing use one object that holds every possible text. Rendering changes the node's selection,
 * so a returned node shows only the entry from the latest call. Tooltips give the long
 * description, and summarized entries add a count.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcG1CollectionSet;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.GcG1CollectionSetEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.AlternateNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public final class GcG1CollectionSetEntryRenderer extends EntryRendererBase {

    /**
     * Built once in the constructor: child i holds the text for the constant with ordinal i, which
     * is why ordinal() can be passed straight to setSelected.
     */
    private final AlternateNode<?> allCollectionSetTypes;

    public GcG1CollectionSetEntryRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        super(viewer, theme);
        GcG1CollectionSet[] cSetTypes = GcG1CollectionSet.values();
        RendererNode[] rawTexts = new RendererNode[cSetTypes.length];
        for ( int i = 0 ; i < cSetTypes.length ; ++i ) {
            rawTexts[i] = viewer.newTextNode(cSetTypes[i].getShortDescription());
        }
        // Starts with child 0 selected, so the node shows the first constant until an entry is
        // rendered.
        this.allCollectionSetTypes = viewer.newAlternateNode(0, rawTexts);
    }

    @Override
    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext column) {
        return this.allCollectionSetTypes;
    }

    @Override
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext column) {
        return this.allCollectionSetTypes;
    }

    @Override
    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext column) {
        // The selection is shared by all entries rendered through this instance, so this call
        // overwrites whatever the previous entry selected.
        allCollectionSetTypes.setSelected(((GcG1CollectionSetEntry)entry).getCollectionSet().ordinal());
        return this.allCollectionSetTypes;
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext column) {
        return ((GcG1CollectionSetEntry)entry).getCollectionSet().getLongDescription();
    }

    @Override
    public RendererNode getRendererForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext column, long countInTotal) {
        GcG1CollectionSetEntry cSetEntry = (GcG1CollectionSetEntry)entry;
        allCollectionSetTypes.setSelected(cSetEntry.getCollectionSet().ordinal());
        // The result holds three children: the shared node with this entry selected, a text
        // formatted from two empty arguments, and the count text wrapped in an align node with
        // argument 1.
        return viewer.newMultiChildNode(new RendererNode[] {
                allCollectionSetTypes,
                viewer.newTextNode(I18n._s("{0}: {1}", new Object[] {"",""})),
                viewer.newAlignNode(1,viewer.newTextNode(I18n._ss("{0} a number of times", "{0} × ",new Object[] {countInTotal})))
        });
    }

    @Override
    public String getTooltTipForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext column, long countInTotal) {
        GcG1CollectionSetEntry csetEntry = (GcG1CollectionSetEntry)entry;
        // countInTotal fills {0} and the long description follows the line break, so a count of 3
        // gives "3 selections ...:" and then the description on the next line.
        return I18n._s("{0} selections of young gen target length because of:\n{1}",new Object[] {countInTotal,csetEntry.getCollectionSet().getLongDescription()});
    }
}
