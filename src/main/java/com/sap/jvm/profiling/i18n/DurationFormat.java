package com.sap.jvm.profiling.i18n;

/**
 * Various ways to format durations.
 */
public enum DurationFormat
{
  /**
   * Shows time as {@code ddd hh:mm:ss.000} and scale of other numbers
   * is adapted to show total length.
   */
  TOTAL_ADAPITVE,

  /**
   * Uses the smallest unit of this duration to display the whole number.
   */
  BEST_UNIT,

  /**
   * Uses the smallest unit of this duration to display the whole number. This
   * format will use largest unit of this duration (days or hours) to display
   * varying numbers overriding the best feet unit if possible.<br>
   * Actually it compares the given variation with the global variation and
   * displays the bigger variation of both.
   *
   * Example:
   *
   * @param duration
   *          60min +- 25min
   * @param global
   *          24h +- 7h
   * @param actualVariation
   *          25min
   * @result 1.0h +- 25min
   */
  GLOBAL_BEST_UNIT,

  /**
   * Try to display the whole duration in one format as hh:mm:ss.000
   */
  HH_MM_SS,

  /**
   * Always show years. Ignore varying
   */
  ALWAYS_YEARS,

  /**
   * Always show days. Ignore varying
   */
  ALWAYS_DAYS,

  /**
   * Always show hours. Ignore varying
   */
  ALWAYS_HOURS,

  /**
   * Always show minutes. Ignore varying
   */
  ALWAYS_MINUTES,

  /**
   * Always show seconds. Ignore varying
   */
  ALWAYS_SECONDS,

  /**
   * Always show milliseconds. Ignore varying
   */
  ALWAYS_MILLISECONDS,

  /**
   * Always show microseconds. Ignore varying
   */
  ALWAYS_MICROSECONDS,

  /**
   * Always show nanoseconds. Ignore varying
   */
  ALWAYS_NANOSECONDS,

  /**
   * Like TOTAL_ADAPTIE but checks against a global value
   */
  GLOBAL_TOTAL_ADAPITVE,

  /**
   * Duration displayed up to milliseconds precision
   */
  FULL_TO_MILLIS,

  /**
   * Duration displayed up to mircoseconds precision
   */
  FULL_TO_MICROS,

  /**
   * Duration displayed up to nanoseconds precision
   */
  FULL_TO_NANOS,
}
