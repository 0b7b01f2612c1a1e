/*
 * Orders strings so that a trailing run of decimal digits counts by its numeric value, while the
 * rest of the string compares without regard to case. The comparator splits each string with
 * postfixNumberStart, compares the text prefixes, then the numbers, and finally falls back to
 * String.compareTo, so that only equal strings compare as 0.
 */
package com.sap.jvm.util.misc;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Comparators for strings.
 */
public final class StringComparators {

    /**
     * Compares case-insensitively, but a number at the end of a string is compared by its value,
     * so that "arg2" comes before "arg10". The parts before the numbers are compared first; a
     * string without such a number comes before those with one. Strings that differ only in case
     * are ordered case-sensitively, so that no two distinct strings compare equal.
     */
    public static final Comparator<String> CASE_INSENSITIVE_WITH_POSTFIX_NUMBER = new Comparator<String>() {
        @Override
        public int compare(String s1, String s2) {
            // The split index is where the trailing digits begin: "arg10" splits at 3, giving the
            // prefix "arg" and the number 10, while "arg" also splits at 3, which equals its
            // length and so means it has no number.
            int split1 = postfixNumberStart(s1);
            int split2 = postfixNumberStart(s2);
            int result = s1.substring(0, split1).compareToIgnoreCase(s2.substring(0, split2));
            if (result == 0) {
                boolean number1 = split1 < s1.length();
                boolean number2 = split2 < s2.length();
                if (number1 && number2) {
                    // BigInteger takes digit runs of any length without overflow; "a007" and "a7"
                    // give equal numbers here, and the final compareTo then separates them.
                    result = new BigInteger(s1.substring(split1)).compareTo(new BigInteger(s2.substring(split2)));
                } else {
                    // Boolean.compare puts false first, so "arg" sorts before "arg1".
                    result = Boolean.compare(number1, number2);
                }
            }
            return result != 0 ? result : s1.compareTo(s2);
        }
    };

    private StringComparators() {
    }

    /** @return the index where the trailing digits of s begin, s.length() if there are none */
    private static int postfixNumberStart(String s) {
        int i = s.length();
        // Only ASCII digits are stripped; an all-digit string returns 0, leaving an empty prefix.
        while (i > 0 && s.charAt(i - 1) >= '0' && s.charAt(i - 1) <= '9') {
            i--;
        }
        return i;
    }
}
