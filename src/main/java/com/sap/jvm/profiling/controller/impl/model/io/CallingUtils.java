/*
 * Builds resource names for the calling (caller-side) views of an I/O trace and turns them into
 * typed controllers. Most accessors append one marker element from Elements to a ResourceName,
 * pass the parent and the new name to ResourceControllerUtils.getResourceController, and cast the
 * result to the expected controller interface. The as* methods extend the parent itself. The get*
 * methods extend a separate base name but still resolve against the parent. The JDK I/O inlining
 * methods put a step in front of the parent's last element and then append that element again, so
 * the same view is rebuilt on the changed data; when that view is a calling method tree, a
 * root-finding step is added or undone as well.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.io.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.CallingDetailedFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.io.CallingOpenFileStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.io.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.snapshot.elements.RemovePredefinedInliners;
import com.sap.jvm.profiling.snapshot.elements.UndoLastStackExtractorStep;
import com.sap.jvm.profiling.snapshot.elements.UseNonFilteredAsCallingRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.resource.InlineFilterExtractor;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;

/**
 * Static helpers for the calling side; several of them hand their work unchanged to CalledUtils,
 * so calling and called views share that behaviour.
 */
public final class CallingUtils {

    public static ResourceController<?> addFilterInliner(ResourceName parent, MethodFilter[] filters) throws IOException {
        // Inlining by an explicit method filter has no calling-specific handling here, so the same
        // name building as the called side is used.
        return CalledUtils.addFilterInliner(parent, filters);
    }

    public static ResourceController<?> removedInliners(ResourceName parent) throws IOException {
        return CalledUtils.removedInliners(parent);
    }

    public static ResourceController<?> addJdkIoInliner(ResourceName parent) throws IOException {
        // The predefined JDK I/O class filter is tied to the parent's session, and the same filter
        // object is reused below for root finding.
        InlineByPredefinedFilter filter = new InlineByPredefinedFilter(InlineByPredefinedFilter.PredefinedFilter.JDK_IO_CLASSES, parent.getSession());
        ResourceName name = parent.addElement(filter);
        // A new element instance is passed only to name the element type to look for, so the root
        // finder is added only when the parent currently shows a calling method tree.
        boolean addRootFinder = parent.endsWithType(new Elements.CreateCallingMethodTreeController());
        if (addRootFinder) {
            // Roots are chosen with the same filter that drives the inlining, so the tree's roots
            // line up with the frames that were inlined.
            name = name.addElement(new UseNonFilteredAsCallingRoots(filter.getFilter()));
        }
        // Appending the parent's last element again recreates the original view. For example, a
        // parent ending in CreateCallingMethodTreeController becomes parent, then
        // InlineByPredefinedFilter, then UseNonFilteredAsCallingRoots, then
        // CreateCallingMethodTreeController.
        name = name.addElement(parent.getLastElement());
        // The result is untyped because the controller kind depends on whatever element the parent
        // ended with.
        return ResourceControllerUtils.getResourceController(parent, name);
    }

    /**
     * Counterpart of addJdkIoInliner: it builds parent, then RemovePredefinedInliners, then an
     * optional undo step, then the parent's last element.
     */
    public static ResourceController<?> removeJdkIoInlining(ResourceName parent) throws IOException {
        ResourceName name = parent.addElement(new RemovePredefinedInliners());
        boolean removeRootFinder = parent.endsWithType(new Elements.CreateCallingMethodTreeController());
        if (removeRootFinder) {
            // This is added only for a calling method tree, the same case in which addJdkIoInliner
            // adds a root finder.
            name = name.addElement(new UndoLastStackExtractorStep());
        }
        name = name.addElement(parent.getLastElement());
        return ResourceControllerUtils.getResourceController(parent, name);
    }

    /**
     * Returns null when baseName carries no predefined inline filter. getCallingMethodTree depends
     * on addNonNullElement skipping that null.
     */
    public static CallingRootFinderElement getRootFinder(ResourceName baseName) {
        MethodFilter inliningFilter = InlineFilterExtractor.getPredefinedInlineFilter(baseName);
        if (inliningFilter == null) {
            return null;
        }
        return new UseNonFilteredAsCallingRoots(inliningFilter);
    }

    /**
     * Resolves the calling method statistic for the parent's own data; getCallingMethodStatistic
     * builds the same element on a separate base name instead.
     */
    public static CallingMethodStatisticController asCallingMethodStatistic(ResourceName parent) throws IOException {
        ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticController());
        return (CallingMethodStatisticController) ResourceControllerUtils
                .getResourceController(parent, name);
    }

    public static CallingMethodStatisticByClassController asCallingMethodStatisticByClass(ResourceName parent) throws IOException {
        ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByClassController());
        return (CallingMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent,
                name);
    }

    public static CallingMethodStatisticByClassLoaderController asCallingMethodStatisticByClassLoader(ResourceName parent)
            throws IOException {
        ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByClassLoaderController());
        return (CallingMethodStatisticByClassLoaderController) ResourceControllerUtils
                .getResourceController(parent, name);
    }

    public static CallingMethodStatisticByPackageController asCallingMethodStatisticByPackage(ResourceName parent)
            throws IOException {
        ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByPackageController());
        return (CallingMethodStatisticByPackageController) ResourceControllerUtils
                .getResourceController(parent, name);
    }

    public static CallingMethodStatisticByPackageTreeController asCallingMethodStatisticByPackageTree(ResourceName parent)
            throws IOException {
        ResourceName name = parent.addElement(new Elements.CreateCallingMethodStatisticByPackageTreeController());
        return (CallingMethodStatisticByPackageTreeController) ResourceControllerUtils
                .getResourceController(parent, name);
    }

    /**
     * The slot number is stored in the element, so each annotation slot gets its own resource name
     * and controller.
     */
    public static CallingThreadAnnotationStatisticController getThreadAnnotationStatistic(ResourceName baseName,
            ResourceName parent, int slot) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCallingThreadAnnotationStatisticController(slot));
        return (CallingThreadAnnotationStatisticController) ResourceControllerUtils
                        .getResourceController(parent, name);
    }

    public static CallingThreadNameStatisticController asThreadNameStatistic(ResourceName parent) throws IOException {
        ResourceName name = parent.addElement(new Elements.CreateCallingThreadNameStatisticController());
        return (CallingThreadNameStatisticController) ResourceControllerUtils
                    .getResourceController(parent, name);
    }

    public static CallingThreadIdStatisticController asThreadIdStatistic(ResourceName parent) throws IOException {
        ResourceName name = parent.addElement(new Elements.CreateCallingThreadIdStatisticController());
        return (CallingThreadIdStatisticController) ResourceControllerUtils
                    .getResourceController(parent, name);
    }

    public static ResourceController<?> filterByMethod(ResourceName parent, MethodFilter[] filters) throws IOException {
        return CalledUtils.filterByMethod(parent, filters);
    }

    public static CalledMethodStatisticController getCalledMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        return CalledUtils.getCalledMethodStatistic(baseName, parent);
    }

    /**
     * {@link ResourceController} for accessing the called method tree of selected I/O related methods.
     */
    public static CalledMethodTreeController getCalledMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
        // The tree is built from baseName, not from the parent, and the parent is used only as the
        // resolution context.
        ResourceName name = baseName.addElement(new Elements.CreateCalledMethodTreeController());
        return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(parent,
                name);
    }

    public static CallingThreadIdStatisticController getThreadIdStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        // Same element as asThreadIdStatistic, but appended to baseName instead of the parent.
        ResourceName name = baseName.addElement(new Elements.CreateCallingThreadIdStatisticController());
        return (CallingThreadIdStatisticController) ResourceControllerUtils
                        .getResourceController(parent, name);
    }

    public static CallingThreadNameStatisticController getThreadNameStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCallingThreadNameStatisticController());
        return (CallingThreadNameStatisticController) ResourceControllerUtils
                            .getResourceController(parent, name);
    }

    public static CallingFileStatisticController getCallingFileStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCallingFileStatisticController());
        return (CallingFileStatisticController) ResourceControllerUtils
                                .getResourceController(parent, name);
    }

    public static CallingOpenFileStatisticController getCallingOpenFileStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        // baseName is also handed to the element, whose constructor stores baseName with
        // CreateOpenFileFilter appended, so the resulting name nests a second name that points at
        // open-file data.
        ResourceName name = baseName.addElement(new Elements.CreateCallingOpenFileStatisticController(baseName));
        return (CallingOpenFileStatisticController) ResourceControllerUtils
                                    .getResourceController(parent, name);
    }

    public static CallingDetailedFileStatisticController getCallingDetailedFileStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCallingDetailedFileStatisticController());
        return (CallingDetailedFileStatisticController) ResourceControllerUtils
                            .getResourceController(parent, name);
    }

    public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCallingMethodStatisticController());
        return (CallingMethodStatisticController) ResourceControllerUtils
                                .getResourceController(parent, name);
    }

    public static CallingMethodTreeController getCallingMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
        // A root finder is inserted only if baseName has a predefined inline filter; otherwise the
        // name goes straight to the tree element.
        ResourceName name = baseName.addNonNullElement(getRootFinder(baseName));
        name = name.addElement(new Elements.CreateCallingMethodTreeController());
        return (CallingMethodTreeController) ResourceControllerUtils
                                .getResourceController(parent, name);
    }

    public static void createSnapshot(ResourceName parent, ResourceName baseName, String name, ProgressReporter reporter)
            throws IOException {
        // Snapshot creation is the same for calling and called views and is handed over entirely.
        CalledUtils.createSnapshot(parent, baseName, name, reporter);
    }

}
