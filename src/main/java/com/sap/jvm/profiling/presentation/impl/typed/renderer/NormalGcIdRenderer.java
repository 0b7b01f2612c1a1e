/*
 * Renders a GC identifier as its plain number, decorated with the theme style for TAG and wrapped
 * in an align node. The constructor builds the node tree once; getRenderer, getMaximumVersion and
 * getMinimumVersion only rewrite the shared TextNode and return the same root, so a returned node
 * shows whichever text was set last.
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


    public NormalGcIdRenderer(ModelViewer viewer, RendererThemeImpl theme) {

        super(viewer, theme);

        setCombinedTexts(I18n.___2("{0} GCs"),
                         I18n.___2("{0} other GCs"),
                         I18n.___2("{0} skipped GCs"));

        this.index = viewer.newTextNode(null);
        this.root = viewer.newAlignNode(1, theme.decorate(TAG, viewer, this.index));
    }


    public final RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {

        // Fixed samples not taken from any entry: seven digits here, six in getMinimumVersion.
        this.index.setText("1000000");

        return this.root;
    }


    public final RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {

        this.index.setText("100000");

        return this.root;
    }


    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {

        NormalGcId gcId = (NormalGcId) entry;

        // The empty-string prefix turns the id into text, e.g. id 42 becomes "42".
        this.index.setText("" + gcId.getId());

        return this.root;
    }


    /**
     * Takes a plain Object and casts it, so a value that is not a NormalGcId throws
     * ClassCastException.
     */
    public String getToolTip(Object entry) {

        NormalGcId gcId = (NormalGcId) entry;

        return formatText(I18n.___2("GC number {0}"), gcId.getId());
    }


    /**
     * Shares its value with NormalGcEventIdRenderer.TAG.
     */
    public static final String TAG = "gc.index";


    private final TextNode index;
    private final RendererNode root;

}
