/*
 * Static helpers that turn a base resource name into a specific controller. Each getter appends
 * one marker element from Elements to baseName and asks ResourceControllerUtils for the controller
 * under parent. It then casts the result to the expected interface. These casts succeed only if
 * the controller produced for each element kind implements that interface; otherwise a
 * ClassCastException is thrown. createSnapshot instead goes through the session's
 * SnapshotResourceManager to produce a method parameter snapshot from a base name with inliners
 * removed.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.mpt.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.mpt.MethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ParameterValuesStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.TimeSeriesController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;

import java.io.IOException;

public final class CalledUtils {
	public static ThreadIdStatisticController getThreadIdStatistic(
		ResourceName baseName, 
		ResourceName parent
	) throws IOException {
		// The value returned by addElement is the extended name that gets resolved; baseName
		// itself is not the name handed to the lookup.
		ResourceName name = baseName.addElement(new Elements.CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static ThreadNameStatisticController getThreadNameStatistic(
		ResourceName baseName, 
		ResourceName parent
	) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateThreadNameStatisticController()); 
		return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);		
	}

	/**
	 * The slot is stored in the element, so two calls with different slots resolve different
	 * resource names.
	 */
	public static ThreadAnnotationStatisticController getThreadAnnotationStatistic(ResourceName baseName, ResourceName parent, int slot) throws IOException {
	    ResourceName name = baseName.addElement(new Elements.CreateThreadAnnotationStatisticController(slot));
		return (ThreadAnnotationStatisticController)ResourceControllerUtils.getResourceController(parent, name);
	}

	public static MethodParameterStatisticController getMethodParameterStatistic(
		ResourceName baseName, 
		ResourceName parent
	) throws IOException {
 		ResourceName name = baseName.addElement(new Elements.CreateMethodParameterStatisticController());
		return (MethodParameterStatisticController) ResourceControllerUtils.getResourceController(parent, name);		
	}


	/**
	 * Same pattern as the other getters: one marker element appended to baseName, then the result
	 * is resolved under parent and cast.
	 */
	public static MethodParameterStatisticController getOtherMethodParameterStatistic(
		ResourceName baseName, 
		ResourceName parent
	) throws IOException {
 		ResourceName name = baseName.addElement(new Elements.CreateMethodParameterStatisticController());
		return (MethodParameterStatisticController) ResourceControllerUtils.getResourceController(parent, name);		
	}

	public static CallingMethodTreeController getCallingMethodTree(
		ResourceName baseName, 
		ResourceName parent
	) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateCallingMethodTreeController());
		return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static ParameterValuesStatisticController getParameterValuesStatistic(
		ResourceName baseName, 
		ResourceName parent
	) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateParameterValuesStatisticController());
		return (ParameterValuesStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static MethodInvocationStatisticController getInvocationStatistic(
		ResourceName baseName, 
		ResourceName parent
	) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateMethodInvocationStatisticController());
		return (MethodInvocationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * Here parent is both the name being extended and the parent of the lookup, so the statistic
	 * describes the parent resource itself rather than a selected entry within it.
	 */
	public static ThreadIdStatisticController asThreadIdStatistic(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static ThreadNameStatisticController asThreadNameStatistic(ResourceName parent) throws IOException {
		ResourceName name = parent.addElement(new Elements.CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * The element is appended to baseName, not to parent; parent only identifies where the
	 * controller is looked up.
	 */
	public static TimeSeriesController getTimeSeries(
		ResourceName baseName, 
		ResourceName parent
	) throws IOException {
		
		ResourceName name = baseName.addElement(new Elements.CreateTimeSeriesController());
		return (TimeSeriesController) ResourceControllerUtils.getResourceController(parent,name);
	}

	/**
	 * Argument order differs from the getters: parent comes first and baseName second.
	 * AbstractCalledController passes its own resource name as parent and the selected called name
	 * as baseName.
	 */
	public static void createSnapshot(
		ResourceName parent, 
		ResourceName baseName, 
		String name, 
		ProgressReporter reporter
	) throws IOException {
		// The snapshot manager is taken from the session of baseName, not of parent.
		SnapshotResourceManager snapshotResourceManager = SnapshotResourceManagerFactory.get(baseName.getSession());
		// name may be null, since AbstractCalledController.createSnapshot passes null. The source
		// for the snapshot is baseName with a RemoveInliners element appended.
		snapshotResourceManager.createMethodParameterSnapshot(
			name, 
			baseName.addElement(new RemoveInliners()), 
			parent,
			reporter
		);
	}
}
