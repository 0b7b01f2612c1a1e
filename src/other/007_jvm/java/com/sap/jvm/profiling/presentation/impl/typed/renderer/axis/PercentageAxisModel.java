/*
 * Labels axis ticks as locale-formatted percentages, where a tick value of 100000 is 100 percent.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.axis;

import java.text.NumberFormat;
import java.util.Locale;

public class PercentageAxisModel extends DecimalAxisModel {
  public PercentageAxisModel(Locale locale) {
    super(locale);
  }
  
  private NumberFormat getPercentageFormat(int fractionDigits) {
    NumberFormat format = NumberFormat.getPercentInstance(getNumberLocale());
    format.setMinimumFractionDigits(fractionDigits);
    format.setMaximumFractionDigits(fractionDigits);
    
    return format;
  }
  
  @Override
  public String getTickLabel(long tickValue, long tickSize, long min, long max) {
    NumberFormat format;
    // Finer ticks get more fraction digits: a tick size of 1000 is one percent and gets none, 100
    // gets one, 10 gets two, and anything smaller gets three.
    if (tickSize >= 1000) {
      format = getPercentageFormat(0);
    } else if (tickSize >= 100) {
      format = getPercentageFormat(1);
    } else if (tickSize >= 10) {
      format = getPercentageFormat(2);
    } else {
      format = getPercentageFormat(3);
    }
    
    return format.format(tickValue * 0.00001);
  }
}
