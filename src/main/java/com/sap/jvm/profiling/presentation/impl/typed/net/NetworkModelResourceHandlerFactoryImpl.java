/*
 * Registers network-profiling providers with the inherited handler factory by pairing each
 * creation element from Elements with a provider class, forty-one pairs in all. The pairs fall
 * into three runs: the Called variants, the Calling variants and the unprefixed ones. All
 * registration happens inside the constructor, so every add call has run by the time construction
 * returns.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.presentation.impl.resource.ProviderResourceHandlerFactory;
import com.sap.jvm.profiling.presentation.typed.net.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

public final class NetworkModelResourceHandlerFactoryImpl extends ProviderResourceHandlerFactory {

  /**
   * Every construction builds new element objects, so two factory instances share no element
   * instance.
   */
  public NetworkModelResourceHandlerFactoryImpl() {
    // The Called run has seventeen pairs, including a filter statistic, a filter tree and a time
    // series that the Calling run lacks.
    add (new Elements.CreateCalledDetailedSocketStatisticProvider(), CalledDetailedSocketStatisticProvider.class);
    // The filter elements, here and on the next line, receive a zero-length MethodFilter array,
    // which is a non-null value with no entries.
    add (new Elements.CreateCalledFilterStatisticProvider(new MethodFilter[0]), CalledFilterStatisticProvider.class);
    add (new Elements.CreateCalledFilterTreeProvider(new MethodFilter[0]), CalledFilterTreeProvider.class);
    add (new Elements.CreateCalledHostStatisticProvider(), CalledHostStatisticProvider.class);
    add (new Elements.CreateCalledMethodStatisticProvider(), CalledMethodStatisticProvider.class);
    add (new Elements.CreateCalledMethodStatisticByClassProvider(), CalledMethodStatisticByClassProvider.class);
    add (new Elements.CreateCalledMethodStatisticByClassLoaderProvider(), CalledMethodStatisticByClassLoaderProvider.class);
    add (new Elements.CreateCalledMethodStatisticByPackageProvider(), CalledMethodStatisticByPackageProvider.class);
    add (new Elements.CreateCalledMethodStatisticByPackageTreeProvider(), CalledMethodStatisticByPackageTreeProvider.class);
    add (new Elements.CreateCalledMethodTreeProvider(), CalledMethodTreeProvider.class);
    // The open-socket elements get a null ResourceName, and the same pattern recurs in the Calling
    // and unprefixed runs; the cast gives the null literal the static type ResourceName for
    // constructor selection.
    add (new Elements.CreateCalledOpenSocketStatisticProvider((ResourceName) null), CalledOpenSocketStatisticProvider.class);
    add (new Elements.CreateCalledServiceStatisticProvider(), CalledServiceStatisticProvider.class);
    add (new Elements.CreateCalledSocketStatisticProvider(), CalledSocketStatisticProvider.class);
    // The thread-annotation elements take a numeric argument, passed as 0 in all three runs.
    add (new Elements.CreateCalledThreadAnnotationStatisticProvider(0), CalledThreadAnnotationStatisticProvider.class);
    add (new Elements.CreateCalledThreadIdStatisticProvider(), CalledThreadIdStatisticProvider.class);
    add (new Elements.CreateCalledThreadNameStatisticProvider(), CalledThreadNameStatisticProvider.class);
    add (new Elements.CreateCalledTimeSeriesProvider(), CalledTimeSeriesProvider.class);
    // The Calling run has fourteen pairs, mirroring the Called run without its filter and
    // time-series entries.
    add (new Elements.CreateCallingDetailedSocketStatisticProvider(), CallingDetailedSocketStatisticProvider.class);
    add (new Elements.CreateCallingHostStatisticProvider(), CallingHostStatisticProvider.class);
    add (new Elements.CreateCallingMethodStatisticProvider(), CallingMethodStatisticProvider.class);
    add (new Elements.CreateCallingMethodStatisticByClassProvider(), CallingMethodStatisticByClassProvider.class);
    add (new Elements.CreateCallingMethodStatisticByClassLoaderProvider(), CallingMethodStatisticByClassLoaderProvider.class);
    add (new Elements.CreateCallingMethodStatisticByPackageProvider(), CallingMethodStatisticByPackageProvider.class);
    add (new Elements.CreateCallingMethodStatisticByPackageTreeProvider(), CallingMethodStatisticByPackageTreeProvider.class);
    add (new Elements.CreateCallingMethodTreeProvider(), CallingMethodTreeProvider.class);
    add (new Elements.CreateCallingOpenSocketStatisticProvider((ResourceName) null), CallingOpenSocketStatisticProvider.class);
    add (new Elements.CreateCallingServiceStatisticProvider(), CallingServiceStatisticProvider.class);
    add (new Elements.CreateCallingSocketStatisticProvider(), CallingSocketStatisticProvider.class);
    add (new Elements.CreateCallingThreadAnnotationStatisticProvider(0), CallingThreadAnnotationStatisticProvider.class);
    add (new Elements.CreateCallingThreadIdStatisticProvider(), CallingThreadIdStatisticProvider.class);
    add (new Elements.CreateCallingThreadNameStatisticProvider(), CallingThreadNameStatisticProvider.class);
    // The unprefixed run has ten pairs with no method-statistic or tree entries, and it holds the
    // only socket-latency pair.
    add (new Elements.CreateDetailedSocketStatisticProvider(), DetailedSocketStatisticProvider.class);
    add (new Elements.CreateHostStatisticProvider(), HostStatisticProvider.class);
    add (new Elements.CreateOpenSocketStatisticProvider((ResourceName) null), OpenSocketStatisticProvider.class);
    add (new Elements.CreateServiceStatisticProvider(), ServiceStatisticProvider.class);
    add (new Elements.CreateSocketLatencyStatisticProvider(), SocketLatencyStatisticProvider.class);
    add (new Elements.CreateSocketStatisticProvider(), SocketStatisticProvider.class);
    add (new Elements.CreateThreadAnnotationStatisticProvider(0), ThreadAnnotationStatisticProvider.class);
    add (new Elements.CreateThreadIdStatisticProvider(), ThreadIdStatisticProvider.class);
    add (new Elements.CreateThreadNameStatisticProvider(), ThreadNameStatisticProvider.class);
    // The time series appears only here and in the Called run.
    add (new Elements.CreateTimeSeriesProvider(), TimeSeriesProvider.class);
  }

}
