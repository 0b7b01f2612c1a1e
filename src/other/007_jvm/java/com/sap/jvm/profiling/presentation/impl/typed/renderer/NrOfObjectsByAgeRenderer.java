/*
 * Draws an object-count distribution over ages as a bar chart, one bar per age bucket. One shared
 * chart node is created and decorated once, and each call clears and refills it before returning
 * the same root, so a returned node reflects only the latest call. Merging several entries is
 * delegated to the base class via getCombinedDistribution, which sums the distributions.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.AmountByAge;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjectsByAge;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.BarsChartNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Renderer for nr of objects by age.
 */
public class NrOfObjectsByAgeRenderer extends AmountByAgeRendererBase {
    public static final String NUMBER_TAG            = "nrOfObjects.number";
    public static final String PERCENTAGE_TAG        = "nrOfObjects.percentage";
    public static final String PERCENTAGE_BAR_TAG    = "nrOfObjects.percentage-bar";

    private final BarsChartNode chartNode;
    private final RendererNode rootNode;

    public NrOfObjectsByAgeRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener) {
        super(theme, listener);
        this.chartNode = viewer.newBarsChartNode();
        this.rootNode = theme.decorate(PERCENTAGE_BAR_TAG,
                                       viewer,
                                       chartNode);
    }
    
    /**
     * Called for a normal item.
     */
    @Override
    public RendererNode getRenderer(ProviderEntry entry,
                                    EntryContext context) {
        // The chart node is shared across calls, so without clear the bars from earlier entries
        // would stay in front of the new ones.
        chartNode.clear();
        AmountByAge distribution = (AmountByAge)entry;
        final long[] distributionVector = distribution.getDistribution();
        for (int i = 0; i < distributionVector.length; i++) {
            chartNode.addValue(distributionVector[i]);
        }
        // The y range runs from 0 to the distribution's maximum and the x range from 0 to the
        // bucket count; for example, [2, 5, 1] gives three bars on x 0..3.
        chartNode.setYAxisRange(0,
                                distribution.getMax());
        chartNode.setXAxisRange(0,
                                distributionVector.length);
        return rootNode;
    }

    /**
     * Returns the maximum version of this renderer. 
     */
    @Override
    public RendererNode getMaximumVersion(EntryContext context) {
        // The fixed sample is 16 bars of height 10 on a y range of 0..10; the x range is not set
        // here, so the previous call's x range stays in place.
        chartNode.clear();
        for (int i = 0; i < 16; i++) {
            chartNode.addValue(10);
        }
        chartNode.setYAxisRange(0,
                                10);
        return rootNode;
    }

    /**
     * Returns the minimum version of this renderer. 
     */
    @Override
    public RendererNode getMinimumVersion(EntryContext context) {
        return getMaximumVersion(context);
    }

    /**
     * Sums the given entries with AmountByAge.getSum and wraps the result as an NrOfObjectsByAge
     * for rendering.
     */
    @Override
    protected AmountByAge getCombinedDistribution(ProviderEntry[] items) {
        return new NrOfObjectsByAge(AmountByAge.getSum(items));
    }
    
}
