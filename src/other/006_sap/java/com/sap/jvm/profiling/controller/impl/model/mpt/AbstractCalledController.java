/*
 * Base for controllers that navigate from a selection in a called-method view to related
 * statistics, call trees, time series and snapshots. Each navigation method builds a resource name
 * from the current selection, mostly the selected called name with TOTAL include type, and hands
 * it with this controller's own name to CalledUtils. Snapshot creation uses the caller's include
 * type instead. Subclasses provide the selected-name methods and fix the isCalled flag at
 * construction.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.mpt.CalledMethodParameterController;
import com.sap.jvm.profiling.controller.model.mpt.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.mpt.MethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ParameterValueStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.mpt.TimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public abstract class AbstractCalledController<T extends ResourceController, M extends TypedModel> extends AbstractTypedController<M>  implements CalledMethodParameterController<T> {
	
	/**
	 * Every navigation method asserts this is false, so with assertions enabled they throw
	 * AssertionError on instances built with true; createSnapshot and hasHeartBeat do not check
	 * it.
	 */
	private final boolean isCalled;

	protected AbstractCalledController(ResourceName resourceName, ProgressReporter pr, boolean isCalled) throws IOException {
		super(resourceName, pr);
		this.isCalled = isCalled;
	}
	
	@Override
	public ThreadIdStatisticController getSelectedThreadIdStatistic() throws IOException {
		assert !isCalled;
		// The selection is always taken with TOTAL include type; the own resource name is passed
		// so the new controller can be linked to this one.
		return CalledUtils.getThreadIdStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	@Override
	public ThreadNameStatisticController getSelectedThreadNameStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.getThreadNameStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	@Override
	public final ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(
			int annotationKeySlot) throws IOException {
		assert !isCalled;
		// Final, so subclasses cannot change how the annotation slot is forwarded.
		return CalledUtils.getThreadAnnotationStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName(), annotationKeySlot);
	}
	
	@Override
	public MethodParameterStatisticController getSelectedMethodParameterStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.getMethodParameterStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	
	@Override
	public MethodParameterStatisticController getSelectedOtherMethodParameterStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.getOtherMethodParameterStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	@Override
	public CallingMethodTreeController getSelectedCallingMethodTree() throws IOException {
		assert !isCalled;
		// Unlike the other navigators, this one starts from the selected calling name, since the
		// result is a tree of callers.
		return CalledUtils.getCallingMethodTree(getSelectedCallingName(IncludeType.TOTAL), getResourceName());
	}
	
	@Override
	public ParameterValueStatisticController getSelectedParameterValueStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.getParameterValueStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
		
	@Override
	public MethodInvocationStatisticController getSelectedInvocationStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.getInvocationStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	@Override
	public ThreadIdStatisticController asThreadIdStatistic() throws IOException {
		assert !isCalled;
		// The as* variants ignore the current selection and reinterpret this controller's whole
		// resource name.
		return CalledUtils.asThreadIdStatistic(getResourceName());
	}

	@Override
	public ThreadNameStatisticController asThreadNameStatistic() throws IOException {
		assert !isCalled;
		return CalledUtils.asThreadNameStatistic(getResourceName());
	}
	
	@Override
	public TimeSeriesController getSelectedTimeSeries() throws IOException {
		assert !isCalled;
		return CalledUtils.getTimeSeries(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	@Override
	public void createSnapshot(IncludeType includeType, ProgressReporter pr) throws IOException {
		// No isCalled assertion here; the include type comes from the caller, and null is passed
		// for the third CalledUtils argument.
		CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(includeType), null, pr);
	}

	@Override
	public boolean hasHeartBeat() {
		// Depends only on the session's capabilities, not on this controller's selection.
		return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
	}
}
