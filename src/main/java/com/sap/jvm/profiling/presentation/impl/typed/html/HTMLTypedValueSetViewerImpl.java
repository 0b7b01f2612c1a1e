/*
 * Renders the typed value set model as one HTML page: a centered title, then for each visible
 * column either a pie chart or a bar chart image with a tooltip image map, and a color legend
 * beside them. Each of the three write methods builds a fresh HTMLSink through getSink and differs
 * only in how that sink is saved. getSink writes the head and style, picks the renderer from the
 * model's graph type code, and then closes body and document. setModel must be called before any
 * write method, because every rendering step reads the model field.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html;

import com.sap.jvm.profiling.presentation.OSThemeSpec;
import com.sap.jvm.profiling.presentation.graph.BarGraphRendererProvider;
import com.sap.jvm.profiling.presentation.graph.GraphHelper;
import com.sap.jvm.profiling.presentation.graph.PieGraphRendererProvider;
import com.sap.jvm.profiling.presentation.impl.typed.TypedValueSetModelImpl;
import com.sap.jvm.profiling.presentation.typed.HTMLTypedModelViewer;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.BarGraphRenderer;
import com.sap.jvm.profiling.ui.graph.PieGraph;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.offscreen.renderer.BarGraphImageRenderer;
import com.sap.jvm.profiling.ui.graph.offscreen.renderer.PieGraphImageRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

public final class HTMLTypedValueSetViewerImpl extends HTMLAbstractModelViewer implements HTMLTypedModelViewer {
    private static final int INTER_GRAPH_SPACE = 20;
    private static final int LEGEND_IMAGE_SIZE = 16;
    private static final int PIE_CHART_SIZE = 400;
    private static final int BAR_GRAPH_HEIGHT = 400;
    private static final int ONE_BAR_GRAPH_WIDTH = 120;
    private static final int ADDITIONAL_BAR_WIDTH = 30;

    /**
     * Handed to every HTMLSink this viewer creates.
     */
    private final OSThemeSpec osTheme;
    /**
     * Read throughout rendering, so the model set last before a write call decides that call's
     * output.
     */
    private TypedValueSetModelImpl model;
    
    public HTMLTypedValueSetViewerImpl(final OSThemeSpec osTheme) {
        this.osTheme = osTheme;
    }
    
    public void setModel(TypedValueSetModelImpl model) {
        this.model = model;
    }

    @Override
    public void writeMHTML(File indexFileName, String title, final boolean includeToolTips, boolean markSelected,
            final boolean compressImageNames, final ProgressReporter progress) throws IOException {
        // The page is rebuilt from the current model on every call, since each call gets a new
        // sink.
        getSink(title, includeToolTips, markSelected, compressImageNames).saveAsMHTML(indexFileName, progress);
    }

    @Override
    public void writeHTML(File indexFileName, String title, final boolean includeToolTips, boolean markSelected,
            final boolean compressImageNames, final ProgressReporter progress) throws IOException {
        getSink(title, includeToolTips, markSelected, compressImageNames).saveAsHTML(indexFileName, progress);
    }

    @Override
    public void writeZipped(File indexFileName, String title, final boolean includeToolTips, boolean markSelected,
            final boolean compressImageNames, final ProgressReporter progress) throws IOException {
        getSink(title, includeToolTips, markSelected, compressImageNames).saveAsZipFile(indexFileName, progress);
    }

    private HTMLSink getSink(final String title, final boolean includeToolTips, boolean markSelected,
            final boolean compressImageNames) {
        final HTMLSink sink = new HTMLSink("index.html", osTheme, compressImageNames);
        sink.startHead(title, false);

        sink.writeHTML("<style type=\"text/css\">");
        sink.writeHTML("body {font-family: Verdana, Tahoma, Arial, sans-serif}");
        sink.writeHTML("body {font-size: 12pt}");
        sink.writeHTML("table {font-size: 12pt}");
        sink.writeHTML("</style>");

        sink.startBody();

        // graph types: 0 = pie, 2 = bar with values, 1 = bar with percentages
        if (model.getGraphType().getType() == 0) {
            renderPieGraph(sink, model.getPieBarGraphProvider());
        } else if (model.getGraphType().getType() == 2) {
            renderBarGraph(sink, model.getValueBarGraphProvider());
        } else if (model.getGraphType().getType() == 1) {
            renderBarGraph(sink, model.getPercentageBarGraphProvider());
        }

        // If the graph type code is not 0, 1 or 2, nothing is rendered and the body stays empty;
        // the body is closed before the document is finished.
        sink.endBody();
        sink.finishHTML();
        return sink;
    }

    /**
     * Each visible column becomes a floated cell with a caption and a cropped pie image, and its
     * image map has one polygon per model row; the shared legend sits in a right-hand cell.
     */
    private void renderPieGraph(final HTMLSink sink, final PieGraphRendererProvider provider) {
        sink.writeHTML("<h1 style=\"text-align:center\">");
        sink.writeText(model.getTitle());
        sink.writeHTML("</h1><table align=\"center\" cellspacing=\"40\"><tr><td>");

        for (final int column : GraphHelper.getVisibleColumns(model)) {
            sink.writeHTML("<div style=\"float:left\"><table cellspacing=\"20\"><tr><td align=\"center\"><b style=\"font-size: 18\">");

            final PieGraphImageRenderer renderer = new PieGraphImageRenderer(PIE_CHART_SIZE, PIE_CHART_SIZE);
            final PieGraphChart chart = renderer.getChart();

            GraphHelper.create(provider, chart, model, new int[] { column }, false);
            
            // The first data set's name is written as the HTML caption, then set to null before
            // the image is produced.
            sink.writeText(((PieGraphDataSet) chart.getAllGraphs().get(0)).getName());
            ((PieGraphDataSet) chart.getAllGraphs().get(0)).changeName(null);

            chart.enableLegend(false);

            sink.writeHTML("</b></td></tr><tr><td align=\"center\">");

            final BufferedImage image = renderer.getImage();
            
            // The image is cropped to the pie's bounds, so the arc points below are shifted by the
            // crop origin: a point at (250,180) with bounds starting at (50,30) becomes area
            // coordinate (200,150).
            final Rectangle rect = ((PieGraph) chart.getPieGraphs().get(0)).getAWTBounds();
            final BufferedImage cropped = image.getSubimage(rect.x, rect.y, rect.width, rect.height);
            sink.writeImageWithAddition("pie-chart-" + column, cropped, null, " border=\"0\" usemap=\"#ChartToolTips" + column
                    + "\"");

            sink.writeHTML("<map name=\"ChartToolTips" + column + "\">\n");
            // Arc index and model row index are treated as the same, so the tooltip for arc i
            // comes from model row i of this column.
            for (int row = 0; row < model.getNrOfRows(); ++row) {
                sink.writeHTML("<area shape=\"poly\" coords=\"");
                final Point2D[] path = ((PieGraph) chart.getPieGraphs().get(0)).getArc(row).asPath();
                for (int j = 0; j < path.length; ++j) {
                    if (j > 0) {
                        sink.writeHTML(",");
                    }
                    int x = path[j].x - rect.x;
                    int y = path[j].y - rect.y;
                    sink.writeHTML(x + "," + y);
                }
                sink.writeHTML("\" title=\"");
                sink.writeTitleText(model.getToolTip(row, column));
                sink.writeHTML("\">");
            }
            sink.writeHTML("</map></td></tr></table></div>");
        }
        sink.writeHTML("</td><td nowrap valign=\"top\"><table cellspacing=\"20\"><tr><td><b style=\"font-size: 18\">&nbsp;</b></td></tr><tr><td style=\"line-height:1.5em\">");
        addLegend(sink);
        sink.writeHTML("</td></tr></table></td></tr></table>");
    }

    private void renderBarGraph(final HTMLSink sink, final BarGraphRendererProvider provider) {
        sink.writeHTML("<h1 style=\"text-align:center\">");
        sink.writeText(model.getTitle());
        sink.writeHTML("</h1><table align=\"center\" cellspacing=\"40\"><tr><td>");

        for (final int column : GraphHelper.getVisibleColumns(model)) {
            sink.writeHTML("<div style=\"float:left\"><table cellspacing=\"20\"><tr><td align=\"center\"><b style=\"font-size: 18\">");
            // bar width depends on number of data entries in the graph
            final BarGraphImageRenderer renderer = new BarGraphImageRenderer(ONE_BAR_GRAPH_WIDTH + model.getNrOfRows()
                    * ADDITIONAL_BAR_WIDTH, BAR_GRAPH_HEIGHT, null, false, true, 1, 1);
            final BarGraphChart chart = renderer.getChart();

            final GraphHelper helper = GraphHelper.create(provider, chart, model, new int[] { column }, true);
            chart.enableLegend(false);

            final BufferedImage image = renderer.getImage();

            sink.writeText(helper.getTitle(0));

            sink.writeHTML("</b></td></tr><tr><td align=\"center\">");

            sink.writeImageWithAddition("bar-chart-" + column, image, null, " border=\"0\" usemap=\"#ChartToolTips" + column
                    + "\"");

            sink.writeHTML("<map name=\"ChartToolTips" + column + "\">\n");
            // Unlike the pie, the areas follow the chart's visible bars, and each bar's list index
            // is used as the model row for its tooltip.
            final List<BarGraphRenderer.DisplayedBar> bars = chart.getAllVisibleBars();
            for (int row = 0; row < bars.size(); ++row) {
                sink.writeHTML("<area shape=\"poly\" coords=\"");
                final com.sap.jvm.profiling.ui.graph.geometry.Rectangle path = bars.get(row).getViewRect();
                int x1 = path.x;
                int x2 = x1 + path.width;
                // The bar rectangle's y values are measured upward, while image coordinates grow
                // downward, so they are flipped against the graph height: y_end 300 and height 100
                // give y1 = 100 and y2 = 0, and the four corners are written as a closed polygon.
                int y1 = BAR_GRAPH_HEIGHT - path.y_end;
                int y2 = y1 - path.height;
                sink.writeHTML(x1 + "," + y1 + "," + x2 + "," + y1 + "," + x2 + "," + y2 + "," + x1 + "," + y2);
                sink.writeHTML("\" title=\"");
                sink.writeTitleText(model.getToolTip(row, column));
                sink.writeHTML("\">");
            }
            sink.writeHTML("</map></td></tr></table></div>");
        }
        // The empty bold cell in the legend column takes the place of a chart caption, so the
        // legend starts level with the chart images.
        sink.writeHTML("</td><td nowrap valign=\"top\"><table cellspacing=\"20\"><tr><td><b style=\"font-size: 18\">&nbsp;</b></td></tr><tr><td style=\"line-height:1.5em\">");
        addLegend(sink);
        sink.writeHTML("</td></tr></table></td></tr></table>");
    }

    /**
     * Writes one entry per model row, with a line break before every entry except the first: a
     * color swatch, a spacer and the row name in bold.
     */
    private void addLegend(HTMLSink sink) {
        for (int i = 0; i < model.getNrOfRows(); ++i) {
            if (i > 0) {
                sink.writeHTML("<br>");
            }
            // A 16x16 swatch is cleared to the row color, then outlined in black; drawRect uses
            // size minus one so the border stays inside the image.
            BufferedImage image = new BufferedImage(LEGEND_IMAGE_SIZE, LEGEND_IMAGE_SIZE, BufferedImage.TYPE_INT_RGB);
            final Graphics2D graphics = image.createGraphics();
            graphics.setBackground(new Color(model.getRowColor(i)));
            graphics.clearRect(0, 0, LEGEND_IMAGE_SIZE, LEGEND_IMAGE_SIZE);
            graphics.setColor(Color.BLACK);
            graphics.drawRect(0, 0, LEGEND_IMAGE_SIZE - 1, LEGEND_IMAGE_SIZE - 1);

            // The row index in the image name gives every swatch its own name; the image is
            // flushed once the sink has been given it.
            sink.writeImageWithAddition("legend image" + i, image, null, "style=\"vertical-align:text-bottom\"");
            image.flush();
            sink.addSpace(LEGEND_IMAGE_SIZE);
            sink.writeHTML("<b>");
            sink.writeText(model.getRowName(i));
            sink.writeHTML("</b>");
        }
    }

}
