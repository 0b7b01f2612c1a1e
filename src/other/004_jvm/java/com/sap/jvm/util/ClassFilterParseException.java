/*
 * Checked exception for a failed parse of a pattern string, holding the pattern and the start and
 * end offsets of the faulty span so it can be shown marked.
 */
package com.sap.jvm.util;

public class ClassFilterParseException extends Exception {

	private final String pattern;

	private final int startIndex;

	private final int endIndex;

	public ClassFilterParseException(String msg, String pattern,
			int startIndex, int endIndex) {
		super(msg);
		assert (startIndex <= endIndex);
		assert (pattern.length() == 0 || endIndex <= pattern.length());
		this.pattern = pattern;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public String getPattern() {
		return pattern;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	/**
	 * Wraps the span in > and <: pattern "a*b", start 1, end 2 gives "a>*<b"; an empty pattern
	 * yields "><" whatever the offsets.
	 */
	public String getPatternWithError() {
		if (pattern.length() == 0) {
			return "><";
		}
		StringBuilder result = new StringBuilder(pattern.length() + 2);
		result.append(pattern.substring(0, startIndex));
		result.append('>');
		result.append(pattern.substring(startIndex, endIndex));
		result.append('<');
		result.append(pattern.substring(endIndex));
		return result.toString();
	}
}
