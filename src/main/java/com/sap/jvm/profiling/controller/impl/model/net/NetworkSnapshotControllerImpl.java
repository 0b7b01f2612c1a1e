/*
 * Serves as the entry point for a network snapshot's analysis views and hands out one controller
 * per view. Each public getter passes a view-specific create element to the shared private helper,
 * which builds a resource name, resolves it through ResourceControllerUtils and returns the result
 * for the getter to cast to its concrete class. Every view name is built on the snapshot's own
 * name, not on this controller's name, with a JDK network class inlining filter placed ahead of
 * the view's create element. This controller's own name is used only as the parent in the lookup.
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
	
	/**
	 * Returned as is by getSnapshot; the same snapshot also supplies the base of this controller's
	 * resource name.
	 */
	private final NetworkSnapshot snapshot;
	
	/**
	 * Names this controller by appending the network snapshot create element to the snapshot's
	 * name; getResourceControllerImpl strips this last element off again before it builds any view
	 * name.
	 */
	NetworkSnapshotControllerImpl(final NetworkSnapshot snapshot) {
		
		super(snapshot.asResourceName().addElement(new Elements.CreateNetworkSnapshotController()));
		
		this.snapshot = snapshot;
		
	}	
	
	/**
	 * Does nothing; this controller does not release the snapshot it holds.
	 */
	@Override
	public void close() {

	}
	
	@Override
	public NetworkSnapshot getSnapshot() {
		    
		return this.snapshot;
		
	}	
	
	/**
	 * Each getter relies on its create element resolving to the class named in its cast; if they
	 * do not match, the getter throws a ClassCastException, not an IOException.
	 */
	@Override
	public ServiceStatisticControllerImpl getServiceStatisticController() throws IOException {
		
		return (ServiceStatisticControllerImpl) this.getResourceControllerImpl(new Elements.CreateServiceStatisticController(), true);
		
	}
	
	@Override
	public HostStatisticControllerImpl getHostStatisticController() throws IOException {
		
		return (HostStatisticControllerImpl) this.getResourceControllerImpl(new Elements.CreateHostStatisticController(), true);
		
	}
	
	@Override
	public SocketStatisticControllerImpl getSocketStatisticController() throws IOException {
		
		return (SocketStatisticControllerImpl) this.getResourceControllerImpl(new Elements.CreateSocketStatisticController(), true);
		
	}
	
	@Override
	public OpenSocketStatisticControllerImpl getOpenSocketStatisticController() throws IOException {
		
		// Unlike the other create elements, this one carries this controller's resource name,
		// which OpenSocketStatisticControllerImpl later reads back for its model and its
		// open-socket filter.
		return (OpenSocketStatisticControllerImpl) this.getResourceControllerImpl(new Elements.CreateOpenSocketStatisticController(this.getResourceName()), true);
		
	}
	
	@Override
	public CalledMethodStatisticControllerImpl getCalledMethodStatisticController() throws IOException {
		
		return (CalledMethodStatisticControllerImpl) this.getResourceControllerImpl(new Elements.CreateCalledMethodStatisticController(), true);
		
	}
	
	@Override
	public CalledMethodTreeControllerImpl getCalledMethodTreeController() throws IOException {
		
		return (CalledMethodTreeControllerImpl) this.getResourceControllerImpl(new Elements.CreateCalledMethodTreeController(), true);
		
	}
	
	@Override
	public ThreadIdStatisticControllerImpl getThreadIdStatisticController() throws IOException {
		
		return (ThreadIdStatisticControllerImpl) this.getResourceControllerImpl(new Elements.CreateThreadIdStatisticController(), true);
		
	}
	
	@Override
	public ThreadNameStatisticController getThreadNameStatisticController() throws IOException {
		
		return (ThreadNameStatisticControllerImpl) this.getResourceControllerImpl(new Elements.CreateThreadNameStatisticController(), true);
		
	}
	
	/**
	 * The slot goes into the create element, so each slot gives a distinct name, and the created
	 * controller reads the slot back from its own name.
	 */
	@Override
	public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(final int annotationSlot) throws IOException {
		
		return (ThreadAnnotationStatisticControllerImpl) this.getResourceControllerImpl(new Elements.CreateThreadAnnotationStatisticController(annotationSlot), true);
		
	}
	
	/**
	 * The filter array is handed to the create element as given; this method does not check it.
	 */
	@Override
	public CalledFilterStatisticController getCalledFilterStatisticController(final MethodFilter[] filters) throws IOException {
		
		return (CalledFilterStatisticControllerImpl) this.getResourceControllerImpl(new Elements.CreateCalledFilterStatisticController(filters), true);
		
	}
	
	@Override
	public CalledFilterTreeController getCalledFilterTreeController(final MethodFilter[] filters) throws IOException {
		
		return (CalledFilterTreeControllerImpl) this.getResourceControllerImpl(new Elements.CreateCalledFilterTreeController(filters), true);
		
	}
	
	@Override
	public TimeSeriesController getTimeSeriesController() throws IOException {
		
		return (TimeSeriesControllerImpl) this.getResourceControllerImpl(new Elements.CreateTimeSeriesController(), true);
		
	}
	
	/**
	 * Builds the view name in a fixed order: snapshot name, then the optional inline filter, then
	 * the view element. For example, with snapshot name S this controller is named
	 * S/CreateNetworkSnapshotController, and the service view resolves to
	 * S/InlineByPredefinedFilter(JDK_NETWORK_CLASSES)/CreateServiceStatisticController, with this
	 * controller's name as the parent. Every caller in this class passes true.
	 */
	private ResourceController<?> getResourceControllerImpl(final ResourceNameElement toAdd, final boolean inlineJdkNetworkClasses) throws IOException {

		final ResourceName parent = this.getResourceName();

		// Dropping the last element removes this controller's own create element, so views sit
		// beside this controller under the snapshot rather than beneath it.
		ResourceName tmpName = parent.stripLastElement();

		if (inlineJdkNetworkClasses) {
			
			// The filter is built with the owning controller's profiling session, and its creation
			// context is switched off before the filter joins the name.
			final InlineByPredefinedFilter inlineFilter = new InlineByPredefinedFilter(InlineByPredefinedFilter.PredefinedFilter.JDK_NETWORK_CLASSES, this.getController().getProfilingSession());
			inlineFilter.setShowCreationContext(false);
			
			tmpName = tmpName.addElement(inlineFilter);
		
		}

		// The view element has to come last, because created controllers such as the open-socket
		// and thread annotation ones read their parameters from the last element of their name.
		tmpName = tmpName.addElement(toAdd);

		// Both the parent name and the new name go into the lookup; any IOException reaches the
		// public getter unchanged.
		return ResourceControllerUtils.getResourceController(parent, tmpName);

	}
	
}
