package com.sap.jvm.tools.dumps.api;

import java.util.ArrayList;

/**
 * This interface represents the adoptable memory interface for the specific dumps.
 */
public interface Memory {

  /**
   * Reads a boolean at the given address and return its value.
   * 
   * @param address
   *          The address of the boolean to be read.
   * @return The boolean value.
   */
  public boolean getBool(long address);
  /**
   * Reads a byte at the given address and return its value.
   * 
   * @param address
   *          The address of the byte to be read.
   * @return The byte value.
   */
  public byte getInt8(long address);

  
  /**
   * Reads an unsigned byte at the given address and return its unsigned value.
   * 
   * @param address
   *          The address of the unsigned byte to be read.
   * @return The unsigned byte value.
   */
  public short getUint8(long address);

  
  /**
   * Reads a short value at the given address and return its value.
   * 
   * @param address
   *          The address of the short value to be read.
   * @return The short value.
   */
  public short getInt16(long address);

  
  /**
   * Reads an unsigned short value at the given address and return its unsigned value.
   * 
   * @param address
   *          The address of the unsigned short value to be read.
   * @return The unsigned short value.
   */
  public char getUint16(long address);

  
  /**
   * Reads an integer 32 bit value at the given address and return its value.
   * 
   * @param address
   *          The address of the integer value to be read.
   * @return The integer value.
   */
  public int getInt32(long address);

  
  /**
   * Reads an unsigned integer 32 bit value at the given address and return its unsigned value.
   * 
   * @param address
   *          The address of the unsigned integer value to be read.
   * @return The unsigned integer value.
   */
  public long getUint32(long address);

  
  /**
   * Reads an long value at the given address and return its value.
   * 
   * @param address
   *          The address of the long value to be read.
   * @return The long value.
   */
  public long getInt64(long address);

  
  /**
   * Reads a pointer - either 32 or 64 bit value - at the given address and return its value.
   * 
   * @param address
   *          The address of the pointer value to be read.
   * @return The pointer value.
   */
  public long getAddress(long address);

  
  /**
   * Returns the pointer size of the dump.
   * 
   * @return The pointer size.
   */
  public int getAddressSize();

  /**
   * Checks if the given memory range size bytes starting at the given 
   * address is mapped.
   * @param address The address of the memory range to be checked.
   * @param size The size of the memory range.
   * @return Returns true iff the complete memory range is mapped.
   */
  public boolean isMapped(long address, int size);
/**
 * Returns the number of mapped memory areas.
 * @return the number of mapped memory areas.
 */
public int getNrOfMappedRanges();
/**
 * Returns the start address of the <code>i</code>th mapped memory area.
 * @param i
 * @return the start address of the <code>i</code>th mapped memory area
 */
public long getRangeStartAddress(int i);

/**
 * Returns the size of the <code>i</code>th mapped memory area.
 * @param i
 * @return the size of the <code>i</code>th mapped memory area
 */
public long getRangeSize(int i);

  /**
   * These searches return nothing. Matches are added to the results list, which the caller creates
   * and reads afterwards. Each search takes a start and an end address, and a value whose width is
   * given by its name: 8, 16, 32 or 64 bits.
   */
  public void findInt8InRange(byte value, long start, long end, ArrayList<Long> results);
  public void findInt16InRange(short value, long start, long end, ArrayList<Long> results);
  public void findInt32InRange(int value, long start, long end, ArrayList<Long> results);
  public void findInt64InRange(long value, long start, long end, ArrayList<Long> results);
  /**
   * The value is passed as a long, the same type getAddress uses for pointers of either 32 or 64
   * bits.
   */
  public void findAddressInRange(long value, long start, long end, ArrayList<Long> results);

/**
 * Reads a UTF-8 string starting at the given address.
 */
public String getUTF8String(long startAddress, int maxLength);
}
