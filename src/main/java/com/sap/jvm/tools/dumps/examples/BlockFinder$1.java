/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.sap.jvm.tools.dumps.examples;

class BlockFinder$1 {
}
