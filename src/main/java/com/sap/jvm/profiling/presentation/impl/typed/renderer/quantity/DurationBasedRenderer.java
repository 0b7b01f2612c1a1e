/*
 * Renders durations whose base unit is the nanosecond by giving the quantity renderer an
 * eight-step unit ladder from nanoseconds to years, with a step list for each unit. One
 * constructor takes the unit names from the caller and leaves the formatter unset, so all text
 * comes from the superclass. The other uses localized abbreviations and a DurationFormatter, which
 * then produces both cell and axis text.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.DurationFormat;
import com.sap.jvm.profiling.i18n.DurationFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.viewer.ModelViewer;

public abstract class DurationBasedRenderer extends QuantityBasedRenderer {
  /**
   * Every factor is a count of nanoseconds; for example m = 60 * 1000^3 = 60,000,000,000, and a
   * year is fixed at 365 days.
   */
  private final static long ns = 1;
  private final static long us = 1000*ns;
  private final static long ms = 1000*us;
  private final static long s = 1000*ms;
  private final static long m = 60*s;
  private final static long h = 60*m;
  private final static long d = 24*h;
  private final static long y = 365*d;

  /**
   * Step lists per unit: seconds and minutes use the shorter list ending at 20, and every other
   * unit uses the list ending at 500.
   */
  private final static long[] factorsDec = new long[]{1, 2, 5, 10, 20, 50, 100, 200, 500};
  private final static long[] factorsSix = new long[]{1, 2, 5, 10, 20};

  private final DurationFormatter formatter;

  public DurationBasedRenderer(ModelViewer viewer, RendererThemeImpl theme, String tagPrefix,
      String nsUnit, String usUnit, String msUnit, String sUnit, String mUnit, String hUnit, String dUnit, String yUnit){
    super(viewer, theme,
        new String[]{ nsUnit, usUnit, msUnit, sUnit, mUnit, hUnit, dUnit, yUnit },
        new long[]{ ns, us, ms, s, m, h, d, y },
        new long[][]{ factorsDec, factorsDec, factorsDec, factorsSix, factorsSix, factorsDec, factorsDec, factorsDec },
        tagPrefix, -1);
    // A null formatter makes both text methods below defer to the superclass.
    formatter = null;
  }

  public DurationBasedRenderer(ModelViewer viewer, RendererThemeImpl theme, String tagPrefix, DurationFormatter formatter){
    super(viewer, theme,
        new String[]{ I18n.__("Unit|nanoseconds" , "ns"), I18n.__("Unit|microseconds", "µs"), I18n.__("Unit|milliseonds", "ms"),
                      I18n.__("Unit|seconds"     , "s" ), I18n.__("Unit|minutes"     , "m" ), I18n.__("Unit|hours"     , "h" ),
                      I18n.__("Unit|days"        , "d" ), I18n.__("Unit|years"       , "y" ) },
        new long[]{ ns, us, ms, s, m, h, d, y },
        new long[][]{ factorsDec, factorsDec, factorsDec, factorsSix, factorsSix, factorsDec, factorsDec, factorsDec },
        tagPrefix, -1);
    this.formatter = formatter;
  }

  @Override
  protected String getQuantityText(long quantity, long max, int format){
    if(formatter == null){
      return super.getQuantityText(quantity, max, format);
    }else{
      // The format argument is ignored on this path.
      return formatter.getDurationAsString(quantity, max);
    }
  }
  @Override
  protected String getQuantityTextForAxis(long quantity, long max, int format){
    if(formatter == null){
      return super.getQuantityTextForAxis(quantity, max, format);
    }

    DurationFormat durationFormat = null;

    // Formats 0 to 7 pin the axis to one unit, in the same order as the unit arrays; for example,
    // 2 always shows milliseconds.
    switch(format){
    case 0:
      durationFormat = DurationFormat.ALWAYS_NANOSECONDS; break;
    case 1:
      durationFormat = DurationFormat.ALWAYS_MICROSECONDS; break;
    case 2:
      durationFormat = DurationFormat.ALWAYS_MILLISECONDS; break;
    case 3:
      durationFormat = DurationFormat.ALWAYS_SECONDS; break;
    case 4:
      durationFormat = DurationFormat.ALWAYS_MINUTES; break;
    case 5:
      durationFormat = DurationFormat.ALWAYS_HOURS; break;
    case 6:
      durationFormat = DurationFormat.ALWAYS_DAYS; break;
    case 7:
      durationFormat = DurationFormat.ALWAYS_YEARS; break;
    }

    if(durationFormat != null){
      return new DurationFormatter(durationFormat).getDurationAsString(quantity, max);
    }else{
      // Any other format, such as -1, falls back to getQuantityText, which here uses the formatter
      // because it is known to be non-null.
      return getQuantityText(quantity, max, format);
    }
  }
}
