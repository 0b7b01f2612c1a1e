/*
 * Draws a stacked percentage bar as a small image keyed by a tag. render turns six cumulative
 * percentages into segment widths. renderAsImage rounds those widths, builds a tag from every
 * drawing input and draws only when the sink does not accept the tag alone. The bar is a one-pixel
 * border with up to six colored segments; the unfilled rest stays transparent.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public final class HTMLPercentageBarNode extends PercentageBarNode implements HTMLRendererNode {

	private final static int HEIGHT = 14;
	private final static int SLIM_HEIGHT = 10;

	/**
	 * ICON makes the bar square by reusing the height; other hints fix the width in pixels, 50 by
	 * default.
	 */
	@Override
	public int getWidth() {
		switch (getDisplayFormatHint()) {
			case ICON:
				return getHeight();
			case NARROW:
				return 34;
			case WIDEx2:
				return 102;
			case WIDEx3:
				return 150;
			default:
				return 50;
		}
	}

	@Override
	public int getHeight() {
		switch (getDisplayFormatHint()) {
			case SLIM:
				return SLIM_HEIGHT;
			default:
				return HEIGHT;
		}
	}

	private double getDisplayPercentage(final double realPercentage) {
		return realPercentage;
	}

	private void renderAsImage(HTMLSink sink, int width[]) {
		StringBuilder tmpTag = new StringBuilder("percentage-bar");
		tmpTag.append(getDisplayFormatHint().name());
		tmpTag.append(sink.colorAsHex("", sink.getColor4(), ""));
		int nrOfBars = 0;
		for (int i = 0; i < 6; i++) {
			if (width[i] > 0) {
				nrOfBars++;
			}
		}
		// Rounds segment ends on the running sum: to even pixels with one bar, to the nearest
		// multiple of four with several. Widths 13 and 10 give sums 13 and 23, rounded to 12 and
		// 24, so both segments become 12. The caller's array is changed in place.
		int mask = 0xfffffffe;
		int offset = 0;
		if (nrOfBars > 1) {
			mask = 0xfffffffc;
			offset = 2;
		}
		int origSum = 0;
		int newSum = 0;
		for (int i = 0; i < 6; i++) {
			origSum += width[i];
			width[i] = ((origSum + offset) & mask) - newSum;
			newSum += width[i];
		}
		// The tag records the color and the rounded width of each nonempty segment, so bars that
		// would look the same get the same tag.
		if (width[0] > 0) {
			tmpTag.append(sink.colorAsHex("", sink.getColor7(), ""));
			tmpTag.append("w0");
			tmpTag.append(width[0]);
		}
		if (width[1] > 0) {
			tmpTag.append(sink.colorAsHex("", sink.getColor6(), ""));
			tmpTag.append("w1");
			tmpTag.append(width[1]);
		}
		if (width[2] > 0) {
			tmpTag.append(sink.colorAsHex("", sink.getColor5(), ""));
			tmpTag.append("w2");
			tmpTag.append(width[2]);
		}
		if (width[3] > 0) {
			tmpTag.append(sink.colorAsHex("", sink.getColor3(), ""));
			tmpTag.append("w3");
			tmpTag.append(width[3]);
		}
		if (width[4] > 0) {
			tmpTag.append(sink.colorAsHex("", sink.getColor2(), ""));
			tmpTag.append("w4");
			tmpTag.append(width[4]);
		}
		if (width[5] > 0) {
			tmpTag.append(sink.colorAsHex("", sink.getColor1(), ""));
			tmpTag.append("w5");
			tmpTag.append(width[5]);
		}
		String tag = tmpTag.toString();
		// When the sink reports true for the tag alone, nothing is drawn.
		if (sink.writeImage(tag, null, null)) {
			return;
		}
		final int w = getWidth();
		final int h = getHeight();

		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		// The background is fully transparent and the border uses color 4; segments fill inside it
		// from x 1, y 1 with height h - 2.
		g.setBackground(new Color(0, 0, 0, 0));
		g.clearRect(0, 0, w, h);
		g.setColor(new Color(sink.getColor4()));
		g.drawRect(0, 0, w - 1, h - 1);
		int x = 1;
		if (width[0] > 0) {
			g.setColor(new Color(sink.getColor7()));
			g.fillRect(x, 1, width[0], h - 2);
			x += width[0];
		}
		if (width[1] > 0) {
			g.setColor(new Color(sink.getColor6()));
			g.fillRect(x, 1, width[1], h - 2);
			x += width[1];
		}
		if (width[2] > 0) {
			g.setColor(new Color(sink.getColor5()));
			g.fillRect(x, 1, width[2], h - 2);
			x += width[2];
		}
		if (width[3] > 0) {
			g.setColor(new Color(sink.getColor3()));
			g.fillRect(x, 1, width[3], h - 2);
			x += width[3];
		}
		if (width[4] > 0) {
			g.setColor(new Color(sink.getColor2()));
			g.fillRect(x, 1, width[4], h - 2);
			x += width[4];
		}
		if (width[5] > 0) {
			g.setColor(new Color(sink.getColor1()));
			g.fillRect(x, 1, width[5], h - 2);
			x += width[5];
		}

		sink.writeImage(tag, bi, null);
		bi.flush();
	}

	@Override
	public void render(HTMLSink sink) {
		// Two pixels are kept for the border. Each getter gives a cumulative fraction, so a width
		// is the floored cumulative pixel count minus the earlier segments: with 48 pixels, 0.25
		// and 0.5 give 12 and 12. width[6] is the undrawn rest.
		int totalWidth = getWidth() - 2;
		int width[] = new int[7];
		width[0] = (int) (getDisplayPercentage(getPercentage6()) * totalWidth);
		width[1] = (int) (getDisplayPercentage(getPercentage5()) * totalWidth) - width[0];
		width[2] = (int) (getDisplayPercentage(getPercentage4()) * totalWidth) - width[0] - width[1];
		width[3] = (int) (getDisplayPercentage(getPercentage3()) * totalWidth) - width[0] - width[1] - width[2];
		width[4] = (int) (getDisplayPercentage(getPercentage2()) * totalWidth) - width[0] - width[1] - width[2] - width[3];
		width[5] = (int) (getDisplayPercentage(getPercentage1()) * totalWidth) - width[0] - width[1] - width[2] - width[3] - width[4];
		width[6] = totalWidth - width[0] - width[1] - width[2] - width[3] - width[4] - width[5];
		renderAsImage(sink, width);
	}

	@Override
	public boolean needsTextColor() {
		return false;
	}

	@Override
	public int getAlignment() {
		return -1;
	}

}
