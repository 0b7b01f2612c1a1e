/*
 * Interns strings so equal contents share one instance; each overload builds a String from its
 * source and passes it to the String form.
 */
package com.sap.jvm.util;

/**
 * @deprecated
 */
@Deprecated
public class StringPool {

    private StringPool() {
    }

    public static String pool(String string) {
        // A null string is returned as null rather than interned.
        return string == null ? null : string.intern();
    }

    public static String pool(StringBuilder stringBuilder) {
        return pool(stringBuilder.toString());
    }

    public static String pool(char[] charArray) {
        return pool(new String(charArray));
    }

    public static String pool(char[] charArray, int offset, int length) {
        return pool(new String(charArray, offset, length));
    }

    public static String pool(StringBuffer stringBuffer) {
        return pool(stringBuffer.toString());
    }

}
