package com.sap.jvm.profiling.presentation.typed;

/**
 * Implements a spec for the columns of a {@link TypedTableModel}.
 */
final public class ColumnTypeSpec {
    /**
     * All four fields are final and are set once in the constructor, so a spec cannot change after
     * it is built.
     */
    private final String description;
    private final String toolTip;
    private final Class<?> valueType;
    private final int type;

    /**
     * Creates a {@link ColumnTypeSpec}.
     *
     * @param description
     *            The column's description
     * @param toolTip
     *            The column's tooltip
     * @param valueType
     *            The column's value type as {@link Class} object to be accesses by
     *            {@link TypedTableModel#getValueType(int)}
     * @param type
     *            The column's type as {@link ColumnType} to be accessed by
     *            {@link TypedTableModel#getType(int)}
     */
    public ColumnTypeSpec(String description, String toolTip, Class<?> valueType, int type) {
        // No argument is checked, so a null stays null and is returned as is by the matching
        // getter.
        this.description = description;
        this.toolTip = toolTip;
        // The stored Class object is the type token itself, not an instance of that type.
        this.valueType = valueType;
        this.type = type;
    }

    /**
     * Returns the column's description as {@link String}
     * @return The column's description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the column's tooltip as {@link String}
     * @return The column's tooltip
     */
    public String getToolTip() {
        return toolTip;
    }

    /**
     * The column's value type as {@link Class}
     * @return The column's value type
     */
    public Class<?> getValueType() {
        return valueType;
    }

    /**
     * The column's type as int
     * @return The column's type
     */
    public int getType() {
        return type;
    }
}
