/*
 * Builds a resource handler factory entirely in its constructor by passing entries to the
 * inherited add method. There are two kinds of entry: six pairs that couple a model creator with
 * the matching element instance, and ten nested factories passed whole. The class holds no state
 * and defines no other methods. Everything it supplies depends on what the superclass does with
 * these calls, in the order they are made.
 */
package com.sap.jvm.profiling.presentation.impl.resource;

import com.sap.jvm.profiling.presentation.impl.typed.TypedReportModelCreator;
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
import com.sap.jvm.profiling.presentation.impl.typed.thread.ThreadDumpModelResourceHandlerFactoryImpl;
import com.sap.jvm.profiling.presentation.typed.Elements;
import com.sap.jvm.profiling.presentation.typed.alerts.AlertsModelCreator;
import com.sap.jvm.profiling.presentation.typed.alerts.CreateAlertsModel;

/**
 * Declared final, so the set of registrations cannot be changed by subclassing; a new model kind
 * is added with another add call in the constructor.
 */
public final class ResourceHandlerFactoryImpl extends ProviderResourceHandlerFactory {
	/**
	 * These add calls are the only ones this class makes, so what it registers is fixed once an
	 * instance is constructed.
	 */
	public ResourceHandlerFactoryImpl () {		
		//typed model
		add (new TypedTableModelCreator (),			new Elements.CreateTypedTableModel ());
		// Each creator is paired with the element of the same kind, tree with tree; a mismatched
		// pair would join one model's creator to another model's element.
		add (new TypedTreeModelCreator (),			new Elements.CreateTypedTreeModel ());
		add (new TypedValueSetModelCreator (),		new Elements.CreateTypedValueSetModel ());
		add (new TypedTimeSeriesModelCreator (),	new Elements.CreateTypedTimeSeriesModel ());
		add (new TypedReportModelCreator (), 		new Elements.CreateTypedReportModel ());
		// The alerts creator and element come from the typed alerts package rather than from
		// Elements, but go through the same two-argument add.
		add (new AlertsModelCreator (), 			new CreateAlertsModel ());

		//specialized model
		add (new AllocationModelResourceHandlerFactoryImpl ());
		// From here on, add receives a whole factory instead of a creator and element pair, one
		// for each specialized model.
		add (new PerformanceModelResourceHandlerFactoryImpl ());
		add (new MethodParameterModelResourceHandlerFactoryImpl ());
		add (new SynchronizationModelResourceHandlerFactoryImpl ());
		add (new IOModelResourceHandlerFactoryImpl ());
		add (new CompareModelResourceHandlerFactoryImpl ());
		add (new NetworkModelResourceHandlerFactoryImpl ());
		add (new GcModelResourceHandlerFactoryImpl ());
		add (new ClsModelResourceHandlerFactoryImpl ());
		// Last of the ten nested factories; a new specialized factory belongs among these
		// single-argument calls.
		add (new ThreadDumpModelResourceHandlerFactoryImpl ());
	}	
}
