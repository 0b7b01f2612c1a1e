/*
 * Base for network controllers that expose drill-down views on a selection. Almost every method
 * forwards to CalledUtils. Each call passes either the selection's name, built by
 * getSelectedCalledName or getSelectedCallingName for an include type, or this controller's own
 * resource name, and it also passes that resource name. The isCalled flag, fixed at construction,
 * splits the operations into families: called variants assert it is true, plain variants assert it
 * is false, and the rest serve both. Filtering and inlining operations return another controller
 * cast to the type parameter T.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.net.CalledDetailedSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.net.CalledHostStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.net.CalledNetworkController;
import com.sap.jvm.profiling.controller.model.net.CalledOpenSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledServiceStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.net.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.net.DetailedSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.HostStatisticController;
import com.sap.jvm.profiling.controller.model.net.OpenSocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.ServiceStatisticController;
import com.sap.jvm.profiling.controller.model.net.SocketLatencyStatisticController;
import com.sap.jvm.profiling.controller.model.net.SocketStatisticController;
import com.sap.jvm.profiling.controller.model.net.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.net.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.net.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.net.TimeSeriesController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public abstract class AbstractCalledController<T extends ResourceController, M extends TypedModel> extends AbstractTypedController<M> implements CalledNetworkController<T> {

	/**
	 * Decides which family of selection methods applies; it is checked only through assert, so
	 * with assertions disabled a call from the wrong family still runs.
	 */
	private final boolean isCalled;

	/**
	 * Subclasses choose isCalled; the name and progress reporter go on to the typed-controller
	 * base.
	 */
	protected AbstractCalledController(ResourceName name, ProgressReporter progressReporter, boolean isCalled) throws IOException {
		super(name, progressReporter);
		this.isCalled = isCalled;
	}

	@Override
	public ServiceStatisticController getSelectedServiceStatistic() throws IOException {
		// Plain service, host and socket statistics take no include type and always select with
		// TOTAL.
		assert (!isCalled);
		return CalledUtils.getServiceStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	@Override
	public CalledServiceStatisticController getSelectedCalledServiceStatistic(IncludeType includeType) throws IOException {
		assert (isCalled);
		// Here the caller's include type decides which selection name is built, unlike the plain
		// service statistic above.
		return CalledUtils.getCalledServiceStatistic(getSelectedCalledName(includeType), getResourceName());
	}

	@Override
	public HostStatisticController getSelectedHostStatistic() throws IOException {
		assert (!isCalled);
		return CalledUtils.getHostStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	@Override
	public CalledHostStatisticController getSelectedCalledHostStatistic(IncludeType includeType) throws IOException {
		assert (isCalled);
		return CalledUtils.getCalledHostStatistic(getSelectedCalledName(includeType), getResourceName());
	}

	@Override
	public SocketStatisticController getSelectedSocketStatistic() throws IOException {
		assert (!isCalled);
		return CalledUtils.getSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	@Override
	public OpenSocketStatisticController getSelectedOpenSocketStatistic() throws IOException {
		assert (!isCalled);
		return CalledUtils.getOpenSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	@Override
	public SocketLatencyStatisticController getSelectedSocketLatencyStatistic() throws IOException {
		assert (!isCalled);
		return CalledUtils.getSocketLatencyStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	@Override
	public CalledSocketStatisticController getSelectedCalledSocketStatistic() throws IOException {
		assert (isCalled);
		// The called socket, open socket and detailed socket statistics take no include type
		// either, and always use TOTAL like their plain counterparts.
		return CalledUtils.getCalledSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	@Override
	public CalledOpenSocketStatisticController getSelectedCalledOpenSocketStatistic() throws IOException {
		assert (isCalled);
		return CalledUtils.getCalledOpenSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	@Override
	public CalledDetailedSocketStatisticController getSelectedCalledDetailedSocketStatistic() throws IOException {
		assert (isCalled);
		return CalledUtils.getCalledDetailedSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	@Override
	public CalledMethodStatisticController asCalledMethodStatistic() throws IOException {
		// The as* conversions start from this controller's whole resource name, not from a
		// selection. The method-statistic ones carry no assertion, so either family may use them.
		return CalledUtils.asCalledMethodStatistic(getResourceName());
	}

	@Override
	public CalledMethodStatisticByClassController asCalledMethodStatisticByClass() throws IOException {
		return CalledUtils.asCalledMethodStatisticByClass(getResourceName());
	}

	@Override
	public CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader() throws IOException {
		return CalledUtils.asCalledMethodStatisticByClassLoader(getResourceName());
	}

	@Override
	public CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage() throws IOException {
		return CalledUtils.asCalledMethodStatisticByPackage(getResourceName());
	}

	@Override
	public CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree() throws IOException {
		return CalledUtils.asCalledMethodStatisticByPackageTree(getResourceName());
	}

	@Override
	public ThreadIdStatisticController asThreadIdStatistic() throws IOException {
		assert (!isCalled);
		// Thread id and name conversions are kept to the plain family; the called family uses
		// asCalledThreadIdStatistic and asCalledThreadNameStatistic below.
		return CalledUtils.asThreadIdStatistic(getResourceName());
	}

	@Override
	public ThreadNameStatisticController asThreadNameStatistic() throws IOException {
		assert (!isCalled);
		return CalledUtils.asThreadNameStatistic(getResourceName());
	}

	@Override
	@SuppressWarnings("unchecked")
	public T removeInlining() throws IOException {
		// Unchecked cast: with type erasure, a controller of another type returned by CalledUtils
		// is only detected, by ClassCastException, where the caller uses it as its concrete type.
		return (T) CalledUtils.removedInliners(getResourceName());
	}

	@Override
	@SuppressWarnings("unchecked")
	public T filterByMethod(MethodFilter[] filters) throws IOException {
		// Derived from the whole resource name, independent of the current selection; the filters
		// array is forwarded unchanged.
		return (T) CalledUtils.filterByMethod(getResourceName(), filters);
	}

	@Override
	@SuppressWarnings("unchecked")
	public T addFilterInliner(MethodFilter[] filters) throws IOException {
		return (T) CalledUtils.addFilterInliner(getResourceName(), filters);
	}

	@Override
	@SuppressWarnings("unchecked")
	public T addJdkNetworkInliner() throws IOException {
		return (T) CalledUtils.addJdkNetworkInliner(getResourceName());
	}

	@Override
	@SuppressWarnings("unchecked")
	public T removeJdkNetworkInlining() throws IOException {
		return (T) CalledUtils.removeJdkNetworkInlining(getResourceName());
	}

	@Override
	public CalledThreadAnnotationStatisticController getSelectedCalledThreadAnnotationStatistic(int slot, IncludeType includeType) throws IOException {
		assert (isCalled);
		// The slot picks which thread annotation is summarised and is forwarded unchanged along
		// with the selection for includeType.
		return CalledUtils.getCalledThreadAnnotationStatistic(getSelectedCalledName(includeType), getResourceName(), slot);
	}

	@Override
	public CalledThreadIdStatisticController getSelectedCalledThreadIdStatistic(IncludeType includeType) throws IOException {
		// Called thread id and name statistics honour the include type, unlike the as* conversions
		// further down, which take the whole resource.
		assert (isCalled);
		return CalledUtils.getCalledThreadIdStatistic(getSelectedCalledName(includeType), getResourceName());
	}

	@Override
	public CalledThreadNameStatisticController getSelectedCalledThreadNameStatistic(IncludeType includeType) throws IOException {
		assert (isCalled);
		return CalledUtils.getCalledThreadNameStatistic(getSelectedCalledName(includeType), getResourceName());
	}

	@Override
	public ThreadAnnotationStatisticController getSelectedThreadAnnotationStatistic(int slot, IncludeType includeType) throws IOException {
		// The plain thread annotation statistic takes both slot and include type, mirroring the
		// called variant above with the opposite assertion.
		assert (!isCalled);
		return CalledUtils.getThreadAnnotationStatistic(getSelectedCalledName(includeType), getResourceName(), slot);
	}

	@Override
	public ThreadIdStatisticController getSelectedThreadIdStatistic(IncludeType includeType) throws IOException {
		assert (!isCalled);
		return CalledUtils.getThreadIdStatistic(getSelectedCalledName(includeType), getResourceName());
	}

	@Override
	public ThreadNameStatisticController getSelectedThreadNameStatistic(IncludeType includeType) throws IOException {
		assert (!isCalled);
		return CalledUtils.getThreadNameStatistic(getSelectedCalledName(includeType), getResourceName());
	}

	@Override
	public CalledThreadIdStatisticController asCalledThreadIdStatistic() throws IOException {
		assert (isCalled);
		return CalledUtils.asCalledThreadIdStatistic(getResourceName());
	}

	@Override
	public CalledThreadNameStatisticController asCalledThreadNameStatistic() throws IOException {
		assert (isCalled);
		return CalledUtils.asCalledThreadNameStatistic(getResourceName());
	}

	@Override
	public CalledFilterStatisticController getSelectedCalledFilterStatistic(MethodFilter[] filters, IncludeType includeType) throws IOException {
		// Filter statistics and trees, method statistics and trees, and snapshot creation carry no
		// assertion, so both families may use them.
		return CalledUtils.getCalledFilterStatistic(getSelectedCalledName(includeType), getResourceName(), filters);
	}

	@Override
	public CalledFilterTreeController getSelectedCalledFilterTree(MethodFilter[] filters, IncludeType includeType) throws IOException {
		// The filters array goes to CalledUtils together with the selection built for includeType.
		return CalledUtils.getCalledFilterTree(getSelectedCalledName(includeType), getResourceName(), filters);
	}

	@Override
	public CalledMethodStatisticController getSelectedCalledMethodStatistic(IncludeType includeType) throws IOException {
		return CalledUtils.getCalledMethodStatistic(getSelectedCalledName(includeType), getResourceName());
	}

	@Override
	public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType includeType) throws IOException {
		// Calling views are built from getSelectedCallingName instead of getSelectedCalledName.
		return CalledUtils.getCallingMethodStatistic(getSelectedCallingName(includeType), getResourceName());
	}

	@Override
	public CalledMethodTreeController getSelectedCalledMethodTree(IncludeType includeType) throws IOException {
		return CalledUtils.getCalledMethodTree(getSelectedCalledName(includeType), getResourceName());
	}

	@Override
	public void createSnapshot(IncludeType includeType, ProgressReporter progressReporter) throws IOException {
		// Argument order differs from the getters: the resource name comes first, then the
		// selection, then null for the third argument. Progress goes to the caller's reporter.
		CalledUtils.createSnapshot(getResourceName(), getSelectedCalledName(includeType), null, progressReporter);
	}

	@Override
	public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType includeType) throws IOException {
		return CalledUtils.getCallingMethodTree(getSelectedCallingName(includeType), getResourceName());
	}

	@Override
	public DetailedSocketStatisticController getSelectedDetailedSocketStatistic() throws IOException {
		assert (!isCalled);
		return CalledUtils.getDetailedSocketStatistic(getSelectedCalledName(IncludeType.TOTAL), getResourceName());
	}

	@Override
	public TimeSeriesController getSelectedTimeSeriesController(IncludeType name) throws IOException {
		assert (!isCalled);
		// The parameter called name is an include type; it selects which selection name feeds the
		// time series.
		return CalledUtils.getTimeSeries(getSelectedCalledName(name), getResourceName());
	}

	@Override
	public CalledTimeSeriesController getSelectedCalledTimeSeriesController(IncludeType name) throws IOException {
		assert (isCalled);
		return CalledUtils.getCalledTimeSeries(getSelectedCalledName(name), getResourceName());
	}

	@Override
	public boolean hasHeartBeat() {
		// Reads a capability of the profiling session, so the answer depends on the session, not
		// on the selection or on isCalled.
		return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
	}

}
