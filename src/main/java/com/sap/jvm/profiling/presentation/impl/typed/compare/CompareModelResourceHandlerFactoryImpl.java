/*
 * Registers resource handlers for the comparison table provider and its data class with the
 * inherited factory, pairing each handler with a matching creator object during construction.
 */
package com.sap.jvm.profiling.presentation.impl.typed.compare;

import com.sap.jvm.profiling.presentation.impl.resource.ProviderResourceHandlerFactory;
import com.sap.jvm.profiling.presentation.typed.compare.CreateCompareTableProvider;
import com.sap.jvm.profiling.presentation.typed.compare.CreateCompareTableProviderData;

/**
 * Factory implementation for any {@link ProviderResourceHandler}s for comparisons.
 */
public final class CompareModelResourceHandlerFactoryImpl extends ProviderResourceHandlerFactory {

  /**
   * Creates a new instance.
   */
  public CompareModelResourceHandlerFactoryImpl() {
    // The cast on null selects the constructor overload taking a SourceTableModelProvider, so no
    // source model is supplied; a separate creator instance goes to the handler and to add.
    add(new CompareProviderResourceHandler(CompareTableProvider.class,
        new CreateCompareTableProvider((CreateCompareTableProvider.SourceTableModelProvider) null)),
      new CreateCompareTableProvider((CreateCompareTableProvider.SourceTableModelProvider) null));
    // The same pattern for the provider data class, again with two distinct creator instances.
    add(new CompareProviderResourceHandler(CompareTableProviderData.class, new CreateCompareTableProviderData()),
      new CreateCompareTableProviderData());
  }
}
