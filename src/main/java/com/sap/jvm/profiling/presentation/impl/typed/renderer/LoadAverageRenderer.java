/*
 * Renders load-average entries as one to three aligned groups. Each group shows a number and a
 * narrow three-segment bar. Node trees for each possible count are prebuilt once, and the shared
 * text and bar nodes are rewritten on each call. The nested LoadAxisModel scales chart axes by
 * treating every 1000 long axis units as a load of 1.0.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.AxisModel;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.QuantityRenderer;
import com.sap.jvm.profiling.presentation.typed.entries.LoadAverage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;
import com.sap.jvm.util.pair.LongPair;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Renderer for load averages.
 */
public final class LoadAverageRenderer extends EntryRendererBase implements QuantityRenderer {

    public static final int MAX_LOADS_TO_DISPLAY = 3;

    public static final String NUMBER_TAG = "loadAverage.number";
    public static final String PERCENTAGE_TAG = "loadAverage.percentage";
    public static final String PERCENTAGE_BAR_TAG = "loadAverage.percentage-bar";

    /**
     * Slot i holds the text and bar for the i-th load value. Every root containing that value
     * reuses these same nodes.
     */
    private final TextNode[] textNodes = new TextNode[MAX_LOADS_TO_DISPLAY];
    private final PercentageBarNode[] percentageNodes = new PercentageBarNode[MAX_LOADS_TO_DISPLAY];
    /**
     * roots[i] displays the first i + 1 values, so the root is picked by array length.
     */
    private final RendererNode[] roots = new RendererNode[MAX_LOADS_TO_DISPLAY];
    private final TextNode emptyRoot;
    /**
     * Created once in the constructor and handed out unchanged by getAxisModel.
     */
    private AxisModel axisModel;

    /**
     * Constructor
     *
     * @param viewer
     *          model viewer
     * @param theme
     *          theme implementation
     */
    public LoadAverageRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        super(viewer, theme);
        RendererNode[] valueRoots = new RendererNode[MAX_LOADS_TO_DISPLAY];
        for (int i = 0; i < MAX_LOADS_TO_DISPLAY; i++) {
            this.textNodes[i] = viewer.newTextNode(null);
            this.percentageNodes[i] = viewer.newPercentageBarNode();
            this.percentageNodes[i].setDisplayFormatHint(PercentageBarNode.DisplayFormatHint.NARROW);
            // Each value group is the number, a spacer of 5 and the bar, in fixed order 0, 1, 2.
            valueRoots[i] = viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 },
                    new RendererNode[] { theme.decorate(NUMBER_TAG, viewer, textNodes[i]), viewer.newSpaceNode(5),
                            theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNodes[i]) });
            // Builds the row for i + 1 values from the groups already made. For example, roots[2]
            // is v0, space, v1, space, v2. Groups are shared between roots rather than copied.
            ArrayList<RendererNode> root = new ArrayList<RendererNode>();
            for (int j = 0; j < i; j++) {
                root.add(valueRoots[j]);
                root.add(viewer.newSpaceNode(10));
            }
            root.add(valueRoots[i]);
            roots[i] = viewer.newAlignNode(1, viewer.newMultiChildNode(root.toArray(new RendererNode[root.size()])));
        }
        emptyRoot = viewer.newTextNode(null);
        // Shown for a null, empty or -1-marked load array.
        emptyRoot.setText(I18n.___2("<not available>"));
        axisModel = new LoadAxisModel();
    }

    @Override
    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        final double[] loadData = ((LoadAverage) entry).getLoadData();
        return getRenderer(loadData);
    }

    /**
     * Generates the correct renderer for the given load data.
     *
     * @param loadData
     *          the load average data
     * @return the renderer node
     */
    private RendererNode getRenderer(double[] loadData) {
        // A null array is treated like an empty one, so both return the placeholder.
        int size = loadData == null ? 0 : loadData.length;
        if (size == 0) {
            return emptyRoot;
        }
        // A first value of -1 marks the whole array as unavailable, whatever the later values are.
        if (loadData[0] == -1) {
            return emptyRoot;
        }
        // The array length must not exceed MAX_LOADS_TO_DISPLAY, since the loop indexes the
        // three-slot node arrays directly.
        for (int i = 0; i < size; i++) {
            double val = loadData[i];
            textNodes[i].setText(DataFormatter.getNumberText(val, 2));
            // Splits the load into three unit-wide segments. For 2.4 this gives 1.0, 1.0 and 0.4.
            // For 0.7 it gives 0.7, 0 and 0. Anything from 3.0 up fills all three segments.
            double percentage1 = Math.min(val, 1d);
            double percentage2 = Math.max(0d, Math.min(val - 1d, 1d));
            double percentage3 = Math.max(0d, Math.min(val - 2d, 1d));
            percentageNodes[i].setPercentage(percentage1, percentage2, percentage3);
        }
        // For example, two values return roots[1], the two-group row.
        return roots[size - 1];
    }

    @Override
    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        // Three values of 22.2 give wide two-digit text with all bar segments full, as a sizing
        // sample.
        double[] data = new double[MAX_LOADS_TO_DISPLAY];
        for (int i = 0; i < MAX_LOADS_TO_DISPLAY; i++) {
            data[i] = 22.2;
        }
        return getRenderer(data);
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        if (entry == null) {
            return "";
        }

        final double[] loadData = ((LoadAverage) entry).getLoadData();
        // A null load array gives the text "null".
        return Arrays.toString(loadData);
    }

    public static class LoadAxisModel implements AxisModel {

        /**
         * Candidate major tick steps in axis units, with 1000 standing for a load of 1.0.
         */
        private static final long[] tickSizes = new long[] { 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000 };

        @Override
        public String getExportUnit() {
            return "";
        }

        @Override
        public double getScale() {
            return 0.001;
        }

        @Override
        public long getMajorTickSize(long suggestedMajorTickSize, long min, long max) {
            // Picks the first step that yields at most 10 ticks over the range, and stops at 10000
            // when none does. For range 3500, every step up to 200 gives more than 10 (3500 / 200
            // = 17), so 500 is returned (7 ticks).
            long range = max - min;
            int index = 0;
            while (((range / tickSizes[index]) > 10) && (index < (tickSizes.length - 1))) {
                index++;
            }
            return tickSizes[index];
        }

        @Override
        public int getNrOfMinorTicks(long majorTickSize, long min, long max) {
            return 5;
        }

        @Override
        public LongPair getRange(long min, long max) {
            // The axis always starts at zero, whatever the smallest data value is.
            return new LongPair(0, max);
        }

        @Override
        public String getTickLabel(long tickValue, long tickSize, long min, long max) {
            // Converts axis units back to load. For example, tick 1500 is formatted from 1.5 with
            // 2 as the digit argument.
            return DataFormatter.getNumberText(tickValue / 1000d, 2);
        }

        @Override
        public String getCaptionSuffix(long min, long max) {
            return "";
        }

        @Override
        public String getToolTip(long tickValue) {
            return "";
        }
    }

    @Override
    public AxisModel getAxisModel() {
        return axisModel;
    }

}
