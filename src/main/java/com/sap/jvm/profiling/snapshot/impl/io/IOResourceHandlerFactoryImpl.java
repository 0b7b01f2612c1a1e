/*
 * Builds the registry that maps each I/O resource name element to the implementation class that
 * produces it. Each add call pairs one element instance with a class. The single-argument form
 * registers the snapshot element itself. Most called and calling variants of the file, open-file,
 * detailed-file and thread statistics map to the same combined CalledCalling classes. The method
 * trees, the method statistics by class, package and class loader, and the time series collections
 * each have their own class.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.impl.SnapshotResourceHandlerFactory;
import com.sap.jvm.profiling.snapshot.io.Elements;

@SuppressWarnings("deprecation")
public final class IOResourceHandlerFactoryImpl 
extends SnapshotResourceHandlerFactory
{
	/**
	 * The element constructors are given fixed arguments here: a null ResourceName, 0, or an empty
	 * MethodFilter array.
	 */
	public IOResourceHandlerFactoryImpl() 
	{		
		add(new Elements.CreateFileStatistic(), 					FileStatisticImpl.class);
		add(new Elements.CreateStackStatistic(),					StackStatisticImpl.class);
		add(new Elements.CreateDetailedFileStatistic(),			DetailedFileStatisticImpl.class);
		// The cast gives the null argument a static type, which selects the constructor that takes
		// a ResourceName.
		add(new Elements.CreateOpenFileStatistic((ResourceName) null),			OpenFileStatisticImpl.class);
		add(new Elements.CreateOpenFileFilter(),					OpenFileFilterImpl.class);
		add(new Elements.CreateCalledMethodStatistic(), 			CalledMethodStatisticImpl.class);
		add(new Elements.CreateCalledMethodStatisticByClass(), 	CalledMethodStatisticByClassImpl.class);
		add(new Elements.CreateCalledMethodStatisticByClassLoader(), CalledMethodStatisticByClassLoaderImpl.class);
		add(new Elements.CreateCalledMethodStatisticByPackage(), CalledMethodStatisticByPackageImpl.class);		
		add(new Elements.CreateCalledMethodStatisticByPackageTree(),	CalledMethodStatisticByPackageTreeImpl.class);
		add(new Elements.CreateThreadIdStatistic(),				ThreadIdStatisticImpl.class);
		add(new Elements.CreateThreadNameStatistic(),			ThreadNameStatisticImpl.class);
		add(new Elements.CreateThreadAnnotationStatistic(0), 	ThreadAnnotationStatisticImpl.class);
		// Both the filter statistic and the filter tree are registered with a zero-length
		// MethodFilter array.
		add(new Elements.CreateCalledFilterStatistic(new MethodFilter[0]),			CalledFilterStatisticImpl.class);
		add(new Elements.CreateCalledFilterTree(new MethodFilter[0]),				CalledFilterTreeImpl.class);

		// Called and calling variants share the combined called/calling implementations
		add(new Elements.CreateCalledFileStatistic(), 			CalledCallingFileStatisticImpl.class);		
		add(new Elements.CreateCalledOpenFileStatistic((ResourceName) null), 	CalledCallingOpenFileStatisticImpl.class);
		add(new Elements.CreateCalledDetailedFileStatistic(), 	CalledCallingDetailedFileStatisticImpl.class); 		
		add(new Elements.CreateCalledThreadIdStatistic(), 		CalledCallingThreadIdStatisticImpl.class); 
		add(new Elements.CreateCalledThreadNameStatistic(), 		CalledCallingThreadNameStatisticImpl.class); 
		add(new Elements.CreateCalledThreadAnnotationStatistic(0),	                CalledCallingThreadAnnotationStatisticImpl.class);
		// Unlike the called statistics above, the called time series and the called method tree
		// have dedicated classes that are not shared with a calling variant.
		add(new Elements.CreateCalledTimeSeriesCollection(), 	CalledTimeSeriesCollectionImpl.class);
		add(new Elements.CreateCalledMethodTree(), 				CalledMethodTreeImpl.class);  	
 
		// These three calling variants reuse the same classes as the called file, open-file and
		// detailed-file statistics, so both directions are handled by one implementation each.
		add(new Elements.CreateCallingFileStatistic(), 			CalledCallingFileStatisticImpl.class);
		add(new Elements.CreateCallingOpenFileStatistic((ResourceName) null), 	CalledCallingOpenFileStatisticImpl.class);
		add(new Elements.CreateCallingDetailedFileStatistic(), 	CalledCallingDetailedFileStatisticImpl.class);
		// The calling method tree and all calling method statistics map to Calling-specific
		// classes rather than to combined ones.
		add(new Elements.CreateCallingMethodTree(), 				CallingMethodTreeImpl.class);
		add(new Elements.CreateCallingMethodStatistic(),			CallingMethodStatisticImpl.class);
		add(new Elements.CreateCallingMethodStatisticByPackageTree(), CallingMethodStatisticByPackageTreeImpl.class);
		
		add(new Elements.CreateCallingMethodStatisticByPackage(),  CallingMethodStatisticByPackageImpl.class);
		add(new Elements.CreateCallingMethodStatisticByClass(),	CallingMethodStatisticByClassImpl.class);
		add(new Elements.CreateCallingMethodStatisticByClassLoader(), CallingMethodStatisticByClassLoaderImpl.class);
		// The calling thread statistics reuse the same combined classes as the called thread id,
		// thread name and thread annotation statistics.
		add(new Elements.CreateCallingThreadIdStatistic(),		CalledCallingThreadIdStatisticImpl.class); 
		add(new Elements.CreateCallingThreadNameStatistic(),		CalledCallingThreadNameStatisticImpl.class);
		add(new Elements.CreateCallingThreadAnnotationStatistic(0), CalledCallingThreadAnnotationStatisticImpl.class);
		// The unscoped I/O time series is handled by IOTimeSeriesCollectionImpl.
		add(new Elements.CreateIOTimeSeriesCollection(),		       IOTimeSeriesCollectionImpl.class);

		// This element is registered through the one-argument add, with no implementation class
		// paired with it.
		add(new Elements.IOSnapshotElement(0));
	}
}
