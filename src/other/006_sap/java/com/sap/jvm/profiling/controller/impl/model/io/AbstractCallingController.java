/*
 * Builds follow-on controllers for a calling-side I/O view by passing names to static CallingUtils
 * methods. For selection methods, the kind of controller requested decides the name: Calling*
 * results use getSelectedCallingName, and Called* results use getSelectedCalledName, each for the
 * caller's IncludeType, together with getResourceName(). The as* conversions and the inlining and
 * filter transformations pass only the resource name. There is no mode flag and there are no
 * assertions, so every method is open to each subclass.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.CallingDetailedFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingIOController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.CallingOpenFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * T is the subclass's own controller type, returned by the transformations. M is bounded by
 * TypedColumnBasedModel rather than by the TypedModel bound that AbstractCalledController uses.
 */
public abstract class AbstractCallingController<T extends ResourceController, M extends TypedColumnBasedModel> extends AbstractTypedController<M>
		implements CallingIOController<T> {

	protected AbstractCallingController(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	/**
	 * Unchecked cast because of erasure: nothing here verifies that CallingUtils returned a T, so
	 * a mismatch shows up as a ClassCastException in the caller. The same applies to
	 * filterByMethod and removeInlining.
	 */
	@SuppressWarnings("unchecked")
	public T addFilterInliner(MethodFilter[] filterMethods) throws IOException {
		return (T) CallingUtils.addFilterInliner(getResourceName(), filterMethods);
	}

	@SuppressWarnings("unchecked")
	public T addJdkIoInliner() throws IOException {
		return (T) CallingUtils.addJdkIoInliner(getResourceName());
	}

	@SuppressWarnings("unchecked")
	public T removeJdkIoInlining() throws IOException {
		return (T) CallingUtils.removeJdkIoInlining(getResourceName());
	}

	public CallingMethodStatisticController asCallingMethodStatistic() throws IOException {
		return CallingUtils.asCallingMethodStatistic(getResourceName());
	}

	/**
	 * The grouped conversions and asThreadIdStatistic are declared only as ResourceController, so
	 * a caller must cast to reach a more specific type. asThreadNameStatistic, by contrast, is
	 * declared with its concrete type.
	 */
	public ResourceController asCallingMethodStatisticByClass() throws IOException {
		return CallingUtils.asCallingMethodStatisticByClass(getResourceName());
	}

	public ResourceController asCallingMethodStatisticByClassLoader() throws IOException {
		return CallingUtils.asCallingMethodStatisticByClassLoader(getResourceName());
	}

	public ResourceController asCallingMethodStatisticByPackage() throws IOException {
		return CallingUtils.asCallingMethodStatisticByPackage(getResourceName());
	}

	public ResourceController asCallingMethodStatisticByPackageTree() throws IOException {
		return CallingUtils.asCallingMethodStatisticByPackageTree(getResourceName());
	}

	public ResourceController asThreadIdStatistic() throws IOException {
		return CallingUtils.asThreadIdStatistic(getResourceName());
	}

	public CallingThreadNameStatisticController asThreadNameStatistic() throws IOException {
		return CallingUtils.asThreadNameStatistic(getResourceName());
	}
	
	/**
	 * The snapshot is built from the calling name of the selection and reports to the reporter
	 * passed here, not to the one given to the constructor.
	 */
	public void createSnapshot(IncludeType includeType, ProgressReporter reporter) throws IOException {
		CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(includeType), null, reporter);
	}

	@SuppressWarnings("unchecked")
	public T filterByMethod(MethodFilter[] filter) throws IOException {
		return (T)CallingUtils.filterByMethod(getResourceName(), filter);
	}
	
	/**
	 * A called-side result taken from a calling view: the selection is turned into its called
	 * name, not its calling name.
	 */
	public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException {
		return CallingUtils.getCalledMethodStatistic(getSelectedCalledName(includeType), getResourceName());
	}
	
	public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException {
		return CallingUtils.getCalledMethodTree(getSelectedCalledName(includeType), getResourceName());
	}
	
	/**
	 * File statistics take includeType from the caller here, whereas AbstractCalledController
	 * fixes its file statistics to IncludeType.TOTAL.
	 */
	public CallingFileStatisticController getSelectedCallingFileStatistic(IncludeType includeType) throws IOException {
		return CallingUtils.getCallingFileStatistic(getSelectedCallingName(includeType), getResourceName());
	}
	
	public CallingOpenFileStatisticController getSelectedCallingOpenFileStatistic(IncludeType includeType) throws IOException {
		return CallingUtils.getCallingOpenFileStatistic(getSelectedCallingName(includeType), getResourceName());
	}
	
	public CallingDetailedFileStatisticController getSelectedCallingDetailedFileStatistic(IncludeType includeType) throws IOException {
		return CallingUtils.getCallingDetailedFileStatistic(getSelectedCallingName(includeType), getResourceName());
	}
	
	public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException {
		return CallingUtils.getCallingMethodStatistic(getSelectedCallingName(includeType), getResourceName());
	}
	
	public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException {
		return CallingUtils.getCallingMethodTree(getSelectedCallingName(includeType), getResourceName());
	}
	
	/**
	 * The thread statistics below pass the calling name to CallingUtils' thread methods, and the
	 * annotation slot is forwarded unchanged.
	 */
	public CallingThreadAnnotationStatisticController getSelectedCallingThreadAnnotationStatistic(int annotationSlot, IncludeType includeType) throws IOException {
		return CallingUtils.getThreadAnnotationStatistic(getSelectedCallingName(includeType), getResourceName(), annotationSlot);
	}
	
	public CallingThreadIdStatisticController getSelectedCallingThreadIdStatistic(IncludeType includeType) throws IOException {
		return CallingUtils.getThreadIdStatistic(getSelectedCallingName(includeType), getResourceName());
	}
	
	public CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType includeType) throws IOException {
		return CallingUtils.getThreadNameStatistic(getSelectedCallingName(includeType), getResourceName());
	}

	@SuppressWarnings("unchecked")
	public T removeInlining() throws IOException {
		return (T)CallingUtils.removedInliners(getResourceName());
	}
	
	/**
	 * Reads the capability from the session of the resource name and does no CallingUtils work.
	 */
	public boolean hasHeartBeat() {
		return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
	}
}
