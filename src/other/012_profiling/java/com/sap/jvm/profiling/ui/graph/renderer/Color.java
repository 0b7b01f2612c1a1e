/*
 * Immutable RGB colour with channels stored both separately and packed as 0xRRGGBB. The
 * three-argument constructor clamps each channel to 0 to 255, while the int constructor unpacks
 * the low 24 bits. Equality compares only the channels, and the hash packs them in reverse order.
 * Static helpers build derived colours (darker, brighter, alpha blend, average, random), and
 * getString gives a six-digit hex form.
 */
package com.sap.jvm.profiling.ui.graph.renderer;

/**
 * @description Attention all color objects are imbutable
 */

public class Color {

	public static final Color TOOLTIP_BLUE = new Color(200, 220, 255);
	public static final Color TOOLTIP_YELLOW = new Color(255, 255, 150);
	public static final Color TOOLTIP_LIGHT_YELLOW = new Color(255, 255, 200);
	public static final Color TOOLTIP_ORANGE = new Color(255, 230, 180);

	public static final Color WHITE = new Color(255, 255, 255);

	public static final Color GRAY_10 = new Color(26, 26, 26);
	public static final Color GRAY_20 = new Color(51, 51, 51);
	public static final Color GRAY_30 = new Color(77, 77, 77);
	public static final Color GRAY_40 = new Color(102, 102, 102);
	public static final Color GRAY_50 = new Color(128, 128, 128);
	public static final Color GRAY_60 = new Color(153, 153, 153);
	public static final Color GRAY_70 = new Color(179, 179, 179);
	public static final Color GRAY_80 = new Color(204, 204, 204);
	public static final Color GRAY_90 = new Color(230, 230, 230);

	public static final Color LIGHT_GRAY = new Color(245, 245, 245);
	public static final Color GRAY_MIDDLE = new Color(190, 190, 190);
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

	/**
	 * Scale used by darker (multiply) and brighter (divide).
	 */
	private static final double FACTOR = 0.7;

	public final int red, green, blue;
	public final int rgb;
	private final int hash;

	public Color(int red, int green, int blue) {
		// Out-of-range values are clamped, for example -5 becomes 0 and 300 becomes 255.
		this.red = (red < 0) ? 0 : ((red > 255) ? 255 : red);
		this.green = (green < 0) ? 0 : ((green > 255) ? 255 : green);
		this.blue = (blue < 0) ? 0 : ((blue > 255) ? 255 : blue);

		rgb = (this.red << 16) | (this.green << 8) | this.blue;

		// Packs blue high and red low, the reverse of rgb; it depends only on the channels, so it
		// stays consistent with equals.
		hash = (this.blue << 16) | (this.green << 8) | this.red;
	}

	/**
	 * The channels come from the low 24 bits, but rgb keeps any upper bits, so two equal colours
	 * can hold different rgb values.
	 */
	public Color(int rgb) {
		this.rgb = rgb;
		red = (rgb >> 16) & 0xFF;
		green = (rgb >> 8) & 0xFF;
		blue = rgb & 0xFF;

		hash = (blue << 16) | (green << 8) | red;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		Color test = (Color) obj;
		return ((red == test.red) && (green == test.green) && (blue == test.blue));
	}

	public int hashCode() {
		return hash;
	}

	/**
	 * Each channel is from 0 to 254, since the random value is below 1 and is truncated.
	 */
	public static Color getRandomColor() {
		return new Color((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255));
	}

	/**
	 * For example, a channel of 200 becomes 140.
	 */
	public static Color darker(Color cl) {
		return new Color(Math.max((int) (cl.red * FACTOR), 0), Math.max((int) (cl.green * FACTOR), 0), Math.max(
				(int) (cl.blue * FACTOR), 0));
	}

	/**
	 * Black becomes (3,3,3), and channels of 1 or 2 are raised to 3 so dividing by the factor
	 * raises them; a channel of 0 stays 0. For example, 3 becomes 4 and 200 caps at 255.
	 */
	public static Color brighter(Color cl) {
		int r = cl.red;
		int g = cl.green;
		int b = cl.blue;

		int i = 3;

		if (r == 0 && g == 0 && b == 0) {
			return new Color(i, i, i);
		}
		if (r > 0 && r < i)
			r = i;
		if (g > 0 && g < i)
			g = i;
		if (b > 0 && b < i)
			b = i;

		return new Color(Math.min((int) (r / FACTOR), 255), Math.min((int) (g / FACTOR), 255), Math.min(
				(int) (b / FACTOR), 255));
	}

	/**
	 * 
	 * @param overCl
	 * @param underCl
	 * @param alpha
	 *            Values between 0 and 1
	 */
	public static Color alpha(Color overCl, Color underCl, double alpha) {
		// The range is checked only when assertions are enabled.
		assert (alpha > 0) && (alpha < 1);

		// Channels are scaled to 0 to 1, blended as alpha times over plus (1 - alpha) times under,
		// then scaled back and truncated; alpha 0.5 over 255 and 0 gives 127.
		double overDiv = 0.00392156862745098;// 1.0/255.0;

		double r = (alpha * (overCl.red * overDiv)) + ((1 - alpha) * (underCl.red * overDiv));
		double g = (alpha * (overCl.green * overDiv)) + ((1 - alpha) * (underCl.green * overDiv));
		double b = (alpha * (overCl.blue * overDiv)) + ((1 - alpha) * (underCl.blue * overDiv));

		return new Color((int) (r * 255), (int) (g * 255), (int) (b * 255));
	}

	/**
	 * Integer average per channel; for example, 255 and 0 give 127.
	 */
	public static Color mix(Color cl1, Color cl2) {
		return new Color((cl1.red + cl2.red) / 2, (cl1.green + cl2.green) / 2, (cl1.blue + cl2.blue) / 2);
	}

	/**
	 * Each channel becomes two lowercase hex digits with no prefix; for example, (255,200,0) gives
	 * ffc800.
	 */
	public String getString() {
		String r, g, b;

		r = Integer.toHexString(red);
		if (r.length() < 2) {
			r = "0" + r;
		}

		g = Integer.toHexString(green);
		if (g.length() < 2) {
			g = "0" + g;
		}

		b = Integer.toHexString(blue);
		if (b.length() < 2) {
			b = "0" + b;
		}

		return r + g + b;
	}
}
