/*
 * Fills the inherited ProviderResourceHandlerFactory at construction with every handler source the
 * presentation layer uses. It first pairs each generic typed model creator (table, tree, value
 * set, time series) and the alerts model creator with an instance of its matching Create element.
 * It then adds whole handler factories for allocation, performance, method parameter,
 * synchronization, I/O, comparison, network, GC and class models. Nothing is registered after the
 * constructor returns.
 */
package com.sap.jvm.profiling.presentation.impl.resource;

import com.sap.jvm.profiling.presentation.impl.typed.TypedTableModelCreator;
import com.sap.jvm.profiling.presentation.impl.typed.TypedTimeSeriesModelCreator;
import com.sap.jvm.profiling.presentation.impl.typed.TypedTreeModelCreator;
import com.sap.jvm.profiling.presentation.impl.typed.TypedValueSetModelCreator;
import com.sap.jvm.profiling.presentation.impl.typed.alloc.AllocationModelResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.presentation.impl.typed.cls.ClsModelResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.presentation.impl.typed.compare.CompareModelResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.presentation.impl.typed.gc.GcModelResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.presentation.impl.typed.io.IOModelResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.presentation.impl.typed.mpt.MethodParameterModelResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.presentation.impl.typed.net.NetworkModelResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.presentation.impl.typed.sync.SynchronizationModelResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.presentation.impl.typed.tbs.PerformanceModelResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.presentation.typed.Elements;
import com.sap.jvm.profiling.presentation.typed.alerts.AlertsModelCreator;
import com.sap.jvm.profiling.presentation.typed.alerts.CreateAlertsModel;

public final class ResourceHandlerFactoryImpl extends ProviderResourceHandlerFactory {

	public ResourceHandlerFactoryImpl() {
		// The first five calls use the two-argument add, each pairing a creator with a new
		// instance of its Create element.
		add(new TypedTableModelCreator(), new Elements.CreateTypedTableModel());
		add(new TypedTreeModelCreator(), new Elements.CreateTypedTreeModel());
		add(new TypedValueSetModelCreator(), new Elements.CreateTypedValueSetModel());
		add(new TypedTimeSeriesModelCreator(), new Elements.CreateTypedTimeSeriesModel());
		add(new AlertsModelCreator(), new CreateAlertsModel());
		// From here on, the single-argument add is used, each call passing a complete
		// domain-specific handler factory created once at construction.
		add(new AllocationModelResourceHandlerFactoryImpl());
		add(new PerformanceModelResourceHandlerFactoryImpl());
		add(new MethodParameterModelResourceHandlerFactoryImpl());
		add(new SynchronizationModelResourceHandlerFactoryImpl());
		add(new IOModelResourceHandlerFactoryImpl());
		add(new CompareModelResourceHandlerFactoryImpl());
		add(new NetworkModelResourceHandlerFactoryImpl());
		add(new GcModelResourceHandlerFactoryImpl());
		add(new ClsModelResourceHandlerFactoryImpl());
	}
}
