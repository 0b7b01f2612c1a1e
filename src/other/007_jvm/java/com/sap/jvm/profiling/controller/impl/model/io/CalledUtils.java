/*
 * Builds resource names for views of an I/O trace by appending marker elements to a given name. It
 * then asks ResourceControllerUtils to resolve that name relative to a parent and casts the result
 * to the matching controller interface. Two shapes recur. Transformation helpers insert a
 * filtering or inlining element and then append the parent's last element again, so the same kind
 * of view is requested over the changed data. Statistic helpers append one create-controller
 * element from Elements to a base name. Every helper is static, keeps no state and lets
 * IOException propagate; createSnapshot alone returns nothing and hands its work to the session's
 * snapshot manager.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCalledDetailedFileStatisticController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCalledFileStatisticController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCalledFilterTreeController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCalledMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCalledOpenFileStatisticController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCalledTimeSeriesController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateCallingMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateDetailedFileStatisticController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateFileStatisticController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateOpenFileStatisticController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.io.Elements.CreateTimeSeriesController;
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
import com.sap.jvm.profiling.snapshot.elements.FilterMethodsByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter.PredefinedFilter;
import com.sap.jvm.profiling.snapshot.elements.RemoveInliners;
import com.sap.jvm.profiling.snapshot.elements.RemovePredefinedInliners;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Holds only static helpers, so an instance would carry nothing.
 */
public final class CalledUtils {
	
	/**
	 * Inlines methods matching the given filters into the view that parent shows. If parent ends
	 * in element L, the requested name is parent, then an InlineByFilter element holding the
	 * filters, then L again. The controller is then resolved relative to parent, so the caller
	 * gets the same view type rebuilt over the inlined data.
	 */
	public static ResourceController addFilterInliner(ResourceName parent, MethodFilter[] filters) throws IOException {
		ResourceName name      = parent.addElement(new InlineByFilter(filters));
		        // Appending the parent's last element after the transformation keeps a view
		        // element at the end of the name. Without this step the name would end in the
		        // transformation element rather than in a view element.
		        name           = name.addElement(parent.getLastElement());
        return ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Same transform-then-repeat layout as addFilterInliner, with a RemoveInliners element in
	 * place of the filter element, so the view is requested again with inlining removed.
	 */
	public static ResourceController removedInliners(ResourceName parent) throws IOException {
		ResourceName name      = parent.addElement(new RemoveInliners());
		        name           = name.addElement(parent.getLastElement());
        return ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * The predefined JDK I/O class filter is built with parent's session before use. The name then
	 * follows the same transform-then-repeat layout as addFilterInliner.
	 */
	public static ResourceController addJdkIoInliner(ResourceName parent) throws IOException{
		InlineByPredefinedFilter filter = new InlineByPredefinedFilter(PredefinedFilter.JDK_IO_CLASSES, parent.getSession());
		ResourceName name      = parent.addElement(filter);
		        name           = name.addElement(parent.getLastElement());
        return ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Inserts a RemovePredefinedInliners element before the repeated last element, mirroring the
	 * layout that addJdkIoInliner uses.
	 */
	public static ResourceController removeJdkIoInlining(ResourceName parent) throws IOException{
		ResourceName name      = parent.addElement(new RemovePredefinedInliners());
		        name           = name.addElement(parent.getLastElement());
        return ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Getters of this form append one create element to baseName but resolve the name against
	 * parent, so the name and the resolving context may be two different names. The cast throws
	 * ClassCastException if the resolved controller is not a FileStatisticController.
	 */
	public static FileStatisticController getFileStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name  = baseName.addElement(new CreateFileStatisticController());
		return (FileStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static OpenFileStatisticController getOpenFileStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// The element receives baseName itself and stores baseName plus an open-file filter
		// element. The resulting name therefore carries a second, nested resource name besides its
		// own elements, and a null baseName fails inside the element constructor.
		ResourceName name  = baseName.addElement(new CreateOpenFileStatisticController(baseName));
		return (OpenFileStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static DetailedFileStatisticController getDetailedFileStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name  = baseName.addElement(new CreateDetailedFileStatisticController());
		return (DetailedFileStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * The called variant of getFileStatistic, with a payload-free element and the same
	 * base-plus-element layout.
	 */
	public static CalledFileStatisticController getCalledFileStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name  = baseName.addElement(new CreateCalledFileStatisticController());
		return (CalledFileStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static CalledOpenFileStatisticController getCalledOpenFileStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		// Uses the same nested-name layout as getOpenFileStatistic, with the called variant of the
		// element.
		ResourceName name  = baseName.addElement(new CreateCalledOpenFileStatisticController(baseName));
		return (CalledOpenFileStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static CalledDetailedFileStatisticController getCalledDetailedFileStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name  = baseName.addElement(new CreateCalledDetailedFileStatisticController());
		return (CalledDetailedFileStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Methods named as* pass parent as both base and resolving name. For example,
	 * asThreadIdStatistic(p) builds the same name as getThreadIdStatistic(p, p).
	 */
	public static ThreadIdStatisticController asThreadIdStatistic(ResourceName parent) throws IOException {
		ResourceName name  = parent.addElement(new CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static ThreadNameStatisticController asThreadNameStatistic(ResourceName parent) throws IOException {
		ResourceName name  = parent.addElement(new CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Equivalent to getCalledMethodStatistic(parent, parent).
	 */
	public static CalledMethodStatisticController asCalledMethodStatistic(ResourceName parent) throws IOException {
		ResourceName name  = parent.addElement(new CreateCalledMethodStatisticController());
		return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static CalledMethodStatisticByClassController asCalledMethodStatisticByClass(ResourceName parent) throws IOException {
		ResourceName name  = parent.addElement(new CreateCalledMethodStatisticByClassController());
		return (CalledMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader(ResourceName parent) throws IOException {
		ResourceName name  = parent.addElement(new CreateCalledMethodStatisticByClassLoaderController());
		return (CalledMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Single-name form like the other as* methods: the appended name is resolved against the name
	 * it was built from.
	 */
	public static CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage(ResourceName parent) throws IOException {
		ResourceName name  = parent.addElement(new CreateCalledMethodStatisticByPackageController());
		return (CalledMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Only the element type and the cast target differ from the by-package helper above.
	 */
	public static CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree(ResourceName parent) throws IOException {
		ResourceName name  = parent.addElement(new CreateCalledMethodStatisticByPackageTreeController());
		return (CalledMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Same transform-then-repeat layout as addFilterInliner, with a FilterMethodsByFilter element
	 * in place of the inlining element.
	 */
	public static ResourceController filterByMethod(ResourceName parent, MethodFilter[] filters)
	                                                                          throws IOException {
		ResourceName name = parent.addElement(new FilterMethodsByFilter(filters));
		name          = name.addElement(parent.getLastElement());
        return ResourceControllerUtils.getResourceController(parent, name);
	}

	/**
	 * The slot is stored in the element, so requests for different slots produce names that differ
	 * only in that last element.
	 */
	public static ThreadAnnotationStatisticController getThreadAnnotationStatistic(
			ResourceName baseName, ResourceName parent, int slot) throws IOException {
		ResourceName name  = baseName.addElement(new CreateThreadAnnotationStatisticController(slot));
		return (ThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * The called variant of getThreadAnnotationStatistic, with the slot stored the same way.
	 */
	public static CalledThreadAnnotationStatisticController getCalledThreadAnnotationStatistic(
			ResourceName baseName, ResourceName parent, int slot) throws IOException {
		ResourceName name  = baseName.addElement(new CreateCalledThreadAnnotationStatisticController(slot));
		return (CalledThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Builds the same name that asThreadIdStatistic builds when baseName and parent are the same
	 * name.
	 */
	public static ThreadIdStatisticController getThreadIdStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name  = baseName.addElement(new CreateThreadIdStatisticController());
		return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static CalledThreadIdStatisticController getCalledThreadIdStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name  = baseName.addElement(new CreateCalledThreadIdStatisticController());
		return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static ThreadNameStatisticController getThreadNameStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name  = baseName.addElement(new CreateThreadNameStatisticController());
		return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static CalledThreadNameStatisticController getCalledThreadNameStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name  = baseName.addElement(new CreateCalledThreadNameStatisticController());
		return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Single-name form of getCalledThreadIdStatistic.
	 */
	public static CalledThreadIdStatisticController asCalledThreadIdStatistic(ResourceName parent) throws IOException {
		ResourceName name  = parent.addElement(new CreateCalledThreadIdStatisticController());
		return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static CalledThreadNameStatisticController asCalledThreadNameStatistic(ResourceName parent) throws IOException {
		ResourceName name  = parent.addElement(new CreateCalledThreadNameStatisticController());
		return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Appends two elements in order. The first is the root finder that CallingUtils derives from
	 * baseName, added through addNonNullElement. The second is the tree element, so the tree
	 * element always sits after the root finder in the name.
	 */
	public static CallingMethodTreeController getCallingMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addNonNullElement(CallingUtils.getRootFinder(baseName));
		name = name.addElement(new CreateCallingMethodTreeController());
		return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Unlike getCallingMethodTree, this inserts no root finder: the statistic element follows
	 * baseName directly.
	 */
	public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateCallingMethodStatisticController());
		return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * The filter array is stored in the element, so different filters give different names over
	 * the same base.
	 */
	public static CalledFilterStatisticController getCalledFilterStatistic(ResourceName baseName, ResourceName parent, MethodFilter[] filters) throws IOException {
		ResourceName name = baseName.addElement(new CreateCalledFilterStatisticController(filters));
		return (CalledFilterStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Tree counterpart of getCalledFilterStatistic, holding the filters in the element the same
	 * way.
	 */
	public static CalledFilterTreeController getCalledFilterTree(ResourceName baseName, ResourceName parent, MethodFilter[] filters) throws IOException {
		ResourceName name = baseName.addElement(new CreateCalledFilterTreeController(filters));
		return (CalledFilterTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Builds the same name as asCalledMethodStatistic when baseName and parent are the same name.
	 */
	public static CalledMethodStatisticController getCalledMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateCalledMethodStatisticController());
		return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	public static CalledMethodTreeController getCalledMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateCalledMethodTreeController());
		return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Looks up the snapshot manager for baseName's session. It asks the manager to create an I/O
	 * snapshot under the given name from baseName with a RemoveInliners element appended, so the
	 * snapshot source has inlining removed. parent and reporter are passed on as given; nothing is
	 * returned, and failures surface as IOException.
	 */
	public static void createSnapshot(ResourceName parent, ResourceName baseName, String name, ProgressReporter reporter) throws IOException {
		SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(baseName.getSession());
		manager.createIOSnapshot(name, baseName.addElement(new RemoveInliners()), parent, reporter);
	}
	
	/**
	 * Time-series getters use the same base-plus-element layout as the statistic getters,
	 * resolving against parent.
	 */
	public static CalledTimeSeriesController getCalledTimeSeries(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateCalledTimeSeriesController());
		return (CalledTimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
	}
	
	/**
	 * Plain counterpart of getCalledTimeSeries, using a different payload-free element.
	 */
	public static TimeSeriesController getTimeSeries(ResourceName baseName, ResourceName parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateTimeSeriesController());
		return (TimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
	}

}
