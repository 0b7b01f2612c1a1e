/*
 * Adapts one column of a TypedValueSetModel to the bar graph's callbacks: the y-axis range, tick
 * sizes, axis captions and tool tips. Subclasses supply the values through getDataSet.
 * getYAxisAdapter reads that data set once to find the rounded minimum and maximum, lets the
 * AxisModel adjust them, and returns an adapter that fixes the axis to that range. Every double
 * handed to the AxisModel is first rounded to a long by d2l. The chart title is refreshed whenever
 * the axis adapter's adjustMin is called.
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
import com.sap.jvm.profiling.viewer.graph.BarGraphRenderer;
import com.sap.jvm.util.pair.LongPair;

public abstract class AbstractBarGraphRenderer implements BarGraphRenderer {

	protected final TypedValueSetModel model;

	protected final GraphChartContainer container;

	protected final AxisModel axisModel;

	/**
	 * The model column whose values are drawn; it also selects the column name used in the chart
	 * title and the cell used for the tool tip.
	 */
	protected final int column;

	/**
	 * Passed to the container with each title update so it knows which chart gets the title.
	 */
	protected final int idx;

	public AbstractBarGraphRenderer(final TypedValueSetModel model, final int column, final int idx,
					final GraphChartContainer container, final AxisModel axisModel) {
		this.model = model;
		this.container = container;
		this.axisModel = axisModel;
		this.column = column;
		this.idx = idx;
	}

	/**
	 * Rounds half away from zero: 2.5 gives 3, -2.5 gives -3, and 2.4 gives 2. A plain cast would
	 * truncate toward zero instead.
	 */
	private static long d2l(final double value) {
		if (value < 0) {
			return (long) (value - 0.5);
		}
		return (long) (value + 0.5);
	}

	private RangeLineAxisAdapter getRangeLineAxisAdapter() {
		final ColoredBarGraphDataSet data = this.getDataSet();
		long min;
		long max;
		// With no rows the raw range is 0..1, so the axis model still receives a nonzero span.
		if (this.model.getNrOfRows() == 0) {
			min = 0;
			max = 1;
		} else {
			min = d2l(data.getValue(0));
			max = min;
			// Reads one value per model row, so the data set must hold at least getNrOfRows
			// values.
			for (int i = 1; i < this.model.getNrOfRows(); i++) {
				min = Math.min(min, d2l(data.getValue(i)));
				max = Math.max(max, d2l(data.getValue(i)));
			}
		}
		// The axis model may widen or snap the raw bounds. The adapter below reports only this
		// adjusted pair and ignores the current min and max the chart passes in.
		final LongPair range = this.axisModel.getRange(min, max);
		final long finalMin = range.getFirst();
		final long finalMax = range.getSecond();
		return new RangeLineAxisAdapter() {
			@Override
			public double adjustMax(final double currentMin, final double currentMax) {
				return finalMax;
			}

			@Override
			public double adjustMin(final double currentMin, final double currentMax) {
				// Setting the title here is a side effect of computing the axis: the title is the
				// column name plus a suffix for the final range. When the suffix is null, the
				// title is left unchanged.
				final String suffix = AbstractBarGraphRenderer.this.axisModel.getCaptionSuffix(finalMin, finalMax);
				if (suffix != null) {
					AbstractBarGraphRenderer.this.container.setChartTitle(AbstractBarGraphRenderer.this.model.getColumnName(AbstractBarGraphRenderer.this.column)
									+ suffix, AbstractBarGraphRenderer.this.idx);
				}
				return finalMin;
			}
		};
	}

	@Override
	public BarGraphAxisCaptionProvider getAxisCaptionProvider() {
		return new BarGraphAxisCaptionProvider() {
			@Override
			public String provideBarIndexCaption(final int index) {
				return AbstractBarGraphRenderer.this.model.getRowName(index);
			}

			@Override
			public String provideScaleUnitCaption(final double value, final double tickSize, final double min, final double max) {
				return AbstractBarGraphRenderer.this.axisModel.getTickLabel(AbstractBarGraphRenderer.d2l(value),
								AbstractBarGraphRenderer.d2l(tickSize), AbstractBarGraphRenderer.d2l(min), AbstractBarGraphRenderer.d2l(max));
			}

			@Override
			public String provideAxisTitle(final double min, final double max) {
				// The axis title is empty; the column name goes into the chart title instead,
				// through adjustMin.
				return "";
			}
		};
	}

	@Override
	public RasterCalculationAdapter getRasterCalculationAdapter() {
		return new RasterCalculationAdapter() {
			@Override
			public double adaptRasterSize(final double calculatedValue, final double min, final double max) {
				// A rounded tick size below one is raised to 1, so the axis model never receives a
				// zero or negative step.
				return AbstractBarGraphRenderer.this.axisModel.getMajorTickSize(Math.max(1, AbstractBarGraphRenderer.d2l(calculatedValue)),
								AbstractBarGraphRenderer.d2l(min), AbstractBarGraphRenderer.d2l(max));
			}
		};
	}

	@Override
	public BarGraphToolTipProvider getToolTipProvider() {
		return new BarGraphToolTipProvider() {
			@Override
			public String provideToolTip(final BarGraphDataSet data, final int index) {
				// Gives the row tool tip and the cell tool tip on two lines. The data set argument
				// is not used; the index goes straight to the model.
				return AbstractBarGraphRenderer.this.model.getRowToolTip(index) + '\n'
								+ AbstractBarGraphRenderer.this.model.getToolTip(index, AbstractBarGraphRenderer.this.column);
			}
		};
	}

	@Override
	public RangeLineAxisAdapter getYAxisAdapter() {
		return this.getRangeLineAxisAdapter();
	}
}
