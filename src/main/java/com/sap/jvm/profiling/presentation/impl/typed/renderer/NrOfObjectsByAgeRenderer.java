/*
 * Draws an age distribution of object counts as a bar chart, reusing one chart node that sits
 * inside the theme decoration for the percentage-bar tag. Each render call clears and refills that
 * shared node and returns the same root, so the tree only ever shows the most recent call's data.
 * Combined rows are made by summing the entries' distributions into a new object-count
 * distribution.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.AmountByAge;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjectsByAge;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.BarsChartNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public class NrOfObjectsByAgeRenderer extends AmountByAgeRendererBase
{

    public static final String NUMBER_TAG = "nrOfObjects.number";

    public static final String PERCENTAGE_TAG = "nrOfObjects.percentage";

    public static final String PERCENTAGE_BAR_TAG = "nrOfObjects.percentage-bar";

    private final BarsChartNode chartNode;

    private final RendererNode rootNode;

    public NrOfObjectsByAgeRenderer(ModelViewer viewer, RendererThemeImpl theme)
    {
        super(viewer, theme);
        this.chartNode = viewer.newBarsChartNode();
        rootNode = theme.decorate(PERCENTAGE_BAR_TAG, viewer, chartNode);
    }

    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext)
    {
        // Clearing first keeps bars from an earlier entry out of this one; the entry must be an
        // AmountByAge or the cast throws ClassCastException.
        chartNode.clear();
        AmountByAge distribution = (AmountByAge) entry;
        long[] values = distribution.getDistribution();

        for (int i = 0; i < values.length; i++)
        {
            chartNode.addValue(values[i]);
        }
        // The y-axis runs from zero to the distribution's own maximum and the x-axis gives one
        // unit per bucket, so five buckets give an x range of 0 to 5.
        chartNode.setYAxisRange(0, distribution.getMax());
        chartNode.setXAxisRange(0, values.length);
        return rootNode;
    }

    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
    {
        chartNode.clear();
        // Fills the shared chart with sixteen equal bars of height 10 against a 0 to 10 y-axis as
        // a fixed sample, again returning the same root.
        for (int i = 0; i < 16; i++)
        {
            chartNode.addValue(10);
        }
        chartNode.setYAxisRange(0, 10);
        return rootNode;
    }

    // ---------------------------- auxiliaries ---------------------------------

    @Override
    protected AmountByAge getCombinedDistribution(ProviderEntry[] entries)
    {
        return new NrOfObjectsByAge(AmountByAge.getSum(entries));
    }

}
