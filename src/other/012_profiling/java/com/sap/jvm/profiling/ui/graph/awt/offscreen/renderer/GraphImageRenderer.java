package com.sap.jvm.profiling.ui.graph.awt.offscreen.renderer;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.awt.example.BarGraphAWTExample;
import com.sap.jvm.profiling.ui.graph.awt.example.PieGraphAWTExample;
import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Font;
import com.sap.jvm.profiling.ui.graph.utils.Trace;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Offscreen image renderer
 * 
 *
 */
public class GraphImageRenderer {

	/**
	 * Offscreen renderer
	 */
	private AwtRenderer renderer;
	
	/**
	 * Charts container object
	 */
	private GraphChartContainer chartsContainer;
	
	/**
	 * Constructor
	 * 
	 * @param maxWidth The maximum width of the resulting image
	 * @param maxHeight The maximum height of the resulting image
	 * @param chart_cols The number of columns for embedding charts
	 */
	public GraphImageRenderer(int maxWidth, int maxHeight, int chart_cols) {
		renderer = new AwtRenderer(maxWidth, maxHeight);
		chartsContainer = new GraphChartContainer(renderer, chart_cols);
		chartsContainer.setBackground(Color.WHITE);
	}

	/**
	 * Method for setting the default font to be used
	 * 
	 * @param font The font to set
	 */
	public void setFont(Font font) {
		renderer.setFont(font);
	}
	
	/**
	 * Returning the charts container
	 * 
	 * @return Charts container
	 */
	public GraphChartContainer getChartsContainer() {
		return chartsContainer;
	}
	
	/**
	 * Returning the resulting image
	 * 
	 * @return Image
	 */
	public BufferedImage getImage() {
		BufferedImage img = renderer.getImage();
		// getSubimage shares its pixel data with the renderer's image, so drawing into the result
		// also changes the renderer image.
		return img.getSubimage(0, 0, img.getWidth(), img.getHeight());
	}
	
	/**
	 * Exporting the resulting image as PNG file
	 * 
	 * @param filename The name of the PNG file
	 * 
	 * @return true on success, false otherwise
	 */
	public boolean exportToPNG(String filename) {
		try {
			// ImageIO.write returns false when no PNG writer accepts the image. A false result
			// therefore means either that or a caught IOException.
			return ImageIO.write(renderer.getImage(), "png", new File(filename));
		} catch (IOException e) {
			Trace.error("Could not write PNG file %s", e, filename);
			return false;
		}
	}

	/**
	 * Exporting the resulting image as JPG file
	 * 
	 * @param filename The name of the JPG file
	 * 
	 * @return true on success, false otherwise
	 */
	public boolean exportToJPG(String filename) {
		try {
			// As with PNG, false covers both a missing writer for this image and a failed write.
			return ImageIO.write(renderer.getImage(), "jpg", new File(filename));
		} catch (IOException e) {
			Trace.error("Could not write JPG file %s", e, filename);
			return false;
		}
	}

	/**
	 * Disposing internal objects (e.g. charts, renderer, etc.)
	 */
	public void dispose() {
		// After this call both fields are null, so any further method call, including a second
		// dispose, throws NullPointerException.
		renderer.dispose();
		renderer = null;
		chartsContainer = null;
	}

	/**
	 * Example usage
	 * 
	 * @param args Not used...
	 */
	public static void main(String[] args) {
		// The renderer's size is fixed here; charts are laid out in two columns within 1000 x
		// 1000.
		GraphImageRenderer offscreenRenderer = new GraphImageRenderer(1000, 1000, 2);
				
		GraphChartContainer container = offscreenRenderer.getChartsContainer();
		
        // create random line graph chart
        LineGraphChart lineChart = new LineGraphChart(container, true, true);

        LineGraphDataSet set1 = LineGraphChart.createDataSet("Set1");
        LineGraphDataSet set2 = LineGraphChart.createDataSet("Set2");

        // This splits 99 x values into set1 (every third index, 33 points) and set2 (the other
        // 66). Every y value is in [0, 1000).
        for(int i = 0; i < 99; i++) {
        	if (i % 3 == 0) 
        		set1.addValue(i, Math.random()*1000);
        	else
        		set2.addValue(i, Math.random()*1000);
        }
        
        lineChart.addGraph(set1);
        lineChart.addGraph(set2);
        
        // add line graph chart to container
        container.addChart(lineChart);
        
        container.setChartTitle("LineGraph", 0);
        
        lineChart.setInitializer(new Runnable() {
        	@Override
        	public void run() {
        		// forcing the chart to use certain x and y axis values
		        lineChart.adjustXAxis(0, 99, false);
		        // These fixed ranges of 0 to 99 on x and 0 to 1000 on y cover every generated
		        // index and random value, so the axes do not depend on the random data.
		        lineChart.adjustYAxis(0, 1000, false);
        	}
        });

        // adding pie chart
		PieGraphAWTExample.configureGraph(container);
        
        // adding bar chart
		BarGraphAWTExample.configureGraph(container);
		
		// saving as image file...
		offscreenRenderer.exportToPNG("export." + "png");

		// disposing
		offscreenRenderer.dispose();
	}

}
