/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.sap.jvm.profiling.ui.launching.configuration;

class CloudProfilingTabGroup$1 {}
