/*
 * Column controller whose model is a TypedValueSetModel; it adds no methods of its own.
 */
package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;

public interface ValueSetResourceController extends ColumnResourceController<TypedValueSetModel> {

}
