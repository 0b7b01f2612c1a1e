/*
 * Renders a method invocation id in one shared text node decorated under the invocation.id tag.
 * Unlike the GC renderers, it returns the decorated node directly, without an align wrapper. The
 * maximum, minimum and entry methods all change that single node and return it, so a result is
 * valid only until the next call. The tooltip is built from the entry alone and does not touch the
 * node.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodInvocationId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalMethodInvocationIdRenderer extends EntryRendererBase {

    public static final String TAG = "invocation.id"; //$NON-NLS-1$

    private final TextNode id;
    private final RendererNode root;

    public NormalMethodInvocationIdRenderer(ModelViewer modelViewer, RendererThemeImpl theme) {
        super();

        setCombinedTexts(I18n.___2("{0} invocations"), I18n.___2("{0} other invocations"), I18n.___2("{0} skipped invocations"),
                modelViewer);

        this.id = modelViewer.newTextNode(null);
        // root is whatever theme.decorate returns for this tag. id stays reachable through its
        // field so that later calls can change its text.
        this.root = theme.decorate(TAG, modelViewer, id);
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
        final NormalMethodInvocationId invocationId = (NormalMethodInvocationId) entry;
        id.setText(String.valueOf(invocationId.getId()));
        return root;
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        final NormalMethodInvocationId invocationId = (NormalMethodInvocationId) entry;
        return I18n.___3("Invocation {0}", invocationId.getId()); //$NON-NLS-1$
    }

}
