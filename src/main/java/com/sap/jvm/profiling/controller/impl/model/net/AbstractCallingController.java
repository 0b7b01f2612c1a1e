/*
 * Supplies the operations shared by network calling-view controllers by handing this controller's
 * resource name to static CallingUtils helpers and returning what they give back. The transforming
 * operations (inliners, method filtering, removing inlining) return another controller cast to the
 * subclass's type parameter T. The as... methods open other statistic views over the same resource
 * name. The getSelected... methods first derive a called or calling resource name for an
 * IncludeType through getSelectedCalledName or getSelectedCallingName and pass it on, so their
 * result depends on whatever those methods derive at the moment of the call.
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
 * T is the controller type the transforming methods return, and M is the column-based model this
 * controller serves; a concrete subclass fixes both type arguments when it extends this class.
 */
public abstract class AbstractCallingController<T extends ResourceController<M>, M extends TypedColumnBasedModel> extends AbstractTypedController<M> implements CallingNetworkController<M, T> {

	/**
	 * Passes name and reporter unchanged to AbstractTypedController; an IOException thrown there
	 * propagates, so no half-built controller is returned.
	 */
	protected AbstractCallingController(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

	/**
	 * The cast to T is unchecked because of erasure, so nothing here verifies that CallingUtils
	 * produced a T; a mismatch only shows up as a ClassCastException where the caller uses the
	 * result as its concrete type. The same holds for every other method here that returns T.
	 */
	@SuppressWarnings("unchecked")
	public T addFilterInliner(MethodFilter[] filters) throws IOException {
		return (T) CallingUtils.addFilterInliner(getResourceName(), filters);
	}

	/**
	 * Adding and removing JDK network inlining go through two separate CallingUtils helpers, and
	 * both pass only the resource name, with no filters.
	 */
	@SuppressWarnings("unchecked")
	public T addJdkNetworkInliner() throws IOException {
		return (T) CallingUtils.addJdkNetworkInliner(getResourceName());
	}

	@SuppressWarnings("unchecked")
	public T removeJdkNetworkInlining() throws IOException {
		return (T) CallingUtils.removeJdkNetworkInlining(getResourceName());
	}

	/**
	 * The as... methods switch to another statistic view instead of transforming this one. Only
	 * this method and asThreadNameStatistic return a concrete controller interface; the other
	 * as... methods return ResourceController<?>, which callers must narrow before using
	 * type-specific operations.
	 */
	public CallingMethodStatisticController asCallingMethodStatistic() throws IOException {
		return CallingUtils.asCallingMethodStatistic(getResourceName());
	}

	public ResourceController<?> asCallingMethodStatisticByClass() throws IOException {
		return CallingUtils.asCallingMethodStatisticByClass(getResourceName());
	}

	public ResourceController<?> asCallingMethodStatisticByClassLoader() throws IOException {
		return CallingUtils.asCallingMethodStatisticByClassLoader(getResourceName());
	}

	public ResourceController<?> asCallingMethodStatisticByPackage() throws IOException {
		return CallingUtils.asCallingMethodStatisticByPackage(getResourceName());
	}

	public ResourceController<?> asCallingMethodStatisticByPackageTree() throws IOException {
		return CallingUtils.asCallingMethodStatisticByPackageTree(getResourceName());
	}

	public ResourceController<?> asThreadIdStatistic() throws IOException {
		return CallingUtils.asThreadIdStatistic(getResourceName());
	}
	public CallingThreadNameStatisticController asThreadNameStatistic() throws IOException {
		return CallingUtils.asThreadNameStatistic(getResourceName());
	}

	/**
	 * The snapshot call takes the full resource name first and the calling name derived for type
	 * second, with null as its third argument; the getSelected... helpers below take the derived
	 * name first and the resource name second.
	 */
	public void createSnapshot(IncludeType type, ProgressReporter reporter) throws IOException {
		CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(type), null, reporter);
	}

	@SuppressWarnings("unchecked")
	public T filterByMethod(MethodFilter[] filters) throws IOException {
		return (T) CallingUtils.filterByMethod(getResourceName(), filters);
	}

	/**
	 * This method and getSelectedCalledMethodTree are the only ones that derive their name through
	 * getSelectedCalledName; every other getSelected... method uses getSelectedCallingName.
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

	public CallingOpenSocketStatisticController getSelectedCallingOpenSocketStatistic(IncludeType type) throws IOException {
		return CallingUtils.getCallingOpenSocketStatistic(getSelectedCallingName(type), getResourceName());
	}

	public CallingDetailedSocketStatisticController getSelectedCallingDetailedSocketStatistic(IncludeType type) throws IOException {
		return CallingUtils.getCallingDetailedSocketStatistic(getSelectedCallingName(type), getResourceName());
	}

	public CallingMethodStatisticController getSelectedCallingMethodStatistic(IncludeType type) throws IOException {
		return CallingUtils.getCallingMethodStatistic(getSelectedCallingName(type), getResourceName());
	}

	public CallingMethodTreeController getSelectedCallingMethodTree(IncludeType type) throws IOException {
		return CallingUtils.getCallingMethodTree(getSelectedCallingName(type), getResourceName());
	}

	/**
	 * slot goes unchanged to CallingUtils as its last argument, after the derived calling name and
	 * the resource name.
	 */
	public CallingThreadAnnotationStatisticController getSelectedCallingThreadAnnotationStatistic(int slot, IncludeType type) throws IOException {
		return CallingUtils.getThreadAnnotationStatistic(getSelectedCallingName(type), getResourceName(), slot);
	}

	public CallingThreadIdStatisticController getSelectedCallingThreadIdStatistic(IncludeType type) throws IOException {
		return CallingUtils.getThreadIdStatistic(getSelectedCallingName(type), getResourceName());
	}
	
	public CallingThreadNameStatisticController getSelectedCallingThreadNameStatistic(IncludeType type) throws IOException {
		return CallingUtils.getThreadNameStatistic(getSelectedCallingName(type), getResourceName());
	}

	public CallingServiceStatisticController getSelectedCallingServiceStatistic(IncludeType type) throws IOException {
		return CallingUtils.getServiceStatistic(getSelectedCallingName(type), getResourceName());
	}

	public CallingHostStatisticController getSelectedCallingHostStatistic(IncludeType type) throws IOException {
		return CallingUtils.getHostStatistic(getSelectedCallingName(type), getResourceName());
	}

	/**
	 * Delegates to CallingUtils.removedInliners, a different helper from the JDK-specific
	 * removeJdkNetworkInlining; like the other transforms, its result is cast to T unchecked.
	 */
	@SuppressWarnings("unchecked")
	public T removeInlining() throws IOException {
		return (T) CallingUtils.removedInliners(getResourceName());
	}

	/**
	 * Answers from the capabilities of the session that the resource name belongs to. It makes no
	 * CallingUtils call and declares no IOException.
	 */
	public boolean hasHeartBeat() {
		return getResourceName().getSession().getCapabilities().hasHeartBeatTrace();
	}

}
