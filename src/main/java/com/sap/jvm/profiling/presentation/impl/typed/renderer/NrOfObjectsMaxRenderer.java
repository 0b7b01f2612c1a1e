/*
 * Renders an object count as "value of max" text followed by a percentage bar, and builds a
 * matching tooltip string. The constructor builds one node tree once; each render call rewrites
 * the two text nodes and the bar inside it and returns the same root, so the tree reflects only
 * the latest call. Value and max text use the same tag string and so receive identical theme
 * decoration.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjectsMax;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public class NrOfObjectsMaxRenderer extends EntryRendererBase
{
    public static final String VALUE_TEXT_TAG = "nrOfObjects.number";

    public static final String MAX_TEXT_TAG = "nrOfObjects.number";

    public static final String PERCENTAGE_BAR_TAG = "nrOfObjects.percentage-bar";

    private TextNode valueTextNode;

    private TextNode maxTextNode;

    private PercentageBarNode percentageNode;

    private RendererNode root;

    public NrOfObjectsMaxRenderer(ModelViewer viewer, RendererThemeImpl theme)
    {
        super(viewer, theme);

        valueTextNode = viewer.newTextNode(null);
        maxTextNode = viewer.newTextNode(null);
        percentageNode = viewer.newPercentageBarNode();
        // Seven children in fixed order 0 to 6: value, a 5-unit space, a non-bold "of", a 5-unit
        // space, max, a 10-unit space, then the themed bar.
        root =
            viewer.newAlignNode(1, viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2, 3, 4,
                5, 6 }, new RendererNode[] { theme.decorate(VALUE_TEXT_TAG, viewer, valueTextNode), viewer.newSpaceNode(5),
                viewer.newChangeBoldNode(false, viewer.newTextNode(I18n.___2("of"))), viewer.newSpaceNode(5),
                theme.decorate(MAX_TEXT_TAG, viewer, maxTextNode), viewer.newSpaceNode(10),
                theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
    }

    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext)
    {
        NrOfObjectsMax usage = (NrOfObjectsMax) entry;
        return getRenderer(usage.getValue(), usage.getMaxValue());
    }

    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
    {
        // Both numbers at Long.MAX_VALUE give the longest possible digit strings and a ratio of
        // 1.0.
        return getRenderer(Long.MAX_VALUE, Long.MAX_VALUE);
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext)
    {
        NrOfObjectsMax usage = (NrOfObjectsMax) entry;
        return getToolTip(usage.getValue(), usage.getMaxValue());
    }

    // ---------------------------------- auxiliaries -------------------------------

    private RendererNode getRenderer(long value, long max)
    {
        valueTextNode.setText(Long.toString(value));
        maxTextNode.setText(Long.toString(max));
        // Casting to double before dividing avoids integer division; value 25 with max 100 gives
        // 0.25 rather than 0.
        double percentage = (double) value / max;
        percentageNode.setPercentage(percentage, 0, 0);
        return root;
    }

    @SuppressWarnings("boxing")
    private String getToolTip(long value, long max)
    {
        // Produces text such as "25 of 100 (...)" where the bracket holds the ratio 0.25 as
        // formatted by DataFormatter.
        String percentageStr = DataFormatter.getPercentage(value / (double) max);
        return String.format("%d of %d (%s)", value, max, percentageStr);
    }

}
