/*
 * Applies CSV quoting to single cells, with the separator chosen at construction.
 */
package com.sap.jvm.profiling.presentation.impl.csv;

/**
 * Quotes a cell the CSV way: a cell that holds the separator, a double quote or a line break is
 * enclosed in double quotes, and each double quote inside it is doubled. Other cells stay as they are.
 */
public class CSVQuoter implements Quoter {

    private final String comma;

    public CSVQuoter(String comma) {
        this.comma = comma;
    }

    public String quote(String content) {
        // A null cell is written as an empty one.
        if (content == null) {
            return "";
        }
        // An empty separator is left out of the test, since every string contains the empty
        // string.
        boolean needsQuotes = content.indexOf('"') >= 0 || content.indexOf('\n') >= 0
                || content.indexOf('\r') >= 0 || (comma.length() > 0 && content.contains(comma));
        if (!needsQuotes) {
            return content;
        }
        // Example: a"b becomes "a""b".
        return '"' + content.replace("\"", "\"\"") + '"';
    }
}
