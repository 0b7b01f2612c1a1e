/*
 * Renders a GC event identifier as "gcNumber [index]" in one reusable text node, decorated under
 * the gc.index tag and wrapped in an align node. Each render method writes into that same TextNode
 * and returns the same root. A returned node therefore shows only the latest text and must be used
 * before the renderer is called again. The maximum and minimum methods write fixed sample texts
 * rather than reading an entry.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcEventId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.snapshot.gc.GcEventId;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalGcEventIdRenderer extends EntryRendererBase {
    public static final String TAG = "gc.index"; //$NON-NLS-1$
   
    private final TextNode index;
    private final RendererNode root;
    
    public NormalGcEventIdRenderer(ModelViewer modelViewer, RendererThemeImpl theme) {
        super();
        setCombinedTexts(I18n.___2("{0} GC events"), 
                         I18n.___2("{0} other GC events"), 
                         I18n.___2("{0} skipped GC events"),
                         modelViewer);

        // Created with null text; the maximum, minimum and entry methods each set it before
        // returning the root.
        this.index = modelViewer.newTextNode(null); 
        this.root  = modelViewer.newAlignNode(1, theme.decorate(TAG, modelViewer, index));
    }

    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        // Seven-digit sample plus a two-digit bracket index, one digit wider in each part than the
        // minimum sample.
        index.setText("1000000 [10]"); //$NON-NLS-1$
        return root;
    }

    @Override
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        index.setText("100000 [1]"); //$NON-NLS-1$
        return root;
    }

    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        final NormalGcEventId entryCasted = (NormalGcEventId) entry;
        final GcEventId gcEventId = entryCasted.getId();
        // For GC number 42 and event index 3, the text becomes "42 [3]".
        index.setText("" + gcEventId.getGcNumber() + " ["+gcEventId.getIndex()+"]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return root;
    }

    public String getToolTip(Object object) {
        final NormalGcEventId normalEvent = (NormalGcEventId) object;
        final GcEventId gcEventId = normalEvent.getId();
        // The cast is unchecked, so an object that is not a NormalGcEventId throws
        // ClassCastException.
        return I18n.___3("GC number {0}, event {1}",gcEventId.getGcNumber(),gcEventId.getIndex()); //$NON-NLS-1$
    }

}
