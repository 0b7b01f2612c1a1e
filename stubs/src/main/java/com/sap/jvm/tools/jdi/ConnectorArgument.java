/*
 * Stand-in for the vendor's JDWP implementation of com.sap.jvm.jdi (com.sap.jvm.tools.jdi), whose
 * sources are not in this tree: a connector argument holding a string value.
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.connect.Connector;

import java.util.Map;

final class ConnectorArgument implements Connector.Argument {
    private static final long serialVersionUID = 1L;

    private String value;

    ConnectorArgument(String value) {
        this.value = value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    static String value(Map<String, ? extends Connector.Argument> arguments, String name) {
        Connector.Argument argument = arguments.get(name);
        return argument instanceof ConnectorArgument ? ((ConnectorArgument) argument).value : "";
    }
}
