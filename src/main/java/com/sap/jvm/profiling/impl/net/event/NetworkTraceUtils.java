package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.Arrays;

/**
 * Utility functionality for the reading and writing of commonly used
 * network-related resource elements. 
 *
 */
public class NetworkTraceUtils {
  
  /**
   * Size of an IPv6 address in the binary network format.
   */
  public static final int IP_V6_ADDRESS_SIZE = 16;
  
  /**
   * A long-sized mask for those bits that match the IPv4 mapping of IPv6 addresses.
   */
  private static final long IP_V4_MAPPED_IP_V6_MASK  = 0xffffffff00000000L;
  
  /**
   * The required value for the IPv4 address matching bits in an IPv6 address
   * to correspond to an IPv4 address mapped to an IPv6 address.
   *
   * @see     #IP_V4_MAPPED_IP_V6_MASK
   * @see     #isIPv4MappedIPv6Address(long, long)
   */
  private static final long IP_V4_MAPPED_IP_V6_VALUE = 0x0000ffff00000000L;
  
  /**
   * Description of an IPv6 address that represents an arbitrary IPv6 address.
   *
   * @see     #getIPv6AddressText(byte[])
   */
  private static final byte[] ANY_IPV6_ADDRESS = new byte[IP_V6_ADDRESS_SIZE];
  
  /**
   * Returns the string equivalent of the given IPv4 address.
   *
   * @param   address
   *            IPv4 address, <code>0</code> specifies arbitrary IPv4 address
   *            (which e.g. can be used for binding to any network interface)
   * @return  string-formatted IPv4 address
   */
  public static String getIPv4AddressText(int address) {
    if (address == 0) {
      return "0.0.0.0";
    } else {
      // Each byte is masked after shifting, so sign extension of a negative int (first octet 128
      // or more) never shows in the text.
      return   ((address >> 24) & 0x000000ff) + "."
             + ((address >> 16) & 0x000000ff) + "."
             + ((address >>  8) & 0x000000ff) + "."
             + ((address >>  0) & 0x000000ff);
    }
  }
  
  /**
   * Returns the string equivalent of the given IPv6 address.
   *
   * @param   address
   *            IPv6 address, an all-zero 16-byte array specifies arbitrary IPv6
   *            address (which e.g. can be used for binding to any network
   *            interface)
   * @return  string-formatted IPv6 address
   */
  public static String getIPv6AddressText(byte[] address) {
    // The address must be non-null with at least 16 bytes, or indexing below throws.
    if (Arrays.equals(ANY_IPV6_ADDRESS, address)) {
      return "::";
    } else {
      // 39 is eight groups of four hex digits plus seven colons.
      StringBuffer sb = new StringBuffer(39);
      for (int i = 0; i < 8; ++i) {
        // Groups are big-endian byte pairs; masks drop byte sign extension. Leading zeros vanish
        // and no "::" compression occurs beyond the all-zero case, e.g. 2001:db8:0:0:0:0:0:1.
        sb.append(Integer.toHexString(((address[i << 1] << 8) & 0xff00) | (address[(i << 1) + 1] & 0xff)));
        if (i < 7) {
          sb.append(":");
        }
      }
      return sb.toString();
    }
  }
  
  /**
   * Returns the string equivalent of the IPv6 address described by the given
   * parameters.
   * <p/>
   * An <code>networkPrefix</code> of <code>0</code> and a
   * <code>hostAddress</code> of <code>0</code> specifies an arbitrary IPv6
   * address (standard Java socket API networking convention).
   *
   * @param   networkPrefix
   *            prefix bits of IPv6 address
   * @param   hostAddress
   *            address bits of IPv6 address
   * @return  string-formatted IPv6 address
   */
  public static String getIPv6AddressText(long networkPrefix, long hostAddress) {
    // networkPrefix holds the upper 64 bits and hostAddress the lower 64, most significant first.
    if (networkPrefix == 0 && hostAddress == 0) {
      return "::";
    } else if (isIPv4MappedIPv6Address(networkPrefix, hostAddress)) {
      return "::ffff:" + getIPv4AddressText((int) hostAddress);
    } else {
      // Same group layout as the byte-array variant: no leading zeros, no zero compression.
      StringBuffer sb = new StringBuffer(39);
      sb.append(Long.toHexString((networkPrefix >> 48) & 0xffff));
      sb.append(":");
      sb.append(Long.toHexString((networkPrefix >> 32) & 0xffff));
      sb.append(":");
      sb.append(Long.toHexString((networkPrefix >> 16) & 0xffff));
      sb.append(":");
      sb.append(Long.toHexString((networkPrefix >>  0) & 0xffff));
      sb.append(":");
      sb.append(Long.toHexString((hostAddress >> 48) & 0xffff));
      sb.append(":");
      sb.append(Long.toHexString((hostAddress >> 32) & 0xffff));
      sb.append(":");
      sb.append(Long.toHexString((hostAddress >> 16) & 0xffff));
      sb.append(":");
      sb.append(Long.toHexString((hostAddress >>  0) & 0xffff));
      return sb.toString();
    }
  }
  
  /**
   * Tests whether the given IPv6 address corresponds to a known special case
   * which can be represented more efficiently as an IPv4 address mapped to an
   * IPv6 address. The <code>networkPrefix</code> will be <code>0</code> and its
   * remaining address bits must satisfy the IPv4 address mapping condition.
   *
   * @param   networkPrefix
   *            prefix bits of IPv6 address
   * @param   hostAddress
   *            address bits of IPv6 address
   * @return  <code>true</code> if the given IPv6 address corresponds to an
   *            IPv4 address mapped to an IPv6 address
   */
  public static boolean isIPv4MappedIPv6Address(long networkPrefix, long hostAddress) {
    // Only the upper 32 bits of hostAddress are tested; they must equal 0x0000ffff while the
    // prefix is zero.
    return networkPrefix == 0 && (hostAddress & IP_V4_MAPPED_IP_V6_MASK) == IP_V4_MAPPED_IP_V6_VALUE;
  }
  
  /**
   * Reads an IPv6 address, represented by 16 bytes (int8 each) from the given
   * resource reader and returns it as a byte array.
   *
   * @param   reader
   *            resource reader to read IPv6 address data from
   * @return  byte array which contains the read IPv6 address
   * @exception   IOException
   *                if an I/O error occurs
   */
  public static byte[] readIPv6Address(ResourceReader reader) throws IOException {
    // Exactly 16 bytes are always read, matching what writeIPv6Address emits for a 16-byte array.
    byte[] result = new byte[IP_V6_ADDRESS_SIZE];
    for (int i = 0; i < result.length; ++i) {
      result[i] = reader.readInt8();
    }
    return result;
  }
  
  /**
   * Writes the given IPv6 address as an sequence of 16 bytes (int8 each) to
   * the given resource writer.
   *
   * @param   writer
   *            resource writer to write IPv6 address data to
   * @param   address
   *            byte array which contains the IPv6 address to write
   * @exception   IOException
   *                if an I/O error occurs
   */
  public static void writeIPv6Address(ResourceWriter writer, byte[] address) throws IOException {
    // The length check runs only with assertions enabled; otherwise address.length bytes are
    // written as given.
    assert address.length == IP_V6_ADDRESS_SIZE;
    for (int i = 0; i < address.length; ++i) {
      writer.writeInt8(address[i]);
    }
  }
  
  /**
   * Reads a port number from the given resource reader.
   *
   * @param   reader
   *            resource reader to read network port number from
   * @return  read network port number
   * @exception   IOException
   *                if an I/O error occurs
   */
  public static char readPort(ResourceReader reader) throws IOException {
    // A char holds the unsigned 16-bit port, 0 to 65535.
    return reader.readUint16();
  }
  
  /**
   * Writes the given port number to the given resource writer.
   *
   * @param   writer
   *            resource writer to write network port number to
   * @param   port
   *            network port number to write
   * @exception   IOException
   *                if an I/O error occurs
   */
  public static void writePort(ResourceWriter writer, char port) throws IOException {
    writer.writeUint16(port);
  }
}
