/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

class AccSingleBarDataSet$1 {
}
