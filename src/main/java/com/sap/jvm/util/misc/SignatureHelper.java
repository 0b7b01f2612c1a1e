package com.sap.jvm.util.misc;

/**
 * The descriptor conversions of {@link com.sap.jvm.util.SignatureHelper}, under the name the
 * profiler classes import.
 */
public class SignatureHelper extends com.sap.jvm.util.SignatureHelper {
}
