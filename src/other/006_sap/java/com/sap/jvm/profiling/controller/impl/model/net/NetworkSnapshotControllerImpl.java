/*
 * Hands out the child controllers of one network snapshot, such as service, host, socket,
 * called-method, thread and time-series statistics, and it holds no state of its own beyond the
 * snapshot. Its own resource name is the snapshot's name with a network-snapshot-controller
 * element added. Every getter builds a sibling name through getResourceControllerImpl: that last
 * element is swapped for the requested creation element, with a JDK-network-classes inline filter
 * in between. The resulting controller is looked up through ResourceControllerUtils and cast to
 * the concrete type. Because each getter passes true, every child controller sees JDK network
 * classes inlined.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.net.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.net.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.net.NetworkSnapshotController;
import com.sap.jvm.profiling.controller.model.net.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.net.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.net.TimeSeriesController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;

import java.io.IOException;

public final class NetworkSnapshotControllerImpl extends AbstractSnapshotController<NetworkSnapshot> implements NetworkSnapshotController {

    private final NetworkSnapshot snapshot;

    NetworkSnapshotControllerImpl(NetworkSnapshot snapshot) {
        // The added element is what getResourceControllerImpl later strips again, so the name must
        // end with it for child names to resolve against the snapshot itself.
        super(snapshot.asResourceName().addElement(new Elements.CreateNetworkSnapshotController()));
        this.snapshot = snapshot;
    }

    @Override
    public void close() {
        // Nothing to close
    }

    @Override
    public NetworkSnapshot getSnapshot() {
        return this.snapshot;
    }

    @Override
    public ServiceStatisticControllerImpl getServiceStatisticController() throws IOException {
        // The cast requires that the name ending in the given creation element resolves to this
        // concrete class, otherwise a ClassCastException is thrown; the same holds for every
        // getter below.
        return (ServiceStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateServiceStatisticController(), true);
    }

    @Override
    public HostStatisticControllerImpl getHostStatisticController()
            throws IOException {
        return (HostStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateHostStatisticController(), true);
    }

    @Override
    public SocketStatisticControllerImpl getSocketStatisticController() throws IOException {
        return (SocketStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateSocketStatisticController(), true);
    }
    
    @Override
    public OpenSocketStatisticControllerImpl getOpenSocketStatisticController() throws IOException {
        // Unlike the other creation elements, this one also receives this controller's full
        // resource name, including its own last element.
        return (OpenSocketStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateOpenSocketStatisticController(getResourceName()), true);
    }
    
    @Override
    public CalledMethodStatisticControllerImpl getCalledMethodStatisticController() throws IOException {
        return (CalledMethodStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateCalledMethodStatisticController(), true);
    }
    
    @Override
    public CalledMethodTreeControllerImpl getCalledMethodTreeController() throws IOException {
        return (CalledMethodTreeControllerImpl) getResourceControllerImpl(new Elements.CreateCalledMethodTreeController(), true);
    }
    
    @Override
    public ThreadIdStatisticControllerImpl getThreadIdStatisticController() throws IOException {
        return (ThreadIdStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateThreadIdStatisticController(), true);
    }

    @Override
    public ThreadNameStatisticController getThreadNameStatisticController() throws IOException {
    	return (ThreadNameStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateThreadNameStatisticController(), true);
    }

    public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int annotationSlot) throws IOException {
    	// The slot is carried inside the creation element, so each slot yields a distinct resource
    	// name and thus its own controller.
    	return (ThreadAnnotationStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateThreadAnnotationStatisticController(annotationSlot), true);
    }

    @Override
    public CalledFilterStatisticController getCalledFilterStatisticController(
    		MethodFilter[] filters) throws IOException {
        // The filter array is passed into the creation element, so different filter arrays give
        // different resource names.
        return (CalledFilterStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateCalledFilterStatisticController(filters), true);
    }
    
    @Override
    public CalledFilterTreeController getCalledFilterTreeController(MethodFilter[] filters) throws IOException {
        return (CalledFilterTreeControllerImpl) getResourceControllerImpl(new Elements.CreateCalledFilterTreeController(filters), true);
    }

    @Override
    public TimeSeriesController getTimeSeriesController() throws IOException {
        return (TimeSeriesControllerImpl) getResourceControllerImpl(new Elements.CreateTimeSeriesController(), true);
    }

    /**
     * Example: if this controller's name is the snapshot name plus its creation element, the
     * result is the snapshot name, then the inline filter, then toAdd.
     */
    private ResourceController getResourceControllerImpl(ResourceNameElement toAdd, boolean inlineJdkNetworkClasses) throws IOException {
        // Replace this controller's element with the requested one, optionally inlining JDK network classes first.
        ResourceName parent = getResourceName();
        // Removes the last element, which for a name built by the constructor is the
        // network-snapshot-controller element, so the child is a sibling rather than a descendant.
        ResourceName tmpName = parent.stripLastElement();

        if (inlineJdkNetworkClasses) {
            // The filter is bound to the current profiling session, taken from the owning
            // controller.
            InlineByPredefinedFilter inlineFilter = new InlineByPredefinedFilter(InlineByPredefinedFilter.PredefinedFilter.JDK_NETWORK_CLASSES, getController().getProfilingSession());
            // The creation-context display is switched off on the filter before it becomes part of
            // the name.
            inlineFilter.setShowCreationContext(false);
            tmpName = tmpName.addElement(inlineFilter);
        }

        // toAdd goes last, after the optional filter, so the child is created on the
        // already-inlined data.
        tmpName = tmpName.addElement(toAdd);
        // The original name is passed as the parent alongside the new name used for the lookup.
        return ResourceControllerUtils.getResourceController(parent, tmpName);
    }
}
