/*
 * Renders a pie chart into an HTML sink as an image. It lays the chart out on an AWT renderer of
 * the stored size, adding a legend column when enabled, and applies the optional initializer. It
 * then writes the image with alt text and, unless the data set asks for fixed tooltips, an image
 * map with one polygon area per piece. The legend, the arcs and the tooltip areas all iterate the
 * same data set, so their indexes line up.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.ui.graph.EmptyChart;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.PieGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.viewer.renderer.PieChartNode;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class HTMLPieChartNode extends PieChartNode implements HTMLRendererNode {

	/**
	 * Pixel size of the rendered image, read anew on every render, so setBounds takes effect on
	 * the next call.
	 */
	private int width;
	private int height;
	
	public HTMLPieChartNode(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public void setBounds(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	@Override
	public int getAlignment() {
		return -1;
	}

	@Override
	public boolean needsTextColor() {
		return false;
	}

	@Override
	public void render(HTMLSink sink) {
	
		AwtRenderer renderer = new AwtRenderer(width, height);
		renderer.setDefaultBackground(Color.WHITE);
		
		// With a legend the grid has three columns, shared by the pie chart and an empty chart
		// that anchors the legend; without one the pie fills the single column.
		final int columns = isLegendEnabled() ? 3 : 1;
		final GraphChartContainer chartsContainer = new GraphChartContainer(renderer, columns);
		chartsContainer.enableCellMarginBottom(false);
		final PieGraphChart pieChart = new PieGraphChart(chartsContainer);
		pieChart.addGraph(getData());
		
		chartsContainer.enableLegend(isLegendEnabled());
		
		if (isLegendEnabled()) {
			// add legend items in the order of the data set's pieces:
			for (PieGraphDataSet.PiePiece piece : getData().getPieces()) {
				if (isLegendItemsWithPercentEnabled()) {
					int digits = getData().getPercentDigits();
					// Piece percents are on a 0 to 100 scale and the formatter takes a fraction,
					// so 25 becomes 0.25; a digit count of -1 uses the overload without a digit
					// count.
					String percentage = digits == -1 ? DataFormatter.getPercentage(piece.getPercent()/100d) : DataFormatter.getPercentage(piece.getPercent()/100d, digits);
					chartsContainer.addLegendItem(percentage + " " + piece.getName(), piece.getColor());
				} else {
					chartsContainer.addLegendItem(piece.getName(), piece.getColor());
				}
			}
			final EmptyChart emptyChart = new EmptyChart(chartsContainer);
			// The container's legend is positioned by the empty chart's second legend anchor.
			chartsContainer.setPositionAnchor(emptyChart.getLegendAnchors()[1]);
			chartsContainer.addChart(pieChart, 2, 1);
			chartsContainer.addChart(emptyChart, 1, 1);
			chartsContainer.setChartTitle("", 1);
		} else {
			chartsContainer.addChart(pieChart);
		}
		chartsContainer.setChartTitle(getTitle(), 0);
		// initialize chart content:
		if (getInitializer() != null) {
			if (getInitializer().getChartTitle() != null) {
				chartsContainer.setChartTitle(getInitializer().getChartTitle(), 0);
			}
			// Wrapped in a Runnable so the selection check runs after the initializer's init call,
			// which may select pieces.
			chartsContainer.setInitializer(new Runnable() {
				@Override
				public void run() {
					HTMLPieChartNode.this.getInitializer().init(pieChart, HTMLPieChartNode.this);
					if (pieChart.getSelection().length == 0 && !getData().getFixedToolTips()) {
						pieChart.getPieGraph().setFillRatio(0.85); // only if there's no fixed tooltip shown
					}
				}
			});
		} else {
			if (pieChart.getSelection().length == 0 && !getData().getFixedToolTips()) {
				pieChart.getPieGraph().setFillRatio(0.85); // only if there's no fixed tooltip shown
			}
		}
		
		// getSubimage over the full bounds shares img's pixel data, so flushing bi at the end
		// covers the drawn image.
		final BufferedImage img = renderer.getImage();
		
		// render:		
		
		BufferedImage bi = img.getSubimage(0, 0, img.getWidth(), img.getHeight());
		
		// The random suffix gives each render its own image and map name, so several pie charts on
		// one page do not share a map.
		StringBuilder tmpTag = new StringBuilder("piegraph" + (Math.random() * 1000));
		final boolean writeToolTips = !getData().getFixedToolTips();
		
		String altTag = getAltTag();
		if (altTag == null) {
			altTag = getDefaultAltTag(pieChart);
		}
		sink.writeImageWithAddition(tmpTag.toString(), bi, altTag,
				" title=\"\" border=\"0\"" +
				(writeToolTips ? " usemap=\"#ChartToolTips-" + tmpTag + "\"" : ""));
		
		if (writeToolTips) {
			sink.writeHTML("<map name=\"ChartToolTips-" + tmpTag + "\">\n");
			
			ArrayList<PieGraphDataSet.PiePiece> pieces = getData().getPieces();
			PieGraphToolTipProvider toolTipsProvider = pieChart.getToolTipsProvider(getData());
			for (int i = 0; i < pieces.size(); ++i) {
				sink.writeHTML("<area shape=\"poly\" coords=\"");
				// Area i takes its shape from arc i, so the arcs must follow the order of the
				// pieces. The path's y axis is flipped against the image height to get HTML
				// coordinates: y 40 in a 200-pixel image becomes 160.
				Point2D[] path = pieChart.getPieGraph().getArc(i).asPath();
				for (int j = 0; j < path.length; ++j) {
					if (j > 0) {
						sink.writeHTML(",");
					}
					int x = path[j].x;
					int y = img.getHeight() - path[j].y;
					sink.writeHTML(x + "," + y);
				}
				sink.writeHTML("\" title=\"");
				sink.writeTitleText(toolTipsProvider.provideToolTip(getData(), pieces.get(i)));
				sink.writeHTML("\">");
			}
			sink.writeHTML("</map>");
		}
		
		bi.flush();
		renderer.dispose();
	}

	/**
	 * Joins the accessible name, ". ", the state text, ": " and each piece's tooltip, separated by
	 * commas, e.g. "Name. State: A, B".
	 */
	private String getDefaultAltTag(PieGraphChart pieChart) {
		StringBuilder altTag = new StringBuilder();
		altTag.append(pieChart.getAccessibleControlName());
		altTag.append(". ");
		altTag.append(pieChart.getAccessibleStateText());
		altTag.append(": ");
		PieGraphToolTipProvider toolTipsProvider = pieChart.getToolTipsProvider(getData());
		ArrayList<PieGraphDataSet.PiePiece> pieces = getData().getPieces();
		for (int i = 0; i < pieces.size(); ++i) {
			if (i != 0) {
				altTag.append(", ");
			}
			altTag.append(toolTipsProvider.provideToolTip(getData(), pieces.get(i)));
		}				
		return altTag.toString();
	}
}
