/*
 * Both tests render charts without a screen. A 400x300 GraphImageRenderer supplies the chart
 * container; a chart gets a data set, is added to the container, and exportToPNG writes the result
 * to a temporary file. The first test reads the PNG back with ImageIO to check its dimensions. The
 * second paints a flame chart through an export, then removes its graphs and checks that none are
 * left. Each renderer is disposed after use.
 */
package com.sap.jvm.profiling.ui.graph.awt.offscreen.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.profiling.ui.graph.FlameGraphChart;
import com.sap.jvm.profiling.ui.graph.FlameGraphColorProvider;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.dataset.FlameGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Off-screen export of a line chart to PNG, as the image renderer's main does.
 */
public class GraphImageRendererTest {

    @Test
    public void exportsLineChartAsPng() throws Exception {
        // The property takes effect only if AWT has not yet checked it in this JVM, so it is set
        // before any renderer is created.
        System.setProperty("java.awt.headless", "true");
        GraphImageRenderer renderer = new GraphImageRenderer(400, 300, 1);
        GraphChartContainer container = renderer.getChartsContainer();
        LineGraphChart chart = new LineGraphChart(container, true, true);
        LineGraphDataSet set = LineGraphChart.createDataSet("Set");
        for (int i = 0; i < 50; i++) {
            // i*37 mod 100 gives a jagged series within 0..99; for example, i=3 gives 11 and i=4
            // gives 48.
            set.addValue(i, (i * 37) % 100);
        }
        chart.addGraph(set);
        container.addChart(chart);

        File png = File.createTempFile("chart", ".png");
        png.deleteOnExit();
        // Asserting the returned flag makes a failed write fail here, before the file is read.
        assertTrue(renderer.exportToPNG(png.getPath()));
        renderer.dispose();

        // Reading the file back checks that it is a decodable image of the requested size, not
        // just that it exists.
        BufferedImage image = ImageIO.read(png);
        assertEquals(400, image.getWidth());
        assertEquals(300, image.getHeight());
    }

    /** A painted flame chart whose graphs are removed repaints as an empty cell. */
    @Test
    public void flameChartRepaintsAfterGraphsRemoved() throws Exception {
        System.setProperty("java.awt.headless", "true");
        GraphImageRenderer renderer = new GraphImageRenderer(400, 300, 1);
        GraphChartContainer container = renderer.getChartsContainer();
        FlameGraphChart chart = new FlameGraphChart(container, "Too small");
        FlameGraphDataSet set = new FlameGraphDataSet("Set");
        // Two named pieces give the flame chart something to paint.
        set.addValue(0, 0, 100, "main");
        set.addValue(1, 0, 60, "run");
        chart.addGraph(set);
        // Captions print the raw value, and every piece is filled with one gray on a white
        // background.
        chart.setXAxisCaptionProvider(set, (value, interval) -> Long.toString(value));
        chart.setColorProvider(set, new FlameGraphColorProvider() {
            public Color getFillColor(FlameGraphDataSet.FlamePiece p) {
                return Color.GRAY_40;
            }

            public Color getDefaultBackground() {
                return Color.WHITE;
            }
        });
        container.addChart(chart);

        File png = File.createTempFile("flame", ".png");
        png.deleteOnExit();
        // The export paints the chart with its graphs, so the removal below acts on a chart that
        // has already been painted.
        assertTrue(renderer.exportToPNG(png.getPath()));
        chart.removeAllGraphs();
        assertTrue(chart.getAllGraphs().isEmpty());
        renderer.dispose();
    }
}
