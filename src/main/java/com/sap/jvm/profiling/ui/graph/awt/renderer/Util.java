/*
 * Static converters between the graph library's own color, font and rectangle types and their AWT
 * counterparts, plus a text-width measure that accepts null text.
 */
package com.sap.jvm.profiling.ui.graph.awt.renderer;

import com.sap.jvm.profiling.ui.graph.renderer.Font;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public abstract class Util {

	/**
	 * Only red, green and blue are carried over, so the AWT color is always opaque.
	 */
	public static Color getAWTColor(com.sap.jvm.profiling.ui.graph.renderer.Color color) {
		return new Color(color.red,color.green,color.blue);
	}
	
	public static com.sap.jvm.profiling.ui.graph.renderer.Color getColor(Color color) {
		return new com.sap.jvm.profiling.ui.graph.renderer.Color(color.getRed(),color.getGreen(),color.getBlue());
	}
	
	public static int getAWTFontStyle(Font.Style style) {
		switch (style) {
		case NORMAL: return java.awt.Font.PLAIN;
		case BOLD: return java.awt.Font.BOLD;
		case ITALIC: return java.awt.Font.ITALIC;
		default:
			return java.awt.Font.PLAIN;
		}
	}
	
	/**
	 * A combined AWT style such as BOLD|ITALIC matches no case and maps to NORMAL, as does any
	 * other unknown value.
	 */
	public static Font.Style getFontStyle(int awt_style) {
		switch (awt_style) {
		case java.awt.Font.PLAIN: return Font.Style.NORMAL;
		case java.awt.Font.BOLD: return Font.Style.BOLD;
		case java.awt.Font.ITALIC: return Font.Style.ITALIC;
		default:
			return Font.Style.NORMAL;
		}
	}
	
	public static java.awt.Font getAWTFont(com.sap.jvm.profiling.ui.graph.renderer.Font font) {
		// A null font yields null instead of an exception.
		return font==null?null:new java.awt.Font(font.getName(), 
				Util.getAWTFontStyle(font.getStyle()), font.getSize());
	}
	
	public static com.sap.jvm.profiling.ui.graph.renderer.Font getFont(java.awt.Font font) {
		return new com.sap.jvm.profiling.ui.graph.renderer.Font(
				font.getName(), font.getSize(), Util.getFontStyle(font.getStyle()));
	}
	
	public static int getStringWidth(Graphics gr, String text) {
		// Measures with the font currently set on gr, and null text counts as zero width.
		return text==null?0:gr.getFontMetrics().getStringBounds(text, gr).getBounds().width;
	}

	public static Rectangle getRectangle(
			com.sap.jvm.profiling.ui.graph.geometry.Rectangle rec,
			int screeen_height) {
		// Flips y against the given height, e.g. y 30 with height 200 becomes AWT y 170, while
		// width and height are kept.
		return new Rectangle(rec.x, screeen_height - rec.y, rec.width, rec.height);
	}

	public static Rectangle getBounds(
			com.sap.jvm.profiling.ui.graph.geometry.Rectangle rec) {
		// Takes y_end directly as the AWT y coordinate, with no flip.
		return new Rectangle(rec.x, rec.y_end, rec.width, rec.height);
	}
}
