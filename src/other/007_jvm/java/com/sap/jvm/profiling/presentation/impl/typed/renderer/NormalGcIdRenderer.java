/*
 * Renders a plain GC number in one shared text node, decorated under the same gc.index tag as the
 * GC event renderer and wrapped in an align node with argument 1. Each render method overwrites
 * that node's text and returns the same root, so callers must finish with a result before the next
 * call.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalGcId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalGcIdRenderer extends EntryRendererBase {
    public static final String TAG = "gc.index"; //$NON-NLS-1$
   
    private final TextNode index;
    private final RendererNode root;
    
    public NormalGcIdRenderer(ModelViewer modelViewer, RendererThemeImpl theme) {
        super();
        setCombinedTexts(I18n.___2("{0} GCs"), 
                         I18n.___2("{0} other GCs"), 
                         I18n.___2("{0} skipped GCs"),
                         modelViewer);

        this.index = modelViewer.newTextNode(null); 
        this.root  = modelViewer.newAlignNode(1, theme.decorate(TAG, modelViewer, index));
    }

    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        // Seven-digit sample, one digit longer than the minimum sample; both are fixed strings,
        // not taken from any entry.
        index.setText("1000000"); //$NON-NLS-1$
        return root;
    }

    @Override
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        index.setText("100000"); //$NON-NLS-1$
        return root;
    }

    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        final NormalGcId entryCasted = (NormalGcId) entry;
        // String.valueOf gives the id as text, so an id of 512 becomes "512".
        index.setText(String.valueOf(entryCasted.getId()));
        return root;
    }

    public String getToolTip(Object object) {
        final NormalGcId normalEvent = (NormalGcId) object;
        // Unchecked cast: any other object type throws ClassCastException.
        return I18n.___3("GC number {0}",normalEvent.getId()); //$NON-NLS-1$
    }

}
