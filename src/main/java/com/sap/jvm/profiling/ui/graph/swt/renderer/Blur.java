/*
 * Copies an image's colours into three channel arrays, blurs each channel with two running-sum
 * passes, and packs the result into new 24-bit data; the source is only read.
 */
package com.sap.jvm.profiling.ui.graph.swt.renderer;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Box blur for SWT image data, used for the blurred screen copies behind overlays.
 */
final class Blur {

	private Blur() {
	}

	/**
	 * Returns a blurred copy of the given image data as 24 bit direct colour data. Each pixel
	 * becomes the mean of the square of side 2 * radius + 1 around it, clipped at the borders;
	 * a horizontal pass is followed by a vertical one.
	 */
	static ImageData blur(ImageData source, int radius) {
		int width = source.width;
		int height = source.height;
		// One plane per colour channel, indexed row by row as y * width + x.
		int[][] rgb = new int[3][width * height];
		PaletteData palette = source.palette;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The palette lookup turns the pixel value into RGB whether the source is indexed
				// or direct.
				RGB c = palette.getRGB(source.getPixel(x, y));
				int i = y * width + x;
				rgb[0][i] = c.red;
				rgb[1][i] = c.green;
				rgb[2][i] = c.blue;
			}
		}
		for (int[] channel : rgb) {
			int[] tmp = new int[channel.length];
			pass(channel, tmp, width, height, radius, 1, width);
			// The vertical pass runs on the horizontal result in tmp and writes back into channel,
			// so channel ends fully blurred.
			pass(tmp, channel, height, width, radius, width, 1);
		}
		// The masks place red in bits 16..23, green in 8..15 and blue in 0..7, matching the shifts
		// below.
		ImageData result = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				result.setPixel(x, y, (rgb[0][i] << 16) | (rgb[1][i] << 8) | rgb[2][i]);
			}
		}
		return result;
	}

	/**
	 * One running-sum pass along lines of the given length: step is the index distance of two
	 * neighbours on a line, lineStep that of two lines.
	 */
	private static void pass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int sum = 0;
			int count = 0;
			// the window of position 0 holds positions 0 .. radius
			for (int k = 0; k <= radius && k < length; k++) {
				sum += in[base + k * step];
				count++;
			}
			for (int pos = 0; pos < length; pos++) {
				// Integer division truncates, and count shrinks near the ends so border pixels
				// average fewer neighbours: radius 1 over 3, 6, 9 gives 4, 6, 7.
				out[base + pos * step] = sum / count;
				int add = pos + radius + 1;
				int remove = pos - radius;
				if (add < length) {
					sum += in[base + add * step];
					count++;
				}
				if (remove >= 0) {
					sum -= in[base + remove * step];
					count--;
				}
			}
		}
	}
}
