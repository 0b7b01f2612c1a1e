/*
 * Renders an object monitor id as decimal text in one shared text node decorated under the
 * monitor.id tag, with no align wrapper. The maximum, minimum and entry methods all rewrite that
 * node and return the same root, so each result must be used before the next call.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMonitorId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalMonitorIdRenderer extends EntryRendererBase {
    public static final String TAG = "monitor.id"; //$NON-NLS-1$
   
    private final TextNode id;
    private final RendererNode root;
    
    public NormalMonitorIdRenderer(ModelViewer modelViewer, RendererThemeImpl theme) {
        super();
        // Three count patterns, each with a {0} placeholder, passed to setCombinedTexts in the
        // order plain, other, skipped.
        setCombinedTexts(I18n.___2("{0} object monitors"), 
                         I18n.___2("{0} other object monitors"), 
                         I18n.___2("{0} skipped object monitors"),
                         modelViewer);

        this.id = modelViewer.newTextNode(null); 
        this.root  = theme.decorate(TAG, modelViewer, id);
    }

    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        id.setText("1000000"); //$NON-NLS-1$
        return root;
    }

    @Override
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        id.setText("100000"); //$NON-NLS-1$
        return root;
    }

    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        final NormalMonitorId entryCasted = (NormalMonitorId) entry;
        // The monitor id is shown as is; String.valueOf turns an id of 7 into "7".
        id.setText(String.valueOf(entryCasted.getId()));
        return root;
    }

    public String getToolTip(Object object) {
        // Takes a plain Object, so a wrong type fails only at the cast, with ClassCastException.
        final NormalMonitorId monitor = (NormalMonitorId) object;
        return I18n.___3("Object monitor id {0}",monitor.getId()); //$NON-NLS-1$
    }

}
