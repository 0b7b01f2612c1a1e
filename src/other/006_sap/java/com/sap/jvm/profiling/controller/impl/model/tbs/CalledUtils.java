package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.tbs.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.MethodInvocationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ParameterValueStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.TimeSeriesController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.FilterMethodsByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByFilter;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/** Utility class for CalledControllers. */
public final class CalledUtils {

	/**
	 * Adds an inline-by-filter element to the given snapshot name, followed by
	 * the snapshot name's last element again, on which a resource controller is created.
	 * @param snapshotName name of the snapshot.
	 * @param filters method filters passed to the inline-by-filter element.
	 * @return a resource controller for the snapshot and the additional inline by filter element.
	 * @throws IOException IO failed during access to given snapshot resource name.
	 */
	public static ResourceController addFilterInliner(
			final ResourceName snapshotName, final MethodFilter[] filters
			) throws IOException {
		// The extended name is kept in its own variable because snapshotName is still needed
		// below, both for its last element and as the parent resource.
		ResourceName snapName = snapshotName.addElement(new InlineByFilter(filters));
		// The last element is read from snapshotName, not snapName, so it is the element that
		// ended the original name and not the InlineByFilter just added. Example: [S, V] becomes
		// [S, V, InlineByFilter(filters), V], so V is applied again on top of the inlined data.
		snapName = snapName.addElement(snapshotName.getLastElement());
		// The parent comes first and the name to open second; every method of this class passes
		// them in that order.
		return ResourceControllerUtils.getResourceController(snapshotName, snapName);
	}

	/**
	 * Adds a remove inliners element to the given snapshot name, followed by
	 * the snapshot name's last element again, on which a resource controller is created.
	 * @param snapshotName name of the snapshot.
	 * @return a resource controller for the snapshot and the additional remove-inliners element.
	 * @throws IOException IO failed during access to given snapshot resource name.
	 */
	public static ResourceController removedInliners(final ResourceName snapshotName) throws IOException {
		// This follows the addFilterInliner pattern: [S, V] becomes [S, V, RemoveInliners, V].
		ResourceName snapName = snapshotName.addElement(new RemoveInliners());
		// Reading from snapshotName repeats V, not the RemoveInliners element that snapName now
		// ends with.
		snapName = snapName.addElement(snapshotName.getLastElement());
		return ResourceControllerUtils.getResourceController(snapshotName, snapName);
	}

	/**
	 * Adds a filter by method element to the given snapshot name, followed by
	 * the snapshot name's last element again, on which a resource controller is created.
	 * @param snapshotName name of the snapshot.
	 * @param filters method filters passed to the filter by method element.
	 * @return a resource controller for the snapshot and the additional filter by method element.
	 * @throws IOException IO failed during access to given snapshot resource name.
	 */
	public static ResourceController filterByMethod(
			final ResourceName snapshotName, final MethodFilter[] filters
			) throws IOException {
		// This follows the same pattern: [S, V] becomes [S, V, FilterMethodsByFilter(filters), V].
		// The filters array is handed to the element as given.
		ResourceName snapName = snapshotName.addElement(new FilterMethodsByFilter(filters));
		// The last element of the original name is repeated so that the filtered data is shown in
		// the same view as before.
		snapName = snapName.addElement(snapshotName.getLastElement());
		return ResourceControllerUtils.getResourceController(snapshotName, snapName);
	}

	/**
	 * Returns a new CalledMethodStatistic on resource
	 *
	 * Instead of calling
	 * 	 tbmptName.addElement(new Elements.CreateCalledMethodStatisticController())
	 * you should call this method.
	 *
	 * @param tbmptName name to which the controller element is added
	 * @param methodsName name of the parent resource
	 * @return a resource controller of type CalledMethodStatisticController
	 * @throws IOException
	 */
	public static CalledMethodStatisticController getCalledMethodStatistic(final ResourceName tbmptName, final ResourceName methodsName) throws IOException {
		// The controller element goes onto tbmptName while methodsName is the parent, so the two
		// names may differ. The as* methods below use one name for both.
		final ResourceName name = tbmptName.addElement(new Elements.CreateCalledMethodStatisticController());
		// The cast type must match the element added above. If only one of them is changed, the
		// cast throws ClassCastException.
		return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(methodsName, name);
	}

	/**
	 * Returns a new CalledMethodTree on resource
	 *
	 * Instead of calling
	 * 	 tbmptName.addElement(new Elements.CreateCalledMethodTreeController())
	 * you should call this method.
	 *
	 * @param tbmptName name to which the controller element is added
	 * @param methodsName name of the parent resource
	 * @return a resource controller of type CalledMethodTreeController
	 * @throws IOException
	 */
	public static CalledMethodTreeController getCalledMethodTree(final ResourceName tbmptName, final ResourceName methodsName) throws IOException {
		// This uses the two-name form: the element goes on tbmptName and methodsName is the
		// parent.
		final ResourceName name = tbmptName.addElement(new Elements.CreateCalledMethodTreeController());
		return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(methodsName, name);
	}

	/**
	 * Returns a new CallingMethodTree on resource
	 *
	 * Instead of calling
	 * 	 tbmptName.addElement(new Elements.CreateCallingMethodTreeController())
	 * you should call this method.
	 *
	 * @param tbmptName name to which the controller element is added
	 * @param methodsName name of the parent resource
	 * @return a resource controller of type CallingMethodTreeController
	 * @throws IOException
	 */
	public static CallingMethodTreeController getCallingMethodTree(final ResourceName tbmptName, final ResourceName methodsName) throws IOException {
		// The Calling tree element is added here, so the cast is to CallingMethodTreeController
		// even though this is the Called utility class.
		final ResourceName name = tbmptName.addElement(new Elements.CreateCallingMethodTreeController());
		return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(methodsName, name);
	}

	/**
	 * Returns a new ThreadIdStatisticController on resource
	 *
	 * Instead of calling
	 * 	 tbmptName.addElement(new Elements.CreateThreadIdStatisticController())
	 * you should call this method.
	 *
	 * @param tbmptName name to which the controller element is added
	 * @param methodsName name of the parent resource
	 * @return a resource controller of type ThreadIdStatisticController
	 * @throws IOException
	 */
	public static ThreadIdStatisticController getThreadIdStatistic(final ResourceName tbmptName, final ResourceName methodsName) throws IOException {
		// This is the plain ThreadId element, not the Called one. getCalledThreadIdStatistic below
		// adds CreateCalledThreadIdStatisticController instead.
		final ResourceName name = tbmptName.addElement(new Elements.CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(methodsName, name);
	}

	/**
	 * Returns a new ThreadNameStatisticController on resource
	 *
	 * Instead of calling
	 * 	 tbmptName.addElement(new Elements.CreateThreadNameStatisticController())
	 * you should call this method.
	 *
	 * @param tbmptName name to which the controller element is added
	 * @param methodsName name of the parent resource
	 * @return a resource controller of type ThreadNameStatisticController
	 * @throws IOException
	 */
	public static ThreadNameStatisticController getThreadNameStatistic(final ResourceName tbmptName, final ResourceName methodsName) throws IOException {
		final ResourceName name = tbmptName.addElement(new Elements.CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(methodsName, name);
	}

	/**
	 * Returns a new ThreadAnnotationStatisticController on resource
	 *
	 * Instead of calling
	 * 	 tbmptName.addElement(new Elements.CreateThreadAnnotationStatisticController(slot))
	 * you should call this method.
	 *
	 * @param tbmptName name to which the controller element is added
	 * @param methodsName name of the parent resource
	 * @param slot thread annotation slot
	 * @return a resource controller of type ThreadAnnotationStatisticController
	 * @throws IOException
	 */
	public static ThreadAnnotationStatisticController getThreadAnnotationStatistic(final ResourceName tbmptName, final ResourceName methodsName, final int slot) throws IOException {
		// The slot travels inside the element, so the controller can read it back from the last
		// element of its name. The calling counterpart does this in its getAnnotationSlot.
		final ResourceName name = tbmptName.addElement(new Elements.CreateThreadAnnotationStatisticController(slot));
		return (ThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(methodsName, name);
	}

	/**
	 * Returns a new CalledFilterStatisticController on resource
	 *
	 * Instead of calling
	 * 	 tbmptName.addElement(new Elements.CreateCalledFilterStatisticController(filters))
	 * you should call this method.
	 *
	 * @param tbmptName name to which the controller element is added
	 * @param methodsName name of the parent resource
	 * @param filters method filters passed to the controller element
	 * @return a resource controller of type CalledFilterStatisticController
	 * @throws IOException
	 */
	public static CalledFilterStatisticController getCalledFilterStatistic(final ResourceName tbmptName, final ResourceName methodsName, final MethodFilter[] filters) throws IOException {
		// The filters are passed into the element unchanged, so they become part of the resulting
		// name.
		final ResourceName name = tbmptName.addElement(new Elements.CreateCalledFilterStatisticController(filters));
		return (CalledFilterStatisticController) ResourceControllerUtils.getResourceController(methodsName, name);
	}

	/**
	 * Returns a new CalledFilterTreeController on resource
	 *
	 * Instead of calling
	 * 	 tbmptName.addElement(new Elements.CreateCalledFilterTreeController(filters))
	 * you should call this method.
	 *
	 * @param tbmptName name to which the controller element is added
	 * @param methodsName name of the parent resource
	 * @param filters method filters passed to the controller element
	 * @return a resource controller of type CalledFilterTreeController
	 * @throws IOException
	 */
	public static CalledFilterTreeController getCalledFilterTree(final ResourceName tbmptName, final ResourceName methodsName, final MethodFilter[] filters) throws IOException {
		// The same filters rule applies here, with the tree element instead of the statistic
		// element.
		final ResourceName name = tbmptName.addElement(new Elements.CreateCalledFilterTreeController(filters));
		return (CalledFilterTreeController) ResourceControllerUtils.getResourceController(methodsName, name);
	}

	/**
	 * Returns a new CalledThreadIdStatisticController on resource
	 *
	 * Instead of calling
	 * 	 tbmptName.addElement(new Elements.CreateCalledThreadIdStatisticController())
	 * you should call this method.
	 *
	 * @param tbmptName name to which the controller element is added
	 * @param methodsName name of the parent resource
	 * @return a resource controller of type CalledThreadIdStatisticController
	 * @throws IOException
	 */
	public static CalledThreadIdStatisticController getCalledThreadIdStatistic(final ResourceName tbmptName, final ResourceName methodsName) throws IOException {
		final ResourceName name = tbmptName.addElement(new Elements.CreateCalledThreadIdStatisticController());
		return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(methodsName, name);
	}

	/**
	 * Returns a new CalledThreadNameStatisticController on resource
	 *
	 * Instead of calling
	 * 	 tbmptName.addElement(new Elements.CreateCalledThreadNameStatisticController())
	 * you should call this method.
	 *
	 * @param tbmptName name to which the controller element is added
	 * @param methodsName name of the parent resource
	 * @return a resource controller of type CalledThreadNameStatisticController
	 * @throws IOException
	 */
	public static CalledThreadNameStatisticController getCalledThreadNameStatistic(final ResourceName tbmptName, final ResourceName methodsName) throws IOException {
		final ResourceName name = tbmptName.addElement(new Elements.CreateCalledThreadNameStatisticController());
		return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(methodsName, name);
	}

	/**
	 * Returns a new CalledThreadAnnotationStatisticController on resource
	 *
	 * Instead of calling
	 * 	 tbmptName.addElement(new Elements.CreateCalledThreadAnnotationStatisticController(slot))
	 * you should call this method.
	 *
	 * @param tbmptName name to which the controller element is added
	 * @param methodsName name of the parent resource
	 * @param slot thread annotation slot
	 * @return a resource controller of type CalledThreadAnnotationStatisticController
	 * @throws IOException
	 */
	public static CalledThreadAnnotationStatisticController getCalledThreadAnnotationStatistic(final ResourceName tbmptName, final ResourceName methodsName, final int slot) throws IOException {
		// As with getThreadAnnotationStatistic, the slot is stored in the element, but this uses
		// the Called element and cast type.
		final ResourceName name = tbmptName.addElement(new Elements.CreateCalledThreadAnnotationStatisticController(slot));
		return (CalledThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(methodsName, name);
	}

	/**
	 * Returns a new CalledMethodStatisticController on resource
	 *
	 * Instead of calling
	 * 	 methodsName.addElement(new Elements.CreateCalledMethodStatisticController())
	 * you should call this method.
	 *
	 * @param methodsName name to which the controller element is added, also the parent resource
	 * @return a resource controller of type CalledMethodStatisticController
	 * @throws IOException
	 */
	public static CalledMethodStatisticController asCalledMethodStatistic( final ResourceName methodsName) throws IOException {
		// Here methodsName is both the name that is extended and the parent. This builds the same
		// name as getCalledMethodStatistic(methodsName, methodsName).
		final ResourceName calledMethodStatistic = methodsName.addElement(new Elements.CreateCalledMethodStatisticController());
		return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(methodsName, calledMethodStatistic);
	}

	/**
	 * Returns a new CalledMethodStatisticByClassController on resource
	 *
	 * Instead of calling
	 * 	 methodsName.addElement(new Elements.CreateCalledMethodStatisticByClassController())
	 * you should call this method.
	 *
	 * @param methodsName name to which the controller element is added, also the parent resource
	 * @return a resource controller of type CalledMethodStatisticByClassController
	 * @throws IOException
	 */
	public static CalledMethodStatisticByClassController asCalledMethodStatisticByClass( final ResourceName methodsName) throws IOException {
		// This is the single-name form: the controller is opened directly on the resource whose
		// name it extends.
		final ResourceName calledMethodStatisticByClass = methodsName.addElement(new Elements.CreateCalledMethodStatisticByClassController());
		return (CalledMethodStatisticByClassController) ResourceControllerUtils.getResourceController(methodsName, calledMethodStatisticByClass);
	}

	/**
	 * Returns a new CalledMethodStatisticByClassLoaderController on resource
	 *
	 * Instead of calling
	 * 	 methodsName.addElement(new Elements.CreateCalledMethodStatisticByClassLoaderController())
	 * you should call this method.
	 *
	 * @param methodsName name to which the controller element is added, also the parent resource
	 * @return a resource controller of type CalledMethodStatisticByClassLoaderController
	 * @throws IOException
	 */
	public static CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader( final ResourceName methodsName) throws IOException {
		// This is the single-name form with the class-loader grouping element.
		final ResourceName calledMethodStatisticByClassLoader = methodsName.addElement(new Elements.CreateCalledMethodStatisticByClassLoaderController());
		return (CalledMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(methodsName, calledMethodStatisticByClassLoader);
	}

	/**
	 * Returns a new CalledMethodStatisticByPackageController on resource
	 *
	 * Instead of calling
	 * 	 methodsName.addElement(new Elements.CreateCalledMethodStatisticByPackageController())
	 * you should call this method.
	 *
	 * @param methodsName name to which the controller element is added, also the parent resource
	 * @return a resource controller of type CalledMethodStatisticByPackageController
	 * @throws IOException
	 */
	public static CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage( final ResourceName methodsName) throws IOException {
		// This is the single-name form with the package grouping element. The tree variant follows
		// below.
		final ResourceName calledMethodStatisticByPackage = methodsName.addElement(new Elements.CreateCalledMethodStatisticByPackageController());
		return (CalledMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(methodsName, calledMethodStatisticByPackage);
	}

	/**
	 * Returns a new CalledMethodStatisticByPackageTreeController on resource
	 *
	 * Instead of calling
	 * 	 methodsName.addElement(new Elements.CreateCalledMethodStatisticByPackageTreeController())
	 * you should call this method.
	 *
	 * @param methodsName name to which the controller element is added, also the parent resource
	 * @return a resource controller of type CalledMethodStatisticByPackageTreeController
	 * @throws IOException
	 */
	public static CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree( final ResourceName methodsName) throws IOException {
		// The cast follows the element CreateCalledMethodStatisticByPackageTreeController, not the
		// local variable's name.
		final ResourceName calledMethodStatisticByPackage = methodsName.addElement(new Elements.CreateCalledMethodStatisticByPackageTreeController());
		return (CalledMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(methodsName, calledMethodStatisticByPackage);
	}

	/**
	 * Returns a new ThreadIdStatisticController on resource
	 *
	 * Instead of calling
	 * 	 methodsName.addElement(new Elements.CreateThreadIdStatisticController())
	 * you should call this method.
	 *
	 * @param methodsName name to which the controller element is added, also the parent resource
	 * @return a resource controller of type ThreadIdStatisticController
	 * @throws IOException
	 */
	public static ThreadIdStatisticController asThreadIdStatistic(final ResourceName methodsName) throws IOException {
		// asThreadIdStatistic and asCalledThreadIdStatistic differ only in the element. Each one
		// returns its own controller type.
		final ResourceName threadId = methodsName.addElement(new Elements.CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(methodsName, threadId);
	}

	/**
	 * Returns a new CalledThreadIdStatisticController on resource
	 *
	 * Instead of calling
	 * 	 methodsName.addElement(new Elements.CreateCalledThreadIdStatisticController())
	 * you should call this method.
	 *
	 * @param methodsName name to which the controller element is added, also the parent resource
	 * @return a resource controller of type CalledThreadIdStatisticController
	 * @throws IOException
	 */
	public static CalledThreadIdStatisticController asCalledThreadIdStatistic(final ResourceName methodsName) throws IOException {
		// This is the Called variant of asThreadIdStatistic above; the element and the cast change
		// together.
		final ResourceName threadId = methodsName.addElement(new Elements.CreateCalledThreadIdStatisticController());
		return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(methodsName, threadId);
	}

	/**
	 * Returns a new ThreadNameStatisticController on resource
	 *
	 * Instead of calling
	 * 	 methodsName.addElement(new Elements.CreateThreadNameStatisticController())
	 * you should call this method.
	 *
	 * @param methodsName name to which the controller element is added, also the parent resource
	 * @return a resource controller of type ThreadNameStatisticController
	 * @throws IOException
	 */
	public static ThreadNameStatisticController asThreadNameStatistic(final ResourceName methodsName) throws IOException {
		// This is the plain ThreadName element. The Called variant follows in
		// asCalledThreadNameStatistic.
		final ResourceName threadName = methodsName.addElement(new Elements.CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(methodsName, threadName);
	}

	/**
	 * Returns a new CalledThreadNameStatisticController on resource
	 *
	 * Instead of calling
	 * 	 methodsName.addElement(new Elements.CreateCalledThreadNameStatisticController())
	 * you should call this method.
	 *
	 * @param methodsName name to which the controller element is added, also the parent resource
	 * @return a resource controller of type CalledThreadNameStatisticController
	 * @throws IOException
	 */
	public static CalledThreadNameStatisticController asCalledThreadNameStatistic(final ResourceName methodsName) throws IOException {
		final ResourceName threadName = methodsName.addElement(new Elements.CreateCalledThreadNameStatisticController());
		return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(methodsName, threadName);
	}

	/**
	 * Returns a new CallingMethodStatisticController on resource
	 *
	 * Instead of calling
	 * 	 tbmptName.addElement(new Elements.CreateCallingMethodStatisticController())
	 * you should call this method.
	 *
	 * @param tbmptName name to which the controller element is added
	 * @param methodsName name of the parent resource
	 * @return a resource controller of type CallingMethodStatisticController
	 * @throws IOException
	 */
	public static CallingMethodStatisticController getCallingMethodStatistic(final ResourceName tbmptName, final ResourceName methodsName) throws IOException {
		// The Calling statistic element is used here, so the result is cast to
		// CallingMethodStatisticController.
		final ResourceName name = tbmptName.addElement(new Elements.CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(methodsName, name);
	}

	/**
	 * Returns a new MethodParameterStatisticController on resource
	 *
	 * Instead of calling
	 * 	 methodName.addElement(new Elements.CreateMethodParameterStatisticController())
	 * you should call this method.
	 *
	 * @param methodName name to which the controller element is added
	 * @param snapshotName name of the parent resource
	 * @return a resource controller of type MethodParameterStatisticController
	 * @throws IOException
	 */
	public static MethodParameterStatisticController getMethodParameterStatistic( final ResourceName methodName, final ResourceName snapshotName ) throws IOException {
		// The element goes on methodName and snapshotName is the parent.
		final ResourceName mps = methodName.addElement(new Elements.CreateMethodParameterStatisticController());
		return (MethodParameterStatisticController) ResourceControllerUtils.getResourceController(snapshotName, mps);
	}

	/**
	 * Returns a new ParameterValueStatisticController on resource
	 *
	 * Instead of calling
	 * 	 parameterValueName.addElement(new Elements.CreateParameterValuesStatisticController())
	 * you should call this method.
	 *
	 * @param parameterValueName name to which the controller element is added
	 * @param snapshotName name of the parent resource
	 * @return a resource controller of type ParameterValueStatisticController
	 * @throws IOException
	 */
	public static ParameterValueStatisticController getParameterValueStatistic( final ResourceName parameterValueName, final ResourceName snapshotName ) throws IOException {
		// The element class is CreateParameterValuesStatisticController, and its controller is
		// cast to ParameterValueStatisticController.
		final ResourceName pvs = parameterValueName.addElement(new Elements.CreateParameterValuesStatisticController());
		return (ParameterValueStatisticController) ResourceControllerUtils.getResourceController(snapshotName, pvs);
	}

	/**
	 * Returns a new MethodInvocationStatisticController on resource
	 *
	 * Instead of calling
	 * 	 getMethodInvocationStatisticName.addElement(new Elements.CreateMethodInvocationStatisticController())
	 * you should call this method.
	 *
	 * @param getMethodInvocationStatisticName name to which the controller element is added
	 * @param snapshotName name of the parent resource
	 * @return a resource controller of type com.sap.jvm.profiling.controller.model.tbs.MethodInvocationStatisticController
	 * @throws IOException
	 */
	public static MethodInvocationStatisticController getMethodInvocationStatistic( final ResourceName getMethodInvocationStatisticName, final ResourceName snapshotName ) throws IOException {
		// This is the two-name form: the element goes on getMethodInvocationStatisticName and
		// snapshotName is the parent.
		final ResourceName mis = getMethodInvocationStatisticName.addElement(new Elements.CreateMethodInvocationStatisticController());
		return (MethodInvocationStatisticController) ResourceControllerUtils.getResourceController(snapshotName, mis);
	}

	/**
	 * Creates a HotSpot snapshot from current snapshot/filter setting.
	 * @param name parent resource name passed to the snapshot manager.
	 * @param snapshotNameLocal name on which the data will be added (remove inliners will be added).
	 * @param resourceName name of the created snapshot.
	 * @param reporter for progress reporting/cancelling.
	 * @throws IOException
	 */
	public static void createSnapshot(final ResourceName name, final ResourceName snapshotNameLocal, final String resourceName, final ProgressReporter reporter) throws IOException {
		// The manager is looked up for the session of snapshotNameLocal, while name is only passed
		// through as the parent.
		final SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(snapshotNameLocal.getSession());
		// The type is always PERFORMANCE_HOTSPOT_SNAPSHOT. RemoveInliners is appended to the data
		// name, so the snapshot is built from data without inliners. The arguments are, in order:
		// type, new resource name, data name, parent, reporter.
		manager.createSnapshot(SnapshotType.PERFORMANCE_HOTSPOT_SNAPSHOT, resourceName,	snapshotNameLocal.addElement(new RemoveInliners()), name, reporter);
	}

	/**
	 * Returns a new CalledTimeSeriesController on resource
	 *
	 * Instead of calling
	 * 	 tbmptName.addElement(new Elements.CreateCalledTimeSeriesController())
	 * you should call this method.
	 *
	 * @param tbmptName name to which the controller element is added
	 * @param snapshotName name of the parent resource
	 * @return a resource controller of type CalledTimeSeriesController
	 * @throws IOException
	 */
	public static CalledTimeSeriesController getCalledTimeSeries( final ResourceName tbmptName, final ResourceName snapshotName ) throws IOException {
		// This uses the Called time series element. getTimeSeries below adds the plain one.
		final ResourceName name = tbmptName.addElement(new Elements.CreateCalledTimeSeriesController());
		return (CalledTimeSeriesController) ResourceControllerUtils.getResourceController(snapshotName, name);
	}

	/**
	 * Returns a new TimeSeriesController on resource
	 *
	 * Instead of calling
	 * 	 tbmptName.addElement(new Elements.CreateTimeSeriesController())
	 * you should call this method.
	 *
	 * @param tbmptName name to which the controller element is added
	 * @param snapshotName name of the parent resource
	 * @return a resource controller of type TimeSeriesController
	 * @throws IOException
	 */
	public static TimeSeriesController getTimeSeries( final ResourceName tbmptName, final ResourceName snapshotName ) throws IOException {
		// This is the plain time series element with the same two-name form: the element goes on
		// tbmptName and snapshotName is the parent.
		final ResourceName name = tbmptName.addElement(new Elements.CreateTimeSeriesController());
		return (TimeSeriesController) ResourceControllerUtils.getResourceController(snapshotName, name);
	}

}
