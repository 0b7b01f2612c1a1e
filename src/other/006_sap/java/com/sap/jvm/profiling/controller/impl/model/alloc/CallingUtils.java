/*
 * Resolves allocation-profiling views below a resource name by one of two routes. Most methods
 * append one creation element to a name, ask ResourceControllerUtils for the controller at that
 * name relative to parent, and cast it to the expected controller type. The rest forward unchanged
 * to CalledUtils, so the calling side shares its filters, inliners and snapshots with the called
 * side. The as* methods use parent both as the base of the new name and as the lookup parent,
 * while the get* methods take a separate baseName. No state is kept and every method is static.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CallingArrayLengthStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CallingClassStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Final and stateless; callers use it only through its static methods.
 */
final public class CallingUtils {

    /**
     * Delegates to CalledUtils with the same arguments, so the inliner added for these method
     * filters is the one the called side adds; the result is a raw ResourceController, not a typed
     * one.
     */
    public static ResourceController addFilterInliner(ResourceName parent,
            MethodFilter[] clusterFilterExpressions) throws IOException {
        return CalledUtils.addFilterInliner(parent, clusterFilterExpressions);
    }
    
    /**
     * Removal of inliners is also delegated; this class has no inliner logic of its own.
     */
    public static ResourceController removedInliners(ResourceName parent) throws IOException {
        return CalledUtils.removedInliners(parent);
    }
    
    /**
     * The cast is checked at run time: if the controller found under the name is of another type,
     * the call fails with ClassCastException instead of returning a wrong view.
     */
    public static CallingMethodStatisticController asCallingMethodStatistic(ResourceName parent)
            throws IOException {
        ResourceName name = parent
                .addElement(new Elements.CreateCallingMethodStatisticController());
        return (CallingMethodStatisticController) ResourceControllerUtils
                .getResourceController(parent, name);
    }

    /**
     * Same pattern as asCallingMethodStatistic; only the creation element, and with it the
     * grouping of the statistic, differs.
     */
    public static CallingMethodStatisticByClassController asCallingMethodStatisticByClass(
            ResourceName parent) throws IOException {
        ResourceName name = parent
                .addElement(new Elements.CreateCallingMethodStatisticByClassController());
        return (CallingMethodStatisticByClassController) ResourceControllerUtils
                .getResourceController(parent, name);
    }

    public static CallingMethodStatisticByClassLoaderController asCallingMethodStatisticByClassLoader(
            ResourceName parent) throws IOException {
        ResourceName name = parent
                .addElement(new Elements.CreateCallingMethodStatisticByClassLoaderController());
        return (CallingMethodStatisticByClassLoaderController) ResourceControllerUtils
                .getResourceController(parent, name);
    }

    public static CallingMethodStatisticByPackageController asCallingMethodStatisticByPackage(
            ResourceName parent) throws IOException {
        ResourceName name = parent
                .addElement(new Elements.CreateCallingMethodStatisticByPackageController());
        return (CallingMethodStatisticByPackageController) ResourceControllerUtils
                .getResourceController(parent, name);
    }

    public static CallingMethodStatisticByPackageTreeController asCallingMethodStatisticByPackageTree(
            ResourceName parent) throws IOException {
        ResourceName name = parent
                .addElement(new Elements.CreateCallingMethodStatisticByPackageTreeController());
        return (CallingMethodStatisticByPackageTreeController) ResourceControllerUtils
                .getResourceController(parent, name);
    }

    /**
     * Unlike the as* methods this takes a separate baseName. The slotId is passed on only inside
     * the creation element that ends the new name, while the lookup still happens relative to
     * parent.
     */
    public static CallingThreadAnnotationStatisticController getThreadAnnotationStatistic(
            ResourceName baseName, ResourceName parent, int slotId) throws IOException {
        ResourceName name = baseName
                .addElement(new Elements.CreateCallingThreadAnnotationStatisticController(slotId));
        return (CallingThreadAnnotationStatisticController) ResourceControllerUtils
                .getResourceController(parent, name);
    }

    /**
     * Gives the same result as getThreadNameStatistic(parent, parent): both append the same
     * element to parent and resolve it under parent.
     */
    public static CallingThreadNameStatisticController asThreadNameStatistic(
            ResourceName parent) throws IOException {
        ResourceName name = parent
                .addElement(new Elements.CreateCallingThreadNameStatisticController());
        return (CallingThreadNameStatisticController) ResourceControllerUtils
                .getResourceController(parent, name);
    }

    /**
     * Gives the same result as getThreadIdStatistic(parent, parent), for the same reason as
     * asThreadNameStatistic.
     */
    public static CallingThreadIdStatisticController asThreadIdStatistic(
            ResourceName parent) throws IOException {
        ResourceName name = parent
                .addElement(new Elements.CreateCallingThreadIdStatisticController());
        return (CallingThreadIdStatisticController) ResourceControllerUtils
                .getResourceController(parent, name);
    }

    /**
     * Filtering by allocated class and by method is done entirely by CalledUtils.
     */
    public static ResourceController filterByAllocatedClass(ResourceName parent, ClassFilter[] filters)
            throws IOException {
        return CalledUtils.filterByAllocatedClass(parent, filters);
    }

    public static ResourceController filterByMethod(ResourceName parent, MethodFilter[] filters)
            throws IOException {
        return CalledUtils.filterByMethod(parent, filters);
    }

    /**
     * Heap and stack allocation filters are delegated too; these two return ResourceController<?>
     * while the other delegates return the raw type.
     */
    public static ResourceController<?> filterHeapAllocations(ResourceName parent) throws IOException {
        return CalledUtils.filterHeapAllocations(parent);
    }

    public static ResourceController<?>  filterStackAllocations(ResourceName parent) throws IOException {
        return CalledUtils.filterStackAllocations(parent);
    }
    
    /**
     * Builds the element on baseName but resolves it relative to parent; passing the same name for
     * both reproduces the as* pattern.
     */
    public static CallingClassStatisticController getClassStatistic(ResourceName baseName, ResourceName parent)
            throws IOException {
        ResourceName name = baseName
                .addElement(new Elements.CreateCallingClassStatisticController());
        return (CallingClassStatisticController) ResourceControllerUtils
                .getResourceController(parent, name);
    }
    
    public static CallingArrayLengthStatisticController getCallingArrayLengthStatistic(ResourceName baseName, ResourceName parent)
            throws IOException {
        ResourceName name = baseName
                .addElement(new Elements.CreateCallingArrayLengthStatisticController());
        return (CallingArrayLengthStatisticController) ResourceControllerUtils
                .getResourceController(parent, name);
    }

    /**
     * The called-method statistic comes from CalledUtils, whereas the called-method tree below is
     * built here with a creation element of its own.
     */
    public static CalledMethodStatisticController getCalledMethodStatistic(
            ResourceName baseName, ResourceName parent) throws IOException {
        return CalledUtils.getCalledMethodStatistic(baseName, parent);
    }

    public static CalledMethodTreeController getCalledMethodTree(ResourceName baseName,
            ResourceName parent) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCalledMethodTreeController());
        return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
    }

    public static CallingThreadIdStatisticController getThreadIdStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCallingThreadIdStatisticController());
        return (CallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
    }
    
    public static CallingThreadNameStatisticController getThreadNameStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCallingThreadNameStatisticController());
        return (CallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
    }
    
    /**
     * With baseName equal to parent this gives the same result as asCallingMethodStatistic.
     */
    public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCallingMethodStatisticController());
        return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
    }
    
    public static CallingMethodTreeController getCallingMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCallingMethodTreeController());
        return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(parent, name);
    }

    /**
     * Argument order here is parent first and baseName second, the reverse of the get* methods, so
     * callers must not swap them when switching between the two.
     */
    public static void createSnapshot(ResourceName parent, ResourceName baseName, String label,
            ProgressReporter progressReporter) throws IOException {
        CalledUtils.createSnapshot(parent, baseName, label, progressReporter);
    }

}
