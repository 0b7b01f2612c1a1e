package com.sap.jvm.profiling.ui.graph.renderer;

/**
 * This class contains a red, green, blue color representation. An integer is calculated and stored
 * for an quicker comparison.
 */
public class Color {
  public static final Color TOOLTIP_BLUE = new Color(200, 220, 255);
  public static final Color TOOLTIP_YELLOW = new Color(255, 255, 150);
  public static final Color TOOLTIP_LIGHT_YELLOW = new Color(255, 255, 200);
  public static final Color TOOLTIP_ORANGE = new Color(255, 230, 180);

  // fixed colors
  public static final Color WHITE = new Color(255, 255, 255);
  /**
   * Each GRAY_n component is n percent of 255, rounded: 0.3 * 255 = 76.5 gives 77.
   */
  public static final Color GRAY_10 = new Color(26, 26, 26);
  public static final Color GRAY_20 = new Color(51, 51, 51);
  public static final Color GRAY_30 = new Color(77, 77, 77);
  public static final Color GRAY_40 = new Color(102, 102, 102);
  public static final Color GRAY_50 = new Color(128, 128, 128);
  public static final Color GRAY_60 = new Color(153, 153, 153);
  public static final Color GRAY_70 = new Color(179, 179, 179);
  public static final Color GRAY_80 = new Color(204, 204, 204);
  public static final Color GRAY_90 = new Color(230, 230, 230);
  /**
   * At 245, LIGHT_GRAY is lighter than GRAY_90.
   */
  public static final Color LIGHT_GRAY = new Color(245, 245, 245);
  public static final Color GRAY_MIDDLE = new Color(190, 190, 190);
  /**
   * Same instance as GRAY_50, so == holds between them.
   */
  public static final Color GRAY = GRAY_50;
  public static final Color DARK_GRAY = new Color(64, 64, 64);
  public static final Color BLACK = new Color(0, 0, 0);
  public static final Color RED = new Color(255, 0, 0);
  public static final Color LIGHT_RED = new Color(255, 200, 200);
  public static final Color PINK = new Color(255, 175, 175);
  public static final Color ORANGE = new Color(255, 200, 0);
  public static final Color YELLOW = new Color(255, 255, 0);
  public static final Color GREEN = new Color(0, 255, 0);
  public static final Color MAGENTA = new Color(255, 0, 255);
  public static final Color CYAN = new Color(0, 255, 255);
  public static final Color BLUE = new Color(0, 0, 255);

  // factor for brighter and darker
  private static final double FACTOR = 0.7;

  // Variables
  public final int red;
  public final int green;
  public final int blue;
  public final int rgb;

  private final int hash;

  /**
   * Construktor
   * 
   * @param red
   *          0..255
   * @param green
   *          0..255
   * @param blue
   *          0..255
   */
  public Color(int red, int green, int blue) {
    // Out-of-range components are clamped, not rejected: -5 becomes 0 and 300 becomes 255.
    this.red = red < 0 ? 0 : red > 255 ? 255 : red;
    this.green = green < 0 ? 0 : green > 255 ? 255 : green;
    this.blue = blue < 0 ? 0 : blue > 255 ? 255 : blue;
    // Packed as 0xRRGGBB: (1, 2, 3) gives 0x010203.
    this.rgb = (this.red << 16 | this.green << 8 | this.blue);
    // The hash uses reversed byte order. It depends only on the three components that equals
    // compares, so equal colors hash alike.
    hash = (this.blue << 16 | this.green << 8 | this.red);
  }

  /**
   * Construktor, receives a rgb int
   * 
   * @param rgb
   */
  public Color(int rgb) {
    // rgb is kept as given, bits above 23 included, while the components, equals and the hash use
    // only the low 24 bits.
    this.rgb = rgb;
    this.red = (rgb >> 16) & 0xFF;
    this.green = (rgb >> 8) & 0xFF;
    this.blue = rgb & 0xFF;
    hash = (blue << 16 | green << 8 | red);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Color)) {
      return false;
    }
    Color test = (Color) obj;
    return (red == test.red) && (green == test.green) && (blue == test.blue);
  }

  @Override
  public int hashCode() {
    return hash;
  }

  /**
   * Creates new random color
   * 
   * @return new random color
   */
  public static Color getRandomColor() {
    // Math.random() is below 1, so each component lies in 0..254; 255 never occurs.
    return new Color((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255));
  }

  /**
   * Creates a new darker color
   * 
   * @param cl
   * @return new darker color
   */
  public static Color darker(Color cl) {
    // Each component is scaled by 0.7 and truncated: 200 becomes 140, and 1 becomes 0.
    return new Color(Math.max((int) (cl.red * FACTOR), 0), Math.max((int) (cl.green * FACTOR), 0), Math
        .max((int) (cl.blue * FACTOR), 0));
  }

  /**
   * Creates a new brighter color
   * 
   * @param cl
   * @return new brighter color
   */
  public static Color brighter(Color cl) {
    // minimal brighter color
    int r = cl.red;
    int g = cl.green;
    int b = cl.blue;

    // Components of 1 or 2 are raised to 3 first, since 2 / 0.7 truncates back to 2 and would not
    // brighten; 3 gives 4.
    int i = 3;

    // This can be hard coded
    if ((r == 0) && (g == 0) && (b == 0)) {
      // Black cannot be scaled up, so it maps directly to (3, 3, 3).
      return new Color(i, i, i);
    }

    if ((r > 0) && (r < i)) {
      r = i;
    }

    if ((g > 0) && (g < i)) {
      g = i;
    }

    if ((b > 0) && (b < i)) {
      b = i;
    }

    // Components are divided by 0.7 and capped: 200 becomes 255, and 100 becomes 142.
    return new Color(Math.min((int) (r / FACTOR), 255), Math.min((int) (g / FACTOR), 255), Math.min((int) (b / FACTOR), 255));
  }

  /**
   * Computes the color for alpha-blending in a range between 0.0 and 1.0
   * 
   * @param overCl
   *          The color, that is to be drawn over the background
   * @param underCl
   *          The background color
   * @param alpha
   * @return new Color
   */
  public static Color alpha(Color overCl, Color underCl, double alpha) {
    // Checked only when assertions are enabled; otherwise any alpha is used as given, and the
    // constructor clamps the result.
    assert (alpha > 0.0) && (alpha < 1.0);
    final double factor = 1 / 255.0;
    double r = (alpha * (overCl.red * factor)) + ((1 - alpha) * (underCl.red * factor));
    double g = (alpha * (overCl.green * factor)) + ((1 - alpha) * (underCl.green * factor));
    double b = (alpha * (overCl.blue * factor)) + ((1 - alpha) * (underCl.blue * factor));
    // Truncates: blending 255 over 0 at alpha 0.5 gives 127.
    return new Color((int) (255 * r), (int) (255 * g), (int) (255 * b));
  }

  /**
   * Computes the mean color value of two colors
   * 
   * @param cl1
   *          Color 1
   * @param cl2
   *          Color 2
   * @return new Color
   */
  public static Color mix(Color cl1, Color cl2) {
    // Integer division truncates: mixing 255 and 0 gives 127.
    return new Color((cl1.red + cl2.red) / 2, (cl1.green + cl2.green) / 2, (cl1.blue + cl2.blue) / 2);
  }

  /**
   * @return A RRGGBB representing hex string starting each hex number with a leading 0
   */
  public String getString() {
    // toHexString gives lowercase digits without padding, so each component is padded to two
    // digits: (10, 0, 255) gives "0a00ff".
    String r = Integer.toHexString(this.red);
    if (r.length() < 2) {
      r = '0' + r;
    }
    String g = Integer.toHexString(this.green);
    if (g.length() < 2) {
      g = '0' + g;
    }
    String b = Integer.toHexString(this.blue);
    if (b.length() < 2) {
      b = '0' + b;
    }
    return r + g + b;
  }

}
