package com.sap.jvm.profiling.ui.graph.example;

import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Test for AWT renderer
 * 
 */
public class RendererAWTTest {

	/**
	 * Main
	 * 
	 * @param args
	 */
	public static void main(final String[] args) {
		// Create frame
		final JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		// Create AWT renderer
		AwtRenderer renderer = new AwtRenderer();
		frame.getContentPane().add(renderer.getComponent());

		// Add an action adapter to update the rendered UI automatically. You
		// can insert some operation on the renderer to see what happens.
		renderer.addRendererActionListener(new ActionAdapter());

		frame.setTitle("AWT Renderer Test");
		frame.setSize(500, 500);
		frame.setVisible(true);
	}

	/**
	 * Implement some UI for rendering
	 * 
	 * @param renderer
	 *            renderer
	 */
	private static void paintElements(Renderer renderer) {
		Renderer r = renderer;

		// Clear the drawing area
		r.clearDrawingArea();
		int yD = 10;

		// Draw different dotted and solid lines with different sizes
		for (int i = 1; i <= 5; i++) {
			// Draw lines
			yD = yD + 20;
			r.setLineWidth(i);
			r.setLineStyle(Renderer.LineType.LINE_DOT);
			r.drawLine(10, yD, 150, yD);
			r.setLineStyle(Renderer.LineType.LINE_SOLID);
			r.drawLine(10, yD + 10, 150, yD + 10);
		}

		// Draw primitives
		r.setLineWidth(1);
		r.setFillColor(Color.BLUE);
		r.fillOval(190, 110, 90, 90);
		r.setFillColor(Color.RED);
		r.fillOval(290, 110, 50, 90);
		r.setForeground(Color.BLACK);
		r.drawOval(350, 120, 90, 50);
		r.drawOval(350, 60, 90, 50);

		// Draw primitives with antialiasing
		r.setAntialiased(true);
		r.setFillColor(Color.BLUE);
		r.fillOval(190, 230, 90, 90);
		r.setFillColor(Color.RED);
		r.fillOval(290, 230, 50, 90);
		r.setForeground(Color.BLACK);
		r.drawOval(350, 240, 90, 50);
		r.drawOval(350, 180, 90, 50);
		// Antialiasing is turned off here so that later shapes draw without it.
		r.setAntialiased(false);

		r.setFillColor(Color.YELLOW);
		r.fillRectangle(270, 460, 100, 200);
		r.drawRectangle(270, 460, 100, 200);

		// Draw shapes with different alpha levels
		r.setFillColor(Color.GREEN);
		r.setForeground(Color.BLUE);
		// Alpha rises 30, 80, 160, 200 from the bottom rectangle to the top one (y 450 up to 290).
		// 255 at the end is the same value the reset block below restores.
		r.setAlpha(30);
		r.fillRectangle(300, 450, 150, 40);
		r.drawRectangle(300, 450, 150, 40);
		r.setAlpha(80);
		r.fillRectangle(300, 400, 150, 40);
		r.drawRectangle(300, 400, 150, 40);
		r.setAlpha(160);
		r.fillRectangle(300, 350, 150, 40);
		r.drawRectangle(300, 350, 150, 40);
		r.setAlpha(200);
		r.fillRectangle(300, 290, 150, 40);
		r.drawRectangle(300, 290, 150, 40);
		r.setAlpha(255);
		r.setDefaultColors();

		// Draw poly line
		ArrayList<Point2D> polyLine = new ArrayList<Point2D>();
		polyLine.add(new Point2D(10, 460));
		polyLine.add(new Point2D(100, 400));
		polyLine.add(new Point2D(150, 450));
		polyLine.add(new Point2D(190, 410));
		r.drawPolyline(polyLine);

		// Draw polygon
		ArrayList<Point2D> poly = new ArrayList<Point2D>();
		poly.add(new Point2D(10, 260));
		poly.add(new Point2D(100, 340));
		poly.add(new Point2D(150, 290));
		poly.add(new Point2D(140, 180));
		// These are the same four points as poly, given as flat x, y pairs: (10,260), (100,340),
		// (150,290), (140,180).
		int[] polyCD = { 10, 260, 100, 340, 150, 290, 140, 180 };
		r.setFillColor(Color.YELLOW);
		r.fillPolygon(polyCD);
		r.drawPolygon(polyCD);

		// Draw strings
		String txt = "Das ist ein Text"; //$NON-NLS-1$
		r.drawString(txt, 10, 150);
		r.drawRectangle(10, 150, r.getStringWidth(txt), r.getFontHeight());
		// The second box starts 10 pixels below the first. With a font height of 15, the boxes
		// span y 150–165 and y 175–190.
		r.drawRectangle(10, 160 + r.getFontHeight(), r.getStringWidth(txt), r.getFontHeight());

		// Again draw string
		r.setPaintArea(new Rectangle(10, 160 + r.getFontHeight(), r.getStringWidth(txt), r.getFontHeight()));
		r.drawString(txt, 0, r.getFontHeight());
		r.setPaintArea(null);

		// Draw gradient rectangles
		r.setForeground(Color.RED);
		r.setFillColor(Color.YELLOW);
		r.fillGradientRectangle(10, 390, 30, 80, true);
		r.fillGradientRectangle(50, 390, 80, 30, false);

		// Draw primitive to the screen and save it in a buffer
		r.saveScreen();
		r.clearDrawingArea();
		r.restoreScreen();
		r.fillOval(290, 110, 50, 90);
		// This captures the 50 by 90 region around the red oval and draws it at (180, 350) with
		// size 50 by 40.
		Object key = new Object();
		r.saveScreen(new Rectangle(290, 109, 50, 90), key);
		r.restoreScreen(key, new Rectangle(180, 350, 50, 40));
		r.showScreenBuffer();

		// Reset drawer to paint further elements correctly
		r.setLineStyle(Renderer.LineType.LINE_SOLID);
		r.setLineWidth(1);
		r.setDefaultColors();
		r.setAlpha(255);
		r.showScreenBuffer();
	}

	/**
	 * Renderer action listener to paint the UI initially
	 * 
	 */
	public static class ActionAdapter implements RendererActionListener {

		/**
		 * @see com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener#initializedDrawingArea(com.sap.jvm.profiling.ui.graph.renderer.Renderer)
		 */
		@Override
		public void initializedDrawingArea(Renderer source) {
		}

		/**
		 * @see com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener#repaintDrawingArea(com.sap.jvm.profiling.ui.graph.renderer.Renderer)
		 */
		@Override
		public void repaintDrawingArea(Renderer source) {
			// Every repaint redraws the whole scene, starting with a cleared drawing area.
			paintElements(source);
		}

		/**
		 * @see com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener#resizedDrawingArea(com.sap.jvm.profiling.ui.graph.renderer.Renderer)
		 */
		@Override
		public void resizedDrawingArea(Renderer source) {
			// A resize redraws the same scene at the same fixed coordinates.
			repaintDrawingArea(source);
		}

		/**
		 * @see com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener#mouseMovedByLeftPressed(com.sap.jvm.profiling.ui.graph.renderer.Renderer,
		 *      int, int)
		 */
		@Override
		public void mouseMovedByLeftPressed(Renderer source, int x, int y) {
		}

		/**
		 * @see com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener#mouseMovedByRightPressed(com.sap.jvm.profiling.ui.graph.renderer.Renderer,
		 *      int, int)
		 */
		@Override
		public void mouseMovedByRightPressed(Renderer source, int x, int y) {
		}

		/**
		 * @see com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener#mouseMoved(com.sap.jvm.profiling.ui.graph.renderer.Renderer,
		 *      int, int)
		 */
		@Override
		public void mouseMoved(Renderer source, int x, int y) {
		}

		/**
		 * @see com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener#mouseDownLeft(com.sap.jvm.profiling.ui.graph.renderer.Renderer,
		 *      int, int)
		 */
		@Override
		public void mouseDownLeft(Renderer source, int x, int y) {
		}

		/**
		 * @see com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener#mouseUpLeft(com.sap.jvm.profiling.ui.graph.renderer.Renderer,
		 *      int, int)
		 */
		@Override
		public void mouseUpLeft(Renderer source, int x, int y) {
		}

		/**
		 * @see com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener#mouseDownRight(com.sap.jvm.profiling.ui.graph.renderer.Renderer,
		 *      int, int)
		 */
		@Override
		public void mouseDownRight(Renderer source, int x, int y) {
		}

		/**
		 * @see com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener#mouseUpRight(com.sap.jvm.profiling.ui.graph.renderer.Renderer,
		 *      int, int)
		 */
		@Override
		public void mouseUpRight(Renderer source, int x, int y) {
		}

		/**
		 * @see com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener#mouseDoubleClicked(com.sap.jvm.profiling.ui.graph.renderer.Renderer,
		 *      int, int)
		 */
		@Override
		public void mouseDoubleClicked(Renderer source, int x, int y) {
		}

		/**
		 * @see com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener#mouseHovered(com.sap.jvm.profiling.ui.graph.renderer.Renderer,
		 *      int, int)
		 */
		@Override
		public void mouseHovered(Renderer source, int x, int y) {
		}

		/**
		 * @see com.sap.jvm.profiling.ui.graph.renderer.RendererActionListener#dispose()
		 */
		@Override
		public void dispose() {
		}

	}
}
