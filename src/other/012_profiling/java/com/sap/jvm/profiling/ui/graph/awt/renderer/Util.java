package com.sap.jvm.profiling.ui.graph.awt.renderer;

import com.sap.jvm.profiling.ui.graph.renderer.Font;

import java.awt.Graphics;
import java.awt.Rectangle;

public abstract class Util {

	/**
	 * Converting an internal color to an AWT color
	 * @param color Internal color
	 * 
	 * @return AWT color
	 */
	public static java.awt.Color getAWTColor(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
		// Alpha is not carried over. Components outside 0-255 make the AWT constructor throw
		// IllegalArgumentException.
		return new java.awt.Color(color.red, color.green, color.blue);
	}

	/**
	 * Converting an AWT color to an internal color 
	 * 
	 * @param color AWT color
	 * 
	 * @return Internal color
	 */
	public static com.sap.jvm.profiling.ui.graph.renderer.Color getColor(java.awt.Color color) {
		// The alpha of the AWT color is dropped.
		return new com.sap.jvm.profiling.ui.graph.renderer.Color(color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Converting a font style to an AWT font style
	 * 
	 * @param style Internal font style
	 * 
	 * @return AWT font style
	 */
	public static int getAWTFontStyle(Font.Style style) {
		// A null style throws NullPointerException at the switch.
		switch (style) {
			case NORMAL: return java.awt.Font.PLAIN;
			case BOLD: return java.awt.Font.BOLD;
			case ITALIC: return java.awt.Font.ITALIC;
			// AWT styles are bit flags, so bold italic is their OR.
			case BOLD_ITALIC: return java.awt.Font.BOLD | java.awt.Font.ITALIC;
			default: return java.awt.Font.PLAIN;
		}
	}
	
	/**
	 * Converting an AWT font style to a font style
	 * 
	 * @param awt_style AWT font style
	 * 
	 * @return Internal font style
	 */
	public static Font.Style getFontStyle(int awt_style) {
		// Any int other than the four combinations falls back to NORMAL.
		switch (awt_style) {
			case java.awt.Font.PLAIN: return Font.Style.NORMAL;
			case java.awt.Font.BOLD: return Font.Style.BOLD;
			case java.awt.Font.ITALIC: return Font.Style.ITALIC;
			case java.awt.Font.BOLD | java.awt.Font.ITALIC: return Font.Style.BOLD_ITALIC;
			default: return Font.Style.NORMAL;
		}
	}

	/**
	 * Converting a font to an AWT font
	 * 
	 * @param font Font
	 * 
	 * @return AWT font
	 */
	public static java.awt.Font getAWTFont(Font font) {
		// Null maps to null here. Note that AWT takes (name, style, size) in that order.
		return font == null? null: new java.awt.Font(font.getName(), getAWTFontStyle(font.getStyle()), font.getSize());
	}

	/**
	 * Converting an AWT font to a font 
	 * 
	 * @param font AWT font
	 * 
	 * @return Internal font
	 */
	public static Font getFont(java.awt.Font font) {
		// The internal Font constructor takes (name, size, style), which is a different order from
		// AWT.
		return new Font(font.getName(), font.getSize(), getFontStyle(font.getStyle()));
	}
	
	/**
	 * Returning the width of a string using a given graphics object
	 * 
	 * @param graphics Graphics
	 * @param text The text to measure
	 * 
	 * @return Width of text (using graphics)
	 */
	public static int getStringWidth(Graphics graphics, String text) {
		if (text == null) return 0;
		
		// getBounds encloses the fractional bounds, so the width is rounded up to whole pixels.
		return (int) graphics.getFontMetrics().getStringBounds(text, graphics).getBounds().getWidth();
	}

	/**
	 * Rectangle helper - converting the internal rectangle to an AWT rectangle 
	 * 
	 * @param rec Internal rectangle
	 * @param screeen_height Height of screen (view)
	 * 
	 * @return AWT rectangle
	 */
	public static Rectangle getRectangle(com.sap.jvm.profiling.ui.graph.geometry.Rectangle rec, int screeen_height) {
		// This flips y against the screen height. With a height of 500 and y = 100, the AWT y is
		// 400. Width and height are unchanged.
		return new Rectangle(rec.x, screeen_height - rec.y, rec.width, rec.height);
	}

	/**
	 * Rectangle helper - converting the internal rectangle to a Rectangle 
	 * 
	 * @param rec Internal rectangle
	 * 
	 * @return Rectangle
	 */
	public static Rectangle getBounds(com.sap.jvm.profiling.ui.graph.geometry.Rectangle rec) {
		// y_end is used directly as the AWT y, with no flip against a screen height.
		return new Rectangle(rec.x, rec.y_end, rec.width, rec.height);
	}
}
