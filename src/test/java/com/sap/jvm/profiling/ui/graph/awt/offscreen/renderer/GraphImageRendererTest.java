package com.sap.jvm.profiling.ui.graph.awt.offscreen.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GraphImageRendererTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The offscreen export the HTML reports use: a line chart drawn by the AWT renderer into a PNG. */
	@Test
	public void exportsALineChartAsPng() throws Exception {
		GraphImageRenderer offscreen = new GraphImageRenderer(400, 300, 1);
		GraphChartContainer container = offscreen.getChartsContainer();
		final LineGraphChart chart = new LineGraphChart(container, true, true);
		LineGraphDataSet set = LineGraphChart.createDataSet("Set");
		for (int i = 0; i < 50; i++) {
			set.addValue(i, i * 10);
		}
		chart.addGraph(set);
		container.addChart(chart);
		container.setChartTitle("Line", 0);
		chart.setInitializer(new Runnable() {
			public void run() {
				chart.adjustXAxis(0, 49, false);
				chart.adjustYAxis(0, 500, false);
			}
		});
		File png = new File(tmp.getRoot(), "chart.png");

		assertTrue(offscreen.exportToPNG(png.getPath()));
		offscreen.dispose();

		BufferedImage image = ImageIO.read(png);
		assertEquals(400, image.getWidth());
		assertEquals(300, image.getHeight());
		int drawn = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
					drawn++;
				}
			}
		}
		// axes, captions, title and the graph line are drawn on the white background
		assertTrue("drawn pixels: " + drawn, drawn > 2000);
	}
}
