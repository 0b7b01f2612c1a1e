package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;

import java.util.regex.Matcher;

/**
 * Parses a number with a B, KB, MB or GB suffix into bytes, using decimal factors.
 */
class MemoryNumber{
	private long valueBytes;

	private static final String NUMBER_ID = "NUMBER";
	private static final String MEMORY_ID = "MEMORY";
	private static final Expression memoryExpr =
			new Expression(
					"234234.04 KB",
					new Expression.Value<Double>(NUMBER_ID, Expression.NUMBER_FLOAT, Double.class),
					new Expression.Value<String>(MEMORY_ID, Expression.MEMORY, String.class));
	/**
	 * get the regex to parse memory values with unit (like KB) at the end 
	 * */
	public static String getRegex(){
		return memoryExpr.getRegex();
	}
	
	/** parse a value like 10 GB */
	public MemoryNumber(String valueParts) throws ThreadDumpFormatException{
		Matcher m = memoryExpr.match(valueParts);
		
		final Double floatValueBytes = (Double) memoryExpr.getValue(NUMBER_ID).getValue(m);
		// Upper-cased because the pattern is case-insensitive, so kb or Mb also match.
		final String unit = ((String) memoryExpr.getValue(MEMORY_ID).getValue(m)).toUpperCase();
		/// convert unit to multiplicative factor
		long factor = 1;
		if (unit.equals("B"))
			factor = 1;
		else if (unit.equals("KB"))
			factor = 1000;
		else if (unit.equals("MB"))
			factor = 1000000;
		else if (unit.equals("GB"))
			factor = 1000000000;
		else
			throw new ThreadDumpFormatException(String.format("Cannot convert %s to a number of bytes: %s is not a known unit.", valueParts, unit));

		// Rounded to whole bytes. For example, 234234.04 KB gives 234234.04 * 1000 = 234234040
		// bytes.
		valueBytes = Math.round(floatValueBytes * factor);
		
	}
	/** get the value in bytes */
	public long getValue(){
		return valueBytes;
	}
}
