package com.sap.vmc.core.impl.common.monitor.vm;

import java.util.Arrays;

/**
 * Utility class for identifier creation and conversion.
 *
 */
@Deprecated
public class Util {

	/**
	 * Creates a SVM component identifier from an index and a unique ID.
	 *
	 * @param vmIndex the VM index of the SVM component.
	 * @param id already formatted unique ID part as byte array.
	 *
	 * @return the SVM component identifier part of the host system.
	 */
	public static String encode(int vmIndex, byte[] id) {
		// encode local id as hex string
		String programId = itoa(vmIndex, 16, 8);
		// add the unique id part
		programId += "-" + getHexRepresentation(id);
		// The result is the index as at least eight upper-case hex digits, a dash, then two hex
		// digits per id byte. For example, index 26 and bytes {0x0A, 0xFF} give "0000001A-0AFF".
		// An empty array leaves only the trailing dash.
		return programId;
	}

	/**
	 * Creates a SVM component identifier from an index and a unique ID.
	 *
	 * @param vmIndex the VM index of the SVM component.
	 * @param id unformatted unique ID as int value.
	 *
	 * @return the SVM component identifier part of the host system.
	 */
	public static String encode(int vmIndex, int id) {
		// encode local id as hex string
		String programId = itoa(vmIndex, 16, 8);
		// add the unique id part
		programId += "-" + itoa(id, 16, 8);
		// Both parts are padded to eight digits, so index 1 and id 255 give "00000001-000000FF".
		return programId;
	}

	/**
     * Formats the given byte array to an upper case hex string.
     *
     * @param value the bytes to format.
     *
     * @return the formated value.
     */
	private static String getHexRepresentation(byte[] value) {
		int len = value.length;

		// the string
		char[] cs = new char[len * 2];
		int csi = 0;

		// for each byte in the value
		for (int i = 0; i < len; i++) {
			byte b = value[i];

			// right hex char
			int tmp = b & 0x0f;
			char lsc;
			switch (tmp) {
				case 10: lsc = 'A'; break;
				case 11: lsc = 'B'; break;
				case 12: lsc = 'C'; break;
				case 13: lsc = 'D'; break;
				case 14: lsc = 'E'; break;
				case 15: lsc = 'F'; break;
				// Nibble values 0 to 9 map to '0' to '9' by offset from character code 0x30.
				default: lsc = (char)(0x30 + tmp);
			}

			// left hex char
			tmp = (b & 0xf0) >> 4;
			char msc;
			switch (tmp) {
				case 10: msc = 'A'; break;
				case 11: msc = 'B'; break;
				case 12: msc = 'C'; break;
				case 13: msc = 'D'; break;
				case 14: msc = 'E'; break;
				case 15: msc = 'F'; break;
				default: msc = (char)(0x30 + tmp);
			}
			// The high nibble is stored first, so byte 0x3C yields "3C".
			cs[csi++] = msc;
			cs[csi++] = lsc;
		}
		return new String(cs);
	}

	/**
     * Converts a value to a String representation for the given radix.
     *
     * @param i the value to convert.
     * @param radix the radix for the formated value.
     * @param width the desired length of the string.
     *
     * @return the formated String.
     */
	private static String itoa(int i, int radix, int width) {
		// Integer.toString produces lower-case letters; upper-casing makes this part match the
		// upper-case bytes part.
		String res = Integer.toString(i, radix).toUpperCase();

		// Values already at or above the width are returned unchanged and never truncated.
		if (res.length() >= width) {
			return res;
		}

		// fill with leading zeros
		char[] cr = new char[width];
		char[] cres = res.toCharArray();
		Arrays.fill(cr, '0');
		// Digits are right-aligned. For example, "1A" with width 8 starts at position 6, giving
		// "0000001A".
		int p = width - cres.length;
		for (int e = 0; e < cres.length; e++, p++) {
			cr[p] = cres[e];
		}
		return new String(cr);
	}

	/**
	 * Creates an instance of this class.
	 */
	private Util() {
	    super();
	}
}
