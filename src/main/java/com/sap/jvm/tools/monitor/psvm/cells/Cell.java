/*
 * Holds one comparable value for a table cell, formats it once through a subclass hook and caches
 * the text, and orders cells against each other with null values first.
 */
package com.sap.jvm.tools.monitor.psvm.cells;

public abstract class Cell<T extends Comparable<T>> {
    final private T value;

    /**
     * Filled lazily on the first toString call and never reset, which is consistent because the
     * value is final.
     */
    private String formatted = null;

    protected Cell(T p_Value)
    {
        value = p_Value;
    }

    protected abstract String getFormattedString(T p_Value);

    @Override
    public String toString() {
        if (formatted == null) {
            if (value == null) {
                formatted = "?";
            }
            else {
                formatted = getFormattedString(value);
            }
        }
        return formatted;
    }

    /**
     * In ascending order, null sorts before non-null, values of the same class use natural order,
     * and mixed classes compare their formatted text; descending order just negates the result.
     */
    final public int compareTo(Cell<?> p_Object, boolean p_Ascending) {
        int result = 0;

        if (value == null && p_Object.value != null) {
            result = -1;
        }
        else if (value != null && p_Object.value == null) {
            result = 1;
        }
        else if (value == null && p_Object.value == null) {
            result = 0;
        }
        else if (value.getClass() == p_Object.value.getClass()) {
            result = value.compareTo((T) p_Object.value);
        }
        else {
            result = this.toString().compareTo(p_Object.toString());
        }

        return p_Ascending ? result : -result;
    }
}
