/*
 * Renders a GC type entry as a themed image plus a short or long label, picking one of four
 * prebuilt variants by the entry's type index. The constructor fills parallel arrays indexed 0 to
 * 3 and builds one node tree per index, all wrapping the same text node. getRenderer writes that
 * node's texts and returns the matching tree, so any returned tree shows only the labels from the
 * most recent call.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.GcTypeEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.LongAndShortTextNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * The renderer for the {@link GcTypeEntry}.
 */
public final class GcTypeEntryRenderer extends EntryRendererBase {
    public static final String GC_TYPE_UNSPECIFIED_TAG = "gcType.image.unspecified";
    public static final String GC_TYPE_FULL_TAG = "gcType.image.full";
    public static final String GC_TYPE_PARTIAL_TAG = "gcType.image.partial";
    public static final String GC_TYPE_CONCURRENT_TAG = "gcType.image.concurrent";

    /**
     * Parallel arrays: one index across imageTags, altTexts, shortTexts, longTexts and images
     * describes one GC type, and that index is the value GcTypeEntry.getType returns.
     */
    private final String[] imageTags;
    private final String[] altTexts;
    private final String[] shortTexts;
    private final String[] longTexts;
    /**
     * Single text node placed inside every tree in images; getRenderer overwrites its texts before
     * returning a tree.
     */
    private final LongAndShortTextNode text;
    private final RendererNode[] images;

    /**
     * Constructs a new renderer for the {@link GcTypeEntry}s.
     *
     * @param viewer  the model viewer
     * @param theme   the theme used for decoration
     */
    public GcTypeEntryRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        // indices: 0 = unspecified, 1 = full, 2 = partial, 3 = concurrent
        imageTags = new String[4];
        imageTags[0] = GC_TYPE_UNSPECIFIED_TAG;
        imageTags[1] = GC_TYPE_FULL_TAG;
        imageTags[2] = GC_TYPE_PARTIAL_TAG;
        imageTags[3] = GC_TYPE_CONCURRENT_TAG;

        altTexts = new String[4];
        altTexts[0] = I18n._t(I18n.TextType.XTOL,
            "The GC type is unknown.");
        altTexts[1] = I18n._t(I18n.TextType.XTOL, "A full GC");
        altTexts[2] = I18n._t(I18n.TextType.XTOL, "A partial GC");
        altTexts[3] = I18n._t(I18n.TextType.XTOL,
            "A concurrent GC");

        shortTexts = new String[4];
        shortTexts[0] = I18n._t(I18n.TextType.XMSG, "<unknown>");
        shortTexts[1] = I18n._t(I18n.TextType.XMSG, "Full");
        shortTexts[2] = I18n._t(I18n.TextType.XMSG, "Partial");
        shortTexts[3] = I18n._t(I18n.TextType.XMSG, "Conc.");

        longTexts = new String[4];
        longTexts[0] = I18n._t(I18n.TextType.XMSG, "<unknown>");
        longTexts[1] = I18n._t(I18n.TextType.XMSG, "Full GC");
        longTexts[2] = I18n._t(I18n.TextType.XMSG, "Partial GC");
        longTexts[3] = I18n._t(I18n.TextType.XMSG, "Concurrent GC");

        text = viewer.newLongAndShortTextNode();

        images = new RendererNode[imageTags.length];
        for (int i = 0; i < images.length; ++i) {
            // Each tree is a 5-unit space, the image themed by imageTags[i] around a space and the
            // shared text with altTexts[i] as alternative text, then a trailing 5-unit space.
            images[i] =
                viewer.newMultiChildNode(
                    viewer.newSpaceNode(5),
                    theme.decorate(
                        imageTags[i],
                        viewer,
                            viewer.newMultiChildNode(viewer.newSpaceNode(5),
                                    text), altTexts[i]), viewer.newSpaceNode(5));
        }
    }

    @Override
    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        int type = ((GcTypeEntry)entry).getType();

        // With assertions disabled, a type outside 0 to 3 is not caught here and ends in
        // ArrayIndexOutOfBoundsException at the array access below.
        assert type >= 0 && type < shortTexts.length;

        text.setShortText(shortTexts[type]);
        text.setLongText(longTexts[type]);

        // The same object comes back for every entry of this type, so it must be used before the
        // next call rewrites its labels.
        return images[type];
    }

    @Override
    public RendererNode getMaximumVersion(
        RendererInfo info, EntryContext contextInfo, ColumnContext columnContext) {
        // Index 3 is the concurrent variant, whose untranslated long label is the longest of the
        // four; the call also writes its labels into the shared text node.
        return getRenderer(new GcTypeEntry((byte) 3), contextInfo, columnContext);
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext entryContext, ColumnContext columnContext) {
        // Indexes longTexts directly with no range check, giving the same long label getRenderer
        // shows.
        return longTexts[((GcTypeEntry)entry).getType()];
    }
}
