/*
 * Creates an AwtRenderer with the example's action listener, sizes its component to 500x600 and
 * calls paint once, using the Graphics of an off-screen image of the same size. The assertions
 * check that after this first paint the renderer reports the component's width and height as its
 * screen size.
 */
package com.sap.jvm.profiling.ui.graph.awt.example;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.image.BufferedImage;

import org.junit.Test;

import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;

/**
 * The renderer test window's first paint, without a window: the canvas of a 500x600 AwtRenderer
 * is painted once, and the scene (which saves and restores areas of the screen) is drawn on an
 * image of the canvas's size.
 */
public class RendererAWTTestTest {

	@Test
	public void firstPaintDrawsTheSceneAtTheCanvasSize() {
		AwtRenderer renderer = new AwtRenderer();
		// The listener is registered before painting, so the first paint already reaches the
		// example's drawing code.
		renderer.addRendererActionListener(new RendererAWTTest.ActionAdapter());
		Component canvas = renderer.getComponent();
		canvas.setSize(500, 600);
		// paint is called directly with an image's Graphics, so the canvas is never shown or made
		// displayable.
		canvas.paint(new BufferedImage(500, 600, BufferedImage.TYPE_INT_RGB).getGraphics());
		assertEquals(500, renderer.getScreenWidth());
		assertEquals(600, renderer.getScreenHeight());
	}
}
