package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.tbs.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.tbs.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/** Utility class for CallingControllers. */
public final class CallingUtils {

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
		// This delegates, so the resulting name is the same as with CalledUtils: [S, V] becomes
		// [S, V, InlineByFilter(filters), V].
		return CalledUtils.addFilterInliner(snapshotName, filters);
	}

	/**
	 * Adds a remove inliners element to the given snapshot name, followed by
	 * the snapshot name's last element again, on which a resource controller is created.
	 * @param snapshotName name of the snapshot.
	 * @return a resource controller for the snapshot and the additional remove-inliners element.
	 * @throws IOException IO failed during access to given snapshot resource name.
	 */
	public static ResourceController removedInliners(final ResourceName snapshotName) throws IOException {
		// This delegates, so [S, V] becomes [S, V, RemoveInliners, V].
		return CalledUtils.removedInliners(snapshotName);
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
		// This builds the same name as CalledUtils.getCalledMethodTree; the two must add the same
		// element.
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
		// This builds the same name as CalledUtils.getCallingMethodTree.
		final ResourceName name = tbmptName.addElement(new Elements.CreateCallingMethodTreeController());
		return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(methodsName, name);
	}

	/**
	 * Returns a new CallingMethodStatisticController on resource
	 *
	 * Instead of calling
	 * 	 methodsName.addElement(new Elements.CreateCallingMethodStatisticController())
	 * you should call this method.
	 *
	 * @param methodsName name to which the controller element is added, also the parent resource
	 * @return a resource controller of type CallingMethodStatisticController
	 * @throws IOException
	 */
	public static CallingMethodStatisticController asCallingMethodStatistic( final ResourceName methodsName) throws IOException {
		// The element is the Calling one despite the variable name, and the cast follows the
		// element.
		final ResourceName calledMethodStatistic = methodsName.addElement(new Elements.CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(methodsName, calledMethodStatistic);
	}

	/**
	 * Returns a new CallingMethodStatisticByClassController on resource
	 *
	 * Instead of calling
	 * 	 methodsName.addElement(new Elements.CreateCallingMethodStatisticByClassController())
	 * you should call this method.
	 *
	 * @param methodsName name to which the controller element is added, also the parent resource
	 * @return a resource controller of type CallingMethodStatisticByClassController
	 * @throws IOException
	 */
	public static CallingMethodStatisticByClassController asCallingMethodStatisticByClass( final ResourceName methodsName) throws IOException {
		// This is the single-name form: methodsName is both extended and used as the parent.
		final ResourceName calledMethodStatisticByClass = methodsName.addElement(new Elements.CreateCallingMethodStatisticByClassController());
		return (CallingMethodStatisticByClassController) ResourceControllerUtils.getResourceController(methodsName, calledMethodStatisticByClass);
	}

	/**
	 * Returns a new CallingMethodStatisticByClassLoaderController on resource
	 *
	 * Instead of calling
	 * 	 methodsName.addElement(new Elements.CreateCallingMethodStatisticByClassLoaderController())
	 * you should call this method.
	 *
	 * @param methodsName name to which the controller element is added, also the parent resource
	 * @return a resource controller of type CallingMethodStatisticByClassLoaderController
	 * @throws IOException
	 */
	public static CallingMethodStatisticByClassLoaderController asCallingMethodStatisticByClassLoader( final ResourceName methodsName) throws IOException {
		// This is the single-name form with the Calling class-loader grouping element.
		final ResourceName calledMethodStatisticByClassLoader = methodsName.addElement(new Elements.CreateCallingMethodStatisticByClassLoaderController());
		return (CallingMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(methodsName, calledMethodStatisticByClassLoader);
	}

	/**
	 * Returns a new CallingMethodStatisticByPackageController on resource
	 *
	 * Instead of calling
	 * 	 methodsName.addElement(new Elements.CreateCallingMethodStatisticByPackageController())
	 * you should call this method.
	 *
	 * @param methodsName name to which the controller element is added, also the parent resource
	 * @return a resource controller of type CallingMethodStatisticByPackageController
	 * @throws IOException
	 */
	public static CallingMethodStatisticByPackageController asCallingMethodStatisticByPackage( final ResourceName methodsName) throws IOException {
		// This is the single-name form with the Calling package grouping element.
		final ResourceName calledMethodStatisticByPackage = methodsName.addElement(new Elements.CreateCallingMethodStatisticByPackageController());
		return (CallingMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(methodsName, calledMethodStatisticByPackage);
	}

	/**
	 * Returns a new CallingMethodStatisticByPackageTreeController on resource
	 *
	 * Instead of calling
	 * 	 methodsName.addElement(new Elements.CreateCallingMethodStatisticByPackageTreeController())
	 * you should call this method.
	 *
	 * @param methodsName name to which the controller element is added, also the parent resource
	 * @return a resource controller of type CallingMethodStatisticByPackageTreeController
	 * @throws IOException
	 */
	public static CallingMethodStatisticByPackageTreeController asCallingMethodStatisticByPackageTree( final ResourceName methodsName) throws IOException {
		// The element is the package tree one, and the cast follows the element, not the variable
		// name.
		final ResourceName calledMethodStatisticByClass = methodsName.addElement(new Elements.CreateCallingMethodStatisticByPackageTreeController());
		return (CallingMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(methodsName, calledMethodStatisticByClass);
	}

	/**
	 * Returns a new CallingThreadAnnotationStatisticController on resource
	 *
	 * Instead of calling
	 * 	 tbmptName.addElement(new Elements.CreateCallingThreadAnnotationStatisticController(slot))
	 * you should call this method.
	 *
	 * @param tbmptName name to which the controller element is added
	 * @param methodsName name of the parent resource
	 * @param slot thread annotation slot
	 * @return a resource controller of type CallingThreadAnnotationStatisticController
	 * @throws IOException
	 */
	public static CallingThreadAnnotationStatisticController getThreadAnnotationStatistic(final ResourceName tbmptName, final ResourceName methodsName, final int slot) throws IOException {
		// This has the same name as CalledUtils.getThreadAnnotationStatistic but adds the Calling
		// element and returns the Calling controller.
		// CallingThreadAnnotationStatisticControllerImpl reads the slot back from this element.
		final ResourceName name = tbmptName.addElement(new Elements.CreateCallingThreadAnnotationStatisticController(slot));
		return (CallingThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(methodsName, name);
	}

	/**
	 * Returns a new CallingThreadNameStatisticController on resource
	 *
	 * Instead of calling
	 * 	 methodsName.addElement(new Elements.CreateCallingThreadNameStatisticController())
	 * you should call this method.
	 *
	 * @param methodsName name to which the controller element is added, also the parent resource
	 * @return a resource controller of type CallingThreadNameStatisticController
	 * @throws IOException
	 */
	public static CallingThreadNameStatisticController asThreadNameStatistic( final ResourceName methodsName) throws IOException {
		// This is the single-name form. getThreadNameStatistic below takes separate names for the
		// element and the parent.
		final ResourceName threadName = methodsName.addElement(new Elements.CreateCallingThreadNameStatisticController());
		return (CallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(methodsName, threadName);
	}

	/**
	 * Returns a new CallingThreadIdStatisticController on resource
	 *
	 * Instead of calling
	 * 	 methodsName.addElement(new Elements.CreateCallingThreadIdStatisticController())
	 * you should call this method.
	 *
	 * @param methodsName name to which the controller element is added, also the parent resource
	 * @return a resource controller of type CallingThreadIdStatisticController
	 * @throws IOException
	 */
	public static CallingThreadIdStatisticController asThreadIdStatistic( final ResourceName methodsName) throws IOException {
		// This is the single-name form. getThreadIdStatistic below takes separate names for the
		// element and the parent.
		final ResourceName threadId = methodsName.addElement(new Elements.CreateCallingThreadIdStatisticController());
		return (CallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(methodsName, threadId);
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
		// This delegates, so [S, V] becomes [S, V, FilterMethodsByFilter(filters), V].
		return CalledUtils.filterByMethod(snapshotName, filters);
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
		// This delegates, so the snapshot is also built with RemoveInliners appended to
		// snapshotNameLocal.
		CalledUtils.createSnapshot(name, snapshotNameLocal, resourceName, reporter);
	}

	/**
	 * This returns the Called statistic, not a Calling one, even though it is in this class.
	 */
	public static CalledMethodStatisticController getCalledMethodStatistic( final ResourceName mptName, final ResourceName snapshotName ) throws IOException {
		return CalledUtils.getCalledMethodStatistic(mptName, snapshotName);
	}

	public static CallingThreadIdStatisticController getThreadIdStatistic(ResourceName mptName,
			ResourceName snapshotName) throws IOException {
		// This is the two-name form of asThreadIdStatistic. With mptName equal to snapshotName it
		// builds the same name.
		final ResourceName name = mptName.addElement(new Elements.CreateCallingThreadIdStatisticController());
		return (CallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(snapshotName, name);
	}

	public static CallingThreadNameStatisticController getThreadNameStatistic(ResourceName mptName,
			ResourceName snapshotName) throws IOException {
		// This is the two-name form of asThreadNameStatistic: the element goes on mptName and
		// snapshotName is the parent.
		final ResourceName name = mptName.addElement(new Elements.CreateCallingThreadNameStatisticController());
		return (CallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(snapshotName, name);
	}

	public static CallingMethodStatisticController getCallingMethodStatistic( final ResourceName mptName, final ResourceName snapshotName ) throws IOException {
		// This is the two-name form of asCallingMethodStatistic.
		final ResourceName name = mptName.addElement(new Elements.CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(snapshotName, name);
	}


}
