/*
 * Implements ColorScheme by deriving three values in [0, 1] from a frame and scaling them into a
 * palette's channel ranges. getFrameName returns the text unchanged, since this scheme reads no
 * markup.
 */
package com.sap.rca.FlameGraphLibrary;

import java.awt.Color;
import java.security.SecureRandom;

/**
 * The palettes of the original flame graph script: "hot" (red/orange/yellow) and "mem"
 * (green/blue). With hashing, a frame name always gets the same color, also across graphs;
 * otherwise each frame gets a random shade of the palette.
 */
public class ColorSchemeDefault implements ColorScheme {

	public static final String PALETTE_HOT = "hot";
	public static final String PALETTE_MEM = "mem";

	private final String palette;
	private final boolean useHash;

	public ColorSchemeDefault() {
		this(PALETTE_HOT, true);
	}

	public ColorSchemeDefault(String palette, boolean useHash) {
		this.palette = palette;
		this.useHash = useHash;
	}

	public Color getColor(String frame) {
		double v1;
		double v2;
		double v3;
		if (useHash) {
			v1 = namehash(frame);
			// The second and third values both come from the reversed name, so names that start
			// alike still differ by how they end.
			v2 = v3 = namehash(reverseString(frame));
		} else {
			// A new SecureRandom is created on every call, and its three values are drawn
			// independently, so the same frame gets a different color each time.
			SecureRandom random = new SecureRandom();
			v1 = random.nextDouble();
			v2 = random.nextDouble();
			v3 = random.nextDouble();
		}
		// Only the exact value "mem" selects green and blue, with green in 190–240 and blue in
		// 0–210. Every other palette, including null, gets the hot ranges: red 205–255, green
		// 0–230 and blue 0–55.
		if (PALETTE_MEM.equals(palette)) {
			return new Color(0, 190 + (int) (50 * v2), (int) (210 * v1));
		}
		return new Color(205 + (int) (50 * v3), (int) (230 * v1), (int) (55 * v2));
	}

	public String getFrameName(String frame) {
		return frame;
	}

	/**
	 * A value in (0, 1] for a name, weighting its first characters most, so that similar names
	 * get similar colors. A module prefix ("module`function") is cut to its first character.
	 */
	protected static double namehash(String name) {
		int tick = name.indexOf('`');
		// A backtick at index 0 leaves the name unchanged, whereas "libc`malloc" becomes
		// "lmalloc".
		if (tick > 0) {
			name = name.charAt(0) + name.substring(tick + 1);
		}
		double vector = 0;
		double weight = 1;
		double max = 1;
		int mod = 10;
		for (int i = 0; i < name.length(); i++) {
			int c = name.charAt(i) % mod;
			vector += ((double) c / (mod++ - 1)) * weight;
			max += weight;
			weight *= 0.70;
			// Only three characters count: mod grows 10, 11, 12, and the loop stops after the
			// third. For example, "abc" gives 7/9 + 0.7·10/10 + 0.49·3/11 ≈ 1.611 over 3.19, so
			// the hash is about 0.495. An empty name gives 1.
			if (mod > 12) {
				break;
			}
		}
		return 1 - vector / max;
	}

	protected static String reverseString(String s) {
		return new StringBuilder(s).reverse().toString();
	}
}
