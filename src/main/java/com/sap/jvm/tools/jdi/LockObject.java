/*
 * Empty class declaring nothing beyond what Object provides.
 */
package com.sap.jvm.tools.jdi;

public class LockObject {

}
