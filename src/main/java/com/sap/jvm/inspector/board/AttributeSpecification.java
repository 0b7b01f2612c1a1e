package com.sap.jvm.inspector.board;

/**
 * Describes one board attribute and decodes its values. The methods taking a byte array expect the
 * whole board image, not just the attribute's bytes, because AttributeImpl reads at the
 * attribute's absolute value position within it. The single-value getters return the first
 * element. The array getters return getArraySize() elements, so a count of 0 gives an empty array.
 * checkRawData in AttributeImpl either returns true or throws MonitorBoardFormatException. The
 * typed getters do not check that the attribute's data type matches the requested type, so a
 * caller should test isInt(), isLongArray() and so on first. A char attribute counts as an array
 * in neither isArray() nor the typed checks.
 */
public interface AttributeSpecification {

    
    /**
     * @return true if this specification describes an array, 
     *         false if it is just a simple value
     */
    public boolean isArray();

    /**
     * @return the type of variability
     */
    public AttributeVariabilityType getVariabilityType();

    /**
     * @return the type of data
     */
    public AttributeDataType getDataType();

    /**
     * @return the group type
     */
    public AttributeGroupType getGroupType();

    /**
     * @return the unit type
     */
    public AttributeUnitType getUnitType();

    /**
     * @return the name of the attribute
     */
    public String getName();

    /**
     * @return the size of the array defined through this attribute
     */
    public int getArraySize();

    /** @return true if the raw data matches the definition of this attribute */
    public boolean checkRawData(byte[] buf) throws MonitorBoardFormatException;
    
    /** @return 1st element boolean value of a byte array */
    public boolean getBoolValue(byte buf[]) throws MonitorBoardFormatException;

    /** @return whole boolean array of the attribute (if array attribute) valid for simple attributes. */
    public boolean[] getBoolValues(byte[] buf)  throws MonitorBoardFormatException;

    /** @return 1st element double value of a byte array */
    public double getDoubleValue(byte buf[])  throws MonitorBoardFormatException;

    /** @return whole double array of the attribute (if array attribute) */
    public double[] getDoubleValues(byte[] buf)  throws MonitorBoardFormatException;
    
    /** @return 1st element float value of a byte array */
    public float getFloatValue(byte buf[])  throws MonitorBoardFormatException;
    
    /** @return whole float array of the attribute (if array attribute) */
    public float[] getFloatValues(byte[] buf)  throws MonitorBoardFormatException;

    /** @return 1st element long value of a byte array */
    public long getLongValue(byte buf[])  throws MonitorBoardFormatException;
    
    /** @return whole long array of the attribute (if array attribute) */
    public long[] getLongValues(byte[] buf)  throws MonitorBoardFormatException;

    /** @return 1st element short value of a byte array */
    public short getShortValue(byte buf[])  throws MonitorBoardFormatException;
    
    /** @return whole short array of the attribute (if array attribute) */
    public short[] getShortValues(byte[] buf)  throws MonitorBoardFormatException;

    /** @return 1st element int value of a byte array */
    public int getIntValue(byte buf[])  throws MonitorBoardFormatException;
    
    /** @return whole int array of the attribute (if array attribute) */
    public int[] getIntValues(byte[] buf)  throws MonitorBoardFormatException;

    /** @return 1st element byte value of a byte array */
    public byte getByteValue(byte buf[])  throws MonitorBoardFormatException;
    
    /** @return whole byte array of the attribute (if array attribute) */
    public byte[] getByteValues(byte[] buf)  throws MonitorBoardFormatException;

    /** @return true if this attribute is a bool attribute */
    public boolean isBool();  
    /** @return true if this attribute is a bool attribute array */
    public boolean isBoolArray();  

    /** @return true if this attribute is a byte attribute */
    public boolean isByte();
    /** @return true if this attribute is a byte attribute array */
    public boolean isByteArray();


    /** @return true if this attribute is a short attribute */
    public boolean isShort();
    /** @return true if this attribute is a short attribute array */
    public boolean isShortArray();
    
    /** @return true if this attribute is an integer attribute */
    public boolean isInt();
    /** @return true if this attribute is an integer attribute array */
    public boolean isIntArray();
    
    /** @return true if this attribute is a long attribute */
    public boolean isLong();
    /** @return true if this attribute is a long attribute array */
    public boolean isLongArray();

    /** @return true if this attribute is a float attribute */
    public boolean isFloat();
    /** @return true if this attribute is a float attribute array */
    public boolean isFloatArray();
        
    /** @return true if this attribute is a double attribute */
    public boolean isDouble();        
    /** @return true if this attribute is a double attribute array */
    public boolean isDoubleArray();

}
