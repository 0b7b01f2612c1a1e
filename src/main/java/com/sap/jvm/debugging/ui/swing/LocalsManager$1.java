/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.sap.jvm.debugging.ui.swing;

class LocalsManager$1 {}
