/*
 * Groups the nested marker types that can be appended to a ResourceName to ask for an
 * allocation-trace controller; ValueSetUtils, for instance, appends
 * CreateArrayLengthHistogramController to a name and passes the result to
 * ResourceControllerUtils.getResourceController. Every nested class carries a
 * ResourceNameElementTag string, and most are bodiless subclasses of GenericResourceNameElement,
 * so the type alone selects the controller. Two carry MethodFilter arrays and three carry a thread
 * annotation slot; those offer a constructor from values plus one that reads the element back
 * through a ResourceReader. Most kinds come as an unprefixed, a "called" and a "calling" variant,
 * and these are separate classes, so code that casts to one variant does not accept the others.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.impl.resource.GenericSnapshotControllerResourceNameElement;
import com.sap.jvm.profiling.controller.impl.resource.SnapshotElementTag;
import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.GenericMethodFilterElement;
import com.sap.jvm.profiling.snapshot.elements.GenericThreadAnnotationElement;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * This class contains all alloc specific resource name elements.
 * 
 */
public final class Elements {

    /**
     * Bodiless marker; ValueSetUtils appends it only after making sure the name ends in the called
     * direction, adding SwitchToCalled when the last switch was SwitchToCalling.
     */
    @ResourceNameElementTag("create array length histogram controller for the allocation trace")
    public static final class CreateArrayLengthHistogramController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create array length statistic controller for the allocation trace")
    public static final class CreateArrayLengthStatisticController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create called array length statistic controller for the allocation trace")
    public static final class CreateCalledArrayLengthStatisticController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create called class statistic controller for the allocation trace")
    public static final class CreateCalledClassStatisticController extends GenericResourceNameElement {
    }

    /**
     * Unlike the bodiless markers, this element holds the method filters itself, so the filter
     * selection travels inside the resource name instead of in separate state.
     */
    @ResourceNameElementTag("create called filter statistic controller for the allocation trace")
    public static final class CreateCalledFilterStatisticController extends GenericMethodFilterElement {

        /**
         * Builds the element from filters already in memory; the array goes unchanged to
         * GenericMethodFilterElement.
         */
        public CreateCalledFilterStatisticController(MethodFilter[] filters) {
            super(filters);
        }

        /**
         * Rebuilds the element from a ResourceReader, the counterpart of the array constructor;
         * any IOException from reading reaches the caller and no element is created.
         */
        public CreateCalledFilterStatisticController(ResourceReader reader) throws IOException {
            super(reader);
        }

    }

    /**
     * Same two constructors as the filter statistic element, but tagged for the tree form of the
     * called view, so the two names stay distinct.
     */
    @ResourceNameElementTag("create called filter tree controller for the allocation trace")
    public static final class CreateCalledFilterTreeController extends GenericMethodFilterElement {

        public CreateCalledFilterTreeController(MethodFilter[] filters) {
            super(filters);
        }

        public CreateCalledFilterTreeController(ResourceReader reader) throws IOException {
            super(reader);
        }

    }

    @ResourceNameElementTag("create called method statistic by class controller for the allocation trace")
    public static final class CreateCalledMethodStatisticByClassController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create called method statistic by class loader controller for the allocation trace")
    public static final class CreateCalledMethodStatisticByClassLoaderController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create called method statistic by package controller for the allocation trace")
    public static final class CreateCalledMethodStatisticByPackageController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create called method statistic by package tree controller for the allocation trace")
    public static final class CreateCalledMethodStatisticByPackageTreeController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create called method statistic controller for the allocation trace")
    public static final class CreateCalledMethodStatisticController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create called method tree controller for the allocation trace")
    public static final class CreateCalledMethodTreeController extends GenericResourceNameElement {
    }
    
    /**
     * Bodiless marker, kept apart from CreateCalledMethodTreeController by its own type and tag
     * string.
     */
    @ResourceNameElementTag("create called jruby method tree controller for the allocation trace")
    public static final class CreateCalledJRubyMethodTreeController extends GenericResourceNameElement {
    }

    /**
     * Carries an int annotation slot through GenericThreadAnnotationElement; the called, calling
     * and unprefixed variants are three unrelated classes with the same shape.
     */
    @ResourceNameElementTag("create called thread annotation statistic controller for the allocation trace")
    public static final class CreateCalledThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
        /**
         * The slot is passed on unchecked here; the session is what later resolves it, as
         * ThreadAnnotationStatisticControllerImpl does with getAnnotationSlotKey and description
         * lookups.
         */
        public CreateCalledThreadAnnotationStatisticController(int annotationSlot) {
            super(annotationSlot);
        }

        /**
         * Reads the slot back from a ResourceReader; an IOException from reading propagates to the
         * caller.
         */
        public CreateCalledThreadAnnotationStatisticController(ResourceReader reader) throws IOException {
            super(reader);
        }
    }

    @ResourceNameElementTag("create called thread id statistic controller for the allocation trace")
    public static final class CreateCalledThreadIdStatisticController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create called thread name statistic controller for the allocation trace")
    public static final class CreateCalledThreadNameStatisticController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create called time series controller for the allocation trace")
    public static final class CreateCalledTimeSeriesController extends GenericResourceNameElement {
    }
    
    @ResourceNameElementTag("create calling array length statistic controller for the allocation trace")
    public static final class CreateCallingArrayLengthStatisticController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create calling class statistic controller for the allocation trace")
    public static final class CreateCallingClassStatisticController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create calling method statistic by class controller for the allocation trace")
    public static final class CreateCallingMethodStatisticByClassController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create calling method statistic by class loader controller for the allocation trace")
    public static final class CreateCallingMethodStatisticByClassLoaderController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create calling method statistic by package controller for the allocation trace")
    public static final class CreateCallingMethodStatisticByPackageController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create calling method statistic by package tree controller for the allocation trace")
    public static final class CreateCallingMethodStatisticByPackageTreeController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create calling method statistic controller for the allocation trace")
    public static final class CreateCallingMethodStatisticController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create calling method tree controller for the allocation trace")
    public static final class CreateCallingMethodTreeController extends GenericResourceNameElement {
    }

    /**
     * Calling-direction twin of the called annotation element;
     * ThreadAnnotationStatisticControllerImpl does not accept it, since it casts only to the
     * unprefixed class.
     */
    @ResourceNameElementTag("create calling thread annotation statistic controller for the allocation trace")
    public static final class CreateCallingThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
        public CreateCallingThreadAnnotationStatisticController(int annotationSlot) {
            super(annotationSlot);
        }

        public CreateCallingThreadAnnotationStatisticController(ResourceReader reader) throws IOException {
            super(reader);
        }
    }

    @ResourceNameElementTag("create calling thread id statistic controller for the allocation trace")
    public static final class CreateCallingThreadIdStatisticController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create calling thread name statistic controller for the allocation trace")
    public static final class CreateCallingThreadNameStatisticController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create class statistic controller for the allocation trace")
    public static final class CreateClassStatisticController extends GenericResourceNameElement {
    }

    /**
     * The only element here that extends GenericSnapshotControllerResourceNameElement and has a
     * second annotation, SnapshotElementTag, naming the snapshot-side AllocationSnapshotElement.
     * That class is written fully qualified because its enclosing class is also called Elements
     * and would clash with this one.
     */
    @ResourceNameElementTag("allocation snapshot controller")
    @SnapshotElementTag(com.sap.jvm.profiling.snapshot.alloc.Elements.AllocationSnapshotElement.class)
    public static final class CreateAllocationSnapshotController extends GenericSnapshotControllerResourceNameElement {
    }

    @ResourceNameElementTag("create method invocation statistic controller for the allocation trace")
    public static final class CreateMethodInvocationStatisticController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create method parameter statistic controller for the allocation trace")
    public static final class CreateMethodParameterStatisticController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create parameter values statistic controller for the allocation trace")
    public static final class CreateParameterValuesStatisticController extends GenericResourceNameElement {
    }

    /**
     * ThreadAnnotationStatisticControllerImpl casts the last element of its resource name to this
     * exact class to read the slot, so that controller's name must end with it or a
     * ClassCastException follows.
     */
    @ResourceNameElementTag("create thread annotation statistic controller for the allocation trace")
    public static final class CreateThreadAnnotationStatisticController extends GenericThreadAnnotationElement {
        /**
         * Slot given directly by the code that builds the name, later read back through
         * getAnnotationSlot().
         */
        public CreateThreadAnnotationStatisticController(int annotationSlot) {
            super(annotationSlot);
        }

        /**
         * Slot restored from a ResourceReader; an IOException leaves no element.
         */
        public CreateThreadAnnotationStatisticController(ResourceReader reader) throws IOException {
            super(reader);
        }
    }

    @ResourceNameElementTag("create thread id statistic controller for the allocation trace")
    public static final class CreateThreadIdStatisticController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create thread name statistic controller for the allocation trace")
    public static final class CreateThreadNameStatisticController extends GenericResourceNameElement {
    }

    @ResourceNameElementTag("create time series controller for the allocation trace")
    public static final class CreateTimeSeriesController extends GenericResourceNameElement {
    }

}
