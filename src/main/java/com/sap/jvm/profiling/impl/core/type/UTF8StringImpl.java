/*
 * Wraps a byte array of UTF-8 text and offers String-like search, comparison and slicing on the
 * raw bytes. The array is stored and returned as given, while substring and replace build new
 * instances over fresh arrays. The comparison methods cast the other operand to UTF8StringImpl and
 * delegate to UTF8Util.
 */
package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.util.misc.UTF8Util;

import java.util.Arrays;

public class UTF8StringImpl implements UTF8String {
	protected final byte[] string;
	/**
	 * Lazily computed Arrays.hashCode of the bytes; 0 means not yet computed, so content that
	 * hashes to 0 is rehashed on every call.
	 */
	protected int hash;

	public UTF8StringImpl(final byte[] string) {
		assert string != null;

		this.string = string;
	}

	public byte[] getBytes() {
		return string;
	}

	public int length() {
		return string.length;
	}

	public int hashCode() {
		if (hash == 0) {
			hash = Arrays.hashCode(string);
		}
		return hash;
	}

	public boolean equals(final Object obj) {
		if (obj instanceof UTF8StringImpl) {
			final UTF8StringImpl other = ((UTF8StringImpl) obj);
			// Hashes are compared only when both are computed; differing hashes prove the contents
			// differ without a byte scan.
			if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
				return false;
			}
			return Arrays.equals(this.string, other.string);
		}
		return false;
	}

	public String toString() {
		return UTF8Util.asString(string);
	}

	@Override
	public int compareTo(UTF8String o) {
		final UTF8StringImpl other = (UTF8StringImpl) o;
		// The same array instance compares equal without a byte comparison.
		if (string == other.string) {
			return 0;
		}
		return UTF8Util.compare(string, other.string);
	}

	@Override
	public int compareToIgnoreCase(UTF8String o) {
		final UTF8StringImpl other = (UTF8StringImpl) o;
		if (string == other.string) {
			return 0;
		}
		return UTF8Util.compareIgnoreCase(string, other.string);
	}

	/**
	 * Orders case-insensitively and breaks ties case-sensitively, so strings that differ only in
	 * case still get a fixed non-zero order.
	 */
	@Override
	public int compareForCaseInsenstiveOrder(UTF8String o) {
		final UTF8StringImpl other = (UTF8StringImpl) o;
		if (string == other.string) {
			return 0;
		}
		int result = UTF8Util.compareIgnoreCase(string, other.string);
		if (result == 0) {
			result = UTF8Util.compare(string, other.string);
		}
		return result;
	}

	@Override
	public byte get(int index) {
		return string[index];
	}

	@Override
	public int indexOf(byte toSearch) {
		return indexOf(toSearch, 0);
	}

	@Override
	public int indexOf(byte toSearch, int startIndex) {
		for (int i = startIndex; i < string.length; i++) {
			if (string[i] == toSearch) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int lastIndexOf(byte toSearch) {
		// On an empty string the start is -1, so the loop is skipped and -1 is returned.
		return lastIndexOf(toSearch, string.length - 1);
	}

	@Override
	public int lastIndexOf(byte toSearch, int startIndex) {
		for (int i = startIndex; i >= 0; i--) {
			if (string[i] == toSearch) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public UTF8String substring(int start, int end) {
		final byte[] newString = new byte[end - start];
		System.arraycopy(string, start, newString, 0, end - start);
		return new UTF8StringImpl(newString);
	}

	@Override
	public UTF8String replace(byte toReplace, byte replacement) {
		final byte[] newString = new byte[string.length];
		for (int i = 0; i < string.length; i++) {
			if (string[i] == toReplace) {
				newString[i] = replacement;
			} else {
				newString[i] = string[i];
			}
		}
		return new UTF8StringImpl(newString);
	}

	@Override
	public boolean isEmpty() {
		return string.length == 0;
	}

	@Override
	public boolean startsWith(UTF8String other) {
		if (other.length() > length()) {
			return false;
		}
		for (int i = 0; i < other.length(); i++) {
			if (get(i) != other.get(i)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean endsWith(UTF8String other) {
		if (other.length() > length()) {
			return false;
		}
		int offset = length() - other.length();
		for (int i = 0; i < other.length(); i++) {
			if (get(i + offset) != other.get(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Finds the next occurrence of the first byte, then checks the rest. For example, searching ab
	 * in aab fails at offset 0 (second byte a), moves to offset 1 and matches. It returns false
	 * once too few bytes remain.
	 */
	@Override
	public boolean contains(UTF8String toSearch) {
		if (toSearch.isEmpty()) {
			return true;
		}
		final int len = toSearch.length();
		int start = 0;
		byte first = toSearch.get(0);

		while (true) {
			int index = indexOf(first, start);
			if (index == -1) {
				return false;
			}
			// continue matching at the position of the first byte found
			start = index;
			if (len + start > string.length) {
				return false;
			}
			boolean found = true;
			for (int i = 1; i < len; i++) {
				if (string[i + start] != toSearch.get(i)) {
					start++;
					found = false;
					break;
				}
			}
			if (found) {
				return true;
			}
		}
	}

	@Override
	public boolean isNonAscii() {
		// Any byte of 0x80 or above is negative as a Java byte, so the OR is negative exactly when
		// such a byte, which UTF-8 uses only outside ASCII, is present.
		byte ored = 0;
		for (byte b : string) {
			ored |= b;
		}
		return ored < 0;
	}
}
