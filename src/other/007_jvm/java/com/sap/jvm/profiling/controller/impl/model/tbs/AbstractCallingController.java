/*
 * Builds the shared behaviour of a calling-view performance controller. Each query delegates to
 * CallingUtils or ValueSetUtils with the resource name and, for selection-based queries, a name
 * obtained for the given IncludeType. The as* methods build views of the whole resource, and the
 * getSelected* methods build views of the current selection. filterByMethod, removeInlining and
 * addFilterInliner return a new controller cast to the subclass type T. Unlike the called variant,
 * there is no mode flag, so no method here carries an assertion limiting which instances may call
 * it.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CallingPerformanceController;
import com.sap.jvm.profiling.controller.model.tbs.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.tbs.DetailedCompiledVsInterpretedController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalled;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

abstract public class AbstractCallingController<T extends ResourceController, M extends TypedColumnBasedModel> extends AbstractTypedController<M> implements CallingPerformanceController<T> {
	protected AbstractCallingController(ResourceName resourceName, ProgressReporter reporter) throws IOException {
		super(resourceName, reporter);
	}
	
	/**
	 * Supplies the name handed to CallingUtils.createSnapshot. Subclasses may override it to
	 * change that name without overriding createSnapshot itself.
	 */
	protected String getSnapshotName() {
		return "Snapshot";
	}
	
	/**
	 * The cast to T is unchecked and checks at most against the ResourceController bound, so a
	 * mismatch surfaces only where the caller uses the result as T.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public T addFilterInliner(MethodFilter[] filterInline) throws IOException {
		return (T) CallingUtils.addFilterInliner(getResourceName(), filterInline);
	}
	
	@Override
	public CallingMethodStatisticController asCallingMethodStatistic() throws IOException {
		return CallingUtils.asCallingMethodStatistic(getResourceName());
	}

	/**
	 * This method and several as* views below are declared to return a plain ResourceController
	 * rather than a specific controller interface.
	 */
	@Override
	public ResourceController asCallingMethodStatisticByClass() throws IOException {
		return CallingUtils.asCallingMethodStatisticByClass(getResourceName());
	}

	@Override
	public ResourceController asCallingMethodStatisticByClassLoader() throws IOException {
		return CallingUtils.asCallingMethodStatisticByClassLoader(getResourceName());
	}

	@Override
	public ResourceController asCallingMethodStatisticByPackage() throws IOException {
		return CallingUtils.asCallingMethodStatisticByPackage(getResourceName());
	}

	@Override
	public ResourceController asCallingMethodStatisticByPackageTree() throws IOException {
		return CallingUtils.asCallingMethodStatisticByPackageTree(getResourceName());
	}

	@Override
	public ResourceController asThreadIdStatistic() throws IOException {
		return CallingUtils.asThreadIdStatistic(getResourceName());
	}

	@Override
	public CallingThreadNameStatisticController asThreadNameStatistic() throws IOException {
		return CallingUtils.asThreadNameStatistic(getResourceName());
	}

	/**
	 * Builds the snapshot from the calling-side selection name, whereas AbstractCalledController
	 * uses the called name and passes null as snapshot name.
	 */
	@Override
	public void createSnapshot(IncludeType type, ProgressReporter reporter) throws IOException {
		CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(type), getSnapshotName(), reporter);
	}

	@Override
	@SuppressWarnings("unchecked")
	public T filterByMethod(MethodFilter[] filter) throws IOException {
		return (T) CallingUtils.filterByMethod(getResourceName(), filter);
	}

	/**
	 * The called-method statistic and tree are built from the called name even in this calling
	 * view. All other getSelected* methods here use the calling name.
	 */
	@Override
	public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type) throws IOException {
		return CallingUtils.getCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
	}

	@Override
	public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type) throws IOException {
		return CallingUtils.getCalledMethodTree(getSelectedCalledName(type), getResourceName());
	}

	@Override
	public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type) throws IOException {
		return CallingUtils.getCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
	}

	@Override
	public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type) throws IOException {
		return CallingUtils.getCallingMethodTree(getSelectedCallingName(type), getResourceName());
	}

	/**
	 * The key is forwarded to CallingUtils unchanged, and the result is typed only as
	 * ResourceController.
	 */
	@Override
	public ResourceController getSelectedCallingThreadAnnotationStatistic(int key, IncludeType type) throws IOException {
		return CallingUtils.getThreadAnnotationStatistic(getSelectedCallingName(type), getResourceName(), key);
	}

	@Override
	public ResourceController getSelectedCallingThreadIdStatistic(IncludeType type) throws IOException {
		return CallingUtils.getThreadIdStatistic(getSelectedCallingName(type), getResourceName());
	}

	@Override
	public CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType type) throws IOException {
		return CallingUtils.getThreadNameStatistic(getSelectedCallingName(type), getResourceName());
	}
	
	/**
	 * The helper receives only the resource name, so the selection does not influence the returned
	 * controller.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public T removeInlining() throws IOException {
		return (T) CallingUtils.removedInliners(getResourceName());
	}
	
	/**
	 * Always starts from the TOTAL called selection and appends a SwitchToCalled element before
	 * handing it to ValueSetUtils. AbstractCalledController passes the TOTAL called name without
	 * that element. ignoreOSThreadState is forwarded unchanged, and the detailed variant below
	 * does the same.
	 */
	@Override
	public CompiledVsInterpretedController getCompiledVsInterpretedController(boolean ignoreOSThreadState) throws IOException {
		return ValueSetUtils.getCompiledVsInterpretedController(getSelectedCalledName(IncludeType.TOTAL).addElement(new SwitchToCalled()), getResourceName(), ignoreOSThreadState);
	}

	@Override
	public DetailedCompiledVsInterpretedController getDetailedCompiledVsInterpretedController(boolean ignoreOSThreadState) throws IOException {
		return ValueSetUtils.getDetailedCompiledVsInterpretedController(getSelectedCalledName(IncludeType.TOTAL).addElement(new SwitchToCalled()), getResourceName(), ignoreOSThreadState);
	}
}
