/*
 * Draws a line chart off screen and writes it into the HTML sink as an image, followed by an HTML
 * image map with a hover tooltip for each emphasized point. An initializer, if present, configures
 * the chart and may supply the title. Without one, fixed axis captions are used and the axes are
 * fitted to the node's X and Y range values. The title falls back from the initializer's title to
 * the node's title to "Chart". If the node has no alt text, one is built from the chart's
 * accessible name and the title.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.LineGraphSimpleChart;
import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;
import com.sap.jvm.profiling.ui.graph.axes.AxisCaptionProviderBase;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.viewer.renderer.LineChartNode;

import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * The renderer tree node for an HTML line chart.
 */
public class HTMLLineChartNode extends LineChartNode implements HTMLRendererNode {

	/**
	 * Size of the AwtRenderer created on each render call.
	 */
	private int width;
	private int height;

	/**
	 * Creates an empty line chart node without data or meta data.
	 * 
	 * @param width the width of the chart.
	 * @param height the height of the chart.
	 */
	public HTMLLineChartNode(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * No defined alignment.
	 * 
	 * {@inheritDoc HTMLRendererNode#getAlignment()}
	 */
	@Override
	public int getAlignment() {
		// -1 means no defined alignment.
		return -1;
	}

	/**
	 * {@inheritDoc HTMLRendererNode#render(HTMLSink)}
	 */
	@Override
	public void render(HTMLSink sink) {
		final AwtRenderer renderer = new AwtRenderer(width, height);
		renderer.setDefaultBackground(Color.WHITE);
		GraphChartContainer chartsContainer = new GraphChartContainer(renderer, 1);
		final LineGraphSimpleChart lineChart = new LineGraphSimpleChart(chartsContainer, true, true);
		chartsContainer.addChart(lineChart);
		String chartTitle = null;

		if (getInitializer() != null) {
			// This may still be null; the fallback chain below handles that case.
			chartTitle = getInitializer().getChartTitle();
			chartsContainer.setInitializer(new Runnable() {
				@Override
				public void run() {
					getInitializer().init(lineChart, HTMLLineChartNode.this);
				}
			});
		} else {
			// These captions are set only when there is no initializer; with an initializer, it
			// configures the axes itself.
			lineChart.setYAxisCaptionProvider(new AxisCaptionProviderBase() {

				@Override
				public String provideAxisTitle(double min, double max) {
					return I18n.___2("Y-Axis");
				}
			});

			lineChart.setXAxisCaptionProvider(new AxisCaptionProviderBase() {

				@Override
				public String provideAxisTitle(double min, double max) {
					return I18n.___2("X-Axis");
				}
			});
			// Sets the axis ranges from the node's range getters. The false argument is passed to
			// adjustXAxis and adjustYAxis as it is.
			chartsContainer.setInitializer(new Runnable() {
				@Override
				public void run() {
					lineChart.adjustXAxis(getXRangeMin(), getXRangeMax(), false);
					lineChart.adjustYAxis(getYRangeMin(), getYRangeMax(), false);
				}
			});
		}
		// Title order is the initializer's title, then getTitle(), then "Chart" passed through
		// I18n.
		if (chartTitle == null) {
			chartTitle = getTitle();
			if (chartTitle == null) {
				chartTitle = I18n.___2("Chart");
			}
		}

		chartsContainer.setChartTitle(chartTitle, 0);
		// Each data set becomes its own graph, in the order getData returns them.
		for (LineGraphDataSet set : getData()) {
			lineChart.addGraph(set);
		}

		BufferedImage img = renderer.getImage();
		BufferedImage bi = img.getSubimage(0, 0, img.getWidth(), img.getHeight());
		StringBuilder tmpTag = new StringBuilder("linegraph" + Math.random() * 1000);
		String altTag = getAltTag();
		if (altTag == null) {
			// For example, an accessible name A and the title Heap give the alt text A "Heap".
			StringBuilder altBuilder = new StringBuilder();
			altBuilder.append(lineChart.getAccessibleControlName());
			altBuilder.append(" \"").append(chartTitle).append("\"");
			altTag = altBuilder.toString();
		}
		// Because this value is true, the usemap attribute and the map below are both written.
		boolean writeToolTips = true;
		// The usemap value "#ChartToolTips-" plus the tag must match the map name written next, or
		// browsers will not link the tooltips to the image.
		sink.writeImageWithAddition(tmpTag.toString(), bi, altTag, " title=\"\" border=\"0\"" + (writeToolTips ? " usemap=\"#ChartToolTips-" + tmpTag + "\"" : ""));

		if (writeToolTips) {
			sink.writeHTML("<map name=\"ChartToolTips-" + tmpTag + "\">\n");

			// The tooltip points are read from the line chart after the image is obtained.
			for (Map.Entry<Point2D, String> e : lineChart.getEmphasizedPointsTooltips().entrySet()) {

				sink.writeHTML("<area shape=\"circle\" coords=\"");
				Point2D p = e.getKey();
				// Each area is a circle of radius 4 centred slightly up and left of the point. For
				// a point at x 100, y 50 the coords are 99, 48 and 4.
				sink.writeHTML(p.x - 1 + "," + (p.y - 2) + ", 4");
				sink.writeHTML("\" title=\"");
				// The tooltip text goes through writeTitleText rather than writeHTML, as it sits
				// inside the title attribute.
				sink.writeTitleText(e.getValue());
				sink.writeHTML("\">");

			}
			sink.writeHTML("</map>");

		}

		// Cleanup happens only after both the image and the map are written.
		bi.flush();

		renderer.dispose();
	}

	/**
	 * {@inheritDoc HTMLRendererNode#needsTextColor()}
	 */
	@Override
	public boolean needsTextColor() {
		// A chart image has no text of its own that needs a text color.
		return false;
	}

}
