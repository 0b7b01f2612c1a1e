/*
 * Draws a pie chart inside a renderer row. Like the line chart node, it creates its chart only
 * when the paint context's init is reached through gc.drawPaintContext, and it fills the chart
 * once from getData. The node always reports a fixed 50x30 size, and its resize and repaint always
 * report a width of 50.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.swt.renderer.SwtGcRenderer;
import com.sap.jvm.profiling.viewer.renderer.PieChartNode;

import org.eclipse.swt.graphics.GC;

/**
 * Pie chart node for SWT.
 */
public class SWTPieChartNode extends PieChartNode implements SWTRendererNode {

	/**
	 * Assigned only in the paint context's init; until then asAccessibleString returns an empty string.
	 */
	private PieGraphChart chart;

	@Override
	public int getHeight(VirtualGC gc) {
		// Fixed size that does not depend on the font of gc.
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
		return this.chart == null ? "" : this.chart.getAccessibleStateText();
	}

	@Override
	public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth, boolean underlined, RendererContext ctx) {

		// Draws in the full row height, and the paint context's result is returned as the width
		// used.
		return gc.drawPaintContext(this.paintCtx, x, y, availableWidth, ctx.getHeight(), this);
	}

	private SWTChartNodePaintContext<PieChartNode> paintCtx = new SWTChartNodePaintContext<PieChartNode>() {
		SwtGcRenderer graphRenderer = new SwtGcRenderer();
		GraphChartContainer container = new GraphChartContainer(this.graphRenderer, 1);

		@Override
		protected void init(PieChartNode node) {
			SWTPieChartNode.this.chart = new PieGraphChart(this.container);
			// The data is read only at init, and this class does not pass later data changes on to
			// the chart.
			SWTPieChartNode.this.chart.addGraph(SWTPieChartNode.this.getData());
			this.container.addChart(SWTPieChartNode.this.chart);

		}

		@Override
		protected int resize(GC gc, int x, int y, int width, int height, PieChartNode node) {
			gc.getBackground();
			this.graphRenderer.controlResized(gc, x, y, width, height);
			// Returns 50 whatever the given width, which matches getWidth.
			return 50;
		}

		@Override
		protected int repaint(GC gc, int x, int y, int width, int height, PieChartNode node) {
			this.graphRenderer.paintControl(gc, x, y, width, height);
			return 50;
		}

	};
}
