package com.sap.jvm.profiling.snapshot.filter;

/**
 * A parse exception with location information.
 */
public class FilterParseException extends Exception {
    private static final long serialVersionUID = 1691123112517625027L;

    private final String      pattern;
    private final int         startIndex;
    private final int         endIndex;

    /**
     * @param message An error message.
     * @param startIndex The start index in the pattern where the error occurred.
     * @param endIndex The end index in the pattern where the error occurred (exclusively). Only characters
     *        in the range [startIndex,endIndex) have problems.
     */
    public FilterParseException(String message, String pattern, int startIndex, int endIndex) {
        super(message);
        assert startIndex <= endIndex;
        // For an empty pattern, endIndex is not bounded by the length.
        assert pattern.length() == 0 || endIndex <= pattern.length();
        this.pattern = pattern;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * @return The pattern in which the exception occurred.
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * @return The start index in the pattern where the error occurred.
     */
    public int getStartIndex() {
        return startIndex;
    }

    /**
     * @return The end index in the pattern where the error occurred (exclusively). Only characters
     *        in the range [startIndex,endIndex) have problems.
     */
    public int getEndIndex() {
        return endIndex;
    }

    /**
     * @return The pattern with the error position marked by a pair of ">" ... "<" around the error.
     */
    public String getPatternWithError() {
        if (pattern.length() == 0) {
            // An empty pattern yields just the markers, whatever the indexes are.
            return "><";
        }
        // For example, pattern "a.b%c" with start 3 and end 4 gives "a.b>%<c".
        StringBuilder result = new StringBuilder(pattern.length() + 2);
        result.append(pattern.substring(0, startIndex));
        result.append('>');
        result.append(pattern.substring(startIndex, endIndex));
        result.append('<');
        result.append(pattern.substring(endIndex));
        return result.toString();
    }
}
