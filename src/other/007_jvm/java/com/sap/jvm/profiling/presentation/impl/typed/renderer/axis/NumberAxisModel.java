/*
 * Axis model for plain counts that scales labels by thousands, millions or billions according to
 * the axis maximum, and reports the chosen scale as a caption suffix.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.axis;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Axis model for plain numbers, scaled to thousands, millions or billions.
 */
public final class NumberAxisModel extends DecimalAxisModel {

  private final String[] suffixes;
  
  public NumberAxisModel(Locale locale) {
    super(locale);
    suffixes = new String[] { " (in thousands)", " (in millions)", " (in billions)"};
  }
  
  public NumberAxisModel(Locale locale, String thousands, String millions, String billions) {
    super(locale);
    suffixes = new String[] { thousands, millions, billions};
  }
  
  private long getScale(long min, long max) {
    // Only max decides the scale, and reaching 4000 of a unit moves to the next one. So max 5,000
    // uses thousands, while max 3,999 stays unscaled.
    if (max < 4000L) {
      return 1L;
    }
    if (max < 4000L*1000L) {
      return 1000L;
    }
    if (max < 4000L*1000L*1000L) {
      return 1000L*1000L;
    }
    return 1000L*1000L*1000L;
  }
  
  private String getTitleSuffixForScale(long scale) {
    if (scale == 1L) {
      return "";
    }
    if (scale == 1000L) {
      return suffixes[0];
    }
    if (scale == 1000L*1000L) {
      return suffixes[1];
    }
    return suffixes[2];
  }

  private NumberFormat getNumberFormat(long scale, long tickSize) {
    return NumberFormat.getNumberInstance(getNumberLocale());
  }
  
  @Override
  public String getTickLabel(long tickValue, long tickSize, long min, long max) {
    long scale = getScale(min, max);
    // Division is done in floating point, so with scale 1000 a tick of 2,500 is labelled 2.5.
    return getNumberFormat(scale, tickSize).format(1.0 * tickValue / scale);
  }

  @Override
  public String getCaptionSuffix(long min, long max) {
    long scale = getScale(min, max);
    String suffix = getTitleSuffixForScale(scale);
    // With scale 1 the suffix is empty and the caption gets only a space.
    return " " + suffix;
  }
}
