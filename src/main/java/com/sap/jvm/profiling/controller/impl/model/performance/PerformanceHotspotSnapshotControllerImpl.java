/*
 * Gives access to the analysis controllers of one performance hotspot snapshot. Its own resource
 * name is the snapshot's name plus a CreatePerformanceHotspotSnapshotController element. Each
 * getter replaces that last element with a creation element for the requested view and resolves
 * the resulting name through ResourceControllerUtils, passing this controller's name as the
 * parent. Arguments such as method filters or an annotation slot travel inside the creation
 * element, so different arguments produce different resource names. The controller holds no
 * resources of its own, and close does nothing.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledFilterTreeController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCalledMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateCompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateMethodParameterStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreatePerformanceHotspotSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreateThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodStatisticController;
import com.sap.jvm.profiling.controller.model.performance.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.performance.CompiledVsInterpretedController;
import com.sap.jvm.profiling.controller.model.performance.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.performance.PerformanceHotspotSnapshotController;
import com.sap.jvm.profiling.controller.model.performance.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.performance.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.performance.ThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.performance.PerformanceHotspotSnapshot;

import java.io.IOException;

/**
 * Controller to access all sub snapshot controllers.
 */
public final class PerformanceHotspotSnapshotControllerImpl extends AbstractSnapshotController<PerformanceHotspotSnapshot> implements PerformanceHotspotSnapshotController {

    /**
     * The snapshot whose resource name this controller's name is built from.
     */
    private final PerformanceHotspotSnapshot snapshot;

    /**
     * The constructor of this class.
     * @param snapshot the snapshot this controller is assigned to 
     */
    public PerformanceHotspotSnapshotControllerImpl(final PerformanceHotspotSnapshot snapshot) {
        // The same name the model builds in getSnapshotController, so both refer to the same
        // resource.
        super(snapshot.asResourceName().addElement(new CreatePerformanceHotspotSnapshotController()));
        this.snapshot = snapshot;
    }

	/**
	 * {@inheritDoc}
	 */
	public CalledMethodStatisticController getCalledMethodStatisticController() throws IOException {
        // The resolved controller is cast to the implementation class and returned as the
        // interface; any other controller type would raise a ClassCastException.
        return (CalledMethodStatisticControllerImpl) this.getResourceControllerImpl(new CreateCalledMethodStatisticController());
	}

	/**
	 * {@inheritDoc}
	 */
	public CalledMethodTreeController getCalledMethodTreeController() throws IOException {
        return (CalledMethodTreeControllerImpl) this.getResourceControllerImpl(new CreateCalledMethodTreeController());
	}

	/**
	 * {@inheritDoc}
	 */
	public CalledFilterStatisticController getCalledFilterStatisticController(MethodFilter[] filter) throws IOException {
        // The filter array becomes part of the creation element and therefore of the resource
        // name.
        return (CalledFilterStatisticControllerImpl) this.getResourceControllerImpl(new CreateCalledFilterStatisticController(filter));
	}

	/**
	 * {@inheritDoc}
	 */
	public CalledFilterTreeController getCalledFilterTreeController(MethodFilter[] filter) throws IOException {
        return (CalledFilterTreeControllerImpl) this.getResourceControllerImpl(new CreateCalledFilterTreeController(filter));
	}

	/**
	 * {@inheritDoc}
	 */
	public ThreadIdStatisticController getThreadIdStatisticController() throws IOException {
        // Unlike the called-method getters, the cast is made directly to the interface type.
        return (ThreadIdStatisticController) this.getResourceControllerImpl(new CreateThreadIdStatisticController());
	}

	/**
	 * {@inheritDoc}
	 */
	public ThreadNameStatisticController getThreadNameStatisticController() throws IOException {
        return (ThreadNameStatisticController) this.getResourceControllerImpl(new CreateThreadNameStatisticController());
	}

	/**
	 * {@inheritDoc}
	 */
	public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(final int annotationSlot) throws IOException {
        // The annotation slot is carried in the creation element, so each slot resolves to its own
        // controller.
        return (ThreadAnnotationStatisticController) this.getResourceControllerImpl(new CreateThreadAnnotationStatisticController(annotationSlot));
	}

	 /**
	 * {@inheritDoc}
	 */
	public MethodParameterStatisticController getMethodParameterStatisticController() throws IOException {
	    return (MethodParameterStatisticController) this.getResourceControllerImpl(new CreateMethodParameterStatisticController());
	}

	 /**
	 * {@inheritDoc}
	 */
	public CompiledVsInterpretedController getCompiledVsInterpretedController() throws IOException {
	    return (CompiledVsInterpretedController) this.getResourceControllerImpl(new CreateCompiledVsInterpretedController());
	}

	/**
     * {@inheritDoc} 
     */
    @Override
    public void close() {
    	//nothing to close here
    }

    /**
     * Helper for building the controller instances.
     * @param toAdd the element to add to the original {@link ResourceName} 
     * @return controller instance
     * @throws IOException if something goes wrong
     */
    private ResourceController getResourceControllerImpl(final ResourceNameElement toAdd) throws IOException {
        //create the resource name of the resource
        ResourceName parent = this.getResourceName();
        // Stripping removes the trailing controller element so the new view becomes a sibling
        // under the snapshot, e.g. snapshot element, end tag,
        // CreatePerformanceHotspotSnapshotController becomes snapshot element, end tag,
        // CreateCalledMethodTreeController.
        ResourceName name = parent.stripLastElement().addElement(toAdd);
        
        //get the resource controller
        return ResourceControllerUtils.getResourceController(parent, name);
    }

	/**
     * 
     * @return the snapshot this controller is assigned to
     */
    public PerformanceHotspotSnapshot getSnapshot() {
        // The same instance passed to the constructor.
        return this.snapshot;
    }
    
 }
