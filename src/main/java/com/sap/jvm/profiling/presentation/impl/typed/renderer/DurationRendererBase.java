/*
 * Turns nanosecond durations into localized text for a renderer, with the unit and decimal places
 * chosen by the configured DurationFormat. The protected getDurationAsString picks seconds,
 * milliseconds, microseconds, nanoseconds or an hours/minutes/seconds layout. Each unit helper
 * scales the value to hundredths of its unit, and the private four-argument getDurationAsString
 * decides the fraction digits from a reference value before dividing by 100. getToolTipString
 * reuses this chain and adds the exact nanosecond count and an optional share of a total. All
 * number formats are built once in the constructor from the theme's number locale and reused on
 * every call.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.DurationAxisModel;
import com.sap.jvm.profiling.presentation.typed.DurationFormat;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.viewer.ModelViewer;

import java.text.NumberFormat;

public abstract class DurationRendererBase extends QuantityRendererBase {

  /**
   * Nanoseconds per unit: a scale of 1 is labelled "ns", so durations passed to this class are
   * counted in nanoseconds.
   */
  private static final long NANO_SCALE=1;

  private static final long MICRO_SCALE=1000;

  private static final long MILLI_SCALE=1000000;

  private static final long SECOND_SCALE=1000000000;

  /**
   * Hours, minutes and seconds expressed in milliseconds, used only after getDurationAdaptive has
   * cut the value down to whole milliseconds.
   */
  private static final int HOUR=3600000;

  private static final int MINUTE=60000;

  private static final int SECONDS=1000;

  private static final int NANOS_PER_MILLI=1000000;

  private final NumberFormat integerFormat;

  /**
   * The percent instance multiplies by 100, so a share of 0.125 prints as 12.50 with the locale's
   * percent sign.
   */
  private final NumberFormat percentageFormat;

  /**
   * Fixed one and two fraction digits, picked by the precision rules of the private
   * getDurationAsString.
   */
  private final NumberFormat durationFormat1;

  private final NumberFormat durationFormat2;

  private final DurationFormat format;

  protected DurationRendererBase(final DurationFormat format,
      final ModelViewer viewer, final RendererThemeImpl theme,
      final TypedModelListener listener) {

    super(listener, new DurationAxisModel(theme.getNumberLocale()));

    this.format=format;

    integerFormat=NumberFormat.getInstance(theme.getNumberLocale());
    percentageFormat=NumberFormat.getPercentInstance(theme.getNumberLocale());
    percentageFormat.setMinimumFractionDigits(2);
    percentageFormat.setMaximumFractionDigits(2);
    durationFormat1=NumberFormat.getInstance(theme.getNumberLocale());
    durationFormat1.setMinimumFractionDigits(1);
    durationFormat1.setMaximumFractionDigits(1);
    durationFormat2=NumberFormat.getInstance(theme.getNumberLocale());
    durationFormat2.setMinimumFractionDigits(2);
    durationFormat2.setMaximumFractionDigits(2);

  }

  protected final String getDurationAsString(final long duration,
      final long maxDuration) {
    if (format == DurationFormat.TOTAL_ADAPITVE
        || format == DurationFormat.BEST_UNIT
        || format == DurationFormat.GLOBAL_BEST_UNIT) {
      // For GLOBAL_BEST_UNIT the unit comes from maxDuration, so values formatted against the same
      // maximum share one unit; the other two adaptive formats use each value itself.
      long baseDuration=format == DurationFormat.GLOBAL_BEST_UNIT
          ? maxDuration : duration;
      // A reference of zero or below falls back to the absolute duration, so negative values still
      // get a unit.
      if (baseDuration <= 0) {
        baseDuration=Math.abs(duration);
      }

      // Only TOTAL_ADAPITVE switches to the hours/minutes/seconds layout, and only above 60 s. The
      // thresholds below are inclusive, so exactly 1,000,000 ns prints in milliseconds.
      if (format == DurationFormat.TOTAL_ADAPITVE
          && baseDuration > 60 * SECOND_SCALE) {
        return getDurationAdaptive(duration);
      }
      if (baseDuration >= SECOND_SCALE) {
        return getDurationAsSeconds(duration, baseDuration, false);
      }
      if (baseDuration >= MILLI_SCALE) {
        return getDurationAsMilliseconds(duration, baseDuration, false);
      }
      if (baseDuration >= MICRO_SCALE) {
        return getDurationAsMicroseconds(duration, baseDuration, false);
      }
      return getDurationAsNanoseconds(duration, baseDuration);
    } else if (format == DurationFormat.HH_MM_SS) {
      return getDurationAdaptive(duration);
    } else if (format == DurationFormat.ALWAYS_SECONDS) {
      // The ALWAYS_ formats pass true for onlyWholeNumbers, so values are truncated: 2.9 s prints
      // as "2 s".
      return getDurationAsSeconds(duration, duration, true);
    } else if (format == DurationFormat.ALWAYS_MILLISECONDS) {
      return getDurationAsMilliseconds(duration, duration, true);
    } else if (format == DurationFormat.ALWAYS_MICROSECONDS) {
      return getDurationAsMicroseconds(duration, duration, true);
    } else {
      // Any other format value falls through to nanoseconds.
      return getDurationAsNanoseconds(duration, duration);
    }
  }

  /**
   * Both numbers arrive in hundredths of the unit. The decimals depend on maxDuration, not on
   * duration. 10000 or more (100 units), or onlyWholeNumbers, gives a truncated integer. Below
   * 1000 (10 units), a reference ending in 00 gives an integer, one ending in 0 gives one decimal,
   * and anything else gives two. Between these, at most one decimal is shown. Example: 1,234,567
   * ns in milliseconds is 123 hundredths; 123 % 10 is 3, so the result is "1.23 ms".
   */
  private String getDurationAsString(final long duration,
      final long maxDuration, final String unit,
      final boolean onlyWholeNumbers) {
    if (onlyWholeNumbers || maxDuration >= 10000) {
      // Long division truncates: 12345 hundredths prints as 123, not as a rounded 123.45.
      return integerFormat.format(duration / 100) + " " + unit;
    } else if (maxDuration < 1000) {
      // The outer test admits both round cases; the inner test separates whole values from values
      // with one significant decimal.
      if (maxDuration % 100 == 0 || maxDuration % 10 == 0) {
        if (maxDuration % 100 == 0) {
          return integerFormat.format(duration / 100) + " " + unit;
        } else {
          return durationFormat1.format(duration / 100.0) + " " + unit;
        }
      } else {
        return durationFormat2.format(duration / 100.0) + " " + unit;
      }

    } else {
      if (maxDuration % 100 == 0) {
        return integerFormat.format(duration / 100) + " " + unit;
      } else {
        return durationFormat1.format(duration / 100.0) + " " + unit;
      }
    }
  }

  /**
   * The value and the reference are scaled the same way, so the precision rules compare matching
   * numbers. Multiplying before dividing keeps two decimals through integer division: 2,500,000 ns
   * becomes 250 hundredths of a millisecond, shown as "2.5 ms".
   */
  private String getDurationAsSeconds(final long duration,
      final long maxDuration, final boolean onlyWholeNumbers) {
    return getDurationAsString(duration * 100 / SECOND_SCALE, maxDuration * 100
        / SECOND_SCALE, I18n.__("Unit|short|second", "s"), onlyWholeNumbers);
  }

  private String getDurationAsMilliseconds(final long duration,
      final long maxDuration, final boolean onlyWholeNumbers) {
    return getDurationAsString(duration * 100 / MILLI_SCALE, maxDuration * 100
        / MILLI_SCALE, I18n.__("Unit|short|millisecond", "ms"),
        onlyWholeNumbers);
  }

  private String getDurationAsMicroseconds(final long duration,
      final long maxDuration, final boolean onlyWholeNumbers) {

    return getDurationAsString(duration * 100 / MICRO_SCALE, maxDuration * 100
        / MICRO_SCALE, I18n.__("Unit|short|microsecond", "us"),
        onlyWholeNumbers);
  }

  private String getDurationAsNanoseconds(final long duration,
      final long maxDuration) {
    // Scaling by 100 and then dividing by 100 returns the original count, so nanoseconds always
    // print as whole numbers.
    return getDurationAsString(duration * 100 / NANO_SCALE, maxDuration * 100
        / NANO_SCALE, I18n.__("Unit|short|nanosecond", "ns"), true);
  }

  /**
   * Truncates to whole milliseconds before splitting. The sign comes from the original value and
   * the parts from its absolute value. Example: 3,723,456,000,000 ns is 3,723,456 ms, which gives
   * 1 h, 2 min, 3 s and 456 ms and prints as "1h 02m 03.456s".
   */
  private String getDurationAdaptive(final long theDuration) {
    String result=null;
    final String sign=theDuration < 0 ? "-" : "";
    long duration=Math.abs(theDuration / NANOS_PER_MILLI);

    final long hours=duration / HOUR;
    duration-=hours * HOUR;
    final long minutes=duration / MINUTE;
    duration-=minutes * MINUTE;
    final long seconds=duration / SECONDS;
    duration-=seconds * SECONDS;

    // Leading zero units are left out, but seconds and milliseconds always appear, so 456 ms alone
    // prints as "0.456s".
    if (hours > 0) {

      result=I18n.__(
          "DurationFormat|sign_hr_min_sec_ms",
          "{0}{1,number}h {2,number,00}m {3,number,00}.{4,number,000}s", sign,
          hours, minutes, seconds, duration);

    } else if (minutes > 0) {

      result=I18n.__("DurationFormat|sign_min_sec_ms",
          "{0}{1,number}m {2,number,00}.{3,number,000}s", sign, minutes,
          seconds, duration);

    } else {
      result=I18n.__("DurationFormat|sign_sec_ms",
          "{0}{1,number}.{2,number,000}s", sign, seconds, duration);
    }
    return result;

  }

  /**
   * The value serves as its own reference, so GLOBAL_BEST_UNIT behaves like BEST_UNIT here. The
   * exact nanosecond count is added in parentheses only when it differs from the best-unit text,
   * e.g. "2.5 ms (2,500,000 ns)", with grouping that depends on the locale.
   */
  protected final String getToolTipString(final long duration,
      final long overallDuration) {
    // Try to format the number as the 'best' unit as the description does not
    // contain this scaling/division
    final String bestText=getDurationAsString(duration, duration);
    final String text=getDurationAsNanoseconds(duration, duration);
    String result=bestText.equals(text) ? text : bestText + " (" + text + ")";

    // An overall duration of zero or less, such as the -1 passed by ElapsedTimeRenderer, skips the
    // share and avoids a division by zero.
    if (overallDuration <= 0) {
      return result;
    }

    // The 1.0 factor forces floating-point division, so 250 of 1000 ns gives 0.25, shown as
    // 25.00%.
    result=result
        + " "
        + percentageFormat.format(1.0 * duration
            / overallDuration);
    return result;
  }

}
