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
import com.sap.jvm.profiling.viewer.HTMLModelViewer;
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

/**
 * Represents the 'HTMLValueSetViewerImpl' implementation.
 */
public final class HTMLValueSetViewerImpl extends HTMLAbstractModelViewer implements HTMLModelViewer {

	/**
	 * The value set model to export
	 */
	private ValueSetModel model;

	/**
	 * Pie chart size [in pixels]
	 */
	private static final int PIE_CHART_SIZE = 400;

	/**
	 * Bar graph height [in pixels]
	 */
	private static final int BAR_GRAPH_HEIGHT = 400;

	/**
	 * Size of additional bar chart area for one bar graph.
	 */
	private static final int ONE_BAR_GRAPH_WIDTH = 120;

	/**
	 * Fixed additional bar chart area for one bar
	 */
	private static final int ADDITIONAL_BAR_WIDTH = 30;

	/**
	 * Space between two graphs with surrounding spaces.
	 */
	private static final int INTER_GRAPH_SPACE = 20;

	/**
	 * The OS Theme to use
	 */
	private final OSThemeSpec osTheme;

	/**
	 * The size of the legend image that is drawn next to each row name in the legend
	 */
	private static final int LEGEND_IMAGE_SIZE = 16;

	/**
	 * Creates new HTMLValueSetViewerImpl
	 * @param osTheme the OS Theme to use to draw the images
	 */
	public HTMLValueSetViewerImpl(OSThemeSpec osTheme) {
		this.osTheme = osTheme;
	}

	public void setModel(ValueSetModel model) {
		this.model=model;
	}

	public void writeMHTML(File file, String title, boolean tooltips, boolean bold, boolean compressImageNames, ProgressReporter reporter) throws IOException
	{
		getSink(title, tooltips, bold, compressImageNames).saveAsMHTML(file, reporter);
	}

	public void writeHTML(File file, String title, boolean tooltips, boolean bold, boolean compressImageNames, ProgressReporter reporter) throws IOException
	{
		getSink(title, tooltips, bold, compressImageNames).saveAsHTML(file, reporter);
	}

	public void writeZipped(File file, String title, boolean tooltips, boolean bold, boolean compressImageNames, ProgressReporter reporter) throws IOException
	{
		getSink(title, tooltips, bold, compressImageNames).saveAsZipFile(file, reporter);
	}

	/**
	 * Writes the graphs
	 * @param title the title
	 * @param tooltips true, if tooltips should be written; 
	 		       false otherwise
	 * @param bold whether bold items should be shown
	 * @param compressImageNames whether the compression of image names should be used
	 * @return the sink with the html content
	 */
	private HTMLSink getSink(String title, boolean tooltips, boolean bold, boolean compressImageNames) {

		HTMLSink sink = new HTMLSink("index.html", osTheme, compressImageNames);
		sink.startHead(title, false);
		sink.writeHTML("<style type=\"text/css\">");
		sink.writeHTML("body {font-family: Verdana, Tahoma, Arial, sans-serif}");
		sink.writeHTML("body {font-size: 12pt}");
		sink.writeHTML("table {font-size: 12pt}");
		sink.writeHTML("</style>");
		sink.startBody();
		// graph type: 0 = pie, 2 = bar with values, 1 = bar with percentages
		if (model.getGraphType().getType() == 0) {
			renderPieGraph(sink, model.getPieBarGraphProvider(), bold);
		} else if (model.getGraphType().getType()==2) {
			renderBarGraph(sink, model.getValueBarGraphProvider(), bold);
		} else if (model.getGraphType().getType()==1) {
			renderBarGraph(sink, model.getPercentageBarGraphProvider(), bold);
		}
		// A graph type other than 0, 1 or 2 leaves the body empty.
		sink.endBody();

		sink.finishHTML();
		return sink;
	}

	/**
	 * Renders the pie charts using the provider for the pie graphs.
	 * @param sink the current sink
	 * @param provider the current provider
	 * @param bold whether bold items should be shown
	 */
	private void renderPieGraph(HTMLSink sink, PieGraphRendererProvider provider, boolean bold) {
		sink.writeHTML("<h1 style=\"text-align:center\">");
		sink.writeText(model.getTitle());
		sink.writeHTML("</h1><table align=\"center\" cellspacing=\"40\"><tr><td>");
		// Each visible column gets its own floated chart block with its own image map.
		for (int column : GraphHelper.getVisibleColumns(model)) {
			sink.writeHTML("<div style=\"float:left\"><table cellspacing=\"20\"><tr><td align=\"center\"><b style=\"font-size: 18\">");

			//create new image for the current chart
			GraphImageRenderer renderer=new GraphImageRenderer(PIE_CHART_SIZE, PIE_CHART_SIZE, 1);
			GraphChartContainer container=renderer.getChartsContainer();
			GraphHelper helper = GraphHelper.create(provider, container, model, new int[]{column}, bold);
			PieGraphChart chart = (PieGraphChart)helper.getChart(0);
			sink.writeText(((PieGraphDataSet)chart.getAllGraphs().get(0)).getName()); 
			//hack : in this case we have one graph only => set name to null in order the name to be not reported with another offset
			((PieGraphDataSet)chart.getAllGraphs().get(0)).changeName(null);
			container.enableLegend(false);
			sink.writeHTML("</b></td></tr><tr><td align=\"center\">");
			BufferedImage bi= renderer.getImage();
			// The rendered image includes the cell header. The crop is shifted down by the header
			// height, so bounds at y=50 with a 30 px header start the crop at y=80.
			int top=container.getCell(chart).getHeaderArea().height;
			Rectangle bounds=Util.getBounds(chart.getPieGraph().getBounds());
			bi = bi.getSubimage(bounds.x, bounds.y+top, bounds.width, bounds.height);
			// The map name contains the column, so each image binds to its own map.
			sink.writeImageWithAddition("pie-chart-"+column, bi,null," border=\"0\" usemap=\"#ChartToolTips"+column+"\"");
			sink.writeHTML("<map name=\"ChartToolTips"+column+"\">\n");

			//set tooltips

			for (int row = 0; row < model.getNrOfRows(); row++) {
				sink.writeHTML("<area shape=\"poly\" coords=\"");
				Point2D[] polygon=chart.getPieGraph().getArc(row).asPath();
				for(int i=0; i<polygon.length; i++){
					if(i>0) sink.writeHTML(",");
					// Points are shifted by the bounds origin so they are relative to the cropped
					// image. The header offset is not subtracted here.
					int x = polygon[i].x - bounds.x;
					int y = polygon[i].y - bounds.y;
					sink.writeHTML(x+","+y);
				}
				sink.writeHTML("\" title=\"");
				sink.writeTitleText(model.getToolTip(row, column));
				sink.writeHTML("\">");
			}
			sink.writeHTML("</map></td></tr></table></div>");
		}
		// The blank bold cell mirrors the chart title cell, so the legend starts level with the
		// chart images.
		sink.writeHTML("</td><td nowrap valign=\"top\"><table cellspacing=\"20\"><tr><td><b style=\"font-size: 18\">&nbsp;</b></td></tr><tr><td style=\"line-height:1.5em\">");
		addLegend(sink);
		sink.writeHTML("</td></tr></table></td></tr></table>");
	}

	/**
	 * Renders the bar charts using the provider for the bar graphs.
	 * @param sink the current sink
	 * @param provider the current provider
	 * @param bold whether bold items should be shown
	 */
	private void renderBarGraph(HTMLSink sink, BarGraphRendererProvider provider, boolean bold) {
		sink.writeHTML("<h1 style=\"text-align:center\">");
		sink.writeText(model.getTitle());
		sink.writeHTML("</h1><table align=\"center\" cellspacing=\"40\"><tr><td>");

		for (int column : GraphHelper.getVisibleColumns(model)) {
			sink.writeHTML("<div style=\"float:left\"><table cellspacing=\"20\"><tr><td align=\"center\"><b style=\"font-size: 18\">");
			//create new image for the current chart
			GraphImageRenderer renderer=new GraphImageRenderer(ONE_BAR_GRAPH_WIDTH+model.getNrOfRows()*ADDITIONAL_BAR_WIDTH, BAR_GRAPH_HEIGHT, 1);
			GraphChartContainer container=renderer.getChartsContainer();
			GraphHelper helper = GraphHelper.create(provider, container, model, new int[]{column}, true, bold);
			BarGraphChart chart=(BarGraphChart) helper.getChart(0);

			container.enableLegend(false);
			BufferedImage bi= renderer.getImage();
			sink.writeText(helper.getTitle(0));
			sink.writeHTML("</b></td></tr><tr><td align=\"center\">");
			sink.writeImageWithAddition("bar-chart-"+column, bi,null," border=\"0\" usemap=\"#ChartToolTips"+column+"\"");
			sink.writeHTML("<map name=\"ChartToolTips"+column+"\">\n");
			List<BarGraphRenderer.DisplayedBar> bars = chart.getAllVisibleBars();
			// The bar index is used as the model row index for the tooltip.
			for (int row = 0; row < bars.size(); row++) {
				sink.writeHTML("<area shape=\"poly\" coords=\"");
				com.sap.jvm.profiling.ui.graph.geometry.Rectangle bounds= bars.get(row).getViewRect();
				int x1 = bounds.x;
				int x2 = x1+bounds.width;
				// This flips the y axis against the image height. For example, y_end=100 and
				// height=60 give y1=300 and y2=240.
				int y1 = BAR_GRAPH_HEIGHT - bounds.y_end;
				int y2 = y1-bounds.height;
				// The four corners are listed in order to form a closed rectangle polygon.
				sink.writeHTML(x1+","+y1+","+x2+","+y1+","+x2+","+y2+","+x1+","+y2);
				sink.writeHTML("\" title=\"");
				sink.writeTitleText(model.getToolTip(row, column));
				sink.writeHTML("\">");
			}
			sink.writeHTML("</map></td></tr></table></div>");

		}
		// The blank bold cell mirrors the chart title cell, so the legend starts level with the
		// chart images.
		sink.writeHTML("</td><td nowrap valign=\"top\"><table cellspacing=\"20\"><tr><td><b style=\"font-size: 18\">&nbsp;</b></td></tr><tr><td style=\"line-height:1.5em\">");
		addLegend(sink);
		sink.writeHTML("</td></tr></table></td></tr></table>");
	}

	/**
	 * Adds a legend to the html content that contains all row names with their color.
	 * @param sink the current sink
	 */
	private void addLegend(HTMLSink sink) {
		for (int row = 0; row < model.getNrOfRows(); row++)
		{
			// The separator goes only between entries, so there is no leading break.
			if(row>0) sink.writeHTML("<br>");
			BufferedImage bi = new BufferedImage(
					LEGEND_IMAGE_SIZE, LEGEND_IMAGE_SIZE, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = bi.createGraphics();
			g.setBackground(new java.awt.Color(model.getRowColor(row)));
			// The swatch is filled with the row color before the border is drawn over it.
			g.clearRect(0, 0, LEGEND_IMAGE_SIZE, LEGEND_IMAGE_SIZE);
			g.setColor(java.awt.Color.BLACK);
			// drawRect covers width+1 pixels, so size-1 keeps the 1 px border inside the 16 px
			// image.
			g.drawRect(0, 0, LEGEND_IMAGE_SIZE-1, LEGEND_IMAGE_SIZE-1);
			// The image name contains the row so that each swatch is stored separately.
			sink.writeImageWithAddition("legend image"+row, bi,null,"style=\"vertical-align:text-bottom\"");
			bi.flush();
			// The gap equals the swatch size.
			sink.addSpace(LEGEND_IMAGE_SIZE);
			sink.writeHTML("<b>");
			sink.writeText(model.getRowName(row));
			sink.writeHTML("</b>");
		}
	}
}
