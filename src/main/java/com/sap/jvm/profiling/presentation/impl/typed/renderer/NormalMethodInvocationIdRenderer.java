/*
 * Renders a method invocation identifier as plain decimal text, decorated by the theme for TAG.
 * Unlike the GC renderers the decoration is the root itself, with no align node around it. All
 * rendering methods write into the one shared TextNode and return the same root, so only the most
 * recent text is visible through any returned node; the tooltip builds its own string and does not
 * touch that node.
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


    public NormalMethodInvocationIdRenderer(ModelViewer viewer, RendererThemeImpl theme) {

        super(viewer, theme);

        setCombinedTexts(I18n.___2("{0} invocations"),
                         I18n.___2("{0} other invocations"),
                         I18n.___2("{0} skipped invocations"));

        this.id = viewer.newTextNode(null);
        // The root is built around the id node once; afterwards rendering only changes that node's
        // text.
        this.root = theme.decorate(TAG, viewer, this.id);
    }


    public final RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {

        // Fixed sample text, seven digits, versus six in getMinimumVersion; neither depends on the
        // entry.
        this.id.setText("1000000");

        return this.root;
    }


    public final RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {

        this.id.setText("100000");

        return this.root;
    }


    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {

        NormalMethodInvocationId invocation = (NormalMethodInvocationId) entry;

        // Id 7 gives "7"; the cast fails with ClassCastException for any other entry type.
        this.id.setText("" + invocation.getId());

        return this.root;
    }


    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {

        NormalMethodInvocationId invocation = (NormalMethodInvocationId) entry;

        // {0} is filled with the id through the inherited formatText, e.g. "Invocation 7".
        return formatText(I18n.___2("Invocation {0}"), invocation.getId());
    }


    public static final String TAG = "invocation.id";


    private final TextNode id;
    private final RendererNode root;

}
