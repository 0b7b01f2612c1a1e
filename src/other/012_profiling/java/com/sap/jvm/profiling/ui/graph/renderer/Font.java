/*
 * Describes a font by name, size and style; equality compares all three, and the hash is computed
 * once in the constructor, since the class has no setters.
 */
package com.sap.jvm.profiling.ui.graph.renderer;

/**
 * Graph object used by renderer to define used font
 */
public class Font {
	public enum Style {NORMAL, BOLD, ITALIC, BOLD_ITALIC}
	
	private String name;
	private int size;
	private Font.Style style;
	
	private final int hash;
	
	public Font (String name, int size, Font.Style style) {
		this.name = name;
		this.size = size;
		this.style = style;
		// The hash is built from the same three fields that equals compares, so equal fonts hash
		// alike; style must not be null because name() is called on it.
		this.hash = (name + size + style.name()).hashCode();
	}
	
	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}

	public Font.Style getStyle() {
		return style;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Font) {
			Font font = (Font)obj;
			if (name.equals(font.name) && size == font.size && style == font.style) {
				return true;
			} else return false;
		} else return false;
	}

	@Override
	public int hashCode() {
		return hash;
	}
	
	/**
	 * Replaces the style rather than adding to it: getBold on an ITALIC font gives BOLD, not
	 * BOLD_ITALIC, and getItalic on a BOLD font gives ITALIC.
	 */
	public Font getBold () {
		return new Font (name, size, Font.Style.BOLD);
	}
	
	public Font getItalic () {
		return new Font (name, size, Font.Style.ITALIC);
	}
	
}
