/*
 * Resource controller contract for column-based models. It adds a check for any selection and
 * pairwise comparison with another column controller of any model type.
 */
package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;

import java.io.IOException;

public interface ColumnResourceController<T extends TypedColumnBasedModel> extends ResourceController<T> {
  
  public boolean isAnySelected();
  
  /**
   * Comparison always yields a TableResourceController, whatever model either side uses, and may
   * fail with IOException; isComparableWith is the check to make first.
   */
  public TableResourceController getComparison(ColumnResourceController<?> other) throws IOException;
  
  public boolean isComparableWith(ColumnResourceController<?> other);

}
