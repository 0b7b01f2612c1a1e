/*
 * Resolves the controllers for the statistics of the entry currently selected in a typed
 * method-parameter-trace view. Each accessor takes the selected called-side name (or, for the
 * calling tree, the calling-side name) at IncludeType.TOTAL. It passes that name, together with
 * this controller's own resource name as parent, to CalledUtils, which builds and resolves the
 * concrete controller. The isCalled flag is fixed at construction and is read only by assertions:
 * every statistic accessor asserts it is false, while createSnapshot has no such check.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.mpt.CalledMethodParameterController;
import com.sap.jvm.profiling.controller.model.mpt.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.mpt.MethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ParameterValuesStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.TimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public abstract class AbstractCalledController<T extends ResourceController, M extends TypedModel> extends AbstractTypedController<M> implements CalledMethodParameterController<T> {
	/**
	 * Read only inside assert statements, so with assertions disabled (the JVM default) it has no
	 * effect on what any method returns.
	 */
	private final boolean isCalled;
	
	protected AbstractCalledController(ResourceName name, ProgressReporter reporter, boolean isCalled) throws IOException {
		super(name, reporter);
		this.isCalled = isCalled;
	}

	/**
	 * Always uses the TOTAL include type for the selection, whatever the view shows; CalledUtils
	 * appends a thread-id element to that name.
	 */
	public ThreadIdStatisticController getSelectedThreadIdStatistic() throws IOException {
		assert isCalled == false;
		return CalledUtils.getThreadIdStatistic(getSelectedCalledName(IncludeType.TOTAL),getResourceName());
	}

	public ThreadNameStatisticController getSelectedThreadNameStatistic() throws IOException {
		assert isCalled == false;			 
		return CalledUtils.getThreadNameStatistic(getSelectedCalledName(IncludeType.TOTAL),getResourceName());
	}

	/**
	 * The slot travels inside the appended element, so each slot yields a distinct resource name
	 * and therefore its own controller.
	 */
	public final ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int slot) throws IOException {
		assert isCalled == false;
		return CalledUtils.getThreadAnnotationStatistic(getSelectedCalledName(IncludeType.TOTAL),getResourceName(),slot);
	}

	public MethodParameterStatisticController getSelectedMethodParameterStatistic() throws IOException {
		assert isCalled == false;
		return CalledUtils.getMethodParameterStatistic(getSelectedCalledName(IncludeType.TOTAL),getResourceName());
	}

	public MethodParameterStatisticController getSelectedOtherMethodParameterStatistic() throws IOException {
		assert isCalled == false;
		return CalledUtils.getOtherMethodParameterStatistic(getSelectedCalledName(IncludeType.TOTAL),getResourceName());
	}

	/**
	 * The only accessor built from the calling-side selection rather than the called-side one.
	 */
	public CallingMethodTreeController getSelectedCallingMethodTree() throws IOException {
		assert isCalled == false;
		return CalledUtils.getCallingMethodTree(getSelectedCallingName(IncludeType.TOTAL),getResourceName());
	}

	public ParameterValuesStatisticController getSelectedParameterValuesStatistic() throws IOException {
		assert isCalled == false;
		return CalledUtils.getParameterValuesStatistic(getSelectedCalledName(IncludeType.TOTAL),getResourceName());
	}

	public MethodInvocationStatisticController getSelectedInvocationStatistic() throws IOException {
		assert isCalled == false;
		return CalledUtils.getInvocationStatistic(getSelectedCalledName(IncludeType.TOTAL),getResourceName());
	}

	/**
	 * Unlike the getSelected variants, this takes no selection: the thread-id element is appended
	 * to this controller's own name, so the statistic covers the whole resource.
	 */
	public ThreadIdStatisticController asThreadIdStatistic() throws IOException {
		assert isCalled == false;
		return CalledUtils.asThreadIdStatistic(getResourceName());
	}

	public ThreadNameStatisticController asThreadNameStatistic() throws IOException {
		assert isCalled == false;
		return CalledUtils.asThreadNameStatistic(getResourceName());
	}

	public TimeSeriesController getSelectedTimeSeries() throws IOException {
		assert isCalled == false;
		return CalledUtils.getTimeSeries(getSelectedCalledName(IncludeType.TOTAL),getResourceName());
	}

	/**
	 * The only method here that uses the caller's IncludeType instead of TOTAL and has no isCalled
	 * assertion; null is passed as the snapshot name.
	 */
	public void createSnapshot(IncludeType type, ProgressReporter reporter) throws IOException {
		CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(type), null, reporter);
	}
}
