/*
 * Builds the handler table for allocation-profiling resources inside the constructor, through the
 * inherited add method. Most calls pair an element-creation descriptor from Elements with the
 * implementation class for that kind of resource. The final calls register a snapshot element and
 * several allocation filters without a class. Several descriptors share one class, as the called
 * and calling variants do for thread ids, thread names, array lengths, thread annotations and
 * classes.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedArraysByLength;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedArraysByRange;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByClass;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByFilter;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocationById;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.impl.SnapshotResourceHandlerFactory;

/**
 * Provides readers for alloc profiling specific resources.
 */
public final class AllocationResourceHandlerFactoryImpl extends SnapshotResourceHandlerFactory {

    /**
     * Registers the alloc profiling specific resource handlers.
     */
    public AllocationResourceHandlerFactoryImpl() {
        // Each add pairs a descriptor instance with the implementation class that handles its
        // resource. The instances are built with neutral arguments such as 0 or an empty filter
        // array.
        add(new Elements.CreateClassAndStackStatistic(), ClassAndStackStatisticImpl.class);
        add(new Elements.CreateCalledMethodTree(), CalledMethodTreeImpl.class);
        add(new Elements.CreateCalledJRubyMethodTree(), CalledJRubyMethodTreeImpl.class);
        add(new Elements.CreateClassStatistic(), ClassStatisticImpl.class);
        // CalledCallingClassStatisticImpl serves this called descriptor and also the calling
        // descriptor registered further down, so any change to that class affects both directions.
        add(new Elements.CreateCalledClassStatistic(), CalledCallingClassStatisticImpl.class);
        add(new Elements.CreateCalledMethodStatistic(), CalledMethodStatisticImpl.class);
        add(new Elements.CreateCallingMethodStatistic(), CallingMethodStatisticImpl.class);
        add(new Elements.CreateCallingMethodStatisticByClass(), CallingMethodStatisticByClassImpl.class);
        add(new Elements.CreateCallingMethodStatisticByClassLoader(), CallingMethodStatisticByClassLoaderImpl.class);
        add(new Elements.CreateCallingMethodStatisticByPackage(), CallingMethodStatisticByPackageImpl.class);
        add(new Elements.CreateCallingMethodStatisticByPackageTree(), CallingMethodStatisticByPackageTreeImpl.class);
        add(new Elements.CreateCallingMethodTree(), CallingMethodTreeImpl.class);
        add(new Elements.CreateCallingClassStatistic(), CalledCallingClassStatisticImpl.class);
        add(new Elements.CreateThreadIdStatistic(), ThreadIdStatisticImpl.class);
        add(new Elements.CreateThreadNameStatistic(), ThreadNameStatisticImpl.class);
        // Thread annotation descriptors are constructed with the argument 0, here and in the
        // called and calling variants below.
        add(new Elements.CreateThreadAnnotationStatistic(0), ThreadAnnotationStatisticImpl.class);
        add(new Elements.CreateCalledMethodStatisticByClass(), CalledMethodStatisticByClassImpl.class);
        add(new Elements.CreateCalledMethodStatisticByClassLoader(), CalledMethodStatisticByClassLoaderImpl.class);
        add(new Elements.CreateCalledMethodStatisticByPackage(), CalledMethodStatisticByPackageImpl.class);
        // Called and calling variants are listed in pairs that map to the same CalledCalling
        // implementation class.
        add(new Elements.CreateCalledThreadIdStatistic(), CalledCallingThreadIdStatisticImpl.class);
        add(new Elements.CreateCallingThreadIdStatistic(), CalledCallingThreadIdStatisticImpl.class);
        add(new Elements.CreateCalledThreadNameStatistic(), CalledCallingThreadNameStatisticImpl.class);
        add(new Elements.CreateCallingThreadNameStatistic(), CalledCallingThreadNameStatisticImpl.class);
        add(new Elements.CreateCalledMethodStatisticByPackageTree(), CalledMethodStatisticByPackageTreeImpl.class);
        // The filter-based statistic and tree descriptors are registered with an empty
        // MethodFilter array.
        add(new Elements.CreateCalledFilterStatistic(new MethodFilter[0]), CalledFilterStatisticImpl.class);
        add(new Elements.CreateArrayLengthStatistic(), ArrayLengthStatisticImpl.class);
        add(new Elements.CreateCalledArrayLengthStatistic(), CalledCallingArrayLengthStatisticImpl.class);
        add(new Elements.CreateCallingArrayLengthStatistic(), CalledCallingArrayLengthStatisticImpl.class);
        add(new Elements.CreateCalledArrayLengthHistogram(), CalledCallingArrayLengthHistogramImpl.class);
        add(new Elements.CreateCallingArrayLengthHistogram(), CalledCallingArrayLengthHistogramImpl.class);
        add(new Elements.CreateCalledThreadAnnotationStatistic(0), CalledCallingThreadAnnotationStatisticImpl.class);
        add(new Elements.CreateCallingThreadAnnotationStatistic(0), CalledCallingThreadAnnotationStatisticImpl.class);
        add(new Elements.CreateCalledFilterTree(new MethodFilter[0]), CalledFilterTreeImpl.class);
        add(new Elements.CreateMethodParameterStatistic(), MethodParameterStatisticImpl.class);
        add(new Elements.CreateParameterValuesStatistic(), ParameterValuesStatisticImpl.class);
        add(new Elements.CreateMethodInvocationStatistic(), MethodInvocationStatisticImpl.class);
        add(new Elements.CreateArrayLengthHistogram(), ArrayLengthHistogramImpl.class);
        add(new Elements.CreateCalledTimeSeriesCollection(), CalledTimeSeriesCollectionImpl.class);
        // The time series class turns each value into rates as 1000 times bytes or objects divided
        // by the elapsed value. For example, 5000 bytes over an elapsed 2000 gives 2500.
        add(new Elements.CreateAllocTimeSeriesCollection(), AllocTimeSeriesCollectionImpl.class);
        // From here on, elements are registered without an implementation class: the allocation
        // snapshot element, then the filters by array length, array range, class, filter and id.
        add(new Elements.AllocationSnapshotElement(0));
        add(new FilterAllocatedArraysByLength());
        add(new FilterAllocatedArraysByRange());
        add(new FilterAllocatedObjectByClass());
        add(new FilterAllocatedObjectByFilter());
        add(new FilterAllocationById());
    }
}
