/*
 * Renders a ValueSetModel as an HTML page of chart images with hover tooltips and saves it as
 * MHTML, plain HTML or a zip file. Each write method calls getSink, which builds a fresh HTMLSink
 * holding the whole document and then saves it in the requested form. getSink writes the head and
 * style, picks the pie or bar renderer from the model's graph type, and closes the body. Both
 * renderers write a title, then one floating block per visible column, each holding an image and
 * an image map whose areas carry per-row tooltips. They finish with one HTML legend of row colors
 * and names shared by all charts. A font given to setFont is applied to every chart rendered
 * afterwards.
 */
package com.sap.jvm.profiling.presentation.impl.html;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.BarGraphRenderer;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.awt.offscreen.renderer.GraphImageRenderer;
import com.sap.jvm.profiling.ui.graph.awt.renderer.Util;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.viewer.HTMLModelExporter;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.graph.BarGraphRendererProvider;
import com.sap.jvm.profiling.viewer.graph.GraphHelper;
import com.sap.jvm.profiling.viewer.graph.PieGraphRendererProvider;
import com.sap.jvm.profiling.viewer.graph.ValueSetModel;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

public final class HTMLValueSetExporter implements HTMLModelExporter {

	private static final int INTER_GRAPH_SPACE = 20;
	private static final int LEGEND_IMAGE_SIZE = 16;
	private static final int PIE_CHART_SIZE = 400;
	private static final int BAR_GRAPH_HEIGHT = 400;
	/**
	 * A bar image is this wide plus ADDITIONAL_BAR_WIDTH per row, e.g. 5 rows give 120 + 5 * 30 =
	 * 270 px.
	 */
	private static final int ONE_BAR_GRAPH_WIDTH = 120;
	private static final int ADDITIONAL_BAR_WIDTH = 30;
	private final OSThemeSpec osTheme;
	private final ValueSetModel model;
	/**
	 * Stays null until setFont is called, and a null font leaves each renderer on its own default
	 * font.
	 */
	private Font font;

	public HTMLValueSetExporter(ValueSetModel model, OSThemeSpec osTheme) {
		this.model = model;
		this.osTheme = osTheme;
	}

	@Override
	public void setFont(Font font) {
		this.font = font;
	}

	@Override
	public void writeMHTML(File file, String title, boolean withTitel, boolean selectedRowsOnly, boolean singleFile,
			ProgressReporter progressReporter) throws IOException {
		getSink(title, withTitel, selectedRowsOnly, singleFile).saveAsMHTML(file, progressReporter);
	}

	@Override
	public void writeHTML(File file, String title, boolean withTitel, boolean selectedRowsOnly, boolean singleFile,
			ProgressReporter progressReporter) throws IOException {
		getSink(title, withTitel, selectedRowsOnly, singleFile).saveAsHTML(file, progressReporter);
	}

	@Override
	public void writeZipped(File file, String title, boolean withTitel, boolean selectedRowsOnly, boolean singleFile,
			ProgressReporter progressReporter) throws IOException {
		getSink(title, withTitel, selectedRowsOnly, singleFile).saveAsZipFile(file, progressReporter);
	}

	/**
	 * Builds the complete document on every call. A graph type other than 0, 1 or 2 gives a page
	 * with head and style but an empty body.
	 */
	private HTMLSink getSink(String title, boolean withTitel, boolean selectedRowsOnly, boolean singleFile) {
		HTMLSink sink = new HTMLSink("index.html", osTheme, singleFile);
		sink.startHead(title, false, false, false);
		sink.writeHTML("<style type=\"text/css\">"); //$NON-NLS-1$
		sink.writeHTML("body {font-family: Verdana, Tahoma, Arial, sans-serif}"); //$NON-NLS-1$
		sink.writeHTML("body {font-size: 12pt}"); //$NON-NLS-1$
		sink.writeHTML("table {font-size: 12pt}"); //$NON-NLS-1$
		sink.writeHTML("</style>"); //$NON-NLS-1$

		sink.startBody();

		// graph type: 0 = pie chart, 2 = value bar chart, 1 = percentage bar chart
		if (model.getGraphType().getType() == 0) {
			renderPieGraph(sink, model.getPieBarGraphProvider(), selectedRowsOnly);
		} else if (model.getGraphType().getType() == 2) {
			renderBarGraph(sink, model.getValueBarGraphProvider(), selectedRowsOnly);
		} else if (model.getGraphType().getType() == 1) {
			renderBarGraph(sink, model.getPercentageBarGraphProvider(), selectedRowsOnly);
		}

		sink.endBody();
		sink.finishHTML();
		return sink;
	}

	private void renderPieGraph(HTMLSink sink, PieGraphRendererProvider pieGraphProvider, boolean selectedRowsOnly) {
		sink.writeHTML("<h1 style=\"text-align:center\">");
		sink.writeText(model.getTitle());
		sink.writeHTML("</h1>"
				+ "<table align=\"center\" cellspacing=\"40\">"
						+ "<tr><td>");
		for (int i : GraphHelper.getVisibleColumns(model)) {
			sink.writeHTML("<div style=\"float:left\"><table cellspacing=\"" + INTER_GRAPH_SPACE + "\"><tr><td align=\"center\"><b style=\"font-size: 18\">"); //$NON-NLS-1$
			// Each visible column gets its own square offscreen renderer, so its image holds just
			// one pie.
			GraphImageRenderer renderer = new GraphImageRenderer(PIE_CHART_SIZE, PIE_CHART_SIZE, 1);
			if (font != null) {
				renderer.setFont(font);
			}
			GraphChartContainer chartContainer = renderer.getChartsContainer();
			// Passing only column i means chart 0 of the helper is this column's pie.
			GraphHelper helper = GraphHelper.create(pieGraphProvider, chartContainer, model, new int[] {i}, selectedRowsOnly);
			PieGraphChart chart = (PieGraphChart)helper.getChart(0);
			sink.writeText(chart.getAllGraphs().get(0).getName());
			chart.getAllGraphs().get(0).changeName(null); // the name is written as HTML heading instead
			// the legend is written as HTML, so the chart's own legend is turned off
			chartContainer.enableLegend(false);
			sink.writeHTML("</b></td></tr>"); //$NON-NLS-1$
			sink.writeHTML("<tr><td align=\"center\">"); //$NON-NLS-1$
			BufferedImage image = renderer.getImage();
			// The rendered image is cropped to the pie's bounds, so the map coordinates below must
			// be shifted by the same offsets.
			Rectangle rect = Util.getRectangle(chart.getPieGraph().getBounds(), PIE_CHART_SIZE);
			// stretch the rect by one pixel to get rid off the 1 pixel (right, top) 
			// gray border that is on the rect after we cut the image
			if(rect.x > 0) {
				rect.x = rect.x - 1;
				rect.width = rect.width + 1;
			}
			if(rect.y > 0) {
				rect.y = rect.y - 1;
				rect.height = rect.height + 1;
			}
			// substract the width of the text before the pie rect start
			// so we can use this offset in calculation of pie rect's share for tool tips
			int xStartOffset = rect.x - chart.getGraphArea().x;
			int yStartOffset = rect.y;
			// The extra pixel added above must still lie inside the 400 px image, or getSubimage
			// throws.
			BufferedImage subimage = image.getSubimage(rect.x, rect.y, rect.width+1, rect.height+1);
			// The usemap target ChartToolTips + i must match the map name written next, or the
			// tooltips do not attach to this image.
			sink.writeImageWithAddition("pie-chart-" + i, subimage, null, " border=\"0\" usemap=\"#ChartToolTips" + i + "\""); //$NON-NLS-1$ //$NON-NLS-2$

			sink.writeHTML("<map name=\"ChartToolTips" + i + "\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
			// Writes one polygon area per model row, using arc k's outline and the tooltip of row
			// k in column i.
			for (int k = 0; k < model.getNrOfRows(); ++k) {
				sink.writeHTML("<area shape=\"poly\" coords=\"");  //$NON-NLS-1$
				Point2D[] rawCoordinates = chart.getPieGraph().getArc(k).asPath();
				for (int j = 0; j < rawCoordinates.length; ++j) {
					if (j > 0) {
						sink.writeHTML(","); //$NON-NLS-1$
					}
					// calculate x position of the point so it to be withing this image
					int xPos = rawCoordinates[j].x - xStartOffset;
					// for some reason we get y from bottom not from top like x
					int height = PIE_CHART_SIZE;
					// Example: a raw point (250, 300) with offsets 40 and 60 lands at x = 250 - 40
					// = 210 and y = 400 - 300 - 60 = 40 in the cropped image.
					int yPos = height - rawCoordinates[j].y - yStartOffset;
					sink.writeHTML(xPos + "," + yPos); //$NON-NLS-1$
				}
				sink.writeHTML("\" title=\""); //$NON-NLS-1$
				sink.writeTitleText(model.getToolTip(k, i));
				sink.writeHTML("\">");
			}
			sink.writeHTML("</map>");
			sink.writeHTML("</td></tr></table></div>");
		}
		// The blank bold row mirrors each chart's heading row, so the legend starts level with the
		// chart images.
		sink.writeHTML("</td><td nowrap valign=\"top\">"
				+ "<table cellspacing=\"" + INTER_GRAPH_SPACE + "\">"
					+ "<tr><td><b style=\"font-size: 18\">&nbsp;</b></td></tr>"
					+ "<tr><td style=\"line-height:1.5em\">");
		addLegend(sink);
		sink.writeHTML("</td></tr></table></td></tr></table>");
	}

	private void renderBarGraph(HTMLSink sink, BarGraphRendererProvider barGraphProvider, boolean selectedRowsOnly) {
		sink.writeHTML("<h1 style=\"text-align:center\">");
		sink.writeText(model.getTitle());
		sink.writeHTML("</h1>"
				+ "<table align=\"center\" cellspacing=\"40\">"
						+ "<tr><td>");
		for (int i : GraphHelper.getVisibleColumns(model)) {
			sink.writeHTML("<div style=\"float:left\"><table cellspacing=\"" + INTER_GRAPH_SPACE + "\"><tr><td align=\"center\"><b style=\"font-size: 18\">"); //$NON-NLS-1$
			// The image widens with the row count so each bar keeps room as rows are added.
			int width = ONE_BAR_GRAPH_WIDTH +
					(model.getNrOfRows() * ADDITIONAL_BAR_WIDTH);
			GraphImageRenderer renderer = new GraphImageRenderer(
					width, BAR_GRAPH_HEIGHT, 1);
			if (font != null) {
				renderer.setFont(font);
			}
			GraphChartContainer chartContainer = renderer.getChartsContainer();
			GraphHelper helper = GraphHelper.create(barGraphProvider, chartContainer, model, new int[] {i}, true, selectedRowsOnly);
			BarGraphChart chart = (BarGraphChart) helper.getChart(0);

			chart.setRasterColor(Color.GRAY_90);
			chartContainer.enableLegend(false);

			BufferedImage image = renderer.getImage();


			sink.writeText(helper.getTitle(0));
			sink.writeHTML("</b></td></tr>"); //$NON-NLS-1$
			sink.writeHTML("<tr><td align=\"center\">"); //$NON-NLS-1$
			// The bar image is written uncropped, so bar coordinates need only the vertical flip
			// below and no offset.
			sink.writeImageWithAddition("bar-chart-" + i, image, null, " border=\"0\" usemap=\"#ChartToolTips" + i + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			sink.writeHTML("<map name=\"ChartToolTips" + i + "\">\n"); //$NON-NLS-1$ //$NON-NLS-2$

			// The bar's list position k is also passed as the row index to getToolTip.
			List<BarGraphRenderer.DisplayedBar> bars = chart.getAllVisibleBars();
			for (int k = 0; k < bars.size(); ++k) {
				sink.writeHTML("<area shape=\"poly\" coords=\"");  //$NON-NLS-1$
				com.sap.jvm.profiling.ui.graph.geometry.Rectangle viewRect = bars.get(k).getViewRect();
				int viewLeftX = viewRect.x;
				int viewBottomY = viewRect.y_end;
				int viewRightX = viewRect.x + viewRect.width;
				int height = BAR_GRAPH_HEIGHT;

				int xStart = viewLeftX;
				int xEnd = viewRightX;
				// The view y counts up from the bottom while HTML counts down from the top.
				// Example: y_end 50 and height 120 give yStart = 400 - 50 = 350 and yEnd = 350 -
				// 120 = 230.
				int yStart = height - viewBottomY;
				int yEnd = yStart - viewRect.height;
				
				// The corners are written as a closed rectangle: bottom-left, bottom-right,
				// top-right, top-left.
				sink.writeHTML(xStart + "," + yStart + "," + xEnd + "," + yStart + "," + xEnd + "," + yEnd + "," + xStart + "," + yEnd); //$NON-NLS-1$

				sink.writeHTML("\" title=\""); //$NON-NLS-1$
				sink.writeTitleText(model.getToolTip(k, i));
				sink.writeHTML("\">"); //$NON-NLS-1$
			}

			sink.writeHTML("</map>");
			sink.writeHTML("</td></tr></table></div>");
		}
		sink.writeHTML("</td><td nowrap valign=\"top\">"
				+ "<table cellspacing=\"" + INTER_GRAPH_SPACE + "\">"
						+ "<tr><td><b style=\"font-size: 18\">&nbsp;</b></td></tr>"
						+ "<tr><td style=\"line-height:1.5em\">");
		addLegend(sink);
		sink.writeHTML("</td></tr></table></td></tr></table>");
	}

	/**
	 * Writes one line per model row, with lines separated by <br>. Each line is a 16 px swatch
	 * filled with the row color and framed in black, then a space and the bold row name.
	 */
	private void addLegend(HTMLSink sink) {
		for (int i = 0; i < model.getNrOfRows(); ++i) {
			if (i > 0) {
				sink.writeHTML("<br>"); //$NON-NLS-1$
			}
			BufferedImage bi = new BufferedImage(LEGEND_IMAGE_SIZE, LEGEND_IMAGE_SIZE, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = bi.createGraphics();
			// java.awt.Color(int) reads the model's int as packed RGB, with red in bits 16 to 23.
			g.setBackground(new java.awt.Color(this.model.getRowColor(i)));
			g.clearRect(0, 0, LEGEND_IMAGE_SIZE, LEGEND_IMAGE_SIZE);
			g.setColor(java.awt.Color.BLACK);
			// drawRect covers width + 1 pixels, so size - 1 keeps the border inside the 16 px
			// image.
			g.drawRect(0, 0, LEGEND_IMAGE_SIZE-1, LEGEND_IMAGE_SIZE-1);
			sink.writeImageWithAddition("legend image"+i, bi, null, "style=\"vertical-align:text-bottom\"");
			bi.flush();
			sink.addSpace(LEGEND_IMAGE_SIZE);
			sink.writeHTML("<b>"); //$NON-NLS-1$
			sink.writeText(this.model.getRowName(i));
			sink.writeHTML("</b>"); //$NON-NLS-1$
		}
	}
}
