/*
 * Column controller whose model is a TypedTableModel; it adds no methods of its own.
 */
package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface TableResourceController extends ColumnResourceController<TypedTableModel> {

}
