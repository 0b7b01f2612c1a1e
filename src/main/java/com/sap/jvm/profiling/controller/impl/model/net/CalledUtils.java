/*
 * Builds resource names for network profiling views and resolves them to controllers. Every method
 * except createSnapshot extends a ResourceName by one or more elements and passes the result,
 * along with a base name, to ResourceControllerUtils.getResourceController. Most methods cast the
 * returned controller to the interface they declare; the inliner and filter helpers return it as
 * ResourceController<?>. Methods that take baseModelName build the new name on that model name but
 * still pass baseName as the first lookup argument. The as-prefixed methods build on baseName and
 * pass it as the first lookup argument too. createSnapshot hands a derived name to the session's
 * snapshot manager instead.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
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
 * Static helpers only, and the class is final; no method keeps state between calls, so each result
 * depends only on its arguments and on what the called resource code returns.
 */
public final class CalledUtils {

    /**
     * Wraps the view named by baseName in an inlining step for the given filters. For a base name
     * ending in element X, the derived name is baseName + InlineByFilter + X. The filters array
     * goes unchanged into InlineByFilter, so what an empty or null array means is decided by that
     * element.
     */
    public static ResourceController<?> addFilterInliner(ResourceName baseName, MethodFilter[] filters) throws IOException {
        ResourceName name = baseName.addElement(new InlineByFilter(filters));
        // Without this step the derived name would end in the inlining element rather than in the
        // element that ends baseName; repeating X applies it again after the inlining step.
        name = name.addElement(baseName.getLastElement());
        // No cast here: the caller gets a ResourceController<?> and must know from baseName which
        // concrete controller to expect.
        return ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Same three steps as addFilterInliner, but the inserted element is RemoveInliners, giving
     * baseName + RemoveInliners + X for a base ending in X.
     */
    public static ResourceController<?> removedInliners(ResourceName baseName) throws IOException {
        ResourceName name = baseName.addElement(new RemoveInliners());
        name = name.addElement(baseName.getLastElement());
        return ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Inserts an inlining step with the predefined JDK_NETWORK_CLASSES filter instead of
     * caller-supplied filters. The element is built with baseName's session, then the last element
     * is repeated as in addFilterInliner.
     */
    public static ResourceController<?> addJdkNetworkInliner(ResourceName baseName) throws IOException {
        InlineByPredefinedFilter filter = new InlineByPredefinedFilter(InlineByPredefinedFilter.PredefinedFilter.JDK_NETWORK_CLASSES,
                baseName.getSession());
        ResourceName name = baseName.addElement(filter);
        name = name.addElement(baseName.getLastElement());
        return ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Inserts RemovePredefinedInliners in the same way. This is a different element from the
     * RemoveInliners used by removedInliners and createSnapshot, so the two removal helpers are
     * not interchangeable.
     */
    public static ResourceController<?> removeJdkNetworkInlining(ResourceName baseName) throws IOException {
        ResourceName name = baseName.addElement(new RemovePredefinedInliners());
        name = name.addElement(baseName.getLastElement());
        return ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * The creation element is appended to baseModelName, not baseName, yet baseName is the first
     * lookup argument, so the two names may differ. The cast throws ClassCastException if the
     * resolved controller is not a ServiceStatisticController; the get methods below follow this
     * same pattern.
     */
    public static ServiceStatisticController getServiceStatistic(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateServiceStatisticController());
        return (ServiceStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Same pattern as getServiceStatistic with the called-service creation element.
     */
    public static CalledServiceStatisticController getCalledServiceStatistic(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateCalledServiceStatisticController());
        return (CalledServiceStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Same pattern, using the host statistic creation element on baseModelName.
     */
    public static HostStatisticController getHostStatistic(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateHostStatisticController());
        return (HostStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    public static CalledHostStatisticController getCalledHostStatistic(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateCalledHostStatisticController());
        return (CalledHostStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Same pattern for the socket statistic. Unlike the open-socket variants, its creation element
     * takes no arguments.
     */
    public static SocketStatisticController getSocketStatistic(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateSocketStatisticController());
        return (SocketStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Here the creation element also receives baseModelName itself. The model name is therefore
     * both the name the element is appended to and a value stored inside that element.
     */
    public static OpenSocketStatisticController getOpenSocketStatistic(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateOpenSocketStatisticController(baseModelName));
        return (OpenSocketStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Same pattern for socket latency. No called-side counterpart of this statistic is built in
     * this class.
     */
    public static SocketLatencyStatisticController getSocketLatencyStatistic(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateSocketLatencyStatisticController());
        return (SocketLatencyStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Same pattern for the detailed socket statistic; the called variant follows below.
     */
    public static DetailedSocketStatisticController getDetailedSocketStatistic(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateDetailedSocketStatisticController());
        return (DetailedSocketStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    public static CalledSocketStatisticController getCalledSocketStatistic(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateCalledSocketStatisticController());
        return (CalledSocketStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Like getOpenSocketStatistic, the creation element is given baseModelName as well as being
     * appended to it.
     */
    public static CalledOpenSocketStatisticController getCalledOpenSocketStatistic(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateCalledOpenSocketStatisticController(baseModelName));
        return (CalledOpenSocketStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    public static CalledDetailedSocketStatisticController getCalledDetailedSocketStatistic(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateCalledDetailedSocketStatisticController());
        return (CalledDetailedSocketStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * The as-prefixed variants append the creation element directly to baseName and use baseName
     * as the first lookup argument too. For base [.., X] the result is [.., X,
     * CreateThreadIdStatisticController]. Unlike the inliner helpers, X is not repeated after the
     * new element.
     */
    public static ThreadIdStatisticController asThreadIdStatistic(ResourceName baseName) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateThreadIdStatisticController());
        return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Same as asThreadIdStatistic with the thread-name creation element.
     */
    public static ThreadNameStatisticController asThreadNameStatistic(ResourceName baseName) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateThreadNameStatisticController());
        return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Builds on baseName; getCalledMethodStatistic further down creates the same controller type
     * from baseModelName instead.
     */
    public static CalledMethodStatisticController asCalledMethodStatistic(ResourceName baseName) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticController());
        return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Same as-pattern; the by-class, by-loader, by-package and package-tree variants differ only
     * in the creation element.
     */
    public static CalledMethodStatisticByClassController asCalledMethodStatisticByClass(ResourceName baseName) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticByClassController());
        return (CalledMethodStatisticByClassController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    public static CalledMethodStatisticByClassLoaderController asCalledMethodStatisticByClassLoader(ResourceName baseName) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticByClassLoaderController());
        return (CalledMethodStatisticByClassLoaderController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    public static CalledMethodStatisticByPackageController asCalledMethodStatisticByPackage(ResourceName baseName) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticByPackageController());
        return (CalledMethodStatisticByPackageController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    public static CalledMethodStatisticByPackageTreeController asCalledMethodStatisticByPackageTree(ResourceName baseName) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticByPackageTreeController());
        return (CalledMethodStatisticByPackageTreeController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Same shape as addFilterInliner, but the inserted element is FilterMethodsByFilter. For a
     * base ending in X the derived name is baseName + FilterMethodsByFilter + X, so X is applied
     * to the filtered data.
     */
    public static ResourceController<?> filterByMethod(ResourceName baseName, MethodFilter[] methodFilters) throws IOException {
        ResourceName name = baseName.addElement(new FilterMethodsByFilter(methodFilters));
        name = name.addElement(baseName.getLastElement());
        return ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * applicationSlot is passed unchecked into the creation element; which slot values are valid
     * is left to that element.
     */
    public static ThreadAnnotationStatisticController getThreadAnnotationStatistic(ResourceName baseModelName, ResourceName baseName,
            int applicationSlot) throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateThreadAnnotationStatisticController(applicationSlot));
        return (ThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Called-side counterpart, passing the same applicationSlot through unchanged.
     */
    public static CalledThreadAnnotationStatisticController getCalledThreadAnnotationStatistic(ResourceName baseModelName,
            ResourceName baseName, int applicationSlot) throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateCalledThreadAnnotationStatisticController(applicationSlot));
        return (CalledThreadAnnotationStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Same controller type as asThreadIdStatistic, but the name is built on baseModelName rather
     * than baseName. Use this one when the statistic must come from a model name that differs from
     * the reference name.
     */
    public static ThreadIdStatisticController getThreadIdStatistic(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateThreadIdStatisticController());
        return (ThreadIdStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Built on baseModelName; asCalledThreadIdStatistic below derives the same controller from
     * baseName.
     */
    public static CalledThreadIdStatisticController getCalledThreadIdStatistic(ResourceName baseModelName,
            ResourceName baseName) throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateCalledThreadIdStatisticController());
        return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Model-name counterpart of asThreadNameStatistic.
     */
    public static ThreadNameStatisticController getThreadNameStatistic(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateThreadNameStatisticController());
        return (ThreadNameStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    public static CalledThreadNameStatisticController getCalledThreadNameStatistic(ResourceName baseModelName,
            ResourceName baseName) throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateCalledThreadNameStatisticController());
        return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * as-variant of getCalledThreadIdStatistic: both the source and the first lookup argument are
     * baseName.
     */
    public static CalledThreadIdStatisticController asCalledThreadIdStatistic(ResourceName baseName) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCalledThreadIdStatisticController());
        return (CalledThreadIdStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }
    
    public static CalledThreadNameStatisticController asCalledThreadNameStatistic(ResourceName baseName) throws IOException {
        ResourceName name = baseName.addElement(new Elements.CreateCalledThreadNameStatisticController());
        return (CalledThreadNameStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * The only method here that appends two elements to baseModelName: first what
     * CallingUtils.getRootFinder returns for that model, then the tree creation element.
     */
    public static CallingMethodTreeController getCallingMethodTree(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        // The root finder goes in through addNonNullElement rather than addElement. It must come
        // before the tree element so that the tree is built on top of that step.
        ResourceName name = baseModelName.addNonNullElement(CallingUtils.getRootFinder(baseModelName));
        name = name.addElement(new Elements.CreateCallingMethodTreeController());
        return (CallingMethodTreeController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Unlike getCallingMethodTree, no root-finder step is added before the statistic element.
     */
    public static CallingMethodStatisticController getCallingMethodStatistic(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateCallingMethodStatisticController());
        return (CallingMethodStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * The filters are stored inside the creation element. filterByMethod, by contrast, inserts a
     * separate filtering step and repeats the last element.
     */
    public static CalledFilterStatisticController getCalledFilterStatistic(ResourceName baseModelName, ResourceName baseName,
            MethodFilter[] filters) throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateCalledFilterStatisticController(filters));
        return (CalledFilterStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Tree counterpart of getCalledFilterStatistic, taking the filters array the same way.
     */
    public static CalledFilterTreeController getCalledFilterTree(ResourceName baseModelName, ResourceName baseName,
            MethodFilter[] filters) throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateCalledFilterTreeController(filters));
        return (CalledFilterTreeController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    public static CalledMethodStatisticController getCalledMethodStatistic(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateCalledMethodStatisticController());
        return (CalledMethodStatisticController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Same pattern, with the called-method tree element on baseModelName.
     */
    public static CalledMethodTreeController getCalledMethodTree(ResourceName baseModelName, ResourceName baseName) throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateCalledMethodTreeController());
        return (CalledMethodTreeController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Called-side time series. getTimeSeries below uses its own creation element on the same kind
     * of model name.
     */
    public static CalledTimeSeriesController getCalledTimeSeries(ResourceName baseModelName, ResourceName baseName)
            throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateCalledTimeSeriesController());
        return (CalledTimeSeriesController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    public static TimeSeriesController getTimeSeries(ResourceName baseModelName, ResourceName baseName) throws IOException {
        ResourceName name = baseModelName.addElement(new Elements.CreateTimeSeriesController());
        return (TimeSeriesController) ResourceControllerUtils.getResourceController(baseName, name);
    }

    /**
     * Saves a network snapshot instead of returning a controller. parentName, name and
     * progressReporter are passed through unchanged, and any IOException from the manager
     * propagates to the caller.
     */
    public static void createSnapshot(ResourceName parentName, ResourceName baseName, String name, ProgressReporter progressReporter)
            throws IOException {
        // The snapshot manager is looked up by baseName's session, so the snapshot is created in
        // the same session as the view.
        SnapshotResourceManager resourceManager = SnapshotResourceManagerFactory.get(baseName.getSession());
        // The source is baseName + RemoveInliners, so the snapshot is taken after the
        // RemoveInliners step. Unlike removedInliners, the last element of baseName is not
        // repeated after it.
        resourceManager.createSnapshot(SnapshotType.NETWORK_SNAPSHOT, name, baseName.addElement(new RemoveInliners()),
                parentName, progressReporter);
    }
}
