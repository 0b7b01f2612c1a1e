package com.sap.jvm.profiling.snapshot.filter;

import java.util.ArrayList;

/**
 * Printer with indentation feature.
 */
public class FilterPrettyPrinter {

    private int currIndent;
    private final StringBuilder result = new StringBuilder();
    private final ArrayList<Integer> indentations = new ArrayList<>();
    private int length;
    private boolean hasAddedIndent;

    /**
     * Append a string, adding the current indentation to it.
     */
    public void print(String str) {
        // Indentation is written once, before the first text on each line.
        if (!hasAddedIndent) {
            for (int i = 0; i < currIndent; i++) {
                result.append(' ');
            }
            // length counts the characters on the current line, including the indentation.
            length = currIndent;
            hasAddedIndent = true;
        }
        result.append(str);
        length += str.length();
    }

    /**
     * Append a string and a newline, adding the current indentation to it.
     */
    public void println(String str) {
        print(str);
        result.append('\n');
        hasAddedIndent = false;
    }

    /**
     * Append a string surrounded by quotation marks to the current line.
     */
    public void quoteIfNeeded(String str) {
        print('"' + str + '"');
    }

    /**
     * Set the current indentation to the length of the current line.
     */
    public void makeTab() {
        // Printing "" writes the pending indentation on a fresh line, so length is correct before
        // it becomes the new indent.
        print("");
        indentations.add(currIndent);
        currIndent = length;
    }

    /**
     * Restore the previous indentation.
     */
    public void removeTab() {
        // Each call must pair with an earlier makeTab(). An extra call throws
        // IndexOutOfBoundsException on the empty list.
        currIndent = indentations.remove(indentations.size() - 1);
    }

    /**
     * @return The string printed so far.
     */
    @Override
    public String toString() {
        return result.toString();
    }
}
