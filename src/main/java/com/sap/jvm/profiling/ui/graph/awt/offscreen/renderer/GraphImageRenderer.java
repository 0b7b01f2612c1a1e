package com.sap.jvm.profiling.ui.graph.awt.offscreen.renderer;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.awt.example.BarGraphAWTExample;
import com.sap.jvm.profiling.ui.graph.awt.example.PieGraphAWTExample;
import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.tracing.Trace;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Class which represents a renderer which renders into an {@link BufferedImage} instead of an UI.</br>
 * The rendered image can be exported as PNG or JPEG Image</br>
 * </br>
 * Example:</br>
 * <pre>
 * public static void main(String[] args) {
 * GraphImageRenderer offscreenRenderer = new GraphImageRenderer(1000,1000,2);
 * 		
 * 	GraphChartContainer container = offscreenRenderer.getChartsContainer();
 * 	LineGraphChart lineChart = new LineGraphChart(container, true, true);
 * 	LineGraphDataSet set1 = LineGraphChart.createDataSet("Set1");
 * 	LineGraphDataSet set2 = LineGraphChart.createDataSet("Set2");
 * 		
 * 	for(int i=0;i<99;i++) {
 * 		if(i % 3 == 0) {
 * 			set1.addValue(i, Math.random()*1000);
 * 		} else {
 * 			set2.addValue(i, Math.random()*1000);
 * 		}
 * 	}
 * 		
 * 	lineChart.addGraph(set1);
 * 	lineChart.addGraph(set2);
 * 	container.addChart(lineChart);
 * 	container.setChartTitle("LineGraph",0);
 * 	lineChart.setInitializer(new Runnable() {
 * 		public void run() {
 * 			lineChart.adjustXAxis(0,99, false);
 * 			lineChart.adjustYAxis(0,1000, false);
 * 		}
 * 	});
 * 		
 * 		
 * 	PieGraphAWTExample.configureGraph(container);
 * 	BarGraphAWTExample.configureGraph(container);
 * 		
 * 	offscreenRenderer.exportToPNG("export.png");
 * 	offscreenRenderer.dispose();
 *	}
 *
 * </pre>
 *
 */
public class GraphImageRenderer {

	/**
	 * dispose sets both fields to null, so every method throws NullPointerException afterwards.
	 */
	private AwtRenderer renderer;
	private GraphChartContainer chartsContainer;

	/**
	 * Constructs a offscreen renderer which renders a graph into a {@link BufferedImage} with given
	 * <code>width</code> and <code>height</code>.
	 * @param width
	 * @param height
	 * @param columns
	 */
	public GraphImageRenderer(int width, int height, int columns) {
		// The container draws through this renderer, so the renderer is created first. columns
		// only goes to the container.
		renderer = new AwtRenderer(width, height); 
		chartsContainer = new GraphChartContainer(renderer, columns);
		chartsContainer.setBackground(Color.WHITE);
	}

	public void setFont(Font font) {
		renderer.setFont(font);	
	}
	
	/**
	 * Get the container which is used to add different charts to the offscreen renderer.<br>
	 * The rendered image has the same dimension size which has been specified in the constructor.
	 * @return
	 */
	public GraphChartContainer getChartsContainer() {
		return chartsContainer;
	}
	
	/**
	 * Returns the rendered image.
	 * @return
	 */
	public BufferedImage getImage() {
		// getSubimage over the full bounds gives a new BufferedImage that shares its pixel data
		// with the renderer's image, so later drawing shows up in it.
		BufferedImage img = renderer.getImage();
		return img.getSubimage(0, 0, img.getWidth(), img.getHeight());
	}

	/**
	 * Export the rendered image to PNG file with the path specified in <code>file</code>.
	 * @param file
	 * @return
	 */
	public boolean exportToPNG(String file) {
		try {
			// ImageIO.write returns false when no writer handles the format, and that result is
			// passed on. I/O failures are traced and also give false.
			return ImageIO.write(renderer.getImage(), "png", new File(file));
		} catch (IOException e) {
			Trace.error("Could not write PNG file %s", e, file);
			return false;
		}
	}

	/**
	 * Dispose the renderer, all graphic resources will be removed during the disposal call.
	 * After calling this method, the renderer instance will not be usable.
	 */
	public void dispose() {
		renderer.dispose();
		renderer = null;
		chartsContainer = null;
	}

	/**
	 * Export the rendered image to JPG file with the path specified in <code>file</code>.
	 * @param file
	 * @return
	 */
	public boolean exportToJPG(String file) {
		try {
			return ImageIO.write(renderer.getImage(), "jpg", new File(file));
		} catch (IOException e) {
			Trace.error("Could not write JPG file %s", e, file);
			return false;
		}
	}

	public static void main(String[] args) {
		GraphImageRenderer offscreenRenderer = new GraphImageRenderer(1000,1000,2);
		
		GraphChartContainer container = offscreenRenderer.getChartsContainer();
		final LineGraphChart lineChart = new LineGraphChart(container, true, true);
		LineGraphDataSet set1 = LineGraphChart.createDataSet("Set1");
		LineGraphDataSet set2 = LineGraphChart.createDataSet("Set2");
		
		// Indices divisible by three (0, 3, ..., 96, so 33 values) go to set1, and the other 66 go
		// to set2.
		for(int i=0;i<99;i++) {
			if(i % 3 == 0) {
				set1.addValue(i, Math.random()*1000);
			} else {
				set2.addValue(i, Math.random()*1000);
			}
		}
		
		lineChart.addGraph(set1);
		lineChart.addGraph(set2);
		container.addChart(lineChart);
		container.setChartTitle("LineGraph",0);
		// The initializer pins the axes to the range the loop produces: x 0 to 99, y 0 to 1000.
		lineChart.setInitializer(new Runnable() {
			public void run() {
				lineChart.adjustXAxis(0,99, false);
				lineChart.adjustYAxis(0,1000, false);
			}
		});
		
		
		PieGraphAWTExample.configureGraph(container);
		BarGraphAWTExample.configureGraph(container);
		
		// Export has to come before dispose, which clears the renderer.
		offscreenRenderer.exportToPNG("export.png");
		offscreenRenderer.dispose();
	}
}
