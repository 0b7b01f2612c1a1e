/*
 * Registers the allocation snapshot's resource kinds with the snapshot handler factory. Most calls
 * pair a name element with the class that implements it. A handler for such a class is built by
 * reflection, and its canHandle matches names ending in that element's type. The last seven calls
 * register elements with no implementation class given here.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedArraysByLength;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedArraysByRange;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByArea;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByClass;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByFilter;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocationById;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.impl.SnapshotResourceHandlerFactory;

public final class AllocationResourceHandlerFactoryImpl extends SnapshotResourceHandlerFactory
{
	/**
	 * All registration happens in the constructor, so the factory holds these entries as soon as
	 * it is built.
	 */
	public AllocationResourceHandlerFactoryImpl()
	{
    // Each paired class must supply the static create, instance write and calculateWriteWork, and
    // reader constructor that SnapshotResourceHandler looks up by reflection.
    this.add(new Elements.CreateClassAndStackStatistic(), ClassAndStackStatisticImpl.class);
    this.add(new Elements.CreateClassAndStackStatisticForAllAllocations(), ClassAndStackStatisticForAllAllocations.class);
    // The Java and JRuby called-method trees are separate elements backed by separate
    // implementation classes.
    this.add(new Elements.CreateCalledMethodTree(), CalledMethodTreeImpl.class);
    this.add(new Elements.CreateCalledJRubyMethodTree(), CalledJRubyMethodTreeImpl.class);
    this.add(new Elements.CreateClassStatistic(), ClassStatisticImpl.class);
    // Called and calling class statistics map to one implementation class, so that class serves
    // both directions and only the element differs. The same pairing recurs for thread ids, thread
    // names, array length statistics and histograms, and thread annotation statistics below.
    this.add(new Elements.CreateCalledClassStatistic(), CalledCallingClassStatisticImpl.class);
    this.add(new Elements.CreateCalledMethodStatistic(), CalledMethodStatisticImpl.class);
    this.add(new Elements.CreateCallingMethodStatistic(), CallingMethodStatisticImpl.class);
    this.add(new Elements.CreateCallingMethodStatisticByClass(), CallingMethodStatisticByClassImpl.class);
    this.add(new Elements.CreateCallingMethodStatisticByClassLoader(), CallingMethodStatisticByClassLoaderImpl.class);
    this.add(new Elements.CreateCallingMethodStatisticByPackage(), CallingMethodStatisticByPackageImpl.class);
    this.add(new Elements.CreateCallingMethodStatisticByPackageTree(), CallingMethodStatisticByPackageTreeImpl.class);
    this.add(new Elements.CreateCallingMethodTree(), CallingMethodTreeImpl.class);
    this.add(new Elements.CreateCallingClassStatistic(), CalledCallingClassStatisticImpl.class);
    this.add(new Elements.CreateThreadIdStatistic(), ThreadIdStatisticImpl.class);
    this.add(new Elements.CreateThreadNameStatistic(), ThreadNameStatisticImpl.class);
    // This element and the called and calling thread annotation elements further down are all
    // built with the argument 0.
    this.add(new Elements.CreateThreadAnnotationStatistic(0), ThreadAnnotationStatisticImpl.class);
    this.add(new Elements.CreateCalledMethodStatisticByClass(), CalledMethodStatisticByClassImpl.class);
    this.add(new Elements.CreateCalledMethodStatisticByClassLoader(), CalledMethodStatisticByClassLoaderImpl.class);
    this.add(new Elements.CreateCalledMethodStatisticByPackage(), CalledMethodStatisticByPackageImpl.class);
    this.add(new Elements.CreateCalledThreadIdStatistic(), CalledCallingThreadIdStatisticImpl.class);
    this.add(new Elements.CreateCallingThreadIdStatistic(), CalledCallingThreadIdStatisticImpl.class);
    this.add(new Elements.CreateCalledThreadNameStatistic(), CalledCallingThreadNameStatisticImpl.class);
    this.add(new Elements.CreateCallingThreadNameStatistic(), CalledCallingThreadNameStatisticImpl.class);
    this.add(new Elements.CreateCalledMethodStatisticByPackageTree(), CalledMethodStatisticByPackageTreeImpl.class);
    // Built with an empty MethodFilter array, as is the called filter tree element below.
    this.add(new Elements.CreateCalledFilterStatistic(new MethodFilter[]{}), CalledFilterStatisticImpl.class);
    // Array length statistics and histograms exist in plain, called and calling forms. The plain
    // forms have their own classes, and the called and calling forms share one class per kind.
    this.add(new Elements.CreateArrayLengthStatistic(), ArrayLengthStatisticImpl.class);
    this.add(new Elements.CreateCalledArrayLengthStatistic(), CalledCallingArrayLengthStatisticImpl.class);
    this.add(new Elements.CreateCallingArrayLengthStatistic(), CalledCallingArrayLengthStatisticImpl.class);
    this.add(new Elements.CreateCalledArrayLengthHistogram(), CalledCallingArrayLengthHistogramImpl.class);
    this.add(new Elements.CreateCallingArrayLengthHistogram(), CalledCallingArrayLengthHistogramImpl.class);
    this.add(new Elements.CreateCalledThreadAnnotationStatistic(0), CalledCallingThreadAnnotationStatisticImpl.class);
    this.add(new Elements.CreateCallingThreadAnnotationStatistic(0), CalledCallingThreadAnnotationStatisticImpl.class);
    this.add(new Elements.CreateCalledFilterTree(new MethodFilter[]{}), CalledFilterTreeImpl.class);
    // The method parameter, parameter value and method invocation statistics each have their own
    // implementation class.
    this.add(new Elements.CreateMethodParameterStatistic(), MethodParameterStatisticImpl.class);
    this.add(new Elements.CreateParameterValuesStatistic(), ParameterValuesStatisticImpl.class);
    this.add(new Elements.CreateMethodInvocationStatistic(), MethodInvocationStatisticImpl.class);
    this.add(new Elements.CreateArrayLengthHistogram(), ArrayLengthHistogramImpl.class);
    // The time series elements map to collection classes. For example,
    // AllocTimeSeriesCollectionImpl supplies the static create and three-argument constructor the
    // handler calls.
    this.add(new Elements.CreateCalledTimeSeriesCollection(), CalledTimeSeriesCollectionImpl.class);
    this.add(new Elements.CreateAllocTimeSeriesCollection(), AllocTimeSeriesCollectionImpl.class);
    // These use the one-argument add, so which resource class serves them is settled by the base
    // factory and the element, not here.
    this.add(new Elements.AllocationSnapshotElement(0));
    this.add(new FilterAllocatedArraysByLength());
    this.add(new FilterAllocatedArraysByRange());
    this.add(new FilterAllocatedObjectByClass());
    this.add(new FilterAllocatedObjectByFilter());
    this.add(new FilterAllocationById());
    this.add(new FilterAllocatedObjectByArea());
	}
}
