/*
 * Static entry points that turn a resource name into a controller for one view of calling-side
 * allocation data. Most methods append a Create...Controller element to a base name, hand the
 * extended name together with a second name to ResourceControllerUtils.getResourceController, and
 * cast the result to the matching controller interface. Inliner, filter, called-method statistic
 * and snapshot requests are forwarded unchanged to CalledUtils, so those steps are shared with
 * that helper. Nothing is stored between calls, so each request stands on its own.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCallingArrayLengthStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCallingClassStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCallingMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingArrayLengthStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingClassStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.allocationtrace.CallingThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Holds only static methods and no fields, so its methods may be called in any order and from any
 * caller without setup.
 */
public final class CallingUtils {

    /**
     * Forwarded to CalledUtils and returned as the general ResourceController type, not as a
     * calling-specific controller.
     */
    public static ResourceController addFilterInliner(final ResourceName resourceName, final MethodFilter[] filters) throws IOException {
        return CalledUtils.addFilterInliner(resourceName, filters);
    }

    /**
     * Also forwarded to CalledUtils, which decides what removing the inliners yields for this
     * name.
     */
    public static ResourceController removedInliners(final ResourceName resourceName) throws IOException {
        return CalledUtils.removedInliners(resourceName);
    }
    
    /**
     * Appends a CreateCallingMethodStatisticController to resourceName and passes resourceName as
     * the first argument and the extended name as the second. The cast expects the controller
     * found for that name to be a CallingMethodStatisticController; any other type fails here with
     * a ClassCastException. The as... methods below use this pattern, with the same name in both
     * roles.
     */
    public static CallingMethodStatisticController asCallingMethodStatistic(final ResourceName resourceName) throws IOException {
        final ResourceName resource_name = resourceName.addElement(new CreateCallingMethodStatisticController());
        return (CallingMethodStatisticController)ResourceControllerUtils.getResourceController(resourceName, resource_name);
    }

    /**
     * Same pattern, using CreateCallingMethodStatisticByClassController as the appended element.
     */
    public static CallingMethodStatisticByClassController asCallingMethodStatisticByClass(final ResourceName resourceName)  throws IOException {
        final ResourceName resource_name = resourceName.addElement(new CreateCallingMethodStatisticByClassController());
        return (CallingMethodStatisticByClassController)ResourceControllerUtils.getResourceController(resourceName, resource_name);
    }
    
    /**
     * Same pattern, using the class loader variant of the creation element.
     */
    public static CallingMethodStatisticByClassLoaderController asCallingMethodStatisticByClassLoader(final ResourceName resourceName)  throws IOException {
        final ResourceName resource_name = resourceName.addElement(new CreateCallingMethodStatisticByClassLoaderController());
        return (CallingMethodStatisticByClassLoaderController)ResourceControllerUtils.getResourceController(resourceName, resource_name);
    }
    
    /**
     * Same pattern, using the package variant of the creation element.
     */
    public static CallingMethodStatisticByPackageController asCallingMethodStatisticByPackage(final ResourceName resourceName)  throws IOException {
        final ResourceName resource_name = resourceName.addElement(new CreateCallingMethodStatisticByPackageController());
        return (CallingMethodStatisticByPackageController)ResourceControllerUtils.getResourceController(resourceName, resource_name);
    }
    
    /**
     * Same pattern, using the package tree variant; the result is cast to the tree controller
     * type.
     */
    public static CallingMethodStatisticByPackageTreeController asCallingMethodStatisticByPackageTree(final ResourceName resourceName) throws IOException {
        final ResourceName resource_name = resourceName.addElement(new CreateCallingMethodStatisticByPackageTreeController());
        return (CallingMethodStatisticByPackageTreeController)ResourceControllerUtils.getResourceController(resourceName, resource_name);
    }
 
    /**
     * Unlike the as... methods, the two names have separate roles: resourceName is extended with
     * the creation element, while resourceName2 goes in as the first argument. AnnotationSlot is
     * passed unchanged into the creation element, and this method does no range check on it.
     */
    public static CallingThreadAnnotationStatisticController getThreadAnnotationStatistic(final ResourceName resourceName, final ResourceName resourceName2, final int AnnotationSlot) throws IOException {
        final ResourceName resource_name = resourceName.addElement(new CreateCallingThreadAnnotationStatisticController(AnnotationSlot));
        return (CallingThreadAnnotationStatisticController)ResourceControllerUtils.getResourceController(resourceName2, resource_name);
    }

    /**
     * Appends the same element as getThreadNameStatistic below, but uses resourceName for both
     * arguments instead of taking a separate second name.
     */
    public static CallingThreadNameStatisticController asThreadNameStatistic(final ResourceName resourceName) throws IOException  {
        final ResourceName resource_name = resourceName.addElement(new CreateCallingThreadNameStatisticController());
        return (CallingThreadNameStatisticController)ResourceControllerUtils.getResourceController(resourceName, resource_name);
    }

    /**
     * Appends the same element as getThreadIdStatistic below, with resourceName for both
     * arguments.
     */
    public static CallingThreadIdStatisticController asThreadIdStatistic(final ResourceName resourceName) throws IOException {
        final ResourceName resource_name = resourceName.addElement(new CreateCallingThreadIdStatisticController());
        return (CallingThreadIdStatisticController)ResourceControllerUtils.getResourceController(resourceName, resource_name);
    }

    /**
     * Forwarded to CalledUtils, so filtering by allocated class is the same on the calling and
     * called sides.
     */
    public static ResourceController filterByAllocatedClass(final ResourceName resourceName, final ClassFilter[] filters) throws IOException {
        return CalledUtils.filterByAllocatedClass(resourceName, filters);
    }

    /**
     * Forwarded to CalledUtils in the same way as the class filter.
     */
    public static ResourceController filterByMethod(final ResourceName resourceName, final MethodFilter[] filters) throws IOException {
        return CalledUtils.filterByMethod(resourceName, filters);
    }


    /**
     * resourceName2 goes first and the extended base name second, as in
     * getThreadAnnotationStatistic; the get... methods below follow this two-name form.
     */
    public static CallingClassStatisticController getClassStatistic(final ResourceName baseResourceName, final ResourceName resourceName2) throws IOException {
        final ResourceName resource_name = baseResourceName.addElement(new CreateCallingClassStatisticController());
        return (CallingClassStatisticController)ResourceControllerUtils.getResourceController(resourceName2, resource_name);
    }

    /**
     * Same two-name form, with the array-length creation element.
     */
    public static CallingArrayLengthStatisticController getCallingArrayLengthStatistic(final ResourceName baseResourceName, final ResourceName resourceName2) throws IOException {
        final ResourceName resource_name = baseResourceName.addElement(new CreateCallingArrayLengthStatisticController());
        return (CallingArrayLengthStatisticController)ResourceControllerUtils.getResourceController(resourceName2, resource_name);
    }

    /**
     * Forwarded to CalledUtils, whereas getCalledMethodTree below builds its own name with
     * CreateCalledMethodTreeController.
     */
    public static CalledMethodStatisticController getCalledMethodStatistic(final ResourceName baseResourceName, final ResourceName resourceName2) throws IOException {
        return CalledUtils.getCalledMethodStatistic(baseResourceName, resourceName2);
    }

    /**
     * Two-name form with the called method tree element, although this helper otherwise works with
     * calling controllers.
     */
    public static CalledMethodTreeController getCalledMethodTree(final ResourceName baseResourceName, final ResourceName resourceName2) throws IOException {
        final ResourceName resource_name = baseResourceName.addElement(new CreateCalledMethodTreeController());
        return (CalledMethodTreeController)ResourceControllerUtils.getResourceController(resourceName2, resource_name);
    }


    /**
     * Two-name counterpart of asThreadIdStatistic: the same element is appended, but resourceName2
     * is passed as the first argument.
     */
    public static CallingThreadIdStatisticController getThreadIdStatistic(final ResourceName baseResourceName, final ResourceName resourceName2) throws IOException {
        final ResourceName resource_name = baseResourceName.addElement(new CreateCallingThreadIdStatisticController());
        return (CallingThreadIdStatisticController)ResourceControllerUtils.getResourceController(resourceName2, resource_name);
    }
    
    /**
     * Two-name counterpart of asThreadNameStatistic.
     */
    public static CallingThreadNameStatisticController getThreadNameStatistic(final ResourceName baseResourceName, final ResourceName resourceName2) throws IOException {
        final ResourceName resource_name = baseResourceName.addElement(new CreateCallingThreadNameStatisticController());
        return (CallingThreadNameStatisticController)ResourceControllerUtils.getResourceController(resourceName2, resource_name);
    }


    /**
     * Two-name counterpart of asCallingMethodStatistic; it appends the same creation element.
     */
    public static CallingMethodStatisticController getCallingMethodStatistic(final ResourceName baseResourceName, final ResourceName resourceName2) throws IOException {
        final ResourceName resource_name = baseResourceName.addElement(new CreateCallingMethodStatisticController());
        return (CallingMethodStatisticController)ResourceControllerUtils.getResourceController(resourceName2, resource_name);
    }

    /**
     * Two-name form with the calling method tree element; the result is cast to
     * CallingMethodTreeController.
     */
    public static CallingMethodTreeController getCallingMethodTree(final ResourceName baseResourceName, final ResourceName resourceName2) throws IOException {
        final ResourceName resource_name = baseResourceName.addElement(new CreateCallingMethodTreeController());
        return (CallingMethodTreeController)ResourceControllerUtils.getResourceController(resourceName2, resource_name);
    }

    /**
     * Forwarded to CalledUtils with every argument unchanged, including folderKey and the progress
     * reporter.
     */
    public static void createSnapshot(final ResourceName resourceName, final ResourceName parentResourceName, final String folderKey, final ProgressReporter progressReporter) throws IOException {
        CalledUtils.createSnapshot(resourceName, parentResourceName, folderKey, progressReporter);
    }

    
}
