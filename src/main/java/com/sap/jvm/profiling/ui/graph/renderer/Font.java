/*
 * Describes a font by name, size and style, with no setters, and computes its hash once from those
 * three values so it agrees with equals.
 */
package com.sap.jvm.profiling.ui.graph.renderer;

public class Font {
  public enum Style {
    NORMAL, BOLD, ITALIC, BOLD_ITALIC;
  }

  private String name;
  private int size;
  private Style style;

  private final int hash;

  /**
   * Constructor
   * 
   * @param name
   * @param size
   * @param style
   */
  public Font(String name, int size, Style style) {
    this.name = name;
    this.size = size;
    this.style = style;
    // Needs a non-null name and style; for example "Mono", 10, BOLD hashes the string
    // "Mono10BOLD".
    hash = (name + size + style.name()).hashCode();
  }

  public String getName() {
    return name;
  }

  public int getSize() {
    return size;
  }

  public Style getStyle() {
    return style;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Font) {
      Font font = (Font) obj;
      return ((name.equals(font.name)) && (size == font.size) && (style == font.style));
    }
    return false;
  }

  @Override
  public int hashCode() {
    return hash;
  }

  /**
   * @return A bold font of this
   */
  public Font getBold() {
    // Replaces the style rather than adding to it, so an italic font becomes BOLD, not
    // BOLD_ITALIC.
    return new Font(name, size, Style.BOLD);
  }

  /**
   * @return An italic font of this
   */
  public Font getItalic() {
    return new Font(name, size, Style.ITALIC);
  }
}
