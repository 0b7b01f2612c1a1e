/*
 * Draws a line chart inside a renderer row. Data sets and axis ranges are stored in the
 * superclass, and once a chart exists they are also passed on to it. The chart is created only
 * when render first reaches the paint context's init through gc.drawPaintContext. Init copies the
 * data sets gathered so far, and its initializer runnable applies the stored ranges. Repaint draws
 * the graph and, when there is exactly one data set, writes its last y value as a percentage at
 * the right edge.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.LineGraphSimpleChart;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.swt.renderer.SwtGcRenderer;
import com.sap.jvm.profiling.viewer.renderer.LineChartNode;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Line chart node for SWT.
 */
public class SWTLineChartNode extends LineChartNode implements SWTRendererNode {

	/**
	 * Stays null until the paint context's init runs, so every forwarding setter must check it
	 * before using it.
	 */
	private LineGraphSimpleChart chart;

	@Override
	public void addDataSet(LineGraphDataSet data) {
		// Superclass storage is updated first and always, because init later rebuilds the chart
		// from getData and the stored ranges.
		super.addDataSet(data);
		if (this.chart != null) {
			this.chart.addGraph(data);
		}
	}

	@Override
	public void removeAll() {
		super.removeAll();
		if (this.chart != null) {
			this.chart.removeAllGraphs();
		}
	}

	@Override
	public void setXValueRange(double min, double max) {
		super.setXValueRange(min, max);
		if (this.chart != null) {
			this.chart.adjustXAxis(min, max, false);
		}
	}

	@Override
	public void setYValueRange(double min, double max) {
		super.setYValueRange(min, max);
		if (this.chart != null) {
			this.chart.adjustYAxis(min, max, false);
		}
	}

	@Override
	public int getHeight(VirtualGC gc) {
		// Size and metrics are fixed and do not depend on the font of gc.
		return 30;
	}

	@Override
	public int getWidth(VirtualGC gc) {
		return 50;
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
		// chart is null until the paint context's init has run, and no text is available before then.
		return this.chart == null ? "" : this.chart.getAccessibleStateText();
	}

	@Override
	public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth, boolean underlined, RendererContext ctx) {
		// The paint context does all the drawing in the full row height, and the width it returns
		// is passed back to the caller.
		return gc.drawPaintContext(this.paintCtx, x, y, availableWidth, ctx.getHeight(), this);
	}

	/**
	 * Each node owns one renderer and container pair, so chart state is never shared between
	 * nodes.
	 */
	private SWTChartNodePaintContext<LineChartNode> paintCtx = new SWTChartNodePaintContext<LineChartNode>() {
		SwtGcRenderer graphRenderer = new SwtGcRenderer();
		GraphChartContainer container = new GraphChartContainer(this.graphRenderer, 1);

		@Override
		protected void init(LineChartNode node) {
			SWTLineChartNode.this.chart = new LineGraphSimpleChart(this.container, false, false);
			for (LineGraphDataSet set : SWTLineChartNode.this.getData()) {
				SWTLineChartNode.this.chart.addGraph(set);
			}
			this.container.addChart(SWTLineChartNode.this.chart);

			// The runnable reads the range getters when the container runs it, not when init runs.
			this.container.setInitializer(new Runnable() {
				@Override
				public void run() {
					SWTLineChartNode.this.chart.adjustXAxis(SWTLineChartNode.this.getXRangeMin(),
							SWTLineChartNode.this.getXRangeMax(), false);
					SWTLineChartNode.this.chart.adjustYAxis(SWTLineChartNode.this.getYRangeMin(),
							SWTLineChartNode.this.getYRangeMax(), false);
				}
			});
		}

		@Override
		protected int resize(GC gc, int x, int y, int width, int height, LineChartNode node) {
			gc.getBackground();
			this.graphRenderer.controlResized(gc, x, y, width, height);
			// Reports the whole given width as used.
			return width;
		}

		@Override
		protected int repaint(GC gc, int x, int y, int width, int height, LineChartNode node) {
			this.graphRenderer.paintControl(gc, x, y, width, height);
			// The percentage label is drawn only for a single series and is skipped for empty data
			// or several series.
			if (SWTLineChartNode.this.getData() != null && SWTLineChartNode.this.getData().size() == 1) {
				LineGraphDataSet dataSet = SWTLineChartNode.this.getData().get(0);
				if (!dataSet.isEmpty()) {
					// The y value is divided by 100 before formatting, e.g. a last y of 42.0 is
					// passed as 0.42.
					String percentage = DataFormatter.getPercentage(dataSet.getLastValue().y/100.0);
					Point extent = gc.textExtent(percentage);
					// Right-aligned 5 px from the right edge and centred vertically, e.g. height
					// 30 and text height 14 gives y + 8.
					gc.drawString(percentage, x + width - extent.x - 5, y + (height - extent.y) / 2, true);
				}
			}

			return width;
		}

	};
}
