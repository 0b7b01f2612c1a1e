/*
 * Registers which implementation class handles each class-statistic resource element, so the
 * snapshot framework can create or read that resource.
 */
package com.sap.jvm.profiling.snapshot.impl.cls;

import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.impl.SnapshotResourceHandlerFactory;

public final class ClsDumpResourceHandlerFactoryImpl extends SnapshotResourceHandlerFactory {
  public ClsDumpResourceHandlerFactoryImpl() {
    // The four class-loader variants, for all loaders and for old, young and perm generation,
    // share one class-loader statistic implementation.
    this.add(
        new Elements.CreateClassStatisticByClassLoaderStatistic(),
        ClsValueByClassLoaderStatisticImpl.class);   
    this.add(        
        new Elements.CreateClassStatisticByClassLoaderInOldGenerationStatistic(),
        ClsValueByClassLoaderStatisticImpl.class);
    this.add(
        new Elements.CreateClassStatisticByClassLoaderInYoungGenerationStatistic(),
        ClsValueByClassLoaderStatisticImpl.class);
    this.add(
        new Elements.CreateClassStatisticByClassLoaderInPermGenerationStatistic(),
        ClsValueByClassLoaderStatisticImpl.class);
    // The three generation elements and the unfiltered value element all map to
    // ClsByGenerationStatisticImpl. Its create method picks the generation filter from which
    // element ends the resource name.
    this.add(new Elements.CreateClassStatisticByPermGenerationStatistic(), ClsByGenerationStatisticImpl.class);
    this.add(new Elements.CreateClassStatisticByYoungGenerationStatistic(), ClsByGenerationStatisticImpl.class);
    this.add(new Elements.CreateClassStatisticByOldGenerationStatistic(), ClsByGenerationStatisticImpl.class);
  
    this.add(new Elements.CreateClassStatisticValueStatistic(), ClsByGenerationStatisticImpl.class);
    
    // The snapshot element itself is registered without an implementation class.
    this.add(new Elements.ClsSnapshotElement(0));
  }
}
