/*
 * Supplies a line-graph view with axis adapters for the graphs of one area of a typed time-series
 * model, and splits the visible graphs between a primary and a secondary Y axis. The constructor
 * fixes two Y-axis base types from the visible line-graph data sets. isPrimary and isSecondary
 * compare each graph against those types, and every Y and Y2 getter rescans the area with these
 * tests. The per-graph AxisModel objects drive tick labels, tooltips and raster sizing through
 * anonymous adapters.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.AbsoluteTimeStampAxisModel;
import com.sap.jvm.profiling.presentation.typed.AxisModel;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisAdapter;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.viewer.series.TimeSeriesRenderer;

import java.util.ArrayList;

public class TimeSeriesRendererImpl implements TimeSeriesRenderer {

	protected final TypedTimeSeriesModel model;
	protected final AxisModel xAxisModel;
	/**
	 * Indexed by graph position within the area, the same index that is passed to model.getGraph.
	 */
	protected final AxisModel[] yAxisModels;
	/**
	 * Base type of the first visible line graph that is not forced secondary. It stays null if
	 * there is none, and types are compared by reference.
	 */
	private Class<?> firstYAxisType;
	/**
	 * Set by the last visible line graph whose type differs from firstYAxisType or that is forced
	 * secondary, so with three types the later one wins.
	 */
	private Class<?> secondYAxisType;
	protected final int area;
	/**
	 * Passed to model.getGraph on every lookup, so all data sets are fetched relative to this X
	 * offset.
	 */
	private final long xOffset;

	public TimeSeriesRendererImpl(TypedTimeSeriesModel model, int area, AxisModel xAxisModel, AxisModel[] yAxisModels, long xOffset) {

		this.model = model;
		this.xAxisModel = xAxisModel;
		this.yAxisModels = yAxisModels;
		this.area = area;
		this.xOffset = xOffset;

		for (int i = 0; i < model.getAreaSize(area); i++) {
			if (model.isGraphVisible(area, i)) {
				Class<?> type = model.getYAxisBaseType(area, i);
				Object dataSet = model.getGraph(area, i, xOffset);

				// Only LineGraphDataSet graphs decide the axis types, but graphs of other kinds
				// are still sorted by isPrimary and isSecondary.
				if (dataSet instanceof LineGraphDataSet) {
					boolean forcedSec = model.isForcedSecondary(area, i);
					// A forced-secondary graph never claims the primary type, even when it is the
					// first graph seen.
					if ((this.firstYAxisType == null) && !forcedSec) {
						this.firstYAxisType = type;
					} else if ((this.firstYAxisType != type) || forcedSec) {
						this.secondYAxisType = type;
					}
				}
			}
		}

	}

	/**
	 * Rounds half away from zero: 2.5 gives 3, -2.5 gives -3, 2.4 gives 2.
	 */
	private static long d2l(double v) {
		if (v < 0) {
			return (long)(v-0.5);
		} else {
			return (long)(v+0.5);
		}
	}

	/**
	 * The returned adapter ignores the bounds the graph proposes and always returns the min and
	 * max captured here.
	 */
	private RangeLineAxisAdapter getRangeLineAxisAdapter(final double min, final double max) {
		return new RangeLineAxisAdapter() {

			@Override
			public double adjustMin(double min2, double max2) {
				return min;
			}

			@Override
			public double adjustMax(double min2, double max2) {
				return max;
			}
		};
	}

	private LineGraphAxisCaptionProvider getAxisCaptionProvider(final AxisModel axisModel, final String caption) {
		return new LineGraphAxisCaptionProvider() {

			@Override
			public String provideScaleUnitCaption(double value, double tickSize, double min, double max) {
				// Without an axis model the value is formatted as a plain number. Otherwise all
				// four values are rounded with d2l before the model builds the label.
				if (axisModel == null) {
					return DataFormatter.getNumberText(value);
				}
				return axisModel.getTickLabel(d2l(value), d2l(tickSize), d2l(min), d2l(max));
			}

			@Override
			public String provideAxisTitle(double min, double max) {
				return caption;
			}
		};
	}

	private LineGraphAxisCaptionProvider getAxisValueProvider(final AxisModel axisModel) {
		return new LineGraphAxisCaptionProvider() {

			@Override
			public String provideScaleUnitCaption(double value, double tickSize, double min, double max) {
				// The value is truncated toward zero here, not rounded as in the caption provider.
				return axisModel.getToolTip((long)value);
			}

			@Override
			public String provideAxisTitle(double min, double max) {
				return "";
			}
		};
	}

	private RasterCalculationAdapter getRasterCalculationAdapter(final AxisModel axisModel) {
		if (axisModel == null) {
			return new RasterCalculationAdapter();
		}
		return new RasterCalculationAdapter() {

			@Override
			public double adaptRasterSize(double calculatedValue, double min, double max) {

				// Shrinks the step until enough labels fit into the range

				long lmin = d2l(min);
				long lmax =  d2l(max);

				// When the rounded range is empty or inverted, a single raster spanning the whole
				// range is returned.
				if (lmin >= lmax) {
					return max - min;
				}

				double size = axisModel.getMajorTickSize(d2l(calculatedValue), d2l(min), d2l(max));
				// Only a tick larger than the whole range starts the search. Each pass shrinks the
				// step to 80 percent, by at least 1, and counts how many ticks fit, adding one
				// label at zero when min is 0. For example, if the model returned the step itself,
				// min 0, max 10 and step 20 give steps 20, 16, 13, 10. At 10, two labels fit, so
				// the loop ends and 10 is returned.
				if (size > (max - min)) {
					long newStep = d2l(calculatedValue);
					int nrOfLabels;
					do {
						size = axisModel.getMajorTickSize(newStep, d2l(min), d2l(max));
						nrOfLabels = (int)((max - min) / size);
						if (min == 0) {
							nrOfLabels++;
						}
						// More than two labels fit, so the tick size is doubled to thin them out.
						if (nrOfLabels > 2) {
							size = 2 * size;
							return size;
						} else {
							long oldStep = newStep;
							newStep = d2l(newStep * 0.8);
							if (oldStep == newStep) {
								newStep--;
								// A step that has shrunk to zero cannot get smaller, so the last
								// size is returned as it is.
								if (newStep == 0) {
									return size;
								}
							}
						}
					} while (nrOfLabels < 2);
				}

				return size;
			}

			@Override
			public double getRasterOrigin(double rasterSize, double min) {
				// Only absolute time stamps get a non-zero origin, which is taken from the axis
				// model rather than from the range.
				if (axisModel instanceof AbsoluteTimeStampAxisModel) {
					return ((AbsoluteTimeStampAxisModel)axisModel).getRasterOrigin();
				} else {
					return 0;
				}
			}
		};
	}

	@Override
	public LineGraphAxisCaptionProvider getXAxisCaptionProvider() {
		return getAxisCaptionProvider(xAxisModel, model.getCaptionForAxisType(model.getXAxisType()));
	}

	@Override
	public RasterCalculationAdapter getXAxisRasterAdapter() {
		return getRasterCalculationAdapter(xAxisModel);
	}

	@Override
	public RangeLineAxisAdapter getXAxisRangeAdapter() {
		return getRangeLineAxisAdapter(model.getMinX(), model.getMaxX());
	}

	@Override
	public LineGraphAxisCaptionProvider getYAxisCaptionProvider() {

		// Uses the axis model and caption of the first visible primary graph that has a base type,
		// and returns null when no graph qualifies.
		for (int i = 0; i < model.getAreaSize(area); i++) {
			if (model.isGraphVisible(area, i) && isPrimary(area, i)) {
				Class<?> type = model.getYAxisBaseType(area, i);
				if (type != null) {
					return getAxisCaptionProvider(yAxisModels[i], model.getCaptionForAxisType(type));
				}
			}
		}

		return null;
	}

	@Override
	public String getMaxYAxisCaption() {
		RangeLineAxisAdapter rangeAdapter = getYAxisRangeAdapter();
		// The range adapter ignores its arguments, so the zeros just read back its fixed bounds.
		double min = rangeAdapter.adjustMin(0, 0);
		double max = rangeAdapter.adjustMax(0, 0);
		double raster  = getYAxisRasterAdapter().adaptRasterSize((max-min)/10, min, max);
		double val;
		// A raster below 0.5 rounds to 0 and cannot serve as a modulus, so max is used unchanged.
		// Otherwise val is max minus the rounded remainder: max 47 with raster 10 gives 47 - 7 =
		// 40.
		if (raster < 0.5) {
			val = max;
		} else {
			val = max - (((long)(max+0.5))%((long)(raster+0.5)));
		}
		return getYAxisCaptionProvider().provideScaleUnitCaption(val, raster, min, max);
	}

	@Override
	public RasterCalculationAdapter getYAxisRasterAdapter() {
		for (int i = 0; i < model.getAreaSize(area); i++) {
			if (model.isGraphVisible(area, i) && isPrimary(area, i)) {
				return getRasterCalculationAdapter(yAxisModels[i]);
			}
		}

		return null;
	}

	@Override
	public RangeLineAxisAdapter getYAxisRangeAdapter() {
		// The bounds are the union over the visible primary line-graph data sets; graphs of other
		// kinds do not widen them.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;

		for (int i = 0; i < model.getAreaSize(area); i++) {
			if (model.isGraphVisible(area, i) && isPrimary(area, i)) {

				Object graph = model.getGraph(area, i, xOffset);
				if (graph instanceof LineGraphDataSet) {
					LineGraphDataSet dataSet = (LineGraphDataSet)graph;
					min = Math.min(min, dataSet.getMinY());
					max = Math.max(max, dataSet.getMaxY());
				}
			}
		}

		// A flat range is widened by 2, so if all values are 5 the axis runs from 5 to 7.
		if (min >= max) {
			max = min + 2.0;
		}

		return getRangeLineAxisAdapter(min, max);
	}

	@Override
	public LineGraphAxisCaptionProvider getY2AxisCaptionProvider() {
		for (int i = 0; i < model.getAreaSize(area); i++) {
			if (model.isGraphVisible(area, i) && isSecondary(area, i)) {
				// The caption uses the graph's full Y axis type, while the constructor and
				// isSecondary use the base type.
				Class<?> type = model.getYAxisType(area, i);
				return getAxisCaptionProvider(yAxisModels[i], model.getCaptionForAxisType(type));
			}
		}
		// With no visible secondary graph, the Y2 axis takes the primary axis captions.
		return getYAxisCaptionProvider();
	}

	@Override
	public String getMaxY2AxisCaption() {
		RangeLineAxisAdapter rangeAdapter = getY2AxisRangeAdapter();
		double min = rangeAdapter.adjustMin(0, 0);
		double max = rangeAdapter.adjustMax(0, 0);
		double raster  = getY2AxisRasterAdapter().adaptRasterSize((max-min)/10, min, max);
		double val;
		if (raster < 0.5) {
			val = max;
		} else {
			val = max - (((long)(max+0.5))%((long)(raster+0.5)));
		}
		return getY2AxisCaptionProvider().provideScaleUnitCaption(val, raster, min, max);
	}

	@Override
	public RasterCalculationAdapter getY2AxisRasterAdapter() {
		for (int i = 0; i < model.getAreaSize(area); i++) {
			if (model.isGraphVisible(area, i) && isSecondary(area, i)) {
				return getRasterCalculationAdapter(yAxisModels[i]);
			}
		}

		return getYAxisRasterAdapter();
	}

	@Override
	public RangeLineAxisAdapter getY2AxisRangeAdapter() {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		boolean hasY2Axis = false;

		for (int i = 0; i < model.getAreaSize(area); i++) {
			if (model.isGraphVisible(area, i) && isSecondary(area, i)) {
				Object graph = model.getGraph(area, i, xOffset);
				if (graph instanceof LineGraphDataSet) {
					LineGraphDataSet dataSet = (LineGraphDataSet)graph;
					min = Math.min(min, dataSet.getMinY());
					max = Math.max(max, dataSet.getMaxY());
					hasY2Axis = true;
				}
			}
		}

		// Without any secondary line-graph data set, the Y2 range is the primary range.
		if (!hasY2Axis) {
			return getYAxisRangeAdapter();
		}

		if (min >= max) {
			max = min + 2.0;
		}

		return getRangeLineAxisAdapter(min, max);
	}

	@Override
	public Object[] getGraphsForY() {
		ArrayList<Object> result = new ArrayList<Object>();

		for (int i = 0; i < model.getAreaSize(area); i++) {
			if (model.isGraphVisible(area, i) && isPrimary(area, i)) {
				Object graph = model.getGraph(area, i, xOffset);
				result.add(graph);
			}
		}

		return result.toArray(new Object[result.size()]);
	}

	@Override
	public Object[] getGraphsForY2() {
		ArrayList<Object> result = new ArrayList<Object>();

		for (int i = 0; i < model.getAreaSize(area); i++) {
			if (model.isGraphVisible(area, i) && isSecondary(area, i)) {
				result.add(model.getGraph(area, i, xOffset));
			}
		}

		return result.toArray(new Object[result.size()]);
	}

	private boolean isPrimary(int areaIndex, int idx) {
		Class<?> type = model.getYAxisBaseType(areaIndex, idx);
		// A graph with no base type always goes to the primary axis, as does a forced-primary
		// graph.
		if ((type == null) || model.isForcedPrimary(areaIndex, idx)) {
			return true;
		}

		return (this.firstYAxisType == type) && !model.isForcedSecondary(areaIndex, idx);
	}

	private boolean isSecondary(int areaIndex, int idx) {
		Class<?> type = model.getYAxisBaseType(areaIndex, idx);

		if (model.isForcedPrimary(areaIndex, idx)) {
			return false;
		}

		// When both recorded types are equal, including both null, only an explicit force moves a
		// graph to the secondary axis.
		if (this.secondYAxisType == this.firstYAxisType) {
			return model.isForcedSecondary(areaIndex, idx);
		} else if ((type != null) && ((type != this.firstYAxisType) || model.isForcedSecondary(areaIndex, idx))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public LineGraphAxisCaptionProvider getYAxisValueProvider(int index) {
		int c = index;

		for (int i = 0; i < model.getAreaSize(area); i++) {
			if (model.isGraphVisible(area, i) && isPrimary(area, i)) {
				// Counts down the visible primary graphs. An index of 0 or below selects the first
				// one, and an index past the end gives null.
				if (c <= 0) {
					return getAxisValueProvider(yAxisModels[i]);
				}
				c--;
			}
		}
		return null;
	}

	@Override
	public LineGraphAxisCaptionProvider getY2AxisValueProvider(int index) {
		int c = index;

		for (int i = 0; i < model.getAreaSize(area); i++) {
			if (model.isGraphVisible(area, i) && isSecondary(area, i)) {
				if (c <= 0) {
					return getAxisValueProvider(yAxisModels[i]);
				}
				c--;
			}
		}
		// Past the last secondary graph, this falls back to the first primary graph's values.
		return getYAxisValueProvider(0);
	}

}
