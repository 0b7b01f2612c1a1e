/*
 * Static helpers for method parameter controllers. One overload pair appends a create element for
 * a parameter-values statistic controller to a snapshot's name or a given base name. It fetches
 * that controller from the name's resource manager and records it as a child of the parent
 * controller's name. The other pair finds a spec by name in a list and copies its name,
 * description, method, index, include type and modifiers into a new RequestedMethodParameter.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class MethodParameterStatisticUtils {

	public static ParameterValuesStatisticControllerImpl getParameterValuesStatistic(MethodParameterSnapshot snapshot, ResourceController parent) throws IOException {
		// Checked only when assertions are enabled; otherwise a null snapshot fails on the next
		// call.
		assert (snapshot != null);
		ResourceName baseName = snapshot.asResourceName();
		return getParameterValuesStatistic(baseName, parent);
	}

	public static ParameterValuesStatisticControllerImpl getParameterValuesStatistic(ResourceName baseName, ResourceController parent) throws IOException {
		ResourceName name = baseName.addElement(new Elements.CreateParameterValuesStatisticController());
		ResourceManager rm = name.getResourceManager();
		ProgressReporter pr = new ProgressReporter();
		// The cast assumes the resource manager builds a ParameterValuesStatisticControllerImpl
		// for this create element.
		ParameterValuesStatisticControllerImpl retValue = (ParameterValuesStatisticControllerImpl) rm.get(name, pr);
		// The parent link is recorded only after get returns, so a failing get leaves no link and
		// never finishes the reporter.
		rm.setParent(parent.getResourceName(), name);
		pr.finish();
		return retValue;
	}

	public static RequestedMethodParameter getRequestedMethodParameter(String filterName, List<MethodParameterSpec> parameterSpecs) {
		Iterator<MethodParameterSpec> it = parameterSpecs.iterator();
		while (it.hasNext()) {
			MethodParameterSpec spec = it.next();
			// The first spec with an equal name wins, later duplicates are ignored, and null is
			// returned when none match.
			if (spec.getName().equals(filterName)) {
				return createRequestedMethodParameter(spec);
			}
		}
		return null;
	}

	public static RequestedMethodParameter createRequestedMethodParameter(MethodParameterSpec spec) {
		RequestedMethodParameter retValue = new RequestedMethodParameter(spec.getName(), spec.getDescription(), spec.getMethod(), spec.getIndex(), spec.getIncludeType(), spec.getModifiers());
		return retValue;
	}

}
