/*
 * Holds an immutable set of eight int color values: text and background colors for each
 * combination of active or inactive and selected or non-selected. The values are set once through
 * a constructor and read through getters. The no-argument constructor fills in fixed defaults.
 * Because equals and hashCode compare all eight fields, two specs with the same values are
 * interchangeable as map keys or in comparisons.
 */
package com.sap.jvm.profiling.viewer;

/**
 * Allows to specify settings for programs to harmonize better with the host OS theme.
 * Each property represents the color being used for diverse painting purposes.
 */
public final class OSThemeSpec {
  private final int activeNonSelectedTextColor;
  private final int activeSelectedTextColor;
  private final int inactiveNonSelectedTextColor;
  private final int inactiveSelectedTextColor;
  private final int activeNonSelectedBackgroundColor;
  private final int activeSelectedBackgroundColor;
  private final int inactiveNonSelectedBackgroundColor;
  private final int inactiveSelectedBackgroundColor;
  
  /**
   * Delegates to the full constructor, so the defaults follow its parameter order: the four text
   * colors first, then the four background colors.
   */
  public OSThemeSpec() {
    this(0x000000, 0xFFFFFF, 0x000000, 0xFFFFFF, 0xFFFFFF, 0x000080, 0xFFFFFF, 0x808080);
  }
  
  /**
   * No range check is done; any int is stored as given.
   */
  public OSThemeSpec(int activeNonSelectedTextColor, int activeSelectedTextColor, int inactiveNonSelectedTextColor,
                     int inactiveSelectedTextColor, int activeNonSelectedBackgroundColor, int activeSelectedBackgroundColor,
                     int inactiveNonSelectedBackgroundColor, int inactiveSelectedBackgroundColor) {
    this.activeNonSelectedTextColor = activeNonSelectedTextColor;
    this.activeSelectedTextColor = activeSelectedTextColor;
    this.inactiveNonSelectedTextColor = inactiveNonSelectedTextColor;
    this.inactiveSelectedTextColor = inactiveSelectedTextColor;
    this.activeNonSelectedBackgroundColor = activeNonSelectedBackgroundColor;
    this.activeSelectedBackgroundColor = activeSelectedBackgroundColor;
    this.inactiveNonSelectedBackgroundColor = inactiveNonSelectedBackgroundColor;
    this.inactiveSelectedBackgroundColor = inactiveSelectedBackgroundColor;
  }
  
  public int getActiveNonSelectedTextColor() {
    return this.activeNonSelectedTextColor;
  }
  
  public int getActiveSelectedTextColor() {
    return this.activeSelectedTextColor;
  }
  
  public int getInactiveNonSelectedTextColor() {
    return this.inactiveNonSelectedTextColor;
  }
  
  public int getInactiveSelectedTextColor() {
    return this.inactiveSelectedTextColor;
  }
  
  public int getActiveNonSelectedBackgroundColor() {
    return this.activeNonSelectedBackgroundColor;
  }
  
  public int getActiveSelectedBackgroundColor() {
    return this.activeSelectedBackgroundColor;
  }
  
  public int getInactiveNonSelectedBackgroundColor() {
    return this.inactiveNonSelectedBackgroundColor;
  }
  
  public int getInactiveSelectedBackgroundColor() {
    return this.inactiveSelectedBackgroundColor;
  }
  
  /**
   * Combines the eight fields in the usual 31-multiplier style, starting from 1; with the defaults
   * the first step gives 31 * 1 + 0xFFFFFF = 16777246. Overflow wraps, which is harmless for a
   * hash. The field order differs from the constructor order, but it covers the same fields that
   * equals compares, which keeps the two consistent.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + this.activeNonSelectedBackgroundColor;
    result = prime * result + this.activeNonSelectedTextColor;
    result = prime * result + this.activeSelectedBackgroundColor;
    result = prime * result + this.activeSelectedTextColor;
    result = prime * result + this.inactiveNonSelectedBackgroundColor;
    result = prime * result + this.inactiveNonSelectedTextColor;
    result = prime * result + this.inactiveSelectedBackgroundColor;
    result = prime * result + this.inactiveSelectedTextColor;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class comparison; because the class is final this is equivalent to an instanceof
    // check.
    if (this.getClass() != obj.getClass())
      return false;
    OSThemeSpec other = (OSThemeSpec) obj;
    // Returns false at the first differing field; the fields are checked in the same order that
    // hashCode uses.
    if (this.activeNonSelectedBackgroundColor != other.activeNonSelectedBackgroundColor)
      return false;
    if (this.activeNonSelectedTextColor != other.activeNonSelectedTextColor)
      return false;
    if (this.activeSelectedBackgroundColor != other.activeSelectedBackgroundColor)
      return false;
    if (this.activeSelectedTextColor != other.activeSelectedTextColor)
      return false;
    if (this.inactiveNonSelectedBackgroundColor != other.inactiveNonSelectedBackgroundColor)
      return false;
    if (this.inactiveNonSelectedTextColor != other.inactiveNonSelectedTextColor)
      return false;
    if (this.inactiveSelectedBackgroundColor != other.inactiveSelectedBackgroundColor)
      return false;
    if (this.inactiveSelectedTextColor != other.inactiveSelectedTextColor)
      return false;
    return true;
  }
}
