package com.sap.jvm.profiling.presentation.typed;

/**
 * Defines the names of a column layout as array of column names. The array's indices correspond
 * to the column indices.
 * Instances of this class are used by column based classes such as {@link MultiColumnCallTree}.
 * 
 *
 */
public class ColumnNames {
    private final String[] names;
    
    /**
     * Create a column layout definition with given array of column names.
     * @param columnNames array of column names.
     */
    public ColumnNames(String... columnNames) {
        // The array is kept as passed, not copied. Calling with no names yields an empty array,
        // and null only when null is passed explicitly.
        names = columnNames;
    }
    
    /**
     * Returns the column names of this column layout.
     * @return column name array (or <code>null</code> if no columns are defined).
     */
    public String[] getNames() {
        return names;
    }
}
