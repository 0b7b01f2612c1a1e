/*
 * Renders one area of a typed time series model, splitting visible graphs between a primary and a
 * secondary y axis by their y-axis type. The constructor scans visible line data sets: the first
 * type seen becomes the primary type, and the last type differing from it becomes the secondary
 * one. Each y-axis getter rescans the area and uses the axis model at the index of the first
 * visible graph of the matching type; when no graph matches, the secondary getters fall back to
 * the primary ones. Ranges are the min and max y of the matching line data sets, and every graph
 * is fetched with the same xOffset.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.AxisModel;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.axes.BarGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisAdapter;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.viewer.series.TimeSeriesRenderer;

import java.text.NumberFormat;
import java.util.ArrayList;

public class TimeSeriesRendererImpl implements TimeSeriesRenderer {

    protected final TypedTimeSeriesModel model;

    protected final GraphChartContainer container;

    protected final AxisModel xAxisModel;

    /**
     * Indexed by graph position within the area, matching the index passed to the model.
     */
    protected final AxisModel[] yAxisModels;

    /**
     * Stays null when no visible graph yields a line data set, in which case the primary getters
     * find no match.
     */
    private Class<?> firstYAxisType;

    /**
     * Stays null when all visible line graphs share the primary type.
     */
    private Class<?> secondYAxisType;

    protected final int area;

    /**
     * Passed to every getGraph call so all data sets are fetched with the same x shift.
     */
    private final long xOffset;

    public TimeSeriesRendererImpl(TypedTimeSeriesModel model, int area, GraphChartContainer container, AxisModel xAxisModel, AxisModel[] yAxisModels, long xOffset) {
        this.model = model;
        this.container = container;
        this.xAxisModel = xAxisModel;
        this.yAxisModels = yAxisModels;
        this.area = area;
        this.xOffset = xOffset;
        // Only visible graphs whose data set is a LineGraphDataSet decide the types; visible line
        // types A, B, C in that order give primary A and secondary C.
        for (int i = 0; i < model.getAreaSize(area); ++i) {
            if (model.isGraphVisible(area, i)) {
                final Class<?> type = model.getYAxisType(area, i);
                final Object dataSet = model.getGraph(area, i, xOffset);
                if (dataSet instanceof LineGraphDataSet) {
                    if (firstYAxisType == null) {
                        firstYAxisType = type;
                    } else if (firstYAxisType != type) {
                        secondYAxisType = type;
                    }
                }
            }
        }
    }

    /**
     * Rounds half away from zero, as in the bar graph renderer.
     */
    private static long d2l(double v) {
        if (v < 0) {
            return (long) (v - 0.5);
        }
        return (long) (v + 0.5);
    }

    /**
     * The returned bounds are fixed; the chart's current min and max are ignored.
     */
    private RangeLineAxisAdapter getRangeLineAxisAdapter(final double min, final double max) {
        return new RangeLineAxisAdapter() {
            public double adjustMax(double currentMin, double currentMax) {
                return max;
            }
            public double adjustMin(double currentMin, double currentMax) {
                return min;
            }};
    }

    private LineGraphAxisCaptionProvider getAxisCaptionProvider(final AxisModel axisModel, final String caption) {
        // The index caption is the same axis caption for every index.
        return new BarGraphAxisCaptionProvider() {
            public String provideBarIndexCaption(int index) {
                return caption;
            }

            public String provideScaleUnitCaption(double value, double tickSize, double min, double max) {
                // Without an axis model the raw double is formatted with the default locale's
                // number format.
                if (axisModel == null) {
                    return NumberFormat.getInstance().format(value);
                }
                return axisModel.getTickLabel(d2l(value), d2l(tickSize), d2l(min), d2l(max));
            }
        };
    }

    private RasterCalculationAdapter getRasterCalculationAdapter(final AxisModel axisModel) {
        // Without an axis model, a plain RasterCalculationAdapter is returned with no override.
        if (axisModel == null) {
            return new RasterCalculationAdapter();
        }
        return new RasterCalculationAdapter() {
            @Override
            public double adaptRasterSize(double calculatedValue, double min, double max) {
                // There is no lower bound of 1 here, so a calculated size under 0.5 reaches the
                // axis model as 0.
                return axisModel.getMajorTickSize(d2l(calculatedValue), d2l(min), d2l(max));
            }};
    }

    public LineGraphAxisCaptionProvider getXAxisCaptionProvider() {
        return getAxisCaptionProvider(xAxisModel, model.getCaptionForAxisType(model.getXAxisType()));
    }

    public RasterCalculationAdapter getXAxisRasterAdapter() {
        return getRasterCalculationAdapter(xAxisModel);
    }

    public RangeLineAxisAdapter getXAxisRangeAdapter() {
        return getRangeLineAxisAdapter(model.getMinX(), model.getMaxX());
    }


    public LineGraphAxisCaptionProvider getYAxisCaptionProvider() {
        for (int i = 0; i < model.getAreaSize(area); ++i) {
            if (model.isGraphVisible(area, i)) {
                final Class<?> type = model.getYAxisType(area, i);
                // The first visible graph of the primary type picks the axis model; null is
                // returned when there is none.
                if ((type != null) && (firstYAxisType == type)) {
                    return getAxisCaptionProvider(yAxisModels[i], model.getCaptionForAxisType(type));
                }
            }
        }
        return null;
    }

    /**
     * Labels the highest tick at or below max, using a raster sized for a tenth of the span: with
     * max 95 and a raster of 20, 95 % 20 is 15, so the label is for 80.
     */
    public String getMaxYAxisCaption() {
        final double min = getYAxisRangeAdapter().adjustMin(0, 0);
        final double max = getYAxisRangeAdapter().adjustMax(0, 0);
        final double raster = getYAxisRasterAdapter().adaptRasterSize((max - min) / 10, min, max);
        final double val = max - ((long) (max + 0.5) % (long) (raster + 0.5));
        return getYAxisCaptionProvider().provideScaleUnitCaption(val, raster, min, max);
    }

    public RasterCalculationAdapter getYAxisRasterAdapter() {
        for (int i = 0; i < model.getAreaSize(area); ++i) {
            if (model.isGraphVisible(area, i)) {
                final Class<?> type = model.getYAxisType(area, i);
                if ((type != null) && (firstYAxisType == type)) {
                    return getRasterCalculationAdapter(yAxisModels[i]);
                }
            }
        }
        return null;
    }

    public RangeLineAxisAdapter getYAxisRangeAdapter() {
        // The bounds start inverted so any matching data set replaces them; with no match the
        // adapter returns Double.MAX_VALUE as min and -Double.MAX_VALUE as max.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;

        for (int i = 0; i < model.getAreaSize(area); ++i) {
            if (model.isGraphVisible(area, i)) {
                final Class<?> type = model.getYAxisType(area, i);
                if ((type != null) && (firstYAxisType == type)) {
                    final Object graph = model.getGraph(area, i, xOffset);
                    if (graph instanceof LineGraphDataSet) {
                        final LineGraphDataSet dataSet = (LineGraphDataSet) graph;
                        min = Math.min(min, dataSet.getMinY());
                        max = Math.max(max, dataSet.getMaxY());
                    }
                }
            }
        }
        return getRangeLineAxisAdapter(min, max);
    }

    public LineGraphAxisCaptionProvider getY2AxisCaptionProvider() {
        for (int i = 0; i < model.getAreaSize(area); ++i) {
            if (model.isGraphVisible(area, i)) {
                final Class<?> type = model.getYAxisType(area, i);
                if ((type != null) && (secondYAxisType == type)) {
                    return getAxisCaptionProvider(yAxisModels[i], model.getCaptionForAxisType(type));
                }
            }
        }
        // With no secondary-type graph the primary caption provider is reused.
        return getYAxisCaptionProvider();
    }

    public String getMaxY2AxisCaption() {
        final double min = getY2AxisRangeAdapter().adjustMin(0, 0);
        final double max = getY2AxisRangeAdapter().adjustMax(0, 0);
        final double raster = getY2AxisRasterAdapter().adaptRasterSize((max - min) / 10, min, max);
        final double val = max - ((long) (max + 0.5) % (long) (raster + 0.5));
        return getY2AxisCaptionProvider().provideScaleUnitCaption(val, raster, min, max);
    }

    public RasterCalculationAdapter getY2AxisRasterAdapter() {

        for (int i = 0; i < model.getAreaSize(area); ++i) {
            if (model.isGraphVisible(area, i)) {
                final Class<?> type = model.getYAxisType(area, i);
                if ((type != null) && (secondYAxisType == type)) {
                    return getRasterCalculationAdapter(yAxisModels[i]);
                }
            }
        }
        // Falls back to the primary raster adapter, as the caption provider does.
        return getYAxisRasterAdapter();
    }

    public RangeLineAxisAdapter getY2AxisRangeAdapter() {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;

        // Records whether any line data set matched, so an empty secondary axis takes the primary
        // range.
        boolean hasY2Axis = false;

        for (int i = 0; i < model.getAreaSize(area); ++i) {
            if (model.isGraphVisible(area, i)) {
                final Class<?> type = model.getYAxisType(area, i);
                // There is no null check here, so while secondYAxisType is null, visible graphs
                // with a null type match.
                if (secondYAxisType == type) {
                    final Object graph = model.getGraph(area, i, xOffset);
                    if (graph instanceof LineGraphDataSet) {
                        final LineGraphDataSet dataSet = (LineGraphDataSet) graph;
                        min = Math.min(min, dataSet.getMinY());
                        max = Math.max(max, dataSet.getMaxY());
                        hasY2Axis = true;
                    }
                }
            }
        }

        if (!hasY2Axis) {
            return getYAxisRangeAdapter();
        }
        return getRangeLineAxisAdapter(min, max);
    }

    @Override
   public Object[] getGraphsForY() {
        final ArrayList<Object> result = new ArrayList<Object>();
        for (int i = 0; i < model.getAreaSize(area); ++i) {
            if (model.isGraphVisible(area, i)) {
                final Class<?> type = model.getYAxisType(area, i);
                final Object graph = model.getGraph(area, i, xOffset);
                // Graphs with no y-axis type are drawn against the primary axis too; graphs of
                // other types are fetched but not added.
                if ((type != null) && (firstYAxisType == type)) {
                    result.add(graph);
                } else if (type == null) {
                    result.add(graph);
                }
            }
        }
        return result.toArray(new Object[result.size()]);
    }

    @Override
    public Object[] getGraphsForY2() {
        final ArrayList<Object> result = new ArrayList<Object>();
        for (int i = 0; i < model.getAreaSize(area); ++i) {
            if (model.isGraphVisible(area, i)) {
                final Class<?> type = model.getYAxisType(area, i);
                // Graphs with a null type never go to the secondary axis.
                if ((type != null) && (secondYAxisType == type)) {
                    result.add(model.getGraph(area, i, xOffset));
                }
            }
        }
        return result.toArray(new Object[result.size()]);
    }
}
