/*
 * Builds the handler registry for the performance snapshot. The constructor hands the inherited
 * add method one prototype element from Elements for each statistic, tree or snapshot kind, mostly
 * paired with the implementation class that serves it. All registration happens here, so a new
 * element kind is handled only once a line for it is added.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.impl.SnapshotResourceHandlerFactory;
import com.sap.jvm.profiling.snapshot.tbs.Elements;

public final class PerformanceResourceHandlerFactoryImpl extends SnapshotResourceHandlerFactory
{
	/**
	 * Prototypes whose constructor takes a slot get 0, and those that take filters get an empty
	 * MethodFilter array, so none of them carries a slot or filter of its own.
	 */
	public PerformanceResourceHandlerFactoryImpl()
	{
		add(new Elements.CreateCalledMethodStatistic(), CalledMethodStatisticImpl.class);
		add(new Elements.CreateStackStatistic(), StackStatisticImpl.class);
		add(new Elements.CreateCalledMethodTree(), CalledMethodTreeImpl.class);
		add(new Elements.CreateCallingMethodTree(), CallingMethodTreeImpl.class);
		add(new Elements.CreateThreadAnnotationStatistic(0), ThreadAnnotationStatisticImpl.class);
		add(new Elements.CreateThreadNameStatistic(), ThreadNameStatisticImpl.class);
		add(new Elements.CreateThreadIdStatistic(), ThreadIdStatisticImpl.class);
		add(new Elements.CreateCalledMethodStatisticByClass(), CalledMethodStatisticByClassImpl.class);
		add(new Elements.CreateCalledMethodStatisticByClassLoader(), CalledMethodStatisticByClassLoaderImpl.class);
		add(new Elements.CreateCalledMethodStatisticByPackage(), CalledMethodStatisticByPackageImpl.class);
		add(new Elements.CreateCalledMethodStatisticByPackageTree(), CalledMethodStatisticByPackageTreeImpl.class);
		add(new Elements.CreateCalledFilterStatistic(new MethodFilter[0]), CalledFilterStatisticImpl.class);
		add(new Elements.CreateCalledFilterTree(new MethodFilter[0]), CalledFilterTreeImpl.class);
		add(new Elements.CreateMethodTypeStatistic(new MethodFilter[0]), MethodTypeStatisticImpl.class);
		// The called and calling variants of the thread annotation, thread id and thread name
		// statistics have no separate classes. Each pair is registered against one shared
		// CalledCalling implementation, which must therefore handle both element kinds.
		add(new Elements.CreateCallingThreadAnnotationStatistic(0), CalledCallingThreadAnnotationStatisticImpl.class);
		add(new Elements.CreateCalledThreadIdStatistic(), CalledCallingThreadIdStatisticImpl.class);
		add(new Elements.CreateCalledThreadNameStatistic(), CalledCallingThreadNameStatisticImpl.class);
		add(new Elements.CreateCalledThreadAnnotationStatistic(0), CalledCallingThreadAnnotationStatisticImpl.class);
		add(new Elements.CreateCallingThreadIdStatistic(), CalledCallingThreadIdStatisticImpl.class);
		add(new Elements.CreateCallingThreadNameStatistic(), CalledCallingThreadNameStatisticImpl.class);
		add(new Elements.CreateCallingMethodStatistic(), CallingMethodStatisticImpl.class);
		add(new Elements.CreateCallingMethodStatisticByClass(), CallingMethodStatisticByClassImpl.class);
		add(new Elements.CreateCallingMethodStatisticByClassLoader(), CallingMethodStatisticByClassLoaderImpl.class);
		add(new Elements.CreateCallingMethodStatisticByPackage(), CallingMethodStatisticByPackageImpl.class);
		add(new Elements.CreateCallingMethodStatisticByPackageTree(), CallingMethodStatisticByPackageTreeImpl.class);
		add(new Elements.CreateMethodParameterStatistic(), MethodParameterStatisticImpl.class);
		add(new Elements.CreateParameterValuesStatistic(), ParameterValuesStatisticImpl.class);
		add(new Elements.CreateMethodInvocationStatistic(), MethodInvocationStatisticImpl.class);
		// This element alone is added without an implementation class, so it goes through the
		// one-argument form of add.
		add(new Elements.PerformanceHotspotSnapshotElement(0));
	}
}
