/*
 * Serves as the base for renderers that chart one column of a typed value set model, supplying the
 * y-axis range, captions, tick spacing and tool tips. Values from the data set are rounded to
 * longs and passed to the axis model, which decides the final range, major tick size and tick
 * labels. Building the y-axis range scans every row, and when the chart later asks for the
 * minimum, the chart title at position idx is set to the column name plus the axis model's suffix.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.AxisModel;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.ui.graph.BarGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.axes.BarGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisAdapter;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.ColoredBarGraphDataSet;
import com.sap.jvm.util.pair.LongPair;
import com.sap.jvm.profiling.viewer.graph.BarGraphRenderer;

abstract public class AbstractBarGraphRenderer implements BarGraphRenderer {

    protected final TypedValueSetModel model;

    protected final GraphChartContainer container;

    protected final AxisModel axisModel;

    protected final int column;

    protected final int idx;

    public AbstractBarGraphRenderer(TypedValueSetModel model, int column, int idx, GraphChartContainer container, AxisModel axisModel) {
        this.model = model;
        this.container = container;
        this.axisModel = axisModel;
        this.column = column;
        this.idx = idx;
    }

    /**
     * Rounds half away from zero: 2.5 gives 3, -2.5 gives -3, 2.4 gives 2.
     */
    private static long d2l(double v) {
        if (v < 0) {
            return (long) (v - 0.5);
        }
        return (long) (v + 0.5);
    }

    private RangeLineAxisAdapter getRangeLineAxisAdapter() {
        final ColoredBarGraphDataSet data = getDataSet();
        long         min;
        long         max;

        // With no rows the raw range is 0..1, so the axis model still gets a non-empty span.
        if (model.getNrOfRows() == 0) {
            min = 0;
            max = 1;
        } else {
            // The raw range is the rounded extremes over all rows; values 1.4, 7.6 and -0.5 give
            // min -1 and max 8.
            min = d2l(data.getValue(0));
            max = min;
            for (int i = 1; i < model.getNrOfRows(); ++i) {
                min = Math.min(min, d2l(data.getValue(i)));
                max = Math.max(max, d2l(data.getValue(i)));
            }
        }

        // The axis model may widen the raw range; its result is fixed in the adapter, which
        // ignores the chart's current min and max.
        final LongPair range = axisModel.getRange(min, max);

        final long finalMin = range.getFirst();
        final long finalMax = range.getSecond();

        return new RangeLineAxisAdapter() {
            @Override
            public double adjustMax(double currentMin, double currentMax) {
                return finalMax;
            }
            @Override
            public double adjustMin(double currentMin, double currentMax) {
                // A null suffix leaves the existing chart title unchanged.
                final String suffix = axisModel.getCaptionSuffix(finalMin, finalMax);
                if (suffix != null) {
                    container.setChartTitle(model.getColumnName(column) + suffix, idx);
                }
                return finalMin;
            }};
    }

    @Override
    public BarGraphAxisCaptionProvider getAxisCaptionProvider() {
        return new BarGraphAxisCaptionProvider() {
            @Override
            public String provideBarIndexCaption(int index) {
                return model.getRowName(index);
            }
            @Override
            public String provideScaleUnitCaption(double value, double tickSize, double min, double max) {
                return axisModel.getTickLabel(d2l(value), d2l(tickSize), d2l(min), d2l(max));
            }};
    }

    @Override
    public RasterCalculationAdapter getRasterCalculationAdapter() {
        return new RasterCalculationAdapter() {

            @Override
            public double adaptRasterSize(double calculatedValue, double min, double max) {
                // The calculated size is clamped to at least 1 after rounding, so 0.3 rounds to 0
                // but is passed on as 1.
                return axisModel.getMajorTickSize(Math.max(1, d2l(calculatedValue)), d2l(min), d2l(max));
            }};
    }

    @Override
    public BarGraphToolTipProvider getToolTipProvider() {
        return new BarGraphToolTipProvider() {

            @Override
            public String provideToolTip(BarGraphDataSet data, int index) {
                // The row tool tip comes first and the cell tool tip for this column follows on a
                // new line.
                return model.getRowToolTip(index) + "\n" + model.getToolTip(index, column);
            }
        };
    }

    @Override
    public RangeLineAxisAdapter getYAxisAdapter() {
        // Each call builds a new adapter, rescanning all rows.
        return getRangeLineAxisAdapter();
    }

}
