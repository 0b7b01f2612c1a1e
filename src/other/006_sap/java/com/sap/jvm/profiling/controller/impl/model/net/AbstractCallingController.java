/*
 * Exposes a profiling resource of network calling data through the typed-controller base, and
 * turns each request except hasHeartBeat into a call on CallingUtils that passes the resource name
 * this controller was built for. The requests fall into three groups. Methods returning T derive a
 * controller of the same kind with inliners or method filters added or removed. The as... methods
 * convert the whole resource into other statistic views. The getSelected... methods first resolve
 * a resource name for the current selection and include type, then build a called or calling view
 * from it.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.net.CallingDetailedSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingHostStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.net.CallingNetworkController;
import com.sap.jvm.profiling.controller.model.net.CallingOpenSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingServiceStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * T is the controller type that the inliner and filter methods hand back, and M is the
 * column-based model type given to the base class.
 */
public abstract class AbstractCallingController<T extends ResourceController, M extends TypedColumnBasedModel>
		extends AbstractTypedController<M> implements CallingNetworkController<T> {

	protected AbstractCallingController(ResourceName name, ProgressReporter progressReporter) throws IOException {
		super(name, progressReporter);
	}

	/**
	 * T is erased, so this cast to T is unchecked. If CallingUtils returns another controller
	 * kind, the mismatch appears only where the caller uses the value as its concrete type. The
	 * same holds for every method here that returns T.
	 */
	public T addFilterInliner(MethodFilter[] filters) throws IOException {
		return (T) CallingUtils.addFilterInliner(getResourceName(), filters);
	}

	public T addJdkNetworkInliner() throws IOException {
		return (T) CallingUtils.addJdkNetworkInliner(getResourceName());
	}

	public T removeJdkNetworkInlining() throws IOException {
		return (T) CallingUtils.removeJdkNetworkInlining(getResourceName());
	}

	/**
	 * The as... conversions are built from the whole resource name rather than from a name
	 * resolved for a selection.
	 */
	public CallingMethodStatisticController asCallingMethodStatistic() throws IOException {
		return CallingUtils.asCallingMethodStatistic(getResourceName());
	}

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
	 * The snapshot is taken from the calling-side name that getSelectedCallingName resolves for
	 * the given include type, and progress is reported to the caller's reporter.
	 */
	public void createSnapshot(IncludeType type, ProgressReporter progressReporter) throws IOException {
		CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(type), null, progressReporter);
	}

	public T filterByMethod(MethodFilter[] filters) throws IOException {
		return (T) CallingUtils.filterByMethod(getResourceName(), filters);
	}

	/**
	 * The two called views resolve the selection through getSelectedCalledName, while the calling
	 * views below use getSelectedCallingName. All of them pass the selected name first and the
	 * resource name second.
	 */
	public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType type) throws IOException {
		return CallingUtils.getCalledMethodStatistic(getSelectedCalledName(type), getResourceName());
	}

	public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType type) throws IOException {
		return CallingUtils.getCalledMethodTree(getSelectedCalledName(type), getResourceName());
	}

	public CallingSocketStatisticController getSelectedCallingSocketStatistic(IncludeType type) throws IOException {
		return CallingUtils.getCallingSocketStatistic(getSelectedCallingName(type), getResourceName());
	}

	public CallingOpenSocketStatisticController getSelectedCallingOpenSocketStatistic(IncludeType type)
			throws IOException {
		return CallingUtils.getCallingOpenSocketStatistic(getSelectedCallingName(type), getResourceName());
	}

	public CallingDetailedSocketStatisticController getSelectedCallingDetailedSocketStatistic(IncludeType type)
			throws IOException {
		return CallingUtils.getCallingDetailedSocketStatistic(getSelectedCallingName(type), getResourceName());
	}

	public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type) throws IOException {
		return CallingUtils.getCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
	}

	public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type) throws IOException {
		return CallingUtils.getCallingMethodTree(getSelectedCallingName(type), getResourceName());
	}

	/**
	 * The slot is forwarded unchanged after the two names, so one controller can serve any
	 * annotation slot the caller asks for.
	 */
	public CallingThreadAnnotationStatisticController getSelectedCallingThreadAnnotationStatistic(int slot, IncludeType type)
			throws IOException {
		return CallingUtils.getThreadAnnotationStatistic(getSelectedCallingName(type), getResourceName(), slot);
	}

	public CallingThreadIdStatisticController getSelectedCallingThreadIdStatistic(IncludeType type) throws IOException {
		return CallingUtils.getThreadIdStatistic(getSelectedCallingName(type), getResourceName());
	}

	public CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType type)
			throws IOException {
		return CallingUtils.getThreadNameStatistic(getSelectedCallingName(type), getResourceName());
	}

	public CallingServiceStatisticController getSelectedCallingServiceStatistic(IncludeType type) throws IOException {
		return CallingUtils.getServiceStatistic(getSelectedCallingName(type), getResourceName());
	}

	public CallingHostStatisticController getSelectedCallingHostStatistic(IncludeType type) throws IOException {
		return CallingUtils.getHostStatistic(getSelectedCallingName(type), getResourceName());
	}

	/**
	 * Delegates to CallingUtils.removedInliners, a different helper from the one
	 * removeJdkNetworkInlining calls, and casts the result to T unchecked.
	 */
	public T removeInlining() throws IOException {
		return (T) CallingUtils.removedInliners(getResourceName());
	}

	/**
	 * Answers from the session's capabilities rather than from this resource's data, so
	 * controllers sharing a session give the same answer.
	 */
	public boolean hasHeartBeat() {
		return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
	}
}
