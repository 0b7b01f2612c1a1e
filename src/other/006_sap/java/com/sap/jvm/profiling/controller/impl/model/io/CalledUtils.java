/*
 * Builds controllers for the I/O profiling views by extending a ResourceName with one more element
 * and asking ResourceControllerUtils for the controller behind that name. Three shapes recur.
 * Transform helpers append an inlining or filtering step and then re-append the root's last
 * element, so the same view is rebuilt on the transformed data. The get helpers build the name on
 * one root but pass a second name as the first argument of getResourceController, while the as
 * helpers use one name for both. Results are downcast to the specific controller interface, so the
 * create element and the expected type must match. createSnapshot alone hands its names to the
 * snapshot manager instead.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.io.CalledDetailedFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.CalledOpenFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledTimeSeriesController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.DetailedFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.FileStatisticController;
import com.sap.jvm.profiling.controller.model.io.OpenFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.io.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.io.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.io.TimeSeriesController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.elements.FilterMethodsByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.elements.RemovePredefinedInliners;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Holds only static helpers and no fields; every method builds a name from its arguments and
 * either resolves it or snapshots it, keeping nothing between calls.
 */
public final class CalledUtils {
	
	/**
	 * Example: for a calledRoot of [R, V], where V is its last element, the name becomes [R, V,
	 * InlineByFilter, V]. The inliner step sits between two copies of V, so the returned
	 * controller is for the same kind of view, rebuilt after the InlineByFilter step made from the
	 * inliner array. The return type is a plain ResourceController because the kind of view
	 * depends on whatever the root's last element is.
	 */
	public static ResourceController addFilterInliner(ResourceName calledRoot, MethodFilter[] inliner) throws IOException {
		ResourceName nameReference = calledRoot.addElement(new InlineByFilter(inliner));
		// Re-appending the root's last element keeps the result the same view type; without it the
		// name would end on the transform step instead of the view element.
		nameReference = nameReference.addElement(calledRoot.getLastElement());
		// The root is passed first and the extended name second, the order every transform helper
		// here uses.
		return ResourceControllerUtils.getResourceController(calledRoot, nameReference);
	}
	
	/**
	 * Follows the addFilterInliner pattern with a RemoveInliners step, so [R, V] becomes [R, V,
	 * RemoveInliners, V].
	 */
	public static ResourceController removedInliners(ResourceName calledRoot) throws IOException {
		ResourceName nameReference = calledRoot.addElement(new RemoveInliners());
		nameReference = nameReference.addElement(calledRoot.getLastElement());
		return ResourceControllerUtils.getResourceController(calledRoot, nameReference);
	}
	
	/**
	 * The predefined JDK I/O filter takes the session of calledRoot, read from the name itself, so
	 * the root must carry a session.
	 */
	public static ResourceController addJdkIoInliner(ResourceName calledRoot) throws IOException {
		InlineByPredefinedFilter inlineElement = new InlineByPredefinedFilter(InlineByPredefinedFilter.PredefinedFilter.JDK_IO_CLASSES, calledRoot.getSession());
		ResourceName nameReference = calledRoot.addElement(inlineElement);
		nameReference = nameReference.addElement(calledRoot.getLastElement());
		return ResourceControllerUtils.getResourceController(calledRoot, nameReference);
	}
	
	/**
	 * Appends RemovePredefinedInliners rather than RemoveInliners and follows the same
	 * append-then-repeat-view pattern as the other transform helpers.
	 */
	public static ResourceController removeJdkIoInlining(ResourceName calledRoot) throws IOException {
		ResourceName nameReference = calledRoot.addElement(new RemovePredefinedInliners());
		nameReference = nameReference.addElement(calledRoot.getLastElement());
		return ResourceControllerUtils.getResourceController(calledRoot, nameReference);
	}
	
	/**
	 * The create element is appended to callingRoot, but callingName, not callingRoot, is passed
	 * as the first argument. If the returned controller is not a FileStatisticController, the cast
	 * throws ClassCastException.
	 */
	public static FileStatisticController getFileStatistic(ResourceName callingRoot, ResourceName callingName) throws IOException {
		ResourceName resourceName = callingRoot.addElement(new Elements.CreateFileStatisticController());
		return (FileStatisticController) ResourceControllerUtils.getResourceController(callingName, resourceName);
	}

	/**
	 * Unlike the plain file statistic, the create element also receives callingRoot as a
	 * constructor argument, besides being appended to it.
	 */
	public static OpenFileStatisticController getOpenFileStatistic(ResourceName callingRoot, ResourceName callingName) throws IOException {
		ResourceName resourceName = callingRoot.addElement(new Elements.CreateOpenFileStatisticController(callingRoot));
		return (OpenFileStatisticController) ResourceControllerUtils.getResourceController(callingName, resourceName);
	}

	public static DetailedFileStatisticController getDetailedFileStatistic(ResourceName callingRoot, ResourceName callingName) throws IOException {
		ResourceName resourceName = callingRoot.addElement(new Elements.CreateDetailedFileStatisticController());
		return (DetailedFileStatisticController) ResourceControllerUtils.getResourceController(callingName, resourceName);
	}

	/**
	 * Called-side counterpart of getFileStatistic, with the same name construction; only the
	 * create element and the cast differ.
	 */
	public static CalledFileStatisticController getCalledFileStatistic(ResourceName callingRoot, ResourceName callingName) throws IOException {
		ResourceName resourceName = callingRoot.addElement(new Elements.CreateCalledFileStatisticController());
		return (CalledFileStatisticController) ResourceControllerUtils.getResourceController(callingName, resourceName);
	}

	/**
	 * Like getOpenFileStatistic, this passes callingRoot into the create element as well as
	 * appending the element to it.
	 */
	public static CalledOpenFileStatisticController getCalledOpenFileStatistic(ResourceName callingRoot, ResourceName callingName) throws IOException {
		ResourceName resourceName = callingRoot.addElement(new Elements.CreateCalledOpenFileStatisticController(callingRoot));
		return (CalledOpenFileStatisticController) ResourceControllerUtils.getResourceController(callingName, resourceName);
	}

	public static CalledDetailedFileStatisticController getCalledDetailedFileStatistic(ResourceName callingRoot, ResourceName callingName) throws IOException {
		ResourceName resourceName = callingRoot.addElement(new Elements.CreateCalledDetailedFileStatisticController());
		return (CalledDetailedFileStatisticController) ResourceControllerUtils.getResourceController(callingName, resourceName);
	}
	
	/**
	 * The as helpers use one name for both arguments: the element is appended to name and name
	 * itself is passed first. The get helpers instead take a separate second name.
	 */
	public static ThreadIdStatisticController asThreadIdStatistic(ResourceName name) throws IOException {
		ResourceName resourceName = name.addElement(new Elements.CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(name, resourceName);
	}

	public static ThreadNameStatisticController asThreadNameStatistic(ResourceName name) throws IOException {
		ResourceName resourceName = name.addElement(new Elements.CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(name, resourceName);
	}

	/**
	 * The signature matches the other as helpers; getCalledMethodStatistic further down builds the
	 * same element but with separate base and selection names.
	 */
	public static CalledMethodStatisticController asCalledMethodStatistic(ResourceName name) throws IOException{
		ResourceName resourceName = name.addElement(new Elements.CreateCalledMethodStatisticController());
		return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(name, resourceName);
	}

	public static CalledMethodStatisticByClassController asCalledMethodStatisticByClass(ResourceName name) throws IOException {
		ResourceName resourceName = name.addElement(new Elements.CreateCalledMethodStatisticByClassController());
		return (CalledMethodStatisticByClassController) ResourceControllerUtils.getResourceController(name, resourceName);
	}

	public static CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader(ResourceName name) throws IOException {
		ResourceName resourceName = name.addElement(new Elements.CreateCalledMethodStatisticByClassLoaderController());
		return (CalledMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(name, resourceName);
	}

	public static CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage(ResourceName name) throws IOException {
		ResourceName resourceName = name.addElement(new Elements.CreateCalledMethodStatisticByPackageController());
		return (CalledMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(name, resourceName);
	}

	public static CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree(ResourceName name) throws IOException {
		ResourceName resourceName = name.addElement(new Elements.CreateCalledMethodStatisticByPackageTreeController());
		return (CalledMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(name, resourceName);
	}
	
	/**
	 * FilterMethodsByFilter is a transform step like the inliners, so the root's last element is
	 * appended again to keep the same view. For example, [R, V] becomes [R, V,
	 * FilterMethodsByFilter, V].
	 */
	public static ResourceController filterByMethod(ResourceName calledRoot, MethodFilter[] filter) throws IOException {
		ResourceName nameReference = calledRoot.addElement(new FilterMethodsByFilter(filter));
		nameReference = nameReference.addElement(calledRoot.getLastElement());
		return ResourceControllerUtils.getResourceController(calledRoot, nameReference);
	}
	
	/**
	 * The slot is stored in the create element, so it becomes part of the resource name that is
	 * resolved.
	 */
	public static ThreadAnnotationStatisticController getThreadAnnotationStatistic(ResourceName callingRoot, ResourceName callingName, int slot) throws IOException {
		ResourceName resourceName = callingRoot.addElement(new Elements.CreateThreadAnnotationStatisticController(slot));
		return (ThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(callingName, resourceName);
	}

	public static CalledThreadAnnotationStatisticController getCalledThreadAnnotationStatistic(ResourceName callingRoot, ResourceName callingName, int slot) throws IOException {
		ResourceName resourceName = callingRoot.addElement(new Elements.CreateCalledThreadAnnotationStatisticController(slot));
		return (CalledThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(callingName, resourceName);
	}

	/**
	 * Uses the same element as asThreadIdStatistic, but appends it to callingRoot and pairs it
	 * with callingName instead of using one name for both.
	 */
	public static ThreadIdStatisticController getThreadIdStatistic(ResourceName callingRoot, ResourceName callingName) throws IOException {
		ResourceName resourceName = callingRoot.addElement(new Elements.CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(callingName, resourceName);
	}

	public static CalledThreadIdStatisticController getCalledThreadIdStatistic(ResourceName callingRoot, ResourceName callingName) throws IOException {
		ResourceName resourceName = callingRoot.addElement(new Elements.CreateCalledThreadIdStatisticController());
		return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(callingName, resourceName);
	}

	public static ThreadNameStatisticController getThreadNameStatistic(ResourceName callingRoot, ResourceName callingName) throws IOException {
		ResourceName resourceName = callingRoot.addElement(new Elements.CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(callingName, resourceName);
	}

	public static CalledThreadNameStatisticController getCalledThreadNameStatistic(ResourceName callingRoot, ResourceName callingName) throws IOException {
		ResourceName resourceName = callingRoot.addElement(new Elements.CreateCalledThreadNameStatisticController());
		return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(callingName, resourceName);
	}

	public static CalledThreadIdStatisticController asCalledThreadIdStatistic(ResourceName name) throws IOException{
		ResourceName resourceName = name.addElement(new Elements.CreateCalledThreadIdStatisticController());
		return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(name, resourceName);
	}
	
	public static CalledThreadNameStatisticController asCalledThreadNameStatistic(ResourceName name) throws IOException {
		ResourceName resourceName = name.addElement(new Elements.CreateCalledThreadNameStatisticController());
		return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(name, resourceName);
	}
	
	/**
	 * A root-finder element from CallingUtils is placed before the tree element through
	 * addNonNullElement, while getCallingMethodStatistic appends its create element straight to
	 * calledRoot. The name is built on calledRoot, yet callingRoot is passed first.
	 */
	public static CallingMethodTreeController getCallingMethodTree(ResourceName calledRoot, ResourceName callingRoot) throws IOException {
		ResourceName nameRef = calledRoot.addNonNullElement(CallingUtils.getRootFinder(calledRoot));
		nameRef = nameRef.addElement(new Elements.CreateCallingMethodTreeController());
		return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(callingRoot, nameRef);
	}
	
	public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName calledRoot, ResourceName callingRoot) throws IOException {
		ResourceName nameRef = calledRoot.addElement(new Elements.CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(callingRoot, nameRef);
	}
	
	/**
	 * The filter array is carried inside the create element. The name is built on baseName and
	 * resolved with selectionName first, the same split as the get helpers.
	 */
	public static CalledFilterStatisticController getCalledFilterStatistic(ResourceName baseName, ResourceName selectionName, MethodFilter[] filter) throws IOException {
		ResourceName calledFilterResource = baseName.addElement(new Elements.CreateCalledFilterStatisticController(filter));
		return (CalledFilterStatisticController) ResourceControllerUtils.getResourceController(selectionName, calledFilterResource);
	}
	
	public static CalledFilterTreeController getCalledFilterTree(ResourceName baseName, ResourceName selectionName, MethodFilter[] filter) throws IOException {
		ResourceName calledFilterResource = baseName.addElement(new Elements.CreateCalledFilterTreeController(filter));
		return (CalledFilterTreeController) ResourceControllerUtils.getResourceController(selectionName, calledFilterResource);
	}
	
	public static CalledMethodStatisticController getCalledMethodStatistic(ResourceName baseName, ResourceName selectionName) throws IOException {
		ResourceName resourceName = baseName.addElement(new Elements.CreateCalledMethodStatisticController());
		return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(selectionName, resourceName);
	}
	
	public static CalledMethodTreeController getCalledMethodTree(ResourceName baseName, ResourceName selectionName) throws IOException {
		ResourceName resourceName = baseName.addElement(new Elements.CreateCalledMethodTreeController());
		return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(selectionName, resourceName);
	}
	
	/**
	 * The parameter order differs from the manager call: the manager receives the derived name
	 * first and selectionName second. The manager is looked up on each call from the session of
	 * baseName.
	 */
	public static void createSnapshot(ResourceName selectionName, ResourceName baseName, String snapshotName, ProgressReporter progressReporter) throws IOException {
		SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(baseName.getSession());
		//Select the name for the snapshot without the inliners
		ResourceName snapshotSelectionName = baseName.addElement(new RemoveInliners());
		// IO_SNAPSHOT fixes the snapshot kind. The snapshot uses baseName with a RemoveInliners
		// step appended, while selectionName is passed through unchanged.
		manager.createSnapshot(SnapshotType.IO_SNAPSHOT, snapshotName, snapshotSelectionName, selectionName, progressReporter);
	}

	/**
	 * Both time-series helpers build on calledRoot yet pass callingRoot first, the same split as
	 * getCallingMethodStatistic.
	 */
	public static CalledTimeSeriesController getCalledTimeSeries(ResourceName calledRoot, ResourceName callingRoot) throws IOException {
		ResourceName calledName = calledRoot.addElement(new Elements.CreateCalledTimeSeriesController());
		return (CalledTimeSeriesController) ResourceControllerUtils.getResourceController(callingRoot, calledName);
	}

	public static TimeSeriesController getTimeSeries(ResourceName calledRoot, ResourceName callingRoot) throws IOException {
		ResourceName calledName = calledRoot.addElement(new Elements.CreateTimeSeriesController());
		return (TimeSeriesController) ResourceControllerUtils.getResourceController(callingRoot, calledName);
	}

}
