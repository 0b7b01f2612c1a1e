package com.sap.jvm.profiling.snapshot.filter;

/**
 * An exception thrown during parsing pattern strings.
 */
public class FilterParseException extends Exception {
	private final String pattern;
	private final int startIndex;
	private final int endIndex;

	/**
	 * Creates an exception from the pattern string where the error occured and
	 * a span within the string where the error occurred.
	 * 
	 * @param message
	 *            The message describing the error.
	 * @param pattern
	 *            The pattern string.
	 * @param startIndex
	 *            The start index of the span within the pattern string.
	 * @param endIndex
	 *            The end index (exclusive) of the span within the pattern
	 *            string.
	 */
	public FilterParseException(final String message, final String pattern,
			final int startIndex, final int endIndex) {
		super(message);

		// The span is half-open: startIndex is included and endIndex is excluded.
		assert startIndex <= endIndex;
		// An empty pattern skips the bound check, because getPatternWithError handles it without
		// using the indices.
		assert pattern.length() == 0 || endIndex <= pattern.length();

		this.pattern = pattern;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	/**
	 * Returns the original pattern string.
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * Returns the start index of the error span within the pattern string.
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * Returns the end index (exclusive) of the error span within the pattern
	 * string.
	 */
	public int getEndIndex() {
		return endIndex;
	}

	/**
	 * Returns the pattern string with <code>&gt;</code> inserted before and
	 * <code>&lt;</code> inserted after the error span.
	 */
	public String getPatternWithError() {
		// With an empty pattern, substring would fail for any non-zero index, so only the two
		// markers are returned.
		if (pattern.length() == 0)
			return "><";
		// The extra two characters of capacity hold the markers. For "abc" with span 1 to 2 the
		// result is "a>b<c".
		StringBuilder result = new StringBuilder(pattern.length() + 2);
		result.append(pattern.substring(0, startIndex));
		result.append('>');
		result.append(pattern.substring(startIndex, endIndex));
		result.append('<');
		result.append(pattern.substring(endIndex));
		return result.toString();
	}
}
