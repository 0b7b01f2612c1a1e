/*
 * Column controller whose model is a TypedTreeModel; it adds no methods of its own.
 */
package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;

public interface TreeResourceController extends ColumnResourceController<TypedTreeModel> {

}
