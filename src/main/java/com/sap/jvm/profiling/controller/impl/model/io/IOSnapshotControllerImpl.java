/*
 * Hands out the analysis controllers for one I/O snapshot. Each getter passes a creation element
 * to getResourceControllerImpl, which starts from the snapshot's name, meaning this controller's
 * name without its last element. It appends a filter that inlines the predefined JDK I/O classes,
 * then the element, and resolves the result through ResourceControllerUtils with this controller's
 * name as parent. Every getter passes true, so each analysis sees those classes inlined, and each
 * result is cast to the concrete controller class.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.io.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.io.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.io.IOSnapshotController;
import com.sap.jvm.profiling.controller.model.io.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.io.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.io.TimeSeriesController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;

import java.io.IOException;

public final class IOSnapshotControllerImpl extends AbstractSnapshotController<IOSnapshot> implements IOSnapshotController {

	private final IOSnapshot snapshot;

	IOSnapshotControllerImpl(IOSnapshot snapshot) {
		// The name is the snapshot name plus a CreateIOSnapshotController element, the same form
		// IOModelImpl.getSnapshotController builds, so stripping the last element yields the
		// snapshot name again.
		super(snapshot.asResourceName().addElement(new Elements.CreateIOSnapshotController()));
		this.snapshot = snapshot;
	}

	@Override
	public void close() {
	}

	@Override
	public IOSnapshot getSnapshot() {
		return snapshot;
	}

	@Override
	public FileStatisticControllerImpl getFileStatisticController() throws IOException {
		return (FileStatisticControllerImpl)getResourceControllerImpl(new Elements.CreateFileStatisticController(), true);
	}

	@Override
	public OpenFileStatisticControllerImpl getOpenFileStatisticController() throws IOException {
		// Only the open-file element receives this controller's resource name, which
		// OpenFileStatisticControllerImpl reads back through getName to build its file filter.
		return (OpenFileStatisticControllerImpl)getResourceControllerImpl(new Elements.CreateOpenFileStatisticController(getResourceName()), true);
	}

	@Override
	public CalledMethodStatisticControllerImpl getCalledMethodStatisticController() throws IOException {
		return (CalledMethodStatisticControllerImpl)getResourceControllerImpl(new Elements.CreateCalledMethodStatisticController(), true);
	}
	
	@Override
	public CalledMethodTreeControllerImpl getCalledMethodTreeController() throws IOException {
		return (CalledMethodTreeControllerImpl)getResourceControllerImpl(new Elements.CreateCalledMethodTreeController(), true);
	}	
	
	@Override
	public ThreadIdStatisticControllerImpl getThreadIdStatisticController() throws IOException {
		return (ThreadIdStatisticControllerImpl)getResourceControllerImpl(new Elements.CreateThreadIdStatisticController(), true);
	}

	@Override
	public ThreadNameStatisticController getThreadNameStatisticController() throws IOException {
		return (ThreadNameStatisticControllerImpl)getResourceControllerImpl(new Elements.CreateThreadNameStatisticController(), true);
	}

	@Override
	public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int annotationSlot) throws IOException {
		// The caller's slot travels inside the creation element.
		return (ThreadAnnotationStatisticControllerImpl)getResourceControllerImpl(new Elements.CreateThreadAnnotationStatisticController(annotationSlot), true);
	}

	@Override
	public CalledFilterStatisticController getCalledFilterStatisticController(MethodFilter[] filters) throws IOException {
		// The caller's filter array travels inside the element rather than being applied here.
		return (CalledFilterStatisticControllerImpl)getResourceControllerImpl(new Elements.CreateCalledFilterStatisticController(filters), true);
	}
	
	@Override
	public CalledFilterTreeController getCalledFilterTreeController(MethodFilter[] filters) throws IOException {
		return (CalledFilterTreeControllerImpl)getResourceControllerImpl(new Elements.CreateCalledFilterTreeController(filters), true);
	}
	
	@Override
	public TimeSeriesController getTimeSeriesController() throws IOException {
		return (TimeSeriesController)getResourceControllerImpl(new Elements.CreateTimeSeriesController(), true);
	}
	
	/**
	 * Example: with this controller named S/C, tmpName becomes S, then S/inline-filter, then
	 * S/inline-filter/toAdd, and S/C goes along as the parent argument. If the resolved controller
	 * has another class, the callers' casts throw ClassCastException.
	 */
	private ResourceController<?> getResourceControllerImpl(ResourceNameElement toAdd, boolean inlineJdkIOClasses) throws IOException {
		ResourceName parent = getResourceName();
		ResourceName tmpName = parent.stripLastElement();
		
		if(inlineJdkIOClasses) {
			InlineByPredefinedFilter inlineFilter = new InlineByPredefinedFilter(InlineByPredefinedFilter.PredefinedFilter.JDK_IO_CLASSES, this.getController().getProfilingSession());
			inlineFilter.setShowCreationContext(false);
			tmpName = tmpName.addElement(inlineFilter);
		}
		
		tmpName = tmpName.addElement(toAdd);
		return ResourceControllerUtils.getResourceController(parent, tmpName);
	}
}
