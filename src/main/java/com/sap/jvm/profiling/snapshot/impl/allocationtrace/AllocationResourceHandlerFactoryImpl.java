/*
 * Sets up the allocation-trace handler table through inherited add calls made in the constructor,
 * so all setup happens at construction and the class keeps no fields of its own. Thirty-six calls
 * pair a request element class from the allocationtrace elements package with an implementation
 * class from this package. Five calls pass an element class alone. Six implementation classes each
 * serve both the called and the calling form of one request, so the chosen implementation class
 * alone does not show which form was requested.
 */
package com.sap.jvm.profiling.snapshot.impl.allocationtrace;

import com.sap.jvm.profiling.snapshot.allocationtrace.elements.AllocationSnapshotElement;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateArrayLengthHistogram;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateArrayLengthStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCalledArrayLengthHistogram;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCalledArrayLengthStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCalledClassStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCalledFilterTree;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCalledMethodTree;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCallingArrayLengthHistogram;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCallingArrayLengthStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCallingClassStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCallingMethodTree;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateCallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateClassAndStackStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateClassStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateMethodInvocationStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateMethodParameterStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateParameterValuesStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.CreateThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.FilterAllocatedArraysByLength;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.FilterAllocatedArraysByRange;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.FilterAllocatedObjectByClass;
import com.sap.jvm.profiling.snapshot.allocationtrace.elements.FilterAllocatedObjectByFilter;
import com.sap.jvm.profiling.snapshot.impl.SnapshotResourceHandlerFactory;

/**
 * Final, so the set of registrations can change only by editing this constructor, not by
 * subclassing.
 */
public final class AllocationResourceHandlerFactoryImpl extends SnapshotResourceHandlerFactory {

	/**
	 * The order follows no grouping by kind. For example, entries for called method statistics are
	 * spread across the list, so search the whole list before adding an element class that may
	 * already be present.
	 */
	public AllocationResourceHandlerFactoryImpl() {
		// Each two-argument call names the request element first and the implementation class
		// second. No element class appears twice in this constructor.
		add(CreateClassAndStackStatistic.class, ClassAndStackStatisticImpl.class);
		add(CreateCalledMethodTree.class, CalledMethodTreeImpl.class);
		add(CreateClassStatistic.class, ClassStatisticImpl.class);
		// CalledCallingClassStatisticImpl is also registered for CreateCallingClassStatistic
		// below, so changing it affects both the called and the calling class statistics.
		add(CreateCalledClassStatistic.class, CalledCallingClassStatisticImpl.class);
		add(CreateCalledMethodStatistic.class, CalledMethodStatisticImpl.class);
		add(CreateCallingMethodStatistic.class, CallingMethodStatisticImpl.class);
		// The by-class, by-class-loader, by-package and package-tree calling variants have called
		// counterparts further down, and each of those has its own implementation class rather
		// than a shared one.
		add(CreateCallingMethodStatisticByClass.class, CallingMethodStatisticByClassImpl.class);
		add(CreateCallingMethodStatisticByClassLoader.class, CallingMethodStatisticByClassLoaderImpl.class);
		add(CreateCallingMethodStatisticByPackage.class, CallingMethodStatisticByPackageImpl.class);
		add(CreateCallingMethodStatisticByPackageTree.class, CallingMethodStatisticByPackageTreeImpl.class);
		add(CreateCallingMethodTree.class, CallingMethodTreeImpl.class);
		add(CreateCallingClassStatistic.class, CalledCallingClassStatisticImpl.class);
		// The plain thread id, thread name and thread annotation statistics get implementations
		// separate from the called/calling pairs registered later.
		add(CreateThreadIdStatistic.class, ThreadIdStatisticImpl.class);
		add(CreateThreadNameStatistic.class, ThreadNameStatisticImpl.class);
		add(CreateThreadAnnotationStatistic.class, ThreadAnnotationStatisticImpl.class);
		add(CreateCalledMethodStatisticByClass.class, CalledMethodStatisticByClassImpl.class);
		add(CreateCalledMethodStatisticByClassLoader.class, CalledMethodStatisticByClassLoaderImpl.class);
		add(CreateCalledMethodStatisticByPackage.class, CalledMethodStatisticByPackageImpl.class);
		// This call and the next map the called and calling thread id requests to one shared
		// implementation. The same pairing repeats for thread names, array length statistics,
		// array length histograms and thread annotations.
		add(CreateCalledThreadIdStatistic.class, CalledCallingThreadIdStatisticImpl.class);
		add(CreateCallingThreadIdStatistic.class, CalledCallingThreadIdStatisticImpl.class);
		add(CreateCalledThreadNameStatistic.class, CalledCallingThreadNameStatisticImpl.class);
		add(CreateCallingThreadNameStatistic.class, CalledCallingThreadNameStatisticImpl.class);
		add(CreateCalledMethodStatisticByPackageTree.class, CalledMethodStatisticByPackageTreeImpl.class);
		// The filter statistic, like the filter tree further down, appears here only in its called
		// form, and no calling counterpart is registered.
		add(CreateCalledFilterStatistic.class, CalledFilterStatisticImpl.class);
		// The plain array length statistic, and the plain histogram at the end of this group, use
		// implementations separate from their called/calling forms.
		add(CreateArrayLengthStatistic.class, ArrayLengthStatisticImpl.class);
		add(CreateCalledArrayLengthStatistic.class, CalledCallingArrayLengthStatisticImpl.class);
		add(CreateCallingArrayLengthStatistic.class, CalledCallingArrayLengthStatisticImpl.class);
		add(CreateCalledArrayLengthHistogram.class, CalledCallingArrayLengthHistogramImpl.class);
		add(CreateCallingArrayLengthHistogram.class, CalledCallingArrayLengthHistogramImpl.class);
		add(CreateCalledThreadAnnotationStatistic.class, CalledCallingThreadAnnotationStatisticImpl.class);
		add(CreateCallingThreadAnnotationStatistic.class, CalledCallingThreadAnnotationStatisticImpl.class);
		add(CreateCalledFilterTree.class, CalledFilterTreeImpl.class);
		// The method parameter, parameter value and method invocation statistics have neither a
		// called nor a calling variant in this list.
		add(CreateMethodParameterStatistic.class, MethodParameterStatisticImpl.class);
		add(CreateParameterValuesStatistic.class, ParameterValuesStatisticImpl.class);
		add(CreateMethodInvocationStatistic.class, MethodInvocationStatisticImpl.class);
		// This is the only plain histogram request. Its called and calling forms share
		// CalledCallingArrayLengthHistogramImpl instead.
		add(CreateArrayLengthHistogram.class, ArrayLengthHistogramImpl.class);
		
		// The single-argument calls cover the allocation snapshot element and four allocation
		// filters, and none of them is paired with an implementation class here.
		add(AllocationSnapshotElement.class);
		// The two array filters (by length and by range) and the two object filters (by class and
		// by filter) are separate element classes, so a new filter kind needs its own call here.
		add(FilterAllocatedArraysByLength.class);
		add(FilterAllocatedArraysByRange.class);
		add(FilterAllocatedObjectByClass.class);
		add(FilterAllocatedObjectByFilter.class);
	}
}
