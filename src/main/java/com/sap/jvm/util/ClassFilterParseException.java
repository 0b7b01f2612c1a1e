package com.sap.jvm.util;

/**
 * Exception raised during parsing of filters.
 * Contains information about the position where the parsing error occurred,
 * so that the filter can be highlighted.
 */
public final class ClassFilterParseException extends Exception {
	private static final long serialVersionUID = -8761271892020958012L;

	private final String pattern;
	private final int startIndex;
	private final int endIndex;

	public ClassFilterParseException(String message, String pattern, int startIndex, int endIndex) {
		super(message);
		assert startIndex <= endIndex;
		// Assertions only run with -ea. An empty pattern is exempt from the end check, matching
		// getPatternWithError.
		assert pattern.length() == 0 || endIndex <= pattern.length();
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
	
	public String getPatternWithError() {
		// For an empty pattern the indexes are ignored and only the two markers are returned.
		if(pattern.length() == 0){
			return "><";
		}
		// Wraps the range [startIndex, endIndex) in '>' and '<'. For example, "a.b*" with 2 and 3
		// gives "a.>b<*". The capacity covers the two markers.
		StringBuilder result = new StringBuilder(pattern.length()+2);
		result.append(pattern.substring(0, startIndex));
		result.append('>');
		result.append(pattern.substring(startIndex, endIndex));
		result.append('<');
		result.append(pattern.substring(endIndex));
		return result.toString();
	}
}
