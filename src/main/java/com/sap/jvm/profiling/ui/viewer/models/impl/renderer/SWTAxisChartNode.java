/*
 * Renders a chart axis as a node with fixed metrics: 30 high, 50 wide, baseline and descent 10,
 * whatever the graphics context. Drawing goes through a paint context that the virtual context
 * drives. Its init creates the axis chart and adds it to a single-cell container, and resize and
 * repaint hand the real SWT context to the shared renderer.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.ui.graph.AxisChart;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.swt.renderer.SwtGcRenderer;
import com.sap.jvm.profiling.viewer.renderer.AxisChartNode;

import org.eclipse.swt.graphics.GC;

/**
 * A {@link SWTRendererNode} implementation that renders a chart axis.
 *
 */
public class SWTAxisChartNode extends AxisChartNode implements SWTRendererNode {
	
	/**
	 * Assigned only in the paint context's init; until then asAccessibleString returns an empty string.
	 */
	private AxisChart chart;

	public SWTAxisChartNode(int orientation, int labelPosition) {
		super(orientation, labelPosition);
	}

	@Override
	public int getHeight(VirtualGC gc) {
		return 30;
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
	public int getWidth(VirtualGC gc) {
		return 50;
	}

	@Override
	public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth,
			          boolean underlined, RendererContext ctx) {
		// Width comes from availableWidth and height from the context, not from getWidth or
		// getHeight. The used width returned is whatever drawPaintContext reports.
		return gc.drawPaintContext(paintCtx, x, y, availableWidth, ctx.getHeight(), this);
	}

	@Override
	public String asAccessibleString() {
        return chart == null ? "" : chart.getAccessibleStateText();
	}

    /**
     * The renderer and container are fields of this paint context and are shared by init, resize
     * and repaint.
     */
    private SWTChartNodePaintContext<AxisChartNode> paintCtx = new SWTChartNodePaintContext<AxisChartNode>() {

		SwtGcRenderer graphRenderer = new SwtGcRenderer();
		GraphChartContainer container = new GraphChartContainer(graphRenderer, 1);
		
		@Override
		protected void init(AxisChartNode node) {
			chart = new AxisChart(container, getOrientation(), getLabelPosition()); 
			container.addChart(chart);
		}

		@Override
		protected int resize(GC gc, int x, int y, int width, int height, AxisChartNode node) {
			gc.getBackground();
			graphRenderer.controlResized(gc, x, y, width, height);
			// Both resize and repaint report 50, matching getWidth, rather than the width they
			// were given.
			return 50;
		}

		@Override
		protected int repaint(GC gc, int x, int y, int width, int height, AxisChartNode node) {
			graphRenderer.paintControl(gc, x, y, width, height);
			return 50;
		}

	};
}
