package com.sap.jvm.profiling.ui.graph.awt.renderer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Simple implementation of a tool tip in an own window.
 */
public class ToolTip extends JWindow {
	
	private static final int MARGIN_WIDTH = 5;		// text indent +10 for width
	private static final int MARGIN_HEIGHT = 4;
	private TipContent content;

	/**
	 * Creates a tool tip window at position x,y.
	 * @param owner 
	 * @param text
	 * @param x window position in absolute screen coordinates
	 * @param y window position in absolute screen coordinates
	 * @param displayAbove displays the tip above the cursor
	 */
	public ToolTip(Component owner, String text, int x, int y, boolean displayAbove) {
		// Take care for spreading over screen edges
		content = new TipContent(text.split("\n"), getFontMetrics(owner.getFont()));
		
		getContentPane().add(content);
		// The size must be set before positioning, since both placements read getWidth and
		// getHeight.
		setSize(content.getContentWidth(),content.getContentHeight());
		int rx = x;
		// Above the cursor, the window's bottom edge sits at y.
		int ry = y - getHeight(); 
		if(!displayAbove){
			// Below the cursor, the window moves 32 pixels down to clear the cursor. Near the
			// right or bottom edge of the default screen it flips left or up, never closer than 32
			// pixels to the left or top.
			int cursorSize = 32;
			ry = y + cursorSize;
			Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
			Point sc = new Point(rx,ry);
			SwingUtilities.convertPointToScreen(sc, this);
			if(sc.getX() + getWidth() + cursorSize >= bounds.getWidth()) {
				rx = x - getWidth();
				if(rx < cursorSize) {
					rx = cursorSize;			
				}				
			}
			if(sc.getY() + getHeight() + cursorSize >= bounds.getHeight()) {
				ry = y - getHeight();
				if(ry < cursorSize) {
					ry = cursorSize;			
				}			
			}			
		}
		setLocation(rx,ry);
	}

	private class TipContent extends Canvas {

		String[] lines;
		private int width;
		private int height;
		private int lineHeight;
		
		public TipContent(String lines[], FontMetrics fontMetrics) {
			this.lines = lines;
			setBackground(new Color(255,255,220)); // tip background color (yellowish)
			lineHeight = fontMetrics.getHeight();
			// Height is margin, one lineHeight per line, then margin. Width is the widest line
			// plus twice MARGIN_WIDTH. Example: two lines, lineHeight 15, widest 80 give 90 x 38.
			height = MARGIN_HEIGHT;
			width = 0;
			for (String line : lines) {
				int tmpWidth = fontMetrics.stringWidth(line);
				if(width < tmpWidth) {
					width = tmpWidth;
				}
				height += lineHeight;
			}
			width += MARGIN_WIDTH * 2;
			height += MARGIN_HEIGHT;
		}
		
		int getContentWidth() {
			return width;
		}
		
		int getContentHeight() {
			return height;
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);
			// The first baseline is one lineHeight below the top.
			int linePos = lineHeight;
			for (String line : lines) {
				g.drawString(line, MARGIN_WIDTH, linePos);
				linePos += lineHeight;
			}
			// Minus one keeps the right and bottom border lines inside the canvas.
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}		
	}
}
