/*
 * Registers each network-profiling creation element from Elements with the implementation class
 * that handles it, through the add method inherited from SnapshotResourceHandlerFactory. All of
 * the work happens in the constructor, and the factory keeps no fields of its own. Resource name
 * elements and handler classes are paired only here, so a network element type left out of this
 * list gets no handler from this factory.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.impl.SnapshotResourceHandlerFactory;
import com.sap.jvm.profiling.snapshot.net.Elements;

public final class NetResourceHandlerFactoryImpl extends SnapshotResourceHandlerFactory {

  public NetResourceHandlerFactoryImpl() {
    super();

    // The Called and Calling forms of the detailed socket, host, open socket, service, socket,
    // thread annotation, thread id and thread name statistics map to one shared CalledCalling
    // implementation class. A change to any of those classes therefore affects both directions.
    add(new Elements.CreateCalledDetailedSocketStatistic(), CalledCallingDetailedSocketStatisticImpl.class);
    add(new Elements.CreateCalledFilterStatistic(new MethodFilter[0]), CalledFilterStatisticImpl.class);
    add(new Elements.CreateCalledFilterTree(new MethodFilter[0]), CalledFilterTreeImpl.class);
    add(new Elements.CreateCalledHostStatistic(), CalledCallingHostStatisticImpl.class);
    add(new Elements.CreateCalledMethodStatistic(), CalledMethodStatisticImpl.class);
    add(new Elements.CreateCalledMethodStatisticByClass(), CalledMethodStatisticByClassImpl.class);
    add(new Elements.CreateCalledMethodStatisticByClassLoader(), CalledMethodStatisticByClassLoaderImpl.class);
    add(new Elements.CreateCalledMethodStatisticByPackage(), CalledMethodStatisticByPackageImpl.class);
    add(new Elements.CreateCalledMethodStatisticByPackageTree(), CalledMethodStatisticByPackageTreeImpl.class);
    add(new Elements.CreateCalledMethodTree(), CalledMethodTreeImpl.class);
    add(new Elements.CreateCalledOpenSocketStatistic((ResourceName)null), CalledCallingOpenSocketStatisticImpl.class);
    add(new Elements.CreateCalledServiceStatistic(), CalledCallingServiceStatisticImpl.class);
    add(new Elements.CreateCalledSocketStatistic(), CalledCallingSocketStatisticImpl.class);
    add(new Elements.CreateCalledThreadAnnotationStatistic(0), CalledCallingThreadAnnotationStatisticImpl.class);
    add(new Elements.CreateCalledThreadIdStatistic(), CalledCallingThreadIdStatisticImpl.class);
    add(new Elements.CreateCalledThreadNameStatistic(), CalledCallingThreadNameStatisticImpl.class);
    // The called time series collection has its own implementation, separate from the
    // NetTimeSeriesCollectionImpl registered for CreateNetTimeSeriesCollection further down.
    add(new Elements.CreateCalledTimeSeriesCollection(), CalledTimeSeriesCollectionImpl.class);
    add(new Elements.CreateCallingDetailedSocketStatistic(), CalledCallingDetailedSocketStatisticImpl.class);
    add(new Elements.CreateCallingHostStatistic(), CalledCallingHostStatisticImpl.class);
    // Unlike the connection statistics, the method statistics have separate Called and Calling
    // classes, and so do their ByClass, ByClassLoader, ByPackage and ByPackageTree groupings and
    // the method trees.
    add(new Elements.CreateCallingMethodStatistic(), CallingMethodStatisticImpl.class);
    add(new Elements.CreateCallingMethodStatisticByClass(), CallingMethodStatisticByClassImpl.class);
    add(new Elements.CreateCallingMethodStatisticByClassLoader(), CallingMethodStatisticByClassLoaderImpl.class);
    add(new Elements.CreateCallingMethodStatisticByPackage(), CallingMethodStatisticByPackageImpl.class);
    add(new Elements.CreateCallingMethodStatisticByPackageTree(), CallingMethodStatisticByPackageTreeImpl.class);
    add(new Elements.CreateCallingMethodTree(), CallingMethodTreeImpl.class);
    add(new Elements.CreateCallingOpenSocketStatistic((ResourceName)null), CalledCallingOpenSocketStatisticImpl.class);
    add(new Elements.CreateCallingServiceStatistic(), CalledCallingServiceStatisticImpl.class);
    add(new Elements.CreateCallingSocketStatistic(), CalledCallingSocketStatisticImpl.class);
    add(new Elements.CreateCallingThreadAnnotationStatistic(0), CalledCallingThreadAnnotationStatisticImpl.class);
    add(new Elements.CreateCallingThreadIdStatistic(), CalledCallingThreadIdStatisticImpl.class);
    add(new Elements.CreateCallingThreadNameStatistic(), CalledCallingThreadNameStatisticImpl.class);
    add(new Elements.CreateDetailedSocketStatistic(), DetailedSocketStatisticImpl.class);
    add(new Elements.CreateHostStatistic(), HostStatisticImpl.class);
    add(new Elements.CreateNetTimeSeriesCollection(), NetTimeSeriesCollectionImpl.class);

    // NetworkConnectionOracle.get appends this element type to a snapshot's base name and casts
    // the resource manager's result to NetworkConnectionOracle. That cast holds only while this
    // entry maps the element to that class.
    add(new Elements.CreateNetworkConnectionOracle(), NetworkConnectionOracle.class);
    add(new Elements.CreateOpenSocketFilter(), OpenSocketFilterImpl.class);

    add(new Elements.CreateOpenSocketStatistic((ResourceName)null), OpenSocketStatisticImpl.class);
    add(new Elements.CreateServiceStatistic(), ServiceStatisticImpl.class);
    add(new Elements.CreateSocketLatencyStatistic(), SocketLatencyStatisticImpl.class);
    add(new Elements.CreateSocketStatistic(), SocketStatisticImpl.class);
    add(new Elements.CreateStackStatistic(), StackStatisticImpl.class);
    add(new Elements.CreateThreadAnnotationStatistic(0), ThreadAnnotationStatisticImpl.class);
    add(new Elements.CreateThreadIdStatistic(), ThreadIdStatisticImpl.class);
    add(new Elements.CreateThreadNameStatistic(), ThreadNameStatisticImpl.class);

    // NetworkSnapshotElement is registered through the one-argument add, without an implementation
    // class.
    add(new Elements.NetworkSnapshotElement(0));
  }
}
