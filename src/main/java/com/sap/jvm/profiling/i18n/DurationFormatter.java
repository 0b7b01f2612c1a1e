package com.sap.jvm.profiling.i18n;

import java.text.NumberFormat;

/**
 * A duration formatter that transforms nanoseconds into a reasonably compact
 * and meaningful string presentation.
 */
public class DurationFormatter {
	/** 1 nanosecond, as nanoseconds. */
	private static final long NANO_SCALE	= 1;
	/** 1 microsecond, as nanoseconds. */
	private static final long MICRO_SCALE	= 1000L * NANO_SCALE;
	/** 1 millisecond, as nanoseconds. */
	private static final long MILLI_SCALE	= 1000L * MICRO_SCALE;
	/** 1 second, as nanoseconds. */
	private static final long SECOND_SCALE	= 1000L * MILLI_SCALE;
	/** 1 minute, as nanoseconds. */
	private static final long MINUTE_SCALE	= 60L * SECOND_SCALE;
	/** 1 hour, as nanoseconds. */
	private static final long HOUR_SCALE	= 60L * MINUTE_SCALE;
	/** 1 day, as nanoseconds. */
	private static final long DAY_SCALE		= 24L * HOUR_SCALE;
	/** 1 year, as nanoseconds (ignoring leap years and leap seconds). */
	private static final long YEAR_SCALE	= 365L * DAY_SCALE;

	/** 1 day, as milliseconds. */
	private static final int DAY			= 24*60*60*1000;
	/** 1 hour, as milliseconds. */
	private static final int HOUR			= 60*60*1000;
	/** 1 minute, as milliseconds. */
	private static final int MINUTE		= 60*1000;
	/** 1 second, as milliseconds. */
	private static final int SECONDS		= 1000;
	/** 1 millisecond, as nanoseconds. */
	private static final int NANOS_PER_MILLI = 1_000_000;

	/** Integer format for the current locale */
	private final NumberFormat integerFormat;

	/** Percentage format for the current locale */
	private final NumberFormat percentageFormat;

	/** Format with one fraction digit for the current locale */
	private final NumberFormat durationFormat1;

	/** Format with two fraction digits for the current locale */
	private final NumberFormat durationFormat2;

	/** The duration format to use */
	private final DurationFormat format;

	/* Time scale translations */
	static final String nsUnit		= I18n._ss("Unit|nanoseconds", "ns");
	/**
	 * Unit strings are resolved through I18n once, when the class is initialized.
	 */
	static final String usUnit		= I18n.
		_ss("Unit|microseconds", "\u00b5s");
	static final String msUnit		= I18n._ss("Unit|milliseconds", "ms");
	static final String sUnit		= I18n._ss("Unit|seconds", "s");
	static final String mUnit		= I18n._ss("Unit|minutes", "m");
	static final String hUnit		= I18n._ss("Unit|hours", "h");
	static final String dUnit		= I18n._ss("Unit|days", "d");
	static final String yUnit		= I18n._ss("Unit|years", "y");

	/** Format for adaptive durations with seconds */
	static final String sPattern =
		I18n._ss("DurationFormat|sign_sec_ms",
			 "{0}{1,number}\u200as\u2002{2,number}\u200ams");

	/** Format for adaptive durations with seconds, displayed without using
	 *  the value zero.
	 */
	static final String sPattern_zero =
		I18n._ss("DurationFormat|sign_ms",
			 "{0}{1,number}\u200ams");


	/** Reusable message format for adaptive durations with minutes */
	static final String mPattern =
			I18n._ss("DurationFormat|sign_min_sec",
					 "{0}{1,number}\u200am\u2002{2,number}\u200as");

	/** Format for adaptive durations with minutes, displayed without using
	 *  the value zero.
	 */
	static final String mPattern_zero =
		I18n._ss("DurationFormat|sign_sec",
			 "{0}{1,number}\u200as");


	/** Reusable message format for adaptive durations with hours */
	static final String hPattern =
		I18n._ss("DurationFormat|sign_hr_min",
				 "{0}{1,number}\u200ah\u2002{2,number}\u200am");

	/** Format for adaptive durations with hours, displayed without using
	 *  the value zero.
	 */
	static final String hPattern_zero =
			I18n._ss("DurationFormat|sign_min",
				 "{0}{1,number}\u200am");


	/** Reusable message format for adaptive durations with days */
	static final String dPattern =
		I18n.
		_ss("DurationFormat|sign_day_hr", "{0}{1,number}\u200ad\u2002{2,number}\u200ah");

	/** Format for adaptive durations with days, displayed without using
	 *  the value zero.
	 */
	static final String dPattern_zero =
		I18n._ss("DurationFormat|sign_hr",
				 "{0}{1,number}\u200ah");

	/** Format for durations with days, hours and minutes */
	static final String dhhmmPattern =
		I18n.
		_ss("DurationFormat|sign_day_hr_min", "{0}{1,number}\u200ad\u2002{2,number,00}:{3,number,00}");


	/** Format for durations as hours, minutes and seconds */
	static final String hhmmssPattern =
		I18n._ss("DurationFormat|sign_hr:min:sec",
				 "{0}{1,number,00}:{2,number,00}:{3,number,00}");

	/**
	 * Creates a new duration formatter.
	 *
	 * @param format The desired duration format.
	 */
	public DurationFormatter(DurationFormat format) {
		this.format = format;

		// The locale is read once here, so later locale changes do not affect an existing
		// formatter.
		integerFormat = NumberFormat.getInstance(I18n.getLocale());

		percentageFormat = NumberFormat.getPercentInstance(I18n.getLocale());
		// Minimum and maximum digits are set to the same value so that trailing zeros are kept and
		// columns line up, as in 12.50%.
		percentageFormat.setMinimumFractionDigits(2);
		percentageFormat.setMaximumFractionDigits(2);

		durationFormat1 = NumberFormat.getInstance(I18n.getLocale());
		durationFormat1.setMinimumFractionDigits(1);
		durationFormat1.setMaximumFractionDigits(1);

		durationFormat2 = NumberFormat.getInstance(I18n.getLocale());
		durationFormat2.setMinimumFractionDigits(2);
		durationFormat2.setMaximumFractionDigits(2);
	}

	/**
	 * Returns a string representation of the given duration.
	 *
	 * @param duration The duration to format, in nanoseconds.
	 *
	 * @return The duration formatted as a string.
	 */
	public final String getDurationAsString(long duration) {
		// With maxDuration equal to duration, the GLOBAL variants behave like their per-value
		// counterparts.
		return getDurationAsString(duration, duration);
	}

	/**
	 * Returns a string representation of the given duration.
	 *
	 * @param duration The duration to format, in nanoseconds.
	 * @param maxDuration The maximum duration which is displayed,
	 *        in nanoseconds.
	 *
	 * @return The duration formatted as a string
	 */
	public final String getDurationAsString(long duration, long maxDuration)
	{
		if (format == DurationFormat.TOTAL_ADAPITVE ||
			format == DurationFormat.GLOBAL_TOTAL_ADAPITVE ||
			format == DurationFormat.BEST_UNIT ||
			format == DurationFormat.GLOBAL_BEST_UNIT)
		{
			// For the GLOBAL variants the unit comes from maxDuration, so a column of values can
			// share one unit. The other variants choose per value.
			long baseDuration =
				(format == DurationFormat.GLOBAL_BEST_UNIT  ||
				 format == DurationFormat.GLOBAL_TOTAL_ADAPITVE) ?
				maxDuration :
				duration;

			// When the base is zero or negative, the unit is picked from the magnitude of
			// duration, so negative values get the same unit as their positive counterparts.
			if (baseDuration <= 0) {
				baseDuration = Math.abs(duration);
			}


			// The adaptive form is used only when the base is strictly longer than one minute.
			// Exactly 60 s still falls through to the seconds branch.
			if ((format == DurationFormat.TOTAL_ADAPITVE ||
				 format == DurationFormat.GLOBAL_TOTAL_ADAPITVE) &&
				baseDuration > 1 * MINUTE_SCALE)
			{
				return getDurationAdaptive(duration, baseDuration);
			} else if (baseDuration >= 1 * SECOND_SCALE) {
				return getDurationAsSeconds(duration, baseDuration, false);
			} else if (baseDuration >= 1 * MILLI_SCALE) {
				return getDurationAsMilliseconds(duration, baseDuration, false);
			} else if (baseDuration >= 1 * MICRO_SCALE) {
				return getDurationAsMicroseconds(duration, baseDuration, false);
			} else {
				return getDurationAsNanoseconds(duration, baseDuration);
			}
		} else if (format == DurationFormat.HH_MM_SS) {
			return getDurationHHMMSS(duration);
		} else if (format == DurationFormat.ALWAYS_YEARS) {
			// The ALWAYS variants force whole numbers, so the fraction is truncated, for example
			// 90 minutes in ALWAYS_HOURS gives 1 h.
			return getDurationAsYears(duration, duration, true);
		} else if (format == DurationFormat.ALWAYS_DAYS) {
			return getDurationAsDays(duration, duration, true);
		} else if (format == DurationFormat.ALWAYS_HOURS) {
			return getDurationAsHours(duration, duration, true);
		} else if (format == DurationFormat.ALWAYS_MINUTES) {
			return getDurationAsMinutes(duration, duration, true);
		} else if (format == DurationFormat.ALWAYS_SECONDS) {
			return getDurationAsSeconds(duration, duration, true);
		} else if (format == DurationFormat.ALWAYS_MILLISECONDS) {
			return getDurationAsMilliseconds(duration, duration, true);
		} else if (format == DurationFormat.ALWAYS_MICROSECONDS) {
			return getDurationAsMicroseconds(duration, duration, true);
		} else if (format == DurationFormat.FULL_TO_MILLIS) {
			return getDurationFull(duration, MILLI_SCALE);
		} else if (format == DurationFormat.FULL_TO_MICROS) {
			return getDurationFull(duration, MICRO_SCALE);
		} else if (format == DurationFormat.FULL_TO_NANOS) {
			return getDurationFull(duration, NANO_SCALE);
		} else {
			// This is the fallback for any other value of format, including null, since every
			// comparison above uses ==.
			return getDurationAsNanoseconds(duration, duration);
		}
	}

	/**
	 * Values arrive in hundredths of the target unit, and maxDuration decides the digits. At 10000
	 * or more (100 units and up) only whole numbers are shown. Below 1000 (under 10 units) a
	 * multiple of 100 shows no fraction, a multiple of 10 one digit, anything else two. In
	 * between, one digit unless it is a multiple of 100. For example, 1.239 s scales to 123 and
	 * shows as 1.23 s, 12.3 s scales to 1230 and shows as 12.3 s, and 250 s shows as 250 s.
	 */
	private String getDurationAsString(long duration, long maxDuration,
		String unit, boolean onlyWholeNumbers)
	{
		/*
		 * The basic idea is to display one digit, but omit the digit if it
		 * is a zero. If, however, we must display a value in the maximum
		 * range, we display all positions, even if a position has value zero.
		 */
		if(onlyWholeNumbers || maxDuration >= 10000)
			synchronized (integerFormat) {
				// Integer division drops the fraction instead of rounding, so 199 hundredths
				// prints as 1.
				return integerFormat.format(duration / 100) + DataFormatter.UNIT_SEP + unit;
			}
		if(maxDuration < 1000)
			if(maxDuration % 100 == 0 || maxDuration % 10 == 0)
				if(maxDuration % 100 == 0)
					synchronized (integerFormat) {
						return integerFormat.format(duration / 100) +
							DataFormatter.UNIT_SEP + unit;
					}
				else
					synchronized (durationFormat1) {
						// The fraction digits come from the hundredths already truncated by the
						// caller, so the output is cut off, not rounded.
						return durationFormat1.format(duration / 100.0) +
							DataFormatter.UNIT_SEP + unit;
					}
			else
				synchronized (durationFormat2) {
					return durationFormat2.format(duration / 100.0) +
						DataFormatter.UNIT_SEP + unit;
				}
		else if(maxDuration % 100 != 0)
			synchronized (durationFormat1) {
				return durationFormat1.format(duration / 100.0) +
					DataFormatter.UNIT_SEP + unit;
			}
		else
			synchronized (integerFormat) {
				return integerFormat.format(duration / 100) +
					DataFormatter.UNIT_SEP + unit;
			}
	}

	private String getDurationAsYears(long duration, long maxDuration, boolean onlyWholeNumbers) {
		// Scaling by 100 before dividing keeps two decimal places in a long. The product stays in
		// range only for magnitudes up to Long.MAX_VALUE / 100 ns, about 2.9 years.
		return getDurationAsString(duration * 100 / YEAR_SCALE,
			maxDuration *  100 / YEAR_SCALE, yUnit, onlyWholeNumbers);
	}

	private String getDurationAsDays(long duration, long maxDuration, boolean onlyWholeNumbers) {
		return getDurationAsString(duration * 100 / DAY_SCALE,
			maxDuration *  100 / DAY_SCALE, dUnit, onlyWholeNumbers);
	}

	private String getDurationAsHours(long duration, long maxDuration, boolean onlyWholeNumbers) {
		return getDurationAsString(duration * 100 / HOUR_SCALE,
			maxDuration *  100 / HOUR_SCALE, hUnit, onlyWholeNumbers);
	}

	private String getDurationAsMinutes(long duration, long maxDuration, boolean onlyWholeNumbers) {
		return getDurationAsString(duration * 100 / MINUTE_SCALE,
			maxDuration *  100 / MINUTE_SCALE, mUnit, onlyWholeNumbers);
	}

	private String getDurationAsSeconds(long duration, long maxDuration, boolean onlyWholeNumbers) {
		return getDurationAsString(duration * 100 / SECOND_SCALE,
			maxDuration *  100 / SECOND_SCALE, sUnit, onlyWholeNumbers);
	}

	private String getDurationAsMilliseconds(long duration, long maxDuration, boolean onlyWholeNumbers) {
		return getDurationAsString(duration * 100 / MILLI_SCALE,
			maxDuration *  100 / MILLI_SCALE, msUnit, onlyWholeNumbers);
	}

	private String getDurationAsMicroseconds(long duration, long maxDuration, boolean onlyWholeNumbers) {
		return getDurationAsString(duration * 100 / MICRO_SCALE,
			maxDuration *  100 / MICRO_SCALE, usUnit, onlyWholeNumbers);
	}

	private String getDurationAsNanoseconds(long duration, long maxDuration) {
		return getDurationAsString(duration * 100 / NANO_SCALE,
				maxDuration *  100 / NANO_SCALE, nsUnit, true);
	}

	/**
	 * The unit pair is chosen from baseDuration, so all values sharing one base get the same
	 * units. When the larger unit of duration is 0, only the smaller unit is shown. For example, a
	 * base of 2 days and a duration of 5 h gives "5 h" through dPattern_zero. Parts below the
	 * smaller unit are dropped, so 90,500 ms with the same base shows as 1 m 30 s.
	 */
	private String getDurationAdaptive(long duration, long baseDuration) {
		String	sign = duration < 0 ? "-" : "";
		// The division truncates toward zero before abs, so the millisecond parts are magnitudes
		// and the sign is carried separately in sign.
		long		dMillis = Math.abs(duration / NANOS_PER_MILLI);
		long		bMillis = Math.abs(baseDuration / NANOS_PER_MILLI);
		long		days, hours, min, sec, millis;
		long		baseDays, baseHours, baseMinutes;
		String	result = null;

		days = dMillis / DAY;
		dMillis -= days * DAY;
		baseDays = bMillis / DAY;
		bMillis -= baseDays * DAY;

		hours = dMillis / HOUR;
		dMillis -= hours * HOUR;
		baseHours = bMillis / HOUR;
		bMillis -= baseHours * HOUR;

		min = dMillis / MINUTE;
		dMillis -= min * MINUTE;
		baseMinutes = bMillis / MINUTE;
		bMillis -= baseMinutes * MINUTE;

		sec = dMillis / SECONDS;
		millis = dMillis - sec * SECONDS;

		if (baseDays > 0) {
			result = days == 0 ?
				I18n.formatText(dPattern_zero, sign, hours) :
				I18n.formatText(dPattern, sign, days, hours);
		}
		else if(baseHours > 0) {
			result = hours == 0 ?
				I18n.formatText(hPattern_zero, sign, min) :
				I18n.formatText(hPattern, sign, hours, min);
		}
		else if(baseMinutes > 0) {
			result = min == 0 ?
				I18n.formatText(mPattern_zero, sign, sec) :
				I18n.formatText(mPattern, sign, min, sec);
		}
		else {
			result = sec == 0 ?
				I18n.formatText(sPattern_zero, sign, millis) :
				I18n.formatText(sPattern, sign, sec, millis);
		}

		return result;
	}

	/**
	 * precision is the smallest scale shown, and parts below it are computed but not appended. A
	 * magnitude below precision prints as 0 in the unit of precision. Years are appended whenever
	 * the magnitude reaches one year, whatever the precision.
	 */
	private String getDurationFull(long duration, long precision) {
		final String sign = duration < 0 ? "-" : "";
		final long absDuration = Math.abs(duration);

		long nanos = absDuration;

		final long years = absDuration / YEAR_SCALE;
		nanos = nanos - years * YEAR_SCALE;
		final long days = nanos / DAY_SCALE;
		nanos = nanos - days * DAY_SCALE;
		final long hours = nanos / HOUR_SCALE;
		nanos = nanos - hours * HOUR_SCALE;
		final long minutes = nanos / MINUTE_SCALE;
		nanos = nanos - minutes * MINUTE_SCALE;
		final long seconds = nanos / SECOND_SCALE;
		nanos = nanos - seconds * SECOND_SCALE;
		final long millis = nanos / MILLI_SCALE;
		nanos = nanos - millis * MILLI_SCALE;
		final long micros = nanos / MICRO_SCALE;
		nanos = nanos - micros * MICRO_SCALE;

		final StringBuilder result = new StringBuilder(sign);
		if (absDuration < precision) {
			result.append("0\u200a");
			if (precision >= YEAR_SCALE) {
				result.append(yUnit);
			} else if (precision >= DAY_SCALE) {
				result.append(dUnit);
			} else if (precision >= HOUR_SCALE) {
				result.append(hUnit);
			} else if (precision >= MINUTE_SCALE) {
				result.append(mUnit);
			} else if (precision >= SECOND_SCALE) {
				result.append(sUnit);
			} else if (precision >= MILLI_SCALE) {
				result.append(msUnit);
			} else if (precision >= MICRO_SCALE) {
				result.append(usUnit);
			} else if (precision >= NANO_SCALE) {
				result.append(nsUnit);
			}
		} else {
			if (absDuration >= YEAR_SCALE) {
				result.append(years).append('\u200a').append(yUnit);
				result.append('\u2002');
			}
			if (absDuration >= DAY_SCALE && precision <= DAY_SCALE) {
				result.append(days).append('\u200a').append(dUnit);
				result.append('\u2002');
			}
			if (absDuration >= HOUR_SCALE && precision <= HOUR_SCALE) {
				result.append(hours).append('\u200a').append(hUnit);
				result.append('\u2002');
			}
			if (absDuration >= MINUTE_SCALE && precision <= MINUTE_SCALE) {
				result.append(minutes).append('\u200a').append(mUnit);
				result.append('\u2002');
			}
			if (absDuration >= SECOND_SCALE && precision <= SECOND_SCALE) {
				result.append(seconds).append('\u200a').append(sUnit);
				result.append('\u2002');
			}
			if (absDuration >= MILLI_SCALE && precision <= MILLI_SCALE) {
				result.append(millis).append('\u200a').append(msUnit);
				result.append('\u2002');
			}
			if (absDuration >= MICRO_SCALE && precision <= MICRO_SCALE) {
				result.append(micros).append('\u200a').append(usUnit);
				result.append('\u2002');
			}
			if (precision <= NANO_SCALE) {
				result.append(nanos).append('\u200a').append(nsUnit);
			}
		}
		return I18n.sanitize(result.toString());
	}

	/**
	 * Hours stay below 24 here because whole days are split off first.
	 */
	private String getDurationHHMMSS(long duration) {
		final String	sign = duration < 0 ? "-" : "";
		long		dMillis = Math.abs(duration / NANOS_PER_MILLI);
		long		days, hours, min, sec, millis;
		String	result = null;

		days = dMillis / DAY;
		dMillis -= days * DAY;

		hours = dMillis / HOUR;
		dMillis -= hours * HOUR;

		min = dMillis / MINUTE;
		dMillis -= min * MINUTE;

		sec = dMillis / SECONDS;
		millis = dMillis - sec * SECONDS;

		if (days > 0) {
			// dhhmmPattern only uses arguments 0 to 3, so seconds are not displayed once the
			// duration reaches a day.
			result = I18n.formatText(dhhmmPattern, sign, days, hours, min, sec);
		} else {
			result = I18n.formatText(hhmmssPattern, sign, hours, min, sec);
		}

		return result;
	}

	/**
	 * Returns a string representation of the duration which is appropriate
	 * for a tooltip. The best-unit text is combined with the numeric value,
	 * i.e. {@link #getDurationAsNanoseconds(long, long)}, if both differ.
	 * If an overall duration is specified, a percentage which relates the
	 * duration to the overall duration is appended.
	 *
	 * @param duration The duration to format, in nanoseconds.
	 * @param overallDuration The overall duration, in nanoseconds.
	 *
	 * @return A localized representation of the combined durations.
	 */
	public final String getToolTipString(long duration, long overallDuration) {
		final String bestText = getDurationAsString(duration, duration);
		final String text = getDurationAsNanoseconds(duration, duration);
		// The nanosecond text is added only when it differs from the best-unit text, so nothing is
		// repeated for very short durations or when this formatter already uses nanoseconds.
		final String result =
			bestText.equals(text) ? text : bestText + " (" + text + ")";
		// A zero or negative overall duration skips the percentage, which also avoids dividing by
		// zero.
		if (overallDuration <= 0) {
			return result;
		}
		// The percent format multiplies by 100 itself, so the plain ratio is passed in: 250 of
		// 1000 gives 0.25, shown as 25.00% in the locale's notation.
		final double percentage = 1.0 * duration / overallDuration;

		// NumberFormat instances are not thread-safe, and these formats are shared by every caller
		// of this formatter, so each use is locked on the instance.
		synchronized (percentageFormat) {
			return result + " " + percentageFormat.format(percentage);
		}
	}
}
