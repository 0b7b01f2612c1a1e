package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;

import java.io.IOException;

/**
 * Utility class for creating the generic statistics:
 * <ul>
 * <li>{@link ThreadIdStatisticControllerImpl}</li>
 * <li>{@link ThreadNameStatisticControllerImpl}</li>
 * <li>{@link ThreadAnnotationStatisticControllerImpl}</li>
 * <li>{@link ClassStatisticControllerImpl}</li>
 * <li>{@link CalledMethodStatisticControllerImpl}</li>
 * <li>{@link CalledMethodTreeControllerImpl}</li>
 * <li>{@link CallingMethodTreeControllerImpl}</li>
 * </ul>
 */
public final class AllocationStatisticUtils {

	/**
	 * Creates the {@link ThreadIdStatisticControllerImpl}.
	 * 
	 * @param snapshot the {@link AllocationSnapshot} from which to get the
	 *            statistic
	 * @param parent the parent {@link ResourceController}
	 * @return the new {@link ThreadIdStatisticControllerImpl}
	 * @throws IOException if the {@link ThreadIdStatisticControllerImpl} cannot
	 *             be created
	 */
	public static ThreadIdStatisticControllerImpl getThreadIdStatistic(AllocationSnapshot snapshot, ResourceController<?> parent) throws IOException {
		// Assertions are often disabled, so a null snapshot usually fails on the next line with a
		// NullPointerException instead.
		assert snapshot != null;
		return getThreadIdStatistic(snapshot.asResourceName(), parent);
	}

	/**
	 * Creates the {@link ThreadIdStatisticControllerImpl}.
	 * 
	 * @param baseName the base {@link ResourceName}
	 * @param parent the parent {@link ResourceController}
	 * @return the new {@link ThreadIdStatisticControllerImpl}
	 * @throws IOException if the {@link ThreadIdStatisticControllerImpl} cannot
	 *             be created
	 */
	public static ThreadIdStatisticControllerImpl getThreadIdStatistic(ResourceName baseName, ResourceController<?> parent) throws IOException {
		// The new element is appended to the base name, so the snapshot's name stays a prefix of
		// the controller's name.
		ResourceName name = baseName.addElement(new Elements.CreateThreadIdStatisticController());
		ResourceManager manager = name.getSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		// The cast depends on the appended element yielding a ThreadIdStatisticControllerImpl.
		// Pairing the wrong element with this cast throws a ClassCastException.
		ThreadIdStatisticControllerImpl retValue = (ThreadIdStatisticControllerImpl) manager.get(name, reporter);
		// The parent is linked only after get has returned, so a failing get leaves no parent link
		// behind.
		manager.setParent(parent.getResourceName(), name);
		// finish runs only when both get and setParent completed. An IOException skips it.
		reporter.finish();
		return retValue;
	}

	/**
	 * Creates the {@link ThreadNameStatisticControllerImpl}.
	 * 
	 * @param snapshot the {@link AllocationSnapshot} from which to get the
	 *            statistic
	 * @param parent the parent {@link ResourceController}
	 * @return the new {@link ThreadNameStatisticControllerImpl}
	 * @throws IOException if the {@link ThreadNameStatisticControllerImpl}
	 *             cannot be created
	 */
	public static ThreadNameStatisticControllerImpl getThreadNameStatistic(AllocationSnapshot snapshot, ResourceController<?> parent)
			throws IOException {
		// Without assertions enabled, a null snapshot fails in asResourceName below.
		assert snapshot != null;
		return getThreadNameStatistic(snapshot.asResourceName(), parent);
	}

	/**
	 * Creates the {@link ThreadNameStatisticControllerImpl}.
	 * 
	 * @param baseName the base {@link ResourceName}
	 * @param parent the parent {@link ResourceController}
	 * @return the new {@link ThreadNameStatisticControllerImpl}
	 * @throws IOException if the {@link ThreadNameStatisticControllerImpl}
	 *             cannot be created
	 */
	public static ThreadNameStatisticControllerImpl getThreadNameStatistic(ResourceName baseName, ResourceController<?> parent) throws IOException {
		// This follows the same steps as getThreadIdStatistic: build the name, get the resource,
		// link it to the parent, then finish the reporter.
		ResourceName name = baseName.addElement(new Elements.CreateThreadNameStatisticController());
		ResourceManager manager = name.getSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		ThreadNameStatisticControllerImpl retValue = (ThreadNameStatisticControllerImpl) manager.get(name, reporter);
		manager.setParent(parent.getResourceName(), name);
		reporter.finish();
		return retValue;
	}

	/**
	 * Creates the {@link ThreadAnnotationStatisticControllerImpl}.
	 * 
	 * @param annotationSlot the annotation slot to use
	 * @param snapshot the {@link AllocationSnapshot} from which to get the
	 *            statistic
	 * @param parent the parent {@link ResourceController}
	 * @return the new {@link ThreadAnnotationStatisticControllerImpl}
	 * @throws IOException if the {@link ThreadAnnotationStatisticControllerImpl}
	 *             cannot be created
	 */
	public static ThreadAnnotationStatisticControllerImpl getThreadAnnotationStatistic(int annotationSlot, AllocationSnapshot snapshot, ResourceController<?> parent)
			throws IOException {
		// Without assertions enabled, a null snapshot fails in asResourceName below.
		assert snapshot != null;
		return getThreadAnnotationStatistic(annotationSlot, snapshot.asResourceName(), parent);
	}

	/**
	 * Creates the {@link ThreadAnnotationStatisticControllerImpl}.
	 * 
	 * @param annotationSlot the annotation slot to use
	 * @param baseName the base {@link ResourceName}
	 * @param parent the parent {@link ResourceController}
	 * @return the new {@link ThreadAnnotationStatisticControllerImpl}
	 * @throws IOException if the {@link ThreadAnnotationStatisticControllerImpl}
	 *             cannot be created
	 */
	public static ThreadAnnotationStatisticControllerImpl getThreadAnnotationStatistic(int annotationSlot, ResourceName baseName, ResourceController<?> parent)
			throws IOException {
		// The slot is part of the element, so each slot gives a different resource name.
		ResourceName name = baseName.addElement(new Elements.CreateThreadAnnotationStatisticController(annotationSlot));
		ResourceManager manager = name.getSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		ThreadAnnotationStatisticControllerImpl retValue = (ThreadAnnotationStatisticControllerImpl) manager.get(name, reporter);
		manager.setParent(parent.getResourceName(), name);
		reporter.finish();
		return retValue;
	}

	/**
	 * Creates the {@link ClassStatisticControllerImpl}.
	 * 
	 * @param snapshot the {@link AllocationSnapshot} from which to get the
	 *            statistic
	 * @param parent the parent {@link ResourceController}
	 * @return the new {@link ClassStatisticControllerImpl}
	 * @throws IOException if the {@link ClassStatisticControllerImpl} cannot be
	 *             created
	 */
	public static ClassStatisticControllerImpl getClassStatistic(AllocationSnapshot snapshot, ResourceController<?> parent) throws IOException {
		// Without assertions enabled, a null snapshot fails in asResourceName below.
		assert snapshot != null;
		return getClassStatistic(snapshot.asResourceName(), parent);
	}

	/**
	 * Creates the {@link ClassStatisticControllerImpl}.
	 * 
	 * @param baseName the base {@link ResourceName}
	 * @param parent the parent {@link ResourceController}
	 * @return the new {@link ClassStatisticControllerImpl}
	 * @throws IOException if the {@link ClassStatisticControllerImpl} cannot be
	 *             created
	 */
	public static ClassStatisticControllerImpl getClassStatistic(ResourceName baseName, ResourceController<?> parent) throws IOException {
		// This follows the same steps as getThreadIdStatistic, with the class statistic element.
		ResourceName name = baseName.addElement(new Elements.CreateClassStatisticController());
		ResourceManager manager = name.getSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		ClassStatisticControllerImpl retValue = (ClassStatisticControllerImpl) manager.get(name, reporter);
		manager.setParent(parent.getResourceName(), name);
		reporter.finish();
		return retValue;
	}

	/**
	 * Creates the {@link CalledMethodStatisticControllerImpl}.
	 * 
	 * @param snapshot the {@link AllocationSnapshot} from which to get the
	 *            statistic
	 * @param parent the parent {@link ResourceController}
	 * @return the new {@link CalledMethodStatisticControllerImpl}
	 * @throws IOException if the {@link CalledMethodStatisticControllerImpl}
	 *             cannot be created
	 */
	public static CalledMethodStatisticControllerImpl getCalledMethodStatistic(AllocationSnapshot snapshot, ResourceController<?> parent) throws IOException {
		// Without assertions enabled, a null snapshot fails in asResourceName below.
		assert snapshot != null;
		return getCalledMethodStatistic(snapshot.asResourceName(), parent);
	}

	/**
	 * Creates the {@link CalledMethodStatisticControllerImpl}.
	 * 
	 * @param baseName the base {@link ResourceName}
	 * @param parent the parent {@link ResourceController}
	 * @return the new {@link CalledMethodStatisticControllerImpl}
	 * @throws IOException if the {@link CalledMethodStatisticControllerImpl}
	 *             cannot be created
	 */
	public static CalledMethodStatisticControllerImpl getCalledMethodStatistic(ResourceName baseName, ResourceController<?> parent) throws IOException {
		// This follows the same steps as getThreadIdStatistic, with the called method statistic
		// element.
		ResourceName name = baseName.addElement(new Elements.CreateCalledMethodStatisticController());
		ResourceManager manager = name.getSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		CalledMethodStatisticControllerImpl retValue = (CalledMethodStatisticControllerImpl) manager.get(name, reporter);
		manager.setParent(parent.getResourceName(), name);
		reporter.finish();
		return retValue;
	}

	/**
	 * Creates the {@link CalledMethodTreeControllerImpl}.
	 * 
	 * @param snapshot the {@link AllocationSnapshot} from which to get the
	 *            statistic
	 * @param parent the parent {@link ResourceController}
	 * @return the new {@link CalledMethodTreeControllerImpl}
	 * @throws IOException if the {@link CalledMethodTreeControllerImpl} cannot
	 *             be created
	 */
	public static CalledMethodTreeControllerImpl getCalledMethodTree(AllocationSnapshot snapshot, ResourceController<?> parent) throws IOException {
		// Without assertions enabled, a null snapshot fails in asResourceName below.
		assert snapshot != null;
		return getCalledMethodTree(snapshot.asResourceName(), parent);
	}

	/**
	 * Creates the {@link CalledMethodTreeControllerImpl}.
	 * 
	 * @param baseName the base {@link ResourceName}
	 * @param parent the parent {@link ResourceController}
	 * @return the new {@link CalledMethodTreeControllerImpl}
	 * @throws IOException if the {@link CalledMethodTreeControllerImpl} cannot
	 *             be created
	 */
	public static CalledMethodTreeControllerImpl getCalledMethodTree(ResourceName baseName, ResourceController<?> parent) throws IOException {
		// This follows the same steps as getThreadIdStatistic, with the called method tree
		// element.
		ResourceName name = baseName.addElement(new Elements.CreateCalledMethodTreeController());
		ResourceManager manager = name.getSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		CalledMethodTreeControllerImpl retValue = (CalledMethodTreeControllerImpl) manager.get(name, reporter);
		manager.setParent(parent.getResourceName(), name);
		reporter.finish();
		return retValue;
	}

	/**
	 * Creates the {@link CallingMethodTreeControllerImpl}.
	 * 
	 * @param snapshot the {@link AllocationSnapshot} from which to get the
	 *            statistic
	 * @param parent the parent {@link ResourceController}
	 * @return the new {@link CallingMethodTreeControllerImpl}
	 * @throws IOException if the {@link CallingMethodTreeControllerImpl} cannot
	 *             be created
	 */
	public static CallingMethodTreeControllerImpl getCallingMethodTree(AllocationSnapshot snapshot, ResourceController<?> parent) throws IOException {
		// Without assertions enabled, a null snapshot fails in asResourceName below.
		assert snapshot != null;
		// The order is fixed: top-of-stack roots are set first, then the view switches to calling.
		// The controllers in this package build their calling names in the same order.
		ResourceName name = snapshot.asResourceName().addElement(new UseTopOfStackAsCalledRoots()).addElement(new SwitchToCalling());
		return getCallingMethodTree(name, parent);
	}

	/**
	 * Creates the {@link CallingMethodTreeControllerImpl}.
	 * 
	 * @param baseName the base {@link ResourceName}
	 * @param parent the parent {@link ResourceController}
	 * @return the new {@link CallingMethodTreeControllerImpl}
	 * @throws IOException if the {@link CallingMethodTreeControllerImpl} cannot
	 *             be created
	 */
	public static CallingMethodTreeControllerImpl getCallingMethodTree(ResourceName baseName, ResourceController<?> parent) throws IOException {
		// Unlike the snapshot overload, this overload does not add the calling elements. A
		// baseName passed here must already contain UseTopOfStackAsCalledRoots and
		// SwitchToCalling.
		ResourceName name = baseName.addElement(new Elements.CreateCallingMethodTreeController());
		ResourceManager manager = name.getSession().getResourceManager();
		ProgressReporter reporter = new ProgressReporter();
		CallingMethodTreeControllerImpl retValue = (CallingMethodTreeControllerImpl) manager.get(name, reporter);
		manager.setParent(parent.getResourceName(), name);
		reporter.finish();
		return retValue;
	}

}
