package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.MethodLocation;

/**
 * An entry with a called Java or JRuby method name
 */
public class CalledJRubyOrJavaMethod extends JRubyOrJavaMethod {

    /**
     * Only passes the location on; all behaviour comes from JRubyOrJavaMethod.
     */
    public CalledJRubyOrJavaMethod(MethodLocation location) {
        super(location);
    }
}
