/*
 * Draws a horizontal data axis with a major tick every 5·10^k data units and nine minor ticks
 * between each pair, and captions each major tick through the caption provider. While painting, it
 * records each tick's pixel position and data value. getToolTip later uses that record to turn a
 * pixel back into a data value. paintAxis must therefore run before getToolTip, since the mapping
 * list, widthInPixel and widthInDataUnit are only set there.
 */
package com.sap.jvm.profiling.ui.graph.axes;

import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;

public class FlameGraphAxis {

	/**
	 * Gap in pixels between a major tick line and the left edge of its caption.
	 */
	private static final int PIXEL_SHIFT_OF_DATA_CAPTION = 2;
	private final Renderer renderer;
	private long widthInDataUnit;
	private int widthInPixel;
	/**
	 * Set by each paintAxis call that gets past its early returns; stays 0 until then.
	 */
	private long majorIntervalWidthInDataUnit;

	private static final class ValueInPixelToInDataUnitMapping {
		private final int valueInPixel;
		private final long valueInDataUnit;

		ValueInPixelToInDataUnitMapping(int valueInPixel, long valueInDataUnit) {
			this.valueInPixel = valueInPixel;
			this.valueInDataUnit = valueInDataUnit;
		}
	}

	private final ArrayList<ValueInPixelToInDataUnitMapping> valueInPixelToInDataUnitMapping = new ArrayList<>();

	public FlameGraphAxis(Renderer renderer) {
		super();
		this.renderer = renderer;
	}

	public long getMajorIntervalWidthInDataUnit() {
		return majorIntervalWidthInDataUnit;
	}

	public void paintAxis(long minValueInDataUnit, long maxValueInDataUnit,
			FlameGraphAxisCaptionProvider flameGraphAxisCaptionProvider) {
		if (minValueInDataUnit >= maxValueInDataUnit) {
			return;
		}
		widthInPixel = renderer.getWidth();
		// Twice the width of the caption for the maximum value decides how many major intervals
		// fit, e.g. an 800 px wide axis and a 40 px caption give 800 / 80 = 10 spaces.
		long maxStringWidthInPixel = 2
				* renderer.getStringWidth(flameGraphAxisCaptionProvider.provideCaption(maxValueInDataUnit, 0L));
		long spaces = widthInPixel / maxStringWidthInPixel;
		if (spaces == 0) {
			return;
		}
		widthInDataUnit = maxValueInDataUnit - minValueInDataUnit;
		// The raw interval is replaced by 5 followed by as many zeros as it has digits minus one.
		// For example, 12345 units over 10 spaces gives 1234 (four digits), which becomes 5000; a
		// raw value of 0 becomes 5.
		majorIntervalWidthInDataUnit = widthInDataUnit / spaces;
		int numbers = String.valueOf(majorIntervalWidthInDataUnit).length();
		majorIntervalWidthInDataUnit = (long) (5 * Math.pow(10, (numbers - 1)));
		float minorIntervalWidthInDataUnit = majorIntervalWidthInDataUnit / 10f;
		valueInPixelToInDataUnitMapping.clear();
		renderer.setForeground(Color.BLACK);
		int majorValueInPixel = 0;
		long majorIndex = -1;
		// The loop stops only after a major tick reaches or passes the right edge, so the last
		// major tick and its minor ticks may lie beyond the visible width.
		do {
			majorIndex++;
			long majorValueInDataUnit = majorIndex * majorIntervalWidthInDataUnit;
			String caption = flameGraphAxisCaptionProvider
					.provideCaption(minValueInDataUnit + majorValueInDataUnit, majorIntervalWidthInDataUnit);
			majorValueInPixel = calculateValueInPixel(majorValueInDataUnit);
			// Only captions that fit completely before the right edge are drawn; tick lines are
			// drawn either way.
			if (canWholeStringBeDrawnOnScreen(renderer.getStringWidth(caption), majorValueInPixel, widthInPixel)) {
				renderer.drawString(caption, majorValueInPixel + PIXEL_SHIFT_OF_DATA_CAPTION, renderer.getHeight());
			}
			// Mappings are appended in increasing pixel order, which the scan in
			// calculateValueInDataUnit depends on.
			valueInPixelToInDataUnitMapping
					.add(new ValueInPixelToInDataUnitMapping(majorValueInPixel, minValueInDataUnit + majorValueInDataUnit));
			renderer.drawLine(majorValueInPixel, renderer.getHeight(), majorValueInPixel, 2);
			for (long minorIndex = 1; minorIndex <= 9; minorIndex++) {
				long minorValueInDataUnit = (long) (majorValueInDataUnit
						+ minorIndex * minorIntervalWidthInDataUnit);
				int minorValueInPixel = calculateValueInPixel(minorValueInDataUnit);
				valueInPixelToInDataUnitMapping.add(
						new ValueInPixelToInDataUnitMapping(minorValueInPixel, minValueInDataUnit + minorValueInDataUnit));
				renderer.drawLine(minorValueInPixel, renderer.getHeight() / 2, minorValueInPixel, 2);
			}
		} while (majorValueInPixel < widthInPixel);
	}

	private boolean canWholeStringBeDrawnOnScreen(int stringLengthInPixel, int valueInPixel, int widthInPixel) {
		if (stringLengthInPixel + valueInPixel + PIXEL_SHIFT_OF_DATA_CAPTION <= widthInPixel) {
			return true;
		}
		return false;
	}

	/**
	 * Multiplies before dividing in long arithmetic and truncates. For example, 5000 units at 800
	 * px over 12345 units gives 4000000 / 12345 = 324.
	 */
	private int calculateValueInPixel(long valueInDataUnit) {
		return (int) (valueInDataUnit * widthInPixel / widthInDataUnit);
	}

	/**
	 * Takes the last recorded tick at or left of the pixel and adds the remaining pixels, scaled
	 * linearly to data units. This needs at least one mapping at or left of the pixel; the first
	 * mapping recorded is at pixel 0.
	 */
	private long calculateValueInDataUnit(int valueInPixel) {
		ValueInPixelToInDataUnitMapping greatestOfSmallestMapping = null;
		for (ValueInPixelToInDataUnitMapping mapping : valueInPixelToInDataUnitMapping) {
			if (mapping.valueInPixel > valueInPixel) {
				break;
			}
			greatestOfSmallestMapping = mapping;
		}
		int missingDifferenceInPixel = valueInPixel - greatestOfSmallestMapping.valueInPixel;
		return greatestOfSmallestMapping.valueInDataUnit + missingDifferenceInPixel * widthInDataUnit / widthInPixel;
	}

	/**
	 * The caption is formatted with the major interval from the most recent paint.
	 */
	public String getToolTip(int valueInPixel, FlameGraphAxisCaptionProvider flameGraphAxisCaptionProvider) {
		long valueInDataUnit = calculateValueInDataUnit(valueInPixel);
		return flameGraphAxisCaptionProvider.provideCaption(valueInDataUnit,
				majorIntervalWidthInDataUnit);
	}

}
