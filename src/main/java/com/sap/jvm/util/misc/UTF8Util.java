/*
 * Converts between UTF-8 byte arrays and Java strings and orders such arrays by unsigned bytes,
 * with or without case. Decoding first widens each byte to a char and only falls back to a full
 * decoder when some byte has its high bit set; encoding follows the modified UTF-8 rules.
 * Case-insensitive comparison folds ASCII letters through a lookup table and switches to decoding
 * and comparing Strings at the first differing non-ASCII byte.
 */
package com.sap.jvm.util.misc;

import com.sap.jvm.tracing.Trace;

public final class UTF8Util {
    
    /**
     * Maps each 7-bit value to itself, except 'A' to 'Z' onto 'a' to 'z'; callers index it only
     * with non-negative bytes.
     */
    private final static byte[] toLower = new byte[0x80];
    static {
        for (int i=0; i<0x80; i++) toLower[i] = (byte)i;
        for (int i= 0; i<26; i++) toLower['A'+i] = (byte)('a'+i);
    }

    /**
     * A null array throws here, whereas the three-argument form returns null.
     */
    public static String asString(final byte[] utf8String) {
        return asString(utf8String, 0, utf8String.length);
    }

    public static String asString(final byte[] utf8String, int offset, int length) {

        if(utf8String == null) {
            return null;
        }

        // sum ORs every widened byte; a byte with its high bit set sign-extends to a char such as
        // 0xFFC3, leaving bits outside 0x7F.
        char sum = 0;
        StringBuilder result = new StringBuilder(length);

        for(int i=0; i<length; i++) {
            result.append((char)utf8String[i + offset]);
            sum |= (char)utf8String[i + offset];
        }
        // Example: bytes 48 69 give sum 0x69, so "Hi" is returned directly; any non-ASCII byte
        // makes the whole slice be decoded again.
        if ((sum & 0x7f) == sum) return result.toString();
        else return asStringNonAscii(utf8String, offset, length);
    }
    
    /**
     * Decodes one- to three-byte sequences; a malformed or truncated lead, a stray continuation
     * byte or a four-byte lead each becomes '?' and consumes only that byte.
     */
    public static String asStringNonAscii(final byte[] utf8String, int offset, int length) {

        if(utf8String == null) {
            return null;
        }

        int pos = offset;
        StringBuilder str = new StringBuilder(length);

        int c;
        int count = 0;
        // count counts input bytes consumed, not chars produced.
        while (count<length) {
              c = utf8String[pos++] & 0xff;
              switch (c >> 4) {
                  case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                 /* 0xxxxxxx*/
                      count++;
                      str.append((char)c);
                      break;
              case 12: case 13:
                 /* 110x xxxx   10xx xxxx*/
                      count += 2;
                      // A two-byte lead as the last byte of the slice emits '?' and nets one byte
                      // of progress.
                      if (count > length) {
                          str.append('?');
                          count--;
                          break;
                      }
                      int char2 = utf8String[pos++];
                      // A follower that is not 10xxxxxx is stepped back over so it is decoded on
                      // its own next round.
                      if ((char2 & 0xC0) != 0x80) {
                          str.append('?');
                          count--;
                          pos--;
                          break;
                      }
                      // Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                      str.append((char)(((c & 0x1F) << 6) |
                                                    ((char2 & 0x3F) << 0)));
                      break;
              case 14:
                 /* 1110 xxxx  10xx xxxx  10xx xxxx */
                      count += 3;
                      if (count > length) {
                          str.append('?');
                          count -= 2;
                          break;
                      };
                      char2 = utf8String[pos++];
                      int char3 = utf8String[pos++];
                      // If either follower is not a continuation byte, both are pushed back and
                      // only the lead turns into '?'.
                      if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) {
                          str.append('?');
                          count -= 2;
                          pos -= 2;
                          break;
                      }
                      // Example: E2 82 AC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
                      str.append((char) (((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0)));
                      break;
                  default:
                 /* 10xx xxxx, 1111 xxxx */
                      str.append('?');
                  count++;
                      break;
                  }
        }

        return new String(str);
    }

    // Traces the input bytes in hex and returns the partial result
    private static String traceInvalid(byte[] utf, StringBuilder str) {
        StringBuilder hex = new StringBuilder();
        for (int i=0; i<utf.length; i++) {
            // Prefixing "0" and keeping the last two characters pads each byte to two hex digits,
            // e.g. 10 becomes "0a".
            String raw = "0"+Integer.toHexString(utf[i] & 0xff);
            hex.append(raw.substring(raw.length()-2));
            hex.append(' ');
        }
        Trace.warn("UTF-8 seems to be invalid.\nThe result so far is %s, input was (in hex) %s\n", str.toString(), hex);
        return str.toString();
    }

    /**
     * The older name of {@link #modifiedUTF8(String)}.
     */
    public static byte[] asByteArray(final String str) {
        return modifiedUTF8(str);
    }

    public static byte[] modifiedUTF8(final String str) {

        int strlen = str.length();
        int utflen = 0;
        char[] charr = new char[strlen];
        int c, count = 0;

        str.getChars(0, strlen, charr, 0);

        // A first pass sizes the output and a second fills it: U+0000 takes two bytes (C0 80) and
        // each surrogate char three bytes on its own.
        for (int i = 0; i < strlen; i++) {
            c = charr[i];
            if ((c >= 0x0001) && (c <= 0x007F)) {
                utflen++;
            }
            else if (c > 0x07FF) {
                utflen += 3;
            }
            else {
                utflen += 2;
            }
        }

        // Past 65535 bytes the string is cut to its first 16384 chars plus a marker and encoded
        // again; those need at most 49152 bytes plus the marker, so one recursion suffices.
        if(utflen>65535) {
            utflen = 65535;
            Trace.warn(() -> "Could not convert string to UTF8 since it exceeeds 64byte: " + str);
            return modifiedUTF8(str.substring(0,(1<<14))+" ... <truncated>");
        }

        byte[] bytearr = new byte[utflen];

        for (int i = 0; i < strlen; i++) {
            c = charr[i];
            if ((c >= 0x0001) && (c <= 0x007F)) {
                bytearr[count++] = (byte)c;
            }
            else if (c > 0x07FF) {
                bytearr[count++] = (byte)(0xE0 | ((c >> 12) & 0x0F));
                bytearr[count++] = (byte)(0x80 | ((c >>  6) & 0x3F));
                bytearr[count++] = (byte)(0x80 | ((c >>  0) & 0x3F));
            }
            else {
                bytearr[count++] = (byte)(0xC0 | ((c >>  6) & 0x1F));
                bytearr[count++] = (byte)(0x80 | ((c >>  0) & 0x3F));
            }
        }

        return bytearr;
    }

    public static boolean isLower(final byte[] string1, final byte[] string2) {
        // A null or empty first array counts as lower even when the second is null or empty too.
        if (string1 == null || string1.length == 0)
            return true;
        if (string2 == null || string2.length == 0)
            return false;
        final int len = Math.min(string1.length, string2.length);
        for (int i = 0; i < len; i++) {
            int char1 = string1[i] & 0xFF;
            int char2 = string2[i] & 0xFF;
            if (char1 < char2) {
                return true;
            }
            if (char1 > char2) {
                return false;
            }
        }
        // With an equal common prefix the shorter array is lower, e.g. "ab" before "abc"; equal
        // arrays give false.
        return string1.length < string2.length;
    }

    public static int compare(final byte[] string1, final byte[] string2) {
        final int len = Math.min(string1.length, string2.length);
        for (int i = 0; i < len; i++) {
            int char1 = string1[i] & 0xFF;
            int char2 = string2[i] & 0xFF;
            if (char1 < char2) {
                return -1;
            }
            if (char1 > char2) {
                return 1;
            }
        }
        // Only -1, 0 or 1 are returned; unsigned byte order matches code point order for
        // well-formed UTF-8.
        return string1.length < string2.length ? -1
                : string1.length == string2.length ? 0 : 1;
    }
    
    public static int compare(final byte[] string1, int offset1, int length1, final byte[] string2, int offset2, int length2) {
        final int len = Math.min(length1, length2);
        for (int i = 0; i < len; i++) {
            int char1 = string1[i+offset1] & 0xFF;
            int char2 = string2[i+offset2] & 0xFF;
            if (char1 < char2) {
                return -1;
            }
            if (char1 > char2) {
                return 1;
            }
        }
        return length1 < length2 ? -1
                : length1 == length2 ? 0 : 1;
    }

    public static int compareIgnoreCase(final byte[] string1, final byte[] string2) {
        final int len = Math.min(string1.length, string2.length);
        for (int i = 0; i < len; i++) {
            byte char1 = string1[i];
            byte char2 = string2[i];

            if(char1 == char2) continue;

            // A negative byte on either side cannot index toLower, so the rest is decoded and
            // compared as Strings, whose result may be any int.
            if ((char1|char2)<0) {
                // Backing up to the start of the current character avoids decoding from its
                // middle; all earlier bytes are equal, so the remainders decide the order.
                i = charStart(string1, 0, string2, 0, i);
                return asStringNonAscii(string1, i, string1.length-i).compareToIgnoreCase(asStringNonAscii(string2, i, string2.length-i));
            }

            if (toLower[char1] < toLower[char2]) {
                return -1;
            }
            if (toLower[char1] > toLower[char2]) {
                return 1;
            }
        }
        return string1.length < string2.length ? -1
                : string1.length == string2.length ? 0 : 1;
    }

    public static int compareIgnoreCase(final byte[] string1, int offset1, int length1,
            final byte[] string2, int offset2, int length2) {
        final int len = Math.min(length1, length2);
        for (int i = 0; i < len; i++) {
            byte char1 = string1[i+offset1];
            byte char2 = string2[i+offset2];
            if(char1 == char2) continue;

            // Same fallback as the whole-array form, with i made relative to each offset.
            if ((char1|char2)<0) {
                i = charStart(string1, offset1, string2, offset2, i);
                return asStringNonAscii(string1, offset1 + i, length1-i).compareToIgnoreCase(asStringNonAscii(string2, offset2 + i, length2 - i));
            }

            if (toLower[char1] < toLower[char2]) {
                return -1;
            }
            if (toLower[char1] > toLower[char2]) {
                return 1;
            }
        }
        return length1 < length2 ? -1
                : length1 == length2 ? 0 : 1;
    }

    // Moves i back over continuation bytes to the start of the character; bytes before i are equal.
    private static int charStart(byte[] s1, int o1, byte[] s2, int o2, int i) {
        while (i > 0 && ((s1[o1 + i] & 0xC0) == 0x80 || (s2[o2 + i] & 0xC0) == 0x80)) i--;
        return i;
    }

    /**
     * Case is ignored first and ties broken byte-wise, so "ABC" sorts before "abc" and 0 results
     * only from identical contents.
     */
    public static int compareForCaseInsenstiveOrder(final byte[] string1, final byte[] string2) {
        int result = compareIgnoreCase(string1, string2);
        if(result == 0) {
            result = compare(string1, string2);
        }
        return result;
    }

    public static int compareForCaseInsenstiveOrder(final byte[] string1, int offset1, int length1,
                                                    final byte[] string2, int offset2, int length2) {
        int result = compareIgnoreCase(string1, offset1, length1, string2, offset2, length2);
        if(result == 0) {
            result = compare(string1, offset1, length1, string2, offset2, length2);
        }
        return result;
    }
}
