/*
 * Renders a GC event identifier as its GC number followed by the event index in brackets,
 * decorated with the theme style for TAG and wrapped in an align node. One TextNode is rewritten
 * by every rendering and sizing call and the same root is always returned, so a returned node
 * shows only the latest text. The tooltip builds its own sentence from the same two values.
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


    public NormalGcEventIdRenderer(ModelViewer viewer, RendererThemeImpl theme) {

        super(viewer, theme);

        setCombinedTexts(I18n.___2("{0} GC events"),
                         I18n.___2("{0} other GC events"),
                         I18n.___2("{0} skipped GC events"));

        // The align node wraps the already decorated text, so alignment applies around the theme
        // decoration.
        this.index = viewer.newTextNode(null);
        this.root = viewer.newAlignNode(1, theme.decorate(TAG, viewer, this.index));
    }


    public final RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {

        // Fixed samples, not read from an entry; this one is two characters longer than the
        // minimum sample.
        this.index.setText("1000000 [10]");

        return this.root;
    }


    public final RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {

        this.index.setText("100000 [1]");

        return this.root;
    }


    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {

        NormalGcEventId gcId = (NormalGcEventId) entry;
        GcEventId id = gcId.getId();
        // For GC number 12 and event index 3 the text becomes "12 [3]"; the leading empty string
        // makes the whole expression string concatenation.
        this.index.setText("" + id.getGcNumber() + " [" + id.getIndex() + "]");

        return this.root;
    }


    public String getToolTip(Object entry) {

        NormalGcEventId gcId = (NormalGcEventId) entry;
        GcEventId id = gcId.getId();

        // Same two values as the cell text, placed into a sentence by the inherited formatText.
        return formatText(I18n.___2("GC number {0}, event {1}"), id.getGcNumber(), id.getIndex());
    }


    /**
     * Same value as NormalGcIdRenderer.TAG, so the theme styles both identifier kinds alike.
     */
    public static final String TAG = "gc.index";


    private final TextNode index;
    private final RendererNode root;

}
