/*
 * An empty public class with no members beyond its implicit constructor.
 */
package com.sap.jvm.util.impl;

public class TestImpl {

}
