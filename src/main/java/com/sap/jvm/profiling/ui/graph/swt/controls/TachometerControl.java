/*
 * Draws an animated gauge in two layers: a background image (case, colored bands, ticks, labels,
 * title) and a needle painted over it. The image is rebuilt on every resize and scale change, and
 * the needle is painted on each paint while a value is available. setValue clamps the value and
 * sets a target angle. A display timer calls animate every few milliseconds, which eases the
 * needle angle toward that target and requests repaints. updateBackground computes the center,
 * radius and clipping rectangle that the paint listener later reads. Label fonts are cached and
 * disposed together with the image and the timer when the control is disposed.
 */
package com.sap.jvm.profiling.ui.graph.swt.controls;

import com.sap.jvm.profiling.ui.swt.ColorCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * SWT-control with animated tachometer/gauge that displays
 * for example the CPU-load of a computer system.
 *
 */
public class TachometerControl extends Composite {

	/**
	 * BRIGHT and BRIGHT_WITH_COLORS get identical colors in setTheme; only BRIGHT_WITH_COLORS adds
	 * the colored value bands in drawScaleBackground.
	 */
	public static enum Theme {
		BRIGHT,
		BRIGHT_WITH_COLORS,
		DARK
	}

	// Gauge styles
	public static Style STYLE_DEFAULT = new Style(false);
	/**
	 * These three instances are shared by every control that uses them; the static block below
	 * sets their label placement and needle width.
	 */
	public static Style STYLE_FULL = new Style(true);
	public static Style STYLE_LABELS_OUTSIDE = new Style(false);

	/**
	 * Holds the geometry options for a gauge; its fields are read directly by the drawing methods
	 * of the enclosing control.
	 */
	public static class Style {

		/**
		 * A full-circle gauge sweeps 300 degrees with bands starting at 0.7 of the radius;
		 * otherwise it sweeps 180 degrees with bands starting at 0.8.
		 */
		public Style(boolean fullCircle) {
			this.fullCircle = fullCircle;
			fullAngle = fullCircle ? 300 : 180;
			scaleBackgroundRadius = fullCircle ? 0.7 : 0.8;
		}

		private final boolean fullCircle;
		/**
		 * Sweep in degrees between value 0 and maxValue; getAngle divides it evenly over the
		 * scale.
		 */
		private final double fullAngle;
		/**
		 * Half-width of the needle at the hub, as a fraction of the needle radius; drawNeedle
		 * multiplies it by that radius.
		 */
		private double needleWidth = 0.08;
		private boolean labelsInside = false;
		private boolean labelsRotated = true;
		/**
		 * Inner radius of the colored bands and the inner end of the major ticks, as a fraction of
		 * the dial radius.
		 */
		private final double scaleBackgroundRadius;

		/**
		 * Labels are drawn into the cached background image, so a change shows only after that
		 * image is rebuilt.
		 */
		public void setLabelPosition(boolean inside, boolean rotated) {
			this.labelsInside = inside;
			this.labelsRotated = rotated;
		}

		public void setNeedleWidth(double needleWidth) {
			this.needleWidth = needleWidth;
		}
	}


	static {
		// Default: labels inside the tick ring and upright; the other two place labels outside and
		// rotate them along the dial.
		STYLE_DEFAULT.setLabelPosition(true, false);
		STYLE_DEFAULT.setNeedleWidth(0.05);

		STYLE_FULL.setLabelPosition(false, true);
		STYLE_FULL.setNeedleWidth(0.05);
		
		STYLE_LABELS_OUTSIDE.setLabelPosition(false, true);
		STYLE_LABELS_OUTSIDE.setNeedleWidth(0.04);
	}

	/**
	 * Owned by this control: replaced and disposed in updateBackground, and disposed again when
	 * the control is disposed.
	 */
	private Image backgroundImg;
	/**
	 * Set by updateBackground and used to clip the needle; while it is still null, setClipping
	 * applies no clipping.
	 */
	private Rectangle clippingRect = null;

	private Color scaleBackground = null;
	private Color scaleBackground2 = null;
	private Color scaleForeground = null;
	private Color caseColor = null;
	private Color needleColor = null;
	private Color shadowColor = null;
	private Color highlightColor = null;

	private Theme theme;
	private final Style style;

	/**
	 * The needle polygons are reused on every paint: four points for the needle outline (tail, one
	 * side, tip, other side), triangles for each shaded half, and four points for the shadow.
	 */
	private int[] needlePoly = new int[8];
	private int[] needleShadePoly1 = new int[6];
	private int[] needleShadePoly2 = new int[6];
	private int[] needleShadowPoly = new int[8];

	private String title = null;

	/**
	 * Needle angles in degrees; animate moves angleCurrent toward angleDestination, which setValue
	 * sets.
	 */
	private double angleCurrent = 180;
	private double angleDestination = 180;
	private double currentValue = 0;

	private long maxValue = 100;
	private long minorTick = 5;
	private long majorTick = 20;

	/**
	 * animate compares these two flags, so the needle is shown or hidden on the next tick after
	 * setValueAvailable changes.
	 */
	private boolean valueAvailable = false;
	private boolean needlePainted = false;

	/**
	 * Creates a new instance of {@link TachometerControl} on the given
	 * parent-widget. The control uses the default style.
	 * @param parent
	 */
	public TachometerControl(Composite parent) {
		this(parent, STYLE_DEFAULT);
	}

	/**
	 * Creates a new instance of {@link TachometerControl} on the given
	 * parent-widget. The control uses the given style.
	 * @param parent
	 */
	public TachometerControl(Composite parent, Style style) {
		// Double buffering keeps the frequent needle repaints from flickering over the background
		// image.
		super(parent, SWT.DOUBLE_BUFFERED);

		setBackgroundMode(SWT.INHERIT_DEFAULT);
		setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		final Display display = getDisplay();
		this.style = style;

		// Colors must be set before the first resize rebuilds the background, because
		// updateBackground reads them.
		setTheme(Theme.BRIGHT_WITH_COLORS);

		// Dial size and center depend on the client area, so every resize regenerates the
		// background image.
		addListener(SWT.Resize, new Listener() {

			@Override
			public void handleEvent(Event e) {
				updateBackground();
			}
		});

		addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				if (valueAvailable) {

					// The needle reaches 0.8 of the outer case radius, so it stays inside the
					// label ring.
					double needleRadius = outerRadius * 0.8;

					// Clipping keeps the needle shadow and hub inside the dial area; it is removed
					// again so later drawing is unaffected.
					e.gc.setClipping(clippingRect);
					e.gc.setAntialias(SWT.ON);
					drawNeedle(cx, cy, needleRadius, display, e.gc);
					e.gc.setClipping((Rectangle)null);
				}
				// Records what was actually painted, so animate can tell whether a repaint is
				// still owed.
				needlePainted = valueAvailable;
			}
		});

		// Reschedules itself after each run, so animate runs about every TIMER_INTERVAL
		// milliseconds until the control is disposed.
		final Runnable animator = new Runnable() {

			@Override
			public void run() {
				animate();
				display.timerExec(TIMER_INTERVAL, this);
			}
		};

		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (backgroundImg != null) {
					backgroundImg.dispose();
				}
				// A negative delay cancels the pending animator run, so the loop stops with the
				// control.
				display.timerExec(-1, animator);

				// Fonts made by getLabelFont belong to this control; the colors are display system
				// colors and are not disposed.
				for (Font font : fontCache.values()) {
					font.dispose();
				}
			}
		});

		// Starts the animation loop.
		display.timerExec(TIMER_INTERVAL, animator);
	}

	/**
	 * Only stores colors and the theme; the background shows the change at its next rebuild
	 * (resize or setScale), while the needle picks it up at its next paint.
	 */
	public void setTheme(Theme theme) {

		final Display display = getDisplay();

		switch (theme) {
		case BRIGHT_WITH_COLORS:
		case BRIGHT:
			scaleBackground = display.getSystemColor(SWT.COLOR_WHITE);
			scaleBackground2 = display.getSystemColor(SWT.COLOR_GRAY);
			scaleForeground = display.getSystemColor(SWT.COLOR_BLACK);
			needleColor = display.getSystemColor(SWT.COLOR_RED);
			caseColor = display.getSystemColor(SWT.COLOR_GRAY);
			shadowColor = display.getSystemColor(SWT.COLOR_BLACK);
			highlightColor = display.getSystemColor(SWT.COLOR_WHITE);
			break;
		case DARK:
			scaleBackground = display.getSystemColor(SWT.COLOR_BLACK);
			scaleBackground2 = display.getSystemColor(SWT.COLOR_DARK_GRAY);
			scaleForeground = display.getSystemColor(SWT.COLOR_WHITE);
			needleColor = display.getSystemColor(32);
			caseColor = display.getSystemColor(SWT.COLOR_DARK_GRAY);
			shadowColor = display.getSystemColor(SWT.COLOR_BLACK);
			highlightColor = display.getSystemColor(SWT.COLOR_WHITE);
			break;
		}

		this.theme = theme;
	}

	/**
	 * Clamps to the range 0 to maxValue: with maxValue 100, setValue(130) stores 100 and a
	 * half-circle target angle of 0 degrees, while setValue(-5) stores 0 and targets 180. The
	 * needle then moves there step by step through animate.
	 */
	public void setValue(double newValue) {
		currentValue = Math.min(maxValue, Math.max(0, newValue));
		angleDestination = getAngle(currentValue);
		valueAvailable = true;
	}

	/**
	 * Passing false hides the needle on the next timer tick without touching the stored value.
	 */
	public void setValueAvailable(boolean available) {
		this.valueAvailable = available;
	}

	public void setTitle(String text) {
		this.title = text;
	}

	public long getMaxValue() {
		return maxValue;
	}

	/**
	 * Re-clamps the current value to the new maximum, retargets the needle and redraws the scale.
	 * With 100, 5 and 20, ticks fall every 5 and the major ones at 0, 20, …, 100.
	 */
	public void setScale(long maxValue, long minorTick, long majorTick) {
		this.maxValue = maxValue;
		this.minorTick = minorTick;
		this.majorTick = majorTick;
		setValue(currentValue);
		updateBackground();
	}

	/**
	 * Moves a fixed share of the remaining angle on each tick: 10% when the angle falls (the value
	 * rises) and 5% when it rises. From 180 toward 90 the needle goes to 171, then 162.9, and so
	 * on.
	 */
	private void animate() {
		if (valueAvailable != needlePainted) {
			redraw();
		}

		if (angleDestination == angleCurrent) {
			return;
		}

		// Differences under 0.1 degree snap to the target, so the easing ends and redraws stop.
		double diff = (angleDestination - angleCurrent);
		if (Math.abs(diff) < 0.1) {
			angleCurrent = angleDestination;
		}
		else if (diff < 0) {
			angleCurrent += diff * 0.1;
		}
		else {
			angleCurrent += diff * 0.05;
		}

		redraw();
	}

	/**
	 * Draws the ticks, labels and title for a dial of radius r centered at (x, y); the font height
	 * equals the width of the label band.
	 */
	private void drawScaleForeground(int x, int y, double r, Display display, GC gc) {
		final double rMinor1;
		final double rMajor1;
		final double rMinor2;
		final double rMajor2;
		final double rLabelOuter;
		final double rLabelInner;

		// Inside labels sit in a band below the ticks. For r = 100 the band runs from 70 to 78,
		// which gives 8-pixel text centered at 74.
		if (style.labelsInside) {
			rMinor1 = r * 0.99;
			rMajor1 = r * 0.99;
			rMinor2 = r * 0.90;
			rMajor2 = r * style.scaleBackgroundRadius;
			rLabelOuter = r * 0.78;
			rLabelInner = Math.min(r * 0.7, rLabelOuter - 8);
		}
		else {
			rLabelOuter = r * 0.98;
			rLabelInner = Math.min(r * 0.825, rLabelOuter - 8);
			rMinor1 = rLabelInner;
			rMajor1 = rLabelInner;
			rMinor2 = rLabelInner * 0.95;
			rMajor2 = Math.min(r * style.scaleBackgroundRadius, rMinor2);
		}
		// Outside labels use the outer ring instead, and ticks start at the ring's inner edge,
		// rLabelInner.
		final double fontHeightPixels = rLabelOuter - rLabelInner;
		final double rLabelCenter = rLabelInner + fontHeightPixels / 2;

		Font defaultFont = getFont();
		gc.setFont(getLabelFont(defaultFont, fontHeightPixels, SWT.NORMAL, display, gc));

		gc.setAntialias(SWT.ON);
		gc.setForeground(scaleForeground);

		// Steps by minorTick up to and including maxValue; a tick is major when it is a multiple
		// of majorTick.
		for (long tick = 0; tick <= maxValue; tick += minorTick) {

			boolean major = (tick % majorTick == 0);
			double angRad = getAngle(tick) / 180 * Math.PI;
			double vecX = Math.cos(angRad);
			double vecY = Math.sin(angRad);

			int x1 = x + (int)Math.round((major ? rMajor1 : rMinor1) * vecX);
			int y1 = y - (int)Math.round((major ? rMajor1 : rMinor1) * vecY);
			int x2 = x + (int)Math.round((major ? rMajor2 : rMinor2) * vecX);
			int y2 = y - (int)Math.round((major ? rMajor2 : rMinor2) * vecY);
			gc.setAlpha(major ? 0xFF : 0x80);
			gc.setLineWidth(major ? 2 : 1);
			gc.drawLine(x1, y1, x2, y2);

			// Half-circle gauges skip labels at ticks up to minorTick and at maxValue. On a 0–100
			// scale with minor 5 and major 20, only 20, 40, 60 and 80 get labels.
			if (major && (style.fullCircle || (tick > minorTick && tick < maxValue))) {
				String caption = Long.toString(tick);
				int xLabel = x + (int)Math.round(rLabelCenter * vecX);
				int yLabel = y - (int)Math.round(rLabelCenter * vecY);
				// A label at the top (90 degrees) gets rotation 0; one at 180 degrees gets -90, so
				// the text lies along the dial.
				double ang = -(getAngle(tick) - 90);

				if (style.labelsRotated) {
					drawString(caption, xLabel, yLabel, ang, display, gc);
				}
				else {
					drawString(caption, xLabel, yLabel, 0, display, gc);
				}
			}
		}

		// Title height is at least 8 pixels or 0.14 of r. It goes below the center on full circles
		// and above it on half circles, using the cx and cy fields that updateBackground sets
		// before calling here.
		if (title != null) {
			double titleHeight = Math.max(8, r * 0.14);
			gc.setFont(getLabelFont(defaultFont, titleHeight, SWT.BOLD, display, gc));
			int ty = style.fullCircle ?
					cy + (int)Math.round(r * 0.5 + titleHeight / 2) :
						cy - (int)Math.round(r * 0.5 - titleHeight / 2);
			drawString(title, cx, ty, 0, display, gc);
		}

		gc.setFont(defaultFont);
	}

	private HashMap<FontData,Font> fontCache = new HashMap<FontData,Font>();

	/**
	 * Here style is an SWT font style (normal or bold), not the gauge Style.
	 */
	private Font getLabelFont(Font baseFont, double heightPixels, int style, Display display, GC gc) {
		// Converts pixels to points using the vertical DPI: 8 pixels at 96 dpi gives 6 points.
		int fontHeightPoints = (int)Math.round(heightPixels * 72.0 / display.getDPI().y);

		FontData[] data = baseFont.getFontData();
		data[0].setHeight(fontHeightPoints);
		data[0].setStyle(style);
		// The cache key is the adjusted font description, so each size and style combination
		// creates one Font, which is kept until dispose.
		Font result = fontCache.get(data[0]);

		if (result == null) {
			result = new Font(display, data);
			fontCache.put(data[0], result);
		}

		return result;
	}

	/**
	 * Only the colored theme paints bands: one semi-transparent annular segment per major
	 * interval, between r times scaleBackgroundRadius and r.
	 */
	private void drawScaleBackground(int x, int y, double r, Display display, GC gc) {

		double r2 = r * style.scaleBackgroundRadius;
		gc.setLineWidth(0);
		gc.setAlpha(128);
		gc.setAntialias(SWT.ON);


		if (theme == Theme.BRIGHT_WITH_COLORS) {

			for (long tick = 0; tick < maxValue; tick += majorTick) {
				// Hue falls from the first band to the last: with max 100 and major 20, tick 0
				// gives hue 112 (green) and tick 80 gives 0 (red).
				float hue = Math.round(140.0 * (maxValue - (tick + majorTick)) / maxValue);
				RGB rgb = new RGB(hue, 0.90f, 0.75f);
				Color color = ColorCache.getColor(display, rgb.red, rgb.green, rgb.blue);
				gc.setBackground(color);
				drawSegment(x, y, getAngle(tick), getAngle(tick + majorTick), r, r2, gc);
			}
		}
	}


	/**
	 * Centers the text on (x, y). With a nonzero angle it rotates about that center in degrees and
	 * then resets the transform.
	 */
	public void drawString(String str, int x, int y, double angle, Display display, GC gc) {

		Point extent = gc.stringExtent(str);

		if (angle == 0) {
			// No transformation
			gc.drawString(str, x - extent.x / 2, y - 1 - extent.y / 2, true);
			return;
		}

		// Translating before rotating makes the rotation pivot at the label center rather than at
		// the origin.
		Transform rotate = new Transform(display);
		rotate.translate(x, y);
		rotate.rotate((float)angle);
		gc.setTransform(rotate);
		gc.drawString(str, -extent.x / 2, -1 - extent.y / 2, true);
		gc.setTransform(null);
		rotate.dispose();
	}


	/**
	 * Draws, in order: two offset shadow layers, the hub circle with highlights, the needle, a
	 * shade over its halves, and a highlight line from the hub to the tip. The current animated
	 * angle sets the direction.
	 */
	private void drawNeedle(int x, int y, double r, Display display, GC gc) {
		final double w = style.needleWidth * r;
		final double wBase = w * 1.5;
		final double rShadow = r * 1.0;
		final double w1Shadow = w * 1.15;
		final double w2Shadow = w * 1.5;
		final int offsShadow = (int)Math.round(w * 0.2);
		final int fullArc = style.fullCircle ? 360 : 180;

		// The direction vector uses math orientation, so every screen y coordinate below subtracts
		// the sine term.
		double angRad = (angleCurrent / 180) * Math.PI;
		double vecTipX = Math.cos(angRad);
		double vecTipY = Math.sin(angRad);

		// A unit normal to the needle; the side points lie plus or minus w along it.
		double normalX = +vecTipY;
		double normalY = -vecTipX;

		// The tail point sits 1.5 w behind the center, opposite the tip.
		needlePoly[0] = x - (int)Math.round(wBase * vecTipX);
		needlePoly[1] = y + (int)Math.round(wBase * vecTipY);
		needlePoly[2] = x + (int)Math.round(w     * normalX);
		needlePoly[3] = y - (int)Math.round(w     * normalY);
		needlePoly[4] = x + (int)Math.round(r     * vecTipX);
		needlePoly[5] = y - (int)Math.round(r     * vecTipY);
		needlePoly[6] = x - (int)Math.round(w     * normalX);
		needlePoly[7] = y + (int)Math.round(w     * normalY);


		needleShadePoly1[0] = x - (int)Math.round(wBase * vecTipX);
		needleShadePoly1[1] = y + (int)Math.round(wBase * vecTipY);
		needleShadePoly1[2] = x + (int)Math.round(w     * normalX);
		needleShadePoly1[3] = y - (int)Math.round(w     * normalY);
		needleShadePoly1[4] = x + (int)Math.round(r     * vecTipX);
		needleShadePoly1[5] = y - (int)Math.round(r     * vecTipY);

		needleShadePoly2[0] = x - (int)Math.round(wBase * vecTipX);
		needleShadePoly2[1] = y + (int)Math.round(wBase * vecTipY);
		needleShadePoly2[2] = x - (int)Math.round(w     * normalX);
		needleShadePoly2[3] = y + (int)Math.round(w     * normalY);
		needleShadePoly2[4] = x + (int)Math.round(r     * vecTipX);
		needleShadePoly2[5] = y - (int)Math.round(r     * vecTipY);


		// The shadow is shifted right and down by a fifth of the needle width and drawn slightly
		// wider at alpha 60.
		needleShadowPoly[0] = x + offsShadow - (int)Math.round(w1Shadow * vecTipX);
		needleShadowPoly[1] = y + offsShadow + (int)Math.round(w1Shadow * vecTipY);
		needleShadowPoly[2] = x + offsShadow + (int)Math.round(w1Shadow * normalX);
		needleShadowPoly[3] = y + offsShadow - (int)Math.round(w1Shadow * normalY);
		needleShadowPoly[4] = x + offsShadow + (int)Math.round(rShadow  * vecTipX);
		needleShadowPoly[5] = y + offsShadow - (int)Math.round(rShadow  * vecTipY);
		needleShadowPoly[6] = x + offsShadow - (int)Math.round(w1Shadow * normalX);
		needleShadowPoly[7] = y + offsShadow + (int)Math.round(w1Shadow * normalY);

		gc.setLineWidth(0);
		gc.setForeground(shadowColor);
		gc.setBackground(shadowColor);
		gc.setAlpha(60);
		gc.fillPolygon(needleShadowPoly);

		// A second, wider shadow that is 5% longer and fainter at alpha 25 softens the edge.
		needleShadowPoly[0] = x + offsShadow - (int)Math.round(w2Shadow * vecTipX);
		needleShadowPoly[1] = y + offsShadow + (int)Math.round(w2Shadow * vecTipY);
		needleShadowPoly[2] = x + offsShadow + (int)Math.round(w2Shadow * normalX);
		needleShadowPoly[3] = y + offsShadow - (int)Math.round(w2Shadow * normalY);
		needleShadowPoly[4] = x + offsShadow + (int)Math.round(rShadow  * 1.05 * vecTipX);
		needleShadowPoly[5] = y + offsShadow - (int)Math.round(rShadow  * 1.05 * vecTipY);
		needleShadowPoly[6] = x + offsShadow - (int)Math.round(w2Shadow * normalX);
		needleShadowPoly[7] = y + offsShadow + (int)Math.round(w2Shadow * normalY);

		gc.setAlpha(25);
		gc.fillPolygon(needleShadowPoly);

		// The hub radius equals the tail length. Half-circle gauges draw only the upper half of
		// the hub, since the lower half falls below the baseline.
		int radius = (int)Math.round(wBase);
		gc.setLineWidth(offsShadow + 1);
		gc.setForeground(shadowColor);
		gc.drawArc(x - radius + offsShadow/2, y - radius + offsShadow/2,
				radius * 2, radius * 2, 0, fullArc);

		gc.setLineWidth(2);
		gc.setBackground(needleColor);
		gc.setForeground(needleColor);
		gc.setAlpha(255);
		gc.fillArc(x - radius, y - radius, radius * 2, radius * 2, 0, fullArc);
		gc.drawArc(x - radius, y - radius, radius * 2, radius * 2, 0, fullArc);

		gc.setBackground(shadowColor);
		gc.setAlpha(20);
		gc.fillArc(x - radius, y - radius, radius * 2, radius * 2, 0, fullArc);

		gc.setForeground(highlightColor);
		gc.setAlpha(50);
		gc.setLineWidth(2);
		gc.drawArc(x - radius, y - radius, radius * 2, radius * 2, 50, 170);
		gc.drawArc(x - radius, y - radius, radius * 2, radius * 2, 90, 80);
		gc.drawArc(x - radius, y - radius, radius * 2, radius * 2, 130, 10);


		gc.setBackground(needleColor);
		gc.setAlpha(0xFF);
		gc.fillPolygon(needlePoly);

		// The shade runs from -50 to 50 across the scale, and its absolute value is used as alpha.
		// At 80 of 100 it is 30: the first half is darkened and the second lightened. Below
		// mid-scale the two are swapped, and at exactly mid-scale nothing shows.
		int needleShade = (int)Math.round(100 * (currentValue - maxValue / 2.0) / maxValue);

		gc.setAlpha(Math.abs(needleShade));

		if (needleShade > 0) {
			gc.setBackground(shadowColor);
			gc.fillPolygon(needleShadePoly1);
			gc.setBackground(highlightColor);
			gc.fillPolygon(needleShadePoly2);
		}
		else {
			gc.setBackground(highlightColor);
			gc.fillPolygon(needleShadePoly1);
			gc.setBackground(shadowColor);
			gc.fillPolygon(needleShadePoly2);
		}

		gc.setAlpha(60);
		gc.setLineWidth(2);
		gc.setForeground(highlightColor);
		gc.drawLine(x, y, needlePoly[4], needlePoly[5]);
	}

	/**
	 * Fills the ring sector between two angles and two radii, which may be given in either order.
	 * The outline goes from the outer start point, along the inner arc forward, then back along
	 * the outer arc.
	 */
	private void drawSegment(int x, int y, double a1, double a2, double r1, double r2, GC gc) {

		double angle1 = Math.min(a1, a2);
		double angle2 = Math.max(a1, a2);

		double rInner = Math.min(r1, r2);
		double rOuter = Math.max(r1, r2);
		double circumference = 2 * Math.PI * rOuter;
		// The step in degrees puts points about 2 pixels apart on the outer arc: for rOuter 100
		// the circumference is about 628, so the step is about 1.15 degrees.
		double step = 720 / circumference;

		ArrayList<Integer> points = new ArrayList<Integer>();
		// Converts a polar point to screen coordinates and appends it, unless it repeats the last
		// point, so small radii add no repeated vertices.
		addPoint(x, y, rOuter, angle1, points);

		for (double a = angle1; a < angle2; a += step) {
			addPoint(x, y, rInner, a, points);
		}
		addPoint(x, y, rInner, angle2, points);
		for (double a = angle2; a > angle1; a -= step) {
			addPoint(x, y, rOuter, a, points);
		}
		addPoint(x, y, rOuter, angle1, points);

		int[] poly = new int[points.size()];
		for (int i = 0; i < poly.length; i++) {
			poly[i] = points.get(i);
		}
		gc.fillPolygon(poly);
	}


	private void addPoint(int x, int y, double radius, double angle, List<Integer> points) {
		double angRad = angle / 180 * Math.PI;
		int newX = x + (int)Math.round(Math.cos(angRad) * radius);
		int newY = y - (int)Math.round(Math.sin(angRad) * radius);

		// Points are always added in pairs, so a non-empty list holds at least two entries.
		if (!points.isEmpty() && points.get(points.size() - 2) == newX &&
				points.get(points.size() - 1) == newY) {
			return;
		}
		points.add(newX);
		points.add(newY);
	}


	/**
	 * Renders the whole static dial into a new image and installs it as the control background. It
	 * also sets outerRadius, cx, cy and clippingRect for needle painting.
	 */
	private void updateBackground() {

		final Rectangle bounds = getClientArea();
		final Display display = getDisplay();

		// An image needs a positive size, so an empty client area is drawn as 1 pixel.
		if (bounds.height <= 1) {
			bounds.height = 1;
		}
		if (bounds.width <= 1) {
			bounds.width = 1;
		}

		final Image newImage = new Image(display, bounds);
		GC gcImage = new GC(newImage);
		gcImage.setAntialias(SWT.ON);
		gcImage.setBackground(getBackground());
		gcImage.fillRectangle(bounds);


		// A half dial needs only half its width in height, hence the doubled height. Example: 300
		// by 120 gives size 240, border 8, outerRadius min(112, 120) = 112, cy 116 and cx 150.
		final int size;
		if (style.fullCircle) {
			size = Math.max(20, Math.min(bounds.width, bounds.height));
		}
		else {
			size = Math.max(20, Math.min(bounds.width, bounds.height * 2));
		}

		// The case border is 1/30 of the gauge size and at least 1 pixel; most other rings and
		// offsets are derived from it.
		final int border = Math.max(1, size / 30);
		outerRadius = 0;

		// Full circles are centered vertically; half circles place the baseline cy so that the
		// dial and the leftover height are balanced.
		if (style.fullCircle) {
			outerRadius = Math.max(10, size / 2);
			cy = Math.max(outerRadius, bounds.height / 2);
		}
		else {
			outerRadius = Math.max(10, Math.min(bounds.height - border, size / 2));
			cy = outerRadius + (bounds.height - outerRadius) / 2;
		}

		final int diameter = outerRadius * 2;

		cx = bounds.width / 2;

		// x0 and y0 are the top-left of the outer case square; xBorder, yBorder and innerSize
		// describe the dial face inset by one border.
		final int halfBorder  = border / 2;
		final int quarterBorder = border / 4;

		final int innerSize = diameter - border * 2;

		final int x0 = cx - outerRadius;
		final int y0 = cy - outerRadius;
		final int xBorder = x0 + border;
		final int yBorder = y0 + border;

		gcImage.setBackground(scaleBackground);
		int fullAngle = 180;
		if (style.fullCircle) {
			fullAngle = 360;
		}
		gcImage.fillArc(xBorder, yBorder, innerSize, innerSize, 0, fullAngle);

		// The band radius equals innerSize / 2, the radius of the dial face.
		drawScaleBackground(cx, cy, outerRadius - border, display, gcImage);

		// Shadow under scale
		gcImage.setBackground(shadowColor);
		// Many overlapping arcs at alpha 3 build up a soft gradient. Where more arcs overlap, the
		// shade is darker.
		gcImage.setAlpha(3);

		if (style.fullCircle) {
			for (int i = 0; i < 90; i += 5) {
				gcImage.fillArc(xBorder, yBorder, innerSize, innerSize, 25-i, i*2);
				gcImage.fillArc(xBorder, yBorder, innerSize, innerSize, 205-i, i*2);
			}
		}
		else {
			// Widths grow by a quarter each step (4, 5, 6, 7, 8, 10, …), so arcs cluster near
			// small widths.
			for (int i = 4; i < 135; i += (i / 4)) {
				gcImage.fillArc(xBorder, yBorder, innerSize, innerSize, 0, i);
			}
			for (int i = 4; i < 44; i += (i / 4)) {
				gcImage.fillArc(xBorder, yBorder, innerSize, innerSize, 180-i, i);
			}
		}


		// Highlights on tub-case
		gcImage.setBackground(highlightColor);
		gcImage.setAlpha(5);

		// Forty-four faint arcs overlap near the upper left (around 135 degrees), and on full
		// circles also near 315 degrees.
		for (int i = 1; i < 45; i++) {
			gcImage.fillArc(xBorder, yBorder, innerSize, innerSize, 135 - 2*i, 3*i);
			if (style.fullCircle) {
				gcImage.fillArc(xBorder, yBorder, innerSize, innerSize, 315 - 2*i, 3*i);
			}
		}

		// The hub plate, whose diameter is a third of the dial face, is drawn before the ticks so
		// that they stay on top.
		gcImage.setAlpha(150);
		gcImage.setBackground(scaleBackground2);
		int radSmall = innerSize / 3;
		gcImage.fillArc(cx - radSmall / 2, cy - radSmall / 2, radSmall, radSmall, 0, fullAngle);
		drawScaleForeground(cx, cy, innerSize / 2.0, display, gcImage);

		// Half dials get rows of shadow above the baseline that fade upward: with border 8, rows 1
		// to 3 get alpha 150, 100 and 50.
		if (!style.fullCircle) {
			gcImage.setLineWidth(0);
			gcImage.setForeground(shadowColor);
			for (int i = 1; i < halfBorder; i++) {
				gcImage.setAlpha((int)Math.round(200.0 - i * 200.0 / halfBorder));
				gcImage.drawLine(xBorder, cy - i, xBorder + innerSize - 1, cy - i);
			}
		}

		// Needs a border of at least 2. Strokes of shrinking width repeat at alpha 255/halfBorder,
		// so the shadow is darkest in the middle of the ring.
		if (halfBorder > 0) {
			// Generate shadow around case
			gcImage.setForeground(shadowColor);
			gcImage.setAlpha(255 / halfBorder);
			for (int i = 0; i < halfBorder; i++) {
				gcImage.setLineWidth(quarterBorder + border - 2 * i);
				gcImage.drawArc(xBorder - quarterBorder, yBorder - quarterBorder,
						diameter - border - halfBorder, diameter - border - halfBorder,
						0, fullAngle);
			}

			// Draw shadow inside the case
			gcImage.setAlpha(60);
			gcImage.setLineWidth(border);
			gcImage.drawArc(x0 + halfBorder, y0 + halfBorder,
					diameter - border, diameter - border, 0, fullAngle);
		}

		// Draw case
		int outline = 1;
		int outline2 = outline * 2;
		// The case ring is opaque and covers the outer border except for the outline pixel.
		gcImage.setAlpha(255);
		gcImage.setLineWidth(border - outline);
		gcImage.setForeground(caseColor);
		gcImage.drawArc(x0 + halfBorder + outline, y0 + halfBorder + outline,
				diameter - border - outline2, diameter - border - outline2, 0, fullAngle);

		// Draw highlight on case
		int highlightSize = Math.max(2, border / 4);
		// Insetting by half the stroke width keeps the highlight stroke inside the case.
		int highlightOffs = highlightSize / 2;
		int highlightAlpha = 200;
		gcImage.setAlpha(highlightAlpha);
		gcImage.setForeground(highlightColor);
		gcImage.setLineWidth(highlightSize);
		gcImage.drawArc(x0 + highlightOffs + outline, y0 + highlightOffs + outline,
				diameter - highlightSize - outline2, diameter - highlightSize - outline2, 0, fullAngle);

		// A dark rim at the edge of the dial face, followed by a thin line just inside the case
		// highlight.
		gcImage.setAlpha(128);
		gcImage.setForeground(shadowColor);
		gcImage.setLineWidth(highlightSize);
		gcImage.drawArc(xBorder, yBorder, innerSize, innerSize, 0, fullAngle);

		gcImage.setLineWidth(1);
		gcImage.drawArc(x0 + highlightSize + outline, y0 + highlightSize + outline,
				diameter - highlightSize * 2 - outline2, diameter - highlightSize * 2 - outline2, 0, fullAngle);


		// Draw the bottom border
		if (style.fullCircle) {
			// For a full circle the needle is clipped to the square around the dial face.
			clippingRect = new Rectangle(xBorder, yBorder, innerSize, innerSize);
		}
		else {
			// Half dials get a case bar of border height under the baseline, with shadow,
			// highlight edges and a dark bottom line.
			gcImage.setAlpha(60);
			gcImage.setBackground(shadowColor);
			gcImage.fillRectangle(x0, cy, diameter, border);

			gcImage.setBackground(caseColor);
			gcImage.setAlpha(255);
			gcImage.fillRectangle(x0 + outline, cy, diameter - outline2, border);

			gcImage.setAlpha(highlightAlpha);
			gcImage.setForeground(highlightColor);
			gcImage.setLineWidth(highlightSize);
			gcImage.drawLine(x0 + highlightOffs + outline, cy, x0 + highlightOffs + outline, cy + border);
			gcImage.drawLine(x0 + diameter - highlightOffs - outline, cy, x0 + diameter - highlightOffs - outline, cy + border);
			gcImage.setLineWidth(1);
			gcImage.drawLine(x0 + outline, cy + 1, x0 + diameter - outline2, cy + 1);


			gcImage.setAlpha(128);
			gcImage.setForeground(shadowColor);
			gcImage.setLineWidth(highlightSize);
			gcImage.drawLine(x0 + outline, cy + border - highlightOffs, x0 + diameter - outline, cy + border - highlightOffs);

			gcImage.setLineWidth(1);
			gcImage.drawLine(xBorder - highlightOffs, cy, x0 + diameter - border + highlightOffs, cy);

			// The needle may only appear above the baseline: from y = border down to cy, across
			// the width of the dial face.
			clippingRect = new Rectangle(xBorder, border, innerSize, cy - border);
		}
		gcImage.dispose();

		// The new image is installed before the old one is disposed, so the control never refers
		// to a released image.
		setBackgroundImage(newImage);

		if (backgroundImg != null) {
			backgroundImg.dispose();
		}
		backgroundImg = newImage;
	}


	/**
	 * Maps a value to degrees counterclockwise from the positive x axis. On a half circle, 0 gives
	 * 180 and maxValue gives 0; on a full circle, 0 gives 240 and maxValue gives -60.
	 */
	private double getAngle(double value) {

		return style.fullAngle / 2 + 90 - value * style.fullAngle / maxValue;
	}



	/**
	 * Timer period in milliseconds for the animator.
	 */
	private static final int TIMER_INTERVAL = 10;
	/**
	 * Set by updateBackground and read by the paint listener and the title placement; they stay 0
	 * until the first rebuild.
	 */
	private int outerRadius;
	int cx;
	int cy;
}
