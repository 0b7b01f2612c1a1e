package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedCallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedEventStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingCallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingEventStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingMonitorStatisticController;
import com.sap.jvm.profiling.controller.model.sync.BlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Provides access to model controllers derived from a given calling model.
 */
public final class CallingUtils {

    /**
     * Creates the addFilterInliner resource on top of given calling model and returns
     * its controller.
     * 
     * @param parent the actual model
     * @param filters the collection of inlined filters
     * @return the addFilterInliner controller
     * @throws IOException
     */
    public static ResourceController addFilterInliner(ResourceName parent, MethodFilter[] filters) throws IOException {
        // Inliner and filter operations are shared with called models. Each call passes its
        // arguments unchanged to CalledUtils and returns its result as is.
        return CalledUtils.addFilterInliner(parent, filters);
    }

    /**
     * Creates the removeInliners resource on top of given calling model and returns
     * its controller.
     * 
     * @param parent the actual model
     * @return the removeInliners controller
     * @throws IOException
     */
    public static ResourceController removedInliners(ResourceName parent) throws IOException {
        // Plain delegation. The result is whatever CalledUtils returns for the same parent.
        return CalledUtils.removedInliners(parent);
    }

    /**
     * Creates the filterByMethod resource on top of given calling model and returns
     * its controller.
     * 
     * @param parent the actual model
     * @param filters the collection of inlined filters
     * @return the filterByMethod controller
     * @throws IOException
     */
    public static ResourceController filterByMethod(ResourceName parent, MethodFilter[] filters) throws IOException {
        // Plain delegation. The filters array is handed over unchanged, in the same order.
        return CalledUtils.filterByMethod(parent, filters);
    }

    /**
     * Creates the getBlockedCallingMethodTree resource on top of given resource and returns
     * its controller.
     * 
     * @param baseName the resource name of generated model
     * @param parent the parent resource name
     * @return the getBlockedCallingMethodTree controller
     * @throws IOException
     */
    public static BlockedCallingMethodTreeController getBlockedCallingMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
        // Plain delegation. baseName and parent are passed through in the same order.
        return CalledUtils.getBlockedCallingMethodTree(baseName, parent);
    }

    /**
     * Creates the getBlockedCallingMethodStatistic resource on top of given resource and returns
     * its controller.
     * 
     * @param baseName the resource name of generated model
     * @param parent the parent resource name
     * @return the getBlockedCallingMethodStatistic controller
     * @throws IOException
     */
    public static BlockedCallingMethodStatisticController getBlockedCallingMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        return CalledUtils.getBlockedCallingMethodStatistic(baseName, parent);
    }

    /**
     * Creates the getBlockingCallingMethodStatistic resource on top of given resource and returns
     * its controller.
     * 
     * @param baseName the resource name of generated model
     * @param parent the parent resource name
     * @return the getBlockingCallingMethodStatistic controller
     * @throws IOException
     */
    public static BlockingCallingMethodStatisticController getBlockingCallingMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        return CalledUtils.getBlockingCallingMethodStatistic(baseName, parent);
    }

    /**
     * Creates the getBlockingCallingMethodTree resource on top of given resource and returns
     * its controller.
     * 
     * @param baseName the resource name of generated model
     * @param parent the parent resource name
     * @return the getBlockingCallingMethodTree controller
     * @throws IOException
     */
    public static BlockingCallingMethodTreeController getBlockingCallingMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
        return CalledUtils.getBlockingCallingMethodTree(baseName, parent);
    }

    /**
     * Creates the getBlockedCalledMethodStatistic resource on top of given resource and returns
     * its controller.
     * 
     * @param baseName the resource name of generated model
     * @param parent the parent resource name
     * @return the getBlockedCalledMethodStatistic controller
     * @throws IOException
     */
    public static BlockedCalledMethodStatisticController getBlockedCalledMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        // Called-side statistics are reachable from here too. The result is the same as calling
        // CalledUtils directly.
        return CalledUtils.getBlockedCalledMethodStatistic(baseName, parent);
    }

    /**
     * Creates the getBlockedCalledMethodTree resource on top of given resource and returns
     * its controller.
     * 
     * @param baseName the resource name of generated model
     * @param parent the parent resource name
     * @return the getBlockedCalledMethodTree controller
     * @throws IOException
     */
    public static BlockedCalledMethodTreeController getBlockedCalledMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
        return CalledUtils.getBlockedCalledMethodTree(baseName, parent);
    }

    /**
     * Creates the AsBlockedCallingMethodStatistic resource on top of given calling model and returns
     * its controller.
     * 
     * @param parent the actual model
     * @return the AsBlockedCallingMethodStatistic controller
     * @throws IOException
     */
    public static BlockedCallingMethodStatisticController asBlockedCallingMethodStatistic(ResourceName parent) throws IOException {
        // The creation element is appended directly to parent, with no base-name derivation, so
        // the new name is parent plus exactly one element.
        ResourceName name = parent.addElement(new Elements.CreateBlockedCallingMethodStatisticController());
        // The lookup gets parent and the extended name. The cast throws ClassCastException if the
        // controller found is not of this type, so each creation element must stay paired with its
        // interface.
        return (BlockedCallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
    }

    /**
     * Creates the AsBlockedCallingMethodStatisticByClass resource on top of given calling model and returns
     * its controller.
     * 
     * @param parent the actual model
     * @return the AsBlockedCallingMethodStatisticByClass controller
     * @throws IOException
     */
    public static BlockedCallingMethodStatisticByClassController asBlockedCallingMethodStatisticByClass(ResourceName parent) throws IOException {
        // Same pattern as asBlockedCallingMethodStatistic: one element appended to parent, then
        // the result is cast.
        ResourceName name = parent.addElement(new Elements.CreateBlockedCallingMethodStatisticByClassController());
        return (BlockedCallingMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent, name);
    }

    /**
     * Creates the AsBlockedCallingMethodStatisticByClassLoader resource on top of given calling model and returns
     * its controller.
     * 
     * @param parent the actual model
     * @return the AsBlockedCallingMethodStatisticByClassLoader controller
     * @throws IOException
     */
    public static BlockedCallingMethodStatisticByClassLoaderController asBlockedCallingMethodStatisticByClassLoader(ResourceName parent)
            throws IOException {
        // Same pattern. Only the creation element and the cast target change.
        ResourceName name = parent.addElement(new Elements.CreateBlockedCallingMethodStatisticByClassLoaderController());
        return (BlockedCallingMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(parent, name);
    }

    /**
     * Creates the AsBlockedCallingMethodStatisticByPackage resource on top of given calling model and returns
     * its controller.
     * 
     * @param parent the actual model
     * @return the AsBlockedCallingMethodStatisticByPackage controller
     * @throws IOException
     */
    public static BlockedCallingMethodStatisticByPackageController asBlockedCallingMethodStatisticByPackage(ResourceName parent) throws IOException {
        ResourceName name = parent.addElement(new Elements.CreateBlockedCallingMethodStatisticByPackageController());
        return (BlockedCallingMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(parent, name);
    }

    /**
     * Creates the AsBlockedCallingMethodStatisticByPackageTree resource on top of given calling model and returns
     * its controller.
     * 
     * @param parent the actual model
     * @return the AsBlockedCallingMethodStatisticByPackageTree controller
     * @throws IOException
     */
    public static BlockedCallingMethodStatisticByPackageTreeController asBlockedCallingMethodStatisticByPackageTree(ResourceName parent)
            throws IOException {
        // The package-tree variant follows the same pattern. Only the element class differs from
        // the flat package view.
        ResourceName name = parent.addElement(new Elements.CreateBlockedCallingMethodStatisticByPackageTreeController());
        return (BlockedCallingMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(parent, name);
    }

    /**
     * Monitor, reentrant lock and event statistics have no calling-specific code here. The
     * called-side implementation is returned unchanged.
     */
    public static BlockedMonitorStatisticController getBlockedMonitorStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        return CalledUtils.getBlockedMonitorStatistic(baseName, parent);
    }

    public static BlockingMonitorStatisticController getBlockingMonitorStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        return CalledUtils.getBlockingMonitorStatistic(baseName, parent);
    }

    public static BlockedReentrantLockStatisticController getBlockedReentrantLockStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        return CalledUtils.getBlockedReentrantLockStatistic(baseName, parent);
    }

    public static BlockingReentrantLockStatisticController getBlockingReentrantLockStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        return CalledUtils.getBlockingReentrantLockStatistic(baseName, parent);
    }

    public static BlockedEventStatisticController getBlockedEventStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        return CalledUtils.getBlockedEventStatistic(baseName, parent);
    }

    public static BlockingEventStatisticController getBlockingEventStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        return CalledUtils.getBlockingEventStatistic(baseName, parent);
    }

    /**
     * Called-method views delegated like the ones above. Both names pass through unchanged.
     */
    public static BlockingCalledMethodStatisticController getBlockingCalledMethodStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        return CalledUtils.getBlockingCalledMethodStatistic(baseName, parent);
    }

    public static BlockingCalledMethodTreeController getBlockingCalledMethodTree(ResourceName baseName, ResourceName parent) throws IOException {
        return CalledUtils.getBlockingCalledMethodTree(baseName, parent);
    }

    /**
     * Creates the AsBlockingCallingMethodStatistic resource on top of given calling model and returns
     * its controller.
     * 
     * @param parent the actual model
     * @return the AsBlockingCallingMethodStatistic controller
     * @throws IOException
     */
    public static BlockingCallingMethodStatisticController asBlockingCallingMethodStatistic(ResourceName parent) throws IOException {
        // Blocking counterpart of asBlockedCallingMethodStatistic. Choosing the Blocked element
        // instead would yield the blocked view for the same parent.
        ResourceName name = parent.addElement(new Elements.CreateBlockingCallingMethodStatisticController());
        return (BlockingCallingMethodStatisticController) ResourceControllerUtils.getResourceController(parent, name);
    }

    /**
     * Creates the AsBlockingCallingMethodStatisticByClass resource on top of given calling model and returns
     * its controller.
     * 
     * @param parent the actual model
     * @return the AsBlockingCallingMethodStatisticByClass controller
     * @throws IOException
     */
    public static BlockingCallingMethodStatisticByClassController asBlockingCallingMethodStatisticByClass(ResourceName parent) throws IOException {
        ResourceName name = parent.addElement(new Elements.CreateBlockingCallingMethodStatisticByClassController());
        return (BlockingCallingMethodStatisticByClassController) ResourceControllerUtils.getResourceController(parent, name);
    }

    /**
     * Creates the AsBlockingCallingMethodStatisticByClassLoader resource on top of given calling model and returns
     * its controller.
     * 
     * @param parent the actual model
     * @return the AsBlockingCallingMethodStatisticByClassLoader controller
     * @throws IOException
     */
    public static BlockingCallingMethodStatisticByClassLoaderController asBlockingCallingMethodStatisticByClassLoader(ResourceName parent)
            throws IOException {
        ResourceName name = parent.addElement(new Elements.CreateBlockingCallingMethodStatisticByClassLoaderController());
        return (BlockingCallingMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(parent, name);
    }

    /**
     * Creates the AsBlockingCallingMethodStatisticByPackage resource on top of given calling model and returns
     * its controller.
     * 
     * @param parent the actual model
     * @return the AsBlockingCallingMethodStatisticByPackage controller
     * @throws IOException
     */
    public static BlockingCallingMethodStatisticByPackageController asBlockingCallingMethodStatisticByPackage(ResourceName parent)
            throws IOException {
        ResourceName name = parent.addElement(new Elements.CreateBlockingCallingMethodStatisticByPackageController());
        return (BlockingCallingMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(parent, name);
    }

    /**
     * Creates the AsBlockingCallingMethodStatisticByPackageTree resource on top of given calling model and returns
     * its controller.
     * 
     * @param parent the actual model
     * @return the AsBlockingCallingMethodStatisticByPackageTree controller
     * @throws IOException
     */
    public static BlockingCallingMethodStatisticByPackageTreeController asBlockingCallingMethodStatisticByPackageTree(ResourceName parent)
            throws IOException {
        ResourceName name = parent.addElement(new Elements.CreateBlockingCallingMethodStatisticByPackageTreeController());
        return (BlockingCallingMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(parent, name);
    }

    public static BlockedCallingThreadAnnotationStatisticController getBlockedCallingThreadAnnotationStatistic(ResourceName baseName, ResourceName parent, int slot)
            throws IOException {
        // Unlike the as methods, the name starts from baseName run through SynchronizationUtils.
        // parent goes only to the controller lookup, not into the name.
        ResourceName tmpName = SynchronizationUtils.getBlockedCallingName(baseName);
        // The slot travels only inside this creation element, so it must be the last element of
        // the name handed to the lookup.
        ResourceName name = tmpName.addElement(new Elements.CreateBlockedCallingThreadAnnotationStatisticController(slot));
        return (BlockedCallingThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
    }

    public static BlockedCallingThreadIdStatisticController getBlockedCallingThreadIdStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        // The same derivation as the annotation variant, but with no slot. Only the creation
        // element and the cast change.
        ResourceName tmpName = SynchronizationUtils.getBlockedCallingName(baseName);
        ResourceName name = tmpName.addElement(new Elements.CreateBlockedCallingThreadIdStatisticController());
        return (BlockedCallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
    }

    public static BlockedCallingThreadNameStatisticController getBlockedCallingThreadNameStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        ResourceName tmpName = SynchronizationUtils.getBlockedCallingName(baseName);
        ResourceName name = tmpName.addElement(new Elements.CreateBlockedCallingThreadNameStatisticController());
        return (BlockedCallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
    }

    public static BlockingCallingThreadAnnotationStatisticController getBlockingCallingThreadAnnotationStatistic(ResourceName baseName, ResourceName parent,
            int slot) throws IOException {
        // Uses the blocking base-name helper, to match the Blocking creation element appended
        // next.
        ResourceName tmpName = SynchronizationUtils.getBlockingCallingName(baseName);
        // BlockingCallingThreadAnnotationStatisticControllerImpl reads the slot back by casting
        // its name's last element to this type. Appending anything after it would make that cast
        // fail.
        ResourceName name = tmpName.addElement(new Elements.CreateBlockingCallingThreadAnnotationStatisticController(slot));
        return (BlockingCallingThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(parent, name);
    }

    public static BlockingCallingThreadIdStatisticController getBlockingCallingThreadIdStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        // Thread-id view over the blocking calling name. Same shape as the blocked variant, with
        // the other helper and element.
        ResourceName tmpName = SynchronizationUtils.getBlockingCallingName(baseName);
        ResourceName name = tmpName.addElement(new Elements.CreateBlockingCallingThreadIdStatisticController());
        return (BlockingCallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
    }

    public static BlockingCallingThreadNameStatisticController getBlockingCallingThreadNameStatistic(ResourceName baseName, ResourceName parent) throws IOException {
        ResourceName tmpName = SynchronizationUtils.getBlockingCallingName(baseName);
        ResourceName name = tmpName.addElement(new Elements.CreateBlockingCallingThreadNameStatisticController());
        return (BlockingCallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
    }

    /**
     * The parameter order here is parent then baseName, the reverse of the get methods, and it is
     * passed on to CalledUtils in this order.
     */
    public static void createSnapshot(ResourceName parent, ResourceName baseName, String name, ProgressReporter reporter) throws IOException {
        CalledUtils.createSnapshot(parent, baseName, name, reporter);

    }

    public static BlockedCallingThreadIdStatisticController asBlockedCallingThreadIdStatistic(ResourceName parent) throws IOException {
        // Unlike getBlockedCallingThreadIdStatistic, no base name is derived. The element goes
        // straight onto parent, which must already be a blocked calling model.
        ResourceName name = parent.addElement(new Elements.CreateBlockedCallingThreadIdStatisticController());
        return (BlockedCallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
    }

    public static BlockingCallingThreadIdStatisticController asBlockingCallingThreadIdStatistic(ResourceName parent) throws IOException {
        // Same direct append as the blocked variant, for a parent that is already a blocking
        // calling model.
        ResourceName name = parent.addElement(new Elements.CreateBlockingCallingThreadIdStatisticController());
        return (BlockingCallingThreadIdStatisticController) ResourceControllerUtils.getResourceController(parent, name);
    }

    public static BlockedCallingThreadNameStatisticController asBlockedCallingThreadNameStatistic(ResourceName parent) throws IOException {
        // Thread-name view appended directly to parent. No SynchronizationUtils step is applied.
        ResourceName name = parent.addElement(new Elements.CreateBlockedCallingThreadNameStatisticController());
        return (BlockedCallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
    }

    public static BlockingCallingThreadNameStatisticController asBlockingCallingThreadNameStatistic(ResourceName parent) throws IOException {
        // Blocking thread-name view with the same direct append. The cast must match the Blocking
        // element.
        ResourceName name = parent.addElement(new Elements.CreateBlockingCallingThreadNameStatisticController());
        return (BlockingCallingThreadNameStatisticController) ResourceControllerUtils.getResourceController(parent, name);
    }
}
