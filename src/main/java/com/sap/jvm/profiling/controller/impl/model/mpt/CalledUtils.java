/*
 * Static helpers that open drill-down controllers and snapshots for the method-parameter trace.
 * Each get and as method appends one controller-creating element from Elements to a base resource
 * name. It then asks ResourceControllerUtils for the controller under that name, with parent
 * naming the controller it is opened from, and casts the result to the interface the caller
 * expects. createSnapshot instead hands the selection to the session's snapshot manager.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.mpt.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.mpt.MethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ParameterValueStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.TimeSeriesController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;

import java.io.IOException;

public final class CalledUtils
{
	public static ThreadIdStatisticController getThreadIdStatistic(ResourceName baseName, ResourceName parent) throws IOException
	{
		// The element type chosen here decides which controller is requested. If the returned
		// controller is not a ThreadIdStatisticController, the cast throws ClassCastException.
		ResourceName name = baseName.addElement(new Elements.CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static ThreadNameStatisticController getThreadNameStatistic(ResourceName baseName, ResourceName parent) throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static ThreadAnnotationStatisticController getThreadAnnotationStatistic(ResourceName baseName, ResourceName parent, int slot) throws IOException
	{
		// The slot is stored in the element, so different slots give different resource names.
		ResourceName name = baseName.addElement(new Elements.CreateThreadAnnotationStatisticController(slot));
		return (ThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static MethodParameterStatisticController getMethodParameterStatistic(ResourceName baseName, ResourceName parent) throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateMethodParameterStatisticController());
		return (MethodParameterStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static MethodParameterStatisticController getOtherMethodParameterStatistic(ResourceName baseName, ResourceName parent) throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateMethodParameterStatisticController());
		return (MethodParameterStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static CallingMethodTreeController getCallingMethodTree(ResourceName baseName, ResourceName parent) throws IOException
	{
		// In AbstractCalledController, baseName here is the calling-side selection, not the
		// called-side one used by the other helpers.
		ResourceName name = baseName.addElement(new Elements.CreateCallingMethodTreeController());
		return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static ParameterValueStatisticController getParameterValueStatistic(ResourceName baseName, ResourceName parent) throws IOException
	{
		ResourceName name = baseName.addElement(new Elements.CreateParameterValuesStatisticController());
		return (ParameterValueStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static MethodInvocationStatisticController getInvocationStatistic(ResourceName baseName, ResourceName parent) throws IOException
	{
		// The returned controller is resolved with parent as the controller it is opened from,
		// like every helper here.
		ResourceName name = baseName.addElement(new Elements.CreateMethodInvocationStatisticController());
		return (MethodInvocationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static ThreadIdStatisticController asThreadIdStatistic(ResourceName parent) throws IOException
	{
		// parent serves both as the base of the new name and as its parent, so no selection
		// narrows the statistic. For example, a controller named P opens P plus a thread-id
		// creation element.
		ResourceName name = parent.addElement(new Elements.CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static ThreadNameStatisticController asThreadNameStatistic(ResourceName parent) throws IOException
	{
		ResourceName name = parent.addElement(new Elements.CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static TimeSeriesController getTimeSeries(ResourceName baseName, ResourceName parent) throws IOException
	{
		// Example: a selection name S becomes S plus a time-series creation element, which is
		// resolved under the parent controller's name.
		ResourceName name = baseName.addElement(new Elements.CreateTimeSeriesController());
		return (TimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
	}

	public static void createSnapshot(ResourceName parent, ResourceName baseName, String name, ProgressReporter reporter) throws IOException
	{
		// The manager is looked up from the session of the selected name.
		SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(baseName.getSession());
		// RemoveInliners is appended to the selection before it is handed on, and the snapshot is
		// always typed as a method-parameter snapshot. name may be null, as the callers here pass.
		manager.createSnapshot(SnapshotType.METHOD_PARAMETER_SNAPSHOT, name, baseName.addElement(new RemoveInliners()), parent, reporter);
	}
}
