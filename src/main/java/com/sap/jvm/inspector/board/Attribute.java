package com.sap.jvm.inspector.board;

import java.util.Iterator;

/**
 * The attribute offers methods
 * to query data about the attribute. 
 * 
 */
public interface Attribute {

    /**
     * Returns whether the attribute is
     * multivalue (array attribute). If the attribute
     * is multivalue the attribute will have an elementcount greater 1
     */
    public boolean isArray ();

    /**
     * Returns the variability type of the attribute
     */
    public AttributeVariabilityType getVariabilityType ();

    /**
     * Returns the variant type, representing the data
     */
    public AttributeDataType getDataType ();

    /**
     * Returns the classification of the attribute
     */
    public AttributeGroupType getGroupType ();

    /**
     * Returns the unit type of the attribute
     */
    public AttributeUnitType getUnitType ();

    /**
     * Returns the name of the attribute
     */
    public String getName ();

    /**
     * Retrieve value for single value attribute
     * 
     * For multivalue attributes use {@link #getValueIterator()}
     */
    public Value getValue () throws MonitorBoardFormatException;

    /**
     * Returns the number of values that this attribute contains
     */
    public int getArraySize ();

    /**
     * All values of a multivalue attribute, in order.
     */
    public Value[] getValues () throws MonitorBoardFormatException;

    /**
     * The first value, or all values, read as the given primitive type.
     */
    public boolean getBoolValue () throws MonitorBoardFormatException;
    public boolean[] getBoolValues () throws MonitorBoardFormatException;
    public byte getByteValue () throws MonitorBoardFormatException;
    public byte[] getByteValues () throws MonitorBoardFormatException;
    public short getShortValue () throws MonitorBoardFormatException;
    public short[] getShortValues () throws MonitorBoardFormatException;
    public int getIntValue () throws MonitorBoardFormatException;
    public int[] getIntValues () throws MonitorBoardFormatException;
    public long getLongValue () throws MonitorBoardFormatException;
    public long[] getLongValues () throws MonitorBoardFormatException;
    public float getFloatValue () throws MonitorBoardFormatException;
    public float[] getFloatValues () throws MonitorBoardFormatException;
    public double getDoubleValue () throws MonitorBoardFormatException;
    public double[] getDoubleValues () throws MonitorBoardFormatException;

    /**
     * Returns an iterator over all value entries, returning a Value object for every entry
     */
    public Iterator<Value> getValueIterator () throws MonitorBoardFormatException;

    /**
     * Returns a copy of the raw data of this attribute.
     * Please note that you have to understand the board data format
     * to interpret the raw data, so that it is generally simpler to
     * use the more specific methods like {@link #getName()} or {@link #getValue()}. 
     */
    public byte[] getCopyOfRawData ();
}
