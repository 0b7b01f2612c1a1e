/*
 * Sets up the resource handlers for the class statistic dump model: the constructor passes eight
 * pairs to the inherited add, each pairing an Elements creation object with the provider class
 * matched to it.
 */
package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.presentation.impl.resource.ProviderResourceHandlerFactory;
import com.sap.jvm.profiling.presentation.typed.cls.Elements;

public final class ClsModelResourceHandlerFactoryImpl extends ProviderResourceHandlerFactory {
  public ClsModelResourceHandlerFactoryImpl() {
    // Class-loader breakdowns: one over all classes, then one each for young, old and perm.
    add(new Elements.CreateClassStatisticDumpValueByClassLoaderProvider(), ClsValueByClassLoaderProvider.class);
    add(new Elements.CreateClassStatisticDumpValueByClassLoaderInYoungProvider(), ClsValueByClassLoaderInYoungProvider.class);
    add(new Elements.CreateClassStatisticDumpValueByClassLoaderInOldProvider(), ClsValueByClassLoaderInOldProvider.class);
    add(new Elements.CreateClassStatisticDumpValueByClassLoaderInPermProvider(), ClsValueByClassLoaderInPermProvider.class);

    // A single provider for the whole generation view; the next block adds one per generation.
    add(new Elements.CreateClassStatisticDumpValueGenerationProvider(), ClsValueByGenerationProvider.class);

    add(new Elements.CreateClassStatisticDumpValueByPermGenerationProvider(), ClsValueByPermGenerationProvider.class);
    add(new Elements.CreateClassStatisticDumpValueByOldGenerationProvider(), ClsValueByOldGenerationProvider.class);
    add(new Elements.CreateClassStatisticDumpValueByYoungGenerationProvider(), ClsValueByYoungGenerationProvider.class);
  }
}
