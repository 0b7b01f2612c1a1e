package com.sap.jvm.jdi.connect;

/**
 * A connector that launches a target VM and connects to it.
 */
public interface LaunchingConnector extends Connector
{
}
