/*
 * Fetches allocation statistic and tree controllers, for a snapshot or for any derived resource
 * name, through the session's ResourceManager, and links each one to a parent controller. Every
 * view has two overloads. One takes the snapshot, asserts that it is non-null and passes its
 * resource name on. The other appends the view's create element, gets the resource, records the
 * parent and finishes the progress reporter. The calling tree differs: its snapshot overload first
 * turns the name into a calling view.
 */
package com.sap.jvm.profiling.controller.impl.model.allocationtrace;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCalledMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateCallingMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateClassStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.allocationtrace.elements.CreateThreadNameStatisticController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.allocationtrace.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Only static helpers. Callers pass the controller that should become the parent of each fetched
 * resource.
 */
public final class AllocationStatisticUtils {
	
	public static ThreadIdStatisticControllerImpl getThreadIdStatistic(AllocationSnapshot snapshot, ResourceController parent) throws IOException {
		// The assert runs only when assertions are enabled; otherwise a null snapshot fails with a
		// NullPointerException at asResourceName.
		assert(snapshot!=null);
		return getThreadIdStatistic(snapshot.asResourceName(), parent);
	}
	
	
	
	/**
	 * Example: for snapshot name S, the fetched resource is S + CreateThreadIdStatisticController,
	 * and the parent's name is recorded as its parent. If baseName already carries filter
	 * elements, they stay in front of the new element.
	 */
	public static ThreadIdStatisticControllerImpl getThreadIdStatistic(ResourceName baseName, ResourceController parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateThreadIdStatisticController());
		// The manager comes from the session of the built name, so baseName decides which
		// session's resources are used.
		ResourceManager manager = name.getSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		// The resource is fetched before setParent. If get throws an IOException, no parent link
		// is recorded and reporter.finish is not reached.
		ThreadIdStatisticControllerImpl retValue = (ThreadIdStatisticControllerImpl)manager.get(name,reporter);
		// parent must be non-null. A null parent throws a NullPointerException here, after the
		// resource has already been fetched.
		manager.setParent(parent.getResourceName(), name);
		reporter.finish();
		return retValue;
	}
	
	public static ThreadNameStatisticControllerImpl getThreadNameStatistic(AllocationSnapshot snapshot, ResourceController parent) throws IOException {
		assert(snapshot!=null);
		return getThreadNameStatistic(snapshot.asResourceName(), parent);
	}
	
	
	
	/**
	 * Same steps as getThreadIdStatistic, with CreateThreadNameStatisticController as the appended
	 * element.
	 */
	public static ThreadNameStatisticControllerImpl getThreadNameStatistic(ResourceName baseName, ResourceController parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateThreadNameStatisticController());
		ResourceManager manager = name.getSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		ThreadNameStatisticControllerImpl retValue = (ThreadNameStatisticControllerImpl)manager.get(name,reporter);
		manager.setParent(parent.getResourceName(), name);
		reporter.finish();
		return retValue;
	}
	
	public static ThreadAnnotationStatisticControllerImpl getThreadAnnotationStatistic(int annotationSlot, AllocationSnapshot snapshot, ResourceController parent) throws IOException {
		assert(snapshot!=null);
		return getThreadAnnotationStatistic(annotationSlot, snapshot.asResourceName(), parent);
	}
	
	
	
	/**
	 * annotationSlot is carried in the appended element; otherwise the steps match the other
	 * name-based overloads.
	 */
	public static ThreadAnnotationStatisticControllerImpl getThreadAnnotationStatistic(int annotationSlot, ResourceName baseName, ResourceController parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateThreadAnnotationStatisticController(annotationSlot));
		ResourceManager manager = name.getSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		ThreadAnnotationStatisticControllerImpl retValue = (ThreadAnnotationStatisticControllerImpl)manager.get(name,reporter);
		manager.setParent(parent.getResourceName(), name);
		reporter.finish();
		return retValue;
	}
	
	public static ClassStatisticControllerImpl getClassStatistic(AllocationSnapshot snapshot, ResourceController parent) throws IOException {
		assert(snapshot!=null);
		return getClassStatistic(snapshot.asResourceName(), parent);
	}
	
	
	/**
	 * Same fetch, parent and finish sequence, with CreateClassStatisticController appended.
	 */
	public static ClassStatisticControllerImpl getClassStatistic(ResourceName baseName, ResourceController parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateClassStatisticController());
		ResourceManager manager = name.getSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		ClassStatisticControllerImpl retValue = (ClassStatisticControllerImpl)manager.get(name,reporter);
		manager.setParent(parent.getResourceName(), name);
		reporter.finish();
		return retValue;
	}
	
	public static CalledMethodStatisticControllerImpl getCalledMethodStatistic(AllocationSnapshot snapshot, ResourceController parent) throws IOException {
		assert(snapshot!=null);
		return getCalledMethodStatistic(snapshot.asResourceName(), parent);
	}
	
	
	/**
	 * Same sequence, with CreateCalledMethodStatisticController appended.
	 */
	public static CalledMethodStatisticControllerImpl getCalledMethodStatistic(ResourceName baseName, ResourceController parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateCalledMethodStatisticController());
		ResourceManager manager = name.getSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		CalledMethodStatisticControllerImpl retValue = (CalledMethodStatisticControllerImpl)manager.get(name,reporter);
		manager.setParent(parent.getResourceName(), name);
		reporter.finish();
		return retValue;
	}
	
	
	public static CalledMethodTreeControllerImpl getCalledMethodTree(AllocationSnapshot snapshot, ResourceController parent) throws IOException {
		assert(snapshot!=null);
		return getCalledMethodTree(snapshot.asResourceName(), parent);
	}
	
	/**
	 * Same sequence, with CreateCalledMethodTreeController appended directly to baseName, so the
	 * tree keeps the called direction of that name.
	 */
	public static CalledMethodTreeControllerImpl getCalledMethodTree(ResourceName baseName, ResourceController parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateCalledMethodTreeController());
		ResourceManager manager = name.getSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		CalledMethodTreeControllerImpl retValue = (CalledMethodTreeControllerImpl)manager.get(name,reporter);
		manager.setParent(parent.getResourceName(), name);
		reporter.finish();
		return retValue;
	}
	
	
	/**
	 * The calling tree is built on a changed name. UseTopOfStackAsCalledRoots and then
	 * SwitchToCalling are appended first, giving S + UseTopOfStackAsCalledRoots + SwitchToCalling
	 * + CreateCallingMethodTreeController for snapshot name S.
	 */
	public static CallingMethodTreeControllerImpl getCallingMethodTree(AllocationSnapshot snapshot, ResourceController parent) throws IOException {
		assert(snapshot!=null);
		ResourceName name = snapshot.asResourceName().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
		return getCallingMethodTree(name, parent);
	}
	
	/**
	 * Unlike the snapshot overload, this one appends only the create element. A plain snapshot
	 * name passed here gets no calling switch; the caller has to add those elements first.
	 */
	public static CallingMethodTreeControllerImpl getCallingMethodTree(ResourceName baseName, ResourceController parent) throws IOException {
		ResourceName name = baseName.addElement(new CreateCallingMethodTreeController());
		ResourceManager manager = name.getSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		CallingMethodTreeControllerImpl retValue = (CallingMethodTreeControllerImpl)manager.get(name,reporter);
		manager.setParent(parent.getResourceName(), name);
		reporter.finish();
		return retValue;
	}
}
