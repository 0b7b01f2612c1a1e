package com.sap.jvm.profiling.ui.graph.awt.renderer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JWindow;

/**
 * This class implements a simple tooltip window. <code>ToolTip</code> opens a
 * rectangular area near the supplied location with a multi-line message inside.
 * 
 */
public class ToolTip extends JWindow {
	// small margins to make the text more readable
	private static final int MARGIN_WIDTH = 5;
	private static final int MARGIN_HEIGHT = 4;

	private TipContent content;

	/**
	 * Creates a new tool tip for the given component.
	 * 
	 * @param owner
	 *          the originator of the tooltip
	 * @param text
	 *          text to display, lines separated with '\n'
	 * @param x
	 *          the x screen position
	 * @param y
	 *          the y screen position
	 */
	public ToolTip(Component owner, String text, int x, int y) {
		// prepare the tooltip content
		content = new TipContent(text.split("\n"), getFontMetrics(owner.getFont()));
		getContentPane().add(content);
		// The window takes the computed content size, and the location then subtracts this height
		// so the tooltip's bottom edge sits at y.
		setSize(content.getContentWidth(), content.getContentHeight());
		// default: the tooltip is placed above the location
		setLocation(x, y - getHeight());
	}

	/**
	 * This helper class displays the multi-line text.
	 */
	private class TipContent extends Canvas {
		// attributes
		String[] lines;

		private int width;

		private int height;

		private int lineHeight;

		/**
		 * Creates a new text box.
		 */
		public TipContent(String[] lines, FontMetrics fm) {
			this.lines = lines;

			setBackground(new Color(0xFF, 0xFF, 0xDC));
			// now compute the box size
			lineHeight = fm.getHeight();
			// Height is the top margin, plus one line height per line, plus the bottom margin.
			// Width is the widest line plus a margin on each side. Three lines of height 15 with
			// the widest at 120 px give 130 x 53.
			height = MARGIN_HEIGHT;
			// split drops trailing empty lines, but empty text still yields one empty line, giving
			// a box 10 wide and 8 plus one line height tall.
			for (String line : lines) {
				int tmpWidth = fm.stringWidth(line);
				if (width < tmpWidth)
					width = tmpWidth;
				height += lineHeight;
			}
			width += 2 * MARGIN_WIDTH;
			height += MARGIN_HEIGHT;
		}

		/**
		 * Returns the computed content width.
		 */
		int getContentWidth() {
			return width;
		}

		/**
		 * Returns the computed content height.
		 */
		int getContentHeight() {
			return height;
		}

		/**
		 * Paints the text box.
		 */
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			// drawString takes the baseline, so the first baseline sits one line height down.
			int linePos = lineHeight;
			for (String line : lines) {
				g.drawString(line, MARGIN_WIDTH, linePos);
				linePos += lineHeight;
			}
			// The -1 keeps the right and bottom border inside the component.
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}
}
