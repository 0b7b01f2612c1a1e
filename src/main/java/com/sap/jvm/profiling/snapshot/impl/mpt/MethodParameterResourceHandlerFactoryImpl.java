/*
 * Sets up the method parameter trace handler factory entirely in its constructor, after the base
 * constructor has run. Each add call passes a request element, usually with the class that
 * implements that resource kind. Nothing else in this class registers entries.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt;

import com.sap.jvm.profiling.snapshot.impl.SnapshotResourceHandlerFactory;
import com.sap.jvm.profiling.snapshot.impl.mpt.util.MPTExitValueOracle;
import com.sap.jvm.profiling.snapshot.mpt.Elements;

/**
 * Registers every method parameter trace resource kind, pairing each Elements request with the
 * class that implements it.
 */
public final class MethodParameterResourceHandlerFactoryImpl extends SnapshotResourceHandlerFactory {

  public MethodParameterResourceHandlerFactoryImpl() {
    super();

    // Each request is a new element instance paired with its implementation class, one call per
    // resource kind.
    add(new Elements.CreateMethodParameterStatistic(), MethodParameterStatisticImpl.class);
    add(new Elements.CreateParameterValuesStatistic(), ParameterValuesStatisticImpl.class);
    add(new Elements.CreateMethodInvocationStatistic(), MethodInvocationStatisticImpl.class);
    add(new Elements.CreateMptTimeSeriesCollection(), MptTimeSeriesCollectionImpl.class);
    add(new Elements.CreateThreadAnnotationStatistic(0), ThreadAnnotationStatisticImpl.class);
    add(new Elements.CreateThreadIdStatistic(), ThreadIdStatisticImpl.class);
    add(new Elements.CreateThreadNameStatistic(), ThreadNameStatisticImpl.class);
    add(new Elements.CreateCallingMethodTree(), CallingMethodTreeImpl.class);
    // The oracle is looked up by MPTExitValueOracle.get through its resource name.
    add(new Elements.CreateMptExitValueOracle(), MPTExitValueOracle.class);

    // Registered alone, with no implementing class, unlike the request elements above.
    add(new Elements.MethodParameterSnapshotElement(0));
  }
}
