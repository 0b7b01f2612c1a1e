package com.sap.jvm.profiling.presentation.impl.html;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.LineGraphAnnotationTooltipProvider;
import com.sap.jvm.profiling.ui.graph.LineGraphAnnotationsImageFactory;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.awt.offscreen.renderer.GraphImageRenderer;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.viewer.HTMLModelExporter;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModel;
import com.sap.jvm.profiling.viewer.series.TimeSeriesRenderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exports a model of a time series to HTML.
 */
public final class HTMLTimeSeriesExporter implements HTMLModelExporter {

	private static final int INTER_GRAPH_SPACE = 20;
	private static final int LEGEND_IMAGE_SIZE = 14;
	private final static int GRAPH_AREA_WIDTH = 900;
	private final static int GRAPH_AREA_HEIGHT = 250;

	private final TimeSeriesModel model;
	private final OSThemeSpec osTheme;
	private Font font;
	private int leftAxisWidth = 40;
	private int rightAxisWidth = 40;
	private LineGraphAnnotationsImageFactory imgFacory;
	private boolean markSelected;
	
	/**
	 * Constructor.
	 * 
	 * @param model the model to be exported
	 * @param osTheme the OS theme
	 * @param imgFactory the factory for annotation images
	 */
	public HTMLTimeSeriesExporter(TimeSeriesModel model, OSThemeSpec osTheme,  LineGraphAnnotationsImageFactory imgFactory) {
		this.model = model;
		this.osTheme = osTheme;
		this.imgFacory = imgFactory;
	}

	/**
	 * Sets the font to be used when rendering the graphs.
	 *
	 * @param font the graphs font
	 */
	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * Writes the time series into a MHTML file.
	 * 
	 * @param file the file to be written to
	 * @param title the title of the HTML file
	 * @param includeToolTips flag, <code>true</code> if tool tips will be included
	 * @param markSelected flag, <code>true</code> if the current selection should be marked
	 * @param compressImageNames flag, <code>true</code> if image names should be compressed to minimize space
	 * @param reporter progress reporter (may be <code>null</code>)
	 * @throws IOException if writing to the file fails
	 */
	public void writeMHTML(File file, String title, boolean includeToolTips, boolean markSelected, 
		boolean compressImageNames, ProgressReporter reporter) throws IOException {
		getSink(title, includeToolTips, markSelected, compressImageNames).saveAsMHTML(file, reporter);
	}

	
	/**
	 * Writes the time series into a HTML file and the related images into a separate folder.
	 * 
	 * @param file the file to be written to
	 * @param title the title of the HTML file
	 * @param includeToolTips flag, <code>true</code> if tool tips will be included
	 * @param markSelected flag, <code>true</code> if the current selection should be marked
	 * @param compressImageNames flag, <code>true</code> if image names should be compressed to minimize space
	 * @param reporter progress reporter (may be <code>null</code>)
	 * @throws IOException if writing to the file fails
	 */
	public void writeHTML(File file, String title, boolean includeToolTips, boolean markSelected, 
		boolean compressImageNames, ProgressReporter reporter) throws IOException {
		getSink(title, includeToolTips, markSelected, compressImageNames).saveAsHTML(file, reporter);
	}

	
	/**
	 * Writes the time series into a ZIP file.
	 * 
	 * @param file the file to be written to
	 * @param title the title of the HTML file
	 * @param includeToolTips flag, <code>true</code> if tool tips will be included
	 * @param markSelected flag, <code>true</code> if the current selection should be marked
	 * @param compressImageNames flag, <code>true</code> if image names should be compressed to minimize space
	 * @param reporter progress reporter (may be <code>null</code>)
	 * @throws IOException if writing to the file fails
	 */
	public void writeZipped(File file, String title, boolean includeToolTips, boolean markSelected, 
		boolean compressImageNames, ProgressReporter reporter) throws IOException {
		getSink(title, includeToolTips, markSelected, compressImageNames).saveAsZipFile(file, reporter);
	}

	/**
	 * Builds the complete page: the title, then one header row and one graph row for each visible
	 * area.
	 */
	private HTMLSink getSink(String title, boolean includeToolTips, boolean markSelected, boolean compressImageNames) {
		// A fresh sink is built on each call, so every write method renders all graphs again.
		HTMLSink sink = new HTMLSink("index.html", osTheme, compressImageNames);
		this.markSelected = markSelected;
		sink.startHead(title, true, false, false);
		sink.startBody();
		sink.writeHTML("<h1 style=\"text-align:center\">");
		sink.writeText(title);
		sink.writeHTML("</h1><table align=\"center\" cellspacing=\"10\">");
		// Every area is given the same offset of 0.
		int xOffset = 0;
		for (int areaIdx=0; areaIdx<model.getNrOfAreas();++areaIdx) {
			if (model.isAreaVisible(areaIdx)) {
				//write header and graph for labels on left
				sink.writeHTML("<tr><td align=\"center\"><b style=\"font-size: 18\">");
				sink.writeText(model.getAreaName(areaIdx));
				sink.writeHTML("</b></td></tr>");
				// Hidden areas are skipped, but areaIdx stays the model index. Image names
				// therefore follow the model position, not the visible order.
				TimeSeriesRenderer renderer = model.getGraphProvider(areaIdx, xOffset);
				renderGraphArea(sink, areaIdx, renderer);
			}
		}
		sink.writeHTML("</table>");
		sink.endBody();
		sink.finishHTML();
		return sink;
	}
	
	private void renderGraphArea(HTMLSink sink, int areaIdx, TimeSeriesRenderer renderer) {
		Object[] yGraphs = renderer.getGraphsForY();
		final Object[] y2Graphs = renderer.getGraphsForY2();
		// With no primary graphs, no image or legend row is written, even if secondary graphs
		// exist. The area header row has already been written at this point.
		if (yGraphs.length == 0) {
			return;
		} 
		
		GraphImageRenderer imageRenderer = new GraphImageRenderer(GRAPH_AREA_WIDTH,
			GRAPH_AREA_HEIGHT, 1);
		GraphChartContainer container = imageRenderer.getChartsContainer();
		
		// Without a font, the image renderer keeps its own.
		if (font != null) {
			imageRenderer.setFont(font);
		}
		
		final LineGraphChart chart = new LineGraphChart(container, true, true, false);
		chart.setRasterColor(Color.GRAY_90);
		container.enableLegend(false);
		chart.enableHorizontalSelection(true);
		chart.enableValueSelection(true);
		chart.setAutoQuickViewEnabling(true);
		chart.setHorizontalQuickViewSelection(true);
		chart.enableSecondaryYAxis(true);
		container.addChart(chart);
		chart.setXAxisCaptionProvider(renderer.getXAxisCaptionProvider());
		LineGraphAxisCaptionProvider yAxisCaptionProvider =  renderer.getYAxisCaptionProvider();
		chart.setYAxisCaptionProvider(yAxisCaptionProvider);
		chart.setXRasterAdapter(renderer.getXAxisRasterAdapter());
		chart.setYRasterAdapter(renderer.getYAxisRasterAdapter());
		// Each axis gets 25 pixels beyond its width field. With the default of 40, that is 65.
		chart.getAxesModel().getYAxis().setPreferredDisplaySize(leftAxisWidth + 25);
		// The model's tool tip provider must implement LineGraphSelectionToolTipProvider, or this
		// cast fails.
		chart.addLineGraphSelectionToolTipProvider((LineGraphSelectionToolTipProvider) model.getToolTipProvider());
		chart.setAnnotationsImageFactory(imgFacory);
			
			
		for (Object graph : yGraphs) {
			if (graph instanceof LineGraphDataSet) {
				LineGraphDataSet dataSet = (LineGraphDataSet)graph;
				if (!dataSet.isEmpty()) {
					// Empty sets are skipped here and in addLegend with the same check, so the
					// chart and the legend list the same series.
					chart.addGraph(dataSet, false);
				}
			} else if (graph instanceof LineGraphAnnotationSet) {
				chart.addAnnotationSet((LineGraphAnnotationSet)graph);
				LineGraphAnnotationSet set = (LineGraphAnnotationSet) graph;
				for (LineGraphAnnotation annotation : set.getAllAnnotations()) {
					Object data = annotation.getData();
					if (data instanceof URI) {
						annotation.decorate(annotation.getColor(), annotation.getBorderColor());
					}
				}
			}
		}
		
		chart.setAnnotationTooltipProvider(new LineGraphAnnotationTooltipProvider() {

			@Override
			public String provideTooltip(List<LineGraphAnnotation> annotations) {
				// Grouping only applies to several annotations. A single one returns its message
				// unchanged, and an empty list gives null.
				if (annotations.size() > 1) {
					Map<String, Integer> counts = new HashMap<String, Integer>();
					for (LineGraphAnnotation a : annotations) {
						String key = a.getMessage();
						if (counts.containsKey(key)) {
							counts.put(key, counts.get(key)+1);
						} else {
							counts.put(key, 1);
						}
					}
					StringBuilder tooltip = new StringBuilder();
					// The count falls once per distinct message so that no newline follows the
					// last one. Example: {GC:3, Alloc:1} gives "GC (3)\nAlloc". HashMap order
					// decides which line comes first.
					int count = counts.size();
					for (Map.Entry<String, Integer> e : counts.entrySet()) {
						--count;
						tooltip.append(e.getKey());
						if (e.getValue() > 1) {
							tooltip.append(" ("); //$NON-NLS-1$
							tooltip.append(e.getValue());
							tooltip.append(')');
						}
						if (count > 0) {
							tooltip.append('\n');
						}
					}
					return tooltip.toString();
				} else if (annotations.size() > 0) {
					return annotations.get(0).getMessage();
				}
				return null;
			}
			
		});
		LineGraphAxisCaptionProvider y2AxisCaptionProvider =  renderer.getY2AxisCaptionProvider();
		chart.setSecondaryYAxisCaptionProvider(y2AxisCaptionProvider);
		chart.setSecYRasterAdapter(renderer.getY2AxisRasterAdapter());
		chart.getAxesModel().getYAxisSecondary().setPreferredDisplaySize(rightAxisWidth + 25);
		for (Object graph : y2Graphs) {
			// Every secondary-axis entry must be a LineGraphDataSet, or the cast throws
			// ClassCastException. Annotation sets are only accepted on the primary axis.
			LineGraphDataSet dataSet = (LineGraphDataSet)graph;
			if (!dataSet.isEmpty()) {
				chart.addGraph(dataSet, true);
			}
		}
		
		final boolean mark = markSelected;
		container.setInitializer(new Runnable() {
			public void run() {
				long startX =  Math.max(model.getMinX(), model.getVisibleRangeStart());
				// The end is raised to at least startX before the clamp to getMaxX(), so a visible
				// range lying wholly before the data collapses to one point. Example: min 100, max
				// 500, visible 50..80 gives startX 100 and endX 100.
				long endX =  Math.min(model.getMaxX(), Math.max(startX, model.getVisibleRangeEnd()));
				
				chart.adjustXAxis(startX, endX, false, true);
				chart.adjustYAxis(renderer.getYAxisRangeAdapter().adjustMin(0, 0),
						renderer.getYAxisRangeAdapter().adjustMax(0, 0)*1.05, false);
				chart.adjustSecondaryYAxis(renderer.getY2AxisRangeAdapter().adjustMin(0, 0),
						renderer.getY2AxisRangeAdapter().adjustMax(0, 0)*1.05, false);
				chart.closeValueBar();
				// The selection is marked after the axes are set.
				if (mark && model.hasSelection()) {
					long start = model.getSelectedStartTimeStamp();
					long end = model.getSelectedEndTimeStamp();
					chart.selectHorizontal(start, end);
				}
			}
		});
			
		BufferedImage image = imageRenderer.getImage();
		sink.writeHTML("<tr><td align=\"center\">");
		sink.writeImageWithAddition("graph-area-" + areaIdx, image, null,  //$NON-NLS-1$
			" border=\"0\""); //$NON-NLS-1$
		sink.writeHTML("</td>" +
				"<td nowrap valign=\"top\">" +
				"<table cellspacing=\"" + INTER_GRAPH_SPACE +"\">" +
				"<tr><td><b style=\"font-size: 16\">&nbsp;</b></td></tr>" +
				"<tr><td style=\"line-height:1.5em\">");
		addLegend(sink, areaIdx, yGraphs, y2Graphs);
		sink.writeHTML("</td></tr></table></td></tr>"); //$NON-NLS-1$
	}
	
	private void addLegend(HTMLSink sink, int areaIdx, Object[] yGraphs, Object[]y2Graphs) {
		boolean first = true;
		int counter = 0;
		for (Object graph : yGraphs) {
			if (graph instanceof LineGraphDataSet) {
				LineGraphDataSet dataSet = (LineGraphDataSet)graph;
				if (!dataSet.isEmpty()) {
					if (first) {
						first = false;
					} else {
						// Breaks go only between items, never before the first.
						sink.writeHTML("<br>");
					}
					// The counter is shared with the secondary loop and only advances for rendered
					// sets, so image names never collide. Example: two primary sets and one
					// secondary set in area 1 give legend_img_1_0, _1_1 and _1_2.
					String imageTag = "legend_img_" + areaIdx + "_" + counter;
					writeLegendItem(sink, (LineGraphDataSet)graph, imageTag);
					++counter;
				}
			}
		}
		// The heading is written whenever the array is non-empty, even if every set in it is
		// empty.
		if ((y2Graphs != null) && (y2Graphs.length > 0) ) {
			sink.writeHTML("<br><small>");
			sink.writeText(I18n.___2("Secondary y-axis:"));
			sink.writeHTML("</small>");
			for (Object graph : y2Graphs) {
				if (graph instanceof LineGraphDataSet) {
					LineGraphDataSet dataSet = (LineGraphDataSet)graph;
					if (!dataSet.isEmpty()) {
						// Each secondary item starts with a break because the heading precedes it.
						sink.writeHTML("<br>");
					
						String imageTag = "legend_img_" + areaIdx + "_" + counter;
						writeLegendItem(sink, (LineGraphDataSet)graph, imageTag);
						++counter;
					}
				}
			}
		}
	}

	/**
	 * Writes a small colour swatch followed by the series text in bold.
	 */
	private void writeLegendItem(HTMLSink sink, LineGraphDataSet dataSet, String imageTag) {
		BufferedImage bi = new BufferedImage(LEGEND_IMAGE_SIZE, LEGEND_IMAGE_SIZE, 
			BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.setBackground(new java.awt.Color(dataSet.getItemColor().rgb));
		// clearRect fills with the background colour, so the item colour becomes the fill and the
		// graph colour the border.
		g.clearRect(0, 0, LEGEND_IMAGE_SIZE, LEGEND_IMAGE_SIZE);
		g.setColor(new java.awt.Color(dataSet.getGraphColor().rgb));
		// drawRect covers width+1 pixels, so size-1 makes the 14-pixel border fit exactly inside
		// the image.
		g.drawRect(0, 0, LEGEND_IMAGE_SIZE-1, LEGEND_IMAGE_SIZE-1);
		sink.writeImageWithAddition(imageTag, bi, null, "style=\"vertical-align:text-bottom\"");
		bi.flush();
		sink.addSpace(16);
		sink.writeHTML("<b>");
		sink.writeText(dataSet.getItemText());
		sink.writeHTML("</b>");
	}
}
