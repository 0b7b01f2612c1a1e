/*
 * Builds a registry that pairs each presentation-level creation element with the provider class
 * that serves it. The pairs cover the all-generations view, per-generation views, class-loader
 * views and called-classes views. The Elements here come from the presentation typed cls package,
 * not the snapshot Elements that the providers use for their statistic names.
 */
package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.presentation.impl.resource.ProviderResourceHandlerFactory;
import com.sap.jvm.profiling.presentation.typed.cls.Elements;

/**
 * The class <code>ClsModelResourceHandlerFactoryImpl</code> contains the factory that is
 * responsible for handling resources of the class profiling model.
 */
public final class ClsModelResourceHandlerFactoryImpl extends ProviderResourceHandlerFactory {

    /**
     * Creates a new <code>ClsModelResourceHandlerFactoryImpl</code>.
     */
    public ClsModelResourceHandlerFactoryImpl() {
        super();
        // Classes are passed rather than instances, so no provider or snapshot lookup happens
        // while the factory is built.
        add(new Elements.CreateClassStatisticDumpValueStatisticProvider(),
                ClsValueStatisticProvider.class);
        add(new Elements.CreateClassStatisticDumpValueByClassLoaderInYoungProvider(),
                ClsValueByClassLoaderInYoungProvider.class);
        add(new Elements.CreateClassStatisticDumpValueByClassLoaderInOldProvider(),
                ClsValueByClassLoaderInOldProvider.class);
        add(new Elements.CreateClassStatisticDumpValueByClassLoaderInPermProvider(),
                ClsValueByClassLoaderInPermProvider.class);
        add(new Elements.CreateClassStatisticDumpValueClassLoaderProvider(),
                ClsValueClassLoaderProvider.class);
        add(new Elements.CreateClassStatisticDumpValueByPermGenerationProvider(),
                ClsValueByPermGenerationProvider.class);
        add(new Elements.CreateClassStatisticDumpValueByOldGenerationProvider(),
                ClsValueByOldGenerationProvider.class);
        add(new Elements.CreateClassStatisticDumpValueByYoungGenerationProvider(),
                ClsValueByYoungGenerationProvider.class);
        // The called-classes providers are registered like the rest, one element per generation
        // plus one for all classes.
        add(new Elements.CreateCalledClassesByClassLoaderProvider(),
                CalledClassesByClassLoaderProvider.class);
        add(new Elements.CreateCalledClassesByClassLoaderInYoungProvider(),
                CalledClassesByClassLoaderInYoungProvider.class);
        add(new Elements.CreateCalledClassesByClassLoaderInOldProvider(),
                CalledClassesByClassLoaderInOldProvider.class);
        // There are twelve pairs in all, one for each provider class.
        add(new Elements.CreateCalledClassesByClassLoaderInPermProvider(),
                CalledClassesByClassLoaderInPermProvider.class);

    }

}
