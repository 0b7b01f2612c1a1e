/*
 * Base for method-parameter trace controllers whose view is on the called side. It offers
 * drill-down into further statistics, a calling tree and a time series. Most drill-downs take the
 * current selection as a resource name from the base class, using IncludeType.TOTAL, and hand it
 * with this controller's own name to CalledUtils. CalledUtils then appends the element for the
 * wanted controller and resolves it. Snapshots take their include type from the caller instead.
 * Subclasses fix the isCalled flag at construction, and each drill-down method asserts that it is
 * false.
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

public abstract class AbstractCalledController<R extends ResourceController<T>, T extends TypedModel> extends AbstractTypedController<T>
	implements CalledMethodParameterController<T, R>
{
	/**
	 * Set once in the constructor. When it is true and assertions are enabled, the drill-down
	 * methods fail their assertions; createSnapshot and hasHeartBeat do not check it.
	 */
	private final boolean isCalled;

	protected AbstractCalledController(ResourceName name, ProgressReporter reporter, boolean isCalled) throws IOException
	{
		super(name, reporter);
		this.isCalled = isCalled;
	}

	@Override
	public ThreadIdStatisticController getSelectedThreadIdStatistic() throws IOException
	{
		assert !isCalled;
		return CalledUtils.getThreadIdStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	@Override
	public ThreadNameStatisticController getSelectedThreadNameStatistic() throws IOException
	{
		assert !isCalled;
		return CalledUtils.getThreadNameStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	@Override
	public final ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int slot) throws IOException
	{
		assert !isCalled;
		// The slot is passed through so the created element records which annotation the new
		// controller reads.
		return CalledUtils.getThreadAnnotationStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName(), slot);
	}

	@Override
	public MethodParameterStatisticController getSelectedMethodParameterStatistic() throws IOException
	{
		assert !isCalled;
		return CalledUtils.getMethodParameterStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	@Override
	public MethodParameterStatisticController getSelectedOtherMethodParameterStatistic() throws IOException
	{
		assert !isCalled;
		return CalledUtils.getOtherMethodParameterStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	@Override
	public CallingMethodTreeController getSelectedCallingMethodTree() throws IOException
	{
		assert !isCalled;
		// Unlike the other drill-downs, this one uses the calling-side selection name, because the
		// target is a calling tree.
		return CalledUtils.getCallingMethodTree(getSelectedCallingName(IncludeType.TOTAL), getResourceName());
	}

	@Override
	public ParameterValueStatisticController getSelectedParameterValueStatistic() throws IOException
	{
		assert !isCalled;
		return CalledUtils.getParameterValueStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	@Override
	public MethodInvocationStatisticController getSelectedInvocationStatistic() throws IOException
	{
		assert !isCalled;
		return CalledUtils.getInvocationStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	@Override
	public ThreadIdStatisticController asThreadIdStatistic() throws IOException
	{
		assert !isCalled;
		// Uses this controller's own name, not the selection, so the new statistic is opened over
		// everything this controller covers.
		return CalledUtils.asThreadIdStatistic(getResourceName());
	}
	
	@Override
	public ThreadNameStatisticController asThreadNameStatistic() throws IOException
	{
		assert !isCalled;
		return CalledUtils.asThreadNameStatistic(getResourceName());
	}
	
	@Override
	public TimeSeriesController getSelectedTimeSeries() throws IOException
	{
		assert !isCalled;
		return CalledUtils.getTimeSeries(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}
	
	@Override
	public void createSnapshot(IncludeType type, ProgressReporter reporter) throws IOException
	{
		// The snapshot gets no name here. The include type decides which form of the selected name
		// is stored.
		CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(type), null, reporter);
	}

	@Override
	public boolean hasHeartBeat()
	{
		// Asks the session's capabilities on each call instead of keeping the answer.
		return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
	}
}
