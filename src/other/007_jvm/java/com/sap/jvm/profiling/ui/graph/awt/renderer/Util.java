/*
 * Converts between the graph renderer's own color, font, rectangle and image types and their AWT
 * counterparts, and measures text width on an AWT Graphics. Each method is a stateless static
 * conversion, so callers can use them in any order.
 */
package com.sap.jvm.profiling.ui.graph.awt.renderer;

import com.sap.jvm.profiling.ui.graph.renderer.Font;

import java.awt.Graphics;

public abstract class Util {

	/**
	 * Builds the AWT color from the red, green and blue components only, so the result is always
	 * fully opaque.
	 */
	public static java.awt.Color getAWTColor(com.sap.jvm.profiling.ui.graph.renderer.Color c) {
		return new java.awt.Color(c.red, c.green, c.blue);
	}

	/**
	 * Alpha in the AWT color is dropped because only its RGB components are copied.
	 */
	public static com.sap.jvm.profiling.ui.graph.renderer.Color getColor(java.awt.Color c) {
		return new com.sap.jvm.profiling.ui.graph.renderer.Color(c.getRed(), c.getGreen(), c.getBlue());
	}
	
	/**
	 * Any style other than NORMAL, BOLD or ITALIC falls through the switch to AWT PLAIN.
	 */
	public static int getAWTFontStyle(Font.Style style) {
		switch (style) {
		case NORMAL:
			return java.awt.Font.PLAIN;
		case BOLD:
			return java.awt.Font.BOLD;
		case ITALIC:
			return java.awt.Font.ITALIC;
		}
		
		return java.awt.Font.PLAIN;
	}
	
	/**
	 * A combined AWT style such as BOLD|ITALIC (value 3) matches no case, so it maps to NORMAL.
	 */
	public static Font.Style getFontStyle(int awt_style) {
		switch (awt_style) {
		case java.awt.Font.PLAIN:
			return Font.Style.NORMAL;
		case java.awt.Font.BOLD:
			return Font.Style.BOLD;
		case java.awt.Font.ITALIC:
			return Font.Style.ITALIC;
		}
		
		return Font.Style.NORMAL;
	}
	

	/**
	 * A null font gives null rather than a default AWT font.
	 */
	public static java.awt.Font getAWTFont(Font font) {
		return font == null ? null : new java.awt.Font(
			 font.getName(),  getAWTFontStyle(font.getStyle()), font.getSize());
	}
	
	public static Font getFont(java.awt.Font font) {
		return new Font(font.getName(), font.getSize(), getFontStyle(font.getStyle()));
	}

	public static int getStringWidth(Graphics g, String text) {
		// Null text is treated as having no width, so callers can pass a missing caption.
		if (text == null) return 0;
		// The width is the string bounds under the current font, widened to the enclosing integer
		// rectangle.
		return (int)g.getFontMetrics().getStringBounds(text, g)
				.getBounds().width;
	}
	
	public static java.awt.Rectangle getRectangle(
			com.sap.jvm.profiling.ui.graph.geometry.Rectangle rec, int screeen_height) {
		// Flips the y axis against the given height, for example height 400 and rec.y 50 give AWT
		// y 350.
		return new java.awt.Rectangle(rec.x, screeen_height - rec.y,
				rec.width, rec.height);
	}
	

	public static java.awt.Rectangle getBounds(com.sap.jvm.profiling.ui.graph.geometry.Rectangle rec) {
		// Uses the rectangle's y_end as the AWT y, unlike getRectangle, which flips y against a
		// screen height.
		return new java.awt.Rectangle(rec.x, rec.y_end,
				rec.width, rec.height);
	}
	
	/**
	 * Creates a renderer image that wraps an AWT image
	 */
	static public com.sap.jvm.profiling.ui.graph.renderer.Image getImage(final java.awt.Image img) {
		return new com.sap.jvm.profiling.ui.graph.renderer.Image(){
			// Bounds are computed once, when the wrapper is created; AWT reports -1 for a size
			// that is not yet known, and that value stays here.
			com.sap.jvm.profiling.ui.graph.geometry.Rectangle bounds = new com.sap.jvm.profiling.ui.graph.geometry.Rectangle(0, 0, img.getWidth(null), img.getHeight(null));
			@Override
			public com.sap.jvm.profiling.ui.graph.geometry.Rectangle getBounds() {
				return bounds;
			}

			@Override
			public Object getImage() {
				return img;
			}};
	}
	
}
