package com.sap.jvm.profiling.ui.graph.awt.offscreen.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;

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
        System.setProperty("java.awt.headless", "true");
        GraphImageRenderer renderer = new GraphImageRenderer(400, 300, 1);
        GraphChartContainer container = renderer.getChartsContainer();
        LineGraphChart chart = new LineGraphChart(container, true, true);
        LineGraphDataSet set = LineGraphChart.createDataSet("Set");
        for (int i = 0; i < 50; i++) {
            set.addValue(i, (i * 37) % 100);
        }
        chart.addGraph(set);
        container.addChart(chart);

        File png = File.createTempFile("chart", ".png");
        png.deleteOnExit();
        assertTrue(renderer.exportToPNG(png.getPath()));
        renderer.dispose();

        BufferedImage image = ImageIO.read(png);
        assertEquals(400, image.getWidth());
        assertEquals(300, image.getHeight());
    }
}
