/*
 * Fills a synchronization-specific handler factory with a fixed table of pairs. Each pair links a
 * Create...Controller element class to the implementation class the factory matches it with. All
 * the work happens in the single no-argument constructor. It runs the superclass constructor, then
 * passes 54 pairs, each as two Class literals, to the inherited add method, so a new instance has
 * every pair supplied once construction returns. The implementation classes are used without
 * imports, so they must live in this same package, while the element types come from the elements
 * subpackage.
 */
package com.sap.jvm.profiling.controller.impl.model.synchronization;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledFilterTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCallingMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedCallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedEventStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedMonitorStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockedThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledFilterStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledFilterTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCalledThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCallingMethodStatisticByClassController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCallingMethodStatisticByClassLoaderController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCallingMethodStatisticByPackageController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCallingMethodStatisticByPackageTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCallingMethodStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCallingMethodTreeController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCallingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCallingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingCallingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingEventStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingMonitorStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingReentrantLockStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateBlockingThreadNameStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateWaitingThreadIdStatisticController;
import com.sap.jvm.profiling.controller.impl.model.synchronization.elements.CreateWaitingThreadNameStatisticController;

/**
 * A <code>SynchronizationControllerResourceHandlerFactory</code> registers the concrete implementations for all
 * Synchronization resources.
 */
public final class SynchronizationControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory {

	/**
	 * Takes no arguments and reads no outside state, so every instance is given the same 54 pairs.
	 * Because the class is final, no subclass can add more pairs through this type. Adding a new
	 * kind of synchronization view needs three things: a new element import, a new add line here,
	 * and an implementation class placed in this package.
	 */
	public SynchronizationControllerResourceHandlerFactory() {

		// Runs the base factory's constructor first, the same no-argument call Java would make on
		// its own. Whatever the base class sets up therefore exists before the first add call
		// below.
		super();

		// Each add call takes the element class first and the implementation class second;
		// swapping them would pair the classes the wrong way round. The Blocked family, 26 pairs,
		// starts here with its called-filter pair, a statistic and a tree. These two filter views
		// have no calling-side counterparts in either family.
		add(CreateBlockedCalledFilterStatisticController.class, BlockedCalledFilterStatisticControllerImpl.class);
		add(CreateBlockedCalledFilterTreeController.class, BlockedCalledFilterTreeControllerImpl.class);
		// Method-level views on the called side come in six forms: a flat statistic, grouped by
		// class, by class loader, by package, by package tree, and a full tree. The calling side
		// below repeats the same six in the same order.
		add(CreateBlockedCalledMethodStatisticController.class, BlockedCalledMethodStatisticControllerImpl.class);
		add(CreateBlockedCalledMethodStatisticByClassController.class, BlockedCalledMethodStatisticByClassControllerImpl.class);
		add(CreateBlockedCalledMethodStatisticByClassLoaderController.class, BlockedCalledMethodStatisticByClassLoaderControllerImpl.class);
		add(CreateBlockedCalledMethodStatisticByPackageController.class, BlockedCalledMethodStatisticByPackageControllerImpl.class);
		// The by-package-tree form sits between the flat by-package grouping and the full method
		// tree. The same position holds on every side and in both families, which keeps the twin
		// blocks easy to compare line by line.
		add(CreateBlockedCalledMethodStatisticByPackageTreeController.class, BlockedCalledMethodStatisticByPackageTreeControllerImpl.class);
		add(CreateBlockedCalledMethodTreeController.class, BlockedCalledMethodTreeControllerImpl.class);
		// Thread-level views on the called side split by annotation, id and name. The same three
		// splits recur for the calling side and for the thread views that have no called or
		// calling side.
		add(CreateBlockedCalledThreadAnnotationStatisticController.class, BlockedCalledThreadAnnotationStatisticControllerImpl.class);
		add(CreateBlockedCalledThreadIdStatisticController.class, BlockedCalledThreadIdStatisticControllerImpl.class);
		add(CreateBlockedCalledThreadNameStatisticController.class, BlockedCalledThreadNameStatisticControllerImpl.class);
		// The calling side of the Blocked family has nine pairs: the six method forms plus the
		// three thread forms. It mirrors the called side without the two filter entries.
		add(CreateBlockedCallingMethodStatisticController.class, BlockedCallingMethodStatisticControllerImpl.class);
		add(CreateBlockedCallingMethodStatisticByClassController.class, BlockedCallingMethodStatisticByClassControllerImpl.class);
		add(CreateBlockedCallingMethodStatisticByClassLoaderController.class, BlockedCallingMethodStatisticByClassLoaderControllerImpl.class);
		add(CreateBlockedCallingMethodStatisticByPackageController.class, BlockedCallingMethodStatisticByPackageControllerImpl.class);
		add(CreateBlockedCallingMethodStatisticByPackageTreeController.class, BlockedCallingMethodStatisticByPackageTreeControllerImpl.class);
		// The calling-side method tree comes last among the calling method forms, just as the
		// called tree does on the called side.
		add(CreateBlockedCallingMethodTreeController.class, BlockedCallingMethodTreeControllerImpl.class);
		add(CreateBlockedCallingThreadAnnotationStatisticController.class, BlockedCallingThreadAnnotationStatisticControllerImpl.class);
		add(CreateBlockedCallingThreadIdStatisticController.class, BlockedCallingThreadIdStatisticControllerImpl.class);
		add(CreateBlockedCallingThreadNameStatisticController.class, BlockedCallingThreadNameStatisticControllerImpl.class);
		// These Blocked views are not split by called or calling side: per event, per monitor and
		// per reentrant lock, then the three thread splits. They close the 26 Blocked pairs.
		add(CreateBlockedEventStatisticController.class, BlockedEventStatisticControllerImpl.class);
		add(CreateBlockedMonitorStatisticController.class, BlockedMonitorStatisticControllerImpl.class);
		add(CreateBlockedReentrantLockStatisticController.class, BlockedReentrantLockStatisticControllerImpl.class);
		add(CreateBlockedThreadAnnotationStatisticController.class, BlockedThreadAnnotationStatisticControllerImpl.class);
		add(CreateBlockedThreadIdStatisticController.class, BlockedThreadIdStatisticControllerImpl.class);
		add(CreateBlockedThreadNameStatisticController.class, BlockedThreadNameStatisticControllerImpl.class);
		// The Blocking family repeats the Blocked family entry for entry and in the same order, so
		// each Blocked view has a Blocking twin. When you add a view to one family, check whether
		// its twin belongs in the other.
		add(CreateBlockingCalledFilterStatisticController.class, BlockingCalledFilterStatisticControllerImpl.class);
		add(CreateBlockingCalledFilterTreeController.class, BlockingCalledFilterTreeControllerImpl.class);
		add(CreateBlockingCalledMethodStatisticController.class, BlockingCalledMethodStatisticControllerImpl.class);
		add(CreateBlockingCalledMethodStatisticByClassController.class, BlockingCalledMethodStatisticByClassControllerImpl.class);
		add(CreateBlockingCalledMethodStatisticByClassLoaderController.class, BlockingCalledMethodStatisticByClassLoaderControllerImpl.class);
		add(CreateBlockingCalledMethodStatisticByPackageController.class, BlockingCalledMethodStatisticByPackageControllerImpl.class);
		add(CreateBlockingCalledMethodStatisticByPackageTreeController.class, BlockingCalledMethodStatisticByPackageTreeControllerImpl.class);
		add(CreateBlockingCalledMethodTreeController.class, BlockingCalledMethodTreeControllerImpl.class);
		// The Blocking called-side thread splits, again annotation, id and name, end the eleven
		// called-side Blocking pairs: two filter, six method and three thread.
		add(CreateBlockingCalledThreadAnnotationStatisticController.class, BlockingCalledThreadAnnotationStatisticControllerImpl.class);
		add(CreateBlockingCalledThreadIdStatisticController.class, BlockingCalledThreadIdStatisticControllerImpl.class);
		add(CreateBlockingCalledThreadNameStatisticController.class, BlockingCalledThreadNameStatisticControllerImpl.class);
		// The calling side of the Blocking family has nine pairs that match the Blocked calling
		// block one for one.
		add(CreateBlockingCallingMethodStatisticController.class, BlockingCallingMethodStatisticControllerImpl.class);
		add(CreateBlockingCallingMethodStatisticByClassController.class, BlockingCallingMethodStatisticByClassControllerImpl.class);
		add(CreateBlockingCallingMethodStatisticByClassLoaderController.class, BlockingCallingMethodStatisticByClassLoaderControllerImpl.class);
		add(CreateBlockingCallingMethodStatisticByPackageController.class, BlockingCallingMethodStatisticByPackageControllerImpl.class);
		add(CreateBlockingCallingMethodStatisticByPackageTreeController.class, BlockingCallingMethodStatisticByPackageTreeControllerImpl.class);
		add(CreateBlockingCallingMethodTreeController.class, BlockingCallingMethodTreeControllerImpl.class);
		add(CreateBlockingCallingThreadAnnotationStatisticController.class, BlockingCallingThreadAnnotationStatisticControllerImpl.class);
		add(CreateBlockingCallingThreadIdStatisticController.class, BlockingCallingThreadIdStatisticControllerImpl.class);
		add(CreateBlockingCallingThreadNameStatisticController.class, BlockingCallingThreadNameStatisticControllerImpl.class);
		// These Blocking views have no called or calling split: event, monitor and reentrant lock,
		// then the three thread forms. They bring the Blocking family to 26 pairs.
		add(CreateBlockingEventStatisticController.class, BlockingEventStatisticControllerImpl.class);
		add(CreateBlockingMonitorStatisticController.class, BlockingMonitorStatisticControllerImpl.class);
		add(CreateBlockingReentrantLockStatisticController.class, BlockingReentrantLockStatisticControllerImpl.class);
		add(CreateBlockingThreadAnnotationStatisticController.class, BlockingThreadAnnotationStatisticControllerImpl.class);
		add(CreateBlockingThreadIdStatisticController.class, BlockingThreadIdStatisticControllerImpl.class);
		add(CreateBlockingThreadNameStatisticController.class, BlockingThreadNameStatisticControllerImpl.class);
		// The Waiting family has only two pairs, thread id and thread name. It has no annotation
		// split and no method, filter, event, monitor or lock views, so this constructor supplies
		// no pair for any other Waiting view.
		add(CreateWaitingThreadIdStatisticController.class, WaitingThreadIdStatisticControllerImpl.class);
		// Last pair of the table. With it the constructor has made 54 add calls, 26 plus 26 plus
		// 2, one for each element class imported from the elements subpackage, and each element
		// class appears exactly once as a first argument.
		add(CreateWaitingThreadNameStatisticController.class, WaitingThreadNameStatisticControllerImpl.class);
	}
}
