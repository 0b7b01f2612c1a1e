package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.swt.renderer.SwtGcRenderer;
import com.sap.jvm.profiling.viewer.renderer.BarsChartNode;

import org.eclipse.swt.graphics.GC;

/**
 * A {@link SWTRendererNode} that renders a chart consisting of bars.
 *
 */
public class SWTBarsChartNode extends BarsChartNode implements SWTRendererNode {
	
	/**
	 * getWidth always reports this, whatever the data.
	 */
	private static final int MIN_WIDTH = 50;
	private BarGraphChart chart;

	/**
	 * Sets the data to be displayed in the chart.
	 * @param data the {@link BarGraphDataSet} to be displayed in the chart.
	 */
	@Override
	public void setData(BarGraphDataSet data) {
		super.setData(data);
		// New data also resets the X axis to 0 through the data size, replacing any range set
		// earlier with setXAxisRange.
		if (chart != null) {
			chart.removeAllGraphs();
			chart.addGraph(data);
			chart.adjustXAxis(0L, data.getSize());
		}
	}

	/**
	 * Sets Y axis borders.
	 * @param min lower border.
	 * @param max upper border.
	 */
	@Override
	public void setYAxisRange(long min, long max) {
		super.setYAxisRange(min, max);
		// Before init the range is kept only in the superclass, and the initializer below applies
		// it.
		if (chart != null) {
			chart.adjustYAxis(min, max);
		}
	}

	/**
	 * Sets X axis borders.
	 * @param min lower border.
	 * @param max upper border.
	 */
	@Override
	public void setXAxisRange(long min, long max) {
		super.setXAxisRange(min, max);
		if (chart != null) {
			chart.adjustXAxis(min, max);
		}
	}

	@Override
	public int getHeight(VirtualGC gc) {
		// The height follows the font, so rows stay in line with text rows.
		return gc.getFontHeight();
	}

	@Override
	public int getWidth(VirtualGC gc) {
		return MIN_WIDTH;
	}

	@Override
	public int getBaseLine(VirtualGC gc) {
		return 10;
	}

	@Override
	public int getDescent(VirtualGC gc) {
		return 10;
	}

	@Override
	public String asAccessibleString() {
		// chart is null until the paint context's init has run, and there is no text before then.
		if (chart == null) {
			return "";
		}
		return chart.getAccessibleStateText();
	}

	@Override
	public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth,
			          boolean underlined, RendererContext ctx) {
		return gc.drawPaintContext(paintCtx, x, y, availableWidth, ctx.getHeight(), this);
	}
	
    private SWTChartNodePaintContext<BarsChartNode> paintCtx = new SWTChartNodePaintContext<BarsChartNode>() {

		SwtGcRenderer graphRenderer = new SwtGcRenderer();
		GraphChartContainer container = new GraphChartContainer(graphRenderer, 1);
		
		@Override
		protected void init(BarsChartNode node) {
			chart = new BarGraphChart(container, false, false);
			chart.addGraph(getData());
			container.addChart(chart);
			// The initializer reads the axis ranges when it runs rather than when init runs, so
			// ranges set after init are still applied.
			container.setInitializer(new Runnable() {
				@Override
				public void run() {
					chart.adjustYAxis(getMinYAxisValue(), getMaxYAxisValue());
					chart.adjustXAxis(getMinXAxisValue(), getMaxXAxisValue());
				}
			});
		}

		@Override
		protected int resize(GC gc, int x, int y, int width, int height, BarsChartNode node) {
			graphRenderer.controlResized(gc, x, y, width, height);
			return width;
		}

		@Override
		protected int repaint(GC gc, int x, int y, int width, int height, BarsChartNode node) {
			graphRenderer.paintControl(gc, x, y, width, height);
			return width;
		}

	};
}
