package com.sap.jvm.inspector.board;

/**
 * Every typed getter may throw MonitorBoardFormatException when the data can't be shown as that
 * type. getRawData() and getTimeStamp() declare no exception, so they must answer in any state.
 */
public interface Value {

    /**
     * Delivers the value of this value object as string.
     * 
     * @return Attribute value as string
     * @throws MonitorBoardFormatException
     */
    public String getAsString() throws MonitorBoardFormatException;

    /**
     * Delivers the value of this value object as a boolean.
     * 
     * @return Attribute value as a boolean.
     * @throws MonitorBoardFormatException
     *             could not get the value as a boolean.
     */
    public boolean getBoolValue() throws MonitorBoardFormatException;

    /**
     * Delivers the value of this value object as a double.
     * 
     * @return Attribute value as a double.
     * @throws MonitorBoardFormatException
     *             could not get the value as a double.
     */
    public double getDoubleValue() throws MonitorBoardFormatException;

    /**
     * Delivers the value of this value object as an int.
     * 
     * @return Attribute value as an int.
     * @throws MonitorBoardFormatException
     *             could not get the value as an int.
     */
    public int getIntValue() throws MonitorBoardFormatException;

    /**
     * Delivers the value of this value object as a short.
     * 
     * @return Attribute value as a short.
     * @throws MonitorBoardFormatException
     *             could not get the value as a short.
     */
    public short getShortValue() throws MonitorBoardFormatException;
    
    /**
     * Delivers the value of this value object as a long.
     * 
     * @return Attribute value as a long.
     * @throws MonitorBoardFormatException
     *             could not get the value as a long.
     */
    public long getLongValue() throws MonitorBoardFormatException;
    
    /**
     * Delivers the value of this value object as a float.
     * 
     * @return Attribute value as a float.
     * @throws MonitorBoardFormatException
     *             could not get the value as a float.
     */
    public float getFloatValue() throws MonitorBoardFormatException;

    /**
     * Delivers the value of this value object as a byte.
     * 
     * @return Attribute value as a byte.
     * @throws MonitorBoardFormatException
     *             could not get the value as a byte.
     */
    public byte getByteValue() throws MonitorBoardFormatException;

    /**gets the raw data of this value
     * 
     * @return raw data of this value
     */
    public byte[] getRawData();
    
    /**gets the time stamp for the value.
     * 
     * @return the time stamp for the value
     */
    public long getTimeStamp();


}
