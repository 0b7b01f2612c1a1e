/*
 * Renders an object monitor identifier as decimal text inside the theme decoration for TAG. The
 * constructor creates one TextNode and its decorated root; getRenderer and both sizing methods
 * overwrite that node's text and return the same root, so the node reflects only the last call.
 * The tooltip is computed separately from the entry and leaves the node alone.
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


    public NormalMonitorIdRenderer(ModelViewer viewer, RendererThemeImpl theme) {

        super(viewer, theme);

        // Group labels for combined, other and skipped monitors, each with {0} for the count.
        setCombinedTexts(I18n.___2("{0} object monitors"),
                         I18n.___2("{0} other object monitors"),
                         I18n.___2("{0} skipped object monitors"));

        this.id = viewer.newTextNode(null);
        this.root = theme.decorate(TAG, viewer, this.id);
    }


    public final RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {

        // Fixed sample strings: seven digits here, six in getMinimumVersion.
        this.id.setText("1000000");

        return this.root;
    }


    public final RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {

        this.id.setText("100000");

        return this.root;
    }


    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {

        NormalMonitorId monitor = (NormalMonitorId) entry;

        // The empty-string prefix converts the id to text, e.g. id 512 becomes "512".
        this.id.setText("" + monitor.getId());

        return this.root;
    }


    /**
     * Accepts any Object and casts it, so a non-NormalMonitorId argument throws
     * ClassCastException.
     */
    public String getToolTip(Object entry) {

        NormalMonitorId monitor = (NormalMonitorId) entry;

        return formatText(I18n.___2("Object monitor id {0}"), monitor.getId());
    }


    public static final String TAG = "monitor.id";


    private final TextNode id;
    private final RendererNode root;

}
