package com.sap.jvm.profiling.ui.graph.offscreen.renderer;

import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;
import com.sap.jvm.profiling.ui.graph.awt.example.BarGraphAWTExample;
import com.sap.jvm.profiling.ui.graph.example.PieGraphAWTExample;
import com.sap.jvm.tracing.Trace;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * An off screen renderer to export images with the AWT renderer
 * to a specific image format
 * 
 */
public class GraphImageRenderer {

	private AwtRenderer renderer;
	private GraphChartContainer chartsContainer;

	/**
	 * Create a off screen graph service for if graph renderer
	 * using AWT rendering system.
	 * 
	 * @param width	the width
	 * @param height the height
	 * @param nColumns the number of columns of graphs
	 */
	public GraphImageRenderer(int width, int height, int nColumns) {
		// The renderer is created first because the container draws through it, and its width and
		// height fix the size of the exported image.
		this.renderer = new AwtRenderer(width, height);
		this.chartsContainer = new GraphChartContainer(this.renderer, nColumns);
	}

	/**
	 * @return the chart container
	 */
	public GraphChartContainer getChartsContainer() {
		return chartsContainer;
	}

	/**
	 * @return the image of all graphs
	 */
	public BufferedImage getImage() {
		BufferedImage img = this.renderer.getImage();	
		// getSubimage over the full bounds shares the pixel data with the renderer's image, so
		// later drawing is also visible in the returned image.
		return img.getSubimage(0, 0, img.getWidth(), img.getHeight());
	}

	/**
	 * Exports the image of all graphs to a PNG file.
	 * 
	 * @param fileName the name of the file to export to
	 */
	public boolean exportToPNG(String fileName) {
		try {
			// ImageIO.write returns false when no writer for the format exists, so the caller gets
			// false for both that case and a logged IOException.
			return ImageIO.write(this.renderer.getImage(), "png", new File(fileName));
		} catch (IOException e) {
			Trace.error("Could not write PNG file %s", e, fileName);
			return false;
		}
	}
	
	/**
	 * Exports the image of all graphs to a JPG file.
	 * 
	 * @param fileName the name of the file to export to
	 */
	public boolean exportToJPG(String fileName) {
		try {
			return ImageIO.write(this.renderer.getImage(), "jpg", new File(fileName));
		} catch (IOException e) {
			Trace.error("Could not write JPG file %s", e, fileName);
			return false;
		}
	}
	
	/**
	 * Demo that lays out a pie and a bar graph in two columns on a 1000x1000 image and writes it
	 * as PNG.
	 */
	public static void main(String[] args) {
		GraphImageRenderer offscreenRenderer = new GraphImageRenderer(1000, 1000, 2);
		GraphChartContainer container = offscreenRenderer.getChartsContainer();
		PieGraphAWTExample.configureGraph(container);
		BarGraphAWTExample.configureGraph(container);
		
		offscreenRenderer.exportToPNG("C:\\Documents and Settings\\exampleuser\\Desktop\\export.png");
	}
}
