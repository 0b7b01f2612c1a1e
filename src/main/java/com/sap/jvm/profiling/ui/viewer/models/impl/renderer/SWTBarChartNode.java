package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.dataset.SingeBarDataSet;
import com.sap.jvm.profiling.ui.graph.swt.renderer.SwtGcRenderer;
import com.sap.jvm.profiling.ui.graph.swt.renderer.Util;
import com.sap.jvm.profiling.viewer.renderer.BarChartNode;

import org.eclipse.swt.graphics.GC;

/**
 * A {@link SWTRendererNode} implementation of the {@link BarChartNode} class.
 *
 */
public class SWTBarChartNode extends BarChartNode implements SWTRendererNode {
	
	private SingleBarValueChart chart;
	
	/**
	 * Zero means not yet set: getHeight returns 0 until resize derives a height from the font.
	 */
	private int cellHeight = 0;
	private int cellWidth = 80;
	
	/**
	 * Sets the data to be displayed in the chart.
	 * @param data the {@link SingeBarDataSet} to be displayed in the chart.
	 */
	@Override
	public void setData(SingeBarDataSet data) {
		super.setData(data);
		// The chart exists only after the paint context's init, which reads getData() itself. Data
		// set before that is therefore not lost.
		if (chart != null) {
			chart.removeAllGraphs();
			chart.addGraph(data);
		}
	}
	/**
	 * Sets the chart height.
	 * @param cellHeight the chart height.
	 */
	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
	}

	/**
	 * sets the chart width.
	 * @param cellWidth the chart width.
	 */
	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}

	@Override
	public int getHeight(VirtualGC gc) {
		return cellHeight;
	}

	@Override
	public int getWidth(VirtualGC gc) {
		return cellWidth;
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
		return chart == null ? "" : chart.getAccessibleStateText();
	}
	
    @Override
	public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth,
			          boolean underlined, RendererContext ctx) {
		return gc.drawPaintContext(paintCtx, x, y, availableWidth, ctx.getHeight(), this);
	}
	
    private SWTChartNodePaintContext<BarChartNode> paintCtx = new SWTChartNodePaintContext<BarChartNode>() {

		SwtGcRenderer graphRenderer = new SwtGcRenderer();
		GraphChartContainer container = new GraphChartContainer(graphRenderer, 1);
		
		@Override
		protected void init(BarChartNode node) {
			// no margin at the bottom of the container, so that it can be used to mimic a table layout
			container.enableCellMarginBottom(false);
			chart = new SingleBarValueChart(container);
			chart.setType(SingleBarValueChart.Type.HORIZONTAL);
			chart.addGraph(getData());
			container.addChart(chart);
		}

		@Override
		protected int resize(GC gc, int x, int y, int width, int height, BarChartNode node) {
			if (cellHeight == 0) {
				// This adds 10 percent and truncates; for example, font height 15 gives 16.
				cellHeight = (int)(gc.getFontMetrics().getHeight()*1.1);
			}
			graphRenderer.controlResized(gc, x, y, width, height);
			// Reports the full width as used; skipLeft is not passed to the chart.
			return width;
		}

		@Override
		protected int repaint(GC gc, int x, int y, int width, int height, BarChartNode node) {
			// The GC's colors are copied on every repaint so that the chart follows the current
			// cell colors.
			graphRenderer.setDefaultBackground(Util.getColor(gc.getBackground()));
			graphRenderer.setDefaultForeground(Util.getColor(gc.getForeground()));
			graphRenderer.paintControl(gc, x, y, width, height);
			return width;
		}

	};
}
